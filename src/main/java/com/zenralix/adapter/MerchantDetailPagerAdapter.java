package com.zenralix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments for the tabbed screens (merchant detail, ads, fund records, withdraw, my
 * auctions): page i is fragments.get(i).
 */
public class MerchantDetailPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public MerchantDetailPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
