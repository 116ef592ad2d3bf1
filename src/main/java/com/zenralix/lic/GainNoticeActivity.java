/*
 * Shows one of two agreement texts, chosen by the "TYPE" intent extra. "GAIN" requests agreement
 * "1", sets the gain title and opens MerchantPublishActivity on agree. Any other value requests
 * agreement "0", sets the auction title and opens MyAuctionCategoryActivity. The request is sent
 * from onCreate, and its reply, handled on this screen's handler, loads the agreement's HTML
 * content into the WebView.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.AgreementBean;
import com.zenralix.entity.AgreementEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;

public class GainNoticeActivity extends BaseActivity {

	// Top
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;

	@AbIocView(id = R.id.wv_notice)
	private WebView wv_notice;
	@AbIocView(click = "onClick", id = R.id.tv_agree)
	private TextView tv_agree;

	private AgreementEntity agreementEntity = null;
	private AgreementBean agreementBean = null;
	/**
	 * Set once from the intent; onCreate, init and onClick all branch on whether it equals "GAIN".
	 */
	private String type = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_GET_AGREEMENT:
				agreementEntity = (AgreementEntity) msg.obj;
				// A null or failed reply leaves the WebView empty and shows no message.
				if (agreementEntity != null && agreementEntity.isSuccess()) {
					agreementBean = agreementEntity.getAppAgreement();

					if (agreementBean != null) {
						// The content is loaded as an HTML string with a null encoding argument,
						// and the charset is declared in the MIME type.
						wv_notice.loadData(agreementBean.getContent(),
								"text/html;charset=utf-8", null);
						wv_notice.setBackgroundColor(getResources().getColor(
								R.color.transparent));

						WebSettings ws = wv_notice.getSettings();
						ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						// setLayerType exists only from API 11, so older devices skip the software
						// layer.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							wv_notice.setLayerType(View.LAYER_TYPE_SOFTWARE,
									null);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_gain_notice);

		type = getIntent().getStringExtra("TYPE");

		// The request goes out before init, but its reply is handled later on the handler, so the
		// title is already set when the content arrives.
		if (type.equals("GAIN")) {
			// 获取协助商家入驻
			getAgreement("1", "获取协助商家入驻协议");
		} else {
			// 获取拍卖协议
			getAgreement("0", "获取拍卖协议");
		}
		init();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_agree:
			// The agree button leads to the screen that matches the agreement type shown.
			if (type.equals("GAIN")) {
				Intent intent = new Intent(this, MerchantPublishActivity.class);
				startActivity(intent);
			} else {
				startActivity(MyAuctionCategoryActivity.class);
			}
			break;
		}
	}

	private void init() {
		if (type.equals("GAIN")) {
			// 协助商家入驻
			tv_title.setText(getResources().getString(R.string.gain_title));
		} else {
			// 拍卖
			tv_title.setText(getResources().getString(R.string.auction_gain));
		}
		iv_attention.setVisibility(View.GONE);
		iv_home.setVisibility(View.GONE);
	}

	/**
	 * The first argument chooses which agreement to fetch; msg is passed to HttpResult as its
	 * label.
	 */
	private void getAgreement(String agreementMoldEnum, String msg) {
		HttpResult httpResult = new HttpResult(GainNoticeActivity.this,
				handler, msg);
		httpResult.getAgreement(agreementMoldEnum);
	}

}
