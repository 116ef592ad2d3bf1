/*
 * Shows one merchant's detail screen. On each start it reads the stored apiKey and requests the
 * detail for the SN passed in the intent. The handler keeps the returned bean and calls init(),
 * which builds a two-page pager (commodity list at index 0, merchant info at index 1), sets the
 * follow icon and wires the search box. Follow and unfollow taps send requests whose replies
 * return to the same handler, which updates the icon and the bean's attention flag. A receiver,
 * registered in onCreate and removed in onDestroy, updates the cart badge from
 * "active_merchant_cart" broadcasts.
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.MerchantDetailPagerAdapter;
import com.zenralix.bean.NearMemberDetailBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.NearMemberDetailEntity;
import com.zenralix.fragment.CommodityFragment;
import com.zenralix.fragment.MerchantDetailFragment;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户详情界面
 * 
 */
public class MerchantDetailActivity extends BaseActivity {
	/**
	 * Holds the pages built in init(); the radio buttons, the search box and the FLAG extra all
	 * switch it by index.
	 */
	@AbIocView(id = R.id.viewpager)
	private MyViewPager viewpager;
	private MerchantDetailPagerAdapter adapter;
	@AbIocView(click = "onClick", id = R.id.iv_attention)
	private ImageView iv_attention; // 关注
	@AbIocView(id = R.id.iv_commodity)
	private ImageView iv_commodity;
	@AbIocView(id = R.id.iv_merchant)
	private ImageView iv_merchant;
	@AbIocView(click = "onClick", id = R.id.radio_commodity)
	private RadioButton radio_commodity;
	@AbIocView(click = "onClick", id = R.id.radio_merchant)
	private RadioButton radio_merchant;
	@AbIocView(id = R.id.rg_catgory_merchant)
	private RadioGroup rg_catgory_merchant;
	@AbIocView(id = R.id.et_name)
	private EditText et_name;
	@AbIocView(click = "onClick", id = R.id.rl_cart)
	private RelativeLayout rl_cart;// 购物车
	@AbIocView(id = R.id.tv_order_num)
	private TextView tv_order_num;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(id = R.id.iv_cart)
	private ImageView iv_cart;

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	private MyReceiver mMyReceiver;

	/**
	 * Merchant id taken from the "SN" extra; it is used for the detail request, sent as sellerId
	 * for follow and unfollow, and given to CommodityFragment.
	 */
	private String sn = "";
	private String apiKey = "";

	private NearMemberDetailEntity nearMemberDetailEntity = null;
	private NearMemberDetailBean nearMemberDetailBean = null;

	private BaseEntity baseEntity = null;

