/*
 * Form for publishing an ad whose kind comes from the "TYPE" extra. A flow ad has no image, uses
 * the user "apiKey" and is sent with category "0". A merchant ad shows an image strip, uses
 * "seller_apiKey" and sends its paths with category "1". The picked location and images arrive as
 * "active_ad" broadcasts to MyReceiver, which is registered in onCreate and unregistered in
 * onDestroy. Submitting validates and URL-encodes the fields, then calls HttpResult.addAd with the
 * handler. The handler receives the URL_PUBLISH_AD result, shows its message and closes the screen
 * on success.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.CityBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DataUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.view.ImgDelView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdPublishActivity extends BaseActivity {
	
	/**
	 * MyReceiver ignores any intent whose action differs from this string.
	 */
	private static final String AD_ACTIVE = "active_ad";
	
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title = null;
	
	@AbIocView(id = R.id.iv_back,click = "onClick")
	private ImageView iv_back = null;
	
	@AbIocView(id = R.id.iv_attention,click = "onClick")
	private ImageView iv_attention = null;
	
	@AbIocView(id = R.id.iv_home,click = "onClick")
	private ImageView iv_home = null;
	
	@AbIocView(id = R.id.hs_imgs)
	private HorizontalScrollView hs_imgs = null;
	@AbIocView(id = R.id.toolbar_items)
	private LinearLayout toolbar_items = null;
	@AbIocView(id = R.id.et_headline)
	private EditText et_headline = null;
	@AbIocView(id = R.id.et_addr)
	private EditText et_addr = null;
	@AbIocView(id = R.id.iv_place,click = "onClick")
	private ImageView iv_place = null;
	@AbIocView(id = R.id.et_describe)
	private EditText et_describe = null;
	
	/**
	 * paths and hashMap hold each chosen image path and the view showing it; initImg adds to both
	 * and DataUtil.removePath is given both when an image is deleted.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private HashMap<String,View> hashMap = new HashMap<String,View>();
	
	private int img_num = 0;
	
	private String type = "";
	private String apiKey = "";
	private String title = "";
	private String address = "";
	private String content = "";
	/**
	 * When no location has been picked, "0.0" is sent for both coordinates.
	 */
	private String lat = "0.0";
	private String lng = "0.0";
	
	private BaseEntity baseEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_ad_publish);
		// The caller must supply "TYPE"; if it is missing, type is null and the equals below
		// throws.
		type = getIntent().getStringExtra("TYPE");
		
		if(type.equals("type_ad_flow")){
			apiKey = PreferencesUtil.getPreferences(this, "apiKey", "0");
		}else{
			apiKey = PreferencesUtil.getPreferences(this, "seller_apiKey", "0");
		}
		init();
		registerMyReceiver();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_place:
			// cityBean, possibly null, is handed to MapActivity through its static field; the
			// chosen place later comes back through MyReceiver.
			MapActivity.city = cityBean;
			startActivity(MapActivity.class,new String[]{"TYPE"},new String[]{"AD_PUBLISH"});
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
			
		case R.id.iv_attention:
			
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			inputMethodManager.hideSoftInputFromWindow(AdPublishActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			title = et_headline.getText().toString();
			address = et_addr.getText().toString();
			content = et_describe.getText().toString();

			// The checks run in order, and the first failure shows a toast and returns: empty
			// title, title over 25 chars, empty address, empty content, then content over 140
			// chars. Lengths count UTF-16 units.
			if(StringUtil.isEmpty(title)){
				showToast("标题不能为空");
				return;
			}
			
			if(title.length()>25){
				showToast("标题不得大于25字！");
				return;
			}
			
			if(StringUtil.isEmpty(address)){
				showToast("广告地址不能为空！请输入");
				return;
			}
			
			if(StringUtil.isEmpty(content)){
				showToast("内容不能为空");
				return;
			}
			
			if(content.length()>140){
				showToast("内容不得大于140字！");
				return;
			}
			
			// Encoding happens after the length checks, so the limits apply to the raw text. Java
			// always supports UTF-8, so the catch does not run in practice.
			try {
				title = URLEncoder.encode(title, "UTF-8");
				address = URLEncoder.encode(address, "UTF-8");
				content = URLEncoder.encode(content, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			//经纬度
			if(cityBean!=null){
				// Coordinates come from the last picked location; without one, the previous values
				// stay.
				lat = cityBean.getLattitude()+"";
				lng = cityBean.getLongitude()+"";
			}
			
			if(type.equals("type_ad_flow")){
				addAd(null, apiKey, title, address, lat, lng, content, "0");
			}else{
				addAd(paths, apiKey, title, address, lat, lng, content, "1");
			}
			
			
			break;
		default:
			break;
		}
	}

	private void init() {
		iv_attention.setImageResource(R.drawable.finish_btn);
		if(type.equals("type_ad_flow")){
			hs_imgs.setVisibility(View.GONE);

			tv_title.setText(getResources().getString(R.string.title_publish_ad_flow));
		}else{
			hs_imgs.setVisibility(View.VISIBLE);
			tv_title.setText(getResources().getString(R.string.title_publish_ad_merchant));
			
			// The add button becomes the first child of toolbar_items, and initImg relies on that
			// by subtracting one from the child count.
			ImgDelView img = new ImgDelView(this,handler,null,R.drawable.photo_logo,false,false);
			View view = img.getView();
			
			// 上传图片
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {							
					
					// The one-image limit is checked against paths, so after an image is deleted
					// the picker can be opened again.
					img_num = paths.size();
					if(img_num>=1){
						showToast("只能上传1张图片");
					}else{
						startActivity(UploadImgActivity.class,new String[]{"IMG_NUM","TYPE"},new String[]{img_num+"","7"});
					}
				}
			});
			
			toolbar_items.addView(view);
			
		}
	}
	
	private void initImg(String pic) {
		
		if(!StringUtil.isEmpty(pic)){
			// For example, the add button plus one image gives 2 children, so img_num is 1 and a
			// second image is rejected.
			img_num = toolbar_items.getChildCount()-1;
			
			if(img_num>=1){
				showToast("只能上传1张图片");
			}else{
				toolbar_items.setGravity(Gravity.LEFT);
				ImgDelView img = new ImgDelView(this,handler,pic,-1,true,true);
				View view = img.getView();
				toolbar_items.addView(view);
				// The path-to-view entry lets a delete message find and remove the matching view.
				hashMap.put(pic, view);
				paths.add(pic);
				
			}
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Delete messages carry the image path in obj.
			case Constant.WHAT_IMG_DEL:
				String path = (String) msg.obj;
				DataUtil.removePath(toolbar_items, hashMap, paths, path);//删除图片
				break;
				
			case HttpConstant.URL_PUBLISH_AD://添加广告
				// A null result is ignored. On failure the screen stays open with the typed values
				// so that the user can retry.
				baseEntity = (BaseEntity) msg.obj;
				if(baseEntity!=null){
					showToast(baseEntity.getMsg());
					
					if(baseEntity.isSuccess()){
						finish();
					}
					
				}
				break;

			default:
				break;
			}
			
		}
	};
	
	public class MyReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(final Context context, final Intent intent) {
            // An "ADDR" extra marks a location result; without it, the intent is read as an image
            // result from "PATH" and/or "dataList".
            if (AD_ACTIVE.equals(intent.getAction())) {
            	CityBean addr = (CityBean) intent.getSerializableExtra("ADDR");
            	
            	if(addr!=null){
            		cityBean = addr;
            		et_addr.setText(cityBean.getAddrStr());
            	}else{
            		//回调返回的图片路径
            		String path = intent.getStringExtra("PATH");
            		if(!StringUtil.isEmpty(path)){
            			initImg(path);
            		}
            		
            		//获取回传的数据
            		Bundle bundle = intent.getExtras();
            		// num is counted after any "PATH" image has been added. The 6-num cap limits
            		// how many list items are tried, but initImg still accepts only one image in
            		// total.
            		int num = toolbar_items.getChildCount();
            		
            		@SuppressWarnings("unchecked")
    				ArrayList<String> tDataList = (ArrayList<String>)bundle.getSerializable("dataList");
            		
            		if(tDataList!=null){
            			for(int i=0;i<tDataList.size();i++){
							if(i<6-num){
								initImg(tDataList.get(i));
							}
						}
            		}
            	}
            }
        }
    };
	
	private MyReceiver mMyReceiver; // 自定义的广播接收器 
	/**
	 * 注册广播接收器
	 */
	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// The receiver is registered at high priority for this single action. Before API 33, the
		// overload without the export flag is used.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(AD_ACTIVE);
		//只接收本应用的广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMyReceiver, filter);
		}
	}
	
	@Override
	public void onDestroy() {
		// This undoes the registration made in onCreate; without it the receiver would stay
		// registered after the activity is destroyed.
		unregisterReceiver(mMyReceiver);
		super.onDestroy();
	}
	
	/**
	 * Set by MyReceiver when a location arrives, then read on submit for the coordinates and
	 * passed to MapActivity.
	 */
	private CityBean cityBean = null;
	
	private void addAd(List<String> imagePaths,String apiKey ,String title, String address, String lat,
			String lng, String content, String adCategory){
		
		// The handler passed here is where the publish result arrives as a URL_PUBLISH_AD message.
		HttpResult httpResult = new HttpResult(AdPublishActivity.this,handler,null);
		httpResult.addAd(imagePaths, apiKey, title, address, lat, lng, content, adCategory, "发布我的广告");
	}
	
}
