/*
 * Shows a fixed array of reply records as rows of item_feedback_replay, each with the sign
 * followed by a colon, the content and the date.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenralix.bean.ReplyBean;
import com.zenralix.lic.R;

public class ReplyAdapter extends BaseAdapter {

	private Context context;
	private ReplyBean[] datas;

	public ReplyAdapter(Context context, ReplyBean[] datas) {
		this.context = context;
		this.datas = datas;
	}

	public int getCount() {
		// A null array and an empty one both give zero rows.
		return datas == null || datas.length <= 0 ? 0 : datas.length;
	}

	@Override
	public Object getItem(int position) {
		return datas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows recycle through the MyView tag, and all three texts are set on every bind, so no value
	 * carries over from another reply.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_feedback_replay, null);
			myView = new MyView();

			myView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			myView.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			myView.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}

		ReplyBean replyBean = datas[position];
		// A sign of "Staff" shows as "Staff:"; a null sign shows as "null:" through string
		// concatenation.
		myView.tv_name.setText(replyBean.getReplaySign() + ":");
		myView.tv_content.setText(replyBean.getContent());
		myView.tv_date.setText(replyBean.getReplayDate());
		return convertView;
	}

	class MyView {
		TextView tv_name;
		TextView tv_content;
		TextView tv_date;
	}
}
