/*
 * Shows a searchable, letter-indexed list of countries fetched from the server, in one of four
 * modes chosen by the EXTRA_TYPE intent extra. onCreate sets up the country and continent lists,
 * then runs one of three loaders. Each loader's success callback parses a JSON array into the
 * shared list, sorts it by index letter and hands it to the country adapter; failures show a toast
 * and call showNetError(true). Picking a continent or typing a keyword both rebuild a
 * continent-and-keyword constraint and pass it to the adapter's filter. Tapping a country either
 * returns it to the caller or opens PackagePage, depending on the mode, and onRefresh repeats the
 * mode's load.
 */
package com.lanrotor.glocalme.activity.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.activity.packages.PackagePage;
import com.lanrotor.glocalme.adapter.ContinentListAdapter;
import com.lanrotor.glocalme.adapter.CountryListAdapter;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.ContinentItem;
import com.lanrotor.glocalme.model.CountryRateItem;
import com.lanrotor.glocalme.util.CountryUtils;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.PinYinUtil;
import com.lanrotor.glocalme.util.Prefs;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.glocalme.view.RightSideLetterBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryListPage extends BaseActivity {

	/**
	 * Keys for the picked country's name, code and ISO2 code. They are used both in the result
	 * handed back to the caller and in the extras sent to PackagePage.
	 */
	public static final String EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE";
	public static final String EXTRA_COUNTRY_NAME = "EXTRA_COUNTRY_NAME";
	public static final String EXTRA_COUNTRY_ISO2 = "EXTRA_COUNTRY_ISO2";
	/**
	 * Incoming extra that selects the mode; a missing value means TYPE_ALL_COUNTRY.
	 */
	public static final String EXTRA_TYPE = "EXTRA_TYPE";

	/**
	 * Mode values for EXTRA_TYPE. Any value other than 2, 3 or 4 is loaded and handled the same
	 * way as TYPE_ALL_COUNTRY, both by the loaders and by the row-click handler.
	 */
	public static final int TYPE_ALL_COUNTRY = 1;
	public static final int TYPE_COVER_COUNTRY = 2;
	public static final int TYPE_ALL_RATES = 3;
	public static final int TYPE_PACKAGE = 4;

	ListView mListViewContinent;
	ListView mListView;
	RightSideLetterBar mRightSideLetterBar;
	TextView dialog;
	EditText et_keyword;
	ViewGroup layout_search;

	/**
	 * Single backing list shared by all three loaders; each successful load clears and refills it
	 * before giving it to the adapter again.
	 */
	private ArrayList<CountryRateItem> list = new ArrayList<CountryRateItem>();
	private CountryListAdapter listAdapter;
	private ContinentListAdapter mContinentAdapter;
	/**
	 * Mode read once in onCreate; the load path, the list-click behaviour and onRefresh all branch
	 * on it.
	 */
	private int type;
	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_ALL_COUNTRY);
		if (type == TYPE_ALL_RATES) {
			baseSetContentViewAndTitle(R.layout.activity_country_code,
					R.string.home_feature_name_rate);
		} else {
			baseSetContentViewAndTitle(R.layout.activity_country_code,
					R.string.country_region);
		}

		listAdapter = new CountryListAdapter();
		listAdapter.setType(type);
		// The adapter is given the still-empty list so the ListView has an adapter before any
		// response arrives.
		listAdapter.add(list, false);
		mListView.setAdapter(listAdapter);

		// continent
		ArrayList<ContinentItem> data = CountryUtils
				.getContinentList(getApplication());
		// Moves the first continent to the end, then puts a "Glocal" entry at the top, e.g. [A, B,
		// C] becomes [B, C, A] and then [Glocal, B, C, A]. Requires getContinentList to return at
		// least one item, since remove(0) throws on an empty list.
		ContinentItem item = data.remove(0);
		data.add(item);
		// The "Glocal" entry stands for no continent filter; buildFilterConstraint leaves its name
		// out.
		data.add(0, new ContinentItem("Glocal"));
		mContinentAdapter = new ContinentListAdapter();
		mContinentAdapter.add(data, false);
		mListViewContinent.setAdapter(mContinentAdapter);

		// findViews already looked these up; the lookup is repeated here before the letter bar is
		// wired to its popup text view.
		mRightSideLetterBar = (RightSideLetterBar) findViewById(R.id.sidrbar_countries);
		dialog = (TextView) findViewById(R.id.dialog_countries);
		mRightSideLetterBar.setTextView(dialog);
		mRightSideLetterBar
				.setOnTouchingLetterChangedListener(new RightSideLetterBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// Only the first character of the touched label is used; a position of -1
						// means no country starts with it, so the list stays where it is.
						if (s != null && s.length() > 0) {
							// 该字母首次出现的位置
							int position = listAdapter.getPositionForSection(s
									.charAt(0));
							if (position != -1) {
								mListView.setSelection(position);
							}
						}

					}
				});

		mLoadingDialog = DialogUtil.createLoadingViewDialog(this);

		// Picks the loader for the mode; TYPE_PACKAGE shares the cover-country request and also
		// switches the letter bar to its type 2.
		if (type == TYPE_ALL_RATES) {
			doGetRate(null);
		} else if (type == TYPE_COVER_COUNTRY) {
			doCoverCountry();
		} else if (type == TYPE_PACKAGE) {
			doCoverCountry();
			mRightSideLetterBar.setType(2);
		} else {
			doAllCountry();
		}
	}

	/**
	 * Builds the filter text as the continent name, a colon, then the keyword, leaving either side
	 * empty when it is unset. For example, continent Asia with keyword "ja" gives "Asia:ja"; the
	 * Glocal entry or no selection with keyword "fr" gives ":fr"; nothing set gives ":". The colon
	 * is appended every time.
	 */
	private String buildFilterConstraint() {
		StringBuilder sb = new StringBuilder();
		ContinentItem item = mContinentAdapter.getSelectedItem();
		if (item != null && !"Glocal".equals(item.getName())) {
			sb.append(item.getName());
		}
		sb.append(":");
		String constraint = et_keyword.getText().toString();
		if (!TextUtils.isEmpty(constraint)) {
			sb.append(constraint);
		}
		return sb.toString();
	}

	@Override
	protected void findViews() {
		mListViewContinent = (ListView) find(R.id.listView_continent);
		mListView = (ListView) find(R.id.listView_countries);
		mRightSideLetterBar = (RightSideLetterBar) find(R.id.sidrbar_countries);
		dialog = (TextView) find(R.id.dialog_countries);
		et_keyword = (EditText) find(R.id.et_keyword);
		layout_search = (ViewGroup) find(R.id.layout_search);
	}

	@Override
	protected void setListener() {

		mListViewContinent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContinentItem item = (ContinentItem) parent
						.getItemAtPosition(position);
				if (item != null) {
					// The selection is stored before the constraint is built, because
					// buildFilterConstraint reads the selected continent back from the adapter.
					mContinentAdapter.setSelectedPos(position);
					listAdapter.getFilter().filter(buildFilterConstraint());
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rates and cover-country modes ignore taps; only TYPE_PACKAGE and the all-country
				// mode act on a chosen row.
				if (type != TYPE_ALL_RATES && type != TYPE_COVER_COUNTRY) {
					CountryRateItem item = (CountryRateItem) parent
							.getItemAtPosition(position);
					if (item != null) {
						if (type == TYPE_PACKAGE) {
							// Package mode opens PackagePage with the country's extras and keeps
							// this page open. In this mode doCoverCountry never sets the code
							// field, and the two extra rows carry their "global" or "countries"
							// marker as the ISO2 value.
							Intent intent = new Intent(CountryListPage.this,
									PackagePage.class);
							intent.putExtra(EXTRA_COUNTRY_NAME,
									item.getCountries());
							intent.putExtra(EXTRA_COUNTRY_CODE,
									item.getCodeRates());
							intent.putExtra(EXTRA_COUNTRY_ISO2, item.getIso2());
							startActivity(intent);

						} else {
							// Any other acting mode hands the country back to the caller as
							// RESULT_OK and closes; in all-country mode the code is the "telprex"
							// value from the response.
							Intent data = new Intent();
							data.putExtra(EXTRA_COUNTRY_NAME,
									item.getCountries());
							data.putExtra(EXTRA_COUNTRY_CODE,
									item.getCodeRates());
							data.putExtra(EXTRA_COUNTRY_ISO2, item.getIso2());
							setResult(RESULT_OK, data);
							finish();
						}
					}
				}
			}
		});

		et_keyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every keystroke, combining the new keyword with the current continent
				// selection.
				listAdapter.getFilter().filter(buildFilterConstraint());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}


	/**
	 * Requests rates, optionally for one country; an empty string is sent as null, so "" and null
	 * ask for the same thing. Items take their name, ISO2 code and price from the "name", "code"
	 * and "price" keys.
	 */
	private void doGetRate(String country) {
		RequestHelper.getRateForLocation("".equals(country) ? null : country,
				new HttpClientUtil.BaseTextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// The null check keeps a response that arrives after onDestroy from
						// touching the dismissed dialog.
						if (mLoadingDialog != null)
							mLoadingDialog.show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (mLoadingDialog != null)
							mLoadingDialog.hide();
					}

					@Override
					public void doSuccessCallback(Header[] headers,
							String responseString) {
						// The list is cleared before parsing, so a JSONException partway through
						// leaves the list holding only part of the data; the adapter keeps its
						// old contents behind the network-error view.
						list.clear();
						try {
							JSONArray jsonArr = new JSONArray(responseString);
							// A saved user locale takes precedence over the device default; it
							// decides how each name is indexed below.
							Locale locale = Prefs.getUserLocale(CountryListPage.this);
							if(locale==null){
							    locale = Locale.getDefault();
							}
							int size = jsonArr.length();
							for (int i = 0; i < size; i++) {
								CountryRateItem item = new CountryRateItem();
								JSONObject jsonObj = jsonArr.getJSONObject(i);
								item.setCountries(jsonObj.optString("name"));
								item.setIso2(jsonObj.optString("code"));
								item.setCodeRates(jsonObj.optString("price"));
								// A missing continent defaults to 0, and the continent label is
								// looked up by that number in CountryRateItem.mLocaleMap.
								item.setiContinent(jsonObj.optInt("continent", 0));
								item.setContinent(CountryRateItem.mLocaleMap.get(item.getiContinent()));
								// Only the exact zh_CN and zh_TW locales use pinyin. Any other
								// locale, including plain Chinese without a country, indexes by
								// the name's own first letter; for example, "france" gives the
								// letter "F" and the index "france".
								if (locale.equals(Locale.CHINA) || locale.equals(Locale.TAIWAN)) {
									item.setLetter(PinYinUtil.getPinYinHeadChar(item
											.getCountries()));
									item.setPinyinIndex(PinYinUtil
											.getPinYin(item.getCountries()));
								} else {									
									// Requires a non-empty name, because the letter is taken from
									// its first character.
									item.setLetter(item.getCountries().substring(0, 1).toUpperCase(locale));
									item.setPinyinIndex(item.getCountries().toLowerCase(locale));
								}
								list.add(item);
							}

							// Sorts by index letter only. Collections.sort is stable, so countries
							// sharing a letter keep the order the server sent.
							Collections.sort(list,
									new CountriesBeanPinyinComparator());
							// The adapter is reset and refilled from the sorted list, then told to
							// redraw.
							listAdapter.recyle();
							listAdapter.add(list, true);
							listAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showFailureTips(CountryListPage.this,
									getString(R.string.return_content_unknown));
							showNetError(true);
						}
					}

					@Override
					public void doFailureCallback(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						super.doFailureCallback(statusCode, headers,
								responseString, throwable);
						ToastUtil.showFailureTips(CountryListPage.this,
								getString(R.string.connection_failed));
						showNetError(true);
					}
				});
	}

	/**
	 * Loads every country. Items take their dialing code from "telprex" and their name and ISO2
	 * code from "country" and "iso2". Parsing, indexing, sorting and error handling match
	 * doGetRate.
	 */
	private void doAllCountry() {

		RequestHelper
				.getCountryList(new HttpClientUtil.BaseTextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						if (mLoadingDialog != null)
							mLoadingDialog.show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (mLoadingDialog != null)
							mLoadingDialog.hide();
					}

					@Override
					public void doSuccessCallback(Header[] headers,
							String responseString) {
						list.clear();
						try {
							JSONArray jsonArr = new JSONArray(responseString);
							Locale locale = Prefs.getUserLocale(CountryListPage.this);
							if(locale==null){
							    locale = Locale.getDefault();
							}
							int size = jsonArr.length();
							for (int i = 0; i < size; i++) {
								CountryRateItem item = new CountryRateItem();
								JSONObject jsonObj = jsonArr.getJSONObject(i);
								item.setCountries(jsonObj.optString("country"));
								item.setCodeRates(jsonObj.optString("telprex"));
								item.setIso2(jsonObj.optString("iso2"));
								item.setiContinent(jsonObj.optInt("continent", 0));
								item.setContinent(CountryRateItem.mLocaleMap.get(item.getiContinent()));
								if (locale.equals(Locale.CHINA) || locale.equals(Locale.TAIWAN)) {
									item.setLetter(PinYinUtil.getPinYinHeadChar(item
											.getCountries()));
									item.setPinyinIndex(PinYinUtil
											.getPinYin(item.getCountries()));
								} else {									
									item.setLetter(item.getCountries().substring(0, 1).toUpperCase(locale));
									item.setPinyinIndex(item.getCountries().toLowerCase(locale));
								}
								list.add(item);
							}

							Collections.sort(list,
									new CountriesBeanPinyinComparator());
							listAdapter.recyle();
							listAdapter.add(list, true);
							listAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showFailureTips(CountryListPage.this,
									getString(R.string.return_content_unknown));
							showNetError(true);
						}
					}

					@Override
					public void doFailureCallback(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						super.doFailureCallback(statusCode, headers,
								responseString, throwable);
						ToastUtil.showFailureTips(CountryListPage.this,
								getString(R.string.connection_failed));
						showNetError(true);
					}
				});
	}

	/**
	 * Loads the covered countries from the same "country" and "iso2" keys as doAllCountry but sets
	 * no code. In package mode, two extra rows are put on top after sorting.
	 */
	private void doCoverCountry() {

		RequestHelper
				.getCoverCountryList(new HttpClientUtil.BaseTextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						if (mLoadingDialog != null)
							mLoadingDialog.show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (mLoadingDialog != null)
							mLoadingDialog.hide();
					}

					@Override
					public void doSuccessCallback(Header[] headers,
							String responseString) {
						list.clear();
						try {
							JSONArray jsonArr = new JSONArray(responseString);
							Locale locale = Prefs.getUserLocale(CountryListPage.this);
							if(locale==null){
							    locale = Locale.getDefault();
							}
							int size = jsonArr.length();
							for (int i = 0; i < size; i++) {
								CountryRateItem item = new CountryRateItem();
								JSONObject jsonObj = jsonArr.getJSONObject(i);
								item.setCountries(jsonObj.optString("country"));
								item.setIso2(jsonObj.optString("iso2"));
								item.setiContinent(jsonObj.optInt("continent", 0));
								item.setContinent(CountryRateItem.mLocaleMap.get(item.getiContinent()));
								if (locale.equals(Locale.CHINA) || locale.equals(Locale.TAIWAN)) {
									item.setLetter(PinYinUtil.getPinYinHeadChar(item
											.getCountries()));
									item.setPinyinIndex(PinYinUtil
											.getPinYin(item.getCountries()));
								} else {									
									item.setLetter(item.getCountries().substring(0, 1).toUpperCase(locale));
									item.setPinyinIndex(item.getCountries().toLowerCase(locale));
								}
								list.add(item);
							}

							Collections.sort(list,
									new CountriesBeanPinyinComparator());

							// These rows are added after the sort so they stay on top whatever
							// their letter. Each is inserted at 0, so the final order is global
							// packages, then countries packages, then the sorted countries.
							if (type == TYPE_PACKAGE) {
								CountryRateItem item = new CountryRateItem();
								item.setCountries(getString(R.string.countries_packages));
								// The ISO2 field holds a marker instead of a country code;
								// PackagePage receives it through EXTRA_COUNTRY_ISO2.
								item.setIso2("countries");
								// Both extra rows share the "#" letter.
								item.setLetter("#");
								if (locale.equals(Locale.CHINA)
										|| locale.equals(Locale.TAIWAN)) {
									item.setPinyinIndex(PinYinUtil
											.getPinYin(item.getCountries()));
								} else {
									item.setPinyinIndex(item.getCountries().toLowerCase(locale));
								}
								list.add(0, item);

								item = new CountryRateItem();
								item.setCountries(getString(R.string.global_packages));
								item.setIso2("global");
								item.setLetter("#");
								if (locale.equals(Locale.CHINA)
										|| locale.equals(Locale.TAIWAN)) {
									item.setPinyinIndex(PinYinUtil
											.getPinYin(item.getCountries()));
								} else {
									item.setPinyinIndex(item.getCountries().toLowerCase(locale));
								}
								list.add(0, item);
							}
							listAdapter.recyle();
							listAdapter.add(list, true);
							listAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showFailureTips(CountryListPage.this,
									getString(R.string.return_content_unknown));
							showNetError(true);
						}
					}

					@Override
					public void doFailureCallback(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						super.doFailureCallback(statusCode, headers,
								responseString, throwable);
						ToastUtil.showFailureTips(CountryListPage.this,
								getString(R.string.connection_failed));
						showNetError(true);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the dialog dismissed and nulled, the null checks in each loader's onStart and
		// onFinish skip it if a request finishes after the page is gone.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * Orders items by their letter string using String.compareTo, which compares UTF-16 code
	 * units, so uppercase letters sort before lowercase ones, e.g. "Z" before "a".
	 */
	class CountriesBeanPinyinComparator implements Comparator<CountryRateItem> {

		@Override
		public int compare(CountryRateItem o1, CountryRateItem o2) {
			return o1.getLetter().compareTo(o2.getLetter());
		}
	}

	/**
	 * Repeats the mode's load from onCreate, including the letter-bar type for package mode.
	 */
	@Override
	protected void onRefresh() {
		super.onRefresh();
		if (type == TYPE_ALL_RATES) {
			doGetRate(null);
		} else if (type == TYPE_COVER_COUNTRY) {
			doCoverCountry();
		} else if (type == TYPE_PACKAGE) {
			doCoverCountry();
			mRightSideLetterBar.setType(2);
		} else {
			doAllCountry();
		}
	}
}
