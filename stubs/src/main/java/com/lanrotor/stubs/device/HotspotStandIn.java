/*
 * Stand-in for the portable hotspot's management link (the device the app reaches over its Wi-Fi):
 * a TCP server on 127.0.0.1 answering, in the app's own frame format (mina/FotaMessageEncoder and
 * FotaMessageDecoder), the G2 JSON requests on port 8012 and the FOTA binary requests on port 8001.
 * It keeps the device state the answers depend on; a G2 login changes the next device-info answer.
 */
package com.lanrotor.stubs.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HotspotStandIn {

	public static final int G2_PORT = 8012;
	public static final int FOTA_PORT = 8001;

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset ASCII = Charset.forName("US-ASCII");

	private final int g2Port;
	private final int fotaPort;
	private ServerSocket g2Server;
	private ServerSocket fotaServer;
	private final List<Socket> clients = new ArrayList<Socket>();

	// device state
	private String imei = "860000000000017";
	/**
	 * Battery, signal level and connected-client count keep these values for the whole run,
	 * because nothing in this class changes them; a real hotspot reports its current readings.
	 */
	private int battery = 80;
	private int signalLevel = 3;
	private String countryIso = "cn";
	private String mcc = "460";
	private String mnc = "01";
	private String systemVersion = "2.0.1";
	private int connectedNum = 1;
	private String validAccount = "tester";
	private String validPassword = "secret";
	private int loginStatus = 0; // 0 idle, 2 logged in
	private String accountName;
	private String token;

	/** Port 0 takes a free port, a negative port leaves that side closed. */
	public HotspotStandIn(int g2Port, int fotaPort) {
		this.g2Port = g2Port;
		this.fotaPort = fotaPort;
	}

	public HotspotStandIn() {
		this(G2_PORT, FOTA_PORT);
	}

	/** The account and password a G2 login must carry to succeed. */
	public synchronized void setCredentials(String account, String password) {
		validAccount = account;
		validPassword = password;
	}

	public synchronized String getImei() {
		return imei;
	}

	/** The account the device is logged in with, null when idle. */
	public synchronized String getAccountName() {
		return accountName;
	}

	public int getG2Port() {
		return g2Server == null ? -1 : g2Server.getLocalPort();
	}

	public int getFotaPort() {
		return fotaServer == null ? -1 : fotaServer.getLocalPort();
	}

	public void start() throws IOException {
		if (g2Port >= 0) {
			g2Server = listen(g2Port, true);
		}
		if (fotaPort >= 0) {
			fotaServer = listen(fotaPort, false);
		}
	}

	public void stop() {
		closeQuietly(g2Server);
		closeQuietly(fotaServer);
		synchronized (clients) {
			for (Socket s : clients) {
				closeQuietly(s);
			}
			clients.clear();
		}
	}

	private ServerSocket listen(int port, final boolean g2) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						synchronized (clients) {
							clients.add(s);
						}
						Thread c = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(s, g2);
							}
						}, "hotspot-client");
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "hotspot-" + port);
		t.setDaemon(true);
		t.start();
		return server;
	}

	private void serve(Socket s, boolean g2) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				int len = in.readInt();
				if (g2) {
					// G2: length counts the JSON body only
					byte[] body = new byte[len];
					in.readFully(body);
					onG2(JSON.parseObject(new String(body, UTF8)), out);
				} else {
					// FOTA: length counts the whole frame, the trailer repeats it; the requests
					// answered here carry nothing after the command
					int cmd = in.readInt();
					in.readFully(new byte[len - 8]);
					onFota(cmd, out);
				}
			}
		} catch (IOException e) {
			// peer closed
		} finally {
			closeQuietly(s);
			synchronized (clients) {
				clients.remove(s);
			}
		}
	}

	// ---- G2 (8012) ----

	private void onG2(JSONObject req, OutputStream out) throws IOException {
		int code = req.getIntValue("code");
		String reqToken = req.getString("token");
		String dataStr = req.getString("data");
		JSONObject data = dataStr == null ? new JSONObject() : JSON.parseObject(dataStr);
		JSONObject rsp = new JSONObject();
		synchronized (this) {
			switch (code) {
			case 1:
				rsp.put("loginStatus", loginStatus);
				rsp.put("defaultAccount", false);
				rsp.put("accountName", accountName);
				rsp.put("batteryLevel", battery);
				rsp.put("systemVersion", systemVersion);
				rsp.put("signalLevel", signalLevel);
				rsp.put("dataState", loginStatus == 2 ? 2 : 0);
				rsp.put("networkCountryIso", countryIso);
				rsp.put("localImei", imei);
				break;
			case 3: {
				String wanted = data.getString("deviceImei");
				if (wanted != null && !wanted.equals(imei)) {
					rsp.put("status", 1); // rejected: another device's code
				} else {
					token = UUID.randomUUID().toString();
					rsp.put("status", 2);
					rsp.put("token", token);
				}
				break;
			}
			case 5: {
				String user = data.getString("accountName");
				if (token == null || !token.equals(reqToken)) {
					fail(rsp, 13);
				} else if (!validAccount.equals(user)) {
					fail(rsp, 1);
				} else if (!validPassword.equals(data.getString("password"))) {
					fail(rsp, 2);
				} else {
					writeG2(out, code + 1, reqToken, status(1));
					loginStatus = 2;
					accountName = user;
					rsp.put("status", 2);
				}
				break;
			}
			case 7:
				if (token == null || !token.equals(reqToken)) {
					fail(rsp, 13);
				} else {
					writeG2(out, code + 1, reqToken, status(1));
					loginStatus = 0;
					accountName = null;
					rsp.put("status", 2);
				}
				break;
			default:
				return; // unknown request: no answer
			}
		}
		writeG2(out, code + 1, reqToken, rsp);
	}

	private static JSONObject status(int status) {
		JSONObject o = new JSONObject();
		o.put("status", status);
		return o;
	}

	private static void fail(JSONObject rsp, int errorCode) {
		rsp.put("status", 3);
		rsp.put("errorCode", errorCode);
	}

	private static void writeG2(OutputStream out, int code, String token, JSONObject data) throws IOException {
		JSONObject env = new JSONObject();
		env.put("code", code);
		env.put("version", 1);
		env.put("token", token);
		env.put("index", 0);
		env.put("data", data);
		byte[] body = env.toJSONString().getBytes(UTF8);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(frame);
		d.writeInt(body.length);
		d.write(body);
		send(out, frame.toByteArray());
	}

	// ---- FOTA (8001) ----

	private synchronized void onFota(int cmd, OutputStream out) throws IOException {
		switch (cmd) {
		case 21005:
			writeDiag(out, 4001, "LAC=2513;Cell_ID=40961;MCC=" + mcc + ";MNC=" + mnc);
			break;
		case 21006:
			writeDiag(out, 4003, "CPIN=READY;SIMTYPE=USIM;SW_ID=HS01;SWV=" + systemVersion + ";HWV=1.0;HMV=1.0");
			break;
		case 21007:
			writeDiag(out, 4005, "PPPCONNECT=1;SOCKET=1;LOGIN=" + (loginStatus == 2 ? 1 : 0));
			break;
		case 21008:
			writeDiag(out, 4007, "CSQ=" + (signalLevel * 6 + 1) + ";COPS=" + mcc + mnc + ";CGREG=1,1;SYSMOD=5");
			break;
		case 21504:
			writeDiag(out, 4504, imei);
			break;
		case 90006:
			writeValue(out, 90007, battery);
			break;
		case 90008:
			writeValue(out, 90009, connectedNum);
			break;
		default:
			break; // an unknown code would desync the app's decoder: no answer
		}
	}

	/** len, cmd, one int in the status slot, len. */
	private static void writeValue(OutputStream out, int cmd, int value) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(frame);
		f.writeInt(16);
		f.writeInt(cmd);
		f.writeInt(value);
		f.writeInt(16);
		send(out, frame.toByteArray());
	}

	private static void writeDiag(OutputStream out, int item, String text) throws IOException {
		byte[] t = text.getBytes(ASCII);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(frame);
		int len = 24 + t.length;
		f.writeInt(len);
		f.writeInt(21004);
		f.writeLong(System.currentTimeMillis());
		f.writeInt(item);
		f.write(t);
		f.writeInt(len);
		send(out, frame.toByteArray());
	}

	private static void send(OutputStream out, byte[] frame) throws IOException {
		synchronized (out) {
			out.write(frame); // one write per frame
			out.flush();
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// ignore
		}
	}

	public static void main(String[] args) throws Exception {
		HotspotStandIn device = new HotspotStandIn();
		if (args.length == 2) {
			device.setCredentials(args[0], args[1]);
		}
		device.start();
		System.out.println("hotspot stand-in on 127.0.0.1:" + device.getG2Port() + " (G2) and :"
				+ device.getFotaPort() + " (FOTA), IMEI " + device.getImei());
		Thread.currentThread().join();
	}
}
