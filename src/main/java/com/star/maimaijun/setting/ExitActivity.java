/*
 * Confirmation screen for logging out. The OK button stores an empty user id, which Tools reads as
 * not logged in, asks MyApplication to finish all activities and opens LoginActivity with state
 * "exit".
 */
package com.star.maimaijun.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.star.maimaijun.application.MyApplication;
import com.star.maimaijun.login.LoginActivity;
import com.star.maimaijun.tools.Tools;
import com.vellaro.star.R;

/** 退出登录确认：确定后清除用户id、关闭所有页面并打开登录页 */
public class ExitActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);
		findViewById(R.id.exit_dialog_ok).setOnClickListener(this);
		findViewById(R.id.exit_dialog_qx).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.exit_dialog_ok) {
			Tools.saveSPData(this, "");
			MyApplication.finishAllActivity();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("state", "exit");
			startActivity(intent);
		}
		// Both buttons reach this, so cancel just closes the screen.
		finish();
	}
}
