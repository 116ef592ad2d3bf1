/*
 * Feeds a rating screen for an order's items: each row shows the product image and name and three
 * tappable options. A tap redraws that row's three icons and posts a WHAT_EVALUATE message for the
 * caller's handler to collect. picks, sized to datas once in the constructor, is the only state
 * shared between binding and the click listeners.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenralix.bean.OrderItemBean;
import com.zenralix.lic.R;
import com.zenralix.util.Constant;
import com.zenralix.util.ImageLoaderUtil;

/**
 * One row per ordered product, with three rating options. A pick is reported through the handler
 * and kept in picks only to redraw its row when that row is bound again.
 */
public class PublishEvaluateAdapter extends BaseAdapter{
	
	private Context context;
	private OrderItemBean[] datas;
	private Handler handler;
	/**
	 * Indexed by position, holding 1 to 3 as sent in arg1; the int array's zero default means
	 * nothing is picked yet. Its length is fixed here, so datas must keep its size.
	 */
	private int[] picks;// 每行的评价级别，0为未评
	
	public PublishEvaluateAdapter(Context context, OrderItemBean[] datas, Handler handler){
		this.context = context;
		this.datas = datas;
		this.handler = handler;
		// A null datas leaves picks empty, matching the zero rows getCount reports.
		this.picks = new int[datas == null ? 0 : datas.length];
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.length;
	}

	@Override
	public Object getItem(int position) {
		return datas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * position is final so the listeners built below can record the pick at the right index of
	 * picks.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyView myView;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_publish_evaluate, null);
			myView = new MyView();
			myView.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			myView.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			myView.ll_very_satisfaction = (LinearLayout) convertView.findViewById(R.id.ll_very_satisfaction);
			myView.iv_very_satisfaction = (ImageView) convertView.findViewById(R.id.iv_very_satisfaction);
			myView.ll_satisfaction = (LinearLayout) convertView.findViewById(R.id.ll_satisfaction);
			myView.iv_satisfaction = (ImageView) convertView.findViewById(R.id.iv_satisfaction);
			myView.ll_not_satisfaction = (LinearLayout) convertView.findViewById(R.id.ll_not_satisfaction);
			myView.iv_not_satisfaction = (ImageView) convertView.findViewById(R.id.iv_not_satisfaction);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}
		// bean and the three icons are captured as finals, so each listener acts on this bind's
		// product and this row's views.
		final OrderItemBean bean = datas[position];
		ImageLoaderUtil.display(context, bean.getThumbnail(), myView.iv_img);
		myView.tv_product_name.setText(bean.getName());
		
		final ImageView very_satisfaction = myView.iv_very_satisfaction;
		final ImageView satisfaction = myView.iv_satisfaction;
		final ImageView not_satisfaction = myView.iv_not_satisfaction;
		// A recycled row shows this row's own pick, not the one of the product it showed before.
		very_satisfaction.setImageResource(picks[position] == 1 ? R.drawable.check : R.drawable.radio_selector);
		satisfaction.setImageResource(picks[position] == 2 ? R.drawable.check : R.drawable.radio_selector);
		not_satisfaction.setImageResource(picks[position] == 3 ? R.drawable.check : R.drawable.radio_selector);
		// Listeners are replaced on every bind, so a recycled row reports the product it now
		// shows, not the one before. Tapping the same option twice sends two messages.
		myView.ll_very_satisfaction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				very_satisfaction.setImageResource(R.drawable.check);
				satisfaction.setImageResource(R.drawable.radio_selector);
				not_satisfaction.setImageResource(R.drawable.radio_selector);
				// The message carries what WHAT_EVALUATE, the product sn in obj and the level in arg1: 1
				// very satisfied, 2 satisfied, 3 not satisfied. The handler must be non-null.
				Message msg = new Message();
				msg.obj = bean.getSn(); // 产品编号
				// Stored before sending, so when this row is bound again, e.g. after scrolling
				// away and back, it shows the check again.
				picks[position] = 1;
				msg.arg1 = 1; // 评价级别
				msg.what = Constant.WHAT_EVALUATE;
				handler.sendMessage(msg);
			}
		});
		
		// Same steps with level 2.
		myView.ll_satisfaction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				very_satisfaction.setImageResource(R.drawable.radio_selector);
				satisfaction.setImageResource(R.drawable.check);
				not_satisfaction.setImageResource(R.drawable.radio_selector);
				Message msg = new Message();
				msg.obj = bean.getSn(); // 产品编号
				picks[position] = 2;
				msg.arg1 = 2; // 评价级别
				msg.what = Constant.WHAT_EVALUATE;
				handler.sendMessage(msg);
			}
		});
		
		// Same steps with level 3.
		myView.ll_not_satisfaction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				very_satisfaction.setImageResource(R.drawable.radio_selector);
				satisfaction.setImageResource(R.drawable.radio_selector);
				not_satisfaction.setImageResource(R.drawable.check);
				Message msg = new Message();
				msg.obj = bean.getSn(); // 产品编号
				picks[position] = 3;
				msg.arg1 = 3; // 评价级别
				msg.what = Constant.WHAT_EVALUATE;
				handler.sendMessage(msg);
			}
		});
		
		return convertView;
	}
	
	class MyView{
		ImageView iv_img;
		TextView tv_product_name;
		LinearLayout ll_very_satisfaction;
		ImageView iv_very_satisfaction;
		LinearLayout ll_satisfaction;
		ImageView iv_satisfaction;
		LinearLayout ll_not_satisfaction;
		ImageView iv_not_satisfaction;
	}
}
