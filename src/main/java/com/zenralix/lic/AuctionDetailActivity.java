/*
 * Shows one auction, fetched by serial number through HttpResult, whose replies return to handler
 * keyed by HttpConstant request codes. A successful detail reply with a bean stores it and calls
 * init, which fills the text views and picks the action button's image or visibility from member
 * category and auction status. init also sizes the pager and rebuilds the image carousel, its dot
 * indicators and its worker thread. Taps on the action button lead to applying, a bid dialog,
 * Alipay payment, goods confirmation, scanning or aborting; dialog answers come back to the same
 * handler. Bid and close replies, and an "active_auction_detail" broadcast, request the details
 * again.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.AdvAdapter;
import com.zenralix.adapter.BidRecordAdapter;
import com.zenralix.alipay.MyAliPay;
import com.zenralix.bean.AuctionDetailBean;
import com.zenralix.bean.AuctionRecordBean;
import com.zenralix.bean.ImageEmbeddableBean;
import com.zenralix.entity.AuctionDetailEntity;
import com.zenralix.entity.BaseEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.ImageLoaderUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.view.ListViewForScrollView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 拍卖详情
 */
public class AuctionDetailActivity extends BaseActivity {

	/**
	 * The views declared with click = "onClick" are the ones whose ids onClick switches on.
	 */
	@AbIocView(id = R.id.auction_pager)
	private ViewPager auction_pager;
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(id = R.id.iv_apply, click = "onClick")
	private ImageView iv_apply;
	@AbIocView(id = R.id.ll_group)
	private LinearLayout ll_group;
	@AbIocView(id = R.id.rl_bid_record, click = "onClick")
	private RelativeLayout rl_bid_record;
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;
	@AbIocView(id = R.id.tv_end_date)
	private TextView tv_end_date;
	@AbIocView(id = R.id.rl_auction_viewpager)
	private RelativeLayout rl_auction_viewpager;
	@AbIocView(id = R.id.ll_price)
	private LinearLayout ll_price;
	@AbIocView(id = R.id.ll_my_price)
	private LinearLayout ll_my_price;
	@AbIocView(id = R.id.ll_underway)
	private LinearLayout ll_underway;
	@AbIocView(id = R.id.tv_product_name)
	private TextView tv_product_name;
	@AbIocView(id = R.id.tv_product_detail)
	private TextView tv_product_detail;
	@AbIocView(id = R.id.tv_cash_deposit)
	private TextView tv_cash_deposit;
	@AbIocView(id = R.id.tv_my_price)
	private TextView tv_my_price;
	@AbIocView(id = R.id.tv_selling_price)
	private TextView tv_selling_price;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.tv_start_price)
	private TextView tv_start_price;
	@AbIocView(id = R.id.tv_record_num)
	private TextView tv_record_num;
	@AbIocView(id = R.id.listView_bid_record)
	private ListViewForScrollView listView_bid_record;
	/**
	 * Index of the next carousel page, advanced by the carousel thread in whatOption and sent to
	 * viewHandler as the message code.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Pause flag for the carousel thread: the pager's touch listener clears it on down or move and
	 * sets it on any other action.
	 */
	private boolean isContinue = true;
	/** The carousel thread; a reload replaces it and onDestroy stops it. */
	private Thread carouselThread = null;
	/**
	 * One dot indicator per product image, or a single dot when there are none; whatOption wraps
	 * the page index at its length and onPageSelected walks it.
	 */
	private ImageView[] imageViews = null;
	private BidRecordAdapter bidRecordAdapter = null;
	/**
	 * Taken from the TYPE extra: "PUBLISH" makes detail requests with type "1", anything else with
	 * "0".
	 */
	private String type = "";
	private String sn = "";
	private String apiKey = "";
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_GET_AUCTION_DETAIL:// 获取拍卖详情
				// init runs only when the reply is successful and carries a non-null bean; a
				// failed reply shows its message and keeps the previous bean.
				auctionDetailEntity = (AuctionDetailEntity) msg.obj;
				if (null != auctionDetailEntity) {
					if (auctionDetailEntity.isSuccess()) {
						auctionDetailBean = auctionDetailEntity
								.getAppAuctionDetail();
						if (null != auctionDetailBean) {
							init(auctionDetailBean);
						}
					} else {
						showToast(auctionDetailEntity.getMsg());
					}
				}
				break;
			case HttpConstant.URL_BID:// 出价
				baseEntity = (BaseEntity) msg.obj;
				if (null != baseEntity) {
					// Any non-null bid reply first requests a reload with type "0", before any
					// dialog is shown.
					getAuctionDetail(sn, "0", null);
					if (baseEntity.isSuccess()) {
						// isSuccess decides what a later DILOG_SURE does: true leaves it idle,
						// false re-opens the bid dialog.
						isSuccess = true;
						DialogUtil.showDilogBytwoBtn(AuctionDetailActivity.this, "", handler, baseEntity.getMsg(), "取消", "确定", false);
					} else {
						isSuccess = false;
						// A state of -2 gets a yes/no dialog whose confirm can re-offer the bid
						// dialog; every other failure only shows a toast.
						if(baseEntity.getStates() == -2){
							DialogUtil.showDilogBytwoBtn(AuctionDetailActivity.this, "", handler, baseEntity.getMsg(), "否", "是", false);
						}else{
							showToast(baseEntity.getMsg());
						}
					}
					if (type.equals("PUBLISH")) {
						getAuctionDetail(sn, "1", null);
					} else {
						getAuctionDetail(sn, "0", null);
					}
				}
				break;
			case HttpConstant.URL_CLOSE_AUCTION:// 截止拍卖中
				baseEntity = (BaseEntity) msg.obj;
				if (null != baseEntity) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						// The "isRefesh" preference is set to true only when the close succeeds,
						// just before the reload.
						PreferencesUtil.addPreferences(AuctionDetailActivity.this, "isRefesh", true);
						getAuctionDetail(sn, "0", null);
					}
				}
				break;
			// Re-offers the bid dialog only when the last bid in URL_BID failed. isSuccess starts
			// true, so this code does nothing until a bid has been rejected.
			case HttpConstant.DILOG_SURE:
				if(!isSuccess){
					// The suggested bid is the current price plus 0.01, rounded half up to two
					// places: "12.50" gives 12.51, and an empty price gives "0.01".
					String price = auctionDetailBean.getCurrentPrice();
					if(StringUtil.isEmpty(price)){
						price = "0.01";
					}else{
						Double bid = Double.parseDouble(price) + 0.01; 
						price = new BigDecimal(bid).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
					}
					DialogUtil.showBidDilog(AuctionDetailActivity.this, handler, price, WHAT_BID);
				}
				break;
			case WHAT_BID:
				// The bid dialog returns the entered price as a String in msg.obj.
				String price = (String)msg.obj;
				bid(sn, price);
				break;
				
			// WHAT_CLOSE_AUCTION is the code passed to the abort warning dialog for initiators of a running
			// auction. It ends the auction on the server.
			case Constant.WHAT_CLOSE_AUCTION:
				closeAuction(sn);
				break;
			default:
				break;
			}
		};
	};
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		// Runs on the main thread, so the carousel thread changes the page only through messages
		// to this handler.
		public void handleMessage(Message msg) {
			auction_pager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	private AuctionDetailEntity auctionDetailEntity = null;
	private AuctionDetailBean auctionDetailBean = null;
	private BaseEntity baseEntity = null;
	/**
	 * Result of the last bid. It decides whether case DILOG_SURE re-opens the bid dialog.
	 */
	private boolean isSuccess = true;
	/**
	 * Code given to the bid dialog; its entered price comes back to handler as case WHAT_BID.
	 */
	private static final int WHAT_BID = -100;
	/**
	 * Bid record count from the last detail reply, shown in brackets next to the records row.
	 */
	private long count = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_auction_detail);
		// The caller must supply a TYPE extra; type.equals below would throw a
		// NullPointerException on null.
		type = getIntent().getStringExtra("TYPE");
		sn = getIntent().getStringExtra("SN");
		apiKey = PreferencesUtil.getPreferences(this, "apiKey","");
		// Only this first request passes a prompt text; later reloads pass null for msg.
		if(type.equals("PUBLISH")){
			getAuctionDetail(sn, "1","获取拍卖详情");
		}else{
			getAuctionDetail(sn, "0","获取拍卖详情");
		}
		// Paired with unregisterReceiver in onDestroy.
		registerMyReceiver();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	/** 点击方法事件 **/
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bid_record:// 出价记录
			// Opens the record list unless the last detail reply gave a negative count.
			if(count>=0){
				startActivity(BidRecordActivity.class,
						new String[] { "SN" }, new String[] { sn });
			}
			break;
		case R.id.iv_apply:
			// A tap before the first successful detail reply does nothing.
			if (auctionDetailBean == null) {// 详情尚未返回
				break;
			}
			// Category 0 follows memberStatus: 1 applies with SN and deposit, 2 opens the bid
			// dialog, 3 pays or confirms goods depending on auction status.
			if (auctionDetailBean.getMemberCategory() == 0) {
				if (auctionDetailBean.getMemberStatus() == 1) {// 申请参与竞拍
					startActivity(PerfectAuctionInfoActivity.class, new String[] {
							"SN", "DEPOSIT" }, new String[] {
							auctionDetailBean.getSn(),
							auctionDetailBean.getDeposit() });
				} else if(auctionDetailBean.getMemberStatus() == 2){//竞拍
					String price = auctionDetailBean.getCurrentPrice();
					if(StringUtil.isEmpty(price)){
						price = "0.01";
					}else{
						// Same rounding as case DILOG_SURE: "8" gives 8.01.
						Double bid = Double.parseDouble(price) + 0.01; 
						price = new BigDecimal(bid).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
					}
					DialogUtil.showBidDilog(AuctionDetailActivity.this, handler,  price, WHAT_BID);
				} else if (auctionDetailBean.getMemberStatus() == 3) {// 支付保证金成功
					if (auctionDetailBean.getAuctionStatus().equals(Constant.AuctionStatus.successed.toString())) {
						// Subject and body carry the current price, the amount is the current
						// price, and the trade number is "PM_" followed by the auction SN.
						goForPay("星河竞买" + auctionDetailBean.getCurrentPrice()
								+ " x1", "星河竞买 " + auctionDetailBean.getCurrentPrice()
								+ " x1", auctionDetailBean.getCurrentPrice(), "PM_" + auctionDetailBean.getSn());// 调用支付宝
					} else if (auctionDetailBean.getAuctionStatus().equals(Constant.AuctionStatus.paid.toString())) {
						// After payment the bidder goes on to confirm goods, passing TYPE
						// "AUCTION".
						startActivity(ConfirmationGoodsActivity.class,
								new String[] { "TYPE", "SN" },
								new String[] { "AUCTION",
										auctionDetailBean.getSn() });
					}
				}
			}
			// 发起人
			else if (auctionDetailBean.getMemberCategory() == 1) {
				// Only a running auction can be aborted. The confirm dialog sends back WHAT_CLOSE_AUCTION to
				// the handler.
				if (auctionDetailBean.getAuctionStatus().equals(Constant.AuctionStatus.starting.toString())) {
					DialogUtil.showDilogBytwoBtn(AuctionDetailActivity.this, "", handler, getResources().getString(R.string.auction_abort_warn), "否", "是", false, Constant.WHAT_CLOSE_AUCTION);
				} else if (auctionDetailBean.getAuctionStatus().equals(Constant.AuctionStatus.paid.toString())) {
					// After payment the initiator goes to the scan screen, passing TYPE
					// "PERSONAL".
					startActivity(ScanCodeActivity.class,
							new String[] { "TYPE", "SN" },
							new String[] { "PERSONAL",
									auctionDetailBean.getSn() });
				}
			}
			break;
		case R.id.iv_back: // 返回
			finish();
			break;
		case R.id.iv_home:// 首页
			startActivity(HomeActivity.class);
			break;
		}
	}

	private void init(AuctionDetailBean auctionDetailBean) {
		if (null != auctionDetailBean) {
			// A new adapter on each reload drops the previous records; when the reply has none,
			// the list stays empty.
			bidRecordAdapter = new BidRecordAdapter(this);
			listView_bid_record.setAdapter(bidRecordAdapter);
			tv_end_date.setText(auctionDetailBean.getEndDate());
			tv_product_name.setText(auctionDetailBean.getName());
			tv_selling_price.setText("￥" + auctionDetailBean.getCurrentPrice());
			tv_start_price.setText("￥" + auctionDetailBean.getPrice());
			// The my-price row shows only when the reply has a price; several status branches
			// below hide it again.
			String price = auctionDetailBean.getMyPrice();
			if(StringUtil.isEmpty(price)){
				ll_my_price.setVisibility(View.GONE);
			}else{
				ll_my_price.setVisibility(View.VISIBLE);
				tv_my_price.setText("￥" + price);
			}
			// Kept in count for the record-row click check as well as shown here.
			count = auctionDetailBean.getRecordCount();
			tv_cash_deposit.setText("￥" + auctionDetailBean.getDeposit());
			tv_record_num.setText("(" + count + ")");
			tv_product_detail.setText(auctionDetailBean.getIntroduction());
			AuctionRecordBean[] data = auctionDetailBean.getAppAuctionRecords();
			if (data != null && data.length > 0) {
				ArrayList<Object> myList = new ArrayList<Object>();
				for (AuctionRecordBean alb : data) {
					myList.add(alb);
				}
				bidRecordAdapter.setList(myList, true);
			}
			// These branches set the same button states that onClick acts on, so a status that
			// hides iv_apply here has no action there.
			if (auctionDetailBean.getMemberCategory() == 0) {
				String title = "";
				if(type.equals("BID")){
					title = getResources().getString(R.string.title_auction_detail);
				} else {
					title = getResources().getString(R.string.title_auction_detail);
				}
				if (auctionDetailBean.getMemberStatus() == 1) {//未参与
					tv_title.setText(title);
					iv_apply.setImageResource(R.drawable.auction_apply_btn);
				} else if(auctionDetailBean.getMemberStatus() == 2){//已参与保证金
					tv_title.setText(title);
					iv_apply.setImageResource(R.drawable.auction_bid_btn);
				}else if(auctionDetailBean.getMemberStatus() == 3){//已缴纳保证金
					ll_underway.setVisibility(View.GONE);
					if (auctionDetailBean.getAuctionStatus().equals(Constant.AuctionStatus.successed.toString())) {//竞拍成功
						tv_title.setText(title);
						iv_apply.setImageResource(R.drawable.auction_pay_btn);
						ll_my_price.setVisibility(View.GONE);
					} else if (auctionDetailBean.getAuctionStatus().equals(Constant.AuctionStatus.paid.toString())) {//服务费支付
						tv_title.setText(title);
						iv_apply.setImageResource(R.drawable.auction_take_goods_btn);
					} else if (auctionDetailBean.getAuctionStatus().equals(Constant.AuctionStatus.completed.toString())) {//交易成功
						tv_title.setText(title);
						iv_apply.setVisibility(View.GONE);
					}
				}else if(auctionDetailBean.getMemberStatus() == 4){//不能再参与
					tv_title.setText(title);
					iv_apply.setVisibility(View.GONE);
					ll_underway.setVisibility(View.GONE);
				}
			} else if (auctionDetailBean.getMemberCategory() == 1) {
				// For the initiator each auction status gets one of three outcomes: the button
				// hidden, the abort or scan image, or the failure image.
				if (auctionDetailBean.getAuctionStatus().equals(Constant.AuctionStatus.unstart.toString())) {//审核中
					tv_title.setText(getResources().getString(R.string.auction_title2));
					iv_apply.setVisibility(View.GONE);
					ll_my_price.setVisibility(View.GONE);
					ll_underway.setVisibility(View.GONE);
				} else if (auctionDetailBean.getAuctionStatus().equals(Constant.AuctionStatus.starting.toString())) {//拍卖中
					tv_title.setText(getResources().getString(R.string.auction_title2));
					iv_apply.setImageResource(R.drawable.auction_abort_btn);
					ll_my_price.setVisibility(View.GONE);
				} else if (auctionDetailBean.getAuctionStatus().equals(Constant.AuctionStatus.successed.toString())) {// 竞拍成功
					tv_title.setText(getResources().getString(R.string.auction_title2));
					iv_apply.setVisibility(View.GONE);
					ll_my_price.setVisibility(View.GONE);
					ll_underway.setVisibility(View.GONE);
				} else if (auctionDetailBean.getAuctionStatus().equals(Constant.AuctionStatus.paid.toString())) {//服务费支付
					tv_title.setText(getResources().getString(R.string.auction_title2));
					iv_apply.setImageResource(R.drawable.auction_pay_scan_btn);
					ll_my_price.setVisibility(View.GONE);
					ll_underway.setVisibility(View.GONE);
				} else if (auctionDetailBean.getAuctionStatus().equals(Constant.AuctionStatus.completed.toString())) {//成交
					tv_title.setText(getResources().getString(R.string.auction_title2));
					iv_apply.setVisibility(View.GONE);
					ll_my_price.setVisibility(View.GONE);
					ll_underway.setVisibility(View.GONE);
					
				} else if (auctionDetailBean.getAuctionStatus().equals(Constant.AuctionStatus.unsuccess.toString())) {//流拍
					tv_title.setText(getResources().getString(R.string.auction_title2));
					iv_apply.setImageResource(R.drawable.auction_fail_btn);
					ll_my_price.setVisibility(View.GONE);
					ll_underway.setVisibility(View.GONE);
				}
			}else if (auctionDetailBean.getMemberCategory() == 2) {//订阅者
				if(auctionDetailBean.getAuctionStatus().equals(Constant.AuctionStatus.starting.toString())){//拍卖中
					tv_title.setText(getResources().getString(R.string.title_auction_detail));
					iv_apply.setVisibility(View.GONE); 
					ll_my_price.setVisibility(View.GONE);
				}else{//已结束
					tv_title.setText(getResources().getString(R.string.title_auction_detail));
					iv_apply.setVisibility(View.GONE); 
					ll_my_price.setVisibility(View.GONE);
					ll_underway.setVisibility(View.GONE);
				}
			}
			// The attention icon is hidden for every member category and status.
			iv_attention.setVisibility(View.GONE); // 关注
			WindowManager wm = this.getWindowManager();
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rl_auction_viewpager.getLayoutParams(); 
			// The carousel height is 11/15 of the screen width: a 1080 px wide screen gives
			// 1080*11/15 = 792 px.
			linearParams.height = wm.getDefaultDisplay().getWidth()*11/15;
			rl_auction_viewpager.setLayoutParams(linearParams);
			// initViewPager reads the auctionDetailBean field, which handler has just set to the
			// same bean passed to init.
			initViewPager();
		}
	}

	/**
	 * 初始化Viewpager页面
	 */
	private void initViewPager() {
		// Each call rebuilds the pages, dots, listeners and carousel thread from the current bean.
		ImageEmbeddableBean[] images = auctionDetailBean.getAppProductImages();
		
		List<View> advPics = new ArrayList<View>();
		ImageView img = null;
		// With no images, one page is shown with ImageLoaderUtil given a null address, plus one
		// dot.
		if (images == null || images.length <= 0) {
			ll_group.removeAllViews();
			imageViews = new ImageView[1];
			for (int i = 0; i < 1; i++) {
				img = new ImageView(this);
				ImageLoaderUtil.display(this, null, img);
				advPics.add(img);
				imageViews[i] = new ImageView(this);
				if (i == 0) {
					// The first dot starts highlighted to match page 0.
					imageViews[i].setImageResource(R.drawable.online);
				} else {
					imageViews[i].setImageResource(R.drawable.invisible);
				}
				imageViews[i].setPadding(3, 0, 3, 0);
				imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				ll_group.addView(imageViews[i]);
			}
		} else {
			if (ll_group != null) {
				ll_group.removeAllViews();
			}
			imageViews = new ImageView[images.length];
			for (int i = 0; i < images.length; i++) {
				img = new ImageView(this);
				// Pages load each image's thumbnail; dots are added to ll_group in the same order,
				// so dot i matches page i.
				ImageLoaderUtil.display(this,  images[i].getThumbnail(), img);
				advPics.add(img);
				imageViews[i] = new ImageView(this);
				if (i == 0) {
					imageViews[i].setImageResource(R.drawable.online);
				} else {
					imageViews[i].setImageResource(R.drawable.invisible);
				}
				imageViews[i].setPadding(3, 0, 3, 0);
				imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				ll_group.addView(imageViews[i]);
			}
		}

		// The adapter and page-change listener are replaced on every reload.
		auction_pager.setAdapter(new AdvAdapter(this, advPics));
		auction_pager.setOnPageChangeListener(new GuidePageChangeListener());
		auction_pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the pager, so swiping still works while the
				// touch pauses the carousel.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		// Worker thread that drives the carousel. While isContinue is true, it posts the current
		// index to viewHandler, then advances the index and sleeps for 3 s. A touch on the pager
		// clears isContinue to pause it. It runs until interrupted: by the next reload or onDestroy.
		if (carouselThread != null) {
			carouselThread.interrupt();
		}
		carouselThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends once the thread is interrupted, including when whatOption's sleep
				// is interrupted and restores the flag.
				while (!Thread.currentThread().isInterrupted()) {
					if (isContinue) {
						// The current index is posted before it is advanced, so the page shown
						// changes once per 3 s cycle.
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		});
		carouselThread.start();
	}

	/**
	 * Advances the index and wraps at the last dot: with three images it goes 0, 1, 2, then back
	 * to 0.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			// 轮播到最后一张后回到第一张
			what.set(0);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// Restoring the interrupt flag is what stops the carousel loop.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Wraps manual swipes at the ends: a drag that ends idle without settling on the last page
	 * jumps to the first, and on the first page jumps to the last.
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		boolean isScrolled = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				// Dragging resets the flag, and settling sets it, so idle knows whether the page
				// actually moved.
				isScrolled = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				isScrolled = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				// With a single page, getCount() - 1 is 0, so this branch just stays on page 0.
				if (auction_pager.getCurrentItem() == auction_pager.getAdapter()
						.getCount() - 1 && !isScrolled) {
					auction_pager.setCurrentItem(0);
				} else if (auction_pager.getCurrentItem() == 0 && !isScrolled) {
					auction_pager.setCurrentItem(auction_pager.getAdapter()
							.getCount() - 1);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Highlights only the dot whose index equals the selected page.
			for (int i = 0; i < imageViews.length; i++) {
				if (i == arg0) {
					imageViews[i].setImageResource(R.drawable.online);
				} else {
					imageViews[i].setImageResource(R.drawable.invisible);
				}
			}
		}
	}
	
	private MyReceiver mMyReceiver;
	/**
	 * 注册广播
	 */
	public void registerMyReceiver() {
		// Only broadcasts with the action "active_auction_detail" are received; each one triggers
		// a detail reload.
		mMyReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("active_auction_detail");
		registerReceiver(mMyReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		// Interrupting the carousel thread stops it from posting pages to viewHandler after the
		// activity is gone.
		unregisterReceiver(mMyReceiver);
		if (carouselThread != null) {
			carouselThread.interrupt();
		}
		super.onDestroy();
	}
	
	public class MyReceiver extends BroadcastReceiver { 
		@Override
		public void onReceive(Context context, Intent intent) {
			 if ("active_auction_detail".equals(intent.getAction())) {
				 // A broadcast reload always uses type "0", whatever TYPE the screen was opened
				 // with.
				 getAuctionDetail(sn, "0", null);
			  }
		}
	}
	
	/** 
	 * 支付接口
	 * @param subject
	 * @param body
	 * @param price
	 * @param outTradeNo
	 */
	private void goForPay(String subject,String body,String price,String outTradeNo){
		MyAliPay alipay = MyAliPay.newInstance();
		// Amount and trade number are passed on unchanged to MyAliPay.doPay.
		alipay.doPay(this, subject, body, price, outTradeNo);
	}
	
	/**
	 * 获取拍卖详情
	 * @param sn
	 * @param type
	 * @param msg 对话框提示语，可为空
	 */
	private void getAuctionDetail(String sn,String type,String msg){
		// apiKey is read from preferences on each request, so a key saved after onCreate is used.
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		HttpResult httpResult = new HttpResult(AuctionDetailActivity.this, handler, msg);
		httpResult.getAuctionDetail(sn, apiKey, type);
	}
	
	/**
	 * 出价
	 * @param auctionId
	 * @param bid
	 */
	private void bid(String auctionId,String bid){
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		// The reply arrives at handler as case URL_BID.
		HttpResult httpResult = new HttpResult(AuctionDetailActivity.this, handler,"出价参与拍卖 ");
		httpResult.bid(apiKey, auctionId, bid);
	}

	/**
	 * 截止拍卖中
	 * @param auctionId
	 */
	private void closeAuction(String auctionId){
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		// The reply arrives at handler as case URL_CLOSE_AUCTION.
		HttpResult httpResult = new HttpResult(AuctionDetailActivity.this, handler,"截止拍卖 ");
		httpResult.closeAuction(apiKey, auctionId);
	}
	
}
