/*
 * Completes a newly registered member's profile: name, ID card number, and payout by bank card or
 * Alipay. The mobile number and password arrive as intent extras and are forwarded unchanged with
 * the form. Finish validates the form and submits it through HttpResult; on a successful reply the
 * handler opens LoginActivity and closes this screen. Skip goes to login without submitting.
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
import com.zenralix.util.StringUtil;

public class PerfectPersonageActvity extends BaseActivity {
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;

	@AbIocView(id = R.id.iv_skip, click = "onClick")
	private ImageView iv_skip;

	@AbIocView(id = R.id.iv_publish, click = "onClick")
	private ImageView iv_publish;

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;

	@AbIocView(id = R.id.iv_finish, click = "onClick")
	private ImageView iv_finish;

	@AbIocView(id = R.id.et_name)
	private EditText et_name;

	@AbIocView(id = R.id.et_cardno)
	private EditText et_cardno;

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
	
	private String mobileNum   = ""; //手机号
	/**
	 * Received from the PASSWORD extra and forwarded only; this screen never displays or checks
	 * it.
	 */
	private String password  = ""; //密码
	private String name  = ""; //姓名
	private String cardNo    = ""; //身份证号
	private String bankName  = ""; //银行名称
	private String depositBank  = ""; //开户银行
	private String accountName  = ""; //账户名称
	private String bankAccount  = ""; //银行账号
	private String alipayAccount  = ""; //支付宝账号
	private BaseEntity baseEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_perfect_personage);
		mobileNum = getIntent().getStringExtra("MOBILE") ;
		password = getIntent().getStringExtra("PASSWORD") ;
		init();
	}

	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_finish:
			// All inputs are trimmed, so whitespace-only entries count as empty.
			name = et_name.getText().toString().trim();
			cardNo = et_cardno.getText().toString().trim();
			bankName = et_bank_name.getText().toString().trim();
			depositBank = et_opening_bank.getText().toString().trim();
			accountName = et_username.getText().toString().trim();
			bankAccount = et_card_no.getText().toString().trim();
			alipayAccount = et_alipay.getText().toString().trim();
			// Order: name, card present, card format, then payout; the first failure shows its
			// toast and breaks out, so nothing is sent.
			if (StringUtil.isEmpty(name))  {
				showToast("姓名不能空");
				break;
			} else if(StringUtil.isEmpty(cardNo)) {
				showToast("身份证号不能空");
				break ;
			} else if(!StringUtil.isIdentityCard(cardNo)){
					showToast("身份证号格式错误！");
					break;
			} else if (StringUtil.isEmpty(alipayAccount)) {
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
					} else if(StringUtil.checkBankCard(bankAccount)) {
						showToast("卡号格式错误!");
						break ;
					}
			}
			// Asynchronous; the reply is handled by handler under URL_PERFECT_MEMBER.
			addMemberInfo(mobileNum, password, name, cardNo, bankName, depositBank, accountName, bankAccount, alipayAccount);
			
			break;
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_skip:
			// Skip opens login without finishing, so back returns here.
			startActivity(LoginActivity.class);
			break;
		default:
			break;
		}
	}

	private void init() {
		tv_title.setText(getResources().getString(R.string.perfect_personage_title));
		iv_publish.setVisibility(View.GONE);
	}
	
	/**
	 * 补充会员信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HttpConstant.URL_PERFECT_MEMBER: // 补充会员信息
					baseEntity = (BaseEntity) msg.obj;
					if (baseEntity != null) {
						showToast(baseEntity.getMsg());
						if (baseEntity.isSuccess()) {
							// On success the user goes on to login and this screen closes; on
							// failure it stays open for correction.
							startActivity(LoginActivity.class) ;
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
	 * 补充会员信息
	 */
	public void addMemberInfo(String mobileNum, String password , String name , String cardNo, String bankName , 
			String depositBank , String accountName , String bankAccount , String alipayAccount) {
		// The label string goes to HttpResult along with the handler that receives the reply.
		HttpResult httpResult = new HttpResult(this, handler, "完善个人信息");
		httpResult.addMemberInfo(mobileNum , password , name , cardNo , bankName , depositBank , accountName , bankAccount , alipayAccount);
	}
}
