/*
 * Provides a form for a seller to create a nearby product or edit one, with up to five pictures.
 * The TYPE extra picks the mode. With UPDATE, the product is first fetched by SN to fill the
 * fields and thumbnails. With ADD, the coordinates are taken from BaseApplication.cityBean.
 * Picture paths arrive through an "active_product" broadcast after the add tile opens
 * UploadImgActivity, and the WHAT_IMG_DEL message removes one. The finish button checks every
 * field, URL-encodes the text fields and sends an add or an update request. Every reply returns to
 * the single handler.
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
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.ImageEmbeddableBean;
import com.zenralix.bean.NearProductDetailBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.NearProductDetailEntity;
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

public class PublishProductActivity extends BaseActivity {
	@AbIocView(click="onClick",id=R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click="onClick",id=R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(click="onClick",id=R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(id=R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id=R.id.toolbar_items)
	private LinearLayout toolbar_items;
	@AbIocView(id=R.id.et_product_name)
	private EditText et_product_name;
	@AbIocView(id=R.id.et_original_price)
	private EditText et_original_price;
	@AbIocView(id=R.id.et_discount_price)
	private EditText et_discount_price;
	@AbIocView(id=R.id.et_member_price)
	private EditText et_member_price;
	@AbIocView(id=R.id.et_product_describe)
	private EditText et_product_describe;
	/**
	 * paths, hashMap and the children of toolbar_items are kept in step: each picture adds its
	 * path to paths, a path-to-view entry to hashMap and its view to toolbar_items, which already
	 * holds the add tile as its first child.
	 */
	private ArrayList<String>paths=new ArrayList<String>();
	private HashMap<String,View> hashMap=new HashMap<String,View>();
	private String type="";//ADD"添加附近商品", UPDATE"修改附近商品"
	/**
	 * Recomputed right before each limit check instead of being kept as a running count.
	 */
	private int img_num=0;
	private String sn="";
	private String apiKey="";//卖家API KEY
	/**
	 * Stays "0.0" in UPDATE mode, because only the ADD branch replaces lat and lng.
	 */
	private String lat="0.0";//纬度
	private String lng="0.0";//经度
	private String name="";//商品名
	private String price="";
	private String cost="";//原价
	private String marketPrice="";//折后价
	private String introduction="";
	private BaseEntity baseEntity=null;
	private NearProductDetailEntity nearProductDetailEntity=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_publish_product);
		sn=getIntent().getStringExtra("SN");
		type=getIntent().getStringExtra("TYPE");
		apiKey=PreferencesUtil.getPreferences(this, "seller_apiKey", "");
		// The detail request starts before init(), but its reply arrives later on the handler, so
		// initDate runs after the add tile is already in toolbar_items.
		if(type.equals("UPDATE")){
			getNearProductDetail(sn);
		}
		init();
		registerMyReceiver();
	}
	
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;

		// The finish button. The fields are checked in order, and the first empty one shows a
		// toast and leaves the switch through break, so nothing is sent.
		case R.id.iv_attention:
			name=et_product_name.getText().toString();
			price=et_member_price.getText().toString();
			cost=et_original_price.getText().toString();
			marketPrice=et_discount_price.getText().toString();
			introduction=et_product_describe.getText().toString();
			if(StringUtil.isEmpty(name)){
				showToast("\u5546\u54c1\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01");
				break;
			}
			if(StringUtil.isEmpty(price)){
				showToast("\u5546\u54c1\u4f1a\u5458\u4ef7\u4e0d\u80fd\u4e3a\u7a7a\uff01");
				break;
			}
			if(StringUtil.isEmpty(cost)){
				showToast("\u5546\u54c1\u539f\u4ef7\u4e0d\u80fd\u4e3a\u7a7a\uff01");
				break;
			}
			if(StringUtil.isEmpty(marketPrice)){
				showToast("\u5546\u54c1\u6298\u540e\u4ef7\u4e0d\u80fd\u4e3a\u7a7a\uff01");
				break;
			}
			if(StringUtil.isEmpty(introduction)){
				showToast("\u5546\u54c1\u4ecb\u7ecd\u4e0d\u80fd\u4e3a\u7a7a\uff01");
				break;
			}
			// Only name and introduction are URL-encoded; the prices are sent as typed. If
			// encoding throws, the raw text is kept and the request still goes out.
			try {
				name=URLEncoder.encode(name, "UTF-8");
				introduction=URLEncoder.encode(introduction, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// An update sends the SN instead of coordinates.
			if(type.equals("ADD")){
				lat=BaseApplication.cityBean.getLattitude()+"";
				lng=BaseApplication.cityBean.getLongitude()+"";
				addProduct(paths, apiKey, lat, lng, name, price, cost, marketPrice, introduction);
			}else{
				updateProduct(paths, apiKey, sn, name, price, cost, marketPrice, introduction);
			}
			break;

		default:
			break;
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Add and update replies are handled the same way: the message is always shown and
                // the screen closes only on success.
                case HttpConstant.URL_PUBLISH_PRODUCT:
                case HttpConstant.URL_UPDATE_PRODUCT:
                	baseEntity=(BaseEntity)msg.obj;
                	if(baseEntity!=null){
                		showToast(baseEntity.getMsg());
                		if(baseEntity.isSuccess()){
                			finish();
                		}
                	}
                	break;
                case HttpConstant.DILOG_SURE:
                	finish();
                	break;
                
                case Constant.WHAT_IMG_DEL://删除图片
                    String path = (String) msg.obj;
                    // The removed picture's path is passed along with all three structures that
                    // hold it.
                    DataUtil.removePath(toolbar_items, hashMap, paths, path);
                    break;
                    
                case HttpConstant.URL_GET_NEAR_PRODUCT_DETAIL:
					nearProductDetailEntity=(NearProductDetailEntity)msg.obj;
        			if(nearProductDetailEntity!=null){
        				// A failed detail load shows the server message and closes the screen,
        				// since there is nothing to edit.
        				if(nearProductDetailEntity.isSuccess()){
        					NearProductDetailBean nearProductDetailBean=nearProductDetailEntity.getAppNearProductDetail();
        					if(nearProductDetailBean!=null){
        						initDate(nearProductDetailBean);
        					}
        				}else{
        					showToast(nearProductDetailEntity.getMsg());
        					finish();
        				}
        			}
					break;
            }
        }
    };
	private void init() {
		tv_title.setText(getResources().getString(R.string.merchant_center_mygoods));
		iv_attention.setImageResource(R.drawable.finish_btn);
		// The add tile gets no path and is never put into hashMap or paths, so paths.size() counts
		// only real pictures.
		ImgDelView img = new ImgDelView(this,handler,null,R.drawable.photo_logo, false,false);
		View view = img.getView();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At five pictures the picker is not opened. Otherwise it receives the current
				// count and the TYPE value "9".
				img_num=paths.size();
				if(img_num>=5){
					showToast("\u53ea\u80fd\u4e0a\u4f205\u5f20\u56fe\u7247");
				}else{
					startActivity(
							UploadImgActivity.class, 
							new String[]{"IMG_NUM","TYPE"}, 
							new String[]{String.valueOf(img_num),"9"});
				}
			}
		});
		toolbar_items.addView(view);
	}
	
	/**
	 * 初始化商品详情
	 */
	private void initDate(NearProductDetailBean nearProductDetailBean){
		if(nearProductDetailBean!=null){
			name=nearProductDetailBean.getName();
			price=nearProductDetailBean.getPrice();
			cost=nearProductDetailBean.getCost();
			marketPrice=nearProductDetailBean.getMarketPrice();
			introduction=nearProductDetailBean.getIntroduction();
			et_product_name.setText(name);
			et_original_price.setText(cost);
			et_discount_price.setText(marketPrice);
			et_member_price.setText(price);
			et_product_describe.setText(introduction);
			ImageEmbeddableBean[] images=nearProductDetailBean.getAppProductImages();
			if(images!=null&&images.length>0){
				for(ImageEmbeddableBean image:images){
					// Existing images are stored by thumbnail URL in paths, just like new ones, so
					// they count toward the limit and are passed to updateProduct.
					ImgDelView img = new ImgDelView(this,handler,image.getThumbnail(),-1,true,true);
					View view = img.getView();
					toolbar_items.addView(view);
					hashMap.put(img.getUrl(), view);
					paths.add(img.getUrl());
				}
			}
			
		}
	}
	

	/**
	 * 添加图片
	 */
	private void initImg(String pic) {
		if (!StringUtil.isEmpty(pic)) {
			// Subtracting one leaves the add tile out of the count; for example, the tile plus
			// three pictures gives 3, so one more is accepted.
			img_num = toolbar_items.getChildCount()-1;
			if(img_num>=5){
				showToast("\u53ea\u80fd\u4e0a\u4f205\u5f20\u56fe\u7247");
			}else{
				toolbar_items.setGravity(Gravity.LEFT);
				ImgDelView img = new ImgDelView(this,handler,pic,-1,true,true);
				View view = img.getView();
				toolbar_items.addView(view);
				hashMap.put(pic, view);
				paths.add(pic);
			}
		}
	}
	private MyReceiver mMyReceiver;
	public void registerMyReceiver() {
        mMyReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("active_product");
        registerReceiver(mMyReceiver, filter);
    }
	@Override
	public void onDestroy() {//注销广播接收器
		unregisterReceiver(mMyReceiver);
		super.onDestroy();
	}
	public class MyReceiver extends BroadcastReceiver {
    	@SuppressWarnings("unchecked")
		@Override
        public void onReceive(Context context, Intent intent) {
    		if ("active_product".equals(intent.getAction())) {
    			//单张图片
    			String result = intent.getStringExtra("PATH");
    			if (!StringUtil.isEmpty(result)) {
    				initImg(result);
    			}
    			//多张图片
    			Bundle bundle = intent.getExtras();
				// num includes the add tile, so i < 6 - num caps the batch at the remaining room;
				// for example, the tile plus two pictures gives num 3, and at most three more are
				// taken to reach five. initImg still checks the limit itself.
				int num=toolbar_items.getChildCount();
				ArrayList<String> tDataList = (ArrayList<String>)bundle.getSerializable("dataList");
				if(tDataList!=null){
					for(int i=0;i<tDataList.size();i++){
						if(i<6-num){//num 含添加按钮
							initImg(tDataList.get(i));
						}
					}
				}
    			
    		}
        }
    }
	private void addProduct(List<String> imagePaths,String apiKey, String lat, String lng, String name, String price, String cost, String marketPrice,String introduction){
		// The label goes to addProduct here instead of the constructor; the reply arrives in the
		// URL_PUBLISH_PRODUCT case.
		HttpResult httpResult = new HttpResult(this, handler, null);
		httpResult.addProduct(imagePaths,apiKey, lat, lng, name, price, cost, marketPrice, introduction,"\u53d1\u5e03\u5546\u54c1");
	}
	private void updateProduct(List<String> imagePaths,String apiKey, String sn, String name, String price, String cost, String marketPrice,String introduction){
		HttpResult httpResult = new HttpResult(this, handler, null);
		httpResult.updateProduct(imagePaths,apiKey, sn, name, price, cost, marketPrice, introduction,"\u4fee\u6539\u5546\u54c1");
	}
	private void getNearProductDetail(String sn){
		// The reply is handled in the URL_GET_NEAR_PRODUCT_DETAIL case, which fills the form
		// through initDate.
		HttpResult httpResult=new HttpResult(this,handler,"\u83b7\u53d6\u5546\u54c1\u8be6\u60c5");
		httpResult.getNearProductDetail(sn);
	}
}
