/*
 * Stand-in for the Baidu navigation SDK's BaiduNaviManager, not the real SDK: initEngine starts
 * no engine; it reports start and success to the init listener and a passed key check (status 0)
 * to the auth listener, synchronously.
 */
package com.baidu.navisdk;

import android.app.Activity;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	private BaiduNaviManager() {
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener initListener,
			LBSAuthManagerListener authListener) {
		initListener.engineInitStart();
		initListener.engineInitSuccess();
		authListener.onAuthResult(0, "");
	}
}
