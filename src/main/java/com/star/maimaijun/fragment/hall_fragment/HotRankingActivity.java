/*
 * Shows a three-tier hot ranking screen. onCreate binds the views, then starts a worker thread
 * that posts the stored user id and keeps the raw reply in jsonString. The worker then sends
 * message 1 to handler, which calls getRankingData on the main thread. getRankingData splits the
 * reply's data object into three lists and turns each entry into a string map through setMap. It
 * fills top_three_lv with every top entry and the middle and bottom lists with at most three
 * entries each, revealing their sections and "more" buttons only as needed.
 */
package com.star.maimaijun.fragment.hall_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.fragment.hall_fragment.adapter.RankingTopAdapter;
import com.star.maimaijun.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门排行Activity
 */
public class HotRankingActivity extends Activity {
	
	Context mContext;
	RankingTopAdapter tra;
	/**
	 * Raw reply text. The worker thread writes it before sending message 1, and getRankingData
	 * reads it only after that message arrives.
	 */
	String jsonString;
	
	ListView top_three_lv;
	ListView centre_lv;
	ListView down_lv;
	
	TextView sort_txt_three;
	TextView sort_txt_two;
	
	ImageButton more_three_ib;	//更多按钮
	ImageButton more_two_ib;
	ImageButton ranking_back_btn;	//返回按钮
	
