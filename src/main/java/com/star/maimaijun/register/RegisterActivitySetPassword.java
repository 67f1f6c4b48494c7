/*
 * Second registration screen: it takes the phone number and SMS code passed in the intent,
 * collects nickname, password and personal signature, and posts them with device and location data
 * to create the account. onCreate injects the views, starts an AMap location client with a
 * 20-second countdown that stops it, and reads the device model and IMEI. The location listener
 * fills shared province, city, address and coordinate fields, and sets yn_map once all three text
 * parts arrive. commitGoHome later picks the request body by that flag. Leaving the nickname box
 * sends a separate check request, and a successful registration saves the user id and opens
 * HomeActivity.
 */
package com.star.maimaijun.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellaro.star.R;
import com.star.maimaijun.application.MyApplication;
import com.star.maimaijun.base.BaseRespons;
import com.star.maimaijun.base.MyBaseActivity;
import com.star.maimaijun.engine.HttpEngineObject;
import com.star.maimaijun.engine.RequestCallBackObject;
import com.star.maimaijun.main.HomeActivity;
import com.star.maimaijun.tools.Tools;
import com.star.maimaijun.util.GetDifferentSign;
import com.star.maimaijun.util.LogUtil;
import com.star.maimaijun.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//xutils框架要求：使用xutil框架，一定要在onCreate里面的第一行，先加上ViewUtils.inject(this);
//注解的使用，替代findViewById,setOnclickLinstener()， @contentView();  @ViewInject(); @onClick();
//设置注解视图
@ContentView(R.layout.register_activity_setpassword)
public class RegisterActivitySetPassword extends MyBaseActivity{
	/**
	 * Read from the intent extra "phoneno" in onCreate, so it is null if the extra is absent; sent
	 * as the username field and placed first in the sign list.
	 */
	private String phoneno;//从短信验证吗界面传过来的手机号
	private  MyApplication application;
	/**
	 * Read from the extra "verificationode"; sent as the code field and placed fourth in the sign
	 * list.
	 */
	private String verificationode;//从短信验证码界面传过来的短信验证码
	/**
	 * Created in onCreate before getMaps runs, because getMaps calls start on it and would throw
	 * NullPointerException if it were still null.
	 */
	private TimeCount time;//定义倒计时的变量
	 /**
	  * Must be assigned before getImei runs; onCreate sets it just before that call.
	  */
	 private TelephonyManager tm;//获取手机标识的参数
	
	   //根据ID使用注解找到密码明文显示按钮
 	  @ViewInject(R.id.login_see_btn_nor)
	  public ImageView login_see_btn_nor;
     /**
      * True while the password box masks its text; each tap on the eye icon flips it.
      */
     private boolean isHidden=true;//是否显示密码的初始值
     //根据ID使用注解找到昵称输入框
 	  @ViewInject(R.id.register_name_edit)
     public EditText register_name_edit;
  	  //根据ID使用注解找到密码输入框
  	  @ViewInject(R.id.register_pwd_edit)
  	  public EditText register_pwd_edit;
      //根据ID使用注解找到个性签名输入框
  	  @ViewInject(R.id.registerset_pwd_edit)
  	  public EditText registerset_pwd_edit;
  	  
