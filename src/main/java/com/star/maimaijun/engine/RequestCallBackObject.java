package com.star.maimaijun.engine;

import com.lidroid.xutils.exception.HttpException;

/**
 * Subclasses implement both the raw-string and the typed success callbacks, as well as failure,
 * progress and start.
 */
public abstract class RequestCallBackObject<T> {

	public abstract void onSuccess(String result);

	public abstract void onSuccess(T result);

	/**
	 * 请求失败回调接口
	 * 
	 * @param error
	 *            错误信息
	 * @param msg
	 *            返回信息
	 */
	public abstract void onFailure(HttpException error, String msg);

	/**
	 * 加载进度回调接口
	 * 
	 * @param total
	 *            总数
	 * @param current
	 *            当前
	 * @param isUploading
	 *            上传标识
	 */
	public abstract void onLoading(long total, long current, boolean isUploading);

	public abstract void onStart();

}
