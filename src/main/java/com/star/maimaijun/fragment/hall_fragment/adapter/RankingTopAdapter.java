/*
 * Binds a list of string maps to ranking rows, reading "nickname", "articleIntroduce" and
 * "articleImg" from each map. The tag given at construction picks one of two row layouts, and both
 * must contain the three view ids the holder looks up. getView inflates a row only when no
 * recycled view is offered; it caches the child views in a holder stored as the row's tag and then
 * fills the text and image from the map at that position.
 */
package com.star.maimaijun.fragment.hall_fragment.adapter;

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

//排名适配器
public class RankingTopAdapter extends BaseAdapter {

	 LayoutInflater inflater;
	 List<Map<String, String>> mListMap;
	 Context mContext;
     /**
      * Compared with "One" in getView; any other value, including this empty default, selects the
      * second row layout.
      */
     String myTag="";
	 
	 public RankingTopAdapter(Context context,List<Map<String, String>> listMap,String myTag){
		 this.mContext=context;
		 this.myTag=myTag;
		 this.mListMap=listMap;
		 this.inflater=LayoutInflater.from(context);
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
		// The position doubles as the row id, so an id names a row only while the list order stays
		// the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh=null;
		View layout=null;
		if(convertView==null){
			vh=new ViewHolder();
			//如果是第一个页签
			if(myTag.equals("One")){
				layout=inflater.inflate(R.layout.ranking_item, null);
		        // Positions 0, 1 and 2 get the first, second and third medal images; any other
		        // position leaves the medal as the layout defines it.
		        ImageView medal=(ImageView) layout.findViewById(R.id.medal);
		        
		        //图标
		        switch (position) {
				case 0:
					medal.setImageResource(R.drawable.maimaihall_firstname_icon);
					break;
				case 1:
					medal.setImageResource(R.drawable.maimaihall_secondname_icon);
					break;
				case 2:
					medal.setImageResource(R.drawable.maimaihall_thirdname_icon);
					break;
				}
			}
			else{
				layout=inflater.inflate(R.layout.ranking_item_two, null);
			}
			vh.top_ranking_article_pic=(ImageView) layout.findViewById(R.id.top_ranking_article_pic);
	        vh.top_user_nickname=(TextView) layout.findViewById(R.id.top_user_nickname);
	        vh.top_article_txt=(TextView) layout.findViewById(R.id.top_article_txt);
	        layout.setTag(vh);
		}else{
			layout=convertView;
			vh=(ViewHolder) layout.getTag();
		}
		 // Joining with "" means a key missing from the map is shown as the text "null".
		 vh.top_user_nickname.setText( mListMap.get(position).get("nickname")+"");
	        vh.top_article_txt.setText( mListMap.get(position).get("articleIntroduce")+"");
	        XutilsLoadImage.loadImage(mContext , vh.top_ranking_article_pic,mListMap.get(position).get("articleImg")+"");
		 return layout;
	}
	
	static class ViewHolder{
		ImageView top_ranking_article_pic;
		TextView top_user_nickname;
		TextView top_article_txt;
	}

}
