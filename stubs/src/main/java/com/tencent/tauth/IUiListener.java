/*
 * Stand-in for the Tencent QQ SDK's IUiListener, not the real SDK: the sign-in callbacks.
 */
package com.tencent.tauth;

public interface IUiListener {
	/** response: a JSONObject holding "openid". */
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
