/*
 * Backs the small image grid inside each hall row, with one cell per image URL in the given list.
 * A new cell picks a one-, two- or three-image layout from the list size, then loads its URL
 * through xUtils BitmapUtils. Tapping an image opens ImageBrowse with the whole list and the
 * tapped index.
 */
package com.star.maimaijun.fragment.hall_fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.vellaro.star.R;
import com.star.maimaijun.activity.ImageBrowse;

import java.io.Serializable;
import java.util.List;

/**
 * 显示草的Grid加载图片Adapter
 */
public class GrassGridAdapter extends BaseAdapter{
	Context mContext;
	List<String> mList;
	LayoutInflater inflater;
	/**
	 * Keeps the caller's list itself, so getCount and the click intent always reflect its current
	 * contents.
	 */
	public GrassGridAdapter(Context context,List<String> list){
		mContext=context;
		mList=list;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view=null;
		if (convertView != null) {
			view=convertView;
			viewHolder = (ViewHolder) view.getTag();
		} else {
			viewHolder = new ViewHolder();
			
			// The layout is chosen by the total number of images, not by position, so every cell
			// of one grid uses the same layout.
			switch(mList.size()){
			case 1:
				view=inflater.inflate(R.layout.hall_item_one, null);
				viewHolder.imageView=(ImageView)view.findViewById(R.id.image);
				break;
			case 2:
				view=inflater.inflate(R.layout.ha_item_two, null);
				viewHolder.imageView=(ImageView)view.findViewById(R.id.image);
				break;
			case 3:
				view=inflater.inflate(R.layout.hall_item_three, null);
				viewHolder.imageView=(ImageView)view.findViewById(R.id.image);
				break;
			}
			
			// The listener captures the position at inflation time and later passes it as the
			// index extra.
			viewHolder.imageView.setOnClickListener(new imageOnClick(position));
			
			BitmapUtils bitmapUtils=new BitmapUtils(mContext);
			// Appending "" turns a null entry into the text "null" before it is handed to display.
			bitmapUtils.display(viewHolder.imageView, mList.get(position)+"");
			
			view.setTag(viewHolder);
		}
		return view;
	}
	
	//用于放置在Grid中显示图片的控件
		static class ViewHolder {
			ImageView imageView;
		}
		
		//点击的监听
		class imageOnClick implements View.OnClickListener{
			int positon=0;
			imageOnClick(int i){
				positon= i;
			}
			
			@Override
			public void onClick(View v) {
				Intent mIntent= new Intent(mContext,ImageBrowse.class);
				// The cast succeeds only when the list's concrete class is Serializable, such as
				// ArrayList.
				mIntent.putExtra("imageUrl", (Serializable)mList);
				mIntent.putExtra("index", positon);
				mContext.startActivity(mIntent);
			}
			
		}
		
}
