/*
 * Runs the sign-up screen for a personal or a merchant account, chosen by the TYPE extra. Tapping
 * send code starts a 60-second countdown and requests a code. Tapping next step checks the form
 * and sends one of two register requests. All server replies and countdown ticks come back as
 * messages to one Handler. On success that handler opens the matching profile screen with the
 * phone number and password. The static mobile field is cleared in onCreate and copied into the
 * introducer box on each onStart, so a value placed there while this screen is hidden shows up
 * when it returns.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.entity.BaseEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.StringUtil;

public class RegisterActivity extends BaseActivity {

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.iv_scan, click = "onClick")
	private ImageView iv_scan;
	/*---------------手机号----------------*/
	@AbIocView(id = R.id.et_tel)
	private EditText et_tel;

	@AbIocView(id = R.id.tv_send_code, click = "onClick")
	private TextView tv_send_code;
	@AbIocView(id = R.id.tv_count_down)
	private TextView tv_count_down;

	@AbIocView(id = R.id.iv_del, click = "onClick")
	private ImageView iv_del;

	@AbIocView(id = R.id.et_code)
	private EditText et_code;

	/*-----------------介绍人------------*/
	@AbIocView(id = R.id.rl_introducer)
	private RelativeLayout rl_introducer;

	@AbIocView(id = R.id.et_introducer)
	private EditText et_introducer;

	/*---------------密码----------------*/
	@AbIocView(id = R.id.et_psw)
	private EditText et_psw;

	/*---------------重复密码----------------*/
	@AbIocView(id = R.id.et_repsw)
	private EditText et_repsw;

	/*----------------提交---------------*/
	@AbIocView(id = R.id.iv_next)
	private ImageView iv_next;

	/*----------------下一步---------------*/
	@AbIocView(id = R.id.iv_next_step, click = "onClick")
	private ImageView iv_next_step;

	@AbIocView(id = R.id.iv_publish, click = "onClick")
	private ImageView iv_publish;

	/**
	 * "PERSONAL" picks personal sign-up, and any other value is treated as merchant, both in init
	 * and on submit.
	 */
	private String type = "";
	/**
	 * Seconds left on the code countdown. It starts at 60 and goes back to 60 when a run ends, so
	 * each new request counts from 60 again.
	 */
	private int seconds = 60;
	/**
	 * Filled from et_tel on each send-code or next-step tap. A successful registration forwards it
	 * to the next screen as MOBILE.
	 */
	private String mobileNum = "";
	private BaseEntity baseEntity = null;

	private String parentMobileNum = ""; // 推荐人
																			// 手机号
	private String mobileCaptcha = "123456"; // 动态验证码
	private String password = ""; // 密码
	/**
	 * Static, so it outlives this instance. Only a non-empty value is shown in the introducer
	 * field.
	 */
	public static String mobile = "";

	/**
	 * Cases URL_GET_MOBILE_CAPTCHA, URL_MEMBER_REGISTER and URL_SELLER_REGISTER receive a BaseEntity in obj. WHAT_COUNT_DOWN is the countdown tick this
	 * handler posts to itself.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only the server message is shown. The countdown keeps running whatever the reply
			// says.
			case HttpConstant.URL_GET_MOBILE_CAPTCHA: {// 获取验证码
				baseEntity = (BaseEntity) msg.obj;
				if (null != baseEntity) {
					showToast(baseEntity.getMsg());
				}
			}
				break;
			case HttpConstant.URL_MEMBER_REGISTER: {// 个人注册
				baseEntity = (BaseEntity) msg.obj;
				if (null != baseEntity) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						// The number and password come from the fields stored at submit time, not
						// from the views as they are now.
						startActivity(PerfectPersonageActvity.class, new String[] {
														"MOBILE",
														"PASSWORD" },
									new String[] { mobileNum, password });

						finish();
					}
				}
				// These two lines run even when the reply is null or failed, so the user gets the
				// next-step button back to try again.
				iv_next.setVisibility(View.GONE);
				iv_next_step.setVisibility(View.VISIBLE);
			}
				break;
			case HttpConstant.URL_SELLER_REGISTER: {// 商家注册
				baseEntity = (BaseEntity) msg.obj;
				if (null != baseEntity) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						// The seller path also sends TYPE "PERFECT". Unlike the personal path, it
						// does not finish this screen.
						startActivity(MerchantBasicInfoActivity.class,
								new String[] { "TYPE","MOBILE","PASSWORD"}, 
								new String[] { "PERFECT",mobileNum,password });
					}
				}
				iv_next.setVisibility(View.GONE);
				iv_next_step.setVisibility(View.VISIBLE);
			}
				break;
			// Each tick lowers seconds and posts the next tick one second later. When seconds
			// reaches 0 the send button comes back and seconds is reset to 60 for the next request.
			case Constant.WHAT_COUNT_DOWN:
				// The first tick is sent at once, so 60 becomes 59 and the label shows 剩余59秒.
				// After 59 more ticks, one second apart, seconds reaches 0 and the else branch
				// runs.
				seconds--;
				if (seconds > 0) {
					tv_count_down.setText("剩余" + seconds + "秒");
					handler.sendEmptyMessageDelayed(Constant.WHAT_COUNT_DOWN, 1000);
				} else {
					tv_send_code.setVisibility(View.VISIBLE);
					tv_count_down.setVisibility(View.GONE);
					// Drops any tick still queued, so a stale message cannot start the count again
					// after the reset.
					handler.removeMessages(Constant.WHAT_COUNT_DOWN);
					seconds = 60;
				}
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
		setContentView(R.layout.activity_register);
		// Must be read before init(), which chooses the title and the introducer row from it.
		type = getIntent().getStringExtra("TYPE");
		// Clears any number a previous instance left in the static field, so a fresh screen starts
		// with an empty introducer.
		mobile = "";
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!StringUtil.isEmpty(mobile)){
			et_introducer.setText(mobile);
		}
	}
	
	/**
	 * 点击事件处理
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_code: // 发送验证码
			// Only an empty number is rejected here. The format check happens only on next step.
			mobileNum = et_tel.getText().toString().trim();
			if (StringUtil.isEmpty(mobileNum)) {
				showToast("手机号不能为空!");
				return;
			}
			tv_send_code.setVisibility(View.GONE);
			tv_count_down.setVisibility(View.VISIBLE);
			// The countdown starts before the request goes out, so it runs even if sending fails.
			handler.sendEmptyMessage(Constant.WHAT_COUNT_DOWN);

			getMobileCaptcha(mobileNum);
			break;
		case R.id.iv_next_step: // 下一步
			mobileNum = et_tel.getText().toString().trim(); // 手机号
			mobileCaptcha = et_code.getText().toString().trim(); // 验证码
			parentMobileNum = et_introducer.getText().toString().trim();// 推荐人
																		// 手机号
			password = et_psw.getText().toString().trim(); // 密码
			String repassword = et_repsw.getText().toString().trim(); // 重复密码

			// Checks run in this fixed order: number, code, password, then repeat password. The
			// first failure shows a toast and returns with nothing sent.
			if (StringUtil.isEmpty(mobileNum)) {
				showToast("手机号不能为空!");
				return;
			} else if (!StringUtil.isMobileNum(mobileNum)) {
				showToast("手机号格式错误!");
				return;
			}

			if (StringUtil.isEmpty(mobileCaptcha)) {
				showToast("验证码不能为空!");
				return;
			}

			if (StringUtil.isEmpty(password)) {
				showToast("密码不能为空!");
				return;
			} else if (!StringUtil.isPassword(password)) {
				showToast("密码格式错误!");
				return;
			}

			// Both passwords are trimmed before they are compared, so spaces at either end do not
			// count.
			if (!password.equals(repassword)) {
				showToast("两次密码不一致,请重新输入!");
				return;
			}

			// Only the personal request carries the introducer number. The merchant form hides
			// that row in init and ignores it here.
			if (type.equals("PERSONAL")) {

				registerPersonal(mobileNum, parentMobileNum, mobileCaptcha,
						password);
			} else {//商户
				registerSeller(mobileNum, mobileCaptcha, password);
			}

			// The next-step button stays hidden while the request is pending to stop a second
			// submit. Handler cases URL_MEMBER_REGISTER and URL_SELLER_REGISTER show it again.
			iv_next_step.setVisibility(View.GONE);
			iv_next.setVisibility(View.VISIBLE);

			break;
		case R.id.iv_back: // 后退
			finish();
			break;
		case R.id.iv_scan: // 扫码
			// Opens the scanner with TYPE "INSTRODUCER" and an empty SN.
			startActivity(ScanCodeActivity.class, new String[] {"TYPE","SN"}, 
					new String[] { "INSTRODUCER","" });
			break;
		case R.id.iv_del: // 清除
			et_introducer.setText("");
			break;
		default:
			break;
		}
	}

	private void init() {

		if (type.equals("PERSONAL")) {
			rl_introducer.setVisibility(View.VISIBLE);
			tv_title.setText(getResources()
					.getString(R.string.login_register_title));

		} else {
			rl_introducer.setVisibility(View.GONE);
			tv_title.setText(getResources().getString(
					R.string.merchant_register_title));
		}
		// The publish button on this layout is never used by this screen.
		iv_publish.setVisibility(View.GONE);
	}

	/**
	 * 获取验证码
	 * 
	 * @param mobileNum
	 *            手机号
	 */
	public void getMobileCaptcha(String mobileNum) {

		// The handler passed here receives the reply as a URL_GET_MOBILE_CAPTCHA message.
		HttpResult result = new HttpResult(this, handler, "获取验证码");
		// The second argument "0" is passed through unchanged.
		result.getMobileCaptcha(mobileNum, "0");
	}

	/**
	 * 个人注册
	 * 
	 * @param parentMobileNum
	 *            推荐人手机号
	 * @param mobileCaptcha
	 *            动态验证码
	 * @param password
	 *            密码
	 */
	public void registerPersonal(String mobileNum, String parentMobileNum,
			String mobileCaptcha, String password) {

		// The reply arrives at the handler as URL_MEMBER_REGISTER, which brings the next-step
		// button back.
		HttpResult result = new HttpResult(this, handler, "个人注册");
		result.registerPersonal(mobileNum, parentMobileNum, mobileCaptcha,
				password);
	}

	/**
	 * 商家注册
	 * 
	 * @param mobileNum
	 * @param mobileCaptcha
	 * @param password
	 */
	public void registerSeller(String mobileNum, String mobileCaptcha,
			String password) {
		
		// The reply arrives at the handler as URL_SELLER_REGISTER.
		HttpResult result = new HttpResult(this, handler, "商家注册");
		result.registerSeller(mobileNum, mobileCaptcha, password);
	}

}
