package com.lanrotor.glocalme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.stubs.server.ServerStandIn;
import com.loopj.android.http.RequestHandle;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** What the job tests share: the stand-ins on loopback, the phone's Wi-Fi, waiting for replies, reading a screen. */
public final class AppTestSupport {

	/** The server stand-in's ready mobile account (server-data.json). */
	public static final String MOBILE_CODE = "86";
	public static final String MOBILE = "13800000000";
	public static final String PASSWORD = "123456";

	public interface Condition {
		boolean done();
	}

	private AppTestSupport() {
	}

	/** Starts the server stand-in on a free loopback port and points every address of the app at it. */
	public static ServerStandIn startServer() throws Exception {
		ServerStandIn server = new ServerStandIn(0);
		server.start();
		RequestHelper.setBaseServerIP(server.getBaseUrl());
		RequestHelper.setUpdateServerIP(server.getUpdateUrl());
		// UnionPay and geocode requests go to the same local server as the base URL.
		RequestHelper.setUnionPayServerIP(server.getBaseUrl());
		RequestHelper.setGeocodeURL(server.getBaseUrl() + "/maps/api/geocode/json?");
		return server;
	}

	/** Stops the server and forgets the session and the requests still under way, as the next test starts afresh. */
	public static void stopServer(ServerStandIn server) throws Exception {
		// Requests are cancelled and cookies cleared before the server stops, so no reply or
		// session carries into the next test.
		HttpClientUtil.cancelRequests();
		HttpClientUtil.clearCookie();
		closeTip();
		server.stop();
	}

	/** The text of the tip banner (ToastUtil.showSuccessTips/showFailureTips) now on screen, or null. */
	public static String tip() {
		for (View v : tipWindows()) {
			View banner = v.findViewById(R.id.layout_tips);
			// Only a visible banner counts; a hidden one can still sit in its window.
			if (banner != null && banner.getVisibility() == View.VISIBLE) {
				return ((TextView) banner.findViewById(R.id.tv_tips)).getText().toString();
			}
		}
		return null;
	}

	/** Runs the main looper until the tip banner says what is wanted (or 10 s pass); gives the tip shown. */
	public static String waitForTip(final String wanted) throws InterruptedException {
		waitUntil(new Condition() {
			@Override
			public boolean done() {
				// wanted must not be null.
				return wanted.equals(tip());
			}
		});
		// If 10 s pass first, this is whatever tip is shown then, or null.
		return tip();
	}

	/**
	 * Takes the tip banner down as leaving its page does: ToastUtil keeps it in statics that outlive the test's
	 * app, and a banner left "shown" would make the next test's pages fail to remove it.
	 */
	private static void closeTip() {
		if (!tipWindows().isEmpty()) {
			// ToastUtil.clear needs an activity, so a throwaway one is built for it.
			ToastUtil.clear(Robolectric.buildActivity(Activity.class).create().get(), null);
		}
	}

	private static List<View> tipWindows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> found = new ArrayList<View>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// Tip windows are the ones that hold R.id.tv_tips.
			if (v.findViewById(R.id.tv_tips) != null) {
				found.add(v);
			}
		}
		return found;
	}

	/**
	 * Starts the app's event bus afresh, as a new app process would: EventBus.getDefault() is a static that outlives
	 * a test's app, so pages an earlier test left open would still get (and answer) this test's device replies.
	 */
	public static void freshEventBus() {
		// The next EventBus.getDefault() then builds a new bus.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
	}

	/** Joins the hotspot's Wi-Fi: its gateway is this machine, its BSSID has a device prefix. */
	public static void joinHotspotWifi(Context context, String bssid) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID(bssid);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007F; // 127.0.0.1, little-endian as formatIpAddress reads it
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	/** Runs the main looper (where HTTP and device replies land) until the condition holds; false after 10 s. */
	public static boolean waitUntil(Condition condition) throws InterruptedException {
		// Uses a wall-clock deadline. Each round idles the looper, then sleeps 20 ms so HTTP
		// threads can deliver.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.done()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The server's reply to a request a test sends as the app does. */
	public static class Reply extends HttpClientUtil.BaseTextHttpResponseHandler {
		public org.apache.http.Header[] headers;
		private String body;

		@Override
		public void doSuccessCallback(org.apache.http.Header[] headers, String responseString) {
			this.headers = headers;
			body = responseString;
		}

		/** Runs the main looper until the reply is there (10 s at most); gives its text, or null. */
		public String await() throws InterruptedException {
			waitUntil(new Condition() {
				@Override
				public boolean done() {
					return body != null;
				}
			});
			return body;
		}
	}

	/** Runs the main looper until every request the app sent has finished and its reply has been handled; false after 10 s. */
	public static boolean waitForReplies() throws InterruptedException {
		// Reads HttpClientUtil's private list of requests and walks it under the list's own lock.
		final List<RequestHandle> handles = ReflectionHelpers.getStaticField(HttpClientUtil.class, "handles");
		boolean done = waitUntil(new Condition() {
			@Override
			public boolean done() {
				synchronized (handles) {
					for (RequestHandle h : handles) {
						if (!h.isFinished()) {
							return false;
						}
					}
				}
				return true;
			}
		});
		// One more idle, so callbacks posted by the last request to finish run before this
		// returns.
		ShadowLooper.idleMainLooper();
		return done;
	}

	/** Logs the mobile account in as LoginFragment leaves it: the session cookie and the login preferences. */
	public static void logIn(final Context context) throws InterruptedException {
		Reply login = new Reply();
		RequestHelper.login(MOBILE, PASSWORD, "call", MOBILE_CODE, login);
		login.await();
		String cookie = null;
		// If the login gets no reply within 10 s, headers stays null and this loop throws. When
		// several cookies arrive, the last Set-Cookie is kept.
		for (org.apache.http.Header h : login.headers) {
			if (h.getName().equals("Set-Cookie")) {
				cookie = h.getValue();
			}
		}
		// The keys are spelled exactly as the app reads them.
		SharedPreferencesUtils.putString(context, "account_moblie", MOBILE);
		SharedPreferencesUtils.putString(context, "country_code_moblie", MOBILE_CODE);
		SharedPreferencesUtils.putString(context, "password_moblie", PASSWORD);
		SharedPreferencesUtils.putBoolean(context, "is_login_from_moblie", true);
		SharedPreferencesUtils.putBoolean(context, "islogin", true);
		SharedPreferencesUtils.putString(context, "COOKIES_STRING", cookie);
	}

	/** Opens the page that the app last started, as the phone would. */
	public static Activity startNext() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = shadowOf(app).getNextStartedActivity();
		// null when nothing has been started since the last call, because each call takes the
		// started intent.
		if (next == null) {
			return null;
		}
		return open(next);
	}

	/** Opens a page from an intent that names its class. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws ClassNotFoundException {
		// The intent must name its component; an implicit intent throws here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts a person sees on a screen, one a line. */
	public static String visibleTexts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				// Blank texts are skipped and the others are trimmed.
				sb.append(text.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
