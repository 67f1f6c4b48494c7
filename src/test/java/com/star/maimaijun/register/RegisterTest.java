/*
 * Covers the two-step registration against the Backend rule's server. In RegisterActivity the user
 * enters a phone number and an SMS code. RegisterActivitySetPassword then takes a nickname and a
 * password. RegisterActivity is always reached through LoginActivity's register link, so it gets
 * the intent the app builds. Codes are read back from the server by phone number, and toasts that
 * follow a server reply are awaited rather than asserted.
 */
package com.star.maimaijun.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.star.maimaijun.Backend;
import com.star.maimaijun.login.LoginActivity;
import com.star.maimaijun.main.HomeActivity;
import com.star.maimaijun.tools.Tools;
import com.vellaro.star.R;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Rule
	public Backend backend = new Backend();

	/**
	 * Uses the intent LoginActivity started instead of building RegisterActivity directly.
	 */
	private RegisterActivity openRegister() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Used for toasts that appear only after a server reply; local validation toasts are asserted
	 * directly instead.
	 */
	private static void waitForToast(String text) {
		Backend.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerWithSmsCodeThenHome() {
		RegisterActivity register = openRegister();
		type(register, R.id.register_name_edit, "13900000009");
		register.findViewById(R.id.login_img_version_code).performClick();
		waitForToast("请注意查收短信！");
		// The server keeps the code it sent for each number; on this screen the code is typed into
		// the register_pwd_edit field.
		String code = backend.server.smsCode("13900000009");
		type(register, R.id.register_pwd_edit, code);
		register.findViewById(R.id.register_btn).performClick();
		Backend.waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
		Intent next = shadowOf(register).getNextStartedActivity();
		// The code is passed to the next screen under the key "verificationode".
		assertEquals(code, next.getStringExtra("verificationode"));

		RegisterActivitySetPassword setPassword = Robolectric.buildActivity(RegisterActivitySetPassword.class, next).setup().get();
		EditText nickname = setPassword.findViewById(R.id.register_name_edit);
		nickname.setText("小甜甜");
		// Calling the focus listener with false acts as leaving the field, which starts the
		// nickname check; this nickname already exists in the server's data.
		nickname.getOnFocusChangeListener().onFocusChange(nickname, false);
		waitForToast("此昵称已被注册,请重新注册");
		type(setPassword, R.id.registerset_pwd_edit, "你好");
		type(setPassword, R.id.register_pwd_edit, "secret1");
		setPassword.findViewById(R.id.register_btn).performClick();
		// Submitting while the nickname is taken is refused by the server, not locally.
		waitForToast("用户名已存在");
		nickname.setText("新用户");
		nickname.getOnFocusChangeListener().onFocusChange(nickname, false);
		waitForToast("此昵称可用");
		type(setPassword, R.id.registerset_pwd_edit, "你好");
		// "12345" is refused locally with an immediate toast, while "secret1" is accepted further
		// down.
		type(setPassword, R.id.register_pwd_edit, "12345");
		setPassword.findViewById(R.id.register_btn).performClick();
		assertEquals("请输入正确格式密码", ShadowToast.getTextOfLatestToast());
		type(setPassword, R.id.register_pwd_edit, "secret1");
		setPassword.findViewById(R.id.register_btn).performClick();
		Backend.waitUntil(() -> shadowOf(setPassword).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(setPassword).getNextStartedActivity().getComponent().getClassName());
		// The userRegistration call must have reached the server over TLS, and a non-empty user id
		// must be stored afterwards.
		assertTrue(backend.server.receivedOverTls("userRegistration"));
		assertNotNull(Tools.getUserId(setPassword));
		assertEquals(false, Tools.getUserId(setPassword).isEmpty());
	}

	@Test
	public void registerRefusesBadInput() {
		RegisterActivity register = openRegister();
		// "12345" is refused as a phone number at once. "13800000001" is already registered, so
		// the server stores no code for it.
		type(register, R.id.register_name_edit, "12345");
		register.findViewById(R.id.login_img_version_code).performClick();
		assertEquals("你输入的手机号码有误", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_name_edit, "13800000001");
		register.findViewById(R.id.login_img_version_code).performClick();
		waitForToast("该用户已经被注册");
		assertNull(backend.server.smsCode("13800000001"));
		// Pressing register with no code typed is refused with a toast.
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_name_edit, "13900000008");
		register.findViewById(R.id.login_img_version_code).performClick();
		Backend.waitUntil(() -> backend.server.smsCode("13900000008") != null);
		// Whichever of "000000" and "111111" differs from the real code is typed, so the code is
		// always wrong; half a second later still no activity has started.
		type(register, R.id.register_pwd_edit, "000000".equals(backend.server.smsCode("13900000008")) ? "111111" : "000000");
		register.findViewById(R.id.register_btn).performClick();
		Backend.runFor(500);
		assertNull(shadowOf(register).getNextStartedActivity());

		// the timer ends, the code is asked for again and the right one is typed after the wrong one
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		register.findViewById(R.id.login_img_version_code).performClick();
		waitForToast("请注意查收短信！");
		// The code is read again after the second request, since the server may have issued a new
		// one.
		type(register, R.id.register_pwd_edit, backend.server.smsCode("13900000008"));
		register.findViewById(R.id.register_btn).performClick();
		Backend.waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
	}

	@Test
	public void agreementLinkOpensDelegate() {
		RegisterActivity register = openRegister();
		// The agreement text starts DelegateActivity.
		register.findViewById(R.id.txt_explain).performClick();
		assertEquals(DelegateActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
	}
}
