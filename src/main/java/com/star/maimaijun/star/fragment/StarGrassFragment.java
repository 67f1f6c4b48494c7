/*
 * Lists the grass-field articles of one star, eight per page, and opens ArticleDetails for the
 * tapped row. The requests use code 10 and read the user id from the "user" preferences, sending
 * "0" when none is stored. Unlike the follow screen, this class keeps one list object for its
 * whole life and clears it in place to restart. The handler ignores what
 * GrasslandFragment.analysisData returns, so any rows shown come only from changes it makes to the
 * list passed in. One GrassListrHotAdapter, made on the first answer, stays bound to that same
 * list.
 */
package com.star.maimaijun.star.fragment;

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
import android.widget.ListView;

import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.activity.H5Activity.ArticleDetails;
import com.star.maimaijun.fragment.hall_fragment.GrasslandFragment;
import com.star.maimaijun.fragment.hall_fragment.adapter.GrassListrHotAdapter;
import com.star.maimaijun.tools.PromptDailog;
import com.star.maimaijun.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 明星 下 草场 界面
 */
public class StarGrassFragment extends Fragment {
    View view;
    ListView star_grass_lv;
    Context mContext;

    public void setStarId(String id) {
        starId = id;
    }

    String starId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.star_grass_layout, null);
        mContext = getActivity();
        star_grass_lv = (ListView) view.findViewById(R.id.star_grass_lv);
        promptDailog = new PromptDailog(mContext);
        promptDailog.show();
        // updateArticle is used instead of calling the request directly, so the list is emptied
        // and paging starts at 1 on every view creation.
        updateArticle();

        star_grass_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), ArticleDetails.class);
                // The position indexes myListmap, which the single adapter shows directly.
                intent.putExtra("articleid", "" + myListmap.get(position).get("articleId"));
                getActivity().startActivity(intent);
            }
        });

        return view;
    }

    String jsonString;
    /**
     * This one list object is kept throughout, because the adapter holds a reference to it.
     */
    List<Map<String, Object>> myListmap = new ArrayList<Map<String, Object>>();

    public int pageNum = 1;
    public String currentDate = "";

    public void updateArticle() {
        // Clearing in place, rather than replacing the list, keeps the adapter's reference
        // pointing at the list that is filled later.
        if (myListmap != null) {
            myListmap.clear();
        }
        pageNum = 1;
        getGrassHttpData();
    }

    public void updateMoreArticle() {
        // The page is raised first: after page 1, the next request asks for page 2.
        pageNum++;
        getMoreGrassHttpData();
    }

    public void getMoreGrassHttpData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The preferences are read on the worker thread; an empty id is sent as "0".
                String userid = mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", "");
                if ("".equals(userid)) {
                    userid = "0";
                }
                HttpRequest httpRequest = new HttpRequest();
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", userid);
                // This reuses the time from the last first-page request, so every page of one
                // listing is requested against the same moment.
                map.put("requestTime", currentDate);
                map.put("starId", starId);
                map.put("pageNum", "" + pageNum);
                map.put("pageSize", "8");
                jsonString = httpRequest.userRequest(10, map);
                Log.d("获取星球 -- 草场文章", "" + jsonString);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    public void getGrassHttpData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userid = mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", "");
                if ("".equals(userid)) {
                    userid = "0";
                }
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                String date = df.format(new Date());
                // The worker thread writes this for later next-page requests to read.
                currentDate = date;

                HttpRequest httpRequest = new HttpRequest();
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", userid);
                map.put("requestTime", date);
                map.put("starId", starId);
                map.put("pageNum", "" + pageNum);
                map.put("pageSize", "8");
                jsonString = httpRequest.userRequest(10, map);
                Log.d("获取星球 -- 草场文章", "" + jsonString);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    PromptDailog promptDailog; //提示框
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (!"".equals(jsonString)) {
                        GrasslandFragment gf = new GrasslandFragment();
                        // The return value is dropped, so the answer only shows up through what
                        // analysisData adds to myListmap.
                        gf.analysisData(jsonString, false, myListmap);
                        if (myListmap != null) {
                            // The adapter is made once and reused, since it wraps the same list
                            // object on every answer.
                            if (adapter == null) {
                                adapter = new GrassListrHotAdapter(mContext, myListmap);
                            }
                            // Setting the same adapter again makes the list view bind its rows
                            // from the current list contents.
                            star_grass_lv.setAdapter(adapter);
                            Tools.setListViewHeightBasedOnChildren(star_grass_lv);
                        }
                    }
                    break;
            }
            // This runs after every message, so the dialog closes whatever the answer was.
            if (promptDailog != null && promptDailog.isShowing()) {
                promptDailog.dismiss();
            }
        }
    };
    /**
     * This stays null until the first non-empty answer reaches the handler.
     */
    GrassListrHotAdapter adapter;
}
