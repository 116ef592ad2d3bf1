/*
 * Stand-in for the WeChat SDK's WXAPIFactory, not the real SDK: no WeChat app is involved. The
 * system property lic.wechat.code plays the WeChat app: when set, it counts as installed and
 * sendReq starts the app's <package>.wxapi.WXEntryActivity with a SendAuth.Resp of errCode 0
 * and code = the property; when unset or empty, WeChat counts as not installed.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	public static final String PROPERTY_CODE = "lic.wechat.code";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean isWXAppInstalled() {
				return code() != null;
			}

			@Override
			public boolean registerApp(String id) {
				return code() != null;
			}

			@Override
			public boolean sendReq(SendAuth.Req req) {
				String code = code();
				if (code == null) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = SendAuth.Resp.ERR_OK;
				resp.code = code;
				resp.state = req.state;
				Bundle extras = new Bundle();
				resp.toBundle(extras);
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.putExtras(extras);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}
		};
	}

	private static String code() {
		String code = System.getProperty(PROPERTY_CODE);
		return code == null || code.length() == 0 ? null : code;
	}
}
