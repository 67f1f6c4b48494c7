/*
 * Signs a user in with a phone number and password, or with a WeChat, QQ or Sina Weibo account
 * through ShareSDK, and saves the returned user id with Tools.saveSPData. Password login is a
 * chain: userLogin sends request 49 and mHandler case 1 saves the id and calls
 * updateRegistrationId. That sends request 50, and mHandler case 2 either opens HomeActivity on
 * "OK" or clears the saved id. Third-party login starts in authorize. ShareSDK callbacks reach
 * handleMessage as 3, 4 or 5, and case 5 sends the profile as request 33, whose reply myHandler
 * handles. Worker threads pass replies through the jsonString and loginJsonStirng fields.
 */
package com.star.maimaijun.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.application.MyApplication;
import com.star.maimaijun.base.MyBaseActivity;
import com.star.maimaijun.main.HomeActivity;
import com.star.maimaijun.register.RegisterActivity;
import com.star.maimaijun.register.RegisterTools;
import com.star.maimaijun.tools.MyDailog;
import com.star.maimaijun.tools.Tools;
import com.star.maimaijun.util.PhotoExistence;
import com.star.maimaijun.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.login_activity)
public class LoginActivity extends MyBaseActivity implements Callback,PlatformActionListener{
	Dialog dialog;
	@ViewInject(R.id.login_name_edit)
	public EditText edit_name;
	@ViewInject(R.id.login_pwd_edit)
	public EditText edit_pwd;
	
    //在用户输入账号密码之后点击显示密码的眼睛按钮，如果是闭上的则显示密码
    @ViewInject(R.id.login_see_btn_nor)
    public ImageView login_see_btn_nor;
    
    /**
     * Despite the name, true means the password is currently shown as plain text, because the
     * first eye click switches to plain text and then sets this to true.
     */
    private boolean isHidden = false;  //是否显示密码   默认是否
    
