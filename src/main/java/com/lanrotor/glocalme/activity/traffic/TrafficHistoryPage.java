/*
 * Lets the user pick a start and an end date, fetches the traffic history for that range one page
 * at a time through RequestHelper.getTrafficHistory, and shows the rows in a ListView with cost
 * and volume totals above them. init fills the fields with the current month up to today and runs
 * a first search straight away. The search button resets the page counter count to 1. Scrolling to
 * the last row while idle asks for the next page until count reaches the totalpages value from the
 * latest response. Both date fields share one wheel dialog, which edits the Calendar it is given
 * and copies it into the field on confirm.
 */
package com.lanrotor.glocalme.activity.traffic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alnolia.wheel.widget.OnWheelScrollListener;
import com.alnolia.wheel.widget.WheelView;
import com.alnolia.wheel.widget.adapters.NumericWheelAdapter;
import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.adapter.TrafficHistoryListAdapter;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.TrafficHistoryItem;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.StringUtils;
import com.lanrotor.glocalme.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficHistoryPage extends BaseActivity implements
		View.OnClickListener {
	private Button btnSearch;
	private EditText etStartTime;
	private EditText etEndTime;
	private LinearLayout listviewTop;
	private TrafficHistoryListAdapter mListAdapter;

	private ListView mListView;

	/**
	 * Formats dates for display in the two fields; doGetFlowHistory sends that same field text as
	 * the query range, so this pattern is also the request's date format.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The dialogs change these calendars in place while the wheels turn, but the text fields
	 * change only on confirm, and searches read the text fields.
	 */
	private Calendar calendar_startTime = null;
	private Calendar calendar_endtTime = null;
	private int maxDay;

	private View layoutEmpty;

	private TextView tvCt;
	private TextView tvFt;
	private ViewGroup mLayoutSearch;
	private TextView mBtnSwitch;

	/**
	 * totalpages comes from the latest successful response; count is the 1-based page number last
	 * requested and is sent with every request.
	 */
	private int totalpages;
	private int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_traffic_history,
				R.string.trffic_history);
		init();
	}

	@Override
	protected void findViews() {
		etStartTime = find(R.id.et_th_start_time);
		etEndTime = find(R.id.et_th_end_time);
		mListView = find(R.id.listView_traffic_history);
		listviewTop = find(R.id.linearLayout_th_listview_top);
		btnSearch = find(R.id.btn_traffic_history_search);
		layoutEmpty = find(R.id.layout_empty);
		tvCt = find(R.id.tv_th_ct);
		tvFt = find(R.id.tv_th_ft);
		mLayoutSearch = find(R.id.layout_search);
		mBtnSwitch = find(R.id.btn_right);
		TextView tv = find(R.id.tv_th_end_time);
		// Fills the date_to_date format with two empty strings, so only its fixed text remains as
		// the label between the fields.
		tv.setText(getString(R.string.date_to_date, "", ""));
	}

	@Override
	protected void setListener() {
		mBtnSwitch.setOnClickListener(this);
		etStartTime.setOnClickListener(this);
		etEndTime.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Loads more only when scrolling stops with the last row visible and pages
					// remain. For example, with totalpages 3 the first two such stops fetch pages
					// 2 and 3, and later stops fetch nothing.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& count < totalpages) {
						count++;
						doGetFlowHistory();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}

				// The search panel follows the list position on every scroll state change, so
				// scrolling away from the top hides it even after the title-bar button has shown
				// it.
				if (view.getFirstVisiblePosition() == 0) {
					mLayoutSearch.setVisibility(View.VISIBLE);
				} else {
					mLayoutSearch.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
	}

	private void init() {
		mLayoutSearch.setVisibility(View.VISIBLE);

		calendar_startTime = Calendar.getInstance();
		calendar_endtTime = Calendar.getInstance();

		// maxDay is shared by both date dialogs. It holds the month length last computed
		// by whichever dialog scrolled most recently, and it sets the size of the day wheel when
		// either dialog opens.
		maxDay = calendar_endtTime
				.getActualMaximum(Calendar.DAY_OF_MONTH);

		// The start date defaults to the first day of the current month and the end date to today.
		// On the 17th of a 30-day month this gives the 1st to the 17th, and maxDay is 30.
		calendar_startTime.set(Calendar.DAY_OF_MONTH,
				calendar_startTime.getActualMinimum(Calendar.DAY_OF_MONTH));

		etStartTime.setText(mDateFormat.format(calendar_startTime.getTime()));
		etEndTime.setText(mDateFormat.format(calendar_endtTime.getTime()));

		mListAdapter = new TrafficHistoryListAdapter();
		mListView.setAdapter(mListAdapter);
		// Runs the first search through the search button's branch, so count is 1 and the loading
		// dialog appears.
		onClick(btnSearch);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_th_start_time:
			showSelectDateDialog((EditText) v, calendar_startTime,
					R.string.start_time_t);
			break;
		case R.id.et_th_end_time:
			showSelectDateDialog((EditText) v, calendar_endtTime,
					R.string.end_time_t);
			break;
		case R.id.btn_traffic_history_search:
			// With count back at 1, the response replaces the old rows instead of appending to
			// them, and the loading dialog is shown for the request.
			count = 1;
			doGetFlowHistory();
			break;
		case R.id.btn_right:
			processBtnSwitch(mBtnSwitch);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides or shows the search panel, and sets the button text to the action the next tap will
	 * perform.
	 */
	private void processBtnSwitch(TextView tv) {
		int visiblity = mLayoutSearch.getVisibility();
		if (visiblity == View.VISIBLE) {
			tv.setText(R.string.btn_expand);
			mLayoutSearch.setVisibility(View.GONE);
		} else {
			tv.setText(R.string.btn_shrink);
			mLayoutSearch.setVisibility(View.VISIBLE);
		}
	}

	private void showSelectDateDialog(final EditText etDate,
			final Calendar calendar, int titleResId) {
		View dateView = LayoutInflater.from(this).inflate(
				R.layout.wheel_view, null);

		// Calendar months are 0-based, so one is added here and subtracted again when the wheel
		// positions are set below.
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);
		int curMonth = calendar.get(Calendar.MONTH) + 1;
		int curYear = calendar.get(Calendar.YEAR);

		final WheelView year = (WheelView) dateView
				.findViewById(R.id.year);
		// The year wheel runs from 1970 to the calendar's own year, so index 0 is 1970. A calendar
		// in year Y gives Y-1969 items, with the current item at Y-1970, and no later year can be
		// picked.
		year.setViewAdapter(new NumericWheelAdapter(this, 1970,
				calendar.get(Calendar.YEAR)));
		final WheelView month = (WheelView) dateView
				.findViewById(R.id.month);
		month.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
		month.setCyclic(true);
		final WheelView days = (WheelView) dateView
				.findViewById(R.id.day);
		// The day wheel is sized by the shared maxDay, not by this calendar's month, until a wheel
		// stops scrolling and recomputes it.
		days.setViewAdapter(new NumericWheelAdapter(this, 1,
				maxDay));
		days.setCyclic(true);

		year.setCurrentItem(curYear - 1970);
		month.setCurrentItem(curMonth - 1);
		days.setCurrentItem(curDay - 1);

		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				// keep the day valid so changing the month cannot roll over
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.YEAR,
						year.getCurrentItem() + 1970);
				// Wheel index and Calendar.MONTH are both 0-based, so the index maps straight
				// across.
				calendar.set(Calendar.MONTH, month.getCurrentItem()
						+ 1 - 1);
				maxDay = calendar
						.getActualMaximum(Calendar.DAY_OF_MONTH);
				Log.d("xxxx",
						"月：" + month.getCurrentItem() + maxDay);
				// A new adapter is needed because NumericWheelAdapter's range is fixed at
				// construction.
				days.setViewAdapter(new NumericWheelAdapter(
						TrafficHistoryPage.this, 1, maxDay));
				if (maxDay - 1 < days.getCurrentItem()) {
					days.setCurrentItem(maxDay - 1);
				}

				int day = days.getCurrentItem() + 1;
				calendar.set(Calendar.DAY_OF_MONTH, day);
				Log.d("xx", "日期：" + day);
			}
		};

		year.addScrollingListener(scrollListener);
		month.addScrollingListener(scrollListener);
		days.addScrollingListener(scrollListener);

		DialogUtil.createViewQADialog(this, titleResId, dateView, null,
				new DialogUtil.OnClickYesDialogListener() {
					@Override
					public void onClickYes(Dialog dialog) {
						// The field text is written only here, from the calendar the wheels have
						// already updated.
						etDate.setText(mDateFormat.format(calendar.getTime()));
						dialog.dismiss();
					}
				});
	}

	private String convertKB2MB(String kb) {
		try {
			// 1MB=1024KB
			String mb = kb.replaceAll(",", "");
			mb = mb.replace("KB", "");
			mb = StringUtils.formatVolume(String
					.valueOf(Float.valueOf(mb) / 1024));
			kb = mb + "MB";
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return kb;
	}

	/**
	 * do http get traffic query history
	 */
	private void doGetFlowHistory() {
		String startTime = etStartTime.getText().toString();
		String endTime = etEndTime.getText().toString();

		RequestHelper.getTrafficHistory(startTime, endTime, count,
				new HttpClientUtil.BaseTextHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// Only the first page shows the loading dialog, so paging while scrolling
						// loads without blocking the screen.
						if (count == 1) {
							showLoadingDialog();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (count == 1) {
							hideLoadingDialog();
						}
					}

					@Override
					public void doSuccessCallback(Header[] headers,
							String responseBody) {
						// The body is handled only when UApplication.isNoLoginStatus returns false
						// for it.
						if (!UApplication.isNoLoginStatus(getApplication(),
								responseBody, true)) {
							// An empty body is treated as having no records: the empty layout is
							// shown, the list header is hidden and an earlier search's rows go.
							if (TextUtils.isEmpty(responseBody)) {
								layoutEmpty.setVisibility(View.VISIBLE);
								listviewTop.setVisibility(View.GONE);
								mListAdapter.recyle();
								mListAdapter.notifyDataSetChanged();
							} else {
								try {

									ArrayList<TrafficHistoryItem> al = new ArrayList<TrafficHistoryItem>();

									// The result array, the two totals and totalpages are read
									// with getJSONArray, getString and getInt, which throw when a
									// key is missing and so lead to the catch below. The row
									// fields use optString, which gives an empty string instead.
									JSONObject jo = new JSONObject(responseBody);
									JSONArray ja = jo.getJSONArray("result");
									String consumptionTotal = StringUtils
											.filterNull(jo.getString("string1"));
									String flowTotal = StringUtils
											.filterNull(jo.getString("string2"));
									totalpages = jo.getInt("totalpages");
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jo1 = ja.getJSONObject(i);
										TrafficHistoryItem item = new TrafficHistoryItem();

										String dateStrStartTime = jo1
												.optString("logindatetime");
										String dateStrEndTime = jo1
												.optString("logoutdatetime");

										item.setStartTime(dateStrStartTime);
										item.setEndTime(dateStrEndTime);
										item.setArea(jo1
												.optString("visitcountryStr"));
										item.setTrfficFlow(jo1
												.optString("flowSizeStr"));
										item.setConsumptionAmount(jo1
												.optString("moneyStr"));

										al.add(item);

									}
									// Missing totals fall back to zero values so the header never
									// shows blank amounts.
									if (TextUtils.isEmpty(consumptionTotal)) {
										consumptionTotal = "0.00";
									}
									if (TextUtils.isEmpty(flowTotal)) {
										flowTotal = "0.00KB";
									}
									layoutEmpty.setVisibility(View.GONE);
									listviewTop.setVisibility(View.VISIBLE);
									// Each total is shown after its label and wrapped in a red
									// font tag through Html.fromHtml; the cost is also passed
									// through the rmb_symbol format.
									tvCt.setText(Html.fromHtml(getString(R.string.cost)+"<font color=\"#ff0000\">"
											+ getString(R.string.rmb_symbol,
													consumptionTotal) + "</font>"));
									tvFt.setText(Html.fromHtml(getString(R.string.volume)+"<font color=\"#ff0000\">"
											+ flowTotal + "</font>"));
									// The first page clears earlier rows, and later pages are
									// appended after the rows already shown.
									if (count == 1 && mListAdapter != null) {// 查询条件改变之前，清空记录
										mListAdapter.recyle();
									}
									mListAdapter.add(al, true);

								} catch (Exception e) {
									// Parse errors on later pages are only logged, so scrolling
									// does not trigger repeated error toasts; the next scroll asks
									// for the failed page again.
									if (count == 1) {
										ToastUtil
												.showFailureTips(
														TrafficHistoryPage.this,
														getString(R.string.connection_failed));
									} else {
										count--;
									}
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void doFailureCallback(int statusCode,
							Header[] headers, String responseBody,
							Throwable e) {
						// Every failure shows a toast before the page-dependent handling below.
						super.doFailureCallback(statusCode, headers,
								responseBody, e);
						ToastUtil.showFailureTips(TrafficHistoryPage.this,
								getString(R.string.connection_failed));
						// The full network-error view replaces the page only when the first page
						// fails. Failures on later pages keep the rows already loaded, and the
						// next scroll asks for the failed page again.
						if (count == 1) {
							TrafficHistoryPage.this.showNetError(true);
						} else {
							count--;
						}
					}
				});
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		doGetFlowHistory();
	}
}
