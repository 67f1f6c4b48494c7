/*
 * Shows the message screen with the latest comment and notice summaries, and opens the comment or
 * notice list when the user taps them. loadViewLayout injects the views, shows a progress dialog,
 * resets the counter and starts two background requests. Each request stores its reply in its own
 * field and posts a distinct message to the handler. The handler fills the matching label, or a
 * fallback text on any parse error, and counts replies. When both replies have arrived, it
 * dismisses the dialog.
 */
package com.star.maimaijun.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.base.MyBaseFragment;
import com.star.maimaijun.message.CommentActivity;
import com.star.maimaijun.message.NoticeActivity;
import com.star.maimaijun.tools.PromptDailog;
import com.star.maimaijun.tools.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends MyBaseFragment implements View.OnClickListener{
	@ViewInject(R.id.comment_rl)
	RelativeLayout comment_rl;
	@ViewInject(R.id.comment_bg_iv)
	ImageView comment_bg_iv;
	@ViewInject(R.id.notice_rl)
	RelativeLayout notice_rl;
	@ViewInject(R.id.notice_bg_iv)
	ImageView notice_bg_iv;
	// 最近的评论
	@ViewInject(R.id.new_comment_txt)
	TextView new_comment_txt;
	// 最近的通知
	@ViewInject(R.id.new_notice_txt)
	TextView new_notice_txt;
	
	PromptDailog promptDailog;
	
	// 最近的评论，json字符串
	String commentJsonString = "";
	// 最近的通知，json字符串
	String noticeJsonString = "";
	// handler处理
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String jsStr = null;
			JSONObject jo1 = null;
			String read = null;
			switch (msg.what) {
			case 1:
				// Counted before parsing, so a failed parse still counts toward closing the
				// dialog.
				currentRequestCount ++ ;
				try {
					jsStr = new JSONObject(commentJsonString).getString("data");
					jo1 = new JSONObject(jsStr);
					// Path taken: data → commentMessage → read; a missing key at any level throws
					// and shows the fallback text.
					read = new JSONObject(jo1.getString("commentMessage")).getString("read");
					// 设置最近的评论
					new_comment_txt.setText(read);
				} catch (JSONException e) {
					e.printStackTrace();
					// 设置最近的评论
					new_comment_txt.setText("没有新评论~");
				}

				break;
			case 2:
				currentRequestCount ++ ;
				try {
					jsStr = new JSONObject(noticeJsonString).getString("data");
					jo1 = new JSONObject(jsStr);
					// Path taken: data → userMessage → title, with the same fallback on any JSON
					// error.
					read = new JSONObject(jo1.getString("userMessage")).getString("title");
					// 设置最近的通知
					new_notice_txt.setText(read);
				} catch (JSONException e) {
					e.printStackTrace();
					// 设置最近的通知
					new_notice_txt.setText("没有新通知~");
				}
				break;

			default:
				break;
			}
			// The dialog closes only when both replies are in: 2 == 2 after comment and notice
			// have each posted once.
			if(httpRequestCount == currentRequestCount) 
				if(promptDailog.isShowing()) 
					promptDailog.dismiss();
		}
	};
	int httpRequestCount = 2;
	int currentRequestCount = 0;

	@Override
	protected View loadViewLayout(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.message_fragment, container, false);
		ViewUtils.inject(this, view);
		
		new_comment_txt.setText("");
		new_notice_txt.setText("");
		promptDailog = new PromptDailog(getActivity());
		promptDailog.show();
		// Reset before starting the requests, so a rebuilt view waits again for two fresh replies.
		currentRequestCount = 0;
		getNewComment();
		getNewNotice();
		controlTouch();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	/**
	 * 控制按钮的点击事件
	 */
	public void controlTouch(){
		// Down shows the pressed background, up hides it and opens the comment list, and cancel
		// just hides it.
		comment_rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch(motionEvent.getAction()){
				case MotionEvent.ACTION_DOWN:
					comment_bg_iv.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					comment_bg_iv.setVisibility(View.GONE);
					Intent intent = new Intent(getActivity(), CommentActivity.class);
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					comment_bg_iv.setVisibility(View.GONE);
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// also runs.
				return false;
			}
		});
		notice_rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch(motionEvent.getAction()){
				case MotionEvent.ACTION_DOWN:
					notice_bg_iv.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					notice_bg_iv.setVisibility(View.GONE);
					Intent intent = new Intent(getActivity(), NoticeActivity.class);
					// Passes type 2 to the notice screen.
					intent.putExtra("type", 2);
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					notice_bg_iv.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * 获取最近的一条评论
	 */
	public void getNewComment(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = getActivity().getSharedPreferences("user",
						Activity.MODE_PRIVATE);
				String userid = preferences.getString("userid", "");
				
				HttpRequest httpRequest = new HttpRequest();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", Tools.getUserId(getActivity()));
				// Request code 17 with the stored user id; the reply is written to
				// commentJsonString before what = 1 is posted, so the handler reads it after it is
				// set.
				commentJsonString = httpRequest.userRequest(17, map);
				Log.d("最近一条评论", "" + commentJsonString);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 获取最近的一条通知
	 */
	public void getNewNotice(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = getActivity().getSharedPreferences("user",
						Activity.MODE_PRIVATE);
				String userid = preferences.getString("userid", "");
				
				HttpRequest httpRequest = new HttpRequest();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", Tools.getUserId(getActivity()));
				// Request code 18; the reply goes to noticeJsonString and is signalled with what =
				// 2, running in parallel with the comment request.
				noticeJsonString = httpRequest.userRequest(18, map);
				Log.d("最近一条通知", "" + noticeJsonString);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
