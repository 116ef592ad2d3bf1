/*
 * Shows the seller detail rows of one firm as a paged pull-to-refresh list, under a title and
 * totals that arrive as intent extras. onCreate reads the stored apiKey, init fills the header and
 * wires the list and the date row, and then page 1 is requested through getMySellerDetail. Its
 * reply reaches handler, which appends the rows to both mySellerDetailBeanList and the adapter. A
 * refresh or a date pick resets pageNumber to 1 and clears the list and the adapter before asking
 * again. Load-more asks for the next page only when isLoad shows that no earlier load-more reply
 * is pending.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.zenralix.adapter.MyFirmDetailAdapter;
import com.zenralix.adapter.PopAllAdapter;
import com.zenralix.bean.MySellerDetailBean;
import com.zenralix.entity.MySellerDetailEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的企业详细列表
 */
public class MyFirmDetailActivity extends BaseActivity {
	
	@AbIocView(id = R.id.heard)
	private LinearLayout heard;
	@AbIocView(id = R.id.iv_back,click = "onClick")
	private ImageView iv_back;
    @AbIocView(id = R.id.iv_home,click = "onClick")
    private ImageView iv_home;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id=R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(id = R.id.lv_firms)
	private AbPullListView lv_firms;			// 我的企业列表
	/**
	 * Created in init, before the first request is sent, because handler calls setList on it for
	 * every successful reply.
	 */
	private MyFirmDetailAdapter myFirmDetailAdapter = null;
	@AbIocView(id = R.id.rl_date)
	private RelativeLayout rl_date;
	@AbIocView(id = R.id.tv_date)
	private TextView tv_date;
	@AbIocView(id=R.id.tv_deal)
	private TextView tv_deal;						// 累计成交
	@AbIocView(id=R.id.tv_assist_commission)
	private TextView tv_assist_commission;			// 助销佣金
	@AbIocView(id=R.id.tv_my_push_money)
	private TextView tv_my_push_money;				// 我的推荐佣金
	
	/**
	 * Label of the chosen date range. PopAllAdapter gets it to mark the current choice, and a pick
	 * replaces it with the matching entry of Constant.str_dates.
	 */
	private String date_key = "一周内";
	private String apiKey="";
	/**
	 * Empty until the first pick, then the picked row's index as text; for example, the third row
	 * gives "2". It is sent with every request.
	 */
	private String dateType = "";
	/**
	 * One-based page to request next: load-more adds one, a refresh or a date pick sets it back to
	 * 1, and a failed reply on a later page takes one off.
	 */
	private int pageNumber = 1;
	private String name = "";			// 企业名称
	private String sn = "";				// 企业SN
	private String totalVolume = "";    // 累计成交
	private String tradeCommission = "";	// 助销佣金
	private String pushMoney = "";		// 我的推荐佣金
	private PopupWindow popupWindow;
	
