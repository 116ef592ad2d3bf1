/*
 * Runs a withdrawal to a bank card. onCreateView injects the views, then init shows the balance
 * and prefills the bank fields from preferences. Merchant keys with the "seller_" prefix are used
 * when type is "MERCHANT", and member keys are used otherwise. A confirm tap caches and checks the
 * inputs, then opens a password dialog. The dialog's reply reaches handler, which sends
 * withdrawDeposit, and the server reply comes back to the same handler. setPrice and setType must
 * be called before onCreateView, because init reads price and type only once.
 */
package com.zenralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenralix.entity.BaseEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.lic.R;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;

public class BrankCardFragment extends BaseFragment {

	/**
	 * Holds the most recent withdrawal reply, and is replaced on every URL_WITHDRAW_DEPOSIT
	 * message.
	 */
	private BaseEntity baseEntity = null;

	private Activity activity;
	@ViewInject(R.id.et_brank_name)
	private EditText et_brank_name;
	@ViewInject(R.id.et_opening_bank)
	private EditText et_opening_bank;
	@ViewInject(R.id.et_username)
	private EditText et_username;
	@ViewInject(R.id.et_card_no)
	private EditText et_card_no;
	@ViewInject(R.id.et_roll_out_money)
	private EditText et_roll_out_money;
	@ViewInject(R.id.iv_sure)
	private ImageView iv_sure;

	@ViewInject(R.id.tv_price)
	private TextView tv_price;

	/**
	 * Set in init from the merchant or member preference key, falling back to "0" when nothing is
	 * stored.
	 */
	private String apiKey = "";
	private String bankName = "";
	private String depositBank = "";
	private String accountName = "";
	private String bankAccount = "";
	private String amount = "";

	/**
	 * Balance text shown in tv_price and used as the upper limit for the amount; it is parsed as a
	 * double in onClick.
	 */
	private String price = "";

