/*
 * A plain screen that shows the activity_delegate layout and closes itself when its back button is
 * tapped.
 */
package com.star.maimaijun.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vellaro.star.R;

public class DelegateActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegate);

		findViewById(R.id.delegate_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
}
