/*
 * Checks the country list page in its four uses, chosen by an intent extra: picking a calling
 * code, covered countries, rates, and choosing a country's packages. Each test opens the page and
 * waits until the server's countries fill the list to a known count before touching it. The first
 * test works the letter bar, the continent list and the keyword box on one open page, then picks a
 * country and reads the result the page finishes with. The other test checks which uses finish on
 * a click, which only show rows, and which start the package page.
 */
package com.lanrotor.glocalme.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.activity.packages.PackagePage;
import com.lanrotor.glocalme.model.CountryRateItem;
import com.lanrotor.stubs.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 42: pick a country's calling code, see the covered countries and the rates, find a country. */
@RunWith(RobolectricTestRunner.class)
public class CountryListTest {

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

	@Test
	public void findAndPickACallingCodeByContinentKeywordAndLetter() throws Exception {
		// With no type extra, the page lists the nine countries, each with its calling code.
		Activity page = open(new Intent(app, CountryListPage.class), 9);
		ListView list = (ListView) page.findViewById(R.id.listView_countries);
		assertEquals("Country / region", text(page, R.id.tv_title));
		assertEquals("Australia, China, France, Germany, Hong Kong, Japan, Korea, United States, United Kingdom",
				names(list));
		String first = AppTestSupport.visibleTexts(list.getAdapter().getView(0, null, list));
		assertEquals("A\nAustralia\n+61\n", first);

		// the letter bar brings a letter's first country to the top while the finger is on it
		View bar = page.findViewById(R.id.sidrbar_countries);
		TextView letter = (TextView) page.findViewById(R.id.dialog_countries);
		touch(bar, MotionEvent.ACTION_DOWN, 'C');
		assertEquals("C", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// China, the first country under C, is at position 1.
		assertEquals(1, list.getFirstVisiblePosition());
		// No country starts with B, so the list stays where C left it.
		touch(bar, MotionEvent.ACTION_MOVE, 'B'); // no country: the list stays
		assertEquals(1, list.getFirstVisiblePosition());
		touch(bar, MotionEvent.ACTION_MOVE, 'J'); // Japan (5) comes up as far as the end of the list lets it
		// The list cannot scroll past its end, so Japan may stop short of the top; the first
		// visible row then lies between 2 and 5.
		assertTrue(list.getFirstVisiblePosition() > 1 && list.getFirstVisiblePosition() <= 5);
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		touch(bar, MotionEvent.ACTION_UP, 'J');
		assertEquals(View.INVISIBLE, letter.getVisibility());

		ListView continents = (ListView) page.findViewById(R.id.listView_continent);
		assertEquals("All regions", text(continents.getAdapter().getView(0, null, continents)));
		int europe = 0;
		while (!"Europe".equals(text(continents.getAdapter().getView(europe, null, continents)))) {
			europe++;
		}
		continents.performItemClick(null, europe, 0);
		// The continent and the keyword filters act together; "Ger" within Europe leaves only
		// Germany.
		assertEquals("France, Germany, United Kingdom", filtered(list, 3));
		EditText keyword = (EditText) page.findViewById(R.id.et_keyword);
		keyword.setText("Ger");
		assertEquals("Germany", filtered(list, 1));
		// Choosing All regions again and typing "KOR" in capitals still finds Korea, so the
		// keyword ignores case.
		continents.performItemClick(null, 0, 0);
		keyword.setText("KOR");
		assertEquals("Korea", filtered(list, 1));
		keyword.setText("zz");
		assertEquals("", filtered(list, 0));
		keyword.setText("");
		// An empty keyword brings back all nine countries.
		assertEquals(9, list.getAdapter().getCount());

		// Position 5 is Japan in the full list; picking it finishes the page with RESULT_OK and
		// the country's name, code and two-letter code.
		list.performItemClick(null, 5, 0);
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		Intent picked = shadowOf(page).getResultIntent();
		assertEquals("Japan", picked.getStringExtra(CountryListPage.EXTRA_COUNTRY_NAME));
		assertEquals("81", picked.getStringExtra(CountryListPage.EXTRA_COUNTRY_CODE));
		assertEquals("JP", picked.getStringExtra(CountryListPage.EXTRA_COUNTRY_ISO2));
	}

	@Test
	public void coveredCountriesAndRatesAreForReadingPackagesOpenAPackagePage() throws Exception {
		// Type 2 lists eight covered countries with no codes, and a click does not finish the
		// page.
		Activity covered = open(new Intent(app, CountryListPage.class).putExtra(CountryListPage.EXTRA_TYPE, 2), 8);
		ListView list = (ListView) covered.findViewById(R.id.listView_countries);
		assertEquals("China, France, Germany, Hong Kong, Japan, Korea, United States, United Kingdom", names(list));
		assertEquals("C\nChina\n", AppTestSupport.visibleTexts(list.getAdapter().getView(0, null, list)));
		list.performItemClick(null, 0, 0);
		assertFalse(covered.isFinishing());

		Activity rates = open(new Intent(app, CountryListPage.class).putExtra(CountryListPage.EXTRA_TYPE, 3), 8);
		list = (ListView) rates.findViewById(R.id.listView_countries);
		assertEquals("Rates", text(rates, R.id.tv_title));
		assertEquals("J\nJapan\n¥0.5/MB\n", AppTestSupport.visibleTexts(list.getAdapter().getView(4, null, list)));
		list.performItemClick(null, 4, 0);
		assertFalse(rates.isFinishing());

		// Type 4 puts two package entries before the eight countries, ten rows in all. Position 5
		// is therefore Hong Kong, the fourth country.
		Activity packages = open(new Intent(app, CountryListPage.class).putExtra(CountryListPage.EXTRA_TYPE, 4), 10);
		list = (ListView) packages.findViewById(R.id.listView_countries);
		String pinned = names(list);
		assertTrue(pinned, pinned.startsWith("Global packages, Multi-country packages, China, France"));
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PackagePage.class.getName(), next.getComponent().getClassName());
		// The global entry passes "global" where a country's two-letter code would go.
		assertEquals("global", next.getStringExtra(CountryListPage.EXTRA_COUNTRY_ISO2));
		list.performItemClick(null, 5, 0);
		next = shadowOf(app).getNextStartedActivity();
		assertEquals("Hong Kong", next.getStringExtra(CountryListPage.EXTRA_COUNTRY_NAME));
		assertEquals("HK", next.getStringExtra(CountryListPage.EXTRA_COUNTRY_ISO2));
	}

