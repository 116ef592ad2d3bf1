/*
 * Shows a scrollable list of nearby merchants or nearby products and switches between the two pull
 * lists. The current query lives in fields: search key, distance, coordinates, category id, sort
 * order and page number. Each filter popup, the type popup, pull-to-refresh and onStart reset the
 * page to 1, clear the shown data and request again. Load-more asks for the next page. Each
 * HttpResult request posts its reply to the shared handler, which tells the replies apart by
 * msg.what and appends items to both the backing list and the adapter. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, updates the search label, key, type and cart
 * badge.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.zenralix.adapter.CommodityAdapter;
import com.zenralix.adapter.MerchantAdapter;
import com.zenralix.adapter.PopAllAdapter;
import com.zenralix.bean.NearProductBean;
import com.zenralix.bean.NearSellerBean;
import com.zenralix.bean.OperateCategoryBean;
import com.zenralix.entity.NearProductEntity;
import com.zenralix.entity.NearSellerEntity;
import com.zenralix.entity.OperateCategoryEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商户，商品页面
 */
public class MerchantActivity extends BaseActivity{

	/* 定义控件 */
	@AbIocView(id = R.id.ll_category, click = "onClick")
	private RelativeLayout ll_category;
	@AbIocView(id = R.id.ll_distance, click = "onClick")
	private RelativeLayout ll_distance;
	@AbIocView(id = R.id.ll_praise, click = "onClick")
	private RelativeLayout ll_praise;
	@AbIocView(id = R.id.ll_category_merchant,click = "onClick")
	private LinearLayout ll_category_merchant;

	@AbIocView(id = R.id.tv_category)
	private TextView tv_category;
	@AbIocView(id = R.id.tv_distance)
	private TextView tv_distance;
	@AbIocView(id = R.id.tv_praise)
	private TextView tv_praise;

	@AbIocView(id = R.id.iv_category)
	private ImageView iv_category;
	@AbIocView(id = R.id.iv_distance)
	private ImageView iv_distance;
	@AbIocView(id = R.id.iv_praise)
	private ImageView iv_praise;

	@AbIocView(id = R.id.tv_merchat_type)
	private TextView tv_merchat_type;

	@AbIocView(id = R.id.rl_cart,click = "onClick")
	private RelativeLayout rl_cart;
	@AbIocView(id = R.id.rl_search,click = "onClick")
	private RelativeLayout rl_search;

	@AbIocView(id = R.id.tv_name)
	private TextView tv_name;
	@AbIocView(id = R.id.tv_order_num)
	private TextView tv_order_num;
	@AbIocView(id = R.id.et_key)
	private EditText et_key;

	/* 定义商品和商户显示列表 */
	@AbIocView(id = R.id.lv_merchants)
	private AbPullListView lv_merchants;
	@AbIocView(id = R.id.lv_products)
	private AbPullListView lv_products;

	@AbIocView(id=R.id.iv_back,click="onClick")
	private ImageView iv_back;

	/**
	 * Rebuilt on every showPopUp(View, int) call with the options and current choice of the popup
	 * being opened.
	 */
	private PopAllAdapter popAllAdapter;// 弹出选项适配器
	private CommodityAdapter commodityAdapter = null;//商品适配器
	private MerchantAdapter merchantAdapter = null;// 商家适配器

	/**
	 * Holds whichever popup was opened last; the item and click listeners dismiss it through this
	 * field.
	 */
	private PopupWindow popupWindow;// 弹出选项

	private NearSellerEntity nearSellerEntity = null;
	/**
	 * Holds the item array from the latest seller reply; the adapter and nearSellerBeanList keep
	 * the accumulated pages.
	 */
	private NearSellerBean[] nearSellerBeans = null;
	/**
	 * Backs the merchant row clicks, so it must be cleared and appended in step with
	 * merchantAdapter or clicks open the wrong merchant.
	 */
	private List<NearSellerBean> nearSellerBeanList = new ArrayList<NearSellerBean>();// 商户集合

