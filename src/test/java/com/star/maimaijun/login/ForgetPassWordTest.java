/*
 * Runs the forgotten-password flow screen by screen, building each next activity from the intent
 * the previous one started. The SMS code is read from the backend's server instead of typed. The
 * second test checks that an unregistered number gets no code and that confirming with an empty
 * code is refused.
 */
package com.star.maimaijun.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.star.maimaijun.Backend;
import com.star.maimaijun.main.HomeActivity;
import com.star.maimaijun.register.SetNewPassword;
import com.star.maimaijun.tools.Tools;
import com.vellaro.star.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPassWordTest {

	@Rule
	public Backend backend = new Backend();

	@Test
	public void resetPasswordWithSmsCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.update_pass_txt).performClick();
		ForgetPassWord forget = Robolectric.buildActivity(ForgetPassWord.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) forget.findViewById(R.id.update_phone_edit)).setText("13800000003");
		forget.findViewById(R.id.get_version_code).performClick();
		Backend.waitUntil(() -> "请注意查收短信！".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) forget.findViewById(R.id.update_v_code_edit)).setText(backend.server.smsCode("13800000003"));
		forget.findViewById(R.id.complete_validation_btn).performClick();
		// Verification answers asynchronously; peek waits for the intent without consuming it, so
		// getNextStartedActivity can read it next.
		Backend.waitUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);
		Intent next = shadowOf(forget).getNextStartedActivity();
		// The reset page is told user 3, the account behind this number.
		assertEquals("3", next.getStringExtra("userid"));

		SetNewPassword setNew = Robolectric.buildActivity(SetNewPassword.class, next).setup().get();
		((EditText) setNew.findViewById(R.id.new_password)).setText("newpass1");
		((EditText) setNew.findViewById(R.id.repeat_new_password)).setText("newpass2");
		setNew.findViewById(R.id.ok_validation_btn).performClick();
		// A mismatch is refused at once, before any request.
		assertEquals("两次密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		((EditText) setNew.findViewById(R.id.repeat_new_password)).setText("newpass1");
		setNew.findViewById(R.id.ok_validation_btn).performClick();
		// A match saves the password, finishes the page, stores user 3 as signed in and opens
		// home.
		Backend.waitUntil(setNew::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", Tools.getUserId(setNew));
		assertEquals(HomeActivity.class.getName(), shadowOf(setNew).getNextStartedActivity().getComponent().getClassName());

		// The stored user is cleared before logging in again; the old password must now fail and
		// the new one succeed.
		Tools.saveSPData(setNew, "");
		assertFalse(LoginActivityTest.logIn("13800000003", "123456").isFinishing());
		assertTrue(LoginActivityTest.logIn("13800000003", "newpass1").isFinishing());
	}

	@Test
	public void unknownNumberGetsNoCode() {
		ForgetPassWord forget = Robolectric.buildActivity(ForgetPassWord.class).setup().get();
		((EditText) forget.findViewById(R.id.update_phone_edit)).setText("13900000007");
		forget.findViewById(R.id.get_version_code).performClick();
		Backend.waitUntil(() -> "该手机号未注册e".equals(ShadowToast.getTextOfLatestToast()));
		forget.findViewById(R.id.complete_validation_btn).performClick();
		assertEquals("请输入验证码~~", ShadowToast.getTextOfLatestToast());
	}
}
