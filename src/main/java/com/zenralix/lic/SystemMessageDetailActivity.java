/*
 * Displays one system message and reports it as viewed. The message comes from the static
 * messageBean, which the list screen sets before starting this one. TYPE chooses between the
 * personal and seller keys, both for the request and for where the returned count is stored. When
 * messageBean is null, the text fields stay unset and no request is sent.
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
import com.zenralix.bean.MessageBean;
import com.zenralix.entity.BeanEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;

/**
* 系统消息详情
*/
public class SystemMessageDetailActivity extends BaseActivity {

	@AbIocView(id = R.id.tv_head)
	private TextView tv_head;
	@AbIocView(id = R.id.tv_date)
	private TextView tv_date;
	@AbIocView(id = R.id.tv_content)
	private TextView tv_content;
	
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;
	@AbIocView(id = R.id.iv_attention, click = "onClick")
	private ImageView iv_attention;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;

	private String apiKey = "";
	private String type = "";
	/**
	 * Static so that the list screen can set it before startActivity; init reads it once.
	 */
	public static MessageBean messageBean = null;
	private BeanEntity beanEntity = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_system_message_detail);

		type = getIntent().getStringExtra("TYPE");
		if (type.equals("PERSONAL")) {// 我的消息
			apiKey = PreferencesUtil.getPreferences(SystemMessageDetailActivity.this, "apiKey", "");
		} else {// 商户中心消息
			apiKey = PreferencesUtil.getPreferences(SystemMessageDetailActivity.this, "seller_apiKey", "");
		}
		
		init();
	}

	private void init() {
		// The attention icon has no use on this screen.
		iv_attention.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.personal_sys_msg_detail));
		if (messageBean != null) {
			tv_head.setText(messageBean.getTitle());
			tv_date.setText(messageBean.getCreateDate());
			tv_content.setText(messageBean.getContent());
			// The id is turned into a String by concatenation, and the reply comes back as
			// URL_VIEW_MSG.
			viewMessage(apiKey,messageBean.getId()+"");
		}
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


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_VIEW_MSG: //更新消息阅读数量
				beanEntity = (BeanEntity) msg.obj;
				// Only a successful reply updates the stored count, and it uses the key that
				// matches the TYPE chosen in onCreate.
				if (beanEntity != null && beanEntity.isSuccess()) {
					if (type.equals("PERSONAL")) {// 我的消息
						PreferencesUtil.addPreferences(SystemMessageDetailActivity.this, "readMessageCount", beanEntity.getCount());
					} else {// 商户中心消息
						PreferencesUtil.addPreferences(SystemMessageDetailActivity.this, "seller_readMessageCount", beanEntity.getCount());
					}
				}
			default:
				break;
			}
		}

	};

	
	/**
	 * 更新消息阅读数量
	 * @param apiKey
	 * @param messageId 
	 */
	private void viewMessage(String apiKey, String messageId) {
		// null is passed as the label argument of HttpResult.
		HttpResult httpResult = new HttpResult(SystemMessageDetailActivity.this, handler, null);
		httpResult.viewMessage(apiKey, messageId);
	}

}
