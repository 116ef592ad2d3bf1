/*
 * Lists one merchant's products and opens a product's detail screen when a row is tapped.
 * onCreateView builds the list, requests products with an empty name key and the current sn, and
 * registers a receiver. The receiver repeats the request with a new name key taken from a
 * broadcast. Each reply clears the adapter and a parallel list, then refills both in the same
 * order, so a row's position maps to its product. setSn must be called before onCreateView,
 * because the first request reads sn there.
 */
package com.zenralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ab.view.pullview.AbPullListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenralix.adapter.CommodityAdapter;
import com.zenralix.bean.NearProductBean;
import com.zenralix.entity.NearProductEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.lic.CommodityDetailActivity;
import com.zenralix.lic.R;
import com.zenralix.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物
 */
public class CommodityFragment extends BaseFragment {

	@ViewInject(R.id.lv_commodity)
	private AbPullListView lv_commodity;

	private Activity activity;
	private CommodityAdapter commodityAdapter = null;
	private NearProductBean[] appNearProductBeans = null;
	/**
	 * Mirrors the adapter's rows in the same order; item clicks index into this list to find the
	 * product's SN.
	 */
	private List<NearProductBean> appNearProductBeanList = new ArrayList<>();
	private NearProductEntity nearProductEntity = null;

	private MyReceiver mMyReceiver;

	private String nameKey = "";
	private String sn = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_commodity, null);
		ViewUtils.inject(this, view);
		activity = getActivity();

		init();

		initDate();

		registerMyReceiver();
		return view;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HttpConstant.URL_GET_PRODUCT_BY_MERCHANT:
					// Both are cleared before the reply is checked, so a null or failed reply
					// leaves the list empty.
					commodityAdapter.clear();
					appNearProductBeanList.clear();
					nearProductEntity = (NearProductEntity) msg.obj;
					if (nearProductEntity != null) {
						if (nearProductEntity.isSuccess()) {
							appNearProductBeans = nearProductEntity.getAppNearProducts();
							// A null or zero-length product array keeps the list empty, and no
							// toast is shown.
							if (appNearProductBeans != null && appNearProductBeans.length > 0) {
								List<Object> myList = new ArrayList<>();
								for (NearProductBean alb : appNearProductBeans) {
									appNearProductBeanList.add(alb);
									myList.add(alb);
								}
								commodityAdapter.setList(myList, true);
							}
						} else {
							showToastShort(nearProductEntity.getMsg());
						}
					}
					break;
			}
		};
	};

	private void init() {
		getNearSellerByProduct(nameKey, sn);

		lv_commodity.setPullRefreshEnable(false);
		lv_commodity.setPullLoadEnable(false);
		commodityAdapter = new CommodityAdapter(activity);
		lv_commodity.setAdapter(commodityAdapter);

		lv_commodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions count one row before the first product, so position 1 maps to index 0
				// of appNearProductBeanList.
				startActivity(new Intent(activity, CommodityDetailActivity.class).putExtra("SN", appNearProductBeanList.get(arg2 - 1).getSn()));
			}
		});
	}

	private void initDate() {
		// Null until a successful reply has been handled by this fragment instance, so on first
		// creation nothing is added here.
		if (appNearProductBeans != null) {
			List<Object> myList = new ArrayList<>();
			for (NearProductBean alb : appNearProductBeans) {
				appNearProductBeanList.add(alb);
				myList.add(alb);
			}
			commodityAdapter.setList(myList, true);
		}
	}
	
	public void setSn(String sn){
		this.sn = sn;
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Other actions are ignored, and an empty or missing KEY sends no request, leaving the
			// previous results on screen.
			if ("active_near_merchant_product".equals(intent.getAction())) {
				// The key is stored even when it is empty.
				nameKey = intent.getStringExtra("KEY");

				if (!StringUtil.isEmpty(nameKey)) {
					getNearSellerByProduct(nameKey, sn);
				}
			}
		}
	}

	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// The high priority puts this receiver early when the broadcast is ordered.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("active_near_merchant_product");
		// Registered on the hosting activity, so it must be removed through the same activity,
		// which onDestroyView does.
		getActivity().registerReceiver(mMyReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		// Paired with registerMyReceiver in onCreateView, so each created view registers one
		// receiver and this removes it.
		getActivity().unregisterReceiver(mMyReceiver);
		super.onDestroyView();
	}

	private void getNearSellerByProduct(String nameKey, String sn) {
		// Each request uses a new HttpResult bound to handler, with a null message label.
		HttpResult httpResult = new HttpResult(getActivity(), handler, null);
		httpResult.getNearSellerByProduct(nameKey, sn);
	}
}
