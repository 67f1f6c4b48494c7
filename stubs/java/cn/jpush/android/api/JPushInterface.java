/* Stand-in for JPush (a push service, not rebuilt): init does nothing; the registration id is the one held here, "" until set. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	static String registrationId = "";

	public static void init(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return registrationId;
	}
}
