/*
 * Stand-in for the Sina Weibo SDK's WeiboAuthListener, not the real SDK: the sign-in callbacks.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	/** values: the token fields, read with Oauth2AccessToken.parseAccessToken. */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
