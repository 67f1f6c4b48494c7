/*
 * Writes bitmaps as JPEG files at quality 90 into a "pictures" folder under the app's cache
 * directory and returns their paths; reusing a name overwrites the earlier file.
 */
package com.star.maimaijun.util;

import android.graphics.Bitmap;

import com.star.maimaijun.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 图片存为文件 (应用缓存目录下的 pictures) */
public class FileUtil {

	/** 保存为 name.jpg，返回文件路径 */
	public static String saveBitmap(Bitmap bitmap, String name) {
		File dir = new File(MyApplication.getInstance().getCacheDir(), "pictures");
		// Creates the folder on first use; when it already exists, nothing changes.
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			LogUtil.i("FileUtil", "save failed: " + e);
		}
		return file.getPath();
	}

	/** 逐个保存，返回 名称→路径 的列表 */
	public static List<Map<String, String>> saveBitmaps(List<Map<String, Bitmap>> bitmaps) {
		List<Map<String, String>> paths = new ArrayList<Map<String, String>>();
		for (Map<String, Bitmap> named : bitmaps) {
			for (Map.Entry<String, Bitmap> entry : named.entrySet()) {
				Map<String, String> path = new HashMap<String, String>();
				path.put(entry.getKey(), saveBitmap(entry.getValue(), entry.getKey()));
				paths.add(path);
			}
		}
		return paths;
	}
}
