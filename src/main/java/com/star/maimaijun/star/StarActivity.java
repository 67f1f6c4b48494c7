/*
 * Shows one star's home page, chosen by the "page" extra: onCreate sets the title, images and
 * starId, wires the views, opens the first tab, shows a progress dialog and starts two background
 * requests. Each request thread stores its JSON reply in a field and posts a message to handler.
 * On the main thread, handler fills either the ranking grid or the carousel, and it counts replies
 * so the dialog closes once both have arrived. Three tab fragments share one container; each is
 * created on first use and after that only hidden and shown. Pull-to-refresh and load-more go to
 * the tab that ArticleType marks as current.
 */
package com.star.maimaijun.star;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.login.LoginActivity;
import com.star.maimaijun.pullableview.PullableScrollView;
import com.star.maimaijun.pullableview.onther.PullToRefreshLayout;
import com.star.maimaijun.star.adapter.RankingAdapter;
import com.star.maimaijun.star.fragment.StarClassFragment;
import com.star.maimaijun.star.fragment.StarFollowFragment;
import com.star.maimaijun.star.fragment.StarGrassFragment;
import com.star.maimaijun.tools.PromptDailog;
import com.star.maimaijun.tools.Tools;
import com.star.maimaijun.util.DpMutualConversionSp;
import com.star.maimaijun.util.OneThreeCarousel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarActivity extends FragmentActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener {
	
	
	/**
	 * Index (0 to 2) of the tab the cursor images sit under; setImagePosition animates from this
	 * index to the new one and then stores it.
	 */
	int currIndex = 0;
	ImageView star_standard;
	ImageView star_overlay_standard;

	GridView ranking_gv;
	Context mContext;
	/**
	 * Raw ranking reply, written by the getMedalRanking thread and read by handler on message 1.
	 */
	String jsonString;
	TextView star_title;
	String starId = "";
	
	/**
	 * Raw activities reply, written by the getStarActivities thread and read by handler on message
	 * 2.
	 */
	String jsonString2;
	PromptDailog promptDailog;
	RelativeLayout devote_rl;
	/**
	 * Number of replies onCreate waits for before closing the dialog; compared with
	 * currentRequestCount in handler.
	 */
	int httpRequtestCount = 2;
	int currentRequestCount = 0;
	
	StarGrassFragment starGrassFragment;
	StarFollowFragment starFollowFragment;
	StarClassFragment starClassFragment;
	
	View star_tab;
	Button star_grassland,star_follow,star_classification;
	ImageView stat_log,devote_iv;
	
	private PullableScrollView myScrollView; // 滑动的ScrollView
	
/* 广告图片轮播条    */
	LinearLayout carousel_layout; 
	
	
	
/* 悬浮样式 */
	LinearLayout star_home_overlay_layout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are added again below, so saved ones are not restored beside them.
		super.onCreate(null);
		setContentView(R.layout.activity_star);
		mContext = this;
		star_title = (TextView)findViewById(R.id.star_title);
		stat_log = (ImageView)findViewById(R.id.stat_log);
		devote_iv = (ImageView)findViewById(R.id.devote_iv);
		// The extra must be present and hold an integer, or parseInt throws. Values 1 to 5 pick
		// the title, logo, ranking button image and starId; any other value leaves starId empty
		// and the layout's default views.
		String page = getIntent().getExtras().getString("page");
		switch (Integer.parseInt(page)) {
		case 1:
			star_title.setText("美妆星");
			stat_log.setImageResource(R.drawable.star_beauty_pic);
			devote_iv.setImageResource(R.drawable.star_beauty_rankinglist_btn);
			starId = "3";
			break;
		case 2:
			star_title.setText("护肤星");
			stat_log.setImageResource(R.drawable.star_skincare_pic);
			devote_iv.setImageResource(R.drawable.star_skincare_rankinglist_btn);
			starId = "6";
			break;
		case 3:
			star_title.setText("吃货星");
			stat_log.setImageResource(R.drawable.star_eat_pic);
			devote_iv.setImageResource(R.drawable.star_eat_rankinglist_btn);
			starId = "2";
			break;
		case 4:
			star_title.setText("百宝星");
			stat_log.setImageResource(R.drawable.star_welfare_pic);
			devote_iv.setImageResource(R.drawable.star_welfare_rankinglist_btn);
			starId = "4";
			break;
		case 5:
			star_title.setText("黑洞星");
			stat_log.setImageResource(R.drawable.star_brainhole_pic);
			devote_iv.setImageResource(R.drawable.star_brainhole_rankinglist_btn);
			starId = "5";
			break;
		default:
			break;
		}
		
		// initControl must run first, because InitImageView sets matrices on the cursor views it
		// looks up. starId is already set by this point, so the first tab's fragment receives it.
		initControl();
		InitImageView();
		clickTabSelection(1);
		// 显示状态
		promptDailog = new PromptDailog(this);
		// The dialog stays up until handler has seen both replies from the requests started below.
		promptDailog.show();
		getMedalRanking();
		getStarActivities();
	}
	
	/**
	 * Ends the analytics page record and session; onResume starts them again under the same class
	 * name.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Runs request 36 with this starId on a new thread, then posts what=2 so handler builds the
	 * carousel on the main thread.
	 */
	public void getStarActivities(){
		new Thread(new Runnable() {
			public void run() {
				HttpRequest httpRequest = new HttpRequest();// 实例化一个HttpRequest
				Map<String, String> map = new HashMap<String, String>();// 创建一个HashMap
				map.put("starId", starId);
				// Kept in a field because the runnable cannot return a value; handler reads it
				// once the message below arrives.
				jsonString2 = httpRequest.userRequest(36, map);
				Log.d("星球活动", jsonString2+"");// 调试时使用，不影响程序
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg); // 通知UI线程更新数据
			}
		}).start();
	}
	
	/**
	 * Looks up the views and attaches the listeners. The tab buttons exist twice, once in star_tab
	 * and once in the star_overlay_item overlay. Both copies send clicks to onClick, which matches
	 * them by their shared ids.
	 */
	public void initControl(){
		star_standard = (ImageView)findViewById(R.id.star_standard);
		carousel_layout = (LinearLayout)findViewById(R.id.carousel_layout);
		devote_rl = (RelativeLayout)findViewById(R.id.devote_rl);
		ranking_gv = (GridView)findViewById(R.id.ranking_gv);
		star_tab = findViewById(R.id.star_tab);
		
		star_grassland = (Button)star_tab.findViewById(R.id.star_grassland);
		star_follow = (Button)star_tab.findViewById(R.id.star_follow);
		star_classification = (Button)star_tab.findViewById(R.id.star_classification);
		star_overlay_standard = (ImageView)findViewById(R.id.star_overlay_standard);
		star_home_overlay_layout = (LinearLayout)findViewById(R.id.star_home_overlay_layout);
		// The floating overlay starts hidden and only appears once onScrolling sees the vertical
		// offset pass its threshold.
		star_home_overlay_layout.setVisibility(View.GONE);
		PullToRefreshLayout ptrl = ((PullToRefreshLayout)findViewById(R.id.star_refresh_view));
		ptrl.setOnRefreshListener(this);
		View include = findViewById(R.id.star_overlay_item);
		include.findViewById(R.id.star_grassland).setOnClickListener(this);
		include.findViewById(R.id.star_follow).setOnClickListener(this);
		include.findViewById(R.id.star_classification).setOnClickListener(this);
		myScrollView = (PullableScrollView) findViewById(R.id.scrollView);
		myScrollView.setOnScrollListener(new PullableScrollView.OnScrollListener() {
			@Override
			public void onScrolling(int l, int t, int oldl, int oldt) {
				// 278dp converted to pixels for this screen, e.g. 834px at density 3.0. Scrolling
				// further than that shows the floating tab bar, and scrolling back hides it again.
				int viewX = DpMutualConversionSp.dip2px(StarActivity.this, 278);
				if (t>viewX) {
					LogUtils.d("ok");
					star_home_overlay_layout.setVisibility(View.VISIBLE);
				} else {
					LogUtils.d("NO");
					star_home_overlay_layout.setVisibility(View.GONE);
				}
				LogUtils.d("滑动 l ="+l+"  t="+t+"  oldl="+oldl+"  oldt="+oldt);
			}
		});
		// The field is declared after this method but assigned here; the back button finishes the
		// activity in onClick.
		common_back_btn = (ImageButton)findViewById(R.id.common_back_btn);
		common_back_btn.setOnClickListener(this);
		devote_rl.setOnClickListener(this);
		star_grassland.setOnClickListener(this);
		star_follow.setOnClickListener(this);
		star_classification.setOnClickListener(this);
	}
	ImageButton common_back_btn;
	// 请求勋章排行榜
	public void getMedalRanking() {
		// Runs request 14 for five entries (size 5) of this starId on a new thread, then posts
		// what=1 so handler fills the ranking grid.
		new Thread(new Runnable() {
			public void run() {
				HttpRequest httpRequest = new HttpRequest();// 实例化一个HttpRequest
				Map<String, String> map = new HashMap<String, String>();// 创建一个HashMap
				map.put("starId", starId);
				map.put("size", "5");
				jsonString = httpRequest.userRequest(14, map);
				Log.d("勋章排名", jsonString+"");// 调试时使用，不影响程序
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg); // 通知UI线程更新数据
			}
		}).start();
	}
	
	//接收子线程数据
	   public Handler handler = new Handler() {
		   // Runs on the main thread, because the Handler is created as a field while the activity
		   // is built and binds to that thread's looper.
		   public void handleMessage(android.os.Message msg) {
		    switch (msg.what) {
		    case 1:
		    	// An empty reply skips the grid update but still counts toward closing the dialog.
		    	if (!"".equals(jsonString)) {
					getData(jsonString);
				}
		     break;
		    case 2:
			    try {
			    	// A missing key or malformed JSON throws JSONException. The exception is
			    	// printed and the carousel stays as it was, but the reply is still counted
			    	// below.
			    	JSONObject jsonObject = new JSONObject(jsonString2);
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					List<Map<String,String>> listmap = new ArrayList<Map<String,String>>();
			    	for (int i = 0; i < jsonArray.length(); i++) {
			    		// Each element is turned back into text and parsed again so it can be read
			    		// as an object.
			    		JSONObject jsonObject1 = new JSONObject(""+jsonArray.get(i));
			    		String activityId = jsonObject1.getString("activityId");
			    		String img = jsonObject1.getString("img");
			    		String name = jsonObject1.getString("name");
			    		String statusName = jsonObject1.getString("statusName");
			    		String status = jsonObject1.getString("status");
			    		Map<String,String> map = new HashMap<String, String>();
			    		map.put("activityId", activityId);
			    		map.put("img", img);
			    		map.put("name", name);
			    		map.put("statusName", statusName);
			    		map.put("status", status);
						listmap.add(map);
					}
			    	// A new carousel is built from all entries every time this reply arrives,
			    	// including after a refresh.
			    	OneThreeCarousel ntc = new OneThreeCarousel();
			    	ntc.show(StarActivity.this,carousel_layout, listmap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		     break;
		    }
		    // Counted after either case, even when parsing failed, and never lowered in this
		    // class. Only the second reply after onCreate therefore matches and closes the dialog;
		    // replies from later refreshes push the count past 2, so the check stays false.
		    currentRequestCount++;
			if (promptDailog != null && promptDailog.isShowing() && httpRequtestCount == currentRequestCount) {
				promptDailog.dismiss();
			}
		   };
	   };
	   
	   /**
	    * Turns the ranking reply into one map per entry with img, nickname and userId, then sets a
	    * new adapter on the grid. A missing key or bad JSON aborts the whole update with only a
	    * stack trace.
	    */
	   public void getData(String jsonString){
		 try {    
			 JSONObject jsonObject = new JSONObject(jsonString);    
			 String jsStr = jsonObject.getString("data");
			 JSONArray jsonArray = new JSONArray(jsStr);    
		     List<Map<String,String>> listmap = new ArrayList<Map<String,String>>();
		     for (int i = 0; i < jsonArray.length(); i++) {
		    	 Map<String,String> map = new HashMap<String, String>();
		    	 JSONObject jsonObject1 = new JSONObject(""+jsonArray.get(i));
		    	 map.put("img", jsonObject1.getString("img"));
		    	 map.put("nickname", jsonObject1.getString("nickname"));
		    	 map.put("userId", jsonObject1.getString("userId"));
		    	 listmap.add(map);
		     }
		     RankingAdapter ra = new RankingAdapter(mContext, listmap,"1");
		     ranking_gv.setAdapter(ra);
		 } catch (JSONException e) {    
	         e.printStackTrace();    
	     }   
	   }
	
	/**
	 * Called at the end of every onClick, so each tab switch starts with the page at its top.
	 */
	public void svGoTop(){
		myScrollView.smoothScrollTo(0, 0);
		// 获取焦点显示页头
		star_title.setFocusable(true);
		star_title.setFocusableInTouchMode(true);
		star_title.requestFocus();
	}
	
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.common_back_btn:
			finish();
			break;
		case R.id.devote_rl:
			intent = new Intent();
			intent.setClass(StarActivity.this, RankingDetailsActivity.class);
			intent.putExtra("starId", starId);
			startActivity(intent); 
			MobclickAgent.onEvent(StarActivity.this, "星球贡献榜");
			break;
		// Both strips share these ids, so one case serves a click from the page strip and from the
		// floating strip.
		case R.id.star_grassland:
			clickTabSelection(1);
			setImagePosition(0);
			break;
		case R.id.star_follow:
			// For the follow tab, clickTabSelection may start the login screen and finish this
			// activity; setImagePosition and svGoTop still run afterwards.
			clickTabSelection(2);
			setImagePosition(1);
			break;
		case R.id.star_classification:
			clickTabSelection(3);
			setImagePosition(2);
			break;
		default:
			break;
		}
		svGoTop();
	}
	
	public void setImagePosition(int position){
		// Both ends are a tab index times one tab step, offset*2+imgWidth. For example, a 1080px
		// screen and a 100px cursor give offset 130 and a step of 360, so moving from tab 0 to tab
		// 2 slides from 0 to 720px.
		Animation animation = new TranslateAnimation((offset * 2 + imgWidth) * currIndex, (offset * 2 + imgWidth) * position, 0, 0);
		currIndex = position;
		animation.setFillAfter(true);// true:图片停在动画结束位置
		animation.setDuration(300);
		star_standard.startAnimation(animation);
		// One animation object drives both cursors, so the in-page strip and the floating strip
		// stay aligned.
		star_overlay_standard.startAnimation(animation);
	}
	
	
	/**
	 * Set by InitImageView and read by setImagePosition, so InitImageView must run before any tab
	 * click.
	 */
	private int offset;
	private int imgWidth;
	public void InitImageView() {
		imgWidth = BitmapFactory.decodeResource(getResources(), R.drawable.cursor).getWidth();// 将图片转化成位图并取宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor within the first third of the screen. Integer division rounds down,
		// and a cursor wider than a third of the screen gives a negative offset.
		offset = (screenW / 3 - imgWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		star_standard.setImageMatrix(matrix);// 设置动画初始位置
		star_overlay_standard.setImageMatrix(matrix);
	}
	
	
	/**
	 * The current tab; onRefresh and onLoadMore use it to pick which fragment to update.
	 */
	private int ArticleType=0;
	private final int GF_ARTICLE = 0;// 草地文章 
	private final int FOLLOW_ARTICLE = 1;// 关注文章 
	private final int CLASSIFICATION = 2;// 分类 
	
	/**
	 * index 1 to 3 picks a tab. Every existing fragment is hidden first; the chosen one is then
	 * shown, or, on first use, created with starId and added to star_ll. One analytics event is
	 * logged per switch.
	 */
	public void clickTabSelection(int index){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		 switch (index) {
		  case 1:{
			  ArticleType=GF_ARTICLE;
			  if (starGrassFragment==null) {
				  starGrassFragment = new StarGrassFragment();
				  starGrassFragment.setStarId(starId);
				  transaction.add(R.id.star_ll,starGrassFragment);
			  } else {
				  transaction.show(starGrassFragment);
			  }
			  MobclickAgent.onEvent(StarActivity.this, "星球进草场");
			  break;
		  }
		  case 2: { 
			  // The follow tab needs a logged-in user. An empty id opens the login screen,
			  // finishes this activity and returns without committing, so the hides queued above
			  // are discarded.
			  String userid = Tools.getUserId(mContext);
			  if ("".equals(userid)) {
				  Intent intent = new Intent(this, LoginActivity.class);
				  startActivity(intent); 
				  finish();
				  return;
			  }
			  ArticleType=FOLLOW_ARTICLE;
			  if (starFollowFragment==null) {
				  starFollowFragment = new StarFollowFragment();
				  starFollowFragment.setStarId(starId);
				  transaction.add(R.id.star_ll,starFollowFragment);
			  } else {
				  transaction.show(starFollowFragment);
			  }
			  MobclickAgent.onEvent(StarActivity.this, "星球进关注");
			  break;
		  }
		  case 3: {
			  ArticleType=CLASSIFICATION;
			  if (starClassFragment==null) {
				  starClassFragment = new StarClassFragment();
				  starClassFragment.setStarId(starId);
				  transaction.add(R.id.star_ll,starClassFragment);
			  } else {
				  transaction.show(starClassFragment);
			  }
			  MobclickAgent.onEvent(StarActivity.this, "星球进分类");
			  break;
		  } 
		 }
		 // An index outside 1 to 3 still commits the hides, which leaves no tab visible.
		 transaction.commit();
	}
	
	/**
	 * Hides each fragment created so far; a null one was never added, so it is skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) { 
		if (starClassFragment!=null) {
			transaction.hide(starClassFragment);
		}
		if (starFollowFragment!=null) {
			transaction.hide(starFollowFragment);
		}
		if (starGrassFragment!=null) {
			transaction.hide(starGrassFragment);
		}
	}
	
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Waits 1000ms on the main thread before doing anything. It then asks the current tab's
		// fragment to update and requests the ranking and activities again. Success is reported at
		// once, without waiting for those requests.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (ArticleType) {
				case GF_ARTICLE:
					starGrassFragment.updateArticle();
					break;
				case FOLLOW_ARTICLE:
					starFollowFragment.updateArticle();
					break;
				case CLASSIFICATION:
					starClassFragment.updateClass();
					break;
				}
				getMedalRanking();
				getStarActivities();
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}
	
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Uses the same 1000ms delay. The grass and follow tabs load their next page, the class
		// tab just updates again, and the header data is not fetched again.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (ArticleType) {
				case GF_ARTICLE:
					starGrassFragment.updateMoreArticle();
					break;
				case FOLLOW_ARTICLE:
					starFollowFragment.updateMoreArticle();
					break;
				case CLASSIFICATION:
					starClassFragment.updateClass();
					break;
				}
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}
	
}
