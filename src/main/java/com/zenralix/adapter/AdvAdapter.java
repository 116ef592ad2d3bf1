package com.zenralix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播图适配器: one page per view of the list, in list order. The views are made by the caller
 * (one ImageView per picture); a page is added to the pager when it is shown and removed when it
 * leaves.
 */
public class AdvAdapter extends PagerAdapter {

	@SuppressWarnings("unused")
	private Context context;
	private List<View> views;

	public AdvAdapter(Context context, List<View> views) {
		this.context = context;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
