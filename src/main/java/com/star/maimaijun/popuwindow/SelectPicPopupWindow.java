/*
 * Bottom popup with take-photo, pick-photo and cancel buttons. The caller's listener receives the
 * first two button views and can tell them apart by id; cancel simply dismisses the popup.
 */
package com.star.maimaijun.popuwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vellaro.star.R;

/** 拍照 / 从相册选择 / 取消 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		// Inflated with no parent view; the popup is full width, wraps its height, and is
		// focusable (the last argument).
		super(LayoutInflater.from(context).inflate(R.layout.pop_select_photo, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setAnimationStyle(R.style.AnimBottom);
		// Draws a translucent black background behind the content.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
