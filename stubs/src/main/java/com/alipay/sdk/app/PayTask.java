// Stand-in for the Alipay SDK's PayTask: no Alipay app or account on this phone. pay() answers the
// "not paid" status 6001 for every order unless a test has called setPaid(true); it blocks like the SDK,
// so callers run it off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	private static final String TAG = "PayTask";
	private static boolean paid = false;

	public PayTask(Activity activity) {
	}

	// For tests only: makes later pay() calls answer "paid" (9000).
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String pay(String orderInfo) {
		Log.d(TAG, "pay: " + orderInfo);
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={canceled};result={}";
	}
}
