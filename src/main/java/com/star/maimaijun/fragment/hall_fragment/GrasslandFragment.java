/*
 * Shows two article lists on a main page: a hot list holding the first two hot articles, and a
 * paged list of regular articles, eight per page. Once the view exists, two background requests
 * start and each writes its raw JSON to its own field (jsonString for hot, jsonString2 for
 * regular). Each then increments a shared response counter and posts message 1 or 2 to the
 * main-thread handler. The handler parses the JSON with analysisData, replacing the hot rows or
 * appending the regular rows, and binds them. It closes the loading dialog once the counter
 * reaches two. analysisData is public and FollowFragment also uses it as a parser.
 */
package com.star.maimaijun.fragment.hall_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.application.MyApplication;
import com.star.maimaijun.activity.H5Activity.ArticleDetails;
import com.star.maimaijun.fragment.hall_fragment.adapter.GrassListrHotAdapter;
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

public class GrasslandFragment extends Fragment{
	

	/**
	 * Static and shared across instances. It is set only by the regular-article request, to that
	 * request's timestamp.
	 */
	public static String currentDate = "";
	String jsonString = "";
	String jsonString2 = "";
	View view;
	ListView grass_hot_lv,grass_lv;
	ImageView hot_advert_im;
	/**
	 * Each adapter is created once over its list, and later responses only change the list and
	 * bind it again.
	 */
	public GrassListrHotAdapter hotAdapter,gAdapter;
	/**
	 * Hot rows, cleared before each hot response is parsed, so a refresh replaces them.
	 */
	List<Map<String, Object>> myListmap1 = new ArrayList<Map<String, Object>>();
	/**
	 * Regular rows, appended per page and cleared only by updateArticle.
	 */
	List<Map<String, Object>> myListmap2 = new ArrayList<Map<String, Object>>();
	PromptDailog promptDailog;
	Context mContext;
	public int pageNum = 1;
	/**
	 * The number of responses to wait for before the loading dialog may close.
	 */
	int httpRequestCount = 2;
	/**
	 * Incremented on the worker threads and compared and reset on the main thread.
	 */
	int currtenRequestCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.hall_grass_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		mContext = getActivity();
		initControl();
		promptDailog = new PromptDailog(mContext);
		promptDailog.show();
		// 获取热门
		getGrasslandHotData();
		getGrasslandData();
	}

	/**
	 * Expects an object whose "data" string holds an object whose "list" string holds an array of
	 * articles. Each article becomes a map of its string fields, an "imgList" parsed from the JSON
	 * array text in "articleImg", and a "hot" flag of "show" or "hide". Rows are appended to the
	 * given list, which is then returned. Any JSONException, such as a missing key, is printed and
	 * null is returned. Rows added before the failure stay in the list: if the third article lacks
	 * "likeNum", the first two remain.
	 */
	public List<Map<String, Object>> analysisData(String jsonString,boolean isHot,List<Map<String, Object>> mListmap) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String jsStr = jsonObject.getString("data");
			JSONObject jo1 = new JSONObject(jsStr);
			JSONArray jsonArray = new JSONArray(jo1.getString("list"));

			// An empty array shows a short toast through the application context and adds nothing.
			// Asking past the last page therefore leaves the list as it was.
			if (jsonArray == null || jsonArray.length() == 0) {
				Toast.makeText(MyApplication.getInstance(), "暂无更新", Toast.LENGTH_SHORT).show();
			}

			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();

				JSONObject jsonObject1 = new JSONObject(jsonArray.get(i)
						.toString());
				String starId = jsonObject1.getString("starId");
				String dateTime = jsonObject1.getString("dateTime");
				String userImg = jsonObject1.getString("userImg");
				String articleTitle = jsonObject1.getString("articleTitle");
				String articleId = jsonObject1.getString("articleId");
				String followSstatus = jsonObject1.getString("followSstatus");
				String starCategoryId = jsonObject1
						.getString("starCategoryId");
				String userId = jsonObject1.getString("userId");
				String likeNum = jsonObject1.getString("likeNum");
				String isLike = jsonObject1.getString("isLike");
				String commentNum = jsonObject1.getString("commentNum");
				String transpondNum = jsonObject1.getString("transpondNum");
				String detailListId = jsonObject1.getString("detailListId");
				String starName = jsonObject1.getString("starName");
				String userNickename = jsonObject1.getString("userNickename");
				String articleImg = jsonObject1.getString("articleImg");
				String articleDescript = jsonObject1
						.getString("articleDescript");
				String articleOriginal = jsonObject1
						.getString("articleOriginal");
				String starCategoryName = jsonObject1
						.getString("starCategoryName");
				String detailListName = jsonObject1
						.getString("detailListName");
				map.put("starId", starId);
				map.put("dateTime", dateTime);
				map.put("userImg", userImg);
				map.put("articleTitle", articleTitle);
				map.put("articleId", articleId);
				map.put("followSstatus", followSstatus);
				map.put("starCategoryId", starCategoryId);
				map.put("userId", userId);
				map.put("likeNum", likeNum);
				map.put("isLike", isLike);
				map.put("commentNum", commentNum);
				map.put("transpondNum", transpondNum);
				map.put("detailListId", detailListId);
				map.put("starName", starName);
				map.put("userNickename", userNickename);
				map.put("articleDescript", articleDescript);
				// "articleImg" is itself JSON array text, and each element is stored as a string.
				JSONArray jsonAr = new JSONArray(articleImg);
				List<String> imgList = new ArrayList<String>();
				for (int j = 0; j < jsonAr.length(); j++) {
					String img = jsonAr.get(j).toString();
					imgList.add(img);
				}
				map.put("imgList", imgList);
				map.put("articleOriginal", articleOriginal);
				map.put("starCategoryName", starCategoryName);
				map.put("detailListName", detailListName);
				// The flag records which request the row came from: "show" for the hot list and
				// "hide" for the regular list.
				if (isHot) {
					map.put("hot", "show");
				} else {
					map.put("hot", "hide");
				}
				mListmap.add(map);
			}
			Log.d("listMaplistMap", mListmap + "");
			return mListmap;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void updateArticle() {
		// Only the regular rows are cleared here. The hot rows are cleared by the handler when
		// their new response arrives.
		if (myListmap2 != null) {
			myListmap2.clear();
			// The list is told at once, so a layout pass before the answer finds no stale count.
			if (gAdapter != null) gAdapter.notifyDataSetChanged();
		}
		pageNum = 1;
		getGrasslandData();
		// 获取热门排行
		getGrasslandHotData();
	}

	public void loadMore() {
		// The page number rises before the request, so the next page's rows are appended after the
		// ones already shown.
		pageNum++;
		getGrasslandData();
	}

	public void getGrasslandData() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread because userRequest blocks until the response arrives.
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = df.format(new Date());
				currentDate = date;
				HttpRequest httpRequest = new HttpRequest();
				// 获取草原文章
				Map<String, String> map = new HashMap<String, String>();
				String userid = Tools.getUserId(mContext);
				// An empty user id is sent as "0".
				if ("".equals(userid)) {
					userid = "0";
				}
				map.put("userId", userid);
				map.put("requestTime", "" + date);
				map.put("pageNum", "" + pageNum);
				map.put("pageSize", "8");
				// Request type 2 is the regular article list, asked for at the current pageNum
				// with a page size of 8.
				jsonString2 = httpRequest.userRequest(2, map);
				// The counter is bumped before the message is posted, so the handler sees this
				// response counted.
				currtenRequestCount = currtenRequestCount + 1;
				Log.d("获取草原文章888", "" + jsonString2);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();
	}
	

	public void getGrasslandHotData() {
		// Request type 1 is the hot list. It always asks for page 1 with two items, so refreshes
		// never page it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = df.format(new Date());
				HttpRequest httpRequest = new HttpRequest();
				// 获取草原热门文章
				Map<String, String> map = new HashMap<String, String>();
				String userid = Tools.getUserId(mContext);
				if ("".equals(userid)) {
					userid = "0";
				}
				map.put("userId", userid);
				map.put("requestTime", "" + date);
				map.put("pageNum", "1");
				map.put("pageSize", "2");
				jsonString = httpRequest.userRequest(1, map);
				currtenRequestCount = currtenRequestCount + 1;
				Log.d("获取草原热门", "" + jsonString);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Case 1 replaces the hot rows and case 2 appends the regular rows, before each list
			// is bound again.
			switch (msg.what) {
			case 1:
				if (myListmap1 != null) {
					myListmap1.clear();
				}
				analysisData(jsonString, true, myListmap1);
				if (hotAdapter == null) {
					hotAdapter = new GrassListrHotAdapter(getActivity(),
							myListmap1);
				}
				grass_hot_lv.setAdapter(hotAdapter);
				Tools.setListViewHeightBasedOnChildren(grass_hot_lv);
				break;
			case 2:
				analysisData(jsonString2, false, myListmap2);
				if (gAdapter == null) {
					gAdapter = new GrassListrHotAdapter(getActivity(),
							myListmap2);
				}
				grass_lv.setAdapter(gAdapter);
				Tools.setListViewHeightBasedOnChildren(grass_lv);
				break;
			}
			// The dialog closes only after both responses are counted. The first response brings
			// the counter to 1, which is not 2, so the dialog stays; the second brings it to 2,
			// which dismisses the dialog and resets the counter to 0.
			if (promptDailog.isShowing()
					&& httpRequestCount == currtenRequestCount) {
				promptDailog.dismiss();
				currtenRequestCount = 0;
			}
		}
	};

	public void initControl() {
		grass_hot_lv = (ListView) view.findViewById(R.id.grass_hot_lv);
		grass_lv = (ListView) view.findViewById(R.id.grass_lv);
		hot_advert_im = (ImageView) view.findViewById(R.id.hot_advert_im);
		// The advert image opens HotRankingActivity and records an analytics event.
		hot_advert_im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,HotRankingActivity.class);
				mContext.startActivity(intent);
				MobclickAgent.onEvent(mContext, "买买大厅草原排行榜");
			}
		});
		grass_hot_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				Intent intent = new Intent(getActivity(), ArticleDetails.class);
				// Positions index the same lists the adapters are built over, so row i maps to its
				// article.
				intent.putExtra("articleid",""+myListmap1.get(i).get("articleId"));
				getActivity().startActivity(intent);
				MobclickAgent.onEvent(mContext, "买买大厅草原热门列表");
			}
		});

		grass_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				Intent intent = new Intent(getActivity(), ArticleDetails.class);
				intent.putExtra("articleid",""+myListmap2.get(i).get("articleId"));
				getActivity().startActivity(intent);
				MobclickAgent.onEvent(mContext, "买买大厅草原非热门列表");
			}
		});
	}

}
