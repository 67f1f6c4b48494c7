/*
 * Checks MainActivity's circular star menu and its image carousel under Robolectric with the
 * Backend rule. The menu test clicks one item and then the center button, reading the started
 * intents in the order they were queued. The carousel test waits for the posters loaded from the
 * server before counting pages and indicator dots.
 */
package com.star.maimaijun.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.maimaijun.Backend;
import com.star.maimaijun.maimaimain.CircleMenuLayout;
import com.star.maimaijun.maimaimain.ImageCycleView;
import com.star.maimaijun.star.StarActivity;
import com.vellaro.star.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public Backend backend = new Backend();

	@Test
	public void circleMenuOpensStarsAndHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CircleMenuLayout menu = main.findViewById(R.id.menulayout);
		// Child 2 of the six is the 吃货星 item; the center button is found by its own id, not by
		// position.
		assertEquals(6, menu.getChildCount());
		TextView item = menu.getChildAt(2).findViewById(R.id.id_circle_menu_item_text);
		assertEquals("吃货星", item.getText().toString());
		// One click both shows the item's label as a toast and starts StarActivity with page "1";
		// that intent is taken from the queue before the center click adds the HomeActivity one.
		menu.getChildAt(2).performClick();
		assertEquals("吃货星", ShadowToast.getTextOfLatestToast());
		Intent star = shadowOf(main).getNextStartedActivity();
		assertEquals(StarActivity.class.getName(), star.getComponent().getClassName());
		assertEquals("1", star.getStringExtra("page"));
		main.findViewById(R.id.id_circle_menu_item_center).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void carouselShowsTheRequestedActivities() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageCycleView carousel = main.findViewById(R.id.homePoster1);
		ViewPager pager = (ViewPager) carousel.getChildAt(0);
		// The pager's child count reaching 2 means both poster pages exist; the carousel's second
		// child holds the indicator dots, one per poster, so it also has 2.
		Backend.waitUntil(() -> pager.getAdapter() != null && ((ViewGroup) pager).getChildCount() == 2);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) carousel.getChildAt(1)).getChildCount());
		assertEquals("双十二种草节", main.listMap.get(0).get("name"));
		((ViewGroup) pager).getChildAt(1).performClick();
		// Clicking page index 1 shows a toast with the number 2, so the toast counts pages from
		// one.
		assertEquals("你点击了2", ShadowToast.getTextOfLatestToast());
	}
}
