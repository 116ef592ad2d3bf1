/*
 * Shows a seller's fund summary and a paged list of bills. The summary amounts come from stored
 * preferences, each prefixed with "￥" and defaulting to "0". Bill pages are requested with the
 * seller_apiKey, the selected date range, a fixed type and a page number, and each URL_MY_BILL
 * reply is appended to both billBeanList and the adapter. Pull-to-refresh and choosing a date
 * range from the popup go back to page 1 and clear both lists, while load-more advances the page
 * behind the isLoad gate.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.zenralix.adapter.FundAdapter;
import com.zenralix.adapter.PopAllAdapter;
import com.zenralix.bean.BillBean;
import com.zenralix.entity.BillEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户端资金流水记录界面
 * 
 */
public class MerchantFundRecordActivity extends BaseActivity {

	/**
	 * The shared header's icon is not used on this screen, so init() hides it.
	 */
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention; // 图标
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.tv_today)
	private TextView tv_today;// 今日
	@AbIocView(id = R.id.tv_total)
	private TextView tv_total;
	@AbIocView(id = R.id.tv_deal)
	private TextView tv_deal;
	@AbIocView(id = R.id.tv_havedrawcash)
	private TextView tv_havedrawcash;
	@AbIocView(id = R.id.tv_balance)
	private TextView tv_balance;
	@AbIocView(id = R.id.tv_date)
	private TextView tv_date;
	@AbIocView(id = R.id.rl_date)
	private RelativeLayout rl_date;

	@AbIocView(id = R.id.lv_merchant_commodity)
	private AbPullListView lv_merchant_commodity;

	/**
	 * Fills the list with bill pages from the URL_MY_BILL reply.
	 */
	private FundAdapter fundAdapter = null;
	private List<BillBean> billBeanList = new ArrayList<BillBean>();
	private BillEntity billEntity = null;
	/**
	 * Holds only the most recent page from the reply; billBeanList keeps all pages so far.
	 */
	private BillBean[] billBeans = null;

	/**
	 * Page number starting at 1 and sent as a string. A failed reply steps it back so the same
	 * page is requested again.
	 */
	private int pageNumber = 1;
	/**
	 * Never changed here, so every request is sent with type "1".
	 */
	private int type = 1;
	/**
	 * Position in Constant.str_dates, sent as a string; "0" selects the first entry.
	 */
	private String dateType = "0";
	private String apiKey = "";
	/**
	 * The label of the selected range, passed to PopAllAdapter to mark the current choice.
	 */
	private String date_key = "一周内";
	/**
	 * Gate for load-more. It is cleared when a page is requested and set again by any URL_MY_BILL reply,
	 * so only one load-more request is outstanding at a time.
	 */
	private boolean isLoad = true;

	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_merchant_fundrecord);
		apiKey = PreferencesUtil.getPreferences(this, "seller_apiKey", "");
		// The handler writes to fundAdapter, which init() creates, so the reply must not be
		// handled before init() has run.
		getBills(apiKey, dateType, type + "", pageNumber + "");
		init();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		default:
			break;
		}
	}

	private void init() {
		tv_title.setText(getResources().getString(R.string.fund_balance));
		iv_attention.setVisibility(View.GONE);
		tv_today.setText("￥" + PreferencesUtil.getPreferences(this, "seller_dayVolume", "0"));
		tv_total.setText("￥" + PreferencesUtil.getPreferences(this, "seller_totalVolume", "0"));
		tv_deal.setText("￥" + PreferencesUtil.getPreferences(this, "seller_tradeCommission", "0"));
		tv_havedrawcash.setText("￥" + PreferencesUtil.getPreferences(this, "seller_cashed", "0"));
		tv_balance.setText("￥" + PreferencesUtil.getPreferences(this, "seller_balance", "0"));

		rl_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopUp(rl_date);
			}
		});
		lv_merchant_commodity.setPullRefreshEnable(true);
		lv_merchant_commodity.setPullLoadEnable(true);
		// 使用自定义的Drawable
		lv_merchant_commodity.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		lv_merchant_commodity.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		fundAdapter = new FundAdapter(this);
		lv_merchant_commodity.setAdapter(fundAdapter);
		lv_merchant_commodity.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh starts again from page 1. stopRefresh() is called at once rather than
				// when the reply arrives.
				pageNumber = 1;
				billBeanList.clear();
				fundAdapter.clear();
				getBills(apiKey, dateType, type + "", pageNumber + "");
				lv_merchant_commodity.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// Example: with isLoad true and page 1 shown, the page becomes 2 and is requested;
				// further pulls are ignored until a reply sets isLoad back to true.
				if (isLoad) {
					isLoad = false;
					pageNumber++;
					getBills(apiKey, dateType, type + "", pageNumber + "");
				}
				lv_merchant_commodity.stopLoadMore();
			}
		});
	}

	/**
	 * 弹出选择条目
	 * 
	 * @param v
	 */
	private void showPopUp(View v) {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_all, null);
		ListViewForScrollView lv_context_category = (ListViewForScrollView) view.findViewById(R.id.lv_context);
		PopAllAdapter popAllAdapter = new PopAllAdapter(this, Constant.str_dates, date_key);
		lv_context_category.setAdapter(popAllAdapter);
		lv_context_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The tapped row is both the dateType sent and the index of its label; for
				// example, the third row sends "2".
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
		// The popup is focusable, touchable outside and given a background, so a tap outside it
		// dismisses it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		// 获取在当前窗口内的绝对坐标，带上了状态栏高度
		v.getLocationInWindow(location);
		// 获取在整个屏幕内的绝对坐标
		v.getLocationOnScreen(location);
		// The popup's top sits five sixths of the way down the anchor: an anchor at y 200 with
		// height 60 places it at y 250.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + v.getHeight() * 5 / 6);

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_MY_BILL:
				billEntity = (BillEntity) msg.obj;
				if (billEntity != null) {
					if (billEntity.isSuccess()) {
						billBeans = billEntity.getAppMemberBills();
						if (billBeans != null) {
							// Each bean is added both to the running list and to this page's
							// Object list, which is passed to the adapter.
							ArrayList<Object> myList = new ArrayList<Object>();
							for (BillBean alb : billBeans) {
								billBeanList.add(alb);
								myList.add(alb);
							}
							fundAdapter.setList(myList, true);
						}
					} else {
						showToast(billEntity.getMsg());
						// A failed page is asked for again by the next load-more.
						if (pageNumber > 1) {
							pageNumber--;
						}
					}
				}
				// Set after every reply, including failed and null ones, so load-more is never
				// blocked for good.
				isLoad = true;
				break;
			default:
				break;
			}
		}
	};

	/** http请求 获取我的账单 */
	private void getBills(String apikey, String date, String type, String pageNumber) {
		HttpResult httpResult = new HttpResult(this, handler, "获取我的账单");
		httpResult.getBills(apikey, date, type, pageNumber);
	}
}