	/**
	 * Both containers are switched to VISIBLE only when their list is non-empty, so an empty
	 * section keeps whatever visibility the layout gives it.
	 */
	LinearLayout two_ll;	//判断是否有二级菜单
	LinearLayout three_ll;	//判断是否有三级菜单
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_ranking_layout);
		mContext=HotRankingActivity.this;
		// Must run before getHotRanking, because getRankingData writes straight into the list
		// views found here.
		initControl();							//主持件初始化
		getHotRanking();						//获取热门排行
	}
	
	//主持件初始化
	public void initControl(){
		top_three_lv=(ListView)findViewById(R.id.top_three_lv);
		centre_lv=(ListView)findViewById(R.id.centre_lv);
		down_lv=(ListView)findViewById(R.id.down_lv);
		
		sort_txt_three=(TextView)findViewById(R.id.sort_txt_three);
		sort_txt_two=(TextView)findViewById(R.id.sort_txt_two);
		
		more_three_ib=(ImageButton)findViewById(R.id.more_three_ib);
		more_two_ib=(ImageButton)findViewById(R.id.more_two_ib);
		ranking_back_btn=(ImageButton)findViewById(R.id.ranking_back_btn);
		
		two_ll=(LinearLayout)findViewById(R.id.two_ll);
		three_ll=(LinearLayout)findViewById(R.id.three_ll);
		
		//返回按钮的响应
		ranking_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	//编写多线程获取热门排行
	public void getHotRanking(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// When no user id has been stored, the default "" is sent as userId and the
				// request still goes out.
				SharedPreferences preferences=getSharedPreferences("user", MODE_PRIVATE);
				String userid=preferences.getString("userid", "");
				HttpRequest httpRequest= new HttpRequest();
				Map<String, String> m=new HashMap<String, String>();
				m.put("userId", userid);
				jsonString = httpRequest.userRequest(8, m);
				Log.d("获取热门排行榜", "" + jsonString);
				// what=1 is the only code the handler reacts to. Sending it after jsonString is
				// assigned is what makes the reply visible to getRankingData.
				Message msg= handler.obtainMessage();
				msg.what=1;
				handler.sendMessage(msg);				
			}
		}).start();
	}
	
	//使用Handler内部处理子类去除多线程处理任务
	public Handler handler= new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1:
				getRankingData();	//解析获取到的JSON
				break;
		}
	};
	};
	
	//解析获取到的JSON数据转为集合加载
	public void getRankingData() {
		try {
			// Expects {"data": {"kabList": [...], "mediumList": [...], "bottomList": [...]}}. data
			// is read as text and parsed again. If any of the three keys is missing, a
			// JSONException jumps to the catch and no section is filled.
			JSONObject jsonObject=new JSONObject(jsonString);
			String jsStr=jsonObject.getString("data");
			JSONObject jo1=new JSONObject(jsStr);
			String kabList=jo1.getString("kabList");
			String mediumList=jo1.getString("mediumList");
			String bottomList=jo1.getString("bottomList");
			List<Map<String, String>> mediumListMap=new ArrayList<Map<String, String>>();
			List<Map<String, String>> kabListMap=new ArrayList<Map<String, String>>();
			List<Map<String,String>> bottomListMap= new ArrayList<Map<String, String>>();
			
			// The two texts "[null]" and "[]" both mean an empty section and skip its parsing and
			// adapter setup entirely.
			if(!kabList.equals("[null]")&&!kabList.equals("[]")){							
					JSONArray kabListListJA=new JSONArray(kabList);	
					for(int i=0;i<kabListListJA.length();i++){
						JSONObject object=new JSONObject(kabListListJA.get(i).toString());	
						kabListMap.add(setMap(object));
					}
					// The top list shows every entry it gets. It passes "One" as the third
					// argument, where the other two lists pass an empty string.
					tra = new RankingTopAdapter(mContext, kabListMap,"One");
					top_three_lv.setAdapter(tra);
					Tools.setListViewHeightBasedOnChildren(top_three_lv);
					
					}
				
			if(!mediumList.equals("[null]")&&!mediumList.equals("[]")) {
				two_ll.setVisibility(View.VISIBLE);
				JSONArray mediumJA=new JSONArray(mediumList);	//排行
					for(int i=0;i<mediumJA.length();i++){	
						JSONObject object=new JSONObject(mediumJA.get(i).toString());	
						mediumListMap.add(setMap(object));
					}
					// Only the first three entries are previewed. With 5 entries, rows 0–2 are
					// shown and more_two_ib stays visible; with 3 entries, all are shown and the
					// button is hidden.
					if(mediumListMap.size()>3){
						List<Map<String, String>> tempListMap=new ArrayList<Map<String,String>>();	//用于添加显示元素的集合
						for (int i = 0; i < 3; i++) {
							tempListMap.add(mediumListMap.get(i));
							tra = new RankingTopAdapter(mContext, tempListMap,"");
						}
					}else{
						tra = new RankingTopAdapter(mContext, mediumListMap,"");
					}
					
					centre_lv.setAdapter(tra);
					if(mediumListMap.size()<=3){
						more_two_ib.setVisibility(View.GONE);	//不超过3个时隐藏
					}
					Tools.setListViewHeightBasedOnChildren(centre_lv);
					
					}
			if(!bottomList.equals("[null]")&&!bottomList.equals("[]")){
					three_ll.setVisibility(View.VISIBLE);	//显示三级菜单
					JSONArray bottomListJA=new JSONArray(bottomList);
					for(int i=0;i<bottomListJA.length();i++){
						JSONObject object=new JSONObject(bottomListJA.get(i).toString());
						bottomListMap.add(setMap(object));
					}
					// Same three-entry preview rule as the middle list. With 4 entries, three rows
					// are shown and more_three_ib remains.
					if(bottomListMap.size()>3){
						List<Map<String, String>> tempListMap=new ArrayList<Map<String,String>>();	//用于添加显示元素的集合
						for (int i = 0; i < 3; i++) {
							tempListMap.add(bottomListMap.get(i));
							tra = new RankingTopAdapter(mContext, tempListMap,"");
						}
					}else{
						tra = new RankingTopAdapter(mContext, bottomListMap,"");
					}
					
					down_lv.setAdapter(tra);
					Tools.setListViewHeightBasedOnChildren(down_lv);
					if(bottomListMap.size()<=3){
						more_three_ib.setVisibility(View.GONE);	//隐藏更多按钮
					}
					
					}
		} catch (JSONException e) {
			// Sections already filled before the failure stay on screen; later sections stay
			// unfilled.
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies five fields into a string map for RankingTopAdapter. Each getString throws when its
	 * key is absent, and the catch returns the partly filled map. For example, a missing nickname
	 * leaves only articleIntroduce and plantingAbility.
	 */
	public Map<String, String> setMap(JSONObject object){
		Map<String, String> map= new HashMap<String, String>();
		try {
			String articleIntroduce=object.getString("articleIntroduce");
			String plantingAbility=object.getString("plantingAbility");
			String nickname=object.getString("nickname");
			String articleImg=object.getString("articleImg");
			String userId=object.getString("userId");
			
			map.put("articleIntroduce", articleIntroduce);
			map.put("plantingAbility", plantingAbility);
			map.put("nickname", nickname);
			map.put("articleImg", articleImg);
			map.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
}
