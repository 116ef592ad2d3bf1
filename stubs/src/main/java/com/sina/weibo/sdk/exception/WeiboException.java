/*
 * Stand-in for the Sina Weibo SDK's WeiboException, not the real SDK: the error passed to
 * WeiboAuthListener.onWeiboException (this stand-in never reports one).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
