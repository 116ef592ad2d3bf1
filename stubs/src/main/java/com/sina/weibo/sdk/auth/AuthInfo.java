/*
 * Stand-in for the Sina Weibo SDK's AuthInfo, not the real SDK: the app key, redirect URL and
 * scope of a sign-in, which this stand-in does not need.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
