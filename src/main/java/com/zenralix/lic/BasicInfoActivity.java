/*
 * Shows the member's stored contact, ID card, bank and Alipay details and lets the user edit and
 * submit them. init() reads every value from preferences into both a read-only TextView and an
 * EditText for each field. The iv_attention button toggles between display mode (type "UPDATE")
 * and edit mode (type "SAVE"). In edit mode onClick validates the input, copies it into the
 * TextViews and sends it through updateMemberInfo. The reply reaches the handler, which returns to
 * display mode only on success and sets the "isRefesh" preference flag.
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
 * <p>
 * 个人信息界面
 * </p>
 * 
 */
public class BasicInfoActivity extends BaseActivity {

	/**
	 * 个人信息界面-顶部一级菜单管理器
	 */
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	/**
	 * One button serves both modes; its image is swapped between update_btn and finish_btn to
	 * match type.
	 */
	@AbIocView(id = R.id.iv_attention, click = "onClick")
	private ImageView iv_attention;

	/**
	 * 个人信息界面-基本信息
	 */
	@AbIocView(id = R.id.tv_tel)
	private TextView tv_tel;
	@AbIocView(id = R.id.et_tel)
	private EditText et_tel;

	@AbIocView(id = R.id.tv_name)
	private TextView tv_name;
	@AbIocView(id = R.id.et_name)
	private EditText et_name;

	/**
	 * The introducer is display-only: it has no EditText, is set once in init() and is never sent
	 * in the update.
	 */
	@AbIocView(id = R.id.tv_introducer)
	private TextView tv_introducer;

	@AbIocView(id = R.id.tv_identity_card)
	private TextView tv_identity_card;
	@AbIocView(id = R.id.et_identity_card)
	private EditText et_identity_card;

	@AbIocView(id = R.id.tv_brank_username)
	private TextView tv_brank_username;
	@AbIocView(id = R.id.et_brank_username)
	private EditText et_brank_username;

	@AbIocView(id = R.id.tv_opening_brank)
	private TextView tv_opening_brank;
	@AbIocView(id = R.id.et_opening_brank)
	private EditText et_opening_brank;

	@AbIocView(id = R.id.tv_brank_name)
	private TextView tv_brank_name;
	@AbIocView(id = R.id.et_brank_name)
	private EditText et_brank_name;

	@AbIocView(id = R.id.tv_card_no)
	private TextView tv_card_no;
	@AbIocView(id = R.id.et_card_no)
	private EditText et_card_no;

	@AbIocView(id = R.id.tv_alipay)
	private TextView tv_alipay;
	@AbIocView(id = R.id.et_alipay)
	private EditText et_alipay;


	/**
	 * Mode flag compared as a string. "UPDATE" means the fields are shown read-only and the next
	 * tap enters edit mode; "SAVE" means the next tap validates and submits. Only update() and
	 * save() change it.
	 */
	private String type = "UPDATE";

	private BaseEntity baseEntity = null;
	/**
	 * These hold the preference values loaded in init() and are overwritten by the trimmed
	 * EditText input on each submit attempt; apiKey is only read and sent, never edited here.
	 */
	private String apiKey = "";
	private String phone = "";
	private String introducer = "";
	private String name = "";
	private String cardNo = "";
	private String bankName = "";
	private String depositBank = "";
	private String accountName = "";
	private String bankAccount = "";
	private String alipayAccount = "";

