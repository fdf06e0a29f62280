/*
 * Starts ServerStandIn on a port it picks and points RequestHelper at its base URL. It then runs
 * three requests in order through one cookie store: a login, an account read that sees the
 * balance, and the same read after HttpClientUtil.clearCookie, which must come back as not logged
 * in. tearDown clears the cookies again before stopping the server, so no session reaches the next
 * test.
 */
package com.lanrotor.glocalme.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.lanrotor.glocalme.AppTestSupport.Reply;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.stubs.server.ServerStandIn;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session cookie of a login carries the account's requests until the cookie store is cleared. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	private ServerStandIn server;

	@Before
	public void startServer() throws Exception {
		server = new ServerStandIn(0);
		server.start();
		// This must run before any RequestHelper call, so that every request in the test goes to
		// this server.
		RequestHelper.setBaseServerIP(server.getBaseUrl());
	}

	@After
	public void stopServer() throws Exception {
		HttpClientUtil.clearCookie();
		server.stop();
	}

	@Test
	public void loginSessionReadsTheBalanceUntilTheCookieIsCleared() throws Exception {
		Reply login = new Reply();
		RequestHelper.login("13800000000", "123456", "call", "86", login);
		assertEquals("h_successful", login.await());
		// This starts false and becomes true if any header matches; |= keeps it true once a match
		// is found.
		boolean cookieHeader = false;
		for (Header h : login.headers) {
			// the login pages store the header named exactly so
			cookieHeader |= h.getName().equals("Set-Cookie") && h.getValue().startsWith("JSESSIONID=");
		}
		assertTrue(cookieHeader);

		Reply account = new Reply();
		RequestHelper.getMyAccount(account);
		// A delta of 0.001 is needed because the amount is read back as a double.
		assertEquals(100.0, new JSONObject(account.await()).getDouble("amount"), 0.001);

		HttpClientUtil.clearCookie();
		Reply noSession = new Reply();
		RequestHelper.getMyAccount(noSession);
		// With the cookie gone, the same request must produce a reply that
		// UApplication.isNoLoginStatus classifies as not logged in.
		assertTrue(UApplication.isNoLoginStatus(RuntimeEnvironment.getApplication(), noSession.await(), false));
	}
}
