/*
 * Shows the seller's products in two paged, pull-to-refresh lists, one for items on sale and one
 * for items off sale, with radio buttons that switch which list is visible. Requests go out
 * through HttpResult with the shared handler. Each reply comes back as a Message whose what is the
 * request's URL constant, and is appended to both the adapter and a parallel bean list. Row
 * buttons post messages to the same handler, which start a put-away or sold-out request. When that
 * succeeds, both lists reload from page one. Tapping a row opens PublishProductActivity in update
 * mode for that product.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.MyProductAdapter;
import com.zenralix.bean.MyProductBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.MyProductEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.view.swipe.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyProductActivity extends BaseActivity {
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(click = "onClick", id = R.id.iv_attention)
	private ImageView iv_attention;


	@AbIocView(id = R.id.product_listview_up, itemClick ="onItemClick" )
	private XListView product_listview_up;
	@AbIocView(id = R.id.product_listview_down, itemClick ="onItemClick" )
	private XListView product_listview_down;
	
	@AbIocView(id = R.id.rg_my_product)
	private RadioGroup rg_my_product;
	@AbIocView(id = R.id.iv_putaway)
	private ImageView iv_putaway;
	@AbIocView(id = R.id.iv_soldout)
	private ImageView iv_soldout;
	
	@AbIocView(click = "onClick", id = R.id.radio_putaway)
	private RadioButton radio_putaway;
	@AbIocView(click = "onClick", id = R.id.radio_soldout)
	private RadioButton radio_soldout;
	
	
	/**
	 * One adapter per tab, created in init() before any request can run. The refresh helpers call
	 * clear() on them, so init() must come first.
	 */
	private MyProductAdapter myProductAdapter_up = null;
	private MyProductAdapter myProductAdapter_down = null;
	
	/**
	 * Seller key read once in onCreate from preferences, defaulting to an empty string. It is sent
	 * with every list and status request.
	 */
	private String apiKey = "";
	/**
	 * Next page to request for each list. A refresh resets it to 1 and each load-more adds one: a
	 * refresh followed by one load-more sends "1" and then "2".
	 */
	private int pageNumber_up = 1;
	private int pageNumber_down = 1;
	/**
	 * "1" while the on-sale list is shown, "0" while the off-sale list is shown. onStart and
	 * onItemClick read it to pick which list to use.
	 */
	private String isMarketable = "1";
	
	private MyProductEntity myProductEntity = null;
	/**
	 * Hold the same beans, in the same order, as the rows of the matching adapter. onItemClick
	 * indexes them by row position, so they are always cleared and appended together with the
	 * adapter.
	 */
	private List<MyProductBean> myProductBeanList_up = new ArrayList<MyProductBean>();
	private List<MyProductBean> myProductBeanList_down = new ArrayList<MyProductBean>();
	
	private BaseEntity baseEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_my_product);
		apiKey = PreferencesUtil.getPreferences(this, "seller_apiKey", "");
		init();
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(isMarketable.equals("1")){
			productUpRefresh("获取上架商品");
		}else{
			productDownRefresh("获取下架商品");
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.radio_putaway:
			// Switching back to the on-sale tab only swaps visibility and colours. No request is
			// sent, so the list keeps whatever it last loaded.
			isMarketable = "1";
			product_listview_up.setVisibility(View.VISIBLE);
			product_listview_down.setVisibility(View.GONE);
			radio_putaway.setTextColor(getResources().getColor(R.color.line_viewgroup));
			radio_soldout.setTextColor(getResources().getColor(R.color.system_black));
			iv_putaway.setBackgroundColor(getResources().getColor(R.color.line_viewgroup));
			iv_soldout.setBackgroundColor(getResources().getColor(R.color.transparent));

			break;
		case R.id.radio_soldout:
			isMarketable = "0";
			product_listview_up.setVisibility(View.GONE);
			product_listview_down.setVisibility(View.VISIBLE);
			iv_putaway.setBackgroundColor(getResources().getColor(R.color.transparent));
			radio_putaway.setTextColor(getResources().getColor(R.color.system_black));
			radio_soldout.setTextColor(getResources().getColor(R.color.line_viewgroup));
			iv_soldout.setBackgroundColor(getResources().getColor(R.color.line_viewgroup));
			
			// The off-sale list is fetched only the first time its tab is opened while empty.
			// After that, the tab shows its existing rows.
			if (myProductBeanList_down == null || myProductBeanList_down.size() <= 0) {
				productDownRefresh("获取下架商品");
			}

			break;
		case R.id.iv_attention:
			startActivity(PublishProductActivity.class, new String[] { "TYPE" },new String[] { "ADD" });
			break;
		default:
			break;
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For the row-button case, arg1 carries the adapter's type code. The other cases here
			// do not read it.
			int code = msg.arg1;
			switch (msg.what) {
			// products on sale loaded
			case HttpConstant.URL_GET_MY_PRODUCT_UP:
				myProductEntity = (MyProductEntity) msg.obj;
				if (myProductEntity != null) {
					if (myProductEntity.isSuccess()) {
						// Only the current page's beans go to setList, with true. The bean list
						// gets the same beans appended, which keeps its indexes matching the
						// adapter rows. An empty or null page changes neither.
						MyProductBean [] myProductBeans = myProductEntity.getAppNearProducts();
						if(myProductBeans != null && myProductBeans.length > 0){
							List<Object> myList = new ArrayList<Object>();
							for (MyProductBean myProductBean : myProductBeans) {
								myProductBeanList_up.add(myProductBean);
								myList.add(myProductBean);
							}
							myProductAdapter_up.setList(myList, true);
						}
					}else{
						showToast(myProductEntity.getMsg());
					}
				}
			break;
			// products off sale loaded
			case HttpConstant.URL_GET_MY_PRODUCT_DOWN:
				myProductEntity = (MyProductEntity) msg.obj;
				if (myProductEntity != null) {
					if (myProductEntity.isSuccess()) {
						MyProductBean [] myProductBeans = myProductEntity.getAppNearProducts();
						if(myProductBeans != null && myProductBeans.length > 0){
							List<Object> myList = new ArrayList<Object>();
							for (MyProductBean myProductBean : myProductBeans) {
								myProductBeanList_down.add(myProductBean);
								myList.add(myProductBean);
							}
							myProductAdapter_down.setList(myList, true);
						}
					}else{
						showToast(myProductEntity.getMsg());
					}
				}
			break;
			case HttpConstant.URL_PRODUCT_PUT_AWAY:
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if(baseEntity.isSuccess()){
						// A successful status change moves a product from one list to the other,
						// so both lists restart at page one. The null description is passed
						// through to HttpResult.
						productUpRefresh(null);
						productDownRefresh(null);
					}
				}
				break;
			case HttpConstant.URL_PRODUCT_SOLD_OUT:
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if(baseEntity.isSuccess()){
						productDownRefresh(null);
						productUpRefresh(null);
					}
				}
				break;
			// button pressed in an adapter row; arg1 tells which list it came from
			case Constant.WHAT_DEL_MSG:
				// arg1 is the code the adapter was built with in init(). TYPE_PUTAWAY means the on-sale
				// list, so its button takes the product off sale. Any other code puts it on sale.
				// Keep these codes in sync with the adapter constructors.
				String sn = (String) msg.obj;
				if(code == Constant.TYPE_PUTAWAY){
					//下架
					productSoldout(apiKey, sn);
				}else{
					//上架
					productPutaway(apiKey, sn);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void init() {
		tv_title.setText(getResources().getString(R.string.merchant_center_mygoods));
		iv_attention.setImageResource(R.drawable.auction_btn);
		product_listview_up.setVisibility(View.VISIBLE);
		product_listview_down.setVisibility(View.GONE);

		product_listview_up.setPullLoadEnable(true);
		product_listview_up.setPullRefreshEnable(true);
		// TYPE_PUTAWAY marks this adapter's row-button messages; see the WHAT_DEL_MSG case.
		myProductAdapter_up = new MyProductAdapter(this,handler,Constant.TYPE_PUTAWAY);
		product_listview_up.setAdapter(myProductAdapter_up);
		product_listview_up.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				productUpRefresh("获取上架商品");
				// stopRefresh and stopLoadMore run right after the request is issued, not when its
				// reply arrives, so the pull indicator closes at once.
				product_listview_up.stopRefresh();
			}
			@Override
			public void onLoadMore() {
				// The page counter goes up before the request is sent, and nothing here rolls it
				// back.
				pageNumber_up = pageNumber_up + 1;
				getMyUpProducts(apiKey,pageNumber_up+"","获取上架商品");
				product_listview_up.stopLoadMore();
			}
		});
		
		product_listview_down.setPullLoadEnable(true);
		product_listview_down.setPullRefreshEnable(true);
		myProductAdapter_down = new MyProductAdapter(this,handler,Constant.TYPE_SOLDOUT);
		product_listview_down.setAdapter(myProductAdapter_down);
		product_listview_down.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				productDownRefresh("获取下架商品");
				product_listview_down.stopRefresh();
			}
			@Override
			public void onLoadMore() {
				pageNumber_down = pageNumber_down + 1;
				getMyDownProducts(apiKey,pageNumber_down+"","获取下架商品");
				product_listview_down.stopLoadMore();
			}
		});
	}
	/**
	 * Rows are assumed to start at list position 1, so the bean index is position minus one.
	 * Position 1 maps to bean 0.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		MyProductBean myProductBean = null;
		if(isMarketable.equals("1")){
			myProductBean = myProductBeanList_up.get(position - 1);
		}else{
			myProductBean = myProductBeanList_down.get(position - 1);
		}
		startActivity(PublishProductActivity.class, new String[] { "TYPE","SN" },new String[] {"UPDATE",myProductBean.getSn()});
	}
	/**
	 * Resets the page, empties both the bean list and the adapter, then asks for page 1. Old rows
	 * are gone before the new page is appended.
	 */
	private void productDownRefresh(String description){
		pageNumber_down = 1;
		myProductBeanList_down.clear();
		myProductAdapter_down.clear();
		
		getMyDownProducts(apiKey,pageNumber_down+"",description);
	}
	private void productUpRefresh(String description){
		pageNumber_up = 1;
		myProductBeanList_up.clear();
		myProductAdapter_up.clear();
		
		getMyUpProducts(apiKey,pageNumber_up+"",description);
	}
	private void getMyUpProducts(String apiKey,String pageNumber,String description) {
		// Each call builds a new HttpResult tied to this activity's handler. The reply is
		// delivered there as a Message with what set to the matching URL constant.
		HttpResult hr = new HttpResult(this, handler, description);
		hr.getMyUpProducts(apiKey,pageNumber);
	}
	private void getMyDownProducts(String apiKey,String pageNumber,String description) {
		HttpResult hr = new HttpResult(this, handler, description);
		hr.getMyDownProducts(apiKey,pageNumber);
	}
	private void productPutaway(String apiKey,String sn) {
		HttpResult hr = new HttpResult(this, handler, "商品上架");
		hr.productPutaway(apiKey,sn);
	}
	private void productSoldout(String apiKey,String sn) {
		HttpResult hr = new HttpResult(this, handler, "商品下架");
		hr.productSoldout(apiKey,sn);
	}
}
