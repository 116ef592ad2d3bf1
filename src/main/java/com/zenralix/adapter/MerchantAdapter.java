/*
 * Binds nearby-seller rows (NearSellerBean) into a list, each row showing an image, a name, an
 * introduction and a distance. Rows build up through setList, which appends, and are removed by
 * clear, which empties the list and refreshes at once. getView reuses row views by keeping a
 * MyView holder in each row's tag, so child views are looked up by id only once per inflated row.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.NearSellerBean;
import com.zenralix.lic.R;
import com.zenralix.util.ImageLoaderUtil;

import java.util.List;

/**
 * 类说明：商家 
 */
public class MerchantAdapter extends MyBaseAdapter{
	
	private Context context;
	public MerchantAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}
	
	/**
	 * Appends to the rows already held instead of replacing them. Pass notify as false to add several
	 * batches and refresh once, and call clear() first for a fresh load.
	 */
	@Override
	public void setList(List<Object> alObjects, boolean notify) {
		this.alObjects.addAll(alObjects);
		if(notify){//notify 为true的时候 通知刷新
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Empties the held rows and refreshes at once, so the list shows no rows until the next
	 * setList call.
	 */
	public void clear() {
		alObjects.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return alObjects==null ? 0 : alObjects.size();
	}
	
	@Override
	public Object getItem(int index) {
		return alObjects.get(index);
	}
	
	@Override
	public long getItemId(int index) {
		// The row position is used as its id, so ids shift whenever rows are cleared and loaded
		// again.
		return index;
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		MyView vh = null ;
		// A null convertView means no row can be reused: a new one is inflated and its child views
		// are cached in the tag. A reused row takes its holder back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_merchant, null);
			vh = new MyView();
			vh.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			vh.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(vh);
		}else{
			vh = (MyView) convertView.getTag();
		}
		// The cast expects every appended object to be a NearSellerBean; any other type throws
		// ClassCastException here.
		NearSellerBean bean = (NearSellerBean) alObjects.get(index);
		ImageLoaderUtil.display(context, bean.getImage(), vh.iv_img);
		vh.tv_name.setText(bean.getName());
		vh.tv_detail.setText(bean.getIntroduction());
		vh.tv_distance.setText(bean.getDistance());
		return convertView;
	}
	
	/**
	 * Holds one row's child views and lives in that row's tag.
	 */
	class MyView {
		ImageView iv_img;
		TextView tv_name, tv_detail, tv_distance;
	}

}
