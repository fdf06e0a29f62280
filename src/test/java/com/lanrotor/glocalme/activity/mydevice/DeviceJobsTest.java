/*
 * Tests "My device" against a hotspot device that a test creates and starts when it needs one, and
 * binding against the test server. Every controller built through open, or added to pages, is
 * destroyed in tearDown, which then disconnects and stops the device and stops the server, each
 * only if that test created it. awaitTip and awaitText poll through whileTimePasses, which also
 * advances the main looper's clock. awaitNextPage and awaitDialog poll with
 * AppTestSupport.waitUntil.
 */
package com.lanrotor.glocalme.activity.mydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.mina.ConnectManager;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.stubs.device.HotspotStandIn;
import com.lanrotor.stubs.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 19, 20 (the hotspot on "My device": its status, logging it into an account) and 22 (binding a device). */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	/**
	 * The BSSID that joinHotspotWifi puts the phone on; the stored token's key ends with it.
	 */
	private static final String BSSID = "9c:41:7c:00:00:01";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each controller a test opens, destroyed in order by tearDown.
	 */
	private final List<ActivityController<?>> pages = new ArrayList<ActivityController<?>>();
	private HotspotStandIn device;
	private ServerStandIn server;

	@Before
	public void setUp() {
		AppTestSupport.freshEventBus();
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<?> page : pages) {
			page.pause().stop().destroy();
		}
		if (device != null) {
			// The connection is closed through ConnectManager.get() before the device it points at
			// stops.
			ConnectManager.get().disconnect();
			device.stop();
		}
		if (server != null) {
			AppTestSupport.stopServer(server);
		}
	}

	@Test
	public void hotspotStatusWithAndWithoutItsWifi() throws Exception {
		device = new HotspotStandIn();
		device.start();
		AppTestSupport.joinHotspotWifi(app, BSSID);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Set with the quotes Android puts around SSIDs; the page shows the name without them, as
		// checked below.
		shadowOf(wifi.getConnectionInfo()).setSSID("\"Travel hotspot\"");

		final MyDevicePage page = open(new Intent(app, MyDevicePage.class), MyDevicePage.class);
		// The IMEI only shows after the page has queried the device, so the test polls for it.
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return device.getImei().equals(text(page, R.id.tv_device_imei));
			}
		}));
		assertEquals("Travel hotspot", text(page, R.id.tv_device_name));
		assertEquals("80%", text(page, R.id.tv_device_battery));
		assertEquals(app.getString(R.string.signal_none), text(page, R.id.tv_device_signal)); // not logged in: no data
		assertEquals(R.drawable.device_connected, image(page, R.id.iv_device_stat));
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_not_login).getVisibility()); // scan to log in

		// the phone moves to another Wi-Fi
		AppTestSupport.joinHotspotWifi(app, "00:11:22:33:44:55");
		// The connectivity broadcast makes the page look at the network again, and idling the main
		// looper delivers it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.device_not_connected), text(page, R.id.tv_device_battery));
		assertEquals("", text(page, R.id.tv_device_imei));
		assertEquals("", text(page, R.id.tv_device_name));
		assertEquals("", text(page, R.id.tv_device_signal));
		assertEquals(R.drawable.device_unconnected, image(page, R.id.iv_device_stat));
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_not_login).getVisibility());
	}

	@Test
	public void loggingTheHotspotIntoTheAccount() throws Exception {
		device = new HotspotStandIn();
		device.setCredentials("alice", "right-pwd");
		AppTestSupport.joinHotspotWifi(app, BSSID);

		// the account as LoginPage (device mode) hands it on, first with a wrong password
		ActivityController<MyDevicePage> controller = Robolectric.buildActivity(MyDevicePage.class,
				login("alice", "wrong-pwd")).setup();
		// Added by hand because the controller was built here and not through open.
		pages.add(controller);
		controller.pause().resume(); // the user looks away and back before the hotspot answers
		device.start(); // it answers the page's next query
		MyDevicePage page = controller.get();
		awaitTip(R.string.Device_login_failed_password_error); // device info, auth, and 8 s later the login
		for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
			assertFalse(line.msg, line.msg.contains("wrong-pwd")); // no password in the system log
		}
		assertNull(device.getAccountName());
		// Written after the failed login too, so keeping the token depends only on the auth step.
		String token = SharedPreferencesUtils.getString(app, "G2_TOKEN" + BSSID); // the auth's, kept per hotspot
		assertTrue(token != null && !token.isEmpty());

		logInAgain(controller, "alice", "right-pwd");
		// logged in, the device's data is up: its signal shows and the scan-to-log-in views go
		awaitText(page, R.id.tv_device_signal, R.string.signal_normal);
		assertEquals(View.GONE, page.findViewById(R.id.layout_not_login).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_login_new_device).getVisibility());
		assertEquals("alice", device.getAccountName());

		// another account: the device logs the first one out, then logs the new one in
		device.setCredentials("bob", "bob-pwd");
		logInAgain(controller, "bob", "bob-pwd");
		// Logging the first account out and the second in takes time on the page's clock, so time
		// is advanced until the device holds the new account.
		whileTimePasses(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return "bob".equals(device.getAccountName());
			}
		});
		assertEquals("bob", device.getAccountName());
		awaitText(page, R.id.tv_device_signal, R.string.signal_normal);
	}

	@Test
	public void bindingADeviceShowsBalanceAndVolume() throws Exception {
		server = AppTestSupport.startServer();
		// The purchases and the binds below act on the account logged in here.
		AppTestSupport.logIn(app);
		// the account holds a package in use (Japan 1GB, 100 MB used) and a subscribed one (USA 500MB)
		buyWithBalance("101");
		// Marks 100 MB, that is 100 × 1048576 bytes, of the Japan package as used, leaving 924 MB.
		server.useTraffic(AppTestSupport.MOBILE_CODE + AppTestSupport.MOBILE, "JP", 100 * 1048576L);
		buyWithBalance("102");

		BindDevicePage page = open(new Intent(app, BindDevicePage.class), BindDevicePage.class);
		bind(page, "860000000000017", "12345678");
		Intent next = awaitNextPage();
		assertEquals(BindDeviceSuccess.class.getName(), next.getComponent().getClassName());
		assertTrue(page.isFinishing());

		final Activity success = open(next, BindDeviceSuccess.class);
		AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return !"".equals(text(success, R.id.tv_available_volume));
			}
		});
		assertEquals("\u20ac5.00", text(success, R.id.tv_current_balance)); // 100 - 60 - 35
		assertEquals("1424.00MB", text(success, R.id.tv_available_volume)); // 924 + 500
	}

	@Test
	public void bindAnswersOfTheServer() throws Exception {
		server = AppTestSupport.startServer();
		AppTestSupport.logIn(app);
		BindDevicePage page = open(new Intent(app, BindDevicePage.class), BindDevicePage.class);

		// An empty IMEI gives its tip at once, without waiting.
		bind(page, "", "12345678");
		assertEquals(app.getString(R.string.please_input_Imei_of_your_device), AppTestSupport.tip());
		bind(page, "860000000000099", "12345678");
		awaitTip(R.string.Can_not_find_the_IMEI_of_device);
		bind(page, "860000000000017", "00000000");
		awaitTip(R.string.Activate_failed_IMEI_or_PWD_error);
		bind(page, "860000000000033", "12345678");
		awaitTip(R.string.the_device_is_locked);
		bind(page, "860000000000017", "12345678");
		// The first bind that succeeds. Taking its intent off the queue leaves later awaitNextPage
		// calls to see only newer pages.
		awaitNextPage();

		// A new page, because the previous one finished after the bind.
		page = open(new Intent(app, BindDevicePage.class), BindDevicePage.class);
		bind(page, "860000000000017", "12345678");
		awaitTip(R.string.You_have_activated_the_device);
		// a second device: the account's first one is given up once the user agrees
		bind(page, "860000000000025", "12345678");
		awaitDialog(R.string.Activation_only_works_on_one_device_at_one_time_are_you_sure_to_deactivate_the_current_device_and_activate_a_new_one)
				.findViewById(R.id.dialog_qa_btn_ok).performClick();
		assertEquals(BindDeviceSuccess.class.getName(), awaitNextPage().getComponent().getClassName());

		// another account takes a device that is bound to this one
		logInAs("tester@example.com");
		page = open(new Intent(app, BindDevicePage.class), BindDevicePage.class);
		bind(page, "860000000000025", "12345678");
		awaitDialog(R.string.Current_device_has_been_activated_by_another_account_cotinue_to_activate)
				.findViewById(R.id.dialog_qa_btn_ok).performClick();
		assertEquals(BindDeviceSuccess.class.getName(), awaitNextPage().getComponent().getClassName());
	}

	private static Intent login(String account, String password) {
		// These are the extras LoginPage sends in device mode, here with save_password set to
		// true.
		return new Intent(RuntimeEnvironment.getApplication(), MyDevicePage.class).putExtra("account", account)
				.putExtra("password", password).putExtra("save_password", true);
	}

	/** LoginPage starts the page again (singleTop): it is paused, gets the new intent and resumes. */
	private static void logInAgain(ActivityController<MyDevicePage> controller, String account, String password) {
		// Paused before the new intent and resumed after, as Android does for a singleTop activity
		// that is already on top.
		controller.pause().newIntent(login(account, password)).resume();
	}

	private void bind(BindDevicePage page, String imei, String password) {
		((EditText) page.findViewById(R.id.et_imei)).setText(imei);
		((EditText) page.findViewById(R.id.et_pwd)).setText(password);
		page.findViewById(R.id.btn_activate).performClick();
		// Runs whatever the click posted to the main thread; server replies still need the await
		// helpers.
		ShadowLooper.idleMainLooper();
	}

	/** Buys a package with the balance, the request as the pay page sends it. */
	private void buyWithBalance(String packageId) throws InterruptedException {
		AppTestSupport.Reply reply = new AppTestSupport.Reply();
		RequestHelper.buyPackageByBalance(packageId, "package", reply);
		String body = reply.await();
		// The reply body is the assertion message, so a failed purchase shows what the server
		// said.
		assertTrue(packageId + ": " + body, body.contains("success"));
	}

	private void logInAs(String mail) throws InterruptedException {
		AppTestSupport.Reply reply = new AppTestSupport.Reply();
		RequestHelper.login(mail, AppTestSupport.PASSWORD, "mail", null, reply);
		// A direct login request changes the account the next bind runs under.
		assertEquals("h_successful", reply.await());
	}

	private <T extends Activity> T open(Intent intent, Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		pages.add(controller);
		return controller.get();
	}

	private Intent awaitNextPage() throws InterruptedException {
		AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(app).getNextStartedActivity();
		// waitUntil's result is ignored, and this check reports the timeout.
		assertNotNull("no page started", next);
		return next;
	}

	private void awaitTip(int res) throws InterruptedException {
		final String wanted = app.getString(res);
		whileTimePasses(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return wanted.equals(AppTestSupport.tip());
			}
		});
		assertEquals(wanted, AppTestSupport.tip());
	}

	private void awaitText(final Activity page, final int id, int res) throws InterruptedException {
		final String wanted = app.getString(res);
		whileTimePasses(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return wanted.equals(text(page, id));
			}
		});
		assertEquals(wanted, text(page, id));
	}

	/** Like AppTestSupport.waitUntil, but the page's clock runs on too (its 8 s and 300 ms delays). */
	private static void whileTimePasses(AppTestSupport.Condition condition) throws InterruptedException {
		// At most 300 rounds, each advancing the clock by 100 ms and sleeping 20 ms for background
		// threads. That is about 30 s of page time before it gives up; it does not fail itself, so
		// callers assert afterwards.
		for (int i = 0; i < 300 && !condition.done(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	private Dialog awaitDialog(int titleRes) throws InterruptedException {
		final String wanted = app.getString(titleRes);
		// An array of one, so the anonymous Condition can hand the matching dialog back.
		final Dialog[] found = new Dialog[1];
		AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// Looks at every dialog shown so far, keeps only those still showing, and matches
				// on the title view's text.
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					TextView title = (TextView) d.findViewById(R.id.dialog_qa_tv_title);
					if (d.isShowing() && title != null && wanted.equals(title.getText().toString())) {
						found[0] = d;
						return true;
					}
				}
				return false;
			}
		});
		assertNotNull("no dialog " + wanted, found[0]);
		return found[0];
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static int image(Activity page, int id) {
		// The shadow records which drawable resource the image came from, so it can be compared
		// with R.drawable ids.
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
