/*
 * Binds category labels from a list of string maps, recycling row views through a tag-held
 * ViewHolder. Row 0 is always drawn as selected, with white text on the "set" background, and
 * every other row is drawn unselected. The style depends only on position and does not follow a
 * tracked selection.
 */
package com.star.maimaijun.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaro.star.R;

import java.util.List;
import java.util.Map;

public class SecondClassAdapter extends BaseAdapter {

	Context mContext;
	List<Map<String, String>> mListMap;
	LayoutInflater inflater;

	public SecondClassAdapter(Context context, List<Map<String, String>> listMap) {
		mContext = context;
		mListMap = listMap;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mListMap.size();
	}

	@Override
	public Object getItem(int i) {
		return mListMap.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {

		View view = null;
		ViewHolder holder = null;

		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.two_class_item, null);
			holder.label_name = (TextView) view.findViewById(R.id.label_name);
			holder.label_back = (ImageView) view.findViewById(R.id.label_back);
			holder.label_rl = (RelativeLayout) view.findViewById(R.id.label_rl);
			view.setTag(holder);
		}
		// 调整默认选中
		if (i == 0) {
			holder.label_name.setTextColor(mContext.getResources().getColor(
					R.color.white));
			holder.label_back
					.setImageResource(R.drawable.release_classificationpink_btn_set);
		}

		// 调整默认未选中
		if (i >= 1) {
			holder.label_name
					.setTextColor(mContext
							.getResources()
							.getColor(R.color.star_txt_color_state_1));
			holder.label_back
					.setImageResource(R.drawable.release_classificationpink_btn_nor);
		}

		// 添加数据
		holder.label_name.setText("" + mListMap.get(i).get("name"));

		return view;

	}

	static class ViewHolder {
		TextView label_name;
		ImageView label_back;
		RelativeLayout label_rl;
	}

}