	/**
	 * Either "MERCHANT" or "PRODUCT" when set from the type popup; every reload path branches on
	 * it to pick the seller or product request.
	 */
	private String type = "MERCHANT";
	private String nameKey = "";
	private String lat = "";
	private String lng = "";
	/**
	 * "0" stands for all categories and is sent with seller requests only; product requests never
	 * include it.
	 */
	private String operateCategoryId = "0";
	/**
	 * "1" is sent for the first sort option and "2" for any other, as chosen in the praise popup.
	 */
	private String orderType = "1";
	/**
	 * Page numbers start at 1; load-more raises this before the request and a failed reply lowers
	 * it again.
	 */
	private int pageNumber = 1;
	/**
	 * Overwritten in init from the saved "DISTANCE" preference before any request is made, so this
	 * default is not what gets sent.
	 */
	private String distance = "100000";
	private String distance_key = "100km";// 弹出选项里面的值
	private String order_key = "人气最高";// 弹出选项里面的值
	private String operateCate_key = "全部分类";// 弹出选项里面的值

	private OperateCategoryEntity operateCategoryEntity = null;
	private OperateCategoryBean[] operateCategoryBeans = null;
	/**
	 * Maps a category's display name to its id as a string, and is looked up when a category is
	 * picked.
	 */
	private Map<String, String> map = new HashMap<String, String>();// 商品分类集合
	/**
	 * Stays null until a category reply with at least one entry arrives; showPopUp then falls back
	 * to a one-entry list.
	 */
	private String[] operateCates = null;// 弹出选项列表的数据源

	// 商品集合
	private NearProductEntity nearProductEntity = null;
	private NearProductBean[] nearProductBeans = null;
	/**
	 * Backs the product row clicks and is kept in step with commodityAdapter in the same way as
	 * the merchant list.
	 */
	private List<NearProductBean> nearProductBeanList = new ArrayList<NearProductBean>();//商品集合

	private MyReceiver mMyReceiver;// 商户, 商品广播接收器

