/*
 * Sends JPush-shaped broadcasts to the application and checks, through Robolectric's record of
 * started activities, which page JpushReceiver opens. push builds each intent with the app's
 * package as its category, a fixed notification id, title and alert, and an optional payload. It
 * then idles the main looper so the receiver runs before the checks. One test opens the alert page
 * and reads its texts; the other maps each action number to its page and extras, then checks that
 * an unknown action, a missing payload and broadcasts for received items start nothing.
 */
package com.lanrotor.glocalme.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.activity.common.JPushAlertPage;
import com.lanrotor.glocalme.activity.home.HomePage;
import com.lanrotor.glocalme.activity.mydevice.MyDevicePage;
import com.lanrotor.glocalme.activity.packages.MyPackagePage;
import com.lanrotor.glocalme.activity.packages.PackagePage;
import com.lanrotor.glocalme.activity.splash.SplashPage;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 43: the user taps a push notification; the push service's broadcast reaches JpushReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void openedNotificationShowsItsMessage() throws Exception {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"action\":99}");
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(JPushAlertPage.class.getName(), next.getComponent().getClassName());
		// The page is started from a broadcast receiver rather than from an activity, so Android
		// requires FLAG_ACTIVITY_NEW_TASK.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Activity alert = AppTestSupport.open(next);
		// The title and content shown are the notification title and alert extras that push sets.
		assertEquals("Data offer", ((TextView) alert.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Japan 1GB at half price this week", ((TextView) alert.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void eachActionOpensItsPage() throws Exception {
		// Each row pairs an action number with the page it should open; several numbers share a
		// page (2 and 3, 6 and 14, 7 and 8).
		Object[][] actions = { { 1, SplashPage.class }, { 2, MyDevicePage.class }, { 3, MyDevicePage.class },
				{ 4, PackagePage.class }, { 6, MyPackagePage.class }, { 14, MyPackagePage.class }, { 7, HomePage.class },
				{ 8, HomePage.class } };
		// getNextStartedActivity removes the intent it returns, so each round reads only the
		// activity started by its own push.
		for (Object[] action : actions) {
			push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"action\":" + action[0] + "}");
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals("action " + action[0], ((Class<?>) action[1]).getName(), next.getComponent().getClassName());
			assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			if (action[1] == SplashPage.class) {
				// The extra's default of 0 makes a missing extra fail the check; only SplashPage
				// and HomePage are checked for extras.
				assertEquals(1, next.getIntExtra("isjpush_toupdate", 0));
			} else if (action[1] == HomePage.class) {
				assertEquals(2, next.getIntExtra("currentlayout_id", 0));
			}
		}

		// nothing opens for an unknown action, a notification without payload, or one only received
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"action\":5}");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"action\":2}");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"action\":2}");
		// A single null check covers all four pushes, because any activity they started would
		// still be waiting in the queue.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The push service's broadcast for a notification, as JPush addresses it to the app. */
	private void push(String action, String payload) {
		Intent intent = new Intent(action).addCategory(app.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "Data offer");
		intent.putExtra(JPushInterface.EXTRA_ALERT, "Japan 1GB at half price this week");
		// With a null payload the extra is left out completely rather than stored as null, which
		// is the no-payload case.
		if (payload != null) {
			intent.putExtra("cn.jpush.android.EXTRA", payload);
		}
		app.sendBroadcast(intent);
		// Lets the receiver's work run on the main looper before the caller inspects the started
		// activities.
		ShadowLooper.idleMainLooper();
	}
}
