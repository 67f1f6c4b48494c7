/*
 * Keeps the logged-in user id in the private "user" preferences, and sizes list and grid views to
 * their full content height, as needed when they sit inside a scroll view.
 */
package com.star.maimaijun.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Tools {

	/** 登录用户id，未登录为"" */
	public static String getUserId(Context context) {
		return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", "");
	}

	public static void saveSPData(Context context, String userid) {
		// commit writes synchronously; saving "" is how the logout screen clears the id.
		context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userid", userid).commit();
	}

	/** ListView 放在 ScrollView 里时按所有行的高度撑开 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			height += measuredHeight(adapter.getView(i, null, listView));
		}
		// Adds the rows plus the dividers between them: three 100 px rows with 2 px dividers give
		// 304, and an empty adapter gives 0.
		setHeight(listView, height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
	}

	/** GridView 按行数撑开 */
	public static void setGridviewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		// A column count of zero or less counts as one, so the loop step is never zero.
		int columns = Math.max(1, gridView.getNumColumns());
		int height = 0;
		// Measures only the first item of each row, taking all rows as equally tall, and adds the
		// spacing once per row. For example, 7 items in 3 columns of 120 px with 10 px spacing
		// give 3 rows, or 390 px.
		for (int i = 0; i < adapter.getCount(); i += columns) {
			height += measuredHeight(adapter.getView(i, null, gridView)) + gridView.getVerticalSpacing();
		}
		setHeight(gridView, height);
	}

	private static int measuredHeight(View item) {
		// Unspecified in both directions, so the item reports its natural size.
		item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return item.getMeasuredHeight();
	}

	private static void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}
}
