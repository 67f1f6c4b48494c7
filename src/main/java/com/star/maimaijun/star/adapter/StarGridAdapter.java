/*
 * Binds a list of maps to grid cells, each showing the map's "img" URL through XutilsLoadImage and
 * its "name" text; the position doubles as the item id.
 */
package com.star.maimaijun.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.maimaijun.util.XutilsLoadImage;
import com.vellaro.star.R;

import java.util.List;
import java.util.Map;

/** 星球下的分类 (img, name) */
public class StarGridAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Holds the caller's list itself rather than a copy, so changes to it show after
	 * notifyDataSetChanged.
	 */
	List<Map<String, String>> mListMap;

	public StarGridAdapter(Context context, List<Map<String, String>> listMap) {
		mContext = context;
		mListMap = listMap;
	}

	@Override
	public int getCount() {
		return mListMap.size();
	}

	@Override
	public Object getItem(int position) {
		return mListMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell when one is given; image and name are set on every call, so a
		// reused cell shows this position's data.
		View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.star_class_item, parent, false);
		XutilsLoadImage.loadImage(mContext, (ImageView) view.findViewById(R.id.class_img), mListMap.get(position).get("img"));
		((TextView) view.findViewById(R.id.class_name)).setText(mListMap.get(position).get("name"));
		return view;
	}
}
