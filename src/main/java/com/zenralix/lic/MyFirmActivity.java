/*
 * Lists the user's firms as NearMemberBean rows in a pull-to-refresh list, and a tapped row opens
 * a detail screen. getMySellers sends a paged request through HttpResult with this handler, and
 * message URL_MY_FIRM delivers a NearMemberEntity. Its members are appended, in the same order, to
 * nearMemberBeanList and to the adapter. Taps read from nearMemberBeanList, so it has to stay
 * aligned with the adapter rows. onStart and pull-refresh restart at page 1, and load-more is
 * gated by isLoad.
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
import com.zenralix.adapter.MyFirmAdater;
import com.zenralix.bean.NearMemberBean;
import com.zenralix.entity.NearMemberEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的企业
 * */
public class MyFirmActivity extends BaseActivity{
	@AbIocView(id= R.id.lv_orders)
	private AbPullListView lv_orders;
	@AbIocView(id= R.id.tv_title)
	private TextView tv_title;
	@AbIocView(click = "onClick",id= R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick",id= R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(click = "onClick",id= R.id.iv_home)
    private ImageView iv_home;
	
	private MyFirmAdater myFirmAdater = null;
	private NearMemberBean[] nearMemberBeans = null;
	private List<NearMemberBean> nearMemberBeanList = new ArrayList<NearMemberBean>();
	private String apiKey = "";
	private int pageNumber = 1;
	/**
	 * False while a load-more request waits; reset for message URL_MY_FIRM even when the reply is null or
	 * failed.
	 */
	private boolean  isLoad = true ;
	private NearMemberEntity nearMemberEntity = null;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_MY_FIRM:
				nearMemberEntity = (NearMemberEntity) msg.obj;
				if (nearMemberEntity!=null) {
					if (nearMemberEntity.isSuccess()) {
						nearMemberBeans = nearMemberEntity.getAppNearMembers();
						if (nearMemberBeans!=null) {
							List<Object> myList = new ArrayList<Object>();
							// One loop fills both the saved list and the adapter list, so index i
							// in nearMemberBeanList and item i given to the adapter are the same
							// member.
							for (NearMemberBean nearMemberBean : nearMemberBeans) {
								nearMemberBeanList.add(nearMemberBean);
								myList.add(nearMemberBean);
							}
							myFirmAdater.setList(myList, true);
						}
					}else{
						showToast(nearMemberEntity.getMsg());
					}
				}
				isLoad = true;
				break;
			}
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_my_order);
		// The key is read once per instance, before init. Every request from onStart, refresh and
		// load-more reuses this value until the activity is recreated.
		apiKey = PreferencesUtil.getPreferences(MyFirmActivity.this, "apiKey", "");
		init();
	}	
	@Override
	protected void onStart() {
		// The reset and the first request run before super.onStart(). myFirmAdater already exists
		// here because init ran in onCreate.
		pageNumber = 1;
		nearMemberBeanList.clear();
		myFirmAdater.clear();
		getMySellers(apiKey, String.valueOf(pageNumber));
		super.onStart();
	}
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.iv_attention:
			startActivity(GainNoticeActivity.class, new String[]{"TYPE"}, new String[]{"GAIN"});
			break;
		}
	}
	private void init(){
		// Here the attention icon stays visible with the firm image, and tapping it opens
		// GainNoticeActivity with TYPE paired to GAIN.
		iv_attention.setImageResource(R.drawable.firm_assist_in);
		tv_title.setText(getResources().getString(R.string.firm_title));
		lv_orders.setPullRefreshEnable(true);
		lv_orders.setPullLoadEnable(true);
		lv_orders.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		lv_orders.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		myFirmAdater = new MyFirmAdater(MyFirmActivity.this);
		lv_orders.setAdapter(myFirmAdater);
		lv_orders.setAbOnListViewListener(new AbOnListViewListener() {
			
			public void onRefresh() {
				pageNumber = 1;
				nearMemberBeanList.clear();
				myFirmAdater.clear();
				getMySellers(apiKey, String.valueOf(pageNumber));
				lv_orders.stopRefresh();
			}
			
			public void onLoadMore() {
				// Example: after page 1 has loaded, a pull-up clears isLoad and sends page "2". A
				// second pull before the URL_MY_FIRM reply arrives only stops the footer.
				if (isLoad) {
					isLoad = false;
					pageNumber ++ ;
					getMySellers(apiKey, String.valueOf(pageNumber));
				}
				lv_orders.stopLoadMore();
			}
		});
		lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position 0 is the pull-refresh header
				NearMemberBean nearMemberBean =  nearMemberBeanList.get(position-1);
				// Five keys and five values go in as parallel arrays, and index k of one pairs
				// with index k of the other, for example SN with getSn() and NAME with getName().
				startActivity(MyFirmDetailActivity.class, new String[]{"SN","TOTAL_VOLUME","TRADE_COMMISSION","PUSH_MONEY","NAME"}, 
						new String[]{nearMemberBean.getSn(),nearMemberBean.getTotalVolume(),nearMemberBean.getTradeCommission(),nearMemberBean.getPushMoney()
						,nearMemberBean.getName()});
			}
		});
	}
	/**
	 * 获取我的企业
	 * */
	private void getMySellers(String apiKey , String pageNumber){
		// A new HttpResult is created for each call, and every one of them shares this activity's
		// handler.
		HttpResult httpResult = new HttpResult(MyFirmActivity.this, handler, "获取我的企业！");
		httpResult.getMySellers(apiKey,pageNumber);
	}
}
