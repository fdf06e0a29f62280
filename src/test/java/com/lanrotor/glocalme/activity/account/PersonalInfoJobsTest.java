package com.lanrotor.glocalme.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.activity.common.CountryListPage;
import com.lanrotor.glocalme.activity.common.DataInputPage;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.CountryRateItem;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.stubs.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 37-40: my information, and changing my name, password, e-mail, passport and phone. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoJobsTest {

	private ServerStandIn server;
	private Application app;
	/** The intent of the page last opened by openNext, for handing its result back. */
	private Intent request;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.stopServer(server);
	}

	@Test
	public void myInformationShowsAndKeepsANewNameEmailAndPassport() throws Exception {
		AppTestSupport.logIn(app);
		Activity info = openInfo();
		assertEquals("Lei Li", text(info, R.id.tv_name));
		assertEquals("Mobile", text(info, R.id.tv_account_name));
		assertEquals("(+86)13800000000", text(info, R.id.tv_account));
		assertEquals("E-mail", text(info, R.id.tv_number_name));

		info.findViewById(R.id.layout_username).performClick();
		Activity name = openNext();
		assertEquals("Lei", text(name, R.id.et_first_name));
		// Clearing the first name shows the empty-name tip and finishes nothing.
		type(name, R.id.et_first_name, "");
		assertEquals("Please enter your first name", press(name, R.id.btn_ok, "Please enter your first name"));
		type(name, R.id.et_first_name, "Hua");
		type(name, R.id.et_last_name, "Wang");
		name.findViewById(R.id.btn_ok).performClick();
		hand(name, info);
		// The info page updates from the handed result and the server's reply, so the wait stops
		// as soon as the new name shows.
		assertEquals("Hua Wang", waitForText(info, R.id.tv_name, "Hua Wang"));

		info.findViewById(R.id.layout_number).performClick();
		Activity email = openNext();
		assertEquals("E-mail", text(email, R.id.tv_title));
		String hint = "Please enter your e-mail address";
		assertEquals(hint, press(email, R.id.btn_ok, hint));
		type(email, R.id.et_content, "hua@example.com");
		email.findViewById(R.id.btn_ok).performClick();
		hand(email, info);
		assertEquals("hua@example.com", waitForText(info, R.id.tv_number, "hua@example.com"));

		info.findViewById(R.id.layout_passport).performClick();
		Activity passport = openNext();
		// The field drops the spaces and the '#', leaving "E1234-5".
		type(passport, R.id.et_content, "E12 34-5#"); // only letters, digits and '-' get in
		assertEquals("E1234-5", text(passport, R.id.et_content));
		passport.findViewById(R.id.btn_ok).performClick();
		hand(passport, info);
		assertEquals("E1234-5", waitForText(info, R.id.tv_passport, "E1234-5"));

		// A page opened fresh loads from the server, so it shows the changes were stored there,
		// not just shown.
		Activity again = openInfo();
		assertEquals("Hua Wang", text(again, R.id.tv_name));
		assertEquals("hua@example.com", text(again, R.id.tv_number));
		assertEquals("E1234-5", text(again, R.id.tv_passport));
	}

	@Test
	public void aNewPasswordNeedsTheOldOneTwiceTheSameAndThenLogsIn() throws Exception {
		AppTestSupport.logIn(app);
		Activity info = openInfo();
		info.findViewById(R.id.layout_password).performClick();
		Activity page = openNext();
		assertEquals("Please enter the password", press(page, R.id.btn_ok, "Please enter the password"));
		type(page, R.id.et_password, "654321");
		type(page, R.id.et_new_password, "abcdef");
		type(page, R.id.et_new_repassword, "abcdeg");
		// Matching new passwords are checked before the current password is, so the tip shows with
		// a wrong current password still typed.
		assertEquals("The two passwords do not match.", press(page, R.id.btn_ok, "The two passwords do not match."));
		type(page, R.id.et_new_repassword, "abcdef");
		assertEquals("The current password is wrong.", press(page, R.id.btn_ok, "The current password is wrong."));

		type(page, R.id.et_password, AppTestSupport.PASSWORD);
		page.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.textok_tv) != null;
			}
		}));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("Your password has been reset.", ((TextView) done.findViewById(R.id.textok_tv)).getText().toString());
		done.findViewById(R.id.textok_btn).performClick();
		assertTrue(page.isFinishing());
		// The app keeps the new password in its preferences as well as on the server.
		assertEquals("abcdef", SharedPreferencesUtils.getString(app, "password_moblie"));

		// Clearing the cookie makes the two logins below stand on their own, without the session
		// from before.
		HttpClientUtil.clearCookie();
		// The old password is now refused and the new one accepted.
		assertEquals("CA0002", logIn(AppTestSupport.PASSWORD));
		assertEquals("h_successful", logIn("abcdef"));
	}

	@Test
	public void anEmailAccountAddsAPhoneWithACountryCodePickedFromTheList() throws Exception {
		assertEquals("h_successful", send("tester@example.com", "123456", "mail", null));
		// The preferences are set by hand to say the user logged in with an e-mail, so the info
		// page offers a phone number instead of an e-mail.
		SharedPreferencesUtils.putBoolean(app, "is_login_from_moblie", false);
		SharedPreferencesUtils.putBoolean(app, "islogin", true);
		Activity info = openInfo();
		assertEquals("tester@example.com", text(info, R.id.tv_account));
		assertEquals("Mobile", text(info, R.id.tv_number_name));

		info.findViewById(R.id.layout_number).performClick();
		Activity phone = openNext();
		assertTrue(phone instanceof DataInputPage);
		type(phone, R.id.et_content, "9012345678");
		// A number without a country code is refused.
		assertEquals("Please enter the country code", press(phone, R.id.btn_ok, "Please enter the country code"));
		phone.findViewById(R.id.et_code).performClick();
		Activity countries = openNext();
		assertTrue(countries instanceof CountryListPage);
		final ListView list = (ListView) countries.findViewById(R.id.listView_countries);
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return list.getAdapter().getCount() > 0;
			}
		}));
		int japan = 0;
		// Searches the list for Japan; if it is not listed, the search runs past the end and the
		// adapter throws.
		while (!"Japan".equals(((CountryRateItem) list.getAdapter().getItem(japan)).getCountries())) {
			japan++;
		}
		list.performItemClick(null, japan, 0);
		hand(countries, phone);
		// The country list's result fills the code field with the code and a plus sign.
		assertEquals("+81", text(phone, R.id.et_code));
		phone.findViewById(R.id.btn_ok).performClick();
		hand(phone, info);
		assertEquals("(+81)9012345678", waitForText(info, R.id.tv_number, "(+81)9012345678"));
	}

	private Activity openInfo() throws Exception {
		final Activity info = AppTestSupport.open(new Intent(app, PersonalInfoPage.class));
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// The account field fills only after the server's reply, so an empty field means
				// the page is still loading.
				return text(info, R.id.tv_account).length() > 0;
			}
		}));
		return info;
	}

	/** Opens the page the app last started, keeping its intent for hand. */
	private Activity openNext() throws Exception {
		request = shadowOf(app).getNextStartedActivity();
		return AppTestSupport.open(request);
	}

	/** Hands what the finished page set as its result back to the page that started it. */
	private void hand(Activity finished, Activity caller) {
		assertTrue(finished.isFinishing());
		// The finished page's result code and data go to the caller, as if the caller had started
		// the page with request.
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Presses the button and gives the tip once it says what is expected. */
	private static String press(Activity page, int id, final String expected) throws Exception {
		page.findViewById(id).performClick();
		// Waits for the tip that says the expected text, so a different tip or no tip fails the
		// test.
		return AppTestSupport.waitForTip(expected);
	}

	private static String waitForText(final Activity page, final int id, final String expected) throws Exception {
		AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return expected.equals(text(page, id));
			}
		});
		return text(page, id);
	}

	private String logIn(String password) throws Exception {
		return send(AppTestSupport.MOBILE, password, "call", AppTestSupport.MOBILE_CODE);
	}

	/** Logs in through the app's request, as the login page sends it, and gives the server's answer. */
	private static String send(String account, String password, String type, String code) throws Exception {
		AppTestSupport.Reply reply = new AppTestSupport.Reply();
		RequestHelper.login(account, password, type, code, reply);
		return reply.await();
	}
}
