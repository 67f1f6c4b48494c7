/*
 * Starts the app's launcher activity once under Robolectric against a backend already listening on
 * the backend.port port, and reports what the first screen shows. It resolves the launcher from
 * the package's MAIN/LAUNCHER intent, grants every permission the manifest requests and runs the
 * activity through setup. It then lets the main looper run for four seconds so replies arrive,
 * prints the visible texts and saves a PNG of the window to target/screen.png.
 */
package com.star.maimaijun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part of a start, for the README's start command (not one of the tests): resolves the
 * launcher from the manifest, grants the manifest's permissions as an install would, starts it with
 * its MAIN intent against the running backend replacement (-Dbackend.port), lets its requests
 * answer, prints the texts on screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Only plain HTTP is routed through the proxy; without -Dbackend.port it uses 8089.
		System.setProperty("http.proxyPort", System.getProperty("backend.port", "8089"));
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
		// Takes the first activity in this package matching MAIN with LAUNCHER; if there is none,
		// this throws.
		ResolveInfo launcher = packageManager.queryIntentActivities(main, 0).get(0);
		main.setClassName(packageName, launcher.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		// setup runs create, start, post-create and resume and makes the window visible, so the
		// decor view has a size to draw.
		Activity activity = Robolectric.buildActivity(type, main).setup().get();
		Backend.runFor(4000);
		View screen = activity.getWindow().getDecorView();
		System.out.println("---- " + launcher.activityInfo.name + " ----");
		printTexts(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("---- screen saved to target/screen.png ----");
	}

	private static void printTexts(View view) throws IOException {
		// isShown is false for a view with any invisible ancestor, so whole hidden subtrees are
		// skipped; texts print depth-first in child order.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
