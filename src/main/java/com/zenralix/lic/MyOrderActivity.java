/*
 * Lists the user's orders page by page and lets a row be opened or deleted. The TYPE extra decides
 * which stored key supplies apiKey and is passed on to the adapter and the detail screen. onStart
 * resets to page 1 and reloads on every return to the screen. handler receives list replies,
 * delete replies and the DILOG_SURE message the adapter sends to start a delete, and a good delete
 * reloads from page 1. The back icon and the back key share one rule driven by the FLAG extra.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.zenralix.adapter.MyOrderAdapter;
import com.zenralix.bean.MyOrderBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.MyOrderEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity {
	
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;					// 返回
	@AbIocView(id=R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;					// 主菜单
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;					// 标题栏
	@AbIocView(id = R.id.lv_orders)
	private AbPullListView lv_orders;			// 我的订单列表
	/**
	 * Built in init with handler, so the adapter can post DILOG_SURE back to this activity.
	 */
	private MyOrderAdapter myOrderAdapter = null;
	private int pageNumber = 1;
	private String apiKey = "";
	
	private MyOrderEntity myOrderEntity = null;
	private MyOrderBean[] myOrderBeans = null;
	/**
	 * Kept in step with the adapter's rows, because a row click looks its order up here by
	 * position.
	 */
	private List<MyOrderBean> myOrderBeanList = new ArrayList<MyOrderBean>();
	
	private BaseEntity baseEntity = null;
	/**
	 * Must be given as the TYPE extra, because onStart calls equals on it and that throws if it is
	 * null.
	 */
	private String type = "";					// 标记
	/**
	 * False while a load-more page is pending. handler sets it back on any list reply, including a
	 * failed one.
	 */
	private boolean isLoad = true;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_GET_MY_ORDER:			// 我的订单列表
				myOrderEntity = (MyOrderEntity)msg.obj;
				if(myOrderEntity != null){
					if(myOrderEntity.isSuccess()){
						myOrderBeans = myOrderEntity.getAppOrders();
						if(myOrderBeans != null){
							List<Object> myList = new ArrayList<Object>();
							for(MyOrderBean entity:myOrderBeans){
								myOrderBeanList.add(entity);
								myList.add(entity);
							}
							myOrderAdapter.setList(myList, true);
						}
					}else{
						showToast(myOrderEntity.getMsg());
					}
				}
				isLoad = true;
				break;
			case HttpConstant.URL_DEL_ORDER:			// 删除我的订单
				baseEntity = (BaseEntity)msg.obj;
				if(baseEntity != null){
					showToast(baseEntity.getMsg());
					if(baseEntity.isSuccess()){
						// The whole list is fetched again from page 1 rather than the one row
						// being removed locally.
						pageNumber = 1;
						myOrderBeanList.clear();
						myOrderAdapter.clear();
						getMyOrder(apiKey,pageNumber+"");
					}
				}
				break;
			// This handler is also given to MyOrderAdapter. Message DILOG_SURE carries an order sn in obj
			// and starts the delete request.
			case HttpConstant.DILOG_SURE:							// 删除我的订单
				String order_sn = (String)msg.obj;
				delOrder(apiKey, order_sn);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_my_order);
		type = getIntent().getStringExtra("TYPE");
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate and each time the screen comes back, for example from the
		// detail screen, so the list is rebuilt from page 1 and apiKey is read again.
		pageNumber = 1;
		myOrderBeanList.clear();
		myOrderAdapter.clear();
		// "MERCHANT" reads seller_apiKey and any other type reads apiKey, each with an empty
		// default if unset.
		if(this.type.equals("MERCHANT")){
			apiKey = PreferencesUtil.getPreferences(this, "seller_apiKey", "");
		}else{
			apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		}
		getMyOrder(apiKey, pageNumber+"");
	}
	/**
	 * 点击事件
	 * @param view
	 */
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.iv_back:
			// With no FLAG, or any value but "PAY", the screen just finishes; "PAY" starts
			// HomeActivity instead.
			String flag = getIntent().getStringExtra("FLAG");
			if(StringUtil.isEmpty(flag)){
				this.finish();
			}else{
				if(flag.equals("PAY")){
					startActivity(HomeActivity.class);
				}else{
					this.finish();
				}
			}
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		}
	}
	
	/**
	 * 初始化控件及初始化点击事件的监听器
	 */
	private void init(){
		iv_attention.setVisibility(View.GONE);
		tv_title.setText(this.getResources().getString(R.string.order_title));
		lv_orders.setPullRefreshEnable(true);  			// 设置可以刷新和加载
		lv_orders.setPullLoadEnable(true);
		//设置进度条的样式
		lv_orders.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		lv_orders.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		myOrderAdapter = new MyOrderAdapter(this,handler,this.type);
		lv_orders.setAdapter(myOrderAdapter);
		lv_orders.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() { 
				pageNumber = 1;
				myOrderBeanList.clear();
				myOrderAdapter.clear();
				getMyOrder(apiKey, pageNumber+"");
				lv_orders.stopRefresh();
			}
			
			@Override
			public void onLoadMore() {
				if (isLoad) {
					isLoad = false;
					pageNumber++;
					getMyOrder(apiKey, pageNumber+"");
				}
				lv_orders.stopLoadMore();
			}
		});
		lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// 列表带有下拉刷新头部，位置需减一
				OrderDetailActivity.myOrderBean = myOrderBeanList.get(index-1);
				// The chosen order travels through OrderDetailActivity's static myOrderBean field,
				// and only TYPE goes as an extra.
				startActivity(OrderDetailActivity.class, new String[]{"TYPE"}, new String[]{type});
			}
		});
	}
	
	/**
	 * 方法描述：获取我的订单
	 */
	private void getMyOrder(String apiKey,String page){
		HttpResult httpResult = new HttpResult(this, handler, "获取我的订单");
		httpResult.getMyOrder(apiKey, page);
	}
	
	/**
	 * 方法描述：删除我的订单
	 */
	private void delOrder(String apiKey,String order_sn){
		HttpResult httpResult = new HttpResult(this, handler, "删除我的订单");
		httpResult.delOrder(apiKey, order_sn);
	}
	
	/**
	 * 监听系统返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_DOWN of the back key is acted on, using the same FLAG rule as the back
		// icon. The event is still passed to the superclass afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			String flag = getIntent().getStringExtra("FLAG");
			if(StringUtil.isEmpty(flag)){
				this.finish();
			}else{
				if(flag.equals("PAY")){
					startActivity(HomeActivity.class);
				}else{
					this.finish();
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
