/*
 * Shows the user's folders of the first kind in a grid. A worker thread fetches them with request
 * code 24 and posts message 1. The handler parses the reply into string maps, appends a
 * placeholder entry for the add cell and sets a FolderAdapter of type 1. Tapping the last cell
 * shows a toast and opens the add-folder popup with type "1", while other cells open
 * ArticleListActivity with that folder's name and id. The click listener depends on size and
 * listmap from the most recent parse.
 */
package com.star.maimaijun.fragment.person_Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.activity.ArticleListActivity;
import com.star.maimaijun.fragment.adapter.FolderAdapter;
import com.star.maimaijun.popuwindow.AddFolderPopupWindow;
import com.star.maimaijun.tools.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeedingFragment extends Fragment {
	View view;
	static Context mContext;
	/**
	 * Static and reassigned on every onCreateView, so it refers to the grid of the fragment
	 * created most recently.
	 */
	static GridView zhong_folder_gv;
	AddFolderPopupWindow addFolderWindow;
	/**
	 * Replaced on each parsed reply. The last entry is the add placeholder, which has no name or
	 * id.
	 */
	List<Map<String, String>> listmap;

	/** 文件夹的条数 */
	static int size = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.seeding_fragment, container, false);
		mContext = getActivity();

		initControl();
		getGrowGrassFolder();
		return view;
	}

	// 初始化控件
	public void initControl() {
		zhong_folder_gv = (GridView) view.findViewById(R.id.zhong_folder_gv);
		zhong_folder_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// With no folders the list holds only the placeholder, so size is 1 and position 0
				// opens the popup.
				if ((size - 1) == position) {

					Toast.makeText(mContext, "添加", Toast.LENGTH_LONG).show();
					ImageView iv = ((ImageView) (parent)
							.findViewById(R.id.person_folder_img));
					addFolder(iv);

				} else {
					String name = listmap.get(position).get("name");
					String detailListId = listmap.get(position).get(
							"detailListId");
					Intent i = new Intent(getActivity(),
							ArticleListActivity.class);
					// The same type value this fragment passes to AddFolderPopupWindow and
					// FolderAdapter.
					i.putExtra("type", "1");
					i.putExtra("folderName", name);
					i.putExtra("starDetailListId", detailListId);
					startActivity(i);
					MobclickAgent.onEvent(mContext, "我的页面种草进文件夹列表");
				}

			}
		});
	}

	/**
	 * 添加文件夹
	 * 
	 * @param iv 弹窗的锚点视图
	 */
	public void addFolder(ImageView iv) {

		addFolderWindow = new AddFolderPopupWindow((Activity) mContext, "1");

		// 设置添加屏幕弹出的位置
		addFolderWindow.showAtLocation(iv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	String jsonString = "";

	public void getGrowGrassFolder() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpRequest hr = new HttpRequest();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", Tools.getUserId(mContext));
				// A blocking network request, kept on this worker thread. The handler later reads
				// the result from jsonString.
				jsonString = hr.userRequest(24, map);
				Log.d("种草文件夹", jsonString + "");
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so the parsing and setAdapter
	 * calls run there.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject object = null;
				try {
					object = new JSONObject(jsonString);
				

					// "data" is read as a string and parsed again as an array. If the key is
					// missing, or is not an array, a JSONException is thrown.
					JSONArray jsonArray = new JSONArray(object.getString("data"));
					listmap = new ArrayList<Map<String, String>>();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = new JSONObject(""
								+ jsonArray.get(i));
						Map<String, String> map = new HashMap<String, String>();

						map.put("img", obj.getString("img"));
						map.put("detailListId", obj.getString("detailListId"));
						map.put("name", obj.getString("name"));
						map.put("sort", obj.getString("sort"));
						
						listmap.add(map);
					}
					Map<String, String> map = new HashMap<String, String>();
					// 添加加号
					map.put("null", "null");
					listmap.add(map);
					
					size = listmap.size();
					FolderAdapter fa = new FolderAdapter(mContext, listmap, 1);
					zhong_folder_gv.setAdapter(fa);
				} catch (JSONException e) {
					// On failure the stack trace is printed and the grid keeps whatever adapter it
					// already had.
					e.printStackTrace();
				}
				
				break;
			}
		}
	};
}
