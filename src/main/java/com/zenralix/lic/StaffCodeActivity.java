/*
 * Shows a paged list of staff codes for the seller account, using the seller_apiKey read once at
 * creation. Pages are fetched through HttpResult, and the replies come back to the shared handler.
 * onStart and pull-down reset to page 1 and empty both the adapter and employeeListBeanList before
 * fetching again; pull-up asks for the next page. The same handler also takes delete
 * confirmations, which carry an employee serial, and QR-code requests, which carry an image URL. A
 * successful delete reloads from page 1, and init must run before onStart because onStart uses the
 * adapter that init builds.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zenralix.adapter.StaffCodeAdapter;
import com.zenralix.bean.EmployeeListBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.EmployeeListEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class StaffCodeActivity extends BaseActivity {
	
	@AbIocView(id = R.id.pull_refresh_scrollview)
	private PullToRefreshScrollView mPullRefreshScrollView;
	@AbIocView(id = R.id.listview_addr)
	private ListViewForScrollView listview_addr;
	
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	
	@AbIocView(id = R.id.tv_addr_add, click = "onClick")
	private TextView tv_addr_add;

	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;
	
	/**
	 * Read once in onCreate and passed to every list and delete request.
	 */
	private String apiKey = "";
	/**
	 * The last page asked for, sent as a decimal string. It is 1 after any reset, rises on each
	 * accepted pull-up, and drops back by one when that page fails.
	 */
	private int pageNumber = 1;
	private EmployeeListEntity employeeListEntity = null;
	private EmployeeListBean[] employeeListBeans = null;
	/**
	 * Holds every employee added to the adapter so far. It is cleared wherever the adapter is
	 * cleared, so the two stay in step.
	 */
	private List<EmployeeListBean> employeeListBeanList = new ArrayList<EmployeeListBean>();
	private BaseEntity baseEntity = null;
	/**
	 * False while a pull-up request is waiting for its reply.
	 */
	private boolean isLoad = true;
	private StaffCodeAdapter staffCodeAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_my_address);

		apiKey = PreferencesUtil.getPreferences(StaffCodeActivity.this, "seller_apiKey", "");
		
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, including return from AddStaffCodeActivity, so the list is
		// rebuilt from page 1 each time the screen comes back.
		pageNumber = 1;
		employeeListBeanList.clear();
		staffCodeAdapter.clear();
		getEmployeeList(apiKey, pageNumber+"", "获取员工列表");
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
			startActivity(AddStaffCodeActivity.class);
			break;
		default:
			break;
		}
	}

	private void init() {
		iv_attention.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.merchant_center_staffpwd));
		tv_addr_add.setText(getResources().getString(R.string.product_add_staffcode));
		// The adapter gets the same handler that takes the network replies, and it must exist
		// before onStart clears it.
		staffCodeAdapter = new StaffCodeAdapter(StaffCodeActivity.this, handler);
		listview_addr.setAdapter(staffCodeAdapter);
		
		// 设置模式
		mPullRefreshScrollView.setMode(Mode.BOTH);
		// Mode.BOTH enables both pull directions. This plain listener only ends the refresh, and
		// the OnRefreshListener2 set next handles the two directions separately.
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				mPullRefreshScrollView.onRefreshComplete();
			}
		});
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down drops all loaded pages and starts again at page 1; it does not touch
				// isLoad.
				pageNumber = 1;
				employeeListBeanList.clear();
				staffCodeAdapter.clear();
				getEmployeeList(apiKey, pageNumber+"", "获取员工列表");
				// onRefreshComplete is called as soon as getEmployeeList returns, not when the
				// reply is handled.
				mPullRefreshScrollView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// isLoad lets only one next-page request run at a time. Case URL_GET_EMPLOYEE of the handler
				// sets it back to true, whether that call succeeded or failed.
				if (isLoad) {
					isLoad = false;
					pageNumber++;
					getEmployeeList(apiKey, pageNumber+"", "获取员工列表");
				}
				mPullRefreshScrollView.onRefreshComplete();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.DILOG_SURE:// 删除员工
				// obj carries the serial of the employee to delete, and the delete reply comes
				// back as URL_DEL_EMPLOYEE.
				String employeeSn = (String) msg.obj;
				deleteEmployee(apiKey, employeeSn);
				break;
			case Constant.WHAT_SHOW_STAFFCODE:// 员工二维码
				String imgUrl = (String) msg.obj;
				// A null or empty URL shows a toast instead of the code dialog.
				if (!StringUtil.isEmpty(imgUrl)) {
					DialogUtil.showBarcodeImg(StaffCodeActivity.this, imgUrl);
				} else {
					showToast("该员工暂无二维码");
				}
				break;
			case HttpConstant.URL_GET_EMPLOYEE:// 获取员工列表
				employeeListEntity = (EmployeeListEntity) msg.obj;
				if (employeeListEntity != null) {
					if (employeeListEntity.isSuccess()) {
						employeeListBeans = employeeListEntity.getEmployeeList();
						// An empty page adds nothing and keeps pageNumber. For example, with pages
						// 1 and 2 loaded and page 3 empty, the next pull-up asks for page 4.
						if (employeeListBeans != null && employeeListBeans.length>0) {
							// myList holds only this page for the adapter, while
							// employeeListBeanList keeps every page.
							List<Object> myList = new ArrayList<Object>();
							for (EmployeeListBean alb : employeeListBeans) {
								employeeListBeanList.add(alb);
								myList.add(alb);
							}
							staffCodeAdapter.setList(myList, true);
						}
					} else {
						showToast(employeeListEntity.getMsg());
						// A failed page is asked for again by the next load-more.
						if (pageNumber > 1) {
							pageNumber--;
						}
					}
				}
				// This is reset even when obj is null, so a null reply does not leave pull-up
				// blocked.
				isLoad = true;
				break;
			case HttpConstant.URL_DEL_EMPLOYEE:// 删除员工
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						// A successful delete reloads from page 1 instead of removing a single
						// row, and it passes null as the label.
						pageNumber = 1;
						employeeListBeanList.clear();
						staffCodeAdapter.clear();
						getEmployeeList(apiKey, pageNumber+"", null);
					}
				}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * 获取员工列表
	 * @param apiKey
	 * @param pageNumber
	 * @param msg
	 */
	private void getEmployeeList(String apiKey, String pageNumber, String msg) {
		// A new HttpResult is built for each call, bound to this activity's handler. msg is passed
		// on as given and may be null.
		HttpResult httpResult = new HttpResult(StaffCodeActivity.this, handler, msg);
		httpResult.getEmployeeList(apiKey, pageNumber);
	}

	/**
	 * 删除员工
	 * @param apiKey
	 * @param employeeSn
	 */
	private void deleteEmployee(String apiKey, String employeeSn) {
		HttpResult httpResult = new HttpResult(StaffCodeActivity.this, handler, "删除员工");
		httpResult.deleteEmployee(apiKey, employeeSn);
	}
	
}
