/*
 * Shows one product, fetched by the "SN" extra, and lets the user choose a quantity and then buy
 * it or add it to the cart, while keeping a cart badge current. onCreate sends the detail request
 * through HttpResult. The reply comes back on handler, which fills the text views through initDate
 * and builds the image pager and its carousel thread in initViewPager. A successful add-to-cart
 * reply broadcasts the new cart total, and MyReceiver passes it to setCartNum for the badge. The
 * carousel thread and viewHandler share the page index in what and the pause flag isContinue;
 * onDestroy interrupts the thread and unregisters the receiver.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.AdvAdapter;
import com.zenralix.bean.ImageEmbeddableBean;
import com.zenralix.bean.NearProductDetailBean;
import com.zenralix.entity.BeanEntity;
import com.zenralix.entity.NearProductDetailEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.ImageLoaderUtil;
import com.zenralix.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 商品详情
 */
public class CommodityDetailActivity extends BaseActivity {

	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(click = "onClick", id = R.id.rl_search)
	private RelativeLayout rl_search;
	@AbIocView(click = "onClick", id = R.id.rl_cart)
	private RelativeLayout rl_cart;
	@AbIocView(id = R.id.iv_cart)
	private ImageView iv_cart;
	@AbIocView(id = R.id.tv_order_num)
	private TextView tv_order_num;
	@AbIocView(id = R.id.rl_commodity_viewpager)
	private RelativeLayout rl_commodity_viewpager;
	@AbIocView(id = R.id.commodity_pager)
	private ViewPager commodity_pager;
	/**
	 * Index of the page the carousel shows next. It is advanced on the carousel thread in
	 * whatOption and kept between 0 and imageViews.length - 1.
	 */
	private AtomicInteger what = new AtomicInteger(0);// 定义一个原子整数属性
    /**
     * Cleared by the pager's touch listener while a finger is down or moving, so the carousel
     * stops posting page changes during a swipe. Set again on lift or any other touch event. It is
     * read from the carousel thread.
     */
    private boolean isContinue = true;
	private Thread carouselThread = null;// 轮播线程，onDestroy时停止
	@AbIocView(id = R.id.viewGroup)
	private LinearLayout viewGroup;
	@AbIocView(id = R.id.tv_commodity_name)
	private TextView tv_commodity_name;
	@AbIocView(id = R.id.tv_price)
	private TextView tv_price;
	@AbIocView(id = R.id.tv_discount_price)
	private TextView tv_discount_price;
	@AbIocView(id = R.id.tv_member_price)
	private TextView tv_member_price;
	@AbIocView(id = R.id.tv_freight_type)
	private TextView tv_freight_type;
	@AbIocView(id = R.id.tv_very_satisfaction)
	private TextView tv_very_satisfaction;
	@AbIocView(id = R.id.tv_satisfaction)
	private TextView tv_satisfaction;
	@AbIocView(id = R.id.tv_no_satisfaction)
	private TextView tv_no_satisfaction;
	@AbIocView(id = R.id.tv_commodity_merchant_name)
	private TextView tv_commodity_merchant_name;
	@AbIocView(click = "onClick", id = R.id.rl_commodity_merchant)
	private RelativeLayout rl_commodity_merchant;
	@AbIocView(id = R.id.tv_commodity_detail)
	private TextView tv_commodity_detail;
	@AbIocView(click = "onClick", id = R.id.iv_reduce)
	private ImageView iv_reduce;
	@AbIocView(id = R.id.et_count)
	private EditText et_count;
	@AbIocView(click = "onClick", id = R.id.iv_increase)
	private ImageView iv_increase;
	@AbIocView(click = "onClick", id = R.id.iv_buy)
	private ImageView iv_buy;
	@AbIocView(click = "onClick", id = R.id.iv_add_cart)
	private ImageView iv_add_cart;

	/**
	 * Indicator dots, one per pager page, where dot i matches page i. Its length also sets where
	 * whatOption wraps the carousel index back to 0.
	 */
	private ImageView[] imageViews = null;

