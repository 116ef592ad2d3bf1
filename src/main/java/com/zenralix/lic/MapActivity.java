/*
 * Lets the user pick a place on a Baidu map and broadcasts the choice to the screen named by the
 * TYPE extra. The map opens centred on the static city, or on BaseApplication.cityBean, with a
 * marker. A long press reverse-geocodes the point on a background thread, and the handler then
 * marks it and shows the formatted address. The location button returns to the current position.
 * Confirming sends a CityBean to the broadcast action chosen by TYPE, and an incoming "active_map"
 * broadcast recentres the map through changeMap.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenralix.bean.CityBean;
import com.zenralix.db.dao.impl.DaoImpl;
import com.zenralix.db.model.HistoryModel;
import com.zenralix.entity.MapAddrEntity;
import com.zenralix.util.HttpUtil;
import com.zenralix.util.StringUtil;

import java.io.IOException;

/**
 * 地图选址
 *
 */
public class MapActivity extends BaseActivity {
	@AbIocView(id = R.id.bmapView)
	private MapView bmapView;
	@AbIocView(click="onClick",id=R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click="onClick",id=R.id.ll_city_name)
	private LinearLayout ll_city_name;
	@AbIocView(click="onClick",id=R.id.btn_checked)
	private ImageView btn_checked;
	@AbIocView(click="onClick",id=R.id.btn_location)
	private ImageView btn_location;
	@AbIocView(id=R.id.tv_city_name)
	private TextView tv_city_name;
	@AbIocView(id=R.id.rl_addr_detail)
	private RelativeLayout rl_addr_detail;
	@AbIocView(id=R.id.tv_name)
	private TextView tv_name;
	private BaiduMap mBaiduMap;
	/**
	 * Null means no long-pressed pick is active; confirming then falls back to
	 * BaseApplication.location.
	 */
	private LatLng point = null;
	private String cityName = "";
	/**
	 * Formatted address from the last reverse-geocode, set by the handler.
	 */
	private String addr = "";
	private MyReceiver mMyReceiver;
	private String type = "";
	/**
	 * Static, so another screen can set the city before starting this one; when null, init falls
	 * back to BaseApplication.cityBean, and onDestroy resets it.
	 */
	public static CityBean city = null;
	/**
	 * msg.what value that marks a reverse-geocode result for the handler.
	 */
	public static final int MSG = 1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_map);
		type = getIntent().getStringExtra("TYPE");
		init();
		registerMyReceiver();
	}
	private void init(){
		if (city == null) {
			city = BaseApplication.cityBean;
		}
		cityName = city.getCity();
		tv_city_name.setText(cityName);
		rl_addr_detail.setVisibility(View.VISIBLE);
		tv_name.setText(city.getAddrStr());
		mBaiduMap = bmapView.getMap();
		// Zooms to level 16 before animating to the city's coordinates, then puts the location
		// marker there.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16f);
		mBaiduMap.setMapStatus(msu);
		LatLng ll = new LatLng(city.getLattitude(), city.getLongitude());
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_img);
		//构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions()
		.position(ll)
		.icon(bitmap);
		//在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
		//隐藏地图右边的放大缩小控件
		bmapView.showZoomControls(false);
		//长按事件
		onTouchMap();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_checked:
			CityBean cityBean;
			// A long-pressed point wins; for example, after a press the CityBean is built from
			// addr, cityName and that point's longitude and latitude.
			if (point!=null) {//选址地址
				cityBean = new CityBean(addr, cityName, point.longitude, point.latitude);
			}else {//定位地址
				cityBean = BaseApplication.location;
			}
			// For HOME the choice also becomes the app-wide city, and a history entry is stored
			// only when it came from a long press.
			if (type.equals("HOME")) {
				BaseApplication.cityBean = cityBean;
				HistoryModel historyModel = new HistoryModel(addr, cityName, cityBean.getLongitude(), cityBean.getLattitude());
				if (point!=null) DaoImpl.addHistory(this, historyModel);
			}
			Intent intent = new Intent();
			// Each recognised TYPE maps to its own broadcast action, all carrying the chosen
			// CityBean under the ADDR extra.
			if (type.equals("HOME")) {
				intent = new Intent("active_home").putExtra("ADDR",cityBean);
			}else if(type.equals("MERCHANT_BASICINFO")){
				intent = new Intent("active_merchant_basic").putExtra("ADDR",cityBean);
            }else if(type.equals("MERCHANT_PUBLISH")){
            	intent = new Intent("active_merchant").putExtra("ADDR",cityBean);
            }else if(type.equals("OTHER_PUBLISH")){
            	intent = new Intent("active_other").putExtra("ADDR",cityBean);
            }else if(type.equals("PAL_PUBLISH")){
            	intent = new Intent("active_pal").putExtra("ADDR",cityBean);
            }else if(type.equals("RECUIT_PUBLISH")){
            	intent = new Intent("active_recuit").putExtra("ADDR",cityBean);
            }else if(type.equals("RESUME_PUBLISH")){
            	intent = new Intent("active_resume").putExtra("ADDR",cityBean);
            }else if(type.equals("SERVICE_PUBLISH")){
            	intent = new Intent("active_service").putExtra("ADDR",cityBean);
            }else if(type.equals("AD_PUBLISH")){
            	intent = new Intent("active_ad").putExtra("ADDR",cityBean);
            }else if(type.equals("AUCTION_PUBLISH")){
            	intent = new Intent("active_auction_product").putExtra("ADDR",cityBean);
            }
			sendBroadcast(intent);
			finish();
			break;
		case R.id.btn_location:
			// clear() redraws only the current-location marker, so the old pick disappears, and
			// resetting point makes confirm use the current location.
			clear();//清除所有图层
			point = null;
			LatLng ll = new LatLng(BaseApplication.location.getLattitude(), BaseApplication.location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_img);
			//构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions()
			.position(ll)
			.icon(bitmap);
			//在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option);
			initInfo(BaseApplication.location.getAddrStr());
			break;
		case R.id.ll_city_name:
			startActivity(SearchCityActivity.class);
			break;
		}
	}
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==MSG){
				MapAddrEntity mapAddr = (MapAddrEntity) msg.obj;
				addr = mapAddr.getResult().getFormatted_address();
				initInfo(addr);
			}
		}
	};
	
	/**
	 * long touch map
	 */
	public void onTouchMap() {
		// Reverse geocoding runs on a new thread because it does network I/O, which Android does
		// not allow on the main thread. The query is "latitude,longitude", for example
		// "39.9,116.4".
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(final LatLng latLng) {
				//地理反编译
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String addrStr = HttpUtil.getAddr(latLng.latitude+","+latLng.longitude);
							// An empty answer changes nothing on the map, and an IOException is
							// only printed, so point keeps its previous value.
							if (!StringUtil.isEmpty(addrStr)) {
								//地址取到后，在主线程里选中并标记该点
								handler.post(new Runnable() {
									@Override
									public void run() {
										//获取点击的坐标地址
										point = latLng;
										clear();//清除所有图层
										BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_img);
										//构建MarkerOption，用于在地图上添加Marker
										OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
										//在地图上添加Marker，并显示
										mBaiduMap.addOverlay(option);
									}
								});
								Message msg = new Message();
								MapAddrEntity mapAddr = new MapAddrEntity();
								// Parses the raw response text into the entity that the handler
								// reads.
								MapAddrEntity mapAddrResult = (MapAddrEntity) mapAddr.getResult(addrStr);
								msg.what = MSG;
								msg.obj = mapAddrResult;
								handler.sendMessage(msg);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}
	/**
	 * 清除所有图层，并重新标记当前定位
	 */
	private void clear() {
		// Removes every overlay, then restores the current-location marker so it stays visible
		// after each redraw.
		mBaiduMap.clear();
		LatLng ll = new LatLng(BaseApplication.location.getLattitude(), BaseApplication.location.getLongitude());
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_img);
		//构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions()
		.position(ll)
		.icon(bitmap);
		//在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
	}
	private void initInfo(String content){
		// Empty content leaves the panel and its previous text as they were.
		if (!StringUtil.isEmpty(content)) {
			rl_addr_detail.setVisibility(View.VISIBLE);
			tv_name.setText(content);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		//在activity执行onPause时执行mMapView. onPause (),实现地图生命周期管理
		bmapView.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//在activity执行onResume时执行mMapView. onResume (), 实现地图生命周期管理
		bmapView.onResume();
	}
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate, and clears the static city so the next
		// opening starts from BaseApplication.cityBean.
		this.unregisterReceiver(mMyReceiver);
		super.onDestroy();
		//在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		bmapView.onDestroy();
		city = null;
	}
	/**
	 * 修改地图
	 * @param flag
	 */
	private void changeMap(int flag){
		// FLAG 2 shows the address panel; any other value, including the default 1 when FLAG is
		// absent, hides it. The map then recentres at zoom 12 on BaseApplication.cityBean if that
		// is set.
		if (flag == 2) {
			rl_addr_detail.setVisibility(View.VISIBLE);
		}else {
			rl_addr_detail.setVisibility(View.GONE);
		}
		CityBean cityBean = BaseApplication.cityBean;
		if (cityBean!=null) {
			cityName = cityBean.getCity();
			tv_city_name.setText(cityName);
			tv_name.setText(cityBean.getAddrStr());
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(12f);
			mBaiduMap.setMapStatus(msu);
			LatLng ll = new LatLng(cityBean.getLattitude(), cityBean.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}
	/**
	 * 注册广播
	 */
	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// Receives the "active_map" action, with the highest priority an app may set for an
		// IntentFilter.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("active_map");
		this.registerReceiver(mMyReceiver, filter);
	}
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action before reading FLAG, so only "active_map" broadcasts change the
			// map.
			if("active_map".equals(intent.getAction())){
				int flag = intent.getIntExtra("FLAG", 1);
				changeMap(flag);
			}
		}
	}
}
