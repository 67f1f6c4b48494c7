/*
 * Shows a list of article maps as rows with the author's nickname, description, time and image,
 * and opens ArticleDetails when a row's layout is tapped. getView reuses rows through a ViewHolder
 * tag, binds the row's map, and attaches a new onClick listener that remembers the position. That
 * listener reads the article id from the same list only when clicked, so the list must still hold
 * that position at that moment.
 */
package com.star.maimaijun.star.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaro.star.R;
import com.star.maimaijun.activity.H5Activity.ArticleDetails;
import com.star.maimaijun.util.XutilsLoadImage;

import java.util.List;
import java.util.Map;

/**
 * 文章适配器
 */
public class TwoClassArticleAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context mContext;
    List<Map<String, String>> myListmap;

    public TwoClassArticleAdapter(Context context, List<Map<String, String>> listmap)
    {
        mContext = context;
        myListmap = listmap;
        inflater = LayoutInflater.from(context);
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
            view = inflater.inflate(R.layout.two_class_layout, null);
            holder.article_usernick = (TextView) view.findViewById(R.id.article_usernick);
            holder.article_txt = (TextView) view.findViewById(R.id.article_txt);

            holder.article_time = (TextView) view.findViewById(R.id.article_time);

            holder.star_2_article_rl = (RelativeLayout) view.findViewById(R.id.star_2_article_rl);

            holder.article_image = (ImageView) view.findViewById(R.id.article_image);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // A new listener is set on every bind, because a recycled row may still carry the listener
        // of the position it showed before.
        holder.star_2_article_rl.setOnClickListener(new onClick(position));

        // Concatenation turns any missing key into the text "null"; the key here is spelled
        // "userNickename", exactly as the data map uses it.
        holder.article_usernick.setText(""+myListmap.get(position).get("userNickename"));
        holder.article_txt.setText(""+myListmap.get(position).get("articleDescript"));
        holder.article_time.setText(""+myListmap.get(position).get("dateTime"));
        XutilsLoadImage.loadImage(mContext, holder.article_image, myListmap.get(position).get("userImg"));
        return view;
    }
    /**
     * The class is not static, so each listener reads the adapter's current myListmap and
     * mContext.
     */
    class onClick implements View.OnClickListener {
        int position = 0;

        onClick(int i) {
            position = i;
        }
        @Override
        public void onClick(View v) {
            // The id is looked up at click time, not at bind time, so a list changed between the
            // two sends the id now at that position.
            String articleId = myListmap.get(position).get("articleId");
            Intent intent = new Intent(mContext, ArticleDetails.class);
            // The extra is named "articleid" in lower case, while the map key is "articleId"; a
            // missing id is sent as the string "null".
            intent.putExtra("articleid",""+articleId);
            mContext.startActivity(intent);
            Log.d("999999999",""+articleId);
        }
    }

    static class ViewHolder {
        TextView article_usernick;
        TextView article_txt;
        TextView article_time;
        ImageView article_image;
        RelativeLayout star_2_article_rl;
    }
}
