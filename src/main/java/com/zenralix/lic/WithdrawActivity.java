/*
 * Shows a withdrawal screen with two pages in a ViewPager: the bank card fragment at position 0
 * and the Alipay fragment at position 1. Tapping a radio button switches the page, and the
 * page-change listener restyles both tabs, so taps and swipes keep the highlight in step. The
 * PRICE and TYPE extras are read once in onCreate and given to both fragments before the adapter
 * is set.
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
import com.zenralix.fragment.AlipayFragment;
import com.zenralix.fragment.BrankCardFragment;
import com.zenralix.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * @说明 提现页面
 * */
public class WithdrawActivity extends BaseActivity {
	
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	
	@AbIocView(id = R.id.radio_bank_card, click = "onClick")
	private RadioButton radio_bank_card;
	@AbIocView(id = R.id.radio_alipay, click = "onClick")
	private RadioButton radio_alipay;
	
	@AbIocView(id = R.id.iv_bank_card)
	private ImageView iv_bank_card;
	@AbIocView(id = R.id.iv_alipay)
	private ImageView iv_alipay;
	
	@AbIocView(id = R.id.viewpager)
	private MyViewPager viewpager;
	private MerchantDetailPagerAdapter adapter;

	/**
	 * These are raw intent extras, null if the caller left them out, and are passed unchanged to
	 * both fragments.
	 */
	private String price = "";
	private String type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(WithdrawActivity.this);
		setContentView(R.layout.activity_withdraw);
		
		price = getIntent().getStringExtra("PRICE");
		type = getIntent().getStringExtra("TYPE");
		
		init();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.iv_back:
			finish();
			break;
		// These indexes must match the order in which init adds the fragments: 0 is the bank card
		// and 1 is Alipay.
		case R.id.radio_bank_card:// 银行卡
			viewpager.setCurrentItem(0);
			break;
		case R.id.radio_alipay:// 支付宝
			viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	private void init() {
		iv_attention.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.withdraw_title));
		
		// The listener restyles the tabs whenever the selected page changes, whether that comes
		// from setCurrentItem in onClick or from a swipe.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The selected tab gets line_viewgroup text and underline colour, while the other
				// gets system_black text and a transparent underline; for example, position 1
				// highlights radio_alipay and iv_alipay.
				if (position == 1) {
					radio_bank_card.setTextColor(getResources().getColor(R.color.system_black));
					radio_alipay.setTextColor(getResources().getColor(R.color.line_viewgroup));
					iv_alipay.setBackgroundColor(getResources().getColor(R.color.line_viewgroup));
					iv_bank_card.setBackgroundColor(getResources().getColor(R.color.transparent));
				} else if (position == 0) {
					radio_bank_card.setTextColor(getResources().getColor(R.color.line_viewgroup));
					radio_alipay.setTextColor(getResources().getColor(R.color.system_black));
					iv_bank_card.setBackgroundColor(getResources().getColor(R.color.line_viewgroup));
					iv_alipay.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// setPrice and setType are called before the fragments go into the adapter, so each
		// fragment holds its values before it is attached.
		List<Fragment> fragments = new ArrayList<Fragment>();
		BrankCardFragment brankCardFragment = new BrankCardFragment();
		brankCardFragment.setPrice(price);
		brankCardFragment.setType(type);
		fragments.add(brankCardFragment);
		
		AlipayFragment alipayFragment = new AlipayFragment();
		alipayFragment.setPrice(price);
		alipayFragment.setType(type);
		fragments.add(alipayFragment);
		// The support FragmentManager is needed because these are support-library Fragments.
		adapter = new MerchantDetailPagerAdapter(getSupportFragmentManager(), fragments);
		viewpager.setAdapter(adapter);
	}
	
}
