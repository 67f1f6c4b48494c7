/*
 * Moves the pullable child, the head above it and the footer below it together by one offset,
 * pullY, which touch moves change and onLayout applies. Dragging past the head's or footer's
 * measured height and letting go snaps the offset to that height, marks the layout busy and calls
 * the listener. New pulls are ignored until refreshFinish or loadmoreFinish resets the offset, and
 * touches go straight to the child.
 */
package com.star.maimaijun.pullableview.onther;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.star.maimaijun.pullableview.Pullable;
import com.vellaro.star.R;

/**
 * Holds a refresh head (refresh_head), its one pullable child and a load-more footer (load_more).
 * Pulling the child down past the head's height calls onRefresh, pulling it up at its end past the
 * footer's height calls onLoadMore; refreshFinish / loadmoreFinish close them again.
 */
public class PullToRefreshLayout extends RelativeLayout {

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private OnRefreshListener listener;
	private View head, content, foot;
	private TextView headState, footState;
	private float lastY;
	/** > 0 while pulled down, < 0 while pulled up */
	private float pullY;
	/**
	 * Set on a release past a threshold and cleared only by close(); while it is set, moves and
	 * releases pass through to the child.
	 */
	private boolean busy;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child declared in the layout XML must implement Pullable, because dispatchTouchEvent
		// casts it. It is index 0 because head and foot are added after it.
		content = getChildAt(0);
		head = LayoutInflater.from(getContext()).inflate(R.layout.refresh_head, this, false);
		foot = LayoutInflater.from(getContext()).inflate(R.layout.load_more, this, false);
		addView(head);
		addView(foot);
		headState = (TextView) head.findViewById(R.id.state_tv);
		footState = (TextView) foot.findViewById(R.id.loadstate_tv);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Ignores the given bounds: at pullY 0 the head lies just above the top and the footer
		// just below the content. With a 60 px head and pullY 30, the head spans -30 to 30 and the
		// content starts at 30.
		int y = (int) pullY;
		content.layout(0, y, content.getMeasuredWidth(), y + content.getMeasuredHeight());
		head.layout(0, y - head.getMeasuredHeight(), head.getMeasuredWidth(), y);
		int bottom = y + content.getMeasuredHeight();
		foot.layout(0, bottom, foot.getMeasuredWidth(), bottom + foot.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Pullable pullable = (Pullable) content;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only records the start; the down event still reaches the child through super.
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			// dy is half the finger's movement, so a 100 px drag moves the content 50 px. A pull
			// down goes on while already pulled, or starts from rest only on a downward move at
			// the child's top; clamping at zero stops a drag back up from turning into a pull up
			// in the same gesture.
			if (!busy && (pullY > 0 || (pullY == 0 && dy > 0 && pullable.canPullDown()))) {
				pullY = Math.max(0, pullY + dy);
				headState.setText(pullY >= head.getMeasuredHeight() ? R.string.release_to_refresh : R.string.pull_to_refresh);
			} else if (!busy && (pullY < 0 || (pullY == 0 && dy < 0 && pullable.canPullUp()))) {
				pullY = Math.min(0, pullY + dy);
				footState.setText(-pullY >= foot.getMeasuredHeight() ? R.string.release_to_load : R.string.pullup_to_load);
			} else {
				break;
			}
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (busy || pullY == 0) {
				break;
			}
			// With a 60 px head, releasing at 75 snaps to 60 and calls onRefresh, while releasing
			// at 45 springs back to 0 with no callback. A listener must be set before any release
			// can pass a threshold.
			if (pullY >= head.getMeasuredHeight()) {
				busy = true;
				pullY = head.getMeasuredHeight();
				headState.setText(R.string.refreshing);
				listener.onRefresh(this);
			} else if (-pullY >= foot.getMeasuredHeight()) {
				busy = true;
				pullY = -foot.getMeasuredHeight();
				footState.setText(R.string.loading);
				listener.onLoadMore(this);
			} else {
				pullY = 0;
			}
			requestLayout();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 刷新结束：SUCCEED 或 FAIL */
	public void refreshFinish(int refreshResult) {
		// Any value other than SUCCEED shows the failure text.
		headState.setText(refreshResult == SUCCEED ? R.string.refresh_succeed : R.string.refresh_fail);
		close();
	}

	/** 加载结束：SUCCEED 或 FAIL */
	public void loadmoreFinish(int refreshResult) {
		footState.setText(refreshResult == SUCCEED ? R.string.load_succeed : R.string.load_fail);
		close();
	}

	private void close() {
		busy = false;
		pullY = 0;
		requestLayout();
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
