package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.google.zxing.client.android.CaptureStandIn;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.BeanEntity;
import com.zenralix.entity.EmployeeEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;

/**
 * 扫一扫. Started with the String extras TYPE and SN; what the scanned text is used for depends
 * on TYPE:
 * <ul>
 * <li>INSTRODUCER (register screen): the text is an introducer's code; the answered mobile goes to
 * the static RegisterActivity.mobile, which the register screen shows on return.</li>
 * <li>STAFF_LOGIN (merchant login): an employee logs in with the code and the staff centre opens
 * with the answered employee.</li>
 * <li>STAFF (staff centre): the employee with sn SN scans a buyer's code.</li>
 * <li>MERCHANT (order list/detail with the order sn, or merchant centre with SN ""): the merchant
 * scans the buyer's receipt code to complete the order.</li>
 * <li>PERSONAL (auction detail with the auction sn, or personal centre with SN ""): the member
 * scans the buyer's code to complete the payment.</li>
 * </ul>
 * Every reply's msg is shown and the screen closes; the calling screens reload on return. The camera
 * is replaced by CaptureStandIn: with nothing to scan, the screen says so and closes.
 */
public class ScanCodeActivity extends BaseActivity {

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;

	private String type = "";
	private String sn = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_GET_INTRODUCER:// 推荐人
				BeanEntity beanEntity = (BeanEntity) msg.obj;
				if (beanEntity != null) {
					if (beanEntity.isSuccess()) {
						// The register screen copies this into its introducer field in onStart.
						RegisterActivity.mobile = beanEntity.getBean();
					}
					showToast(beanEntity.getMsg());
				}
				finish();
				break;
			case HttpConstant.URL_EMPLOYEE_LOGIN:// 员工登录
				EmployeeEntity employeeEntity = (EmployeeEntity) msg.obj;
				if (employeeEntity != null) {
					showToast(employeeEntity.getMsg());
					if (employeeEntity.isSuccess()) {
						// The staff centre reads the employee from its static field.
						StaffCenterActivity.employeeListBean = employeeEntity.getBean();
						startActivity(StaffCenterActivity.class);
					}
				}
				finish();
				break;
			case HttpConstant.URL_COMPLETE_ORDER:// 完成订单
			case HttpConstant.URL_EMPLOYEE_SCAN:// 员工扫描
			case HttpConstant.URL_PAY_SCAN:// 支付完成
				BaseEntity baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
				}
				finish();
				break;
			case HttpConstant.NET_CONN_ERROR:
				showToast("网络连接异常");
				finish();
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
		setContentView(R.layout.activity_my_scan);
		type = getIntent().getStringExtra("TYPE");
		sn = getIntent().getStringExtra("SN");
		if (sn == null) {
			sn = "";
		}
		init();

		String code = CaptureStandIn.scan();
		if (StringUtil.isEmpty(code)) {
			showToast("无法扫描二维码");
			finish();
			return;
		}
		handleDecode(code);
	}

	private void init() {
		tv_title.setText("扫一扫");
		iv_attention.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理扫描结果
	 * @param code 扫描到的内容
	 */
	private void handleDecode(String code) {
		HttpResult httpResult;
		if ("INSTRODUCER".equals(type)) {
			httpResult = new HttpResult(this, handler, "获取推荐人");
			httpResult.scanForIntroducer(code);
		} else if ("STAFF_LOGIN".equals(type)) {
			httpResult = new HttpResult(this, handler, "员工登录");
			httpResult.employeeLogin(code);
		} else if ("STAFF".equals(type)) {
			httpResult = new HttpResult(this, handler, "扫码核销");
			httpResult.employeeScan(sn, code);
		} else if ("MERCHANT".equals(type)) {
			// SN is the order sn from the order screens, "" from the merchant centre.
			String apiKey = PreferencesUtil.getPreferences(this, "seller_apiKey", "");
			httpResult = new HttpResult(this, handler, "完成订单");
			httpResult.completeOrder(apiKey, sn, code);
		} else if ("PERSONAL".equals(type)) {
			// SN is the auction sn from the auction detail, "" from the personal centre.
			String apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
			httpResult = new HttpResult(this, handler, "扫码支付");
			httpResult.payScan(apiKey, sn, code);
		}
	}
}
