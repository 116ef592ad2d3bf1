/*
 * Stand-in for the Baidu navigation SDK's BNaviEngineManager, not the real SDK: only the engine
 * init callback interface the app implements.
 */
package com.baidu.navisdk;

public class BNaviEngineManager {

	public interface NaviEngineInitListener {
		void engineInitSuccess();

		void engineInitStart();

		void engineInitFail();
	}
}
