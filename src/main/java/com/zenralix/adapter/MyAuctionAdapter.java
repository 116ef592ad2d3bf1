/*
 * Lists auctions the user bid on or auctions the user published, and picks status images from the
 * auction status code. The type given at construction sets the mode. "BID" gives the bidder's
 * view, where the status and whether this user won (isSuccess) choose one or two badges. Any other
 * value gives the publisher's view with a single badge. Rows are appended by setList, emptied by
 * clear, and bound in getView through a holder cached in each row's tag.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.MyPublishAuctionBean;
import com.zenralix.lic.R;
import com.zenralix.util.ImageLoaderUtil;

import java.util.List;

public class MyAuctionAdapter extends MyBaseAdapter {
	
	private Context context;
	/**
	 * Compared with "BID" on every bind; it must not be null, since equals is called on it.
	 */
	private String type;
	
	public MyAuctionAdapter(Context context, String type){
		this.context = context;
		this.type = type;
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
		return alObjects == null ? 0 : alObjects.size();
	}

	@Override
	public Object getItem(int index) {
		return alObjects.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		MyView vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_bid, null);
			vh = new MyView();

			vh.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			vh.iv_status1= (ImageView) convertView.findViewById(R.id.iv_status1);
			vh.iv_status2= (ImageView) convertView.findViewById(R.id.iv_status2);
			vh.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			vh.tv_product_detail = (TextView) convertView.findViewById(R.id.tv_product_detail);
			vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			
			convertView.setTag(vh);
		} else {
			vh = (MyView) convertView.getTag();
		}
		MyPublishAuctionBean bean = (MyPublishAuctionBean) alObjects.get(index);
		ImageLoaderUtil.display(context, bean.getImage(), vh.iv_img);
		vh.tv_product_name.setText(bean.getName());
		vh.tv_product_detail.setText(bean.getIntroduction());
		vh.tv_price.setText(bean.getCurrentPrice());
		vh.tv_date.setText(bean.getEndDate());
		// Bidder mode: each status from "2" to "6" sets iv_status1 and decides whether iv_status2
		// shows. For any other status this branch leaves both badges untouched. getAuctionStatus
		// must not be null, since equals is called on its result.
		if(type.equals("BID")){
			// Each branch that shows only one badge hides iv_status2 itself, because a reused row
			// may still show it from an auction that was won.
			if(bean.getAuctionStatus().equals("2")){//进行中
				vh.iv_status1.setImageResource(R.drawable.auction_proceed);
				vh.iv_status2.setVisibility(View.GONE);
			}else if(bean.getAuctionStatus().equals("3")){
				// Statuses "3" and "4" split on isSuccess. A winning bidder gets a second badge:
				// auction_success for "3", auction_payed for "4". A losing bidder gets only the
				// not-success image. For example, status "4" with isSuccess true shows
				// auction_wait with auction_payed next to it.
				if(bean.isSuccess()){
					vh.iv_status1.setImageResource(R.drawable.auction_pay);
					vh.iv_status2.setVisibility(View.VISIBLE);
					vh.iv_status2.setImageResource(R.drawable.auction_success);
				}else{
					vh.iv_status1.setImageResource(R.drawable.auction_not_success);
					vh.iv_status2.setVisibility(View.GONE);
				}

			}else if(bean.getAuctionStatus().equals("4")){
				if(bean.isSuccess()){
					vh.iv_status1.setImageResource(R.drawable.auction_wait);
					vh.iv_status2.setVisibility(View.VISIBLE);
					vh.iv_status2.setImageResource(R.drawable.auction_payed);
				}else{
					vh.iv_status1.setImageResource(R.drawable.auction_not_success);
					vh.iv_status2.setVisibility(View.GONE);
				}

			}else if(bean.getAuctionStatus().equals("5")){//已结束
				// Under status "5", success and failure differ only in the first image; neither
				// shows a second badge.
				if(bean.isSuccess()){
					vh.iv_status1.setImageResource(R.drawable.auction_finish);
					vh.iv_status2.setVisibility(View.GONE);
				}else{
					vh.iv_status1.setImageResource(R.drawable.auction_not_success);
					vh.iv_status2.setVisibility(View.GONE);
				}

			}else if(bean.getAuctionStatus().equals("6")){
				vh.iv_status1.setImageResource(R.drawable.auction_not_success);
				vh.iv_status2.setVisibility(View.GONE);
			}
		}else{ //我发布的竞拍
			// Publisher mode never uses the second badge, so it is hidden before the status is
			// checked.
			vh.iv_status2.setVisibility(View.GONE);
			if(bean.getAuctionStatus().equals("2")){//进行中
				vh.iv_status1.setImageResource(R.drawable.auction_proceed);
			}else if(bean.getAuctionStatus().equals("3") || bean.getAuctionStatus().equals("4")){
				vh.iv_status1.setImageResource(R.drawable.auction_success);
			}else if(bean.getAuctionStatus().equals("5")){//已结束
				vh.iv_status1.setImageResource(R.drawable.auction_finish);
			}else if(bean.getAuctionStatus().equals("6")){
				vh.iv_status1.setImageResource(R.drawable.auction_not_success);
			}else{
				vh.iv_status1.setImageResource(R.drawable.auction_not_start);
			}
		}
	
		return convertView;
	}
	
	class MyView{
		ImageView iv_img, iv_status1, iv_status2;
		TextView tv_product_name, tv_product_detail, tv_price, tv_date;
	}
}
