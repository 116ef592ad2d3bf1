/*
 * Withdraws money to an Alipay account. The host must call setPrice and setType before the view is
 * built, because init reads both in onCreateView. A type of "MERCHANT" loads the seller's apiKey
 * and account from preferences; any other type loads the member's. Pressing confirm checks the
 * inputs and opens a password dialog. The handler then sends the withdrawal request, and on
 * success it saves "isRefesh" and finishes the host activity.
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

public class AlipayFragment extends BaseFragment {
    @ViewInject(R.id.iv_sure)
    private ImageView iv_sure;
    @ViewInject(R.id.et_alipay)
    private EditText et_alipay;
    @ViewInject(R.id.et_roll_out_money)
    private EditText et_roll_out_money;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;

    private Activity activity;
    private BaseEntity baseEntity = null;
    /**
     * Chosen in init based on type, with "0" as the default when nothing is stored.
     */
    private String apiKey = "";
    private String alipayAccount = "";
    private String amount = "";
    /**
     * The available balance, set through setPrice. It must parse as a number when confirm is
     * pressed.
     */
    private String price = "";
    /**
     * Must not be null, because init calls equals on it.
     */
    private String type = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.activity_alipay, null);
	ViewUtils.inject(this, view);
	activity = getActivity();
	init();
	return view;
    }

    @OnClick({ R.id.iv_sure })
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_sure:
	    // Saved in fields because the handler reads them later, when the password arrives.
	    alipayAccount = et_alipay.getText().toString().trim();
	    amount = et_roll_out_money.getText().toString().trim();
	    if (StringUtil.isEmpty(alipayAccount)) {
		showToastShort("支付宝帐号不能为空！");
	    } else if (StringUtil.isEmpty(amount)) {
		showToastShort("转出金额不能为空！");
	    } else if (Double.parseDouble(amount) > Double.parseDouble(price)) {
		showToastShort("余额不足，无法提现！");
	    } else {
		// The withdrawal itself starts only after the password dialog replies to the handler with
		// WHAT_ALIPAY_PSW.
		DialogUtil.showPswSetDilog(activity, activity.getResources()
			.getString(R.string.withdraw_dialog), handler, Constant.WHAT_ALIPAY_PSW);
	    }
	    break;
	default:
	    break;
	}
    }

    private void init() {
	// Shows whatever setPrice stored before the view was created.
	tv_price.setText(price);
	if (type.equals("MERCHANT")) {
	    this.apiKey = PreferencesUtil.getPreferences(activity, "seller_apiKey", "0");
	    et_alipay.setText(PreferencesUtil.getPreferences(getActivity(), "seller_alipayAccount", ""));
	} else {
	    this.apiKey = PreferencesUtil.getPreferences(activity, "apiKey", "0");
	    et_alipay.setText(PreferencesUtil.getPreferences(getActivity(), "alipayAccount", ""));
	}

	et_roll_out_money.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
		// 删除".后面保留2位后面的内容
		if (s.toString().contains(".")) {
		    // For "12.345": 6 - 1 - 2 = 3 > 2, so the text is cut to "12.34". The setText call
		    // runs this listener again, and on "12.34" the result is 2, so nothing more is cut.
		    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
			s = s.toString().subSequence(0,
				s.toString().indexOf(".") + 3);
			et_roll_out_money.setText(s);
			et_roll_out_money.setSelection(s.length());
		    }
		}
		// 如果"."在起始位置,则起始位置自动补0
		if (s.toString().trim().substring(0).equals(".")) {
		    s = "0" + s;
		    et_roll_out_money.setText(s);
		    et_roll_out_money.setSelection(2);
		}
		// 如果起始位置为0,且第二位跟的不是".",则无法后续输入
		if (s.toString().startsWith("0")
			&& s.toString().trim().length() > 1) {
		    // "05" is cut back to "0", while "0." is kept.
		    if (!s.toString().substring(1, 2).equals(".")) {
			et_roll_out_money.setText(s.subSequence(0, 1));
			et_roll_out_money.setSelection(1);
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

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case Constant.WHAT_ALIPAY_PSW:
		String withdrawalsPassword = (String) msg.obj;
		// The bank fields are sent empty, and "2" is sent as the withdrawal type.
		withdrawDeposit(apiKey, withdrawalsPassword, "", "", "", "", alipayAccount, "2", amount);
		break;
	    case HttpConstant.URL_WITHDRAW_DEPOSIT:
		baseEntity = (BaseEntity) msg.obj;
		if (baseEntity != null) {
		    showToastShort(baseEntity.getMsg());
		    if (baseEntity.isSuccess()) {
			// Stored as true before the host activity closes; nothing happens on failure except
			// the toast.
			PreferencesUtil.addPreferences(activity, "isRefesh", true);
			activity.finish();
		    }
		}
		break;
	    default:
		break;
	    }
	}
    };

    /**
     * Must be called before onCreateView, because init copies it into tv_price only once.
     */
    public void setPrice(String price) {
	this.price = price;
    }

    public void setType(String type) {
	this.type = type;
    }

    /**
     * 会员提现
     */
    private void withdrawDeposit(String apiKey, String withdrawalsPassword,
	    String bankName, String depositBank, String accountName,
	    String bankAccount, String alipayAccount, String type, String amount) {
	// A new HttpResult is made for each request; its reply comes back to handler as
	// URL_WITHDRAW_DEPOSIT.
	HttpResult httpResult = new HttpResult(getActivity(), handler, "会员提现！");
	httpResult.withdrawDeposit(apiKey, withdrawalsPassword, bankName,
		depositBank, accountName, bankAccount, alipayAccount, type,
		amount);
    }
}
