/*
 * Base activity that picks up the shared MyApplication instance in onCreate and offers a plain
 * start of another activity by class.
 */
package com.star.maimaijun.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.star.maimaijun.application.MyApplication;

public class MyBaseActivity extends Activity {

	protected MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned only after super.onCreate, so the field is null before this runs.
		application = MyApplication.getInstance();
	}

	/** 跳转到新页面 */
	public void goNewActivity(Class<?> activity) {
		// Starts the activity with no extras or flags.
		startActivity(new Intent(this, activity));
	}
}
