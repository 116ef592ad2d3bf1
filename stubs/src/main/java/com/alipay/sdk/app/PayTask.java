/*
 * Stand-in for the Alipay SDK's PayTask, not the real SDK: no payment is made. pay answers at once
 * in Alipay's result form, resultStatus={6001} (unpaid: cancelled) unless a test has called
 * setPaid(true), which makes it answer resultStatus={9000} (paid). Only tests set it; the app
 * never does.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean sPaid = false;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether pay answers paid (true) or unpaid (false, the default). */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** Blocks like the real call, so run it off the main thread. */
	public String pay(String orderInfo, boolean showPayLoading) {
		if (sPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
