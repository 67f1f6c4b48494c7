/*
 * Drives HomeActivity under Robolectric against the Backend rule's server. One test checks that
 * the hall screen fills from the server. The other checks that the grow-grass, message and person
 * tabs stay closed until a user id is stored. Each test builds a fresh activity and waits for
 * lists that load asynchronously before asserting. The tab test clicks tabs in a fixed order and
 * checks that the previous fragment is hidden after each switch.
 */
package com.star.maimaijun.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.star.maimaijun.Backend;
import com.star.maimaijun.fragment.HallFragment;
import com.star.maimaijun.login.LoginActivity;
import com.star.maimaijun.tools.Tools;
import com.vellaro.star.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Rule
	public Backend backend = new Backend();

	@Test
	public void startShowsHallFilledFromBackend() {
		// The main-action intent starts the activity as a launcher would; the activity cards and
		// both grass lists arrive from the server after setup returns, so they are read only after
		// the wait below.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		LinearLayout activities = home.findViewById(R.id.layout);
		ListView grassland = home.findViewById(R.id.grass_lv);
		// Two activity cards and six grass rows are what the server's data yields; the hot list's
		// count of 2 is read only once this wait has passed.
		Backend.waitUntil(() -> activities.getChildCount() == 2 && grassland.getAdapter() != null && grassland.getAdapter().getCount() == 6);
		assertEquals("双十二种草节", ((TextView) activities.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals(2, ((ListView) home.findViewById(R.id.grass_hot_lv)).getAdapter().getCount());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_fl) instanceof HallFragment);
	}

	@Test
	public void tabsNeedLoginThenSwitch() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.hall).performClick();
		// The classification fragment shown here is checked again at the end, where it must be
		// hidden.
		Backend.waitUntil(() -> home.classificationFragment.isVisible());
		// With no stored user id, each of these three tabs starts LoginActivity instead of
		// switching; getNextStartedActivity removes the intent it returns, so each pass checks its
		// own start.
		for (int tab : new int[] { R.id.growgrass, R.id.message, R.id.person }) {
			home.findViewById(tab).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// Storing user id "1" makes the tabs switch; the fragment fields are null until their tab
		// is first opened, hence the null checks in each wait.
		Tools.saveSPData(home, "1");
		home.findViewById(R.id.growgrass).performClick();
		Backend.waitUntil(() -> home.mGrowGrassFragment != null && home.mGrowGrassFragment.isVisible());
		home.findViewById(R.id.message).performClick();
		Backend.waitUntil(() -> home.mMessageFragment != null && home.mMessageFragment.isVisible() && !home.mGrowGrassFragment.isVisible());
		home.findViewById(R.id.person).performClick();
		Backend.waitUntil(() -> home.mPersonFragment != null && home.mPersonFragment.isVisible() && !home.mMessageFragment.isVisible());
		assertTrue(!home.classificationFragment.isVisible() && !home.mHallFragment.isVisible());
	}
}
