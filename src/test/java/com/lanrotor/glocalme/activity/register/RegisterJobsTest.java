/*
 * Runs the registration flows end to end in Robolectric against a server started fresh for each
 * test, with nobody logged in at the start. Mobile registration goes from LoginPage to
 * RegisterPage. The test reads the SMS code the server recorded, feeds it back as a broadcast, and
 * checks the code button's countdown and the order of the input checks. E-mail registration goes
 * through EmailActivatePage, where the address is activated either on the server directly or by
 * opening the mailed link in BrowserPage. Both flows land on PerfectInfomationPage, where saveInfo
 * completes the profile and personalInfo reads it back from the server. A further test destroys
 * pages while their requests are still in flight.
 */
package com.lanrotor.glocalme.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.activity.common.BrowserPage;
import com.lanrotor.glocalme.activity.common.CountryListPage;
import com.lanrotor.glocalme.activity.home.HomePage;
import com.lanrotor.glocalme.activity.login.LoginPage;
import com.lanrotor.glocalme.activity.splash.PerfectInfomationPage;
import com.lanrotor.glocalme.http.RequestHelper;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/** Jobs 5 and 6: register with a mobile number or an e-mail address, then complete the personal information. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

	private ServerStandIn server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		// Unlike a logged-in setup, each test registers its own account or exercises refusals, so
		// no login happens here.
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.stopServer(server);
	}

	/** Job 5: LoginPage → register → code by SMS → register → logged in → personal information saved. */
	@Test
	public void registerWithMobileNumber() throws Exception {
		Activity login = AppTestSupport.open(new Intent(app, LoginPage.class));
		login.findViewById(R.id.btn_register).performClick();
		Activity page = AppTestSupport.startNext();
		assertTrue(page instanceof RegisterPage);
		// The mobile tab is selected explicitly, and its default country code must show as +1.
		page.findViewById(R.id.tv_tab_mobile).performClick();
		assertEquals("+1", text(page, R.id.tv_country_no));
		type(page, R.id.et_mobile_no, "2025550101");

		page.findViewById(R.id.btn_get_sms).performClick();
		waitForTip(page, R.string.register_get_sms_success);
		Button getSms = (Button) page.findViewById(R.id.btn_get_sms);
		// After one simulated second the button must be disabled and read a count from 110 to 119
		// followed by the seconds text. The regex allows for exactly where the count started.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(getSms.isEnabled());
		assertTrue(getSms.getText().toString(), getSms.getText().toString().matches("11[0-9]" + page.getString(R.string.seconds)));
		// A further 120 seconds (121 in all) must end the countdown, leaving the button enabled
		// with its original label.
		ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
		assertTrue(getSms.isEnabled());
		assertEquals(page.getString(R.string.register_get_sms), getSms.getText().toString());

		// The server records the code it sent for country 1 and this number. The test delivers
		// that code inside an SMS-like broadcast with the action the page must react to, and
		// idling the looper lets the receiver fill et_sms_code.
		String code = server.getSmsCode("1", "2025550101");
		app.sendBroadcast(new Intent("com.lanrotor.econnection.sms_reciver").putExtra("SMS_CONTEXT",
				"Your code is " + code + ", valid for 10 minutes"));
		ShadowLooper.idleMainLooper();
		assertEquals(code, text(page, R.id.et_sms_code));

		type(page, R.id.et_password_mobile, "secret1");
		type(page, R.id.et_repassword_mobile, "secret2");
		page.findViewById(R.id.btn_register).performClick();
		// The tip is read at once with no wait, and with the agreement box still unchecked it
		// concerns the passwords. So the password match is checked before the agreement.
		assertEquals(page.getString(R.string.input_the_passwords_differ), AppTestSupport.tip());
		type(page, R.id.et_repassword_mobile, "secret1");
		page.findViewById(R.id.btn_register).performClick();
		// Only once the passwords match does the agreement tip appear.
		assertEquals(page.getString(R.string.please_agree_to_the_user_agreement), AppTestSupport.tip());
		((CheckBox) page.findViewById(R.id.cbox_agreement)).setChecked(true);
		page.findViewById(R.id.btn_register).performClick();

		// waitForPage both waits for the queued intent and starts it, returning the real
		// PerfectInfomationPage. The register page must already be finishing.
		Activity info = waitForPage(PerfectInfomationPage.class);
		assertTrue(page.isFinishing());
		// Registration logs in, sets ISFIRSTSTART, and keeps the mobile credentials under the keys
		// ending in _moblie, spelled as stored.
		assertTrue(SharedPreferencesUtils.getBoolean(app, "islogin"));
		assertTrue(SharedPreferencesUtils.getBoolean(app, "ISFIRSTSTART"));
		assertEquals("2025550101", SharedPreferencesUtils.getString(app, "account_moblie"));
		assertEquals("1", SharedPreferencesUtils.getString(app, "country_code_moblie"));
		assertEquals("secret1", SharedPreferencesUtils.getString(app, "password_moblie"));

		// saveInfo also checks that the passport is required before Home is queued.
		saveInfo(info, "Ann", "Lee", "E1234567");
		JSONObject saved = personalInfo();
		assertEquals("Ann", saved.getString("firstname"));
		assertEquals("Lee", saved.getString("lastname"));
		assertEquals("E1234567", saved.getString("identification"));
		// callPhone comes back as the registered mobile number, although saveInfo never typed it.
		assertEquals("2025550101", saved.getString("callPhone"));
	}

	/** Job 6: register an address → activation page → not yet active → mail link opened → next → logged in. */
	@Test
	public void registerWithEmail() throws Exception {
		Activity page = AppTestSupport.open(new Intent(app, RegisterPage.class));
		// Opened without extras, RegisterPage shows the e-mail form.
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_content_email).getVisibility());
		type(page, R.id.et_email, "new.user@example.com");
		type(page, R.id.et_password_email, "mailpwd");
		type(page, R.id.et_repassword_email, "mailpwd");
		((CheckBox) page.findViewById(R.id.cbox_agreement)).setChecked(true);
		page.findViewById(R.id.btn_register).performClick();

		Activity activate = waitForPage(EmailActivatePage.class);
		// The address must appear somewhere among the activation page's displayed texts.
		String screen = AppTestSupport.visibleTexts(activate.getWindow().getDecorView());
		assertTrue(screen, screen.contains("new.user@example.com"));
		// Pressing next before the address is active must keep the user here, showing the
		// not-yet-active text both as a tip and in the first line.
		activate.findViewById(R.id.btn_line_13_email_activate).performClick();
		waitForTip(activate, R.string.email_activate_activity_line_1_2);
		assertEquals(activate.getString(R.string.email_activate_activity_line_1_2),
				text(activate, R.id.tv_line_1_email_activate));

		assertNotNull(server.getMail("new.user@example.com"));
		// The address is activated on the server directly, without the link, after which the same
		// button must move on.
		assertTrue(server.activate("new.user@example.com"));
		activate.findViewById(R.id.btn_line_13_email_activate).performClick();
		Activity info = waitForPage(PerfectInfomationPage.class);
		assertTrue(SharedPreferencesUtils.getBoolean(app, "islogin"));
		// The default of true means a false result can only come from a stored value, proving the
		// login was recorded as not from mobile.
		assertFalse(SharedPreferencesUtils.getBoolean(app, "is_login_from_moblie", true));
		assertEquals("new.user@example.com", SharedPreferencesUtils.getString(app, "account"));
		// E-mail credentials go under the plain account and password keys, not the _moblie ones.
		assertEquals("mailpwd", SharedPreferencesUtils.getString(app, "password"));

		saveInfo(info, "Bo", "Chen", "G7654321");
		assertEquals("Chen", personalInfo().getString("lastname"));
	}

	/** Job 5's rules: get a code (number, served country, new account), then the code the server sent. */
	@Test
	public void mobileRegisterRules() throws Exception {
		// extra_tab 0 opens the mobile form, so the empty-number check below applies to it.
		Activity page = AppTestSupport.open(new Intent(app, RegisterPage.class).putExtra("extra_tab", 0));
		page.findViewById(R.id.btn_get_sms).performClick();
		// With no number typed, the code request is refused at once, with no wait.
		assertEquals(page.getString(R.string.please_input_phone), AppTestSupport.tip());

		// chooseCountry answers for CountryListPage with China, code 86. AppTestSupport.MOBILE is
		// expected to be taken, so its code request comes back with the user-exists tip.
		chooseCountry(page, "China", "86");
		type(page, R.id.et_mobile_no, AppTestSupport.MOBILE);
		page.findViewById(R.id.btn_get_sms).performClick();
		waitForTip(page, R.string.the_user_already_exists);

		type(page, R.id.et_mobile_no, "13900000001");
		type(page, R.id.et_password_mobile, "secret1");
		type(page, R.id.et_repassword_mobile, "secret1");
		((CheckBox) page.findViewById(R.id.cbox_agreement)).setChecked(true);
		page.findViewById(R.id.btn_register).performClick();
		// Registering with a new number but no code is refused at once with the code prompt.
		assertEquals(page.getString(R.string.please_input_a_sms), AppTestSupport.tip());
		page.findViewById(R.id.btn_get_sms).performClick();
		waitForTip(page, R.string.register_get_sms_success);
		String code = server.getSmsCode("86", "13900000001");
		// The typed code is made to differ from the sent one: 000000, unless the server sent
		// 000000, in which case 111111.
		type(page, R.id.et_sms_code, "000000".equals(code) ? "111111" : "000000");
		page.findViewById(R.id.btn_register).performClick();
		waitForTip(page, R.string.sms_code_error);

		// With Russia, code 7, the code request must lead to the not-supported dialog, whose OK
		// button switches the page to the e-mail form.
		chooseCountry(page, "Russia", "7");
		type(page, R.id.et_mobile_no, "9160000001");
		page.findViewById(R.id.btn_get_sms).performClick();
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// The dialog must be showing and hold textok_tv, so a dialog that is closed or
				// shaped differently does not end the wait.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& ShadowDialog.getLatestDialog().findViewById(R.id.textok_tv) != null;
			}
		}));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(page.getString(R.string.register_get_sms_not_support),
				((TextView) dialog.findViewById(R.id.textok_tv)).getText().toString());
		dialog.findViewById(R.id.textok_btn).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_content_email).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.layout_content_mobile).getVisibility());
	}

	/**
	 * Job 6's rules: a bad or taken address; back from the activation page and registering the address
	 * again mails it anew; resending waits 15 s; the mailed link opened in the browser activates and logs in.
	 */
	@Test
	public void emailRegisterRules() throws Exception {
		Activity page = AppTestSupport.open(new Intent(app, RegisterPage.class));
		type(page, R.id.et_email, "abc");
		type(page, R.id.et_password_email, "mailpwd");
		type(page, R.id.et_repassword_email, "mailpwd");
		((CheckBox) page.findViewById(R.id.cbox_agreement)).setChecked(true);
		page.findViewById(R.id.btn_register).performClick();
		// An address like abc is refused at once, with no wait.
		assertEquals(page.getString(R.string.please_input_a_correct_email), AppTestSupport.tip());
		type(page, R.id.et_email, "tester@example.com");
		page.findViewById(R.id.btn_register).performClick();
		// This address is already taken on the server, so the refusal comes from a reply and must
		// be waited for.
		waitForTip(page, R.string.the_user_already_exists);
		type(page, R.id.et_email, "late@example.com");
		page.findViewById(R.id.btn_register).performClick();
		Activity activate = waitForPage(EmailActivatePage.class);
		// The first mailed link is kept so the test can show that registering again mails a
		// different one.
		String firstLink = server.getMail("late@example.com");

		activate.findViewById(R.id.btn_back).performClick();
		assertTrue(activate.isFinishing());
		// Going back finishes the activation page and starts a new RegisterPage, which must show
		// the e-mail form.
		page = AppTestSupport.startNext();
		assertTrue(page instanceof RegisterPage);
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_content_email).getVisibility());
		type(page, R.id.et_email, "late@example.com");
		type(page, R.id.et_password_email, "mailpwd");
		type(page, R.id.et_repassword_email, "mailpwd");
		((CheckBox) page.findViewById(R.id.cbox_agreement)).setChecked(true);
		page.findViewById(R.id.btn_register).performClick();
		activate = waitForPage(EmailActivatePage.class);
		assertEquals(activate.getString(R.string.email_activate_activity_line_1_2),
				text(activate, R.id.tv_line_1_email_activate));
		// Registering the same unactivated address a second time must replace the mailed link.
		assertFalse(firstLink.equals(server.getMail("late@example.com")));

		Button resend = (Button) activate.findViewById(R.id.btn_line_11_email_activate);
		resend.performClick();
		waitForTip(activate, R.string.resent_email_tip);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(resend.isEnabled());
		// One second into the resend wait the button is disabled, and its label is resend_email
		// followed by a count starting with 1. For example, 14 one second into the 15-second wait
		// named in the method's comment.
		assertTrue(resend.getText().toString().startsWith(activate.getString(R.string.resend_email) + "(1"));
		// Fifteen more seconds must end the wait, re-enabling the button with the btn_resend
		// label.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertTrue(resend.isEnabled());
		assertEquals(activate.getString(R.string.btn_resend), resend.getText().toString());

		activate.findViewById(R.id.btn_line_7_email_activate).performClick();
		// The intent is taken rather than launched, opened by hand, and reused below as the
		// request that BrowserPage answers.
		Intent toBrowser = shadowOf(app).getNextStartedActivity();
		assertEquals(BrowserPage.class.getName(), toBrowser.getComponent().getClassName());
		Activity browser = AppTestSupport.open(toBrowser);
		// The link is fetched from the server again at this point, so it is the latest one mailed.
		openInBrowser(browser, server.getMail("late@example.com"));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(browser.getString(R.string.email_activate_activity_line_1_3),
				((TextView) done.findViewById(R.id.textok_tv)).getText().toString());
		done.findViewById(R.id.textok_btn).performClick();
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		// BrowserPage finished with RESULT_OK, and that result is handed to the activation page
		// explicitly through receiveResult, which must then move on to PerfectInfomationPage.
		shadowOf(activate).receiveResult(toBrowser, Activity.RESULT_OK, null);
		waitForPage(PerfectInfomationPage.class);
		assertEquals("late@example.com", SharedPreferencesUtils.getString(app, "account"));
	}

	/** Leaving the page before the server answers a code, a registration or a resent mail: the reply comes to a closed page. */
	@Test
	public void leavingBeforeRepliesArrive() throws Exception {
		ActivityController<RegisterPage> page = Robolectric.buildActivity(RegisterPage.class,
				new Intent(app, RegisterPage.class).putExtra("extra_tab", 0)).setup();
		type(page.get(), R.id.et_mobile_no, "2025550102");
		page.get().findViewById(R.id.btn_get_sms).performClick();
		page.pause().stop().destroy();
		// Nothing on the page is checked; the test requires only that waitForReplies return true
		// once the late replies are handled.
		assertTrue(AppTestSupport.waitForReplies());

		page = Robolectric.buildActivity(RegisterPage.class, new Intent(app, RegisterPage.class)).setup();
		type(page.get(), R.id.et_email, "gone@example.com");
		type(page.get(), R.id.et_password_email, "mailpwd");
		type(page.get(), R.id.et_repassword_email, "mailpwd");
		((CheckBox) page.get().findViewById(R.id.cbox_agreement)).setChecked(true);
		page.get().findViewById(R.id.btn_register).performClick();
		page.pause().stop().destroy();
		assertTrue(AppTestSupport.waitForReplies());

		ActivityController<EmailActivatePage> activate = Robolectric.buildActivity(EmailActivatePage.class,
				new Intent(app, EmailActivatePage.class).putExtra("send_email", "gone@example.com")).setup();
		activate.get().findViewById(R.id.btn_line_11_email_activate).performClick();
		activate.pause().stop().destroy();
		assertTrue(AppTestSupport.waitForReplies());
	}

	/** The browser opens a link: the page loads from the server and its client hears that it finished. */
	private static void openInBrowser(Activity browser, String link) throws Exception {
		WebView web = (WebView) browser.findViewById(R.id.webView_email);
		// loadUrl on the Robolectric WebView does not fetch the link. The same link is therefore
		// requested over HTTP here, which is the request the server sees, and it must answer 200.
		web.loadUrl(link);
		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		assertEquals(200, c.getResponseCode());
		// Closing the input stream ends the request after only the status has been read.
		c.getInputStream().close();
		// The page's client is then told loading ended, which is what makes the browser show its
		// result dialog.
		shadowOf(web).getWebViewClient().onPageFinished(web, link);
	}

	/** Picks a country as CountryListPage hands it back. */
	private static void chooseCountry(Activity page, String name, String code) {
		page.findViewById(R.id.tv_country_region).performClick();
		// The country list is never really started. Its queued intent is answered with the name
		// and code extras the list would return, and the page must then show + and the code.
		Intent list = shadowOf(page).getNextStartedActivity();
		assertEquals(CountryListPage.class.getName(), list.getComponent().getClassName());
		shadowOf(page).receiveResult(list, Activity.RESULT_OK,
				new Intent().putExtra("EXTRA_COUNTRY_NAME", name).putExtra("EXTRA_COUNTRY_CODE", code));
		assertEquals("+" + code, text(page, R.id.tv_country_no));
	}

	/** Fills the personal information (first a missing passport), saves it and sees Home open. */
	private void saveInfo(Activity info, String first, String last, String passport) throws Exception {
		type(info, R.id.et_first_name, first);
		type(info, R.id.et_last_name, last);
		info.findViewById(R.id.btn_save).performClick();
		// The passport check reports through a Toast, read with ShadowToast rather than
		// AppTestSupport.tip.
		assertEquals(info.getString(R.string.please_input_passport), ShadowToast.getTextOfLatestToast());
		type(info, R.id.et_passport, passport);
		info.findViewById(R.id.btn_save).performClick();
		// Only the queued intent's class name is awaited, and Home is not started here.
		waitForPage(HomePage.class.getName());
	}

	/** What the server now holds for the logged-in account. */
	private JSONObject personalInfo() throws Exception {
		AppTestSupport.Reply reply = new AppTestSupport.Reply();
		// The reply text is parsed with fastjson, which is why this file's JSONObject is
		// fastjson's and not org.json's.
		RequestHelper.getPersionInfo(reply);
		return JSON.parseObject(reply.await());
	}

	private Activity waitForPage(Class<? extends Activity> type) throws Exception {
		// The wait is done by class name. The queued intent is then started, and the new activity
		// is returned.
		waitForPage(type.getName());
		return AppTestSupport.startNext();
	}

	private void waitForPage(final String name) throws Exception {
		// The class name doubles as the assertion message, so a failed wait names the page it
		// expected.
		assertTrue(name, AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				Intent next = shadowOf(app).peekNextStartedActivity();
				// Peeking leaves the intent queued for startNext. A different next activity keeps
				// the condition false.
				return next != null && name.equals(next.getComponent().getClassName());
			}
		}));
	}

	private void waitForTip(Activity page, int message) throws Exception {
		// The resource is resolved to text first because AppTestSupport.waitForTip matches on
		// text.
		String wanted = page.getString(message);
		assertEquals(wanted, AppTestSupport.waitForTip(wanted));
	}

	private static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
