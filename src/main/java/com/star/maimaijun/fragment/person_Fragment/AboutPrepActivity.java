/*
 * About page showing the installed version name prefixed with "V", plus a back button that closes
 * the page.
 */
package com.star.maimaijun.fragment.person_Fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellaro.star.R;

/** 关于我们：显示版本号 */
public class AboutPrepActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_prep_activity);
		try {
			// Looks up this app's own package; e.g. versionName "2.1" shows "V2.1". If the lookup
			// fails, the text stays as the layout set it.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.version_number)).setText("V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
