/*
 * Builds a quoted key=value order string from the arguments and the stored type, then hands it to
 * PayTask on a new thread. The payment status is read from the result string, and the matching
 * toast is posted back through runOnUiThread.
 */
package com.zenralix.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付。doPay 在后台线程调起支付（PayTask.pay 会阻塞），结束后回到主线程提示结果：
 * resultStatus 9000 提示“支付成功”，其余提示“支付失败”。调用方不读取结果。
 */
public class MyAliPay {
	/** 支付种类："ORDER"、"BUY"、"DEALCASH"；未设置时为空串。随订单信息一起交给支付。 */
	private String type = "";

	public static MyAliPay newInstance() {
		return new MyAliPay();
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @param activity 发起支付的界面，结果提示也显示在这里
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额（元）
	 * @param outTradeNo 商户订单号，如 "DD_"+订单sn
	 */
	public void doPay(final Activity activity, String subject, String body, String price, String outTradeNo) {
		// Built on the calling thread, so setType must come before doPay to be included.
		final String orderInfo = getOrderInfo(subject, body, price, outTradeNo);
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				// Blocks until the payment flow ends, which is why it runs on its own thread.
				String result = payTask.pay(orderInfo, true);
				final String resultStatus = getResultStatus(result);
				// The toast must be shown on the UI thread, not on the payment thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("9000".equals(resultStatus)) {
							Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/** 订单信息：out_trade_no、subject、body、total_fee 和支付种类 type。 */
	private String getOrderInfo(String subject, String body, String price, String outTradeNo) {
		// For outTradeNo "DD_1" and price "0.01" this gives
		// out_trade_no="DD_1"&subject="…"&body="…"&total_fee="0.01"&type="…".
		return "out_trade_no=\"" + outTradeNo + "\"" + "&subject=\"" + subject + "\"" + "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\"" + "&type=\"" + type + "\"";
	}

	/** 从 "resultStatus={9000};memo={...};result={...}" 中取出 resultStatus 的值，没有时返回空串。 */
	private static String getResultStatus(String result) {
		if (result == null) {
			return "";
		}
		// For "resultStatus={9000};memo={};result={}" the first part is "resultStatus={9000}", and
		// the substring between the braces gives "9000".
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				return part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
		// No matching part was found, so the result counts as a failure.
		return "";
	}
}
