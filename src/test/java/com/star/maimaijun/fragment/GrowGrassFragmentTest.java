/*
 * Drives the publish form of GrowGrassFragment inside HomeActivity against the Backend rule's
 * server, logged in as user 1. The main case fills in text and adds pictures through faked gallery
 * and camera results, then picks a star and category in the popup and publishes. It reads the
 * article back from the server, checks the first served picture by pixel color, and also covers
 * keeping a draft and a failed publish. The second case checks that the next step refuses a form
 * without text.
 */
package com.star.maimaijun.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.star.maimaijun.Backend;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.main.HomeActivity;
import com.star.maimaijun.star.StarActivity;
import com.star.maimaijun.tools.Tools;
import com.vellaro.star.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GrowGrassFragmentTest {

	/**
	 * Gives each test a fresh server; publishArticleIntoStar stops it early to force a failed
	 * publish.
	 */
	@Rule
	public Backend backend = new Backend();

	private HomeActivity home;

	/**
	 * Saving user id 1 makes Tools.getUserId non-empty, so the app behaves as logged in. The wait
	 * covers the tab switch and the fragment's layout.
	 */
	private View openPublish() {
		Tools.saveSPData(RuntimeEnvironment.getApplication(), "1");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.growgrass).performClick();
		Backend.waitUntil(() -> home.findViewById(R.id.next_step_btn) != null && home.findViewById(R.id.next_step_btn).isShown());
		return fragment(GrowGrassFragment.class).getView();
	}

	/**
	 * Returns the first attached support fragment of the given type, or null.
	 */
	private android.support.v4.app.Fragment fragment(Class<?> type) {
		for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment;
			}
		}
		return null;
	}

	/**
	 * Writes a 40x30 PNG in one color, so a served copy can later be told apart by a single pixel.
	 */
	private static File picture(File file, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Taps the block's add tile and takes a picture from the gallery or the camera; the host answers as a phone would. */
	private void addPicture(View block, boolean camera, int color) throws Exception {
		GridView grid = block.findViewById(R.id.dynamic_img_gv);
		// The add tile is the grid's last item, so before counts the pictures plus that tile.
		int before = grid.getAdapter().getCount();
		// Waits until every item has a child view before tapping the last one.
		Backend.waitUntil(() -> grid.getChildCount() == before);
		grid.getChildAt(before - 1).findViewById(R.id.add).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(camera ? R.id.btn_take_photo : R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		Intent answer = new Intent();
		// The camera request carries an output URI and the app reads the file written there, so
		// that answer stays empty; a gallery answer carries the picked file as data.
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
			picture(new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
		} else {
			assertEquals(Intent.ACTION_PICK, request.intent.getAction());
			answer.setData(Uri.fromFile(picture(File.createTempFile("picked", ".png"), color)));
		}
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, answer);
		// The new picture adds one item ahead of the tile.
		Backend.waitUntil(() -> grid.getAdapter().getCount() == before + 1);
	}

	@Test
	public void publishArticleIntoStar() throws Exception {
		View form = openPublish();
		View first = form.findViewById(R.id.dynamic_layout_now);
		((EditText) first.findViewById(R.id.publish_txt)).setText("周末做的草莓大福");
		// Eight typed characters leave the counter at 92.
		assertEquals("92", ((TextView) first.findViewById(R.id.text_count)).getText().toString());
		addPicture(first, false, Color.RED);
		addPicture(first, true, Color.BLUE);
		addPicture(first, false, Color.GREEN);
		GridView grid = first.findViewById(R.id.dynamic_img_gv);
		// Three pictures plus the tile; tapping the fourth tile starts no picker, so a block takes
		// at most three pictures.
		Backend.waitUntil(() -> grid.getChildCount() == 4);
		grid.getChildAt(3).findViewById(R.id.add).performClick();
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		// Deleting the red picture leaves blue, green and the tile, three items in all; the server
		// check further down relies on blue coming first.
		grid.getChildAt(0).findViewById(R.id.dynamic_delete).performClick();
		Backend.waitUntil(() -> grid.getAdapter().getCount() == 3);

		View second = form.findViewById(R.id.dynamic_layout_two);
		assertEquals(View.GONE, second.getVisibility());
		// The second block stays hidden until continue_add_btn shows it, and its own delete button
		// hides it again.
		first.findViewById(R.id.continue_add_btn).performClick();
		assertEquals(View.VISIBLE, second.getVisibility());
		second.findViewById(R.id.dynamic_delete_item).performClick();
		assertEquals(View.GONE, second.getVisibility());

		form.findViewById(R.id.next_step_btn).performClick();
		PopupWindow next = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView categories = next.getContentView().findViewById(R.id.two_class_gv);
		// The popup's category grid first loads three categories.
		Backend.waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
		next.getContentView().findViewById(R.id.chihuo_star).performClick();
		// Tapping chihuo_star reloads the grid; the wait needs both the new first name and three
		// laid-out children before tapping.
		Backend.waitUntil(() -> "零食".equals(((Map<?, ?>) categories.getAdapter().getItem(0)).get("name")) && categories.getChildCount() == 3);
		// Taps the third category, whose id must be 3, because the query further down reads
		// category 3 for the new article.
		categories.performItemClick(categories.getChildAt(2), 2, 2);
		next.getContentView().findViewById(R.id.publish_btn).performClick();
		Backend.waitUntil(() -> "发布成功！".equals(ShadowToast.getTextOfLatestToast()));

		// A successful publish clears the text, leaves only the add tile and opens StarActivity at
		// page "3" showing ClassificationFragment.
		assertEquals("", ((EditText) first.findViewById(R.id.publish_txt)).getText().toString());
		assertEquals(1, grid.getAdapter().getCount());
		Intent star = shadowOf(home).getNextStartedActivity();
		assertEquals(StarActivity.class.getName(), star.getComponent().getClassName());
		assertEquals("3", star.getStringExtra("page"));
		Backend.waitUntil(() -> fragment(ClassificationFragment.class) != null && fragment(ClassificationFragment.class).isVisible());

		// Asks the server directly, through the same proxy settings, for the first page of
		// category 3, where the newest article comes first.
		JSONObject newest = new JSONObject(new HttpRequest().userRequest(16, Map.of("starCategoryId", "3", "pageNum", "1", "pageSize", "8")))
				.getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("周末做的草莓大福", newest.getString("articleDescript"));
		JSONArray pictures = newest.getJSONArray("articleImg");
		// Two pictures reached the server and the first is blue, so the red one was dropped and
		// the order kept.
		assertEquals(2, pictures.length());
		try (InputStream in = new URL(pictures.getString(0)).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertNotNull(served);
			int pixel = served.getPixel(5, 5);
			assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
		}

		// A later draft stays when the popup is closed without publishing.
		((EditText) first.findViewById(R.id.publish_txt)).setText("下一篇草稿");
		addPicture(first, false, Color.RED);
		form.findViewById(R.id.next_step_btn).performClick();
		// Closing the popup keeps the text and the one picture, so the grid holds that picture and
		// the tile.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.close_icon).performClick();
		assertEquals("下一篇草稿", ((EditText) first.findViewById(R.id.publish_txt)).getText().toString());
		assertEquals(2, grid.getAdapter().getCount());

		// with the server gone the publish fails: the dialog closes and says so
		form.findViewById(R.id.next_step_btn).performClick();
		// The server stops only after the popup is up, so only the publish request fails.
		backend.server.stop();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.publish_btn).performClick();
		Backend.waitUntil(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure, the latest dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void nextNeedsTextAndPicture() throws Exception {
		View form = openPublish();
		// An empty form gives the content prompt and opens no popup.
		form.findViewById(R.id.next_step_btn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		View first = form.findViewById(R.id.dynamic_layout_now);
		addPicture(first, false, Color.RED);
		// Clears the recorded toasts so the next check sees a fresh one rather than the first
		// prompt.
		ShadowToast.reset();
		form.findViewById(R.id.next_step_btn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// The popup either was never created or is not showing.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null
				|| !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
