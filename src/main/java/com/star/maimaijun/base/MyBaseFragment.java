/*
 * Base fragment whose view comes from the subclass's loadViewLayout, and which acts as its own
 * click listener with an empty default.
 */
package com.star.maimaijun.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragments build their view in loadViewLayout; clicks come to onClick.
 */
public abstract class MyBaseFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Whatever loadViewLayout returns becomes the fragment's view; the saved state is not
		// passed on.
		return loadViewLayout(inflater, container);
	}

	protected abstract View loadViewLayout(LayoutInflater inflater, ViewGroup container);

	/**
	 * Left empty so that subclasses override it only when they register this fragment as a
	 * listener on views.
	 */
	@Override
	public void onClick(View v) {
	}
}