	/**
	 * Shared by both lists: set false when a load-more request goes out and true when a seller or
	 * product reply is handled, so at most one page request is pending.
	 */
	private boolean isLoad = true;//上拉刷新加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_merchant);
		// Coordinates are read once here as strings and reused by every request this activity
		// makes.
		lat = BaseApplication.cityBean.getLattitude() + "";
		lng = BaseApplication.cityBean.getLongitude() + "";
		// The category request is made before init so its reply can fill operateCates and map for
		// the category popup.
		getOperateCategory();
		// init must run before onStart, which dereferences the adapters created there.
		init();
		registerMyReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate and again whenever the activity returns to the front, so the
		// list is rebuilt from page 1 with the current fields each time, including a key or type
		// set by the receiver.
		pageNumber=1;
		if (type.equals("MERCHANT")) {
			nearSellerBeanList.clear();
			merchantAdapter.clear();
			getNearSeller(nameKey, distance, lat, lng, operateCategoryId, orderType, pageNumber+"");
		} else {
			nearProductBeanList.clear();
			commodityAdapter.clear();
			getNearProduct(nameKey, distance, lat, lng, orderType, pageNumber+"");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search:
			// The search screen always gets "MERCHANT" as its type and the current key.
			startActivity(SearchMerchantActivity.class, new String[]{"TYPE","KEY"}, new String[]{"MERCHANT",nameKey});
			break;
		case R.id.rl_cart:
			startActivity(CartActivity.class);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_category:
			// The category filter opens only in merchant mode, because product requests carry no
			// category id.
			if(type.equals("MERCHANT")){
				showPopUp(ll_category, 1);
			}
			break;
		case R.id.ll_distance:
			showPopUp(ll_distance, 2);
			break;
		case R.id.ll_praise:
			showPopUp(ll_praise, 3);
			break;
		case R.id.ll_category_merchant:
			showPopUp(ll_category_merchant);
			break;
		default:
			break;
		}
	}

	private void init() {
		// Missing preference gives "", and Constant.getStr_distance turns the stored value into
		// the label the distance popup highlights.
		distance = PreferencesUtil.getPreferences(this, "DISTANCE", "");
		distance_key = Constant.getStr_distance(distance);
		// Shows the saved cart count at start; later changes come through the "NUM" extra of the
		// broadcast.
		setCartNum(PreferencesUtil.getPreferences(this, "cartItemQuantity", 0));

		// 设置是否刷新加载
		lv_merchants.setPullRefreshEnable(true);
		lv_merchants.setPullLoadEnable(true);
		// 刷新
		lv_merchants.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		lv_merchants.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

		// Each list has its own adapter, and both must exist before onStart and the popups use
		// them.
		merchantAdapter = new MerchantAdapter(this);// 初始话一个adapter
		lv_merchants.setAdapter(merchantAdapter);// 插入内容

		//商户集合监听
		lv_merchants.setAbOnListViewListener(new AbOnListViewListener() {// 设置下拉刷新和加载的
					// Pull-to-refresh restarts from page 1 and clears both the click list and the
					// adapter so old rows are not kept.
					@Override
					public void onRefresh() {// 刷新调用的方法
						// 刷新时调用的代码
						pageNumber = 1;
						nearSellerBeanList.clear();
						merchantAdapter.clear();
						getNearSeller(nameKey, distance, lat, lng, operateCategoryId, orderType, pageNumber+"");
						lv_merchants.stopRefresh();// 停止刷新
					}

					// When isLoad is false, a request is already pending and this pull only stops
					// the footer spinner.
					@Override
					public void onLoadMore() {
						// 加载时调用的代码
						if(isLoad){
							isLoad=false;
							pageNumber++;
							getNearSeller(nameKey, distance, lat, lng, operateCategoryId, orderType, pageNumber+"");
						}
						lv_merchants.stopLoadMore();// 停止加载
					}
				});
		// 点击每个条目打开商户详情
		lv_merchants.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The offset of one skips the pull list's header row, so the first merchant
				// arrives as position 1 and maps to index 0.
				String sn = nearSellerBeanList.get(position - 1).getSn();
				startActivity(MerchantDetailActivity.class, new String[] { "SN", "FLAG" }, new String[] { sn, "MERCHANT" });
			}
		});

		lv_products.setPullRefreshEnable(true);
		lv_products.setPullLoadEnable(true);
		// 刷新
		lv_products.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		lv_products.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		commodityAdapter = new CommodityAdapter(this);// 初始话一个adapter
		lv_products.setAdapter(commodityAdapter);// 插入内容
		//商品集合监听
		lv_products.setAbOnListViewListener(new AbOnListViewListener() {// 设置下拉刷新和加载的
					@Override
					public void onRefresh() {// 刷新调用的方法
						// 刷新时调用的代码
						pageNumber = 1;
						nearProductBeanList.clear();
						commodityAdapter.clear();
						getNearProduct(nameKey, distance, lat, lng, orderType, pageNumber+"");
						lv_products.stopRefresh();// 停止刷新
					}

					@Override
					public void onLoadMore() {
						// 加载时调用的代码
						if(isLoad){
							isLoad=false;
							pageNumber++;
							getNearProduct(nameKey, distance, lat, lng, orderType, pageNumber+"");
						}
						lv_products.stopLoadMore();// 停止加载
					}
				});
		// 点击每个条目打开商品详情
		lv_products.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same header offset as in the merchant list applies here.
				String sn = nearProductBeanList.get(position - 1).getSn();
				startActivity(CommodityDetailActivity.class, new String[] { "SN" }, new String[] { sn });
			}
		});
	}

	/**
	 * 弹出popupWindow
	 * @param v
	 * @param flag
	 */
	private void showPopUp(View v,final int flag) {
		// The option list, its adapter and the window are built fresh each time the popup opens.
		View view = LayoutInflater.from(MerchantActivity.this).inflate(R.layout.popup_all, null);
		ListViewForScrollView lv_context_category = (ListViewForScrollView) view.findViewById(R.id.lv_context);
		if (flag == 3) {
			iv_praise.setImageResource(R.drawable.check_pressed);
			// Highlights this filter's arrow while the popup is open; choosing an item resets all
			// three arrows.
			popAllAdapter = new PopAllAdapter(MerchantActivity.this,Constant.str_praises, order_key);
		} else if (flag ==2) {
			iv_distance.setImageResource(R.drawable.check_pressed);
			popAllAdapter = new PopAllAdapter(MerchantActivity.this,Constant.str_distances, distance_key);
		} else {
			// Any flag other than 2 or 3 opens the category list. Until categories have loaded,
			// that list holds only the "全部分类" entry, with its id "0".
			iv_category.setImageResource(R.drawable.check_pressed);
			if(operateCates==null){
				operateCates = new String[]{"全部分类"};
				map.put("全部分类","0");
			}
			popAllAdapter = new PopAllAdapter(MerchantActivity.this, operateCates, operateCate_key);
		}
		lv_context_category.setAdapter(popAllAdapter);
		lv_context_category.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (flag == 3) {// 人气
					order_key = Constant.str_praises[position];
					// Sort choice maps by index: position 0 sends orderType "1", every later
					// position sends "2".
					if (position == 0) {
						orderType = "1";
					} else {
						orderType = "2";
					}
				} else if(flag==2){//路程
					distance_key = Constant.str_distances[position];
					// The chosen distance is saved under "DISTANCE" so init restores it the next
					// time the activity is created.
					distance = Constant.getDistance(distance_key);
					PreferencesUtil.addPreferences(MerchantActivity.this, "DISTANCE", distance);
				}else{//品类
					operateCate_key = operateCates[position];
					tv_category.setText(operateCate_key);
					// The id comes from the map filled by the URL_OPERATE_CATEGORY reply, where "全部分类" is "0".
					operateCategoryId = map.get(operateCate_key);
				}
				// Any filter change restarts from page 1 and reloads whichever list matches type.
				pageNumber=1;
				//商户
				if(type.equals("MERCHANT")){
					nearSellerBeanList.clear();
					merchantAdapter.clear();
					getNearSeller(nameKey, distance, lat, lng, operateCategoryId, orderType, pageNumber+"");
				//商品
				}else{
					nearProductBeanList.clear();
					commodityAdapter.clear();
					getNearProduct(nameKey, distance, lat, lng, orderType, pageNumber+"");
				}
				// The arrows reset only after an item is chosen, so closing the popup by a touch
				// keeps the pressed arrow.
				popupWindow.dismiss();
				iv_praise.setImageResource(R.drawable.check_selector);
				iv_distance.setImageResource(R.drawable.check_selector);
				iv_category.setImageResource(R.drawable.check_selector);
			}
		});

		// Full width and content height, placed just below the clicked filter bar.
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);// 获得焦点
		popupWindow.setOutsideTouchable(false);// popupWindow之外的地方不可点击
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景
		// 新建数组，设置popup显示位置
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// location ends up holding the view's screen coordinates, which showAtLocation uses.
		v.getLocationOnScreen(location);
		// Overlaps the bar slightly: for a 60-pixel-high bar the popup's top is 60*5/6 = 50 pixels
		// below the bar's top.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + v.getHeight()*5 / 6);
	}

	/**
	 * 商户和商品case
	 * @param v
	 */
	private void showPopUp(final View v) {
		// Type chooser between merchants and products, with the window's background made partly
		// see-through (alpha 220 of 255).
		View view = LayoutInflater.from(this).inflate(R.layout.pop_merchant_catgory, null);
		view.getBackground().setAlpha(220);
		TextView tv_merchant = (TextView) view.findViewById(R.id.tv_merchant);
		tv_merchant.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to merchants keeps the chosen category id and reloads merchants from
				// page 1.
				type = "MERCHANT";
				lv_products.setVisibility(LinearLayout.GONE);
				lv_merchants.setVisibility(LinearLayout.VISIBLE);

				tv_merchat_type.setText("商户");
				pageNumber=1;

				nearSellerBeanList.clear();
				merchantAdapter.clear();
				getNearSeller(nameKey, distance, lat, lng, operateCategoryId, orderType, pageNumber+"");
				popupWindow.dismiss();
			}
		});
		TextView tv_commodity= (TextView) view.findViewById(R.id.tv_commodity);
		tv_commodity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to products resets the category to "0" and its label, since the
				// category filter is closed in product mode.
				type="PRODUCT";
				lv_products.setVisibility(LinearLayout.VISIBLE);
				lv_merchants.setVisibility(LinearLayout.GONE);
				
				tv_merchat_type.setText("商品");
				tv_category.setText("全部分类");
				operateCategoryId="0";
				pageNumber=1;
				
				nearProductBeanList.clear();
				commodityAdapter.clear();
				getNearProduct(nameKey, distance, lat, lng, orderType, pageNumber+"");
				popupWindow.dismiss();
			}
		});
		// The size is fixed in pixels, 210 wide and 218 high, not taken from the layout.
		popupWindow = new PopupWindow(view, 210, 218);
		popupWindow.setFocusable(true);// 获得焦点
		popupWindow.setOutsideTouchable(true);// 设置popupWindow之外的地方可以点击
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景

		// 新建数组，设置popup显示位置
		int[] location = new int[2];
		v.getLocationInWindow(location);
		v.getLocationOnScreen(location);
		// Shifted right by a quarter of the anchor's width, e.g. 50 pixels for a 200-pixel anchor,
		// and shown directly below it.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]+v.getWidth()/4, location[1]+v.getHeight());
	}

	// 把购物车中的数量设置在Relative layout上面
	private void setCartNum(int cartItemQuantity) {
		// The badge is hidden when logged out. When logged in, 1 to 9 show as digits (5 shows
		// "5"), 10 or more show "9+" (12 shows "9+"), and 0 or a negative count hides it.
		if(!BaseApplication.is_login){
			tv_order_num.setVisibility(TextView.GONE);
		}else{
			tv_order_num.setVisibility(TextView.VISIBLE);
			if (cartItemQuantity > 0&&cartItemQuantity<10) {
				tv_order_num.setText(cartItemQuantity+"");
			}else if(cartItemQuantity>=10){
				tv_order_num.setText("9+");
			}else{
				tv_order_num.setVisibility(TextView.GONE);
			}
		}
	}

	// 注册广播接收器
	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// Only the "active_near_merchant" action is received, for as long as the activity exists.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("active_near_merchant");
		registerReceiver(mMyReceiver, filter);
	}

	// 实现广播接收器
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("active_near_merchant".equals(intent.getAction())){
				String key = intent.getStringExtra("KEY");
				// The label changes whenever a "KEY" extra is present, even an empty one.
				if(intent.hasExtra("KEY")){
					tv_name.setText(key);
				}
				// A search's label shows the sent key, but nameKey and type change only for
				// non-empty extras. No request is made here; the new values take effect on the
				// next onStart reload.
				if(!StringUtil.isEmpty(key)){
					nameKey=key;
				}
				String flag = intent.getStringExtra("FLAG");
				if(!StringUtil.isEmpty(flag)){
					type = flag;
					lv_products.setVisibility(type.equals("PRODUCT") ? LinearLayout.VISIBLE : LinearLayout.GONE);
					lv_merchants.setVisibility(type.equals("PRODUCT") ? LinearLayout.GONE : LinearLayout.VISIBLE);
					tv_merchat_type.setText(type.equals("PRODUCT") ? "商品" : "商户");
				}
				// The default of 0 is never applied, because the badge is updated only when a
				// "NUM" extra is present.
				int cartItemQuantity = intent.getIntExtra("NUM", 0);
				if(intent.hasExtra("NUM")){
					setCartNum(cartItemQuantity);
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(mMyReceiver);//实现广播的撤销
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success appends this page's products to both the click list and the adapter, failure
			// shows the server message and undoes a load-more page step, and a null entity changes
			// nothing but isLoad.
			case HttpConstant.URL_GET_NEAR_PRODUCT:
				nearProductEntity = (NearProductEntity) msg.obj;
				if (nearProductEntity != null) {
					if (nearProductEntity.isSuccess()) {
						nearProductBeans = nearProductEntity.getAppNearProducts();
						if (nearProductBeans != null) {
							List<Object> myList = new ArrayList<Object>();
							for (NearProductBean nearProductBean : nearProductBeans) {
								nearProductBeanList.add(nearProductBean);
								myList.add(nearProductBean);
							}
							// Only the new page's items go into myList; the earlier pages are
							// already in the adapter.
							commodityAdapter.setList(myList, true);
						}
					} else {
						showToast(nearProductEntity.getMsg());
						// Rolls the page back, e.g. 3 to 2, so the next load-more asks for page 3
						// again; page 1 is never lowered.
						if (pageNumber > 1) {
							pageNumber--;
						}
					}
				}
				// Reset after any product reply, including a failure or null, so load-more can run
				// again.
				isLoad=true;
				break;
			case HttpConstant.URL_GET_NEAR_SELLER:
				nearSellerEntity = (NearSellerEntity) msg.obj;
				if (nearSellerEntity != null) {
					if (nearSellerEntity.isSuccess()) {
						nearSellerBeans = nearSellerEntity.getAppNearMembers();
						if (nearSellerBeans != null) {
							List<Object> myList = new ArrayList<Object>();
							for (NearSellerBean nearSellerBean : nearSellerBeans) {
								nearSellerBeanList.add(nearSellerBean);
								myList.add(nearSellerBean);
							}
							merchantAdapter.setList(myList, true);
						}
					} else {
						showToast(nearSellerEntity.getMsg());
						if (pageNumber > 1) {
							pageNumber--;
						}
					}
				}
				isLoad=true;
				break;
			case HttpConstant.URL_OPERATE_CATEGORY:
				operateCategoryEntity = (OperateCategoryEntity) msg.obj;
				if (operateCategoryEntity != null) {
					if (operateCategoryEntity.isSuccess()) {
						operateCategoryBeans = operateCategoryEntity.getOperateCategories();
						if (operateCategoryBeans != null&&operateCategoryBeans.length>0) {
							// The list gets one extra slot for "全部分类" at index 0. For two
							// categories A with id 3 and B with id 7 it becomes ["全部分类", "A",
							// "B"], and the map gets A to "3" and B to "7".
							operateCates = new String[operateCategoryBeans.length+1];
							operateCates[0]= "全部分类";
							map.put("全部分类","0");
							// Runs from 1 to length inclusive, reading the bean at i-1 into slot
							// i.
							for(int i=1;i<operateCategoryBeans.length+1;i++){
								OperateCategoryBean operateCategoryBean=operateCategoryBeans[i-1];
								operateCates[i] = operateCategoryBean.getName();
								map.put(operateCategoryBean.getName(), operateCategoryBean.getId()+"");
							}
						}
					} else {
						showToast(operateCategoryEntity.getMsg());
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取附近商户
	 * @param name
	 * @param distance
	 * @param lat
	 * @param lng
	 * @param operateCategoryId
	 * @param orderType
	 * @param pageNumber
	 */
	private void getNearSeller(String name, String distance, String lat,
			String lng, String operateCategoryId, String orderType, String pageNumber) {
		// Each call builds a new HttpResult bound to the shared handler, and the string passed
		// with it differs per request.
		HttpResult httpResult = new HttpResult(this, handler, "获取获取附近商户 ");
		httpResult.getNearSeller(name, distance, lat, lng, operateCategoryId, orderType, pageNumber);
	}

	/**
	 * 获取商品分类
	 */
	private void getOperateCategory() {
		// Passes null in the slot where the other requests pass a description string.
		HttpResult httpResult = new HttpResult(this, handler, null);
		httpResult.getOperateCategory();
	}

	/**
	 * 获取附近商品
	 */
	private void getNearProduct(String name, String distance, String lat,
			String lng, String orderType, String pageNumber) {
		HttpResult httpResult = new HttpResult(this, handler, "获取附近商品");
		httpResult.getNearProduct(name,distance,lat,lng,orderType,pageNumber);
	}

}
