/*
 * Shows five star images and opens StarActivity for the one tapped, passing its 1-based position
 * in STAR_VIEWS as the "page" extra.
 */
package com.star.maimaijun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.star.maimaijun.star.StarActivity;
import com.vellaro.star.R;

/**
 * 分类：五个星球，点击进入对应的星球页 (page 1 美妆, 2 护肤, 3 吃货, 4 百宝, 5 黑洞)
 */
public class ClassificationFragment extends Fragment implements View.OnClickListener {

	/**
	 * The order of this array defines the page numbers: the first element is page 1 and the last
	 * is page 5.
	 */
	private static final int[] STAR_VIEWS = { R.id.meizhuang_iv, R.id.hufu_iv, R.id.chihuo_iv, R.id.baibao_iv, R.id.heidong_iv };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.classification_layout, container, false);
		for (int i = 0; i < STAR_VIEWS.length; i++) {
			View star = view.findViewById(STAR_VIEWS[i]);
			// The tag is the page number as a String, e.g. hufu_iv at index 1 gets "2".
			star.setTag("" + (i + 1));
			star.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), StarActivity.class);
		// Every view registered here carries a String tag, so the cast holds.
		intent.putExtra("page", (String) v.getTag());
		startActivity(intent);
	}
}