  	  /**
  	   * Province, city and address are written by mLocationListener and read at submit time; they
  	   * stay null until the listener has run.
  	   */
  	  private String ProvinceInformation;//省,自治区,直辖市
  	  private String ProvinceCity;//城市
  	  private String ProvinceAddress;//地址
  	  /**
  	   * Doubles default to 0.0, so with no location result the coordinates would read "0.0";
  	   * commitGoHome sends them only when yn_map is true.
  	   */
  	  private double ProvinceLatitude;//纬度
  	  private double ProvinceLongitude;//经度
  	  /**
  	   * Built as province,city,address, e.g. "P,C,A", and only when all three parts are non-null.
  	   */
  	  private String all_address;//合并后的地址
  	//手机型号
  	private String Mobile_Phone_Brand;
  	  // 定义获取IMEI的字段
  	 private String Imei;
  	//定义sign验证数组
  	private ArrayList<String>  al_sign;
  	/**
  	 * Reused by the nickname check: cleared and refilled before each signature, so it holds only
  	 * the current nickname; al_sign is instead rebuilt on each submit.
  	 */
  	private ArrayList<String>  sign;
	
	
	/**
	 * Order matters here: inject must run first so the annotated views exist before
	 * initVerifyNickName attaches its listener, time must exist before getMaps starts it, and tm
	 * must be set before getImei.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	ViewUtils.inject(this);
	 	application =MyApplication.getInstance();
		// Registering with MyApplication lets the close button end this screen through
		// application.finishActivity.
		application.addActivity(this);//添加Activity			 
		
		Intent intent=getIntent();//传递参数
		
		// 20000 ms in total with 1000 ms ticks, so location updates get at most about 20 seconds
		// before the timer stops the client.
		time= new TimeCount(20000, 1000);//设置倒计时的时间基准值
		phoneno=intent.getStringExtra("phoneno");//用户手机号
		verificationode=intent.getStringExtra("verificationode");//用户短信验证码
		initVerifyNickName(); //初始化验证昵称模块 
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);//初始化获取手机系统号
		
		// Starts location updates and the timer; results come through mLocationListener, so the
		// location fields may still be empty when onCreate returns.
		getMaps();
		Mobile_Phone_Brand = getphoneName();
		Imei=getImei();
	}
	
	@OnClick({R.id.login_close_btn,R.id.login_see_btn_nor,R.id.register_btn})
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.login_close_btn:
			application.finishActivity(this);
			break;
		case R.id.login_see_btn_nor:
			// The first tap, while isHidden is true, reveals the text with
			// HideReturnsTransformationMethod and shows the set icon; the next tap masks it again
			// and restores the plain icon.
			if (isHidden) {
	            // 设置EditText文本为可见的
				register_pwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				login_see_btn_nor.setImageResource(R.drawable.login_see_btn_set);
	        } else {
	            // 设置EditText文本为隐藏的
	        	register_pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
	        	login_see_btn_nor.setImageResource(R.drawable.login_see_btn_nor);
	        }
	        isHidden = !isHidden;
	        register_pwd_edit.postInvalidate();
	        break;
		case R.id.register_btn:
			commitGoHome();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 
	 * 编号10：地址相关
	 */
	public AMapLocationClient mLocationClient = null;
	/**
	 * Set only by mLocationListener once province, city and address are all non-null; commitGoHome
	 * reads it to decide whether address and coordinates go into the body and the sign.
	 */
	private boolean yn_map=false;
	 /**
	  * Called on each location update, every 2000 ms as set in getMaps, until the client is
	  * stopped.
	  */
	 public AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// A null result or a nonzero error code changes no field; errors are only logged.
			if (amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {
					// 定位成功回调信息，设置相关消息
					amapLocation.getLocationType();// 获取当前定位结果来源，如网络定位结果，详见定位类型表
					amapLocation.getLatitude();// 获取纬度
					amapLocation.getLongitude();// 获取经度
					amapLocation.getAccuracy();// 获取精度信息
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = new Date(amapLocation.getTime());
					df.format(date);// 定位时间
					amapLocation.getAddress();// 地址，如果option中设置isNeedAddress为false，则没有此结果
					amapLocation.getCountry();// 国家信息
					amapLocation.getProvince();// 省信息
					amapLocation.getCity();// 城市信息
					amapLocation.getDistrict();// 城区信息
					amapLocation.getStreet();// 街道信息
					amapLocation.getStreetNum();// 街道门牌号信息
					amapLocation.getCityCode();// 城市编码
					amapLocation.getAdCode();// 地区编码
					//获取位置信息
					ProvinceInformation=amapLocation.getProvince();
					ProvinceCity=amapLocation.getCity();
					ProvinceAddress=amapLocation.getAddress();
			        ProvinceLatitude = amapLocation.getLatitude();
			        ProvinceLongitude = amapLocation.getLongitude();
			        
			        // Only a result with all three text parts stops updates early; otherwise
			        // updates go on until TimeCount stops the client.
			        if(ProvinceInformation!=null&&ProvinceCity!=null&&ProvinceAddress!=null){
			        	mLocationClient.stopLocation();  
						 all_address=ProvinceInformation+","+ProvinceCity+","+ProvinceAddress;
						 yn_map=true;
			        }
				} else {
					// 显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
					Log.e("Tag", "location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
				}
			}
		}
	};
	//声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * 
     * 编号11：高德地图功能函数
     */
    private void getMaps(){
    	 //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        /***
         * 设置定位参数
         *///设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否需要显示地址信息
        mLocationOption.setNeedAddress(true);
       // 设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI，默认为true，强制刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    	// Started right after location begins, so the countdown bounds how long updates run.
    	time.start();//开始计时，计时到时间基准就停止
    }
    
    //定位超时倒计时，到时停止定位
    class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长 和 计时的时间间隔 都是毫秒
		}

		@Override
		public void onFinish() {// 计时完成
			// Stops location once 20 seconds pass, whether or not a full address arrived; yn_map
			// stays false in that case.
			mLocationClient.stopLocation();  
		}

		@Override
		public void onTick(long arg0) {// 计时中……
			String time=arg0/1000+"";
			// Integer division turns the remaining time into whole seconds, e.g. 999 ms gives 0,
			// so the client is stopped as soon as less than one second remains.
			if (arg0/1000==0) {
				mLocationClient.stopLocation(); 
			}
		}

	}
    
    //获取手机型号
    private String getphoneName(){
    	// Device model string from the platform; sent as phonebrand and placed sixth in the sign
    	// list.
    	return Build.MODEL;
    }
	//获取手机IMEI号，需要READ_PHONE_STATE权限
    private String getImei(){
    	// Its result goes into the imei field and the fifth sign slot.
    	return tm.getDeviceId();
    }
   
    
    /**
     * 
     * 编号11：验证昵称模块
     */
    private String nickname ;//昵称
    /**
     * The check runs only when the nickname box loses focus, not on each keystroke or at submit.
     */
    private void initVerifyNickName(){
    	sign = new ArrayList<String>();
    	//给昵称输入框添加一个焦点事件
    	register_name_edit.setOnFocusChangeListener(new  View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus is ignored; on focus loss an empty box shows a prompt instead of
				// sending a request.
				if(!hasFocus){
					nickname=register_name_edit.getText().toString();
					if (nickname!=null && nickname.length()>0) {
						// Clearing first keeps the list to the single current nickname, e.g.
						// leaving the box with "a" and later with "b" signs only ["b"].
						sign.clear();
						sign.add(nickname);
						String finishsign=GetDifferentSign.getSign(sign);
						//创建昵称验证对象
						RegisterVerifyNickNameRequest mRegisterVerifyNickNameRequest= new RegisterVerifyNickNameRequest();
						// RegisterVerifyNickNameRequest maps its nickname field to the key
						// "username", so the value is posted under that name, together with its
						// sign.
						mRegisterVerifyNickNameRequest.addBodyParameter(mRegisterVerifyNickNameRequest.nickname,nickname );//验证昵称的参数
						mRegisterVerifyNickNameRequest.addBodyParameter(mRegisterVerifyNickNameRequest.sign, finishsign);
						RegisterVerifyNickNameRequest mRequest = mRegisterVerifyNickNameRequest;// 获得请求对象
						String url = "http://api.app.example/app/manager/v1/user/checkUserNameIsExistence";// 获取请求地址
						Class<BaseRespons> clazz = BaseRespons.class;// 获取返回数据提取器
						//请求服务器，验证昵称
						 HttpEngineObject.post(
							url, mRequest, clazz, new RequestCallBackObject<BaseRespons>() {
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
									LogUtil.i("onSuccess", "onSuccess");
									// Status "1" shows the available toast and "3206" shows the
									// taken toast and clears nickname; any other code shows
									// nothing.
									if (obj.statusCode.equals("1")) {
										ToastUtil.showShortToast(RegisterActivitySetPassword.this, "此昵称可用");
									}else if (obj.statusCode.equals("3206")) {
										ToastUtil.showShortToast(RegisterActivitySetPassword.this, "此昵称已被注册,请重新注册");
										// Only this field is cleared; the text box keeps the name,
										// and commitGoHome reads the box.
										nickname=null;
									}
								}
								
								@Override
								public void onSuccess(String jsonString) {
								}
								
								@Override
								public void onFailure(HttpException error, String msg) {
									// Network failures are only logged; the user sees no message.
									LogUtil.i("onFailure", "onFailure");
								}
							});
					}else {
						ToastUtil.showLongToast(RegisterActivitySetPassword.this, "请输入昵称");
					}
				}
			}
		});
    }
    /**
     * 
     * 编号12：注册，成功后进入首页
     * 
     */
    private void commitGoHome(){
    	// The checks run in the order nickname, signature, password; the first one that fails
    	// shows its toast and nothing is sent.
    	String name= register_name_edit.getText().toString();//昵称
    	String pwd= register_pwd_edit.getText().toString();//密码
    	String explain =registerset_pwd_edit.getText().toString();//个性签名
    	if(name!=null && name.length()>0){
    		if (explain!=null && explain.length()>0) {
    			// The password length must be 6 to 14 inclusive: "abc12" (5 characters) is
    			// rejected, 14 characters pass and 15 fail.
    			if (pwd!=null&&(pwd.length()>=6)&&(pwd.length()<=14)) {
    				al_sign = new ArrayList<String>();
    				RegisterCommitRequest mRegisterCommitRequest= new RegisterCommitRequest();
    				 SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);//读取本地登录信息
				     // Push registration id read from the "user" preferences; it is an empty
				     // string if never saved.
				     String registrationId = sp.getString("registrationId", "");//本地保存的推送注册ID
    				// With a full location the body and sign include address, lat and lng; without
    				// one, those three are left out of both.
    				if (yn_map==true) {
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.username,phoneno);//用户名
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.password,pwd);//密码
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.nickname,name);//昵称
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.code,verificationode);//验证码
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.imei,Imei);//手机Imei码
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.phonebrand,Mobile_Phone_Brand);//手机品牌
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.address,all_address);//定位地址
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.lat,ProvinceLatitude+"");//纬度
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.lng,ProvinceLongitude+"");//经度
    					
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.impress,explain);//个性签名
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.registrationId,registrationId);//推送注册ID
    					
    					// Values are appended in the same order as the body fields above, and
    					// GetDifferentSign turns the list into the sign value.
    					al_sign.add(phoneno);
    					al_sign.add(pwd);
    					al_sign.add(name);
    					al_sign.add(verificationode);
    					al_sign.add(Imei);
    					al_sign.add(Mobile_Phone_Brand);
    					al_sign.add(all_address);
    					al_sign.add(ProvinceLatitude+"");
    					al_sign.add(ProvinceLongitude+"");
    					al_sign.add(explain);
    					al_sign.add(HomeActivity.registrationId);
    					String str=GetDifferentSign.getSign(al_sign);
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.sign,str);
    					
    				}else if (yn_map==false) {
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.username,phoneno);//用户名
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.password,pwd);//密码
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.nickname,name);//昵称
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.code,verificationode);//验证码
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.imei,Imei);//手机Imei码
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.phonebrand,Mobile_Phone_Brand);//手机品牌
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.impress,explain);//个性签名
        				mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.registrationId,registrationId);
    					
    					al_sign.add(phoneno);
    					al_sign.add(pwd);
    					al_sign.add(name);
    					al_sign.add(verificationode);
    					al_sign.add(Imei);
    					al_sign.add(Mobile_Phone_Brand);
    					al_sign.add(explain);
    					al_sign.add(HomeActivity.registrationId);
    					String str=GetDifferentSign.getSign(al_sign);
    					mRegisterCommitRequest.addBodyParameter(mRegisterCommitRequest.sign,str);
    				}
    				
    				RegisterCommitRequest mRequest = mRegisterCommitRequest;// 获得请求对象
    				String url = "https://api.app.example/app/manager/v1/user/userRegistration";// 获取请求地址
    				Class<RegisterCommitRespons> clazz = RegisterCommitRespons.class;// 获取返回数据提取器
    				//请求服务器，提交注册
    				 HttpEngineObject.post(
    					url, mRequest, clazz, new  RequestCallBackObject<RegisterCommitRespons>() {
    						
    						@Override
    						public void onSuccess(String jsonString) {
    						}
    						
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
    						public void onSuccess(RegisterCommitRespons obj) {
    							LogUtil.i("注册结果", "onSuccess"+obj);
    							// success is compared as text: "false" shows the server message
    							// and keeps this screen, and any other value is treated as
    							// registered.
    							if(obj.success .equals("false")){
    								Toast.makeText(RegisterActivitySetPassword.this,obj.message,Toast.LENGTH_SHORT).show();
    							}else{
    								//返回结果正常之后，需要将userid保存到本地
    								String userid =obj.data.userid;
    								Tools.saveSPData(RegisterActivitySetPassword.this, userid);
    								Intent intent = new Intent();
    		    			    	intent.setClass(RegisterActivitySetPassword.this, HomeActivity.class);
    		    			    	startActivity(intent);
    		    			    	// finish removes this screen, so pressing back from
    		    			    	// HomeActivity does not return here.
    		    			    	finish();
    							}
    						}
    						
    						@Override
    						public void onFailure(HttpException error, String msg) {
    							LogUtil.i("onFailure", "onFailure");
    							// On failure the user sees the message passed in by the HTTP
    							// layer.
    							Toast.makeText(RegisterActivitySetPassword.this,msg,Toast.LENGTH_SHORT).show();
    						}
    					});
    			}else {
					ToastUtil.showLongToast(RegisterActivitySetPassword.this, "请输入正确格式密码");
    			}
			}else {
				ToastUtil.showLongToast(RegisterActivitySetPassword.this, "请输入您的个性签名");
			}
		}else {
    		ToastUtil.showLongToast(RegisterActivitySetPassword.this, "请输入您的昵称");
		}
    }
 
}
