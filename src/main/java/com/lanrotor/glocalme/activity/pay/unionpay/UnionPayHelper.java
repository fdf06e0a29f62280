/*
 * Starts a UnionPay payment for a transaction number and reads the outcome back from the returned
 * Intent; pay passes mode "01" when isDebug is true and "00" otherwise.
 */
package com.lanrotor.glocalme.activity.pay.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UnionPayHelper {
	private static final String mMode = "00";
	private static final String mModeTest = "01";
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	public static void pay(Activity activity, String TN, boolean isDebug) {
		String mode = isDebug ? mModeTest : mMode;
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, TN, mode);
	}

	/**
	 * Returns true only when the "pay_result" extra equals "success", ignoring case; null data, an
	 * empty result, "fail", "cancel" or any other value all give false.
	 */
	public static boolean isSuccess(Intent data) {
		boolean issuccess = false;
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			if (!TextUtils.isEmpty(str)) {
				// Only a "success" result counts as success
				if (str.equalsIgnoreCase("success")) {
					issuccess = true;
				} else if (str.equalsIgnoreCase("fail")) {
				} else if (str.equalsIgnoreCase("cancel")) {
				} else {
					issuccess = false;
				}
			}
		}
		return issuccess;
	}
	
}
