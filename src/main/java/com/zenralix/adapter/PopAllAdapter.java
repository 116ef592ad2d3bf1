/*
 * Lists a fixed array of strings as rows of pop_item and marks the one equal to key. That row gets
 * purple text and a purple line, and every other row gets dark text over a gray line.
 */
package com.zenralix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.lic.R;

public class PopAllAdapter extends BaseAdapter{
	
	private Activity context;
	private String key;
	private String[] data;
	
	public PopAllAdapter(Activity context, String[] data, String key){
		this.context = context;
		this.data = data;
		this.key = key;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh MyView is built on every call, but it is dropped when a recycled row supplies
		// its own tag.
		MyView myView  = new MyView();
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_item, null);
			myView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			myView.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}
		
		myView.tv_name.setText(data[position]);
		// Both colors are set in each branch because a recycled row may still carry the highlight
		// of another entry. Every entry must be non-null since equals is called on it, while a
		// null key simply matches nothing.
		if(data[position].equals(key)){
			myView.tv_name.setTextColor(context.getResources().getColor(R.color.purple_bg));
			myView.iv_line.setBackgroundColor(context.getResources().getColor(R.color.purple_bg));
		} else {
			myView.tv_name.setTextColor(context.getResources().getColor(R.color.text_color_black_less));
			myView.iv_line.setBackgroundColor(context.getResources().getColor(R.color.line_gray));
		}
		return convertView;
	}

	class MyView {
		TextView tv_name;
		ImageView iv_line;
	}
}
