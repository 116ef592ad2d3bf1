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

import com.zenralix.bean.MyAdBean;
import com.zenralix.lic.R;
import com.zenralix.util.Constant;

import java.util.List;

/**
 * 我的流动广告: one row per MyAdBean with title, date and content. The row's delete button sends
 * WHAT_DEL_MSG with the ad id as a String to the screen's handler.
 */
public class FlowAdAdapter extends MyBaseAdapter {

	private Context context;
	private Handler handler;

	public FlowAdAdapter(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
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

	/** The row layout; MerchantAdAdapter's rows add a picture. */
	protected int layout() {
		return R.layout.item_flow_ad;
	}

	class MyView {
		TextView tv_ad_title;//标题
		TextView tv_ad_date;//日期
		TextView tv_ad_content;//内容
		ImageView iv_delete;//删除
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout(), null);
			myView = new MyView();
			myView.tv_ad_title = (TextView) convertView.findViewById(R.id.tv_ad_title);
			myView.tv_ad_date = (TextView) convertView.findViewById(R.id.tv_ad_date);
			myView.tv_ad_content = (TextView) convertView.findViewById(R.id.tv_ad_content);
			myView.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}

		final MyAdBean bean = (MyAdBean) alObjects.get(position);
		myView.tv_ad_title.setText(bean.getTitle());
		myView.tv_ad_date.setText(bean.getCreateDate());
		myView.tv_ad_content.setText(bean.getContent());
		// The listener is replaced on every bind, so a recycled row deletes the ad it now shows.
		myView.iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = Constant.WHAT_DEL_MSG;
				msg.obj = bean.getId() + "";
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}
}
