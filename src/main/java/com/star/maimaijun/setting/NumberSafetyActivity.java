/*
 * Edits the signed-in user's nickname and the impression text, and opens the password-change
 * dialog. onCreate fetches the profile on a background thread, and handler message 1 fills the
 * fields and records currentUserNickName. On save, an unchanged nickname goes straight to the
 * update (message 2); a changed one is first checked for uniqueness (message 3), and the update
 * follows unless the reply's success is "false". All three requests share jsonString, and the
 * handler chooses what to do by msg.what. MobclickAgent page tracking brackets the visible period
 * in onResume and onPause.
 */
package com.star.maimaijun.setting;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.tools.Tools;
import com.star.maimaijun.tools.UpdatePassDailog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *有关个人信息的设置：昵称，个性签名
 */
public class NumberSafetyActivity extends Activity implements View.OnClickListener {
	// 返回按钮
	ImageButton common_back_btn;

	// 昵称
	protected EditText nick_name;
	// 修改密码
	private LinearLayout ll_change_password;
	// 给他人的印象
	protected EditText give_others_impression;
	// 删除输入昵称
	protected ImageView delete_nick_name;
	// 删除输入印象
	protected ImageView delete_impression;
	// 保存
	protected ImageView iv_save;

	// 返回数据
	String jsonString = "";

	/**
	 * Holds the nickname last loaded or successfully saved. Saving compares against it to decide
	 * whether the uniqueness check is needed; it stays "" if the profile fails to load.
	 */
	String currentUserNickName = "";

	/**
	 * Set by the save click and read later by the worker thread in updatePersonInfo; name is also
	 * copied into currentUserNickName after a successful save.
	 */
	String name;
	String impression;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_safety);
		initControl();
		personInformation();
	}

	// 控件初始化
	public void initControl() {
		common_back_btn = (ImageButton) findViewById(R.id.common_back_btn);
		nick_name = (EditText) findViewById(R.id.nick_name);
		ll_change_password = (LinearLayout) findViewById(R.id.ll_change_password);
		give_others_impression = (EditText) findViewById(R.id.give_others_impression);

		delete_nick_name = (ImageView) findViewById(R.id.delete_nick_name);
		delete_impression = (ImageView) findViewById(R.id.delete_impression);

		iv_save = (ImageView) findViewById(R.id.iv_save);

		delete_nick_name.setOnClickListener(this);
		delete_impression.setOnClickListener(this);

		nick_name.setOnClickListener(this);
		ll_change_password.setOnClickListener(this);
		give_others_impression.setOnClickListener(this);

		iv_save.setOnClickListener(this);
		common_back_btn.setOnClickListener(this);
	}

	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Parsing is done here on the main thread because getPersonData writes into the
				// EditText fields.
				getPersonData();
				break;

			case 2:
				try {
					JSONObject object = new JSONObject(jsonString);
					if (object.getString("success").equals("true")) {
						Toast.makeText(NumberSafetyActivity.this, "保存成功",
								Toast.LENGTH_SHORT).show();
						// 记录已保存的昵称
						currentUserNickName = name;
					} else {
						Toast.makeText(NumberSafetyActivity.this, "保存失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					JSONObject object = new JSONObject(jsonString);
					// Only the literal "false" blocks the update, and the server's "message" is
					// shown with "~" appended. Any other value goes on to updatePersonInfo.
					if(object.getString("success").equals("false")){
						Toast.makeText(NumberSafetyActivity.this, object.getString("message")+"~", Toast.LENGTH_SHORT).show();
					}else {
						updatePersonInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	// 判断昵称是否唯一
	public void checkNickName(final String nickName) {
		new Thread(new Runnable() {
			public void run() {
				HttpRequest request = new HttpRequest();
				Map<String, String> map = new HashMap<String, String>();
				map.put("nickname", "" + nickName);
				// Request type 48 is sent with the key nickname; its reply is handled by message
				// 3.
				jsonString = request.userRequest(48, map);
				Log.d("验证用户昵称", jsonString + "");
				Message msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page tracking started in onResume before the session pause is reported.
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(NumberSafetyActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(NumberSafetyActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.common_back_btn:
			finish();
			break;

		case R.id.delete_nick_name:
			nick_name.setText("");
			break;

		// 修改密码
		case R.id.ll_change_password:
			Dialog alert = new UpdatePassDailog(this);
			alert.show();
			break;

		case R.id.delete_impression:
			give_others_impression.setText("");
			break;

		case R.id.iv_save:
			// Both values are trimmed, so a nickname of only spaces counts as empty and is
			// refused.
			name = nick_name.getText().toString().trim();
			impression = give_others_impression.getText().toString().trim();
			if (name.equals("")) {
				Toast.makeText(NumberSafetyActivity.this, "昵称不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// For example, if "Tom" was loaded and is saved unchanged, the update is sent
				// directly; if it is changed to "Tim", checkNickName runs first and the update
				// waits for message 3.
				if (currentUserNickName.equals(name)) {
					updatePersonInfo();
				} else {
					checkNickName(name);
				}
			}
			break;
		}
	}

	// 保存按钮提交数据
	private void updatePersonInfo() {
		new Thread(new Runnable() {
			public void run() {
				HttpRequest request = new HttpRequest();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", Tools.getUserId(NumberSafetyActivity.this));
				map.put("nickname", "" + name);
				map.put("introduce", "" + impression);
				// Request type 46 carries userId, nickname and introduce; its reply is handled by
				// message 2.
				jsonString = request.userRequest(46, map);
				Log.d("修改信息", jsonString + "");
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 查询个人昵称和印象数据
	private void personInformation() {
		new Thread(new Runnable() {
			public void run() {
				HttpRequest request = new HttpRequest();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", Tools.getUserId(NumberSafetyActivity.this));
				// Request type 6 needs only userId; its reply is handled by message 1.
				jsonString = request.userRequest(6, map);
				Log.d("查询个人信息", jsonString + "");
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 获取个人的数据
	public void getPersonData() {
		try {
			JSONObject object = new JSONObject(jsonString);
			// getString accepts "data" whether it is a nested object or a JSON string, because the
			// value is parsed again on the next line.
			String data = object.getString("data");
			JSONObject jsonObject = new JSONObject(data);
			String impress = jsonObject.getString("impress");
			String nickname = jsonObject.getString("nickname");

			// 记录当前昵称
			currentUserNickName = nickname;
			nick_name.setText(nickname);
			give_others_impression.setText(impress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