	/**
	 * Only the value "PRODUCTDETAIL" changes anything: init() then opens the merchant page instead
	 * of the commodity page.
	 */
	private String flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_merchant_detail);
		// getStringExtra returns null when the extra is absent, and that null is passed on to the
		// requests unchanged.
		sn = getIntent().getStringExtra("SN");
		flag = getIntent().getStringExtra("FLAG");
		// The receiver stays registered from here until onDestroy, so badge updates also arrive
		// while another screen is in front.
		registerMyReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The key is read again on every start, so a key stored while another screen was in front,
		// such as after logging in, is used for the new detail request.
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		getNearMemberDetail(sn, apiKey);
	}

	/**
	 * Bound through the AbIocView click attribute on the annotated views, so only those views
	 * reach this switch.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cart:// 购物车
			if (BaseApplication.is_login == false) {
				showToast("请先登录！");
				startActivity(LoginActivity.class);
			} else {
				startActivity(CartActivity.class);
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		// Index 0 is the commodity page and index 1 the merchant page, matching the order in which
		// init() adds the fragments.
		case R.id.radio_commodity:
			viewpager.setCurrentItem(0);
			break;
		case R.id.radio_merchant:
			viewpager.setCurrentItem(1);
			break;
		case R.id.iv_attention:
			if (BaseApplication.is_login == false) {
				showToast("请先登录！");
				startActivity(LoginActivity.class);
			} else if (nearMemberDetailBean != null) {
				// Chooses follow or unfollow from the last loaded state. The URL_ATTENTION_SELLER and URL_CANCEL_ATTENTION_SELLER replies
				// flip that state only on success. Before a detail has loaded the tap does nothing.
				if (nearMemberDetailBean.isAttention()) {
					cancelAttentionSeller(apiKey, sn);
				} else {
					attentionSeller(apiKey, sn);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the screen from the loaded detail. Call it only after nearMemberDetailBean has been
	 * set by a successful URL_GET_NEAR_SELLER_DETAIL reply.
	 */
	private void init() {
		// The stored count gives the initial badge; later changes come in through MyReceiver.
		int cartItemQuantity = PreferencesUtil.getPreferences(this, "cartItemQuantity", 0);
		setCartNum(cartItemQuantity);
		tv_title.setText(getResources().getString(R.string.merchant_detail_heard_title));
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// On the merchant page the keyboard is hidden and the cart button removed, because
				// the search box and cart belong to the commodity page.
				if (position == 1) {
					radio_commodity.setTextColor(getResources().getColor(R.color.system_black));
					radio_merchant.setTextColor(getResources().getColor(R.color.line_viewgroup));
					iv_commodity.setBackgroundColor(getResources().getColor(R.color.transparent));
					iv_merchant.setBackgroundColor(getResources().getColor(R.color.line_viewgroup));
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Without the focus check, getCurrentFocus() could be null and
					// getWindowToken() would throw.
					if (inputMethodManager.isActive() && getWindow().getCurrentFocus() != null) {
						inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					rl_cart.setVisibility(View.GONE);
				} else if (position == 0) {
					radio_commodity.setTextColor(getResources().getColor(R.color.line_viewgroup));
					radio_merchant.setTextColor(getResources().getColor(R.color.system_black));
					iv_commodity.setBackgroundColor(getResources().getColor(R.color.line_viewgroup));
					iv_merchant.setBackgroundColor(getResources().getColor(R.color.transparent));
					rl_cart.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The follow icon starts from the loaded state; after that only the follow and unfollow
		// replies change it.
		if (nearMemberDetailBean.isAttention()) {
			iv_attention.setImageResource(R.drawable.attention_btn_pressed);
		} else {
			iv_attention.setImageResource(R.drawable.attention_selector);
		}

		// The order of this list sets the page indices that onClick, the page listener and the
		// FLAG check rely on.
		List<Fragment> fragments = new ArrayList<Fragment>();
		CommodityFragment commodityFragment = new CommodityFragment();
		commodityFragment.setSn(sn);
		fragments.add(commodityFragment);
		MerchantDetailFragment merchantDetailFragment = new MerchantDetailFragment();
		merchantDetailFragment.setNearMemberDetailBean(nearMemberDetailBean);
		fragments.add(merchantDetailFragment);
		adapter = new MerchantDetailPagerAdapter(getSupportFragmentManager(), fragments);
		viewpager.setAdapter(adapter);
		if ("PRODUCTDETAIL".equals(flag)) {
			viewpager.setCurrentItem(1);
		}
		// Focusing the search box returns to the commodity page, where the search results are
		// shown.
		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Log.i("TAG", "得到焦点");
					viewpager.setCurrentItem(0);
				}
			}
		});
		et_name.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN event of Enter is handled, so one press sends one search.
				// Returning false lets the EditText handle the key as well.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {// 判断是否是“回车键”
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String key = et_name.getText().toString();
					if (StringUtil.isEmpty(key)) {
						showToast("请输入商品名称！");
					} else {
						// The search key goes out as a broadcast with action
						// "active_near_merchant_product" and extra "KEY", not through a direct
						// call.
						sendBroadcast(new Intent("active_near_merchant_product").putExtra("KEY", key));
					}
				}
				return false;
			}
		});
	}

	/**
	 * When logged in, a count of 3 shows "3", 12 shows "9+", and 0 or less hides the badge. When
	 * logged out the badge is always hidden.
	 */
	private void setCartNum(int cartItemQuantity) {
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

	/**
	 * Each HttpResult created below is given this handler, and its replies arrive here, told apart
	 * by msg.what.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The URL_GET_NEAR_SELLER_DETAIL reply carries the merchant detail. On failure only its message is shown and
			// init() is not run.
			case HttpConstant.URL_GET_NEAR_SELLER_DETAIL:
				nearMemberDetailEntity = (NearMemberDetailEntity) msg.obj;
				if (nearMemberDetailEntity != null) {
					if (nearMemberDetailEntity.isSuccess()) {
						nearMemberDetailBean = nearMemberDetailEntity.getAppNearMemberDetail();
						init();
					} else {
						showToast(nearMemberDetailEntity.getMsg());
					}
				}
				break;
			// The URL_ATTENTION_SELLER reply answers a follow request and URL_CANCEL_ATTENTION_SELLER answers an unfollow. The message is
			// shown either way; the icon and flag change only on success.
			case HttpConstant.URL_ATTENTION_SELLER:
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						iv_attention.setImageResource(R.drawable.attention_btn_pressed);
						nearMemberDetailBean.setAttention(true);
					}
				}
				break;
			case HttpConstant.URL_CANCEL_ATTENTION_SELLER:
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						iv_attention.setImageResource(R.drawable.attention_selector);
						nearMemberDetailBean.setAttention(false);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// 动态注册接收器
	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The priority only affects delivery order for ordered broadcasts.
		intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		intentFilter.addAction("active_merchant_cart");
		registerReceiver(mMyReceiver, intentFilter);
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("active_merchant_cart".equals(intent.getAction())) {
				// A broadcast without "NUM" counts as 0, which hides the badge.
				int cartItemQuantity = intent.getIntExtra("NUM", 0);
				setCartNum(cartItemQuantity);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with registerMyReceiver() in onCreate; it is unregistered before the superclass
		// finishes destruction.
		unregisterReceiver(mMyReceiver); // 去除监听
		super.onDestroy();
	}

	/** http请求 获取商户详情 */
	private void getNearMemberDetail(String sn, String apiKey) {
		// The reply is handled under URL_GET_NEAR_SELLER_DETAIL, where the bean is stored and
		// init() runs.
		HttpResult httpResult = new HttpResult(this, handler, "获取商户详情");
		httpResult.getNearMemberDetail(sn, apiKey);
	}

	/** http请求 关注商户 */
	private void attentionSeller(String apiKey, String sellerId) {
		// The sellerId passed in is the sn, and the result is handled under URL_ATTENTION_SELLER.
		HttpResult httpResult = new HttpResult(this, handler, "关注商户");
		httpResult.attentionSeller(apiKey, sellerId);
	}

	/** http请求 取消关注商户 */
	private void cancelAttentionSeller(String apiKey, String sellerId) {
		HttpResult httpResult = new HttpResult(this, handler, "取消关注商户");
		httpResult.cancelAttentionSeller(apiKey, sellerId);
	}
}