	/** 业务逻辑处理器 **/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_UPDATE_MEMBER_INFO:
				baseEntity = (BaseEntity) msg.obj;
				// A null entity leaves the screen in edit mode with no toast, so another tap
				// validates and resubmits.
				if (baseEntity != null) {
					// The server message is shown for both success and failure; on failure type
					// stays "SAVE" and the edited values stay in the EditTexts.
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						save();
						PreferencesUtil.addPreferences(BasicInfoActivity.this,"isRefesh",true);
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application object before its layout is set.
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_basic_info);
		// init() writes into views from this layout, so it must follow setContentView.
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
		case R.id.iv_attention:
			// In display mode a tap only switches to edit mode; nothing is sent.
			if (type.equals("UPDATE")) {
				update();
			} else {
				phone = et_tel.getText().toString().trim();
				if(StringUtil.isEmpty(phone)){
					showToast("联系电话不能为空！");
					// This break leaves the whole switch, so a failed check sends no request and
					// the screen stays in edit mode.
					break;
				}
				tv_tel.setText(phone);
				name = et_name.getText().toString().trim();
				if(StringUtil.isEmpty(name)){
					showToast("姓名不能为空！");
					break;
				}
				tv_name.setText(name);
				cardNo = et_identity_card.getText().toString().trim();
				if(StringUtil.isEmpty(cardNo)){
					showToast("身份证不能为空！");
					break;
				}
				// The format is checked only after the empty check, so an empty field gets the
				// empty-field message and not the format one.
				if(!StringUtil.isIdentityCard(cardNo)){
					showToast("身份证号格式错误！");
					break;
				}
				tv_identity_card.setText(cardNo);
				alipayAccount = et_alipay.getText().toString().trim();
				bankName = et_brank_name.getText().toString().trim();
				depositBank = et_opening_brank.getText().toString().trim();
				accountName = et_brank_username.getText().toString().trim();
				bankAccount = et_card_no.getText().toString().trim();
				// Bank details are required only when Alipay is empty. Alipay "x" with every bank
				// field blank passes. Alipay blank, bank name filled and deposit bank blank stops
				// at the deposit-bank toast.
				if(StringUtil.isEmpty(alipayAccount)){
					if(StringUtil.isEmpty(bankName)){
						showToast("银行名称不能为空！");
						break;
					}
					if(StringUtil.isEmpty(depositBank)){
						showToast("开户行不能为空！");
						break;
					}
					if(StringUtil.isEmpty(accountName)){
						showToast("户名不能为空！");
						break;
					}
					if(StringUtil.isEmpty(bankAccount)){
						showToast("卡号不能为空！");
						break;
					}
				}
				// All payment TextViews are refreshed together, blank ones included, so a cleared
				// field shows empty in display mode.
				tv_alipay.setText(alipayAccount);
				tv_brank_name.setText(bankName);
				tv_opening_brank.setText(depositBank);
				tv_brank_username.setText(accountName);
				tv_card_no.setText(bankAccount);
				// The displayed text is already updated before the server answers; save() later
				// only flips visibility.
				updateMemberInfo(apiKey, phone, name, cardNo, bankName, depositBank, accountName, bankAccount, alipayAccount);
			}
			break;
		}
	}

	/**
	 * Enters edit mode by hiding each TextView and showing its EditText, which already holds the
	 * value from init() or from the last attempt. The introducer is not switched.
	 */
	private void update() {
		iv_attention.setImageResource(R.drawable.finish_btn);
		type = "SAVE";
		tv_tel.setVisibility(View.GONE);
		et_tel.setVisibility(View.VISIBLE);
		tv_name.setVisibility(View.GONE);
		et_name.setVisibility(View.VISIBLE);
		tv_identity_card.setVisibility(View.GONE);
		et_identity_card.setVisibility(View.VISIBLE);
		tv_brank_name.setVisibility(View.GONE);
		et_brank_name.setVisibility(View.VISIBLE);
		tv_opening_brank.setVisibility(View.GONE);
		et_opening_brank.setVisibility(View.VISIBLE);
		tv_brank_username.setVisibility(View.GONE);
		et_brank_username.setVisibility(View.VISIBLE);
		tv_card_no.setVisibility(View.GONE);
		et_card_no.setVisibility(View.VISIBLE);
		tv_alipay.setVisibility(View.GONE);
		et_alipay.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reverse of update(); it is called only from the handler after a successful reply.
	 */
	private void save() {
		iv_attention.setImageResource(R.drawable.update_btn);
		type = "UPDATE";
		tv_tel.setVisibility(View.VISIBLE);
		et_tel.setVisibility(View.GONE);
		tv_name.setVisibility(View.VISIBLE);
		et_name.setVisibility(View.GONE);
		tv_identity_card.setVisibility(View.VISIBLE);
		et_identity_card.setVisibility(View.GONE);
		tv_brank_name.setVisibility(View.VISIBLE);
		et_brank_name.setVisibility(View.GONE);
		tv_opening_brank.setVisibility(View.VISIBLE);
		et_opening_brank.setVisibility(View.GONE);
		tv_brank_username.setVisibility(View.VISIBLE);
		et_brank_username.setVisibility(View.GONE);
		tv_card_no.setVisibility(View.VISIBLE);
		et_card_no.setVisibility(View.GONE);
		tv_alipay.setVisibility(View.VISIBLE);
		et_alipay.setVisibility(View.GONE);
	}

	private void init() {
		// Each missing key falls back to the empty default, so a first run shows blank fields.
		apiKey = PreferencesUtil.getPreferences(BasicInfoActivity.this, "apiKey","");
		phone = PreferencesUtil.getPreferences(BasicInfoActivity.this, "phone","");
		introducer = PreferencesUtil.getPreferences(BasicInfoActivity.this, "introducer","");
		name = PreferencesUtil.getPreferences(BasicInfoActivity.this, "name","");
		cardNo = PreferencesUtil.getPreferences(BasicInfoActivity.this, "cardNo","");
		bankName = PreferencesUtil.getPreferences(BasicInfoActivity.this, "bankName","");
		depositBank = PreferencesUtil.getPreferences(BasicInfoActivity.this, "depositBank","");
		accountName = PreferencesUtil.getPreferences(BasicInfoActivity.this, "accountName","");
		bankAccount = PreferencesUtil.getPreferences(BasicInfoActivity.this, "bankAccount","");
		alipayAccount = PreferencesUtil.getPreferences(BasicInfoActivity.this, "alipayAccount","");
		// Each value goes into both views so that edit mode starts prefilled with the stored
		// value.
		tv_tel.setText(phone);
		et_tel.setText(phone);
		tv_introducer.setText(introducer);
		tv_name.setText(name);
		et_name.setText(name);
		tv_identity_card.setText(cardNo);
		et_identity_card.setText(cardNo);
		tv_brank_name.setText(bankName);
		et_brank_name.setText(bankName);
		tv_opening_brank.setText(depositBank);
		et_opening_brank.setText(depositBank);
		tv_brank_username.setText(accountName);
		et_brank_username.setText(accountName);
		tv_card_no.setText(bankAccount);
		et_card_no.setText(bankAccount);
		tv_alipay.setText(alipayAccount);
		et_alipay.setText(alipayAccount);
		tv_title.setText(getResources().getString(R.string.personal_basic_info));
		// The button image matches the initial type "UPDATE".
		iv_attention.setImageResource(R.drawable.update_btn);
	}

	/**
	 * 修改个人信息
	 * @param apiKey
	 * @param tel
	 * @param name
	 * @param cardNo
	 * @param bankName
	 * @param depositBank
	 * @param accountName
	 * @param bankAccount
	 * @param alipayAccount
	 */
	private void updateMemberInfo(String apiKey,String tel,String name,String cardNo,String bankName,String depositBank,
			String accountName,String bankAccount,String alipayAccount){
		// The result is delivered to the handler as what == URL_UPDATE_MEMBER_INFO.
		HttpResult httpResult = new HttpResult(BasicInfoActivity.this, handler, "修改个人信息!");
		// Arguments are passed through in the same order; tel carries the phone value.
		httpResult.updateMemberInfo(apiKey, tel, name, cardNo, bankName, depositBank, accountName, bankAccount, alipayAccount);
	}
}
