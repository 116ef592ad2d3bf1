/*
 * Stand-ins for two outside services the app calls, not the real services: the Baidu geocoder
 * (key 4 and HttpUtil's reverse lookup) and WeChat's sns/oauth2/access_token (key 3), served by the
 * backend replacement on its own address.
 */
package com.zenralix.backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET /geocoder/v2/?...&amp;address=A: {status:0, result:{location:{lat, lng}}} for an address the
 * backend has seen with coordinates or that names a known city, else {status:1, msg}.
 * GET /geocoder/v2/?...&amp;location=lat,lng: {status:0, result:{location, formatted_address:
 * "&lt;nearest known city&gt;附近 (lat,lng)"}}.
 * GET /sns/oauth2/access_token?appid&amp;secret&amp;code&amp;grant_type: {access_token, openid}, the
 * openid being "wx_" + code.
 */
public class OutsideServicesArea implements Area {

	@Override
	public void register(Backend backend) {
		backend.get(Backend.GEOCODER, this::geocoder);
		backend.get(Backend.WECHAT_TOKEN, this::weChatToken);
	}

	Object geocoder(Backend.Request request) {
		Map<String, Object> reply = new LinkedHashMap<>();
		Map<String, Object> result = new LinkedHashMap<>();
		String position = request.get("location");
		if (position != null) {
			String[] latLng = position.split(",");
			double lat;
			double lng;
			try {
				lat = Double.parseDouble(latLng[0].trim());
				lng = Double.parseDouble(latLng[1].trim());
			} catch (RuntimeException e) {
				reply.put("status", 2);
				reply.put("msg", "参数错误");
				return reply;
			}
			result.put("location", location(lat, lng));
			result.put("formatted_address", request.state.nearestPlace(lat, lng) + "附近 (" + position + ")");
		} else {
			double[] found = request.state.locate(request.get("address"));
			if (found == null) {
				reply.put("status", 1);
				reply.put("msg", "无法解析该地址");
				return reply;
			}
			result.put("location", location(found[0], found[1]));
		}
		reply.put("status", 0);
		reply.put("result", result);
		return reply;
	}

	Object weChatToken(Backend.Request request) {
		Map<String, Object> reply = new LinkedHashMap<>();
		String code = request.get("code");
		if (code == null || code.isEmpty()) {
			reply.put("errcode", 40029);
			reply.put("errmsg", "invalid code");
			return reply;
		}
		reply.put("access_token", "token_" + code);
		reply.put("openid", "wx_" + code);
		return reply;
	}

	private static Map<String, Object> location(double lat, double lng) {
		Map<String, Object> location = new LinkedHashMap<>();
		location.put("lat", lat);
		location.put("lng", lng);
		return location;
	}
}
