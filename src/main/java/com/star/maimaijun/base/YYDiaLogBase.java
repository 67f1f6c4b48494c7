/*
 * A Dialog base class that inflates the layout chosen by the subclass and pins the window to the
 * bottom of the screen. The window is stretched to the full screen width.
 */
package com.star.maimaijun.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.vellaro.star.R;

public abstract class YYDiaLogBase extends Dialog {

	private Context context;

	public YYDiaLogBase(Context context) {
		super(context, R.style.YYBaseDialogStyle);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated only here, so subclasses can call findViewById only after
		// super.onCreate.
		setupMyView();
	}

	private void setupMyView() {
		View view = LayoutInflater.from(context)
				.inflate(getContentView(), null);
		this.setContentView(view);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams dialoglp = this.getWindow().getAttributes();
		// Uses the full display width in pixels, so the dialog spans the screen edge to edge.
		dialoglp.width = dm.widthPixels;
		dialoglp.gravity = Gravity.BOTTOM;
		this.getWindow().setAttributes(dialoglp);
	}

	public abstract int getContentView();
}
