/*
 * Collects a bidder's name, ID card number, mobile number and delivery address, then submits an
 * auction deposit registration. Text fields are prefilled from saved preferences in init, and the
 * address arrives as an "active_perfect_auction" broadcast from MyAddressActivity, which sets
 * receiverId. Tapping ensure validates the inputs and sends the request through HttpResult. The
 * reply comes back to the handler, which either finishes with a refresh broadcast or starts an
 * Alipay deposit payment. The receiver is registered in onCreate and released in onDestroy.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.alipay.MyAliPay;
import com.zenralix.entity.BeanEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;

public class PerfectAuctionInfoActivity extends BaseActivity {

	@AbIocView(id = R.id.iv_back , click = "onClick")
	private ImageView iv_back ;
	@AbIocView(id = R.id.iv_home , click = "onClick")
	private ImageView iv_home ;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title ;
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention ;
	
	@AbIocView(id = R.id.tv_cash_deposit)
	private TextView tv_cash_deposit ;
	@AbIocView(id = R.id.et_name)
	private EditText et_name ;
	@AbIocView(id = R.id.et_card_no)
	private EditText et_card_no ;
	@AbIocView(id = R.id.et_tel)
	private EditText et_tel ;
	
	@AbIocView(id = R.id.ll_addr , click = "onClick")
	private LinearLayout ll_addr ;
	@AbIocView(id = R.id.tv_add_addr)
	private TextView tv_add_addr ;
	@AbIocView(id = R.id.rl_addr)
	private RelativeLayout rl_addr ;
	@AbIocView(id = R.id.tv_name)
	private TextView tv_name ;
	@AbIocView(id = R.id.tv_tel)
	private TextView tv_tel ;
	@AbIocView(id = R.id.tv_addr)
	private TextView tv_addr ;
	
	@AbIocView(id = R.id.iv_ensure , click = "onClick")
	private ImageView iv_ensure ;
	
	/**
	 * Loaded from preferences in onCreate and sent with every submit request.
	 */
	private String apiKey = "" ;
	/**
	 * Stays empty until MyReceiver gets an address broadcast; submit sends whatever value it holds
	 * at that moment.
	 */
	private String receiverId = "" ;
	private String name = "" ;
	private String cardNo = "" ;
	private String mobile = "" ;
	/**
	 * Taken from the DEPOSIT extra and used three ways: shown with a ￥ prefix, sent to the server,
	 * and passed to Alipay as the price.
	 */
	private String deposit = "" ;
	private String auctionId = "" ;
	private BeanEntity beanEntity = null ;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HttpConstant.URL_SUBMIT_DEPOSIT: // 确认参与拍卖报名，提交保证金
					beanEntity = (BeanEntity) msg.obj;
					if (beanEntity != null) {
						showToast(beanEntity.getMsg());
						// Set on any non-null reply, whether or not it succeeded.
						PreferencesUtil.addPreferences(PerfectAuctionInfoActivity.this, "isRefesh", true);
						if (beanEntity.isSuccess()) {
							sendBroadcast(new Intent("active_auction_detail"));
							finish();
						} else {
							// A state of -2 starts payment instead; the trade number is "CY_" plus
							// the returned bean, so bean "123" gives "CY_123", charged at the
							// deposit string.
							if (beanEntity.getStates()==-2) {
								goForPay("利川参与拍卖拍保证金"+deposit+" x1", "利川参与拍保证金 "+deposit+" x1", deposit, "CY_"+beanEntity.getBean());
							}
						}
						
					}
					break;
			default:
				break;
			}
		}
	};

	private MyReceiver mMyReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_perfect_auction_info);
		deposit = getIntent().getStringExtra("DEPOSIT");
		auctionId = getIntent().getStringExtra("SN");
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		init();
		registerMyReceiver();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
			
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break ;
		case R.id.iv_ensure:
			// Values are re-read from the fields on every tap, so edits made after a failed
			// attempt are picked up.
			name = et_name.getText().toString();
			cardNo = et_card_no.getText().toString();
			mobile = et_tel.getText().toString() ;
			// Checks run in this order; the first failure shows its toast and breaks out of the
			// switch, so the request is skipped.
			if (StringUtil.isEmpty(name)) {
				showToast("姓名不能为空！");
				break;
			} else if (StringUtil.isEmpty(cardNo)) {
				showToast("身份证不能为空！");
				break ;
			} else if (!StringUtil.isIdentityCard(cardNo)) {
				showToast("身份证格式错误！");
				break ;
			} else if(StringUtil.isEmpty(mobile)){
				showToast("手机号不能为空！");
				break ;
			} else if(!StringUtil.isMobileNum(mobile)){
				showToast("手机号格式错误！");
				break ;
			}
			
			// Asynchronous; the outcome is handled only in handler.
			submitDesubmitDeposit(apiKey, receiverId, name, cardNo, mobile, deposit, auctionId);
			break ;
		case R.id.ll_addr:
			// The picker does not return a result here; the chosen address comes back through the
			// "active_perfect_auction" broadcast.
			startActivity(MyAddressActivity.class, new String[]{"TYPE"}, new String[]{"AUCTION"});
			break ;
		default:
			break;
		}
	}
	

	/**
	 * 初始化界面，填入已保存的个人信息
	 */
	private void init() {
		tv_title.setText(getResources().getString(R.string.auction_perfect_info_title));
		iv_attention.setVisibility(View.GONE);
		tv_cash_deposit.setText("￥"+deposit);
		// The locals shadow the fields of the same name, so the fields stay "" until ensure is
		// tapped.
		String name = PreferencesUtil.getPreferences(this, "name", "");
		et_name.setText(name);
		String cardNo = PreferencesUtil.getPreferences(this, "cardNo", "");
		et_card_no.setText(cardNo);
		String phone = PreferencesUtil.getPreferences(this, "phone", "");
		et_tel.setText(phone);
	}
	
	/**
	 * 进入支付宝支付接口
	 * @param subject 标题
	 * @param body 描述
	 * @param price 价格
	 * @param outTradeNo 订单ID
	 */
	private void goForPay(String subject, String body, String price, String outTradeNo){
		MyAliPay alipay = MyAliPay.newInstance();
		alipay.doPay(this, subject, body, price, outTradeNo);
	}

	
	/**************************************** 接收地址广播 ****************************************/

	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		intentFilter.addAction("active_perfect_auction");
		registerReceiver(mMyReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		// Matches the registration made in onCreate, so each created instance releases its one
		// receiver.
		unregisterReceiver(mMyReceiver);
		super.onDestroy();
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("active_perfect_auction".equals(intent.getAction())) {
				receiverId = intent.getStringExtra("ID");
				String name = intent.getStringExtra("NAME");
				String mobile = intent.getStringExtra("MOBILE");
				String addr = intent.getStringExtra("ADDR");
				// Swaps the add-address prompt for the filled address card; only receiverId is
				// kept, while name, mobile and address are only displayed.
				rl_addr.setVisibility(View.VISIBLE);
				tv_add_addr.setVisibility(View.GONE);
				tv_name.setText(name);
				tv_tel.setText(mobile);
				tv_addr.setText(addr);
			}
		}
	}
	/**
	 * 确认参与拍卖报名，提交保证金
	 */
	private void submitDesubmitDeposit(String apiKey , String receiverId , String name , String cardNo , String mobile, String deposit , String auctionId ) {
		// The handler is passed in so the reply lands in handleMessage on the thread that created
		// the handler.
		HttpResult httpResult = new HttpResult(PerfectAuctionInfoActivity.this, handler, "确认参与拍卖报名，提交保证金 ");
		httpResult.submitDesubmitDeposit(apiKey , receiverId , name , cardNo , mobile, deposit , auctionId );
	}
}
