/*
 * Dialog in the shared base style that only shows the prompt_dialog layout.
 */
package com.star.maimaijun.tools;

import android.app.Dialog;
import android.content.Context;

import com.vellaro.star.R;

/** 加载中提示框 */
public class PromptDailog extends Dialog {

	public PromptDailog(Context context) {
		super(context, R.style.YYBaseDialogStyle);
		setContentView(R.layout.prompt_dialog);
	}
}