    private Handler handler;
    private MyApplication application;
    Dialog myDialog;
    /**
     * If the Intent has no extras, getExtras() returns null and the resulting exception is caught,
     * leaving state as "". Only "exit" changes how the back key behaves.
     */
    String state="";
    /**
     * Set by whichever platform button was clicked, sent as "type" with the third-party login, and
     * reset to "0" on cancel or error.
     */
    String Logind_Type="0"; //2为新浪微博  3为QQ  4为微信
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = MyApplication.getInstance();
		application.addActivity(this);
		ViewUtils.inject(this);
		// Passing this as the Callback routes the ShareSDK results to handleMessage below on the
		// main thread, whatever thread the callbacks arrive on.
		handler = new Handler(this);
		try {
			state=getIntent().getExtras().getString("state");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onStart() {
      super.onStart();
    }
	
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);//关闭ShareSDK
		super.onDestroy();
	}
	
	String jsonString="";
	
	/**
	 * A single method serves every listed view, dispatching on the view id.
	 */
	@OnClick({R.id.login_close_btn,R.id.login_see_btn_nor,R.id.update_pass_txt,R.id.login_btn,R.id.login_weixin,R.id.login_qq,R.id.login_weibo,R.id.login_register})
	public void onclick(View v){
		switch(v.getId()){
			case R.id.login_close_btn:   //点击叉叉
				application.finishActivity(this);
				break;
				
			case R.id.login_see_btn_nor:   //点击眼睛按钮
				if(isHidden){
					edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					login_see_btn_nor.setImageResource(R.drawable.login_see_btn_set);
				}else{
					edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					login_see_btn_nor.setImageResource(R.drawable.login_see_btn_nor);
				}
				// Moves the cursor to the end of the password after the display mode changes.
				edit_pwd.setSelection(edit_pwd.length());
				isHidden = !isHidden;
				edit_pwd.postInvalidate();
				break;
				
			case R.id.update_pass_txt:    //找回密码
				goNewActivity(ForgetPassWord.class);
				break;
				
			case R.id.login_btn:  //点击确认登陆
				initLogin();
				break;
				
			case R.id.login_weixin:  //点击微信
			    Logind_Type="4";
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				authorize(wechat);
				break; 
				
			case R.id.login_qq: //点击QQ
			    Logind_Type="3";
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				authorize(qq);
				break;
				
			case R.id.login_weibo:  //点击新浪微博
                Logind_Type="2";
				Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
				authorize(sina);
				break;
				
			case R.id.login_register:   //点击注册按钮
				goNewActivity(RegisterActivity.class);
				break;
				
		}
	}
	
	private void authorize(Platform plat) {
		// myDialog stays up until handleMessage case 3 or 4 dismisses it, or until myHandler
		// handles the server reply.
		myDialog = new MyDailog(this,"正在登录...");//页面等待效果
		myDialog.setCanceledOnTouchOutside(false);//当非焦点时，为true关闭dialog
		myDialog.show();
		plat.setPlatformActionListener(this); 
		//  个人认为是如果客户端装了就直接用客户端授权，  用false来设置不使用sso授权
		plat.SSOSetting(false);  
		// Asks the platform for the current account's user info. The outcome arrives through
		// onComplete, onError or onCancel with action ACTION_USER_INFOR.
		plat.showUser(null);
	}
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only user-info results are forwarded. The platform name and result map are packed into
		// an Object array for case 5.
		if(action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 5;
			msg.obj = new Object[] {platform.getName(), res};
			handler.sendMessage(msg);
		}
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if(action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(4);
		}
		// The stack trace is printed for every error, whatever the action.
		t.printStackTrace();
	}
	
	@Override
	public void onCancel(Platform plat, int action) {
		if(action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(3);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
			case 3: {
				//取消授权
				Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
				// Reset so a later login attempt does not reuse the type of the cancelled
				// platform.
				Logind_Type="0";
                if(myDialog.isShowing()){ 
   	                 myDialog.dismiss(); 
      	         } 

			}
			break;
			case 4: {
				//授权错误
				Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
				Logind_Type="0";
				if(myDialog.isShowing()){ 
   	                 myDialog.dismiss(); 
      	         } 
			}
			break;
			case 5: {
				//授权成功
				if(dialog!=null){
					dialog.dismiss();
				}
				Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
				Object[] objs = (Object[]) msg.obj;
                String platform = (String) objs[0];
                @SuppressWarnings("unchecked")
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                
                Platform p = ShareSDK.getPlatform(platform);
                // Appending "" turns a null value into the string "null", so these three map
                // entries are never null.
                String openId=p.getDb().getUserId()+""; //openId
                String userPic=p.getDb().getUserIcon()+""; //用户头像
                String userNickName= p.getDb().getUserName()+""; //用户名
                String impress= "";//个性签名
                String gender = p.getDb().get("gender"); //性别，高新浪微博用户为“m”、“f”或“n”，分别表示“男”、“女”和“中性”。
               
                Map<String, String> map = new HashMap<String, String>();
                map.put("openid",openId); 
       		    map.put("type", ""+Logind_Type);
                map.put("nickname", userNickName);
                map.put("gender", gender);
                map.put("headerpath",userPic);
                map.put("impress", impress);
                RegisterTools registerTools = new RegisterTools();
        		// The map returned by basicInfo is what gets sent, not the raw profile built
        		// above.
        		Map<String, String> myMap = registerTools.basicInfo(LoginActivity.this, map);
        		Log.d("myMap", ""+myMap);
        		thirdPartyLogin(myMap);	
			}
			break;
		}
		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing for a plain Handler.
		return false;
	}
	
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject jo = null;
			switch (msg.what) {
			case 1:// 第三方登陆判断方法
				try {
					jo = new JSONObject(jsonString);
					// The reply must contain "msg", "data" and a "userid" inside data. Any missing
					// key throws, and the catch shows "登陆失败".
					String myMsg=jo.getString("msg");
					String data=jo.getString("data");
					JSONObject jos = new JSONObject(data);
					String userid=jos.getString("userid");
					
					// With "OK", an empty userid is a failure and a non-empty one is saved before
					// the activity finishes. Any other msg shows no toast and only closes the
					// dialog.
					if (myMsg.equals("OK")) {
						if ("".equals(userid)) {
							if (myDialog.isShowing()) {
								myDialog.dismiss();
							}
							Toast.makeText(LoginActivity.this,"登陆失败", Toast.LENGTH_SHORT).show();
						} else {
							if (myDialog.isShowing()) {
								myDialog.dismiss();
							}
							Tools.saveSPData(LoginActivity.this, userid);
							finish();
						}
					}
					// This also covers the non-"OK" path. The isShowing check keeps it from acting
					// on an already dismissed dialog.
					if (myDialog.isShowing()) {
						myDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "登陆失败",Toast.LENGTH_SHORT).show();
					if (myDialog.isShowing()) {
						myDialog.dismiss();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 第三方登陆
	 * 
	 * 
	 */
	public void thirdPartyLogin(final Map<String, String> map) {

		new Thread(new Runnable() {
			public void run() {
				HttpRequest httpRequest = new HttpRequest();
				jsonString = httpRequest.userRequest(33, map);
				Log.d("第三方登陆", "" + jsonString);
				Message msg = myHandler.obtainMessage();
				msg.what = 1;
				myHandler.sendMessage(msg);
			}
		}).start();
	}
	
	private void initLogin() {
		String name = edit_name.getText().toString();
		String pwd = edit_pwd.getText().toString();
		if (PhotoExistence.isMobileNO(name)) {// 判断手机号是否有效
			// Accepts a password length from 6 to 14 characters inclusive, after the phone number
			// passes isMobileNO.
			if (pwd.length() >= 6 && pwd.length() <= 14) {
				//验证密码并且登录
				userLogin(name, pwd);
				return;

			} else {
				ToastUtil.showLongToast(LoginActivity.this, "密码长度为6-12位");
			}
		} else {
			ToastUtil.showLongToast(LoginActivity.this, "您的手机号码输入有误");
		}
	}
	
	//登陆
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject jo = null;
			switch (msg.what) {
			case 1:
				try {
					// loginJsonStirng holds the request 49 reply here and the request 50 reply in
					// case 2, since both steps write the same field.
					jo = new JSONObject(loginJsonStirng);
					String myMsg = jo.getString("success");
					// Only the string "false" counts as failure. The user id must be saved before
					// updateRegistrationId, because that method reads it back through
					// Tools.getUserId. The dialog stays up until case 2.
					if (myMsg.equals("false")) {
						dialog.dismiss();
						Toast.makeText(LoginActivity.this, "登陆失败",Toast.LENGTH_SHORT).show();
					} else {
						String data=jo.getString("data");
						JSONObject jos = new JSONObject(data);
						String userid=jos.getString("userid");
						Tools.saveSPData(LoginActivity.this, userid);
						updateRegistrationId();//将推送id传给服务器
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(LoginActivity.this, "登陆失败",Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 2:
				try {
					jo = new JSONObject(loginJsonStirng);
					 
					if(jo.getString("message").equals("OK")){						
						//登陆成功
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this, HomeActivity.class);
							startActivity(intent);
							finish();
					}else{
						// A failed registration-id update clears the saved user id, so the user
						// stays on the login screen and is not left signed in.
						Tools.saveSPData(LoginActivity.this, "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Dismissed after either outcome, including a parse failure.
				dialog.dismiss();
				break;

			default:
				break;
			}
		}
	};
	
	String loginJsonStirng="";
	/**
	 * 用户登陆
	 */
	public void userLogin(final String username, final String pass) {
		//取出推送id  
		SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
		settings.getString("registrationId", "");	
		dialog = new MyDailog(this,"正在登录...");//页面等待效果
		dialog.setCanceledOnTouchOutside(false);//当非焦点时，为true关闭dialog
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				HttpRequest httpRequest = new HttpRequest();
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", username);
				map.put("password", pass);	
			   //-----------用户登陆-----------//
				loginJsonStirng = httpRequest.userRequest(49, map);
				Log.d("用户登陆", "" + loginJsonStirng);
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 更新推送id
	 */
	public void updateRegistrationId() {
		SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
		// An empty string is sent if no registration id was ever stored.
		final String registrationId = settings.getString("registrationId", "");	
		new Thread(new Runnable() {
			public void run() {
				HttpRequest httpRequest = new HttpRequest();
				Map<String, String> map = new HashMap<String, String>();
				// This reads back the user id saved in mHandler case 1.
				map.put("userId", Tools.getUserId(LoginActivity.this));
				map.put("registrationId", registrationId);
			   //-----------更新极光id-----------//
				loginJsonStirng = httpRequest.userRequest(50, map);
				Log.d("更新极光id", "" + loginJsonStirng);
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//监听返回键
			// With state "exit", every activity tracked by MyApplication is closed before this one
			// finishes. Otherwise only this one finishes.
			if(state.equals("exit")){
				MyApplication.finishAllActivity();
				finish();
			}else{
				finish();
			}
			
		}
		
		// Returns false for every key, back included, so no key is reported as handled.
		return false;
	}
}
