/*
 * Network helpers: a connectivity check through the system connectivity service, and a blocking
 * reverse-geocode GET. The GET is sent through the application's shared HTTP client, and its body
 * is returned as UTF-8 text.
 */
package com.zenralix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenralix.http.HttpConstant;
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
		// No active network gives null, which is treated as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 逆地理编码：根据坐标取地址，接口地址取自HttpConstant的地址解析设置lic.baidu.geocoder（取'?'之前的部分）
	 * @param location "纬度,经度"
	 * @return 百度返回的json文本
	 */
	public static String getAddr(String location) throws IOException {
		// Only the part before the first '?' of the configured URL is kept; a URL with no '?' is
		// used whole.
		String url = HttpConstant.getUrl(HttpConstant.URL_GET_LATLNG).split("\\?")[0];
		HttpGet get = new HttpGet(url + "?ak=YOUR_BAIDU_AK&location=" + location + "&output=json");
		HttpResponse response = BaseApplication.getInstance().getHttpClient().execute(get);
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
