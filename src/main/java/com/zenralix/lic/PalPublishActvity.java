/*
 * Backs a form for publishing or editing a friend-making profile: name, gender, birthday, address,
 * map location, QQ/WeChat, a declaration, a publish flag and up to five photos. onCreate reads the
 * TYPE extra, builds the photo strip with its add tile, prefills from the static appMakeFriend
 * when set, then registers a receiver for "active_pal" broadcasts. Those broadcasts bring back
 * photo paths or a map-picked CityBean. Submitting validates and URL-encodes the text fields, then
 * sends an add or update request through HttpResult. Replies, photo deletions and the birthday
 * picker all report through the shared handler.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.CityBean;
import com.zenralix.bean.ImageEmbeddableBean;
import com.zenralix.bean.MakeFriendBySnBean;
import com.zenralix.entity.BaseEntity;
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

public class PalPublishActvity extends BaseActivity{
	/**
	 * Photo paths in the order they were added; their count limits the add tile to five images.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Maps each photo path to its view in toolbar_items, so a deletion can remove the matching
	 * view.
	 */
	private HashMap<String, View> hashMap = new HashMap<String, View>();
	/**
	 * "ADD" sends a new profile on submit; any other value updates the one identified by sn.
	 */
	private String type ="";
	private int img_num = 0;
	private String apiKey = "";
	private String name = "";
	/**
	 * "0" for male and "1" for female; it starts as male until a gender row is tapped or
	 * prefilled.
	 */
	private String genderEnum = "0";
	private String birth = "";
	private String address = "";
	/**
	 * Kept as strings because they are sent as text; "0.0" stays unless a map pick or prefill sets
	 * them.
	 */
	private String lat = "0.0";
    private String lng = "0.0";
	private String qq = "";
	private String wechat = "";
	private String declaration = "";
	/**
	 * "1" publishes and "0" does not; the ensure and cancel rows toggle it.
	 */
	private String isPublish = "1";
	private BaseEntity baseEntity = null;
	/**
	 * Serial of the profile being edited; it is only set by prefill and is only sent on update.
	 */
	private String sn = "";
	/**
	 * Set by the caller before this screen opens. When it is non-null, initDate prefills the form
	 * from it, then clears it.
	 */
	public static MakeFriendBySnBean appMakeFriend = null;
	private MyReceiver mMyReceiver;
	/**
	 * Last location chosen on the map; it is passed back to MapActivity so the picker can reopen
	 * there.
	 */
	private CityBean cityBean = null;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(click = "onClick", id = R.id.iv_attention)
	private ImageView iv_attention;

	@AbIocView(id = R.id.toolbar_items)
	private LinearLayout toolbar_items;
	@AbIocView(click = "onClick", id = R.id.iv_place)
	private ImageView iv_place;
	@AbIocView(id = R.id.et_name)
	private EditText et_name;
	@AbIocView(click = "onClick", id = R.id.ll_man)
	private LinearLayout ll_man;
	@AbIocView(id = R.id.iv_man)
	private ImageView iv_man;
	@AbIocView(click = "onClick", id = R.id.ll_woman)
	private LinearLayout ll_woman;
	@AbIocView(id = R.id.iv_woman)
	private ImageView iv_woman;
	@AbIocView(click = "onClick", id = R.id.rl_birthday)
	private RelativeLayout rl_birthday;
	@AbIocView(id = R.id.tv_birthday)
	private TextView tv_birthday;
	@AbIocView(id = R.id.et_addr)
	private EditText et_addr;
	@AbIocView(id = R.id.et_qq)
	private EditText et_qq;
	@AbIocView(id = R.id.et_weixin)
	private EditText et_weixin;
	@AbIocView(id = R.id.et_evaluate)
	private EditText et_evaluate;
	@AbIocView(click = "onClick", id = R.id.ll_ensure)
	private LinearLayout ll_ensure;
	@AbIocView(id = R.id.iv_ensure)
	private ImageView iv_ensure;
	@AbIocView(click = "onClick", id = R.id.ll_cancel)
	private LinearLayout ll_cancel;
	@AbIocView(id = R.id.iv_cancel)
	private ImageView iv_cancel;

	/**
	 * Receives photo-delete notices from ImgDelView, the birthday picker result and the server
	 * replies. Only a successful publish sets the "isPublishpal" preference; a successful publish
	 * or update closes the screen, and a failure only shows the message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.WHAT_IMG_DEL:
				String path = (String) msg.obj;
				DataUtil.removePath(toolbar_items, hashMap, paths, path);
				break;
			case HttpConstant.URL_PUBLISH_PAL:
				baseEntity = (BaseEntity) msg.obj;
				if(baseEntity != null){
					showToast(baseEntity.getMsg());
					if(baseEntity.isSuccess()){
						PreferencesUtil.addPreferences(PalPublishActvity.this, "isPublishpal", true);
						finish();
					}
				}
				break;
			case	HttpConstant.URL_UPDATE_PAL:
				baseEntity = (BaseEntity) msg.obj;
				if(baseEntity != null){
					showToast(baseEntity.getMsg());
					if(baseEntity.isSuccess()){
						finish();
					}
				}
				break;
			case 	Constant.WHAT_BIRTHDAY:
				birth = (String) msg.obj;
				tv_birthday.setText(birth);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_publish_pal);

		type = getIntent().getStringExtra("TYPE");
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "0");

		// init must run before initDate, because it adds the add-photo tile as toolbar_items'
		// first child, and initImg counts photos as child count minus one.
		init();
		initDate();
		registerMyReceiver();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_place:
			MapActivity.city = cityBean;
			startActivity(MapActivity.class, new String[]{"TYPE"}, new String[]{"PAL_PUBLISH"});
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.ll_ensure:
			isPublish = "1";
			iv_ensure.setImageResource(R.drawable.check);
			iv_cancel.setImageResource(R.drawable.checknull);
			break;
		case R.id.ll_cancel:
			isPublish = "0";
			iv_ensure.setImageResource(R.drawable.checknull);
			iv_cancel.setImageResource(R.drawable.check);
			break;
		case R.id.ll_man:
			genderEnum = "0";
			iv_man.setImageResource(R.drawable.check);
			iv_woman.setImageResource(R.drawable.checknull);
			break;
		case R.id.ll_woman:
			genderEnum = "1";
			iv_man.setImageResource(R.drawable.checknull);
			iv_woman.setImageResource(R.drawable.check);
			break;
		case R.id.rl_birthday:
			DialogUtil.getDate(this, handler, Constant.WHAT_BIRTHDAY);
			break;
		case R.id.iv_attention:
			// Hides the keyboard before validating, so the result toast is not covered.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// The fields are reread from the inputs on every tap. The encoded values from a
			// rejected earlier attempt are therefore overwritten, not encoded twice.
			name = et_name.getText().toString();
			address = et_addr.getText().toString();
			qq = et_qq.getText().toString();
			wechat = et_weixin.getText().toString();
			declaration = et_evaluate.getText().toString();

			// Checks run in a fixed order, and the first empty field shows a toast and aborts. QQ
			// and WeChat pass if either one is filled, for example an empty QQ with a filled
			// WeChat.
			if(StringUtil.isEmpty(name)){
				showToast("姓名不能为空！请输入");
				return;
			}
			if(StringUtil.isEmpty(birth)){
				showToast("生日不能为空！请选择");
				return;
			}
			if(StringUtil.isEmpty(address)){
				showToast("地址不能为空！请输入");
				return;
			}
			if(StringUtil.isEmpty(qq) && StringUtil.isEmpty(wechat)){
				showToast("QQ或微信必选一项不能为空！请输入");
				return;
			}
			if(StringUtil.isEmpty(declaration)){
				showToast("交友宣言不能为空！请输入");
				return;
			}
			try {
				// Only free-text fields are URL-encoded; birth, gender, lat, lng and the publish
				// flag are sent as they are.
				name = URLEncoder.encode(name, "UTF-8");
				address = URLEncoder.encode(address, "UTF-8");
				qq = URLEncoder.encode(qq, "UTF-8");
				wechat = URLEncoder.encode(wechat, "UTF-8");
				declaration = URLEncoder.encode(declaration, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A place picked on the map gives lat/lng. Otherwise an edit keeps the values loaded
			// in initDate.
				if(cityBean != null){
		    		lat = cityBean.getLattitude()+"";
		    		lng = cityBean.getLongitude()+"";
		    	}
			if(type.equals("ADD")){
				addMakeFriend(paths, apiKey, name, genderEnum, birth, address, lat, lng, qq, wechat, declaration, isPublish);
			}else{
				updateMakeFriend(paths, apiKey, name, genderEnum, birth, address, lat, lng, qq, wechat, declaration, isPublish, sn);
			}
			break;
		}
	}

	/**
	 *初始化信息
	 */
	private void initDate() {
		// Does nothing when the screen was opened without a profile to edit.
		if(appMakeFriend != null){
			sn = appMakeFriend.getMakeFriendSn();
			name = appMakeFriend.getName();
			String gender = appMakeFriend.getGender();
			birth = appMakeFriend.getBirth();
			address = appMakeFriend.getAddress();
			lat = appMakeFriend.getLat()+"";
	    	lng = appMakeFriend.getLng()+"";
			qq = appMakeFriend.getQq();
			wechat = appMakeFriend.getWechat();
			declaration = appMakeFriend.getDeclaration();
			if(appMakeFriend.isPublish()){
				isPublish = "1";
				iv_ensure.setImageResource(R.drawable.check);
				iv_cancel.setImageResource(R.drawable.checknull);
			}else{
				isPublish = "0";
				iv_ensure.setImageResource(R.drawable.checknull);
				iv_cancel.setImageResource(R.drawable.check);
			}

			et_name.setText(name);
			// Any gender value other than "male", including an empty one, selects female ("1").
			if(gender.equals("male")){
				genderEnum = "0";
				iv_man.setImageResource(R.drawable.check);
				iv_woman.setImageResource(R.drawable.checknull);
			}else{
				genderEnum = "1";
				iv_man.setImageResource(R.drawable.checknull);
				iv_woman.setImageResource(R.drawable.check);
			}
			tv_birthday.setText(birth);
			et_addr.setText(address);
			et_qq.setText(qq);
			et_weixin.setText(wechat);
			et_evaluate.setText(declaration);

			ImageEmbeddableBean[] images = appMakeFriend.getImages();
			if(images != null && images.length > 0){
				// Prefilled photos use their thumbnail for display, but img.getUrl() is the key
				// stored in paths and hashMap, so deletion and upload refer to that URL.
				for(ImageEmbeddableBean image: images){
					ImgDelView img = new ImgDelView(this, this.handler,
							image.getThumbnail(), -1, true, true);
					View v = img.getView();
					toolbar_items.addView(v);
					hashMap.put(img.getUrl(), v);
					paths.add(img.getUrl());
				}
			}
			// Cleared after use, so a later opening of the screen without a profile starts blank
			// instead of reusing this one.
			appMakeFriend = null;
		}
	}
	/**
	 *初始化控件
	 */
	private void init() {
		tv_title.setText(getResources().getString(R.string.title_publish_pal));
		iv_attention.setImageResource(R.drawable.finish_btn);
		et_name.setText(PreferencesUtil.getPreferences(this, "name", ""));
		// The add tile shows a fixed drawable and has no path, so it is never stored in paths or
		// hashMap.
		ImgDelView img = new ImgDelView(this, handler, null, R.drawable.photo_logo, false, false);
		View v = img.getView();
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts from paths, so with three photos it opens the upload screen with IMG_NUM
				// "3", and at five it refuses with a toast.
				img_num = paths.size();
				if(img_num >= 5){
					showToast("只能上传5张图片");
				}else{
					startActivity(UploadImgActivity.class, new String[]{"IMG_NUM", "TYPE"}, new String[]{img_num + "", "4"});
				}
			}
		});
		toolbar_items.addView(v);
	}

	private void initImg(String pic){
		if(!StringUtil.isEmpty(pic)){
			// The first child is the add tile, so a strip with the tile plus four photos has five
			// children and img_num 4. That photo is accepted; with five photos it is refused.
			img_num = toolbar_items.getChildCount()-1;
			if(img_num >= 5){
				showToast("只能上传5张图片");
			}else{
				// Left-aligns the strip once a real photo is added.
				toolbar_items.setGravity(Gravity.LEFT);
				ImgDelView img = new ImgDelView(this, this.handler, pic, -1, true, true);
				View v = img.getView();
				toolbar_items.addView(v);
				hashMap.put(pic, v);
				paths.add(pic);
			}
		}
	}

	/**
	 * 点击空白 关闭
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the keyboard is hidden when ViewUtil judges that the touch falls outside the
		// focused input; the event is then dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ViewUtil.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
	/**
	 * 动态注册接收器的方法
	 */
	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver ();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("active_pal");
		// From API 33 the receiver is registered as not exported, so only this app's broadcasts
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMyReceiver, filter);
		}
	}
	public class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("active_pal".equals(intent.getAction())){
				String result = intent.getStringExtra("PATH");
				// A broadcast with ADDR is a map pick: it only sets the location and address text.
				// Without ADDR it carries photos, a single PATH and/or a dataList.
				CityBean addr = (CityBean)intent.getSerializableExtra("ADDR");
				if(addr != null){
					cityBean = addr;
					et_addr.setText(cityBean.getAddrStr());
				}else{
					if(!StringUtil.isEmpty(result))
					initImg(result);
					Bundle bundle = intent.getExtras();
					// num is read after the PATH photo is added. With the tile and two photos, num
					// is 3 and i < 3 lets at most three list items in, reaching five photos;
					// initImg also enforces the cap.
					int num = toolbar_items.getChildCount();
					ArrayList<String> tDataList = (ArrayList<String>) bundle.getSerializable("dataList");
					if(tDataList != null){
						for(int i=0;i<tDataList.size();i++){

							if(i<6-num){
								initImg(tDataList.get(i));
							}
						}
					}
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would stay bound to a
		// finished activity.
		unregisterReceiver(mMyReceiver);
		super.onDestroy();
	}
	/**
	 * 增加交友活动
	 * @param imagePaths
	 * @param apiKey
	 * @param name
	 * @param genderEnum
	 * @param birth
	 * @param address
	 * @param qq
	 * @param wechat
	 * @param declaration
	 */
	private void addMakeFriend(List<String> imagePaths, String apiKey,String name, String genderEnum,
			String birth, String address, String lat, String lng, String qq, String wechat, String declaration,String isPublish) {

		// The handler receives the outcome; its URL_PUBLISH_PAL branch shows the message and
		// closes the screen on success.
		HttpResult httpResult = new HttpResult(this, handler, null);
		httpResult.addMakeFriend(imagePaths, apiKey, name, genderEnum, birth, address, lat, lng, qq, wechat, declaration, isPublish, "发布婚恋交友");
	}
	/**
	 * 修改交友活动
	 * @param imagePaths
	 * @param apiKey
	 * @param name
	 * @param genderEnum
	 * @param birth
	 * @param address
	 * @param qq
	 * @param wechat
	 * @param declaration
	 */
	private void updateMakeFriend(List<String> imagePaths, String apiKey,String name, String genderEnum,
			String birth, String address, String lat, String lng, String qq, String wechat, String declaration,String isPublish, String makeFriendSn) {

		// Same as addMakeFriend, but it also sends makeFriendSn to identify the profile; the
		// handler's URL_UPDATE_PAL branch deals with the reply.
		HttpResult httpResult = new HttpResult(this, handler, null);
		httpResult.updateMakeFriend(imagePaths, apiKey, name, genderEnum, birth, address, lat, lng, qq, wechat, declaration, isPublish, makeFriendSn, "修改婚恋交友");
	}
}
