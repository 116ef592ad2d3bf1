/*
 * Binds service entries (image, title, date, introduction, address, distance) into rows of
 * item_service. setList appends to the inherited alObjects and clear empties it. getView caches
 * child views in a MyView tag and fills them from the NearServerBean at each position. The type
 * string fixed at construction decides, for all rows, whether distance is shown.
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

public class ServiceAdapter extends MyBaseAdapter {

	private Context context;
	private String type;
	
	public ServiceAdapter(Context context, String type){
		this.context = context;
		this.type = type;
	}
	
	@Override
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
	
	public void clear(){
		alObjects.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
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
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_service, null);
			myView = new MyView();
			myView.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			myView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			myView.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			myView.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
			myView.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
			myView.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}
		// Every element must be a NearServerBean, or the cast throws.
		NearServerBean item = (NearServerBean)alObjects.get(position);
		ImageLoaderUtil.display(context, item.getThumbnail(), myView.iv_img);
		// The title, not a name getter, fills tv_name, and the introduction fills tv_describe.
		myView.tv_name.setText(item.getTitle());
		myView.tv_date.setText(item.getModifyDate());
		myView.tv_describe.setText(item.getIntroduction());
		myView.tv_addr.setText(item.getAddress());
		// type is set once, so each row takes the same branch and a hidden distance view never has
		// to be shown again; type must be non-null.
		if(type.equals("RIM")){
			myView.tv_distance.setText(item.getDistance());
		} else {
			myView.tv_distance.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class MyView{
		ImageView iv_img;
		TextView tv_name;
		TextView tv_date;
		TextView tv_describe;
		TextView tv_addr;
		TextView tv_distance;
	}
}
