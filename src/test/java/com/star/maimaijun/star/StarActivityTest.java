/*
 * Tests StarActivity, the screen for one star, and the screens it opens, against the Backend
 * rule's data. openStar stores a user id, opens a new HomeActivity's classification tab, clicks a
 * star picture and builds StarActivity from the resulting intent. Some tests first add articles
 * through Backend.publish. Lists are paged by scrolling the PullableScrollView to one end and
 * calling Backend.pull on the refresh view. A pull at the bottom adds a page, and one at the top
 * reloads the first page.
 */
package com.star.maimaijun.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.star.maimaijun.Backend;
import com.star.maimaijun.activity.H5Activity.ActivityActivity;
import com.star.maimaijun.activity.H5Activity.ArticleDetails;
import com.star.maimaijun.login.LoginActivity;
import com.star.maimaijun.main.HomeActivity;
import com.star.maimaijun.pullableview.PullableScrollView;
import com.star.maimaijun.tools.Tools;
import com.vellaro.star.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StarActivityTest {

	@Rule
	public Backend backend = new Backend();

	/** From the classification tab of the home screen, opens the star at the picture. */
	private StarActivity openStar(int picture, String userId) {
		// An empty id means no one is logged in. The star picture exists only once the
		// classification tab has loaded, hence the wait.
		Tools.saveSPData(RuntimeEnvironment.getApplication(), userId);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.hall).performClick();
		Backend.waitUntil(() -> home.findViewById(picture) != null);
		home.findViewById(picture).performClick();
		return Robolectric.buildActivity(StarActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void eachStarOpensWithRankingAndActivities() {
		// The three arrays are parallel: picture i must open title i and starId i, so the ids are
		// not in picture order.
		int[] pictures = { R.id.meizhuang_iv, R.id.hufu_iv, R.id.chihuo_iv, R.id.baibao_iv, R.id.heidong_iv };
		String[] titles = { "美妆星", "护肤星", "吃货星", "百宝星", "黑洞星" };
		String[] starIds = { "3", "6", "2", "4", "5" };
		for (int i = 0; i < pictures.length; i++) {
			StarActivity star = openStar(pictures[i], "");
			assertEquals(titles[i], ((TextView) star.findViewById(R.id.star_title)).getText().toString());
			assertEquals(starIds[i], star.starId);
			GridView ranking = star.findViewById(R.id.ranking_gv);
			LinearLayout carousel = star.findViewById(R.id.carousel_layout);
			// Each star must get a ranking adapter and exactly one carousel entry.
			Backend.waitUntil(() -> ranking.getAdapter() != null && carousel.getChildCount() == 1);
		}
		StarActivity eat = openStar(R.id.chihuo_iv, "");
		GridView ranking = eat.findViewById(R.id.ranking_gv);
		LinearLayout carousel = eat.findViewById(R.id.carousel_layout);
		Backend.waitUntil(() -> ranking.getAdapter() != null && carousel.getChildCount() == 1);
		// Ranking row 0 must hold this user's nickname from the server's data.
		assertEquals("小甜甜", ((java.util.Map<?, ?>) ranking.getAdapter().getItem(0)).get("nickname"));
		// The single carousel entry opens ActivityActivity for article "3".
		carousel.getChildAt(0).performClick();
		Intent intent = shadowOf(eat).getNextStartedActivity();
		assertEquals(ActivityActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("articleid"));
	}

	@Test
	public void grassTabPagesAndOpensArticle() throws Exception {
		// After these seven articles, the first page holds 8 rows. A bottom pull brings the count
		// to 9, and a top pull goes back to 8.
		for (int i = 1; i <= 7; i++) {
			Backend.publish("3", "2", "2", "饮品 " + i);
		}
		StarActivity star = openStar(R.id.chihuo_iv, "");
		Backend.waitUntil(() -> star.findViewById(R.id.star_grass_lv) != null);
		ListView grass = star.findViewById(R.id.star_grass_lv);
		Backend.waitUntil(() -> grass.getAdapter() != null && grass.getAdapter().getCount() == 8);
		PullableScrollView scroll = star.findViewById(R.id.scrollView);
		// Scrolling far past the content puts the view at its bottom before the pull.
		scroll.scrollTo(0, 100000);
		Backend.pull(star.findViewById(R.id.star_refresh_view), 400, 100);
		Backend.waitUntil(() -> grass.getAdapter().getCount() == 9);
		scroll.scrollTo(0, 0);
		Backend.pull(star.findViewById(R.id.star_refresh_view), 100, 400);
		Backend.waitUntil(() -> grass.getAdapter().getCount() == 8);
		// A null view is accepted here; the item listener still opens ArticleDetails.
		grass.performItemClick(null, 0, 0);
		assertEquals(ArticleDetails.class.getName(), shadowOf(star).getNextStartedActivity().getComponent().getClassName());

		// turned: the screen is made again and holds one grass list, of its own star
		ActivityController<StarActivity> turned = Robolectric.buildActivity(StarActivity.class, star.getIntent()).setup();
		// recreate rebuilds the activity. The extra 300 ms gives any second grass fragment time to
		// attach before the fragments are counted.
		turned.recreate();
		Backend.waitUntil(() -> turned.get().findViewById(R.id.star_grass_lv) != null
				&& ((ListView) turned.get().findViewById(R.id.star_grass_lv)).getAdapter() != null);
		Backend.runFor(300);
		assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
		assertEquals(8, ((ListView) turned.get().findViewById(R.id.star_grass_lv)).getAdapter().getCount());
	}

	@Test
	public void followTabNeedsLoginThenListsFollowed() {
		StarActivity star = openStar(R.id.chihuo_iv, "");
		// With no one logged in, the follow tab finishes the star screen and starts LoginActivity.
		star.findViewById(R.id.star_follow).performClick();
		assertTrue(star.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(star).getNextStartedActivity().getComponent().getClassName());

		StarActivity loggedIn = openStar(R.id.chihuo_iv, "2");
		loggedIn.findViewById(R.id.star_follow).performClick();
		Backend.waitUntil(() -> loggedIn.findViewById(R.id.star_follow_lv) != null
				&& ((ListView) loggedIn.findViewById(R.id.star_follow_lv)).getAdapter() != null);
		ListView followed = loggedIn.findViewById(R.id.star_follow_lv);
		// For user "2" the followed list has two entries, and the first comes from user "1".
		assertEquals(2, followed.getAdapter().getCount());
		assertEquals("1", ((java.util.Map<?, ?>) followed.getAdapter().getItem(0)).get("userId"));
	}

	@Test
	public void followTabRefreshesAndEachStarStartsAtPageOne() throws Exception {
		// These eight articles raise the eating star's followed list to 8 rows on the first page,
		// while the black-hole star still lists only 2.
		for (int i = 1; i <= 7; i++) {
			Backend.publish("1", "2", "1", "零食 " + i);
		}
		Backend.publish("1", "5", "10", "脑洞 1");
		Backend.publish("1", "5", "11", "吐槽 1");
		StarActivity eat = openStar(R.id.chihuo_iv, "2");
		eat.findViewById(R.id.star_follow).performClick();
		Backend.waitUntil(() -> eat.findViewById(R.id.star_follow_lv) != null
				&& ((ListView) eat.findViewById(R.id.star_follow_lv)).getAdapter() != null);
		ListView followed = eat.findViewById(R.id.star_follow_lv);
		assertEquals(8, followed.getAdapter().getCount());
		PullableScrollView scroll = eat.findViewById(R.id.scrollView);
		scroll.scrollTo(0, 100000);
		Backend.pull(eat.findViewById(R.id.star_refresh_view), 400, 100);
		Backend.waitUntil(() -> followed.getAdapter().getCount() == 9);
		// The refresh is detected by the adapter being replaced; its count is then back to 8.
		android.widget.ListAdapter both = followed.getAdapter();
		scroll.scrollTo(0, 0);
		Backend.pull(eat.findViewById(R.id.star_refresh_view), 100, 400);
		Backend.waitUntil(() -> followed.getAdapter() != both);
		assertEquals(8, followed.getAdapter().getCount());

		// The black-hole star opens on its own first page with two rows, so the paging done on the
		// eating star does not carry over.
		StarActivity hole = openStar(R.id.heidong_iv, "2");
		hole.findViewById(R.id.star_follow).performClick();
		Backend.waitUntil(() -> hole.findViewById(R.id.star_follow_lv) != null
				&& ((ListView) hole.findViewById(R.id.star_follow_lv)).getAdapter() != null);
		assertEquals(2, ((ListView) hole.findViewById(R.id.star_follow_lv)).getAdapter().getCount());
	}

	@Test
	public void categoryListsItsArticles() throws Exception {
		// With these eight articles, the category grid has three entries, and entry 0 is "零食",
		// which lists 8 rows on its first page.
		for (int i = 1; i <= 8; i++) {
			Backend.publish("3", "2", "1", "零食 " + i);
		}
		StarActivity star = openStar(R.id.chihuo_iv, "");
		star.findViewById(R.id.star_classification).performClick();
		Backend.waitUntil(() -> star.findViewById(R.id.class_gv) != null && ((GridView) star.findViewById(R.id.class_gv)).getAdapter() != null);
		GridView categories = star.findViewById(R.id.class_gv);
		assertEquals(3, categories.getAdapter().getCount());
		categories.performItemClick(null, 0, 0);
		StarClassArticleList list = Robolectric.buildActivity(StarClassArticleList.class, shadowOf(star).getNextStartedActivity()).setup().get();
		assertEquals("零食", ((TextView) list.findViewById(R.id.star_two_class_title)).getText().toString());
		ListView articles = list.findViewById(R.id.article_list);
		Backend.waitUntil(() -> articles.getAdapter() != null && articles.getAdapter().getCount() == 8);
		// The scroll view is the first child of the refresh layout class_rl.
		PullableScrollView scroll = (PullableScrollView) ((android.view.ViewGroup) list.findViewById(R.id.class_rl)).getChildAt(0);
		scroll.scrollTo(0, 100000);
		Backend.pull(list.findViewById(R.id.class_rl), 400, 100);
		Backend.waitUntil(() -> articles.getAdapter().getCount() == 9);
		// A second bottom pull replaces the adapter but keeps 9 rows, so there is no page after
		// the ninth article.
		android.widget.ListAdapter ninth = articles.getAdapter();
		scroll.scrollTo(0, 100000);
		Backend.pull(list.findViewById(R.id.class_rl), 400, 100);
		Backend.waitUntil(() -> articles.getAdapter() != ninth);
		assertEquals(9, articles.getAdapter().getCount());
		scroll.scrollTo(0, 0);
		Backend.pull(list.findViewById(R.id.class_rl), 100, 400);
		Backend.waitUntil(() -> articles.getAdapter().getCount() == 8);
		articles.getChildAt(0).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ArticleDetails.class.getName(), intent.getComponent().getClassName());
		// The first item's articleId is passed to ArticleDetails as "articleid".
		assertEquals(((java.util.Map<?, ?>) articles.getAdapter().getItem(0)).get("articleId"), intent.getStringExtra("articleid"));
	}

	@Test
	public void contributionRanking() {
		StarActivity star = openStar(R.id.chihuo_iv, "");
		// The contribution entry opens the eating star's ranking; its medal grid is empty for this
		// data.
		star.findViewById(R.id.devote_rl).performClick();
		RankingDetailsActivity ranking = Robolectric.buildActivity(RankingDetailsActivity.class, shadowOf(star).getNextStartedActivity()).setup().get();
		assertEquals("吃货星贡献榜", ((TextView) ranking.findViewById(R.id.devote_title)).getText().toString());
		assertEquals("吃货勋章", ((TextView) ranking.findViewById(R.id.medal_name)).getText().toString());
		TextView first = ranking.findViewById(R.id.user_medal_name);
		Backend.waitUntil(() -> "小甜甜".equals(first.getText().toString()));
		assertEquals(0, ((GridView) ranking.findViewById(R.id.medal_gridview)).getAdapter().getCount());
	}
}
