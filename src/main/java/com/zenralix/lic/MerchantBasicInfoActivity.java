/*
 * Lets a merchant view, edit or first fill in their shop profile, then sends it to the server. The
 * TYPE extra picks the mode: "BASIC" loads the static sellerMemberInfoBean into read-only labels,
 * and the first tap on iv_attention switches to editable fields through update(). Any other TYPE
 * goes straight to editing and submits a new profile with the MOBILE and PASSWORD extras. Network
 * replies, category-dialog picks and image deletions all arrive as messages on one handler. Picked
 * pictures and map locations arrive through a private broadcast receiver. The shared lists paths
 * and hashMap plus the toolbar_items children track which pictures will be uploaded.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.CityBean;
import com.zenralix.bean.ImageEmbeddableBean;
import com.zenralix.bean.LatLngBean;
import com.zenralix.bean.LocationBean;
import com.zenralix.bean.OperateCategoryBean;
import com.zenralix.bean.SellerMemberInfoBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.LocationEntity;
import com.zenralix.entity.OperateCategoryEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DataUtil;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.util.ViewUtil;
import com.zenralix.view.ImgDelView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantBasicInfoActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Static so the launching screen can hand over the current profile. It is read in init() and
	 * update(), only for BASIC; update() clears it once its pictures are taken for editing.
	 */
	public static SellerMemberInfoBean sellerMemberInfoBean = null;
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;// 返回
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;// 首页
	@AbIocView(id = R.id.iv_attention, click = "onClick")
	private ImageView iv_attention;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.et_merchant_name)
	private EditText et_merchant_name;// 商家名称
	@AbIocView(id = R.id.et_business_license)
	private EditText et_business_license;// 营业执照
	@AbIocView(id = R.id.et_addr)
	private EditText et_addr;// 所在地址
	@AbIocView(id = R.id.et_merchant_tel)
	private EditText et_merchant_tel;// 手机号码
	@AbIocView(id = R.id.et_describe)
	private EditText et_describe;// 商家介绍
	@AbIocView(id = R.id.et_bank_name)
	private EditText et_bank_name;// 银行名称
	@AbIocView(id = R.id.et_opening_bank)
	private EditText et_opening_bank;// 开户支行
	@AbIocView(id = R.id.et_username)
	private EditText et_username;// 户名
	@AbIocView(id = R.id.et_card_no)
	private EditText et_card_no;// 卡号
	@AbIocView(id = R.id.et_alipay)
	private EditText et_alipay;// 支付宝账户
	@AbIocView(id = R.id.iv_place, click = "onClick")
	private ImageView iv_place;// 地址
	@AbIocView(id = R.id.tv_merchant_catgory)
	private TextView tv_merchant_catgory;// 商户类别
	@AbIocView(id = R.id.rl_merchant_catgory)
	private RelativeLayout rl_merchant_catgory;
	@AbIocView(id = R.id.iv_ensure)
	private ImageView iv_ensure;
	@AbIocView(id = R.id.iv_cancel)
	private ImageView iv_cancel;
	@AbIocView(id = R.id.ll_ensure)
	private LinearLayout ll_ensure;
	@AbIocView(id = R.id.ll_cancel)
	private LinearLayout ll_cancel;
	@AbIocView(id = R.id.ll_coach_factory1)
	private LinearLayout ll_coach_factory1;
	@AbIocView(id = R.id.ll_coach_factory2)
	private LinearLayout ll_coach_factory2;
	@AbIocView(id = R.id.ll_coach_factory3)
	private LinearLayout ll_coach_factory3;
	@AbIocView(id = R.id.ll_coach_factory4)
	private LinearLayout ll_coach_factory4;
	@AbIocView(id = R.id.iv_coach_factory1)
	private ImageView iv_coach_factory1;
	@AbIocView(id = R.id.iv_coach_factory2)
	private ImageView iv_coach_factory2;
	@AbIocView(id = R.id.iv_coach_factory3)
	private ImageView iv_coach_factory3;
	@AbIocView(id = R.id.iv_coach_factory4)
	private ImageView iv_coach_factory4;
	@AbIocView(id = R.id.et_meet_freight)
	private EditText et_meet_freight;
	@AbIocView(id = R.id.et_nomeet_freight)
	private EditText et_nomeet_freight;
	@AbIocView(id = R.id.et_fixation_freight)
	private EditText et_fixation_freight;
	// 文本状态
	@AbIocView(id = R.id.tv_merchant_name)
	private TextView tv_merchant_name;// 商家名称
	@AbIocView(id = R.id.tv_business_license)
	private TextView tv_business_license;// 营业执照
	@AbIocView(id = R.id.tv_addr)
	private TextView tv_addr;// 所在地址
	@AbIocView(id = R.id.tv_merchant_tel)
	private TextView tv_merchant_tel;// 手机号码
	@AbIocView(id = R.id.tv_describe)
	private TextView tv_describe;// 商家介绍
	@AbIocView(id = R.id.tv_bank_name)
	private TextView tv_bank_name;// 银行名称
	@AbIocView(id = R.id.tv_opening_bank)
	private TextView tv_opening_bank;// 开户支行
	@AbIocView(id = R.id.tv_username)
	private TextView tv_username;// 户名
	@AbIocView(id = R.id.tv_card_no)
	private TextView tv_card_no;// 卡号
	@AbIocView(id = R.id.tv_alipay)
	private TextView tv_alipay;// 支付宝账户
	@AbIocView(id = R.id.tv_meet_freight)
	private TextView tv_meet_freight;
	@AbIocView(id = R.id.tv_nomeet_freight)
	private TextView tv_nomeet_freight;
	@AbIocView(id = R.id.tv_fixation_freight)
	private TextView tv_fixation_freight;
	/**
	 * Holds the "add picture" tile as its first child, followed by one thumbnail per picture, so
	 * getChildCount() - 1 is the number of pictures shown.
	 */
	@AbIocView(id = R.id.toolbar_items)
	private LinearLayout toolbar_items;
	/**
	 * Created and registered in registerMyReceiver() and unregistered in onDestroy(); the two
	 * calls must stay paired.
	 */
	private MyReceiver mMyReceiver;
	/**
	 * Image paths or URLs passed as imagePaths to both save requests, in the order they were
	 * added.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Maps each image path to its thumbnail view, so a delete message can find the view to remove.
	 */
	private HashMap<String, View> hashMap = new HashMap<String, View>();
	/**
	 * Scratch count of current pictures, recomputed before every check against the limit of 5.
	 */
	private int img_num = 0;
	/**
	 * TYPE extra from the intent; "BASIC" means an existing profile, anything else means a new
	 * one.
	 */
	private String type = "";// 类型
	/**
	 * UPDATE while the BASIC profile is only displayed; update() sets it to SAVE, after which
	 * iv_attention saves instead of switching modes.
	 */
	private String falg = UPDATE;// 标志
	/**
	 * Only used by addSellerMemberInfo(), together with password.
	 */
	private String mobileNum = "";
	private String password = "";
	private String name = "";// 商家名称
	private String businessLicence = "";// 营业执照
	/**
	 * Empty until a category is loaded from the profile or picked in the dialog; saving is refused
	 * while it is empty.
	 */
	private String operateCategoryId = "";// 商户类别
	private String address = "";// 所在地址
	/**
	 * Sent as "0.0" unless a map pick replaces these values.
	 */
	private String lat = "0.0";
	private String lng = "0.0";
	private String phone = "";// 手机号码
	private String introduction = "";// 商家介绍
	private String bankName = "";// 银行名称
	private String depositBank = "";// 开户支行
	private String accountName = "";// 户名
	private String bankAccount = "";// 卡号
	private String alipayAccount = "";// 支付宝账户
	/**
	 * "1" or "0", set by the ll_ensure and ll_cancel rows.
	 */
	private String isNearShow = "1";
	/**
	 * One of "1" to "4"; setFreight() shows the fields that belong to the current value.
	 */
	private String freightType = "1";// 配送类型
	/**
	 * Read from et_meet_freight only when freightType is "2"; otherwise the value it already holds
	 * is sent.
	 */
	private String postageLimit = "0";// 起送金额
	private String postage = "0";// 配送费
	private OperateCategoryEntity operateCategoryEntity = null;
	/**
	 * Filled from the category reply; operateCategorys holds the names in server order for the
	 * dialog, and map_operateCategory turns a picked name back into its id.
	 */
	private OperateCategoryBean[] operateCategoryBeans = null;
	private String[] operateCategorys = null;
	private Map<String, Long> map_operateCategory = new HashMap<String, Long>();
	/**
	 * Seller key from preferences, read in init() only in BASIC mode and sent with
	 * updateSellerMember().
	 */
	private String apiKey ="";
	private BaseEntity baseEntity = null;
	private CityBean cityBean = null;
	private LocationEntity locationEntity = null;
	/**
	 * Created on the UI thread, so every branch below runs there and may touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// An ImgDelView reports the path of the deleted picture. DataUtil.removePath gets the
			// toolbar, map and list so the view and the path can be dropped together.
			case Constant.WHAT_IMG_DEL:
				String path = (String) msg.obj;
				DataUtil.removePath(toolbar_items, hashMap, paths, path);
				break;
			// The list dialog answers with the chosen name, which is shown and then turned back
			// into its id.
			case HttpConstant.DILOG_SURE:
				String categoryName = (String) msg.obj;
				if (!StringUtil.isEmpty(categoryName)) {
					tv_merchant_catgory.setText(categoryName);
					// Appending "" turns the Long id into the String form that the save requests
					// take.
					operateCategoryId = map_operateCategory.get(categoryName) + "";
				}
				break;
			// The server message is always toasted, but the screen closes only on success, so the
			// user can correct the form and tap again.
			case HttpConstant.URL_PERFECT_SELLER_INFO:
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						finish();
					}
				}
				break;
			// A name appearing twice keeps both entries in the dialog, but the map holds only the
			// id put last.
			case HttpConstant.URL_OPERATE_CATEGORY:
				operateCategoryEntity = (OperateCategoryEntity) msg.obj;
				if (operateCategoryEntity != null) {
					operateCategoryBeans = operateCategoryEntity
							.getOperateCategories();
					if (operateCategoryBeans != null&&operateCategoryBeans.length>0) {
						operateCategorys = new String[operateCategoryBeans.length];
						int index = 0;
						// index runs alongside the for-each loop so names keep the server order.
						for (OperateCategoryBean operateCategoryBean : operateCategoryBeans) {
							operateCategorys[index] = operateCategoryBean
									.getName();
							map_operateCategory.put(operateCategoryBean.getName(),
									operateCategoryBean.getId());
							index++;
						}
					}
				}
				break;
			// Geocoding reply for the typed address; only status 0 with both a result and a
			// location opens navigation, and every other case shows the same failure toast.
			case HttpConstant.URL_GET_LATLNG:
				locationEntity = (LocationEntity) msg.obj;
				if ( locationEntity!= null) {
					if(locationEntity.getStatus()==0){
						LocationBean locationBean = locationEntity.getResult();
						if(locationBean!=null){
							LatLngBean latLngBean = locationBean.getLocation();
							if(latLngBean!=null){
								ViewUtil.launchNavigator(MerchantBasicInfoActivity.this,
										new CityBean(address, "", latLngBean.getLng(),latLngBean.getLat()));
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
			// Same handling as URL_PERFECT_SELLER_INFO, for the other save request.
			case HttpConstant.URL_UPDATE_SELLER_INFO:
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						finish();
					}
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Order matters here: the extras must be read before init(), because init() and onClick() call
	 * equals() on type, so the TYPE extra is required.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_merchant_basicinfo);
		type = getIntent().getStringExtra("TYPE");
		mobileNum = getIntent().getStringExtra("MOBILE");
		password = getIntent().getStringExtra("PASSWORD");
		// The category request is asynchronous and its answer arrives later as message URL_OPERATE_CATEGORY, so the
		// dialog has no labels until then.
		getOperateCategory();
		init();
		// Registered last, once the views that the receiver writes to have been bound and filled.
		registerMyReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.iv_attention:
			// In BASIC mode the first tap only unlocks editing; the save branch runs on the next
			// tap, when falg is SAVE, and on every tap in the other mode.
			if(type.equals("BASIC")&&falg.equals(UPDATE)){
				update();
			}else{
				// All fields are read fresh on each attempt, so an earlier failed attempt leaves
				// no encoded values behind.
				name = et_merchant_name.getText().toString().trim();
				businessLicence = et_business_license.getText().toString()
						.trim();
				address = et_addr.getText().toString().trim();
				phone = et_merchant_tel.getText().toString().trim();
				introduction = et_describe.getText().toString().trim();
				bankName = et_bank_name.getText().toString().trim();
				depositBank = et_opening_bank.getText().toString().trim();
				accountName = et_username.getText().toString().trim();
				bankAccount = et_card_no.getText().toString().trim();
				alipayAccount = et_alipay.getText().toString().trim();
				// Freight types "1" and "4" read no amount fields; "2" reads a limit and a fee,
				// and "3" reads only a fixed fee.
				if (freightType.equals("2")) {
					postageLimit = et_meet_freight.getText().toString().trim();
					postage = et_nomeet_freight.getText().toString().trim();
				} else if (freightType.equals("3")) {
					postage = et_fixation_freight.getText().toString().trim();
				}
				// Checks run in form order and stop at the first empty field, so only one toast is
				// shown per tap.
				if(StringUtil.isEmpty(name)){
					showToast("商家名称不能为空！");
					return;
				}
				if(StringUtil.isEmpty(businessLicence)){
					showToast("营业执照不能为空!");
					return;
				}
				if(StringUtil.isEmpty(operateCategoryId)){
					showToast("经营类别不能为空!");
					return;
				}
				if(StringUtil.isEmpty(address)){
					showToast("所在地址不能为空!");
					return;
				}
				if(StringUtil.isEmpty(phone)){
					showToast("手机号不能为空!");
					return;
				}
				if(StringUtil.isEmpty(introduction)){
					showToast("商家介绍不能为空!");
					return;
				}
				// Bank details are required only when no Alipay account is given; for example, a
				// filled Alipay field with all four bank fields empty passes.
				if(StringUtil.isEmpty(alipayAccount)){
					if(StringUtil.isEmpty(bankName)){
						showToast("银行名称不能空");
						return;
					}
					if(StringUtil.isEmpty(depositBank)){
						showToast("开户行不能空");
						return;
					}
					if(StringUtil.isEmpty(accountName)){
						showToast("户名不能空");
						return;
					}
					if(StringUtil.isEmpty(bankAccount)){
						showToast("卡号不能空");
						return;
					}
				}
				// Only the free-text fields are URL-encoded as UTF-8; the licence, phone, card
				// number and Alipay account are sent as typed.
				try {
					name = URLEncoder.encode(name, "UTF-8");
					address = URLEncoder.encode(address, "UTF-8");
					introduction = URLEncoder.encode(introduction, "UTF-8");
					bankName = URLEncoder.encode(bankName, "UTF-8");
					depositBank = URLEncoder.encode(depositBank, "UTF-8");
					accountName = URLEncoder.encode(accountName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A location picked on the map replaces the "0.0" defaults.
				if(cityBean!=null){
					lat = cityBean.getLattitude()+"";
					lng = cityBean.getLongitude()+"";
				}
				// BASIC edits an existing seller identified by apiKey; any other type creates one
				// from the MOBILE and PASSWORD extras.
				if(type.equals("BASIC")){
					updateSellerMember(paths, apiKey, name, businessLicence,
							operateCategoryId, address, lat, lng, phone, introduction, bankName,
							depositBank, accountName, bankAccount, alipayAccount,
							freightType, isNearShow, postageLimit, postage);
				}else{
					addSellerMemberInfo(paths, mobileNum, password, name, businessLicence,
							operateCategoryId, address, lat, lng, phone, introduction,
							bankName, depositBank, accountName, bankAccount, alipayAccount,
							freightType, isNearShow, postageLimit, postage);
				}
			}
			break;
			// In the read-only BASIC view this geocodes the typed address and navigates to it,
			// with the answer arriving as message URL_GET_LATLNG. Otherwise the user picks a location on the
			// map, and the choice comes back in the "ADDR" extra of the broadcast.
			case R.id.iv_place:
				if(type.equals("BASIC")&&falg.equals(UPDATE)){
					address = et_addr.getText().toString().trim();
					getLatLng(address);
				}else{
					MapActivity.city = cityBean;
					startActivity(MapActivity.class, new String[]{"TYPE"},new String[]{"MERCHANT_BASICINFO"});
				}
				break;
			// Until the category reply has arrived, operateCategorys is still null when it is
			// handed to the dialog.
			case R.id.rl_merchant_catgory:
				DialogUtil.showListViewDialog(this, handler, operateCategorys,
						0);
				break;
			// Only one of the two check marks is shown at a time, matching isNearShow.
			case R.id.ll_ensure:
				isNearShow = "1";
				iv_ensure.setImageResource(R.drawable.check);
				iv_cancel.setImageResource(R.drawable.checknull);
				break;
			case R.id.ll_cancel:
				isNearShow = "0";
				iv_ensure.setImageResource(R.drawable.checknull);
				iv_cancel.setImageResource(R.drawable.check);
				break;
			// Each of the four rows stores its number and then redraws the radio marks and amount
			// fields.
			case R.id.ll_coach_factory1:
				freightType = "1";
				setFreight();
				break;
			case R.id.ll_coach_factory2:
				freightType = "2";
				setFreight();
				break;
			case R.id.ll_coach_factory3:
				freightType = "3";
				setFreight();
				break;
			case R.id.ll_coach_factory4:
				freightType = "4";
				setFreight();
				break;
			default:
				break;
		}
	}
	/**
	 * Values of falg.
	 */
	private static final String UPDATE = "UPDATE";
	private static final String SAVE = "SAVE";
	/**
	 * Switches the screen into editing: it shows the EditTexts, hides the labels, enables the
	 * choice rows and rebuilds the picture strip. In BASIC mode it runs once, because falg becomes
	 * SAVE; otherwise init() calls it.
	 */
	private void update(){
		iv_attention.setImageResource(R.drawable.finish_btn);
		falg = SAVE;
		et_merchant_name.setVisibility(View.VISIBLE);
		et_business_license.setVisibility(View.VISIBLE);
		et_addr.setVisibility(View.VISIBLE);
		et_merchant_tel.setVisibility(View.VISIBLE);
		et_describe.setVisibility(View.VISIBLE);
		et_bank_name.setVisibility(View.VISIBLE);
		et_opening_bank.setVisibility(View.VISIBLE);
		et_username.setVisibility(View.VISIBLE);
		et_card_no.setVisibility(View.VISIBLE);
		et_alipay.setVisibility(View.VISIBLE);
		et_meet_freight.setVisibility(View.VISIBLE);
		et_nomeet_freight.setVisibility(View.VISIBLE);
		et_fixation_freight.setVisibility(View.VISIBLE);
		tv_merchant_name.setVisibility(View.GONE);
		tv_business_license.setVisibility(View.GONE);
		tv_addr.setVisibility(View.GONE);
		tv_merchant_tel.setVisibility(View.GONE);
		tv_describe.setVisibility(View.GONE);
		tv_bank_name.setVisibility(View.GONE);
		tv_opening_bank.setVisibility(View.GONE);
		tv_username.setVisibility(View.GONE);
		tv_card_no.setVisibility(View.GONE);
		tv_alipay.setVisibility(View.GONE);
		tv_meet_freight.setVisibility(View.GONE);
		tv_nomeet_freight.setVisibility(View.GONE);
		tv_fixation_freight.setVisibility(View.GONE);
		// These rows have no click binding in their annotations, so they ignore taps until this
		// point.
		rl_merchant_catgory.setOnClickListener(this);
		ll_ensure.setOnClickListener(this);
		ll_cancel.setOnClickListener(this);
		ll_coach_factory1.setOnClickListener(this);
		ll_coach_factory2.setOnClickListener(this);
		ll_coach_factory3.setOnClickListener(this);
		ll_coach_factory4.setOnClickListener(this);
		// Drops the read-only thumbnails that init() added, which were never put into paths or
		// hashMap.
		toolbar_items.removeAllViews();
		// 模拟加号
		ImgDelView img = new ImgDelView(this, handler, null, R.drawable.photo_logo,
				false, false);
		View view = img.getView();
		// The plus tile counts paths rather than views; with 5 pictures it refuses, and with 3 it
		// opens UploadImgActivity with IMG_NUM "3".
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				img_num = paths.size();
				if (img_num >= 5) {
					showToast("只能上传5张图片");
				} else {
					startActivity(UploadImgActivity.class, new String[]{"IMG_NUM","TYPE"}, new String[]{img_num+"","10"});
				}
			}
		});
		toolbar_items.addView(view);
		// Existing pictures are added again with deletion enabled and recorded in hashMap and
		// paths, so they are sent again on save unless the user deletes them.
		if (type.equals("BASIC") && sellerMemberInfoBean != null) {
			ImageEmbeddableBean[] images = sellerMemberInfoBean.getImages();
			if (images != null && images.length > 0) {
				for (ImageEmbeddableBean imageEmbeddableBean : images) {
					ImgDelView img0 = new ImgDelView(this, handler,
							imageEmbeddableBean.getThumbnail(), -1, true, true);
					View view0 = img0.getView();
					toolbar_items.addView(view0);
					hashMap.put(img0.getUrl(), view0);
					paths.add(img0.getUrl());
				}
			}
			// Cleared so these pictures are not picked up by a later screen.
			sellerMemberInfoBean = null;
		}
	}
	/**
	 * BASIC fills both the editors and the labels from sellerMemberInfoBean when it is set; if it
	 * is null the form stays empty. Any other type starts in editing mode.
	 */
	private void init() {
		if(type.equals("BASIC")){
			// Falls back to "0" when no seller key is stored.
			apiKey = PreferencesUtil.getPreferences(this, "seller_apiKey", "0");
			tv_title.setText(getResources().getString(
					R.string.personal_basic_info));
			iv_attention.setImageResource(R.drawable.update_btn);
			if (sellerMemberInfoBean != null) {
				et_merchant_name.setText(sellerMemberInfoBean.getName());
				et_business_license.setText(sellerMemberInfoBean
						.getBusinessLicence());
				tv_merchant_catgory.setText(sellerMemberInfoBean
						.getOperateCategoryName());
				address = sellerMemberInfoBean
						.getAddress();
				et_addr.setText(address);
				et_merchant_tel.setText(sellerMemberInfoBean
						.getPhone());
				et_describe.setText(sellerMemberInfoBean
						.getIntroduction());
				et_bank_name.setText(sellerMemberInfoBean
						.getBankName());
				et_opening_bank.setText(sellerMemberInfoBean
						.getDepositBank());
				et_username.setText(sellerMemberInfoBean
						.getAccountName());
				et_card_no.setText(sellerMemberInfoBean
						.getBankAccount());
				et_alipay.setText(sellerMemberInfoBean
						.getAlipayAccount());
				tv_merchant_name.setText(sellerMemberInfoBean.getName());
				tv_business_license.setText(sellerMemberInfoBean
						.getBusinessLicence());
				tv_addr.setText(sellerMemberInfoBean
						.getAddress());
				tv_merchant_tel.setText(sellerMemberInfoBean
						.getPhone());
				tv_describe.setText(sellerMemberInfoBean
						.getIntroduction());
				tv_bank_name.setText(sellerMemberInfoBean
						.getBankName());
				tv_opening_bank.setText(sellerMemberInfoBean
						.getDepositBank());
				tv_username.setText(sellerMemberInfoBean
						.getAccountName());
				tv_card_no.setText(sellerMemberInfoBean
						.getBankAccount());
				tv_alipay.setText(sellerMemberInfoBean
						.getAlipayAccount());
				// Stored as a String so the save path can check it with StringUtil.isEmpty like
				// the other fields.
				operateCategoryId = sellerMemberInfoBean.getOperateCategoryId()+"";
				// The stored freight type selects which amount fields are filled below and shown
				// by setFreight().
				freightType = sellerMemberInfoBean.getFreightType();
				setFreight();
				if (freightType.equals("2")) {
					et_meet_freight.setText(sellerMemberInfoBean
							.getPostageLimit().toString());
					et_nomeet_freight.setText(sellerMemberInfoBean
							.getPostage().toString());
					tv_meet_freight.setText(sellerMemberInfoBean
							.getPostageLimit().toString());
					tv_nomeet_freight.setText(sellerMemberInfoBean
							.getPostage().toString());
				} else if (freightType.equals("3")) {
					et_fixation_freight.setText(sellerMemberInfoBean
							.getPostage().toString());
					tv_fixation_freight.setText(sellerMemberInfoBean
							.getPostage().toString());
				}
				// Read-only thumbnails: unlike update(), they are not put into paths, so they are
				// not sent unless update() adds them again.
				ImageEmbeddableBean[] images = sellerMemberInfoBean.getImages();
				if (images != null && images.length > 0) {
					for (ImageEmbeddableBean imageEmbeddableBean : images) {
						ImgDelView img0 = new ImgDelView(this, handler,
								imageEmbeddableBean.getThumbnail(), -1, false, true);
						View view0 = img0.getView();
						toolbar_items.addView(view0);
					}
				}
			}
		}else{
			tv_title.setText(getResources().getString(
					R.string.perfect_personage_title));
			iv_attention.setImageResource(R.drawable.finish_btn);
			update();
		}
	}

	/**
	 * Marks the radio that matches freightType and shows the EditTexts for its amounts. For
	 * example, "2" shows the limit and fee editors and keeps only the fixed-fee label. Types "1"
	 * and "4" hide all three editors.
	 */
	private void setFreight() {
		if (freightType.equals("1")) {
			iv_coach_factory1.setImageResource(R.drawable.check);
			iv_coach_factory2.setImageResource(R.drawable.radio_selector);
			iv_coach_factory3.setImageResource(R.drawable.radio_selector);
			iv_coach_factory4.setImageResource(R.drawable.radio_selector);
			et_meet_freight.setVisibility(View.GONE);
			et_nomeet_freight.setVisibility(View.GONE);
			et_fixation_freight.setVisibility(View.GONE);
			tv_meet_freight.setVisibility(View.VISIBLE);
			tv_nomeet_freight.setVisibility(View.VISIBLE);
			tv_fixation_freight.setVisibility(View.VISIBLE);
		} else if (freightType.equals("2")) {
			et_meet_freight.setVisibility(View.VISIBLE);
			et_nomeet_freight.setVisibility(View.VISIBLE);
			et_fixation_freight.setVisibility(View.GONE);
			tv_meet_freight.setVisibility(View.GONE);
			tv_nomeet_freight.setVisibility(View.GONE);
			tv_fixation_freight.setVisibility(View.VISIBLE);
			iv_coach_factory1.setImageResource(R.drawable.radio_selector);
			iv_coach_factory2.setImageResource(R.drawable.check);
			iv_coach_factory3.setImageResource(R.drawable.radio_selector);
			iv_coach_factory4.setImageResource(R.drawable.radio_selector);
		} else if (freightType.equals("3")) {
			et_meet_freight.setVisibility(View.GONE);
			et_nomeet_freight.setVisibility(View.GONE);
			et_fixation_freight.setVisibility(View.VISIBLE);
			tv_meet_freight.setVisibility(View.VISIBLE);
			tv_nomeet_freight.setVisibility(View.VISIBLE);
			tv_fixation_freight.setVisibility(View.GONE);
			iv_coach_factory1.setImageResource(R.drawable.radio_selector);
			iv_coach_factory2.setImageResource(R.drawable.radio_selector);
			iv_coach_factory3.setImageResource(R.drawable.check);
			iv_coach_factory4.setImageResource(R.drawable.radio_selector);
		} else if (freightType.equals("4")) {
			iv_coach_factory1.setImageResource(R.drawable.radio_selector);
			iv_coach_factory2.setImageResource(R.drawable.radio_selector);
			iv_coach_factory3.setImageResource(R.drawable.radio_selector);
			iv_coach_factory4.setImageResource(R.drawable.check);
			et_meet_freight.setVisibility(View.GONE);
			et_nomeet_freight.setVisibility(View.GONE);
			et_fixation_freight.setVisibility(View.GONE);
			tv_meet_freight.setVisibility(View.VISIBLE);
			tv_nomeet_freight.setVisibility(View.VISIBLE);
			tv_fixation_freight.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Adds one picked picture unless 5 are already shown. The limit counts views minus the plus
	 * tile, so with 4 pictures (5 children) one more is added and the next is refused. Empty paths
	 * are ignored.
	 */
	private void initImg(String pic) {
		if (!StringUtil.isEmpty(pic)) {
			img_num = toolbar_items.getChildCount()-1;
			if (img_num >= 5) {
				showToast("只能上传5张图片");
			} else {
				// Aligns the strip to the left before the new thumbnail is appended after the
				// existing ones.
				toolbar_items.setGravity(Gravity.LEFT);
				ImgDelView img = new ImgDelView(this, handler, pic, -1, true, true);
				View view = img.getView();
				toolbar_items.addView(view);
				
				// Registered in both structures so the delete message can remove the view and the
				// upload path together.
				hashMap.put(pic, view);
				paths.add(pic);
			}
		}
	}

	/**
	 * Listens for the "active_merchant_basic" action, which carries either a map location or
	 * picked pictures.
	 */
	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// The highest allowed priority, so this receiver is offered an ordered broadcast of this
		// action ahead of lower-priority ones.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("active_merchant_basic");
		// From API 33 a runtime receiver takes an export flag; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMyReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mMyReceiver);
		super.onDestroy();
	}

	/**
	 * Inner class, so it writes directly to this activity's views, lists and cityBean on the main
	 * thread.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("active_merchant_basic".equals(intent.getAction())) {
				String result = intent.getStringExtra("PATH");
				// An ADDR extra means a map pick: it replaces cityBean and the address text, and
				// any picture extras in the same intent are ignored.
				CityBean addr = (CityBean) intent.getSerializableExtra("ADDR");
				if(addr!=null){
					cityBean = addr;
					et_addr.setText(cityBean.getAddrStr());
				}else{
					// A single picture may come in PATH, a batch in dataList, or both.
					if (!StringUtil.isEmpty(result)) {
						initImg(result);
					}
					Bundle bundle = intent.getExtras();
					// Counted after the PATH picture is added, so the bound below accounts for it.
					int num = toolbar_items.getChildCount();
					ArrayList<String> tDataList = (ArrayList<String>) bundle
							.getSerializable("dataList");
					if (tDataList != null) {
						for (int i = 0; i < tDataList.size(); i++) {
							// num includes the plus tile, so with 2 pictures (num 3) at most the
							// first 3 list entries are tried, and initImg() still refuses anything
							// beyond 5.
							if (i < 6 - num) {
								initImg(tDataList.get(i));
							}
						}
					}
				}
			}
		}
	}
	/**
	 * The reply comes back to the handler as URL_OPERATE_CATEGORY.
	 */
	private void getOperateCategory() {
		HttpResult httpResult = new HttpResult(this, handler, null);
		httpResult.getOperateCategory();
	}
	/**
	 * Creates a new seller profile; the reply comes back to the handler as
	 * URL_PERFECT_SELLER_INFO. The fixed string passed last is also sent with the request.
	 */
	private void addSellerMemberInfo(List<String> imagePaths,
			String mobileNum, String password, String name,
			String businessLicence, String operateCategoryId, String address,
			String lat, String lng, String phone, String introduction,
			String bankName, String depositBank, String accountName,
			String bankAccount, String alipayAccount, String freightType,
			String isNearShow, String postageLimit, String postage) {
		HttpResult httpResult = new HttpResult(this, handler, null);
		httpResult.addSellerMemberInfo(imagePaths, mobileNum, password,name,businessLicence,operateCategoryId, address, lat, lng, phone, introduction, bankName, depositBank, accountName, bankAccount, alipayAccount, freightType, isNearShow, postageLimit, postage, "完善商家信息");
	}
	/**
	 * Saves changes to the seller identified by apiKey; the reply comes back as
	 * URL_UPDATE_SELLER_INFO.
	 */
	private void updateSellerMember(List<String> imagePaths,String apiKey,String name,String businessLicence,String operateCategoryId,String address,String lat,String lng,String phone,String introduction,String bankName,String depositBank,String accountName,String bankAccount,String alipayAccount,String freightType,String isNearShow,String postageLimit,String postage){
		HttpResult httpResult = new HttpResult(this, handler, null);
		httpResult.updateSellerMember(imagePaths, apiKey, name, businessLicence, operateCategoryId, address, lat, lng, phone, introduction, bankName, depositBank, accountName, bankAccount, alipayAccount, freightType, isNearShow, postageLimit, postage, "修改商家信息");
	}
	/**
	 * Unlike the other requests, this one passes a label string to HttpResult; the geocoding reply
	 * comes back as URL_GET_LATLNG.
	 */
	private void getLatLng(String addr) {
		HttpResult httpResult = new HttpResult(this, handler, "地址定位");
		httpResult.getLatLng(addr);
	}
}
