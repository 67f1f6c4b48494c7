/*
 * Lists the articles of one star, eight per page, and opens ArticleDetails for the tapped row.
 * getGrassHttpData stamps the current time into currentDate and asks request 12 for page pageNum.
 * getMoreGrassHttpData sends the next page with that same stored time, so every page of one
 * listing shares the first page's time. Both threads keep the answer in jsonString and post
 * message 1. The handler passes it with myListmap to GrasslandFragment.analysisData, keeps the
 * list it returns, and shows that list through a new GrassListrHotAdapter.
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
 * 明星 下 关注 界面
 */
public class StarFollowFragment extends Fragment {
    View view;
    Context mContext;
    ListView star_follow_lv;

    public void setStarId(String id) {
        starId = id;
    }

    PromptDailog promptDailog; //提示框

    String starId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.star_follow_layout, null);
        star_follow_lv = (ListView) view.findViewById(R.id.star_follow_lv);
        mContext = getActivity();
        promptDailog = new PromptDailog(mContext);
        promptDailog.show();
        getGrassHttpData();

        star_follow_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), ArticleDetails.class);
                // Map values are Objects here, so the id is turned into text; a missing id becomes
                // "null".
                intent.putExtra("articleid", "" + myListmap.get(position).get("articleId"));
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    String jsonString = "";
    /**
     * This list is handed to analysisData with each answer and replaced by the list it returns.
     */
    List<Map<String, Object>> myListmap = new ArrayList<Map<String, Object>>();

    /**
     * This is the page number sent to the server; it starts at 1 and is raised only by
     * updateMoreArticle.
     */
    public int pageNum = 1;
    /**
     * The first-page request sets this value. It stays empty until that request runs, so a
     * next-page request sent before it carries an empty requestTime.
     */
    public String currentDate = "";

    /**
     * A new list is started and paging restarts at 1, so a refresh rebuilds the listing from its
     * first page; the shown adapter keeps its own list until the answer replaces it.
     */
    public void updateArticle() {
        myListmap = new ArrayList<Map<String, Object>>();
        pageNum = 1;
        getGrassHttpData();
    }

    /**
     * The page is raised before the request: after the first page, pageNum goes from 1 to 2, and
     * page 2 is asked for.
     */
    public void updateMoreArticle() {
        pageNum++;
        getMoreGrassHttpData();
    }

    public void getMoreGrassHttpData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userid = Tools.getUserId(mContext);
                if ("".equals(userid)) {
                    userid = "";
                }
                HttpRequest httpRequest = new HttpRequest();
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", userid);
                map.put("requestTime", currentDate);
                map.put("starId", starId);
                map.put("pageNum", "" + pageNum);
                // The page size is fixed at eight, so the pageNum count lines up with
                // eight-article steps.
                map.put("pageSize", "8");
                jsonString = httpRequest.userRequest(12, map);
                Log.d("星球下 我关注文章", "" + jsonString);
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
                String userid = Tools.getUserId(mContext);
                if ("".equals(userid)) {
                    userid = "";
                }
                // The time is formatted to the second as year-month-day hour:minute:second, and a
                // new formatter is made for each call.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                String date = df.format(new Date());
                // This is written on the worker thread and read later by the next-page thread.
                currentDate = date;

                HttpRequest httpRequest = new HttpRequest();
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", userid);
                map.put("requestTime", date);
                map.put("starId", starId);
                map.put("pageNum", "" + pageNum);
                map.put("pageSize", "8");
                jsonString = httpRequest.userRequest(12, map);
                Log.d("星球下 我关注文章", "" + jsonString);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (!"".equals(jsonString)) {
                        GrasslandFragment gf = new GrasslandFragment();
                        // The returned list replaces the field. If null comes back, no adapter is
                        // set, and myListmap stays null until updateArticle creates a new list.
                        myListmap=gf.analysisData(jsonString, false, myListmap);
                        if (myListmap != null) {
                            // A new adapter is built on every answer and set on the list view.
                            GrassListrHotAdapter adapter = new GrassListrHotAdapter(mContext, myListmap);
                            star_follow_lv.setAdapter(adapter);
                            // The list view's height is set from its rows so every row takes room
                            // in the layout.
                            Tools.setListViewHeightBasedOnChildren(star_follow_lv);
                        }
                    }
                    break;
            }
            // This runs after every message, so the dialog also closes when the answer is empty.
            if (promptDailog != null && promptDailog.isShowing()) {
                promptDailog.dismiss();
            }
        }
    };

}
