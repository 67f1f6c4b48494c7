/*
 * Measures and empties the app's internal and external cache directories, walking each tree
 * recursively; a null or missing directory counts as zero bytes and is skipped when clearing.
 */
package com.star.maimaijun.setting;

import android.content.Context;

import java.io.File;

/** 缓存大小与清除 (应用的内部与外部缓存目录) */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		for (File child : file.listFiles()) {
			size += getFolderSize(child);
		}
		return size;
	}

	/**
	 * Deletes depth-first so each directory is empty before its own delete; the starting directory
	 * itself is kept.
	 */
	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File child : dir.listFiles()) {
			deleteContents(child);
			child.delete();
		}
	}

	/**
	 * Uses binary units with two decimals: 1023 gives 1023B, 1536 gives 1.50KB and 3145728 gives
	 * 3.00MB.
	 */
	private static String getFormatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			return String.format("%.2fKB", size / 1024.0);
		}
		return String.format("%.2fMB", size / 1024.0 / 1024.0);
	}
}
