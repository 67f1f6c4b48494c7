/*
 * Shows the signed-in user's comment messages in a list. From it the user can open the related
 * article, delete a comment through a long-press popup, or reply through an input bar. Network
 * calls run on short-lived threads that store the raw response in a field and post a numbered
 * message to handler, which parses it on the main thread: 1 fills the list, 2 handles a reply
 * result and 3 handles a delete result. The reply target is held in static fields set by
 * showInputBox and read by replyComment, so showInputBox must run before a reply is sent.
 */
package com.star.maimaijun.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.activity.H5Activity.ArticleDetails;
import com.star.maimaijun.message.adapter.CommentAdapter;
import com.star.maimaijun.tools.PromptDailog;
import com.star.maimaijun.tools.Tools;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论界面
 *
 */
public class CommentActivity extends Activity {
	
	@ViewInject(R.id.comment_back_btn)
	ImageButton comment_back_btn;
	@ViewInject(R.id.comment_lv)
	ListView comment_lv;
	
	/**
	 * Rows parsed from the list response, one map per comment keyed by the JSON field names; null
	 * until the first response is parsed, and shared with the adapter so a removal here shows
	 * after notifyDataSetChanged.
	 */
	List<Map<String,String>> commentListMap;
	/**
	 * Raw response text written by both the list fetch and the reply thread; the handler's message
	 * number tells which of the two it holds.
	 */
	String jsonString="";
	
	/**
	 * Found by findViewById in onCreate rather than injected; hidden again after a successful
	 * reply.
	 */
	static LinearLayout reply_ll;
	@ViewInject(R.id.reply_user_nickname)
	static TextView reply_user_nickname;
	@ViewInject(R.id.reply_context)
	static EditText reply_context;
	@ViewInject(R.id.reply_btn)
	static Button reply_btn;
	
	CommentAdapter commentAdapter;
	PromptDailog promptDailog;
	
	/**
	 * Reply target set by showInputBox and sent by replyComment; null until showInputBox has run.
	 */
	static String mReplyUserIds,mAuthorNickname,mArticleid,mCommentId;
	static Context mContext;
	
	PopupWindow popupWindow;
	/**
	 * True from when showPopUp puts the popup on screen until it is dismissed; item clicks are
	 * ignored meanwhile.
	 */
	boolean isShow=false;  //判断弹窗状态
	
	/**
	 * Row index saved by deleteItem so the handler knows which row to drop once the delete
	 * response arrives.
	 */
	int position=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		
		mContext=CommentActivity.this;
		// Injection must come before initControl, which attaches listeners to the injected views.
		ViewUtils.inject(this);
		reply_ll=(LinearLayout)findViewById(R.id.reply_ll);//找到回复输入框的布局
		promptDailog=new PromptDailog(CommentActivity.this);
		// Dismissed at the end of handleMessage, so it stays up until the first server response
		// has been handled.
		promptDailog.show();
		
