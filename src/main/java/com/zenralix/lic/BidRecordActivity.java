/*
 * Shows a paged, pull-to-refresh list of auction bid records for the item named by the "SN" intent
 * extra. onCreate fetches page 1. Pulling down resets to page 1 and clears the list, and pulling
 * up asks for the next page; every request goes through getAuctionRecord to HttpResult. The
 * handler adds each returned page to the adapter and to recordBeans, and it reopens the isRefresh
 * and isLoad gates that keep requests from overlapping.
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
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.zenralix.adapter.BidRecordAdapter;
import com.zenralix.bean.AuctionRecordBean;
import com.zenralix.entity.AuctionRecordEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 竞拍记录界面
 * </p>
 * 
 */
public class BidRecordActivity extends BaseActivity {

	/**
	 * 竞拍记录界面-顶部一级菜单管理器
	 */
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	/**
	 * No click is bound; init() hides this button.
	 */
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;

	/**
	 * 竞拍记录界面竞拍记录列表
	 */
	@AbIocView(id = R.id.lv_bid_record)
	private AbPullListView lv_bid_record;
	/**
	 * 竞拍记录列表适配器
	 */
	private BidRecordAdapter bidRecordAdapter = null;
	/**
	 * 竞拍记录数据源
	 */
	private AuctionRecordEntity auctionRecordEntity = null;
	/**
	 * Accumulates every record received since the last refresh; onRefresh clears it together with
	 * the adapter.
	 */
	private List<AuctionRecordBean> recordBeans = new ArrayList<AuctionRecordBean>();
	/**
	 * Number of the last page requested, starting at 1.
	 */
	private int pageNumber = 1;
	/**
	 * Null when the starting intent has no "SN" extra; it is passed on unchanged.
	 */
	private String sn = "";
	
	/**
	 * 下拉刷新，加载更多标志
	 */
	private boolean isRefresh = true;
	private boolean isLoad = true;
	
	/** 业务逻辑处理器 **/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A request that got no reply comes back without an entity and is handled as a failed URL_GET_RECORD.
			case HttpConstant.NET_CONN_ERROR:
			case HttpConstant.URL_GET_RECORD:
				auctionRecordEntity = (AuctionRecordEntity) msg.obj;
				if (auctionRecordEntity != null) {
					if(auctionRecordEntity.isSuccess()){
						AuctionRecordBean[] auctionRecordBeans = auctionRecordEntity.getAuctionRecords();
						// A successful reply with a null or empty array adds nothing and keeps
						// pageNumber. After an empty page 4, for example, the next load-more asks
						// for page 5.
						if(auctionRecordBeans != null && auctionRecordBeans.length > 0){
							ArrayList<Object> myList = new ArrayList<Object>();
							for(AuctionRecordBean alb :auctionRecordBeans){
								myList.add(alb);
								recordBeans.add(alb);
							}
							// Only this page's records are handed to the adapter.
							bidRecordAdapter.setList(myList, true);
						}
					}else{
						// A failure shows the server message; a null entity shows nothing.
						showToast(auctionRecordEntity.getMsg());
					}
				}
				// A page that did not arrive is asked for again by the next load-more.
				if ((auctionRecordEntity == null || !auctionRecordEntity.isSuccess()) && pageNumber > 1) {
					pageNumber--;
				}
				// Both gates reopen after any URL_GET_RECORD reply, whether it succeeded or not.
				isLoad = true;
				isRefresh = true;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_bid_record);
		sn = getIntent().getStringExtra("SN");
		init();
		// Each page request closes both gates until its reply, so a refresh and a load-more never overlap.
		isRefresh = false;
		isLoad = false;
		getAuctionRecord(sn,pageNumber+"");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		}
	}

	private void init() {
		tv_title.setText(getResources().getString(R.string.auction_bid_record));
		iv_attention.setVisibility(View.GONE);
		/**
		 * 初始化竞拍记录列表
		 */
		lv_bid_record.setPullRefreshEnable(true);
		lv_bid_record.setPullLoadEnable(true);
		lv_bid_record.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		lv_bid_record.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		bidRecordAdapter = new BidRecordAdapter(this);
		lv_bid_record.setAdapter(bidRecordAdapter);
		lv_bid_record.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				if (isRefresh) {
				isRefresh = false;
				isLoad = false;
					pageNumber = 1;
					// Clearing before the request means the list stays empty until page 1 arrives.
					bidRecordAdapter.clear();
					recordBeans.clear();
					getAuctionRecord(sn,pageNumber+"");
				}
				// The pull indicator stops at once, even when the pull was ignored because a
				// request is still pending.
				lv_bid_record.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				if (isLoad) {
				isLoad = false;
				isRefresh = false;
					// For example, after pages 1 to 3 this asks for page 4; if that page fails,
					// the handler steps back to 3.
					pageNumber++;
					getAuctionRecord(sn,pageNumber+"");
				}
				lv_bid_record.stopLoadMore();
			}
		});
	}

	/**
	 * 查询竞拍记录
	 * @param sn
	 * @param pageNumber
	 */
	private void getAuctionRecord(String sn,String pageNumber){
		HttpResult httpResult = new HttpResult(BidRecordActivity.this, handler, null);
		// The page number travels as a string, for example "2".
		httpResult.getAuctionRecord(sn, pageNumber);
	}
}
