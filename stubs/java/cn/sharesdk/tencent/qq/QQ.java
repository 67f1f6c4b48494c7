/* Stand-in for ShareSDK (a sign-in and sharing service, not rebuilt): the platform's name. */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
