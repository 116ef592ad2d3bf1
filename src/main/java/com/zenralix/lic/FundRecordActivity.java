/*
 * Shows fund records on three pages, each a FundFragment created with type 1, 2 or 3, in that
 * order. A page can be picked with a radio button or by swiping. The header amount comes from the
 * stored preferences canCash, tradeCommission and frozenFund, with "0" if a value is missing. When
 * the selected page changes, the page-change listener sets the amount, caption and title, and
 * highlights the matching indicator bar and radio label. A radio click sets the amount itself and
 * then moves the pager.
 */
package com.zenralix.lic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.MerchantDetailPagerAdapter;
import com.zenralix.fragment.FundFragment;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: FundRecordActivity.java
 * @Description: 资金记录Activity
 * 
 */
public class FundRecordActivity extends BaseActivity {

	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.tv_commission)
	private TextView tv_commission;
	@AbIocView(id = R.id.tv_text)
	private TextView tv_text;
	/**
	 * Holds the three fund pages; index 0, 1 and 2 match the balance, commission and frozen
	 * radios.
	 */
	@AbIocView(id = R.id.viewpager)
	private MyViewPager viewpager;

	/**
	 * Indicator bars, one per page; the selected page's bar takes line_viewgroup and the other two
	 * turn transparent.
	 */
	@AbIocView(id = R.id.iv_balance)
	private ImageView iv_balance;
	@AbIocView(id = R.id.iv_assist_commission)
	private ImageView iv_assist_commission;
	@AbIocView(id = R.id.iv_frost)
	private ImageView iv_frost;

	@AbIocView(id = R.id.radio_balance, click = "onClick")
	private RadioButton radio_balance;
	@AbIocView(id = R.id.radio_assist_commission, click = "onClick")
	private RadioButton radio_assist_commission;
	@AbIocView(id = R.id.radio_frost, click = "onClick")
	private RadioButton radio_frost;

	private MerchantDetailPagerAdapter adapter;
	/**
	 * Preference reads go through this context, and it is set in onCreate before init runs.
	 */
	private Activity context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_fund_record);

		// Has to come before init, because init and the listener read preferences through this
		// field.
		context = this;

		init();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			// Leaves this screen for HomeActivity.
			startActivity(HomeActivity.class);
			break;
		case R.id.radio_balance:
			// The amount is set here as well as in the listener, so it is right even when the
			// clicked page is already showing and no page change is reported.
			tv_commission.setText(PreferencesUtil.getPreferences(context,
					"canCash", "0"));
			viewpager.setCurrentItem(0);
			break;
		case R.id.radio_assist_commission:
			tv_commission.setText(PreferencesUtil.getPreferences(context,
					"tradeCommission", "0"));
			viewpager.setCurrentItem(1);
			break;
		case R.id.radio_frost:
			tv_commission.setText(PreferencesUtil.getPreferences(context,
					"frozenFund", "0"));
			viewpager.setCurrentItem(2);
			break;
		}
	}

	private void init() {
		// The starting title and amount match page 0; the listener only rewrites them when the
		// selection changes.
		tv_title.setText(getResources().getString(R.string.fund_balance));
		tv_commission.setText(PreferencesUtil.getPreferences(context,
				"canCash", "0"));

		// Registered before the adapter is set, so every later page change, from a swipe or from
		// setCurrentItem, is handled here.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every branch sets the same group of views for one page: amount, caption, title,
				// one highlighted bar and one highlighted radio label.
				if (position == 0) {
					tv_commission.setText(PreferencesUtil.getPreferences(
							context, "canCash", "0"));
					tv_text.setText(getResources().getString(R.string.fund_text1));
					tv_title.setText(getResources().getString(R.string.fund_balance));

					iv_balance.setBackgroundColor(getResources()
							.getColor(R.color.line_viewgroup));
					iv_assist_commission.setBackgroundColor(getResources()
							.getColor(R.color.transparent));
					iv_frost.setBackgroundColor(getResources().getColor(
							R.color.transparent));

					radio_balance.setTextColor(context.getResources().getColor(R.color.line_viewgroup));
					radio_assist_commission.setTextColor(context.getResources().getColor(R.color.system_black));
					radio_frost.setTextColor(context.getResources().getColor(R.color.system_black));
				} else if (position == 1) {
					tv_commission.setText(PreferencesUtil.getPreferences(
							context, "tradeCommission", "0"));
					tv_text.setText(getResources().getString(R.string.fund_text2));		
					tv_title.setText(getResources().getString(R.string.fund_assist_commission));		

					iv_balance.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					iv_assist_commission.setBackgroundColor(getResources()
							.getColor(R.color.line_viewgroup));
					iv_frost.setBackgroundColor(getResources().getColor(
							R.color.transparent));

					radio_balance.setTextColor(context.getResources().getColor(R.color.system_black));
					radio_assist_commission.setTextColor(context.getResources().getColor(R.color.line_viewgroup));
					radio_frost.setTextColor(context.getResources().getColor(R.color.system_black));
				} else if (position == 2) {
					tv_commission.setText(PreferencesUtil.getPreferences(
							context, "frozenFund", "0"));
					tv_text.setText(getResources().getString(R.string.fund_text3));
					tv_title.setText(getResources().getString(R.string.fund_frost));
					
					iv_balance.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					iv_assist_commission.setBackgroundColor(getResources()
							.getColor(R.color.transparent));
					iv_frost.setBackgroundColor(getResources().getColor(
							R.color.line_viewgroup));
					
					radio_balance.setTextColor(context.getResources().getColor(R.color.system_black));
					radio_assist_commission.setTextColor(context.getResources().getColor(R.color.system_black));
					radio_frost.setTextColor(context.getResources().getColor(R.color.line_viewgroup));
				}
			}
			// Scroll progress and state changes are not used; only the final selection matters.
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The order they are added fixes the page index: type 1 at 0, type 2 at 1, type 3 at 2,
		// matching the positions in onPageSelected.
		List<Fragment> fragments = new ArrayList<Fragment>();
		FundFragment fundFragment = new FundFragment();
		fundFragment.setType(1);
		fragments.add(fundFragment);

		FundFragment fundFragment1 = new FundFragment();
		fundFragment1.setType(2);
		fragments.add(fundFragment1);

		FundFragment fundFragment2 = new FundFragment();
		fundFragment2.setType(3);
		fragments.add(fundFragment2);

		// The adapter gets the fragment list in the order built above.
		adapter = new MerchantDetailPagerAdapter(getSupportFragmentManager(),
				fragments);

		viewpager.setAdapter(adapter);
	}
}
