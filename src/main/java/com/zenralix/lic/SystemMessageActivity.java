/*
 * Shows a paged list of system messages for either the personal or the seller account, chosen by
 * the TYPE extra and the apiKey it selects. Requests go through HttpResult. Their replies come
 * back through one handler, along with row delete requests and the clear-all confirmation. A
 * successful delete or clear empties both the adapter and messageBeanList, reloads page 1 and sets
 * the isRefesh preference. Tapping a row hands its MessageBean to SystemMessageDetailActivity
 * through a static field, so messageBeanList must stay in the same order as the adapter rows.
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
import com.zenralix.adapter.SystemMessageAdapter;
import com.zenralix.bean.MessageBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.MessageEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.view.swipe.XListView;
import com.zenralix.view.swipe.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
* 系统消息列表
*/
public class SystemMessageActivity extends BaseActivity {

	@AbIocView(id = R.id.system_message_listview, itemClick = "onItemClick")
	private XListView listview;

	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;
	@AbIocView(id = R.id.iv_attention, click = "onClick")
	private ImageView iv_attention;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;

	private SystemMessageAdapter systemMessageAdapter = null;
	/**
	 * The TYPE extra. PERSONAL selects the apiKey preference and any other value selects
	 * seller_apiKey; it is also passed on to the detail screen.
	 */
	private String type = "";
	/**
	 * The last page asked for. onLoadMore raises it, and every reset sets it back to 1.
	 */
	private int pageNumber = 1;
	private String apiKey = "";
	private MessageEntity messageEntity = null; 
	private MessageBean[] messageBeans = null; 
	/**
	 * onItemClick indexes this list by row position, so it is filled and cleared together with the
	 * adapter.
	 */
	private List<MessageBean> messageBeanList = new ArrayList<MessageBean>(); 
	private BaseEntity baseEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_system_message);
		
		type = getIntent().getStringExtra("TYPE");
		if (type.equals("PERSONAL")) {// 我的消息
			apiKey = PreferencesUtil.getPreferences(SystemMessageActivity.this, "apiKey", "");
		} else {// 商户中心消息
			apiKey = PreferencesUtil.getPreferences(SystemMessageActivity.this, "seller_apiKey", "");
		}

		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every start reloads page 1, including return from the detail screen.
		pageNumber = 1;
		messageBeanList.clear();
		systemMessageAdapter.clear();
		getMessageList(apiKey, pageNumber+"");
	}
	
	/**
	 * 有消息时才显示清空按钮
	 */
	private void initView() {
		if (messageBeanList != null && messageBeanList.size() > 0) {
			iv_attention.setVisibility(View.VISIBLE);
		} else {
			iv_attention.setVisibility(View.GONE);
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
		case R.id.iv_attention:
			// The clearing itself happens in case DILOG_SURE of the handler.
			DialogUtil.showDilogBytwoBtn(this, "", handler, "您确定清空系统消息吗？", "否", "是", true);
			break;
		default:
			break;
		}
	}

	private void init() {
		// The title-bar attention icon is reused as the clear button, and initView shows or hides
		// it.
		iv_attention.setImageResource(R.drawable.del_btn);
		tv_title.setText(getResources().getString(R.string.personal_sys_msg));
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		systemMessageAdapter = new SystemMessageAdapter(SystemMessageActivity.this, handler);
		listview.setAdapter(systemMessageAdapter);
		listview.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-down resets to page 1 and empties both lists before fetching again.
				pageNumber = 1;
				messageBeanList.clear();
				systemMessageAdapter.clear();
				getMessageList(apiKey, pageNumber+"");
				// stopRefresh and stopLoadMore run as soon as the request is started, not when its
				// reply is handled.
				listview.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// Each load-more asks for the next page; with pages 1 and 2 shown, it asks for
				// page 3.
				pageNumber ++;
				getMessageList(apiKey, pageNumber+"");
				listview.stopLoadMore();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.WHAT_DEL_MSG: //删除消息
				// obj carries the message id as a String, and the reply comes back as URL_DEL_MSG.
				String id = (String) msg.obj;
				deleteMessage(apiKey, id);
				break;
			case HttpConstant.DILOG_SURE:
				// DILOG_SURE is the confirmation from the clear dialog opened in onClick.
				clearMessage(apiKey);
				break;
			case HttpConstant.URL_GET_MSG: //获取消息列表
				messageEntity = (MessageEntity) msg.obj;
				if (messageEntity != null) {
					if (messageEntity.isSuccess()) {
						messageBeans = messageEntity.getMessages();
						// A null array skips the append, and an empty array appends nothing; in
						// both cases initView still runs below.
						if (messageBeans != null) {
							List<Object> myList = new ArrayList<Object>();
							for (MessageBean alb : messageBeans) {
								messageBeanList.add(alb);
								myList.add(alb);
							}
							systemMessageAdapter.setList(myList, true);
						}
					} else {
						showToast(messageEntity.getMsg());
					}
					// This runs after every non-null reply, success or failure, so the clear
					// button matches the rows now in messageBeanList.
					initView();
				}
				break;
			case HttpConstant.URL_DEL_MSG: //删除消息
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						pageNumber = 1;
						messageBeanList.clear();
						systemMessageAdapter.clear();
						getMessageList(apiKey, pageNumber+"");
						// Stores true under isRefesh after a successful delete; the clear case
						// below does the same.
						PreferencesUtil.addPreferences(SystemMessageActivity.this, "isRefesh", true);
					}
				}
				break;
			case HttpConstant.URL_CLEAR_MSG: //清空消息
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						pageNumber = 1;
						messageBeanList.clear();
						systemMessageAdapter.clear();
						getMessageList(apiKey, pageNumber+"");
						PreferencesUtil.addPreferences(SystemMessageActivity.this, "isRefesh", true);
					}
				}
			// Case URL_CLEAR_MSG has no break and falls into default, which does nothing.
			default:
				break;
			}
		}

	};

	/**
	 * 打开消息详情；position 减一跳过列表头
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// The bean is set on the detail class's static field before startActivity. TYPE is passed
		// on so the detail screen picks the same key.
		SystemMessageDetailActivity.messageBean = messageBeanList.get(position-1);
		startActivity(SystemMessageDetailActivity.class, new String[] {"TYPE"}, new String[] {type});
	}
	
	/**
	 * 获取消息列表
	 * @param apiKey
	 * @param pageNumber 
	 */
	private void getMessageList(String apiKey, String pageNumber) {
		// Each call builds its own HttpResult bound to the shared handler, which receives the
		// reply as URL_GET_MSG.
		HttpResult httpResult = new HttpResult(SystemMessageActivity.this, handler, "获取我的系统消息");
		httpResult.getMessageList(apiKey, pageNumber);
	}
	
	/**
	 * 删除消息
	 * @param apiKey
	 * @param id 
	 */
	private void deleteMessage(String apiKey, String id) {
		HttpResult httpResult = new HttpResult(SystemMessageActivity.this, handler, "删除我的系统消息");
		httpResult.deleteMessage(apiKey, id);
	}
	
	/**
	 * 清空消息
	 * @param apiKey 
	 */
	private void clearMessage(String apiKey) {
		HttpResult httpResult = new HttpResult(SystemMessageActivity.this, handler, "清空我的系统消息");
		httpResult.clearMessage(apiKey);
	}
	
}
