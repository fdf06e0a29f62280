/*
 * Starts WXPayEntryActivity with a WeChat PayResp packed into its intent and reads the text of the
 * dialog it opens. It checks the success text for error code 0, then sends a second answer with
 * code -2 to the same running page. For that answer it expects the failure text with the code
 * details, and expects the page to finish once OK is tapped.
 */
package com.lanrotor.econnection.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 32: WeChat hands its pay answer to the entry page, which says whether the payment went through. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryTest {

	@Test
	public void payAnswerShowsSuccessOrTheFailureWithItsCode() {
		ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class,
				answer(0)).setup();
		WXPayEntryActivity page = controller.get();
		assertEquals(page.getString(R.string.pay_success), shownText());

		// a later answer reaches the page that is already showing
		controller.newIntent(answer(-2));
		// The expected suffix carries the answer's errCode and type as the page formats them.
		assertEquals(page.getString(R.string.pay_failure) + "(err=-2,type=5)", shownText());
		ShadowDialog.getLatestDialog().findViewById(R.id.textok_btn).performClick();
		// The click's handling is posted to the main looper, so it must run before isFinishing can
		// turn true.
		ShadowLooper.idleMainLooper();
		assertTrue(page.isFinishing());
	}

	private static Intent answer(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Bundle extras = new Bundle();
		// toBundle writes the response fields as extras, in the form the activity reads from a
		// WeChat intent.
		resp.toBundle(extras);
		return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras);
	}

	private static String shownText() {
		// Runs pending work so the dialog for the latest intent is up; getLatestDialog then
		// returns the newest dialog, not the first one.
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.textok_tv)).getText().toString();
	}
}
