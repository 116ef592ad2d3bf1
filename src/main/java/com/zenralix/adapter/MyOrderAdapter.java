/*
 * Renders one row per order in one of two modes, chosen by the type string passed in. "MERCHANT"
 * shows the order number and merchant actions, and any other value shows the seller name and buyer
 * actions. getView reads only the first seller entry of each order to fill count, total and
 * freight. It then sets the status label and up to two action buttons from the order and payment
 * status, and lays out the product rows. Button taps start other screens, open a delete prompt
 * that carries the shared handler, or start a payment through MyAliPay.
 */
package com.zenralix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenralix.alipay.MyAliPay;
import com.zenralix.bean.MyOrderBean;
import com.zenralix.bean.OrderItemBean;
import com.zenralix.bean.OrderSellerItemBean;
import com.zenralix.lic.ConfirmationGoodsActivity;
import com.zenralix.lic.PublishEvaluateActivity;
import com.zenralix.lic.R;
import com.zenralix.lic.ScanCodeActivity;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.ImageLoaderUtil;
import com.zenralix.view.ListViewForScrollView;

import java.math.BigDecimal;
import java.util.List;

/** 我的订单适配器 */
public class MyOrderAdapter extends MyBaseAdapter {

	/**
	 * Used to inflate rows, read colors and strings and start activities; goForPay casts it to
	 * Activity.
	 */
	private Context context;
	/**
	 * Compared with "MERCHANT" on every bind; every other value gets the buyer layout.
	 */
	private String type;
	/**
	 * Passed on, together with the order number, to the two-button delete dialog.
	 */
	private Handler handler;
	
	public MyOrderAdapter(Context context, Handler handler, String type) {
		this.context = context;
		this.handler = handler;
		this.type = type;
	}

	@Override
	public void setAbsListView(AbsListView listview) {
		this.absListView = listview;
	}

