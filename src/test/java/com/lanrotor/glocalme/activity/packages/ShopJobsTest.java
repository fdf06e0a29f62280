/*
 * Runs the buy-method tips, the shop page and the package pages of the app under Robolectric,
 * against a local test server started before each test and stopped after it. Each test taps real
 * views, then reads what was started from the shadow application's queue of started intents, so
 * the helpers that take an intent from that queue must be called in the order the pages were
 * started. setUp points the static image-cache directories at mounted external storage, and
 * tearDown restores them. The row helpers find list rows by their visible text, and openRow turns
 * a country row into the packages page it opens.
 */
package com.lanrotor.glocalme.activity.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.activity.common.CountryListPage;
import com.lanrotor.glocalme.activity.pay.PayMethodPage;
import com.lanrotor.glocalme.activity.rate.BuyMethodPage;
import com.lanrotor.glocalme.constant.Constants;
import com.lanrotor.glocalme.model.PackageItem;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.glocalme.util.Utils;
import com.lanrotor.stubs.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import javax.imageio.ImageIO;

/** Jobs 24 and 25: the shop, and the packages of a country, of the world and of several countries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ShopJobsTest {

	private ServerStandIn server;
	/**
	 * Old values of the two static directory fields, kept so tearDown can put them back and later
	 * tests see the directories they had before.
	 */
	private String externalDir, imagesDir;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		// These rate fields are static and keep their values across tests in one JVM, so they are
		// set to zero before each test.
		Constants.RATE_CHINA = 0;
		Constants.RATE_NOT_CHINA = 0;
		// a phone with its storage mounted, where the app keeps its image cache from the start
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		externalDir = Constants.EXTERNAL_DIR;
		imagesDir = Constants.IMAGES_DIR;
		// Computed after the storage is marked mounted, so the cache path is built from the
		// external storage path.
		Constants.EXTERNAL_DIR = Utils.getExternalStoragePath() + File.separator + Constants.APP_NAME;
		Constants.IMAGES_DIR = Constants.EXTERNAL_DIR + File.separator + Constants.CACHE + File.separator + "images";
	}

	@After
	public void tearDown() throws Exception {
		Constants.EXTERNAL_DIR = externalDir;
		Constants.IMAGES_DIR = imagesDir;
		AppTestSupport.stopServer(server);
	}

	@Test
	public void shopShowsRatesPackagesAndProductsAndEachBuysItsWay() throws Exception {
		Activity tips = Robolectric.buildActivity(BuyMethodPage.class).setup().get();
		assertTrue(texts(tips).contains("How to buy"));
		tips.findViewById(R.id.btn_go_buy).performClick();
		assertTrue(tips.isFinishing());
		assertFalse(SharedPreferencesUtils.getBoolean(tips, "BUY_METHOD_TIPS"));
		// getNextStartedActivity removes the intent it returns from the queue, so each later call
		// sees the next page started.
		assertEquals(PackageNewPage.class.getName(), nextStarted().getComponent().getClassName());

		// the tips come again until the box is ticked; after that the shop opens straight away
		tips = Robolectric.buildActivity(BuyMethodPage.class).setup().get();
		assertFalse(tips.isFinishing());
		((CheckBox) tips.findViewById(R.id.cbox_not_prompt)).setChecked(true);
		tips.findViewById(R.id.btn_go_buy).performClick();
		assertTrue(SharedPreferencesUtils.getBoolean(tips, "BUY_METHOD_TIPS"));
		// Takes the second tap's intent off the queue, so it cannot be read later in place of the
		// shop that the third tips page starts.
		nextStarted();
		tips = Robolectric.buildActivity(BuyMethodPage.class).setup().get();
		assertTrue(tips.isFinishing());

		final Activity shop = AppTestSupport.startNext();
		assertTrue(shop instanceof PackageNewPage);
		waitFor(shop, "Asia 3 days unlimited");
		waitFor(shop, "Other countries: ¥0.60/MB");
		String seen = texts(shop);
		assertTrue(seen, seen.contains("Mainland China: ¥0.10/MB"));
		assertTrue(seen, seen.contains("Japan 1GB\n¥60.00\nData: 1.00GB\nValidity:7 days"));
		assertTrue(seen, seen.contains("Europe 2GB\n¥120.00"));
		assertTrue(seen, seen.contains("Asia 3 days unlimited\n¥45.00\nData: Unlimited\nValidity:3 days"));
		assertTrue(seen, seen.contains("World outside China 1GB\n¥99.00\nData: 1.00GB"));
		// pay-as-you-go, then the telecom products, then the data packages
		assertTrue(seen, seen.indexOf("Pay as you go") < seen.indexOf("Asia 3 days")
				&& seen.indexOf("Asia 3 days") < seen.indexOf("Japan 1GB"));

		button(shop, "Japan 1GB").performClick();
		Intent pay = nextStarted();
		assertEquals(PayMethodPage.class.getName(), pay.getComponent().getClassName());
		assertEquals("package", pay.getStringExtra("EXTRA_TYPE"));
		assertEquals(101, ((PackageItem) pay.getSerializableExtra("EXTRA_PACKAGE")).getPakId());

		button(shop, "Asia 3 days unlimited").performClick();
		pay = nextStarted();
		assertEquals("salesproduct", pay.getStringExtra("EXTRA_TYPE"));
		assertEquals(201, ((PackageItem) pay.getSerializableExtra("EXTRA_PACKAGE")).getPakId());

		button(shop, "Mainland China: ¥0.10/MB").performClick();
		pay = nextStarted();
		assertEquals("recharge", pay.getStringExtra("EXTRA_TYPE"));
		// A top-up carries no package, only its type.
		assertNull(pay.getSerializableExtra("EXTRA_PACKAGE"));
	}

	@Test
	public void countryGlobalAndMultiCountryPackagesWithFlags() throws Exception {
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), CountryListPage.class);
		pick.putExtra("EXTRA_TYPE", CountryListPage.TYPE_PACKAGE);
		Activity countries = AppTestSupport.open(pick);
		waitFor(countries, "Japan");
		// The two texts must be next to each other, one per line, in the country list.
		assertTrue(texts(countries).contains("Global packages\nMulti-country packages"));

		Activity japan = openRow(countries, "Japan");
		assertEquals("JP", japan.getIntent().getStringExtra("EXTRA_COUNTRY_ISO2"));
		waitFor(japan, "Japan 1GB");
		assertTrue(texts(japan).contains("Japan 1GB\n1024MB,Validity 7 days\n¥60.00\n¥80.00"));
		// The page opened for JP shows only that country's packages.
		assertFalse(texts(japan).contains("USA 500MB"));
		// the flag is the server's image of the country, kept in the app's image cache
		final ImageView flag = (ImageView) row(japan, "Japan 1GB").findViewById(R.id.iv_country);
		// Polls until the flag's bitmap records the file it was decoded from, which shows it came
		// from the image cache and not from a resource.
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return flag.getDrawable() instanceof BitmapDrawable
						&& shadowOf(((BitmapDrawable) flag.getDrawable()).getBitmap()).getCreatedFromPath() != null;
			}
		}));
		File cached = new File(shadowOf(((BitmapDrawable) flag.getDrawable()).getBitmap()).getCreatedFromPath());
		// The cached file lies directly in the IMAGES_DIR set in setUp.
		assertEquals(Constants.IMAGES_DIR, cached.getParent());
		// The test server draws each flag in a colour taken from the low 24 bits of its path's
		// hash; masking the pixel with 0xFFFFFF drops alpha, so only RGB is compared.
		assertEquals("/resources/en/nationalflagImg/50/JP.png".hashCode() & 0xFFFFFF, ImageIO.read(cached).getRGB(25, 25) & 0xFFFFFF);

		row(japan, "Japan 1GB").performClick();
		Intent pay = nextStarted();
		assertEquals("package", pay.getStringExtra("EXTRA_TYPE"));
		assertEquals(101, ((PackageItem) pay.getSerializableExtra("EXTRA_PACKAGE")).getPakId());

		// The button at the top right opens the help page on packages.
		japan.findViewById(R.id.img_right).performClick();
		Activity help = AppTestSupport.startNext();
		assertTrue(help instanceof PackageInstructionPage);
		assertTrue(texts(help).startsWith("About packages"));

		Activity global = openRow(countries, "Global packages");
		waitFor(global, "Global 1GB");
		assertFalse(texts(global).contains("Japan 1GB"));
		assertFalse(texts(global).contains("Europe 2GB"));

		Activity several = openRow(countries, "Multi-country packages");
		waitFor(several, "Europe 2GB");
		assertFalse(texts(several).contains("Global 1GB"));
		assertFalse(texts(several).contains("Japan 1GB"));
		// the three pages load their flags on the threads of one pool, not of a new pool each
		assertSame(pool(japan), pool(global));
		assertSame(pool(japan), pool(several));
	}

	/**
	 * Reads the private fields asyncImageLoader and then executorService by reflection, so
	 * renaming either field makes this test fail.
	 */
	private static Object pool(Activity page) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(page, "asyncImageLoader"), "executorService");
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String texts(Activity page) {
		return AppTestSupport.visibleTexts(page.getWindow().getDecorView());
	}

	private static void waitFor(final Activity page, final String text) throws InterruptedException {
		assertTrue(text + " not in " + texts(page), AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return texts(page).contains(text);
			}
		}));
	}

	/** The list row on a page that shows the text. */
	private static View row(Activity page, String text) {
		// PackageNewPage is checked first, then PackagePage; every other page is taken to be the
		// country list.
		ViewGroup list = (ViewGroup) page.getWindow().getDecorView().findViewById(
				page instanceof PackageNewPage ? R.id.expand_list : page instanceof PackagePage ? R.id.lv_package
						: R.id.listView_countries);
		// Only rows laid out on screen are children of the list, which is why the class runs on a
		// screen 2000dp tall.
		for (int i = 0; i < list.getChildCount(); i++) {
			// The first row whose visible text contains the given text wins, so the text must be
			// unique enough to pick one row.
			if (AppTestSupport.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in the list");
	}

	private static View button(Activity page, String text) {
		return row(page, text).findViewById(R.id.btn_buy);
	}

	/** Taps a country row and opens the packages page it starts. */
	private static Activity openRow(Activity countries, String text) throws Exception {
		AbsListView list = (AbsListView) countries.findViewById(R.id.listView_countries);
		View row = row(countries, text);
		// Passes the row's position and item id, so the list's item-click listener gets the same
		// arguments as for a real tap.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// The tap must start a PackagePage; any other page fails the assertion.
		Activity page = AppTestSupport.startNext();
		assertTrue(page instanceof PackagePage);
		return page;
	}
}