	/** Opens the list and waits for the server's countries to fill it. */
	private static Activity open(Intent intent, final int rows) throws Exception {
		Activity page = AppTestSupport.open(intent);
		final ListView list = (ListView) page.findViewById(R.id.listView_countries);
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return list.getAdapter().getCount() == rows;
			}
		}));
		// Idling once the count is right lets the rows settle before the test reads them.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return page;
	}

	/** Waits for a filter (run off the main thread) to leave the rows expected, and names the rows. */
	private static String filtered(final ListView list, final int rows) throws Exception {
		AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return list.getAdapter().getCount() == rows;
			}
		});
		return names(list);
	}

	/** A finger on the letter bar at the height of the letter. */
	private static void touch(View bar, int action, char letter) {
		// Aims at the middle of the letter's slot, with the bar split into 26 equal slots. For a
		// 520-pixel bar, 'C' gives (2 + 0.5) × 520 / 26 = 50.
		float y = (letter - 'A' + 0.5f) * bar.getHeight() / 26;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, y, 0));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : ", ").append(((CountryRateItem) list.getAdapter().getItem(i)).getCountries());
		}
		return sb.toString();
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String text(View view) {
		// Trimmed because the visible texts end each text with a line break.
		return AppTestSupport.visibleTexts(view).trim();
	}
}