	/**
	 * Only the exact value "MERCHANT" selects the seller_ preference keys; any other value,
	 * including the default empty string, selects the member keys.
	 */
	private String type = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_brank_card, null);
		// Must run before init, because init writes into the injected EditText and TextView
		// fields.
		ViewUtils.inject(this, view);
		activity = getActivity();

		init();
		return view;
	}
	
	/**
	 * Handles the withdrawal result (URL_WITHDRAW_DEPOSIT) and the password entered in the confirm dialog (WHAT_ALIPAY_PSW).
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HttpConstant.URL_WITHDRAW_DEPOSIT:
					// A null reply skips both the toast and the finish, so the form stays as it
					// was.
					baseEntity = (BaseEntity) msg.obj;
					if (baseEntity != null) {
						showToastShort(baseEntity.getMsg());
						// On failure only the message toast appears and the form stays open, so
						// the user can correct it and tap again.
						if (baseEntity.isSuccess()) {
							PreferencesUtil.addPreferences(activity, "isRefesh", true);
							activity.finish();
						}
					}
					break;
				case Constant.WHAT_ALIPAY_PSW:
					String withdrawalsPassword = (String) msg.obj;
					// The Alipay account is sent empty and the type is fixed at "1" on this
					// bank-card path; the other fields are the values cached by the last confirm
					// tap.
					withdrawDeposit(apiKey,withdrawalsPassword,bankName,depositBank,accountName,bankAccount,"","1",amount);
					break;
			}
		}
	};

	@OnClick({ R.id.iv_sure })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_sure:
				// Fields are trimmed and cached here, because the WHAT_ALIPAY_PSW callback sends these
				// cached values rather than rereading the inputs.
				bankName = et_brank_name.getText().toString().trim();
				depositBank = et_opening_bank.getText().toString().trim();
				accountName = et_username.getText().toString().trim();
				bankAccount = et_card_no.getText().toString().trim();
				amount = et_roll_out_money.getText().toString().trim();

				// Checks run in form order and stop at the first empty field, so each tap shows at
				// most one toast.
				if (StringUtil.isEmpty(bankName)){
					showToastShort("银行名称不能为空！");
					break;
				}
				if (StringUtil.isEmpty(depositBank)){
					showToastShort("开户行不能为空！");
					break;
				}
				if (StringUtil.isEmpty(accountName)){
					showToastShort("户名不能为空！");
					break;
				}
				if (StringUtil.isEmpty(bankAccount)){
					showToastShort("卡号不能为空！");
					break;
				}
				if (StringUtil.isEmpty(amount)){
					showToastShort("转出金额不能为空！");
					break;
				}
				// Compared as doubles: an amount of "100.5" against a price of "80" shows the
				// balance toast and opens no dialog, while an amount equal to the price passes.
				if (Double.parseDouble(amount) > Double.parseDouble(price)){
					showToastShort("余额不足，无法提现！");
					break;
				}

				// The request is sent only after the password dialog replies with what WHAT_ALIPAY_PSW.
				DialogUtil.showPswSetDilog(activity,activity.getResources().getString(R.string.withdraw_dialog), handler, Constant.WHAT_ALIPAY_PSW);
				break;
		}
	}
	
	
	private void init() {
		// price and type are read once here, so changing them with the setters after the view
		// exists does not update the form.
		tv_price.setText(price);
		if(type.equals("MERCHANT")){
			apiKey = PreferencesUtil.getPreferences(activity, "seller_apiKey", "0");
			et_brank_name.setText(PreferencesUtil.getPreferences(getActivity(), "seller_bankName", ""));
			et_opening_bank.setText(PreferencesUtil.getPreferences(getActivity(), "seller_depositBank", ""));
			et_username.setText(PreferencesUtil.getPreferences(getActivity(), "seller_accountName", ""));
			et_card_no.setText(PreferencesUtil.getPreferences(getActivity(), "seller_bankAccount", ""));
		}else{
			apiKey = PreferencesUtil.getPreferences(activity, "apiKey", "0");
			et_brank_name.setText(PreferencesUtil.getPreferences(getActivity(), "bankName", ""));
			et_opening_bank.setText(PreferencesUtil.getPreferences(getActivity(), "depositBank", ""));
			et_username.setText(PreferencesUtil.getPreferences(getActivity(), "accountName", ""));
			et_card_no.setText(PreferencesUtil.getPreferences(getActivity(), "bankAccount", ""));
		}

		// The watcher rewrites the field through setText, which fires onTextChanged again with the
		// corrected text.
		et_roll_out_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// 金额最多保留两位小数，开头的点补零，去掉多余的前导零
				if (s.toString().contains(".")) {
					// Example: for "12.345" the dot is at index 2 and 6 - 1 - 2 = 3 is greater
					// than 2, so the text is cut to index 5, giving "12.34" with the cursor at the
					// end.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						et_roll_out_money.setText(s);
						et_roll_out_money.setSelection(s.length());
					}
				}
				// substring(0) is the whole trimmed text, so only a lone "." matches; it becomes
				// "0." with the cursor after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					et_roll_out_money.setText(s);
					et_roll_out_money.setSelection(2);
				}

				// Example: "05" starts with 0, has length 2 and its second character is not ".",
				// so it is cut back to "0". "0.5" is left unchanged.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						et_roll_out_money.setText(s.subSequence(0, 1));
						et_roll_out_money.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Must be called before onCreateView, since init copies the value into tv_price only once.
	 */
	public void setPrice(String price){
		this.price = price;
	}

	public void setType(String type){
		this.type = type;
	}

	private void withdrawDeposit(String apiKey, String withdrawalsPassword, String bankName, String depositBank, String accountName, String bankAccount,
								 String alipayAccount, String type, String amount) {
		// Each call creates a new HttpResult bound to handler, so its reply is delivered to the
		// same handler that sent the request.
		HttpResult httpResult = new HttpResult(getActivity(), handler, "会员提现！");
		httpResult.withdrawDeposit(apiKey, withdrawalsPassword,bankName,depositBank,accountName,bankAccount,alipayAccount,type,amount);
	}
}
