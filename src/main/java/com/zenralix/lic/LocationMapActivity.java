/*
 * Shows a map centred on the address passed in the "ADDR" extra. onCreate sends a geocoding
 * request and then sets up the address bar and a zoom-16 map in `init`. The reply reaches
 * `handler`, which calls `location` to animate the map to the point and add a marker. If the reply
 * is null, has a non-zero status, or lacks a result or location, the handler shows a failure toast
 * and calls `location` with a fixed fallback coordinate.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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
import com.zenralix.bean.LatLngBean;
import com.zenralix.bean.LocationBean;
import com.zenralix.entity.LocationEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.StringUtil;

public class LocationMapActivity extends BaseActivity {
	@AbIocView(id = R.id.tv_name)
	private TextView tv_name;
	@AbIocView(id = R.id.rl_addr_detail)
	private RelativeLayout rl_addr_detail;
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;
	@AbIocView(id = R.id.bmapView)
	private MapView bmapView;
	private BaiduMap mBaiduMap;
	/**
	 * May be null when the extra is absent; init then hides the address bar.
	 */
	private String addr = "";

	private LocationEntity locationEntity = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_GET_LATLNG:
				locationEntity = (LocationEntity) msg.obj;
				if (locationEntity != null) {
					// A status of 0 counts as success; each nested null check below falls back the
					// same way as a non-zero status.
					if (locationEntity.getStatus() == 0) {
						LocationBean locationBean = locationEntity.getResult();
						if (locationBean != null) {
							LatLngBean latLngBean = locationBean
									.getLocation();
							if (latLngBean != null) {
								double lat = latLngBean.getLat();
								double lng = latLngBean.getLng();
								location(lat, lng);
							} else {
								showToast("定位失败");
								location(31.090534, 121.23732);
							}
						} else {
							showToast("定位失败");
							location(31.090534, 121.23732);
						}
					} else {
						showToast("定位失败");
						location(31.090534, 121.23732);
					}
				} else {
					showToast("定位失败");
					location(31.090534, 121.23732);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		this.setContentView(R.layout.activity_location_map);
		Intent intent = this.getIntent();
		addr = intent.getStringExtra("ADDR");
		// location() draws on mBaiduMap, which init assigns.
		getLatLng(addr);
		init();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			LocationMapActivity.this.finish();
			break;
		case R.id.iv_home:
			// The home screen opens on top, and this activity is not finished.
			this.startActivity(HomeActivity.class);
			break;
		}
	}

	private void init() {
		// A null or empty address hides the whole address bar instead of showing a blank name.
		if (!StringUtil.isEmpty(addr)) {
			tv_name.setText(addr);
		} else {
			rl_addr_detail.setVisibility(View.GONE);
		}
		mBaiduMap = bmapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		bmapView.showZoomControls(false);
	}

	/**
	 * 定位
	 * 
	 * @param lat
	 * @param lng
	 */
	private void location(double lat, double lng) {
		// Each call adds a new marker, and earlier markers stay on the map.
		LatLng ll = new LatLng(lat, lng);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.location_img);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(ll).icon(bitmap);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
	}
	/**
	 * 地址定位
	 */
	private void getLatLng(String addr) {
		// The reply comes back through `handler` as URL_GET_LATLNG.
		HttpResult httpResult = new HttpResult(LocationMapActivity.this,
				handler, "地址定位");
		httpResult.getLatLng(addr);
	}
}