	private MySellerDetailEntity mySellerDetailEntity = null;
	private MySellerDetailBean[] mySellerDetailBeans = null;
	/**
	 * Every row received since the last reset, in the order the adapter shows them.
	 */
	private List<MySellerDetailBean> mySellerDetailBeanList = new ArrayList<MySellerDetailBean>();
	/**
	 * False from a load-more request until handler gets any reply for this list, so a second pull
	 * cannot skip ahead a page while the first is pending.
	 */
	private boolean isLoad = true;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_MY_FIRM_DETIAL:							// 获取我的企业详细列表成功
				// Each reply is one page. Its rows go into mySellerDetailBeanList and the adapter
				// together, so both keep the same order. A null array adds nothing, and a failed
				// reply shows its message and takes back its page.
				mySellerDetailEntity = (MySellerDetailEntity)msg.obj;
				if(mySellerDetailEntity != null){
					if(mySellerDetailEntity.isSuccess()){
						mySellerDetailBeans = mySellerDetailEntity.getAppMySerlerDetails();
						if(mySellerDetailBeans != null){
							List<Object> myList = new ArrayList<Object>();
							for(MySellerDetailBean entity:mySellerDetailBeans){
								mySellerDetailBeanList.add(entity);
								myList.add(entity);
							}
							myFirmDetailAdapter.setList(myList, true);
						}
					}else{
						showToast(mySellerDetailEntity.getMsg());
						// A failed page is asked for again by the next load-more.
						if (pageNumber > 1) {
							pageNumber--;
						}
					}
				}
				// Set back whether the reply was null, failed or good, so a bad reply never leaves
				// load-more blocked.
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
		setContentView(R.layout.activity_my_firm_detail);
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		init();
		// The first request has an empty dateType and page 1.
		getMySellerDetail(apiKey, dateType, sn, pageNumber+"");
	}
	
	/**
	 * 点击事件
	 * @param view
	 */
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_home:
            startActivity(HomeActivity.class);
            break;
		}
	}
	
	/**
	 * 初始化控件及初始化点击事件的监听器
	 */
	private void init(){
		name = getIntent().getStringExtra("NAME");
		sn = getIntent().getStringExtra("SN");
		totalVolume = getIntent().getStringExtra("TOTAL_VOLUME");
		tradeCommission = getIntent().getStringExtra("TRADE_COMMISSION");
		pushMoney = getIntent().getStringExtra("PUSH_MONEY");
		tv_deal.setText("￥"+totalVolume);
		tv_assist_commission.setText("￥"+tradeCommission);
		tv_my_push_money.setText("￥"+pushMoney);
		iv_attention.setVisibility(View.GONE);
		tv_title.setText(name);
		heard.setVisibility(View.VISIBLE);
		lv_firms.setPullRefreshEnable(true);  			// 设置可以刷新和加载
		lv_firms.setPullLoadEnable(true);
		//设置进度条的样式
		lv_firms.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		lv_firms.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		myFirmDetailAdapter = new MyFirmDetailAdapter(this);
		lv_firms.setAdapter(myFirmDetailAdapter);
		
		lv_firms.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() { 
				// Both lists are emptied first so the page-1 reply is not appended after old rows.
				// stopRefresh runs at once and does not wait for the reply.
				pageNumber = 1;
				mySellerDetailBeanList.clear();
				myFirmDetailAdapter.clear();
				getMySellerDetail(apiKey, dateType,sn, pageNumber+"");
				lv_firms.stopRefresh();
			}
			
			@Override
			public void onLoadMore() {
				// stopLoadMore runs in both branches, so the footer closes even when a request is
				// already pending and this pull is ignored.
				if (isLoad) {
					isLoad = false;
					pageNumber++;
					getMySellerDetail(apiKey, dateType, sn,pageNumber+"");
				}
				lv_firms.stopLoadMore();
			}
		});
		
		rl_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopUp(rl_date);
			}
		});
	}
	
	/**
	 * 方法描述：显示popupWindow
	 * @param v
	 */
	private void showPopUp(View v){
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_all, null);
		ListViewForScrollView lv_context_category = (ListViewForScrollView) contentView.findViewById(R.id.lv_context);
		// A new popup and adapter are built on each tap, with date_key telling the adapter which
		// entry is current.
		PopAllAdapter popAllAdapter = new PopAllAdapter(this,Constant.str_dates,date_key);
		lv_context_category.setAdapter(popAllAdapter);
		lv_context_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				dateType = index + "";
				date_key = Constant.str_dates[index];
				tv_date.setText(date_key);
				// 切换时间段后从第一页重新加载
				pageNumber = 1;
				mySellerDetailBeanList.clear();
				myFirmDetailAdapter.clear();
				getMySellerDetail(apiKey, dateType, sn,pageNumber+"");
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// getLocationOnScreen runs last, so location holds screen coordinates. The popup opens at
		// the row's left edge, five sixths of its height down; for example, a row at y=300 that is
		// 60 high puts it at y=300+60*5/6=350.
		int[] location = new int[2];
		v.getLocationInWindow(location);
		v.getLocationOnScreen(location);
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 
				location[0], location[1]+v.getHeight()*5/6);
	}
	
	/**
	 * 方法描述：获取我的企业列表
	 */
	private void getMySellerDetail(String apiKey,String dateType,String sn,String page){
		// Replies come back on handler and are handled under case URL_MY_FIRM_DETIAL.
		HttpResult httpResult = new HttpResult(this, handler, "获取我的企业详情！");
		httpResult.getMySellerDetail(apiKey, dateType, sn,page);
	}
}
