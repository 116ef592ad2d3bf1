/*
 * Stand-in for the Tencent QQ SDK's Tencent, not the real SDK: no QQ app is involved. login
 * answers at once from the system property lic.qq.openid: when set, onComplete gets a JSONObject
 * with that "openid"; when unset or empty, onCancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	public static final String PROPERTY_OPENID = "lic.qq.openid";

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		String openid = System.getProperty(PROPERTY_OPENID);
		if (openid == null || openid.length() == 0) {
			listener.onCancel();
			return;
		}
		JSONObject response = new JSONObject();
		try {
			response.put("openid", openid);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		listener.onComplete(response);
	}
}
