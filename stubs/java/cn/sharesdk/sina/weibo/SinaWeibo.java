/* Stand-in for ShareSDK (a sign-in and sharing service, not rebuilt): the platform's name. */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