	@Override
	public void setList(List<Object> alObject, boolean notify) {

		// New items are appended and the list is never replaced, so call clear() before a fresh
		// load. When notify is false, the caller has to call notifyDataSetChanged later.
		alObjects.addAll(alObject);
		if (notify) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Empties the list and refreshes at once; call it before setList when reloading instead of
	 * appending a page.
	 */
	public void clear() {
		alObjects.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Reports zero rows when the inherited list is null.
		return alObjects == null ? 0 : alObjects.size();
	}

	@Override
	public Object getItem(int index) {
		return alObjects.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is the position, so ids shift when items are inserted or removed ahead of a row.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		
		MyView myView;
		// Rows are inflated once and their child views are cached in a MyView tag. A recycled row
		// keeps the previous order's text, colors, visibility and listeners, so any view a branch
		// below leaves untouched shows what the last order bound to it set.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_order, null);
			myView = new MyView();
			myView.tv_merchant_name = (TextView) convertView
					.findViewById(R.id.tv_merchant_name);
			myView.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			myView.ll_hide_show = (LinearLayout) convertView
					.findViewById(R.id.ll_hide_show);
			myView.ll_product = (LinearLayout) convertView
					.findViewById(R.id.ll_product);
			myView.ll_show_all_btn = (LinearLayout) convertView
					.findViewById(R.id.ll_show_all_btn);
			myView.tv_surplus_num = (TextView) convertView
					.findViewById(R.id.tv_surplus_num);
			myView.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
			myView.listview_product = (ListViewForScrollView) convertView
					.findViewById(R.id.listview_product);
			myView.tv_count = (TextView) convertView
					.findViewById(R.id.tv_count);
			myView.tv_freight = (TextView) convertView
					.findViewById(R.id.tv_freight);
			myView.tv_prices = (TextView) convertView
					.findViewById(R.id.tv_prices);
			myView.ll_btn = (LinearLayout) convertView
					.findViewById(R.id.ll_btn);
			//删除按钮或者扫码按钮
			myView.iv_order_btn1 = (ImageView) convertView
					.findViewById(R.id.iv_order_btn1);
			//去付款或者去评价按钮
			myView.iv_order_btn2 = (ImageView) convertView
					.findViewById(R.id.iv_order_btn2);
			convertView.setTag(myView);
		}else {
			myView = (MyView) convertView.getTag();
		}
		
		final MyOrderBean myOrderBean = (MyOrderBean) alObjects.get(position);
		// The row reads only index 0, so each order needs at least one seller entry; its count,
		// price, freight and items feed the whole row.
		final OrderSellerItemBean orderSellerItemBean = myOrderBean.getAppOrderSellerItem()[0];
		final OrderItemBean[] orderItemBeans = orderSellerItemBean.getAppOrderItems();
		
		//总数
		myView.tv_count.setText(orderSellerItemBean.getCount()+"");
		//总价
		myView.tv_prices.setText("￥"+new BigDecimal(orderSellerItemBean.getPrice()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

		//运费
		if (orderSellerItemBean.getFreightType().equals("3")) {
			
			// Freight type "3" shows the stored freight rounded half up to two places, so "8.5"
			// becomes ￥8.50.
			myView.tv_freight.setText("￥"+new BigDecimal(orderSellerItemBean.getFreight()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
		} else if(orderSellerItemBean.getFreightType().equals("2")) {
			
			// Type "2" waives freight once the total reaches the postage limit: price 100 against
			// a limit of 99 gives ￥0.00, while price 50 shows the freight. Both strings are parsed
			// as doubles for the comparison.
			if (Double.parseDouble(orderSellerItemBean.getPrice()) >= Double.parseDouble(orderSellerItemBean.getPostageLimit())) {
				
				myView.tv_freight.setText("￥0.00");
			}else {
				myView.tv_freight.setText("￥"+new BigDecimal(orderSellerItemBean.getFreight()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			}
		} else {
			
			// Any other freight type shows zero freight.
			myView.tv_freight.setText("￥0.00");
		}
		
		// Merchant mode labels the row with the order number and checks three status combinations
		// in turn; only a confirmed, paid order gets a button.
		if (type.equals("MERCHANT")) {
			
			//订单号
			myView.tv_merchant_name.setText("订单号:"+myOrderBean.getSn());
			
			//已支付的
			if (myOrderBean.getOrderStatus().equals(Constant.OrderStatus.confirmed.toString()) && myOrderBean.getPaymentStatus().equals(Constant.PaymentStatus.paid.toString())) {
				// Confirmed and paid: a single finish button opens the scan screen in merchant
				// mode with the order number.
				myView.tv_status.setTextColor(context.getResources().getColor(R.color.order_pay));
				myView.tv_status.setText("已支付");
				myView.ll_btn.setVisibility(View.VISIBLE);
				myView.iv_order_btn2.setVisibility(View.GONE);
				myView.iv_order_btn1.setVisibility(View.VISIBLE);
				myView.iv_order_btn1.setImageResource(R.drawable.merchant_finish_order);
				myView.iv_order_btn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						context.startActivity(new Intent(context, ScanCodeActivity.class).putExtra("TYPE", "MERCHANT").putExtra("SN", myOrderBean.getSn()));
					}
				});
			}
			
			//已完成的
			if (myOrderBean.getOrderStatus().equals(Constant.OrderStatus.completed.toString())) {
				// Completed orders hide the button bar whatever their payment status.
				myView.tv_status.setText("已完成");
				myView.ll_btn.setVisibility(View.GONE);
			}
				
			//未付款的
			if (myOrderBean.getOrderStatus().equals(Constant.OrderStatus.confirmed.toString()) && myOrderBean.getPaymentStatus().equals(Constant.PaymentStatus.unpaid.toString())) {
				// Unpaid orders also hide the button bar, so merchants get no action on them.
				myView.tv_status.setTextColor(context.getResources().getColor(R.color.order_pay));
				myView.tv_status.setText("未支付");
				myView.ll_btn.setVisibility(View.GONE);
			}
			
		}else {
			
			//店铺名称
			myView.tv_merchant_name.setText(orderSellerItemBean.getSellerName());
			
			//已支付
			if (myOrderBean.getOrderStatus().equals(Constant.OrderStatus.confirmed.toString()) && myOrderBean.getPaymentStatus().equals(Constant.PaymentStatus.paid.toString())) {
				// Buyer view of a confirmed, paid order: only the first button shows, as confirm
				// receipt, and it opens the confirmation screen with type ORDER and the order
				// number.
				myView.tv_status.setTextColor(context.getResources().getColor(R.color.order_pay));
				myView.tv_status.setText("已支付");
				//第二按钮隐藏
				myView.iv_order_btn2.setVisibility(View.GONE);
				//第一按钮显示
				myView.iv_order_btn1.setVisibility(View.VISIBLE);
				//确认收货按钮
				myView.iv_order_btn1.setImageResource(R.drawable.order_affirm_receiving_btn);
				//确认收货按钮事件
				myView.iv_order_btn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						context.startActivity(new Intent(context, ConfirmationGoodsActivity.class).putExtra("TYPE", "ORDER").putExtra("SN", myOrderBean.getSn()));
					}
				});
			}
			
			//未付款的
			if (myOrderBean.getOrderStatus().equals(Constant.OrderStatus.confirmed.toString()) && myOrderBean.getPaymentStatus().equals(Constant.PaymentStatus.unpaid.toString())) {
				// Unpaid: both buttons show, delete first and settle second.
				myView.tv_status.setTextColor(context.getResources().getColor(R.color.order_pay));
				myView.tv_status.setText("未支付");
				//显示
				myView.iv_order_btn1.setVisibility(View.VISIBLE);
				myView.iv_order_btn2.setVisibility(View.VISIBLE);
				//删除按钮
				myView.iv_order_btn1.setImageResource(R.drawable.order_del_btn);
				//结算按钮
				myView.iv_order_btn2.setImageResource(R.drawable.order_settle_accounts_btn);
				
				//删除按钮和结算按钮事件
				myView.iv_order_btn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Deleting only opens a two-button dialog that is given the order number
						// and the shared handler; nothing is removed from the list here.
						DialogUtil.showDilogBytwoBtn(context, myOrderBean.getSn(), handler, context.getResources().getString(R.string.order_del_warn), "否", "是", false);
					}
				});
				myView.iv_order_btn2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Pays the whole order amount as one line. Subject and body are both "利川购物
						// <amount> x1", and the trade number is the order number with the prefix
						// "DD_", so order 123 becomes "DD_123".
						goForPay("利川购物 "+myOrderBean.getAmount()+" x1", "利川购物 "+myOrderBean.getAmount()+" x1", myOrderBean.getAmount()+"", "DD_"+myOrderBean.getSn());
					}
				});
			}
			
			//已完成
			if (myOrderBean.getOrderStatus().equals(Constant.OrderStatus.completed.toString())) {
				// Completed: delete is hidden, and the evaluate button shows unless evaluateStatus
				// is 1.
				myView.tv_status.setText("已完成");
				//删除按钮影藏
				myView.iv_order_btn1.setVisibility(View.GONE);
				//评价状态  1已评价
				if (myOrderBean.getEvaluateStatus() == 1) {
					//隐藏去评价按钮
					myView.iv_order_btn2.setVisibility(View.GONE);
				}else {
					myView.iv_order_btn2.setVisibility(View.VISIBLE);
					myView.iv_order_btn2.setImageResource(R.drawable.order_evaluate_btn);
					myView.iv_order_btn2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// The seller entry reaches the evaluation screen through a static
							// field, so it must be set before startActivity; only the order number
							// travels in the intent.
							PublishEvaluateActivity.orderSellerItemBean = orderSellerItemBean;
							context.startActivity(new Intent(context, PublishEvaluateActivity.class).putExtra("SN", myOrderBean.getSn()));
						}
					});
				}
			}
		}
		//当数据大于2条时，显示展示所有按钮，默认只显示前两条
		final LinearLayout hide_show = myView.ll_hide_show;
		final ListViewForScrollView products = myView.listview_product;
		int showLenght;
		// Each bind starts collapsed, with the preview shown and the full list hidden, so a row
		// that was expanded before recycling comes back collapsed.
		hide_show.setVisibility(View.VISIBLE);
		products.setVisibility(View.GONE);
		// With more than two items the row shows the first two plus a "show all" bar holding the
		// remaining count: 5 items give 2 preview rows and "3". Tapping the bar swaps the preview
		// for the full list.
		if (orderItemBeans != null && orderItemBeans.length >2) {
			
			myView.ll_show_all_btn.setVisibility(View.VISIBLE);
			myView.iv_line.setVisibility(View.VISIBLE);
			myView.ll_show_all_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					hide_show.setVisibility(View.GONE);
					products.setVisibility(View.VISIBLE);
				}
			});
			showLenght = 2;
			myView.tv_surplus_num.setText((orderItemBeans.length-2)+"");
		} else {
			//隐藏展示所有按钮所在的布局
			myView.ll_show_all_btn.setVisibility(View.GONE);
			//隐藏分割线
			myView.iv_line.setVisibility(View.GONE);
			//显示的数据长度
			showLenght = orderItemBeans == null ? 0 : orderItemBeans.length;
		}
		// Preview rows are freshly inflated on each bind, so the ones left from a recycled row are
		// removed first.
		myView.ll_product.removeAllViews();
		for (int i = 0; i < showLenght; i++) {
			
			View v = initView(orderItemBeans[i]);
			myView.ll_product.addView(v);
		}
		// The full list gets every item on each bind, even while it stays hidden.
		OrderItemAdapter orderItemAdapter = new OrderItemAdapter(context, orderItemBeans);
		myView.listview_product.setAdapter(orderItemAdapter);
		
		return convertView;
	}
	
	/**
	 * Builds one standalone preview row with the layout and price format that OrderItemAdapter
	 * uses, without view reuse.
	 */
	private View initView(OrderItemBean orderItemBean) {
		
		View v = LayoutInflater.from(context).inflate(R.layout.item_order_item, null);
		ImageView iv_img = (ImageView) v.findViewById(R.id.iv_img);
		TextView tv_product_name = (TextView) v.findViewById(R.id.tv_product_name);
		TextView tv_count = (TextView) v.findViewById(R.id.tv_count);
		TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
		
		ImageLoaderUtil.display(context, orderItemBean.getThumbnail(), iv_img);
		tv_product_name.setText(orderItemBean.getName());
		tv_count.setText(orderItemBean.getQuantity().toString());
		tv_price.setText("￥"+new BigDecimal(orderItemBean.getPrice()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
		
		return v;
	}
	
	/** 支付 */
	private void goForPay(String subject, String body, String price,
			String outTradeNo) {

		// A new MyAliPay is made on each tap, and the context cast means this adapter must be
		// built with an Activity context.
		MyAliPay myAliPay = MyAliPay.newInstance();
		myAliPay.doPay((Activity) context, subject, body, price, outTradeNo);
	}

	/**
	 * Holder kept as the row's tag so that recycled rows skip the findViewById lookups.
	 */
	class MyView {
		TextView tv_merchant_name, tv_status, tv_surplus_num, tv_count, tv_freight, tv_prices;
		LinearLayout ll_product, ll_hide_show, ll_show_all_btn, ll_btn;
		ListViewForScrollView listview_product;
		ImageView iv_line, iv_order_btn1,iv_order_btn2;
	}
}
