/*
 * Drives the ConnectManager singleton against a HotspotStandIn over a socket, and uses
 * Robolectric's WifiManager shadow to pick which hotspot the phone appears to be on. Replies come
 * back through EventBus: the test registers itself, its two onEventMainThread methods collect
 * G2Rsp and FotaDiagRsp objects into replies, and await pumps the main looper until a reply of the
 * wanted type shows up. The first test walks the G2 sequence (device info, auth, a failed login, a
 * successful login, logout) and then switches the BSSID to reach the FOTA diagnosis requests. The
 * second test feeds FotaMessageDecoder one buffer in slices to check how it handles framing.
 */
package com.lanrotor.glocalme.mina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.mina.msg.FotaDiagLocationReq;
import com.lanrotor.glocalme.mina.msg.FotaDiagLocationRsp;
import com.lanrotor.glocalme.mina.msg.FotaDiagNetworkReq;
import com.lanrotor.glocalme.mina.msg.FotaDiagNetworkRsp;
import com.lanrotor.glocalme.mina.msg.FotaDiagRsp;
import com.lanrotor.glocalme.mina.msg.G2AuthReq;
import com.lanrotor.glocalme.mina.msg.G2AuthRsp;
import com.lanrotor.glocalme.mina.msg.G2DeviceInfoReq;
import com.lanrotor.glocalme.mina.msg.G2DeviceInfoRsp;
import com.lanrotor.glocalme.mina.msg.G2LoginReq;
import com.lanrotor.glocalme.mina.msg.G2LoginRsp;
import com.lanrotor.glocalme.mina.msg.G2LogoutReq;
import com.lanrotor.glocalme.mina.msg.G2LogoutRsp;
import com.lanrotor.glocalme.mina.msg.G2Rsp;
import com.lanrotor.glocalme.mina.msg.ProtocolPackReq;
import com.lanrotor.stubs.device.HotspotStandIn;

