/*
 * Stand-in for the WeChat SDK's SendAuth, not the real SDK: the sign-in request (scope, state)
 * and its response. The response travels to the app's WXEntryActivity as intent extras that
 * Resp(Bundle) reads back; missing extras read as ERR_COMM (-1), never as success (0).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req {
		public String scope;
		public String state;
	}

	public static class Resp {
		public static final int ERR_OK = 0;
		public static final int ERR_COMM = -1;

		private static final String KEY_ERR_CODE = "_wxapi_stub_resp_errcode";
		private static final String KEY_CODE = "_wxapi_stub_resp_code";
		private static final String KEY_STATE = "_wxapi_stub_resp_state";

		public int errCode = ERR_COMM;
		public String code;
		public String state;

		public Resp() {
		}

		public Resp(Bundle bundle) {
			if (bundle != null) {
				errCode = bundle.getInt(KEY_ERR_CODE, ERR_COMM);
				code = bundle.getString(KEY_CODE);
				state = bundle.getString(KEY_STATE);
			}
		}

		/** Writes this response into extras that Resp(Bundle) reads. */
		public void toBundle(Bundle bundle) {
			bundle.putInt(KEY_ERR_CODE, errCode);
			bundle.putString(KEY_CODE, code);
			bundle.putString(KEY_STATE, state);
		}
	}
}
