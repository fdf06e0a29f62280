/*
 * Opens the home page under Robolectric, with a test server running, and walks its side menu to
 * the language page, the FAQ and the contact dialog. clickMenuItem finds a menu entry by its icon
 * resource rather than by its position. The home page's controller is kept in a field so that
 * tearDown can destroy the one opened last. setUp saves the default Locale and tearDown restores
 * it, because the language test changes it for the whole JVM.
 */
package com.lanrotor.glocalme.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.activity.home.HomePage;
import com.lanrotor.glocalme.dialog.ContactDialog;
import com.lanrotor.glocalme.model.FaqItem;
import com.lanrotor.glocalme.model.FeatureItem;
import com.lanrotor.glocalme.util.Prefs;
import com.lanrotor.stubs.server.ServerStandIn;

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
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Issue 11 (jobs 15-17): the language, the FAQ and the contact dialog, reached from the home page's menu. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	private ServerStandIn server;
	private Application app;
	/**
	 * The default locale before the test, restored in tearDown.
	 */
	private Locale locale;
	/**
	 * Replaced each time openHome runs, and tearDown reaches only the newest. A test that reopens
	 * the home page therefore destroys the old one first.
	 */
	private ActivityController<HomePage> controller;
	private HomePage home;

	@Before
	public void setUp() throws Exception {
		locale = Locale.getDefault();
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		// Assumes openHome ran; each test in this class calls it.
		controller.pause().stop().destroy();
		AppTestSupport.stopServer(server);
		Locale.setDefault(locale);
	}

	/** Job 16: the language chosen is kept and the app starts the home page again in it. */
	@Test
	public void languageChosenRestartsHomeInIt() throws Exception {
		openHome();
		clickMenuItem(R.drawable.sidebar_icon_language_selector);
		// Home is paused and stopped as it would be under the new page. startNext then opens the
		// page from the queued intent.
		controller.pause().stop();
		LanguagePage page = (LanguagePage) AppTestSupport.startNext();
		assertTrue(checked(page, R.id.rb_en));
		page.findViewById(R.id.btn_save).performClick(); // the same language: nothing to do
		assertFalse(page.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Tapping the row, not its radio button, checks Chinese and unchecks English.
		page.findViewById(R.id.layout_cn).performClick();
		assertTrue(checked(page, R.id.rb_cn));
		assertFalse(checked(page, R.id.rb_en));
		page.findViewById(R.id.btn_save).performClick();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The choice is saved as separate language and country keys in the default shared
		// preferences.
		assertEquals("zh", prefs.getString("key_locale_lang", null));
		assertEquals("CN", prefs.getString("key_locale_country", null));
		assertTrue(page.isFinishing());

		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra("restart", false));
		// Compared as a whole, so any extra or missing flag fails.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
		controller.newIntent(restart).restart(); // the home page under it gets the intent and comes back
		// On the restart intent, the old home finishes and queues a fresh launch without the
		// restart extra.
		assertTrue(home.isFinishing());
		Intent relaunch = shadowOf(app).getNextStartedActivity();
		assertFalse(relaunch.getBooleanExtra("restart", false));
		// Destroyed before the controller is replaced, since tearDown reaches only the newest one.
		controller.stop().destroy();
		controller = Robolectric.buildActivity(HomePage.class, relaunch).setup();
		HomePage fresh = controller.get();
		assertFalse(fresh.isFinishing());
		// Both the page's resources and the JVM default have switched to the saved locale.
		assertEquals(Locale.SIMPLIFIED_CHINESE, fresh.getResources().getConfiguration().locale);
		assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
		assertEquals("账户余额", balanceLabel(fresh));

		// A second language page, built directly, shows the saved choice checked.
		LanguagePage again = Robolectric.buildActivity(LanguagePage.class).setup().get();
		assertTrue(checked(again, R.id.rb_cn));
		// Here the radio button itself is clicked, unlike the row above, and that also selects it.
		again.findViewById(R.id.rb_tw).performClick();
		again.findViewById(R.id.btn_save).performClick();
		assertEquals("TW", prefs.getString("key_locale_country", null));
		assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
		// openHome replaces controller, so the current page is destroyed first.
		controller.pause().stop().destroy();
		openHome();
		assertEquals("帳戶餘額", balanceLabel(home));
	}

	/** Job 16: a language kept without a country still opens the home page, in that language. */
	@Test
	public void languageKeptWithoutCountryOpensHome() throws Exception {
		// A null country is the case under test.
		Prefs.setUserLocale(app, "en", null);
		openHome();
		// With no country saved, the locale carries only a language, so it equals new Locale("en")
		// and not a country-specific English.
		assertEquals(new Locale("en"), Locale.getDefault());
		assertEquals("Account balance", balanceLabel(home));
	}

	/** Job 17: each FAQ tab lists its questions; a question opens its answer. */
	@Test
	public void faqQuestionOpensItsAnswer() throws Exception {
		openHome();
		clickMenuItem(R.drawable.sidebar_icon_faq_selector);
		FaqPage faq = (FaqPage) AppTestSupport.startNext();
		ListView list = (ListView) faq.findViewById(R.id.lv_data);
		// Six questions on the general tab; the usage tab below also has six.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("What is this hotspot service?", ((FaqItem) list.getAdapter().getItem(0)).getTitle());
		faq.findViewById(R.id.tv_usage).performClick();
		assertEquals(6, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);

		// Peeked, not taken, so startNext can still open the detail page from the same intent.
		Intent open = shadowOf(app).peekNextStartedActivity();
		assertEquals("How do I check how much data I have used?",
				((FaqItem) open.getSerializableExtra(FaqDetailPage.EXTRA_ITEM)).getTitle());
		FaqDetailPage detail = (FaqDetailPage) AppTestSupport.startNext();
		assertEquals("How do I check how much data I have used?",
				((TextView) detail.findViewById(R.id.tv_faq_title)).getText().toString());
		// The answer is passed to the WebView as HTML data, and the shadow keeps the last data so
		// it can be read back.
		String html = shadowOf((WebView) detail.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Open Data history in the menu, choose the dates and tap Search.</body>"));

		// The FAQ page's own list is reused once its tab is switched back.
		faq.findViewById(R.id.tv_general).performClick();
		list.performItemClick(null, 0, 0);
		assertEquals("What is this hotspot service?",
				((FaqItem) shadowOf(app).getNextStartedActivity().getSerializableExtra(FaqDetailPage.EXTRA_ITEM)).getTitle());
	}

	/** Job 15: the contact dialog from the menu dials either number or writes a mail; without a mail app it says so. */
	@Test
	public void contactDialogDialsOrMails() throws Exception {
		openHome();
		Dialog dialog = openContact();
		assertEquals("5550100123 (mainland China only)", text(dialog, R.id.tv_phone1));
		assertEquals("5550100123", text(dialog, R.id.tv_phone2));
		assertEquals("service@contact.example", text(dialog, R.id.tv_email));
		dialog.findViewById(R.id.tv_phone1).performClick();
		assertDial();
		assertFalse(dialog.isShowing());
		openContact().findViewById(R.id.tv_phone2).performClick();
		assertDial();

		openContact().findViewById(R.id.tv_email).performClick(); // no mail app on the phone
		// Read through this class's own tip helper, which searches the window manager's views.
		assertEquals("Please install an e-mail app first.", tip());
		assertNull(shadowOf(app).getNextStartedActivity());

		// A resolver registered for exactly the mailto view intent makes the package manager
		// report a mail app.
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "com.example.mail";
		mailApp.activityInfo.name = "com.example.mail.Compose";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:service@contact.example")), mailApp);
		Dialog again = openContact();
		again.findViewById(R.id.tv_email).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:service@contact.example", mail.getDataString());
		// Sending the mail, like dialling, closes the dialog.
		assertFalse(again.isShowing());
	}

	// ---- helpers

	/** The label over the balance on the home page. */
	private static String balanceLabel(HomePage page) {
		return ((TextView) page.findViewById(R.id.content_frame).findViewById(R.id.tv_top)).getText().toString();
	}

	private void openHome() {
		controller = Robolectric.buildActivity(HomePage.class).setup();
		home = controller.get();
		// Runs main-looper tasks due within the next half second, so that posted setup work is
		// done before the checks.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	private void clickMenuItem(int iconResId) {
		home.showLeftMenu();
		// Cast to AbsListView, so the menu works whether it is a grid or a list.
		AbsListView list = (AbsListView) home.findViewById(R.id.main_left_fragment).findViewById(R.id.gridview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FeatureItem) list.getAdapter().getItem(i)).getIconResId() == iconResId) {
				// A real row view is built and passed, in case the click handler reads it.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// Fails with the icon id when no entry carries that icon.
		throw new AssertionError("no menu item with icon " + iconResId);
	}

	private Dialog openContact() {
		clickMenuItem(R.drawable.sidebar_icon_contact_us_selector);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ContactDialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void assertDial() {
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100123", dial.getDataString());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static boolean checked(LanguagePage page, int id) {
		return ((CompoundButton) page.findViewById(id)).isChecked();
	}

	/** The text of the tip banner ToastUtil shows at the top of the screen. */
	private String tip() {
		// The banner is looked for among every view the window manager holds, not only in the
		// activity. The first visible one is returned, or null if none shows.
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			View banner = v.findViewById(R.id.layout_tips);
			if (banner != null && banner.getVisibility() == View.VISIBLE) {
				return ((TextView) banner.findViewById(R.id.tv_tips)).getText().toString();
			}
		}
		return null;
	}
}
