/*
 * Holds the application instance, set in onCreate, and a static list of activities registered
 * through addActivity, so they can be finished one at a time or all together. Also stores a push
 * registration id in shared preferences.
 */
package com.star.maimaijun.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: keeps the open activities so that they can be closed one by one or all together.
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private static final List<Activity> activities = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		// Returns null until the framework has run onCreate on the application.
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishActivity(Activity activity) {
		// remove drops only the first occurrence if the same activity was added more than once.
		activities.remove(activity);
		activity.finish();
	}

	public static void finishAllActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Cleared after the loop, because finish() does not remove entries from the list.
		activities.clear();
	}

	/** 保存极光推送id */
	public static void saveRegistrationId(Context context, String registrationId) {
		// commit() writes synchronously to the "user" preferences file.
		context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("registrationId", registrationId).commit();
	}
}
