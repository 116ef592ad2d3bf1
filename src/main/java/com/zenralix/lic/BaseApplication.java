/*
 * Holds the process-wide state that the screens share. onCreate stores the instance and replaces
 * location with the device's last known position, mapped to the nearest city in the local table.
 * Static fields carry the chosen city and the login flags between screens. Activities registered
 * with add are finished together by exit, and a single pooled HttpClient is built on first use.
 */
package com.zenralix.lic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zenralix.bean.CityBean;
import com.zenralix.db.dao.impl.DaoImpl;
import com.zenralix.http.HttpConstant;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：保存打开的界面、共享的网络客户端和全局状态（城市、定位、登录标志）
 */
public class BaseApplication extends Application {

	/** 默认城市（上海市），在取到其他城市前使用 */
	public static CityBean cityBean = new CityBean("上海市", "上海市", 121.23732, 31.090534);
	/** 启动时的定位：设备最后一次位置及最近的城市，没有位置时为默认城市 */
	public static CityBean location = cityBean;
	/** 会员是否已登录 */
	public static boolean is_login = false;
	/** 商家是否已登录 */
	public static boolean is_seller_login = false;
	/** 个推的clientid，登录时上传 */
	public static String cid = "";

	/**
	 * Set in onCreate, so getInstance returns null before the application is created.
	 */
	private static BaseApplication instance;
	/**
	 * Activities stay referenced here until exit() finishes them and clears the list.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private HttpClient httpClient;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		location = getLocation();
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * 添加打开的界面，退出时一起关闭
	 */
	public void add(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有添加过的界面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/**
	 * 全局共享、线程安全的HttpClient
	 */
	public synchronized HttpClient getHttpClient() {
		// The method lock makes concurrent first calls build just one client.
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, HttpConstant.TIME_OUT);
			HttpConnectionParams.setSoTimeout(params, HttpConstant.TIME_OUT);
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
			// Allows up to 10 pooled connections per route; connect and read timeouts both use
			// HttpConstant.TIME_OUT.
			manager.setDefaultMaxPerRoute(10);
			httpClient = new DefaultHttpClient(manager, params);
		}
		return httpClient;
	}

	/**
	 * 设备最后一次已知位置，取城市表中最近的城市；没有位置时返回默认城市
	 */
	private CityBean getLocation() {
		Location last = null;
		try {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are asked, and the fix with the latest getTime wins.
			for (String provider : locationManager.getProviders(true)) {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
		} catch (SecurityException e) {
			// 没有定位权限
		}
		// No fix, or no location permission, gives the default city.
		if (last == null) {
			return cityBean;
		}
		CityBean nearest = cityBean;
		double min = Double.MAX_VALUE;
		for (CityBean city : DaoImpl.getCity(this)) {
			double dLat = city.getLattitude() - last.getLatitude();
			double dLng = city.getLongitude() - last.getLongitude();
			// Squared degree difference, enough for ranking without a square root; e.g. dLat 0.03
			// and dLng 0.07 give 0.0009 + 0.0049 = 0.0058.
			double d = dLat * dLat + dLng * dLng;
			if (d < min) {
				min = d;
				nearest = city;
			}
		}
		// Takes the nearest city's name but keeps the fix's own coordinates; with an empty city
		// table the name stays the default city's.
		return new CityBean(nearest.getCity(), nearest.getCity(), last.getLongitude(), last.getLatitude());
	}
}
