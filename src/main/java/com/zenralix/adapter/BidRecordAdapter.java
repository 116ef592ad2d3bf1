/*
 * Shows bid records, each one an AuctionRecordBean, as three text fields: name, bid and created
 * date. Records build up in the inherited alObjects through setList until clear empties them and
 * redraws. getView reuses recycled rows through the MyView holder kept in each row's tag, so the
 * three views are looked up only on the first inflate.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenralix.bean.AuctionRecordBean;
import com.zenralix.lic.R;

import java.util.List;

@SuppressWarnings("unused")
public class BidRecordAdapter extends MyBaseAdapter{

	private Context context;
	
	public BidRecordAdapter(Context context) {
		super();
		this.context = context;
	}
	
	
	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Adds to the current records; clear first to replace them. A redraw happens only when notify is
	 * true.
	 */
	@Override
	public void setList(List<Object> alObjects,boolean notify) {
		this.alObjects.addAll(alObjects);
		if(notify)
			notifyDataSetChanged();
	}
	/**
	 * Empties the records and redraws at once.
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
		return position;
	}
	
	class MyView {
		TextView tv_name;//名称
		TextView tv_price;//价格
		TextView tv_date;//时间
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final MyView myView;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_bid_record, null);
			myView = new MyView();

			myView.tv_name = (TextView) view.findViewById(R.id.tv_name);
			myView.tv_price = (TextView) view.findViewById(R.id.tv_price);
			myView.tv_date = (TextView) view.findViewById(R.id.tv_date);

			// Without this tag a recycled row could not give back its holder in the else branch.
			view.setTag(myView);
		} else {
			view = convertView;
			myView = (MyView) view.getTag();
		}
		
		// Every held object must be an AuctionRecordBean for this cast to succeed.
		AuctionRecordBean bean = (AuctionRecordBean) alObjects.get(position);
		myView.tv_name.setText(bean.getName());
		myView.tv_price.setText(bean.getBid());
		myView.tv_date.setText(bean.getCreateDate());

		return view;
			
	}

}
