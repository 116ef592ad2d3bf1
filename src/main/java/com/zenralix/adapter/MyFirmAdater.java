/*
 * Shows members (NearMemberBean), each with an image, a name and three amounts, every amount
 * prefixed with the "￥" currency sign. Rows are appended by setList and emptied by clear. getView
 * binds each row through a holder cached in the row's tag, inflating only when no row can be
 * reused.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.NearMemberBean;
import com.zenralix.lic.R;
import com.zenralix.util.ImageLoaderUtil;

import java.util.List;

public class MyFirmAdater extends MyBaseAdapter {

	private Context context;

	public MyFirmAdater(Context context) {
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
		// Reports 0 when the list is null, so an adapter with no list shows an empty view.
		return alObjects == null ? 0 : alObjects.size();
	}

	@Override
	public Object getItem(int index) {
		return alObjects.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position is used as the id, so ids are not stable across clear and reload.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		MyView vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_firm, null);
			vh = new MyView();
			vh.iv_merchant_img = (ImageView) convertView
					.findViewById(R.id.iv_merchant_img);
			vh.tv_firm_name = (TextView) convertView.findViewById(R.id.tv_firm_name);
			vh.tv_sale = (TextView) convertView.findViewById(R.id.tv_sale);
			vh.tv_push_money = (TextView) convertView
					.findViewById(R.id.tv_push_money);
			vh.tv_commission = (TextView) convertView
					.findViewById(R.id.tv_commission);
			

			convertView.setTag(vh);
		} else {
			vh = (MyView) convertView.getTag();
		}
		// The cast expects every appended object to be a NearMemberBean.
		NearMemberBean bean = (NearMemberBean) alObjects.get(index);
		
		ImageLoaderUtil.display(context, bean.getImage(), vh.iv_merchant_img);
		vh.tv_firm_name.setText(bean.getName());
		// The views and getters pair across names: tv_sale shows the trade commission and
		// tv_commission shows the total volume. Each value is joined after the sign, so 12.5 shows
		// as "￥12.5".
		vh.tv_sale.setText("￥"+bean.getTradeCommission());
		vh.tv_push_money.setText("￥"+bean.getPushMoney());
		vh.tv_commission.setText("￥"+bean.getTotalVolume());

		return convertView;
	}

	class MyView {
		ImageView iv_merchant_img;
		TextView tv_firm_name, tv_sale, tv_push_money, tv_commission;
	}

}
