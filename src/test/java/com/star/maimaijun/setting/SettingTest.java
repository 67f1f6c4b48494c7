/*
 * Exercises SettingActivity and the screens it opens for user "1": cache clearing, profile
 * editing, password change, feedback with pictures, the about page and logging out. openSettings
 * stores the id and builds the settings screen before each test. open clicks an entry, checks
 * which activity was started and builds it from that same intent. Results are read back from the
 * server through HttpRequest or the rule's recorded feedback. Toasts that follow a server reply
 * are awaited.
 */
package com.star.maimaijun.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.star.maimaijun.Backend;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.fragment.person_Fragment.AboutPrepActivity;
import com.star.maimaijun.login.LoginActivity;
import com.star.maimaijun.login.LoginActivityTest;
import com.star.maimaijun.main.HomeActivity;
import com.star.maimaijun.tools.Tools;
import com.vellaro.star.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Rule
	public Backend backend = new Backend();

	/**
	 * Rebuilt before each test; clearCache replaces it again after writing its file.
	 */
	private SettingActivity settings;

	@Before
	public void openSettings() {
		Tools.saveSPData(RuntimeEnvironment.getApplication(), "1");
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Fails at once if the entry starts some other activity, so the returned screen is always of
	 * type T built from the real intent.
	 */
	private <T extends Activity> T open(int entry, Class<T> type) {
		settings.findViewById(entry).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void clearCache() throws Exception {
		// 2048 bytes shows as "2.00KB" (2048 / 1024 = 2, with two decimals); the screen is built
		// again so the size is measured after the file exists.
		try (FileOutputStream out = new FileOutputStream(new File(settings.getCacheDir(), "cached.bin"))) {
			out.write(new byte[2048]);
		}
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView size = settings.findViewById(R.id.tv_cache);
		assertEquals("2.00KB", size.getText().toString());
		settings.findViewById(R.id.ll_eliminate_cache).performClick();
		// The negative button keeps the cache, and the size is unchanged 100 ms later. The
		// positive button empties the cache directory, so the label drops to "0B".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Backend.runFor(100);
		assertEquals("2.00KB", size.getText().toString());
		settings.findViewById(R.id.ll_eliminate_cache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(() -> "0B".equals(size.getText().toString()));
		assertEquals("已清理", ShadowToast.getTextOfLatestToast());
		assertEquals(0, settings.getCacheDir().listFiles().length);
	}

	@Test
	public void accountAndSafety() {
		NumberSafetyActivity safety = open(R.id.ll_account_number_safety, NumberSafetyActivity.class);
		EditText nickname = safety.findViewById(R.id.nick_name);
		EditText impression = safety.findViewById(R.id.give_others_impression);
		// The profile loads asynchronously; saving it unchanged still succeeds.
		Backend.waitUntil(() -> "小甜甜".equals(nickname.getText().toString()));
		assertEquals("爱吃爱玩的吃货", impression.getText().toString());
		safety.findViewById(R.id.iv_save).performClick();
		Backend.waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		// A nickname already held by another user in the data is refused.
		nickname.setText("美妆达人");
		safety.findViewById(R.id.iv_save).performClick();
		Backend.waitUntil(() -> "该昵称已存在~".equals(ShadowToast.getTextOfLatestToast()));
		nickname.setText("甜甜圈");
		impression.setText("只吃甜的");
		// Clearing the last toast makes the wait below pass only on a new "保存成功" toast, not on the
		// earlier one.
		ShadowToast.reset();
		safety.findViewById(R.id.iv_save).performClick();
		Backend.waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Request 6 reads user 1's profile to prove that both fields were stored.
		String profile = new HttpRequest().userRequest(6, Map.of("userId", "1"));
		assertTrue(profile.contains("\"nickname\":\"甜甜圈\"") && profile.contains("\"impress\":\"只吃甜的\""));

		// The two clear buttons empty both fields; saving with an empty nickname is refused
		// locally with a toast.
		safety.findViewById(R.id.delete_nick_name).performClick();
		safety.findViewById(R.id.delete_impression).performClick();
		assertEquals("", nickname.getText().toString() + impression.getText().toString());
		safety.findViewById(R.id.iv_save).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePassword() {
		NumberSafetyActivity safety = open(R.id.ll_account_number_safety, NumberSafetyActivity.class);
		safety.findViewById(R.id.ll_change_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.used_pass)).setText("654321");
		((EditText) dialog.findViewById(R.id.new_pass)).setText("abcdef1");
		((EditText) dialog.findViewById(R.id.ok_new_pass)).setText("abcdef2");
		// The two new passwords differ, so this is refused locally before any request is sent.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("两次密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.ok_new_pass)).setText("abcdef1");
		// The new passwords now match, but the old password "654321" is wrong, which the server
		// reports.
		dialog.findViewById(R.id.btn_ok).performClick();
		Backend.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) dialog.findViewById(R.id.used_pass)).setText("123456");
		// With the right old password the change succeeds and the dialog closes.
		dialog.findViewById(R.id.btn_ok).performClick();
		Backend.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());

		// Clearing the stored id lets logIn start logged out. Afterwards the old password no
		// longer finishes the login screen, and the new password does.
		Tools.saveSPData(safety, "");
		assertFalse(LoginActivityTest.logIn("13800000001", "123456").isFinishing());
		assertTrue(LoginActivityTest.logIn("13800000001", "abcdef1").isFinishing());
	}

	@Test
	public void feedbackWithPicture() throws Exception {
		FeedbackActivity feedback = open(R.id.feedback, FeedbackActivity.class);
		// Empty feedback is refused locally.
		feedback.findViewById(R.id.feed_commit_btn).performClick();
		assertEquals("请输入您的意见反馈在提交", ShadowToast.getTextOfLatestToast());
		EditText text = feedback.findViewById(R.id.feedback_txt);
		text.setText("只有文字");
		feedback.findViewById(R.id.feed_commit_btn).performClick();
		Backend.waitUntil(() -> "意见反馈成功，我们会尽快处理。".equals(ShadowToast.getTextOfLatestToast()));
		// The server records each feedback in order, so index 0 is the text-only one.
		assertEquals("只有文字", backend.server.feedback().get(0).get("content"));
		text.setText("希望增加夜间模式");

		// Each pass taps the add button in the last cell, picks a 20x20 PNG through the pick-photo
		// result and waits for one more item. Two passes take the grid from 1 cell to 3.
		GridView pictures = feedback.findViewById(R.id.feedback_gv);
		for (int i = 0; i < 2; i++) {
			int before = pictures.getAdapter().getCount();
			// The last cell, at before - 1, must be laid out before its add button can be clicked.
			Backend.waitUntil(() -> pictures.getChildCount() == before);
			pictures.getChildAt(before - 1).findViewById(R.id.add).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
			Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
			File file = File.createTempFile("feedback", ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// The result is delivered as if the picker had returned the temp file's Uri.
			shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			Backend.waitUntil(() -> pictures.getAdapter().getCount() == before + 1);
		}
		Backend.waitUntil(() -> pictures.getChildCount() == 3);
		// Clicking the first picture shows it large in an alert dialog with a drawable set.
		// Deleting it takes the count from 3 to 2: one picture plus the add cell.
		pictures.getChildAt(0).findViewById(R.id.dynamic_img).performClick();
		AlertDialog big = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((ImageView) big.findViewById(R.id.bigPic)).getDrawable() != null);
		big.dismiss();
		pictures.getChildAt(0).findViewById(R.id.dynamic_delete).performClick();
		Backend.waitUntil(() -> pictures.getAdapter().getCount() == 2);

		ShadowToast.reset();
		// After success the text field is cleared and the grid goes back to its single cell. The
		// server received one image URL, and reading that URL must return bytes.
		feedback.findViewById(R.id.feed_commit_btn).performClick();
		Backend.waitUntil(() -> "意见反馈成功，我们会尽快处理。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text.getText().toString());
		assertEquals(1, pictures.getAdapter().getCount());
		Map<String, Object> received = backend.server.feedback().get(1);
		assertEquals("希望增加夜间模式", received.get("content"));
		List<?> kept = (List<?>) received.get("imgs");
		assertEquals(1, kept.size());
		try (InputStream in = new URL((String) kept.get(0)).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	@Test
	public void aboutAndGrade() {
		// The about screen shows "V1.0"; the grade entry starts no activity at all.
		AboutPrepActivity about = open(R.id.ll_about_prep, AboutPrepActivity.class);
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.version_number)).getText().toString());
		settings.findViewById(R.id.ll_bestowal_grade).performClick();
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void logOut() {
		// A HomeActivity is built first so the test can check that confirming exit finishes it
		// too.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ExitActivity exit = open(R.id.iv_exit, ExitActivity.class);
		// Cancelling closes only the exit screen and keeps user id "1".
		exit.findViewById(R.id.exit_dialog_qx).performClick();
		assertTrue(exit.isFinishing());
		assertEquals("1", Tools.getUserId(exit));

		exit = open(R.id.iv_exit, ExitActivity.class);
		// Confirming clears the id and finishes home, settings and exit. It then starts login with
		// state "exit".
		exit.findViewById(R.id.exit_dialog_ok).performClick();
		assertEquals("", Tools.getUserId(exit));
		assertTrue(home.isFinishing() && settings.isFinishing() && exit.isFinishing());
		Intent intent = shadowOf(exit).getNextStartedActivity();
		assertEquals("exit", intent.getStringExtra("state"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		// Because of the exit state, back on that login screen also finishes this SettingActivity,
		// which was opened after it.
		SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing() && reopened.isFinishing());

		// A later login screen, opened without the exit state, only closes itself.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The message tab with no stored id starts a login screen without the exit state.
		again.findViewById(R.id.message).performClick();
		LoginActivity plain = Robolectric.buildActivity(LoginActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		plain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(plain.isFinishing());
		assertFalse(again.isFinishing());
	}
}