		initControl();
		commentData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	};
	/**
	 * 初始化控件
	 */
	public void initControl(){
		comment_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentActivity.this.finish();
			}
		});
		//回复评论
		reply_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means input of only spaces counts as empty and shows the prompt instead
				// of sending.
				String context=reply_context.getText().toString().trim();
				if(!context.equals("")){
					replyComment(context);
				}else{
					Toast.makeText(CommentActivity.this, "请输入回复内容", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		//条目点击事件
		comment_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Skipped while the delete popup is open; otherwise opens the article whose id
				// came from the row's articleId field.
				if(isShow==false){
					String articleId= commentListMap.get(position).get("articleId");
					Intent intent=new Intent(CommentActivity.this,ArticleDetails.class);
					intent.putExtra("articleid",articleId);
					startActivity(intent);
				}
			}
		});
		
		//长按点击事件
		comment_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int index, long id) {
				// 子视图下标需减去第一个可见条目的位置
				LinearLayout relativeLayout = (LinearLayout)comment_lv.getChildAt(index - comment_lv.getFirstVisiblePosition()).findViewById(R.id.comment_ll);
				showPopUp(relativeLayout,index);
				
				// The event is left unconsumed; the isShow flag is what keeps onItemClick from
				// acting while the popup shows.
				return false;
			}
		});
		
	}
	
	/**
	 * 弹出弹窗
	 */
	public void showPopUp(View v,final int position){
		LinearLayout layout = new LinearLayout(CommentActivity.this);
		View view= LayoutInflater.from(CommentActivity.this).inflate(R.layout.delete_item_popu, null);
		layout.addView(view);
		// Fixed 120 by 120 pixel popup; setting a background drawable together with
		// setOutsideTouchable lets a touch outside dismiss it.
		popupWindow = new PopupWindow(layout, 120, 120);
		popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        WindowManager  wm = (WindowManager)this.getSystemService(this.WINDOW_SERVICE);  
        int screenWidth = wm.getDefaultDisplay().getWidth();//获取屏幕宽度
        int[] location=new int[2];
        v.getLocationOnScreen(location);
        int y=location [1];
        //showAtLocation设置的参数：父view、对齐方式、x、y，就是以父view的左上角为基准，点x、y作为popupWindow显示位置的左上角；
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, screenWidth/2-popupWindow.getWidth()/2,y-popupWindow.getHeight());
        
        // position is captured as final, so the click deletes the row that was long-pressed.
        Button delete_btn=(Button)view.findViewById(R.id.delete_btn);
        //删除按钮绑定点击事件
        delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(CommentActivity.this, "删除", Toast.LENGTH_LONG).show();
				deleteItem(position);
			}
		});
        
        //让弹窗消失时，对isShow进行从新赋值
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isShow=false;
			}
		});
        
        // Checked after showAtLocation, so isShow becomes true once the popup is on screen and
        // goes back to false through the dismiss listener.
        if (popupWindow.isShowing()) {
        	isShow=true;
		}
	}
	
	String deleteJonsString="";
	/**
	 * 条目弹窗删除按钮点击事件
	 */
	public void deleteItem(int index){
		
		// Saved before the request because the handler removes this index when the delete
		// succeeds.
		position=index;
		String messageId= commentListMap.get(index).get("commentMessageId");
		
		deleteComment(messageId);
	}
	
	
		/**
		 * 删除单个评论
		 */
		public void deleteComment(final String messageId){
			// Runs the blocking request off the main thread, stores the reply in deleteJonsString
			// and signals message 3; userId is read through mContext, set in onCreate.
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					HttpRequest httpRequest=new HttpRequest();
					Map<String, String> map=new HashMap<>();
					map.put("userId", Tools.getUserId(mContext));
					map.put("commentMessageId",messageId);
					deleteJonsString= httpRequest.userRequest(40, map);
					Log.d("删除评论", ""+deleteJonsString);
					Message msg=handler.obtainMessage();
					msg.what=3;
					handler.sendMessage(msg);
				}
			}).start();
		}
	
	
	/**
	 * 获取评论
	 */
	public void commentData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// The request time is the device's local time formatted to the second; the call
				// asks for page 1 with page size 8.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				String date=df.format(new Date());
				
				
				HttpRequest httpRequest=new HttpRequest();
				Map<String, String> map=new HashMap<>();
				map.put("userId", Tools.getUserId(CommentActivity.this));
				map.put("requestTime", date);
				map.put("pageNum", "1");
				map.put("pageSize", "8");
				jsonString= httpRequest.userRequest(19, map);
				Log.d("全部评论", ""+jsonString);
				Message msg=handler.obtainMessage();
				msg.what=1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	

	
	/**
	 * 解析评论数据并显示
	 */
	public void getCommentData(){
		try {
			// Expects a body whose data member holds an object with a list array; getString on
			// data accepts either a nested object or a JSON-encoded string.
			JSONObject jo = new JSONObject(jsonString);
			String jsStr = jo.getString("data");
			JSONObject jo1 = new JSONObject(jsStr);
			JSONArray jsonArray=new JSONArray(jo1.getString("list"));
			// Each entry must carry every key read below: a missing one throws JSONException, the
			// catch only logs it, and no adapter is set. An empty list yields an empty adapter.
			commentListMap=new ArrayList<Map<String,String>>();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectList=new JSONObject(""+jsonArray.get(i));
				Map<String, String> map=new HashMap<String, String>();
					map.put("userImg", jsonObjectList.getString("userImg"));
					map.put("read", jsonObjectList.getString("read"));
					map.put("commentMessageId", jsonObjectList.getString("commentMessageId"));
					map.put("articleId", jsonObjectList.getString("articleId"));
					map.put("userNickname", jsonObjectList.getString("userNickname"));
					map.put("articleRemark", jsonObjectList.getString("articleRemark"));
					map.put("authorNickname", jsonObjectList.getString("authorNickname"));
					map.put("authorId", jsonObjectList.getString("authorId"));
					map.put("userId", jsonObjectList.getString("userId"));
					map.put("content", jsonObjectList.getString("content"));
					map.put("isread", jsonObjectList.getString("isread"));
					map.put("commentId", jsonObjectList.getString("commentId"));
					map.put("articleImg", jsonObjectList.getString("articleImg"));
					map.put("time", jsonObjectList.getString("time"));
					commentListMap.add(map);
			}
			// A new adapter replaces any previous one each time the list is parsed.
			commentAdapter=new CommentAdapter(CommentActivity.this,commentListMap);
			comment_lv.setAdapter(commentAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示输入框同时，给 回复人的id 设置起来
	 */
	public void showInputBox(String replyUserIds,String articleid,String authorNickname,String commentId){
		// Stores the target for replyComment and shows the bar with the author's nickname followed
		// by a full-width colon.
		reply_ll.setVisibility(View.VISIBLE);
		mReplyUserIds=replyUserIds;
		mArticleid=articleid;
		mAuthorNickname=authorNickname;
		mCommentId=commentId;
		reply_user_nickname.setText(authorNickname+"：");
	}
	
	
	/**
	 * 回复评论
	 */
	public void replyComment(final String context){
		// Reads the static reply target at send time, so it posts to whatever showInputBox last
		// stored; the result overwrites jsonString and is signaled as message 2.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpRequest httpRequest=new HttpRequest();
				Map<String, String> map=new HashMap<>();
				map.put("userId", Tools.getUserId(mContext));
				map.put("articleId", mArticleid);
				map.put("targetId", mCommentId);
				map.put("replyUserIds", mReplyUserIds);
				map.put("content", context);
				jsonString= httpRequest.userRequest(21, map);
				Log.d("回复结果", ""+jsonString);
				Message msg=handler.obtainMessage();
				msg.what=2;
				handler.sendMessage(msg);
			}
		}).start();
	}

	
	/**
	 * 处理数据
	 */
	public Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			// Runs on the main thread the handler was created on, so all view updates happen here
			// rather than in the worker threads.
			switch (msg.what) {
			case 1:
				getCommentData();
				break;
			case 2:
				try {
				// Only a success value of the string true hides the input bar and clears its text;
				// otherwise the bar keeps what was typed.
				JSONObject jsonObject=new JSONObject(jsonString);
				String message=jsonObject.getString("success");
					if (message.equals("true")) {
						Toast.makeText(CommentActivity.this, "回复成功", Toast.LENGTH_LONG).show();
                        reply_ll.setVisibility(View.GONE);//隐藏回复框
                        reply_context.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					JSONObject jsonObject=new JSONObject(deleteJonsString);
					String message=jsonObject.getString("message");
					String success=jsonObject.getString("success");
					// Either a message of OK or a success of true counts, but both keys must be
					// present or parsing throws and the row stays.
					if (message.equals("OK")||success.equals("true")) {
						// Removes the row saved in position and refreshes the shared list in
						// place.
						commentListMap.remove(position);
						commentAdapter.notifyDataSetChanged();
					}
					// Dismissing fires the dismiss listener, which resets isShow.
					if (popupWindow.isShowing()) {//点击删除控件，弹窗消失
						popupWindow.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			default:
				break;
			}
		    // Reached after every message, so the loading dialog closes after the first response
		    // of any kind.
		    if (promptDailog.isShowing()) {
		    	promptDailog.dismiss();  //关闭加载框
		    }
		};
	};
	
}
