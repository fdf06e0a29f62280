/*
 * Opens CaptureActivity from each entry point, draws a QR code into a made-up camera preview
 * frame, and checks what the scanner does with the decoded text. The outcomes covered are opening
 * RechargeCardPage, BindDevicePage, LoginPage or MyDevicePage, offering in a dialog to open a link
 * or copy text, and refusing a voucher code. openScanner records each controller in pages so that
 * tearDown can destroy it, and tearDown stops the device and server only if a test started them.
 * Waiting goes through AppTestSupport.waitUntil, with conditions on started activities, shown
 * dialogs, the device link or an EventBus reply, because these results arrive after the call that
 * triggers them has returned.
 */
package com.lanrotor.zbar.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.activity.login.LoginPage;
import com.lanrotor.glocalme.activity.mydevice.BindDevicePage;
import com.lanrotor.glocalme.activity.mydevice.MyDevicePage;
import com.lanrotor.glocalme.activity.pay.RechargeCardPage;
import com.lanrotor.glocalme.mina.ConnectManager;
import com.lanrotor.glocalme.mina.msg.G2AuthReq;
import com.lanrotor.glocalme.mina.msg.G2AuthRsp;
import com.lanrotor.glocalme.mina.msg.G2LoginReq;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.stubs.device.HotspotStandIn;
import com.lanrotor.stubs.server.ServerStandIn;
import com.lanrotor.zbar.lib.camera.CameraManager;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job 21: a QR code in front of the camera. Each frame reaches CaptureActivity through the camera's preview
 * callback (Robolectric's camera) and is decoded by CaptureActivityHandler, as on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every scanner opened, in order. The G2 test pauses and resumes index 0 and removes it when
	 * it destroys the page itself, so tearDown does not destroy it a second time.
	 */
	private final List<ActivityController<CaptureActivity>> pages = new ArrayList<ActivityController<CaptureActivity>>();
	private HotspotStandIn device;
	private ServerStandIn server;
	/**
	 * Set on the main thread by onEventMainThread from the G2AuthRsp; logDeviceIn waits for it and
	 * then uses it in the login.
	 */
	private String deviceToken;

	@Before
	public void setUp() {
		AppTestSupport.freshEventBus();
	}

	@After
	public void tearDown() throws Exception {
		// Each page is taken through pause, stop and destroy so that no activity outlives the
		// test.
		for (ActivityController<CaptureActivity> page : pages) {
			page.pause().stop().destroy();
		}
		if (device != null) {
			ConnectManager.get().disconnect();
			device.stop();
		}
		if (server != null) {
			AppTestSupport.stopServer(server);
		}
	}

	@Test
	public void scannedCodesOpenTheirPages() throws Exception {
		// a recharge card's code, Base64 in the "code" parameter, scanned from the voucher page
		CaptureActivity scan = openScanner(CaptureActivity.TYPE_FROM_VOUCHER);
		assertEquals(app.getString(R.string.recharge_code_scan_title), title(scan));
		// The 16-digit card number travels Base64-encoded in the code parameter, and the recharge
		// page must show it decoded.
		show(scan, "http://www.example.com/topup?code=" + base64("8800000000000002"));
		Intent next = awaitNextPage();
		assertEquals(RechargeCardPage.class.getName(), next.getComponent().getClassName());
		// A successful scan finishes the scanner and vibrates, because openScanner put the ringer
		// on vibrate.
		assertTrue(scan.isFinishing());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		Activity recharge = AppTestSupport.open(next);
		assertEquals("8800000000000002", ((EditText) recharge.findViewById(R.id.et_recharge_card)).getText().toString());

		// a device's IMEI and password, scanned from home
		scan = openScanner(CaptureActivity.TYPE_FROM_HOME);
		assertEquals(app.getString(R.string.scan_QR_code_general), title(scan));
		show(scan, "http://www.example.com/device?imei=860000000000025&pwd=12345678");
		next = awaitNextPage();
		assertEquals(BindDevicePage.class.getName(), next.getComponent().getClassName());
		// The bind page receives a two-element array, IMEI first and password second, and fills
		// one field from each.
		assertArrayEquals(new String[] { "860000000000025", "12345678" }, next.getStringArrayExtra("result"));
		Activity bind = AppTestSupport.open(next);
		assertEquals("860000000000025", ((EditText) bind.findViewById(R.id.et_imei)).getText().toString());
		assertEquals("12345678", ((EditText) bind.findViewById(R.id.et_pwd)).getText().toString());
	}

	@Test
	public void scannedAddressOrTextIsOfferedToOpenOrCopy() throws Exception {
		CaptureActivity scan = openScanner(CaptureActivity.TYPE_FROM_HOME);
		show(scan, "https://www.example.com/help");
		Dialog ask = awaitDialog(R.string.whether_to_open_the_web);
		assertEquals("https://www.example.com/help", text(ask, R.id.dialog_qa_tv_msg));
		ask.findViewById(R.id.dialog_qa_btn_cancel).performClick(); // no: scan again

		// Advances the main looper 100 ms after the cancel, before the next code is shown.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		show(scan, "Serial: AB-12");
		ask = awaitDialog(R.string.whether_to_copy_it_to_the_clipboard);
		assertEquals("Serial: AB-12", text(ask, R.id.dialog_qa_tv_msg));
		ask.findViewById(R.id.dialog_qa_btn_ok).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Serial: AB-12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Confirming the copy also ends the scan.
		assertTrue(scan.isFinishing());

		scan = openScanner(CaptureActivity.TYPE_FROM_HOME);
		show(scan, "https://www.example.com/help");
		// Confirming the same link starts an ACTION_VIEW intent with the link as its data.
		awaitDialog(R.string.whether_to_open_the_web).findViewById(R.id.dialog_qa_btn_ok).performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/help", browser.getDataString());

		// a voucher code without its "code" parameter is refused, and the camera scans on
		scan = openScanner(CaptureActivity.TYPE_FROM_VOUCHER);
		show(scan, "http://www.example.com/topup?card=1");
		// After OK on the refusal the same page takes the next frame, so no new scanner is opened.
		awaitDialog(R.string.invalid_recharge_code).findViewById(R.id.textok_btn).performClick();
		show(scan, "http://www.example.com/topup?code=" + base64("8800000000000003"));
		// A voucher result is one string extra, unlike the bind page's array.
		assertEquals("8800000000000003", awaitNextPage().getStringExtra("result"));
	}

	@Test
	public void g2DeviceCodeStartsTheDeviceLogin() throws Exception {
		device = new HotspotStandIn();
		device.start();
		// The code carries this device's IMEI and type=G2, which leads to the device-login path.
		String code = "http://www.example.com/d?imei=" + device.getImei() + "&type=G2";

		// not on the device's Wi-Fi yet: the user is sent to the Wi-Fi settings, joins the hotspot and comes back
		CaptureActivity scan = openScanner(CaptureActivity.TYPE_FROM_MY_DEVICE);
		show(scan, code);
		awaitDialog(R.string.Please_connect_with_your_device).findViewById(R.id.dialog_qa_btn_ok).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// The page is paused and stopped as if the user had left for settings, and it is resumed
		// only after the device link is up.
		pages.get(0).pause().stop();
		AppTestSupport.joinHotspotWifi(app, "9c:41:7c:00:00:07");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the page asks the device
		// Joining the hotspot and broadcasting connectivity must lead ConnectManager to recognise
		// a G2 device before the page comes back.
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return ConnectManager.get().isG2Device();
			}
		}));
		pages.get(0).start().resume();

		// another device's code: the phone is on the wrong hotspot
		show(scan, "http://www.example.com/d?imei=860000000000099&type=G2");
		awaitDialog(R.string.Please_connect_with_your_device).findViewById(R.id.dialog_qa_btn_cancel).performClick();
		// The same 100 ms advance after the cancel, before the right code is shown.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		show(scan, code);
		Intent next = awaitNextPage();
		assertEquals(LoginPage.class.getName(), next.getComponent().getClassName());
		assertEquals("from_device_login_scan", next.getStringExtra("extra_from"));
		// The token is stored under "G2_TOKEN" followed by the BSSID, so the key must match the
		// BSSID given to joinHotspotWifi.
		String token = SharedPreferencesUtils.getString(app, "G2_TOKEN" + "9c:41:7c:00:00:07");
		assertFalse(token == null || token.isEmpty());
		// Removed from pages because it is destroyed here, so tearDown does not destroy it again.
		pages.remove(0).pause().stop().destroy();

		// the device already has an account and the app is logged in: it offers the app's account
		logDeviceIn();
		server = AppTestSupport.startServer();
		AppTestSupport.logIn(app);
		scan = openScanner(CaptureActivity.TYPE_FROM_MY_DEVICE);
		show(scan, code);
		// The account is the mobile code followed by the number; the dialog title and the
		// MyDevicePage extra both use it.
		String account = AppTestSupport.MOBILE_CODE + AppTestSupport.MOBILE;
		awaitDialog(app.getString(R.string.Whether_to_use_the_account, account)).findViewById(R.id.dialog_qa_btn_ok)
				.performClick();
		next = awaitNextPage();
		assertEquals(MyDevicePage.class.getName(), next.getComponent().getClassName());
		assertEquals(account, next.getStringExtra("account"));
		assertEquals(AppTestSupport.PASSWORD, next.getStringExtra("password"));
	}

	/** The device was logged in earlier (as MyDevicePage does it: auth, then login with the token). */
	private void logDeviceIn() throws InterruptedException {
		// New credentials make the device hold the "earlier" account. Registering lets
		// onEventMainThread capture the auth token that the login needs.
		device.setCredentials("earlier", "earlier-pwd");
		EventBus.getDefault().register(this);
		ConnectManager.get().sendMessage(new G2AuthReq(null));
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return deviceToken != null;
			}
		}));
		// The wait below polls the device's own account name rather than a reply, so the test
		// continues only once the device has recorded the login.
		ConnectManager.get().sendMessage(new G2LoginReq("earlier", "earlier-pwd", deviceToken));
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return device.getAccountName() != null;
			}
		}));
		// Unregistering stops later auth replies from reaching this test object.
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(G2AuthRsp rsp) {
		deviceToken = rsp.getToken();
	}

	/** Opens the scanner as the phone does: the page, then its preview surface, which opens the camera. */
	private CaptureActivity openScanner(String from) {
		// the phone is on vibrate: a scan vibrates without the beep
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// EXTRA_TYPE_FROM picks the entry point, which sets the page title and how each decoded
		// text is handled.
		Intent intent = new Intent(app, CaptureActivity.class).putExtra(CaptureActivity.EXTRA_TYPE_FROM, from);
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		pages.add(controller);
		CaptureActivity page = controller.get();
		SurfaceView preview = (SurfaceView) page.findViewById(R.id.capture_preview);
		// The page's preview SurfaceView holds a fake holder. Telling each callback the page
		// registered that the surface now exists is what opens the camera here.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return page;
	}

	/**
	 * Holds a QR code with the text inside the scan frame: the camera's next preview frame (NV21, landscape as
	 * the sensor gives it) shows it, black on white.
	 */
	private void show(CaptureActivity page, String text) throws Exception {
		ShadowLooper.idleMainLooper(); // the scanner asks for the frame
		// The camera is read from CameraManager's private field by reflection, to reach its shadow
		// and push a frame into it.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Point size = CameraManager.get().getCameraResolution();
		int width = size.x;
		int height = size.y;
		// The code is drawn as a square of the smaller crop side, so it fits inside the scan
		// frame.
		int side = Math.min(page.getCropWidth(), page.getCropHeight());
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// An NV21 frame is width*height luma bytes followed by half as many chroma bytes; a
		// 640x480 preview, for example, gives 307200 + 153600 = 460800.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int i = width * height; i < frame.length; i++) {
			frame[i] = (byte) 128; // no colour
		}
		// A sensor pixel (x, y) appears on screen at (height-1-y, x), then shifts by the crop
		// frame's offset into the code's coordinates. With height 480 and no offset, pixel (100,
		// 0) maps to code cell (479, 100).
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// the user sees the sensor turned a quarter clockwise
				int cx = height - 1 - y - page.getX();
				int cy = x - page.getY();
				// Anything outside the code square stays white; inside it, a set cell of the
				// BitMatrix is a dark module.
				boolean dark = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
				// Luma 0 is black and 255 is white, so the code is drawn black on white.
				frame[x + y * width] = dark ? 0 : (byte) 255;
			}
		}
		// Frames reach the decoder only through the preview callback, as on a real camera.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private Intent awaitNextPage() throws InterruptedException {
		AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// peek leaves the intent queued, so getNextStartedActivity below can still take
				// it.
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(app).getNextStartedActivity();
		// If the wait timed out, this turns an empty queue into a named failure.
		assertNotNull("no page started", next);
		return next;
	}

	/** Waits for the dialog with this title (a question or an OK dialog). */
	private Dialog awaitDialog(int titleRes) throws InterruptedException {
		return awaitDialog(app.getString(titleRes));
	}

	private Dialog awaitDialog(final String wanted) throws InterruptedException {
		// A one-element array lets the anonymous condition hand back the dialog it found.
		final Dialog[] found = new Dialog[1];
		AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					// Matches either a question dialog's title or an OK dialog's text. isShowing
					// skips dialogs from earlier steps that are still listed but already
					// dismissed.
					if (d.isShowing() && (wanted.equals(text(d, R.id.dialog_qa_tv_title)) || wanted.equals(text(d, R.id.textok_tv)))) {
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

	private static String text(Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		// Returns null when the dialog lacks that view, so both dialog layouts can be checked with
		// one call.
		return view == null ? null : view.getText().toString();
	}

	private static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
	}

	private static String base64(String text) throws Exception {
		// Uses the standard Base64 encoder on the UTF-8 bytes, so 16 digits become 24 characters.
		return java.util.Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
	}
}
