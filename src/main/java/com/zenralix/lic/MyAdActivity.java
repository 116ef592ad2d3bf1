/*
 * Shows the user's own ads in a pull-to-refresh list, in one of two modes chosen by the "TYPE"
 * extra: "FLOW" uses the "apiKey" preference and FlowAdAdapter, and any other value uses
 * "seller_apiKey" and MerchantAdAdapter. Requests go out through HttpResult with this activity's
 * handler, and each reply comes back to handleMessage keyed by msg.what. A WHAT_DEL_MSG carrying
 * an ad id, sent to the same handler, starts a delete, and a successful delete restarts paging
 * from page 1. onCreate must set type before init() and onStart run, since both branch on it.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.FlowAdAdapter;
import com.zenralix.adapter.MerchantAdAdapter;
import com.zenralix.bean.MyAdBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.MyAdEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.view.swipe.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的广告
 *
 */
public class MyAdActivity extends BaseActivity {
	
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	
	@AbIocView(id = R.id.iv_attention, click = "onClick")
	private ImageView iv_attention;
	
	/** 返回 */
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	
	/** 首页 */
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;
	
	/** 广告列表 */
	@AbIocView(id = R.id.system_message_listview, itemClick = "onItemClick")
	private XListView listview;
	
	/**
	 * Only the adapter that matches type is created in init(), and the other stays null, so each
	 * use sits behind the same type check.
	 */
	private FlowAdAdapter flowAdAdapter = null;
	private MerchantAdAdapter merchantAdAdapter = null;
	
	/**
	 * Any value other than "FLOW" selects merchant mode everywhere in this class.
	 */
	private String type = "";
	
	/**
	 * The 1-based page sent as a string; it is reset to 1 on start, on refresh and after a
	 * successful delete.
	 */
	private int pageNumber = 1;
	
	private String apiKey = "";
	
	private MyAdEntity myAdEntity = null;
	private MyAdBean[] myAdBeans = null;
	/**
	 * Each mode's list collects every row received since paging last restarted, and it is cleared
	 * together with its adapter.
	 */
	private List<MyAdBean> myAdBeanFlowList = new ArrayList<MyAdBean>();
	private List<MyAdBean> myAdBeanMerchantList = new ArrayList<MyAdBean>();
	
	private BaseEntity baseEntity = null;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A successful reply copies the ads both into the mode's running list and into a fresh
			// List<Object> that is handed to the adapter. A null ads array leaves the list
			// unchanged, and a failed reply shows the server message instead.
			case HttpConstant.URL_GET_MY_AD:
				myAdEntity = (MyAdEntity) msg.obj;
				if (null != myAdEntity) {
					boolean success = myAdEntity.isSuccess();
					if (success) {
						myAdBeans = myAdEntity.getAds();
						if (null != myAdBeans) {
							List<Object> myList = new ArrayList<Object>();
							if (type.equals("FLOW")) {
								for (MyAdBean alb : myAdBeans) {
									myAdBeanFlowList.add(alb);
									myList.add(alb);
								}
								flowAdAdapter.setList(myList, true);
							} else {
								for (MyAdBean alb : myAdBeans) {
									myAdBeanMerchantList.add(alb);
									myList.add(alb);
								}
								merchantAdAdapter.setList(myList, true);
							}
						}
					} else {
						showToast(myAdEntity.getMsg());
					}
				}
				break;
			// On success the list is cleared and page 1 is fetched again with a null progress
			// message, unlike the other loads, which pass text.
			case HttpConstant.URL_DEL_AD:
				baseEntity = (BaseEntity) msg.obj;
				if (null != baseEntity) {
					showToast(baseEntity.getMsg());
					boolean success = baseEntity.isSuccess();
					if (success) {
						pageNumber = 1;
						if (type.equals("FLOW")) {
							myAdBeanFlowList.clear();
							flowAdAdapter.clear();
						} else {
							myAdBeanMerchantList.clear();
							merchantAdAdapter.clear();
						}
						getMyAd(apiKey, pageNumber + "", null);
					}
				}
				break;
			// msg.obj must be the ad id as a String, and the delete uses the current mode's key.
			case Constant.WHAT_DEL_MSG:
				String id = (String) msg.obj;
				deleteAd(apiKey, id);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_system_message);
		type = getIntent().getStringExtra("TYPE");
		// The stored key depends on the mode: buyer ads use "apiKey" and merchant ads use
		// "seller_apiKey".
		if (type.equals("FLOW")) {
			apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		} else {
			apiKey = PreferencesUtil.getPreferences(this, "seller_apiKey", "");
		}
		init();
	}
	
	/**
	 * Each time the screen becomes visible it drops the loaded rows and fetches page 1, so
	 * returning from AdPublishActivity shows a fresh first page.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		pageNumber = 1;
		if (type.equals("FLOW")) {
			myAdBeanFlowList.clear();
			flowAdAdapter.clear();
		} else {
			myAdBeanMerchantList.clear();
			merchantAdAdapter.clear();
		}
		getMyAd(apiKey, pageNumber + "", "获取我的广告");
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.iv_attention:
			// The publish screen receives "type_ad_flow" or "type_ad_merchant" under "TYPE" to
			// match the current mode.
			if (type.equals("FLOW")) {
				startActivity(AdPublishActivity.class, new String[] {"TYPE"}, new String[] {"type_ad_flow"});
			} else {
				startActivity(AdPublishActivity.class, new String[] {"TYPE"}, new String[] {"type_ad_merchant"});
			}
			break;
		default:
			break;
		}
	}
	
	private void init() {
		iv_attention.setImageResource(R.drawable.auction_btn);
		tv_title.setText(getResources().getString(R.string.ad_title));
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		if (type.equals("FLOW")) {
			flowAdAdapter = new FlowAdAdapter(this, handler);
			listview.setAdapter(flowAdAdapter);
		} else {
			merchantAdAdapter = new MerchantAdAdapter(this, handler);
			listview.setAdapter(merchantAdAdapter);
		}
		listview.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				pageNumber = 1;
				if (type.equals("FLOW")) {
					myAdBeanFlowList.clear();
					flowAdAdapter.clear();
				} else {
					myAdBeanMerchantList.clear();
					merchantAdAdapter.clear();
				}
				getMyAd(apiKey, pageNumber + "", "获取我的广告");
				// The header is closed as soon as the request is sent, not when the reply arrives.
				listview.stopRefresh();
			}
			
			@Override
			public void onLoadMore() {
				// Each pull asks for the next page, and its rows are appended when the URL_GET_MY_AD reply
				// is handled.
				pageNumber++;
				getMyAd(apiKey, pageNumber + "", "获取我的广告");
				listview.stopLoadMore();
			}
		});
	}
	
	/**
	 * Any reply is delivered to handler as URL_GET_MY_AD, and msg is passed to HttpResult as its
	 * text.
	 */
	private void getMyAd(String apiKey, String pageNumber, String msg) {
		HttpResult httpResult = new HttpResult(this, handler, msg);
		httpResult.getMyAd(apiKey, pageNumber);
	}
	
	private void deleteAd(String apiKey, String adSeparateIds) {
		HttpResult httpResult = new HttpResult(this, handler, "删除我的广告");
		httpResult.deleteAd(apiKey, adSeparateIds);
	}

}
