/*
 * Shows NearProductBean rows as product cards with a picture, name, introduction and three prices.
 * setList appends to the inherited alObjects, and clear empties them and redraws. getView reuses
 * recycled rows through the MyView holder kept in the tag, so it inflates and looks up the six
 * views only for a new row. It then rebinds all fields from the bean at that position.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.NearProductBean;
import com.zenralix.lic.R;
import com.zenralix.util.ImageLoaderUtil;

import java.util.List;

@SuppressWarnings("unused")
public class CommodityAdapter extends MyBaseAdapter{
	private Context context;

	public CommodityAdapter(Context context) {
		super();
		this.context = context;
	}
	
	
	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Appends to the held rows; clear first to replace. With notify false the caller must notify
	 * before the list draws again.
	 */
	@Override
	public void setList(List<Object> alObjects,boolean notify) {
		this.alObjects.addAll(alObjects);
		if(notify)
			notifyDataSetChanged();
	}
	/**
	 * Drops all products and redraws.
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
		ImageView iv_img;//图片
		TextView tv_name;//商品名
		TextView tv_detail;//介绍
		TextView tv_price;//现价
		TextView tv_discount_price;//折扣价
		TextView tv_member_price;//会员价
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final MyView myView;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_commodity, null);
			myView = new MyView();
			
			myView.iv_img = (ImageView) view.findViewById(R.id.iv_img);
			myView.tv_name = (TextView) view.findViewById(R.id.tv_name);
			myView.tv_detail = (TextView) view.findViewById(R.id.tv_detail);
			myView.tv_price = (TextView) view.findViewById(R.id.tv_price);
			myView.tv_discount_price = (TextView) view.findViewById(R.id.tv_discount_price);
			myView.tv_member_price = (TextView) view.findViewById(R.id.tv_member_price);

			view.setTag(myView);
		} else {
			view = convertView;
			myView = (MyView) view.getTag();
		}
		
		// The cast needs setList to have been given only NearProductBean objects.
		NearProductBean bean = (NearProductBean) alObjects.get(position);
		ImageLoaderUtil.display(context, bean.getImage(), myView.iv_img);
		myView.tv_name.setText(bean.getName());
		myView.tv_detail.setText(bean.getIntroduction());
		// Bean fields do not match the view names: cost fills tv_price, market price fills
		// tv_discount_price and price fills tv_member_price, so keep this mapping in mind when
		// changing either the bean or the layout.
		myView.tv_price.setText(bean.getCost());
		myView.tv_discount_price.setText(bean.getMarketPrice());
		myView.tv_member_price.setText(bean.getPrice());

		return view;
		
		
	}

}
