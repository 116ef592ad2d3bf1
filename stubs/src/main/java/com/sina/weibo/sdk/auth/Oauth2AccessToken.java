/*
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken, not the real SDK: the token read from the
 * Bundle a sign-in hands to WeiboAuthListener.onComplete ("uid", "access_token", "expires_in"
 * in seconds).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private String mUid;
	private String mToken;
	/** Expiry in ms since the epoch; 0 = none given. */
	private long mExpiresTime;

	private Oauth2AccessToken() {
	}

	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.mUid = bundle.getString("uid", "");
		token.mToken = bundle.getString("access_token", "");
		String expiresIn = bundle.getString("expires_in");
		if (expiresIn != null && expiresIn.length() > 0) {
			token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
		return token;
	}

	public boolean isSessionValid() {
		return mToken.length() > 0 && (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
	}

	public String getUid() {
		return mUid;
	}
}
