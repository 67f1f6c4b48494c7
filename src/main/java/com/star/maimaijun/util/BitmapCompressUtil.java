/*
 * Decodes an image file scaled down so its long side is at most 800 px.
 */
package com.star.maimaijun.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapCompressUtil {

	private static final int MAX_SIDE = 800;

	/** 按比例缩小解码，长边不超过 800 像素 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		// The first pass reads only the size; the factor then doubles until the long side fits.
		// For example, 3000x2000 gives 1500 at 2 and 750 at 4, so the sample is 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(srcPath, options);
	}
}
