/*
 * Shows a paged list of feedback entries with pull-to-refresh and load-more. Each onStart resets
 * to page 1 and fetches again, so the list reloads whenever the screen comes back into view. Pages
 * are requested through getFeedbacks. The handler adds each page both to feedbackBeanList, which
 * item clicks index into, and to the adapter. The listener and the handler share isLoad and
 * pageNumber, and these keep page requests to one at a time. Tapping an entry opens its detail
 * with SN and TYPE, and the top-right button opens the feedback form with the same TYPE.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.zenralix.adapter.FeedBackAdapter;
import com.zenralix.bean.FeedbackBean;
import com.zenralix.entity.FeedbackEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedBackListActivity extends BaseActivity {

    @AbIocView(id = R.id.lv_orders)
    private AbPullListView lv_orders;

    @AbIocView(id = R.id.iv_back, click = "onClick")
    private ImageView iv_back;

    @AbIocView(id = R.id.iv_home, click = "onClick")
    private ImageView iv_home;

    @AbIocView(id = R.id.iv_attention, click = "onClick")
    private ImageView iv_attention;

    @AbIocView(id = R.id.tv_title)
    private TextView tv_title;

    private FeedBackAdapter feedBackAdapter = null;

    private String type = "";
    /**
     * Page last requested, starting at 1. It is raised by load-more and lowered again when a page
     * beyond the first fails.
     */
    private int pageNumber = 1;
    private String apiKey = "";

    private FeedbackEntity feedbackEntity = null;
    private FeedbackBean[] feedbackBeans = null;

    /**
     * Mirrors the entries given to the adapter, in the same order, so a clicked position can be
     * mapped back to its bean. It is cleared together with the adapter on every reset.
     */
    private List<FeedbackBean> feedbackBeanList = new ArrayList<FeedbackBean>();
    /**
     * true when no page request is pending. Refresh and load-more run only while it is true.
     */
    private boolean isLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().add(this);
        setContentView(R.layout.activity_my_order);

        type = getIntent().getStringExtra("TYPE");
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        pageNumber = 1;
        feedbackBeanList.clear();
        // feedBackAdapter is created in init during onCreate, and onStart relies on that having
        // already happened.
        feedBackAdapter.clear();
        // The key is read again on each start rather than once, so a key stored while this screen
        // was hidden is picked up.
        if (type.equals("MERCHANT")) {
            apiKey = PreferencesUtil.getPreferences(this, "seller_apiKey", "");
        } else apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");

        // isLoad stays closed until this page's reply, so no refresh or load-more overlaps it.
        isLoad = false;
        getFeedbacks(apiKey, pageNumber + "");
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
                // Passes the same TYPE on, so the form submits with the same account key as this
                // list.
                startActivity(FeedBackActivity.class, new String[]{"TYPE"}, new String[]{type});
                break;
            default:
                break;
        }

    }

    private void init() {
        iv_attention.setImageResource(R.drawable.feedback_add_logo);
        tv_title.setText(getResources().getString(R.string.personal_feedback));

        lv_orders.setPullRefreshEnable(true);
        // Both gestures are enabled. The isLoad check inside the listener keeps them from
        // overlapping.
        lv_orders.setPullLoadEnable(true);

        lv_orders.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        lv_orders.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

        feedBackAdapter = new FeedBackAdapter(this);
        lv_orders.setAdapter(feedBackAdapter);
        lv_orders.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh waits, like a load-more, until the pending page request has its reply.
                if (isLoad) {
                    isLoad = false;
                    pageNumber = 1;
                    feedbackBeanList.clear();
                    feedBackAdapter.clear();
                    getFeedbacks(apiKey, pageNumber + "");
                }
                // Called even when isLoad blocked the request, so the pull gesture ends either
                // way.
                lv_orders.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // isLoad blocks a second page request while one is pending. The handler resets it
                // when reply URL_GET_FEEDBACK arrives, and takes pageNumber back if that page fails.
                if (isLoad) {
                    isLoad = false;
                    pageNumber++;
                    getFeedbacks(apiKey, pageNumber + "");
                }
                // As with refresh, the footer is stopped even when no request was sent.
                lv_orders.stopLoadMore();
            }
        });

        lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the pull header row first, so the first entry arrives as 1 and
                // maps to index 0.
                startActivity(FeedBackDetailActivity.class, new String[]{"SN", "TYPE"}, new String[]{feedbackBeanList.get(position - 1).getSn() + "", type});
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A request that got no reply comes back without an entity and is handled as a failed URL_GET_FEEDBACK.
                case HttpConstant.NET_CONN_ERROR:
                case HttpConstant.URL_GET_FEEDBACK:
                    feedbackEntity = (FeedbackEntity) msg.obj;
                    if (feedbackEntity != null) {
                        if (feedbackEntity.isSuccess()) {
                            feedbackBeans = feedbackEntity.getAppFeedbacks();

                            if (feedbackBeans != null) {
                                // The adapter takes a List of Object, so the page is copied into
                                // this list while feedbackBeanList keeps the typed beans.
                                ArrayList<Object> myList = new ArrayList<Object>();
                                for (FeedbackBean feedbackBean : feedbackBeans) {
                                    feedbackBeanList.add(feedbackBean);
                                    myList.add(feedbackBean);
                                }
                                feedBackAdapter.setList(myList, true);
                            }
                        } else {
                            // A failed page shows the server's message. A null entity, as in
                            // NET_CONN_ERROR, shows nothing here.
                            showToast(feedbackEntity.getMsg());
                        }
                    }
                    // A page that did not arrive is asked for again by the next load-more.
                    if ((feedbackEntity == null || !feedbackEntity.isSuccess()) && pageNumber > 1) {
                        // For example, a load-more raises pageNumber from 2 to 3. If page 3 fails,
                        // it drops back to 2, and the next load-more asks for 3 again. A failed
                        // page 1 stays at 1.
                        pageNumber--;
                    }
                    // Reset on every URL_GET_FEEDBACK reply, success or failure, so load-more can run again.
                    isLoad = true;
                    break;
            }
        }
    };

    /**
     * @param apiKey     登录口令
     * @param pageNumber 页码
     */
    private void getFeedbacks(String apiKey, String pageNumber) {
        // Passes null where the other requests in this document pass a label string. The handler
        // receives the reply as URL_GET_FEEDBACK.
        HttpResult httpResult = new HttpResult(this, handler, null);
        httpResult.getFeedbacks(apiKey, pageNumber);
    }
}
