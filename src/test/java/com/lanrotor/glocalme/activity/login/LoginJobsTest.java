/*
 * Drives the login page under Robolectric against a test server that is started before each test
 * and stopped after it. Each test checks what a login path leaves behind: saved preferences, the
 * session cookie, started intents, tips, and whether the page finishes. Tests open the page with
 * openLogin, fill fields with type and read them back with text. logIn and assertTip press the
 * button and then poll, because the server's answer arrives asynchronously. Checks made right
 * after a click that need no server reply read the state at once, with no wait.
 */
package com.lanrotor.glocalme.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.activity.common.CountryListPage;
import com.lanrotor.glocalme.activity.mydevice.MyDevicePage;
import com.lanrotor.glocalme.activity.register.EmailActivatePage;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.CountryRateItem;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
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

/** Jobs 3 and 4: log in by mobile number or e-mail; an unactivated e-mail account re-sends its activation mail. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/**
	 * A new instance for each test; tearDown stops it whether the test passed or failed.
	 */
	private ServerStandIn server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		// Robolectric's application, through which every SharedPreferencesUtils read and write
		// below goes.
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.stopServer(server);
	}

	/** Job 3: mobile login with a country from the list and a remembered password, then e-mail login without. */
	@Test
	public void logInByMobileAndByEmail() throws Exception {
		// With an empty intent, the page picks its tab and fields from whatever the preferences
		// already hold.
		Activity login = openLogin(new Intent());
		login.findViewById(R.id.tv_tab_mobile).performClick();
		login.findViewById(R.id.tv_country_region).performClick();
		// Taking the intent off the queue lets it serve twice: to open the list page, and as the
		// request matched in receiveResult below.
		Intent request = shadowOf(app).getNextStartedActivity();
		Activity countries = AppTestSupport.open(request);
		assertTrue(countries instanceof CountryListPage);
		// pick waits for the list to load, then taps the entry, which finishes the list page with
		// a result.
		pick(countries, "China");
		// Robolectric does not pass results between activities by itself. The list page's result
		// code and intent are handed to the login page by hand, together with the original
		// request.
		shadowOf(login).receiveResult(request, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		assertEquals("China", text(login, R.id.tv_country_region));
		// The dialling code is shown with a plus sign, but it is stored without one, as the "86"
		// preference check below shows.
		assertEquals("+86", text(login, R.id.tv_country_no));
		type(login, R.id.et_mobile_no, AppTestSupport.MOBILE);
		type(login, R.id.et_password, AppTestSupport.PASSWORD);
		((CheckBox) login.findViewById(R.id.cbox_save_password)).setChecked(true);
		// Returns once the page is finishing, which the test takes as the server's acceptance.
		logIn(login);
		assertTrue(SharedPreferencesUtils.getBoolean(app, "islogin"));
		// The session cookie from the login reply is kept as one string led by the session id's
		// name.
		assertTrue(SharedPreferencesUtils.getString(app, "COOKIES_STRING").startsWith("JSESSIONID="));
		assertEquals("86", SharedPreferencesUtils.getString(app, "country_code_moblie"));
		assertTrue(SharedPreferencesUtils.getBoolean(app, "HIDE_SAVE_TRAFFIC_TIPS")); // first login: the home banner

		// next time: the mobile tab, number, country and password are filled in
		SharedPreferencesUtils.putBoolean(app, "HIDE_SAVE_TRAFFIC_TIPS", false); // the user closed the banner
		// A second page, opened on the same preferences, must restore the mobile tab, the number,
		// the country and the remembered password.
		login = openLogin(new Intent());
		assertEquals(AppTestSupport.MOBILE, text(login, R.id.et_mobile_no));
		assertEquals(AppTestSupport.PASSWORD, text(login, R.id.et_password));
		assertEquals("+86", text(login, R.id.tv_country_no));
		assertTrue(((CheckBox) login.findViewById(R.id.cbox_save_password)).isChecked());

		// by e-mail, not remembering the password
		login.findViewById(R.id.tv_switch_tab).performClick();
		type(login, R.id.et_email, "tester@example.com");
		type(login, R.id.et_email_password, AppTestSupport.PASSWORD);
		((CheckBox) login.findViewById(R.id.cbox_save_password)).setChecked(false);
		logIn(login);
		// The e-mail login clears the flag that marks the last login as a mobile one.
		assertFalse(SharedPreferencesUtils.getBoolean(app, "is_login_from_moblie"));
		// Still false: the later login leaves alone the value put above, so the banner flag is
		// raised on the first login and not again.
		assertFalse(SharedPreferencesUtils.getBoolean(app, "HIDE_SAVE_TRAFFIC_TIPS"));
		login = openLogin(new Intent());
		assertEquals("tester@example.com", text(login, R.id.et_email));
		// With the remember box cleared, the address is restored but the password field comes back
		// empty.
		assertEquals("", text(login, R.id.et_email_password));
	}

	/** The server's refusals (no such user, wrong password, suspended) and the form check, shown as tips. */
	@Test
	public void refusalsShowTips() throws Exception {
		// The tab extra opens the page straight on the e-mail tab, so the e-mail fields can be
		// typed into without a tab click.
		Activity login = openLogin(new Intent().putExtra(LoginFragment.EXTRA_TAB, LoginFragment.TAB_EMAIL));
		// The first three calls reach the server and come back refused. The last three are a
		// malformed address, an empty password and an empty address, which the form check reports.
		assertTip(login, "nobody@example.com", AppTestSupport.PASSWORD, R.string.the_user_not_exist);
		assertTip(login, "tester@example.com", "654321", R.string.incorrect_username_or_password);
		assertTip(login, "suspended@example.com", AppTestSupport.PASSWORD, R.string.the_user_is_suspended);
		assertTip(login, "tester@example", AppTestSupport.PASSWORD, R.string.please_input_a_correct_email);
		assertTip(login, "tester@example.com", "", R.string.please_input_a_password);
		assertTip(login, "", AppTestSupport.PASSWORD, R.string.please_input_your_email_address);
		// Back on the mobile tab, a password with no number must give the phone tip.
		login.findViewById(R.id.tv_tab_mobile).performClick();
		type(login, R.id.et_password, AppTestSupport.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// Read without waiting, so the tip must already be up when the click returns.
		assertEquals(login.getString(R.string.please_input_phone), AppTestSupport.tip());
		// Across all seven attempts, nothing logged the app in or closed the page.
		assertFalse(SharedPreferencesUtils.getBoolean(app, "islogin"));
		assertFalse(login.isFinishing());
	}

	/** Device-login mode (from the scanner): the account goes to MyDevicePage, the app does not log in. */
	@Test
	public void deviceLoginHandsAccountToMyDevicePage() throws Exception {
		// MyDevicePage receives the account built from this stored code: "86" comes before the
		// number in the "account" extra checked below.
		SharedPreferencesUtils.putString(app, "country_code_moblie", "86");
		// The FROM extra puts the page into device-login mode, and the TAB extra opens it on the
		// mobile tab.
		Activity login = openLogin(new Intent().putExtra(LoginFragment.EXTRA_FROM, LoginFragment.FROM_DEVICE_LOGIN_SCAN)
				.putExtra(LoginFragment.EXTRA_TAB, LoginFragment.TAB_MOBILE));
		type(login, R.id.et_mobile_no, AppTestSupport.MOBILE);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.please_input_a_password), AppTestSupport.tip());
		// A missing password stops the attempt before any page is queued.
		assertNull(shadowOf(app).getNextStartedActivity());

		type(login, R.id.et_password, AppTestSupport.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// Read straight after the click: in device mode the next page starts without waiting for
		// any server reply.
		Intent device = shadowOf(app).getNextStartedActivity();
		assertEquals(MyDevicePage.class.getName(), device.getComponent().getClassName());
		assertEquals("call", device.getStringExtra("type"));
		assertEquals("86", device.getStringExtra("countryCode"));
		assertEquals(AppTestSupport.MOBILE, device.getStringExtra("account2"));
		// For example, code "86" with the test number gives "86" followed by that number.
		// "account2" carries the number alone.
		assertEquals("86" + AppTestSupport.MOBILE, device.getStringExtra("account"));
		assertEquals(AppTestSupport.PASSWORD, device.getStringExtra("password"));
		// The default of true makes this pass only if the extra is present and false.
		assertFalse(device.getBooleanExtra("save_password", true));
		assertTrue(login.isFinishing());
		assertFalse(SharedPreferencesUtils.getBoolean(app, "islogin"));
		// The empty cookie shows that no session was opened with the server.
		assertTrue(HttpClientUtil.getCookie().isEmpty());
	}

	/** Job 4: an e-mail account registered but not activated is offered a new activation mail, then the page. */
	@Test
	public void unactivatedEmailResendsActivationMail() throws Exception {
		final String address = "new@example.com";
		AppTestSupport.Reply reply = new AppTestSupport.Reply();
		// Registers the address directly, without the register page. This leaves an account that
		// has not been activated, and reply.await blocks until the server answers.
		RequestHelper.register(address, AppTestSupport.PASSWORD, "mail", "", null, reply);
		reply.await();
		// The first activation mail is kept so that the one sent after the user agrees can be told
		// apart from it.
		String firstMail = server.getMail(address);
		assertNotNull(firstMail);

		Activity login = openLogin(new Intent().putExtra(LoginFragment.EXTRA_TAB, LoginFragment.TAB_EMAIL));
		type(login, R.id.et_email, address);
		type(login, R.id.et_email_password, AppTestSupport.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		final String question = login.getString(R.string.accountnot_not_activated);
		// The question dialog only appears once the login reply is back, so the latest dialog is
		// polled for its text.
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && AppTestSupport.visibleTexts(d.getWindow().getDecorView()).contains(question);
			}
		}));
		// Agreeing sends a resend request, and the activation page starts only on its reply, hence
		// the second wait.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_qa_btn_ok).performClick();
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		}));
		Intent activate = shadowOf(app).getNextStartedActivity();
		assertEquals(EmailActivatePage.class.getName(), activate.getComponent().getClassName());
		assertEquals(address, activate.getStringExtra("send_email"));
		assertEquals(AppTestSupport.PASSWORD, activate.getStringExtra("send_email_pwd"));
		assertEquals(login.getString(R.string.email_activate_activity_line_1_2), activate.getStringExtra("gotoemail_tip"));
		assertEquals(login.getString(R.string.resent_email_tip), AppTestSupport.tip());
		assertTrue(login.isFinishing());
		// A changed mail body shows that a new mail went out, not that the first was left in
		// place.
		assertFalse(firstMail.equals(server.getMail(address)));
		assertFalse(SharedPreferencesUtils.getBoolean(app, "islogin"));
	}

	/** Leaving the page while the activation mail goes out: its reply, or a failed request, comes to a closed page. */
	@Test
	public void leavingBeforeActivationMailReplies() throws Exception {
		AppTestSupport.Reply reply = new AppTestSupport.Reply();
		// One registration serves both rounds of the loop, because logging in does not activate
		// the account.
		RequestHelper.register("late@example.com", AppTestSupport.PASSWORD, "mail", "", null, reply);
		reply.await();
		// Round one keeps the working base address, so the resend gets a reply. Round two points
		// at a path under it, so the resend is expected to fail.
		for (String base : new String[] { server.getBaseUrl(), server.getBaseUrl() + "/gone" }) {
			// Built through a controller rather than openLogin, so the page can be destroyed by
			// hand mid-request.
			ActivityController<LoginPage> controller = Robolectric.buildActivity(LoginPage.class, new Intent(app, LoginPage.class)
					.putExtra(LoginFragment.EXTRA_TAB, LoginFragment.TAB_EMAIL)).setup();
			type(controller.get(), R.id.et_email, "late@example.com");
			type(controller.get(), R.id.et_email_password, AppTestSupport.PASSWORD);
			controller.get().findViewById(R.id.btn_login).performClick();
			assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
				@Override
				public boolean done() {
					Dialog d = ShadowDialog.getLatestDialog();
					return d != null && d.isShowing() && d.findViewById(R.id.dialog_qa_btn_ok) != null;
				}
			}));
			// Switched only once the dialog is up, so the login request used the working address
			// and only the resend goes to this base.
			RequestHelper.setBaseServerIP(base);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_qa_btn_ok).performClick();
			// Destroyed right after agreeing, before the resend reply can come back.
			controller.pause().stop().destroy();
			// Waits for the outstanding replies and requires the wait to succeed, although they
			// now arrive at a destroyed page.
			assertTrue(AppTestSupport.waitForReplies());
		}
	}

	private Activity openLogin(Intent extras) throws Exception {
		// The caller's intent supplies only extras; the component is always LoginPage.
		return AppTestSupport.open(new Intent(app, LoginPage.class).putExtras(extras));
	}

	/** Taps the country in the list once the list has come from the server. */
	private static void pick(Activity countries, final String name) throws Exception {
		final ListView list = (ListView) countries.findViewById(R.id.listView_countries);
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return list.getCount() > 0;
			}
		}));
		// Entries that are not CountryRateItem are skipped by the instanceof check. If no name
		// matches, the loop ends without a click.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof CountryRateItem && name.equals(((CountryRateItem) item).getCountries())) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		// Reached whether or not a match was found; with no match the page stays open and this
		// assertion fails.
		assertTrue(countries.isFinishing());
	}

	/** Presses "log in" and waits until the page closes on the server's "yes". */
	private static void logIn(final Activity login) throws Exception {
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return login.isFinishing();
			}
		}));
	}

	/** Logs in by e-mail and waits for the tip. */
	private static void assertTip(Activity login, String email, String password, int message) throws Exception {
		type(login, R.id.et_email, email);
		type(login, R.id.et_email_password, password);
		login.findViewById(R.id.btn_login).performClick();
		final String wanted = login.getString(message);
		// The wanted text is the assertion message, so a failure names the tip that never
		// appeared.
		assertTrue(wanted, AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return wanted.equals(AppTestSupport.tip());
			}
		}));
	}

	private static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
