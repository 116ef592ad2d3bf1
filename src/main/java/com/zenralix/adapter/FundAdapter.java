/*
 * Lists balance changes from BillBean rows as a name, a signed amount and a date. setList appends
 * to the inherited alObjects, and clear empties them and redraws. getView reuses recycled rows
 * through the MyView holder in the tag and colours each amount by its sign.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenralix.bean.BillBean;
import com.zenralix.lic.R;

import java.util.List;

@SuppressWarnings("unused")
public class FundAdapter extends MyBaseAdapter{
	
	private Context context;

	public FundAdapter(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Appends to the held rows, so clear first to replace them; with notify false the redraw is
	 * left to the caller.
	 */
	@Override
	public void setList(List<Object> alObjects,boolean notify) {
		this.alObjects.addAll(alObjects);
		if(notify)
			notifyDataSetChanged();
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
	public Object getItem(int position) {
		return alObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class MyView {
		TextView tv_name;//姓名
		TextView	tv_price;//价格
		TextView	tv_date;//时间
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final MyView myView;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_fund, null);
			myView = new MyView();
			
			myView.tv_name = (TextView) view.findViewById(R.id.tv_name);
			myView.tv_price = (TextView) view.findViewById(R.id.tv_price);
			myView.tv_date = (TextView) view.findViewById(R.id.tv_date);
			
			view.setTag(myView);
		} else {
			view = convertView;
			myView = (MyView) view.getTag();
		}
		
		BillBean bean = (BillBean) alObjects.get(position);
		myView.tv_name.setText(bean.getName());
		String price = bean.getBalanceChange();
		myView.tv_price.setText(price);
		// The sign is read from the text. Any '+' in the string, as in "+20.00", picks the income
		// colour, while "-20.00" or a bare "20.00" picks the expense colour. Both branches set a
		// colour, so a recycled row never keeps the previous row's colour.
		if(price.contains("+")){//收入的情况
			myView.tv_price.setTextColor(context.getResources().getColor(R.color.fund_income));
		}else{//支出的情况
			myView.tv_price.setTextColor(context.getResources().getColor(R.color.fund_expend));
		}
		myView.tv_date.setText(bean.getCreateDate());
		
		return view;
			
	}

}
