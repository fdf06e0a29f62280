/*
 * Tests app launch and the save-traffic guide in Robolectric against a server started for each
 * test. The first test starts SplashPage as another app would, with extras naming the base and
 * update URLs. It checks those are stored at once, then waits out the splash delay. In the
 * three-page guide it checks that the dots follow the page and that clicking the last page clears
 * the first-run flag and starts HomePage; a second, plain launch then goes straight to HomePage
 * with the stored server still in force. The second test builds HomePage with the banner flag set,
 * opens SaveTrafficGuidePage from the banner, checks that each of its four pages shows its tip and
 * a running GIF, and then opens it again from the side menu.
 */
package com.lanrotor.glocalme.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.activity.home.HomePage;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.FeatureItem;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

/** Jobs 1 and 2: launch (splash, first-run guide, home) and the save-traffic guide. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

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

	/** Job 1: the first launch (started by another app naming the server) shows the guide, the next goes home. */
	@Test
	public void launchShowsGuideOnceThenHome() throws Exception {
		// The assertions below can then only pass if the launch's server_ip extra replaced this
		// address.
		RequestHelper.setBaseServerIP("http://127.0.0.1:1"); // nowhere, until the launch names the server
		Activity splash = launch(new Intent().putExtra("FROM_OTHER_APP", 4).putExtra("server_ip", server.getBaseUrl())
				.putExtra("update_ip", server.getUpdateUrl()));
		// The toast shows a fixed prefix followed by the base URL.
		assertEquals("自定义IP:" + server.getBaseUrl(), ShadowToast.getTextOfLatestToast());
		// The launch changes the static DEFAULT_BASE_SERVER and also stores BASE_SERVER and
		// UPDATE_IP in preferences.
		assertEquals(server.getBaseUrl(), RequestHelper.DEFAULT_BASE_SERVER);
		assertEquals(server.getBaseUrl(), SharedPreferencesUtils.getString(app, "BASE_SERVER"));
		assertEquals(server.getUpdateUrl(), SharedPreferencesUtils.getString(app, "UPDATE_IP"));

		// The splash delay is 3 s: at 2900 ms nothing has started, and 100 ms more (3000 ms in
		// all) finishes the splash and queues the guide.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(app).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		Activity guide = AppTestSupport.startNext();
		assertTrue(guide instanceof GuidePage);

		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Dot 1 is current on page 0. Passing false to setCurrentItem skips the scroll animation,
		// and idling the looper lets pending work update the dots.
		assertDot(guide, R.id.iv_guid_point1, R.drawable.guid_point_cur);
		pager.setCurrentItem(1, false);
		ShadowLooper.idleMainLooper();
		assertDot(guide, R.id.iv_guid_point1, R.drawable.guid_point);
		assertDot(guide, R.id.iv_guid_point2, R.drawable.guid_point_cur);
		pager.setCurrentItem(2, false);
		ShadowLooper.idleMainLooper();
		assertDot(guide, R.id.iv_guid_point3, R.drawable.guid_point_cur);
		// Reaching the last page starts nothing by itself.
		assertNull(shadowOf(app).peekNextStartedActivity());
		// Only the child with a click listener is clicked, so the other pages' views are not
		// clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick(); // the last page
			}
		}
		// With a default of true, a false result means the click stored it.
		assertFalse(SharedPreferencesUtils.getBoolean(app, "ISFIRSTGUID", true));
		assertTrue(guide.isFinishing());
		assertNextStarted(HomePage.class);

		// the next launch (from the launcher, no extras) goes straight home
		launch(new Intent());
		// Three seconds covers the splash delay measured above.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNextStarted(HomePage.class);
		// The base server set by the first launch is still in force after a launch without extras.
		assertEquals(server.getBaseUrl(), RequestHelper.DEFAULT_BASE_SERVER);
	}

	/** Job 2: the home banner (shown after the first login) and the side menu open the four animated pages. */
	@Test
	public void saveTrafficGuideFromBannerAndMenu() throws Exception {
		// With HIDE_SAVE_TRAFFIC_TIPS true the banner is visible. Clicking it must hide the banner
		// and store false.
		SharedPreferencesUtils.putBoolean(app, "HIDE_SAVE_TRAFFIC_TIPS", true); // as the first login leaves it
		ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
		HomePage home = controller.get();
		View banner = home.findViewById(R.id.layout_package_tips);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		assertFalse(SharedPreferencesUtils.getBoolean(app, "HIDE_SAVE_TRAFFIC_TIPS"));

		Activity guide = AppTestSupport.startNext();
		assertTrue(guide instanceof SaveTrafficGuidePage);
		assertEquals(guide.getString(R.string.sidebar_feature_name_save_traffic),
				((TextView) guide.findViewById(R.id.tv_title)).getText().toString());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		int[] tips = { R.string.save_volume_guide_tip1, R.string.save_volume_guide_tip2, R.string.save_volume_guide_tip3,
				R.string.save_volume_guide_tip4 };
		assertEquals(tips.length, pager.getAdapter().getCount());
		for (int i = 0; i < tips.length; i++) {
			// Each page is scrolled into view without animation and found by position through
			// pageShown. Its title must be the matching tip in order, and its GifDrawable must be
			// running.
			pager.setCurrentItem(i, false);
			ShadowLooper.idleMainLooper();
			View page = pageShown(pager);
			assertEquals(guide.getString(tips[i]), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
			GifDrawable gif = (GifDrawable) ((ImageView) page.findViewById(R.id.iv_guide)).getDrawable();
			assertTrue("page " + i + " plays", gif.isRunning());
		}

		// back home the banner stays closed; the side menu's "save traffic" item opens the guide again
		controller.pause().resume();
		assertEquals(View.GONE, banner.getVisibility());
		// The side menu is the fragment tagged menu, and its list is the view with id gridview.
		ListView menu = (ListView) home.getSupportFragmentManager().findFragmentByTag("menu").getView()
				.findViewById(R.id.gridview);
		// The item is found by title rather than position, and every item with that title is
		// clicked.
		for (int i = 0; i < menu.getCount(); i++) {
			if (guide.getString(R.string.sidebar_feature_name_save_traffic).equals(
					((FeatureItem) menu.getItemAtPosition(i)).getTitle())) {
				menu.performItemClick(null, i, i);
			}
		}
		// The menu click must set SHOW_SIDER_SAVE_TRAFFIC_TIPS and start the guide again.
		assertTrue(SharedPreferencesUtils.getBoolean(app, "SHOW_SIDER_SAVE_TRAFFIC_TIPS"));
		assertNextStarted(SaveTrafficGuidePage.class);
	}

	private Activity launch(Intent extras) {
		// The intent has the launcher action and category, with the caller's extras copied in.
		// setup then takes the splash through create, start and resume.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashPage.class)
				.putExtras(extras);
		return Robolectric.buildActivity(SplashPage.class, launcher).setup().get();
	}

	private void assertNextStarted(Class<? extends Activity> page) {
		// getNextStartedActivity removes the intent it returns, so successive calls check starts
		// in order.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(page.getName(), next.getComponent().getClassName());
	}

	private static void assertDot(Activity guide, int dot, int drawable) {
		// The comparison uses the resource id the drawable was created from, since a Drawable does
		// not expose that id itself.
		assertEquals(drawable, shadowOf(((ImageView) guide.findViewById(dot)).getDrawable()).getCreatedFromResId());
	}

	/** The page of the pager now in view. */
	private static View pageShown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// A child is in view when its left edge minus the pager's scroll is 0. For example,
			// with 1080-px pages, page 2 sits at left 2160 and is in view once scrollX is 2160.
			if (child.getLeft() - pager.getScrollX() == 0) {
				return child;
			}
		}
		// When no loaded child lines up, the test fails here instead of going on with null.
		throw new AssertionError("no page in view");
	}
}
