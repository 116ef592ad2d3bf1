/*
 * Lists orders on the evaluation screen. Each row shows the first seller of a MyOrderBean, whether
 * it has been evaluated, and its items. A row first shows at most two items as inflated views in
 * ll_product. When there are more, a show-all button hides that preview and shows the full nested
 * list backed by EvaluateItemAdapter. The evaluate button puts the seller item in a static field
 * of PublishEvaluateActivity and starts that activity with the order sn as the "SN" extra. Rows
 * are appended by setList and emptied by clear.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenralix.bean.MyOrderBean;
import com.zenralix.bean.OrderItemBean;
import com.zenralix.bean.OrderSellerItemBean;
import com.zenralix.lic.PublishEvaluateActivity;
import com.zenralix.lic.R;
import com.zenralix.util.ImageLoaderUtil;
import com.zenralix.view.ListViewForScrollView;

import java.util.List;

public class MyEvaluateAdapter extends MyBaseAdapter {
	
	private Context context;

	public MyEvaluateAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	@Override
	public void setList(List<Object> alObjects, boolean notify) {
		this.alObjects.addAll(alObjects);
		if (notify) {// notify 为true的时候 通知刷新
			notifyDataSetChanged();
		}
	}
	
	public void clear() {
		alObjects.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alObjects == null ? 0 : alObjects.size();
	}

	@Override
	public Object getItem(int index) {
		return alObjects.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		MyView vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_evaluate, null);
			vh = new MyView();

			vh.tv_merchant_name = (TextView) convertView
					.findViewById(R.id.tv_merchant_name);
			
			vh.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);

			vh.ll_hide_show = (LinearLayout) convertView
					.findViewById(R.id.ll_hide_show);

			vh.ll_product = (LinearLayout) convertView
					.findViewById(R.id.ll_product);

			vh.ll_show_all_btn = (LinearLayout) convertView
					.findViewById(R.id.ll_show_all_btn);

			vh.tv_surplus_num = (TextView) convertView
					.findViewById(R.id.tv_surplus_num);

			vh.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);

			vh.listview_product = (ListViewForScrollView) convertView
					.findViewById(R.id.listview_product);

			vh.ll_evaluate = (LinearLayout) convertView
					.findViewById(R.id.ll_evaluate);

			vh.iv_order_btn1 = (ImageView) convertView
					.findViewById(R.id.iv_order_btn1);

			convertView.setTag(vh);
		} else {
			vh = (MyView) convertView.getTag();
		}
		final MyOrderBean bean = (MyOrderBean) alObjects.get(index);
		// Only the first seller item is shown. The array needs at least one element, or indexing
		// it throws.
		final OrderSellerItemBean sellerBean=bean.getAppOrderSellerItem()[0];
		OrderItemBean[] itemBeans = sellerBean.getAppOrderItems();
		
		vh.tv_merchant_name.setText(sellerBean.getSellerName());
		
		// An evaluate status of 0 shows the evaluate area; any other value hides it.
		if(bean.getEvaluateStatus()== 0){
			vh.tv_status.setText("未评价");
			vh.tv_status.setTextColor(context.getResources().getColor(R.color.order_pay));
			
			vh.ll_evaluate.setVisibility(View.VISIBLE);
		}else{
			vh.tv_status.setText("已评价");
			vh.tv_status.setTextColor(context.getResources().getColor(R.color.order_finish));
			
			vh.ll_evaluate.setVisibility(View.GONE);
		}

		//控制商品显示
		final LinearLayout hideShow = vh.ll_hide_show;
		// Copied into final locals so the show-all listener can capture them.
		final ListViewForScrollView products = vh.listview_product;
		int show = 0;
		// Reset on every bind, because a reused row may have been expanded by show-all: the
		// preview shows again and the full list is hidden.
		hideShow.setVisibility(View.VISIBLE);
		products.setVisibility(View.GONE);
		// With more than two items, two are previewed and the rest are counted; 5 items give a
		// preview of 2 and a surplus of "3". Otherwise every item is previewed, or none if the
		// array is null.
		if (itemBeans != null && itemBeans.length > 2) {
			vh.ll_show_all_btn.setVisibility(View.VISIBLE);
			vh.iv_line.setVisibility(View.VISIBLE);
			vh.ll_show_all_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideShow.setVisibility(View.GONE);
					products.setVisibility(View.VISIBLE);
				}
			});
			show = 2;
			vh.tv_surplus_num.setText(itemBeans.length - 2 + "");
		} else {
			vh.ll_show_all_btn.setVisibility(View.GONE);
			vh.iv_line.setVisibility(View.GONE);
			show = itemBeans == null ? 0 : itemBeans.length;
		}

		// Cleared before adding, since a reused row still holds the previous order's preview
		// views.
		vh.ll_product.removeAllViews();
		for (int i = 0; i < show; i++) {
			View v = initView(itemBeans[i]);
			vh.ll_product.addView(v);
		}
		
		vh.iv_order_btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//评价
				// The static field must be set before startActivity. The activity gets the seller
				// item only through this field and the order sn only through the intent.
				PublishEvaluateActivity.orderSellerItemBean = sellerBean;
				context.startActivity(new Intent(context, PublishEvaluateActivity.class)
						.putExtra("SN", bean.getSn()));
			}
		});
		
		// A new nested adapter is built on every bind, even while the full list stays hidden, and
		// it receives itemBeans as is, null included.
		EvaluateItemAdapter adapter=new EvaluateItemAdapter(context, itemBeans);
		vh.listview_product.setAdapter(adapter);
		
		return convertView;
	}

	class MyView {
		TextView tv_merchant_name, tv_status, tv_surplus_num;
		LinearLayout ll_hide_show, ll_product, ll_show_all_btn, ll_evaluate;
		ImageView iv_line, iv_order_btn1;
		ListViewForScrollView listview_product;
	}

	/**
	 * Inflates a preview row for one item; these rows are not reused. Rating 0 hides the text; 1,
	 * 2 and 3 show a label with a score; any other value leaves the text as inflated.
	 */
	private View initView(OrderItemBean o) {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.item_evaluate_item, null);
		ImageView iv_img=(ImageView)convertView.findViewById(R.id.iv_img);
		TextView tv_product_name=(TextView)convertView.findViewById(R.id.tv_product_name);
		TextView tv_evaluate=(TextView)convertView.findViewById(R.id.tv_evaluate);
		
		ImageLoaderUtil.display(context, o.getThumbnail(), iv_img);
		tv_product_name.setText(o.getName());
		
		if (o.getEvaluate() == 0) {
			tv_evaluate.setVisibility(View.GONE);
		} else if (o.getEvaluate() == 1) {
			tv_evaluate.setText("非常满意(10)");
		} else if (o.getEvaluate() == 2) {
			tv_evaluate.setText("满意(5)");
		} else if (o.getEvaluate() == 3) {
			tv_evaluate.setText("不满意(0)");
		}

		return convertView;
	}
}
