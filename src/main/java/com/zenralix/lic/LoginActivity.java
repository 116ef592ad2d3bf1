/*
 * Signs a member in, either with a phone number and password or through QQ, WeChat or Weibo
 * authorization. Taps reach onClick through the AbIocView bindings. The password path checks the
 * input and calls HttpResult.login, and the QQ and Weibo callbacks get a user id and call
 * thirdPartyLogin. Both requests answer through the shared handler, which switches on msg.what. On
 * success it sets BaseApplication.is_login, writes the account fields to preferences, saves the
 * member through ViewUtil.addMember, optionally opens the screen named by the TYPE extra, and
 * finishes. The WeChat path only sends an authorization request from here.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zenralix.bean.MemberBean;
import com.zenralix.entity.MemberEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人登录
 *
 */
public class LoginActivity extends BaseActivity {
	@AbIocView(id=R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id=R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(click="onClick",id=R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click="onClick",id=R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(id=R.id.et_tel)
	private EditText et_tel;
	@AbIocView(id=R.id.et_psw)
	private EditText et_psw;
	@AbIocView(id=R.id.iv_remember_member_pass)
	private ImageView iv_remember_member_pass;
	@AbIocView(click="onClick",id=R.id.tv_forget_password)
	private RelativeLayout tv_forget_password;
	@AbIocView(click="onClick",id=R.id.ll_remember_member_pass)
	private LinearLayout ll_remember_member_pass;
	@AbIocView(click="onClick",id=R.id.iv_qq)
	private ImageView iv_qq;
	@AbIocView(click="onClick",id=R.id.iv_weixin)
	private ImageView iv_weixin;
	@AbIocView(click="onClick",id=R.id.iv_sina)
	private ImageView iv_sina;
	@AbIocView(click="onClick",id=R.id.iv_login)
	private ImageView iv_login;
	@AbIocView(click="onClick",id=R.id.iv_register)
	private ImageView iv_register;
	/**
	 * mobileNum and password are kept as fields so the handler can store the exact values that
	 * were sent once the response arrives.
	 */
	private String mobileNum = "";
	private String password = "";
	private String cid = "";
	private String loginLocation = "";
	private MemberEntity memberEntity = null;
	/**
	 * Built in initData during onCreate; loginSine passes it to the SsoHandler, so it must exist
	 * before the Weibo button is usable.
	 */
	private AuthInfo mAuthInfo = null;
	//SSO 授权, 仅客户端
	private SsoHandler mSsoHandler;
	private Tencent mTencent;
	private String type = "";
	private IWXAPI mWeixinAPI;
	private String loginType = "1";//1:qq登录  2:sina登录
	/**
	 * Set by the QQ or Weibo callback before thirdPartyLogin is called, then read again by the
	 * handler to persist it on success.
	 */
	private String openid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_login);
		// Null or empty when the caller sends no TYPE; the handler checks for that before
		// comparing with "HOME" or "CART".
		type = getIntent().getStringExtra("TYPE");
		//初始化控件
		init();
		//初始化数据
		initData();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back://返回
			finish();
			break;
		case R.id.iv_home://home
			startActivity(HomeActivity.class);
			break;
		case R.id.iv_qq://qq登录
			LoginQQ();
			break;
		case R.id.iv_weixin://微信登录
			loginWithWeixin();
			break;
		case R.id.iv_sina://新浪登录
			loginSine();
			break;
		case R.id.tv_forget_password://忘记密码
			startActivity(ForgetPasswordActivity.class, new String[]{"memberCategory"}, new String[]{"0"});
			break;
		case R.id.ll_remember_member_pass://记住密码
			// Flips the stored flag: if member_remember is currently true, the new value is false
			// and the plain checkbox icon is shown, and the other way round;
			// ViewUtil.rememberPassword receives the new value.
			boolean isRememberPsw = PreferencesUtil.getPreferences(this, "member_remember", false);
			boolean isRemember;
			if (isRememberPsw) {//取消记住密码
				isRemember = false;
				iv_remember_member_pass.setImageResource(R.drawable.checkbox_selector);
			}else {//记住密码
				isRemember = true;
				iv_remember_member_pass.setImageResource(R.drawable.cb_pressed);				
			}
			ViewUtil.rememberPassword(this, isRemember,1);
			break;
		case R.id.iv_login://会员登录并同步购物车
			//获取输入的数据
			mobileNum = et_tel.getText().toString().trim();
			password = et_psw.getText().toString().trim();
			// The city of BaseApplication.cityBean and the app-wide cid are sent along with the
			// credentials.
			loginLocation = BaseApplication.cityBean.getCity();
			cid = BaseApplication.cid;
			// Only the first missing field is reported, phone before password, and because of
			// trim() an input of only spaces counts as empty.
			if (StringUtil.isEmpty(mobileNum)) {
				showToast("手机号不能为空!");
			}else if (StringUtil.isEmpty(password)) {
				showToast("密码不能为空!");
			}else {
				//会员登录
				login(mobileNum, password, cid,loginLocation);
			}
			break;
		case R.id.iv_register://注册
			startActivity(RegisterActivity.class, new String[]{"TYPE"}, new String[]{"PERSONAL"});
			break;
		}
	}
	/**
	 * 初始化控件
	 */
	private void init() {
		tv_title.setText(getResources().getString(R.string.login_title));
		iv_attention.setVisibility(View.GONE);
		//判断是否记住密码
		boolean isRememberPsw = PreferencesUtil.getPreferences(this, "member_remember", false);
		if (isRememberPsw) {
			et_tel.setText(PreferencesUtil.getPreferences(this, "member_mobile", ""));
			et_psw.setText(PreferencesUtil.getPreferences(this, "member_password", ""));
			iv_remember_member_pass.setImageResource(R.drawable.cb_pressed);
		}else {
			iv_remember_member_pass.setImageResource(R.drawable.checkbox_selector);
		}
	}
	//初始化数据
	private void initData() {
		mAuthInfo = new AuthInfo(this, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");  
	}
	private void login(String mobileNum,String password,String cid,String loginLocation) {
		// Each request builds a new HttpResult tied to this activity and the handler, so its
		// answer comes back through handleMessage below.
		HttpResult httpResult = new HttpResult(this, handler,"个人登陆");
		httpResult.login(mobileNum, password, cid, loginLocation);
	}
	private void thirdPartyLogin(String openid,String loginType){
		HttpResult httpResult = new HttpResult(this, handler, "第三方登陆！");
		httpResult.thirdPartyLogin(openid, loginType);
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_MEMBER_LOGIN:
				memberEntity = (MemberEntity) msg.obj;
				if (memberEntity != null) {
					LoginActivity.this.showToast(memberEntity.getMsg());
					if (memberEntity.isSuccess()) {
						BaseApplication.is_login = true;
						// Mobile and password are written on every successful login; init reads
						// them back only when the remember flag is set.
						PreferencesUtil.addPreferences(LoginActivity.this, "member_mobile", mobileNum);
						PreferencesUtil.addPreferences(LoginActivity.this, "member_password", password);
						MemberBean memberBean = memberEntity.getAppMember();
						//保存个人信息
						ViewUtil.addMember(LoginActivity.this, memberBean);
						// Three broadcasts carry the member's cart item count under NUM, so
						// screens listening on these actions can update their badges.
						LoginActivity.this.sendBroadcast(new Intent("active_commodity_cart").putExtra("NUM", memberBean.getCartItemQuantity()));
						LoginActivity.this.sendBroadcast(new Intent("active_merchant_cart").putExtra("NUM", memberBean.getCartItemQuantity()));
						LoginActivity.this.sendBroadcast(new Intent("active_near_merchant").putExtra("NUM", memberBean.getCartItemQuantity()));
						// With no TYPE the activity just finishes and returns to its caller;
						// "HOME" opens the personal center with TYPE=LOGIN and "CART" opens the
						// cart first.
						if(!StringUtil.isEmpty(type)){
							if(type.equals("HOME")){
								startActivity(new Intent(LoginActivity.this,PersonalCenterActivity.class).putExtra("TYPE", "LOGIN"));
							}else if(type.equals("CART")){
								startActivity(CartActivity.class);
							}
						}
						finish();
					}
				}
				break;
			case HttpConstant.URL_THIRD_LOGIN:
				memberEntity = (MemberEntity) msg.obj;
				if (memberEntity!=null) {
					Toast.makeText(LoginActivity.this, memberEntity.getMsg(), Toast.LENGTH_SHORT).show();
					if(memberEntity.isSuccess()){
						BaseApplication.is_login = true;
						// Keeps openid and loginType, blanks member_password and stores the
						// server-side mobile number, so remembered fields hold no password after a
						// third-party login.
						PreferencesUtil.addPreferences(LoginActivity.this, "openid", openid);
						PreferencesUtil.addPreferences(LoginActivity.this, "loginType", loginType);
						MemberBean memberBean = memberEntity.getAppMember();
						PreferencesUtil.addPreferences(LoginActivity.this, "member_password", "");
						PreferencesUtil.addPreferences(LoginActivity.this, "member_mobile", memberBean.getMobileNum());
						ViewUtil.addMember(LoginActivity.this, memberBean);
						if(!StringUtil.isEmpty(type)){
							if(type.equals("HOME")){
								startActivity(new Intent(LoginActivity.this,PersonalCenterActivity.class).putExtra("TYPE", "LOGIN"));
							}else if(type.equals("CART")){
								startActivity(new Intent(LoginActivity.this,CartActivity.class));
							}
						}
						finish();
					}
				}
				break;
			}
		};
	};
	/**
	 * 微信登录请求
	 */
	private void loginWithWeixin() {
		//通过WXAPIFactory工厂，获取IWXAPI的实例
		if(mWeixinAPI==null){
			// Created once on first use and reused by later taps.
			mWeixinAPI=WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID",false);
		}
		// Without the WeChat client installed, only a toast is shown and no request is sent.
		if(!mWeixinAPI.isWXAppInstalled()){
			showToast("手机未安装手机客户端，请安装后再使用微信登陆");
		}else{
			//将应用的appId注册到微信
			mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
			//用于第三方应用微信登陆的Api接口
			SendAuth.Req req=new SendAuth.Req();
			//应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
			req.scope="snsapi_userinfo,snsapi_base";
			//用于保持请求和回调的状态，授权请求后原样带回给第三方
			req.state = "5201314";
			// Hands the request to the WeChat client; nothing in this method waits for an answer.
			mWeixinAPI.sendReq(req);
		}
	}
	/**
	 * 
	 * 
	 * 实现IUiListener接口
	 *
	 */
	private class BaseUiListener implements IUiListener{
		@Override
		public void onComplete(Object response) {
			try {
				openid = ((JSONObject)response).getString("openid");//通过这个openid 可以获得用户的一些公开的信息。
				loginType = "1";
				thirdPartyLogin(openid, loginType);//第三方登陆验证
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onCancel() {
		}
		@Override
		public void onError(UiError arg0) {
		}
	}
	/**
	 * QQ登录
	 */
	public void LoginQQ() {
		// A new Tencent instance is made on each tap, requesting the "all" scope.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mTencent.login(this, "all", new BaseUiListener());
	}
	/**
	 * 新浪登录
	 */
	private void loginSine(){
		// A new SsoHandler is created per tap from mAuthInfo, and authorization goes through the
		// installed Weibo client.
		mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
		mSsoHandler.authorizeClientSso(new AuthListener()); 
	}
	/**
	 * Weibo callback: only a parsed token with a valid session leads to thirdPartyLogin, using its
	 * uid as openid and loginType "2"; a null or invalid token ends silently.
	 */
	class AuthListener implements WeiboAuthListener{
		@Override
		public void onComplete(Bundle values) {
			Log.i("TAG", "****************");
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken!=null&&accessToken.isSessionValid()) {
				openid = accessToken.getUid();
				loginType = "2";
				//第三方登陆验证
				thirdPartyLogin(openid, loginType);
			}
		}
		@Override
		public void onWeiboException(WeiboException e) {
			Log.i("TAG", String.valueOf(e.getCause())+"***********"+e.getLocalizedMessage());
			// Errors and cancellation are reported only as toasts, and no request is sent.
			Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
		}
	}
}
