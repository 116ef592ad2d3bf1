/*
 * Lets a merchant complete payout and shipping settings: bank account or Alipay account, whether
 * to show nearby, and one of four freight types with optional postage amounts. Two toggle rows and
 * four radio rows update string fields and swap check icons. The header button iv_attention acts
 * as the submit action: it reads the inputs, validates them and sends them with the mobile number
 * from the launching intent through HttpResult. The handler shows the server message and closes
 * the screen on success.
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
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.entity.BaseEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.StringUtil;

public class PerfectMerchantActivity extends BaseActivity {
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;

	/**
	 * Has no click binding and is hidden in init.
	 */
	@AbIocView(id = R.id.iv_home)
	private ImageView iv_home;

	/**
	 * Repurposed as the submit button; init gives it the finish_btn image, and its click reads and
	 * submits the form.
	 */
	@AbIocView(id = R.id.iv_attention, click = "onClick")
	private ImageView iv_attention;

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;

	@AbIocView(id = R.id.ll_ensure, click = "onClick")
	private LinearLayout ll_ensure;

	@AbIocView(id = R.id.ll_cancel, click = "onClick")
	private LinearLayout ll_cancel;

	@AbIocView(id = R.id.iv_ensure)
	private ImageView iv_ensure;

	@AbIocView(id = R.id.iv_cancel)
	private ImageView iv_cancel;
	
	@AbIocView(id = R.id.ll_coach_factory1, click = "onClick")
	private LinearLayout ll_coach_factory1;

	@AbIocView(id = R.id.iv_coach_factory1)
	private ImageView iv_coach_factory1;
	
	@AbIocView(id = R.id.ll_coach_factory2, click = "onClick")
	private LinearLayout ll_coach_factory2;

	@AbIocView(id = R.id.iv_coach_factory2)
	private ImageView iv_coach_factory2;
	
	@AbIocView(id = R.id.ll_coach_factory3, click = "onClick")
	private LinearLayout ll_coach_factory3;

	@AbIocView(id = R.id.iv_coach_factory3)
	private ImageView iv_coach_factory3;
	
	@AbIocView(id = R.id.ll_coach_factory4, click = "onClick")
	private LinearLayout ll_coach_factory4;

	@AbIocView(id = R.id.iv_coach_factory4)
	private ImageView iv_coach_factory4;

	@AbIocView(id = R.id.et_bank_name)
	private EditText et_bank_name;
	
	@AbIocView(id = R.id.et_opening_bank)
	private EditText et_opening_bank;
	
	@AbIocView(id = R.id.et_username)
	private EditText et_username;
	
	@AbIocView(id = R.id.et_card_no)
	private EditText et_card_no;
	
	@AbIocView(id = R.id.et_alipay)
	private EditText et_alipay;
	
	@AbIocView(id = R.id.et_meet_freight)
	private EditText et_meet_freight;
	
	@AbIocView(id = R.id.et_nomeet_freight)
	private EditText et_nomeet_freight;
	
	@AbIocView(id = R.id.et_fixation_freight)
	private EditText et_fixation_freight;
	
	
	private String mobileNum   = ""; //手机号
	private String bankName    = ""; //银行名称
	private String depositBank = ""; //开户银行
	private String accountName = ""; //账户名称
	private String bankAccount = ""; //银行账号
	private String alipayAccount = ""; //支付宝账号
	/**
	 * Holds "1" or "0", set by ll_ensure and ll_cancel respectively.
	 */
	private String isNearShow = "1";
	/**
	 * Holds "1" to "4", one code per radio row; only codes "2" and "3" read postage fields.
	 */
	private String freightType = "1";
	/**
	 * Start at "0" and change only when freight type "2" or "3" is submitted; otherwise they keep
	 * their last values.
	 */
	private String postageLimit = "0";
	private String postage = "0";
	private BaseEntity baseEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_perfect_merchant);
		// Identifies the merchant in the request; it is not checked before sending.
		mobileNum = getIntent().getStringExtra("MOBILE") ;
		init();
	}

	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_ensure:
			// The two options are exclusive: each sets isNearShow and checks its own icon while
			// clearing the other.
			isNearShow = "1";
			iv_ensure.setImageResource(R.drawable.check);
			iv_cancel.setImageResource(R.drawable.checknull);
			break ;
		case R.id.ll_cancel:
			isNearShow = "0";
			iv_ensure.setImageResource(R.drawable.checknull);
			iv_cancel.setImageResource(R.drawable.check);
			break ;
		case R.id.ll_coach_factory1:
			// Radio pattern: each row sets its code, marks its own icon with check and resets the
			// other three to radio_selector.
			freightType = "1";
			iv_coach_factory1.setImageResource(R.drawable.check) ;
			iv_coach_factory2.setImageResource(R.drawable.radio_selector) ;
			iv_coach_factory3.setImageResource(R.drawable.radio_selector) ;
			iv_coach_factory4.setImageResource(R.drawable.radio_selector) ;
			break ;
		case R.id.ll_coach_factory2:
			freightType = "2";
			iv_coach_factory1.setImageResource(R.drawable.radio_selector) ;
			iv_coach_factory2.setImageResource(R.drawable.check) ;
			iv_coach_factory3.setImageResource(R.drawable.radio_selector) ;
			iv_coach_factory4.setImageResource(R.drawable.radio_selector) ;
			break ;
		case R.id.ll_coach_factory3:
			freightType = "3";
			iv_coach_factory1.setImageResource(R.drawable.radio_selector) ;
			iv_coach_factory2.setImageResource(R.drawable.radio_selector) ;
			iv_coach_factory3.setImageResource(R.drawable.check) ;
			iv_coach_factory4.setImageResource(R.drawable.radio_selector) ;
			break ;
		case R.id.ll_coach_factory4:
			freightType = "4";
			iv_coach_factory1.setImageResource(R.drawable.radio_selector) ;
			iv_coach_factory2.setImageResource(R.drawable.radio_selector) ;
			iv_coach_factory3.setImageResource(R.drawable.radio_selector) ;
			iv_coach_factory4.setImageResource(R.drawable.check) ;
			break ;
		case R.id.iv_attention:
			bankName = et_bank_name.getText().toString().trim();
			depositBank = et_opening_bank.getText().toString().trim();
			accountName = et_username.getText().toString().trim();
			bankAccount = et_card_no.getText().toString().trim();
			alipayAccount = et_alipay.getText().toString().trim();
			// For example, with type "2", meet 99 and no-meet 10, the request sends postageLimit
			// "99" and postage "10"; type "3" reads only the fixed-freight field into postage.
			if (freightType.equals("2")) {
				postageLimit = et_meet_freight.getText().toString().trim();
				postage = et_nomeet_freight.getText().toString().trim();
			} else if (freightType.equals("3")) {
				postage = et_fixation_freight.getText().toString().trim();
			}
			
			// Bank details are required only when the Alipay account is blank; a filled Alipay
			// account lets bank fields go out empty.
			if (StringUtil.isEmpty(alipayAccount)) {
				if (StringUtil.isEmpty(bankName)) {
					showToast("银行名称不能空");
					break;
				} else if(StringUtil.isEmpty(depositBank)) {
					showToast("开户行不能空");
					break ;
				}else if(StringUtil.isEmpty(accountName)) {
					showToast("户名不能空");
					break ;
				}else if (StringUtil.isEmpty(bankAccount)) {
					showToast("卡号不能空");
					break ;
				}
			}
			// Reaches this point only after validation passes; the reply is handled asynchronously
			// in handler.
			perfectSellerMemberInfo(mobileNum, bankName, depositBank, accountName, bankAccount, alipayAccount,
					freightType, isNearShow, postageLimit, postage);
			
			break ;

		default:
			break;
		}
	}

	private void init() {
		tv_title.setText(getResources().getString(R.string.gain_perfect_info));
		iv_attention.setImageResource(R.drawable.finish_btn);
		iv_home.setVisibility(View.GONE);
	}
	
	/**
	 * 完善协助商家信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HttpConstant.URL_PREFECT_HELPSELLER_INFO: // 完善协助商家信息
					baseEntity = (BaseEntity) msg.obj;
					if (baseEntity != null) {
						showToast(baseEntity.getMsg());
						// On failure the screen stays open with its inputs, so the user can
						// correct them and submit again.
						if (baseEntity.isSuccess()) {
							finish();
						}
					}
					break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 完善协助商家信息
	 */
	private void perfectSellerMemberInfo(String mobileNum, String bankName, String depositBank, String accountName,
			String bankAccount, String alipayAccount, String freightType, String isNearShow, String postageLimit,
			String postage) {
		// Takes all values as arguments rather than reading the fields, so it sends exactly what
		// onClick collected.
		HttpResult httpResult = new HttpResult(this, handler, "完善协助商家信息 ");
		httpResult.perfectSellerMemberInfo(mobileNum, bankName, depositBank, accountName, bankAccount, alipayAccount, 
				freightType, isNearShow, postageLimit, postage);
	}

}
