/*
 * Square ViewGroup that places its centre child in the middle and every other child on a circle
 * around it, starting at the top and going clockwise. setMenuItemIconsAndTexts appends one
 * inflated item per icon, and each item's click reports its index to the listener. The centre
 * child must already exist when setOnMenuItemClickListener is called, or its click is not wired.
 */
package com.star.maimaijun.maimaimain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaro.star.R;

/**
 * Menu items (icon and text, layout circle_menu_item) laid out evenly on a circle around the centre
 * item (the child with id id_circle_menu_item_center).
 */
public class CircleMenuLayout extends ViewGroup {

	private OnMenuItemClickListener listener;

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuItemIconsAndTexts(int[] resIds, String[] texts) {
		// texts must be at least as long as resIds; each call appends, so calling twice doubles
		// the items.
		for (int i = 0; i < resIds.length; i++) {
			final View item = LayoutInflater.from(getContext()).inflate(R.layout.circle_menu_item, this, false);
			((ImageView) item.findViewById(R.id.id_circle_menu_item_image)).setImageResource(resIds[i]);
			((TextView) item.findViewById(R.id.id_circle_menu_item_text)).setText(texts[i]);
			// pos is the item's index in resIds, not its child index, so a centre child added
			// earlier does not shift it.
			final int pos = i;
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The listener is read at click time, so it can be set after the items are
					// added.
					if (listener != null) {
						listener.itemClick(v, pos);
					}
				}
			});
			addView(item);
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
		View center = findViewById(R.id.id_circle_menu_item_center);
		if (center != null) {
			center.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CircleMenuLayout.this.listener.itemCenterClick(v);
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The side is the smaller of the offered width and height, or the width alone when the
		// height is unspecified, as in a scrolling parent.
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = MeasureSpec.getSize(widthMeasureSpec);
		}
		// Every child, centre included, is measured as a square a quarter of the side.
		int childSpec = MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int size = r - l;
		int itemSize = size / 4;
		// Keeps the outer items inside the square: their centres sit half an item in from the
		// edge.
		int radius = size / 2 - itemSize / 2;
		int items = 0;
		for (int i = 0; i < getChildCount(); i++) {
			// items counts the non-centre children; it is used only for those children, so a count
			// of zero never reaches the division.
			items += getChildAt(i).getId() == R.id.id_circle_menu_item_center ? 0 : 1;
		}
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cx = size / 2, cy = size / 2;
			if (child.getId() != R.id.id_circle_menu_item_center) {
				// Angles start at -90 degrees (the top) and step evenly; y grows downward, so the
				// order is clockwise. Example: side 400 gives item 100 and radius 150; with 4
				// items the centres are (200,50), (350,200), (200,350) and (50,200).
				double angle = Math.toRadians(-90 + 360.0 * index++ / items);
				cx += (int) (radius * Math.cos(angle));
				cy += (int) (radius * Math.sin(angle));
			}
			// Children are placed relative to this view's own origin, not to l and t.
			child.layout(cx - itemSize / 2, cy - itemSize / 2, cx + itemSize / 2, cy + itemSize / 2);
		}
	}

	public interface OnMenuItemClickListener {
		void itemClick(View view, int pos);

		void itemCenterClick(View view);
	}
}
