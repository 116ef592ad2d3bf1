/*
 * Uses the same Alipay withdrawal layout, but pressing confirm only shows a one-button notice that
 * the request is under review. The account and amount fields are never read, and no request is
 * sent. The handler handles no messages.
 */
package com.zenralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenralix.http.HttpConstant;
import com.zenralix.lic.R;
import com.zenralix.util.DialogUtil;

public class AlipayMerchantFragment extends Fragment {
    @ViewInject(R.id.iv_sure)
    private ImageView iv_sure;
    @ViewInject(R.id.et_alipay)
    private EditText et_alipay;
    @ViewInject(R.id.et_roll_out_money)
    private EditText et_roll_out_money;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;

    /**
     * Set in onCreateView and used as the dialog's context.
     */
    private Activity actvity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.activity_alipay, null);
	ViewUtils.inject(this, view);
	actvity = getActivity();
	return view;
    }

    @OnClick({ R.id.iv_sure })
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_sure:
	    // Code DILOG_SURE goes back to the handler, which handles no messages, so closing the dialog does
	    // nothing more.
	    DialogUtil.showDilogByOneBtn(actvity, handler, "您的请求正在审核中!",
		    "确定", HttpConstant.DILOG_SURE);
	    break;
	default:
	    break;
	}
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    // The only case is default, so every message the dialog sends back is ignored.
	    switch (msg.what) {
	    default:
		break;
	    }
	}
    };
}