	/**
	 * Last count worked out by the minus and plus buttons, which write it back into et_count.
	 */
	private int num = 1;
	private String sn = "";
	/**
	 * Re-read in every onStart, so a login finished on another screen is used when the user
	 * returns here.
	 */
	private String apiKey = "";
	/**
	 * Text of et_count taken at the moment of buying or adding to cart and sent as it stands.
	 */
	private String quantity = "";

	private NearProductDetailEntity nearProductDetailEntity = null;
	private NearProductDetailBean nearProductDetailBean = null;
	private BeanEntity beanEntity = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Replies from HttpResult arrive here: URL_GET_NEAR_PRODUCT_DETAIL carries the product detail and URL_ADD_CART the
		// add-to-cart result.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_GET_NEAR_PRODUCT_DETAIL:
				nearProductDetailEntity = (NearProductDetailEntity) msg.obj;
				if (nearProductDetailEntity != null) {
					if (nearProductDetailEntity.isSuccess()) {
						nearProductDetailBean = nearProductDetailEntity.getAppNearProductDetail();
						if (nearProductDetailBean != null) {
							initDate();
						}
					} else {
						// A failed detail reply shows the server message and closes the screen, as
						// there is no product to display.
						showToast(nearProductDetailEntity.getMsg());
						finish();
					}
				}
				break;
			case HttpConstant.URL_ADD_CART:
				beanEntity = (BeanEntity) msg.obj;
				if (beanEntity != null) {
					showToast(beanEntity.getMsg());
					if (beanEntity.isSuccess()) {
						// getBean holds the new cart total as decimal text. It is sent under three
						// actions so each listening screen updates its badge; this screen's
						// MyReceiver hears only "active_commodity_cart". It is also saved under
						// "cartItemQuantity", which init reads when the screen next opens.
						sendBroadcast(new Intent("active_commodity_cart").putExtra("NUM", Integer.parseInt(beanEntity.getBean())));
						sendBroadcast(new Intent("active_merchant_cart").putExtra("NUM", Integer.parseInt(beanEntity.getBean())));
						sendBroadcast(new Intent("active_near_merchant").putExtra("NUM", Integer.parseInt(beanEntity.getBean())));
						PreferencesUtil.addPreferences(CommodityDetailActivity.this, "cartItemQuantity", Integer.parseInt(beanEntity.getBean()));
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
		setContentView(R.layout.activity_commodity_detail);
		sn = getIntent().getStringExtra("SN");
		// The detail request is sent here, and its reply is handled later on handler, which fills
		// the views through initDate.
		getNearProductDetail(sn);
		init();
		registerMyReceiver();
	}

	/**
	 * 动态注册购物车数量广播
	 */
	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		// Only this screen's action is registered; the merchant actions sent in handler are not
		// received here.
		filter.addAction("active_commodity_cart");
		registerReceiver(mMyReceiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search:
			startActivity(SearchMerchantActivity.class, new String[] { "TYPE", "KEY" }, new String[] { "MERCHANT", "" });
			break;
		case R.id.rl_cart:
			startActivity(CartActivity.class);
			break;
		case R.id.iv_buy:
			if (!BaseApplication.is_login) {
				showToast("请先登录！");
				startActivity(LoginActivity.class);
			} else {
				quantity = et_count.getText().toString();
				// Buying goes straight to order submission with TYPE "BUY", the product SN and the
				// typed quantity, and no add-to-cart request is made.
				startActivity(OrderSubmitActivity.class, new String[] { "TYPE", "SN", "QUANTITY" }, new String[] { "BUY", sn, quantity });
			}
			break;
		case R.id.iv_add_cart:
			if (!BaseApplication.is_login) {
				showToast("请先登录！");
				startActivity(LoginActivity.class);
			} else {
				quantity = et_count.getText().toString();
				addCart(apiKey, sn, quantity);
			}
			break;
		case R.id.iv_reduce:
			// The count stays between 1 and 99999, so pressing minus at 1 leaves 1. An empty field
			// counts as 0.
			num = Integer.parseInt("0" + et_count.getText().toString().trim());
			if (num <= 1) {
				num = 1;
			} else {
				num--;
			}
			et_count.setText(num + "");
			break;
		case R.id.iv_increase:
			// Pressing plus at 99999 leaves 99999; on an empty field it gives 1.
			num = Integer.parseInt("0" + et_count.getText().toString().trim());
			if (num >= 99999) {
				num = 99999;
			} else {
				num++;
			}
			et_count.setText(num + "");
			break;
		case R.id.rl_commodity_merchant:
			// nearProductDetailBean is set only after reply URL_GET_NEAR_PRODUCT_DETAIL succeeds; until then the tap does nothing.
			if (nearProductDetailBean == null) {
				break;
			}
			// The seller id is turned into a String and passed as the SN extra, with FLAG
			// "PRODUCTDETAIL".
			startActivity(MerchantDetailActivity.class, new String[] { "SN", "FLAG" }, new String[] { nearProductDetailBean.getSellerId() + "", "PRODUCTDETAIL" });
			break;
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
		// The badge starts from the total saved by the last successful add-to-cart, or 0 if none
		// was saved.
		setCartNum(PreferencesUtil.getPreferences(this, "cartItemQuantity", 0));
		tv_title.setText(getResources().getString(R.string.auction_product_detail));
		iv_attention.setVisibility(View.GONE);
		WindowManager wm = this.getWindowManager();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rl_commodity_viewpager.getLayoutParams();
		// The pager height is 11/15 of the screen width. Multiplying before dividing keeps integer
		// division from turning 11 / 15 into 0. For example, a width of 1080 px gives 1080 * 11 /
		// 15 = 792 px.
		linearParams.height = wm.getDefaultDisplay().getWidth() * 11 / 15;
		rl_commodity_viewpager.setLayoutParams(linearParams);
	}

	private void initDate() {
		if (nearProductDetailBean != null) {
			tv_commodity_name.setText(nearProductDetailBean.getName());
			tv_price.setText(nearProductDetailBean.getCost());
			tv_discount_price.setText(nearProductDetailBean.getMarketPrice());
			tv_member_price.setText(nearProductDetailBean.getPrice());
			// Freight type "1" shows the free-shipping label. Any other value shows the postage
			// description from the server.
			if (nearProductDetailBean.getFreightType().equals("1")) {
				tv_freight_type.setText("包邮");
			} else {
				tv_freight_type.setText(nearProductDetailBean.getPostageDes());
			}
			tv_very_satisfaction.setText(nearProductDetailBean.getVerySatisfy());
			tv_satisfaction.setText(nearProductDetailBean.getSatisfy());
			tv_no_satisfaction.setText(nearProductDetailBean.getNoSatisfy());
			tv_commodity_merchant_name.setText(nearProductDetailBean.getSellerName());
			tv_commodity_detail.setText(nearProductDetailBean.getIntroduction());
			ImageEmbeddableBean[] images = nearProductDetailBean.getAppProductImages();
			initViewPager(images);
		}
	}

	/**
	 * 初始化商品viewPager
	 * 
	 * @param images
	 */
	private void initViewPager(ImageEmbeddableBean[] images) {
		// 广告列表
		List<View> advPics = new ArrayList<View>();
		ImageView img;
		// With no images, one page is still built and ImageLoaderUtil gets a null source. The
		// array of length 1 gives the pager a page to show and gives whatOption a range to wrap
		// over.
		if (images == null || images.length <= 0) {
			imageViews = new ImageView[1];
			for (int i = 0; i < 1; i++) {
				img = new ImageView(this);
				ImageLoaderUtil.display(this, null, img);
				advPics.add(img); // 将广告的图片加载到广告集合里面
				imageViews[i] = new ImageView(this);
				if (i == 0) {
					imageViews[i].setImageResource(R.drawable.online);
				} else {
					imageViews[i].setImageResource(R.drawable.invisible);
				}
				imageViews[i].setPadding(3, 0, 3, 0);
				imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				viewGroup.addView(imageViews[i]);
			}
		} else {
			imageViews = new ImageView[images.length];
			for (int i = 0; i < imageViews.length; i++) {
				img = new ImageView(this);
				ImageLoaderUtil.display(this, images[i].getThumbnail(), img);
				advPics.add(img); // 将广告的图片加载到广告集合里面
				imageViews[i] = new ImageView(this);
				// Only the first dot starts as active; onPageSelected moves the active state as
				// pages change.
				if (i == 0) {
					imageViews[i].setImageResource(R.drawable.online);
				} else {
					imageViews[i].setImageResource(R.drawable.invisible);
				}
				imageViews[i].setPadding(3, 0, 3, 0);
				imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				viewGroup.addView(imageViews[i]);
			}
		}
		commodity_pager.setAdapter(new AdvAdapter(this, advPics));
		commodity_pager.setOnPageChangeListener(new GuidePageChangeListener());
		// The listener returns false, so the pager still handles the swipe itself and only the
		// carousel pause flag changes.
		commodity_pager.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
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
		// The background loop posts the current index to viewHandler, then whatOption advances the
		// index and waits. It runs until onDestroy interrupts it.
		carouselThread = new Thread(new Runnable() {
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					if (isContinue) {
						// The index is sent as the message code, so viewHandler changes the page
						// on the main thread instead of this background thread.
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		});
		carouselThread.start();
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Set once a drag settles onto another page and cleared when a new drag starts. Idle with
		 * it unset means the drag was released without moving to another page.
		 */
		boolean isScrolled = false;

		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
				isScrolled = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
				isScrolled = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
				// A drag released at an end wraps around. With 3 pages, going idle on index 2
				// without settling jumps to 0, and going idle on index 0 jumps to 2.
				if (commodity_pager.getCurrentItem() == commodity_pager.getAdapter().getCount() - 1 && !isScrolled) {
					commodity_pager.setCurrentItem(0);
				} else if (commodity_pager.getCurrentItem() == 0 && !isScrolled) {
					commodity_pager.setCurrentItem(commodity_pager.getAdapter().getCount() - 1);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Runs for both swipes and carousel changes and lights only the dot whose index equals
			// the selected page.
			for (int i = 0; i < imageViews.length; i++) {
				if (i == arg0) {
					imageViews[i].setImageResource(R.drawable.online);
				} else {
					imageViews[i].setImageResource(R.drawable.invisible);
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what is the page index posted by the carousel thread.
			commodity_pager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		};
	};

	private void whatOption() {
		// Example with 3 images: the index goes 0, 1, 2, then 3 is above length - 1 and is reset
		// to 0. Each step is followed by a 3000 ms pause.
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			// 轮播到最后一张后回到第一张
			what.set(0);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// Catching the exception clears the interrupt flag. Setting it again lets the loop
			// condition in run see it and end the thread after onDestroy.
			Thread.currentThread().interrupt();
		}
	}

	private void setCartNum(int cartItemQuantity) {
		// A logged-out user never sees the badge. Otherwise 1 to 9 is shown as the number, 10 or
		// more as "9+", and 0 or less hides it.
		if (!BaseApplication.is_login) {
			tv_order_num.setVisibility(View.GONE);
		} else {
			tv_order_num.setVisibility(View.VISIBLE);
			if (cartItemQuantity > 0 && cartItemQuantity < 10) {
				tv_order_num.setText(cartItemQuantity + "");
			} else if (cartItemQuantity >= 10) {
				tv_order_num.setText("9+");
			} else {
				tv_order_num.setVisibility(View.GONE);
			}
		}
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("active_commodity_cart".equals(intent.getAction())) {
				int cartItemQuantity = intent.getIntExtra("NUM", 0);
				setCartNum(cartItemQuantity);
			}
		}
	}

	private MyReceiver mMyReceiver;

	@Override
	public void onDestroy() {
		// Pairs with registerMyReceiver in onCreate.
		unregisterReceiver(mMyReceiver);
		if (carouselThread != null) {
			// Stops the carousel loop. The interrupt ends a pending sleep in whatOption or is seen
			// by the loop condition.
			carouselThread.interrupt();
		}
		super.onDestroy();
	}

	// ------------------------------网络请求------------------------------------------------------
	private void getNearProductDetail(String sn) {
		HttpResult httpResult = new HttpResult(this, handler, "获取商品详情");
		httpResult.getNearProductDetail(sn);
	}

	private void addCart(String apiKey, String sn, String quantity) {
		// apiKey is the value read from preferences in onStart, and quantity is the raw et_count
		// text.
		HttpResult httpResult = new HttpResult(this, handler, "加入购物车");
		httpResult.addCart(apiKey, sn, quantity);
	}
}
