/*
 * Lists NearMemberBean rows (image, name, introduction), each with a choice marker, and lets one
 * row at a time show as chosen. getView ignores convertView and keeps its own position-to-row map,
 * lmap, which clear empties along with the data. checkOneToAll walks that map and calls check on
 * each row to set the chosen or unchosen marker. The choice lives only in those image views, not
 * in the bean data.
 */
package com.zenralix.adapter;

import android.annotation.SuppressLint;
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

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class AddFirmAdapter extends MyBaseAdapter{
	
	
	private Context context;
	
	public AddFirmAdapter(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Appends to the held rows, so a caller that wants a fresh list must clear first; that also
	 * drops the cached rows in lmap.
	 */
	@Override
	public void setList(List<Object> alObjects,boolean notify) {
		this.alObjects.addAll(alObjects);
		if(notify)
			notifyDataSetChanged();
	}
	public void clear() {
		alObjects.clear();
		// The cached rows must go with the data, or a position reused by a new bean would hand
		// back its old row with its old marker.
		lmap.clear();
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
	
	
	/**
	 * Holds one inflated row per position, built on its first getView and kept until clear().
	 * convertView is never used, so every built row stays reachable for checkOneToAll.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();// 存放View
	class MyView {
		ImageView iv_choice;// 选择
		ImageView iv_img;//图片
		TextView tv_name;//商圈名
		TextView tv_detail;//介绍
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item;
		MyView myView;
		if (lmap.get(position) == null) {
			item = LayoutInflater.from(context).inflate(
					R.layout.item_add_firm, null);
			myView = new MyView();
			myView.iv_choice = (ImageView) item.findViewById(R.id.iv_choice);
			myView.iv_img = (ImageView) item.findViewById(R.id.iv_img);
			myView.tv_name = (TextView) item.findViewById(R.id.tv_name);
			myView.tv_detail = (TextView) item.findViewById(R.id.tv_detail);

			lmap.put(position, item);
			item.setTag(myView);
		} else {
			item = lmap.get(position);
			myView = (MyView) item.getTag();
		}
		
		// Only the image, name and introduction are rebound here; iv_choice is left alone, so a
		// chosen marker stays with the cached row for that position.
		NearMemberBean bean = (NearMemberBean) alObjects.get(position);
		ImageLoaderUtil.display(context, bean.getImage(), myView.iv_img);
		myView.tv_name.setText(bean.getName());
		myView.tv_detail.setText(bean.getIntroduction());
		
		return item;
		
	}

	
	/**
	 * 一个控件同时只能选中一个
	 */
	public void checkOneToAll(int position) {
		// Goes over the rows built so far, whichever positions they are. A position without a built
		// row leaves every row unticked.
		if(lmap==null)
			return;
		if(lmap!=null&&lmap.size()>0){
			for (int i : lmap.keySet()) {
				MyView temp = (MyView) lmap.get(i).getTag();
				if(position==i){
					check(temp,true);
				}else{
					check(temp,false);
				}
			
			}
		}
	}

	
	/**
	 * Switches one row's marker between the check drawable (chosen) and the radio selector (not
	 * chosen).
	 */
	private void check(MyView temp, boolean isChecked) {
		if(isChecked){
			temp.iv_choice.setImageResource(R.drawable.check);
		}else{
			temp.iv_choice.setImageResource(R.drawable.radio_selector);
		}
	}
	
}
