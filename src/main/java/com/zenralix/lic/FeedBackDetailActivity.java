/*
 * Shows one feedback entry, chosen by the SN extra, together with its replies, and lets the user
 * delete it. onCreate picks the key by TYPE and requests the detail, and the handler fills the
 * content, the date and the reply list. The delete button opens a two-button dialog. Confirming it
 * posts DILOG_SURE to the same handler, which sends delFeedback, and a confirmed deletion closes
 * the screen. The apiKey and sn set in onCreate are used by both requests.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.ReplyAdapter;
import com.zenralix.bean.FeedbackDetailBean;
import com.zenralix.bean.ReplyBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.FeedbackDetailEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.view.ListViewForScrollView;

public class FeedBackDetailActivity extends BaseActivity {

    @AbIocView(id = R.id.tv_content)
    private TextView tv_content;

    @AbIocView(id = R.id.tv_date)
    private TextView tv_date;

    @AbIocView(id = R.id.lv_replay)
    private ListViewForScrollView lv_replay;

    @AbIocView(id = R.id.iv_back, click = "onClick")
    private ImageView iv_back;

    @AbIocView(id = R.id.iv_home, click = "onClick")
    private ImageView iv_home;

    @AbIocView(id = R.id.iv_attention, click = "onClick")
    private ImageView iv_attention;

    @AbIocView(id = R.id.tv_title)
    private TextView tv_title;

    private ReplyAdapter replyAdapter = null;

    private FeedbackDetailEntity feedbackDetailEntity = null;
    private FeedbackDetailBean feedbackDetailBean = null;
    /**
     * Reply array from the last detail reply. It is handed to the adapter as is and may be null if
     * the server sent none.
     */
    private ReplyBean[] appReplys = null;
    private String apiKey = "";
    private String sn = "";
    private BaseEntity baseEntity = null;
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().add(this);
        setContentView(R.layout.activity_feedback_detail);

        sn = getIntent().getStringExtra("SN");
        type = getIntent().getStringExtra("TYPE");
        // Only "MERCHANT" selects "seller_apiKey". Any other TYPE uses "apiKey". This must match
        // the TYPE the list screen used, so that the same account reads and deletes the entry.
        if (type.equals("MERCHANT")) {
            apiKey = PreferencesUtil.getPreferences(this, "seller_apiKey", "");
        } else apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");

        // The fetch uses the key chosen just above. Its reply fills the views under case URL_GET_FEEDBACK_DETAIL.
        getFeedbackDetail(apiKey, sn);

        // init only sets static views. The detail reply is handled on the handler after onCreate
        // returns, so it cannot be overwritten by init.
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
                // This handler and sn are passed to the dialog. Deletion starts only when message
                // DILOG_SURE reaches the handler.
                DialogUtil.showDilogBytwoBtn(this, sn, handler, "确定删除该意见反馈?", "取消", "确定", true);
                break;
            default:
                break;
        }

    }

    private void init() {
        // The shared top-right button is turned into the delete button. Its click goes to the
        // iv_attention case in onClick.
        iv_attention.setImageResource(R.drawable.del_btn);
        tv_title.setText(getResources().getString(R.string.personal_feedback));
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // URL_GET_FEEDBACK_DETAIL is the detail reply. Views are filled only when the call succeeds and a
                // detail bean is present. The reply array is handed to the adapter as returned.
                case HttpConstant.URL_GET_FEEDBACK_DETAIL:
                    feedbackDetailEntity = (FeedbackDetailEntity) msg.obj;
                    if (feedbackDetailEntity != null){
                        if(feedbackDetailEntity.isSuccess()) {
                            feedbackDetailBean = feedbackDetailEntity.getAppFeedbackDetail();
                            if (feedbackDetailBean != null) {
                                tv_content.setText(feedbackDetailBean.getContent());
                                tv_date.setText(feedbackDetailBean.getCreateDate());
                                appReplys = feedbackDetailBean.getAppReplys();
                                // A new adapter is built for each detail reply and replaces any
                                // earlier one.
                                replyAdapter = new ReplyAdapter(FeedBackDetailActivity.this, appReplys);
                                lv_replay.setAdapter(replyAdapter);
                            }
                        }
                    }
                    break;
                // URL_DEL_FEEDBACK is the delete reply. The screen closes only if the server confirms the
                // deletion.
                case HttpConstant.URL_DEL_FEEDBACK:
                    baseEntity = (BaseEntity) msg.obj;
                    if (baseEntity != null) {
                        showToast(baseEntity.getMsg());
                        if (baseEntity.isSuccess()) {
                            finish();
                        }
                    }
                    break;
                // DILOG_SURE is the only path that calls delFeedback.
                case HttpConstant.DILOG_SURE:
                    delFeedback(apiKey, sn);
                    break;
            }
        }
    };

    /**
     * Creates a new HttpResult bound to this handler and a label. The reply comes back as
     * URL_GET_FEEDBACK_DETAIL.
     */
    private void getFeedbackDetail(String apiKey,String sn) {
        HttpResult httpResult = new HttpResult(this, handler, "获取意见反馈详情！");
        httpResult.getFeedbackDetail(apiKey, sn);
    }

    /**
     * Sends the delete for the same sn that was loaded. The reply comes back as URL_DEL_FEEDBACK.
     */
    private void delFeedback(String apiKey, String sn) {
        HttpResult httpResult = new HttpResult(this, handler, "删除意见反馈！");
        httpResult.delFeedback(apiKey, sn);
    }
}
