/*
 * Binds notice records, each a map of string fields, to list rows that show the notice title, its
 * content, and a related item's title, remark and image. It recycles rows through a ViewHolder
 * stored in each row's tag, the same way the comment list does. It sets no click handling.
 */
package com.star.maimaijun.message.adapter;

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

public class NoticeAdapter extends BaseAdapter {
	static LayoutInflater inflater;
    List<Map<String, String>> mListMap;  
    Context mContext;
    
	public NoticeAdapter(Context context, List<Map<String, String>> 
	listmap) {
		 mContext = context;  
	     mListMap = listmap;  
	     inflater = LayoutInflater.from(context);  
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
		// Position serves as the id, so it changes whenever rows shift.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		// Reuse the holder stored in a recycled row's tag; only a freshly inflated row runs the
		// view lookups.
		if (view != null) {
			viewHolder = (ViewHolder) view.getTag();

		} else {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.notice_list_item, null);
			viewHolder.notice_article_img = (ImageView) view.findViewById(R.id.notice_article_img);
			viewHolder.operation_txt = (TextView) view.findViewById(R.id.operation_txt);
			viewHolder.rough_val = (TextView) view.findViewById(R.id.rough_val);
			viewHolder.author_nickname = (TextView) view.findViewById(R.id.author_nickname);
			viewHolder.article_txt = (TextView) view.findViewById(R.id.article_txt);
			view.setTag(viewHolder);
		}
		// 设置资源
		viewHolder.operation_txt.setText(mListMap.get(i).get("title"));
		viewHolder.rough_val.setText(mListMap.get(i).get("content"));
		// The related item's title and remark fill the views named author_nickname and
		// article_txt.
		viewHolder.author_nickname.setText(mListMap.get(i).get("relevanceTitle"));
		viewHolder.article_txt.setText(mListMap.get(i).get("relevanceRemark"));
		XutilsLoadImage.loadImage(mContext, viewHolder.notice_article_img, mListMap.get
				(i).get("relevanceImg"));
		return view;
	}
	
	static class ViewHolder {
		ImageView notice_article_img;
		TextView operation_txt;
		TextView rough_val;
		TextView author_nickname;
		TextView article_txt;
	}
}
