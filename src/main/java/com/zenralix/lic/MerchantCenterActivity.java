/*
 * Shows a seller's dashboard (name, sales figures and order and message badges read from
 * preferences) and routes taps on its panels to other screens or to server calls. Each server call
 * goes through a new HttpResult bound to the shared handler, and each reply comes back as a
 * message whose what code picks a case in handleMessage. On start the screen renders saved data
 * directly when launched with TYPE "LOGIN"; otherwise it logs in again with the stored mobile
 * number and password and renders once that reply succeeds. Changing the withdrawal password runs
 * as a chain of dialogs posting back to the same handler, with psw and newPsw carrying input
 * between steps.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.LoginSellerBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.BeanEntity;
import com.zenralix.entity.FeedbackEntity;
import com.zenralix.entity.LoginSellerEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.util.ViewUtil;

/**
 * @类说明 商家中心
 */
public class MerchantCenterActivity extends BaseActivity {
	/**
	 * Set in onCreate and used as the context for preferences, dialogs and HttpResult; it is null
	 * until then.
	 */
	private Activity activity;

	/** 标题 */
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;// 返回

	/** 用户信息 */
	@AbIocView(id = R.id.tv_name)
	private TextView tv_name;// 姓名
	@AbIocView(id = R.id.tv_today)
	private TextView tv_today;// 今日营业额
	@AbIocView(id = R.id.tv_total)
	private TextView tv_total;// 累计成功进帐总金额
	@AbIocView(id = R.id.tv_deal)
	private TextView tv_deal;// 累计成功1白条购买交易佣金
	@AbIocView(id = R.id.tv_havedrawcash)
	private TextView tv_havedrawcash;// 已提现金额
	@AbIocView(id = R.id.tv_balance)
	private TextView tv_balance;// 可提现金额

	@AbIocView(id = R.id.tv_order_num)
	private TextView tv_order_num;// 订单
	@AbIocView(id = R.id.tv_sys_msg_num)
	private TextView tv_sys_msg_num;// 系统消息

	@AbIocView(id = R.id.iv_loginout, click = "onClick")
	private ImageView iv_loginout;
	/** 金额信息 */
	@AbIocView(id = R.id.ll_money, click = "onClick")
	private LinearLayout ll_money;
	@AbIocView(id = R.id.radio_alipay, click = "onClick")
	private RadioButton radio_alipay;
	@AbIocView(id = R.id.radio_bank_card, click = "onClick")
	private RadioButton radio_bank_card;
	@AbIocView(id = R.id.ll_withdraw, click = "onClick")
	private LinearLayout ll_withdraw;

	@AbIocView(id = R.id.ll_scan, click = "onClick")
	private LinearLayout ll_scan;// 扫码核销

	/** 模块 */
	@AbIocView(id = R.id.rl_mygoods, click = "onClick")
	private RelativeLayout rl_mygoods; // 我的商品
	@AbIocView(id = R.id.rl_ad, click = "onClick")
	private RelativeLayout rl_ad; // 我的广告
	@AbIocView(id = R.id.rl_order, click = "onClick")
	private RelativeLayout rl_order; // 我的订单
	@AbIocView(id = R.id.rl_basic_info, click = "onClick")
	private RelativeLayout rl_basic_info; // 基本信息
	@AbIocView(id = R.id.rl_sys_msg, click = "onClick")
	private RelativeLayout rl_sys_msg; // 系统公告
	@AbIocView(id = R.id.rl_login_psw, click = "onClick")
	private RelativeLayout rl_login_psw; // 我的登录密码
	@AbIocView(id = R.id.rl_withdraw_psw, click = "onClick")
	private RelativeLayout rl_withdraw_psw; // 提现密码
	@AbIocView(id = R.id.rl_staffpwd, click = "onClick")
	private RelativeLayout rl_staffpwd; // 员工登录
	@AbIocView(id = R.id.rl_feedback, click = "onClick")
	private RelativeLayout rl_feedback; // 意见反馈

