/*
 * Stand-in for the Alipay SDK's PayTask, not the real SDK: no payment is made. pay answers at once
 * in Alipay's result form, always unpaid: resultStatus={6001} (cancelled).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Blocks like the real call, so run it off the main thread. */
	public String pay(String orderInfo, boolean showPayLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
