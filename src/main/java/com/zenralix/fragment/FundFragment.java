/*
 * Shows a paged bill list filtered by a date range and a bill type. Every request goes through
 * getBills with apiKey, dateType, type and pageNumber, and each reply is appended in handler.
 * Pulling to refresh or picking a date resets to page 1 and clears the list before asking again.
 * Load-more asks for the next page, but only when no earlier page request is still waiting.
 * setType must be called before onCreateView for the first request to use it.
 */
package com.zenralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenralix.adapter.FundAdapter;
import com.zenralix.adapter.PopAllAdapter;
import com.zenralix.bean.BillBean;
import com.zenralix.entity.BillEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.lic.R;
import com.zenralix.util.Constant;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金账单
 */
public class FundFragment extends Fragment {
	@ViewInject(R.id.heard)
	private LinearLayout heard;
	@ViewInject(R.id.lv_commodity)
	private AbPullListView lv_commodity;
	
	@ViewInject(R.id.rl_date)
	private RelativeLayout rl_date;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	
	@SuppressWarnings("deprecation")
	private PopupWindow popupWindow;

	private FundAdapter fundAdapter = null;
	private List<BillBean> billBeanList = new ArrayList<>();
	private BillEntity billEntity = null;
	private BillBean[] billBeans = null;

	/**
	 * One-based page counter: raised before each load-more request and lowered again when that
	 * page fails.
	 */
	private int pageNumber = 1;

	private Activity activity;

	/**
	 * Sent as a string on every request; it is 1 unless setType was called first.
	 */
	private int type = 1;

	/**
	 * Index of the chosen Constant.str_dates entry, as a string; date_key holds that entry's text
	 * so the popup can mark the current choice.
	 */
	private String dateType = "0";
	private String apiKey = "";

	private String date_key = "一周内";
	
	/**
	 * True when load-more may send a request; onLoadMore clears it and any URL_MY_BILL reply sets
	 * it again.
	 */
	private boolean isLoad = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_fund, null);
		ViewUtils.inject(this, view);
		activity = getActivity();

		apiKey = PreferencesUtil.getPreferences(activity, "apiKey", "");
		// The first page is requested before init builds the adapter that case URL_MY_BILL fills.
		getBills(apiKey, dateType, type + "", pageNumber + "");

		init();
		return view;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_MY_BILL:
				billEntity = (BillEntity) msg.obj;
				if (billEntity != null) {
					if (billEntity.isSuccess()) {
						billBeans = billEntity.getAppMemberBills();
						// Results are appended, so pages accumulate. onRefresh and a date pick clear
						// the list and adapter first.
						if (billBeans != null) {
							List<Object> myList = new ArrayList<Object>();
							for (BillBean alb : billBeans) {
								billBeanList.add(alb);
								myList.add(alb);
							}
							fundAdapter.setList(myList, true);
						}
					} else {
						Toast.makeText(getActivity(), billEntity.getMsg(),
								Toast.LENGTH_SHORT).show();
						// A failed page is asked for again by the next load-more.
						if (pageNumber > 1) {
							// Example: load-more raised the page from 2 to 3 and page 3 failed, so
							// it drops back to 2 and the next load-more asks for 3 again.
							pageNumber--;
						}
					}
				}
				// Reopens load-more once any URL_MY_BILL reply arrives, success or not.
				isLoad = true;
				break;
			}
		};
	};
	
	
	private void init() {

		// The date filter header is made visible on this screen.
		heard.setVisibility(View.VISIBLE);
		rl_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopUp(rl_date);
			}
		});

		lv_commodity.setPullRefreshEnable(true);
		lv_commodity.setPullLoadEnable(true);

		lv_commodity.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		lv_commodity.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

		fundAdapter = new FundAdapter(activity);
		lv_commodity.setAdapter(fundAdapter);
		
		lv_commodity.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				pageNumber = 1;
				billBeanList.clear();
				fundAdapter.clear();
				getBills(apiKey, dateType, type + "", pageNumber + "");
				// The spinner is stopped as soon as the request is sent, not when the reply
				// arrives.
				lv_commodity.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// Only one page request is outstanding at a time, and isLoad stays false until
				// case URL_MY_BILL runs.
				if(isLoad){
					isLoad = false;
					pageNumber++;
					getBills(apiKey, dateType, type + "", pageNumber + "");
				}
				// Called even when isLoad blocked the request, so the footer spinner never stays
				// on.
				lv_commodity.stopLoadMore();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void showPopUp(View v) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_all, null);

		ListViewForScrollView lv_context_category = (ListViewForScrollView) view.findViewById(R.id.lv_context);
		// The current date_key is passed so the adapter can mark the selected range.
		PopAllAdapter popAllAdapter = new PopAllAdapter(activity, Constant.str_dates, date_key);
		lv_context_category.setAdapter(popAllAdapter);

		lv_context_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The tapped position is used both as dateType and as the index into
				// Constant.str_dates; for example, the third row gives dateType "2".
				dateType = arg2 + "";
				date_key = Constant.str_dates[arg2];
				tv_date.setText(date_key);
				pageNumber = 1;
				billBeanList.clear();
				fundAdapter.clear();
				getBills(apiKey, dateType, type + "", pageNumber + "");
					popupWindow.dismiss();
			}
		});
		// Focusable, outside-touchable and a background drawable together let a tap outside close
		// the popup.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// This overwrites the window coordinates just read, so the popup is placed using screen
		// coordinates.
		v.getLocationOnScreen(location);
		// The popup's top is five sixths of the way down the anchor; for example, an anchor at y
		// 300 with height 120 gives 300 + 100 = 400.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],location[1] + (v.getHeight() * 5) / 6);
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	private void getBills(String apiKey, String dateType, String type,
			String pageNumber) {
		// Each call creates a new HttpResult bound to handler, so every page's reply goes to case
		// URL_MY_BILL.
		HttpResult httpResult = new HttpResult(activity, handler, "获取我的账单");
		httpResult.getBills(apiKey, dateType, type, pageNumber);
	}
}
