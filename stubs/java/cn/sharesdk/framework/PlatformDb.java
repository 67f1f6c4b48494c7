/* Stand-in for ShareSDK (a sign-in and sharing service, not rebuilt): the user a platform signed in. */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

	private final Map<String, String> values = new HashMap<String, String>();

	PlatformDb(String platformName) {
		values.put("userID", platformName + "-openid");
		values.put("nickname", platformName + "用户");
		values.put("icon", "");
		values.put("gender", "n");
	}

	public String get(String key) {
		return values.get(key);
	}

	public String getUserId() {
		return values.get("userID");
	}

	public String getUserName() {
		return values.get("nickname");
	}

	public String getUserIcon() {
		return values.get("icon");
	}
}