import de.greenrobot.event.EventBus;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Issue 7: each request the app sends reaches the hotspot over ConnectManager and its reply is posted decoded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceLinkTest {

	private final HotspotStandIn device = new HotspotStandIn();
	/**
	 * EventBus deliveries and await share this list. An entry stays until await removes one of the
	 * matching type, so replies of other types build up and are printed in the timeout message.
	 */
	private final List<Object> replies = new ArrayList<Object>();
	private Application app;

	/**
	 * EventBus calls this on the main thread, which under Robolectric runs only when the test
	 * idles the main looper.
	 */
	public void onEventMainThread(G2Rsp rsp) {
		replies.add(rsp);
	}

	public void onEventMainThread(FotaDiagRsp rsp) {
		replies.add(rsp);
	}

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshEventBus();
		device.setCredentials("alice", "right-pwd");
		device.start();
		app = RuntimeEnvironment.getApplication();
		// Without this registration the onEventMainThread methods receive nothing; tearDown undoes
		// it.
		EventBus.getDefault().register(this);
		// ConnectManager is reached through get() as a shared instance, so each test sets the
		// Application on it again.
		ConnectManager.get().setApplication(app);
	}

	@After
	public void tearDown() {
		// Disconnecting before the device stops keeps the shared ConnectManager from carrying a
		// link into the next test.
		ConnectManager.get().disconnect();
		EventBus.getDefault().unregister(this);
		device.stop();
	}

	@Test
	public void g2AndFotaRequestsGetTheirReplies() throws Exception {
		joinHotspotWifi("9c:41:7c:00:00:01"); // not a G1P/G1S: G2 on 8012

		G2DeviceInfoRsp info = send(new G2DeviceInfoReq(), G2DeviceInfoRsp.class);
		assertEquals(device.getImei(), info.getDeviceIMEI());
		assertEquals(G2DeviceInfoRsp.LOGIN_STATUS_IDLE, info.getLoginStatus());
		assertNull(info.getAccountName());

		// The token from this reply is reused by both login requests and by the logout.
		G2AuthRsp auth = send(new G2AuthReq(null), G2AuthRsp.class);
		assertEquals(G2AuthRsp.STATUS_SUCCESS, auth.getStatus());
		String token = auth.getToken();
		assertNotNull(token);

		// With the wrong password the first reply is already the failure, carrying the password
		// error code.
		G2LoginRsp login = send(new G2LoginReq("alice", "wrong", token), G2LoginRsp.class);
		assertEquals(G2LoginRsp.STATUS_FAILURE, login.getStatus());
		assertEquals(G2LoginRsp.ERROR_CODE_PASSWD_ERR, login.getErrorCode());

		login = send(new G2LoginReq("alice", "right-pwd", token), G2LoginRsp.class);
		// A correct login is answered twice: first ACCEPTED, then a second G2LoginRsp with
		// SUCCESS, which the second await collects.
		assertEquals(G2LoginRsp.STATUS_ACCEPTED, login.getStatus());
		assertEquals(G2LoginRsp.STATUS_SUCCESS, await(G2LoginRsp.class).getStatus());

		info = send(new G2DeviceInfoReq(), G2DeviceInfoRsp.class);
		assertEquals(G2DeviceInfoRsp.LOGIN_STATUS_LOGGED, info.getLoginStatus());
		assertEquals("alice", info.getAccountName());
		// After the login the device reports the account name and a data state of 2.
		assertEquals(2, info.getDataState());

		G2LogoutRsp logout = send(new G2LogoutReq(token), G2LogoutRsp.class);
		assertEquals(G2LogoutRsp.STATUS_ACCEPTED, logout.getStatus());
		assertEquals(G2LogoutRsp.STATUS_SUCCESS, await(G2LogoutRsp.class).getStatus());

		// The link is closed here so that the next send connects again and sees the new BSSID
		// instead of reusing the G2 link.
		ConnectManager.get().disconnect();
		joinHotspotWifi("e8:39:35:00:00:01"); // G1P/G1S: FOTA on 8001
		FotaDiagNetworkRsp network = send(new FotaDiagNetworkReq(), FotaDiagNetworkRsp.class);
		// After reconnecting on the e8:39:35 BSSID, the manager no longer treats the device as G2.
		assertFalse(ConnectManager.get().isG2Device());
		assertNotNull(network.getCOPS());
		assertEquals("1,1", network.getCGREG());
		FotaDiagLocationRsp location = send(new FotaDiagLocationReq(), FotaDiagLocationRsp.class);
		assertEquals("460", location.getMCC());
	}

	/** A non-JSON frame is skipped; a G2 reply that comes in pieces is decoded once, whole (device.md slips 2-4). */
	@Test
	public void splitG2ReplyWaitsForTheRest() throws Exception {
		byte[] json = "{\"code\":2,\"version\":1,\"token\":\"t\",\"index\":0,\"data\":{\"localImei\":\"42\"}}"
				.getBytes("UTF-8");
		byte[] junk = "not json".getBytes("UTF-8");
		// The frame is a 4-byte length, 8 junk bytes, a 4-byte length, then the JSON, so
		// json.length + 16 bytes exactly; flip sets the limit there and the position back to 0.
		IoBuffer frame = IoBuffer.allocate(json.length + 16).putInt(junk.length).put(junk).putInt(json.length).put(json)
				.flip();
		FotaMessageDecoder decoder = new FotaMessageDecoder();
		ProtocolCodecSession session = new ProtocolCodecSession();
		// a stream transport, so the decoder keeps a partial frame until the rest arrives
		session.setTransportMetadata(new DefaultTransportMetadata("test", "stream", false, true,
				InetSocketAddress.class, SocketSessionConfig.class, IoBuffer.class));
		// Each cut is an end offset. 14 stops two bytes into the second length prefix (4 + 8 = 12,
		// plus 2), json.length + 14 stops two bytes before the end of the JSON, and json.length +
		// 16 is the whole frame.
		for (int cut : new int[] { 14, json.length + 14, json.length + 16 }) {
			// The slice runs from where the previous cut ended up to this cut. For example, the
			// first slice covers bytes 0 to 13 (14 bytes) and the second starts at 14; moving the
			// position afterwards lines up the next slice.
			IoBuffer part = frame.getSlice(frame.position(), cut - frame.position());
			frame.position(cut);
			decoder.decode(session, part, session.getDecoderOutput());
			// No message may come out until the last cut, which shows that the junk frame produced
			// nothing and the partial JSON was held back.
			assertEquals(cut == json.length + 16 ? 1 : 0, session.getDecoderOutputQueue().size());
		}
		// The frame with code 2 comes out as a G2DeviceInfoRsp, and its localImei field becomes
		// the device IMEI.
		assertEquals("42", ((G2DeviceInfoRsp) session.getDecoderOutputQueue().poll()).getDeviceIMEI());
	}

	/**
	 * Makes the shadowed WifiManager report a connection to this BSSID, with a DHCP gateway on
	 * loopback where the device is listening.
	 */
	private void joinHotspotWifi(String bssid) {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID(bssid);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007F; // 127.0.0.1, little-endian as formatIpAddress reads it
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	private <T> T send(ProtocolPackReq req, Class<T> replyType) throws InterruptedException {
		ConnectManager.get().sendMessage(req);
		return await(replyType);
	}

	/**
	 * Runs up to 500 rounds with a 20 ms sleep in each, about 10 s in all. Each round first idles
	 * the main looper so that pending EventBus deliveries reach replies.
	 */
	private <T> T await(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			for (Object o : replies) {
				if (type.isInstance(o)) {
					// The list is changed only just before returning, so the for-each loop never
					// continues after the removal.
					replies.remove(o);
					return type.cast(o);
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + type.getSimpleName() + " within 10 s; got " + replies);
	}
}
