/*
 * Binds a list of string maps to folder rows, recycling row views through a tag-held ViewHolder.
 * Every row but the last loads its image from the map's "img" value and shows its "name" value.
 * The last row is always an "add" entry with a fixed icon and label, whatever its map holds. That
 * entry is visible only when the adapter was built with type 2 and is hidden otherwise.
 */
package com.star.maimaijun.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaro.star.R;
import com.star.maimaijun.util.XutilsLoadImage;

import java.util.List;
import java.util.Map;

public class FolderAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	List<Map<String, String>> mListMap;
	////如果type为2则要多一个添加按钮
	int myType = 0;

	/**
	 * The list is kept by reference, so rows follow later changes to it once the owner calls
	 * notifyDataSetChanged.
	 */
	public FolderAdapter(Context context, List<Map<String, String>> listMap,
			int type) {
		mContext = context;
		mListMap = listMap;
		myType = type;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;

		// A recycled view already carries its ViewHolder, so views are looked up only when a row
		// is first inflated.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.person_folder_item, null);
			holder.folder_img = (ImageView) view.findViewById(R.id.person_folder_img);
			holder.folder_name = (TextView) view
					.findViewById(R.id.person_folder_name);
			view.setTag(holder);
		}

		// The position is checked against the current list size, so with four maps positions 0 to
		// 2 show folders and position 3 shows the add entry. The fourth map's own values are never
		// displayed.
		if (position == mListMap.size() - 1) {
			
			if(myType == 2){
				holder.folder_img.setVisibility(View.VISIBLE);
				holder.folder_name.setVisibility(View.VISIBLE);
			}else{
				holder.folder_img.setVisibility(View.GONE);
				holder.folder_name.setVisibility(View.GONE);
			}
			// The icon, label and colour are set even when the row is hidden, so the view holds
			// add-entry content if it is recycled.
			holder.folder_img.setImageResource(R.drawable.personalcenter_folderadd_btn);
			holder.folder_name.setText("添加");
			holder.folder_name.setTextColor(mContext.getResources().getColor(R.color.star_txt_color_state_2));
		} else {
			// Visibility is reset here because a recycled view may come from the last row, where
			// it could have been set to GONE.
			holder.folder_img.setVisibility(View.VISIBLE);
			holder.folder_name.setVisibility(View.VISIBLE);
			XutilsLoadImage.loadImage(mContext, holder.folder_img,
					 mListMap.get(position).get("img"));
			holder.folder_name.setText(mListMap.get(position).get("name"));
			holder.folder_name.setTextColor(mContext.getResources().getColor(R.color.star_txt_color_state_1));
			
			String detailListId = mListMap.get(position).get("detailListId");
		}

		return view;
	}

	static class ViewHolder {
		ImageView folder_img;
		TextView folder_name;
	}

}
