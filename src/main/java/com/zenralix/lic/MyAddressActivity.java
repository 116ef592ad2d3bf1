/*
 * Lists the user's receiver addresses and lets them add, edit or delete one. When it is opened
 * with TYPE "AUCTION" or "ORDER", tapping an address broadcasts its details and closes the screen.
 * Each URL_GET_ADDR reply builds a new AddressAdapter over the returned array, and item clicks
 * index into that same array. A DILOG_SURE message with a receiver id deletes that address, and a
 * successful delete reloads the whole list.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zenralix.adapter.AddressAdapter;
import com.zenralix.bean.ReceiverListBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.ReceiverListEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.view.ListViewForScrollView;

/**
 * 我的收货地址
 *
 */
public class MyAddressActivity extends BaseActivity {
	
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
	
	/** 收货地址列表 */
	@AbIocView(id = R.id.listview_addr)
	private ListViewForScrollView listview_addr;
	
	@AbIocView(id = R.id.pull_refresh_scrollview)
	private PullToRefreshScrollView pull_refresh_scrollview;
	
	/** 新增收货地址 */
	@AbIocView(id = R.id.tv_addr_add, click = "onClick")
	private TextView tv_addr_add;
	
	/**
	 * "AUCTION" and "ORDER" turn item taps into a selection; with any other value, taps do
	 * nothing.
	 */
	private String type = "";
	
	private AddressAdapter adapter = null;
	
	private String apiKey = "";
	
	private ReceiverListEntity receiverListEntity = null;
	private ReceiverListBean[] receiverListBeans = null;
	
	private BaseEntity baseEntity = null;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.DILOG_SURE:
				String receiverId = (String) msg.obj;
				deleteReceiver(apiKey, receiverId);
				break;
			// The adapter is rebuilt from getList() even when success is false, so the list always
			// reflects the latest reply. In ORDER mode, a null or empty array also broadcasts
			// "active_order" with FLAG "NULL".
			case HttpConstant.URL_GET_ADDR:
				receiverListEntity = (ReceiverListEntity) msg.obj;
				if (null != receiverListEntity) {
					boolean success = receiverListEntity.isSuccess();
					if (!success) {
						showToast(receiverListEntity.getMsg());
					}
					receiverListBeans = receiverListEntity.getList();
					adapter = new AddressAdapter(MyAddressActivity.this, handler, receiverListBeans);
					listview_addr.setAdapter(adapter);
					if (null == receiverListBeans || receiverListBeans.length <= 0) {
						if (type.equals("ORDER")) {
							sendBroadcast(new Intent("active_order").putExtra("FLAG", "NULL"));
						}
					}
				}
				break;
			// Opens the editor with TYPE "UPDATE"; this case forwards nothing else from msg.
			case Constant.WHAT_UPDATE_ADDR:
				startActivity(AddressEditActvity.class, new String[] {"TYPE"}, new String[] {"UPDATE"});
				break;
			// A successful delete reloads the list with an empty progress message.
			case HttpConstant.URL_DEL_ADDR:
				baseEntity = (BaseEntity) msg.obj;
				if (null != baseEntity) {
					showToast(baseEntity.getMsg());
					boolean success = baseEntity.isSuccess();
					if (success) {
						getReceiverList(apiKey, "");
					}
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_my_address);
		type = getIntent().getStringExtra("TYPE");
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The key is read here rather than in onCreate, so it is set before the first request and
		// read again every time the screen returns.
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		getReceiverList(apiKey, "获取我的收货地址");
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.tv_addr_add:
			startActivity(AddressEditActvity.class, new String[] {"TYPE"}, new String[] {"ADD"});
			break;
		default:
			break;
		}
	}
	
	private void init() {
		iv_attention.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.addr_title));
		// Only pull-down is enabled, because each request fetches the whole address list with no
		// paging.
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				getReceiverList(apiKey, "获取我的收货地址");
				// The refresh indicator is closed right after the request is sent, before the
				// reply arrives.
				pull_refresh_scrollview.onRefreshComplete();
			}
		});
		
		listview_addr.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 indexes straight into receiverListBeans from the latest reply. ADDR joins
				// the area name and the address with no separator, and ID is the receiver id
				// turned into a String.
				ReceiverListBean receiverListBean = receiverListBeans[arg2];
				if (type.equals("AUCTION")) {
					sendBroadcast(new Intent("active_perfect_auction").putExtra("ID", receiverListBean.getReceiverId() + "").putExtra("NAME", receiverListBean.getConsignee()).putExtra("MOBILE", receiverListBean.getPhone()).putExtra("ADDR", receiverListBean.getAreaName() + receiverListBean.getAddress()));
					finish();
				} else if (type.equals("ORDER")) {
					// The ORDER broadcast carries FLAG "CHANGE" so that it can be told apart from
					// the empty-list "NULL" broadcast.
					sendBroadcast(new Intent("active_order").putExtra("FLAG", "CHANGE").putExtra("ID", receiverListBean.getReceiverId() + "").putExtra("NAME", receiverListBean.getConsignee()).putExtra("MOBILE", receiverListBean.getPhone()).putExtra("ADDR", receiverListBean.getAreaName() + receiverListBean.getAddress()));
					finish();
				}
			}
		});
	}
	
	private void getReceiverList(String apiKey, String msg) {
		HttpResult httpResult = new HttpResult(this, handler, msg);
		httpResult.getReceiverList(apiKey);
	}
	
	/**
	 * The result comes back to handler as URL_DEL_ADDR.
	 */
	private void deleteReceiver(String apiKey, String receiverId) {
		HttpResult httpResult = new HttpResult(this, handler, "删除我的收货地址");
		httpResult.deleteReceiver(apiKey, receiverId);
	}

}
