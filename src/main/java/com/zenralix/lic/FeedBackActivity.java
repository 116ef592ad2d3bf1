/*
 * Collects a feedback text and an optional email address and submits them through
 * HttpResult.addFeedback, whose reply arrives on the handler. The TYPE extra decides which stored
 * key is sent. "MERCHANT" uses "seller_apiKey", and any other value uses "apiKey". Input is
 * checked in onClick before any request goes out.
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

public class FeedBackActivity extends BaseActivity {


    @AbIocView(id = R.id.iv_sure, click = "onClick")
    private ImageView iv_sure;

    @AbIocView(id = R.id.iv_back, click = "onClick")
    private ImageView iv_back;

    @AbIocView(id = R.id.iv_home, click = "onClick")
    private ImageView iv_home;

    @AbIocView(id = R.id.iv_attention, click = "onClick")
    private ImageView iv_attention;

    @AbIocView(id = R.id.tv_title)
    private TextView tv_title;

    @AbIocView(id = R.id.et_contnt)
    private EditText et_contnt;

    @AbIocView(id = R.id.et_mailbox)
    private EditText et_mailbox;

    private String apiKey = "";
    private String content = "";
    private String mailbox = "";
    private String type = "";

    private BaseEntity baseEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().add(this);
        setContentView(R.layout.activity_feedback);

        type = getIntent().getStringExtra("TYPE");
        // Only the exact string "MERCHANT" selects the seller key. Every other TYPE falls through
        // to the ordinary user key.
        if (type.equals("MERCHANT")) {
            apiKey = PreferencesUtil.getPreferences(this, "seller_apiKey", "");
        } else apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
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
            case R.id.iv_sure:
                content = et_contnt.getText().toString();
                mailbox = et_mailbox.getText().toString();
                // Empty content stops the submit with a toast, and no request is sent.
                if (StringUtil.isEmpty(content)) {
                    showToast("反馈内容不能为空！");
                    return;
                }
                // The email field is optional. It is format-checked only when it is not empty, so
                // a blank mailbox passes and goes out as an empty string.
                if (!StringUtil.isEmpty(mailbox) && !StringUtil.isEmail(mailbox)) {
                    showToast("邮箱格式错误！");
                    return;
                }
                // The texts are sent exactly as typed, with no trimming.
                addFeedback(apiKey, content, mailbox);
                break;
            default:
                break;
        }

    }

    /**
     * Sets the title and hides iv_attention. onClick has no case for iv_attention, so the click
     * wiring on it does nothing.
     */
    private void init() {
        tv_title.setText(getResources().getString(R.string.personal_feedback));
        iv_attention.setVisibility(View.GONE);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // URL_ADD_FEEDBACK is the reply to addFeedback. The message is shown either way, and the screen
                // closes only on success.
                case HttpConstant.URL_ADD_FEEDBACK:
                    baseEntity = (BaseEntity) msg.obj;
                    if (baseEntity != null) {
                        showToast(baseEntity.getMsg());
                        if (baseEntity.isSuccess()) {
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Creates a new HttpResult for each submit, bound to this handler and a label string. The
     * reply comes back as URL_ADD_FEEDBACK.
     */
    private void addFeedback(String apiKey, String content, String mailbox) {
        HttpResult httpResult = new HttpResult(this, handler, "提交意见反馈！");
        httpResult.addFeedback(apiKey, content, mailbox);
    }
}
