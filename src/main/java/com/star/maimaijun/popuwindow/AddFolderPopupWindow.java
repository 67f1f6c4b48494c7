/*
 * Shows a bottom popup for creating a new folder: the user types a name, picks a cover image from
 * a grid loaded from the server, and taps create. The type string chooses between two folder
 * kinds, "1" or anything else, and that choice sets the title, the list request and the save
 * request. Each network call runs on its own short-lived thread, stores the raw response in a
 * field and posts a message. The handler, running on the thread that built the popup, then parses
 * that field. The order is fixed: the list fetch fills listMap, a grid tap sets mPosition, and
 * create reads both before saving.
 */
package com.star.maimaijun.popuwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.fragment.adapter.AddFolderAdapter;
import com.star.maimaijun.fragment.person_Fragment.GrowFragment;
import com.star.maimaijun.fragment.person_Fragment.SeedingFragment;
import com.star.maimaijun.tools.MyDailog;
import com.star.maimaijun.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFolderPopupWindow extends PopupWindow implements OnClickListener {
    TextView folder_title;
    ImageButton folder_popu_close;
    EditText input_folder_name;
    GridView select_folder_gv;
    private Button newly_build_btn;
    private View mMenuView;
    Dialog dialog;

    Context mContext;
    /**
     * Raw response of the cover list request. A worker thread writes it, and getFolderData reads
     * it only after the handler receives message 1 or 2.
     */
    String jsonString = "";
    /**
     * Raw response of the save request, read by saveResult after message 3 or 4.
     */
    String saveJsonString = "";
    // 文件夹图片列表
    List<Map<String, String>> listMap;
    // "1"为种草文件夹，否则为长草文件夹
    String myType;
    /**
     * Created on the constructing thread, normally the UI thread, so handleMessage can touch
     * views. The two fetch codes share one parser and the two save codes share one result handler.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: // 获取种草文件夹图片列表
                case 2: // 获取长草文件夹图片列表
                    getFolderData();
                    break;
                case 3: // 保存种草文件夹
                case 4: // 保存长草文件夹
                    saveResult();
                    break;
            }
        }
    };
    /**
     * Index of the chosen cover in listMap. It starts at 0, so tapping create without choosing
     * uses the first cover.
     */
    int mPosition = 0;
    @SuppressWarnings("deprecation")
    public AddFolderPopupWindow(Activity context, String type) {

        super(context);
        myType = type;
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.add_folder_dialog, null);
        folder_title = (TextView) mMenuView.findViewById(R.id.folder_title);
        folder_popu_close = (ImageButton) mMenuView.findViewById(R.id.folder_popu_close);
        input_folder_name = (EditText) mMenuView.findViewById(R.id.input_folder_name);
        select_folder_gv = (GridView) mMenuView.findViewById(R.id.select_folder_gv);
        newly_build_btn = (Button) mMenuView.findViewById(R.id.newly_build_btn);

        // 取消按钮  
        folder_popu_close.setOnClickListener(this);
        // 创建按钮  
        newly_build_btn.setOnClickListener(this);
        // 设置PopupWindow的View  
        this.setContentView(mMenuView);
        // 设置PopupWindow弹出窗体的宽  
        this.setWidth(LayoutParams.MATCH_PARENT);

        // 设置PopupWindow弹出窗体的高  
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击  
        this.setFocusable(true);
        // 设置PopupWindow弹出窗体动画效果  
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明  
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置PopupWindow弹出窗体的背景  
        this.setBackgroundDrawable(dw);

        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框  
        mMenuView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The top of the inner layout marks where the visible dialog starts, and a touch
                // released above it, in the translucent area, closes the popup. Returning true
                // consumes every touch on this view.
                int height = mMenuView.findViewById(R.id.folder_pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        select_folder_gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPosition = position;
                // Every shown item is reset, so only the tapped one shows the chosen icon.
                for (int i = parent.getFirstVisiblePosition(); i <= parent.getLastVisiblePosition(); i++) {
                    try {
                        if (position == i) {
                            ((ImageView) view.findViewById(R.id.add_icon)).setImageResource(
                                    R.drawable.personalcenter_choosefolder_btn_set);
                        } else {
                            ((ImageView) select_folder_gv.getChildAt(i - parent.getFirstVisiblePosition()).findViewById(R.id.add_icon)).setImageResource(
                                    R.drawable.personalcenter_choosefolder_btn_nor);
                        }

                    } catch (NotFoundException e) {
                        e.printStackTrace();
                    }

                }


            }
        });
        // Only "1" selects the first folder kind; any other value takes the second branch.
        if(myType.equals("1")){
            folder_title.setText("新建种草文件夹");
            getGrowGrassfolderList();
        }else{
            folder_title.setText("新建长草文件夹");
            getRoughFolderList();
        }

    }

    public void getGrowGrassfolderList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = new HttpRequest();
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", Tools.getUserId(mContext));

                // Blocks this worker thread until the response arrives. The result is handed over
                // only through the shared field, so message 1 is sent after the assignment.
                jsonString = httpRequest.userRequest(27, map);
                Log.d("获取种草文件夹图片列表", "" + jsonString);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    public void getRoughFolderList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = new HttpRequest();
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", Tools.getUserId(mContext));

                // Same flow as the other list fetch, but with its own request code and message 2,
                // which the handler routes to the same parser.
                jsonString = httpRequest.userRequest(26, map);
                Log.d("获取长草文件夹图片列表", "" + jsonString);
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }).start();
    }

    public void getFolderData(){
        try {
            // Expects an object whose "data" value is an array of objects that each hold saveUrl
            // and showUrl. A missing key throws JSONException, which is caught here, and the grid
            // then gets no new adapter.
            JSONObject jsonObject =new JSONObject(jsonString);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
            listMap = new ArrayList<Map<String, String>>();


            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject jsonObject1 = new JSONObject(""+jsonArray.get(i));

                // saveUrl is later sent as the folder's img field; showUrl is only passed on to
                // the grid adapter.
                map.put("saveUrl", jsonObject1.getString("saveUrl"));
                map.put("showUrl", jsonObject1.getString("showUrl"));


                listMap.add(map);
            }
            AddFolderAdapter addAdapter = new AddFolderAdapter(mContext, listMap);
            select_folder_gv.setAdapter(addAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //按钮点击：关闭或新建文件夹
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.folder_popu_close:
                dismiss();
                break;
            case R.id.newly_build_btn:
                // The name is trimmed, so a name made only of spaces counts as empty and is
                // rejected.
                String foldername = input_folder_name.getText().toString().trim();
                if(foldername.equals("")){
                    Toast.makeText(mContext, "请输入文件夹名称", Toast.LENGTH_LONG).show();
                }else if(listMap == null || mPosition >= listMap.size()){
                    // No cover was loaded, so there is none to create the folder with.
                    Toast.makeText(mContext, "创建失败", Toast.LENGTH_LONG).show();
                }else{
                    // Tapping outside cannot close the progress dialog; saveResult dismisses it
                    // once the save response is handled.
                    dialog = new MyDailog(mContext,"正在创建...");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    String saveUrl = listMap.get(mPosition).get("saveUrl");
                    if(myType.equals("1")){
                        saveGGFolder(saveUrl,foldername);
                    }else{
                        saveRFolder(saveUrl,foldername);
                    }

                }

                break;
        }

    }

    /**
     * Sends the user id, the folder name and the chosen cover's saveUrl, then posts message 3 so
     * the result is read on the handler's thread.
     */
    public void saveGGFolder(final String url,final String folderName){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = new HttpRequest();
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", Tools.getUserId(mContext));
                map.put("name", folderName);
                map.put("remark", "123");
                map.put("img", url);

                saveJsonString = httpRequest.userRequest(28, map);
                Log.d("保存种草文件夹", "" + saveJsonString);
                Message msg = handler.obtainMessage();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Same as saveGGFolder for the other folder kind, but it posts message 4.
     */
    public void saveRFolder(final String url,final String folderName){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = new HttpRequest();
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", Tools.getUserId(mContext));
                map.put("name", folderName);
                map.put("remark", "123");
                map.put("img", url);

                saveJsonString = httpRequest.userRequest(29, map);
                Log.d("保存长草文件夹", "" + saveJsonString);
                Message msg = handler.obtainMessage();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }).start();
    }

    public void saveResult() {
        try {
            JSONObject jsonObject = new JSONObject(saveJsonString);
            // Only a "success" value equal to "true" counts as success; in that case both the
            // progress dialog and the popup close.
            if(jsonObject.getString("success").equals("true")){
                dialog.dismiss();
                dismiss();
                Toast.makeText(mContext, "创建成功", Toast.LENGTH_LONG).show();
                if(myType.equals("1")){
                    SeedingFragment sf = new SeedingFragment();
                    sf.getGrowGrassFolder();
                }else{
                    GrowFragment gf = new GrowFragment();
                    gf.getGrowGrassFolder();
                }
            }else{
                Toast.makeText(mContext, "创建失败", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
            Log.d("文件夹保存结果", "" + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } finally {
            dialog.dismiss();
        }
    }

}
