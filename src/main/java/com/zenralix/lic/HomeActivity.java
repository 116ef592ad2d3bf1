/*
 * Runs the full-screen home screen: a rotating ad banner, a grid of tiles that open other screens,
 * and a city label. onCreate starts an ad-image request whose reply reaches `handler`; on success
 * `initViewPager` builds one page and one indicator dot per URL, then starts a background thread.
 * That thread posts a page index to `viewHandler` every 3 seconds, and `viewHandler` turns it into
 * a page change. Touching the pager pauses the rotation through the shared `isContinue` flag. An
 * "active_home" broadcast updates the city label, and onDestroy unregisters that receiver and
 * interrupts the rotation thread.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.AdvAdapter;
import com.zenralix.bean.CityBean;
import com.zenralix.entity.AdImgEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class HomeActivity extends BaseActivity {
	/**
	 * Time of the last back press that showed the exit toast; it is static, so every instance of
	 * the activity shares it.
	 */
	public static long firstTime = 0;
	@AbIocView(id = R.id.tv_city_name)
	private TextView tv_city_name;
	@AbIocView(id = R.id.vp)
	private ViewPager vp;
	@AbIocView(id = R.id.viewPoint)
	private LinearLayout viewGroup;
	@AbIocView(id = R.id.iv_cart, click = "onClick")
	private ImageView iv_cart;
	@AbIocView(id = R.id.iv_ad, click = "onClick")
	private ImageView iv_ad;
	@AbIocView(id = R.id.iv_rim_info, click = "onClick")
	private ImageView iv_rim_info;
	@AbIocView(id = R.id.iv_nearby_merchant, click = "onClick")
	private ImageView iv_nearby_merchant;
	@AbIocView(id = R.id.iv_gain, click = "onClick")
	private ImageView iv_gain;
	@AbIocView(id = R.id.iv_auction, click = "onClick")
	private ImageView iv_auction;
	@AbIocView(id = R.id.iv_merchant_entry, click = "onClick")
	private ImageView iv_merchant_entry;
	@AbIocView(id = R.id.iv_personal_center, click = "onClick")
	private ImageView iv_personal_center;
	@AbIocView(id = R.id.ll_city, click = "onClick")
	private LinearLayout ll_city;

	private MyReceiver mMyReceiver;

	/**
	 * Index of the next page the rotation thread posts; whatOption advances it and wraps it back
	 * to 0 after the last page.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Written by the pager's touch listener on the UI thread and read by the rotation thread;
	 * while it is false the loop posts no page changes.
	 */
	private boolean isContinue = true;
	/** The rotation thread; onDestroy stops it. */
	private Thread carouselThread = null;
	/**
	 * Indicator dots, one per ad URL, in the same order as the pager's pages.
	 */
	private ImageView[] imageViews = null;

	private AdImgEntity adImgEntity = null;
	private String[] urls = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only message URL_GET_ADIMG is handled; obj is cast to AdImgEntity and a null reply is ignored
			// without a toast.
			case HttpConstant.URL_GET_ADIMG:
				// The reply object is cast to AdImgEntity; a null reply is dropped with no toast,
				// and a failed one shows the server's message.
				adImgEntity = (AdImgEntity) msg.obj;
				if (adImgEntity != null) {
					if (adImgEntity.isSuccess()) {
						urls = adImgEntity.getUrls();
						initViewPager();
					} else {
						showToast(adImgEntity.getMsg());
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			vp.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		Window window = this.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_home);
		// The ad request and the city label are independent; the banner is built later, when the
		// reply reaches `handler`.
		getAdImgs();
		init();
		registerMyReceiver();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The label is set only once a city has been stored; otherwise it keeps its layout text
		// until a broadcast arrives.
		if (BaseApplication.cityBean != null) {
			tv_city_name.setText(BaseApplication.cityBean.getCity());
		}
	}

	/**
	 * Bound to the tiles through the click attributes above. The personal-center and merchant
	 * tiles check their login flags first and send the user to the matching login screen with
	 * TYPE=HOME when not logged in.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_city:
			startActivity(MapActivity.class, new String[] { "TYPE" },
					new String[] { "HOME" });
			break;
		case R.id.iv_cart:
			this.startActivity(CartActivity.class);
			break;
		case R.id.iv_nearby_merchant:
			this.startActivity(MerchantActivity.class);
			break;
		case R.id.iv_rim_info:
			this.startActivity(RimInfoActivity.class);
			break;
		case R.id.iv_auction:
			this.startActivity(AuctionActivity.class);
			break;
		case R.id.iv_ad:
			this.startActivity(AdActivity.class);
			break;
		case R.id.iv_gain:
			this.startActivity(NavigatorActivity.class, new String[] { "TYPE" },
					new String[] { "GAIN" });
			break;
		case R.id.iv_personal_center:
			if (BaseApplication.is_login) {
				this.startActivity(PersonalCenterActivity.class);
			} else {
				this.startActivity(LoginActivity.class,
						new String[] { "TYPE" }, new String[] { "HOME" });
			}
			break;
		case R.id.iv_merchant_entry:
			if (BaseApplication.is_seller_login) {
				this.startActivity(MerchantCenterActivity.class);
			} else {
				this.startActivity(MerchantLoginActivity.class, new String[] {
						"TYPE" }, new String[] { "HOME" });
			}
			break;
		}
	}

	/**
	 * 注册广播
	 */
	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver();
		IntentFilter mFilter = new IntentFilter();
		// The high priority only affects ordered broadcasts.
		mFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		mFilter.addAction("active_home");
		this.registerReceiver(mMyReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(mMyReceiver);
		if (carouselThread != null) {
			// The rotation loop exits once the interrupt flag is set, including when the interrupt
			// lands during its 3-second sleep.
			carouselThread.interrupt();
		}
		super.onDestroy();
	}

	private void initViewPager() {
		// With a missing or empty URL list, no pages are built and no rotation thread starts.
		if (urls != null && urls.length > 0) {
			List<View> advPics = new ArrayList<View>();
			imageViews = new ImageView[urls.length];
			for (int i = 0; i < urls.length; i++) {
				ImageView img = new ImageView(this);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoaderUtil.display(this, urls[i], img);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				advPics.add(img);
				imageViews[i] = new ImageView(this);
				// The first dot starts selected because the pager opens on page 0.
				if (i == 0) {
					imageViews[i]
							.setImageResource(R.drawable.ic_viewpager_select);
				} else {
					imageViews[i]
							.setImageResource(R.drawable.ic_viewpager_noselect);
				}
				imageViews[i].setPadding(3, 0, 3, 0);
				imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				viewGroup.addView(imageViews[i]);
			}
			vp.setAdapter(new AdvAdapter(this, advPics));
			vp
					.setOnPageChangeListener(new GuidePageChangeListener());
			// Returning false lets the pager still handle the gesture. DOWN and MOVE pause the
			// rotation; UP and every other action, such as a cancel, resume it.
			vp.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					switch (arg1.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isContinue = false;
						break;
					case MotionEvent.ACTION_UP:
						isContinue = true;
						break;
					case MotionEvent.ACTION_MOVE:
						isContinue = false;
						break;
					default:
						isContinue = true;
						break;
					}
					return false;
				}
			});
			carouselThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!Thread.currentThread().isInterrupted()) {
						if (isContinue) {
							viewHandler.sendEmptyMessage(what.get());
							whatOption();
						}
					}
				}
			});
			carouselThread.start();
		}
	}

	private void whatOption() {
		what.incrementAndGet();
		// With 3 URLs the counter goes 0→1→2→3; 3 exceeds the last index 2, so it resets and the
		// posted pages run 0, 1, 2, 0.
		if (what.get() > imageViews.length - 1) {
			what.set(0);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// Sleep clears the interrupt flag when it throws, so setting it again lets the loop in
			// initViewPager see it and stop.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			long secondTime = System.currentTimeMillis();
			// Example: presses at 10000 ms and 10500 ms differ by 500, which is not over 800, so
			// the second press exits the app. A press more than 800 ms after the last one only
			// shows the toast and is consumed.
			if (secondTime - firstTime > 800) {
				Toast.makeText(this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			} else {
				BaseApplication.getInstance().exit();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 获取轮播图
	 */
	private void getAdImgs() {
		// Passing `handler` routes the reply back as message URL_GET_ADIMG.
		HttpResult httpResult = new HttpResult(this, handler,
				"获取轮播图");
		httpResult.getAdImgs();
	}

	/**
	 * 监听页卡变化
	 */
	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {
		/**
		 * Set when a scroll reaches SETTLING, meaning the pager is moving. A drag that ends in
		 * IDLE without SETTLING leaves it false, and that case triggers the wrap in
		 * onPageScrollStateChanged.
		 */
		boolean isScrolled = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				isScrolled = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				isScrolled = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				// With 4 pages, a drag on page 3 that ends without settling jumps to page 0, and
				// one on page 0 jumps to page 3.
				if (vp.getCurrentItem() == vp
						.getAdapter().getCount() - 1 && !isScrolled) {
					vp.setCurrentItem(0);
				} else if (vp.getCurrentItem() == 0
						&& !isScrolled) {
					vp
							.setCurrentItem(vp.getAdapter()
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
			// Highlights only the dot whose index matches the selected page; this needs the dots
			// and pages to have the same count, as initViewPager builds them.
			for (int i = 0; i < imageViews.length; i++) {
				if (i == arg0) {
					imageViews[i]
							.setImageResource(R.drawable.ic_viewpager_select);
				} else {
					imageViews[i]
							.setImageResource(R.drawable.ic_viewpager_noselect);
				}
			}
		}
	}

	/**
	 * Reads a serializable CityBean from the "ADDR" extra; a missing extra leaves the label
	 * unchanged. Only the label is updated, not BaseApplication.cityBean.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("active_home".equals(intent.getAction())) {
				CityBean cityBean = (CityBean) intent
						.getSerializableExtra("ADDR");
				if (cityBean != null) {
					tv_city_name.setText(cityBean.getCity());
				}
			}
		}
	}
}
