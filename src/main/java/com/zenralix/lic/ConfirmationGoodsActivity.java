/*
 * Shows a QR code image for confirming receipt of goods. onCreate reads the "SN" and "TYPE"
 * extras: TYPE "ORDER" requests the order's code, and any other value requests an auction code
 * using the saved apiKey. Both replies come back on handler and are handled the same way, putting
 * the image into ic_scan_img or showing the server message.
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
import com.zenralix.entity.BeanEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.ImageLoaderUtil;
import com.zenralix.util.PreferencesUtil;

/**
 * 确认收货码界面
 */
public class ConfirmationGoodsActivity extends BaseActivity {

	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.ic_scan_img)
	private ImageView ic_scan_img;

	private String type = "";
	private String sn = "";
	private String apiKey = "";
	/**
	 * Holds the latest reply from either request. Both handler cases write it.
	 */
	private BeanEntity beanEntity = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Codes URL_ORDER_QRCODE and URL_GET_AUCTION_QRCODE are handled the same way. On success the bean is passed to
		// ImageLoaderUtil as the image source for ic_scan_img. Otherwise the server message is
		// shown.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_ORDER_QRCODE:
				beanEntity = (BeanEntity) msg.obj;
				if (beanEntity != null) {
					if (beanEntity.isSuccess()) {
						ImageLoaderUtil.display(ConfirmationGoodsActivity.this, beanEntity.getBean(), ic_scan_img);
					} else {
						showToast(beanEntity.getMsg());
					}
				}
				break;
			case HttpConstant.URL_GET_AUCTION_QRCODE:
				beanEntity = (BeanEntity) msg.obj;
				if (beanEntity != null) {
					if (beanEntity.isSuccess()) {
						ImageLoaderUtil.display(ConfirmationGoodsActivity.this, beanEntity.getBean(), ic_scan_img);
					} else {
						showToast(beanEntity.getMsg());
					}
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_confirmation_goods);
		sn = getIntent().getStringExtra("SN");
		type = getIntent().getStringExtra("TYPE");
		// Read once here. Only the auction request sends it; the order request sends just the SN.
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		// Only the exact text "ORDER" picks the order request. Any other TYPE sends SN to the
		// auction request as the auction id.
		if (type.equals("ORDER")) {
			getOrderQecode(sn);
		} else {
			getAuctionQrCode(apiKey, sn);
		}
		// init only sets the title and hides the attention icon, so it does not depend on the
		// reply.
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
		default:
			break;
		}
	}

	private void init() {
		iv_attention.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.order_confirmation_goods_title));
	}

	// ------------------------------网络请求------------------------------------------------------

	private void getOrderQecode(String sn) {
		HttpResult httpResult = new HttpResult(this, handler, "获取订单二维码");
		httpResult.getOrderQecode(sn);
	}

	private void getAuctionQrCode(String apiKey, String auctionId) {
		HttpResult httpResult = new HttpResult(this, handler, "获取拍卖二维码");
		httpResult.getAuctionQrCode(apiKey, auctionId);
	}
}
