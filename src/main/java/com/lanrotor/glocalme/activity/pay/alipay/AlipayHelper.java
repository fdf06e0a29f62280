/*
 * Runs the two Alipay SDK calls off the calling thread. Each call makes a PayTask on a new thread
 * and posts its outcome to the given handler, so the caller reads results in handleMessage on the
 * handler's thread. pay builds the order string on the caller's thread first.
 */
package com.lanrotor.glocalme.activity.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

/**
 * Alipay SDK calls. Both calls block inside the SDK, so they run on their own thread and answer
 * through the handler: what=1 with the pay result string, what=2 with whether an account exists.
 */
public class AlipayHelper {
	private static final String TAG = AlipayHelper.class.getSimpleName();
	public static final int MSG_PAY_RESULT = 1;
	public static final int MSG_CHECK_RESULT = 2;

	public static void check(final Activity activity, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				boolean isExist = payTask.checkAccountIfExist();
				// obtainMessage puts the answer in msg.obj, boxed as a Boolean.
				Message msg = handler.obtainMessage(MSG_CHECK_RESULT, isExist);
				handler.sendMessage(msg);
			}
		}.start();
	}

	public static void pay(final Activity activity, final Handler handler, String notifyUrl, String orderNo, String subject, String body, String price) {
		// The order string is built before the thread starts, so only this final string is used
		// inside it.
		final String orderInfo = getOrderInfo(notifyUrl, orderNo, subject, body, price);
		Log.d(TAG, "orderInfo: " + orderInfo);
		new Thread() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				// Blocks this background thread until the SDK returns its result text, which
				// Result can then parse.
				String result = payTask.pay(orderInfo);
				Message msg = handler.obtainMessage(MSG_PAY_RESULT, result);
				handler.sendMessage(msg);
			}
		}.start();
	}

	private static String getOrderInfo(String notifyUrl, String orderNo, String subject, String body, String price) {
		StringBuilder sb = new StringBuilder();
		// Each value is wrapped in double quotes and the pairs are joined by &, as in
		// out_trade_no="A1"&subject="S".
		sb.append("out_trade_no=\"").append(orderNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		return sb.toString();
	}
}
