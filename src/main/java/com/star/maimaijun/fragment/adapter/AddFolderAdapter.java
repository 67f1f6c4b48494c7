/*
 * Adapter that shows each map's image, loaded by URL through XutilsLoadImage into a recycled or
 * newly inflated add_folder_item view.
 */
package com.star.maimaijun.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.star.maimaijun.util.XutilsLoadImage;
import com.vellaro.star.R;

import java.util.List;
import java.util.Map;

/** 新建文件夹时可选的封面 (showUrl)，add_icon 标出选中的一张 */
public class AddFolderAdapter extends BaseAdapter {
	Context mContext;
	List<Map<String, String>> mListMap;

	public AddFolderAdapter(Context context, List<Map<String, String>> listMap) {
		mContext = context;
		// The list is kept by reference; changes to it appear after notifyDataSetChanged.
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
		// Row ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and the image load runs again for the new position
		// every time.
		View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.add_folder_item, parent, false);
		XutilsLoadImage.loadImage(mContext, (ImageView) view.findViewById(R.id.add_folder_img), mListMap.get(position).get("showUrl"));
		return view;
	}
}
