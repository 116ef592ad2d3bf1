/*
 * Shows, page by page, the merchants the user follows, using the "apiKey" preference, which
 * defaults to "0" here. Replies reach handler keyed by msg.what. URL_MY_ATTENTION appends a page,
 * and DILOG_SURE with a seller id cancels a follow; a successful cancel clears everything and
 * reloads page 1. isLoad allows only one load-more request at a time, and tapping a row opens
 * MerchantDetailActivity for that seller.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.zenralix.adapter.MyAttentionAdapter;
import com.zenralix.bean.AttentionBean;
import com.zenralix.entity.AttentionEntity;
import com.zenralix.entity.BaseEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注，商户
 * 
 *
 */
public class MyAttentionActivity extends BaseActivity {
	
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;
	
	/** 返回 */
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	
	/** 首页 */
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;
	
	/** 关注列表 */
	@AbIocView(id = R.id.lv_orders)
	private AbPullListView lv_orders;
	
	private MyAttentionAdapter myAttentionAdapter = null;
	
	private String apiKey = "";
	
	/**
	 * The 1-based page sent as a string; it is reset to 1 by refresh and by a successful cancel.
	 */
	private int pageNumber = 1;
	
	private AttentionEntity attentionEntity = null;
	
	private AttentionBean[] attentionBeans = null;
	
	/**
	 * Holds every loaded row in display order. The click handler subtracts one from the position,
	 * so list position 1 maps to index 0.
	 */
	private List<AttentionBean> attentionBeanList = new ArrayList<AttentionBean>();
	
	private BaseEntity baseEntity = null;
	
	/**
	 * This guards load-more so that only one page request is outstanding. It is set true again
	 * whenever a URL_MY_ATTENTION reply is handled, whether or not it succeeded.
	 */
	private boolean isLoad = true;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.DILOG_SURE:
				String sellerId = (String) msg.obj;
				cancelAttentionSeller(apiKey, sellerId);
				break;
			// On success, paging restarts at page 1 with a null progress message, after the stored
			// rows and the adapter are emptied.
			case HttpConstant.URL_CANCEL_ATTENTION_SELLER:
				baseEntity = (BaseEntity) msg.obj;
				if (null != baseEntity) {
					showToast(baseEntity.getMsg());
					boolean success = baseEntity.isSuccess();
					if (success) {
						pageNumber = 1;
						attentionBeanList.clear();
						myAttentionAdapter.clear();
						getAttentions(apiKey, pageNumber + "", null);
					}
				}
				break;
			// A successful reply appends each seller to attentionBeanList and hands the same rows
			// to the adapter. A failed reply shows the server message.
			case HttpConstant.URL_MY_ATTENTION:
				attentionEntity = (AttentionEntity) msg.obj;
				if (null != attentionEntity) {
					boolean success = attentionEntity.isSuccess();
					if (success) {
						attentionBeans = attentionEntity.getAppAttentions();
						if (null != attentionBeans) {
							List<Object> myList = new ArrayList<Object>();
							for (AttentionBean alb : attentionBeans) {
								attentionBeanList.add(alb);
								myList.add(alb);
							}
							myAttentionAdapter.setList(myList, true);
						}
					} else {
						showToast(attentionEntity.getMsg());
					}
				}
				// This runs after any reply, including a null entity, so a failed page does not
				// block later load-more pulls.
				isLoad = true;
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_my_order);
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "0");
		// This request goes out before init() creates myAttentionAdapter, which the URL_MY_ATTENTION case uses,
		// so its reply must not be handled before init() returns.
		getAttentions(apiKey, pageNumber + "", "获取我的关注");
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
		iv_attention.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.attention_title));
		lv_orders.setPullRefreshEnable(true);
		lv_orders.setPullLoadEnable(true);
		// Both the pull header and the load footer use the same circular progress drawable.
		lv_orders.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        lv_orders.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		myAttentionAdapter = new MyAttentionAdapter(this, handler);
		lv_orders.setAdapter(myAttentionAdapter);
		lv_orders.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh does not check isLoad, so it can send page 1 while a load-more is still
				// pending.
				pageNumber = 1;
				attentionBeanList.clear();
				myAttentionAdapter.clear();
				getAttentions(apiKey, pageNumber + "", "获取我的关注");
				lv_orders.stopRefresh();
			}
			
			@Override
			public void onLoadMore() {
				// While a page is pending, further pulls send nothing. For example, two quick
				// pulls from page 1 request page 2 once, and the footer closes either way.
				if (isLoad) {
					isLoad = false;
					pageNumber++;
					getAttentions(apiKey, pageNumber + "", "获取我的关注");
				}
				lv_orders.stopLoadMore();
			}
		});
		
		lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The seller id goes as "SN" and "FLAG" is "ATTENTION"; the -1 skips the pull
				// header row.
				startActivity(MerchantDetailActivity.class, new String[] {"SN", "FLAG"}, new String[] {attentionBeanList.get(arg2 - 1).getSellerId() + "", "ATTENTION"});
			}
		});
	}
	
	/**
	 * msg is the progress text for HttpResult, and the reply arrives as URL_MY_ATTENTION.
	 */
	private void getAttentions(String apiKey, String pageNumber, String msg) {
		HttpResult httpResult = new HttpResult(this, handler, msg);
		httpResult.getAttentions(apiKey, pageNumber);
	}
	
	/**
	 * The result comes back to handler as URL_CANCEL_ATTENTION_SELLER.
	 */
	private void cancelAttentionSeller(String apiKey, String sellerId) {
		HttpResult httpResult = new HttpResult(this, handler, "取消商户关注");
		httpResult.cancelAttentionSeller(apiKey, sellerId);
	}

}
