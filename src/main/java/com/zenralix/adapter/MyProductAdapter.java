package com.zenralix.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.MyProductBean;
import com.zenralix.lic.R;
import com.zenralix.util.Constant;
import com.zenralix.util.ImageLoaderUtil;

import java.util.List;

/**
 * 我的商品适配器, used for both the on-sale list (code TYPE_PUTAWAY) and the off-sale list (code TYPE_SOLDOUT).
 * Each row shows the product's picture, name and price and one button: 下架 on the on-sale list,
 * 上架 on the other. The button sends WHAT_DEL_MSG with the product sn as obj and this adapter's code
 * as arg1, so the screen knows which way to move it.
 */
public class MyProductAdapter extends MyBaseAdapter {

	private Context context;
	private Handler handler;
	private int code;

	public MyProductAdapter(Context context, Handler handler, int code) {
		super();
		this.context = context;
		this.handler = handler;
		this.code = code;
	}

	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Appends rather than replaces, so clear before loading page 1 again.
	 */
	@Override
	public void setList(List<Object> alObjects, boolean notify) {
		this.alObjects.addAll(alObjects);
		if (notify)
			notifyDataSetChanged();
	}

	public void clear() {
		alObjects.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alObjects.size();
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
		TextView tv_product_name;//商品名
		TextView tv_price;//价格
		TextView btn;//上架/下架
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_product, null);
			myView = new MyView();
			myView.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			myView.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			myView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			myView.btn = (TextView) convertView.findViewById(R.id.btn);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}

		final MyProductBean bean = (MyProductBean) alObjects.get(position);
		ImageLoaderUtil.display(context, bean.getThumbnail(), myView.iv_img);
		myView.tv_product_name.setText(bean.getName());
		myView.tv_price.setText("￥" + bean.getPrice());
		if (code == Constant.TYPE_PUTAWAY) {
			//下架
			myView.btn.setText(context.getResources().getString(R.string.my_product_soldout));
		} else {
			//上架
			myView.btn.setText(context.getResources().getString(R.string.my_product_putaway));
		}
		myView.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = Constant.WHAT_DEL_MSG;
				msg.obj = bean.getSn();
				msg.arg1 = code;
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}
}
