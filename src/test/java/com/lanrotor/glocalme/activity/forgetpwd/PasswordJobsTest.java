/*
 * Drives the password-reset pages under Robolectric against a ServerStandIn that setUp starts
 * fresh for each test and tearDown stops, so accounts, SMS codes and mails never carry over from
 * one test to the next. Each test clicks through the pages, feeds in the activity results and
 * broadcasts the real phone would deliver, and then checks the outcome by logging in directly
 * through RequestHelper. Server replies arrive asynchronously, so the helpers poll with
 * AppTestSupport.waitUntil. The next started activity is only peeked at before
 * AppTestSupport.startNext launches it.
 */
package com.lanrotor.glocalme.activity.forgetpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.activity.common.BrowserPage;
import com.lanrotor.glocalme.activity.common.CountryListPage;
import com.lanrotor.glocalme.activity.common.LoginRegisterPage;
import com.lanrotor.glocalme.activity.login.LoginPage;
import com.lanrotor.glocalme.activity.register.RegisterPage;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.stubs.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/** Jobs 7 and 8: reset the password by SMS code or e-mail link; the two pages only the manifest holds. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

	private ServerStandIn server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.stopServer(server);
	}

	/** Job 7, mobile: LoginPage → forgot password → code by SMS → new password → it logs in, the old one not. */
	@Test
	public void resetPasswordBySmsCode() throws Exception {
		// Opening from LoginPage on the mobile tab is what makes ForgetPasswordPage show its
		// mobile layout, as the visibility check after startNext confirms.
		Activity login = AppTestSupport.open(new Intent(app, LoginPage.class));
		login.findViewById(R.id.tv_tab_mobile).performClick();
		login.findViewById(R.id.tv_forget_password).performClick();
		Activity forget = AppTestSupport.startNext();
		assertTrue(forget instanceof ForgetPasswordPage);
		assertEquals(View.VISIBLE, forget.findViewById(R.id.layout_content_mobile).getVisibility());
		chooseCountry(forget, "China", "86");
		// An empty number is refused before any request goes out, so the tip can be read at once
		// without waiting.
		type(forget, R.id.et_mobile_no, "");
		forget.findViewById(R.id.btn_ok).performClick();
		assertEquals(forget.getString(R.string.please_input_phone), AppTestSupport.tip());
		type(forget, R.id.et_mobile_no, AppTestSupport.MOBILE);
		forget.findViewById(R.id.btn_ok).performClick();

		// The valid number sends a request, and the page moves on only when the reply arrives, so
		// waitForPage polls for the SetPasswordPage intent; ForgetPasswordPage must have finished
		// itself by then.
		Activity set = waitForPage(SetPasswordPage.class);
		assertTrue(forget.isFinishing());
		assertEquals(set.getString(R.string.mobile_set_password_tips), text(set, R.id.tv_tips));
		// The code comes from the server's record for this country code and number and is sent as
		// the SMS broadcast the page listens for. Idling the main looper runs the receiver, which
		// must put the code into the code field.
		String code = server.getSmsCode(AppTestSupport.MOBILE_CODE, AppTestSupport.MOBILE);
		app.sendBroadcast(new Intent("com.lanrotor.econnection.sms_reciver").putExtra("SMS_CONTEXT",
				"Your code is " + code));
		ShadowLooper.idleMainLooper();
		assertEquals(code, text(set, R.id.et_sms_code));
		// Two different passwords are refused locally with a tip. Only once the repeat matches
		// does the request go out, and the OK button of the success dialog closes the page.
		type(set, R.id.et_password, "newpwd1");
		type(set, R.id.et_repassword, "newpwd2");
		set.findViewById(R.id.btn_ok).performClick();
		assertEquals(set.getString(R.string.input_the_passwords_differ), AppTestSupport.tip());
		type(set, R.id.et_repassword, "newpwd1");
		set.findViewById(R.id.btn_ok).performClick();
		Dialog done = waitForDialog(set, R.string.reset_password_successfully);
		done.findViewById(R.id.textok_btn).performClick();
		assertTrue(set.isFinishing());

		// The new password gets h_successful, while the old AppTestSupport.PASSWORD gets the
		// server's CA0002 reply, which shows the reset replaced it.
		assertEquals("h_successful", logIn(AppTestSupport.MOBILE, "newpwd1", "call", AppTestSupport.MOBILE_CODE));
		assertEquals("CA0002", logIn(AppTestSupport.MOBILE, AppTestSupport.PASSWORD, "call", AppTestSupport.MOBILE_CODE));
	}

	/** Job 7, e-mail: forgot password on the e-mail tab → the mailed link opened in the browser → new password logs in. */
	@Test
	public void resetPasswordByEmailLink() throws Exception {
		// FROM_TYPE 1 opens the e-mail tab directly, without going through LoginPage.
		Activity forget = AppTestSupport.open(new Intent(app, ForgetPasswordPage.class).putExtra(ForgetPasswordPage.FROM_TYPE, 1));
		assertEquals(View.VISIBLE, forget.findViewById(R.id.layout_content_email).getVisibility());
		type(forget, R.id.et_email, "tester@example");
		forget.findViewById(R.id.btn_ok).performClick();
		assertEquals(forget.getString(R.string.please_input_a_correct_email), AppTestSupport.tip());
		type(forget, R.id.et_email, "tester@example.com");
		forget.findViewById(R.id.btn_ok).performClick();

		Activity set = waitForPage(SetPasswordPage.class);
		assertEquals(set.getString(R.string.email_set_password_tips), text(set, R.id.tv_tips));
		assertEquals(View.VISIBLE, set.findViewById(R.id.layout_content_email).getVisibility());
		// The go-to-mail button starts BrowserPage. Its intent is kept so that the same intent can
		// later carry the browser's result code back to the page.
		set.findViewById(R.id.btn_go_email).performClick();
		Intent toBrowser = shadowOf(app).getNextStartedActivity();
		assertEquals(BrowserPage.class.getName(), toBrowser.getComponent().getClassName());
		Activity browser = AppTestSupport.open(toBrowser);
		// The server keeps the reset link it mailed. Loading that link, then the same link with
		// resetpwd swapped for resetpwdsuccess and pwd=mailpwd2 appended, plays the two browser
		// steps; the second step sets the password that the final login uses.
		String link = server.getMail("tester@example.com");
		openInBrowser(browser, link);
		openInBrowser(browser, link.replace("/user/resetpwd?", "/user/resetpwdsuccess?") + "&pwd=mailpwd2");
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(browser.getString(R.string.reset_password_successfully),
				((TextView) done.findViewById(R.id.textok_tv)).getText().toString());
		done.findViewById(R.id.textok_btn).performClick();
		assertTrue(browser.isFinishing());
		// Robolectric does not pass results between activities by itself, so the browser's result
		// code is handed to the set page, which must finish on receiving it.
		shadowOf(set).receiveResult(toBrowser, shadowOf(browser).getResultCode(), null);
		assertTrue(set.isFinishing());

		assertEquals("h_successful", logIn("tester@example.com", "mailpwd2", "mail", null));
	}

	/**
	 * Job 7's rules: an unknown number or an unactivated address is told; a code comes with a 120 s
	 * countdown, a wrong one is refused, another within a minute is not sent; the e-mail resend counts 15 s;
	 * OK on the e-mail page just closes it.
	 */
	@Test
	public void resetPasswordRules() throws Exception {
		// With no FROM_TYPE extra, the mobile tab is the default, as its selected state shows.
		Activity bare = AppTestSupport.open(new Intent(app, ForgetPasswordPage.class)); // no tab named: the mobile one
		assertTrue(bare.findViewById(R.id.tv_tab_mobile).isSelected());
		Activity forget = AppTestSupport.open(new Intent(app, ForgetPasswordPage.class).putExtra(ForgetPasswordPage.FROM_TYPE, 0));
		chooseCountry(forget, "China", "86");
		// No account exists for this number, so the reply surfaces as the user-not-exist tip. The
		// freshly registered address exists but is not activated, which gives the other tip.
		type(forget, R.id.et_mobile_no, "13900000009");
		forget.findViewById(R.id.btn_ok).performClick();
		waitForTip(forget, R.string.the_user_not_exist);
		assertEquals("h_successful", register("fresh@example.com"));
		forget.findViewById(R.id.tv_tab_email).performClick();
		type(forget, R.id.et_email, "fresh@example.com");
		forget.findViewById(R.id.btn_ok).performClick();
		waitForTip(forget, R.string.the_user_is_not_activated);

		// SetPasswordPage is opened directly with the extras ForgetPasswordPage would pass, so the
		// code and countdown rules are checked without the lookup step.
		Activity set = AppTestSupport.open(setPasswordIntent(SetPasswordPage.class, "call"));
		final Button getSms = (Button) set.findViewById(R.id.btn_get_sms);
		getSms.performClick();
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// The pattern accepts 110 to 129 followed by the seconds text, so it matches early
				// in the 120 s countdown, for example 118 followed by that string.
				return getSms.getText().toString().matches("1[12][0-9]" + getSms.getContext().getString(R.string.seconds));
			}
		}));
		assertFalse(getSms.isEnabled());
		String code = server.getSmsCode(AppTestSupport.MOBILE_CODE, AppTestSupport.MOBILE);
		// Typing 111111 when the real code is 000000, and 000000 otherwise, guarantees that the
		// entered code is always wrong.
		type(set, R.id.et_sms_code, "000000".equals(code) ? "111111" : "000000");
		type(set, R.id.et_password, "newpwd1");
		type(set, R.id.et_repassword, "newpwd1");
		set.findViewById(R.id.btn_ok).performClick();
		waitForDialog(set, R.string.sms_code_error).findViewById(R.id.textok_btn).performClick();
		assertFalse(set.isFinishing());
		// Asking again at once, well within the minute, gets the send-failure tip instead of a new
		// code.
		getSms.performClick();
		waitForTip(set, R.string.send_failure);

		Intent byMail = setPasswordIntent(SetPasswordPage.class, "mail").putExtra("FORGET_ACCOUNT", "tester@example.com");
		set = AppTestSupport.open(byMail);
		Button resend = (Button) set.findViewById(R.id.btn_resent);
		resend.performClick();
		// During the countdown the label starts with the resend text, an opening bracket and a 1,
		// as with 15 or 14 seconds left. Idling 15 s of looper time runs the countdown out, and
		// the label returns to btn_resend.
		final String counting = set.getString(R.string.resend_email) + "(1";
		final Button resent = resend;
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return resent.getText().toString().startsWith(counting);
			}
		}));
		assertFalse(resend.isEnabled());
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertEquals(set.getString(R.string.btn_resend), resend.getText().toString());
		set.findViewById(R.id.btn_ok).performClick();
		assertTrue(set.isFinishing());
	}

	/** Job 8: LoginRegisterPage, started directly, opens LoginPage and RegisterPage; its back icon closes it. */
	@Test
	public void loginRegisterPageOpensLoginAndRegister() throws Exception {
		Activity page = AppTestSupport.open(new Intent(app, LoginRegisterPage.class));
		// getNextStartedActivity takes the LoginPage intent off the queue, so the register click's
		// intent is the next one that startNext launches.
		page.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginPage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.btn_register).performClick();
		assertTrue(AppTestSupport.startNext() instanceof RegisterPage);
		assertFalse(page.isFinishing());
		page.findViewById(R.id.iv_back_login_register).performClick();
		assertTrue(page.isFinishing());
	}

	/** Job 8: SetPasswordActivity, started directly, gets a code and sets a new password as SetPasswordPage does. */
	@Test
	public void setPasswordActivitySetsNewPassword() throws Exception {
		Activity set = AppTestSupport.open(setPasswordIntent(SetPasswordActivity.class, "call"));
		assertEquals(set.getString(R.string.mobile_set_password_tips), text(set, R.id.tv_tips));
		final Button getSms = (Button) set.findViewById(R.id.btn_get_sms);
		getSms.performClick();
		// The button turning disabled marks the code as sent. The code field is still empty, so
		// the first OK must give the please-input-SMS tip before the real code is typed.
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return !getSms.isEnabled();
			}
		}));
		type(set, R.id.et_password, "newpwd3");
		type(set, R.id.et_repassword, "newpwd3");
		set.findViewById(R.id.btn_ok).performClick();
		assertEquals(set.getString(R.string.please_input_a_sms), AppTestSupport.tip());
		type(set, R.id.et_sms_code, server.getSmsCode(AppTestSupport.MOBILE_CODE, AppTestSupport.MOBILE));
		set.findViewById(R.id.btn_ok).performClick();
		waitForTip(set, R.string.reset_password_successfully);
		assertTrue(set.isFinishing());
		assertEquals("h_successful", logIn(AppTestSupport.MOBILE, "newpwd3", "call", AppTestSupport.MOBILE_CODE));
	}

	/** What ForgetPasswordPage hands on for the server's ready mobile account. */
	private Intent setPasswordIntent(Class<? extends Activity> page, String type) {
		// from_where selects the flow the tests use: call for the SMS code, mail for the e-mail
		// link.
		return new Intent(app, page).putExtra("FORGET_ACCOUNT", AppTestSupport.MOBILE)
				.putExtra("country_code_moblie", AppTestSupport.MOBILE_CODE).putExtra("from_where", type);
	}

	/**
	 * Sends the login request directly, blocks in await until the Reply gets the server's answer,
	 * and returns that body, such as h_successful.
	 */
	private static String logIn(String code, String pwd, String type, String countryCode) throws Exception {
		AppTestSupport.Reply reply = new AppTestSupport.Reply();
		RequestHelper.login(code, pwd, type, countryCode, reply);
		return reply.await();
	}

	private static String register(String email) throws Exception {
		AppTestSupport.Reply reply = new AppTestSupport.Reply();
		// Registers an e-mail account with the password mailpwd and the remaining fields empty or
		// null; the rules test shows such an account is not activated.
		RequestHelper.register(email, "mailpwd", "mail", "", null, reply);
		return reply.await();
	}

	/** The browser opens a link: the page loads from the server and its client hears that it finished. */
	private static void openInBrowser(Activity browser, String link) throws Exception {
		WebView web = (WebView) browser.findViewById(R.id.webView_email);
		// Robolectric's WebView only records the URL and does not fetch it. The link is therefore
		// also requested over HttpURLConnection so that the server acts on it, and it must answer
		// 200. The client's onPageFinished is then called by hand so the page reacts as it would
		// after a real load.
		web.loadUrl(link);
		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
		shadowOf(web).getWebViewClient().onPageFinished(web, link);
	}

	/** Picks a country as CountryListPage hands it back. */
	private static void chooseCountry(Activity page, String name, String code) {
		page.findViewById(R.id.tv_country_region).performClick();
		// The country list returns its choice as an activity result, so the result is fed in with
		// the two extras. The number prefix then reads a plus sign and the code, for example +86.
		Intent list = shadowOf(page).getNextStartedActivity();
		assertEquals(CountryListPage.class.getName(), list.getComponent().getClassName());
		shadowOf(page).receiveResult(list, Activity.RESULT_OK,
				new Intent().putExtra("EXTRA_COUNTRY_NAME", name).putExtra("EXTRA_COUNTRY_CODE", code));
		assertEquals("+" + code, text(page, R.id.tv_country_no));
	}

	private Activity waitForPage(Class<? extends Activity> type) throws Exception {
		final String name = type.getName();
		assertTrue(name, AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// Peeking leaves the intent queued, so the condition can be checked repeatedly and
				// startNext can still launch the page once it appears. The class name serves as
				// the failure message.
				Intent next = shadowOf(app).peekNextStartedActivity();
				return next != null && name.equals(next.getComponent().getClassName());
			}
		}));
		return AppTestSupport.startNext();
	}

	private static Dialog waitForDialog(Activity page, int message) throws Exception {
		final String wanted = page.getString(message);
		assertTrue(wanted, AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// Only a dialog that is showing and whose textok_tv holds the wanted text counts,
				// so an older or dismissed dialog is ignored.
				Dialog d = ShadowDialog.getLatestDialog();
				View tv = d == null || !d.isShowing() ? null : d.findViewById(R.id.textok_tv);
				return tv != null && wanted.equals(((TextView) tv).getText().toString());
			}
		}));
		return ShadowDialog.getLatestDialog();
	}

	private void waitForTip(Activity page, int message) throws Exception {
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
