package com.zenralix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenralix.lic.BaseApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * 网络工具
 */
public class HttpUtil {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 逆地理编码：根据坐标取地址，接口地址可用系统属性lic.baidu.geocoder替换
	 * @param location "纬度,经度"
	 * @return 百度返回的json文本
	 */
	public static String getAddr(String location) throws IOException {
		String url = System.getProperty("lic.baidu.geocoder", "http://api.map.baidu.com/geocoder/v2/");
		HttpGet get = new HttpGet(url + "?ak=YOUR_BAIDU_AK&location=" + location + "&output=json");
		HttpResponse response = BaseApplication.getInstance().getHttpClient().execute(get);
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
