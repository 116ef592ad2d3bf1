/*
 * Backs a list of AdBean rows that are text only: title, created date, content and distance.
 * setList appends rows to the inherited alObjects, and clear drops them. getView reuses a recycled
 * row whenever the list passes one in, and finds that row's text views through the MyView holder
 * tagged on it, so findViewById runs only when a row is first inflated.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenralix.bean.AdBean;
import com.zenralix.lic.R;

import java.util.List;

@SuppressWarnings("unused")
public class AdFlowAdapter extends MyBaseAdapter{
	
	private Context context;

	public AdFlowAdapter(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Appends to the rows already held rather than replacing them. Call clear first for a fresh
	 * list. With notify false the list is not refreshed until someone notifies it.
	 */
	@Override
	public void setList(List<Object> alObjects,boolean notify) {
		this.alObjects.addAll(alObjects);
		if(notify)
			notifyDataSetChanged();
	}
	/**
	 * Empties the held rows and redraws at once, so the list stays blank until setList adds more.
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
	public Object getItem(int position) {
		return alObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids do not stay with a bean across a clear and reload.
		return position;
	}
	
	
	class MyView {
		TextView tv_ad_title;//标题
		TextView	tv_ad_date;//起止日期
		TextView	tv_ad_content;//内容
		TextView tv_distance;//距离
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final MyView myView;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_ad_flow, null);
			myView = new MyView();

			myView.tv_ad_title = (TextView) view.findViewById(R.id.tv_ad_title);
			myView.tv_ad_date = (TextView) view.findViewById(R.id.tv_ad_date);
			myView.tv_ad_content = (TextView) view.findViewById(R.id.tv_ad_content);
			myView.tv_distance = (TextView) view.findViewById(R.id.tv_distance);

			// The tag is the only link from a recycled row back to its holder, and the else branch
			// below depends on it.
			view.setTag(myView);
		} else {
			view = convertView;
			myView = (MyView) view.getTag();
		}
		
		AdBean bean = (AdBean) alObjects.get(position);
		myView.tv_ad_title.setText(bean.getTitle());
		myView.tv_ad_date.setText(bean.getCreateDate());
		myView.tv_ad_content.setText(bean.getContent());
		myView.tv_distance.setText(bean.getDistance());

		return view;
			
	}

}
