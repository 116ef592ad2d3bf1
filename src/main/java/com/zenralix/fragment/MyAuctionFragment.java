/*
 * Lists the user's auctions page by page in a pull-to-refresh list. setType chooses, before
 * onCreateView, whether the "BID" participation list or the published list is fetched.
 * onCreateView reads apiKey from preferences and requests page 1. Refresh resets to page 1 and
 * clears the local list and the adapter, while load-more asks for the next page only after the
 * previous reply has come back. Replies in handler append to myPublishAuctionBeanList, which item
 * clicks read to open AuctionDetailActivity.
 */
package com.zenralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenralix.adapter.MyAuctionAdapter;
import com.zenralix.bean.MyPublishAuctionBean;
import com.zenralix.entity.MyPublishAuctionEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.lic.AuctionDetailActivity;
import com.zenralix.lic.R;
import com.zenralix.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 说明 ：我的拍卖Fragment
 */
public class MyAuctionFragment extends BaseFragment {

	private Activity activity;
	@ViewInject(R.id.lv_commodity)
	private AbPullListView lv_commodity;// ListView
	private MyAuctionAdapter myAuctionAdapter = null;// 创建商品适配器
	/**
	 * "BID" selects the participation request; any other value, including the default empty
	 * string, selects the published request.
	 */
	private String type = "";// 类型
	private String apiKey = "";
	/**
	 * Starts at 1 and is sent to the server as a string.
	 */
	private int pageNumber = 1;// 页码
	private MyPublishAuctionEntity myPublishAuctionEntity = null;
	private MyPublishAuctionBean[] myPublishAuctionBeans = null;
	/**
	 * Holds the same rows as the adapter, in the same order, so a clicked row can be looked up by
	 * position.
	 */
	private List<MyPublishAuctionBean> myPublishAuctionBeanList = new ArrayList<MyPublishAuctionBean>();
	private boolean isLoad = true;// 只有在上一页数据加载完成后再进行获取更多数据
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_myauction_fragment, null);
		ViewUtils.inject(this, view);
		activity = this.getActivity();
		// "0" is used when no apiKey has been saved.
		apiKey = PreferencesUtil.getPreferences(activity,"apiKey", "0");
		// 拍卖(我的拍卖)
		if(type.equals("BID")){
			getMyparticipationAuctions(apiKey,pageNumber+"");
		}else {
			getMyPublishAuctions( apiKey,pageNumber+"");
		}
		init();
		return view;
	}
	
	private void init() {
		lv_commodity.setPullRefreshEnable(true);
		lv_commodity.setPullLoadEnable(true);
		lv_commodity.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		lv_commodity.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// The adapter also receives type, so it is built for the same list kind as the requests.
		myAuctionAdapter = new MyAuctionAdapter(activity,type);
		lv_commodity.setAdapter(myAuctionAdapter);
		lv_commodity.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh clears both the local list and the adapter, keeping click positions
				// aligned with the new page 1. It does not wait on isLoad.
				pageNumber = 1;
				myPublishAuctionBeanList.clear();
				myAuctionAdapter.clear();
				if(type.equals("BID")){
					getMyparticipationAuctions(apiKey,pageNumber+"");
				}else {
					getMyPublishAuctions( apiKey,pageNumber+"");
				}
				// 停止刷新
				lv_commodity.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// For example, after page 2 is requested, isLoad stays false, and further pulls
				// only close the footer until a reply in handler sets it back to true.
				if(isLoad){
					isLoad = false;
					pageNumber += 1;
					if(type.equals("BID")){
						getMyparticipationAuctions(apiKey,pageNumber+"");
					}else {
						getMyPublishAuctions( apiKey,pageNumber+"");
					}
				}
			
				// 停止刷新
				lv_commodity.stopLoadMore();
			}

		});
		lv_commodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// One is subtracted because the pull-to-refresh header takes position 0.
				startActivity(new Intent(activity, AuctionDetailActivity.class)
				.putExtra("SN", myPublishAuctionBeanList.get(position-1).getSn()+"")
				.putExtra("TYPE", type));
			}
		});
	}
	
	public void setType(String type){
		this.type = type;
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// URL_GET_MY_PUBLISH_AUCTION and URL_GET_MY_PARTICIPATION_AUCTION are handled the same way: each page's beans are appended both to
			// myPublishAuctionBeanList and to the adapter.
			case HttpConstant.URL_GET_MY_PUBLISH_AUCTION:
				myPublishAuctionEntity = (MyPublishAuctionEntity) msg.obj;
				if(myPublishAuctionEntity != null){
					if (myPublishAuctionEntity.isSuccess()) {
						myPublishAuctionBeans = myPublishAuctionEntity.getAppAuctions();
						if(myPublishAuctionBeans != null){
							List list = new ArrayList();
							for (MyPublishAuctionBean apb : myPublishAuctionBeans) {
								myPublishAuctionBeanList.add(apb);
								list.add(apb);
							}
							myAuctionAdapter.setList(list,true);
						}
					}
					else {
						showToastShort(myPublishAuctionEntity.getMsg());
						// A failed page is asked for again by the next load-more.
						if (pageNumber > 1) {
							pageNumber--;
						}
					}
				}
				// This is reset even when the entity is null, so a missing reply does not block
				// later load-more requests.
				isLoad = true;
				break;
			case HttpConstant.URL_GET_MY_PARTICIPATION_AUCTION:
				myPublishAuctionEntity = (MyPublishAuctionEntity) msg.obj;
				if(myPublishAuctionEntity != null){
					if (myPublishAuctionEntity.isSuccess()) {
						myPublishAuctionBeans = myPublishAuctionEntity.getAppAuctions();
						if(myPublishAuctionBeans != null){
							List list = new ArrayList();
							for (MyPublishAuctionBean apb : myPublishAuctionBeans) {
								myPublishAuctionBeanList.add(apb);
								list.add(apb);
							}
							myAuctionAdapter.setList(list,true);
						}
					}
					else {
						showToastShort(myPublishAuctionEntity.getMsg());
						// A failed page is asked for again by the next load-more.
						if (pageNumber > 1) {
							pageNumber--;
						}
					}
				}
				isLoad = true;
				break;
			default:
				break;
			}
		}
	};
	/**
	 * handler's URL_GET_MY_PUBLISH_AUCTION case processes the reply.
	 */
	private void getMyPublishAuctions(String apiKey, String pageNumber) {
		HttpResult httpResult = new HttpResult(getActivity(),handler,
				"获取我的拍卖"
				);
		httpResult.getMyPublishAuctions(apiKey,pageNumber);
	}
	
	/**我参与的拍卖
	 * @param apiKey
	 * @param pageNumber
	 */
	private void getMyparticipationAuctions(String apiKey, String pageNumber) {
		// handler's URL_GET_MY_PARTICIPATION_AUCTION case processes the reply.
		HttpResult httpResult = new HttpResult(getActivity(),handler,
				"获取我参与的拍卖"
				);
		httpResult.getMyparticipationAuctions(apiKey,pageNumber);
	}
}
