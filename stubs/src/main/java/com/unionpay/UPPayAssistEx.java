// Stand-in for the UnionPay plug-in's UPPayAssistEx: opens the pay screen (the PayActivity stand-in) for
// the order number (TN) and hands its "pay_result" back to the caller's onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static final String EXTRA_TN = "tn";
	public static final String EXTRA_MODE = "mode";
	public static final int REQUEST_CODE = 10;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String orderInfo, String mode) {
		Intent it = new Intent(activity, payActivity);
		it.putExtra(EXTRA_TN, orderInfo);
		it.putExtra(EXTRA_MODE, mode);
		activity.startActivityForResult(it, REQUEST_CODE);
	}
}
