/*
 * Shows the per-seller groups of an order being submitted, each with seller name, freight, item
 * count, price, its own product list and a remark field. Row views are kept per position in lmap
 * instead of being recycled through convertView, so each EditText keeps what the user typed while
 * the list scrolls. getRemarks reads those fields back and joins them in position order.
 */
package com.zenralix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.zenralix.bean.OrderItemBean;
import com.zenralix.bean.OrderSellerItemBean;
import com.zenralix.lic.R;
import com.zenralix.view.ListViewForScrollView;

import java.math.BigDecimal;
import java.util.HashMap;

/** 订单适配器 */
public class OrderSubmitAdapter extends BaseAdapter {

	private OrderSellerItemBean[] datas;
	private Context context;
	/**
	 * Maps a position to its row view. A row is built once per position and never handed to
	 * another position, so its remark text stays with its seller.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	
	public OrderSubmitAdapter(Context context, OrderSellerItemBean[] orderSellerItemBeans) {
		
		this.context = context;
		this.datas = orderSellerItemBeans;
	}

	@Override
	public int getCount() {
		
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
		
		View view;
		MyView myView;

		// convertView is ignored, and the cached view for this position is returned instead. Its
		// labels and product adapter are still refreshed on every call.
		if (lmap.get(position) == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_order, null);
			myView = new MyView();
			myView.tv_merchant_name = (TextView) view.findViewById(R.id.tv_merchant_name);
			myView.listview_product = (ListViewForScrollView) view.findViewById(R.id.listview_product);
			myView.tv_freight = (TextView) view.findViewById(R.id.tv_freight);
			myView.et_add_explain = (EditText) view.findViewById(R.id.et_add_explain);
			myView.tv_count = (TextView) view.findViewById(R.id.tv_count);
			myView.tv_price = (TextView) view.findViewById(R.id.tv_price);
			lmap.put(position, view);
			view.setTag(myView);
		} else {
			view = lmap.get(position);
			myView = (MyView) view.getTag();
		}
		
		OrderSellerItemBean orderSellerItemBean = datas[position];
		myView.tv_merchant_name.setText(orderSellerItemBean.getSellerName());
		// Freight is shown as the raw string, while price is rounded half up to two places.
		myView.tv_freight.setText(orderSellerItemBean.getFreight());
		myView.tv_count.setText(orderSellerItemBean.getCount()+"");
		myView.tv_price.setText(new BigDecimal(orderSellerItemBean.getPrice()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
		OrderItemBean[] appOrderItems = orderSellerItemBean.getAppOrderItems();
		OrderItemAdapter orderItemAdapter = new OrderItemAdapter(context, appOrderItems);
		myView.listview_product.setAdapter(orderItemAdapter);
		return view;
	}

	class MyView {
		TextView tv_merchant_name, tv_freight, tv_count, tv_price;
		ListViewForScrollView listview_product;
		EditText et_add_explain;
	}
	
	/** 获取留言信息 */
	public String getRemarks() {
		
		// Joins the remarks, each followed by "#@@@#". Remarks "a", "" and "b" give
		// "a#@@@##@@@#b#@@@#", so a piece's place shows which seller it came from. Only rows that
		// getView has built are read.
		String remark = "";
		String item = "";
		
		if (lmap == null) {
			return remark;
		} else {
			// Reads keys 0 to size minus 1, so the built rows must form a run of positions
			// starting at 0.
			for (int i = 0; i < lmap.size(); i++) {
				MyView myView = (MyView) lmap.get(i).getTag();
				item = myView.et_add_explain.getText().toString();
				remark += item + "#@@@#";
			}
		}
		
		return remark;
	}
}
