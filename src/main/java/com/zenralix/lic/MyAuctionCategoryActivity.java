/*
 * Shows a menu with two image buttons that both open ProductPublishActivity and differ only in the
 * TYPE value they pass, PRODUCT or FIRM. Back finishes the activity and home starts HomeActivity.
 * The attention icon is hidden in init and has no click binding here.
 */
package com.zenralix.lic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;

/**
 * 我的竟拍分类
 * */
public class MyAuctionCategoryActivity extends BaseActivity{
	@AbIocView(id= R.id.tv_title)
	private TextView tv_title;
	@AbIocView(click = "onClick",id= R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick",id= R.id.iv_home)
    private ImageView iv_home;
	@AbIocView(id= R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(click = "onClick",id= R.id.auction_my_product)
	private ImageView auction_my_product;
	@AbIocView(click = "onClick",id= R.id.auction_my_firm)
	private ImageView auction_my_firm;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_my_auction_category);
		init();
	}
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		// Both cases start the same activity, and the only thing that tells them apart is the
		// string paired with the TYPE key.
		case R.id.auction_my_product:
			startActivity(ProductPublishActivity.class, new String[]{"TYPE"}, new String[]{"PRODUCT"});
			break;
		case R.id.auction_my_firm:
			startActivity(ProductPublishActivity.class, new String[]{"TYPE"}, new String[]{"FIRM"});
			break;	
		}
		
	}
	private void init(){
		iv_attention.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.auction_title2));
	}
}
