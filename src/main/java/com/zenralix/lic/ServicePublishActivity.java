/*
 * Creates or edits a nearby-service listing, with a title, address, contact, description, tags and
 * up to five photos, and sends it through HttpResult. onCreate reads TYPE, starts an asynchronous
 * tag request, builds the views, then fills them from the static nearServerBySnBean when it is
 * set. A broadcast receiver takes a picked map location or image paths. One Handler receives both
 * the network replies and the child-view events (photo delete, tag toggle) and updates the shared
 * state: tagIds, paths, hashMap and the name-to-id map. Submitting checks the fields, URL-encodes
 * the text and then adds or updates according to TYPE.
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
import com.custom.vg.list.CustomListView;
import com.zenralix.adapter.LabelAdapter;
import com.zenralix.bean.CityBean;
import com.zenralix.bean.ImageEmbeddableBean;
import com.zenralix.bean.NearServerBySnBean;
import com.zenralix.bean.OperateCategoryBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.OperateCategoryEntity;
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
import java.util.Map;

public class ServicePublishActivity extends BaseActivity{

	/**对象*/
	public static NearServerBySnBean nearServerBySnBean = null;
	/**视图控件*/
	@AbIocView(click = "onClick",id = R.id.iv_place)
	private ImageView iv_place;
	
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
	
	@AbIocView(click = "onClick",id = R.id.iv_back)
	private ImageView iv_back;
	
	@AbIocView(click = "onClick",id = R.id.iv_home)
	private ImageView iv_home;
	
	@AbIocView(click = "onClick",id = R.id.iv_attention)
	private ImageView iv_attention;
	
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	
	@AbIocView(id = R.id.toolbar_items)
	private LinearLayout toolbar_items;
	
	@AbIocView(id = R.id.clv_label)
	private CustomListView clv_label;
	
	/**
	 * Read from preferences in onCreate, with "0" as the value when the key is absent.
	 */
	private String apiKey = "";
	
	/**字符串变量*/
	private String title = "";
	private String address = "";
	/**
	 * Stays "0.0" unless initDate loads coordinates or a location from the map screen replaces
	 * them at submit time.
	 */
	private String lat = "0.0";
	private String lng = "0.0";
	private String linkMan = "";
	private String linkNum = "";
	private String introduction = "";
	/**
	 * Comma-terminated id list, e.g. "3,7,"; tagNames uses the same format with names and is only
	 * used to pre-check labels.
	 */
	private String tagIds = "";
	private String tagNames = "";
	/**集合变量*/
	private ArrayList<String> paths = new ArrayList<String>();
	private HashMap<String,View> hashMap = new HashMap<String,View>();
	/**
	 * Scratch count that is recomputed before each five-image check.
	 */
	private int img_num = 0;
	private String type = "";
	/**
	 * adapter
	 */
	private LabelAdapter labelAdapter = null;
	/**
	  * 初始化变量
	  */
	private OperateCategoryEntity operateCategoryEntity = null;
	/**
	 * Filled from the tag reply; the name-to-id map below turns a clicked label name back into its
	 * id.
	 */
	private OperateCategoryBean[] operateCategoryBeans = null;
	
	/**
	  * 初始化变量
	  */
	private Map<String,String> map = new HashMap<String, String>();
	
	private BaseEntity baseEntity = null;
	
	/**成员对象*/
	private String sn = "";

	/**
	 * Last location returned by the map screen; null until one arrives.
	 */
	private CityBean cityBean = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_publish_service);
		// "ADD" selects the add request on submit; any other value sends an update.
		type = getIntent().getStringExtra("TYPE");
		//apiKey
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "0");
		// The tag reply reaches the Handler only after onCreate returns, so init's placeholder
		// labels and initDate's tagNames are already in place when initAdapter runs.
		getTag();
		init();
		initDate();
		registerMyReceiver();
	}
	
	public void onClick(View v){
        switch (v.getId()) {
        case R.id.iv_place:
        	// The current location is handed to the map screen through a static field.
        	MapActivity.city = cityBean;
			startActivity(MapActivity.class, new String[]{"TYPE"}, new String[]{"SERVICE_PUBLISH"});
			break;	
			
		case R.id.iv_back:
			//返回
			finish();
			break;	
			
		case R.id.iv_home:
			//首页
			startActivity(HomeActivity.class);
			break;	
			
		case R.id.iv_attention:
			//提交
			((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().
		    		 getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			title = et_headline.getText().toString();
			address = et_addr.getText().toString();
			linkMan = et_linkman.getText().toString();
			linkNum = et_tel.getText().toString();
			introduction = et_describe.getText().toString();
			// Checks run in this order, and the first empty value shows its toast and stops the
			// submit.
			if(StringUtil.isEmpty(tagIds)){
				showToast("请选择服务标签");
			}else if(StringUtil.isEmpty(title)){
				showToast("标题不能为空！请输入");
			}else if(StringUtil.isEmpty(address)){
				showToast("所在地址不能为空！请输入");
			}else if(StringUtil.isEmpty(linkMan)){
				showToast("联系人不能为空！请输入");
			}else if(StringUtil.isEmpty(linkNum)){
				showToast("联系电话不能为空！请输入");
			}else if(StringUtil.isEmpty(introduction)){
				showToast("描述不能为空！请输入");
			}else{
				//编码格式转换
				try {
					// The free-text fields are URL-encoded; the phone number is sent as typed.
					title = URLEncoder.encode(title,"UTF-8");
					address = URLEncoder.encode(address,"UTF-8");
					linkMan = URLEncoder.encode(linkMan,"UTF-8");
					introduction = URLEncoder.encode(introduction,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Drops the trailing comma, e.g. "3,7," becomes "3,7"; every stored id ends with a
				// comma, and validation has already rejected an empty list.
				String tags = tagIds;
				if(tagIds.contains(",")){
					tags = tagIds.substring(0, tagIds.length()-1);
				}
					// A picked location overrides the coordinates; otherwise the edit-mode or
					// default "0.0" values are sent.
					if(cityBean != null){
						lat = cityBean.getLattitude()+"";//纬度
						lng = cityBean.getLongitude()+"";//经度
					}
				if(type.equals("ADD")){
					//添加服务
					addNearServer(paths, apiKey, title, address, lat, lng, linkMan, 
							linkNum, introduction, tags);
				}else{
					//修改服务
					updateNearServer(paths, apiKey, title, address, lat, lng, linkMan, 
							linkNum, introduction, tags, sn);
				}
			}
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		// On success, builds the label names and fills the name-to-id map; if two tags share a
    		// name, the later id wins.
    		case HttpConstant.URL_GET_SERVICE_TAG:
    			operateCategoryEntity = (OperateCategoryEntity) msg.obj;
    			if(operateCategoryEntity != null){
        			if(operateCategoryEntity.isSuccess()){
        				//成功
        				operateCategoryBeans = operateCategoryEntity.getAppTags();
        				if(operateCategoryBeans != null && operateCategoryBeans.length > 0){
        					String[] str_labels = new String[operateCategoryBeans.length];
        					for (int i = 0; i < operateCategoryBeans.length; i++) {
        						str_labels[i] = operateCategoryBeans[i].getName();
        						//id
        						map.put(operateCategoryBeans[i].getName(), operateCategoryBeans[i].getId()+"");
        					}
        					//适配器
        					initAdapter(str_labels);
        				}
        			}else{
        				//失败
        				showToast(operateCategoryEntity.getMsg());
        			}
        		}
    			break;
    			
    		case HttpConstant.URL_PUBLISH_SERVICE:
    			baseEntity = (BaseEntity) msg.obj;
    			if(baseEntity != null){
        			showToast(baseEntity.getMsg());
        			// The server message is shown in every case, but the screen closes only on
        			// success.
        			if(baseEntity.isSuccess()){
        				//关闭
        				finish();
        			}
        		}
    			break;
    		
    		case HttpConstant.URL_UPDATE_SERVICE:
    			baseEntity = (BaseEntity) msg.obj;
    			if(baseEntity != null){
        			showToast(baseEntity.getMsg());
        			if(baseEntity.isSuccess()){
        				//关闭
        				finish();
        			}
        		}
    			break;
    			
    		// Sent by an ImgDelView's delete action; DataUtil removes the matching view and path
    		// using hashMap and paths.
    		case Constant.WHAT_IMG_DEL:
    			//移除照片
    			String path = (String) msg.obj;
    			DataUtil.removePath(toolbar_items, hashMap, paths, path);
    			break;
    			
    		case Constant.WHAT_RIM_LABEL:
    			String str = (String) msg.obj;
    			String id = map.get(str);
    			// Placeholder labels, or labels clicked before the tags load, have no entry in the
    			// map and are ignored.
    			if(id == null){
    				//占位标签或标签未加载时没有id
    				break;
    			}
    			// Prefixing a comma makes the match exact, so id 3 never matches "13". Example:
    			// with "3,7," and id 3, ",3,7," becomes ",7,", then "7,"; with id 5 the result is
    			// "3,7,5,".
    			if(("," + tagIds).contains("," + id + ",")){
    				tagIds = ("," + tagIds).replace("," + id + ",", ",").substring(1);
    			}else{
    				tagIds += id + ",";
    			}
    			break;

    		default:
    			break;
    		}
    		
    	}
    };
    
    private void init(){
		//标题设置
		tv_title.setText(getResources().getString(R.string.title_publish_service));
		//提交
		iv_attention.setImageResource(R.drawable.finish_btn);
		//添加标签
		labelAdapter = new LabelAdapter(this, Constant.str_services, handler);
		clv_label.setAdapter(labelAdapter);
		//详情信息
		et_linkman.setText(PreferencesUtil.getPreferences(this, "name", ""));
		et_tel.setText(PreferencesUtil.getPreferences(this, "phone", ""));
		//添加图片
		ImgDelView img = new ImgDelView(this, handler, null, R.drawable.photo_logo, false, false);
		View view = img.getView();
		//添加按钮
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				img_num = paths.size();
				// Five photos are allowed; the picker receives the current count so it can limit
				// further picks.
				if(img_num >= 5){
					//设置吐司
					showToast("只能上传5张图片");
				}else{
					//上传图片
			    	startActivity(UploadImgActivity.class, new String[]{"IMG_NUM","TYPE"},
							new String[]{img_num + "","3"});
				}
			}
		});
		//设置控件
		toolbar_items.addView(view);
		
    }
    
    //初始化数据
	private void initDate(){
    	// Runs only when an edit bean was set; the text fields are filled from its values.
    	if(nearServerBySnBean != null){
    		sn = nearServerBySnBean.getSn();
    		title = nearServerBySnBean.getTitle();
    		address = nearServerBySnBean.getAddress();
    		lat = nearServerBySnBean.getLat()+"";//纬度
    		lng = nearServerBySnBean.getLng()+"";//经度
    		linkMan = nearServerBySnBean.getLinkMan();
    		linkNum = nearServerBySnBean.getLinkNum();
    		introduction = nearServerBySnBean.getIntroduction();
    		//设置控件数据
    		et_headline.setText(title);
            et_addr.setText(address);
            et_linkman.setText(linkMan);
            et_tel.setText(linkNum);
            et_describe.setText(introduction);
            //服务标签
    		OperateCategoryBean[] appTags = nearServerBySnBean.getAppTags();
    		if(appTags != null && appTags.length > 0){
    			// Rebuilds tagIds and tagNames in the comma-terminated format that the toggle and
    			// submit code expect.
    			for (OperateCategoryBean tag : appTags) {
    				//拼接ids
    				tagIds += tag.getId()+",";
    				//拼接names
    				tagNames += tag.getName()+",";
    			}
    		}
    		//详情照片
    		ImageEmbeddableBean[] images = nearServerBySnBean.getImages();
    		if(images != null && images.length > 0){
    			for (ImageEmbeddableBean image : images) {
    				//每次都重新生成View
    				ImgDelView img = new ImgDelView(this, handler, image.getThumbnail(), -1, true, true);
    				View view = img.getView();
    				//设置控件
    				toolbar_items.addView(view);
    				//添加到hashMap
    				hashMap.put(img.getUrl(), view);
    				//添加到集合
    				paths.add(img.getUrl());
    			}
    		}
    		nearServerBySnBean = null;
    	}
    }
    
    //标签适配器
    private void initAdapter(String[] str_labels){
		// Replaces the placeholder adapter and checks each label whose name occurs as text in
		// tagNames.
		if(str_labels != null){
			labelAdapter = new LabelAdapter(this, str_labels, handler);
			//设置控件
			clv_label.setDividerHeight(10);
			clv_label.setDividerWidth(10);
			clv_label.setAdapter(labelAdapter);
			//数据与控件映射
			for (int i = 0; i < str_labels.length; i++) {
				if(tagNames.contains(str_labels[i])){
					//checked
					labelAdapter.checkedView(i);
				}
			}
		}
	}
    
	//初始化图片list
	private void initImg(String pic){
		// Empty paths are ignored; otherwise the count excludes the add tile, and a sixth image is
		// refused with a toast.
		if(!StringUtil.isEmpty(pic)){
			//已有图片数目（不含添加按钮）
			img_num = toolbar_items.getChildCount() - 1;
			if(img_num >= 5){
				//设置吐司
				showToast("只能上传5张图片");
			}else{
				//设置gravity
				toolbar_items.setGravity(Gravity.LEFT);
				//每次都重新生成View
				ImgDelView img = new ImgDelView(this, handler, pic, -1, true, true);
				//获取控件
				View view = img.getView();
				//设置控件
				toolbar_items.addView(view);
				//添加到hashMap
				hashMap.put(pic, view);
				//添加到集合
				paths.add(pic);
			}
		}
	}
	
	//接收选择的图片或地址
    public class MyReceiver extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// A location in ADDR takes precedence; otherwise a single PATH is added first and then
    		// the dataList entries.
    		if("active_service".equals(intent.getAction())){
    			//获取广播传递过来的参数
    			String result = intent.getStringExtra("PATH");
    			CityBean addr = (CityBean) intent.getSerializableExtra("ADDR");
    			if(addr != null){
    				cityBean = addr;
    				et_addr.setText(cityBean.getAddrStr());
    			}else{
    				if(!StringUtil.isEmpty(result)){
    	    			//初始化图片list
    	    			initImg(result);
    				}
    				Bundle bundle = intent.getExtras();
    				//获取控件中图片数目
        			int num = toolbar_items.getChildCount();
    				@SuppressWarnings("unchecked")
        			ArrayList<String> tDataList = (ArrayList<String>) bundle.getSerializable("dataList");
        			if(tDataList != null){
        				//传递图片（根据控件中已有数目设置）
        				for (int i = 0; i < tDataList.size(); i++) {
        					// The limit is 6 - num, i.e. 5 minus the current photos. Example: two
        					// photos give num = 3, so the first three list entries are tried, and
        					// initImg still enforces the limit.
        					if(i < 6 - num){
        						initImg(tDataList.get(i));
        					}
        				}
        			}
    			}
    		}
    	}
    }
	
	//成员
	private MyReceiver mMyReceiver;
	
	/**
     * 注册广播
     */
    public void registerMyReceiver(){
    	mMyReceiver = new MyReceiver();
    	//创建意图过滤器
        IntentFilter filter = new IntentFilter();
        //设置优先级
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("active_service");
        //只接收本应用的广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	registerReceiver(mMyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(mMyReceiver, filter);
        }
    }
    
  //注销广播
  	@Override
  	public void onDestroy() {
  		// Pairs with the registration in onCreate; each activity instance has its own receiver.
  		unregisterReceiver(mMyReceiver);
  		super.onDestroy();
  	}
  	
  	public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden when ViewUtil judges the touch to be outside the
        // focused field, and the event is then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
             View v =  getCurrentFocus();      
             //如果不是落在EditText区域，则需要关闭输入法  
             if (ViewUtil.isShouldHideInput(v, ev)) {  
                 InputMethodManager imm = (InputMethodManager) getSystemService  
                           (Context.INPUT_METHOD_SERVICE);  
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
  	
    /*----------HttpClient------------*/
  	//服务标签
  	private void getTag(){
  		// Each request uses a new HttpResult bound to the Handler; the reply comes back as a
  		// message whose what is the matching URL constant.
  		HttpResult httpResult = new HttpResult(this, handler, null);
  		httpResult.getTag();
  	}
  	
  	//添加服务
  	private void addNearServer(List<String> imagePaths, String apiKey,
			String title, String address, String lat, String lng,
			String linkMan, String linkNum, String introduction, String tagIds){
  		HttpResult httpResult = new HttpResult(this, handler, null);
  		// The new listing is sent with the image list and the already-encoded fields.
  		httpResult.addNearServer(imagePaths, apiKey, title, address, lat, lng, 
  				linkMan, linkNum, introduction, tagIds, "0", "发布服务");
  	}
  	
  	//修改服务
    private void updateNearServer(List<String> imagePaths, String apiKey,
    			String title, String address, String lat, String lng,
    			String linkMan, String linkNum, String introduction, String tagIds, String sn){
    		HttpResult httpResult = new HttpResult(this, handler, null);
    		httpResult.updateNearServer(imagePaths, apiKey, title, address, lat, lng, 
    				linkMan, linkNum, introduction, tagIds, "0", sn, "修改服务");
    }
  	
}
