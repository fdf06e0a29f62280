/*
 * Takes packages, telecom products and top-ups through the pay page of the app under Robolectric,
 * against a local test server that keeps the account's balance and subscriptions. payPage opens
 * the shop, presses Buy on one product and waits until the pay page shows the amount; the tests
 * then pick a pay method, tick the agreement and press OK. Alipay results depend on PayTask's
 * static paid flag, which is reset around every test. Results are checked on three sides: the
 * pages and tips shown, the intents started, and the account state read back from the server
 * through ask. Pay calls run off the main thread, so every check after a tap polls with waitUntil.
 */
package com.lanrotor.glocalme.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alnolia.wheel.widget.WheelView;
import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.activity.common.BrowserPage;
import com.lanrotor.glocalme.activity.packages.PackageNewPage;
import com.lanrotor.glocalme.activity.splash.PerfectInfomationPage;
import com.lanrotor.glocalme.dialog.PurchaseAgreementDialog;
import com.lanrotor.glocalme.dialog.SelectDataDialog;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.PayOrderItem;
import com.lanrotor.stubs.server.ServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Jobs 29, 30 and 33: paying for a package or telecom product, topping up, the purchase agreement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PayJobsTest {

	private ServerStandIn server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// PayTask's paid flag is static; it is cleared before and after each test so an Alipay
		// call reports not paid unless a test sets the flag.
		PayTask.setPaid(false);
	}

	@After
	public void tearDown() throws Exception {
		PayTask.setPaid(false);
		AppTestSupport.stopServer(server);
	}

	@Test
	public void productAndPackageBoughtFromTheBalance() throws Exception {
		AppTestSupport.logIn(app);
		Activity pay = payPage("Asia 3 days unlimited");
		String seen = texts(pay);
		// The pay page repeats the product's name, price and validity.
		assertTrue(seen, seen.contains("Asia 3 days unlimited\n¥45.00\nValidity 3 days"));
		// A logged-in account starts with ¥100.00, enough to offer payment from the balance.
		assertTrue(seen, seen.contains("Pay from balance (¥100.00)"));
		assertTrue(((RadioButton) pay.findViewById(R.id.rb_pay_balance)).isChecked());
		assertEquals("¥45.00", text(pay, R.id.tv_pay_money));
		payFromBalance(pay);
		Activity done = AppTestSupport.startNext();
		assertTrue(done instanceof PaySuccessPage);
		seen = texts(done);
		// The double space before 500.00MB is part of the text the success page shows.
		assertTrue(seen, seen.contains("You have bought the package.\nTo pay: ¥45.00\nValidity 3 days\nData:  500.00MB"));

		pay = payPage("USA 500MB");
		// 100.00 − 45.00 = 55.00 left after the first purchase.
		assertTrue(texts(pay).contains("Pay from balance (¥55.00)"));
		payFromBalance(pay);
		assertTrue(AppTestSupport.startNext() instanceof PaySuccessPage);

		// 55.00 − 20.00 means USA 500MB took ¥35.00 from the balance.
		assertEquals(20.0, new JSONObject(ask("account")).getDouble("amount"), 0.001);
		// Balance purchases show on the server: one package in the list under key "1" and one
		// telecom product.
		JSONArray subscribed = new JSONObject(ask("packages")).getJSONArray("1");
		assertEquals(1, subscribed.length());
		assertEquals("USA 500MB", subscribed.getJSONObject(0).getJSONObject("packageDTO").getString("name"));
		JSONArray products = new JSONArray(ask("products"));
		assertEquals(1, products.length());
		assertEquals("Asia 3 days unlimited", products.getJSONObject(0).getJSONObject("salesProductDTO").getString("salename"));
	}

	@Test
	public void alipayWeChatUnionPayAndPayPalLeaveTheOrderUnpaid() throws Exception {
		AppTestSupport.logIn(app);
		Activity pay = payPage("Japan 1GB");
		// With the agreement unticked, OK only shows a tip, so each pay method below is tried with
		// it ticked.
		agree(pay);

		// Alipay: the stand-in answers "not paid" (6001, the user left), which the page passes over
		pay.findViewById(R.id.layout_alipay).performClick();
		assertEquals("¥60.00", text(pay, R.id.tv_pay_money));
		pay.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// PayTask logs its order string when it is called, so a log entry shows the Alipay
				// call has run on its thread.
				return ShadowLog.getLogsForTag("PayTask").size() > 0;
			}
		}));
		// Runs what the pay thread posted back to the main thread before the page's state is
		// checked.
		ShadowLooper.idleMainLooper();
		// The order string carries the product name and the price with two decimals.
		assertTrue(ShadowLog.getLogsForTag("PayTask").get(0).msg.contains("&subject=\"Japan 1GB\"&body=\"Japan 1GB\"&total_fee=\"60.00\""));
		assertFalse(pay.isFinishing());
		// An unpaid Alipay order starts no page and does not close the pay page.
		assertNull(nextStarted());

		pay.findViewById(R.id.layout_weixin).performClick();
		pay.findViewById(R.id.btn_ok).performClick();
		waitForTip("WeChat Pay is not available on this phone.");

		// UnionPay: the pay screen comes back cancelled
		pay.findViewById(R.id.layout_unionpay).performClick();
		pay.findViewById(R.id.btn_ok).performClick();
		final ShadowActivity shadow = shadowOf(pay);
		// A one-element array lets the anonymous condition hand the found intent back to the test.
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// pages started without a result come first in the list
				started[0] = shadow.getNextStartedActivityForResult();
				// Robolectric records plain startActivity calls with request code -1, so those
				// entries are skipped until one started for a result is found.
				while (started[0] != null && started[0].requestCode < 0) {
					started[0] = shadow.getNextStartedActivityForResult();
				}
				return started[0] != null;
			}
		}));
		assertEquals("01", started[0].intent.getStringExtra("mode"));
		// Runs the UnionPay activity with the same intent and hands its result code and data back
		// to the pay page, which calls its onActivityResult.
		Activity unionPay = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, started[0].intent).setup().get();
		shadow.receiveResult(started[0].intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
		waitForTip("Payment failed.");
		// After the failed UnionPay result the pay page closes.
		assertTrue(pay.isFinishing());

		// PayPal for a telecom product: the stand-in's pay page in the browser
		pay = payPage("World outside China 1GB");
		agree(pay);
		pay.findViewById(R.id.layout_paypal).performClick();
		// PayPal shows the amount in euros.
		assertEquals("€12.87", text(pay, R.id.tv_pay_money));
		pay.findViewById(R.id.btn_ok).performClick();
		final Activity[] browser = new Activity[1];
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return nextStartedIs(BrowserPage.class, browser);
			}
		}));
		assertTrue(pay.isFinishing());
		// The browser page's WebView records the last URL it was asked to load.
		String url = shadowOf((WebView) browser[0].findViewById(R.id.webView_email)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.getBaseUrl() + "/m_pdtsale/gotoPayment?productid=202&invoice="));
		// Fetches that URL straight from the test server to read the page it returns.
		InputStream page = new URL(url).openStream();
		assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("The payment is not completed."));
		page.close();

		// PayPal for a package: its URL names the pay method as the others do
		pay = payPage("Japan 1GB");
		agree(pay);
		pay.findViewById(R.id.layout_paypal).performClick();
		pay.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return nextStartedIs(BrowserPage.class, browser);
			}
		}));
		url = shadowOf((WebView) browser[0].findViewById(R.id.webView_email)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.getBaseUrl() + "/package/gotoPayment?packageid=101&"));
		// The package URL names PayPal as its pay method; the checks above for the product URL do
		// not include it.
		assertTrue(url, url.contains("&payMethod=Paypal&"));

		// None of the four pay methods changed the balance or added a package or product.
		assertEquals(100.0, new JSONObject(ask("account")).getDouble("amount"), 0.001);
		assertEquals(0, new JSONObject(ask("packages")).getJSONArray("1").length());
		assertEquals(0, new JSONArray(ask("products")).length());
	}

	@Test
	public void agreementMustBeTickedAndProfileCompleteBeforePaying() throws Exception {
		// the mail account has no name and 20 on its balance
		AppTestSupport.Reply login = new AppTestSupport.Reply();
		// Logs in the mail account directly through RequestHelper and waits for the reply before
		// opening the shop.
		RequestHelper.login("tester@example.com", "123456", "mail", null, login);
		login.await();
		Activity pay = payPage("Japan 1GB");
		// too little balance: no balance row, Alipay chosen
		assertEquals(View.GONE, pay.findViewById(R.id.layout_pay_balance).getVisibility());
		assertTrue(((RadioButton) pay.findViewById(R.id.rb_alipay)).isChecked());

		// The latest dialog before OK is kept; it is still the latest after the tip, so pressing
		// OK without the agreement opened no new dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		pay.findViewById(R.id.btn_ok).performClick();
		waitForTip("Please read and agree to the Purchase Agreement.");
		assertEquals(loading, ShadowDialog.getLatestDialog());

		// Tapping the agreement's text opens the agreement dialog; its cancel button closes it.
		pay.findViewById(R.id.tv_agreement).performClick();
		Dialog agreement = ShadowDialog.getLatestDialog();
		assertTrue(agreement instanceof PurchaseAgreementDialog);
		assertTrue(AppTestSupport.visibleTexts(agreement.getWindow().getDecorView()).contains("Purchase Agreement"));
		agreement.findViewById(R.id.btn_cancel).performClick();
		assertFalse(agreement.isShowing());

		agree(pay);
		pay.findViewById(R.id.btn_ok).performClick();
		// With the agreement ticked, the missing name stops payment with a question dialog.
		Dialog incomplete = waitForDialog("Your personal details are incomplete. Complete them now?");
		incomplete.findViewById(R.id.dialog_qa_btn_ok).performClick();
		Intent next = nextStarted();
		assertEquals(PerfectInfomationPage.class.getName(), next.getComponent().getClassName());
		// The profile page is told it was opened from the top-up limit.
		assertTrue(next.getBooleanExtra("ISFROMTOPUPLIMIT", false));
	}

	@Test
	public void topUpChosenOnTheWheelAndPaidByAlipay() throws Exception {
		AppTestSupport.logIn(app);
		Activity shop = AppTestSupport.open(new Intent(app, PackageNewPage.class));
		waitFor(shop, "Other countries:");
		ViewGroup list = (ViewGroup) shop.findViewById(R.id.expand_list);
		// The second row of the shop's list is pressed; its Buy button opens a top-up.
		list.getChildAt(1).findViewById(R.id.btn_buy).performClick();
		final Activity pay = AppTestSupport.startNext();
		waitFor(pay, "Account balance ¥100.00");
		assertEquals("¥50.00", text(pay, R.id.tv_recharge));
		// A top-up shows neither the purchase agreement nor the balance row.
		assertEquals(View.GONE, pay.findViewById(R.id.layout_agreement).getVisibility());
		assertEquals(View.GONE, pay.findViewById(R.id.layout_pay_balance).getVisibility());

		pay.findViewById(R.id.layout_recharge_sel).performClick();
		Dialog amounts = ShadowDialog.getLatestDialog();
		assertTrue(amounts instanceof SelectDataDialog);
		// Lets the dialog's wheel lay out its items before they are read.
		ShadowLooper.idleMainLooper();
		WheelView wheel = (WheelView) amounts.findViewById(R.id.wheel_opt);
		// The wheel shows three amounts, one per line, with ¥50.00 in the middle at first.
		assertEquals("¥50.00\n¥100.00\n¥200.00\n", AppTestSupport.visibleTexts(wheel));
		// a tap on the amount under the middle turns it into the middle
		View below = wheel.getChildAt(3);
		// Taps at the vertical centre of that child; the wheel moves from item 0 to item 1,
		// ¥100.00.
		tap(wheel, (below.getTop() + below.getBottom()) / 2f);
		assertEquals(1, wheel.getCurrentItem());
		amounts.findViewById(R.id.tv_ok).performClick();
		// OK in the dialog puts the chosen amount on the page, both as the top-up and as the sum
		// to pay.
		assertEquals("¥100.00", text(pay, R.id.tv_recharge));
		assertEquals("¥100.00", text(pay, R.id.tv_pay_money));

		// not paid: the page stays and the balance with it
		pay.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return ShadowLog.getLogsForTag("PayTask").size() > 0;
			}
		}));
		ShadowLooper.idleMainLooper();
		assertNull(nextStarted());
		assertFalse(pay.isFinishing());

		// From here on Alipay reports paid.
		PayTask.setPaid(true);
		pay.findViewById(R.id.btn_ok).performClick();
		final Activity[] done = new Activity[1];
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return nextStartedIs(PaySuccessPage.class, done);
			}
		}));
		// Entry 1 is the second Alipay call; it asks for ¥100.00.
		assertTrue(ShadowLog.getLogsForTag("PayTask").get(1).msg.contains("total_fee=\"100.00\""));
		// A paid Alipay call alone does not change the balance on the server.
		assertEquals(100.0, new JSONObject(ask("account")).getDouble("amount"), 0.001);
		// Alipay's notice of the payment reaches the server
		PayOrderItem order = (PayOrderItem) done[0].getIntent().getSerializableExtra(PayMethodPage.EXTRA_ITEM);
		// Once the server records the order as paid, the balance rises from 100.00 to 210.00, and
		// the success page shows it.
		assertTrue(server.payOrder(order.getUuid(), 101));
		assertEquals(210.0, new JSONObject(ask("account")).getDouble("amount"), 0.001);
		assertTrue(texts(done[0]).contains("Top-up successful.\nTo pay: ¥100.00\nAccount balance ¥210.00"));
	}

	/** Opens the shop, presses Buy on the named product and waits for its order on the pay page. */
	private Activity payPage(String name) throws Exception {
		Activity shop = AppTestSupport.open(new Intent(app, PackageNewPage.class));
		waitFor(shop, "Asia 3 days unlimited");
		ViewGroup list = (ViewGroup) shop.findViewById(R.id.expand_list);
		// Rows without tv_name are skipped; there is no break, so every row with the same name has
		// its Buy pressed.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView title = (TextView) row.findViewById(R.id.tv_name);
			if (title != null && name.equals(title.getText().toString())) {
				row.findViewById(R.id.btn_buy).performClick();
			}
		}
		final Activity pay = AppTestSupport.startNext();
		assertTrue(pay instanceof PayMethodPage);
		// The page loads the order after it opens, so the test waits until the amount to pay is
		// filled in.
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return text(pay, R.id.tv_pay_money).length() > 0;
			}
		}));
		return pay;
	}

	private static void agree(Activity pay) {
		((CheckBox) pay.findViewById(R.id.cbox_agreement)).setChecked(true);
	}

	private void payFromBalance(Activity pay) throws Exception {
		agree(pay);
		pay.findViewById(R.id.btn_ok).performClick();
		// Paying from the balance asks for confirmation first.
		waitForDialog("Buy now?").findViewById(R.id.dialog_qa_btn_ok).performClick();
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// peekNextStartedActivity leaves the intent on the queue, so the caller can still
				// open the page with startNext.
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		}));
		assertTrue(pay.isFinishing());
	}

	/** What the server tells the logged-in account: "account", "packages" or "products". */
	private static String ask(String what) throws InterruptedException {
		AppTestSupport.Reply reply = new AppTestSupport.Reply();
		// Any value other than "account" or "packages" asks for page 1 of the telecom products.
		if ("account".equals(what)) {
			RequestHelper.getMyAccount(reply);
		} else if ("packages".equals(what)) {
			RequestHelper.getMyPackageList(reply);
		} else {
			RequestHelper.getTelecomMyPackageList(1, reply);
		}
		// Blocks until the server replies and returns the reply as text, which the tests parse as
		// JSON.
		return reply.await();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the page the app started last when it is of the type. */
	private static boolean nextStartedIs(Class<? extends Activity> type, Activity[] opened) {
		// The intent is only peeked at; it is taken off the queue and opened only when its class
		// matches.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			return false;
		}
		try {
			opened[0] = AppTestSupport.startNext();
		} catch (ClassNotFoundException e) {
			// A class that cannot be found fails the test as an AssertionError.
			throw new AssertionError(e);
		}
		return true;
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String texts(Activity page) {
		return AppTestSupport.visibleTexts(page.getWindow().getDecorView());
	}

	private static void waitFor(final Activity page, final String text) throws InterruptedException {
		assertTrue(text + " not in " + texts(page), AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return texts(page).contains(text);
			}
		}));
	}

	private static Dialog waitForDialog(final String title) throws InterruptedException {
		// Polls until the latest dialog is showing and its text contains the title, then returns
		// that dialog.
		assertTrue(title, AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing()
						&& AppTestSupport.visibleTexts(d.getWindow().getDecorView()).contains(title);
			}
		}));
		return ShadowDialog.getLatestDialog();
	}

	private static void waitForTip(String tip) throws InterruptedException {
		// Fails if the tip that appears is not the expected one.
		assertEquals(tip, AppTestSupport.waitForTip(tip));
	}

	private static void tap(View view, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, at the horizontal centre of the view, so the
		// view takes them as a tap rather than a drag.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		// Returns both events to MotionEvent's pool once they have been dispatched.
		down.recycle();
		up.recycle();
	}
}
