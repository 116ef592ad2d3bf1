/*
 * Hosts two MyAuctionFragment pages in a MyViewPager: BID at index 0 and PUBLISH at index 1. It
 * keeps the tab colours, the title and the attention icon matched to the page on screen. Tapping a
 * radio button only moves the pager, and the page-change listener then does all of the restyling.
 * Swipes and taps therefore share one place that sets colours and title. The attention icon shows
 * only on page 1, where tapping it opens GainNoticeActivity with TYPE paired to AUCTION.
 */
package com.zenralix.lic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.MerchantDetailPagerAdapter;
import com.zenralix.fragment.MyAuctionFragment;
import com.zenralix.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的竟拍
 * */
public class MyAuctionActivity extends BaseActivity{
	@AbIocView(id= R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id= R.id.iv_auction)
	private ImageView iv_auction;
	@AbIocView(id= R.id.iv_bid)
	private ImageView iv_bid;
	@AbIocView(click = "onClick",id= R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick",id= R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(click = "onClick",id= R.id.iv_home)
    private ImageView iv_home;
	@AbIocView(click = "onClick",id= R.id.radio_bid)
	private RadioButton radio_bid;
	@AbIocView(click = "onClick",id= R.id.radio_auction)
	private RadioButton radio_auction;
	@AbIocView(id= R.id.viewpager)
	private MyViewPager viewpager;
	private MerchantDetailPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_my_auction);
		init();
	}
	/**
	 * Named as the click handler in the field annotations. The radio cases change only the pager
	 * index and leave every colour and title change to onPageSelected.
	 */
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.radio_bid:
			viewpager.setCurrentItem(0);
			break;
		case R.id.radio_auction:
			viewpager.setCurrentItem(1);
			break;
		case R.id.iv_attention:
			
			startActivity(GainNoticeActivity.class, new String[]{"TYPE"}, new String[]{"AUCTION"});
			break;	
		}
	}
	private void init(){
		// The pager opens on page 0, so the hidden icon and the first title are set here directly
		// to match what onPageSelected does for position 0.
		iv_attention.setImageResource(R.drawable.auction_btn);
		iv_attention.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.auction_title1));
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Index 1 is the PUBLISH fragment, so the auction side takes the line_viewgroup
				// highlight and the bid side goes back to transparent and black. An index other
				// than 0 or 1 changes nothing.
				if (position==1) {
					iv_attention.setVisibility(View.VISIBLE);
					iv_auction.setBackgroundColor(getResources().getColor(R.color.line_viewgroup));
					iv_bid.setBackgroundColor(getResources().getColor(R.color.transparent));
					radio_bid.setTextColor(getResources().getColor(R.color.system_black));
					radio_auction.setTextColor(getResources().getColor(R.color.line_viewgroup));
					tv_title.setText(getResources().getString(R.string.auction_title2));
				}else if(position==0){
					iv_attention.setVisibility(View.GONE);
					iv_auction.setBackgroundColor(getResources().getColor(R.color.transparent));
					iv_bid.setBackgroundColor(getResources().getColor(R.color.line_viewgroup));
					radio_bid.setTextColor(getResources().getColor(R.color.line_viewgroup));
					radio_auction.setTextColor(getResources().getColor(R.color.system_black));
					tv_title.setText(getResources().getString(R.string.auction_title1));
				}
			}
						
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
						
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		//竞拍页与发布页的Fragment
		List<Fragment> fragments = new ArrayList<Fragment>();
		// The order matters: index 0 must be BID and index 1 PUBLISH so that radio_bid,
		// radio_auction and the two branches of onPageSelected all refer to the right fragment.
		MyAuctionFragment myAuctionFragment1 = new MyAuctionFragment();
		myAuctionFragment1.setType("BID");
		fragments.add(myAuctionFragment1);
		MyAuctionFragment myAuctionFragment2 = new MyAuctionFragment();
		myAuctionFragment2.setType("PUBLISH");
		fragments.add(myAuctionFragment2);
		adapter = new MerchantDetailPagerAdapter(getSupportFragmentManager(),fragments);
		viewpager.setAdapter(adapter);
		
		
		
		
	}


}
