/*
 * Shows one star's categories in a grid and opens StarClassArticleList for the tapped category.
 * onCreateView shows a progress dialog and starts getClassHttpData, which runs request 13 for
 * starId on a worker thread, keeps the raw answer in jsonString and posts message 1. The handler
 * then parses that string with analysisData, puts the result behind a new StarGridAdapter, sizes
 * the grid to its cells and closes the dialog. setStarId has to be called before onCreateView,
 * because the first request starts there.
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
import android.widget.GridView;

import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.star.StarClassArticleList;
import com.star.maimaijun.star.adapter.StarGridAdapter;
import com.star.maimaijun.tools.PromptDailog;
import com.star.maimaijun.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 明星 下 分类 界面
 */
public class StarClassFragment extends Fragment {
    View view;
    GridView class_gv;
    Context mContext;
    PromptDailog promptDailog; //提示框

    public void setStarId(String id) {
        starId = id;
    }

    /**
     * If setStarId was never called, this empty string is what the request sends as starId.
     */
    String starId = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.star_class_layout, null);
        class_gv = (GridView) view.findViewById(R.id.class_gv);
        mContext = getActivity();
        promptDailog = new PromptDailog(mContext);
        promptDailog.show();
        getClassHttpData();

        class_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index is the grid position, which matches myListMap because the adapter is
                // built over that same list.
                String starId = myListMap.get(i).get("starId");
                String starCategoryId = myListMap.get(i).get("starCategoryId");
                String name = myListMap.get(i).get("name");

                Intent intent = new Intent(getActivity(), StarClassArticleList.class);
                intent.putExtra("starId", starId);
                intent.putExtra("name", name);
                intent.putExtra("starCategoryId", starCategoryId);

                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * The worker thread writes this string and the handler reads it after message 1, so the
     * message orders the write before the read.
     */
    String jsonString = "";

    List<Map<String, String>> myListMap;

    /**
     * The request is repeated without showing the dialog again; the handler's dismiss is skipped
     * when the dialog is not showing.
     */
    public void updateClass() {
        getClassHttpData();
    }

    public void getClassHttpData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = new HttpRequest();
                Map<String, String> map = new HashMap<String, String>();
                map.put("starId", starId);
                // The request blocks, which is why it runs on this thread rather than the UI
                // thread.
                jsonString = httpRequest.userRequest(13, map);
                Log.d("星球下分类", "" + jsonString);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * A Handler built without a looper attaches to the looper of the thread that creates the
     * fragment, and the grid updates run on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An empty answer leaves the grid as it was, but the dialog below still
                    // closes.
                    if (!"".equals(jsonString)) {
                        myListMap = analysisData();
                        if (myListMap != null) {
                            StarGridAdapter sga = new StarGridAdapter(mContext, myListMap);
                            class_gv.setAdapter(sga);
                            // The grid's height is set from its cells so all rows take room in the
                            // layout.
                            Tools.setGridviewHeightBasedOnChildren(class_gv);
                        }
                    }
                    break;
            }
            // This runs after every message, so the dialog closes for empty and unparsable answers
            // too.
            if (promptDailog != null && promptDailog.isShowing()) {
                promptDailog.dismiss();
            }
        }
    };

    /**
     * Expects an object whose "data" value is an array of objects, each holding all five keys; an
     * empty array gives an empty list. Any bad JSON or missing key throws JSONException, and the
     * whole result becomes null, so the handler keeps the old grid.
     */
    public List<Map<String, String>> analysisData() {
        List<Map<String, String>> list;
        try {
            JSONObject json = new JSONObject(jsonString); //解析json对象
            String data = json.getString("data");

            JSONArray array = new JSONArray(data);//解析json数组
            list = new ArrayList<Map<String, String>>();


            for (int i = 0; i < array.length(); i++) {
                // Each element is turned back into text and parsed again as an object.
                JSONObject jString = new JSONObject("" + array.get(i));
                Map<String, String> jsonMap = new HashMap<String, String>();
                jsonMap.put("starId", jString.getString("starId"));
                jsonMap.put("img", jString.getString("img"));
                jsonMap.put("name", jString.getString("name"));
                jsonMap.put("starCategoryId", jString.getString("starCategoryId"));
                jsonMap.put("sort", jString.getString("sort"));


                list.add(jsonMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }
}
