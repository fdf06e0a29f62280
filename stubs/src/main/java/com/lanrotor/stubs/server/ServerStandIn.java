/*
 * Stand-in for the app's own server (RequestHelper's base address, and its update address at
 * {base}/upgrade) and for the outside services the app calls: the PayPal page (always unpaid), the
 * UnionPay order number ({base}/sim/gettn), the WeChat pay platform ({base}/bss, named by order
 * confirmation), the map look-up ({base}/maps/api/geocode/json?) and the flag images. An HTTP/1.1 server
 * on 127.0.0.1 answering in the formats the callers parse, with in-memory state seeded from
 * server-data.json beside this class. It writes HTTP itself because the JDK's HttpServer sends the
 * header as "Set-cookie", and the login callers look for exactly "Set-Cookie".
 * What an SMS gateway, a mailbox, a payment notice or the hotspot would tell the server, a run reads or
 * does through getSmsCode, getMail, activate, payOrder and useTraffic.
 */
package com.lanrotor.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ServerStandIn {

	private static final String OK = "h_successful";
	private static final String FAIL = "h_failure";
	private static final String NOT_LOGIN = "notlogin";
	/** Package states, numbered as the keys of the getmypackage reply. */
	private static final int SUBSCRIBED = 1, IN_USE = 2, EXPIRED = 3, CANCELLED = 6;
	private static final long DAY = 24L * 3600 * 1000;
	private static final long SMS_LIFE = 10 * 60 * 1000L;
	private static final long SMS_GAP = 60 * 1000L;
	private static final int FLOW_ROWS = 10;
	/** Requests of the app's own server (all under /m_) that need no session. */
	private static final List<String> PUBLIC = Arrays.asList("/m_user/dologin", "/m_user/dologout",
			"/m_user/doregister", "/m_user/sendactivationmail", "/m_user/smsverificationcode",
			"/m_user/forgetpassword", "/m_user/resetpassword", "/m_pdtsale/getSaleList",
			"/m_package/getallpackage", "/m_rate/getrate", "/m_package/findallcountrys",
			"/m_utils/loadallcountries");
	private static final List<String> DETAILS = Arrays.asList("firstname", "lastname", "callPhone",
			"identification", "address", "homecity", "zipcode", "province", "homecountry", "gender",
			"countryCode", "email");

	private final int wantedPort;
	private ServerSocket server;
	private final JSONObject data;
	private final Random random = new Random();
	private final SimpleDateFormat timeFormat = gmt("yyyy-MM-dd HH:mm:ss");
	private final SimpleDateFormat dayFormat = gmt("yyyy-MM-dd");
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Long> smsTimes = new HashMap<String, Long>();
	/** Last link mailed to each account, and the account each mailed token stands for. */
	private final Map<String, String> mailbox = new HashMap<String, String>();
	private final Map<String, String> mailTokens = new HashMap<String, String>();
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private final Map<String, Account> deviceOwners = new HashMap<String, Account>();
	private final Set<String> usedCards = new HashSet<String>();
	private int nextId = 1000;
	private String updateVersion, updateFile, updateFlag, updateDesc;

	/** Port 0 takes a free port. */
	public ServerStandIn(int port) throws IOException {
		wantedPort = port;
		InputStream in = ServerStandIn.class.getResourceAsStream("server-data.json");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n = in.read(buf); n > 0; n = in.read(buf)) {
			bytes.write(buf, 0, n);
		}
		in.close();
		data = JSON.parseObject(bytes.toString("UTF-8"));
		for (JSONObject a : list("accounts")) {
			Account account = addAccount(a.getString("registtype"), a.getString("countrycode"),
					a.getString("code"), a.getString("pwd"));
			account.active = true;
			account.suspended = a.getBooleanValue("suspended");
			account.balance = a.getDoubleValue("balance");
			account.info.put("firstname", a.getString("firstname"));
			account.info.put("lastname", a.getString("lastname"));
		}
	}

	public static void main(String[] args) throws Exception {
		ServerStandIn server = new ServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("server stand-in: " + server.getBaseUrl() + "  update: " + server.getUpdateUrl());
		Thread.sleep(Long.MAX_VALUE);
	}

	public void start() throws IOException {
		server = new ServerSocket(wantedPort, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						});
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "server-stand-in");
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() throws IOException {
		server.close();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	public String getUpdateUrl() {
		return getBaseUrl() + "/upgrade";
	}

	/** The SMS code last sent to a mobile number, e.g. ("86", "13800000000"). */
	public synchronized String getSmsCode(String countrycode, String mobile) {
		return smsCodes.get(key("call", countrycode, mobile));
	}

	/** The link last mailed to an address (activation or password reset). */
	public synchronized String getMail(String address) {
		return mailbox.get(key("mail", null, address));
	}

	/** Same as opening the activation link mailed to the address. */
	public synchronized boolean activate(String address) {
		Account a = accounts.get(key("mail", null, address));
		if (a == null || !mailTokens.values().remove(a.key)) {
			return false;
		}
		a.active = true;
		return true;
	}

	/**
	 * The update VersionCheck offers to an older app: file is "dir/name.apk" on the FTP server at
	 * 127.0.0.1; flag "00" is optional, anything else forced.
	 */
	public synchronized void setUpdate(String version, String file, String flag, String description) {
		updateVersion = version;
		updateFile = file;
		updateFlag = flag;
		updateDesc = description;
	}

	/**
	 * The payment notice for a confirmed order (uuid from orderconfirm): a top-up credits the amount
	 * and gift under the record type (101 Alipay, 102 PayPal, 103 UnionPay, 105 WeChat); a package or
	 * product is added to the buyer's packages.
	 */
	public synchronized boolean payOrder(String uuid, int recordType) {
		Order o = orders.remove(uuid);
		if (o == null) {
			return false;
		}
		if ("recharge".equals(o.type)) {
			double amount = o.item.getDoubleValue("rechargeamount") + o.item.getDoubleValue("handselmoney");
			o.user.balance += amount;
			record(o.user, amount, recordType);
		} else {
			double price = o.item.getDoubleValue("price");
			if (o.useBalance) {
				double part = Math.min(o.user.balance, price);
				o.user.balance -= part;
				record(o.user, part, 3);
			}
			addBought(o.user, o.item, "salesproduct".equals(o.type), price);
		}
		return true;
	}

	/**
	 * What the hotspot reports after the account used data in a country: an in-use (or else a
	 * subscribed, which then starts) package covering the country carries it; without one the
	 * balance pays at the country's rate. account is the e-mail or country code + mobile number.
	 */
	public synchronized void useTraffic(String account, String iso2, long bytes) {
		Account u = accounts.get(account.toLowerCase(Locale.US));
		long now = System.currentTimeMillis();
		Bought use = null;
		for (Bought b : u.bought) {
			if (use == null && b.covers(iso2) && b.status(now) == IN_USE) {
				use = b;
			}
		}
		for (Bought b : u.bought) {
			if (use == null && b.covers(iso2) && b.status(now) == SUBSCRIBED) {
				use = b;
				b.activation = now;
			}
		}
		Flow f = new Flow();
		f.time = now;
		f.iso2 = iso2;
		f.bytes = bytes;
		if (use != null) {
			if (!use.unlimited()) {
				use.remaining = Math.max(0, use.remaining - bytes);
			}
			f.itemid = use.itemid;
		} else {
			Double rate = rate(iso2);
			f.money = round(bytes / 1048576.0 * (rate == null ? data.getDoubleValue("otherRate") : rate));
			u.balance -= f.money;
			record(u, f.money, 2);
		}
		u.flows.add(0, f);
	}

	private void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] request = readLine(in).split(" ");
			if (request.length < 2) {
				return;
			}
			Map<String, String> headers = new HashMap<String, String>();
			for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
				int colon = line.indexOf(':');
				// A header that appears more than once keeps only its last value, although HTTP
				// allows a header to repeat.
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				socket.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("ISO-8859-1"));
			}
			// A request body is read only by its Content-Length. A chunked body, which HTTP/1.1
			// allows, is not read.
			String length = headers.get("content-length");
			byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
			new DataInputStream(in).readFully(body);
			Exchange x = new Exchange();
			String target = request[1];
			int q = target.indexOf('?');
			x.path = q < 0 ? target : target.substring(0, q);
			if (q >= 0) {
				parseForm(target.substring(q + 1), x.params);
			}
			String type = headers.get("content-type");
			if (type != null && type.contains("json")) {
				for (Map.Entry<String, Object> e : JSON.parseObject(new String(body, "UTF-8")).entrySet()) {
					x.params.put(e.getKey(), String.valueOf(e.getValue()));
				}
			} else {
				parseForm(new String(body, "UTF-8"), x.params);
			}
			synchronized (this) {
				x.session = sessionId(headers.get("cookie"));
				x.user = sessions.get(x.session);
				Object reply;
				try {
					reply = route(x);
				} catch (RuntimeException e) {
					e.printStackTrace();
					x.status = 500;
					reply = "error";
				}
				if (reply == null) {
					x.status = 404;
					reply = "not found";
				}
				if (reply instanceof byte[]) {
					x.body = (byte[]) reply;
				} else if (reply instanceof String) {
					x.body = ((String) reply).getBytes("UTF-8");
				} else {
					x.type = "application/json;charset=UTF-8";
					x.body = JSON.toJSONString(reply).getBytes("UTF-8");
				}
			}
			StringBuilder head = new StringBuilder("HTTP/1.1 " + x.status + (x.status == 200 ? " OK" : " Error"));
			head.append("\r\nContent-Type: ").append(x.type);
			head.append("\r\nContent-Length: ").append(x.body.length);
			// Each connection carries one request and says Connection: close, whereas HTTP/1.1
			// connections otherwise stay open for further requests by default.
			head.append("\r\nConnection: close\r\n");
			if (x.cookie != null) {
				head.append("Set-Cookie: ").append(x.cookie).append("\r\n");
			}
			OutputStream out = socket.getOutputStream();
			out.write(head.append("\r\n").toString().getBytes("ISO-8859-1"));
			out.write(x.body);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private Object route(Exchange x) throws IOException {
		String path = x.path;
		Account u = x.user;
		long now = System.currentTimeMillis();
		if (path.startsWith("/resources/") && path.endsWith(".png")) {
			x.type = "image/png";
			return flag(path);
		}
		if (path.endsWith("/gotoPayment") || path.endsWith("/gotopayment")) {
			return page(x, "PayPal", "The payment is not completed.");
		}
		if (path.startsWith("/m_") && u == null && !PUBLIC.contains(path)) {
			return NOT_LOGIN;
		}
		if (path.startsWith("/m_account/cancelPackage/")) {
			JSONObject r = new JSONObject();
			Bought b = bought(u, Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
			if (b == null || b.sale || b.status(now) != SUBSCRIBED) {
				r.put("status", "FAILURE");
			} else {
				b.cancelTime = now;
				u.balance += b.price;
				record(u, b.price, 6);
				r.put("status", "SUCCESS");
			}
			return r;
		}
		if (path.startsWith("/m_package/isBalancePayment/")) {
			Order o = orders.get(path.substring(path.lastIndexOf('/') + 1));
			JSONObject r = new JSONObject();
			r.put("status", o != null && o.user == u ? "success" : "failure");
			if (o != null && o.user == u) {
				o.useBalance = true;
			}
			return r;
		}
		String type = x.p("registtype");
		Account a;
		JSONObject r = new JSONObject();
		switch (path) {
		case "/m_user/dologin":
			a = accounts.get(key(type, x.p("countrycode"), x.p("code")));
			if (a == null) {
				return "CA0001";
			} else if (!a.pwd.equals(x.p("pwd"))) {
				return "CA0002";
			} else if (a.suspended) {
				return "CA0008";
			} else if (!a.active) {
				return "CA0012";
			}
			String session = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
			sessions.put(session, a);
			x.cookie = "JSESSIONID=" + session + "; Path=/";
			return OK;
		case "/m_user/dologout":
			sessions.remove(x.session);
			return OK;
		case "/m_user/smsverificationcode":
			if (isEmpty(x.p("call"))) {
				return FAIL;
			} else if (find("countries", "telprex", x.p("countrycode")) == null) {
				return "sms_unsupport";
			} else if ("1".equals(x.p("type")) && accounts.containsKey(key("call", x.p("countrycode"), x.p("call")))) {
				return "account_existed";
			}
			return sendSms(key("call", x.p("countrycode"), x.p("call"))) ? OK : "sms_limited";
		case "/m_user/doregister":
			if (isEmpty(x.p("code")) || isEmpty(x.p("pwd"))) {
				return FAIL;
			}
			a = accounts.get(key(type, x.p("countrycode"), x.p("code")));
			if ("mail".equals(type)) {
				if (a != null) {
					return a.active ? "account_existed" : "3";
				}
				mail(addAccount(type, null, x.p("code"), x.p("pwd")), "/user/activationsuccess");
				return OK;
			}
			if (a != null) {
				return "account_existed";
			}
			String smsError = checkSms(key(type, x.p("countrycode"), x.p("code")), x.p("smsverificationcode"));
			if (smsError != null) {
				return smsError;
			}
			addAccount(type, x.p("countrycode"), x.p("code"), x.p("pwd")).active = true;
			return OK;
		case "/m_user/sendactivationmail":
			a = accounts.get(key("mail", null, x.p("code")));
			if (a == null || a.active) {
				return FAIL;
			}
			mail(a, "/user/activationsuccess");
			return OK;
		case "/user/activationsuccess":
			a = accounts.get(mailTokens.remove(x.p("token")));
			if (a == null) {
				return page(x, "Activation", "This link is not valid.");
			}
			a.active = true;
			return page(x, "Activation", "Your account is activated.");
		case "/m_user/forgetpassword":
			a = accounts.get(key(type, x.p("countrycode"), x.p("code")));
			if (a == null) {
				return "account_inexistence";
			} else if (!a.active) {
				return "3";
			} else if ("mail".equals(type)) {
				mail(a, "/user/resetpwd");
				return OK;
			}
			return sendSms(a.key) ? OK : FAIL;
		case "/user/resetpwd":
			if (accounts.get(mailTokens.get(x.p("token"))) == null) {
				return page(x, "Reset password", "This link is not valid.");
			}
			return page(x, "Reset password", "<form action=\"/user/resetpwdsuccess\" method=\"get\">"
					+ "<input type=\"hidden\" name=\"token\" value=\"" + x.p("token") + "\"/>"
					+ "New password <input type=\"password\" name=\"pwd\"/> <input type=\"submit\" value=\"OK\"/></form>");
		case "/user/resetpwdsuccess":
			a = accounts.get(mailTokens.get(x.p("token")));
			if (a == null || isEmpty(x.p("pwd"))) {
				return page(x, "Reset password", "This link is not valid.");
			}
			mailTokens.remove(x.p("token"));
			a.pwd = x.p("pwd");
			return page(x, "Reset password", "Your password is changed.");
		case "/m_user/resetpassword":
			a = accounts.get(key("call", x.p("countrycode"), x.p("code")));
			if (a == null || isEmpty(x.p("pwd"))) {
				return FAIL;
			}
			smsError = checkSms(a.key, x.p("smsverificationcode"));
			if (smsError != null) {
				return smsError;
			}
			a.pwd = x.p("pwd");
			return OK;
		case "/m_user/updatepersonalinformation":
			u.info.put("firstname", x.p("firstname"));
			u.info.put("lastname", x.p("lastname"));
			u.info.put("identification", x.p("identification"));
			if (!isEmpty(x.p("callphone"))) {
				u.info.put("callPhone", x.p("callphone"));
				u.info.put("countryCode", x.p("countrycode"));
			}
			return OK;
		case "/m_user/loadusermessage":
			r = (JSONObject) u.info.clone();
			JSONObject home = find("countries", "iso2", u.info.getString("homecountry"));
			r.put("country", home == null ? "" : home.getString("country"));
			return r;
		case "/m_user/updatepersonaldetails":
			for (String field : DETAILS) {
				if (x.params.containsKey(field)) {
					u.info.put(field, x.p(field));
				}
			}
			return OK;
		case "/m_user/doupdatepassword":
			if (!u.pwd.equals(x.p("oldpwd"))) {
				return "2";
			} else if (isEmpty(x.p("pwd"))) {
				return "1";
			}
			u.pwd = x.p("pwd");
			return "0";
		case "/m_user/loaduseraccount":
			r.put("amount", round(u.balance));
			r.put("uid", u.uid);
			return r;
		case "/m_pdtsale/getMySaleList":
			// status 0 (Home): the current orders, the one in use first; 1 (my account): all
			JSONArray sales = new JSONArray();
			for (Bought b : u.bought) {
				int status = b.status(now);
				if (b.sale && (!"0".equals(x.p("status")) || status != EXPIRED)) {
					JSONObject o = new JSONObject();
					o.put("itemid", b.itemid);
					o.put("uptime", time(b.activation));
					o.put("failuretime", time(b.expiry()));
					o.put("ordertime", time(b.orderTime));
					o.put("ramainingTime", remainingTime(b, now));
					o.put("orderStatus", status == SUBSCRIBED ? "0" : status == IN_USE ? "1" : "2");
					o.put("salesProductDTO", b.product);
					sales.add(status == IN_USE ? 0 : sales.size(), o);
				}
			}
			return sales;
		case "/m_account/getmypackage":
			for (int status : new int[] { SUBSCRIBED, IN_USE, EXPIRED, CANCELLED }) {
				r.put(String.valueOf(status), new JSONArray());
			}
			for (Bought b : u.bought) {
				if (!b.sale) {
					r.getJSONArray(String.valueOf(b.status(now))).add(packageItem(b, now));
				}
			}
			return r;
		case "/m_account/getinusepackage":
			for (Bought b : u.bought) {
				if (!b.sale && b.covers(x.p("iso2")) && b.status(now) == IN_USE) {
					JSONArray inUse = new JSONArray();
					inUse.add(packageItem(b, now));
					return inUse;
				}
			}
			// no package: what the balance buys at the country's rate
			Double rate = rate(x.p("iso2"));
			return String.format(Locale.US, "%.2fMB", rate == null ? 0 : u.balance / rate);
		case "/m_pdtsale/getSaleList":
			r.put("data", data.getJSONArray("products"));
			return r;
		case "/m_package/getallpackage":
			JSONArray packages = new JSONArray();
			for (JSONObject p : list("packages")) {
				if (x.p("iso2") == null || p.getJSONArray("iso2List").contains(x.p("iso2"))) {
					packages.add(withCountries(p));
				}
			}
			return packages;
		case "/m_rate/getrate":
			if (x.p("iso2") == null) {
				JSONArray rates = new JSONArray();
				for (JSONObject c : list("countries")) {
					if (c.containsKey("price")) {
						JSONObject o = new JSONObject();
						o.put("name", c.get("country"));
						o.put("code", c.get("iso2"));
						o.put("price", c.get("price"));
						o.put("continent", c.get("continent"));
						rates.add(o);
					}
				}
				return rates;
			}
			r.put("price", rate(x.p("iso2")));
			return r;
		case "/m_package/findallcountrys":
			return data.getJSONArray("countries");
		case "/m_utils/loadallcountries":
			JSONArray covered = new JSONArray();
			for (JSONObject c : list("countries")) {
				if (c.containsKey("price")) {
					covered.add(c);
				}
			}
			return covered;
		case "/m_account/showpackagehistory":
			List<Flow> used = new ArrayList<Flow>();
			for (Flow f : u.flows) {
				if (String.valueOf(f.itemid).equals(x.p("packageAccountid"))) {
					used.add(f);
				}
			}
			JSONArray history = new JSONArray();
			for (Flow f : slice(used, x.p("currpage"), FLOW_ROWS)) {
				JSONObject o = new JSONObject();
				o.put("logindatetime", time(f.time));
				o.put("logoutdatetime", time(f.time));
				o.put("flowSize", f.bytes);
				o.put("online", 0);
				o.put("money", f.money);
				history.add(o);
			}
			r.put("totalpages", pages(used.size(), FLOW_ROWS));
			r.put("result", history);
			return r;
		case "/m_account/bindTerminal":
			String imei = x.p("imei");
			JSONObject device = find("devices", "imei", imei);
			if (device == null) {
				return "tml003";
			} else if (!device.getString("password").equals(x.p("password"))) {
				return "tml004";
			} else if (device.getBooleanValue("locked")) {
				return "tml009";
			}
			Account owner = deviceOwners.get(imei);
			if (owner == u) {
				return "tml008";
			} else if ("1".equals(x.p("flag")) && owner != null) {
				return "tml007";
			} else if ("1".equals(x.p("flag")) && u.imei != null) {
				return "tml006";
			}
			if (owner != null) {
				owner.imei = null;
			}
			deviceOwners.remove(u.imei);
			u.imei = imei;
			deviceOwners.put(imei, u);
			return OK;
		case "/m_topup/getaccountdetails":
			int rows = x.p("rows") == null ? 20 : Integer.parseInt(x.p("rows"));
			r.put("amount", round(u.balance));
			r.put("totalpages", pages(u.records.size(), rows));
			r.put("useraccountdetailslist", slice(u.records, x.p("currpage"), rows));
			return r;
		case "/m_account/getflowhistory":
			List<Flow> inRange = new ArrayList<Flow>();
			double cost = 0;
			long bytes = 0;
			for (Flow f : u.flows) {
				String day = dayFormat.format(new Date(f.time));
				if (day.compareTo(x.p("startDate")) >= 0 && day.compareTo(x.p("endDate")) <= 0) {
					inRange.add(f);
					cost += f.money;
					bytes += f.bytes;
				}
			}
			if (inRange.isEmpty()) {
				return "";
			}
			JSONArray flows = new JSONArray();
			for (Flow f : slice(inRange, x.p("currpage"), FLOW_ROWS)) {
				JSONObject o = new JSONObject();
				JSONObject c = find("countries", "iso2", f.iso2);
				o.put("logindatetime", time(f.time));
				o.put("logoutdatetime", time(f.time));
				o.put("visitcountryStr", c == null ? f.iso2 : c.getString("country"));
				o.put("flowSizeStr", String.format(Locale.US, "%.2f", f.bytes / 1024.0));
				o.put("moneyStr", String.format(Locale.US, "\u00a5%.2f", f.money));
				flows.add(o);
			}
			r.put("result", flows);
			r.put("string1", String.format(Locale.US, "%.2f", cost));
			r.put("string2", String.format(Locale.US, "%.2fKB", bytes / 1024.0));
			r.put("totalpages", pages(inRange.size(), FLOW_ROWS));
			return r;
		case "/m_topup/pretopup":
			r.put("balance", round(u.balance));
			r.put("currency", data.get("currency"));
			r.put("rechargecfg", data.getJSONArray("recharges"));
			return r;
		case "/m_topup/gettopuplimits":
			// 001 the profile lacks a name, 003 the balance is at the limit, 002 go on
			if (isEmpty(u.info.getString("firstname")) || isEmpty(u.info.getString("lastname"))) {
				return "001";
			}
			return u.balance >= data.getDoubleValue("balanceLimit") ? "003" : "002";
		case "/m_package/orderconfirm":
			return order(u, "package", find("packages", "packageid", x.p("id")));
		case "/m_pdtsale/orderconfirm":
			return order(u, "salesproduct", find("products", "itemid", x.p("productid")));
		case "/m_topup/orderconfirm":
			return order(u, "recharge", find("recharges", "itemid", x.p("id")));
		case "/m_package/balancepayment":
			return payByBalance(u, find("packages", "packageid", x.p("packageId")), false);
		case "/m_pdtsale/balancepayment":
			return payByBalance(u, find("products", "itemid", x.p("productid")), true);
		case "/m_topup/topupcard":
			// RechargeCardPage: 001 credited, 002 no such card, 003 card already used
			JSONObject card = find("cards", "number", x.p("vouchernumber"));
			if (card == null) {
				return "002";
			} else if (!usedCards.add(card.getString("number"))) {
				return "003";
			}
			u.balance += card.getDoubleValue("amount");
			record(u, card.getDoubleValue("amount"), 4);
			return "001";
		case "/upgrade/VersionCheck":
			if (updateVersion == null || !newer(updateVersion, x.p("VER"))) {
				return "VER=0";
			}
			return "VER=" + updateVersion + "&FTP=127.0.0.1/" + updateFile + "&UDP=" + updateFlag;
		case "/upgrade/VersionDescribe":
			return "DESC=" + updateDesc;
		case "/sim/gettn":
			return String.valueOf(now) + (nextId++);
		case "/bss/weixin/unifiedOrder":
			if (!orders.containsKey(x.p("out_trade_no"))) {
				r.put("resultCode", "0001");
				return r;
			}
			JSONObject pay = new JSONObject();
			pay.put("appid", "wx0000000000000000");
			pay.put("partnerid", "1000000000");
			pay.put("prepayid", "wx" + x.p("out_trade_no"));
			pay.put("package", "Sign=WXPay");
			pay.put("noncestr", Long.toHexString(random.nextLong()));
			pay.put("timestamp", String.valueOf(now / 1000));
			// The sign is the hex String.hashCode of the fields above serialized as JSON. It is
			// not a WeChat Pay signature over them.
			pay.put("sign", Integer.toHexString(pay.toJSONString().hashCode()));
			r.put("resultCode", "0000");
			r.put("data", pay);
			return r;
		case "/maps/api/geocode/json":
			// Only latlng is read, and the first area box that contains the point gives a single
			// result holding just a country component. Google's Geocoding API answers a reverse
			// look-up with several results, each carrying a formatted address, geometry and more
			// address components.
			String[] point = x.p("latlng").split(",");
			double lat = Double.parseDouble(point[0]);
			double lng = Double.parseDouble(point[1]);
			JSONArray results = new JSONArray();
			for (JSONObject area : list("areas")) {
				JSONArray box = area.getJSONArray("box");
				if (results.isEmpty() && lat >= box.getDoubleValue(0) && lat <= box.getDoubleValue(1)
						&& lng >= box.getDoubleValue(2) && lng <= box.getDoubleValue(3)) {
					JSONObject part = new JSONObject();
					part.put("long_name", find("countries", "iso2", area.getString("iso2")).get("country"));
					part.put("short_name", area.getString("iso2"));
					part.put("types", Arrays.asList("country", "political"));
					JSONObject result = new JSONObject();
					result.put("address_components", Arrays.asList(part));
					results.add(result);
				}
			}
			r.put("results", results);
			r.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
			return r;
		default:
			return null;
		}
	}

	private JSONObject order(Account u, String type, JSONObject item) {
		if (item == null) {
			return null;
		}
		Order o = new Order();
		o.user = u;
		o.type = type;
		o.item = item;
		String uuid = UUID.randomUUID().toString().replace("-", "");
		orders.put(uuid, o);
		JSONObject r = new JSONObject();
		r.put("payment_address", getBaseUrl() + "/bss");
		r.put("uuid", uuid);
		r.put("invoice", uuid);
		r.put("currency", data.get("currency"));
		r.put("amountStr", round(u.balance));
		JSONObject price = new JSONObject();
		price.put("amount", item.get("recharge".equals(type) ? "rechargeamount" : "price"));
		r.put("rechargeDTO", price);
		if ("recharge".equals(type)) {
			JSONObject gift = new JSONObject();
			gift.put("handselmoney", item.get("handselmoney"));
			r.put("rechargecfgDTO", gift);
		}
		return r;
	}

	private JSONObject payByBalance(Account u, JSONObject item, boolean sale) {
		JSONObject r = new JSONObject();
		if (item == null || u.balance < item.getDoubleValue("price")) {
			r.put("status", "failure");
			return r;
		}
		u.balance -= item.getDoubleValue("price");
		record(u, item.getDoubleValue("price"), 3);
		addBought(u, item, sale, item.getDoubleValue("price"));
		r.put("status", "success");
		return r;
	}

	private JSONObject packageItem(Bought b, long now) {
		JSONObject up = new JSONObject();
		up.put("itemid", b.itemid);
		up.put("surplusflowbyte", b.remaining);
		up.put("expiretimestr", time(b.expiry()));
		up.put("inidatetimestr", time(b.orderTime));
		up.put("activationtimestr", time(b.activation));
		up.put("iniamount", String.format(Locale.US, "%.2f", b.price));
		up.put("cancelTime", b.cancelTime == 0 ? "null" : (Object) b.cancelTime);
		JSONObject o = new JSONObject();
		o.put("ramainingTraffic", String.format(Locale.US, "%.2f", b.remaining / 1048576.0));
		o.put("ramainingTime", remainingTime(b, now));
		o.put("cancelable", b.status(now) == SUBSCRIBED);
		o.put("userpackageDTO", up);
		o.put("packageDTO", withCountries(b.product));
		return o;
	}

	private JSONObject withCountries(JSONObject p) {
		JSONObject o = (JSONObject) p.clone();
		List<String> names = new ArrayList<String>();
		for (Object iso2 : p.getJSONArray("iso2List")) {
			names.add(find("countries", "iso2", (String) iso2).getString("country"));
		}
		o.put("countryList", names);
		return o;
	}

	private String remainingTime(Bought b, long now) {
		if (b.status(now) != IN_USE) {
			return "";
		}
		long left = b.expiry() - now;
		return left / DAY + " days " + left % DAY / 3600000 + " hours";
	}

	private Account addAccount(String type, String countrycode, String code, String pwd) {
		Account a = new Account();
		a.key = key(type, countrycode, code);
		a.pwd = pwd;
		a.uid = String.valueOf(nextId++);
		a.info.put("code", code);
		if ("mail".equals(type)) {
			a.info.put("email", code);
		} else {
			a.info.put("callPhone", code);
			a.info.put("countryCode", countrycode);
		}
		accounts.put(a.key, a);
		return a;
	}

	private void addBought(Account u, JSONObject item, boolean sale, double price) {
		Bought b = new Bought();
		b.itemid = nextId++;
		b.sale = sale;
		b.product = item;
		b.price = price;
		b.orderTime = System.currentTimeMillis();
		b.remaining = sale ? Long.parseLong(item.getString("limitflowlist").split(",")[0]) : item.getLongValue("flowbytes");
		u.bought.add(b);
	}

	private Bought bought(Account u, int itemid) {
		for (Bought b : u.bought) {
			if (b.itemid == itemid) {
				return b;
			}
		}
		return null;
	}

	private void record(Account u, double amount, int type) {
		JSONObject r = new JSONObject();
		r.put("date", time(System.currentTimeMillis()));
		r.put("amount", round(amount));
		r.put("type", type);
		u.records.add(0, r);
	}

	private boolean sendSms(String phone) {
		long now = System.currentTimeMillis();
		Long last = smsTimes.get(phone);
		if (last != null && now - last < SMS_GAP) {
			return false;
		}
		smsCodes.put(phone, String.format(Locale.US, "%06d", random.nextInt(1000000)));
		smsTimes.put(phone, now);
		return true;
	}

	private String checkSms(String phone, String given) {
		String code = smsCodes.get(phone);
		if (code == null || !code.equals(given)) {
			return "sms_verify_error";
		} else if (System.currentTimeMillis() - smsTimes.get(phone) > SMS_LIFE) {
			return "expire_verification_code";
		}
		smsCodes.remove(phone);
		return null;
	}

	private void mail(Account a, String page) {
		String token = UUID.randomUUID().toString().replace("-", "");
		mailTokens.put(token, a.key);
		mailbox.put(a.key, getBaseUrl() + page + "?token=" + token);
	}

	private Double rate(String iso2) {
		if ("!CN".equals(iso2)) {
			return data.getDouble("otherRate");
		}
		JSONObject c = find("countries", "iso2", iso2);
		return c == null ? null : c.getDouble("price");
	}

	private List<JSONObject> list(String name) {
		return data.getJSONArray(name).toJavaList(JSONObject.class);
	}

	private JSONObject find(String name, String field, String value) {
		for (JSONObject o : list(name)) {
			if (String.valueOf(o.get(field)).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private String page(Exchange x, String title, String body) {
		x.type = "text/html;charset=UTF-8";
		return "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + body
				+ "</p></body></html>";
	}

	private static byte[] flag(String name) throws IOException {
		// Every flag is a plain 50×50 square in one colour, taken from the low 24 bits of the
		// path's hash code, rather than the country's flag.
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 50; y++) {
			for (int x = 0; x < 50; x++) {
				image.setRGB(x, y, name.hashCode() & 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private String time(long millis) {
		return millis == 0 ? "" : timeFormat.format(new Date(millis));
	}

	private static <T> List<T> slice(List<T> all, String currpage, int rows) {
		int from = Math.min(all.size(), ((currpage == null ? 1 : Integer.parseInt(currpage)) - 1) * rows);
		return all.subList(from, Math.min(all.size(), from + rows));
	}

	private static int pages(int count, int rows) {
		return Math.max(1, (count + rows - 1) / rows);
	}

	/** Accounts are keyed by the lower-cased e-mail, or by country code + mobile number. */
	private static String key(String type, String countrycode, String code) {
		if (code == null) {
			return null;
		}
		return "mail".equals(type) ? code.toLowerCase(Locale.US) : (countrycode == null ? "" : countrycode) + code;
	}

	private static boolean newer(String offered, String current) {
		String[] a = offered.split("\\D+");
		String[] b = current == null ? new String[0] : current.split("\\D+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && a[i].length() > 0 ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].length() > 0 ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static SimpleDateFormat gmt(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f;
	}

	private static String sessionId(String cookies) {
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				if (c.trim().startsWith("JSESSIONID=")) {
					return c.trim().substring("JSESSIONID=".length());
				}
			}
		}
		return null;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static class Exchange {
		String path;
		String session;
		Map<String, String> params = new HashMap<String, String>();
		Account user;
		int status = 200;
		String type = "text/plain;charset=UTF-8";
		String cookie;
		byte[] body;

		String p(String name) {
			return params.get(name);
		}
	}

	private static class Account {
		String key;
		String pwd;
		String uid;
		boolean active;
		boolean suspended;
		double balance;
		String imei;
		/** Personal details under the keys loadusermessage answers with. */
		JSONObject info = new JSONObject();
		List<JSONObject> records = new ArrayList<JSONObject>();
		List<Bought> bought = new ArrayList<Bought>();
		List<Flow> flows = new ArrayList<Flow>();
	}

	/** A package (getmypackage) or telecom product order (getMySaleList) of an account. */
	private static class Bought {
		int itemid;
		boolean sale;
		JSONObject product;
		double price;
		long orderTime;
		long activation;
		long cancelTime;
		long remaining;

		int status(long now) {
			if (cancelTime > 0) {
				return CANCELLED;
			} else if (activation == 0) {
				return SUBSCRIBED;
			}
			return now >= expiry() || (!unlimited() && remaining <= 0) ? EXPIRED : IN_USE;
		}

		long expiry() {
			return activation == 0 ? 0 : activation + product.getIntValue(sale ? "validate" : "periodofvalidity") * DAY;
		}

		boolean unlimited() {
			return sale && product.getIntValue("discounttype") == 2;
		}

		boolean covers(String iso2) {
			if (!sale) {
				return product.getJSONArray("iso2List").contains(iso2);
			}
			String country = product.getString("country");
			boolean listed = Arrays.asList(country.split(",")).contains(iso2);
			return "ALL".equalsIgnoreCase(country) || ("1".equals(product.getString("countryselecttype")) ? !listed : listed);
		}
	}

	private static class Flow {
		long time;
		String iso2;
		long bytes;
		double money;
		int itemid;
	}

	private static class Order {
		Account user;
		String type;
		JSONObject item;
		boolean useBalance;
	}
}
