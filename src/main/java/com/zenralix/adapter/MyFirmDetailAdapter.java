/*
 * Shows detail rows of MySellerDetailBean as plain text: a creation date, a name, an amount and
 * push money, with no image. Rows are appended by setList and removed by clear. getView reuses
 * rows through a holder kept in each row's tag.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenralix.bean.MySellerDetailBean;
import com.zenralix.lic.R;

import java.util.List;

public class MyFirmDetailAdapter extends MyBaseAdapter {

	private Context context;

	public MyFirmDetailAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Appends rather than replaces. Pass notify as false to batch appends and refresh once.
	 */
	@Override
	public void setList(List<Object> alObjects, boolean notify) {
		this.alObjects.addAll(alObjects);
		if (notify) {// notify 为true的时候 通知刷新
			notifyDataSetChanged();
		}
	}

	/**
	 * Empties the rows and refreshes at once; call it before setList to replace rows rather than
	 * add to them.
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
	public Object getItem(int index) {
		return alObjects.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position is used as the id, so ids change after a clear and reload.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		MyView vh = null;
		// Inflates and caches the four text views only when no row can be reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_firm_detail, null);
			vh = new MyView();
			vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_sale = (TextView) convertView.findViewById(R.id.tv_sale);
			vh.tv_push_money = (TextView) convertView
					.findViewById(R.id.tv_push_money);

			convertView.setTag(vh);
		} else {
			vh = (MyView) convertView.getTag();
		}
		// The cast expects every appended object to be a MySellerDetailBean.
		MySellerDetailBean bean = (MySellerDetailBean) alObjects.get(index);

		vh.tv_date.setText(bean.getCreateDate());
		vh.tv_name.setText(bean.getName());
		// The amount and push money are shown as returned, with no currency sign, unlike
		// MyFirmAdater.
		vh.tv_sale.setText(bean.getAmount());
		vh.tv_push_money.setText(bean.getPushMoney());

		return convertView;
	}

	class MyView {
		TextView tv_date, tv_name, tv_sale, tv_push_money;
	}

}
