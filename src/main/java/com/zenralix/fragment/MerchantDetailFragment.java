/*
 * Shows the details of one merchant, which must be passed in through setNearMemberDetailBean
 * before the view is created. onCreateView fills the text fields and sizes the picture area. It
 * then builds an image carousel with one indicator dot per picture. A background thread posts the
 * next page index to viewHandler every 3 seconds, and viewHandler moves the ViewPager on the UI
 * thread. Touches pause the thread through isContinue, and onDestroyView interrupts it. Replies
 * from the call dialog and from the address geocoding request both arrive in handler, which dials
 * the number or launches navigation to the returned coordinates.
 */
package com.zenralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenralix.adapter.AdvAdapter;
import com.zenralix.bean.CityBean;
import com.zenralix.bean.ImageEmbeddableBean;
import com.zenralix.bean.LatLngBean;
import com.zenralix.bean.LocationBean;
import com.zenralix.bean.NearMemberDetailBean;
import com.zenralix.entity.LocationEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.lic.LocationMapActivity;
import com.zenralix.lic.R;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.ImageLoaderUtil;
import com.zenralix.util.SimUtil;
import com.zenralix.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** 找商家详细内容 */
public class MerchantDetailFragment extends BaseFragment {

	/**
	 * Cached in onCreateView and used later by the dialog, the image views and the call in
	 * handler.
	 */
	private Activity activity;
	@ViewInject(R.id.merchant_pager)
	private ViewPager merchant_pager;
	@ViewInject(R.id.tv_merchant_name)
	private TextView tv_merchant_name;
	@ViewInject(R.id.tv_very_satisfaction)
	private TextView tv_very_satisfaction;
	@ViewInject(R.id.tv_satisfaction)
	private TextView tv_satisfaction;
	@ViewInject(R.id.tv_no_satisfaction)
	private TextView tv_no_satisfaction;
	@ViewInject(R.id.tv_merchant_addr)
	private TextView tv_merchant_addr;
	@ViewInject(R.id.tv_merchant_tel)
	private TextView tv_merchant_tel;
	@ViewInject(R.id.tv_merchant_detail)
	private TextView tv_merchant_detail;
	@ViewInject(R.id.tv_merchant_charter)
	private TextView tv_merchant_charter;
	@ViewInject(R.id.group)
	private LinearLayout group;
	@ViewInject(R.id.rl_merchant_viewpager)
	private RelativeLayout rl_merchant_viewpager;
	@ViewInject(R.id.iv_tel)
	private ImageView iv_tel;
	@ViewInject(R.id.iv_location)
	private ImageView iv_location;
	@ViewInject(R.id.rl_merchant_tel)
	private RelativeLayout rl_merchant_tel;
	@ViewInject(R.id.rl_location)
	private RelativeLayout rl_location;
	/**
	 * Index of the page the carousel shows next; only the carousel thread advances it, wrapping to
	 * 0 after the last dot.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Written by the touch listener on the UI thread and read by the carousel thread; it is false
	 * while a finger is down or moving.
	 */
	private boolean isContinue = true;
	/** The auto-scroll thread of the current view; onDestroyView stops it. */
	private Thread carouselThread = null;
	/**
	 * Indicator dots, one per carousel page; their count also bounds the carousel index in
	 * whatOption.
	 */
	private ImageView[] imageViews = null;
	private NearMemberDetailBean nearMemberDetailBean = null;// 商家详细资料
	/**
	 * Filled from the bean in initDate; both the call dialog and the DILOG_SURE dial use it.
	 */
	private String phone = "";
	/**
	 * Captured when the location icon is tapped, so the geocoding reply can label the CityBean
	 * with the same text.
	 */
	private String address = "";
	private LocationEntity locationEntity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_merchant_detail, null);
		// Injection must come before init and initDate, because both use the injected views.
		ViewUtils.inject(this, view);
		activity = this.getActivity();
		init();
		initDate();
		return view;
	}

	@Override
	public void onDestroyView() {
		// The thread is still null when no bean was set, because initViewPager then never ran.
		if (carouselThread != null) {
			carouselThread.interrupt();
		}
		super.onDestroyView();
	}

	@OnClick({ R.id.iv_location, R.id.iv_tel, R.id.rl_location })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tel://拨打电话
			// The dialog is given handler, whose DILOG_SURE case dials phone.
			DialogUtil.showDilogBytwoBtn(activity, "", handler, phone, "取消", "呼叫", false);
			break;
		case R.id.iv_location://获取地址
			address = tv_merchant_addr.getText().toString().trim();// 获取地址
			// The result arrives later in handler as URL_GET_LATLNG, not as a return value.
			getLatLng(address);
			break;
		case R.id.rl_location://地图上显示地址
			startActivity(new Intent(activity, LocationMapActivity.class).putExtra("ADDR", tv_merchant_addr.getText().toString().trim()));
			break;
		default:
			break;
		}
	}

	private void init() {
		WindowManager wm = activity.getWindowManager();//获取窗口尺寸
		// The cast requires the carousel area's parent to be a LinearLayout.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rl_merchant_viewpager
				.getLayoutParams(); // 取轮播区域当前的布局参数
		// The multiply happens before the integer divide; for example, a 1080-pixel-wide screen
		// gives 1080 * 11 / 15 = 792.
		linearParams.height = wm.getDefaultDisplay().getWidth() * 11 / 15;// 高度设为屏幕宽度的11/15
		rl_merchant_viewpager.setLayoutParams(linearParams); // 应用设置好的布局参数
	}

	/**
	 * 获取商家详细数据
	 */
	private void initDate() {
		// Without a bean the fields stay empty and no carousel or thread is created.
		if (nearMemberDetailBean != null) {
			tv_merchant_name.setText(nearMemberDetailBean.getName());
			tv_merchant_detail.setText(nearMemberDetailBean.getIntroduction());
			tv_merchant_charter
					.setText(nearMemberDetailBean.getBusinessLicence());
			// 很满意
			tv_very_satisfaction.setText(nearMemberDetailBean.getVerySatisfy());
			tv_satisfaction.setText(nearMemberDetailBean.getSatisfy());
			tv_no_satisfaction.setText(nearMemberDetailBean.getNoSatisfy());
			tv_merchant_addr.setText(nearMemberDetailBean.getAddress());
			phone = nearMemberDetailBean.getPhone();
			tv_merchant_tel.setText(phone);
			ImageEmbeddableBean[] images = nearMemberDetailBean
					.getAppProductImages();
			initViewPager(images);
		}

	}

	/**
	 * 广告轮播 加载ViewPager
	 */
	private void initViewPager(ImageEmbeddableBean[] images) {

		List<View> advPics = new ArrayList<View>();
		ImageView img = null;
		// With no images, one placeholder page with a null URL and one dot are made, so the
		// adapter and the carousel index (length - 1 = 0) always have a page.
		if (images != null && images.length > 0) {
			imageViews = new ImageView[images.length];
			for (int i = 0; i < images.length; i++) {
				img = new ImageView(activity);
				ImageLoaderUtil.display(activity, images[i].getThumbnail(), img);
				advPics.add(img);// 添加图片
				imageViews[i] = new ImageView(activity);
				// The first dot starts highlighted because the pager opens on page 0.
				if (i == 0) {
					imageViews[i].setImageResource(R.drawable.online);
				} else {
					imageViews[i].setImageResource(R.drawable.invisible);
				}
				imageViews[i].setPadding(3, 0, 3, 0);
				imageViews[i]
						.setLayoutParams(new ViewGroup.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				group.addView(imageViews[i]);
			}
		} else {
			imageViews = new ImageView[1];
			for (int i = 0; i < 1; i++) {
				img = new ImageView(activity);
				ImageLoaderUtil.display(activity, null, img);
				advPics.add(img);// 添加图片
				imageViews[i] = new ImageView(activity);
				if (i == 0) {
					imageViews[i].setImageResource(R.drawable.online);
				} else {
					imageViews[i].setImageResource(R.drawable.invisible);
				}
				imageViews[i].setPadding(3, 0, 3, 0);
				imageViews[i]
						.setLayoutParams(new ViewGroup.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				group.addView(imageViews[i]);
			}
		}

		AdvAdapter adapter = new AdvAdapter(activity, advPics);
		merchant_pager.setAdapter(adapter);
		merchant_pager.setOnPageChangeListener(new GuidePageChangeListener());
		// Returning false leaves swiping to the ViewPager; the default case, such as a cancel,
		// resumes the carousel.
		merchant_pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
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

		// Sends the current index to viewHandler because setCurrentItem must run on the UI thread,
		// then advances the index and waits 3 seconds, until onDestroyView interrupts it.
		carouselThread = new Thread(new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				// The loop exits once the interrupt flag is seen, including an interrupt that
				// arrives during the sleep in whatOption.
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

	private void whatOption() {
		what.incrementAndGet();
		// With 3 images the index runs 0, 1, 2, then 3 > 2 resets it to 0.
		if (what.get() > imageViews.length - 1) {
			what.set(0);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// Restoring the flag is what lets the run loop's condition see the interrupt and stop.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Wraps manual swipes around the ends and keeps the dots in step with the shown page.
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动ing
				isScrolled = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换
				isScrolled = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 结束滑动状态
				// Idle with isScrolled false means a drag ended without settling on a new page; at
				// the last page it jumps to 0, and at page 0 it jumps to the last. For example,
				// with 4 pages, dragging past page 3 shows page 0.
				if (merchant_pager.getCurrentItem() == merchant_pager
						.getAdapter().getCount() - 1 && !isScrolled) {
					merchant_pager.setCurrentItem(0);

				} else if (merchant_pager.getCurrentItem() == 0 && !isScrolled) {
					merchant_pager.setCurrentItem(merchant_pager.getAdapter()
							.getCount() - 1);
				}
				break;
			}
		}

		/**
		 * Set by the drag and settle states and read when the pager becomes idle.
		 */
		boolean isScrolled = false;

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {

			// This also fires for carousel moves, so automatic and manual changes update the dots
			// alike.
			for (int i = 0; i < imageViews.length; i++) {
				if (i == position) {
					imageViews[i].setImageResource(R.drawable.online);
				} else {
					imageViews[i].setImageResource(R.drawable.invisible);
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message's what field carries the page index sent by the carousel thread.
			merchant_pager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};


	/**
	 * Must be called before onCreateView, since initDate reads the bean only there.
	 */
	public void setNearMemberDetailBean(
			NearMemberDetailBean nearMemberDetailBean) {
		this.nearMemberDetailBean = nearMemberDetailBean;
	}

	/**
	 * 获取经纬度
	 * @param addr
	 */
	private void getLatLng(String addr) {
		HttpResult httpResult = new HttpResult(getActivity(),handler,
				"地址定位"
				);
		httpResult.getLatLng(addr);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_GET_LATLNG://地址定位
				// Only status 0 counts as success; a null entity, a nonzero status, or a missing
				// result or location all show the same failure toast.
				locationEntity = (LocationEntity) msg.obj;
				if (locationEntity != null) {
					if (locationEntity.getStatus() == 0) {
						LocationBean bean = locationEntity.getResult();
						if (bean != null) {
							LatLngBean latLngBean = bean.getLocation();
							if (latLngBean != null) {
								// 启动地图导航
								ViewUtil.launchNavigator(getActivity(),
										new CityBean(address,"", latLngBean
												.getLng(), latLngBean.getLat()));
							} else {
								showToastShort("定位失败");
							}
						} else {
							showToastShort("定位失败");
						}
					} else {
						showToastShort("定位失败");
					}
				} else {
					showToastShort("定位失败");
				}
				break;
			case HttpConstant.DILOG_SURE://拨打电话
				// Reached when the call dialog sends its DILOG_SURE reply.
				SimUtil.skipTel(activity, phone);
				break;
			default:
				break;
			}
		}
	};

}
