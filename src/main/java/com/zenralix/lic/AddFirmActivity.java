/*
 * Shows the user's firms in a paged pull-to-refresh list and returns the one picked by broadcast.
 * Page requests go through HttpResult, and their replies come back on handler. The handler appends
 * each page to both the adapter and nearMemberBeanList, so a tapped row indexes both. A tap stores
 * the chosen bean, and the confirm button broadcasts its details and closes. isLoad lets only one
 * load-more request be pending, and refresh restarts at page 1 with both lists cleared.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.zenralix.adapter.AddFirmAdapter;
import com.zenralix.bean.NearMemberBean;
import com.zenralix.entity.NearMemberEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加企业页面
 */
public class AddFirmActivity extends BaseActivity {

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;

	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;

	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;

	@AbIocView(click = "onClick", id = R.id.iv_sure)
	private ImageView iv_sure;

	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;

	// 企业列表
	@AbIocView(id = R.id.lv_firm)
	private AbPullListView lv_firm;

	/**
	 * Read from the "apiKey" preference; empty when nothing is stored.
	 */
	private String apiKey = "";

	// 页码
	private int pageNumber = 1;

	private AddFirmAdapter addFirmAdapter = null;

	private NearMemberEntity nearMemberEntity = null;

	private NearMemberBean[] nearMemberBeans = null;

	/**
	 * Every bean shown, in adapter order. onItemClick maps a row to its bean through this list, so
	 * it must be cleared whenever the adapter is.
	 */
	private List<NearMemberBean> nearMemberBeanList = new ArrayList<NearMemberBean>();

	/**
	 * Null until a row is tapped; the confirm button does nothing while it is null.
	 */
	private NearMemberBean nearMemberBean = null;

	// 是否请求服务器，即刷新数据
	private boolean isLoad = true;

	// 根据调用的方法进行管理的Handler
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_MY_FIRM: // 获取我的企业
				nearMemberEntity = (NearMemberEntity) msg.obj;
				if (nearMemberEntity != null) {
					if (nearMemberEntity.isSuccess()) {
						nearMemberBeans = nearMemberEntity.getAppNearMembers();
						if (nearMemberBeans != null
								&& nearMemberBeans.length > 0) {
							ArrayList<Object> myList = new ArrayList<Object>();
							// Both lists grow in the same order. An empty or missing page adds
							// nothing and leaves the existing rows unchanged.
							for (NearMemberBean nearMemberBean : nearMemberBeans) {
								nearMemberBeanList.add(nearMemberBean);
								myList.add(nearMemberBean);
							}
							addFirmAdapter.setList(myList, true);
						}
					} else {
						// A failed reply shows the server's message and keeps the rows already
						// loaded.
						showToast(nearMemberEntity.getMsg());
					}
				}

				// Re-armed after every URL_MY_FIRM reply, even a null or failed one, so another
				// load-more can be sent.
				isLoad = true;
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
		setContentView(R.layout.activity_add_firm);

		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");

		// The first page is requested before init() builds addFirmAdapter. The handler's case URL_MY_FIRM
		// relies on the adapter being set by the time the reply arrives.
		getMySellers(apiKey, pageNumber + "");

		init();
	}

	/**
	 * 按钮的监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sure: // 完成
			if (nearMemberBean == null) {
				break;
			}
			// Sends the firm's sn as ID, with its image, name and introduction, under action
			// active_auction_product with FLAG ADD_FIRM, so a receiver for that action gets the
			// choice.
			sendBroadcast(new Intent("active_auction_product")
					.putExtra("FLAG", "ADD_FIRM")
					.putExtra("ID", nearMemberBean.getSn())
					.putExtra("IMAGE", nearMemberBean.getImage())
					.putExtra("NAME", nearMemberBean.getName())
					.putExtra("DESCRIBE", nearMemberBean.getIntroduction()));
			finish();
			break;
		case R.id.iv_back: // 返回的按钮
			finish();
			break;
		case R.id.iv_home: // 返回首页
			startActivity(HomeActivity.class);
			break;
		}
	}

	/**
	 * 页面初始化
	 */
	private void init() {
		tv_title
				.setText(getResources().getString(R.string.auction_add_firm_title));
		iv_attention.setVisibility(View.GONE);
		lv_firm.setPullRefreshEnable(true);
		lv_firm.setPullLoadEnable(true);
		lv_firm.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		lv_firm.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		addFirmAdapter = new AddFirmAdapter(this);
		lv_firm.setAdapter(addFirmAdapter);
		lv_firm.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 and empties both lists before asking, so positions
				// stay aligned; it does not check isLoad.
				pageNumber = 1;

				nearMemberBeanList.clear();

				addFirmAdapter.clear();

				getMySellers(apiKey, pageNumber + "");

				// The header is stopped at once, not when the reply arrives.
				lv_firm.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// Example: after page 1, a pull sets isLoad false and asks for page 2. A second
				// pull before that reply only stops the footer, until the handler re-arms isLoad.
				if (isLoad) {
					isLoad = false;
					pageNumber++;
					getMySellers(apiKey, pageNumber + "");
				}

				lv_firm.stopLoadMore();
			}
		});

		lv_firm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带有下拉头部，位置需减一
				nearMemberBean = nearMemberBeanList.get(position - 1);
				// Uses the same header-adjusted index, so tapping position 1 selects row 0 in both
				// the adapter and nearMemberBeanList.
				addFirmAdapter.checkOneToAll(position - 1);
			}

		});
	}

	/**
	 * 获取我的企业
	 * 
	 * @param apiKey
	 *            用户Key
	 * @param pageNumber
	 *            页码
	 */
	private void getMySellers(String apiKey, String pageNumber) {
		HttpResult httpResult = new HttpResult(this, handler, "获取我的企业");
		httpResult.getMySellers(apiKey, pageNumber);
	}
}
