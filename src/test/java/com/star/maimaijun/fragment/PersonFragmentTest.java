/*
 * Exercises the home screen's person tab as user 1 against the backend from the Backend rule: the
 * profile, its medal grid and entries, the two folder grids and the pages they open. openPerson
 * must run first. It keeps the ActivityController so a test can pause, stop, restart and resume
 * home around another page. folders returns a grid only once its adapter holds the expected cells,
 * the add tile included. createFolder expects that tile to be the grid's last cell.
 */
package com.star.maimaijun.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.star.maimaijun.Backend;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.activity.ArticleListActivity;
import com.star.maimaijun.activity.H5Activity.FansActivity;
import com.star.maimaijun.activity.H5Activity.FolderArticleDetailsActivity;
import com.star.maimaijun.main.HomeActivity;
import com.star.maimaijun.setting.NumberSafetyActivity;
import com.star.maimaijun.setting.SettingActivity;
import com.star.maimaijun.tools.Tools;
import com.vellaro.star.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {

	/**
	 * Each test gets its own backend; createFoldersOfBothKinds stops its server midway.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * Kept so a test can drive the home lifecycle by hand.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	private void openPerson() {
		// User 1 is stored before home is built; the tab then loads that user's profile
		// asynchronously, and the nickname showing is the sign it has arrived.
		Tools.saveSPData(RuntimeEnvironment.getApplication(), "1");
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		home.findViewById(R.id.person).performClick();
		Backend.waitUntil(() -> home.findViewById(R.id.tv_nickname) != null && "小甜甜".equals(((TextView) home.findViewById(R.id.tv_nickname)).getText().toString()));
	}

	/** The shown folder grid of the tab, once it has loaded its folders and the add tile. */
	private GridView folders(int grid, int cells) {
		// The grid may not exist until its tab is shown, so it is looked up on every poll; cells
		// counts folders plus the add tile, so 2 means one folder.
		Backend.waitUntil(() -> home.findViewById(grid) != null && ((GridView) home.findViewById(grid)).getAdapter() != null
				&& ((GridView) home.findViewById(grid)).getAdapter().getCount() == cells);
		return home.findViewById(grid);
	}

	@Test
	public void profileMedalsAndEntries() throws Exception {
		openPerson();
		assertEquals("爱吃爱玩的吃货", ((TextView) home.findViewById(R.id.tv_signature)).getText().toString());
		GridView medals = home.findViewById(R.id.medal_gv);
		// The medal grid fills separately from the profile, so it gets its own wait.
		Backend.waitUntil(() -> medals.getChildCount() == 5);
		assertEquals("2", ((TextView) medals.getChildAt(0).findViewById(R.id.medal_count)).getText().toString());
		assertEquals("0", ((TextView) medals.getChildAt(1).findViewById(R.id.medal_count)).getText().toString());
		assertTrue(((ImageView) medals.getChildAt(4).findViewById(R.id.medal_img)).getDrawable() != null);

		home.findViewById(R.id.iv_set).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.fans_ll).performClick();
		Intent fans = shadowOf(home).getNextStartedActivity();
		// FansActivity builds its post body from the stored user id, read here by reflection; the
		// fans page served for user 1 is then checked directly.
		FansActivity page = Robolectric.buildActivity(FansActivity.class, fans).setup().get();
		Field data = FansActivity.class.getDeclaredField("mPostDdata");
		data.setAccessible(true);
		assertEquals("userId=1", data.get(page));
		assertTrue(HttpRequest.post("http://m.shopapp.example/shop/manager/page/fans", Map.of("userId", "1")).contains("美妆达人"));
	}

	@Test
	public void profileShowsSavedChangesWhenShownAgain() {
		openPerson();
		home.findViewById(R.id.iv_set).performClick();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Home is paused and stopped, as when settings covers it, so the later restart and resume
		// go through the path that shows it again.
		controller.pause().stop();
		settings.findViewById(R.id.ll_account_number_safety).performClick();
		NumberSafetyActivity safety = Robolectric.buildActivity(NumberSafetyActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		EditText nickname = safety.findViewById(R.id.nick_name);
		// The edits are made only after the page has shown the loaded nickname.
		Backend.waitUntil(() -> "小甜甜".equals(nickname.getText().toString()));
		nickname.setText("甜甜圈");
		((EditText) safety.findViewById(R.id.give_others_impression)).setText("只吃甜的");
		safety.findViewById(R.id.iv_save).performClick();
		Backend.waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Bringing home back to the front must reload the profile, so both new values show without
		// rebuilding the activity.
		controller.restart().resume();
		Backend.waitUntil(() -> "甜甜圈".equals(((TextView) home.findViewById(R.id.tv_nickname)).getText().toString()));
		assertEquals("只吃甜的", ((TextView) home.findViewById(R.id.tv_signature)).getText().toString());
	}

	/** Taps the add tile of the grid, picks the second cover, names the folder and creates it. */
	private void createFolder(GridView grid, String name) {
		// The last cell's view and position are passed together; in a grid of 2 that is position
		// 1.
		grid.performItemClick(grid.getChildAt(grid.getCount() - 1), grid.getCount() - 1, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView covers = popup.getContentView().findViewById(R.id.select_folder_gv);
		// The cover grid loads four covers, and the second is picked with position 1 and id 1.
		Backend.waitUntil(() -> covers.getAdapter() != null && covers.getChildCount() == 4);
		covers.performItemClick(covers.getChildAt(1), 1, 1);
		popup.getContentView().findViewById(R.id.newly_build_btn).performClick();
		// Read right after the click, so the empty-name check runs before any request.
		assertEquals("请输入文件夹名称", ShadowToast.getTextOfLatestToast());
		((EditText) popup.getContentView().findViewById(R.id.input_folder_name)).setText(name);
		popup.getContentView().findViewById(R.id.newly_build_btn).performClick();
		Backend.waitUntil(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful create dismisses the popup.
		assertTrue(!popup.isShowing());
	}

	@Test
	public void createFoldersOfBothKinds() {
		openPerson();
		GridView seeding = folders(R.id.zhong_folder_gv, 2);
		createFolder(seeding, "零食清单");
		folders(R.id.zhong_folder_gv, 3);
		// The new folder sits at position 1, after the existing folder, with the add tile still
		// last.
		assertEquals("零食清单", ((Map<?, ?>) seeding.getAdapter().getItem(1)).get("name"));

		// grow_grass switches to the growing tab, which has its own grid.
		home.findViewById(R.id.grow_grass).performClick();
		GridView growing = folders(R.id.zhang_folder_gv, 2);
		createFolder(growing, "想吃的");
		folders(R.id.zhang_folder_gv, 3);
		assertEquals("想吃的", ((Map<?, ?>) growing.getAdapter().getItem(1)).get("name"));

		// with the server gone no cover loads, and create says it failed
		backend.server.stop();
		// With three cells the add tile is at position 2.
		growing.performItemClick(growing.getChildAt(2), 2, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.input_folder_name)).setText("没有封面");
		// Lets the cover request run and fail before the create tap.
		Backend.runFor(300);
		popup.getContentView().findViewById(R.id.newly_build_btn).performClick();
		assertEquals("创建失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void folderListsItsArticles() throws Exception {
		openPerson();
		GridView seeding = folders(R.id.zhong_folder_gv, 2);
		// The first seeding folder opens ArticleListActivity, titled after it and listing two
		// articles.
		seeding.performItemClick(seeding.getChildAt(0), 0, 0);
		ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("我的种草", ((TextView) list.findViewById(R.id.article_folder_title)).getText().toString());
		ListView articles = list.findViewById(R.id.article_listview);
		Backend.waitUntil(() -> articles.getAdapter() != null && articles.getChildCount() == 2);
		assertEquals("这款海盐饼干太好吃了，一口一个停不下来", ((TextView) articles.getChildAt(0).findViewById(R.id.article_list_txt)).getText().toString());
		articles.performItemClick(articles.getChildAt(0), 0, 0);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(FolderArticleDetailsActivity.class.getName(), details.getComponent().getClassName());
		// type 1 marks an article opened from a seeding folder; the growing folder below passes 2.
		assertEquals("1", details.getStringExtra("type"));
		Robolectric.buildActivity(FolderArticleDetailsActivity.class, details).setup();
		// The details page served for that article id must hold the article's text.
		assertTrue(HttpRequest.post("http://m.shopapp.example/shop/manager/page/plantGrassD",
				Map.of("userId", "1", "articleId", details.getStringExtra("articleId"))).contains("海盐饼干"));

		home.findViewById(R.id.grow_grass).performClick();
		GridView growing = folders(R.id.zhang_folder_gv, 2);
		growing.performItemClick(growing.getChildAt(0), 0, 0);
		ArticleListActivity grown = Robolectric.buildActivity(ArticleListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView grownArticles = grown.findViewById(R.id.article_listview);
		Backend.waitUntil(() -> grownArticles.getAdapter() != null && grownArticles.getChildCount() == 1);
		grownArticles.performItemClick(grownArticles.getChildAt(0), 0, 0);
		assertEquals("2", shadowOf(grown).getNextStartedActivity().getStringExtra("type"));
	}
}
