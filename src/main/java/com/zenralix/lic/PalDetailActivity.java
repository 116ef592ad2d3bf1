/*
 * Shows one friend-finding profile, reloaded from the server on every onStart: by SN when FLAG is
 * "RIM", otherwise the user's own profile by apiKey. Profile replies and a geocoding reply arrive
 * on one Handler. A successful profile reply fills the text views and image strip through
 * initDate. The place icon geocodes the shown address and opens navigation to it. In the "MY" case
 * the action button passes the loaded profile to PalPublishActvity for editing.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.CityBean;
import com.zenralix.bean.ImageEmbeddableBean;
import com.zenralix.bean.LatLngBean;
import com.zenralix.bean.LocationBean;
import com.zenralix.bean.MakeFriendBySnBean;
import com.zenralix.entity.LocationEntity;
import com.zenralix.entity.MakeFriendBySnEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.ViewUtil;
import com.zenralix.view.ImgDelView;

/**
 * 婚恋交友详情界面
 *
 */
public class PalDetailActivity extends BaseActivity {
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(click = "onClick", id = R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(id = R.id.toolbar_items)
	private LinearLayout toolbar_items;
	@AbIocView(id = R.id.iv_sex_logo)
	private ImageView iv_sex_logo;
	@AbIocView(id = R.id.tv_name)
	private TextView tv_name;
	@AbIocView(id = R.id.tv_sex)
	private TextView tv_sex;
	@AbIocView(id = R.id.tv_date)
	private TextView tv_date;
	@AbIocView(id = R.id.tv_birthday)
	private TextView tv_birthday;

	@AbIocView(click = "onClick", id = R.id.iv_place)
	private ImageView iv_place;
	@AbIocView(id = R.id.tv_addr)
	private TextView tv_addr;
	@AbIocView(id = R.id.tv_qq)
	private TextView tv_qq;
	@AbIocView(id = R.id.tv_weixin)
	private TextView tv_weixin;
	@AbIocView(id = R.id.tv_manifesto)
	private TextView tv_manifesto;

	private String flag = "";
	private String sn = "";
	private String apiKey = "";

	private String address = "";
	private MakeFriendBySnEntity makeFriendBySnEntity = null;
	private MakeFriendBySnBean appMakeFriend = null;

	private LocationEntity locationEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);

		setContentView(R.layout.activity_pal_detail);

		flag = getIntent().getStringExtra("FLAG");
		sn = getIntent().getStringExtra("SN");
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "0");

		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared before each reload so thumbnails are not added twice when the screen restarts,
		// for example after returning from the edit screen.
		toolbar_items.removeAllViews();// 移除全部View
		// Refetching on every start lets changes saved on the edit screen show up on return.
		if (flag.equals("RIM")) {// 邻家
			getMakeFriendBySn(sn);
		} else {// MY
			getMyMakeFriend(apiKey);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_place:
			address = tv_addr.getText().toString().trim();
			// Kept in a field so the geocode reply (what URL_GET_LATLNG) can label the navigation target.
			getLatLng(address);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.iv_attention:
			if (flag.equals("RIM")) {// 邻家
				startActivity(RimInfoActivity.class);
			} else {// MY
				// 修改栏目
				PalPublishActvity.appMakeFriend = appMakeFriend;
				startActivity(PalPublishActvity.class, new String[] { "TYPE" },
						new String[] { "UPDATE" });
			}
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		// Only "MY" shows the button, as an update button; "RIM" and any other value hide it.
		if (flag.equals("RIM")) {
			iv_attention.setVisibility(View.GONE);
		} else if (flag.equals("MY")) {
			iv_attention.setImageResource(R.drawable.update_btn);
		} else {
			iv_attention.setVisibility(View.GONE);
		}

		tv_title.setText(getResources().getString(R.string.title_pal_detail));
	}

	private void initDate() {

		tv_name.setText(appMakeFriend.getName());
		// Any gender value other than "male" is shown as female.
		if (appMakeFriend.getGender().equals("male")) {
			iv_sex_logo.setImageResource(R.drawable.pal_man_logo);
			tv_sex.setText("男");
		} else {
			iv_sex_logo.setImageResource(R.drawable.pal_woman_logo);
			tv_sex.setText("女");
		}
		tv_date.setText(appMakeFriend.getModifyDate());
		tv_birthday.setText(appMakeFriend.getBirth());
		tv_addr.setText(appMakeFriend.getAddress());
		tv_qq.setText(appMakeFriend.getQq());
		tv_weixin.setText(appMakeFriend.getWechat());
		tv_manifesto.setText(appMakeFriend.getDeclaration());

		ImageEmbeddableBean[] images = appMakeFriend.getImages();
		if (images != null && images.length > 0) {

			for (ImageEmbeddableBean image : images) {
				ImgDelView img = new ImgDelView(this, handler,
						image.getThumbnail(), -1, false, true);
				View view = img.getView();
				toolbar_items.addView(view);
			}
		}
	}

	// 消息处理
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_GET_LATLNG:// 地址定位
				locationEntity = (LocationEntity) msg.obj;
				if (locationEntity != null) {
					// Status 0 counts as success. A missing result or location, or any other
					// status, shows the same failure toast.
					if (locationEntity.getStatus() == 0) {
						LocationBean locationBean = locationEntity.getResult();
						if (locationBean != null) {
							LatLngBean latLngBean = locationBean.getLocation();
							if (latLngBean != null) {
								// The target is built from the address saved on click, an empty
								// string, then longitude and latitude, in that argument order.
								ViewUtil.launchNavigator(
										PalDetailActivity.this, new CityBean(
												address, "", latLngBean
														.getLng(), latLngBean
														.getLat()));
							}else{
								showToast("定位失败");	
							}
						}else{
							showToast("定位失败");	
						}
					}else{
						showToast("定位失败");	
					}
				}else{
					showToast("定位失败");	
				}
				break;
			case HttpConstant.URL_GET_PAL_DETAIL:
			case HttpConstant.URL_GET_MY_PAL:
				// Both reply kinds share this path; a successful reply without a profile leaves
				// the views unchanged.
				makeFriendBySnEntity = (MakeFriendBySnEntity) msg.obj;
				if (makeFriendBySnEntity != null) {

					if (makeFriendBySnEntity.isSuccess()) {

						appMakeFriend = makeFriendBySnEntity.getAppMakeFriend();
						if (appMakeFriend != null) {
							initDate();
						}

					} else {
						showToast(makeFriendBySnEntity.getMsg());
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取婚恋交友详情(sn)
	 *
	 * @param makeFriendSn
	 *            婚恋交友唯一标识
	 */
	private void getMakeFriendBySn(String makeFriendSn) {
		// The third argument is the text passed to HttpResult with the request.
		HttpResult httpResult = new HttpResult(this, handler, "获取婚恋交友详情！");
		httpResult.getMakeFriendBySn(makeFriendSn);
	}

	/**
	 * 获取我的婚恋交友<br>
	 *
	 * @param apiKey
	 *            用户唯一标识
	 */
	private void getMyMakeFriend(String apiKey) {
		HttpResult httpResult = new HttpResult(this, handler, "获取我的婚恋交友！");
		httpResult.getMyMakeFriend(apiKey);
	}

	/**
	 * 获取经纬度信息<br>
	 *
	 * @param addr
	 *            详细地址
	 */
	private void getLatLng(String addr) {
		HttpResult httpResult = new HttpResult(this, handler, "地址定位");
		// The reply comes back to the handler as URL_GET_LATLNG.
		httpResult.getLatLng(addr);
	}
}
