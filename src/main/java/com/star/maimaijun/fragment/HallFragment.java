/*
 * Shows the hall screen: a carousel of hall activities loaded from the server, and two child tabs
 * (草原 and 关注) inside one pull-to-refresh scroll view. On view creation, initControl binds the
 * views and opens the 草原 tab, InitImageView places the tab indicator, and getHallActivities
 * fetches carousel data on a background thread. That thread hands its reply to the main-thread
 * handler through the shared jsonString field. Tab clicks swap child fragments, set ArticleType
 * and slide the indicator. Refresh and load-more are then routed to whichever child ArticleType
 * names.
 */
package com.star.maimaijun.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.fragment.hall_fragment.FollowFragment;
import com.star.maimaijun.fragment.hall_fragment.GrasslandFragment;
import com.star.maimaijun.login.LoginActivity;
import com.star.maimaijun.pullableview.PullableScrollView;
import com.star.maimaijun.pullableview.onther.PullToRefreshLayout;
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

/**
 * Hosts two child tabs (1 = 草原, 2 = 关注) that share one pull-to-refresh scroll view; ArticleType
 * decides which tab receives refresh and load-more.
 */
public class HallFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, PullToRefreshLayout.OnRefreshListener{

	//卖卖大厅
	// 关注的点击控件
	Button follow_bt;
	// 草原的点击控件
	Button grassland_bt;
	/**
	 * Root view from onCreateView; initControl finds every child through it, so it must be set
	 * before onViewCreated runs.
	 */
	View view;
	// 指引图
	ImageView standard;
	// 底部的最新精品栏目
	View buy;
	RelativeLayout maimaihall_choosefolder_btn_set;
	RelativeLayout maimaihall_rl;
	// 顶部的图片
	ImageView maimaihall_hot_pic;
	// 上下滚动的列表
	public static PullableScrollView myScrollView;
	// 动态加载的fragment
	GrasslandFragment grasslandFragment;
	FollowFragment followFragment;
	
	PromptDailog promptDailog;
	
	// 盛图片的index
	int currIndex = 0;
	// 区分是草原还是关注的字段
	private String ArticleType = "1";

	// 指南栏图片的宽度
	private int imgWidth;
	// 偏移距离
	private int offset;

	// 轮播图片的容器，此处特指的是大厅活动
	private LinearLayout layout;
	// 置顶方法时候的点击图片方法
	private LinearLayout mBuyLayout;
	// 置顶栏的指引图
	private ImageView overlayStandard;
	// 置顶的总容器
	private LinearLayout overlayLayout;
	
	Context mContext;
	private boolean isOncreate = false;
	
	String jsonString = "";
	/**
	 * Built without a looper argument, so it runs on the thread that constructed the fragment; it
	 * reads jsonString, which the request thread writes just before posting what = 1.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(promptDailog.isShowing()) promptDailog.dismiss();
			switch (msg.what) {
			case 1:
				try {
					// The "data" field holds a JSON array string; any missing key or bad element
					// throws JSONException, which abandons the whole list, so no carousel is
					// shown.
					JSONObject jsonObject = new JSONObject(jsonString);
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					List<Map<String, String>> listmap = new ArrayList<Map<String,String>>();
					for(int i=0;i<jsonArray.length();i++){
						// Each element is turned back into text and re-parsed, so it must itself
						// be a JSON object; getString throws if any of the five keys is absent.
						JSONObject jsonObject1 = new JSONObject(""+jsonArray.get(i));
						String activityId = jsonObject1.getString("activityId");
						String img = jsonObject1.getString("img");
						String name = jsonObject1.getString("name");
						String statusName = jsonObject1.getString("statusName");
						String status = jsonObject1.getString("status");
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("activityId", activityId);
						map.put("img", img);
						map.put("name", name);
						map.put("statusName", statusName);
						map.put("status", status);
						listmap.add(map);
					}
					
					// Hands the parsed list and the carousel container to OneThreeCarousel, which
					// fills the layout.
					OneThreeCarousel ntc = new OneThreeCarousel();
					ntc.show(mContext, layout, listmap);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			default:
				break;
			}
		};
	};

	// 双击
	private int count = 0;

	/**
	 * Time of the first tap in the current double-tap window; 0 means no tap has been seen yet.
	 */
	private long firstClick = 0;

