/* Stand-in for ShareSDK (a sign-in and sharing service, not rebuilt): the platform's name. */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
