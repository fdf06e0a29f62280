/*
 * Logs in against a server started by AppTestSupport, opens HomePage, and waits for its two bottom
 * lines to show the per-MB rate and the volume that a balance of 100 buys. The country comes from
 * the hotspot's location diagnosis when the phone is on a FOTA hotspot's BSSID. Off the hotspot it
 * comes from LocationSvc, which the test builds itself from the service intent that home started.
 * Robolectric shadows supply the GPS fix, the provider switches and the network country ISO, and
 * connectivity broadcasts prompt home to look up the country again. tearDown checks each field for
 * null and undoes what was set up.
 */
package com.lanrotor.glocalme.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.activity.home.HomePage;
import com.lanrotor.glocalme.mina.ConnectManager;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job 23/45: home finds the country it is in (the hotspot's network, else the phone's location) and shows what
 * the balance buys there at that country's rate (server-data.json: CN 0.1, JP 0.5, US 0.6 per MB; balance 100).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServerStandIn server;
	private HotspotStandIn device;
	/**
	 * Kept so that tearDown can take the page through pause, stop and destroy.
	 */
	private ActivityController<HomePage> home;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshEventBus();
		server = AppTestSupport.startServer();
		AppTestSupport.logIn(app);
	}

	@After
	public void tearDown() throws Exception {
		if (home != null) {
			home.pause().stop().destroy();
		}
		// Only the hotspot test creates a device, so the other test skips the disconnect and stop.
		if (device != null) {
			ConnectManager.get().disconnect();
			device.stop();
		}
		AppTestSupport.stopServer(server);
	}

	@Test
	public void hotspotNetworkCountryGivesTheRate() throws Exception {
		device = new HotspotStandIn(); // its network: MCC 460
		device.start();
		AppTestSupport.joinHotspotWifi(app, "e8:39:35:00:00:01"); // a FOTA (G1P/G1S) hotspot: the location diagnosis
		Activity page = openHome();
		// 100 / 0.1 per MB gives 1000 MB.
		awaitRate(page, "1000.00MB", "0.1"); // China
	}

	@Test
	public void phoneLocationGivesTheRateOffTheHotspot() throws Exception {
		// the phone is in Tokyo; the map look-up names the country
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location tokyo = new Location(LocationManager.GPS_PROVIDER);
		tokyo.setLatitude(35.68);
		tokyo.setLongitude(139.69);
		tokyo.setTime(System.currentTimeMillis());
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, tokyo);
		Activity page = openHome();
		runLocationService();
		// 100 / 0.5 per MB gives 200 MB.
		awaitRate(page, "200.00MB", "0.5"); // Japan

		// no fix at all: the mobile network's country
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		// With all three providers off there is no fix, so the expected country is the telephony
		// network's "us".
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
		// The connectivity broadcast prompts home to look up the country again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		runLocationService();
		// 100 / 0.6 is 166.666..., shown to two decimals as 166.67MB.
		awaitRate(page, "166.67MB", "0.6"); // United States
	}

	private Activity openHome() {
		// setup() runs the activity through create, start and resume.
		home = Robolectric.buildActivity(HomePage.class).setup();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the phone is online
		ShadowLooper.idleMainLooper();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // on the hotspot the location request goes 100 ms later
		return home.get();
	}

	/** Off the hotspot home starts LocationSvc; the phone runs it. */
	private void runLocationService() throws InterruptedException {
		ShadowLooper.idleMainLooper();
		// getNextStartedService removes the intent it returns. The test checks that it is
		// LocationSvc, then builds the service from that same intent so the service sees whatever
		// extras home put on it.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationSvc.class.getName(), started.getComponent().getClassName());
		// Flags 0 and start id 1, as for the first start of the service.
		Robolectric.buildService(LocationSvc.class, started).create().startCommand(0, 1);
	}

	private void awaitRate(final Activity page, String volume, String rate) throws InterruptedException {
		// The expected text is built from the same string resources as the page: the rmb_symbol
		// string wraps "rate/MB", and that result is placed inside traffic_accounting.
		final String wanted = app.getString(R.string.traffic_accounting, app.getString(R.string.rmb_symbol, rate + "/MB"));
		AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return wanted.equals(text(page, R.id.tv_bottom2));
			}
		});
		// The result of waitUntil is not checked, so this repeat turns a timeout into a readable
		// failure.
		assertEquals(wanted, text(page, R.id.tv_bottom2));
		// The volume line is checked only once the rate line has matched.
		assertEquals(app.getString(R.string.you_can_also_use, volume), text(page, R.id.tv_bottom));
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
