/*
 * Tests the message tab and its comment and notice screens for user 1 against the Backend rule's
 * data. Helpers store the user id and open the tab, post comments as user 2 through the app's own
 * HttpRequest, and send a raw down-and-up touch. Tests call commentAsUser2 before openMessages, so
 * the tab's summary lines load with the new comment. Each list screen is built from the intent the
 * tab started. Deletions are checked by waiting for the adapter count to drop.
 */
package com.star.maimaijun.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.star.maimaijun.Backend;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.activity.H5Activity.ArticleDetails;
import com.star.maimaijun.main.HomeActivity;
import com.star.maimaijun.tools.Tools;
import com.vellaro.star.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Rule
	public Backend backend = new Backend();

	/** User 1's first seeded article (the seed's folders take the ids before it). */
	private static final String FIRST_ARTICLE = "105";

	/**
	 * Set by openMessages; each call replaces it with a new HomeActivity.
	 */
	private HomeActivity home;

	/**
	 * The user id is stored first, since without it the message tab starts LoginActivity instead.
	 * The wait ends only once both summary lines are filled and the notice line no longer shows
	 * the no-notice placeholder, so a test never reads the initial blank text.
	 */
	private void openMessages() {
		Tools.saveSPData(RuntimeEnvironment.getApplication(), "1");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.message).performClick();
		Backend.waitUntil(() -> home.findViewById(R.id.new_notice_txt) != null && !((TextView) home.findViewById(R.id.new_notice_txt)).getText().toString().isEmpty()
				&& !((TextView) home.findViewById(R.id.new_comment_txt)).getText().toString().isEmpty()
				&& !"没有新通知~".equals(((TextView) home.findViewById(R.id.new_notice_txt)).getText().toString()));
	}

	/** User 2 comments on user 1's first article, through the app's own request (request 21 without targetId). */
	private static void commentAsUser2(String text) {
		// The assertion fails at the call site unless the response holds "success":"true" as a
		// JSON string, rather than surfacing later as a list that is too short.
		assertTrue(new HttpRequest().userRequest(21, Map.of("userId", "2", "articleId", FIRST_ARTICLE, "targetId", "", "replyUserIds", "", "content", text))
				.contains("\"success\":\"true\""));
	}

	/**
	 * A down event and an up event share one downTime and are 50 ms apart at (5,5) inside the
	 * view, so the row gets a tap through its touch handling rather than through a click call.
	 */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void tabShowsLatestCommentAndNotice() {
		openMessages();
		// Before any comment exists, the comment line shows its empty-state text while the notice
		// line already shows a notice.
		assertEquals("没有新评论~", ((TextView) home.findViewById(R.id.new_comment_txt)).getText().toString());
		assertEquals("长草通知", ((TextView) home.findViewById(R.id.new_notice_txt)).getText().toString());
		commentAsUser2("看起来好好吃");
		// A new HomeActivity reloads the tab; the comment line then joins the commenter's nickname
		// with the content.
		openMessages();
		assertEquals("美妆达人 评论了你：看起来好好吃", ((TextView) home.findViewById(R.id.new_comment_txt)).getText().toString());
	}

	@Test
	public void replyDeleteAndOpenComments() {
		commentAsUser2("第一条");
		commentAsUser2("第二条");
		openMessages();
		tap(home.findViewById(R.id.comment_rl));
		// The comment screen is built from the intent the tap started, so it receives the extras
		// the message tab set.
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = comments.findViewById(R.id.comment_lv);
		// Two rows, one for each comment posted at the start.
		Backend.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);

		// Replying to row 0 opens the reply bar addressed to that commenter; an empty reply is
		// refused with a toast before anything is sent.
		list.getChildAt(0).findViewById(R.id.reply_img_btn).performClick();
		assertEquals(View.VISIBLE, comments.findViewById(R.id.reply_ll).getVisibility());
		assertEquals("美妆达人：", ((TextView) comments.findViewById(R.id.reply_user_nickname)).getText().toString());
		comments.findViewById(R.id.reply_btn).performClick();
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		((EditText) comments.findViewById(R.id.reply_context)).setText("谢谢喜欢");
		comments.findViewById(R.id.reply_btn).performClick();
		Backend.waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, comments.findViewById(R.id.reply_ll).getVisibility());
		// Request 19 for user 2 (page 1, size 8) is read straight from the server to prove the
		// reply was stored.
		assertTrue(new HttpRequest().userRequest(19, Map.of("userId", "2", "pageNum", "1", "pageSize", "8")).contains("谢谢喜欢"));

		// The listener is called directly with position 1. After the delete, the one row left is
		// "第二条", so row 1 held "第一条" and the list shows the newest comment first.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.delete_btn).performClick();
		Backend.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("第二条", ((Map<?, ?>) list.getAdapter().getItem(0)).get("content"));

		// Clicking the remaining comment opens the article it belongs to, passed as "articleid".
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent article = shadowOf(comments).getNextStartedActivity();
		assertEquals(ArticleDetails.class.getName(), article.getComponent().getClassName());
		assertEquals(FIRST_ARTICLE, article.getStringExtra("articleid"));
	}

	@Test
	public void deleteAndOpenNotices() {
		openMessages();
		tap(home.findViewById(R.id.notice_rl));
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = notices.findViewById(R.id.notice_lv);
		Backend.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
		// Row 1's messageId is saved before row 0 is deleted, so the check after the count drops
		// shows that the long-pressed notice was the one removed.
		String kept = (String) ((Map<?, ?>) list.getAdapter().getItem(1)).get("messageId");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.delete_btn).performClick();
		Backend.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(kept, ((Map<?, ?>) list.getAdapter().getItem(0)).get("messageId"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent article = shadowOf(notices).getNextStartedActivity();
		assertEquals(ArticleDetails.class.getName(), article.getComponent().getClassName());
		assertEquals(FIRST_ARTICLE, article.getStringExtra("articleid"));
	}
}
