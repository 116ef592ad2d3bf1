/*
 * Lets a seller add a staff account by name. The add button checks the name field and sends it
 * with the seller's key through HttpResult. The handler then shows the server's message and closes
 * the page once the request succeeds.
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

/**
 * 添加员工账号页面
 */
public class AddStaffCodeActivity extends BaseActivity {

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;

	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;

	@AbIocView(click = "onClick", id = R.id.iv_attention)
	private ImageView iv_attention;

	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;

	// 员工姓名
	@AbIocView(id = R.id.et_name)
	private EditText et_name;

	/**
	 * Read from the "seller_apiKey" preference, not from "apiKey".
	 */
	private String apiKey = "";

	private BaseEntity baseEntity = null;

	// 根据调用的方法进行管理的Handler
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_ADD_EMPLOYEE: // 添加员工
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					// A failure leaves the page open with the name still typed, so the user can
					// correct it and retry.
					if (baseEntity.isSuccess())
						finish();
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
		setContentView(R.layout.activity_add_staffcode);

		apiKey = PreferencesUtil.getPreferences(this, "seller_apiKey", "");

		init();
	}

	/**
	 * 按钮的监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: // 返回的按钮
			finish();
			break;
		case R.id.iv_home: // 返回首页
			startActivity(HomeActivity.class);
			break;
		case R.id.iv_attention: // 添加员工
			// The name is sent as typed, without trimming; only a name that StringUtil.isEmpty
			// rejects is refused here.
			String employeeName = et_name.getText().toString();
			if (StringUtil.isEmpty(employeeName)) {
				showToast("员工姓名不能为空！");
				return;
			}

			addEmployee(apiKey, employeeName);
			break;
		}
	}

	/**
	 * 页面初始化
	 */
	private void init() {
		tv_title.setText(getResources().getString(
				R.string.merchant_center_staffpwd));
		// The header's attention icon is reused as the add button and is handled by the
		// iv_attention case of onClick.
		iv_attention.setImageResource(R.drawable.add_btn);
	}

	/**
	 * 添加员工
	 * 
	 * @param apiKey
	 *            卖家key
	 * @param employeeName
	 *            员工姓名
	 */
	private void addEmployee(String apiKey, String employeeName) {
		// The reply reaches handler, whose URL_ADD_EMPLOYEE case reports it.
		HttpResult httpResult = new HttpResult(this, handler, "添加员工");
		httpResult.addEmployee(apiKey, employeeName);
	}
}
