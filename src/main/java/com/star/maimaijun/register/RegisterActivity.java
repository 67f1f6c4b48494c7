/*
 * Runs the phone-number step of sign-up: the user enters a number, requests an SMS code and types
 * it in, and once the server accepts it the screen opens RegisterActivitySetPassword with the
 * number and code. Requesting a code takes two hops. V_PhoneCode makes a blocking HTTP call on a
 * worker thread, leaves the reply in jsonString and posts message 1 to handler. On the main
 * thread, handler parses that reply and, unless the number is already taken, calls phoneCommit to
 * send the SMS. A successful send starts the TimeCount countdown that locks the code button.
 * phoneno is shared by every step and holds the number as last read from the field, not
 * necessarily its current text; each request carries a signature that GetDifferentSign builds from
 * the values it sends.
 */
package com.star.maimaijun.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.application.MyApplication;
import com.star.maimaijun.base.BaseRespons;
import com.star.maimaijun.base.MyBaseActivity;
import com.star.maimaijun.engine.HttpEngineObject;
import com.star.maimaijun.engine.RequestCallBackObject;
import com.star.maimaijun.util.GetDifferentSign;
import com.star.maimaijun.util.LogUtil;
import com.star.maimaijun.util.PhotoExistence;
import com.star.maimaijun.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.register_activity)
public class RegisterActivity extends MyBaseActivity{
	@ViewInject(R.id.register_name_edit)
	public EditText register_name_edit;
	@ViewInject(R.id.register_pwd_edit)
	public EditText register_pwd_edit;
	@ViewInject(R.id.login_img_version_code)
	public Button login_img_version_code;
	@ViewInject(R.id.txt_goto_login)
	public ArrayList<String> sign;
	private boolean isyn = false;
	private String phoneno;
	private ArrayList<String> list_signphoenno;
	private String verificationode;
	/**
	 * Countdown shown on the code button; it is created in onCreate and started only by
	 * phoneCommit after a successful send.
	 */
	private TimeCount time;
    private ArrayList<String> sign2;
    private String signnext;
    private MyApplication application;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Must run before any injected view is used; initVerifyPhoneNo below depends on
	    // register_name_edit already being set.
	    ViewUtils.inject(this);
		application = MyApplication.getInstance();
		application.addActivity(this);
		// Fresh lists of the values to be signed; phoneCommit and commitNext clear and refill them
		// before each request.
		sign = new ArrayList<String>();
		sign2 = new ArrayList<String>();

