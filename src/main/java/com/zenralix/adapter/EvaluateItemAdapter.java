/*
 * Shows the items of one order with their picture, name and rating, taken from an OrderItemBean
 * array fixed at construction. Unlike the list adapters beside it, this one extends BaseAdapter
 * directly and has no way to add or clear items. getView reuses recycled rows through a MyView
 * holder in the row tag. It turns each item's evaluate code into either a visible label or a
 * hidden field.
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

@SuppressWarnings("unused")
public class EvaluateItemAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Held by reference, so later changes to the array show only after the list is notified.
	 */
	private OrderItemBean[] orderItemBeans;
	
	public EvaluateItemAdapter(Context context, OrderItemBean[] orderItemBeans) {
		super();
		this.context = context;
		this.orderItemBeans = orderItemBeans;
	}

	@Override
	public int getCount() {
		// A null array and an empty array both give zero rows.
		return orderItemBeans!=null&&orderItemBeans.length>0?orderItemBeans.length:0;
	}

	@Override
	public Object getItem(int position) {
		return orderItemBeans[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class MyView {
		ImageView iv_img;//图片
		TextView tv_product_name;//商品名
		TextView tv_evaluate;//评论
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final MyView myView;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_evaluate_item, null);
			myView = new MyView();

			myView.iv_img = (ImageView) view.findViewById(R.id.iv_img);
			myView.tv_product_name = (TextView) view
					.findViewById(R.id.tv_product_name);
			myView.tv_evaluate = (TextView) view.findViewById(R.id.tv_evaluate);

			view.setTag(myView);
		} else {
			view = convertView;
			myView = (MyView) view.getTag();
		}
		
		// Read straight from the array, so position must be below its length; getCount keeps the
		// list within that range.
		OrderItemBean orderItemBean = orderItemBeans[position];
		
		ImageLoaderUtil.display(context, orderItemBean.getThumbnail(), myView.iv_img);
		myView.tv_product_name.setText(orderItemBean.getName());
		// Evaluate code 0 hides the text. Codes 1, 2 and 3 show a rating label with its points in
		// brackets: 10, 5 and 0. Any other code leaves the text as it was.
		myView.tv_evaluate.setVisibility(View.VISIBLE);
		if(orderItemBean.getEvaluate()==0){
			myView.tv_evaluate.setVisibility(View.GONE);
		}else if(orderItemBean.getEvaluate()==1){
			myView.tv_evaluate.setText("非常满意"+"(10)");
		}else if(orderItemBean.getEvaluate()==2){
			myView.tv_evaluate.setText("满意"+"(5)");
		}else if(orderItemBean.getEvaluate()==3){
			myView.tv_evaluate.setText("不满意"+"(0)");
		}
				
		return view;
	}

}
