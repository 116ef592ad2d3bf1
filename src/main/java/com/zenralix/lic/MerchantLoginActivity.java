/*
 * Runs the merchant login screen. The login button checks that the phone and password are not
 * empty, then sends them with the app's cid and current city through HttpResult, and the reply
 * returns to the handler as URL_SELLER_LOGIN. On success the handler saves the credentials, sets
 * the global seller flag, stores the returned seller bean and closes the screen. A launch with
 * TYPE "HOME" first opens the merchant center, and on failure with status 666 it goes to a
 * registration page instead. The remember toggle's "seller_remember" preference decides whether
 * init prefills the saved phone and password.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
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
import com.zenralix.bean.LoginSellerBean;
import com.zenralix.entity.LoginSellerEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.util.ViewUtil;

/**
 * 企业家商家登录
 */
public class MerchantLoginActivity extends BaseActivity {
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_login)
	private ImageView iv_login;
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(click = "onClick", id = R.id.iv_register)
	private ImageView iv_register;
	@AbIocView(click = "onClick", id = R.id.iv_staff_login)
	private ImageView iv_staff_login;
	@AbIocView(click = "onClick", id = R.id.tv_forget_password)
	private RelativeLayout tv_forget_password;
	@AbIocView(id = R.id.et_tel)
	private EditText et_tel;
	@AbIocView(id = R.id.et_psw)
	private EditText et_psw;
	@AbIocView(click = "onClick", id = R.id.ll_remember_seller_pass)
	private LinearLayout ll_remember_seller_pass;
	@AbIocView(id = R.id.iv_remember_seller_pass)
	private ImageView iv_remember_seller_pass;

	/**
	 * The login button sets mobileNum and password, and the handler reads them again after the
	 * reply arrives, so they hold the submitted values rather than the current field contents.
	 */
	private String mobileNum = "";
	private String password = "";
	private String cid = "";
	private String loginLocation = "";

	private LoginSellerEntity loginSellerEntity = null;
	/**
	 * Holds the TYPE extra; only "HOME" changes navigation after the reply. A missing extra leaves
	 * this null, which StringUtil.isEmpty tests before equals is called.
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_merchant_login);
		type = getIntent().getStringExtra("TYPE");
		init();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.tv_forget_password:
			startActivity(ForgetPasswordActivity.class,
					new String[] { "memberCategory" },
					new String[] { "1" });
			break;
		case R.id.iv_login:
			mobileNum = et_tel.getText().toString().trim();
			password = et_psw.getText().toString().trim();
			// City and cid come from application-wide state at click time and are sent without
			// checks; only the phone and password are validated.
			loginLocation = BaseApplication.cityBean.getCity();
			cid = BaseApplication.cid;
			if (StringUtil.isEmpty(mobileNum)) {
				showToast("手机号不能为空!");
				return;
			}
			if (StringUtil.isEmpty(password)) {
				showToast("密码不能为空!");
				return;
			}
			loginSeller(mobileNum, password, cid, loginLocation);
			break;
		case R.id.iv_register:
			startActivity(RegisterActivity.class, new String[] { "TYPE" },
					new String[] { "MERCHANT" });
			break;
		case R.id.iv_staff_login:
			startActivity(ScanCodeActivity.class, new String[] { "TYPE", "SN" },
					new String[] { "STAFF_LOGIN", "" });
			break;
		case R.id.ll_remember_seller_pass:
			// Inverts the stored remember flag. If it was set, the checkbox is drawn unchecked and
			// false is passed on; otherwise it is drawn checked and true is passed.
			// ViewUtil.rememberPassword receives the new value with 2 as its last argument.
			boolean isRememberPsw = PreferencesUtil.getPreferences(
					MerchantLoginActivity.this,
					"seller_remember", false);
			boolean isRemember = false;
			if (isRememberPsw) {
				isRemember = false;
				iv_remember_seller_pass
						.setImageResource(R.drawable.checkbox_selector);
			} else {
				isRemember = true;
				iv_remember_seller_pass
						.setImageResource(R.drawable.cb_pressed);
			}
			ViewUtil.rememberPassword(MerchantLoginActivity.this, isRemember, 2);
			break;
		}
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		tv_title.setText(getResources().getString(R.string.merchant_login_title));
		iv_attention.setVisibility(View.GONE);
		boolean isRememberPsw = PreferencesUtil.getPreferences(
				MerchantLoginActivity.this,
				"seller_remember", false);
		// Prefills only when the flag is set; the saved phone and password are the ones the
		// handler writes after a successful login.
		if (isRememberPsw) {
			et_tel.setText(PreferencesUtil.getPreferences(
					MerchantLoginActivity.this,
					"seller_mobile",
					""));// 获取手机号
			et_psw.setText(PreferencesUtil.getPreferences(
					MerchantLoginActivity.this,
					"seller_password",
					""));// 获取密码
			iv_remember_seller_pass.setImageResource(R.drawable.cb_pressed);
		} else {
			iv_remember_seller_pass
					.setImageResource(R.drawable.checkbox_selector);
		}
	}

	/**
	 * Created on the UI thread, so replies from HttpResult are handled there. Only
	 * URL_SELLER_LOGIN is handled, and a null entity ends the case without a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_SELLER_LOGIN:
				loginSellerEntity = (LoginSellerEntity) msg.obj;
				if (loginSellerEntity != null) {
					showToast(loginSellerEntity.getMsg());
					// On success the submitted credentials are saved whether or not remember is
					// set. The seller flag is then set, the returned bean is stored and the screen
					// finishes; a HOME launch first opens MerchantCenterActivity with TYPE LOGIN.
					if (loginSellerEntity.isSuccess()) {
						PreferencesUtil.addPreferences(MerchantLoginActivity.this,
								"seller_mobile", mobileNum);
						PreferencesUtil.addPreferences(MerchantLoginActivity.this,
								"seller_password", password);
						BaseApplication.is_seller_login = true;
						LoginSellerBean loginSellerBean = loginSellerEntity
								.getAppSellerMember();
						ViewUtil.addSeller(MerchantLoginActivity.this,
								loginSellerBean);
						if (!StringUtil.isEmpty(type)&&type.equals("HOME")) {
							startActivity(
									MerchantCenterActivity.class,
									new String[] { "TYPE" },
									new String[] { "LOGIN" });
						}
						finish();
					} else {

						//当是从首页登录跳过去的时候执行以下操作
					if (!StringUtil.isEmpty(type)&&type.equals("HOME")) {
	                //登录失败后系统返回的states值为666时，代表未注册，当isBean为true，代表已提交注册或者说申请入驻，
	                //false代表既未注册也未提交注册申请
	                if(loginSellerEntity.getStates()==666){
	                    // Only status 666 from a HOME launch is routed. isBean true opens
	                    // PerfectMerchantActivity with the phone, while false opens
	                    // MerchantBasicInfoActivity with the phone and password. Any other failure
	                    // only shows the server message.
	                    boolean isHelpPersonal = loginSellerEntity.isBean();
	                    if (isHelpPersonal) {
	                        // 跳转到完善入驻商家信息页面
	                        startActivity(
	                                PerfectMerchantActivity.class, new String[] { "MOBILE" },
	                                new String[] { mobileNum });
	                    } else {
	                        // 跳转到提交注册申请页面
	                        startActivity(
	                                MerchantBasicInfoActivity.class, new String[] {
	                                        "TYPE", "MOBILE",
	                                        "PASSWORD" }, new String[] {
	                                        "PERFECT", mobileNum,
	                                        password });
	                    }
	                }
					       
					   }
					}
				}
				break;
			}
		}

	};

	/**
	 * 商家登录
	 */
	private void loginSeller(String mobileNum, String password, String cid,
			String loginLocation) {
		// Passes this handler and a label to HttpResult; the login reply is delivered back to the
		// handler as URL_SELLER_LOGIN.
		HttpResult httpResult = new HttpResult(this, handler, "商户登陆");
		httpResult.loginSeller(mobileNum, password, cid, loginLocation);
	}
}
