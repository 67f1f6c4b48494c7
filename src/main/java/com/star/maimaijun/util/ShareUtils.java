/*
 * Shares a title, text, local image path and link through ShareSDK to one of four platforms,
 * chosen by platform name, and the given listener receives the outcome. Instances hold no state.
 */
package com.star.maimaijun.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/** 分享到微信好友、朋友圈、QQ空间、新浪微博 */
public class ShareUtils {

	public static ShareUtils getShareUtils(Context context) {
		return new ShareUtils();
	}

	public void shareWechat(String title, String text, String imagePath, String url, PlatformActionListener listener) {
		share("Wechat", title, text, imagePath, url, listener);
	}

	public void shareWechatMoments(String title, String text, String imagePath, String url, PlatformActionListener listener) {
		share("WechatMoments", title, text, imagePath, url, listener);
	}

	public void shareQzone(String title, String titleUrl, String text, String imagePath, String url, PlatformActionListener listener) {
		share("QZone", title, text, imagePath, url, listener);
	}

	/**
	 * Sina Weibo gets an empty title and the link as both the text and the link.
	 */
	public void showSina(String url, String imagePath, PlatformActionListener listener) {
		share("SinaWeibo", "", url, imagePath, url, listener);
	}

	/**
	 * Each call builds fresh parameters and sets the listener on the platform before sharing.
	 */
	private void share(String platformName, String title, String text, String imagePath, String url, PlatformActionListener listener) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.title = title;
		params.text = text;
		params.imagePath = imagePath;
		params.url = url;
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.setPlatformActionListener(listener);
		platform.share(params);
	}
}
