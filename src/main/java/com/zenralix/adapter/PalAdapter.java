/*
 * Binds person entries (photo, name, gender, age, date, declaration, address, distance) into list
 * rows. Items build up in the inherited alObjects list through setList and are emptied by clear.
 * getView inflates item_pal once per row view, caches its children in a MyView tag and fills them
 * from the NearMakeFriendBean at that position. The type string given at construction decides, for
 * every row, whether the distance text is filled or hidden.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.NearMakeFriendBean;
import com.zenralix.lic.R;
import com.zenralix.util.ImageLoaderUtil;

import java.util.List;

public class PalAdapter extends MyBaseAdapter {

	private Context context;
	private String type;

	public PalAdapter(Context context, String type) {
		this.context = context;
		this.type = type;
	}
	
	/**
	 * Only stores the view in the absListView field inherited from MyBaseAdapter; nothing in this
	 * class reads it.
	 */
	public void setAbsListView(AbsListView listView) {
		absListView = listView;
	}
	
	@Override
	public void setList(List<Object> data, boolean notify) {
		alObjects.addAll(data);
		if(notify){
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Empties the list and refreshes at once, e.g. before loading again from the first page.
	 */
	public void clear(){
		alObjects.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return alObjects == null ? 0 : alObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return alObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pal, null);
			myView = new MyView();
			myView.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			myView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			myView.iv_sex_logo = (ImageView) convertView.findViewById(R.id.iv_sex_logo);
			myView.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			myView.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			myView.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			myView.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
			myView.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
			myView.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}
		// Every element added through setList must be a NearMakeFriendBean, or this cast throws.
		NearMakeFriendBean item = (NearMakeFriendBean) alObjects.get(position);
		ImageLoaderUtil.display(context, item.getThumbnail(), myView.iv_img);
		myView.tv_name.setText(item.getName());
		// Gender 0 shows pal_man_logo with 男; any other value, such as 1, shows pal_woman_logo
		// with 女.
		if (item.getGender() == 0) {
			myView.iv_sex_logo.setImageResource(R.drawable.pal_man_logo);
			myView.tv_sex.setText("男");
		} else {
			myView.iv_sex_logo.setImageResource(R.drawable.pal_woman_logo);
			myView.tv_sex.setText("女");
		}
		myView.tv_age.setText(item.getAge());
		myView.tv_date.setText(item.getModifyDate());
		myView.tv_describe.setText(item.getDeclaration());
		myView.tv_addr.setText(item.getAddress());
		// type is fixed at construction, so all rows take the same branch and a hidden distance
		// view never has to be shown again; type must be non-null.
		if(type.equals("RIM")){
			myView.tv_distance.setText(item.getDistance());
		} else {
			myView.tv_distance.setVisibility(View.GONE);
		}
		return convertView;
	}

	class MyView {
		ImageView iv_img;
		TextView tv_name;
		ImageView iv_sex_logo;
		TextView tv_sex;
		TextView tv_age;
		TextView tv_date;
		TextView tv_describe;
		TextView tv_addr;
		TextView tv_distance;
	}
}
