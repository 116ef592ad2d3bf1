/*
 * Shows a list of NearServerBean items, each with thumbnail, title, modification date and
 * introduction, and caches a MyView holder in each row. The type given at construction decides the
 * distance label: "RIM" shows the item's distance, and any other value hides it. setList appends
 * items to the inherited alObjects list, and clear empties that list and refreshes.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.NearServerBean;
import com.zenralix.lic.R;
import com.zenralix.util.ImageLoaderUtil;

import java.util.List;

/** 其他适配类 */
public class OtherAdapter extends MyBaseAdapter {

	private Context context;
	/**
	 * Set only in the constructor and compared with "RIM" on each bind, so every row of one
	 * adapter either shows or hides the distance.
	 */
	private String type;
	
	public OtherAdapter(Context context, String type) {
		this.context = context;
		this.type = type;
	}

	@Override
	public void setAbsListView(AbsListView listview) {
		this.absListView = listview;
	}

	@Override
	public void setList(List<Object> alObject, boolean notify) {

		// Items are appended. Call clear() first to replace the list. When notify is false, the
		// caller must notify the adapter later.
		alObjects.addAll(alObject);
		if (notify) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Call it before setList to replace the items instead of appending to them.
	 */
	public void clear() {
		alObjects.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alObjects == null ? 0 : alObjects.size();
	}

	@Override
	public Object getItem(int index) {
		return alObjects.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the row id.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		
		MyView myView;
		// Rows are inflated once and their child views kept in the tag for recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_other, null);
			myView = new MyView();
			myView.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_img);
			myView.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			myView.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			myView.tv_describe = (TextView) convertView
					.findViewById(R.id.tv_describe);
			myView.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			convertView.setTag(myView);
		}else {
			myView = (MyView) convertView.getTag();
		}
		
		NearServerBean nearServerBean = (NearServerBean) alObjects.get(position);
		ImageLoaderUtil.display(context, nearServerBean.getThumbnail(), myView.iv_img);
		myView.tv_name.setText(nearServerBean.getTitle());
		myView.tv_date.setText(nearServerBean.getModifyDate());
		myView.tv_describe.setText(nearServerBean.getIntroduction());
		
		// Only "RIM" fills in the distance. Other types hide the label, and since type never
		// changes, that label is never needed again.
		if (type.equals("RIM")) {
			myView.tv_distance.setText(nearServerBean.getDistance());
		}else {
			myView.tv_distance.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class MyView {
		ImageView iv_img;
		TextView tv_name, tv_date, tv_describe, tv_distance;
	}
}
