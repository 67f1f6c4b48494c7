/*
 * Shows the bottom sheet that finishes publishing: the user picks one of five top-level categories
 * and a sub-category, then sends the article. initControl wires the views. Each category tap
 * resets the labels, sets type and starID, and calls SecondClass, which fetches the sub-categories
 * on a worker thread. Workers store replies in the shared jsonString and post to handler. Code 2
 * fills the grid and presets sonStarID to the first entry, while code 3 handles the publish reply.
 * The publish button builds the article map from starID, sonStarID and mListMap, and
 * publishedArticle sends it together with mBitListMap. A tap above pop_layout closes the window.
 */
package com.star.maimaijun.popuwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.fragment.adapter.SecondClassAdapter;
import com.star.maimaijun.tools.MyDailog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表界面下面的PopupWindow
 */
public class PublishNextPopupWindow extends PopupWindow implements View.OnClickListener {
    private View mMenuView;
    GridView two_class_gv;
    Context mContext;
    Button publish_btn;//发表
    private ImageButton close_icon;//关闭
    ImageButton
            meizhuang_star,//美妆
            hufu_star,//护肤
            chihuo_star,//吃货
            baibao_star,//百宝
            heidong_star;//黑洞
    //明星字体
    TextView meizhuang_txt,
            hufu_txt,
            chihuo_txt,
    baibao_txt,
    heidong_txt;

    /**
     * Set in onClick alongside starID, running "1" to "5" in button order. It is public so callers
     * can read it.
     */
    public String type="1";//初始为美妆
    List<Map<String, Object>> mListMap;
    List<Map<String, String>> mBitListMap;
    /**
     * The initial "3" matches the default category and the SecondClass("3") call in the
     * constructor.
     */
    String starID = "3";//明星ID
    /**
     * Sub-categories from the latest reply; grid positions index into it.
     */
    List<Map<String, String>> listMap;
    /**
     * Both the sub-category and the publish requests write this one field. Each handler case reads
     * whatever it holds when its message is handled.
     */
    String jsonString;
    String userid;
    /**
     * Sent as "starCategoryId". The default "7" is used only until a sub-category reply with
     * entries arrives.
     */
    String sonStarID = "7";//二级明星成员ID
    /**
     * A new progress dialog is created on each publish tap.
     */
    Dialog dialog;
    /**
     * Static, so every instance shares it. This class sets it to "true" after a successful
     * publish; the form sets it back once it has cleared itself.
     */
    public static String isPublish = "false";

