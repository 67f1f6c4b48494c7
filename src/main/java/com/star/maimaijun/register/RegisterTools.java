/*
 * Builds a flat string map for a request from entries of a caller's map (openid, type, nickname,
 * gender, headerpath, impress), plus device model, IMEI and location. basicInfo sets the context
 * and timer, starts an AMap location client whose listener writes the shared location fields, then
 * reads those fields at once and copies everything into a new HashMap. Location updates keep
 * running after basicInfo returns, until a full address arrives or the 20-second countdown stops
 * the client.
 */
package com.star.maimaijun.register;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.star.maimaijun.main.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RegisterTools {
	private String ProvinceInformation;//省,自治区,直辖市
	private String ProvinceCity;//城市
	private String ProvinceAddress;//地址
	private double ProvinceLatitude;//纬度
	private double ProvinceLongitude;//经度
	private String all_address;//合并后的地址
    /**
     * Assigned in basicInfo before getImei uses it.
     */
    private TelephonyManager tm;//获取手机标识的参数
  	//手机型号
  	private String Mobile_Phone_Brand;
  	// 定义获取IMEI的字段
  	 private String Imei;
  	 /**
  	  * Created in basicInfo before getMaps starts it.
  	  */
  	 private TimeCount time;//定义倒计时的变量
  	 /**
  	  * Set first in basicInfo, because getMaps needs it for the application context.
  	  */
  	 Context mContext;
	/**
	 * Order matters: mContext and time must be set before getMaps, and tm before getImei. Each
	 * call creates a new location client and timer, replacing the earlier references.
	 */
	public Map<String, String> basicInfo(Context context,Map<String,String> map){
		mContext=context;
		time= new TimeCount(20000, 1000);//设置倒计时的时间基准值
		getMaps();//获得地址
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);//初始化获取手机系统号
		Mobile_Phone_Brand = getphoneName();//获得手机品牌
		Imei=getImei();//获得设备码
 		Map<String, String> mMap = new HashMap<String, String>();
 		// String concatenation turns a missing key into the text "null", e.g. no "gender" entry
 		// gives "null" rather than an empty value; the caller's map is only read.
 		mMap.put("openid", ""+map.get("openid"));
 		mMap.put("type", ""+map.get("type"));
 		mMap.put("nickname", ""+map.get("nickname"));
 		mMap.put("gender", ""+map.get("gender"));
 		mMap.put("headerpath", ""+map.get("headerpath"));
 		// The location fields are read right after startLocation, so they hold only what the
 		// listener has stored by then; a null or the text "null" becomes empty.
 		if(ProvinceInformation==null || ProvinceInformation.equals("null")){
 			ProvinceInformation = "";
 		}
 		if(ProvinceCity==null || ProvinceCity.equals("null")){
 			ProvinceCity = "";
 		}
 		if(ProvinceAddress==null || ProvinceAddress.equals("null")){
 			ProvinceAddress = "";
 		}
 		mMap.put("impress", ""+map.get("impress"));
 		mMap.put("province", ""+ProvinceInformation);
 		mMap.put("city", ""+ProvinceCity);
 		mMap.put("address", ""+ProvinceAddress);
 		// The coordinates stay 0.0 when no result has been stored, giving "0.0".
 		mMap.put("lng", ""+ProvinceLongitude);
 		mMap.put("lat", ""+ProvinceLatitude);
 		mMap.put("imei", ""+Imei);
 		mMap.put("phonebrand", ""+Mobile_Phone_Brand);
 		// Taken from the static HomeActivity.registrationId; a null there becomes the text "null".
 		mMap.put("registrationId", ""+HomeActivity.registrationId);
 		return mMap;
	}
	
    /**
     * 
     * 高德地图相关
     */
	private boolean yn_map=false;
    public AMapLocationClient mLocationClient = null;
   //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Each successful result overwrites the fields; only a result with province, city and address
     * all non-null stops updates and builds all_address.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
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
    private void getMaps(){
    	 //初始化定位
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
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
    	// The 20000 ms countdown bounds how long updates run if no full address arrives.
    	time.start();//开始计时，计时到时间基准就停止
    }
    //定位超时倒计时，到时停止定位
    class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长 和 计时的时间间隔 都是毫秒
		}

		@Override
		public void onFinish() {// 计时完成
			// Stops the client when 20 seconds end, whatever the result so far.
			mLocationClient.stopLocation();  
		}

		@Override
		public void onTick(long arg0) {// 计时中……
			String time=arg0/1000+"";
			// Whole seconds come from integer division, so less than 1000 ms remaining gives 0 and
			// stops the client early.
			if (arg0/1000==0) {
				mLocationClient.stopLocation(); 
			}
		}

	}
    
    //获取手机型号
    private String getphoneName(){
    	// Device model, put in the map as phonebrand.
    	return Build.MODEL;
    }
	//获取手机IMEI号，需要READ_PHONE_STATE权限
    private String getImei(){
    	// Needs tm from basicInfo; the value is stored under imei.
    	return tm.getDeviceId();
    }
}
