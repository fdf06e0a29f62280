/*
 * Drives the recharge-card top-up through Robolectric against a server that is started for the
 * test, with the app logged in before the test runs. The test opens PayMethodPage in recharge mode
 * and clicks the card button until an activity start is queued. On the RechargeCardPage it opens,
 * an unknown number and a blank one must each produce their own refusal tip, and then a valid card
 * must show the success dialog, whose button closes the page. A second page must then refuse the
 * same card as used, and balance() reads the account through RequestHelper.getMyAccount to require
 * 200.0 after the good card and still 200.0 after the refusal.
 */
package com.lanrotor.glocalme.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.stubs.server.ServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 31: top up the balance with a recharge card from the top-up page. */
@RunWith(RobolectricTestRunner.class)
public class RechargeCardTest {

	private ServerStandIn server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server and then logs in against it, and tearDown stops that same
		// instance.
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.logIn(app);
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.stopServer(server);
	}

	@Test
	public void aGoodCardRaisesTheBalanceAUsedUnknownOrEmptyOneIsRefused() throws Exception {
		final Activity pay = Robolectric.buildActivity(PayMethodPage.class,
				new Intent(app, PayMethodPage.class).putExtra("EXTRA_TYPE", "recharge")).setup().get();
		final TextView cardButton = (TextView) pay.findViewById(R.id.btn_right);
		assertEquals("Recharge card", cardButton.getText().toString());
		// the button answers once the top-up offer (and the balance) has come
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// The click is repeated inside the condition because the button answers only after
				// the offer loads. Peeking leaves the queued intent in place, so startNext below
				// can still take it.
				cardButton.performClick();
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		}));
		final Activity page = AppTestSupport.startNext();
		assertTrue(page instanceof RechargeCardPage);

		String unknown = "Card number not found.";
		// The expected text is both what redeem waits for and what is asserted, so a tip that
		// never matches fails here.
		assertEquals(unknown, redeem(page, "8800000000000999", unknown));
		String empty = "Please enter the card number.";
		// A number made of one space must get the same tip as no number at all.
		assertEquals(empty, redeem(page, " ", empty));

		((EditText) page.findViewById(R.id.et_recharge_card)).setText("8800000000000002");
		page.findViewById(R.id.btn_immediately_recharge).performClick();
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// The success dialog is recognised by its textok_tv view.
				return ShadowDialog.getLatestDialog().findViewById(R.id.textok_tv) != null;
			}
		}));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("Top-up successful.", ((TextView) done.findViewById(R.id.textok_tv)).getText().toString());
		// The 0.001 delta absorbs floating-point error in the amount parsed from JSON.
		assertEquals(200.0, balance(), 0.001);
		done.findViewById(R.id.textok_btn).performClick();
		// Pressing the dialog's OK button must finish the card page.
		assertTrue(page.isFinishing());

		// A fresh page is opened because the first one has finished.
		Activity again = AppTestSupport.open(new Intent(app, RechargeCardPage.class));
		String used = "This card number has already been used.";
		assertEquals(used, redeem(again, "8800000000000002", used));
		// The refused reuse must leave the balance exactly as the first redemption left it.
		assertEquals(200.0, balance(), 0.001);
	}

	/** Types the card number, presses "recharge now" and returns the tip once it says what is expected. */
	private String redeem(Activity page, String card, final String expected) throws Exception {
		((EditText) page.findViewById(R.id.et_recharge_card)).setText(card);
		// setText replaces whatever an earlier call typed, so redeem can be called several times
		// on one page. The returned string is whatever waitForTip yields, and callers compare it
		// with expected.
		page.findViewById(R.id.btn_immediately_recharge).performClick();
		return AppTestSupport.waitForTip(expected);
	}

	/** The balance the server holds for the account, as the app reads it. */
	private double balance() throws Exception {
		AppTestSupport.Reply reply = new AppTestSupport.Reply();
		// The reply object receives the request's answer, and await yields its text, which is
		// parsed as org.json and read as a double from the amount field.
		RequestHelper.getMyAccount(reply);
		return new JSONObject(reply.await()).getDouble("amount");
	}
}
