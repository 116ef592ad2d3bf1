/*
 * Stand-in for the Sina Weibo SDK's SsoHandler, not the real SDK: no Weibo app is involved.
 * authorizeClientSso answers at once from the system property lic.weibo.uid: when set,
 * onComplete gets a token Bundle whose uid is that id; when unset or empty, onCancel.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public static final String PROPERTY_UID = "lic.weibo.uid";

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorizeClientSso(WeiboAuthListener listener) {
		String uid = System.getProperty(PROPERTY_UID);
		if (uid == null || uid.length() == 0) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", "stub-token-" + uid);
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
