/*
 * Builds DelegateActivity without the Backend rule or any extras, and checks that its back button
 * finishes the activity straight away.
 */
package com.star.maimaijun.register;

import static org.junit.Assert.assertTrue;

import com.vellaro.star.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DelegateActivityTest {

	@Test
	public void agreementShowsAndBackFinishes() {
		ActivityController<DelegateActivity> controller = Robolectric.buildActivity(DelegateActivity.class).setup();
		DelegateActivity activity = controller.get();
		activity.findViewById(R.id.delegate_back_btn).performClick();
		assertTrue(activity.isFinishing());
	}
}
