package com.zenralix.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.ReceiverListBean;
import com.zenralix.lic.AddressEditActvity;
import com.zenralix.lic.R;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;

/**
 * 收货地址适配器. The whole list comes in one reply, so the rows are the array given to the
 * constructor (null means none). Each row shows the consignee, phone and address, marks the
 * default address, and has an edit and a delete button that report to the screen's handler.
 */
public class AddressAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private ReceiverListBean[] receiverListBeans;

	public AddressAdapter(Context context, Handler handler, ReceiverListBean[] receiverListBeans) {
		this.context = context;
		this.handler = handler;
		this.receiverListBeans = receiverListBeans;
	}

	@Override
	public int getCount() {
		return receiverListBeans == null ? 0 : receiverListBeans.length;
	}

	@Override
	public Object getItem(int position) {
		return receiverListBeans[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_address, null);
			myView = new MyView();
			myView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			myView.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
			myView.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
			myView.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			myView.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
			myView.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}

		final ReceiverListBean bean = receiverListBeans[position];
		myView.tv_name.setText(bean.getConsignee());
		myView.tv_tel.setText(bean.getPhone());
		// The area name and the street address are joined with no separator, as the order screen
		// shows them.
		myView.tv_addr.setText(bean.getAreaName() + bean.getAddress());
		//默认地址
		if (bean.getIsDefault()) {
			myView.tv_status.setVisibility(View.VISIBLE);
		} else {
			myView.tv_status.setVisibility(View.GONE);
		}

		//编辑: the editor reads the address from its static field, so it is set before the screen
		// is told to open it.
		myView.iv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddressEditActvity.receiverListBean = bean;
				handler.sendEmptyMessage(Constant.WHAT_UPDATE_ADDR);
			}
		});

		//删除: the dialog's OK sends DILOG_SURE with the receiver id as a String.
		myView.iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.showDilogBytwoBtn(context, bean.getReceiverId() + "", handler,
						context.getResources().getString(R.string.addr_del_warn), "取消", "确定", false);
			}
		});

		return convertView;
	}

	class MyView {
		TextView tv_name, tv_tel, tv_addr, tv_status;
		ImageView iv_edit, iv_delete;
	}
}
