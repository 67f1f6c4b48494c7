/*
 * Drives the home screen's hall tab end to end under Robolectric, against the backend provided by
 * the Backend rule. Each test builds a HomeActivity as a chosen user and waits for the
 * asynchronous lists to fill. It then taps views and checks the started intents, toasts, dialogs
 * and the backend's own answers. Any test that uses home or grassland calls openHall first, and
 * calling it again replaces both fields with a fresh activity. getNextStartedActivity, used
 * directly and through startedClass, consumes the intent it reads, so each started page is checked
 * once.
 */
package com.star.maimaijun.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.star.maimaijun.Backend;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.activity.H5Activity.ActivityActivity;
import com.star.maimaijun.activity.H5Activity.ArticleDetails;
import com.star.maimaijun.activity.ImageBrowse;
import com.star.maimaijun.activity.widget.SharedDialog;
import com.star.maimaijun.fragment.hall_fragment.FollowFragment;
import com.star.maimaijun.fragment.hall_fragment.GrasslandFragment;
import com.star.maimaijun.fragment.hall_fragment.HotRankingActivity;
import com.star.maimaijun.login.LoginActivity;
import com.star.maimaijun.main.HomeActivity;
import com.star.maimaijun.pullableview.PullableScrollView;
import com.star.maimaijun.tools.RoughDialog;
import com.star.maimaijun.tools.Tools;
import com.vellaro.star.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HallFragmentTest {

	/**
	 * Each test gets its own backend; the publish, follow and grow steps below change its state,
	 * and the counts other tests wait for assume it starts with six hall articles.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * Set by openHall and replaced on each call; a test that opens the hall twice works only with
	 * the newest activity and list.
	 */
	private HomeActivity home;
	private ListView grassland;

	/** Opens the app as the user (none when userId is ""), on the hall tab with its lists loaded. */
	private void openHall(String userId, int articles) {
		// Stored before the activity is built so the hall starts as this user.
		Tools.saveSPData(RuntimeEnvironment.getApplication(), userId);
		// setup() moves the activity through create, start and resume and makes it visible, so its
		// views are laid out and can be clicked.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		grassland = home.findViewById(R.id.grass_lv);
		// Waiting on both the adapter count and the child count means every article is a laid-out
		// row, which row and indexOfChild rely on when they pair adapter position i with child i.
		Backend.waitUntil(() -> grassland.getAdapter() != null && grassland.getAdapter().getCount() == articles && grassland.getChildCount() == articles);
	}

	/**
	 * Returns the first laid-out row whose article has this author and isLike flag, both compared
	 * as strings. It reads only child rows and fails the test with an AssertionError when none
	 * match.
	 */
	private View row(String authorId, String isLike) {
		for (int i = 0; i < grassland.getChildCount(); i++) {
			@SuppressWarnings("unchecked")
			Map<String, Object> item = (Map<String, Object>) grassland.getAdapter().getItem(i);
			if (item.get("userId").equals(authorId) && item.get("isLike").equals(isLike)) {
				return grassland.getChildAt(i);
			}
		}
		throw new AssertionError("no such row");
	}

	/**
	 * Reads a private field by reflection; getDeclaredField looks only at the runtime class
	 * itself, so a field declared in a superclass throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Pops the next intent the activity started and returns its target class name; it throws
	 * NullPointerException when nothing was started, and a second call sees the following intent.
	 */
	private static String startedClass(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void activityOpensItsPage() throws Exception {
		openHall("", 6);
		LinearLayout carousel = home.findViewById(R.id.layout);
		// The carousel fills asynchronously; it needs two entries so the second can be tapped, and
		// that entry carries id 2.
		Backend.waitUntil(() -> carousel.getChildCount() == 2);
		carousel.getChildAt(1).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("2", intent.getStringExtra("articleid"));
		// The started intent is fed to a new ActivityActivity so the page builds its post body
		// from the extra; userId is 0 because no user is signed in.
		ActivityActivity page = Robolectric.buildActivity(ActivityActivity.class, intent).setup().get();
		assertEquals("userId=0&activityId=2", field(page, "parameter"));
		// Posts the same parameters to the page's own URL and checks the returned text, so h5url
		// must point at this activity's page.
		assertTrue(HttpRequest.post((String) field(page, "h5url"), Map.of("userId", "0", "activityId", "2")).contains("晒出你的宝藏好物"));
	}

	@Test
	public void grasslandPagesRefreshesAndOpensArticle() throws Exception {
		// Three more articles on top of the starting six make nine, one more than the first page
		// of eight that openHall waits for.
		Backend.publish("3", "2", "1", "第七篇");
		Backend.publish("3", "2", "1", "第八篇");
		Backend.publish("3", "2", "1", "第九篇");
		openHall("", 8);
		ListView hot = home.findViewById(R.id.grass_hot_lv);
		// The hot list is a separate list of two, and only its rows show the hot icon.
		assertEquals(2, hot.getAdapter().getCount());
		assertEquals(View.VISIBLE, hot.getChildAt(0).findViewById(R.id.hot_icon).getVisibility());
		assertEquals(View.GONE, grassland.getChildAt(0).findViewById(R.id.hot_icon).getVisibility());
		// Newest first: the last published article heads the list.
		assertEquals("第九篇", ((TextView) grassland.getChildAt(0).findViewById(R.id.article_content)).getText().toString());

		home.findViewById(R.id.grassland_bt2).performClick();
		View refresh = home.findViewById(R.id.refresh_view);
		PullableScrollView scroll = home.findViewById(R.id.scrollView);
		// Scrolling to the bottom first makes the upward pull from 400 to 100 load the next page
		// rather than refresh, adding the ninth article.
		scroll.scrollTo(0, 100000);
		Backend.pull(refresh, 400, 100);
		Backend.waitUntil(() -> grassland.getAdapter().getCount() == 9);
		scroll.scrollTo(0, 100000);
		// A second load-more finds nothing left and only shows the no-update toast.
		Backend.pull(refresh, 400, 100);
		Backend.waitUntil(() -> "暂无更新".equals(ShadowToast.getTextOfLatestToast()));
		// From the top, the downward pull from 100 to 400 refreshes, which drops the list back to
		// the first page of eight.
		scroll.scrollTo(0, 0);
		Backend.pull(refresh, 100, 400);
		Backend.waitUntil(() -> grassland.getAdapter().getCount() == 8);

		// Tapping the top row opens ArticleDetails; its post body carries userId 0 and the
		// intent's article id, and the page served at webUrl must hold the newest article's text.
		grassland.performItemClick(grassland.getChildAt(0), 0, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		ArticleDetails details = Robolectric.buildActivity(ArticleDetails.class, intent).setup().get();
		String articleId = intent.getStringExtra("articleid");
		assertEquals("userId=0&articleId=" + articleId, field(details, "mPostDdata"));
		assertTrue(HttpRequest.post((String) field(details, "webUrl"), Map.of("userId", "0", "articleId", articleId)).contains("第九篇"));
	}

	@Test
	public void newHallAfterFollowTabRefreshesItsGrassland() throws Exception {
		// The first hall shows its follow tab and stays alive while a second HomeActivity opens as
		// the same user. The pull and the count go to the second hall, whose grassland must still
		// refresh to seven after the new article.
		openHall("1", 6);
		home.findViewById(R.id.follow_bt2).performClick();
		openHall("1", 6);
		Backend.publish("3", "2", "1", "第七篇");
		Backend.pull(home.findViewById(R.id.refresh_view), 100, 400);
		Backend.waitUntil(() -> grassland.getAdapter().getCount() == 7);
	}

	@Test
	public void refreshTellsItsListBeforeTheAnswer() {
		openHall("1", 6);
		home.findViewById(R.id.follow_bt2).performClick();
		Backend.waitUntil(() -> home.findViewById(R.id.grass_follow_lv) != null && ((ListView) home.findViewById(R.id.grass_follow_lv)).getChildCount() == 2);
		ListView followed = home.findViewById(R.id.grass_follow_lv);
		// Starts a refresh in every hall list fragment the manager holds, by calling updateArticle
		// directly instead of pulling.
		for (android.support.v4.app.Fragment tab : home.getSupportFragmentManager().getFragments()) {
			if (tab instanceof GrasslandFragment) {
				((GrasslandFragment) tab).updateArticle();
			} else if (tab instanceof FollowFragment) {
				((FollowFragment) tab).updateArticle();
			}
		}
		// A layout pass before the answers come, as when the refresh header moves back.
		for (ListView list : new ListView[] { grassland, followed }) {
			// Moving each list down one pixel changes its bounds, so onLayout really runs while
			// both requests are still out. A ListView throws IllegalStateException in layout when
			// its adapter data changed without notification, so this pass passes only if
			// updateArticle tells its list of any change before the answer.
			list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
		}
		// Once the answers arrive the lists must be back at six and two.
		Backend.waitUntil(() -> grassland.getAdapter().getCount() == 6 && followed.getAdapter().getCount() == 2);
	}

	@Test
	public void followTabNeedsLoginThenListsFollowed() {
		openHall("", 6);
		home.findViewById(R.id.follow_bt2).performClick();
		// Without a user the follow tab opens the login screen instead of listing.
		assertEquals(LoginActivity.class.getName(), startedClass(home));
		openHall("1", 6);
		home.findViewById(R.id.follow_bt2).performClick();
		// The follow list view exists only after its tab is shown, so the view is checked before
		// its adapter.
		Backend.waitUntil(() -> home.findViewById(R.id.grass_follow_lv) != null
				&& ((ListView) home.findViewById(R.id.grass_follow_lv)).getAdapter() != null);
		ListView followed = home.findViewById(R.id.grass_follow_lv);
		assertEquals(2, followed.getAdapter().getCount());
		// Both followed articles must be by author 3.
		for (int i = 0; i < 2; i++) {
			assertEquals("3", ((Map<?, ?>) followed.getAdapter().getItem(i)).get("userId"));
		}

		// a user who follows nobody gets an empty list and the toast
		openHall("3", 6);
		home.findViewById(R.id.follow_bt2).performClick();
		Backend.waitUntil(() -> "暂无更新".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void followAuthorFromRow() throws Exception {
		openHall("", 6);
		// Without a user, the follow button on a row by author 2 opens login instead of following.
		row("2", "0").findViewById(R.id.add_follow_btn).performClick();
		assertEquals(LoginActivity.class.getName(), startedClass(home));

		openHall("1", 6);
		// As user 1 the same button follows author 2.
		row("2", "0").findViewById(R.id.add_follow_btn).performClick();
		Backend.waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Every row by that author must then carry followSstatus 2, not only the tapped one.
		for (int i = 0; i < grassland.getAdapter().getCount(); i++) {
			Map<?, ?> item = (Map<?, ?>) grassland.getAdapter().getItem(i);
			if (item.get("userId").equals("2")) {
				assertEquals("2", item.get("followSstatus"));
			}
		}
		// Request type 20 for author 2, first page of eight, must hold the notice that user 1 now
		// follows them.
		String notices = new HttpRequest().userRequest(20, Map.of("userId", "2", "pageNum", "1", "pageSize", "8"));
		assertTrue(notices.contains("小甜甜 关注了你"));
	}

	@Test
	public void growGrassIntoFolder() throws Exception {
		openHall("1", 6);
		// A row user 1 has already grown, with isLike 1, refuses a second grow with a toast.
		row("2", "1").findViewById(R.id.rough_icon).performClick();
		assertEquals("您已经对这篇文章长过草了", ShadowToast.getTextOfLatestToast());

		View article = row("3", "0");
		TextView count = article.findViewById(R.id.rough_count);
		// The count is read before the tap so the rise by one can be checked on the same article;
		// a count of 5 must read 6.
		String before = count.getText().toString();
		article.findViewById(R.id.rough_icon).performClick();
		// The folder chooser is a PopupWindow; the test waits until its list shows user 1's single
		// folder.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView folders = popup.getContentView().findViewById(R.id.folder_list);
		Backend.waitUntil(() -> folders.getAdapter() != null && folders.getChildCount() == 1);
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		popup.getContentView().findViewById(R.id.fulfil_btn).performClick();
		// The grow shows a RoughDialog that closes without any further tap; the test waits for
		// both steps before reading the row.
		Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RoughDialog);
		Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The row is looked up again under isLike 1 because its data changed and its view may have
		// been rebuilt.
		TextView shownCount = row("3", "1").findViewById(R.id.rough_count);
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(shownCount.getText().toString()));

		// Request 22 lists user 1's folders; request 52 with type 2 then lists the articles in the
		// first one, which must include the grown article.
		String folderId = new JSONObject(new HttpRequest().userRequest(22, Map.of("userId", "1"))).getJSONArray("data").getJSONObject(0).getString("detailListId");
		String inFolder = new HttpRequest().userRequest(52, Map.of("userId", "1", "type", "2", "starDetailListId", folderId));
		// indexOfChild maps the row back to its adapter position, which holds because every row is
		// laid out.
		Map<?, ?> item = (Map<?, ?>) grassland.getAdapter().getItem(grassland.indexOfChild(row("3", "1")));
		assertTrue(inFolder.contains("\"articleId\":\"" + item.get("articleId") + "\""));
	}

	@Test
	public void rowShowsThreeOfFourPicturesAndBrowserOpensAtIndex() throws Exception {
		// One small temporary file is uploaded under every picture name.
		File picture = File.createTempFile("picture", ".png");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		List<Object> blocks = new ArrayList<>();
		List<Object> files = new ArrayList<>();
		// Two content blocks with two images each give four pictures; each upload entry maps a
		// picture name without its extension, such as 1-2, to the file.
		for (int block = 1; block <= 2; block++) {
			blocks.add(Map.of("content", "四张图 " + block, "sort", "" + block, "imgs", List.of(block + "-1.jpg", block + "-2.jpg")));
			files.add(Map.of(block + "-1", picture.getPath()));
			files.add(Map.of(block + "-2", picture.getPath()));
		}
		Map<String, Object> article = Map.of("starId", "2", "starCategoryId", "1", "userArticleDetailList", blocks);
		// User 3 publishes straight through HttpRequest, so the hall opens with seven articles and
		// this one on top.
		assertTrue(new HttpRequest().publishedArticle(Map.of("userId", "3", "articleJson", article, "uploadFile", files)).contains("\"success\":\"true\""));

		openHall("", 7);
		android.widget.GridView pictures = grassland.getChildAt(0).findViewById(R.id.mm_hall_gv_one);
		// The row's grid shows only three of the four pictures.
		Backend.waitUntil(() -> pictures.getChildCount() == 3);
		// Tapping the third cell must open the browser at index 2, and the browser's counter then
		// reads 3/3.
		pictures.getChildAt(2).findViewById(R.id.image).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("index", -1));
		ImageBrowse browse = Robolectric.buildActivity(ImageBrowse.class, intent).setup().get();
		assertEquals("3/3", ((TextView) browse.findViewById(R.id.num_txt)).getText().toString());
	}

	@Test
	public void shareFromArticleDetails() {
		// Opened straight from an intent with article id 100, without going through the hall.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetails.class).putExtra("articleid", "100");
		ArticleDetails details = Robolectric.buildActivity(ArticleDetails.class, intent).setup().get();
		for (int i = 0; i < 4; i++) {
			// Clearing the toast first means each check sees only this round's toast.
			ShadowToast.reset();
			details.findViewById(R.id.article_share_btn).performClick();
			// Each round reopens the share dialog, taps the i-th of its four targets, then closes
			// it with shared_action_btn.
			SharedDialog dialog = (SharedDialog) ShadowDialog.getLatestDialog();
			((LinearLayout) dialog.findViewById(R.id.shared_btn_layout)).getChildAt(i).performClick();
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
			dialog.findViewById(R.id.shared_action_btn).performClick();
		}
		details.findViewById(R.id.refresh_btn).performClick();
		// The refresh button must reload the web view exactly once.
		assertEquals(1, shadowOf((android.webkit.WebView) details.findViewById(R.id.article_webview)).getReloadInvocations());
	}

	@Test
	public void hotRankingShowsThreeSections() {
		openHall("", 6);
		// The hot banner opens HotRankingActivity, built here from the started intent.
		home.findViewById(R.id.hot_advert_im).performClick();
		HotRankingActivity ranking = Robolectric.buildActivity(HotRankingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView top = ranking.findViewById(R.id.top_three_lv);
		Backend.waitUntil(() -> top.getAdapter() != null);
		assertEquals(3, top.getAdapter().getCount());
		// The top section needs a medal image on its rows. The middle section of two hides its
		// more button, while the bottom section of three shows it.
		assertNotNull(((ImageView) top.getChildAt(0).findViewById(R.id.medal)).getDrawable());
		assertEquals(2, ((ListView) ranking.findViewById(R.id.centre_lv)).getAdapter().getCount());
		assertEquals(View.GONE, ranking.findViewById(R.id.more_two_ib).getVisibility());
		assertEquals(3, ((ListView) ranking.findViewById(R.id.down_lv)).getAdapter().getCount());
		assertEquals(View.VISIBLE, ranking.findViewById(R.id.more_three_ib).getVisibility());
	}

	@Test
	public void pinnedTabBarAndDoubleTapToTop() {
		openHall("", 6);
		PullableScrollView scroll = home.findViewById(R.id.scrollView);
		View pinned = home.findViewById(R.id.home_overlay_layout);
		// At 100 pixels the pinned copy of the tab bar stays hidden and at 400 it shows, so the
		// switch point lies between.
		scroll.scrollTo(0, 100);
		assertEquals(View.GONE, pinned.getVisibility());
		scroll.scrollTo(0, 400);
		assertEquals(View.VISIBLE, pinned.getVisibility());
		((Button) home.findViewById(R.id.overlay_item).findViewById(R.id.follow_bt2)).performClick();
		// The follow button inside the pinned copy acts like the original: without a user it opens
		// login.
		assertEquals(LoginActivity.class.getName(), startedClass(home));

		View header = home.findViewById(R.id.maimaihall_rl);
		// Two ACTION_DOWN events on the header 100 ms apart, sharing one down time, make the
		// double tap that scrolls back to the top.
		long t = SystemClock.uptimeMillis();
		header.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		header.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// the scroll animates when the last one was long ago: each frame would compute it
		Backend.waitUntil(() -> {
			scroll.computeScroll();
			return scroll.getScrollY() == 0;
		});
	}
}
