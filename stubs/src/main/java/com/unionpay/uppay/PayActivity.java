// Stand-in for the UnionPay plug-in's pay screen: no card is charged; it returns "pay_result" = "cancel"
// at once unless a test has called setPayResult (e.g. "success").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
	private static final String TAG = "PayActivity";
	private static String payResult = "cancel";

	// For tests only: the "pay_result" later pay screens return.
	public static void setPayResult(String result) {
		payResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "tn=" + getIntent().getStringExtra(UPPayAssistEx.EXTRA_TN) + ", mode=" + getIntent().getStringExtra(UPPayAssistEx.EXTRA_MODE));
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		setResult("success".equals(payResult) ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}
}
