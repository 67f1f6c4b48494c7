package com.star.maimaijun;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.BackendServer;

import com.star.maimaijun.HttpTools.HttpRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test rule: a fresh backend replacement on a free port of 127.0.0.1 for each test, the app pointed
 * at it through the JVM's proxy settings, as the README's runs do.
 */
public class Backend extends ExternalResource {

	public BackendServer server;

	@Override
	protected void before() throws Exception {
		server = new BackendServer(0, new FileInputStream("stubs/server/seed.txt"));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
		BackendServer.trust();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				"android.permission.READ_PHONE_STATE", "android.permission.CAMERA");
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Lets the app run for a while, for checks that something does not happen. */
	public static void runFor(long millis) {
		long until = System.currentTimeMillis() + millis;
		waitUntil(() -> System.currentTimeMillis() > until);
	}

	/** Runs the main looper, with time going on, until the condition holds (the app's requests answer). */
	public static void waitUntil(BooleanSupplier condition) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			looper.idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		looper.idle();
		if (!condition.getAsBoolean()) {
			throw new AssertionError("the app did not get there in time");
		}
	}

	/** Another user publishes a text article, through the app's own request. */
	public static void publish(String userId, String starId, String categoryId, String text) throws Exception {
		Map<String, Object> block = new HashMap<>();
		block.put("content", text);
		block.put("sort", "1");
		block.put("imgs", List.of());
		Map<String, Object> article = new HashMap<>();
		article.put("starId", starId);
		article.put("starCategoryId", categoryId);
		article.put("userArticleDetailList", List.of(block));
		Map<String, Object> request = new HashMap<>();
		request.put("articleJson", article);
		request.put("userId", userId);
		org.junit.Assert.assertTrue(new HttpRequest().publishedArticle(request).contains("\"success\":\"true\""));
	}

	/** A finger drags the view from fromY to toY and lets go. */
	public static void pull(View layout, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