    public PublishNextPopupWindow(Activity context, List<Map<String, Object>> listmap, List<Map<String, String>> bitListMap) {
        super(context);
        mBitListMap = bitListMap;
        mListMap = listmap;
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.publish_next_layout, null);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // On ACTION_UP, a touch whose y lies above the top of pop_layout (the dimmed area) closes
        // the window. Returning true consumes every touch on the root view.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        initControl();
        // Loads the sub-categories for starID "3" so that the grid matches the default selection.
        SecondClass("3");
    }

    public void initControl() {
        two_class_gv = (GridView) mMenuView.findViewById(R.id.two_class_gv);//二级明星
        publish_btn = (Button) mMenuView.findViewById(R.id.publish_btn);//发表
        close_icon = (ImageButton) mMenuView.findViewById(R.id.close_icon);//关闭
        meizhuang_star = (ImageButton) mMenuView.findViewById(R.id.meizhuang_star);//美妆
        hufu_star = (ImageButton) mMenuView.findViewById(R.id.hufu_star);//护肤
        chihuo_star = (ImageButton) mMenuView.findViewById(R.id.chihuo_star);//吃货
        baibao_star = (ImageButton) mMenuView.findViewById(R.id.baibao_star);//百宝
        heidong_star = (ImageButton) mMenuView.findViewById(R.id.heidong_star);//黑洞
        meizhuang_txt = (TextView) mMenuView.findViewById(R.id.meizhuang_txt);
        hufu_txt = (TextView) mMenuView.findViewById(R.id.hufu_txt);
        chihuo_txt = (TextView) mMenuView.findViewById(R.id.chihuo_txt);
        baibao_txt = (TextView) mMenuView.findViewById(R.id.baibao_txt);
        heidong_txt = (TextView) mMenuView.findViewById(R.id.heidong_txt);

        meizhuang_star.setOnClickListener(this);
        hufu_star.setOnClickListener(this);
        chihuo_star.setOnClickListener(this);
        baibao_star.setOnClickListener(this);
        heidong_star.setOnClickListener(this);
        close_icon.setOnClickListener(this);
        publish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog is dismissed in handler case 3, on every reply.
                dialog = new MyDailog(mContext, "正在发布...");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                Map<String, Object> mapObj = new HashMap<String, Object>();
                SharedPreferences settings = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                // Missing ids give "". The value is kept in the field because publishedArticle
                // reads it again on its worker thread.
                userid = settings.getString("userid", "");
                mapObj.put("starCategoryId", sonStarID);
                mapObj.put("starId", starID);
                // The caller's list goes in as it stands at tap time.
                mapObj.put("userArticleDetailList", mListMap);
                mapObj.put("userId ", userid);
                Log.d("所有集合", "" + mapObj);
                publishedArticle(mapObj);
            }
        });
        two_class_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                //                多次点击
                for (int i = parent.getFirstVisiblePosition(); i <= parent.getLastVisiblePosition(); i++) {
                    try {
                        if (position == i) {
                            View myView = two_class_gv.getChildAt(position - parent.getFirstVisiblePosition());
                            ImageView label_back = (ImageView) myView.findViewById(R.id.label_back);
                            TextView label_name = (TextView) myView.findViewById(R.id.label_name);
                            label_name.setTextColor(mContext.getResources().getColor(R.color.white));
                            label_back.setImageResource(R.drawable.release_classificationpink_btn_set);
                        } else {
                            View myView = two_class_gv.getChildAt(i - parent.getFirstVisiblePosition());
                            ImageView label_back = (ImageView) myView.findViewById(R.id.label_back);
                            TextView label_name = (TextView) myView.findViewById(R.id.label_name);
                            label_name.setTextColor(mContext.getResources().getColor(R.color.star_txt_color_state_1));
                            label_back.setImageResource(R.drawable.release_classificationpink_btn_nor);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // The tapped position indexes listMap, which backs the grid's adapter.
                sonStarID = listMap.get(position).get("starCategoryId");
                ImageView label_back = (ImageView) view.findViewById(R.id.label_back);

                label_back.setImageResource(R.drawable.release_classificationpink_btn_set);
            }
        });

    }

    //二级分类
    public void SecondClass(final String startid) {

        // Each call starts its own thread, and replies are handled in arrival order, so the last
        // one handled decides the grid.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = new HttpRequest();
                Map<String, String> map = new HashMap<String, String>();
                map.put("starId", startid);
                // Request code 5 with the chosen starId.
                jsonString = httpRequest.userRequest(5, map);
                Log.d("获取二级分类", "" + jsonString);
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }).start();
    }



    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 2:
                    // An empty reply is ignored, and the grid keeps its previous content.
                    if(!"".equals(jsonString)) {
                        getSecondClassData(jsonString);
                    }
                    break;
                case 3://発表
                    dialog.dismiss();
                    // An empty or unparsable reply shows the generic failure toast. A parsed reply
                    // without "true" shows the reply's "message".
                    if(!"".equals(jsonString)){
                        try {
                            JSONObject jsonObject1=new JSONObject(jsonString);
                            // On success the flag is set, the window closes, and the listener runs
                            // last.
                            if(jsonObject1.getString("success").equals("true")){
                                isPublish="true";
                                Toast.makeText(mContext,"发布成功！",Toast.LENGTH_LONG).show();
                                dismiss();
                                if(listener!=null)
                                listener.completeAction();
                            }else{
                                // If "message" is absent, getString throws, and the catch below
                                // shows the generic failure toast instead.
                                Toast.makeText(mContext,jsonObject1.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext,"发布失败",Toast.LENGTH_LONG).show();
                        }
                }else{
                    Toast.makeText(mContext,"发布失败",Toast.LENGTH_LONG).show();
                }
                    break;
                default:
                    break;
            }
        }
    };

    //获取二级分类数据
    public void getSecondClassData(String mJsonString) {
        // Expects {"data":[{"name":..,"starCategoryId":..}]}. For example, one entry with
        // starCategoryId "8" makes listMap size 1 and sets sonStarID to "8".
        try {
            JSONObject json = new JSONObject(mJsonString);
            String jsStr = json.getString("data");
            JSONArray jsonArray = new JSONArray(jsStr);
            listMap = new ArrayList<Map<String, String>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                Map<String, String> map = new HashMap<String, String>();
                String name = jsonObject.getString("name");
                String starCategoryId = jsonObject.getString("starCategoryId");
                map.put("name", name);
                map.put("starCategoryId", starCategoryId);
                listMap.add(map);
            }
            // Presets the first sub-category so that publishing without a grid tap still sends a
            // valid id from this reply.
            if (listMap.size() > 0)
                sonStarID = listMap.get(0).get("starCategoryId");
            // A new adapter replaces the old one on every reply.
            SecondClassAdapter sca = new SecondClassAdapter(mContext, listMap);
            two_class_gv.setAdapter(sca);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // All five labels are reset first, then the switch recolours only the tapped one.
        updateStarFontsColor();
        switch (view.getId()) {
            // Closing also falls through to SecondClass(starID) below, which refetches the current
            // category after the window is dismissed.
            case R.id.close_icon:
                dismiss();
                break;
            case R.id.meizhuang_star:
                type="1";
                starID = "3";
                meizhuang_txt.setTextColor(mContext.getResources().getColor(R.color.star_txt_color_state_1));
                break;
            case R.id.hufu_star:
                // The type values follow button order, while the starID values do not, for example
                // "2" and "6" here.
                type="2";
                starID = "6";
                hufu_txt.setTextColor(mContext.getResources().getColor(R.color.star_txt_color_state_1));
                break;
            case R.id.chihuo_star:
                type="3";
                starID = "2";
                chihuo_txt.setTextColor(mContext.getResources().getColor(R.color.star_txt_color_state_1));
                break;
            case R.id.baibao_star:
                type="4";
                starID = "4";
                baibao_txt.setTextColor(mContext.getResources().getColor(R.color.star_txt_color_state_1));
                break;
            case R.id.heidong_star:
                type="5";
                starID = "5";
                heidong_txt.setTextColor(mContext.getResources().getColor(R.color.star_txt_color_state_1));
                break;
            default:
                break;
        }
        // Runs for every id in the switch, so each category tap replaces the grid's content.
        SecondClass(starID);
    }

    //重置明星字体颜色
    public void updateStarFontsColor() {
        meizhuang_txt.setTextColor(mContext.getResources().getColor(R.color.star_txt_color_state_2));
        hufu_txt.setTextColor(mContext.getResources().getColor(R.color.star_txt_color_state_2));
        chihuo_txt.setTextColor(mContext.getResources().getColor(R.color.star_txt_color_state_2));
        baibao_txt.setTextColor(mContext.getResources().getColor(R.color.star_txt_color_state_2));
        heidong_txt.setTextColor(mContext.getResources().getColor(R.color.star_txt_color_state_2));
    }

    //发表文章
    public void publishedArticle(final Map<String, Object> mapObj) {
        // Puts mBitListMap under "uploadFile", the article map under "articleJson" and the user id
        // into the request. It sends them through HttpRequest.publishedArticle on a worker thread
        // and posts code 3.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = new HttpRequest();
                Map<String, Object> httpMap = new HashMap<String, Object>();
                httpMap.put("uploadFile", mBitListMap);
                httpMap.put("articleJson", mapObj);
                httpMap.put("userId", userid);
                try {
                    jsonString = httpRequest.publishedArticle(httpMap);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.d("发表文章", "" + jsonString);
                Message msg = handler.obtainMessage();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Called only after a successful publish, once isPublish is set and the window has been
     * dismissed.
     */
    private OnCompleteListener listener;

    public void setOnCompleteListener(OnCompleteListener listener){
        this.listener=listener;
    }
    public interface OnCompleteListener{
        void completeAction();
    }
}
