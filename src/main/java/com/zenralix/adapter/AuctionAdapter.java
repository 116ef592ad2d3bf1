/*
 * Binds AuctionListBean rows to a list: picture, name, introduction, current price, end date and
 * distance. Data sits in the inherited alObjects; setList appends to it, and clear empties it and
 * redraws. getView uses a holder: a new row is inflated and its six views are looked up once into
 * a MyView stored as the row's tag, while a recycled row just reads that tag back. Every field is
 * then set from the bean at that position.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.AuctionListBean;
import com.zenralix.lic.R;
import com.zenralix.util.ImageLoaderUtil;

import java.util.List;

@SuppressWarnings("unused")
public class AuctionAdapter extends MyBaseAdapter{
	
	private Context context;

	public AuctionAdapter(Context context) {
		super();
		this.context = context;
	}
	
	
	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Appends rather than replaces, so clear before loading a new result set. notify decides whether
	 * the list redraws now or waits for a later notify.
	 */
	@Override
	public void setList(List<Object> alObjects,boolean notify) {
		this.alObjects.addAll(alObjects);
		if(notify)
			notifyDataSetChanged();
	}
	/**
	 * Clears and redraws in one step, which is needed before loading a new result set because
	 * setList only appends.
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
		// Ids are positions, so they shift after clear.
		return position;
	}
	
	
	class MyView {
		ImageView iv_img;//图片
		TextView tv_name;//拍品名
		TextView tv_detail;//介绍
		TextView tv_now_price;//最新价格
		TextView tv_end_date;//结束日期
		TextView tv_distance;//商圈距离
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final MyView myView;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_auction, null);
			myView = new MyView();
			
			myView.iv_img = (ImageView) view.findViewById(R.id.iv_img);
			myView.tv_name = (TextView) view.findViewById(R.id.tv_name);
			myView.tv_detail = (TextView) view.findViewById(R.id.tv_detail);
			myView.tv_now_price = (TextView) view.findViewById(R.id.tv_now_price);
			myView.tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
			myView.tv_distance =  (TextView) view.findViewById(R.id.tv_distance);

			view.setTag(myView);
		} else {
			view = convertView;
			myView = (MyView) view.getTag();
		}
		
		// The cast needs every held object to be an AuctionListBean; anything else added through
		// setList fails here with a ClassCastException.
		AuctionListBean bean = (AuctionListBean) alObjects.get(position);
		ImageLoaderUtil.display(context, bean.getImage(), myView.iv_img);
		myView.tv_name.setText(bean.getName());
		myView.tv_detail.setText(bean.getIntroduction());
		myView.tv_now_price.setText(bean.getCurrentPrice());
		myView.tv_end_date.setText(bean.getEndDate());
		myView.tv_distance.setText(bean.getDistance());


		return view;
		
		
	}

}
