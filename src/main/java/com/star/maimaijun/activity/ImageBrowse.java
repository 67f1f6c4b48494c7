/*
 * Full-screen pager over image URLs passed in the intent, opening at a chosen index and showing a
 * "current/total" counter. Pages are plain ImageViews created on demand and loaded through
 * XutilsLoadImage; tapping any image closes the activity.
 */
package com.star.maimaijun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.maimaijun.util.XutilsLoadImage;
import com.vellaro.star.R;

import java.util.List;

/**
 * 文章图片大图浏览：imageUrl 中的图片，从 index 开始，点击关闭
 */
public class ImageBrowse extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browse);
		@SuppressWarnings("unchecked")
		final List<String> urls = (List<String>) getIntent().getSerializableExtra("imageUrl");
		final TextView num_txt = (TextView) findViewById(R.id.num_txt);
		ViewPager vp = (ViewPager) findViewById(R.id.vp);
		vp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself, which is what instantiateItem
				// returns.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImageBrowse.this);
				XutilsLoadImage.loadImage(ImageBrowse.this, image, urls.get(position));
				image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages that the pager drops are removed from the container.
				container.removeView((View) object);
			}
		});
		vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based, so the counter adds one: page 0 of 5 shows "1/5".
				num_txt.setText((position + 1) + "/" + urls.size());
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		vp.setCurrentItem(index);
		// Set directly so the counter is filled even if setCurrentItem raises no page-change
		// callback; e.g. index 2 of 5 URLs shows "3/5".
		num_txt.setText((index + 1) + "/" + urls.size());
	}
}
