/*
 * Binds a list of string maps to ranking rows, each showing the "nickname" value as text and an
 * image loaded from the "img" value. The num argument picks the row layout once: "1" selects the
 * first ranking layout and any other value the second. A recycled row keeps the layout it was
 * first inflated with, so the choice holds for the adapter's whole life.
 */
package com.star.maimaijun.star.adapter;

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

/**
 * 排行榜适配器
 */
public class RankingAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context mContext;
    List<Map<String, String>> myListmap;
    /**
     * The constructor always replaces this default, so the layout depends only on its num
     * argument.
     */
    String myNum = "1";

    public RankingAdapter(Context context, List<Map<String, String>> listmap, String num)
    {
        mContext = context;
        myListmap = listmap;
        inflater = LayoutInflater.from(context);
        myNum = num;
    }

    @Override
    public int getCount() {
        return myListmap.size();
    }

    @Override
    public Object getItem(int position) {
        return myListmap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            // The choice is made only when a row is first inflated, because recycled rows come
            // back already built.
            if (myNum.equals("1"))
            {
                view = inflater.inflate(R.layout.star_medal_ranking_item, null);
            }
            else
            {
                view = inflater.inflate(R.layout.star_medal_ranking_item2, null);
            }
            holder.user_img = (ImageView) view.findViewById(R.id.user_img);
            holder.user_name = (TextView) view.findViewById(R.id.user_name);
            // The holder is kept as the tag so a recycled row can reach its views without another
            // findViewById.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Concatenation turns a missing "nickname" key into the text "null" rather than failing.
        holder.user_name.setText(""+myListmap.get(position).get("nickname"));
        XutilsLoadImage.loadImage(mContext, holder.user_img, myListmap.get(position).get("img"));
        return view;
    }

    static class ViewHolder {
        ImageView user_img;
        TextView user_name;
    }
}
