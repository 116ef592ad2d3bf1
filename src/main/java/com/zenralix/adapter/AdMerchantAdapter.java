/*
 * Shows AdBean rows as an image plus title, created date, content and distance. Rows enter the
 * inherited alObjects through setList and leave through clear. getView inflates a row only when no
 * recycled one is given and caches its five views in a MyView holder set as the row's tag. It then
 * rebinds every field on each call, so a reused row shows the bean now at its position.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.AdBean;
import com.zenralix.lic.R;
import com.zenralix.util.ImageLoaderUtil;

import java.util.List;

@SuppressWarnings("unused")
public class AdMerchantAdapter extends MyBaseAdapter{
	
	private Context context;

	public AdMerchantAdapter(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Adds to the existing rows; clear first to replace them. When notify is false nothing is
	 * redrawn, so the caller must notify before the list next draws.
	 */
	@Override
	public void setList(List<Object> alObjects,boolean notify) {
		this.alObjects.addAll(alObjects);
		if(notify)
			notifyDataSetChanged();
	}
	/**
	 * Drops every row and redraws right away, so clear then setList replaces the list instead of
	 * growing it.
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
	public Object getItem(int position) {
		return alObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after clear.
		return position;
	}
	
	class MyView {
		ImageView iv_ad_img;//图片
		TextView tv_ad_title;//标题
		TextView	tv_ad_date;//起止日期
		TextView	tv_ad_content;//内容
		TextView tv_distance;//距离
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final MyView myView;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_ad_merchant, null);
			myView = new MyView();
			
			myView.iv_ad_img = (ImageView) view.findViewById(R.id.iv_ad_img);
			myView.tv_ad_title = (TextView) view.findViewById(R.id.tv_ad_title);
			myView.tv_ad_date = (TextView) view.findViewById(R.id.tv_ad_date);
			myView.tv_ad_content = (TextView) view.findViewById(R.id.tv_ad_content);
			myView.tv_distance = (TextView) view.findViewById(R.id.tv_distance);


			view.setTag(myView);
		} else {
			view = convertView;
			myView = (MyView) view.getTag();
		}
		
		AdBean bean = (AdBean) alObjects.get(position);
		// The image path is handed over again on every bind, including reused rows, so a recycled
		// row is pointed at the current bean's image.
		ImageLoaderUtil.display(context, bean.getImgPath(), myView.iv_ad_img);
		myView.tv_ad_title.setText(bean.getTitle());
		myView.tv_ad_date.setText(bean.getCreateDate());
		myView.tv_ad_content.setText(bean.getContent());
		myView.tv_distance.setText(bean.getDistance());


		return view;
		
		
	}


}
