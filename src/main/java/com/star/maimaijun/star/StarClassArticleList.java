/*
 * Lists articles for one star category, using the starId, starCategoryId and name passed in the
 * intent. getArticle fetches one page of eight articles on a background thread, keeps the reply in
 * jsonString and posts to handler, which parses it on the main thread through getArticleData.
 * pageNum is the state shared between these steps: refresh sets it back to 1 so the rows start
 * over, and load-more increments it so the next page is added below.
 */
package com.star.maimaijun.star;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.pullableview.onther.PullToRefreshLayout;
import com.star.maimaijun.star.adapter.TwoClassArticleAdapter;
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

public class StarClassArticleList extends Activity implements PullToRefreshLayout.OnRefreshListener{

	TwoClassArticleAdapter taa;
	String jsonString;
	ListView article_list;
	List<Map<String,String>> listMap;
	String total;
	String starId = "";// 星球ID
	String starCategoryId="";// 分类Id
	String name="";// 分类名字
	/**
	 * Page to request next: 1 at start and after a refresh, raised by one on each load-more.
	 */
	int pageNum = 1;
	/**
	 * These two fields are filled by ViewUtils.inject in onCreate, so they can only be used after
	 * that call.
	 */
	@ViewInject(R.id.star_two_class_back_btn)
	ImageButton star_two_class_back_btn;
	@ViewInject(R.id.star_two_class_title)
	TextView star_two_class_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star_class_article_list);
		// Must run after setContentView, because injection looks the ids up in the inflated
		// layout.
		ViewUtils.inject(this);
		article_list = (ListView)findViewById(R.id.article_list);
		Intent intent = getIntent();
		// All three extras are read as they are; a missing one is null, and that null then goes
		// into the title and the request map.
		starId = intent.getStringExtra("starId");
		name = intent.getStringExtra("name");
		starCategoryId = intent.getStringExtra("starCategoryId");
		star_two_class_title.setText(name);
		star_two_class_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Pull-down refresh and pull-up load-more on this layout call onRefresh and onLoadMore
		// below.
		PullToRefreshLayout ptrl = ((PullToRefreshLayout)findViewById(R.id.class_rl));
		ptrl.setOnRefreshListener(this);
		getArticle();
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}
	
	
	/**
	 * Sends request 16 on a new thread with the current pageNum, a fixed page size of 8 and the
	 * current time, then posts what=1.
	 */
	public void getArticle() {
		new Thread(new Runnable() {
			public void run() {
				// The saved user id defaults to an empty string, which is sent as "0" below.
				String userid = getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", "");
				// The request time is the device's local time as text in this pattern, using the
				// 24-hour clock.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
				String date = df.format(new Date());// new Date()为获取当前系统时间
				HttpRequest httpRequest = new HttpRequest();// 实例化一个HttpRequest
				Map<String, String> map = new HashMap<String, String>();// 创建一个HashMap
				if ("".equals(userid)) {
					userid = "0";
				}
				map.put("userId", userid);
				map.put("starId", starId);
				map.put("starCategoryId", starCategoryId);
				map.put("requestTime", date);
				// pageNum is read here, when the worker thread runs, not at the moment getArticle
				// is called.
				map.put("pageNum", pageNum+"");
				map.put("pageSize", "8");
				
				jsonString = httpRequest.userRequest(16, map);
				Log.d("分类文章", jsonString+"");// 调试时使用，不影响程序
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg); // 通知UI线程更新数据
			}
		}).start();
	}
	
	 //接收子线程数据
	   public Handler handler = new Handler() {
		   // Runs on the main thread; message 1 is the only one sent, and only by getArticle.
		   public void handleMessage(android.os.Message msg) {
		    switch (msg.what) {
		    case 1:
		    		getArticleData();
		     break;
		    }
		   };
	   };
	   
	   /**
	    * Expects {"data":{"total":..,"list":[...]}}. Every listed key must exist, or getString
	    * throws and the whole page is dropped with only a stack trace. Page 1 starts the rows
	    * again; each later page is added below them, and each call builds a new adapter.
	    */
	   public void getArticleData(){
			 try {    
				 JSONObject jsonObject = new JSONObject(jsonString);    
				 String jsStr = jsonObject.getString("data");
				 JSONObject jo1 = new JSONObject(jsStr);
				 total = jo1.getString("total");
				 JSONArray jsonObjectList = new JSONArray(jo1.getString("list"));    
				 // listMap is null before the first reply, so it is created then even if pageNum
				 // is above 1. Earlier rows are kept otherwise: after two load-mores it holds
				 // pages 1 to 3, up to 24 rows.
				 if (listMap == null || pageNum == 1) {
					 listMap = new ArrayList<Map<String,String>>();
				 }
				 for (int i = 0; i < jsonObjectList.length(); i++) {
					 Map<String,String> map = new HashMap<String, String>();
					 JSONObject jo = new JSONObject(""+jsonObjectList.get(i));
					 map.put("starId", jo.getString("starId"));
					 map.put("dateTime", jo.getString("dateTime"));
					 map.put("userImg", jo.getString("userImg"));
					 map.put("articleTitle", jo.getString("articleTitle"));
					 map.put("articleId", jo.getString("articleId"));
					 map.put("followSstatus", jo.getString("followSstatus"));
					 map.put("starCategoryId", jo.getString("starCategoryId"));
					 map.put("userId", jo.getString("userId"));
					 map.put("likeNum", jo.getString("likeNum"));
					 map.put("transpondNum", jo.getString("transpondNum"));
					 map.put("detailListId", jo.getString("detailListId"));
					 map.put("commentNum", jo.getString("commentNum"));
					 map.put("starName", jo.getString("starName"));
					 map.put("userNickename", jo.getString("userNickename"));
					 map.put("articleDescript", jo.getString("articleDescript"));
					 map.put("articleOriginal", jo.getString("articleOriginal"));
					 map.put("starCategoryName", jo.getString("starCategoryName"));
					 map.put("detailListName", jo.getString("detailListName"));
					 listMap.add(map);
				 }
				 taa = new TwoClassArticleAdapter(StarClassArticleList.this, listMap);
				 article_list.setAdapter(taa);
				 // Recomputes the list's height from its rows after each new adapter.
				 Tools.setListViewHeightBasedOnChildren(article_list);
			 } catch (JSONException e) {    
		         e.printStackTrace();    
		     }   
	   }

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// After a 1000ms delay, goes back to page 1 and starts the request. Success is
			// reported right away, before the reply arrives.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					pageNum = 1;
					getArticle();
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}.sendEmptyMessageDelayed(0, 1000);
		}
		
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Incremented before the request, so the first load-more asks for page 2.
					// pageNum rises even when that page comes back empty.
					pageNum++;
					getArticle();
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
			}.sendEmptyMessageDelayed(0, 1000);
		}
	
	
}
