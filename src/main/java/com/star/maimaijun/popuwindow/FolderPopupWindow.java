/*
 * Shows a bottom sheet listing the user's folders, lets the user pick one, and submits the article
 * to that folder. The constructor inflates the layout, injects the list and button, starts a
 * background fetch of the folders and wires the click listeners. Each worker thread stores its raw
 * JSON reply in a field and posts a message code to handler, which was created on the constructing
 * thread. Code 1 builds the folder list and adapter. Code 2 checks the submit reply and shows a
 * dialog. Code 3, posted about 1500 ms later by dingshi, closes that dialog, marks the item at
 * positon in the caller's list, and calls the listener. detailListId carries the chosen folder
 * from the list to the submit request.
 */
package com.star.maimaijun.popuwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.tools.RoughDialog;
import com.star.maimaijun.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择文件夹的PopupWindow
 */
public class FolderPopupWindow extends PopupWindow {
    /**
     * Root view inflated from folder_dialog; ViewUtils.inject fills folderList and fulfil_btn from
     * it.
     */
    private View mMenuView;
    @ViewInject(R.id.folder_list)
    ListView folderList;
    @ViewInject(R.id.fulfil_btn)
    Button fulfil_btn;
    FolderAdapter fa;
    /**
     * Raw folder reply, written by the worker in getFolder and read in handler case 1.
     */
    String jsonString="";
    /**
     * Raw submit reply, written by the worker in roughRequest and read in handler case 2.
     */
    String jsonString2="";
    Dialog roughDialog;//长草
    Context mContext;
    String mArticleId;
    String mAuthorId;
    /**
     * Chosen folder id. It is null until case 1 presets it or the user taps a row, and
     * roughRequest sends whatever it holds at that moment.
     */
    String detailListId;
    /**
     * Parsed folders, each map holding "name" and "detailListId". The order matches the list rows,
     * so a tap index maps straight to an entry.
     */
    List<Map<String,String>> mList;
    /**
     * Caller's list. Case 3 writes "isLike" and "likeNum" into the entry at positon, and the
     * caller sees the change through this same list.
     */
    List<Map<String,Object>> mListMap;
    int positon=0;
    ImageView mRoughIcon;
    TextView mRoughCount;
    public FolderPopupWindow(Activity context, String articleId, String authorId,ImageView roughIcon,TextView roughCount,int index,List<Map<String,Object>> listmap) {
        super(context);
        mArticleId=articleId;
        mAuthorId=authorId;
        mContext=context;
        mRoughIcon=roughIcon;
        mRoughCount=roughCount;
        positon=index;
        mListMap=listmap;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// ViewUtils.inject must run before initList, because initList calls methods on the
		// injected folderList and fulfil_btn.
		mMenuView = inflater.inflate(R.layout.folder_dialog, null);
        ViewUtils.inject(this,mMenuView);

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
        // Returns at once; the list stays empty until the reply reaches handler case 1.
        getFolder();
        initList();
	}
	public void initList(){
        // Rows exist only after case 1 has set the adapter, so fa and mList are filled by the time
        // a tap arrives here.
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("点击  ","点击的是第"+i+"  个");
                fa.setSelectedPosition(i);
                // Invalidating redraws every row, so the old choice loses its highlight and the
                // new one gains it.
                fa.notifyDataSetInvalidated();
                detailListId=mList.get(i).get("detailListId");
            }
        });
        fulfil_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roughRequest();
            }
        });
    }
    //获取文件夹列表
    public void getFolder(){
        // The network call runs off the main thread, and the reply is handed to handler as code 1
        // so that views are touched only there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest=new HttpRequest();
                Map<String,String> map=new HashMap<String,String>();
                map.put("userId", Tools.getUserId(mContext));

                // Request code 22 with the current user id; the reply string replaces jsonString.
                jsonString=httpRequest.userRequest(22,map);
                Log.d("获取文件夹列表",""+jsonString);
                Message msg=handler.obtainMessage();
                msg.what=1;
                handler.sendMessage(msg);
            }
        }).start();
    }
    public void roughRequest(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest=new HttpRequest();
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId",Tools.getUserId(mContext));
                map.put("articleId", mArticleId);
                map.put("authorId",mAuthorId);
                map.put("detailListId",detailListId);
                // Request code 23 with user, article, author and folder ids.
                jsonString2=httpRequest.userRequest(23, map);
                Log.d("长草请求",""+jsonString2);
                Message msg=handler.obtainMessage();
                msg.what=2;
                handler.sendMessage(msg);
            }
        }).start();

    }
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    try {
                        JSONObject jsonObject=new JSONObject(jsonString);
                        // "data" holds the folder array, and each element is re-parsed from its
                        // string form. Example: {"data":[{"name":"A","detailListId":"9"}]} gives
                        // one map, name=A and detailListId=9, and detailListId becomes "9".
                        JSONArray jsonArray=new JSONArray(jsonObject.getString("data"));
                        mList=new ArrayList<Map<String, String>>();
                        for(int i=0;i<jsonArray.length();i++){
                            Map<String,String> map=new HashMap<String,String>();
                            JSONObject jsonObject1=new JSONObject(jsonArray.get(i)+"");
                            map.put("name",jsonObject1.getString("name"));
                            map.put("detailListId",jsonObject1.getString("detailListId"));
                            mList.add(map);
                        }
                        fa=new FolderAdapter(mContext,mList);
                        folderList.setAdapter(fa);
                        // Presets the first folder so that submit works without a tap; this
                        // matches the adapter's initial selectedPosition of 0.
                        if(mList!=null&&mList.size()>0)
                            detailListId=mList.get(0).get("detailListId");
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and no new adapter is set.
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        JSONObject jsonObject=new JSONObject(jsonString2);
                        // Only the string "true" counts as success. Any other value leaves the
                        // window open and shows no message.
                        if(jsonObject.getString("success").equals("true")){
                            // The window closes first, then dingshi starts the delay, then the
                            // dialog is shown; about 1500 ms later case 3 closes the dialog.
                            dismiss();
                            dingshi();
                            roughDialog=new RoughDialog(mContext);
                            roughDialog.setCanceledOnTouchOutside(false);
                            roughDialog.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // Reached only through dingshi, which is started only after a successful
                    // submit, so roughDialog has been created by this point.
                    roughDialog.dismiss();
                    mRoughIcon.setImageResource(R.drawable.maimaihall_rough_btn_set);
                    String count =mRoughCount.getText().toString();
                    // The visible count is parsed and incremented, so "12" becomes 13 and is
                    // stored as "13". Text that is not a plain integer throws
                    // NumberFormatException here.
                    int mCount= Integer.parseInt(count);
                    mCount+=1;
                    count=mCount+"";
                    mListMap.get(positon).put("isLike","1");
                    mListMap.get(positon).put("likeNum",count+"");
                    // Called last, after the shared list holds the new values, so the caller can
                    // refresh from it.
                    if(listener!=null)
                        listener.completeAction();
                    break;
                default:break;
            }
        }
    };
    private OnCompleteListener listener;

    public void setOnCompleteListener(OnCompleteListener listener){
        this.listener=listener;
    }
    public interface OnCompleteListener{
        void completeAction();
    }
    /**
     * Sleeps 1500 ms on a new thread, then posts code 3. An interrupt skips the message.
     */
    public void  dingshi(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                    Message msg=handler.obtainMessage();
                    msg.what=3;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    //适配器
    class FolderAdapter extends BaseAdapter{
        /**
         * Starts at 0 to match the detailListId preset in case 1.
         */
        private  int selectedPosition = 0;
        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }
        Context mContext;
        LayoutInflater inflater;
        List<Map<String,String>> mList;
        public FolderAdapter(Context context, List<Map<String,String>> list){
            this.mContext=context;
            this.mList=list;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            View view;
            ViewHolder holder;
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.folder_layout_item, null);
                holder.folder_bg = (RelativeLayout) view.findViewById(R.id.folder_bg);
                holder.folder_name=(TextView)view.findViewById(R.id.folder_name);
                view.setTag(holder);
            }
            String name=mList.get(i).get("name");
            String s=mList.get(i).get("detailListId");
            holder.folder_name.setText(name);
            if(selectedPosition==i){//选中
                holder.folder_bg.setBackgroundResource(R.drawable.common_choosefolder_btn_set);
                holder.folder_name.setTextColor(mContext.getResources().getColor(R.color.white));
            }else {
                holder.folder_bg.setBackgroundResource(R.drawable.common_choosefolder_btn_nor);
                holder.folder_name.setTextColor(mContext.getResources().getColor(R.color.jin));
            }
            return view;
        }
    }
    /**
     * Caches the two row views so getView skips findViewById on recycled rows.
     */
    static class ViewHolder{
        RelativeLayout folder_bg;
        TextView folder_name;
    }

}
