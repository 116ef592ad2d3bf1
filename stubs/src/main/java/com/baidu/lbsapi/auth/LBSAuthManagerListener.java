/*
 * Stand-in for the Baidu LBS auth SDK's LBSAuthManagerListener, not the real SDK: the key check
 * result callback (status 0 = passed).
 */
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}
