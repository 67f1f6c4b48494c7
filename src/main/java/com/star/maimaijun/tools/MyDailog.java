/*
 * Dialog in the shared base style that shows the given text in its layout's text view, set once
 * when built.
 */
package com.star.maimaijun.tools;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.vellaro.star.R;

/** 带文字的等待框 */
public class MyDailog extends Dialog {

	public MyDailog(Context context, String text) {
		super(context, R.style.YYBaseDialogStyle);
		setContentView(R.layout.dialog);
		((TextView) findViewById(R.id.tv)).setText(text);
	}
}
