/*
 * Loads articles posted by the users the current user follows, eight per page, and lists them.
 * getFollowData fetches on a background thread and stores the raw JSON in jsonString. It then
 * posts message 1 to the main-thread handler, which closes the loading dialog, parses the JSON
 * into listmap through GrasslandFragment.analysisData, and binds one GrassListrHotAdapter to that
 * list. updateArticle clears the list and reloads from page 1, while loadMore requests the next
 * page, whose rows are appended. Tapping a row opens ArticleDetails with that row's articleId and
 * records an analytics event.
 */
package com.star.maimaijun.fragment.hall_fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.activity.H5Activity.ArticleDetails;
import com.star.maimaijun.base.MyBaseFragment;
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

public class FollowFragment extends MyBaseFragment {
	String jsonString;
	View view;

	ListView grass_follow_lv;
	/**
	 * Static, so it is shared by every instance. Each request overwrites it with that request's
	 * timestamp.
	 */
	public static String currentDate = "";
	/**
	 * Read by the worker thread when it builds a request, so it must be changed before
	 * getFollowData is called.
	 */
	public int pageNum = 1;

	PromptDailog promptDailog;
	GrassListrHotAdapter adapter;

	/**
	 * Rows accumulate across pages because parsing appends to this list and only updateArticle
	 * clears it.
	 */
	List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();

	/**
	 * Runs on the thread that created the fragment. The loading dialog is closed on any message
	 * before the response is looked at.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (promptDailog.isShowing()) {
				promptDailog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// An empty response skips parsing and binding, so the list keeps what it already
				// showed.
				if (!"".equals(jsonString)) {
					// The new GrasslandFragment serves only as a parser. analysisData appends the
					// parsed rows to listmap.
					GrasslandFragment gf = new GrasslandFragment();
					gf.analysisData(jsonString, false, listmap);
					if (listmap != null) {
						// The adapter is created once over listmap itself, so later pages show by
						// binding the same adapter again.
						if (adapter == null) {
							adapter = new GrassListrHotAdapter(getActivity(),
									listmap);
						}
						grass_follow_lv.setAdapter(adapter);
						Tools.setListViewHeightBasedOnChildren(grass_follow_lv);
					}
				}
				break;
			}

		}
	};

	@Override
	protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		// initControl looks up views in the inflated layout, so it must run after this inflate.
		view = View.inflate(getActivity(), R.layout.hall_follow_fragment, null);
		initControl();

		// The dialog must exist before the request starts, because the handler calls
		// promptDailog.isShowing when the response arrives.
		promptDailog = new PromptDailog(getActivity());
		promptDailog.show();
		getFollowData();

		return view;
	}

	public void updateArticle() {
		if (listmap != null) {
			listmap.clear();
			// The list is told at once, so a layout pass before the answer finds no stale count.
			if (adapter != null) adapter.notifyDataSetChanged();
		}
		// The page is reset before the request so the worker thread asks for page 1.
		pageNum = 1;
		getFollowData();
	}

	public void loadMore() {
		// The page number is raised first. With pageNum at 1, the request asks for page 2 and its
		// rows are added after the existing ones.
		pageNum++;
		getFollowData();
	}

	public void getFollowData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = df.format(new Date());
				currentDate = date;
				HttpRequest httpRequest = new HttpRequest();
				// 查询我关注的人 发表的文章
				Map<String, String> map = new HashMap<String, String>();
				// The user id is sent as returned, with no default for an empty id.
				String userid = Tools.getUserId(getActivity());
				map.put("userId", userid);
				map.put("requestTime", "" + date);
				map.put("pageNum", "" + pageNum);
				map.put("pageSize", "8");
				// Request type 3 is the followed-users article query. It is sent with the time of
				// this request and a page size of 8.
				jsonString = httpRequest.userRequest(3, map);
				Log.d("查询我关注的人 发表的文章", "" + jsonString);
				// The message hands control back to the main thread, where the response is parsed
				// and the list touched.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void initControl() {
		grass_follow_lv = (ListView) view.findViewById(R.id.grass_follow_lv);
		grass_follow_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ArticleDetails.class);
				// The clicked position indexes listmap directly, which matches the rows because
				// the adapter is built over the same list.
				intent.putExtra("articleid", ""
						+ listmap.get(position).get("articleId"));
				getActivity().startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "买买大厅我关注的到文章详情");
			}
		});
	}
}
