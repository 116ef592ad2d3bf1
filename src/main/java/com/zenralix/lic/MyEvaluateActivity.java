/*
 * Lists the user's evaluations page by page in a pull-to-refresh list. getMyEvaluate passes a
 * request to HttpResult along with this activity's handler, and the handler takes the reply as
 * message URL_GET_MY_EVALUTE carrying a MyOrderEntity. The orders in that entity are appended to
 * myOrderBeanList and to the adapter. Every onStart and every pull-refresh reset to page 1 and
 * empty both lists before asking again. Load-more advances the page only while isLoad shows that
 * no request is waiting.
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
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.zenralix.adapter.MyEvaluateAdapter;
import com.zenralix.bean.MyOrderBean;
import com.zenralix.entity.MyOrderEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评价
 * */
public class MyEvaluateActivity  extends BaseActivity{
	@AbIocView(id= R.id.lv_orders)
	private AbPullListView lv_orders;
	@AbIocView(id= R.id.tv_title)
	private TextView tv_title;
	@AbIocView(click = "onClick",id= R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick",id= R.id.iv_home)
    private ImageView iv_home;
	@AbIocView(id= R.id.iv_attention)
	private ImageView iv_attention;
	
	private MyEvaluateAdapter myEvaluateAdapter = null;
	private int pageNumber = 1 ;
	private String apiKey = "";
	private MyOrderEntity myOrderEntity = null;
	private MyOrderBean[] myOrderBeans = null;
	private List<MyOrderBean> myOrderBeanList = new ArrayList<MyOrderBean>();
	/**
	 * True when no page request is waiting. onLoadMore clears it, and the handler sets it back for
	 * message URL_GET_MY_EVALUTE whatever the result, even a null or failed one.
	 */
	private boolean isLoad = true;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only message URL_GET_MY_EVALUTE is handled; any other message is dropped and leaves isLoad
			// unchanged.
			case HttpConstant.URL_GET_MY_EVALUTE:
				myOrderEntity = (MyOrderEntity) msg.obj;
				// A null reply shows nothing, and a failed one only shows its message as a toast.
				// Neither case adds rows to the lists.
				if (myOrderEntity!=null) {
					if (myOrderEntity.isSuccess()) {
						myOrderBeans = myOrderEntity.getAppOrders();
						if (myOrderBeans!=null) {
							// myList is a fresh List<Object> handed to the adapter, and each bean
							// is also kept in myOrderBeanList. A null orders array leaves both of
							// them untouched.
							List<Object> myList = new ArrayList<Object>();
							for (MyOrderBean myOrderBean : myOrderBeans) {
								myOrderBeanList.add(myOrderBean);
								myList.add(myOrderBean);
							}
							myEvaluateAdapter.setList(myList, true);
						}
					}else{
						showToast(myOrderEntity.getMsg());
					}
				}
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
		init();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The key is read again from preferences on every start, so a key saved by another screen
		// is used when the user comes back here.
		apiKey = PreferencesUtil.getPreferences(MyEvaluateActivity.this, "apiKey", "");
		// This runs on every return to the screen, so the list is rebuilt from page 1 each time
		// instead of being kept.
		pageNumber = 1;
		myOrderBeanList.clear();
		myEvaluateAdapter.clear();
		getMyEvaluate(apiKey, String.valueOf(pageNumber));
	}
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		}
	}
	private void init(){
		iv_attention.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.evaluate_title));
		lv_orders.setPullRefreshEnable(true);
		lv_orders.setPullLoadEnable(true);
		lv_orders.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		lv_orders.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		myEvaluateAdapter = new MyEvaluateAdapter(MyEvaluateActivity.this);
		lv_orders.setAdapter(myEvaluateAdapter);
		lv_orders.setAbOnListViewListener(new AbOnListViewListener() {
			
			public void onRefresh() {
				pageNumber = 1 ;
				myOrderBeanList.clear();
				myEvaluateAdapter.clear();
				getMyEvaluate(apiKey, String.valueOf(pageNumber));
				// The header is stopped right after the request is sent, so it closes before the
				// reply arrives.
				lv_orders.stopRefresh();
			}
			
			public void onLoadMore() {
				// Example: with page 1 shown and no request waiting, a pull-up sets isLoad to
				// false and asks for page "2". Further pulls before the handler sets isLoad back
				// send nothing, but the footer is still stopped.
				if (isLoad) {
					isLoad = false;
					pageNumber ++ ;
					getMyEvaluate(apiKey, String.valueOf(pageNumber));
				}
				lv_orders.stopLoadMore();
			}
		});
	}
	
	/**
	 * 获取我的评价
	 * */
	private void getMyEvaluate(String apiKey,String pageNumber){
		HttpResult httpResult = new HttpResult(MyEvaluateActivity.this, handler, "获取我的评价");
		httpResult.getMyEvaluate(apiKey,pageNumber);
	}
}
