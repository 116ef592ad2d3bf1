/*
 * Runs checkout for either a single product bought at once or a set of cart items, chosen by the
 * TYPE extra ("BUY" or anything else). onCreate sends a build request through HttpResult, and its
 * reply comes back to the handler, which fills the receiver block and the seller list through
 * initDate. Pressing pay sends a create request with the receiver id and remarks; a successful
 * reply stores the new cart count, broadcasts it to three other screens, then starts the Alipay
 * payment. The address picker reports a new receiver through an "active_order" broadcast caught by
 * MyReceiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.OrderSubmitAdapter;
import com.zenralix.alipay.MyAliPay;
import com.zenralix.bean.OrderBean;
import com.zenralix.bean.OrderSellerItemBean;
import com.zenralix.bean.ReceiverListBean;
import com.zenralix.entity.BeanEntity;
import com.zenralix.entity.OrderEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.view.ListViewForScrollView;

/**
 * 订单提交结算
 */
public class OrderSubmitActivity extends BaseActivity {
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.iv_publish)
	private ImageView iv_publish;
	@AbIocView(id = R.id.tv_count)
	private TextView tv_count;
	@AbIocView(id = R.id.tv_add_addr, click = "onClick")
	private TextView tv_add_addr;
	@AbIocView(id = R.id.tv_name)
	private TextView tv_name;
	@AbIocView(id = R.id.tv_tel)
	private TextView tv_tel;
	@AbIocView(id = R.id.tv_addr)
	private TextView tv_addr;
	@AbIocView(id = R.id.iv_pay, click = "onClick")
	private TextView iv_pay;
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.scrollview)
	private ScrollView scrollview;
	@AbIocView(id = R.id.rl_addr, click = "onClick")
	private RelativeLayout rl_addr;
	// 声明列表
	@AbIocView(id = R.id.listview_order_submit)
	private ListViewForScrollView listview_order_submit;
	/**
	 * Registered by registerMyReceiver in onCreate and unregistered in onDestroy; both must stay
	 * paired.
	 */
	private MyReceiver mMyReceiver;
	/**
	 * Stays null until a successful build reply reaches initDate, which is why onClick checks it
	 * before paying.
	 */
	private OrderSubmitAdapter orderSubmitAdapter = null;

	/**
	 * Compared with "BUY" in both onCreate and onClick, so the build and create requests always
	 * follow the same path.
	 */
	private String type = "";// 购买方式:立即购买BUY,其它为购物车结算
	private String sn = "";// 商品编号sn
	private String apiKey = "";// api访问
	private String quantity = "";// 数量
	private String cartItemIds = "";// 结算的购物车商品
	private String cartSellerIds = "";// 结算的商家
	/**
	 * Holds the latest build reply; initDate reads the default receiver from its getBean1 as well
	 * as orderBean.
	 */
	private OrderEntity orderEntity = null;
	/**
	 * Its prices are used for the total and again as the payment amount, so a create reply relies
	 * on an earlier successful build reply.
	 */
	private OrderBean orderBean = null;
	private ReceiverListBean receiverListBean = null;// 收件人信息
	/**
	 * Filled from the build reply's default receiver or from the address broadcast; it stays ""
	 * when neither arrives and is sent as is.
	 */
	private String receiverId = "";// 收件人id
	private String remarks = "";// 留言
	private BeanEntity beanEntity = null;

	/**
	 * The no-argument Handler binds to the main thread that constructs the activity, so replies
	 * can update views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Per the case comments, the cases come in pairs. URL_BUILD_ORDER and URL_CREATE_ORDER answer the cart-checkout
			// build and create requests. URL_BUILD_ORDER_BY_PRODUCT and URL_CREATE_ORDER_BY_PRODUCT answer the buy-now ones.
			case HttpConstant.URL_BUILD_ORDER:// 提交结算,确认订单信息
				// A null reply is ignored silently; a failed one only shows the server message.
				orderEntity = (OrderEntity) msg.obj;
				if (orderEntity != null) {
					if (orderEntity.isSuccess()) {
						orderBean = orderEntity.getBean();
						initDate();
					} else {
						showToast(orderEntity.getMsg());
					}
				}
				break;
			case HttpConstant.URL_CREATE_ORDER:// 提交结算,创建订单 去支付
				beanEntity = (BeanEntity) msg.obj;
				if (beanEntity != null) {
					showToast(beanEntity.getMsg());
					if (beanEntity.isSuccess()) {
						// The count is saved before broadcasting so screens opened later read the
						// same value that the broadcast receivers get.
						PreferencesUtil.addPreferences(
								OrderSubmitActivity.this, "cartItemQuantity",
								beanEntity.getCartItemQuantity());
						// 发送购物车数量变化广播
						sendBroadcast(new Intent("active_commodity_cart")
								.putExtra("NUM",
										beanEntity.getCartItemQuantity()));
						// 商家购物车发送广播
						sendBroadcast(new Intent("active_merchant_cart")
								.putExtra("NUM",
										beanEntity.getCartItemQuantity()));
						// 附近商家发送广播
						sendBroadcast(new Intent("active_near_merchant")
								.putExtra("NUM",
										beanEntity.getCartItemQuantity()));
						// Subject and body are the same text. The trade number is the server order
						// sn with a "DD_" prefix, so sn "123" becomes "DD_123". The last argument,
						// "ORDER" here and "BUY" in case URL_CREATE_ORDER_BY_PRODUCT, is handed to MyAliPay.setType.
						goForPay("利川购物 " + orderBean.getPrices() + " x1", "利川购物 "
								+ orderBean.getPrices() + " x1",
								orderBean.getPrices(),
								"DD_" + beanEntity.getSn(), "ORDER");
					}
				}
				break;
			case HttpConstant.URL_BUILD_ORDER_BY_PRODUCT:// 立即购买 创建确认订单
				orderEntity = (OrderEntity) msg.obj;
				if (orderEntity != null) {
					if (orderEntity.isSuccess()) {
						orderBean = orderEntity.getBean();
						initDate();
					} else {
						showToast(orderEntity.getMsg());
					}
				}
				break;
			case HttpConstant.URL_CREATE_ORDER_BY_PRODUCT:// 立即购买 创建订单 去支付
				beanEntity = (BeanEntity) msg.obj;
				if (beanEntity != null) {
					showToast(beanEntity.getMsg());
					if (beanEntity.isSuccess()) {
						PreferencesUtil.addPreferences(
								OrderSubmitActivity.this, "cartItemQuantity",
								beanEntity.getCartItemQuantity());
						// 发送购物车数量变化广播
						sendBroadcast(new Intent("active_commodity_cart")
								.putExtra("NUM",
										beanEntity.getCartItemQuantity()));
						// 商家购物车发送广播
						sendBroadcast(new Intent("active_merchant_cart")
								.putExtra("NUM",
										beanEntity.getCartItemQuantity()));
						// 附近商家发送广播
						sendBroadcast(new Intent("active_near_merchant")
								.putExtra("NUM",
										beanEntity.getCartItemQuantity()));
						goForPay("利川购物 " + orderBean.getPrices() + " x1", "利川购物 "
								+ orderBean.getPrices() + " x1",
								orderBean.getPrices(),
								"DD_" + beanEntity.getSn(), "BUY");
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
		setContentView(R.layout.activity_order_submit);
		// Cart-path extras may be absent on the buy-now path and the other way round; each path
		// reads only its own.
		type = getIntent().getStringExtra("TYPE");
		sn = getIntent().getStringExtra("SN");
		quantity = getIntent().getStringExtra("QUANTITY");
		cartItemIds = getIntent().getStringExtra("CARTITEMIDS");
		cartSellerIds = getIntent().getStringExtra("CARTSELLERIDS");
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		// buildOrderByProduct uses SN and QUANTITY, while buildOrder uses only CARTITEMIDS.
		if (type.equals("BUY")) {
			buildOrderByProduct(apiKey, sn, quantity);
		} else {
			buildOrder(apiKey, cartItemIds);
		}
		// Views are set up after the request is sent; the reply arrives later through the handler.
		init();
		registerMyReceiver();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pay:
			// Without a built order (its reply failed or has not come) there is nothing to pay.
			if (orderSubmitAdapter == null) {
				break;
			}
			// The adapter may end the remarks with the marker "#@@@#", which is cut before
			// sending, so "fast#@@@#" becomes "fast".
			remarks = orderSubmitAdapter.getRemarks();
			if (!StringUtil.isEmpty(remarks)) {
				if (remarks.substring(remarks.length() - 5).equals("#@@@#")) {
					remarks = remarks.substring(0, remarks.length() - 5);
				}
			}
			if (type.equals("BUY")) {
				createOrderByProduct(apiKey, receiverId, sn, quantity, remarks);
			} else {
				// The cart path sends the seller ids, not the item ids, together with the receiver
				// and remarks.
				createOrder(apiKey, receiverId, cartSellerIds, remarks);
			}
			break;
		case R.id.iv_back:
			// Leaves to the cart screen and finishes instead of going back in the stack, the same
			// as the hardware back key.
			startActivity(CartActivity.class);
			finish();
			break;
		// The picker is opened with TYPE "ORDER"; its choice comes back through the "active_order"
		// broadcast, not an activity result.
		case R.id.rl_addr:
			startActivity(MyAddressActivity.class, new String[] { "TYPE" },
					new String[] { "ORDER" });
			break;
		case R.id.tv_add_addr:
			startActivity(MyAddressActivity.class, new String[] { "TYPE" },
					new String[] { "ORDER" });
			break;
		}
	}

	private void init() {
		scrollview.smoothScrollTo(0, 0);
		iv_publish.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.cart_order_title));
	}

	/**
	 * Shows the default receiver block, or the add-address prompt when the reply has none, then
	 * builds a fresh adapter for the seller items.
	 */
	private void initDate() {
		if (orderBean != null) {
			receiverListBean = orderEntity.getBean1();
			if (receiverListBean != null) {
				tv_add_addr.setVisibility(View.GONE);
				rl_addr.setVisibility(View.VISIBLE);
				// Turns the id into text for the create request, so 42 becomes "42".
				receiverId = "" + receiverListBean.getReceiverId();
				tv_name.setText(receiverListBean.getConsignee());
				tv_tel.setText(receiverListBean.getPhone());
				// Area and street are joined with no separator.
				tv_addr.setText(receiverListBean.getAreaName()
						+ receiverListBean.getAddress());
			} else {
				tv_add_addr.setVisibility(View.VISIBLE);
				rl_addr.setVisibility(View.GONE);
			}
			OrderSellerItemBean[] orderSellerItemBeans = orderBean.getAppOrderSellerItem();
			orderSubmitAdapter = new OrderSubmitAdapter(OrderSubmitActivity.this,
					orderSellerItemBeans);
			listview_order_submit.setAdapter(orderSubmitAdapter);
			// Shows the total with a yuan sign, so prices "25.00" displays as "￥25.00".
			tv_count.setText("￥" + orderBean.getPrices());
		}
	}

	/**
	 * Makes a new MyAliPay for each payment and sets its type before doPay so the type is in place
	 * when payment starts.
	 */
	private void goForPay(String subject, String body, String price,
			String outTradeNo, String type) {
		MyAliPay alipay = MyAliPay.newInstance();
		alipay.setType(type);
		alipay.doPay(this, subject, body, price, outTradeNo);
	}

	// 注册广播
	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Only the "active_order" action is accepted, at the highest ordered-broadcast priority.
		intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		intentFilter.addAction("active_order");
		// From API 33 up, the receiver is registered with RECEIVER_NOT_EXPORTED, so only
		// broadcasts from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMyReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMyReceiver, intentFilter);
		}
	}

	/**
	 * With FLAG "CHANGE" it takes the ID, NAME, MOBILE and ADDR extras as the new receiver; any
	 * other flag shows the add-address prompt and keeps receiverId unchanged.
	 */
	public class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if ("active_order".equals(intent.getAction())) {
				if (intent.getStringExtra("FLAG").equals("CHANGE")) {
					receiverId = intent.getStringExtra("ID");
					String name = intent.getStringExtra("NAME");
					String mobile = intent.getStringExtra("MOBILE");
					String addr = intent.getStringExtra("ADDR");
					rl_addr.setVisibility(View.VISIBLE);
					tv_add_addr.setVisibility(View.GONE);
					tv_name.setText(name);
					tv_tel.setText(mobile);
					tv_addr.setText(addr);
				} else {
					rl_addr.setVisibility(View.GONE);
					tv_add_addr.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, matching the registration made in onCreate.
		unregisterReceiver(mMyReceiver);
		super.onDestroy();
	}

	// 提交结算,确认订单信息
	private void buildOrder(String apiKey, String cartItemIds) {
		// Each request helper makes a new HttpResult bound to the handler, and its reply comes
		// back as a message under the matching HttpConstant case; the text argument is a label for
		// that request.
		HttpResult httpResult = new HttpResult(this, handler, "提交结算,确认订单信息");
		httpResult.buildOrder(apiKey, cartItemIds);
	}

	// 提交结算,创建订单 去支付
	private void createOrder(String apiKey, String receiverId,
			String cartItemIds, String remarks) {
		HttpResult httpResult = new HttpResult(this, handler, "提交结算,创建订单 去支付 ");
		httpResult.createOrder(apiKey, receiverId, cartItemIds, remarks);
	}

	// 立即购买 创建确认订单
	private void buildOrderByProduct(String apiKey, String productSn,
			String quantity) {
		HttpResult httpResult = new HttpResult(this, handler, "立即购买 创建确认订单");
		httpResult.buildOrderByProduct(apiKey, productSn, quantity);
	}

	// 立即购买 创建订单 去支付
	private void createOrderByProduct(String apiKey, String receiverId,
			String productSn, String quantity, String remark) {
		HttpResult httpResult = new HttpResult(this, handler, "立即购买 创建订单 去支付  ");
		httpResult.createOrderByProduct(apiKey, receiverId, productSn, quantity, remark);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event leaves for the cart screen and finishes; its up event and
		// all other keys take the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			startActivity(CartActivity.class);
			finish();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
