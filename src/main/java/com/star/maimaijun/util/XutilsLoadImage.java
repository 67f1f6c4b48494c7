/*
 * Loads an image from a URL into the view through xUtils BitmapUtils, using a new instance for
 * each call.
 */
package com.star.maimaijun.util;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

public class XutilsLoadImage {

	public static void loadImage(Context context, ImageView imageView, String url) {
		new BitmapUtils(context).display(imageView, url);
	}
}