	/**
	 * Holds the latest reply for both logout and password reset, so each case reads it right after
	 * assigning it.
	 */
	private BaseEntity baseEntity = null; // 实体类基类
	private BeanEntity beanEntity = null; // 商家提现金额
	private FeedbackEntity feedbackEntity = null; // 意见反馈
	/**
	 * Survives between dialog steps; it is only overwritten by the WHAT_ALIPAY_PSW step, so a
	 * chain that skips that step sends whatever is left here.
	 */
	private String psw = ""; // 原提现密码备份
	private String newPsw = ""; // 新密码备份
	/**
	 * Read from the launch intent once, then cleared after the first onStart, so every later start
	 * takes the re-login branch.
	 */
	private String type = ""; // 备份用户身份登录类型
	private LoginSellerEntity loginSellerEntity = null; // 商家登录实例

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_merchant_center);
		activity = MerchantCenterActivity.this;
		// Yields null when the intent carries no TYPE extra; onStart calls equals only after
		// StringUtil.isEmpty returns false.
		type = getIntent().getStringExtra("TYPE");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!StringUtil.isEmpty(type) && type.equals("LOGIN")) {
			// 第一次登录
			init();
			// Clearing this makes a return to this screen (for example back from a sub-screen) log
			// in again, which refreshes the figures from the server instead of reusing the saved
			// ones.
			type = "";
		} else {
			// 用保存的账号调用登录接口
			String mobileNum = PreferencesUtil.getPreferences(
					MerchantCenterActivity.this, "seller_mobile", "");
			String password = PreferencesUtil.getPreferences(
					MerchantCenterActivity.this, "seller_password", "");
			String cid = BaseApplication.cid;
			String loginLocation = BaseApplication.cityBean.getCity();
			// The reply arrives as message URL_SELLER_LOGIN, which stores the seller and calls init(); a failed
			// login leaves the screen as it was.
			loginSeller(mobileNum, password, cid, loginLocation);
		}
	}

	/**
	 * 加载数据
	 */
	private void init() {
		// Every value comes from the seller_* preferences, not from a login reply, so what is
		// shown is only as fresh as the last stored seller data; a missing amount renders as a
		// bare "￥".
		tv_name.setText(PreferencesUtil.getPreferences(activity, "seller_name",
				""));
		tv_today.setText("￥"
				+ PreferencesUtil.getPreferences(activity,
						"seller_dayVolume", ""));
		tv_total.setText("￥"
				+ PreferencesUtil.getPreferences(activity,
						"seller_totalVolume", ""));
		tv_deal.setText("￥"
				+ PreferencesUtil.getPreferences(activity,
						"seller_tradeCommission", ""));
		tv_havedrawcash.setText("￥"
				+ PreferencesUtil.getPreferences(activity, "seller_cashed", ""));
		tv_balance.setText("￥"
				+ PreferencesUtil.getPreferences(activity, "seller_balance",
						""));

		// Badge rule: 1 to 9 shows the number, 10 or more shows "9+", and zero or less hides the
		// badge; for example 12 orders display "9+" and 0 hides it.
		int orderNum = PreferencesUtil.getPreferences(activity,
				"seller_orderCount", 0);
		if (orderNum > 0 && orderNum < 10) {
			tv_order_num.setVisibility(View.VISIBLE);
			tv_order_num.setText(orderNum + "");
		} else if (orderNum >= 10) {
			tv_order_num.setVisibility(View.VISIBLE);
			tv_order_num.setText("9+");
		} else {
			tv_order_num.setVisibility(View.GONE);
		}
		// Same badge rule as orders, driven by seller_readMessageCount.
		int sysMsgNum = PreferencesUtil.getPreferences(activity,
				"seller_readMessageCount", 0);
		if (sysMsgNum > 0 && sysMsgNum < 10) {
			tv_sys_msg_num.setVisibility(View.VISIBLE);
			tv_sys_msg_num.setText(sysMsgNum + "");
		} else if (sysMsgNum >= 10) {
			tv_sys_msg_num.setVisibility(View.VISIBLE);
			tv_sys_msg_num.setText("9+");
		} else {
			tv_sys_msg_num.setVisibility(View.GONE);
		}

	}

	/**
	 * 点击监听事件
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		// Reached through the AbIocView click bindings; radio_alipay and radio_bank_card are bound
		// too but match no case here, so their taps do nothing in this method.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_money:
			startActivity(MerchantFundRecordActivity.class);
			break;
		case R.id.ll_withdraw:
			// Defaults to false, so with no stored flag the seller is treated as already having a
			// withdrawal password and validatCash is called; the flag is written false after a
			// successful reset.
			boolean isNullWithdPsw = PreferencesUtil.getPreferences(activity,
					"seller_isNullWithdPsw", false);

			// With no withdrawal password yet, the chain starts at WHAT_ALIPAY_REPSW, skipping the
			// old-password step, so psw keeps its last value, "" if none was entered.
			if (isNullWithdPsw) {
				DialogUtil.showPswSetDilog(
						activity,
						activity.getResources().getString(
								R.string.withdraw_dialog_new_title), handler,
						Constant.WHAT_ALIPAY_REPSW);
			} else {
				// 验证是否可以提现
				validatCash(PreferencesUtil.getPreferences(activity,
						"seller_apiKey", "0"));
			}
			break;
		case R.id.ll_scan:
			// Opens the scanner in merchant mode with an empty SN.
			startActivity(ScanCodeActivity.class, new String[] { "TYPE", "SN" },
					new String[] { "MERCHANT", "" });
			break;
		case R.id.rl_mygoods:
			// Goods and basic info both go through PasswordAccreditActivity, which receives the
			// target as TYPE ("MYPRODUCT" or "BASIC_INFO").
			startActivity(PasswordAccreditActivity.class,
					new String[] { "TYPE" }, new String[] { "MYPRODUCT" });
			break;
		case R.id.rl_order:
			startActivity(MyOrderActivity.class, new String[] { "TYPE" },
					new String[] { "MERCHANT" });
			break;
		case R.id.rl_ad:
			startActivity(MyAdActivity.class, new String[] { "TYPE" },
					new String[] { "MERCHANT" });
			break;
		case R.id.rl_basic_info:
			startActivity(PasswordAccreditActivity.class,
					new String[] { "TYPE" }, new String[] { "BASIC_INFO" });
			break;
		case R.id.rl_sys_msg:
			startActivity(SystemMessageActivity.class,
					new String[] { "TYPE" }, new String[] { "MERCHANT" });
			break;
		case R.id.rl_login_psw:
			startActivity(UpdatePasswordActivity.class,
					new String[] { "TYPE" }, new String[] { "MERCHANT" });
			break;
		case R.id.rl_withdraw_psw:
			boolean isNullWithdPsw2 = PreferencesUtil.getPreferences(activity,
					"seller_isNullWithdPsw", false);

			// With a password already set the full three-step chain starts at WHAT_ALIPAY_PSW;
			// without one it starts at the new-password step and leaves psw as it was.
			if (isNullWithdPsw2) {
				DialogUtil.showPswSetDilog(
						activity,
						activity.getResources().getString(
								R.string.withdraw_dialog_new_title), handler,
						Constant.WHAT_ALIPAY_REPSW);
			} else {
				DialogUtil.showPswSetDilog(
						activity,
						activity.getResources().getString(
								R.string.withdraw_dialog_title), handler,
						Constant.WHAT_ALIPAY_PSW);
			}
			break;
		case R.id.rl_staffpwd:
			startActivity(StaffCodeActivity.class);
			break;
		case R.id.rl_feedback:
			// Only page "1" is requested; the reply decides which feedback screen opens, so
			// nothing is shown until it arrives.
			getFeedbacks(PreferencesUtil.getPreferences(activity,
					"seller_apiKey", ""), "1");
			break;
		case R.id.iv_loginout:
			// Sends the stored key; the reply at URL_LOGIN_OUT decides whether seller data is
			// cleared.
			loginOut(PreferencesUtil.getPreferences(activity, "seller_apiKey",
					""));
			break;
		}

	}

	/**
	 * @Title: loginOut
	 * @Description: 退出登陆
	 * @param apiKey
	 */
	private void loginOut(String apiKey) {
		HttpResult httpResult = new HttpResult(activity, handler, "退出登陆");
		httpResult.loginOut(apiKey);
	}

	/**
	 * @Title: validatCash
	 * @Description: 验证是否可以提现
	 * @param apiKey
	 */
	private void validatCash(String apiKey) {
		HttpResult httpResult = new HttpResult(activity, handler, "验证是否可以提现 ！");
		httpResult.validatCash(apiKey);
	}

	/**
	 * @Title: resetCashPassword
	 * @Description: 重设提现密码
	 * @param apiKey
	 * @param psw
	 * @param newPsw
	 */
	private void resetCashPassword(String apiKey, String psw, String newPsw) {
		HttpResult httpResult = new HttpResult(activity, handler, "重设提现密码！");
		httpResult.resetCashPassword(apiKey, psw, newPsw);
	}

	/**
	 * @Title: getFeedbacks
	 * @Description: 获取意见反馈
	 * @param apiKey
	 * @param pageNumber
	 */
	private void getFeedbacks(String apiKey, String pageNumber) {
		// Passes null as the label, unlike loginOut and validatCash, which pass text.
		HttpResult httpResult = new HttpResult(activity, handler, null);
		httpResult.getFeedbacks(apiKey, pageNumber);
	}

	/**
	 * @Title: loginSeller
	 * @Description: 商家登录
	 */
	private void loginSeller(String mobileNum, String password, String cid,
			String loginLocation) {
		HttpResult httpResult = new HttpResult(MerchantCenterActivity.this,
				handler, null);
		httpResult.loginSeller(mobileNum, password, cid, loginLocation);
	}

	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_SELLER_LOGIN:
				// 商家首页登录用户
				loginSellerEntity = (LoginSellerEntity) msg.obj;
				if (loginSellerEntity != null && loginSellerEntity.isSuccess()) {
					BaseApplication.is_seller_login = true;
					LoginSellerBean loginSellerBean = loginSellerEntity
							.getAppSellerMember();
					ViewUtil.addSeller(activity, loginSellerBean);
					// Runs after ViewUtil.addSeller so that it reads the seller_* preferences
					// afterwards.
					init();
				}
				break;
			case HttpConstant.URL_GET_FEEDBACK:
				// 获取用户意见反馈
				feedbackEntity = (FeedbackEntity) msg.obj;
				// A null reply opens nothing; a failed fetch opens the compose form rather than
				// the list.
				if (feedbackEntity != null) {
					if (feedbackEntity.isSuccess()) {
						startActivity(FeedBackListActivity.class,
								new String[] { "TYPE" },
								new String[] { "MERCHANT" });
					} else {
						startActivity(FeedBackActivity.class,
								new String[] { "TYPE" },
								new String[] { "MERCHANT" });
					}
				}
				break;
			case HttpConstant.URL_LOGIN_OUT:
				// 退出登陆
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						// On success the login flag is cleared, seller data deleted and the login
						// screen opened with TYPE "HOME"; finish then removes this screen so back
						// does not return to it.
						BaseApplication.is_seller_login = false;
						ViewUtil.deleteSeller(activity);
						startActivity(MerchantLoginActivity.class,
								new String[] { "TYPE" },
								new String[] { "HOME" });
						finish();
					}
				}
				break;
			case HttpConstant.URL_VALIDAT_CASH:
				// 验证是否可以提现
				beanEntity = (BeanEntity) msg.obj;
				if (beanEntity != null) {
					// The message is shown whether or not the check passed.
					showToast(beanEntity.getMsg());
					if (beanEntity.isSuccess()) {
						// PRICE carries getBean() as a string into the withdrawal screen.
						startActivity(WithdrawActivity.class, new String[] {
								"PRICE", "TYPE" }, new String[] {
								beanEntity.getBean(), "MERCHANT" });
					} else {
						// Only state 601 opens the new-password dialog; any other failure stops at
						// the toast.
						if (beanEntity.getStates() == 601) {
							DialogUtil.showPswSetDilog(
									activity,
									activity.getResources()
											.getString(
													R.string.withdraw_dialog_new_title),
									handler,
									Constant.WHAT_ALIPAY_REPSW);
						}
					}
				}
				break;
			// Reached only when a password already exists. The chain runs WHAT_ALIPAY_PSW (old password),
			// WHAT_ALIPAY_REPSW (new), WHAT_ALIPAY_REPSW_AGAIN (confirm); each step stores its input before opening the next
			// dialog.
			case Constant.WHAT_ALIPAY_PSW:
				// 已输入原提现密码，接着输入新密码
				psw = (String) msg.obj;
				DialogUtil.showPswSetDilog(
						activity,
						activity.getResources().getString(
								R.string.withdraw_dialog_new_title), handler,
						Constant.WHAT_ALIPAY_REPSW);
				break;
			case Constant.WHAT_ALIPAY_REPSW:
				// 已输入新密码，再次确认
				newPsw = (String) msg.obj;
				DialogUtil.showPswSetDilog(
						activity,
						activity.getResources().getString(
								R.string.withdraw_dialog_title_again), handler,
						Constant.WHAT_ALIPAY_REPSW_AGAIN);
				break;
			case Constant.WHAT_ALIPAY_REPSW_AGAIN:
				String reNewPsw = (String) msg.obj;
				if (!newPsw.equals(reNewPsw)) {
					// A mismatch only shows a toast; no dialog reopens, so the seller restarts the
					// chain, and psw and newPsw keep their values until then.
					showToast("提现新密码两次输入不一致！");
				} else {
					// psw is whatever the WHAT_ALIPAY_PSW step stored, or "" when the chain started at
					// WHAT_ALIPAY_REPSW.
					resetCashPassword(
							PreferencesUtil.getPreferences(activity,
									"seller_apiKey", ""), psw, newPsw);
				}
				break;

			case HttpConstant.URL_RESET_CASH_PSW:
				// 重设提现密码
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						// Marks that a password now exists, so the next withdrawal tap calls
						// validatCash and the password menu starts at the old-password step; a
						// failed reset leaves the flag unchanged.
						PreferencesUtil.addPreferences(activity,
								"seller_isNullWithdPsw", false);
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
