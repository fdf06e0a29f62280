/*
 * Exercises HomePage under Robolectric: the account dashboard, the feature grid and sliding side
 * menu, the update check with its FTP download, and logging out. Each test starts a ServerStandIn.
 * Tests that open home keep the ActivityController so that tearDown can pause, stop and destroy
 * the page before the server stops. Logging in goes through AppTestSupport plus a stored copy of
 * the session cookie. Time is advanced by idling the main looper, 500 ms for the menu and 50 s for
 * a dashboard refresh, while network, location and FTP state are set through shadows and a local
 * FTP server.
 */
package com.lanrotor.glocalme.activity.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.activity.account.MyAccountNewPage;
import com.lanrotor.glocalme.activity.account.PersonalInfoPage;
import com.lanrotor.glocalme.activity.login.LoginPage;
import com.lanrotor.glocalme.activity.more.FaqPage;
import com.lanrotor.glocalme.activity.more.LanguagePage;
import com.lanrotor.glocalme.activity.mydevice.MyDevicePage;
import com.lanrotor.glocalme.activity.rate.BuyMethodPage;
import com.lanrotor.glocalme.activity.splash.SaveTrafficGuidePage;
import com.lanrotor.glocalme.activity.traffic.TrafficHistoryPage;
import com.lanrotor.glocalme.dialog.ContactDialog;
import com.lanrotor.glocalme.dialog.DownloadDialog;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.FeatureItem;
import com.lanrotor.glocalme.server.LocationSvc;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.stubs.device.UpdateFtpServer;
import com.lanrotor.stubs.server.ServerStandIn;
import com.lanrotor.zbar.lib.CaptureActivity;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** Issue 11 (jobs 12-14, 18): the home dashboard, its grid and side menu, the update check and logging out. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * The account as the side menu shows it, with the country code directly followed by the
	 * number; the server's traffic records use the same key.
	 */
	private static final String ACCOUNT = AppTestSupport.MOBILE_CODE + AppTestSupport.MOBILE;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ServerStandIn server;
	private Application app;
	/**
	 * Set only by openHome. tearDown skips the lifecycle calls when it is null, as in tests that
	 * never open home.
	 */
	private ActivityController<HomePage> controller;
	private HomePage home;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		AppTestSupport.stopServer(server);
	}

	/** Job 12: logged out, logged in with the balance, and the offline banner when the network goes. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void dashboardShowsTheBalanceAndTheOfflineBanner() throws Exception {
		openHome();
		assertEquals("Account balance|- - - -|Log in to see your balance|", dashboard());
		TextView middle = (TextView) home.findViewById(R.id.content_frame).findViewById(R.id.tv_middle);
		assertEquals(40f, middle.getTextSize(), 1f); // 20dp on a screen of density 2, scaled once
		View banner = home.findViewById(R.id.home_network_bad);
		assertEquals(View.GONE, banner.getVisibility());
		// Home is stopped before the login and brought back through restart and resume, so in this
		// test it picks up the login on returning rather than at creation.
		controller.pause().stop();

		logIn();
		controller.restart().resume();
		waitForDashboard("Account balance|100.00||");
		// The push alias set after login is the uid from the account reply; assertLoggedOut later
		// expects it to be empty again.
		assertEquals(com.alibaba.fastjson.JSON.parseObject(balanceReply()).getString("uid"), JPushInterface.getAlias());

		// network(false) makes a disconnected mobile network the active one and broadcasts the
		// change, so the banner appears and clicking it opens the Wi-Fi settings.
		network(false);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		network(true);
		assertEquals(View.GONE, banner.getVisibility());
	}

	/** Job 12: a package in use in the phone's country comes first, then a telecom package, then the balance. */
	@Test
	public void dashboardPrefersThePackageInUseThenTheTelecomPackage() throws Exception {
		logIn();
		openHome();
		network(true);
		locateIn(40.71, -74.0); // New York: the server's geocoder names the US
		// With no package, the dashboard shows the balance and what it buys at the charge rate:
		// 100.00 at 0.6 per MB is about 166.67MB.
		waitForDashboard("Account balance|100.00|You can still use about 166.67MB|Charged at ¥0.6/MB");

		assertEquals("success", request("package", "102")); // USA 500MB for 35 of the 100
		// Using 100 MB in the US out of the 500MB package leaves 400.00, shown in preference to
		// the Global product bought alongside it. The byte counts are MB multiplied by 1048576.
		server.useTraffic(ACCOUNT, "US", 100 * 1048576L);
		assertEquals("success", request("salesproduct", "203")); // Global 500MB for 50
		poll();
		waitForDashboard("Data left/MB|400.00|6 days 23 hours until expiry|USA 500MB");

		server.useTraffic(ACCOUNT, "US", 400 * 1048576L); // the USA package is used up
		poll();
		// Once the USA package is spent, the Global product shows with blank figures until one
		// more MB is used, after which a day count appears.
		waitForDashboard("Days left|||Global 500MB");
		server.useTraffic(ACCOUNT, "US", 1048576L); // which starts the telecom package
		poll();
		waitForDashboard("Days left|9||Global 500MB");
	}

	/** Job 13: the grid, the scan icon and the side menu open their pages; account pages ask for a login first. */
	@Test
	public void gridScanIconAndMenuOpenTheirPages() throws Exception {
		openHome();
		View content = home.findViewById(R.id.content_frame);
		AbsListView grid = (AbsListView) content.findViewById(R.id.gridview);
		// Before login, the account and history items lead to LoginPage, while the shop and device
		// pages open directly. Each assertNext takes one intent off the queue.
		clickItem(grid, R.drawable.home_icon_zhanghu);
		assertNext(LoginPage.class);
		clickItem(grid, R.drawable.sidebar_icon_lishi_hover);
		assertNext(LoginPage.class);
		clickItem(grid, R.drawable.home_icon_volume_shop);
		assertNext(BuyMethodPage.class);
		clickItem(grid, R.drawable.home_icon_device);
		assertNext(MyDevicePage.class);
		content.findViewById(R.id.layout_account).performClick();
		assertNext(LoginPage.class);
		content.findViewById(R.id.img_right).performClick();
		assertEquals("type_from_home", assertNext(CaptureActivity.class).getStringExtra("extra_type_from"));

		View menu = home.findViewById(R.id.main_left_fragment);
		AbsListView list = (AbsListView) menu.findViewById(R.id.gridview);
		// The menu starts INVISIBLE and the content's back button opens it. Its visible texts
		// begin with the login prompt and the first two menu items.
		assertEquals(View.INVISIBLE, menu.getVisibility());
		content.findViewById(R.id.btn_back).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(AppTestSupport.visibleTexts(menu).startsWith("Tap to log in\nMy information\nHow to save data\n"));
		menu.findViewById(R.id.top_menu).performClick();
		assertNext(LoginPage.class);
		clickItem(list, R.drawable.sidebar_icon_myinfo_selector);
		assertNext(LoginPage.class);
		// The menu closes with a delay after an item is chosen, so 500 ms of looper time must pass
		// before the check.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, menu.getVisibility()); // the menu closes after an item

		home.getSlidingMenu().toggle();
		clickItem(list, R.drawable.sidebar_icon_language_selector);
		assertNext(LanguagePage.class);
		clickItem(list, R.drawable.sidebar_icon_faq_selector);
		assertNext(FaqPage.class);
		clickItem(list, R.drawable.sidebar_icon_save_traffic_selector);
		assertNext(SaveTrafficGuidePage.class);
		// Opening the save-data guide from the menu records SHOW_SIDER_SAVE_TRAFFIC_TIPS as true.
		assertTrue(SharedPreferencesUtils.getBoolean(app, "SHOW_SIDER_SAVE_TRAFFIC_TIPS"));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		home.showLeftMenu();
		clickItem(list, R.drawable.sidebar_icon_contact_us_selector);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ContactDialog);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, menu.getVisibility()); // the contact dialog keeps the menu open
		ShadowDialog.getLatestDialog().dismiss();
		HomePage.isCloseMenu = true; // a page asking for the menu to be closed on return
		// Pausing and resuming is what makes home act on the flag and close the menu.
		controller.pause().resume();
		assertEquals(View.INVISIBLE, menu.getVisibility());

		logIn();
		// Once logged in, the same items open the account and history pages, and the history page
		// gets the recharge type.
		clickItem(grid, R.drawable.home_icon_zhanghu);
		assertNext(MyAccountNewPage.class);
		clickItem(grid, R.drawable.sidebar_icon_lishi_hover);
		assertEquals("recharge", assertNext(TrafficHistoryPage.class).getStringExtra("EXTRA_TYPE"));
		clickItem(list, R.drawable.sidebar_icon_myinfo_selector);
		assertNext(PersonalInfoPage.class);
		// Once logged in, these two clicks start nothing. Every earlier intent was consumed by
		// assertNext, so the queue must now be empty.
		content.findViewById(R.id.layout_account).performClick();
		menu.findViewById(R.id.top_menu).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Job 14: the check when Home starts offers the update; yes downloads it over FTP and opens the installer. */
	@Test
	public void updateOfferedOnStartDownloadsAndOpensTheInstaller() throws Exception {
		File root = tmp.newFolder("ftp");
		new File(root, "update").mkdirs();
		// 300000 random bytes from the fixed seed 3 give a reproducible file, placed at the path
		// the update record points to under the FTP root.
		byte[] apk = new byte[300000];
		new Random(3).nextBytes(apk);
		Files.write(new File(root, "update/app-2.0.apk").toPath(), apk);
		UpdateFtpServer ftp = new UpdateFtpServer(root, 21); // the app's FTPCfg has no other port
		ftp.start();
		try {
			// Registers version 2.0 at that path together with the notes that the offer dialog
			// must show.
			server.setUpdate("2.0", "update/app-2.0.apk", "00", "Faster start");
			openHome();
			Dialog offer = waitForDialog("A new version is available. Update now?");
			assertTrue(AppTestSupport.visibleTexts(offer.getWindow().getDecorView()).contains("Faster start"));
			offer.findViewById(R.id.dialog_qa_btn_ok).performClick();
			final Dialog download = ShadowDialog.getLatestDialog();
			assertTrue(download instanceof DownloadDialog);
			assertTrue(download.isShowing());
			assertEquals("0%", ((TextView) download.findViewById(R.id.tv_percent)).getText().toString());

			// The download runs off the main thread, and the next started activity appears only
			// once it ends.
			assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
				@Override
				public boolean done() {
					return shadowOf(app).peekNextStartedActivity() != null;
				}
			}));
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installer must receive the copy in home's files directory, byte for byte equal
			// to the served file; home finishes after starting it.
			assertEquals(Uri.fromFile(new File(home.getFilesDir(), "app-2.0.apk")), install.getData());
			assertArrayEquals(apk, Files.readAllBytes(new File(home.getFilesDir(), "app-2.0.apk").toPath()));
			assertFalse(download.isShowing());
			assertTrue(home.isFinishing());
		} finally {
			// Stopping in finally frees the fixed port for later tests even when an assertion
			// fails.
			ftp.stop();
		}
	}

	/** Job 14: asked from the menu, the check tells when there is nothing new; a forced update that fails says so. */
	@Test
	public void upgradeFromTheMenuTellsTheLatestVersionOrAForcedUpdate() throws Exception {
		openHome();
		assertNull(ShadowDialog.getLatestDialog()); // the check on start shows nothing while it runs
		View menu = home.findViewById(R.id.main_left_fragment);
		AbsListView list = (AbsListView) menu.findViewById(R.id.gridview);
		home.showLeftMenu();
		clickItem(list, R.drawable.sidebar_icon_upgrade_selector);
		// With no update record, the check from the menu shows only the latest-version tip and a
		// loading dialog that has closed by then, and the menu stays open.
		waitForTip("You already have the latest version.");
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // only the loading dialog was up

		// This record is offered as a required update. No FTP server runs here, so the download
		// dialog ends on Download failed and home stays open, unlike after a completed download.
		server.setUpdate("2.1", "update/app-2.1.apk", "01", "Security fix");
		clickItem(list, R.drawable.sidebar_icon_upgrade_selector);
		Dialog offer = waitForDialog("A required update is available. Update now?");
		assertTrue(AppTestSupport.visibleTexts(offer.getWindow().getDecorView()).contains("Security fix"));
		offer.findViewById(R.id.dialog_qa_btn_ok).performClick();
		final TextView percent = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_percent);
		// no update host answers on the FTP port here
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return "Download failed.".equals(percent.getText().toString());
			}
		}));
		assertFalse(home.isFinishing());
	}

	/** Job 18: logging out from the side menu. */
	@Test
	public void logOutFromTheMenu() throws Exception {
		logIn();
		openHome();
		waitForDashboard("Account balance|100.00||");
		View menu = home.findViewById(R.id.main_left_fragment);
		// The footer carries the logout action, and it is hidden once logged out.
		View footer = menu.findViewById(R.id.kefu_dianhua_sidebar);
		assertEquals(ACCOUNT, ((TextView) menu.findViewById(R.id.tv_account)).getText().toString());
		home.showLeftMenu();
		footer.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Log out now?", ((TextView) confirm.findViewById(R.id.dialog_qa_tv_title)).getText().toString());
		// The session cookie is copied before confirming so it can be replayed afterwards. The
		// server must answer notlogin to it, which shows the session ended on the server and not
		// only on the phone.
		Cookie session = HttpClientUtil.getCookie().get(0);
		confirm.findViewById(R.id.dialog_qa_btn_ok).performClick();

		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return HttpClientUtil.getCookie().isEmpty(); // the home page was told once the server answered
			}
		}));
		assertLoggedOut();
		// The raw request uses the old cookie, outside the app's now empty cookie store; Scanner
		// with the \A delimiter reads the whole body as one token.
		HttpURLConnection old = (HttpURLConnection) new URL(server.getBaseUrl() + "/m_user/loaduseraccount").openConnection();
		old.setRequestProperty("Cookie", session.getName() + "=" + session.getValue());
		assertEquals("notlogin", new Scanner(old.getInputStream(), "UTF-8").useDelimiter("\\A").next()); // the server ended the session
		assertEquals("Tap to log in", ((TextView) menu.findViewById(R.id.tv_account)).getText().toString());
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(View.INVISIBLE, menu.getVisibility());
	}

	/** Job 18: logging out from the personal information page, which closes once the server has ended the session. */
	@Test
	public void logOutFromThePersonalInfoPage() throws Exception {
		logIn();
		openHome();
		waitForDashboard("Account balance|100.00||");
		home.showLeftMenu();
		clickItem((AbsListView) home.findViewById(R.id.main_left_fragment).findViewById(R.id.gridview),
				R.drawable.sidebar_icon_myinfo_selector);
		// Home is paused as it would be under the new page and is resumed only after the info page
		// has finished, which is when it must show the logged-out state.
		controller.pause();
		final PersonalInfoPage info = (PersonalInfoPage) AppTestSupport.startNext();
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// The page has loaded once the user's name appears among its visible texts.
				return AppTestSupport.visibleTexts(info.findViewById(android.R.id.content)).contains("Lei");
			}
		}));
		info.findViewById(R.id.btn_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_qa_btn_ok).performClick();
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return info.isFinishing();
			}
		}));
		assertEquals("notlogin", balanceReply()); // the server ended the session

		controller.resume();
		assertLoggedOut();
	}

	/** Job 18: when the server no longer knows the session, the next home poll logs the phone out. */
	@Test
	public void droppedSessionLogsHomeOut() throws Exception {
		logIn();
		openHome();
		waitForDashboard("Account balance|100.00||");
		// Clearing the client's cookies makes the next account request unauthenticated, and one 50
		// s poll is enough for home to see the reply and log out.
		HttpClientUtil.clearCookie();
		poll();
		waitForDashboard("Account balance|- - - -|Log in to see your balance|");
		assertLoggedOut();
	}

	// ---- helpers

	private void openHome() {
		controller = Robolectric.buildActivity(HomePage.class).setup();
		home = controller.get();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the menu shows the login state
	}

	/** Logs in as LoginFragment leaves it, with the session cookie kept for server pages. */
	private void logIn() throws Exception {
		AppTestSupport.logIn(app);
		Cookie cookie = HttpClientUtil.getCookie().get(0);
		// Stored in name=value form; assertLoggedOut expects this value to be cleared to the empty
		// string.
		SharedPreferencesUtils.putString(app, "COOKIES_STRING", cookie.getName() + "=" + cookie.getValue());
	}

	/**
	 * Being logged out requires all four: islogin false, the stored cookie empty, no push alias,
	 * and the logged-out dashboard.
	 */
	private void assertLoggedOut() {
		assertFalse(SharedPreferencesUtils.getBoolean(app, "islogin"));
		assertEquals("", SharedPreferencesUtils.getString(app, "COOKIES_STRING"));
		assertEquals("", JPushInterface.getAlias());
		assertEquals("Account balance|- - - -|Log in to see your balance|", dashboard());
	}

	/** The four lines of the home page's account area. */
	private String dashboard() {
		// The fields are joined with bars, so an empty line leaves nothing between two bars, as in
		// Account balance|100.00|| when both bottom lines are empty.
		return text(R.id.tv_top) + "|" + text(R.id.tv_middle) + "|" + text(R.id.tv_bottom) + "|" + text(R.id.tv_bottom2);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(R.id.content_frame).findViewById(id)).getText().toString();
	}

	private void waitForDashboard(final String expected) throws Exception {
		// The result of waitUntil is ignored; the assertEquals after it fails with both texts if
		// the dashboard never matched.
		AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return expected.equals(dashboard());
			}
		});
		assertEquals(expected, dashboard());
	}

	/** The 50-second refresh of the home page. */
	private static void poll() {
		// Idling 50 s runs every main-looper task due within that time, including the home page's
		// periodic refresh.
		ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
	}

	/** The phone's mobile data goes on or off, and the system says so. */
	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A mobile NetworkInfo, with its detailed and plain states matching, becomes the active
		// network; the broadcast and the idle let home's receiver see it.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	/** Runs the location service the home page started and gives the phone a fix there. */
	private void locateIn(double latitude, double longitude) {
		// The service intent queued after opening home is taken off the queue and used to build
		// LocationSvc. A fix stamped with the current time is then given to the location manager.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(LocationSvc.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(LocationSvc.class, service).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Buys a package ("package") or telecom product ("salesproduct") with the balance; the reply's status. */
	private String request(String type, String id) throws Exception {
		AppTestSupport.Reply reply = new AppTestSupport.Reply();
		RequestHelper.buyPackageByBalance(id, type, reply);
		// The reply is JSON, and only its status field is returned, which is success when the
		// balance covered the price.
		return com.alibaba.fastjson.JSON.parseObject(reply.await()).getString("status");
	}

	private String balanceReply() throws Exception {
		AppTestSupport.Reply reply = new AppTestSupport.Reply();
		RequestHelper.getMyAccount(reply);
		String body = reply.await();
		assertNotNull(body);
		return body;
	}

	/**
	 * Items are found by icon resource id rather than by position, and the clicked view comes from
	 * the adapter with the position doubling as the id. No match fails the test.
	 */
	private static void clickItem(AbsListView list, int iconResId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FeatureItem) list.getAdapter().getItem(i)).getIconResId() == iconResId) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no item with icon " + iconResId);
	}

	private Intent assertNext(Class<?> page) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(page.getName(), next.getComponent().getClassName());
		return next;
	}

	private Dialog waitForDialog(final String title) throws Exception {
		assertTrue(title, AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.dialog_qa_tv_title) != null
						&& title.equals(((TextView) d.findViewById(R.id.dialog_qa_tv_title)).getText().toString());
			}
		}));
		return ShadowDialog.getLatestDialog();
	}

	private void waitForTip(final String tip) throws Exception {
		assertTrue(tip, AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return tip.equals(tip());
			}
		}));
	}

	/** The text of the tip banner ToastUtil shows at the top of the screen. */
	private String tip() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// The tip banner is added to the window manager rather than to an activity, so every view
		// there is searched for a visible layout_tips; the method returns null when there is none.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			View banner = v.findViewById(R.id.layout_tips);
			if (banner != null && banner.getVisibility() == View.VISIBLE) {
				return ((TextView) banner.findViewById(R.id.tv_tips)).getText().toString();
			}
		}
		return null;
	}
}