		// Sixty seconds in total, ticking once per second.
		time = new TimeCount(60000, 1000);
		// Attaches the listener that checks the number each time the phone field loses focus.
		initVerifyPhoneNo();
	}


	
	/**
	 * One handler for all five buttons, dispatched by view id.
	 */
	@OnClick(value = {R.id.login_close_btn,R.id.register_btn,R.id.login_img_version_code,R.id.txt_explain,R.id.txt_goto_login})
	public void onclick(View view){
		switch (view.getId()) {
		case R.id.txt_goto_login:
			finish();
			break;
		case R.id.txt_explain:
			Intent intent = new Intent(this, DelegateActivity.class);
			startActivity(intent);
			break;
		case R.id.login_img_version_code:
			initGetVersionCode();
			break;
           case R.id.login_close_btn:
			// Closes through the application object this activity registered with in onCreate, not
			// through a plain finish().
			application.finishActivity(this);
			break;
		case R.id.register_btn:
			commitNext();
			break;
		default:
			break;
		}
	}



	/**
	 * Reads the number into phoneno and moves on to the availability check only when
	 * PhotoExistence accepts it; otherwise nothing is sent.
	 */
	private void initGetVersionCode() {
		phoneno = register_name_edit.getText().toString();
		boolean mobileNO = PhotoExistence.isMobileNO(phoneno);
		if (mobileNO == false || phoneno == null) {
			ToastUtil.showLongToast(this, "你输入的手机号码有误");
		} else {
			V_PhoneCode(phoneno);
		}
	}
	/**
	 * Reply text passed from the worker thread in V_PhoneCode to handler; it is written before the
	 * message is posted, so handleMessage reads the new reply.
	 */
	String jsonString = "";
	public void V_PhoneCode(final String phone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpRequest httpRequest = new HttpRequest();
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", phone);
				// The call returns its reply directly and blocks until then, which is why it runs
				// on this worker thread.
				jsonString = httpRequest.userRequest(51, params); 
				Log.d("验证手机", jsonString + "");
				// Message what = 1 selects the case in handler that parses jsonString on the main
				// thread.
				handler.sendMessage(handler.obtainMessage(1));
			}
		}).start();
	}
    /**
     * Built with no Looper argument, so it is bound to the thread that creates the activity, the
     * main thread, and its cases may touch views.
     */
    public Handler handler = new Handler(){
		@Override
    	public void handleMessage(android.os.Message msg) {
    		switch(msg.what){
    		case 1:
    			// response of the username check sent from V_PhoneCode
    			try {
    				JSONObject jsonObj = new JSONObject(jsonString);
    				String success = jsonObj.getString("success");
    				// Only the exact string false stops here; any other value, such as true, goes
    				// on to send the SMS. A missing success key throws JSONException and leads to
    				// the failure toast.
    				if(success.equals("false")){
    					Toast.makeText(RegisterActivity.this, "该用户已经被注册", Toast.LENGTH_SHORT).show();
    				}else{
    					phoneCommit(phoneno);
    				}
    				
    			} catch (JSONException e) {
    				e.printStackTrace();
    				Toast.makeText(RegisterActivity.this, "获取失败！", Toast.LENGTH_LONG).show();
    			}
				break;
    			
    		}
    	};
    };
	
	/**
	 * Asks the server to send the SMS code for the number, with type 0 and a signature over the
	 * number alone.
	 */
	private void phoneCommit(String phoneno) {
				// The list is reused across requests, so it is cleared first to keep earlier
				// numbers out of the signature.
				sign.clear();
				sign.add(phoneno);
				String getsign = GetDifferentSign.getSign(sign);
				
				RegisterRequest mRegisterRequest = new RegisterRequest();
				mRegisterRequest.addBodyParameter(mRegisterRequest.username, phoneno);
				mRegisterRequest.addBodyParameter(mRegisterRequest.type, "0");
				mRegisterRequest.addBodyParameter(mRegisterRequest.sign, getsign);
				HttpEngineObject.post("http://api.shop-app.example/app/manager/v1/user/userSendNote",
						mRegisterRequest, RegisterRespons.class,
						new RequestCallBackObject<RegisterRespons>() {
							
							@Override
							public void onStart() {
								LogUtil.i("onStart", "onStart");
							}
	
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								LogUtil.i("onStart", "onLoading");
							}
	
							@Override
							public void onSuccess(RegisterRespons obj) {
								LogUtil.i("onSuccess", "onSuccess");
								// Status 1 means the SMS was sent; any other status shows the
								// server's message and leaves the button usable.
								if (obj.statusCode.equals("1")) {
									time.start();
									isyn = true;

										Toast.makeText(
												RegisterActivity.this,
												"请注意查收短信！",
												Toast.LENGTH_LONG).show();

								}else{
									Toast.makeText(RegisterActivity.this, obj.message, Toast.LENGTH_LONG).show();
								}
							}
	
							// Only the typed overload acts; this raw-string callback is left
							// empty.
							@Override
							public void onSuccess(String jsonString) {
							}
							@Override
							public void onFailure(HttpException error,
									String msg) {
								LogUtil.i("onFailure", "onFailure");
								Toast.makeText(RegisterActivity.this, "获取失败！", Toast.LENGTH_LONG).show();
							}
	
						});
	}
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Once the full period has passed, the button becomes clickable again and shows the
			// retry label.
			login_img_version_code.setText("重新验证");
			login_img_version_code.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Set on every tick so another code cannot be requested while the countdown runs.
			login_img_version_code.setClickable(false);
			// Shows whole seconds left; for example, 42500 ms remaining gives 42秒.
			login_img_version_code.setText(millisUntilFinished / 1000 + "秒");

		}
	}
	/**
	 * Sends the number and the typed code to checkIsCode and opens RegisterActivitySetPassword
	 * only on status 1.
	 */
	private void commitNext() {
		LogUtil.i("commitNext", "commitNext");
		verificationode = register_pwd_edit.getText().toString();
		// An empty code is rejected before any request is built.
		if (verificationode.equals("")) {
			Toast.makeText(RegisterActivity.this, "请输入验证码！", Toast.LENGTH_SHORT)
			.show();
		} else {
			// The signature covers the number, then the code, in that order.
			if (phoneno != null && verificationode != null) {
				sign2.clear();
				sign2.add(phoneno);
				sign2.add(verificationode);
				signnext = GetDifferentSign.getSign(sign2);
			}
			
			RegisterSetPassswordRequest mRegisterSetPassswordRequest = new RegisterSetPassswordRequest();
			mRegisterSetPassswordRequest.addBodyParameter(
					mRegisterSetPassswordRequest.username, phoneno);
			mRegisterSetPassswordRequest.addBodyParameter(
					mRegisterSetPassswordRequest.code, verificationode);
			mRegisterSetPassswordRequest.addBodyParameter(
					mRegisterSetPassswordRequest.sign, signnext);
			// type is added under a literal key and carries the same 0 as the SMS request.
			mRegisterSetPassswordRequest.addBodyParameter("type", "0");
			
			// The request is posted only when phoneno is set and passes PhotoExistence; each
			// failed check shows its own toast instead.
			if(phoneno != null){
				if(PhotoExistence.isMobileNO(phoneno) && phoneno != null){
					if(verificationode != null){
						HttpEngineObject.post("http://api.shop-app.example/app/manager/v1/user/checkIsCode",
								mRegisterSetPassswordRequest, RegisterSetPassswordRespons.class,
								new RequestCallBackObject<RegisterSetPassswordRespons>() {
									
									@Override
									public void onStart() {
										LogUtil.i("onStart", "onStart");
									}
			
									@Override
									public void onLoading(long total, long current,
											boolean isUploading) {
										LogUtil.i("onStart", "onLoading");
									}
			
									@Override
									public void onSuccess(RegisterSetPassswordRespons obj) {
										
										if (obj.statusCode.equals("1")) {
											Intent intent = new Intent();
											// The next screen receives the number and code as
											// extras under these keys.
											intent.putExtra("phoneno", phoneno);
											intent.putExtra("verificationode",
													verificationode);
											intent.setClass(RegisterActivity.this,
													RegisterActivitySetPassword.class);
											startActivity(intent);
											LogUtil.i("onStart", "onStart111");
										}else{
											Toast.makeText(RegisterActivity.this, obj.message, Toast.LENGTH_LONG).show();
										}
									}
			
									@Override
									public void onSuccess(String jsonString) {
									}
			
									@Override
									public void onFailure(HttpException error,
											String msg) {
										LogUtil.i("onStart", "onFailure");
										// Shows the failure text passed in by the engine rather
										// than a fixed message.
										Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
			
									}
			
								});
					}else{
						ToastUtil.showLongToast(this, "请输入验证码");
					}
				
			}else{
				ToastUtil.showLongToast(this, "请输入正确的手机号");
			}	


			}else{
				ToastUtil.showLongToast(this, "请输入手机号");		
			}
		}

	}
		

	
	/**
	 * Sets up the check that asks the server whether the number already exists; it fires each time
	 * the phone field loses focus.
	 */
	private void initVerifyPhoneNo(){
		  list_signphoenno = new ArrayList<String>();
		  // Seeds phoneno from the field's text, so it is a string and not null from here on.
		  phoneno = register_name_edit.getText().toString();
		
		
		register_name_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only on focus loss, so each time the user leaves the field with a valid
				// number a new request is sent.
				if(hasFocus == false){
					
					phoneno = register_name_edit.getText().toString();
					if(phoneno != null && PhotoExistence.isMobileNO(phoneno)){
						list_signphoenno.clear();
						list_signphoenno.add(phoneno);
						String signphoneno = GetDifferentSign.getSign(list_signphoenno);
						RegisterVerifyPhoneNoRequest mRegisterVerifyPhoneNoRequest = new RegisterVerifyPhoneNoRequest(); 
						mRegisterVerifyPhoneNoRequest.addBodyParameter(mRegisterVerifyPhoneNoRequest.username, phoneno);
						mRegisterVerifyPhoneNoRequest.addBodyParameter(mRegisterVerifyPhoneNoRequest.sign, signphoneno);
						HttpEngineObject.post("http://api.shop-app.example/app/manager/v1/user/checkUserNameIsExistence", mRegisterVerifyPhoneNoRequest,
								BaseRespons.class,
								new RequestCallBackObject<BaseRespons>() {
									
									@Override
									public void onStart() {
										LogUtil.i("onStart", "onStart");
										
									}
			
									@Override
									public void onLoading(long total, long current,
											boolean isUploading) {
										LogUtil.i("onLoading", "onLoading");
									}
			
									@Override
									public void onSuccess(BaseRespons obj) {
										// The existence result is only logged here; the warning
										// that a number is already registered comes from the
										// handler path.
										LogUtil.i("11111onSuccess", "onSuccess");
									}
			
									@Override
									public void onSuccess(String jsonString) {
									}
			
									@Override
									public void onFailure(HttpException error,
											String msg) {
										LogUtil.i("onFailure", "onFailure");
									}
			
								});
					}else{
						// An invalid number is reported as soon as focus leaves the field.
						ToastUtil.showLongToast(RegisterActivity.this, "请输入正确的手机号码");
					}
					
				}
				
			}
		});
		
	}

}
