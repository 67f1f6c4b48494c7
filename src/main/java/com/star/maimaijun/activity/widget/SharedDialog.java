/*
 * Shows a bottom share sheet whose buttons each report their index to a listener. onCreate must
 * call super first, because the base class sets the content view that findViewById searches. A
 * separate action button only dismisses the dialog.
 */
package com.star.maimaijun.activity.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.vellaro.star.R;
import com.star.maimaijun.base.YYDiaLogBase;

public class SharedDialog extends YYDiaLogBase {

	public SharedDialog(Context context) {
		super(context);
	}

	private LinearLayout sharedLayout;
	private SharedActionListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedLayout = (LinearLayout) findViewById(R.id.shared_btn_layout);
		for (int i = 0; i < sharedLayout.getChildCount(); i++) {
			// Each child is tagged with its 0-based index, so the third button reports 2 to
			// sharedAction.
			sharedLayout.getChildAt(i).setTag(i);
			sharedLayout.getChildAt(i).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The listener is read when a button is clicked, so it may be set
							// before or after the dialog is shown. Clicks made while it is unset
							// do nothing.
							if (listener != null) {
								listener.sharedAction((Integer) v.getTag());
							}
						}
					});
		}
		findViewById(R.id.shared_action_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					
						dismiss();
					}
				});
	}

	@Override
	public int getContentView() {
		return R.layout.shared_dialog_layout;
	}

	public void setSharedActonLintener(SharedActionListener lintener) {
		this.listener = lintener;
	}

	public interface SharedActionListener {

		public void sharedAction(int id);
	}

}
