/*
 * Lets a pull-to-refresh container ask whether this ScrollView is at its top or at the end of its
 * content, and passes every scroll change on to an optional listener.
 */
package com.star.maimaijun.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that can be pulled down at its top and up at its end, and reports its scrolling.
 */
public class PullableScrollView extends ScrollView implements Pullable {

	private OnScrollListener onScrollListener;

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		// True when there is no child or the view is scrolled to the end. With a 1500 px child in
		// a 1000 px view, it is true from scrollY 500 on; a child shorter than the view makes the
		// right side negative, so it is always true.
		return getChildCount() == 0 || getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScrolling(l, t, oldl, oldt);
		}
	}

	public interface OnScrollListener {
		void onScrolling(int l, int t, int oldl, int oldt);
	}
}
