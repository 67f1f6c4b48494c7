/*
 * Fills a LinearLayout with one hall_action row per map, showing its "img", "name" and
 * "statusName". Tapping a row opens ActivityActivity with that map's "activityId" passed as the
 * "articleid" extra.
 */
package com.star.maimaijun.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.maimaijun.activity.H5Activity.ActivityActivity;
import com.star.maimaijun.main.MyPosterOnClick;
import com.vellaro.star.R;

import java.util.List;
import java.util.Map;

/**
 * Shows the activities (img, name, statusName) one after another in the given layout; a tap opens
 * the activity's page.
 */
public class OneThreeCarousel {

	public void show(final Context context, LinearLayout layout, final List<Map<String, String>> listmap) {
		MyPosterOnClick onClick = new MyPosterOnClick() {
			@Override
			public void onMyclick(int position) {
				Intent intent = new Intent(context, ActivityActivity.class);
				intent.putExtra("articleid", listmap.get(position).get("activityId"));
				context.startActivity(intent);
			}
		};
		// Clears earlier rows, so calling show again replaces the list instead of appending to it.
		layout.removeAllViews();
		for (int i = 0; i < listmap.size(); i++) {
			View item = LayoutInflater.from(context).inflate(R.layout.hall_action, layout, false);
			XutilsLoadImage.loadImage(context, (ImageView) item.findViewById(R.id.img), listmap.get(i).get("img"));
			((TextView) item.findViewById(R.id.tv_title)).setText(listmap.get(i).get("name"));
			((TextView) item.findViewById(R.id.tv_content)).setText(listmap.get(i).get("statusName"));
			// A final copy is made for each row, because the click listener cannot capture the
			// changing loop index; the map is read from listmap at tap time.
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClick.onMyclick(position);
				}
			});
			layout.addView(item);
		}
	}
}
