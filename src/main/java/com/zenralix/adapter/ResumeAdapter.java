/*
 * Binds resume entries into the same item_recuit layout that job rows use. type selects the bean
 * class: "MY" reads ResumeByJobBean items and always hides distance. Any other value reads
 * NearResumeBean items, and then flag decides whether distance is shown. Items arrive through
 * setList, which appends to the inherited alObjects, and clear empties them.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.NearResumeBean;
import com.zenralix.bean.ResumeByJobBean;
import com.zenralix.lic.R;
import com.zenralix.util.ImageLoaderUtil;

import java.util.List;

public class ResumeAdapter extends MyBaseAdapter {

	private Context context;
	private String type;
	private String flag;

	public ResumeAdapter(Context context, String type, String flag) {
		this.context = context;
		this.type = type;
		this.flag = flag;
	}
	
	/**
	 * Only stores the view in the inherited absListView field.
	 */
	public void setAbsListView(AbsListView listView) {
		absListView = listView;
	}
	
	@Override
	public void setList(List<Object> data, boolean notify) {
		alObjects.addAll(data);
		if(notify){
			notifyDataSetChanged();
		}
	}
	
	public void clear(){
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
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_recuit, null);
			myView = new MyView();
			myView.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			myView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			myView.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			myView.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
			myView.tv_work_addr = (TextView) convertView.findViewById(R.id.tv_work_addr);
			myView.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			myView.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}
		// type must be non-null. Both branches fill the same seven views and differ only in bean
		// class and distance handling.
		if(type.equals("MY")){
			ResumeByJobBean item = (ResumeByJobBean) alObjects.get(position);
			ImageLoaderUtil.display(context, item.getThumbnail(), myView.iv_img);
			myView.tv_name.setText(item.getName());
			myView.tv_date.setText(item.getModifyDate());
			myView.tv_position.setText(item.getWorkForm() == 0 ? "全职" : "兼职");
			myView.tv_work_addr.setText(item.getJobAreaName());
			// This branch never reads a distance, so the view is hidden without a check.
			myView.tv_distance.setVisibility(View.GONE);
			myView.tv_pay.setText(item.getResumeExpectedSalaryName());
		} else {
			NearResumeBean item = (NearResumeBean) alObjects.get(position);
			ImageLoaderUtil.display(context, item.getThumbnail(), myView.iv_img);
			myView.tv_name.setText(item.getName());
			myView.tv_date.setText(item.getModifyDate());
			// Work form 0 reads 全职; any other value reads 兼职.
			myView.tv_position.setText(item.getWorkForm() == 0 ? "全职" : "兼职");
			myView.tv_work_addr.setText(item.getJobAreaName());
			
			// flag is read only in this branch, so with type "MY" it may be null, but here it must
			// be non-null.
			if(flag.equals("RIM")){
				myView.tv_distance.setText(item.getDistance());
			} else {
				myView.tv_distance.setVisibility(View.GONE);
			}
			
			myView.tv_pay.setText(item.getResumeExpectedSalaryName());
		}
		
		return convertView;
	}

	class MyView {
		ImageView iv_img;
		TextView tv_name;
		TextView tv_date;
		TextView tv_position;
		TextView tv_work_addr;
		TextView tv_distance;
		TextView tv_pay;
	}
}
