/*
 * Runs a form for a service listing (title, address, contact, phone, description and up to five
 * images) and submits it as a new listing when the TYPE extra is "ADD", or otherwise as an update
 * of the listing identified by sn. When the static nearServerBySnBean is set, initDate fills the
 * form from it. Images and a place picked on the map arrive later through a receiver for
 * "active_other". The receiver adds thumbnails to toolbar_items and keeps paths and hashMap in
 * step. Server replies and image deletions come back on the one Handler, which closes the screen
 * after a successful submit.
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
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.CityBean;
import com.zenralix.bean.ImageEmbeddableBean;
import com.zenralix.bean.NearServerBySnBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DataUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.util.ViewUtil;
import com.zenralix.view.ImgDelView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发布其他界面
 * 
 */
public class OtherPublishActivity extends BaseActivity {
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.toolbar_items)
	private LinearLayout toolbar_items;// 图片容器
	@AbIocView(id = R.id.et_headline)
	private EditText et_headline;
	@AbIocView(id = R.id.et_addr)
	private EditText et_addr;
	@AbIocView(id = R.id.et_linkman)
	private EditText et_linkman;
	@AbIocView(id = R.id.et_tel)
	private EditText et_tel;
	@AbIocView(id = R.id.et_describe)
	private EditText et_describe;
	@AbIocView(click = "onClick", id = R.id.iv_place)
	private ImageView iv_place;// 地点
	@AbIocView(click = "onClick", id = R.id.iv_attention)
	private ImageView iv_attention;// 提交
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;// 返回键
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;// 返回首页

	private MyReceiver mMyReceiver;
	/**
	 * Image paths or URLs in display order, sent as imagePaths; each entry has its thumbnail view
	 * in hashMap under the same string, so a delete can drop both.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private HashMap<String, View> hashMap = new HashMap<String, View>();
	private String type = "";// 流程类别[发布，修改]
	/**
	 * Recomputed before each check rather than kept up to date: from paths.size() in the add-tile
	 * click, and from the child count in initImg.
	 */
	private int img_num = 0;
	private String apiKey = "";
	private String title = "";
	private String address = "";
	/**
	 * Stays "0.0" unless a map pick or initDate sets it; lat and lng are sent as strings exactly
	 * as held.
	 */
	private String lat = "0.0";
	private String lng = "0.0";
	private String linkMan = "";
	private String linkNum = "";
	private String introduction = "";
	private BaseEntity baseEntity = null;

	/**
	 * Set only by initDate; updateNearServer sends it to identify the listing being changed.
	 */
	private String sn = "";// 服务唯一标识
	/**
	 * Set from the receiver's ADDR extra and handed to MapActivity.city, so the map gets the
	 * previous pick (null before the first one).
	 */
	private CityBean cityBean = null;
	/**
	 * Static hand-off: the caller sets it before starting this screen. initDate prefills the form
	 * whenever it is non-null, whatever TYPE says, then clears it.
	 */
	public static NearServerBySnBean nearServerBySnBean = null;//update

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 添加到Activity栈中
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_publish_other);

		type = getIntent().getStringExtra("TYPE");
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "0");
		// init runs first so the add tile becomes child 0 of toolbar_items and the
		// preference-based contact defaults are set before initDate can overwrite them with loaded
		// values.
		init();

		initDate();
		// 注册自定义广播接收器
		registerMyReceiver();
	}

	/** 控件点击事件 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_place:
			MapActivity.city = cityBean;
			startActivity(MapActivity.class, new String[] { "TYPE" },
					new String[] { "OTHER_PUBLISH" });
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.iv_attention:
			// 隐藏输入键盘
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// Values are re-read from the EditTexts on every tap, so text encoded on an earlier
			// tap is never encoded twice.
			title = et_headline.getText().toString();
			address = et_addr.getText().toString();
			linkMan = et_linkman.getText().toString();
			linkNum = et_tel.getText().toString();
			introduction = et_describe.getText().toString();
			// Fields are checked in order; the first empty one shows its toast and stops the
			// submit before anything is encoded or sent.
			if (StringUtil.isEmpty(title)) {
				showToast("标题不能为空！请输入");
				return;
			}
			if (StringUtil.isEmpty(address)) {
				showToast("所在地址不能为空！请输入");
				return;
			}
			if (StringUtil.isEmpty(linkMan)) {
				showToast("联系人不能为空！请输入");
				return;
			}
			if (StringUtil.isEmpty(linkNum)) {
				showToast("联系电话不能为空！请输入");
				return;
			}
			if (StringUtil.isEmpty(introduction)) {
				showToast("描述不能为空！请输入");
				return;
			}

			// Only the four free-text fields are URL-encoded (UTF-8, so a space becomes "+"); the
			// phone number is passed as typed.
			try {
				title = URLEncoder.encode(title, "UTF-8");
				address = URLEncoder.encode(address, "UTF-8");
				linkMan = URLEncoder.encode(linkMan, "UTF-8");

				introduction = URLEncoder.encode(introduction, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 support is required of every Java platform, so this branch is not expected
				// to run.
				e.printStackTrace();
			}

			// A place picked on the map gives the coordinates. Otherwise update keeps the lat/lng
			// loaded by initDate, or "0.0" when nothing was loaded.

				if (cityBean != null) {
					lat = cityBean.getLattitude()+"";
					lng = cityBean.getLongitude()+"";
				}
			// Only the exact string "ADD" publishes; any other TYPE sends an update carrying sn.
			if (type.equals("ADD")) {

				addNearServer(paths, apiKey, title, address, lat, lng,
						linkMan, linkNum, introduction);
			} else {
				updateNearServer(paths, apiKey, title, address, lat,
						lng, linkMan, linkNum, introduction,
						sn);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		tv_title
				.setText(getResources().getString(R.string.title_publish_other));
		iv_attention.setImageResource(R.drawable.finish_btn);
		// Contact name and phone default to the stored "name" and "phone" preferences.
		et_linkman.setText(PreferencesUtil.getPreferences(this, "name", ""));
		et_tel.setText(PreferencesUtil.getPreferences(this, "phone", ""));
		// The add-image tile shows photo_logo and stays the first child of toolbar_items, which is
		// why initImg subtracts one from the child count.
		ImgDelView img = new ImgDelView(this, handler, null,
				R.drawable.photo_logo, false, false);
		View view = img.getView();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, with 3 images it opens UploadImgActivity with IMG_NUM "3" and TYPE
				// "5"; at 5 images it only shows the limit toast.
				img_num = paths.size();
				if (img_num >= 5) {
					showToast("只能上传5张图片");
				} else {
					startActivity(UploadImgActivity.class, new String[] {
							"IMG_NUM", "TYPE" }, new String[] { img_num + "",
							"5" });
				}
			}
		});
		toolbar_items.addView(view);
	}
	
	
	private void initDate() {
		// Prefills whenever the static bean is set, then clears it at the end so a later open of
		// this screen starts empty.
		if(nearServerBySnBean != null){
			sn = nearServerBySnBean.getSn();
			title = nearServerBySnBean.getTitle();
			address = nearServerBySnBean.getAddress();
			lat = nearServerBySnBean.getLat()+"";
			lng = nearServerBySnBean.getLng()+"";
			linkMan = nearServerBySnBean.getLinkMan();
			linkNum = nearServerBySnBean.getLinkNum();
			introduction = nearServerBySnBean.getIntroduction();
			
			et_headline.setText(title);
			et_addr.setText(address);
			et_linkman.setText(linkMan);
			et_tel.setText(linkNum);
			et_describe.setText(introduction);
			
			ImageEmbeddableBean[] images = nearServerBySnBean.getImages();
			if(images != null && images.length > 0){
				for(ImageEmbeddableBean image : images){
					ImgDelView img = new ImgDelView(this, handler,
							 image.getThumbnail(), -1, true,true);
					View view = img.getView();
					toolbar_items.addView(view);
					
					// Loaded thumbnails are keyed by the view's own URL, the same string later
					// used to find them on delete.
					hashMap.put(img.getUrl(), view);
					paths.add(img.getUrl());
				}
			}
			nearServerBySnBean = null;
		}
	}

	/**
	 * 初始化服务图片
	 * 
	 * @param pic
	 */
	private void initImg(String pic) {
		// An empty path is ignored. Otherwise the count excludes the add tile: the tile plus 4
		// images gives 4, so a fifth is still accepted.
		if(!StringUtil.isEmpty(pic)){
			img_num = toolbar_items.getChildCount() - 1;
			if (img_num >= 5) {
				showToast("只能上传5张图片");
			} else {
				toolbar_items.setGravity(Gravity.LEFT);
				ImgDelView img = new ImgDelView(this, handler,
						 pic, -1, true,true);
				View view = img.getView();
				toolbar_items.addView(view);
				hashMap.put(pic, view);
				paths.add(pic);
			}
		}
	}

	/**
	 * 表示隐藏键
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// On a down touch the keyboard is hidden when ViewUtil.isShouldHideInput approves, then
		// the normal Activity dispatch runs.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ViewUtil.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}

			handled = super.dispatchTouchEvent(ev);
		} else {
			// Other actions go to the window first and fall back to onTouchEvent, the same order
			// Activity uses.
			handled = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
		}

		return handled;

	}
	
	// 消息处理
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Update and publish replies are handled alike: the server message is always shown,
			// and the screen closes only on success, so a failed submit keeps the user's input.
			case HttpConstant.URL_UPDATE_SERVICE:
			case HttpConstant.URL_PUBLISH_SERVICE:// 发布、修改结果
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						OtherPublishActivity.this.finish();
					}
				}
				break;
			case Constant.WHAT_IMG_DEL:// 删除图片
				String path = (String) msg.obj;
				// Receives the container, the view map and the path list so the thumbnail and its
				// entry in paths are removed together.
				DataUtil.removePath(toolbar_items, hashMap,
						paths, path);
				break;
			default:
				break;
			}
		}
	};
	
	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		mFilter.addAction("active_other");
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMyReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMyReceiver, mFilter);
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mMyReceiver);
		super.onDestroy();
	}
	
	/**
	 * 添加邻家服务<br>
	 * @param imagePaths List<String> 图片路径集合
	 * @param apiKey String 用户唯一标识
	 * @param title String 标题
	 * @param address String 所在地址
	 * @param lat String 纬度
	 * @param lng String 经度
	 * @param linkMan String 联系人
	 * @param linkNum String 联系电话
	 * @param introduction String 介绍
	 */
	private void addNearServer(List<String> imagePaths,String apiKey,String title,String address,String lat,String lng,String linkMan,String linkNum,String introduction) {
		// The handler is passed so the reply reaches the URL_PUBLISH_SERVICE case; lat and lng go
		// out as the strings prepared in onClick.
		HttpResult httpResult = new HttpResult(this, handler, null);
		
		httpResult.addNearServer(imagePaths, apiKey, title, address, lat, lng, linkMan, linkNum, introduction, null, "1", "发布其他");
	}
	
	/**
	 * 更新邻家服务<br>
	 * @param imagePaths List<String> 图片路径集合
	 * @param apiKey String 用户唯一标识
	 * @param title String 标题
	 * @param address String 所在地址
	 * @param lat String 纬度
	 * @param lng String 经度
	 * @param linkMan String 联系人
	 * @param linkNum String 联系电话
	 * @param introduction String 介绍
	 * @param sn String 邻家服务唯一标识
	 */
	private void updateNearServer(List<String> imagePaths,String apiKey,String title,String address,String lat,String lng,String linkMan,String linkNum,String introduction,String sn) {
		HttpResult httpResult = new HttpResult(this, handler, null);
		// Same request shape as addNearServer plus sn, which identifies the listing to change.
		httpResult.updateNearServer(imagePaths, apiKey, title, address, lat, lng, linkMan, linkNum, introduction, null, "1", sn, "修改其他");
	}

	/** 广播接收器 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("active_other".equals(action)) {
				String result = intent.getStringExtra("PATH");
				CityBean addr = (CityBean)intent.getSerializableExtra("ADDR");
				// A broadcast carrying ADDR only updates the address and the map pick; image
				// extras in the same broadcast are ignored.
				if(addr != null){
					cityBean = addr;
					et_addr.setText(cityBean.getAddrStr());
				}else{
					
					if(!StringUtil.isEmpty(result)){
						initImg(result);
					}
					
					Bundle bundle = intent.getExtras();
					// 获取当前图片数量
					int num = toolbar_items.getChildCount();
					@SuppressWarnings("unchecked")
					ArrayList<String> tDataList = (ArrayList<String>) bundle
							.getSerializable("dataList");
					// 数据集合不为空则添加图片
					if (tDataList != null) {
						for (int i = 0; i < tDataList.size(); i++) {
							// 限制只能添加到5个图片
							if (i < 6 - num) {
								initImg(tDataList.get(i));
							}
						}
					}
				}
			}
		}
	}
}
