/*
 * Hosts five bottom tabs, each backed by a fragment that is created the first time its tab is
 * chosen and afterwards only hidden or shown in the home_fl container. Tab button clicks go
 * through onClick, which sends a user with an empty stored user id to LoginActivity for tabs 2 to
 * 4 and otherwise calls clickTabSelection. clickTabSelection hides every existing fragment, resets
 * all five icons, then adds or shows the chosen fragment, sets its selected icon and logs an
 * analytics event, all in one transaction committed at the end. onCreate selects tab 0 before
 * initialising JPush and saving the push registration id. The back key opens a confirmation dialog
 * that finishes the activity.
 */
package com.star.maimaijun.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.jpush.android.api.JPushInterface;

import com.vellaro.star.R;
import com.star.maimaijun.application.MyApplication;
import com.star.maimaijun.fragment.ClassificationFragment;
import com.star.maimaijun.fragment.GrowGrassFragment;
import com.star.maimaijun.fragment.HallFragment;
import com.star.maimaijun.fragment.MessageFragment;
import com.star.maimaijun.fragment.PersonFragment;
import com.star.maimaijun.login.LoginActivity;
import com.star.maimaijun.tools.Tools;
import com.umeng.analytics.MobclickAgent;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {
	Context mContext;
	private MyApplication application;
	GrowGrassFragment mGrowGrassFragment;
	MessageFragment mMessageFragment;
	ClassificationFragment classificationFragment;
	PersonFragment mPersonFragment;
	HallFragment mHallFragment;
	ImageButton person, hall, growgrass, message,main;
	/**
	 * Set in onCreate from JPush and also passed to MyApplication.saveRegistrationId; being
	 * static, it can be read without an instance of this activity.
	 */
	public static String registrationId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are added again below, so saved ones are not restored beside them.
		super.onCreate(null);
		application = MyApplication.getInstance();
		application.addActivity(this);
		setContentView(R.layout.home_main);
		mContext = this;
		// initControl must run before clickTabSelection(0), because that call sets images on the
		// buttons looked up here; in the other order main would still be null.
		initControl();
		clickTabSelection(0);
		
		// 初始化 JPush
		JPushInterface.init(this);

		registrationId = JPushInterface.getRegistrationID(getApplicationContext());
		// Concatenating with "" turns a null id into the text "null" for the log.
		Log.d("极光id", registrationId+"");
		MyApplication.saveRegistrationId(this,registrationId);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//统计时长
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//统计时长
	}
	/*
	 * 初始化控件
	 */
	public void initControl() {
		main=(ImageButton) findViewById(R.id.main);//首页
		hall = (ImageButton) findViewById(R.id.hall);
		growgrass = (ImageButton) findViewById(R.id.growgrass);
		message = (ImageButton) findViewById(R.id.message);
		person = (ImageButton) findViewById(R.id.person);
		main.setOnClickListener(this);
		hall.setOnClickListener(this);
		growgrass.setOnClickListener(this);
		message.setOnClickListener(this);
		person.setOnClickListener(this);
	}
	/*
	 * 事件监听
	 * 
	 */
	@Override
	public void onClick(View v) {
		// Read on each click; an empty string means no logged-in user, so tabs 2, 3 and 4 open
		// LoginActivity and the current tab stays visible because no transaction is started.
		String userid = Tools.getUserId(HomeActivity.this);
		switch (v.getId()) {			
			case R.id.main://大厅
				clickTabSelection(0);
				break;
			// The hall button selects index 1, which shows ClassificationFragment; HallFragment
			// belongs to index 0.
			case R.id.hall:
				clickTabSelection(1);
				break;
			case R.id.growgrass://种草
				if ("".equals(userid)) {
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					clickTabSelection(2);
				}
				break;
			case R.id.message://消息
				if ("".equals(userid)) {
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					clickTabSelection(3);
				}
				break;
			case R.id.person://个人
				if ("".equals(userid)) {
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					clickTabSelection(4);
				}
				break;
		}
	}

	/**
	 * clickTabSelection calls this before setting the chosen button's selected drawable, so
	 * exactly one icon appears selected for an index from 0 to 4.
	 */
	public void initBtnSrc() {
		main.setImageResource(R.drawable.common_home_btn_nor);
		hall.setImageResource(R.drawable.common_classification_btn_nor);
		growgrass.setImageResource(R.drawable.common_growarass_btn_nor);
		message.setImageResource(R.drawable.common_news_btn_nor);
		person.setImageResource(R.drawable.common_user_btn_nor);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

	/**
	 * Example: on the first choice of tab 1, the transaction hides mHallFragment, adds a new
	 * ClassificationFragment to home_fl and commits; choosing tab 0 again later shows the existing
	 * HallFragment rather than adding another. An index outside 0 to 4 hides everything, resets
	 * every icon and shows nothing.
	 */
	public void clickTabSelection(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragments(transaction);
		initBtnSrc();// 恢复图标
		switch (index) {
		case 0: // 点击首页
			if (mHallFragment == null) {
				mHallFragment = new HallFragment();
				transaction.add(R.id.home_fl, mHallFragment);
			} else {
				// Only reached once HallFragment has been added; it scrolls through HallFragment's
				// static myScrollView back to the top before showing it.
				HallFragment.myScrollView.smoothScrollTo(0, 0);
				transaction.show(mHallFragment);
			}
			main.setImageResource(R.drawable.common_home_btn_set);
			MobclickAgent.onEvent(HomeActivity.this, "首页大厅");
			break;

		case 1: // 点击大厅
			if (classificationFragment == null) {
				classificationFragment = new ClassificationFragment();
				transaction.add(R.id.home_fl, classificationFragment);
			} else {
				transaction.show(classificationFragment);
			}
			hall.setImageResource(R.drawable.common_classification_btn_set);
			MobclickAgent.onEvent(HomeActivity.this, "首页分类");
			break;
		case 2: // 点击种草
			if (mGrowGrassFragment == null) {
				mGrowGrassFragment = new GrowGrassFragment();
				transaction.add(R.id.home_fl, mGrowGrassFragment);
			} else {
				transaction.show(mGrowGrassFragment);
			}
			growgrass.setImageResource(R.drawable.common_growarass_btn_set);
			MobclickAgent.onEvent(HomeActivity.this, "首页种草");
			break;
		case 3:// 点击消息
			if (mMessageFragment == null) {
				mMessageFragment = new MessageFragment();
				transaction.add(R.id.home_fl, mMessageFragment);
			} else {
				transaction.show(mMessageFragment);
			}
			message.setImageResource(R.drawable.common_news_btn_set);
			MobclickAgent.onEvent(HomeActivity.this, "首页消息");
			break;
		case 4:// 点击个人
			if (mPersonFragment == null) {
				mPersonFragment = new PersonFragment();
				transaction.add(R.id.home_fl, mPersonFragment);
			} else {
				transaction.show(mPersonFragment);
			}
			person.setImageResource(R.drawable.common_user_btn_set);
			MobclickAgent.onEvent(HomeActivity.this, "首页个人");
			break;

		}
		// The hides and the add or show take effect together only when this commit runs.
		transaction.commit();
	}

	/**
	 * Hiding HallFragment also calls its goTop, so it is reset on every tab selection, including a
	 * reselection of tab 0.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mHallFragment != null) {
			transaction.hide(mHallFragment);
			mHallFragment.goTop();
		}
		if (mGrowGrassFragment != null) {
			transaction.hide(mGrowGrassFragment);
		}
		if (mMessageFragment != null) {
			transaction.hide(mMessageFragment);
		}
		if (mPersonFragment != null) {
			transaction.hide(mPersonFragment);
		}
		if (classificationFragment != null) {
			transaction.hide(classificationFragment);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key opens the dialog, and false is returned for every key without calling
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog isExit = new AlertDialog.Builder(this).create();
			// 设置对话框标题
			isExit.setTitle("系统提示");
			// 设置对话框消息
			isExit.setMessage("确定要退出吗");
			// 添加选择按钮并注册监听
			isExit.setButton("确定", listener);
			// Both buttons share listener, which tells them apart by the which argument.
			isExit.setButton2("取消", listener);
			// 显示对话框
			isExit.show();
		}
		return false;
	}

	/** 监听对话框里面的button点击事件 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		// Only the positive button finishes the activity; cancel and any other value leave it
		// running while the dialog closes after the click.
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// "确认"按钮退出程序
				finish();
				break;
			case AlertDialog.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框
				break;
			default:
				break;
			}
		}
	};
}
