/*
 * A FrameLayout holding a ViewPager, with a row of indicator dots laid over its bottom centre.
 * loadData rebuilds one dot and one page per ImageInfo, with the pages made by the caller's
 * LoadImageCallBack, and restarts the cycle runnable. That runnable moves to the next page and
 * reschedules itself on the main-thread handler until the view is detached. Page changes, from
 * swipes or from the timer, update the dots through the pager listener.
 */
package com.star.maimaijun.maimaimain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging image carousel: one page an ImageInfo, indicator dots at the bottom, turns to the next page
 * every cycle delay, and reports a page tap.
 */
public class ImageCycleView extends FrameLayout {

	public enum IndicationStyle { COLOR, IMAGE }

	private final ViewPager pager;
	private final LinearLayout indication;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<ImageView> dots = new ArrayList<ImageView>();
	/**
	 * Milliseconds between automatic page turns; it is read each time the runnable reschedules, so
	 * a change applies from the next turn.
	 */
	private long cycleDelayed = 3000;
	/**
	 * Drawable ids for the plain and the current dot, set through setIndicationStyle and read in
	 * showDot.
	 */
	private int unFocusRes, focusRes;
	private float scale = 1.0f;
	private OnPageClickListener onPageClickListener;
	private final Runnable cycle = new Runnable() {
		public void run() {
			// The turn is skipped when there is no adapter or only one page, but the loop keeps
			// rescheduling.
			if (pager.getAdapter() != null && pager.getAdapter().getCount() > 1) {
				// Wraps to the first page after the last: with 3 pages, page 2 goes to (2+1)%3 =
				// 0.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
			}
			handler.postDelayed(this, cycleDelayed);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indication = new LinearLayout(context);
		addView(indication, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	public void setCycleDelayed(long delayed) {
		cycleDelayed = delayed;
	}

	/**
	 * Call this before loadData: scale is applied only when the dots are created.
	 */
	public void setIndicationStyle(IndicationStyle style, int unFocus, int focus, float scale) {
		this.unFocusRes = unFocus;
		this.focusRes = focus;
		this.scale = scale;
	}

	public void setOnPageClickListener(OnPageClickListener listener) {
		onPageClickListener = listener;
	}

	public void loadData(final List<ImageInfo> list, final LoadImageCallBack callBack) {
		indication.removeAllViews();
		dots.clear();
		for (int i = 0; i < list.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setScaleX(scale);
			dot.setScaleY(scale);
			indication.addView(dot);
			dots.add(dot);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final ImageInfo info = list.get(position);
				// Each call must return a new ImageView with no parent, since it is added to the
				// container.
				ImageView page = callBack.loadAndDisplay(info);
				page.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (onPageClickListener != null) {
							onPageClickListener.onClick(v, info);
						}
					}
				});
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Marks the first dot as current.
		showDot(0);
		// Removing first keeps a single timer chain running when loadData is called again.
		handler.removeCallbacks(cycle);
		handler.postDelayed(cycle, cycleDelayed);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? focusRes : unFocusRes);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so the handler does not keep posting for a detached view.
		handler.removeCallbacks(cycle);
		super.onDetachedFromWindow();
	}

	public static class ImageInfo {
		/**
		 * The ImageInfo fields are untyped; only the caller's callbacks interpret them.
		 */
		public Object image;
		public Object value;
		public Object name;

		public ImageInfo(Object image, Object value, Object name) {
			this.image = image;
			this.value = value;
			this.name = name;
		}
	}

	public interface LoadImageCallBack {
		ImageView loadAndDisplay(ImageInfo imageInfo);
	}

	public interface OnPageClickListener {
		void onClick(View imageView, ImageInfo imageInfo);
	}
}
