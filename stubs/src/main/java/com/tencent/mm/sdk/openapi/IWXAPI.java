/*
 * Stand-in for the WeChat SDK's IWXAPI, not the real SDK: the calls LoginActivity makes.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	boolean sendReq(SendAuth.Req req);
}
