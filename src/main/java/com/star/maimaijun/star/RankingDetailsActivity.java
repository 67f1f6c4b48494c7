/*
 * Shows the contribution ranking for one star: the star id from the launching intent picks the
 * banner image, title and medal name, and then a background thread asks the server for the
 * ranking. The worker stores the reply in jsonString and posts message 1 to the handler, which
 * parses it on the UI thread through getData. getData treats the first array entry as the top
 * user, filling the avatar and nickname, and passes every later entry to the grid adapter. The
 * order in onCreate matters: views are injected, then initControl sets starId, then the request
 * thread reads it.
 */
package com.star.maimaijun.star;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.star.adapter.RankingAdapter;
import com.star.maimaijun.util.XutilsLoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 勋章排名
 *
 */
public class RankingDetailsActivity extends Activity {
    /**
     * The annotated fields stay null until ViewUtils.inject runs in onCreate, which therefore
     * comes before initControl touches them.
     */
    @ViewInject(R.id.devote_back_btn)
    ImageButton devote_back_btn;// 返回上一级Activity
    @ViewInject(R.id.devote_img)
    ImageView devote_img;// 图片
    @ViewInject(R.id.devote_title)
    TextView devote_title;// 标题
    @ViewInject(R.id.medal_name)
    TextView medal_name;// 勋章名称
    @ViewInject(R.id.user_medal_pic)
    ImageView user_medal_pic;// 第一名头像
    @ViewInject(R.id.user_medal_name)
    TextView user_medal_name;// 第一名昵称

    // GridView控件
    @ViewInject(R.id.medal_gridview)
    GridView medal_gridview;

    String jsonString;// 服务器返回的json字符串
    /**
     * Written by initControl on the UI thread and read by the request thread, so it has to be set
     * before getRankingData starts.
     */
    String starId;// 星球id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_details);
        ViewUtils.inject(this);// 初始化view
        // 初始化控件
        initControl();
        // 获取勋章排名数据
        getRankingData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
    }

    /**
     * 初始化控件
     */
    public void initControl() {
        // 返回上一级Activity
        devote_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭这个Activity
                finish();

            }
        });

        // 获取上一级传递来的数据
        Bundle bundle = getIntent().getExtras();
        // 获取id
        starId = bundle.getString("starId");
        // 根据id给初始化显示界面
        switch (Integer.parseInt(starId)) {
            // Ids outside 2 to 6 match no case, leaving the layout's default image and texts.
            case 2:
                // 勋章背景图
                devote_img.setImageResource(R.drawable.star_eat_rankinglist_pic);
                // 标题
                devote_title.setText("吃货星贡献榜");
                // 勋章名称
                medal_name.setText("吃货勋章");
                break;
            case 3:
                // 勋章背景图
                devote_img.setImageResource(R.drawable.star_beauty_rankinglist_pic);
                // 标题
                devote_title.setText("美妆星贡献榜");
                // 勋章名称
                medal_name.setText("美妆勋章");
                break;
            case 4:
                // 勋章背景图
                devote_img.setImageResource(R.drawable.star_welfare_rankinglist_pic);
                // 标题
                devote_title.setText("百宝星贡献榜");
                // 勋章名称
                medal_name.setText("百宝勋章");
                break;
            case 5:
                // 勋章背景图
                devote_img.setImageResource(R.drawable.star_brainhole_rankinglist_pic);
                // 标题
                devote_title.setText("黑洞星贡献榜");
                // 勋章名称
                medal_name.setText("黑洞勋章");
                break;
            case 6:
                // 勋章背景图
                devote_img.setImageResource(R.drawable.star_skincare_rankinglist_pic);
                // 标题
                devote_title.setText("护肤星贡献榜");
                // 勋章名称
                medal_name.setText("护肤勋章");
                break;
        }
    }

    /**
     * 获取勋章排名数据
     */
    public void getRankingData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 创建HttpRequest请求对象
                HttpRequest httpRequest = new HttpRequest();
                // 创建Map集合，存放请求参数，key值必须是服务器所要求的
                Map<String, String> map = new HashMap<String, String>();
                // 放入星球id
                map.put("starId", starId);
                // 调用客户端请求方法
                jsonString = httpRequest.userRequest(14, map);
                // Appending "" turns a null reply into the text "null" for the log line.
                Log.d("勋章排名", jsonString + "");
                // 告诉Handler，取出msg，进行处理
                Message msg = handler.obtainMessage();
                msg.what = 1;// 标识
                handler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * Expects an object whose data field holds an array of entries, each with img, nickname and
     * userId. Entry 0 goes into myMap for the top-user views, and entries from 1 on become the
     * adapter's list, so a four-entry array gives one featured user and three grid cells. A
     * missing key or malformed text raises JSONException before the adapter is set, leaving the
     * views unchanged.
     */
    public void getData(String jsonString) {
        try {
            JSONObject obj = new JSONObject(jsonString);
            String jsStr = obj.getString("data");// 获取data
            JSONArray jsonArray = new JSONArray(jsStr);
            // 循环服务器端返回的json格式数据
            List<Map<String, String>> listmap = new ArrayList<Map<String, String>>();
            Map<String, String> myMap = new HashMap<String, String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (i == 0) {
                    // Each element is turned back into text with "" + and parsed again as an
                    // object.
                    JSONObject jsonObject = new JSONObject("" + jsonArray.get(0));// 一条消息
                    myMap.put("img", jsonObject.getString("img"));
                    myMap.put("nickname", jsonObject.getString("nickname"));
                    myMap.put("userId", jsonObject.getString("userId"));
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject jsonObject = new JSONObject("" + jsonArray.get(i));// 一条消息
                    map.put("img", jsonObject.getString("img"));
                    map.put("nickname", jsonObject.getString("nickname"));
                    map.put("userId", jsonObject.getString("userId"));
                    listmap.add(map);
                }
            }
            // 适配器,数据
            RankingAdapter ra = new RankingAdapter(this, listmap, "2");
            medal_gridview.setAdapter(ra);
            // With an empty array myMap stays empty, so the concatenation hands both the image
            // loader and the nickname view the text "null".
            XutilsLoadImage.loadImage(this, user_medal_pic, "" + myMap.get("img"));
            user_medal_name.setText("" + myMap.get("nickname"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This handler is built while the activity is constructed on the main thread, so handleMessage
     * runs where views may be updated.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Only the empty string is filtered here; any other reply goes to getData,
                    // whose catch absorbs JSON parse failures.
                    if (!"".equals(jsonString)) {
                        // 解析服务器数据
                        getData(jsonString);
                    }
                    break;
            }
        }

    };

}
