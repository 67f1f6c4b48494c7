/*
 * Profile page. onCreateView wires the two folder tabs and the settings and fans entries, and
 * starts on the seeding tab. Each onResume runs request 6 on a background thread, stores the body
 * in jsonString and signals handler. On the main thread, handler fills in the nickname, the
 * signature and the medal grid. The tabs swap a fresh child fragment into rela_bottom and mark
 * which tab is selected.
 */
package com.star.maimaijun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.activity.H5Activity.FansActivity;
import com.star.maimaijun.fragment.adapter.MedalAdapter;
import com.star.maimaijun.fragment.person_Fragment.GrowFragment;
import com.star.maimaijun.fragment.person_Fragment.SeedingFragment;
import com.star.maimaijun.setting.SettingActivity;
import com.star.maimaijun.tools.Tools;
import com.vellaro.star.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人：昵称、个性签名、勋章 (请求 6)，种草 / 长草 文件夹，设置与粉丝入口
 */
public class PersonFragment extends Fragment implements View.OnClickListener {
	/**
	 * The inflated root; all findViewById lookups go through it.
	 */
	View view;
	TextView tv_nickname, tv_signature, tv_original_seeding, grow_grass;
	GridView medal_gv;
	String jsonString = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.person_fragment, container, false);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_signature = (TextView) view.findViewById(R.id.tv_signature);
		medal_gv = (GridView) view.findViewById(R.id.medal_gv);
		tv_original_seeding = (TextView) view.findViewById(R.id.tv_original_seeding);
		grow_grass = (TextView) view.findViewById(R.id.grow_grass);
		tv_original_seeding.setOnClickListener(this);
		grow_grass.setOnClickListener(this);
		view.findViewById(R.id.iv_set).setOnClickListener(this);
		view.findViewById(R.id.fans_ll).setOnClickListener(this);
		// The seeding folders are the tab shown first.
		showFolders(new SeedingFragment(), tv_original_seeding, grow_grass);
		return view;
	}

	/** The profile is loaded each time the page comes back, so saved changes show. */
	@Override
	public void onResume() {
		super.onResume();
		getPersonData();
	}

	@Override
	public void onClick(View v) {
		// Each tap creates a new fragment, so a tab's content is rebuilt even when that tab is
		// already shown.
		switch (v.getId()) {
		case R.id.tv_original_seeding:
			showFolders(new SeedingFragment(), tv_original_seeding, grow_grass);
			break;
		case R.id.grow_grass:
			showFolders(new GrowFragment(), grow_grass, tv_original_seeding);
			break;
		case R.id.iv_set:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.fans_ll:
			startActivity(new Intent(getActivity(), FansActivity.class));
			break;
		}
	}

	private void showFolders(Fragment folders, TextView selected, TextView other) {
		// Exactly one of the two tabs ends up marked selected.
		selected.setSelected(true);
		other.setSelected(false);
		// replace removes whichever folder fragment is currently in rela_bottom; the child manager
		// ties the new one to this fragment.
		getChildFragmentManager().beginTransaction().replace(R.id.rela_bottom, folders).commit();
	}

	public void getPersonData() {
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				// The user id is looked up through the hosting activity from the worker thread.
				map.put("userId", Tools.getUserId(getActivity()));
				// On failure this is "", and the handler's parse throws, leaving the views as they
				// were.
				jsonString = new HttpRequest().userRequest(6, map);
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Expected shape:
				// {"data":{"nickname":…,"impress":…,"medalList":[{"id":…,"count":…}]}}; the
				// signature text comes from "impress".
				JSONObject data = new JSONObject(jsonString).getJSONObject("data");
				tv_nickname.setText(data.getString("nickname"));
				tv_signature.setText(data.getString("impress"));
				JSONArray medals = data.getJSONArray("medalList");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < medals.length(); i++) {
					Map<String, String> medal = new HashMap<String, String>();
					medal.put("id", medals.getJSONObject(i).getString("id"));
					// Only each medal's id and count are kept, both as strings, for MedalAdapter.
					medal.put("count", medals.getJSONObject(i).getString("count"));
					list.add(medal);
				}
				// A new adapter is set on each load, so the grid shows the latest list.
				medal_gv.setAdapter(new MedalAdapter(getActivity(), list));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
