/*
 * Shows the signed-in user's notice messages in a list; tapping a row opens the related article,
 * and a long-press opens a delete popup. Worker threads fetch the list or send a delete, store the
 * raw response in a field, and post message 1 or 2 to handler, which parses it on the main thread.
 * A successful delete fetches the whole list again rather than removing the row locally, so the
 * screen is rebuilt from the server's answer. The loading dialog opened in onCreate is closed
 * after whichever message is handled first.
 */
package com.star.maimaijun.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.activity.H5Activity.ArticleDetails;
import com.star.maimaijun.message.adapter.NoticeAdapter;
import com.star.maimaijun.tools.PromptDailog;
import com.star.maimaijun.tools.Tools;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知消息界面
 *
 */
public class NoticeActivity extends Activity {

	@ViewInject(R.id.notice_back_btn)
    ImageButton notice_back_btn;
	@ViewInject(R.id.notice_lv)
	ListView notice_lv;
		
	
	/**
	 * One map per notice, keyed by JSON field names; replaced with a new list on each parse, and
	 * the adapter built from it is replaced along with it.
	 */
	public List<Map<String, String>> noticeListMap;
	String jsonString="";
	
	PromptDailog promptDailog;
	PopupWindow popupWindow;
	boolean isShow=false;  //判断弹窗状态
	
	public NoticeAdapter mAdapter;
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		ViewUtils.inject(this);
		mContext=NoticeActivity.this;
		promptDailog=new PromptDailog(NoticeActivity.this);
		promptDailog.show();
		
		// Started before initControl, yet its result cannot be handled until onCreate returns,
		// because the handler runs on this same main thread.
		noticeData();
		