	private long lastClick = 0;

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.hall_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Lets the first goTop call, made from clickTabSelection inside initControl, return
		// without scrolling.
		isOncreate = true;
		mContext = getActivity();
		// Order matters: initControl binds standard and overlayStandard, which InitImageView
		// needs, and sets layout, which the carousel handler fills.
		initControl();
		// 初始化指南图片的位置
		InitImageView();
		getHallActivities();
		myScrollView.smoothScrollTo(0, 0);
		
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
	 * 获取推荐数据
	 */
	public void getHallActivities() {
		// A new dialog is made on every call; the handler dismisses it as soon as any reply
		// arrives.
		promptDailog = new PromptDailog(mContext);
		promptDailog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpRequest httpRequest = new HttpRequest();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", "0");
				// Request code 35 with userId "0"; the result is stored in the shared field before
				// the message is posted, so the handler always sees it.
				jsonString = httpRequest.userRequest(35, map);
				Log.d("获取大厅活动", "" + jsonString);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 设置指南图片的动画效果
	 * 
	 * @param position
	 *            滑动的偏移位置
	 */
	public void setImagePosition(int position) {
		// Each tab step is offset*2 + imgWidth, half the screen width: with a 1080 px screen and a
		// 100 px cursor, offset is 220 and the step is 540. Moving from tab 0 to tab 1 slides from
		// 0 to 540 px. The same animation drives both the inline and the pinned indicator.
		Animation anim = new TranslateAnimation((offset * 2 + imgWidth)
				* currIndex, (offset * 2 + imgWidth) * position, 0, 0);
		currIndex = position;
		anim.setFillAfter(true);
		anim.setDuration(300);
		standard.startAnimation(anim);
		overlayStandard.startAnimation(anim);
	}

	/**
	 * 初始化指南图片的位置
	 */
	public void InitImageView() {
		imgWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.cursor).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// 计算偏差值
		offset = (screenW / 2 - imgWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		standard.setImageMatrix(matrix);
		overlayStandard.setImageMatrix(matrix);

	}

	/**
	 * 初始化控件
	 */
	public void initControl() {
		standard = (ImageView) view.findViewById(R.id.standard);
		buy = view.findViewById(R.id.buy);
		maimaihall_hot_pic = (ImageView) view
				.findViewById(R.id.maimaihall_hot_pic);
		maimaihall_choosefolder_btn_set = (RelativeLayout) view
				.findViewById(R.id.maimaihall_choosefolder_btn_set);
		myScrollView = (PullableScrollView) view
				.findViewById(R.id.scrollView);
		maimaihall_rl = (RelativeLayout) view.findViewById(R.id.maimaihall_rl);
		// This fragment is the refresh listener, so pulls call onRefresh and onLoadMore below.
		PullToRefreshLayout ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(this);
		
		// 置顶控件
		mBuyLayout = (LinearLayout) view.findViewById(R.id.buy);
		layout = (LinearLayout) view.findViewById(R.id.layout);
		follow_bt = (Button) buy.findViewById(R.id.follow_bt2);
		grassland_bt = (Button) buy.findViewById(R.id.grassland_bt2);

		// 置顶的布局
		overlayLayout = (LinearLayout) view
				.findViewById(R.id.home_overlay_layout);
		overlayLayout.setVisibility(View.GONE);
		overlayStandard = (ImageView) view.findViewById(R.id.overlay_standard);
		View view2 = view.findViewById(R.id.overlay_item);
		// The pinned bar repeats the tab buttons with the same ids, so onClick treats clicks from
		// either bar alike.
		Button grassBt = (Button) view2.findViewById(R.id.grassland_bt2);
		grassBt.setOnClickListener(this);
		Button followBt = (Button) view2.findViewById(R.id.follow_bt2);
		followBt.setOnClickListener(this);
		grassland_bt.setOnClickListener(this);
		follow_bt.setOnClickListener(this);
		// 初始化草原的内容
		clickTabSelection(1);

		// 双击上滑事件
		maimaihall_rl.setOnTouchListener(this);
		myScrollView.setOnScrollListener(new PullableScrollView.OnScrollListener() {
			@Override
			public void onScrolling(int l, int t, int oldl, int oldt) {
				// 滚过顶部区域后显示置顶栏
				int dip2px = DpMutualConversionSp.dip2px(getActivity(), 169f);
				// 169 dp is turned into pixels for this screen; once the scroll passes that
				// height, the pinned tab bar replaces the scrolled-away one.
				if (t > dip2px) {
					overlayLayout.setVisibility(View.VISIBLE);
				} else {
					overlayLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent arg1) {
		switch (arg1.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 判断第一次点击是否已经大于0.3秒
			if (firstClick != 0
					&& System.currentTimeMillis() - firstClick > 300) {
				// A tap more than 300 ms after firstClick starts a new window; until such a tap
				// comes, a third quick tap only raises count to 3 and does nothing.
				count = 0;
			}
			count++;

			if (count == 1) {
				firstClick = System.currentTimeMillis();
			} else if (count == 2) {

				lastClick = System.currentTimeMillis();

				// Example: taps at 0 ms and 200 ms give count 2 with a 200 ms gap, which is under
				// 300, so goTop runs.
				if (lastClick - firstClick < 300) {

					System.out.println(">>>>>>>>执行了双击事件");
					// 完成自己要做的事情
					// go to the top of the view
					goTop();
				}
			}
			break;
		}
		// Consumes every event on maimaihall_rl, so its children get no touches through this
		// listener.
		return true;
	}

	// 在双击的时候，进行上滑动
	public void goTop() {
		// Skips only the one call made while the view is being set up; later calls scroll
		// normally.
		if(isOncreate) {
			isOncreate = false;
			return;
		}
		
		int scrollY = myScrollView.getScrollY();
		if (scrollY > 0) {
			myScrollView.smoothScrollTo(0, 0);
		}
	}

	/**
	 * 首页顶部置顶栏目的草原和关注的点击方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grassland_bt2:
			actionGrassLand();
			break;
		case R.id.follow_bt2:
			actionAttention();
			break;
		default:
			break;
		}
	}


	/**
	 * 草原点击事件
	 */
	private void actionGrassLand() {
		// ArticleType changes only here and in actionAttention, and it selects the child that
		// onRefresh and onLoadMore address.
		ArticleType = "1";
		clickTabSelection(1);
		setImagePosition(0);
		MobclickAgent.onEvent(getActivity(), "首页草原");
	}

	/**
	 * 关注点击事件
	 */
	private void actionAttention() {
		String userid = Tools.getUserId(mContext);
		// With no stored user id, the login screen opens and the tab, indicator and ArticleType
		// stay as they were.
		if ("".equals(userid)) {
			// 首先判断是否登录了，如果没有登录则跳转到登录页面
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			ArticleType = "2";
			clickTabSelection(2);
			setImagePosition(1);
			MobclickAgent.onEvent(getActivity(), "首页我的关注");
		}
	}
	
	/*
	 * 所有的点击动态分配碎片事件
	 */
	public void clickTabSelection(int index) {
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// Hides both children first, so only the selected one is visible once the transaction
		// commits.
		hideFragments(transaction);
		switch (index) {
		case 1:
			// 草原控件
			if (grasslandFragment == null) {
				grasslandFragment = new GrasslandFragment();
				transaction.add(R.id.hall_ll, grasslandFragment);
			} else {
				transaction.show(grasslandFragment);
			}
			break;
			// 我的控件
		case 2:
			String userid = Tools.getUserId(mContext);
			// Starts login when there is no user id, and then still goes on to add or show the
			// follow tab.
			if ("".equals(userid)) {
				// 首先判断是否登录了，如果没有登录则跳转到登录页面
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
			// A child is added on its first selection only; later selections just show the
			// existing instance, so its state is kept.
			if (followFragment == null) {
				followFragment = new FollowFragment();
				transaction.add(R.id.hall_ll, followFragment);
			} else {
				transaction.show(followFragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();
		goTop();
	}

	/**
	 * 用于方便碎片见的切换方案，隐藏所有的碎片
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (grasslandFragment != null) {
			transaction.hide(grasslandFragment);
		}
		if (followFragment != null) {
			transaction.hide(followFragment);
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Waits 1000 ms on the calling thread's looper, refreshes the child named by ArticleType,
		// and always reports SUCCEED.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ArticleType.equals("1")) {
					grasslandFragment.updateArticle();
				} else {
					followFragment.updateArticle();
				}
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Same delay and routing as onRefresh, but asks the active child for its next page.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ArticleType.equals("1")) {
					grasslandFragment.loadMore();
				} else {
					followFragment.loadMore();
				}
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	
}
