/*
 * Runs one POST on a new thread through HttpRequest.post, turns the body into the requested type
 * with Gson, and delivers the result or the error to the callback on the main looper.
 */
package com.star.maimaijun.engine;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.star.maimaijun.HttpTools.HttpRequest;

import java.util.Collections;

/**
 * POSTs a form off the main thread, parses the answer with Gson and reports on the main thread.
 */
public class HttpEngineObject {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static <T> void post(final String url, final RequestParams params, final Class<T> type,
			final RequestCallBackObject<T> callBack) {
		// Called synchronously on the caller's thread before the request starts.
		callBack.onStart();
		new Thread(new Runnable() {
			public void run() {
				try {
					// null params send an empty form body; network errors and Gson parse errors
					// both land in the catch.
					final T result = new Gson().fromJson(HttpRequest.post(url, params == null ? Collections.<String, String>emptyMap() : params.getBodyParams()), type);
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (final Exception e) {
					MAIN.post(new Runnable() {
						public void run() {
							// The cause is wrapped in HttpException; a missing message is passed
							// as the string "null".
							callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}
}
