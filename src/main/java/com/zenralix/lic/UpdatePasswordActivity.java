/*
 * Lets a signed-in user change their login password. onClick checks the three fields in order and
 * picks the stored API key for the personal or seller account from the TYPE extra. It then sends
 * the request through HttpResult. The reply comes back to handler, which shows the server's
 * message and closes the screen only on success.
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
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;

public class UpdatePasswordActivity extends BaseActivity {
	
	@AbIocView(id = R.id.iv_sure, click = "onClick")
	private ImageView iv_sure;
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	
	@AbIocView(id = R.id.et_old_psw)
	private EditText et_old_psw;
	@AbIocView(id = R.id.et_new_psw)
	private EditText et_new_psw;
	@AbIocView(id = R.id.et_repsw)
	private EditText et_repsw;
	
	/**
	 * Set from the "TYPE" intent extra; "PERSONAL" selects the "apiKey" preference, and any other
	 * value selects "seller_apiKey".
	 */
	private String type = "";
	
	private BaseEntity baseEntity = null;
	/**
	 * These hold the trimmed inputs from the last confirm tap and are passed on as arguments to
	 * resetLoginPassword.
	 */
	private String password = "";
	private String newPassword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(UpdatePasswordActivity.this);
		setContentView(R.layout.activity_update_password);
		
		type = getIntent().getStringExtra("TYPE");
		
		init();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_sure:
			// Trimming means leading and trailing spaces count neither toward the password nor
			// toward the match check below.
			password = et_old_psw.getText().toString().trim();
			newPassword = et_new_psw.getText().toString().trim();
			String reNewPsw = et_repsw.getText().toString().trim();
			// The checks run in order and only the first failing one shows a toast; for example, a
			// new password that fails isPassword reports a format error even if the confirmation
			// also differs.
			if (StringUtil.isEmpty(password)) {
				showToast("原密码不能为空！");
			} else if (StringUtil.isEmpty(newPassword)) {
				showToast("新密码不能为空！");
			} else if (!StringUtil.isPassword(newPassword)) {
				showToast("新密码格式错误！");
			} else if (StringUtil.isEmpty(reNewPsw) || !reNewPsw.equals(newPassword)) {
				showToast("新密码两次输入不一致！");
			} else {
				String apiKey = "";
				if (type.equals("PERSONAL")) {
					apiKey = PreferencesUtil.getPreferences(UpdatePasswordActivity.this, "apiKey", "");
				} else {
					apiKey = PreferencesUtil.getPreferences(UpdatePasswordActivity.this, "seller_apiKey", "");
				}
				resetLoginPassword(apiKey, password, newPassword);
			}
			break;
		default:
			break;
		}
	}
	
	private void init() {
		tv_title.setText(getResources().getString(R.string.psw_update_title));
		iv_attention.setVisibility(View.GONE);
	}

	/**
	 * Built with the no-argument constructor on the main thread, so handleMessage runs on the UI
	 * thread, where it may show toasts and call finish.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			case HttpConstant.URL_RESET_LOHIN_PSW:
				// A null entity is ignored: no toast is shown and the screen stays open.
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					// The server message is shown either way, but only success closes the screen,
					// so a failure leaves the fields filled for another try.
					if (baseEntity.isSuccess()) {
						finish();
					}
				}
				break;
			}
		}
	};
	
	private void resetLoginPassword(String apiKey, String password, String newPassword) {
		// The reply arrives on handler, which acts only on message URL_RESET_LOHIN_PSW.
		HttpResult httpResult = new HttpResult(UpdatePasswordActivity.this, handler, "重置登陆密码！");
		httpResult.resetLoginPassword(apiKey, password, newPassword);
	}
	
}
