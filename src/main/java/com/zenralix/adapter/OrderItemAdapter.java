/*
 * Lists the product lines of one seller entry, one row per OrderItemBean, with thumbnail, name,
 * quantity and price. MyOrderAdapter and OrderSubmitAdapter build a new instance on each bind and
 * set it on their nested product lists.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.OrderItemBean;
import com.zenralix.lic.R;
import com.zenralix.util.ImageLoaderUtil;

import java.math.BigDecimal;

public class OrderItemAdapter extends BaseAdapter {

	private OrderItemBean[] datas;
	private Context context;
	
	public OrderItemAdapter(Context context, OrderItemBean[] orderItemBeans) {
		
		this.context = context;
		this.datas = orderItemBeans;
	}

	@Override
	public int getCount() {
		
		// A null or empty array gives zero rows, so no row ever reads the array.
		return datas != null && datas.length>0 ? datas.length : 0;
	}

	@Override
	public Object getItem(int position) {
		
		return datas[position];
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MyView myView;
		if (convertView == null) {
			// Rows are inflated once and reused through the MyView tag; each bind rewrites all
			// four fields.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_item, null);
			myView = new MyView();
			myView.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			myView.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			myView.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			myView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}
		
		OrderItemBean orderItemBean = datas[position];
		ImageLoaderUtil.display(context, orderItemBean.getThumbnail(), myView.iv_img);
		myView.tv_product_name.setText(orderItemBean.getName());
		myView.tv_count.setText(orderItemBean.getQuantity()+"");
		// The price string is parsed as a BigDecimal and rounded half up, so "12.345" shows as
		// ￥12.35.
		myView.tv_price.setText("￥"+new BigDecimal(orderItemBean.getPrice()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
		
		return convertView;
	}

	class MyView {
		ImageView iv_img;
		TextView tv_product_name, tv_count, tv_price;
	}
}
