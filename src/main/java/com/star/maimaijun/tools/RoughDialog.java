/*
 * Dialog in the shared base style that only shows the rough_dialog layout.
 */
package com.star.maimaijun.tools;

import android.app.Dialog;
import android.content.Context;

import com.vellaro.star.R;

/** 长草成功提示 */
public class RoughDialog extends Dialog {

	public RoughDialog(Context context) {
		super(context, R.style.YYBaseDialogStyle);
		setContentView(R.layout.rough_dialog);
	}
}
