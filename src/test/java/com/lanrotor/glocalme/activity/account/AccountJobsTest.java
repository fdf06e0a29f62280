package com.lanrotor.glocalme.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.AppTestSupport;
import com.lanrotor.glocalme.AppTestSupport.Reply;
import com.lanrotor.glocalme.activity.packages.MyPackageDetailNewPage;
import com.lanrotor.glocalme.activity.packages.MyPackageDetailPage;
import com.lanrotor.glocalme.activity.packages.MyPackagePage;
import com.lanrotor.glocalme.activity.traffic.TrafficHistoryPage;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.MyPackageItem;
import com.lanrotor.stubs.server.ServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Jobs 26-28 and 34-36: my balance and packages, a package's usage and cancelling it, top-up records, traffic history. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static final String ACCOUNT = AppTestSupport.MOBILE_CODE + AppTestSupport.MOBILE;
	/**
	 * Bytes in one megabyte (1024 × 1024); traffic amounts below are multiples of it.
	 */
	private static final long MB = 1048576;

	private ServerStandIn server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.logIn(app);
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.stopServer(server);
		// Passing null restores the JVM's own default zone, so the shifted zone set in the first
		// test cannot leak into later tests.
		TimeZone.setDefault(null);
	}

	@Test
	public void myAccountListsPackagesByStatusShowsUsagePagedAndCancelsASubscribedOneForARefund() throws Exception {
		// bought (paid by PayPal): Japan 1GB, then Global 1GB and six more; a telecom product
		for (String id : new String[] { "101", "104", "102", "103", "102", "103", "102", "103" }) {
			buy("package", id);
		}
		buy("salesproduct", "203");
		// 1024 MB is the whole of the Japan 1GB package, so it ends as used up and the next
		// traffic starts another package.
		server.useTraffic(ACCOUNT, "JP", 1024 * MB); // uses up the Japan package
		for (int i = 0; i < 12; i++) {
			server.useTraffic(ACCOUNT, "JP", MB); // starts the Global package: 12 rows of usage
		}

		Activity account = AppTestSupport.open(new Intent(app, MyAccountNewPage.class));
		final ListView packages = (ListView) account.findViewById(R.id.lv_list);
		final ListView balance = (ListView) account.findViewById(R.id.lv_list_balance);
		// The list and the balance rows are filled by separate requests, so the wait covers both
		// before anything is compared.
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return packages.getAdapter().getCount() > 0 && texts(balance).contains("¥100.00")
						&& texts(balance).contains("Other countries");
			}
		}));
		// 10 packages, expired ones hidden at first: in use, then subscribed (the product first)
		assertEquals("¥100.00\nTop-up history\nMainland China: 1000.00MB available at ¥0.10/MB\n"
				+ "Other countries: 166.66MB available at ¥0.60/MB\n", texts(balance));
		// Only packages that have not expired are listed until the toggle below is pressed.
		assertEquals(8, packages.getAdapter().getCount());
		assertEquals("Global 1GB", row(packages, 0).getName());
		assertEquals("Global 500MB", row(packages, 1).getName());
		TextView toggle = (TextView) account.findViewById(R.id.tv_show_package);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		// Each press flips between showing and hiding the expired package; the second press must
		// bring the count back to 8.
		toggle.performClick();
		assertEquals(9, packages.getAdapter().getCount());
		assertEquals("Japan 1GB", row(packages, 8).getName());
		assertTrue(texts(packages.getAdapter().getView(8, null, packages)).contains("Used up"));
		assertEquals("Hide expired packages", toggle.getText().toString());
		toggle.performClick();
		assertEquals(8, packages.getAdapter().getCount());

		// the package in use: its usage, ten rows a page
		packages.performItemClick(null, 0, 0);
		Activity detail = AppTestSupport.startNext();
		assertTrue(detail instanceof MyPackageDetailNewPage);
		String shown = texts(detail.findViewById(R.id.layout_content).getRootView());
		// 1012.00MB is 1024 MB less the twelve 1 MB uses recorded above.
		assertTrue(shown, shown.contains("Package: Global 1GB") && shown.contains("Data left: 1012.00MB"));
		ListView usage = (ListView) detail.findViewById(R.id.lv_history);
		// Twelve usage rows exist but only ten arrive first; the two more must come from
		// scrolling, not from the first load.
		assertEquals(10, waitForRows(usage, 10));
		scrollToEnd(usage);
		assertEquals(12, waitForRows(usage, 12));

		// a subscribed package (USA 500MB, 35.00) cancelled from its details
		packages.performItemClick(null, 2, 0);
		Activity subscribed = AppTestSupport.startNext();
		assertEquals("Package: USA 500MB", ((TextView) subscribed.findViewById(R.id.tv_name)).getText().toString());
		// cancelled in the afternoon of the phone's time zone
		long before = System.currentTimeMillis() / 1000 * 1000;
		int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		// Shifts the zone so the local hour is 15. For example, at 10 GMT the offset is (39 − 10)
		// % 24 = 5 hours, giving 15:00; at 20 GMT it is 19 hours, giving 15:00 the next day.
		// Adding 24 to the 15 keeps the left side positive before the remainder.
		TimeZone.setDefault(new SimpleTimeZone((39 - hour) % 24 * 3600000, "afternoon"));
		cancelAndGoBack(account, subscribed);
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// The refund lifts the balance from ¥100.00 by the package's 35.00, and the
				// cancelled package moves to the end of the list.
				return texts(balance).contains("¥135.00") && lastRow(packages).contains("Cancelled");
			}
		}));
		MyPackageItem cancelled = row(packages, packages.getAdapter().getCount() - 1);
		assertEquals("USA 500MB", cancelled.getName());
		// Parsed in the shifted default zone, so a cancel time written in any other zone would
		// land hours outside the window checked next.
		long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cancelled.getCancelTime()).getTime();
		assertTrue(cancelled.getCancelTime(), time >= before && time <= System.currentTimeMillis());
	}

	@Test
	public void myPackagePageOpensAPackageWithItsUsagePaged() throws Exception {
		buy("package", "102");
		buy("package", "101");
		// Eleven uses of 2 MB give eleven usage rows, one more than a first page holds.
		for (int i = 0; i < 11; i++) {
			server.useTraffic(ACCOUNT, "JP", 2 * MB);
		}

		Activity page = AppTestSupport.open(new Intent(app, MyPackagePage.class));
		final ListView packages = (ListView) page.findViewById(R.id.lv_package);
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return packages.getAdapter().getCount() == 2;
			}
		}));
		String inUse = texts(packages.getAdapter().getView(0, null, packages));
		assertTrue(inUse, inUse.startsWith("Japan 1GB\n1024MB,expires ") && inUse.contains("In use"));
		String subscribed = texts(packages.getAdapter().getView(1, null, packages));
		assertTrue(subscribed, subscribed.startsWith("USA 500MB\n500MB,Validity 7 days") && subscribed.contains("Subscribed"));

		packages.performItemClick(null, 0, 0);
		Activity detail = AppTestSupport.startNext();
		assertTrue(detail instanceof MyPackageDetailPage);
		assertEquals("Japan 1GB", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		ListView usage = (ListView) detail.findViewById(R.id.lv_history);
		assertEquals(10, waitForRows(usage, 10));
		scrollToEnd(usage);
		assertEquals(11, waitForRows(usage, 11));

		// Position 1 is the subscribed USA package, the one that can be cancelled.
		packages.performItemClick(null, 1, 1);
		cancelAndGoBack(page, AppTestSupport.startNext());
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return lastRow(packages).startsWith("USA 500MB") && lastRow(packages).contains("Cancelled");
			}
		}));
	}

	@Test
	public void rechargeRecordsShowTopUpsNotExpensesAPageAtATime() throws Exception {
		// The order matters: two top-ups, then the expenses, then the newest top-up. The newest 20
		// records are therefore that top-up and 19 expenses.
		topUp("8800000000000001");
		topUp("8800000000000002");
		for (int i = 0; i < 19; i++) {
			server.useTraffic(ACCOUNT, "CN", MB); // paid from the balance: expense records, not shown
		}
		topUp("8800000000000003");

		Activity account = AppTestSupport.open(new Intent(app, MyAccountNewPage.class));
		((ListView) account.findViewById(R.id.lv_list_balance)).performItemClick(null, 0, 0);
		Activity records = AppTestSupport.startNext();
		assertTrue(records instanceof RechargeRecordPage);
		ListView list = (ListView) records.findViewById(R.id.lv_data);
		// the first page of 20 records holds one top-up
		assertEquals(1, waitForRows(list, 1));
		String newest = texts(list.getAdapter().getView(0, null, list));
		assertTrue(newest, newest.contains("¥20.00"));
		scrollToEnd(list);
		// The next page reaches the two older top-ups.
		assertEquals(3, waitForRows(list, 3));
		String oldest = texts(list.getAdapter().getView(2, null, list));
		assertTrue(oldest, oldest.contains("¥50.00"));

		// The recharge button starts the payment page with the recharge type; the intent is only
		// inspected, not opened.
		records.findViewById(R.id.btn_recharge).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("com.lanrotor.glocalme.activity.pay.PayMethodPage", next.getComponent().getClassName());
		assertEquals("recharge", next.getStringExtra("EXTRA_TYPE"));
	}

	@Test
	public void rechargeRecordsReadOnPastAFirstPageOfExpensesOnly() throws Exception {
		// One top-up followed by 20 expenses fills the whole newest page with expenses. The page
		// must read a second page to find anything it can show.
		topUp("8800000000000001");
		for (int i = 0; i < 20; i++) {
			server.useTraffic(ACCOUNT, "CN", MB);
		}
		Activity records = AppTestSupport.open(new Intent(app, RechargeRecordPage.class));
		ListView list = (ListView) records.findViewById(R.id.lv_data);
		assertEquals(1, waitForRows(list, 1));
		assertEquals(View.VISIBLE, list.getVisibility());
		// If the empty state were decided from the first page alone, the empty layout would show
		// here instead.
		assertEquals(View.GONE, records.findViewById(R.id.layout_empty).getVisibility());
	}

	@Test
	public void trafficHistorySearchesTheDatesPickedOnTheWheelsAndPagesTheResults() throws Exception {
		for (int i = 0; i < 10; i++) {
			server.useTraffic(ACCOUNT, "CN", MB);
		}
		// At the mainland rate of ¥0.10/MB this costs ¥10.00, and the 60 MB below ¥6.00.
		server.useTraffic(ACCOUNT, "CN", 100 * MB); // ¥10.00
		server.useTraffic(ACCOUNT, "CN", 60 * MB); // ¥6.00, the newest row
		Activity page = AppTestSupport.open(new Intent(app, TrafficHistoryPage.class));
		ListView list = (ListView) page.findViewById(R.id.listView_traffic_history);
		// opens on this month up to today
		assertEquals(10, waitForRows(list, 10));
		View totals = page.findViewById(R.id.linearLayout_th_listview_top);
		// Costs ¥1.00 + ¥10.00 + ¥6.00 = ¥17.00; the data is 170 MB × 1024 = 174080 KB.
		assertEquals("Cost: ¥17.00\nData: 174080.00KB\n", texts(totals));
		CharSequence six = amount(list, 0);
		assertEquals("¥6.00", six.toString());
		assertFalse(six instanceof Spanned); // under 10: plain
		Spanned ten = (Spanned) amount(list, 1);
		assertEquals("¥10.00", ten.toString());
		// A ¥10.00 amount carries a foreground colour span, while ¥6.00 has none.
		assertEquals(0xffff0000, ten.getSpans(0, ten.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		scrollToEnd(list);
		assertEquals(12, waitForRows(list, 12));

		// The start field opens on the first of this month, so one row back on its year wheel
		// gives the same day a year earlier.
		Calendar start = Calendar.getInstance();
		start.set(Calendar.DAY_OF_MONTH, 1);
		start.add(Calendar.YEAR, -1);
		EditText from = (EditText) page.findViewById(R.id.et_th_start_time);
		assertEquals(day(start), pickYearBefore(from));
		page.findViewById(R.id.btn_traffic_history_search).performClick();
		// The wider range still holds all twelve rows, and it is paged again from ten.
		assertEquals(10, waitForRows(list, 10));

		// an end a year back, before any use
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, -1);
		EditText to = (EditText) page.findViewById(R.id.et_th_end_time);
		assertEquals(day(end), pickYearBefore(to));
		page.findViewById(R.id.btn_traffic_history_search).performClick();
		final View empty = page.findViewById(R.id.layout_empty);
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return empty.getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals("No records.\n", texts(empty));
		assertEquals(0, list.getAdapter().getCount());
		// With no rows, the totals bar is hidden as well as the list emptied.
		assertEquals(View.GONE, totals.getVisibility());
	}

	/** Cancels the subscribed package shown on its detail page, confirms, and hands the page's answer back to the list page. */
	private static void cancelAndGoBack(Activity list, Activity detail) throws InterruptedException {
		// The detail page's right-hand title button is where cancelling starts.
		TextView cancel = (TextView) detail.findViewById(R.id.btn_right);
		assertEquals("Cancel package", cancel.getText().toString());
		cancel.performClick();
		Dialog sure = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to cancel this package?",
				((TextView) sure.findViewById(R.id.dialog_qa_tv_title)).getText().toString());
		sure.findViewById(R.id.dialog_qa_btn_ok).performClick();
		assertTrue(AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				// The confirmation is answered by the server off the main thread; the done dialog
				// is recognised by its text view, not by being a new dialog.
				return ShadowDialog.getLatestDialog().findViewById(R.id.textok_tv) != null;
			}
		}));
		Dialog cancelled = ShadowDialog.getLatestDialog();
		assertEquals("The package has been cancelled.", ((TextView) cancelled.findViewById(R.id.textok_tv)).getText().toString());
		cancelled.findViewById(R.id.textok_btn).performClick();
		assertTrue(detail.isFinishing());
		// The detail page's own intent serves as the request, and no result data is passed back.
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
	}

	/** The texts of the last row of a list of packages. */
	private static String lastRow(ListView list) {
		int last = list.getAdapter().getCount() - 1;
		// An empty list gives "" instead of failing, so waiting conditions can call this before
		// the list fills.
		return last < 0 ? "" : texts(list.getAdapter().getView(last, null, list));
	}

	/** The cost shown on a row of the data history. */
	private static CharSequence amount(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_amount)).getText();
	}

	/** Orders a package or telecom product and has the payment notice come in (PayPal). */
	private void buy(String type, String id) throws Exception {
		Reply order = new Reply();
		RequestHelper.getOrderInfo(id, type, order);
		// Pays the order the server created, found by the uuid in its reply, so the server records
		// the purchase as paid.
		assertTrue(server.payOrder(new JSONObject(order.await()).getString("uuid"), 102));
	}

	private void topUp(String card) throws Exception {
		Reply reply = new Reply();
		RequestHelper.topupWithCard(card, reply);
		// Fails unless the server accepts the card.
		assertEquals("001", reply.await());
	}

	/** Opens the date dialog of the field, drags its year wheel down a row, confirms, and gives the date shown. */
	private static String pickYearBefore(EditText field) {
		field.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup wheel = (ViewGroup) dialog.findViewById(R.id.year);
		View row = wheel.getChildAt(0);
		// A wheel not yet laid out has zero height, so the row is measured instead to get a usable
		// row height.
		int height = row.getHeight();
		if (height == 0) {
			row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			height = row.getMeasuredHeight();
		}
		// Dragging down 1.5 rows from y = 10 moves the wheel more than one row but less than two,
		// so it settles one year back.
		float y = 10 + height * 1.5f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y, 0));
		dialog.findViewById(R.id.dialog_view_qa_btn_ok).performClick();
		return field.getText().toString();
	}

	private static String day(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}

	private static MyPackageItem row(ListView list, int position) {
		return (MyPackageItem) list.getAdapter().getItem(position);
	}

	/** Waits until the list holds the rows expected (or a while longer), and gives the rows it holds. */
	private static int waitForRows(final ListView list, final int expected) throws InterruptedException {
		AppTestSupport.waitUntil(new AppTestSupport.Condition() {
			@Override
			public boolean done() {
				return list.getAdapter().getCount() == expected;
			}
		});
		// Idling after the wait lets any extra rows arrive, so a count above the one expected
		// shows up in the result instead of passing.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return list.getAdapter().getCount();
	}

	/** Scrolls the list down to its last row and lets it come to rest, as a finger would. */
	private static void scrollToEnd(ListView list) {
		// Selecting the last row moves the list to its end.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The page's own scroll listener is told the list came to rest, as at the end of a swipe,
		// so whatever it does at the end of the list runs.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static String texts(View view) {
		return AppTestSupport.visibleTexts(view);
	}
}