		initControl();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	};
	
	/**
	 * 初始化控件
	 */
	public void initControl(){
		notice_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoticeActivity.this.finish();
			}
		});
		
		notice_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isShow==false) {
					// The notice's relevanceId is passed on as the article id.
					String articleId= noticeListMap.get(position).get("relevanceId");
					Intent intent=new Intent(NoticeActivity.this,ArticleDetails.class);
					intent.putExtra("articleid",articleId);
					startActivity(intent);
				}
			}
		});
		
		//长按点击事件
		notice_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int index, long id) {
				// 子视图下标需减去第一个可见条目的位置
				LinearLayout relativeLayout = (LinearLayout)notice_lv.getChildAt(index - notice_lv.getFirstVisiblePosition()).findViewById(R.id.notice_ll);
				showPopUp(relativeLayout,index);
				
				// The event is left unconsumed; isShow, set in showPopUp, stops onItemClick from
				// opening the article while the popup shows.
				return false;
			}
		});
	}
	
	/**
	 * 弹出弹窗
	 */
	public void showPopUp(View v,final int index){
		LinearLayout layout = new LinearLayout(NoticeActivity.this);
		View view= LayoutInflater.from(NoticeActivity.this).inflate(R.layout.delete_item_popu, null);
		layout.addView(view);
		popupWindow = new PopupWindow(layout, 120, 120);
		popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        WindowManager  wm = (WindowManager)this.getSystemService(this.WINDOW_SERVICE);  
        int screenWidth = wm.getDefaultDisplay().getWidth();//获取屏幕宽度
        int[] location=new int[2];
        v.getLocationOnScreen(location);
        int y=location [1];
        //showAtLocation设置的参数：父view、对齐方式、x、y，就是以父view的左上角为基准，点x、y作为popupWindow显示位置的左上角；
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, screenWidth/2-popupWindow.getWidth()/2,y-popupWindow.getHeight());
        
        Button delete_btn=(Button)view.findViewById(R.id.delete_btn);
        //删除按钮绑定点击事件
        delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(NoticeActivity.this, "删除", Toast.LENGTH_LONG).show();
				deleteItem(index);
			}
		});
        
        //让弹窗消失时，对isShow进行从新赋值
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isShow=false;
			}
		});
        
        // isShow turns true once the popup is shown and is reset by the dismiss listener.
        if (popupWindow.isShowing()) {
        	isShow=true;
		}
	}
	
	String deleteJonsString="";
	/**
	 * 条目弹窗删除按钮点击事件
	 */
	public void deleteItem(int index){
		// The row's messageId identifies the notice to delete; no index is kept, because success
		// triggers a full reload.
		String messageId= noticeListMap.get(index).get("messageId");
		
		Deletenotice(messageId);
	}
	
	/**
	 * 删除单个通知
	 */
	public void Deletenotice(final String messageId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				HttpRequest httpRequest=new HttpRequest();
				Map<String, String> map=new HashMap<>();
				map.put("userId", Tools.getUserId(mContext));
				map.put("messageId",messageId);
				// The result goes to deleteJonsString, separate from jsonString, and is signaled
				// as message 2.
				deleteJonsString= httpRequest.userRequest(39, map);
				Log.d("删除通知", ""+deleteJonsString);
				Message msg=handler.obtainMessage();
				msg.what=2;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 获取通知数据
	 */
	public void noticeData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Asks for page 1 with page size 8, stamped with the device's local time to the
				// second.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				String date=df.format(new Date());
				
				HttpRequest httpRequest=new HttpRequest();
				Map<String, String> map=new HashMap<>();
				map.put("userId", Tools.getUserId(mContext));
				map.put("requestTime", date);
				map.put("pageNum", "1");
				map.put("pageSize", "8");
				jsonString= httpRequest.userRequest(20, map);
				Log.d("全部通知", ""+jsonString);
				
				Message msg=handler.obtainMessage();
				msg.what=1;
				handler.sendMessage(msg);
			}
		}).start();
	}
	public void getNoticeData(){
		JSONObject jo;
		try {
			// Needs a data member holding an object with a list array. Every entry must have all
			// eight keys read below, or a JSONException is logged and no adapter is set.
			jo = new JSONObject(jsonString);
			String jsStr = jo.getString("data");
			JSONObject jo1 = new JSONObject(jsStr);
			JSONArray jsonArray=new JSONArray(jo1.getString("list"));
			noticeListMap=new ArrayList<Map<String,String>>();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectList=new JSONObject(""+jsonArray.get(i));
				Map<String, String> map=new HashMap<String, String>();
				map.put("relevanceTitle", jsonObjectList.getString("relevanceTitle"));
		    	map.put("relevanceImg", jsonObjectList.getString("relevanceImg"));
		    	map.put("time", jsonObjectList.getString("time"));
		    	map.put("relevanceRemark", jsonObjectList.getString("relevanceRemark"));
		    	map.put("title", jsonObjectList.getString("title"));
		    	map.put("relevanceId", jsonObjectList.getString("relevanceId"));
		    	map.put("messageId", jsonObjectList.getString("messageId"));
		    	map.put("content", jsonObjectList.getString("content"));
				noticeListMap.add(map);
			}
			// Builds a new adapter each time; this is how a reload after a delete refreshes the
			// screen.
			mAdapter=new NoticeAdapter(NoticeActivity.this,noticeListMap);
			notice_lv.setAdapter(mAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * 处理数据
	 */
	public Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			// Runs on the main thread, so parsing and view updates happen here.
			switch (msg.what) {
			case 1:
				getNoticeData();
				break;
			case 2:
				try {
					JSONObject jsonObject=new JSONObject(deleteJonsString);
					String message=jsonObject.getString("message");
					String success=jsonObject.getString("success");
					// Either OK as message or true as success starts a reload; both keys must
					// exist, or the exception is logged and nothing reloads.
					if (message.equals("OK")||success.equals("true")) {
						// The reload does not reopen the loading dialog; its message 1 rebuilds
						// the list when it arrives.
						noticeData();
					}
					// Dismissing fires the listener that clears isShow.
					if (popupWindow.isShowing()) {//点击删除控件，弹窗消失
						popupWindow.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;

			default:
				break;
			}
			
			// After any message, closes the loading dialog if it is still shown.
			if (promptDailog.isShowing()) {
				promptDailog.dismiss();  //关闭加载框
			}
		};
	};

}
