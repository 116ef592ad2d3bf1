/*
 * Lets the user pay an auction deposit, whose amount, auction id and warning text arrive as intent
 * extras. The user picks the stored balance (type "0", the default) or Alipay (type "1").
 * Confirming checks the cached balance for the balance route, then sends submitPublishDeposit
 * through HttpResult, whose reply arrives on the handler. On success the handler sets the
 * "isRefesh" preference, then either starts an Alipay payment with an order number built from the
 * returned bean or, for the balance route, closes the screen. The field type is shared state
 * between the click handler and the reply handler.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.alipay.MyAliPay;
import com.zenralix.entity.BeanEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;

public class DealCashDepositActivity extends BaseActivity {


    @AbIocView(id = R.id.iv_sure_pay, click = "onClick")
    private ImageView iv_sure_pay;

    @AbIocView(id = R.id.iv_back, click = "onClick")
    private ImageView iv_back;

    @AbIocView(id = R.id.iv_home, click = "onClick")
    private ImageView iv_home;

    @AbIocView(id = R.id.iv_alipay)
    private ImageView iv_alipay;

    @AbIocView(id = R.id.iv_balance)
    private ImageView iv_balance;

    @AbIocView(id = R.id.tv_title)
    private TextView tv_title;

    @AbIocView(id = R.id.ll_balance, click = "onClick")
    private LinearLayout ll_balance;

    @AbIocView(id = R.id.ll_alipay, click = "onClick")
    private LinearLayout ll_alipay;

    @AbIocView(id = R.id.iv_attention)
    private ImageView iv_attention;

    @AbIocView(id = R.id.tv_cash_deposit)
    private TextView tv_cash_deposit;

    @AbIocView(id = R.id.tv_warn)
    private TextView tv_warn;

    @AbIocView(id = R.id.tv_balance)
    private TextView tv_balance;

    private String apiKey = "";
    private String deposit = "";
    private String auctionId = "";
    /**
     * Payment route, "0" for balance and "1" for Alipay. It is read both by the confirm check and
     * by the reply handler. The initial "0" matches the balance option that init marks.
     */
    private String type = "0";
    private String msg = "";
    private BeanEntity beanEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().add(this);
        setContentView(R.layout.activity_deal_cash_deposit);

        // DEPOSIT is shown as text in init and also parsed as a number on confirm, so it must hold
        // a numeric string.
        deposit = getIntent().getStringExtra("DEPOSIT");
        auctionId = getIntent().getStringExtra("SN");
        msg = getIntent().getStringExtra("MSG");

        apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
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
            case R.id.iv_sure_pay:
                String balance = PreferencesUtil.getPreferences(this, "balance", "0");
                // A negative remainder means the balance cannot cover the deposit. For example, balance
                // "50" and deposit "80" give -30. Both values are strings and must parse as
                // numbers.
                double remaining = Double.parseDouble(balance) - Double.parseDouble(deposit);
                // Only the balance route is checked here. With type "1" the request goes out
                // whatever the cached balance is.
                if (type.equals("0") && remaining < 0) {
                    showToast("余额不足，无法提交保证金");
                    return;
                }
                submitPublishDeposit(apiKey, deposit, auctionId, type);
                break;
            case R.id.ll_alipay:
                // Choosing Alipay swaps the check marks and hides the balance line that setBalance
                // showed.
                type = "1";
                iv_alipay.setImageResource(R.drawable.check);
                iv_balance.setImageResource(R.drawable.radio_selector);
                tv_balance.setVisibility(View.GONE);
                break;
            case R.id.ll_balance:
                type = "0";
                // setBalance only redraws the option, so type is set on the line above.
                setBalance();
                break;
            default:
                break;
        }

    }

    /**
     * Builds a fresh MyAliPay and sets its type before doPay, which receives this activity, the
     * subject, the body, the price string and the order number.
     */
    private void goForPay(String subject, String body, String price, String outTradeNo, String type) {
        MyAliPay alipay = MyAliPay.newInstance();
        alipay.setType(type);
        alipay.doPay(this, subject, body, price, outTradeNo);
    }

    /**
     * Marks the balance option and shows the cached "balance" preference, which defaults to "0".
     * The Alipay mark is cleared last. type is left unchanged, so callers must set it.
     */
    private void setBalance() {
        iv_balance.setImageResource(R.drawable.check);
        tv_balance.setVisibility(View.VISIBLE);
        String balance = PreferencesUtil.getPreferences(this, "balance", "0");
        tv_balance.setText("可用余额" + balance + "元");
        iv_alipay.setImageResource(R.drawable.radio_selector);
    }

    /**
     * Fills the views from the intent extras and ends with setBalance, so the screen opens with
     * the balance route selected.
     */
    private void init() {
        tv_warn.setText(msg);
        tv_title.setText(getResources().getString(R.string.auction_deal_cash_deposits));
        iv_attention.setVisibility(View.GONE);
        tv_cash_deposit.setText("￥" + deposit);
        setBalance();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // URL_SUBMIT_PUBLISH_DEPOSIT is the reply to submitPublishDeposit. The server message is shown whether or
                // not the call succeeded.
                case HttpConstant.URL_SUBMIT_PUBLISH_DEPOSIT:
                    beanEntity = (BeanEntity) msg.obj;
                    if (beanEntity != null) {
                        showToast(beanEntity.getMsg());
                        if (beanEntity.isSuccess()) {
                            PreferencesUtil.addPreferences(DealCashDepositActivity.this, "isRefesh", true);
                            // type is read when the reply arrives, so a route switch made while
                            // the request is pending decides between paying and closing.
                            if (type.equals("1")) {
                                goForPay("利川发布拍卖保证金 " + deposit + " x1",
                                        "利川发布拍卖保证金 " + deposit + " x1",
                                        deposit, "BZ_" + beanEntity.getBean(),
                                        "DEALCASH");
                            } else {
                                finish();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Creates a new HttpResult for each submit, bound to this activity's handler and a label
     * string. The handler receives the reply as URL_SUBMIT_PUBLISH_DEPOSIT.
     */
    private void submitPublishDeposit(String apiKey, String deposit, String auctionId, String payType) {
        HttpResult httpResult = new HttpResult(this, handler, "发布拍卖交保证金");
        httpResult.submitPublishDeposit(apiKey, deposit, auctionId, payType);
    }
}
