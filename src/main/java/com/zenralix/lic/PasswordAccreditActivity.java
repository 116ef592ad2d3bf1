/*
 * Asks for a password before opening a protected merchant screen, using the seller API key from
 * preferences. With TYPE "MYPRODUCT", the password is checked by the server, then the product
 * screen opens and this one closes. Any other TYPE sends the password with a seller-info request.
 * On success the returned bean goes to MerchantBasicInfoActivity through its static field, the
 * input is cleared, and this screen stays open. Failures show the server message.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.SellerMemberInfoEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;

public class PasswordAccreditActivity extends BaseActivity{
	private String type = "";
	private String apiKey = "";
	private SellerMemberInfoEntity sellerMemberInfoEntity = null;
	private BaseEntity baseEntity = null;

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(click = "onClick", id = R.id.iv_next_step)
	private ImageView iv_next_step;
	@AbIocView(click = "onClick", id = R.id.iv_attention)
	private ImageView iv_attention;

	@AbIocView(id = R.id.et_psw)
	private EditText et_psw;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The bean is assigned before starting the activity, because MerchantBasicInfoActivity
			// reads it from the static field. Clearing et_psw means the password is not shown if
			// the user comes back.
			case HttpConstant.URL_GET_SELLER_INFO:
				sellerMemberInfoEntity = (SellerMemberInfoEntity) msg.obj;
				if(sellerMemberInfoEntity != null){
					if(sellerMemberInfoEntity.isSuccess()){
						MerchantBasicInfoActivity.sellerMemberInfoBean = sellerMemberInfoEntity.getAppSellerMemberInfo();
						startActivity(MerchantBasicInfoActivity.class, new String[]{"TYPE"}, new String[]{"BASIC"});
						et_psw.setText("");
					}else{
						showToast(sellerMemberInfoEntity.getMsg());
					}
				}
				break;
			case HttpConstant.URL_VERIFY_PSW:
				baseEntity = (BaseEntity) msg.obj;
				if(baseEntity != null){
					if(baseEntity.isSuccess()){
						startActivity(MyProductActivity.class);
						finish();
					}else{
						showToast(baseEntity.getMsg());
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
		setContentView(R.layout.activity_password_accredit);

		type = getIntent().getStringExtra("TYPE");
		// Defaults to "" when no seller key is stored; the request is still sent with it.
		apiKey = PreferencesUtil.getPreferences(this, "seller_apiKey", "");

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
		case R.id.iv_next_step:
			// Trimmed, so a password made only of spaces counts as empty and is refused.
			String password = et_psw.getText().toString().trim();
			if(StringUtil.isEmpty(password)){
				showToast("密码不能为空!");
			}else{
				if(type.equals("MYPRODUCT")){
					validatPassword(apiKey, password);
				}else{
					getSellerMemberInfo(apiKey, password);
				}
			}
			break;
		}
	}

	private void init() {
		// The TYPE that decides the submit path also picks the title; the top-right button is
		// hidden because this screen does not use it.
		if(type.equals("MYPRODUCT")){
			tv_title.setText(getResources().getString(R.string.merchant_center_mygoods));
		}else{
			tv_title.setText(getResources().getString(R.string.personal_basic_info));
		}
		iv_attention.setVisibility(View.GONE);
	}
	/**
	 * 获取商家信息
	 * @param apiKey
	 */
	private void getSellerMemberInfo(String apiKey, String password) {
		HttpResult httpResult = new HttpResult(this, handler, "获取商家信息");
		httpResult.getSellerMemberInfo(apiKey, password);
	}
	/**
	 * 验证密码
	 * @param apiKey
	 * @param password
	 */
	private void validatPassword(String apiKey, String password) {
		HttpResult httpResult = new HttpResult(this, handler, "验证密码");
		httpResult.validatPassword(apiKey, password);
	}
}
