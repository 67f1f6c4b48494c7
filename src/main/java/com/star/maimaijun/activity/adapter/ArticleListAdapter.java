/*
 * Backs a list view with a list of string maps, one map per row. getView reuses recycled rows
 * through a ViewHolder stored in the row's tag, so each row's layout is inflated and its views
 * looked up only once. It then fills the name, text and time views from the row's map and hands
 * the image URL to XutilsLoadImage.
 */
package com.star.maimaijun.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaro.star.R;
import com.star.maimaijun.util.XutilsLoadImage;

import java.util.List;
import java.util.Map;

public class ArticleListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	/**
	 * The constructor stores the caller's list, not a copy, so later changes to it show only after
	 * notifyDataSetChanged.
	 */
	List<Map<String, String>> mListMap;

	public ArticleListAdapter(Context pContext,
			List<Map<String, String>> pListMap) {
		mContext = pContext;
		mListMap = pListMap;
		inflater = LayoutInflater.from(mContext);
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
		// The position is the id, so ids match items only while the list order stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder hoder = null;
		// A recycled row already carries its holder from setTag, so inflation and view lookups are
		// skipped.
		if (convertView != null) {
			hoder = (ViewHolder) convertView.getTag();
		} else {
			hoder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.article_list_item, null);
			hoder.article_list_image = (ImageView) convertView
					.findViewById(R.id.article_list_image);
			hoder.article_list_name = (TextView) convertView
					.findViewById(R.id.article_list_name);
			hoder.article_list_txt = (TextView) convertView
					.findViewById(R.id.article_list_txt);
			hoder.article_list_time = (TextView) convertView
					.findViewById(R.id.article_list_time);
			hoder.relative_layout = (RelativeLayout) convertView
					.findViewById(R.id.relative_layout);
			convertView.setTag(hoder);
		}

		final String articleId = mListMap.get(position).get("articleId");
		
		// Every view is set again on each call, so a reused row never keeps the previous item's
		// text; a missing key gives null from Map.get.
		hoder.article_list_name.setText(mListMap.get(position).get("userNickename"));
		hoder.article_list_txt.setText(mListMap.get(position).get("articleDescript"));
		hoder.article_list_time.setText(mListMap.get(position).get("dateTime"));

		XutilsLoadImage.loadImage(mContext, hoder.article_list_image,
				mListMap.get(position).get("articleImg"));

		

		return convertView;
	}

	/**
	 * Caches a row's child views so getView does not search the view tree for each row.
	 */
	static class ViewHolder {
		ImageView article_list_image;
		TextView article_list_name;
		TextView article_list_txt;
		TextView article_list_time;
		RelativeLayout relative_layout;
	}

}
