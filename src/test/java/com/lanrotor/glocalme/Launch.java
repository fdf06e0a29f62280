package com.lanrotor.glocalme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.activity.splash.SplashPage;
import com.lanrotor.stubs.device.HotspotStandIn;
import com.lanrotor.stubs.device.UpdateFtpServer;
import com.lanrotor.stubs.server.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the phone's launcher does, against the stand-ins on loopback, and shows what it reaches:
 * the guide on a first start, then the home page. Run it with {@code mvn -q test -Dtest=Launch}; screenshots go to
 * target/launch-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		ServerStandIn server = AppTestSupport.startServer();
		HotspotStandIn device = new HotspotStandIn();
		device.start();
		File updates = new File("target/ftp");
		updates.mkdirs();
		UpdateFtpServer ftp = new UpdateFtpServer(updates, 0);
		ftp.start();
		Application app = RuntimeEnvironment.getApplication();
		AppTestSupport.joinHotspotWifi(app, "9c:41:7c:00:00:01");
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(app, SplashPage.class).putExtra("FROM_OTHER_APP", 4)
					.putExtra("server_ip", server.getBaseUrl()).putExtra("update_ip", server.getUpdateUrl());
			Robolectric.buildActivity(SplashPage.class, launcher).setup();
			// Runs delayed work due within 3 s, so the splash page's timed start of the next page
			// has happened before startNext looks for it.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

			Activity guide = AppTestSupport.startNext();
			show("guide", guide);
			ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
			// Jumps to the last guide page without animation, so no scroll is left pending.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			ShadowLooper.idleMainLooper();
			pager.getChildAt(0).getRootView();
			// A ViewPager's child order need not follow page order, so every child is clicked to
			// reach the last page's handler.
			for (int i = 0; i < pager.getChildCount(); i++) {
				pager.getChildAt(i).performClick();
			}

			final Activity home = AppTestSupport.startNext();
			// If the placeholder text never shows up, waitUntil gives false after 10 s and the
			// screenshot is still taken.
			AppTestSupport.waitUntil(new AppTestSupport.Condition() {
				@Override
				public boolean done() {
					return AppTestSupport.visibleTexts(home.getWindow().getDecorView()).contains("- - - -");
				}
			});
			show("home", home);
		} finally {
			ftp.stop();
			device.stop();
			AppTestSupport.stopServer(server);
		}
	}

	private static void show(String name, Activity page) throws Exception {
		View root = page.getWindow().getDecorView();
		System.out.println("=== " + name + ": " + page.getClass().getSimpleName());
		System.out.print(AppTestSupport.visibleTexts(root));
		// The bitmap takes the decor view's laid-out size; the NATIVE graphics mode lets draw
		// paint real pixels into it.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/launch-" + name + ".png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Runs work posted while the page was drawn, before the next step goes on.
		shadowOf(page.getMainLooper()).idle();
	}
}
