/*
 * Shows medal rows from a list of string maps, recycling row views through a tag-held ViewHolder.
 * Each map's "id" is parsed to an integer that selects one of five fixed medal icons, and its
 * "count" value is shown beside the icon.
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

import java.util.List;
import java.util.Map;

public class MedalAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	List<Map<String, String>> mListMap;

	public MedalAdapter(Context context, List<Map<String, String>> listMap) {
		mContext = context;
		mListMap = listMap;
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

		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.person_medal_item, null);
			holder.medal_img = (ImageView) view.findViewById(R.id.medal_img);
			holder.medal_count = (TextView) view.findViewById(R.id.medal_count);
			view.setTag(holder);
		}
		String id = mListMap.get(position).get("id");
		// Integer.parseInt throws NumberFormatException for a null, empty or non-numeric id, so
		// every map needs a numeric "id".
		int id_int = Integer.parseInt(id);
		// Ids outside 1 to 5 match no case and leave the image untouched. A new row then keeps the
		// layout's image and a recycled row keeps the previous row's icon.
		switch (id_int){
		case 1:
			holder.medal_img.setImageResource(R.drawable.personalcenter_medal_eat_icon);
			break;
		case 2:
			holder.medal_img.setImageResource(R.drawable.personalcenter_medal_toilette_icon);
			break;
		case 3:
			holder.medal_img.setImageResource(R.drawable.personalcenter_medal_skincare_icon);
			break;
		case 4:
			holder.medal_img.setImageResource(R.drawable.personalcenter_medal_welfare_icon);
			break;
		case 5:
			holder.medal_img.setImageResource(R.drawable.personalcenter_medal_brainhole_icon);
			break;
		}
		
		
		String count = mListMap.get(position).get("count");
		// An empty count is shown as "0" rather than as a blank label. A missing "count" key gives
		// null here, and equals then throws NullPointerException.
		if(count.equals("")){
			count = "0";
		}
		holder.medal_count.setText(count);
		return view;
	}

	static class ViewHolder {
		ImageView medal_img;
		TextView medal_count;
	}

}
