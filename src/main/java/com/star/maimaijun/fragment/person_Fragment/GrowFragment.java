/*
 * Shows the user's folders of the second kind in a grid. onCreateView opens a progress dialog and
 * starts a worker thread that fetches the folders with request code 25. The handler parses the
 * reply into string maps, adds one placeholder entry for the add cell, installs a FolderAdapter
 * and closes the dialog. Tapping the last cell opens the add-folder popup with type "2", and
 * tapping any other cell opens ArticleListActivity for that folder. The click listener reads size
 * and listmap as the handler last set them.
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

import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.activity.ArticleListActivity;
import com.star.maimaijun.fragment.adapter.FolderAdapter;
import com.star.maimaijun.popuwindow.AddFolderPopupWindow;
import com.star.maimaijun.tools.PromptDailog;
import com.star.maimaijun.tools.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowFragment extends Fragment {
	View view;
	/**
	 * Static like SeedingFragment's, so AddFolderPopupWindow can reload the shown grid through a
	 * new instance.
	 */
	static Context mContext;
	static GridView zhang_folder_gv;
	AddFolderPopupWindow addFolderWindow;
	static PromptDailog promptDailog;
	/**
	 * Built anew from each parsed reply. Every entry holds img, detailListId, name and sort,
	 * except the last, which is the add placeholder and has neither a name nor an id.
	 */
	List<Map<String, String>> listmap;

	/** 文件夹的条数 */
	static int size = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.grow_fragment, container, false);
		mContext = getActivity();

		promptDailog = new PromptDailog(getActivity());
		promptDailog.show();

		initControl();
		getGrowGrassFolder();
		return view;
	}

	// 初始化控件
	public void initControl() {
		zhang_folder_gv = (GridView) view.findViewById(R.id.zhang_folder_gv);
		zhang_folder_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// size counts the placeholder too. With three folders the list has four entries,
				// size is 4 and position 3 is the add cell. Before any reply size is 0, so no
				// position matches.
				if ((size - 1) == position) {

					// ViewGroup.findViewById returns the first view with this id anywhere in the
					// grid's tree. That view is only used as the popup's anchor.
					ImageView iv = (ImageView) ((parent)
							.findViewById(R.id.person_folder_img));
					addFolder(iv);

					MobclickAgent.onEvent(mContext, "我的页面长草添加文件夹"); // 统计用户点击事件

				} else {

					String name = listmap.get(position).get("name");
					String detailListId = listmap.get(position).get(
							"detailListId");
					Intent i = new Intent(getActivity(),
							ArticleListActivity.class);
					// The same type value this fragment passes to AddFolderPopupWindow and
					// FolderAdapter.
					i.putExtra("type", "2");
					i.putExtra("folderName", name);
					i.putExtra("starDetailListId", detailListId);
					startActivity(i);
					MobclickAgent.onEvent(mContext, "我的页面长草进文件夹列表");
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

		// The cast holds because mContext is set from getActivity() in onCreateView.
		addFolderWindow = new AddFolderPopupWindow((Activity) mContext, "2");

		// 设置添加屏幕弹出的位置
		addFolderWindow.showAtLocation(iv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * The worker thread writes this reply before it calls sendMessage, so the handler reads the
	 * finished string.
	 */
	String jsonString = "";

	public void getGrowGrassFolder() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpRequest hr = new HttpRequest();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", Tools.getUserId(mContext));
				// A blocking network call, so it runs on this worker thread and not on the main
				// thread.
				jsonString = hr.userRequest(25, map);
				Log.d("长草文件夹", jsonString + "");
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * With no Looper argument the handler binds to the looper of the thread that creates the
	 * fragment. handleMessage runs there and updates the grid.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject object = null;
				
				try {
					object = new JSONObject(jsonString);
					JSONArray jsonArray = new JSONArray(object.getString("data"));

					listmap = new ArrayList<Map<String, String>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each array element is turned into its string form and parsed again as an
						// object. A missing key throws JSONException, which stops the whole loop.
						JSONObject obj = new JSONObject(""
								+ jsonArray.get(i));
						Map<String, String> map = new HashMap<String, String>();
						map.put("img", obj.getString("img"));
						map.put("detailListId", obj.getString("detailListId"));
						map.put("name", obj.getString("name"));
						map.put("sort", obj.getString("sort"));

						// 添加到文件夹信息的列表
						listmap.add(map);
					}
					Map<String, String> map = new HashMap<String, String>();
					// 添加加号
					map.put("null", "null");
					listmap.add(map);
				
					
					size = listmap.size();
					FolderAdapter fa = new FolderAdapter(mContext, listmap, 2);
					zhang_folder_gv.setAdapter(fa);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}

			// This sits outside the try, so the dialog closes even when parsing fails, and the
			// grid keeps its previous adapter.
			if (promptDailog.isShowing()) {
				promptDailog.dismiss();
			}
		}
	};
}
