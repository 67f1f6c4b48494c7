/*
 * Lets a user who forgot the password request an SMS code for a phone number, verify that code,
 * and then move on to SetNewPassword with the user id from the server. Each button click starts a
 * worker thread that calls HttpRequest.userRequest, stores the raw reply in the shared jsonString
 * field, and posts message 1 or 2 to the main-thread handler. The handler parses that string and
 * either shows a toast or navigates. TimeCount locks the code button for a 60-second countdown, so
 * time must be built in onCreate before getYZM can run.
 */
package com.star.maimaijun.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.register.SetNewPassword;
import com.star.maimaijun.util.PhotoExistence;
import com.star.maimaijun.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码的验证界面
 * 
 * @Title: ForgetPassWord.java
 */
public class ForgetPassWord extends Activity implements OnClickListener {
	
	Button complete_validation_btn;
	Button get_version_code;
	/**
	 * Worker threads write this and the handler reads it, so each handler case parses whatever
	 * reply the most recent request stored.
	 */
	String jsonString="";
	EditText update_phone_edit;
	EditText update_v_code_edit;
	String phone;
	String v_code;
	private ForgetPassWord.TimeCount time;

	/**
	 * This Handler is created during Activity construction on the main thread, so its toasts and
	 * startActivity calls run on the UI thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject jo = null;
			switch (msg.what) {
			case 1: // 获取验证码
				try {
					jo = new JSONObject(jsonString);
					// Only a "message" of "OK" counts as sent. Any other message is shown with "e"
					// appended. A missing key or unparsable reply goes to the catch and shows a
					// generic failure.
					if(jo.getString("message").equals("OK")){
						Toast.makeText(ForgetPassWord.this, "请注意查收短信！", Toast.LENGTH_LONG).show();
						//验证码发送成功
					}else{
						Toast.makeText(ForgetPassWord.this, jo.getString("message")+"e", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ForgetPassWord.this, "获取失败！", Toast.LENGTH_LONG).show();
				}
				break;

			case 2: // 验证验证码
				try {
					jo = new JSONObject(jsonString);
					// "data" is read before "message" is checked, so a failure reply without
					// "data" throws and reaches the same failure toast through the catch.
					String data=jo.getString("data");
					
					if(jo.getString("message").equals("OK")){						
							// "data" is itself a JSON string. Its "userId" is passed to
							// SetNewPassword under the extra key "userid".
							JSONObject jos = new JSONObject(data);
							String userid = jos.getString("userId");
							Intent intent = new Intent();
							intent.putExtra("userid", userid);
							intent.setClass(ForgetPassWord.this, SetNewPassword.class);
							startActivity(intent);
					}else{
						Toast.makeText(ForgetPassWord.this, "验证失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ForgetPassWord.this, "验证失败", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};

	// 触发操作，为按钮计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void onFinish() {
			// Relabels and re-enables the button once the countdown ends, so a new code can be
			// requested.
			get_version_code.setText("重新验证");
			get_version_code.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder, so 59400 ms left shows "59秒".
			get_version_code.setClickable(false);
			get_version_code.setText(millisUntilFinished / 1000 + "秒");

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_passwrod);
		// 60000 ms total with 1000 ms ticks gives a one-minute lock that updates the label each
		// second.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		initConrol();
	}

	public void initConrol() {
		complete_validation_btn = (Button) findViewById(R.id.complete_validation_btn);
		get_version_code = (Button) findViewById(R.id.get_version_code);
		update_phone_edit = (EditText) findViewById(R.id.update_phone_edit);
		update_v_code_edit = (EditText) findViewById(R.id.update_v_code_edit);
		get_version_code.setOnClickListener(this);
		complete_validation_btn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_version_code:
			phone = update_phone_edit.getText().toString().trim();
			// This branch only checks for an empty phone number. Format validation happens only
			// when the user confirms the code.
			if (phone.equals("")) {
				ToastUtil.showLongToast(ForgetPassWord.this, "请输入手机号~");
				return;
			}
			getYZM(phone); //获取验证码

			break;

		case R.id.complete_validation_btn:
			phone = update_phone_edit.getText().toString().trim();
			v_code = update_v_code_edit.getText().toString().trim();
			// yn is computed first but only checked after both empty checks pass. The toast order
			// is therefore empty phone, empty code, then invalid phone.
			boolean yn=PhotoExistence.isMobileNO(phone);
			if (phone.equals("")) {
				ToastUtil.showLongToast(ForgetPassWord.this, "请输入手机号~");
				return;
			}
			if (v_code.equals("")) {
				ToastUtil.showLongToast(ForgetPassWord.this, "请输入验证码~~");
				return;
			}
			if(yn!=true){
				ToastUtil.showLongToast(ForgetPassWord.this, "请输入正确的手机号~");
				return;
			}
			
			v_VerificationCode(phone, v_code);
			
			break;

		}
	}

	/**
	 * 获取验证码
	 * 
	 * 
	 */
	public void getYZM(final String phoneno) {
		// The button is disabled immediately. The countdown keeps it disabled until onFinish.
		get_version_code.setClickable(false);
		time.start();
		new Thread(new Runnable() {
			public void run() {
				HttpRequest httpRequest = new HttpRequest();
				Map<String, String> map = new HashMap<String, String>();

				// Request 43 is sent with the phone as "username" and "type" set to "1". Its reply
				// is handled by case 1.
				map.put("username", phoneno);
				map.put("type", "1");
				 //-----------发送验证码  找回密码-----------//
				jsonString = httpRequest.userRequest(43, map);
				Log.d("获取验证码", ""+ jsonString);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 验证验证码
	 * 
	 */

	public void v_VerificationCode(final String phone, final String code) {
		new Thread(new Runnable() {
			public void run() {
				HttpRequest httpRequest = new HttpRequest();
				Map<String, String> map = new HashMap<String, String>();
				// Request 44 is sent with the phone and the typed code. Its reply is handled by
				// case 2.
				map.put("username", phone);
				map.put("verifycode", code);
				
				 //-----------验证验证码  找回密码-----------//
				jsonString = httpRequest.userRequest(44, map);
				Log.d("验证验证码", ""+ jsonString);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();
	}

}
