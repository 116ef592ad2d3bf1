/*
 * Shows search results, one name per row. Rows come straight from the array given to the
 * constructor, and getView reuses a recycled row's cached TextView through its MyView tag.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenralix.bean.PublishInfoBean;
import com.zenralix.lic.R;

/**
 * 周边信息搜索结果: one row per PublishInfoBean with its name. A null array (before the reply)
 * means no rows.
 */
public class RimInfoSearchAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held as given, with no setter in this class, so a new result set means a new adapter.
	 */
	private PublishInfoBean[] publishInfoBeans;

	public RimInfoSearchAdapter(Context context, PublishInfoBean[] publishInfoBeans) {
		this.context = context;
		this.publishInfoBeans = publishInfoBeans;
	}

	@Override
	public int getCount() {
		return publishInfoBeans == null ? 0 : publishInfoBeans.length;
	}

	@Override
	public Object getItem(int position) {
		return publishInfoBeans[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView;
		if (convertView == null) {
			// Runs only for a fresh row; a recycled row skips straight to the cached holder.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_rim_search, null);
			myView = new MyView();
			myView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}
		// Set on every bind, because a recycled row still shows the previous name.
		myView.tv_name.setText(publishInfoBeans[position].getName());
		return convertView;
	}

	class MyView {
		TextView tv_name;
	}
}
