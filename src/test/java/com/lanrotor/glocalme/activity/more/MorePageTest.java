/*
 * Starts the "More" page directly, with a test server running, and checks the version line, where
 * each row leads, the contact dialog and the two tips of the update check. Rows that open pages
 * are checked from Robolectric's started-activity queue through next(); only the guide page is
 * actually built. The update tips follow server replies, so awaitTip polls for them.
 */
package com.lanrotor.glocalme.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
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

/** Job 41: the "More" page (nothing in the app opens it, so it is started directly). */
@RunWith(RobolectricTestRunner.class)
public class MorePageTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServerStandIn server;
	/**
	 * Null until a test builds the page, which is why tearDown checks it.
	 */
	private ActivityController<MorePage> controller;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		AppTestSupport.stopServer(server);
	}

	@Test
	public void moreShowsTheVersionAndOpensGuideLanguageFaqAndContact() throws Exception {
		controller = Robolectric.buildActivity(MorePage.class).setup();
		MorePage more = controller.get();
		// Read from the package manager. The non-empty check stops the equality below from passing
		// on two empty strings.
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertFalse(version.isEmpty());
		assertEquals(version, text(more, R.id.tv_version));

		more.findViewById(R.id.layout_new_guid).performClick();
		// The guide page is built so its title can be checked; the language and FAQ pages are only
		// checked by their intents.
		Activity guide = AppTestSupport.startNext();
		assertEquals(UserGuidePage.class, guide.getClass());
		assertEquals(app.getString(R.string.new_guid), text(guide, R.id.tv_title));

		more.findViewById(R.id.layout_language).performClick();
		assertEquals(LanguagePage.class.getName(), next().getComponent().getClassName());
		more.findViewById(R.id.layout_question_help).performClick();
		assertEquals(FaqPage.class.getName(), next().getComponent().getClassName());

		more.findViewById(R.id.layout_contact_us).performClick();
		// Opening the dialog starts nothing, so the only intent queued below is the dial one.
		Dialog contact = ShadowDialog.getLatestDialog();
		assertEquals("service@contact.example", text(contact, R.id.tv_email));
		assertEquals("5550100123", text(contact, R.id.tv_phone2));
		contact.findViewById(R.id.tv_phone2).performClick();
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100123", dial.getDataString());
	}

	@Test
	public void systemUpdateSaysTheAppIsTheLatest() throws Exception {
		controller = Robolectric.buildActivity(MorePage.class).setup();
		MorePage more = controller.get();
		more.findViewById(R.id.layout_system_update).performClick();
		awaitTip(app.getString(R.string.latest_version));

		// the update server cannot be reached
		server.stop();
		more.findViewById(R.id.layout_system_update).performClick();
		// The same row now gets the connection-failed tip instead of the latest-version one.
		awaitTip(app.getString(R.string.connection_failed));
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static void awaitTip(final String wanted) throws InterruptedException {
		// waitUntil's result is ignored. The assertEquals after it fails with both texts shown if
		// the tip never came.
		AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return wanted.equals(AppTestSupport.tip());
			}
		});
		assertEquals(wanted, AppTestSupport.tip());
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
