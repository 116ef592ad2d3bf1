/*
 * Shows one order's details in a merchant view or a buyer view, read from the static myOrderBean,
 * with the view chosen by the TYPE extra. onCreate loads TYPE and the saved apiKey, then initDate
 * fills the fields. From the order, payment and evaluation status it also decides which action
 * buttons show and what they open: QR scanning, goods receipt, evaluation, Alipay payment or
 * deletion. Deletion is a round trip through the one handler. The confirm dialog posts DILOG_SURE
 * with the order sn, delOrder sends the request, and the reply is handled as URL_DEL_ORDER.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.OrderItemAdapter;
import com.zenralix.alipay.MyAliPay;
import com.zenralix.bean.MyOrderBean;
import com.zenralix.bean.OrderSellerItemBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.view.ListViewForScrollView;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;

	@AbIocView(id = R.id.tv_merchant_name)
	private TextView tv_merchant_name;
	@AbIocView(id = R.id.tv_status)
	private TextView tv_status;

	@AbIocView(id = R.id.iv_order_detail_btn1)
	private ImageView iv_order_detail_btn1;
	@AbIocView(id = R.id.iv_order_detail_btn2)
	private ImageView iv_order_detail_btn2;
	@AbIocView(id = R.id.tv_freight)
	private TextView tv_freight; // 运费
	@AbIocView(id = R.id.tv_remark)
	private TextView tv_remark; // 备注
	@AbIocView(id = R.id.tv_prices)
	private TextView tv_prices;
	@AbIocView(id = R.id.tv_name)
	private TextView tv_name;
	@AbIocView(id = R.id.tv_tel)
	private TextView tv_tel;
	@AbIocView(id = R.id.tv_addr)
	private TextView tv_addr;
	@AbIocView(id = R.id.tv_order_no)
	private TextView tv_order_no;
	@AbIocView(id = R.id.tv_date)
	private TextView tv_date;

	@AbIocView(id = R.id.listview_order)
	private ListViewForScrollView listview_order;
	private OrderItemAdapter orderItemAdapter = null; // 订单项适配器

	private String type = "";
	private String apiKey = "";

	/**
	 * Read only in initDate and its click listeners, so it must be set before this activity
	 * starts; while it is null, initDate leaves every field as laid out.
	 */
	public static MyOrderBean myOrderBean = null;
	/**
	 * Holds the last delete response received by the handler.
	 */
	private BaseEntity baseEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_order_detail);
		// Both values must be loaded before initDate: type picks the merchant or buyer view, and
		// apiKey is later passed to the delete request.
		type = getIntent().getStringExtra("TYPE");
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		init();
		initDate();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		iv_attention.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.order_detail_title));
	}

	/**
	 * 初始化
	 */
	private void initDate() {
		if (myOrderBean != null) {
			// Only the first seller item is used, for freight, seller name, evaluation and the
			// item list, so the order is expected to carry at least one.
			final OrderSellerItemBean orderSellerItemBean = myOrderBean
					.getAppOrderSellerItem()[0];
			// 收货人
			if (StringUtil.isEmpty(myOrderBean.getConsignee()) == true) {
				tv_name.setText("");
			} else {
				tv_name.setText(myOrderBean.getConsignee());
			}
			// 电话
			if (StringUtil.isEmpty(myOrderBean.getPhone()) == true) {
				tv_tel.setText("");
			} else {
				tv_tel.setText(myOrderBean.getPhone());
			}
			// 地址
			if (StringUtil.isEmpty(myOrderBean.getAreaName()) == true
					|| StringUtil.isEmpty(myOrderBean.getAddress())) {
				tv_addr.setText("");
			} else {
				tv_addr.setText(myOrderBean.getAreaName()
						+ myOrderBean.getAddress());
			}
			tv_merchant_name.setText(myOrderBean.getName());
			tv_freight.setText("￥" + orderSellerItemBean.getFreight()); // 运费
			tv_prices.setText("￥" + myOrderBean.getAmount()); // 合计价格
			tv_remark.setText(myOrderBean.getRemark());
			tv_date.setText(myOrderBean.getOrderDate());
			tv_order_no.setText(myOrderBean.getSn());
			
			// The value "MERCHANT" selects the seller-side view; any other value selects the buyer
			// view.
			if (type.equals("MERCHANT")) { // 商家订单
				// In the merchant view, the merchant-name field set just above is overwritten with
				// the order number.
				tv_merchant_name.setText("订单号:"+myOrderBean.getSn());
				if (myOrderBean.getOrderStatus().equals(
						Constant.OrderStatus.confirmed.toString()) == true
						&& myOrderBean.getPaymentStatus().equals(
								Constant.PaymentStatus.paid.toString()) == true) { // 已确认 已支付
					tv_status.setTextColor(getResources().getColor(
							R.color.order_pay));
					tv_status.setText("已支付");
					iv_order_detail_btn2.setVisibility(View.GONE);
					iv_order_detail_btn1
							.setImageResource(R.drawable.order_completed_btn); // 扫描二维码
					// Paid merchant orders lead to QR scanning, passing TYPE MERCHANT and the sn
					// as extras.
					iv_order_detail_btn1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(ScanCodeActivity.class, new String[] {
									"TYPE", "SN" },
									new String[] { "MERCHANT",
											myOrderBean.getSn() });
						}
					});
				} else {
					// Completed only changes the text and keeps the layout's default color.
					if(myOrderBean.getOrderStatus().equals(Constant.OrderStatus.completed.toString())){
						tv_status.setText("已完成");
					}
					
					if (myOrderBean.getOrderStatus().equals(
							Constant.OrderStatus.confirmed.toString()) == true
							&& myOrderBean.getPaymentStatus().equals(
									Constant.PaymentStatus.unpaid.toString()) == true) { // 已确认
																							// 未支付
						tv_status.setTextColor(getResources().getColor(R.color.order_pay));
						tv_status.setText("未支付");
					}
					// Any merchant order that is not both confirmed and paid gets no action
					// buttons.
					iv_order_detail_btn2.setVisibility(View.GONE);
					iv_order_detail_btn1.setVisibility(View.GONE);
				}
			} else {
				// In the buyer view, status decides the buttons: confirmed and paid offers
				// confirm-receipt, completed offers evaluation unless already evaluated, and
				// confirmed and unpaid offers pay and delete.
				tv_merchant_name.setText(orderSellerItemBean.getSellerName());// 商家
				if (myOrderBean.getOrderStatus().equals(
						Constant.OrderStatus.confirmed.toString()) == true
						&& myOrderBean.getPaymentStatus().equals(
								Constant.PaymentStatus.paid.toString()) == true) { // 已确认 已支付
					tv_status.setTextColor(getResources().getColor(R.color.order_pay));
					tv_status.setText("已支付");
					iv_order_detail_btn2.setVisibility(View.GONE);
					iv_order_detail_btn1.setImageResource(R.drawable.order_dettail_receiving_btn); // 确认收货
					iv_order_detail_btn1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(OrderDetailActivity.this,
									ConfirmationGoodsActivity.class).putExtra(
									"TYPE", "ORDER").putExtra("SN",
									myOrderBean.getSn()));
						}
					});
				} else {
					if (myOrderBean.getOrderStatus().equals(
							Constant.OrderStatus.completed.toString()) == true) { // 已完成
						tv_status.setText("已完成");
						iv_order_detail_btn1.setVisibility(View.GONE);
						// Only the value 1 counts as evaluated; any other value leaves the
						// evaluate button visible with its layout image.
						if (myOrderBean.getEvaluateStatus() == 1) { // 已评价
							iv_order_detail_btn2.setVisibility(View.GONE);
						} else { // 未评价
							iv_order_detail_btn2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The seller item is handed over through a static field of the
									// next activity, set just before it starts; only the sn
									// travels as an extra.
									PublishEvaluateActivity.orderSellerItemBean = orderSellerItemBean;
									startActivity(new Intent(
											OrderDetailActivity.this,
											PublishEvaluateActivity.class)
											.putExtra("SN",
													myOrderBean.getSn()));
								}
							});
						}
					}

					if (myOrderBean.getOrderStatus().equals(
							Constant.OrderStatus.confirmed.toString()) == true
							&& myOrderBean.getPaymentStatus().equals(
									Constant.PaymentStatus.unpaid.toString()) == true) { // 已确认
																					// 未支付
						tv_status.setTextColor(getResources().getColor(R.color.order_pay));
						tv_status.setText("未支付");
						iv_order_detail_btn2.setImageResource(R.drawable.order_dettail_settle_accounts_btn); // 去结算
						iv_order_detail_btn2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Subject and body are the same text. The trade number is the sn
								// prefixed with DD_, so sn 1001 gives DD_1001.
								goForPay("利川购物 " + myOrderBean.getAmount() + " x1",
										"利川购物 " + myOrderBean.getAmount() + " x1",
										myOrderBean.getAmount() + "", "DD_"
												+ myOrderBean.getSn());
							}
						});
						
						iv_order_detail_btn1.setOnClickListener(new View.OnClickListener() { // 删除订单
							@Override
							public void onClick(View v) {
								// The dialog gets this handler and the sn. Case DILOG_SURE in the handler
								// casts msg.obj back to that String sn.
								DialogUtil.showDilogBytwoBtn(OrderDetailActivity.this, myOrderBean.getSn(), handler, getResources()
										.getString(R.string.order_del_warn), "否", "是", false);
							}
						});
					}
				}
			}

			// 订单项适配器
			orderItemAdapter = new OrderItemAdapter(this, orderSellerItemBean.getAppOrderItems());
			// Item rows come from the first seller item only.
			listview_order.setAdapter(orderItemAdapter);
		}
	}

	/**
	 * 支付宝
	 * 
	 * @param subject
	 *            商品的标题/交易标题/订单标题/订单关键字等
	 * @param body
	 *            对一笔交易的具体描述信息。 如果是多种商品，请将商品描述字符串累加传给body
	 * @param price
	 *            商品的单价
	 * @param outTradeNo
	 *            订单号
	 */
	private void goForPay(String subject, String body, String price, String outTradeNo) {
		MyAliPay alipay = MyAliPay.newInstance();
		// The payment outcome is not handled in this class, so the order view stays as it is after
		// doPay returns.
		alipay.doPay(this, subject, body, price, outTradeNo);
	}

	/**
	 * Receives both the dialog's confirm message and the delete request's result, because delOrder
	 * gives this same handler to HttpResult.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.DILOG_SURE:
				String orderSn = (String) msg.obj;
				delOrder(apiKey, orderSn);
				break;
			case HttpConstant.URL_DEL_ORDER:
				baseEntity = (BaseEntity) msg.obj;
				// The response message is shown whether or not the delete worked. The screen
				// closes only on success, so after a failed delete the order stays visible.
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess() == true) {
						finish();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void delOrder(String apiKey, String orderSn) { // 删除订单
		// The reply is expected back on handler with what set to URL_DEL_ORDER, where it is
		// handled.
		HttpResult httpResult = new HttpResult(OrderDetailActivity.this, handler, "删除我的订单");
		httpResult.delOrder(apiKey, orderSn);
	}
}
