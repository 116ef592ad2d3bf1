/*
 * Holds feedback rows in the inherited alObjects list, which grows page by page through setList
 * and empties through clear. getView inflates item_feedback only when no recycled row is offered,
 * keeps its two TextViews in a MyView stored as the row's tag, and fills them from the
 * FeedbackBean at that position.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenralix.bean.FeedbackBean;
import com.zenralix.lic.R;

import java.util.List;

/**
 * 意见反馈列表适配器: one row per FeedbackBean with its content and date.
 */
public class FeedBackAdapter extends MyBaseAdapter {

	/**
	 * Used only to get a LayoutInflater for new rows.
	 */
	private Context context;

	public FeedBackAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void setAbsListView(AbsListView absListView) {
		// Kept in the base field; nothing in this class reads it.
		this.absListView = absListView;
	}

	/**
	 * Appends rather than replaces, so clear before loading page 1 again.
	 */
	@Override
	public void setList(List<Object> alObjects, boolean notify) {
		// With 10 rows shown, a second page of 10 makes 20 rows. Passing notify false lets the
		// caller add pages without a redraw.
		this.alObjects.addAll(alObjects);
		if (notify)
			notifyDataSetChanged();
	}

	public void clear() {
		// Notifies at once, so the list shows empty before the next page arrives.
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

	class MyView {
		TextView tv_content;//反馈内容
		TextView tv_date;//反馈时间
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback, null);
			myView = new MyView();
			myView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			myView.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}

		// Every element must be a FeedbackBean, or this cast throws.
		FeedbackBean bean = (FeedbackBean) alObjects.get(position);
		myView.tv_content.setText(bean.getContent());
		myView.tv_date.setText(bean.getCreateDate());

		return convertView;
	}
}
