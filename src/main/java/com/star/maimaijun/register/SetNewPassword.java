/*
 * Lets a user whose id arrives in the launching Intent under "userid" choose a new password. The
 * confirm button checks that both fields are filled and match, then a background thread sends the
 * id and password through HttpRequest and keeps the raw reply in jsonString. That thread posts
 * message 1 to the handler, which parses the reply on the main thread. On msg "OK" it stores the
 * user id locally, opens HomeActivity and closes this screen; otherwise it shows a failure toast.
 */
package com.star.maimaijun.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.application.MyApplication;
import com.star.maimaijun.base.MyBaseActivity;
import com.star.maimaijun.main.HomeActivity;
import com.star.maimaijun.tools.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新密码
 * 
 */
@ContentView(R.layout.set_new_pass)
public class SetNewPassword extends MyBaseActivity {

	EditText new_password; // 新密码

	EditText repeat_new_password; // 确认新密码

	String userid;

	/**
	 * Written by the worker thread in commentNewPass just before it sends message 1, and read by
	 * the handler after that message arrives.
	 */
	String jsonString = "";

	/**
	 * Created as a field, so it is bound to the thread that builds the activity (the main thread),
	 * which lets handleMessage show toasts and start activities.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				try {
					JSONObject object = new JSONObject(jsonString);
					// A reply without a "msg" key throws JSONException here and lands in the
					// catch, which shows the same failure toast as a non-"OK" value.
					if (object.getString("msg").equals("OK")) {
						Toast.makeText(SetNewPassword.this, "修改成功",
								Toast.LENGTH_SHORT).show();
						// 本地存储用户id
						Tools.saveSPData(SetNewPassword.this, userid);
						// 密码修改成功后跳转到主页面
						Intent intent = new Intent(SetNewPassword.this,
								HomeActivity.class);
						startActivity(intent);
						// Finishing removes this screen from the back stack, so pressing back on
						// the home page does not return here.
						finish();
					} else {
						Toast.makeText(SetNewPassword.this, "修改失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SetNewPassword.this, "修改失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection applies the @ContentView layout and the @OnClick binding, so it must run
		// before initControl looks the fields up.
		ViewUtils.inject(this);
		application = MyApplication.getInstance();
		application.addActivity(this);

		// 用户id
		userid = getIntent().getStringExtra("userid");
		initControl();
	}

	/**
	 * 控件初始化
	 */
	public void initControl() {
		new_password = (EditText) findViewById(R.id.new_password);
		repeat_new_password = (EditText) findViewById(R.id.repeat_new_password);
	}

	@OnClick({ R.id.ok_validation_btn })
	public void onclick(View view) {
		switch (view.getId()) {

		case R.id.ok_validation_btn:

			// Because of trim, a field holding only spaces counts as empty, and surrounding spaces
			// are never sent. For example, " abc " and "abc" are treated as the same password.
			String newPass = new_password.getText().toString().trim();
			String repeatPass = repeat_new_password.getText().toString().trim();

			// 如果新密码为空
			if (newPass.equals("")) {
				Toast.makeText(SetNewPassword.this, "请填写新密码！",
						Toast.LENGTH_LONG).show();
				return;
			}

			// 如果确认密码为空
			if (repeatPass.equals("")) {
				Toast.makeText(SetNewPassword.this, "请填重复填写新密码！",
						Toast.LENGTH_LONG).show();
				return;
			}

			// 如果两次输入的密码不一致
			if (!newPass.equals(repeatPass)) {
				Toast.makeText(SetNewPassword.this, "两次密码不一致，请重新输入！",
						Toast.LENGTH_LONG).show();
				return;
			}

			// 修改新密码
			commentNewPass(newPass);
			break;

		default:
			break;
		}
	}

	// 修改新密码
	public void commentNewPass(final String newPass) {
		// The request runs on a new thread so the click handler returns at once; the result comes
		// back only through the handler.
		new Thread(new Runnable() {
			public void run() {
				HttpRequest request = new HttpRequest();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userid);
				map.put("userPass", newPass);
				// Request type 45 is sent with the keys userId and userPass.
				jsonString = request.userRequest(45, map);
				Log.d("设置新密码", jsonString + "");

				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}

		}).start();
	}

}
