/*
 * Checks the login screen: phone and password login, its local input checks, the show-password
 * toggle and the third-party button. logIn is public and static so other tests, such as the
 * password reset, can log in through the real screen. They read the outcome from the returned
 * activity: finishing means success, while an open screen means the failure toast was shown.
 */
package com.star.maimaijun.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.star.maimaijun.Backend;
import com.star.maimaijun.main.HomeActivity;
import com.star.maimaijun.tools.Tools;
import com.vellaro.star.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public Backend backend = new Backend();

	/** Logs in through the login screen; returns the screen once its answer has come back. */
	public static LoginActivity logIn(String phone, String password) {
		// Cleared first so a failure toast left by an earlier login cannot end the wait at once.
		ShadowToast.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_name_edit)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		Backend.waitUntil(() -> login.isFinishing() || "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
		return login;
	}

	@Test
	public void logInStoresUserAndOpensHome() {
		LoginActivity login = logIn("13800000002", "123456");
		assertEquals("2", Tools.getUserId(login));
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInRefusesWrongInput() {
		// A wrong password leaves the screen open and stores no user.
		LoginActivity login = logIn("13800000002", "wrong-pass");
		assertFalse(login.isFinishing());
		assertEquals("", Tools.getUserId(login));
		((EditText) login.findViewById(R.id.login_name_edit)).setText("1380000");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("您的手机号码输入有误", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_name_edit)).setText("13800000002");
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText("123");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("密码长度为6-12位", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eyeShowsAndHidesPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText password = login.findViewById(R.id.login_pwd_edit);
		// The eye button toggles: the first tap shows the text and the second masks it again.
		login.findViewById(R.id.login_see_btn_nor).performClick();
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		login.findViewById(R.id.login_see_btn_nor).performClick();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void thirdPartyLogInStoresUserAndCloses() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// login_qq signs in without a phone or password and finishes the screen.
		login.findViewById(R.id.login_qq).performClick();
		Backend.waitUntil(login::isFinishing);
		String first = Tools.getUserId(login);
		assertNotEquals("", first);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.login_qq).performClick();
		Backend.waitUntil(again::isFinishing);
		// A second login through the same button must store the same user id, so the account is
		// reused.
		assertEquals(first, Tools.getUserId(again));
	}
}
