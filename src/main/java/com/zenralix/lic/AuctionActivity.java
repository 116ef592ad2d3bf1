/*
 * Shows a paged, pull-to-refresh list of auctions fetched from the server, filtered by the static
 * search key nameKey and a distance choice kept in preferences. Every fetch goes through
 * getAuctionList, which builds an HttpResult bound to handler, and each reply arrives in
 * handleMessage, which appends that page's beans to both auctionListBeanList and the adapter.
 * onStart, pull refresh and a distance pick each reset pageNumber to 1 and clear both lists before
 * asking for page 1. Load-more asks for the next page only while isLoad shows no page is pending.
 * Item clicks index auctionListBeanList, so it must stay in step with the adapter's rows.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.zenralix.adapter.AuctionAdapter;
import com.zenralix.adapter.PopAllAdapter;
import com.zenralix.bean.AuctionListBean;
import com.zenralix.entity.AuctionListEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class AuctionActivity extends BaseActivity {

	@AbIocView(id = R.id.tv_name)
	private TextView tv_name;
	@AbIocView(id = R.id.iv_arrow)
	private ImageView iv_arrow;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.ll_date_screen)
	private LinearLayout ll_date_screen;
	@AbIocView(click = "onClick", id = R.id.rl_distance)
	private RelativeLayout rl_distance;
	@AbIocView(click = "onClick", id = R.id.rl_search)
	private RelativeLayout rl_search;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_publish)
	private ImageView iv_publish;
	@AbIocView(id = R.id.lv_auction)
	private AbPullListView lv_auction;

	/**
	 * distance holds the stored preference value and distance_key the label shown in the popup;
	 * Constant converts between the two.
	 */
	private String distance = "";
	private String distance_key = "100km";
	private PopupWindow popupWindow;
	private int pageNumber = 1;
	/**
	 * Static and reread in onStart, so a key set elsewhere before this screen restarts is both
	 * shown and searched on.
	 */
	public static String nameKey = "";
	private AuctionAdapter auctionAdapter = null;
	private AuctionListEntity auctionListEntity = null;
	private AuctionListBean[] auctionListBeans = null;
	private List<AuctionListBean> auctionListBeanList = new ArrayList<AuctionListBean>();
	/**
	 * False from a load-more request until handler gets a URL_GET_AUCTION reply, so a second page
	 * cannot be requested in between.
	 */
	private boolean isLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_auction);
		nameKey = "";
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when coming back from the search or detail screens, so the list
		// reloads from page 1 with the current nameKey each time.
		pageNumber = 1;
		auctionListBeanList.clear();
		auctionAdapter.clear();
		tv_name.setText(nameKey);
		getAuctionList(nameKey, String.valueOf(pageNumber));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_distance:
			showPopUp(rl_distance);
			break;
		case R.id.rl_search:
			startActivity(SearchMerchantActivity.class, new String[] { "TYPE", "KEY" }, new String[] { "AUCTION", nameKey });
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_publish:
			startActivity(GainNoticeActivity.class, new String[] { "TYPE" }, new String[] { "0" });
			break;
		default:
			break;
		}
	}

	private void init() {
		distance = PreferencesUtil.getPreferences(this, "DISTANCE", "");
		distance_key = Constant.getStr_distance(distance);
		lv_auction.setPullRefreshEnable(true);
		lv_auction.setPullLoadEnable(true);
		lv_auction.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		lv_auction.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		auctionAdapter = new AuctionAdapter(this);
		lv_auction.setAdapter(auctionAdapter);
		lv_auction.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				pageNumber = 1;
				auctionListBeanList.clear();
				auctionAdapter.clear();
				getAuctionList(nameKey, String.valueOf(pageNumber));
				// Called right after the request is sent, without waiting for handler, so the
				// header closes before the data arrives.
				lv_auction.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// While a page is pending, further load-more gestures only close the footer.
				if (isLoad) {
					isLoad = false;
					// For example, after page 2 has loaded the next load-more asks for "3"; a
					// failed reply steps the count back to 2.
					pageNumber++;
					getAuctionList(nameKey, String.valueOf(pageNumber));
				}
				lv_auction.stopLoadMore();
			}
		});
		lv_auction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position is offset by one for the list's header row, so row 1 maps to index 0 of
				// auctionListBeanList.
				startActivity(AuctionDetailActivity.class, new String[] { "TYPE", "SN" }, new String[] { "AUCTION_LIST", auctionListBeanList.get(position - 1).getSn() });
			}
		});
	}

	private void showPopUp(View v) {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_all, null);
		ListViewForScrollView lv_context_category = (ListViewForScrollView) view.findViewById(R.id.lv_context);
		// distance_key is passed so the popup adapter can mark the current choice.
		PopAllAdapter popAllAdapter = new PopAllAdapter(this, Constant.str_distances, distance_key);
		iv_arrow.setImageResource(R.drawable.check_pressed);
		lv_context_category.setAdapter(popAllAdapter);
		lv_context_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked label is turned into its value and saved, and getAuctionList reads it
				// back from preferences.
				distance_key = Constant.str_distances[position];
				distance = Constant.getDistance(distance_key);
				PreferencesUtil.addPreferences(AuctionActivity.this, "DISTANCE", distance);
				pageNumber = 1;
				auctionListBeanList.clear();
				auctionAdapter.clear();
				getAuctionList(nameKey, String.valueOf(pageNumber));
				iv_arrow.setImageResource(R.drawable.check_selector);
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationInWindow(location);
		v.getLocationOnScreen(location);
		// Placed five sixths of the anchor's height below its top; an anchor at y=300 with height
		// 120 puts the popup at y=400.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + v.getHeight() * 5 / 6);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only replies tagged URL_GET_AUCTION are handled; each one carries an AuctionListEntity for one
			// page.
			case HttpConstant.URL_GET_AUCTION:
				auctionListEntity = (AuctionListEntity) msg.obj;
				if (auctionListEntity != null) {
					if (auctionListEntity.isSuccess()) {
						auctionListBeans = auctionListEntity.getAppAuctions();
						if (auctionListBeans != null) {
							// The beans go into a separate Object list for the adapter, while the
							// typed list keeps them for item clicks.
							ArrayList<Object> myList = new ArrayList<Object>();
							for (AuctionListBean alb : auctionListBeans) {
								auctionListBeanList.add(alb);
								myList.add(alb);
							}
							auctionAdapter.setList(myList, true);
						}
					} else {
						showToastShort(auctionListEntity.getMsg());
						// A failed page is asked for again by the next load-more.
						if (pageNumber > 1) {
							pageNumber--;
						}
					}
				}
				// Reset even on a null entity or a failure, so load-more cannot stay blocked.
				isLoad = true;
				break;
			}
		};
	};

	private void getAuctionList(String nameKey, String pageNumber) {
		// Read from preferences rather than the field, so the value last saved by the popup is
		// sent.
		String distance = PreferencesUtil.getPreferences(this, "DISTANCE", "");
		// With no city bean set, coordinates of "0.0" are sent.
		String lat = "0.0";
		String lng = "0.0";
		if (BaseApplication.cityBean != null) {
			lat = BaseApplication.cityBean.getLattitude() + "";
			lng = BaseApplication.cityBean.getLongitude() + "";
		}
		HttpResult httpResult = new HttpResult(this, handler, "获取拍卖列表");
		httpResult.getAuctionList(nameKey, distance, lat, lng, pageNumber);
	}
}
