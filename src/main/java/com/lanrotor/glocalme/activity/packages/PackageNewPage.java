/*
 * Builds a purchase screen as an expandable list of three groups and fills them from separate
 * network requests. makeGroupData seeds group 0 with one placeholder rate row and leaves groups 1
 * and 2 empty. Rate replies rewrite that placeholder through updateRateViews. The all-packages
 * reply fills group 2 and then starts the telecom request that fills group 1. Fetched per-MB rates
 * are kept in static fields of Constants, so a later visit reuses them and requests again only a
 * rate that is zero or NaN. Tapping a row opens PayMethodPage with an EXTRA_TYPE chosen from the
 * row's product type.
 */
package com.lanrotor.glocalme.activity.packages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.JSONHelper;
import com.lanrotor.glocalme.activity.pay.PayMethodPage;
import com.lanrotor.glocalme.adapter.PackageNewListAdapter;
import com.lanrotor.glocalme.constant.Constants;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.PackageGroupItem;
import com.lanrotor.glocalme.model.PackageItem;
import com.lanrotor.glocalme.util.StringUtils;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.glocalme.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen listing three purchase groups in a fixed order: group 0 pay-as-you-go rates, group 1
 * telecom packages, group 2 volume packages. Later code reaches groups by these indexes, so the
 * order set in makeGroupData must not change.
 */
public class PackageNewPage extends BaseActivity
		implements
			ExpandableListView.OnChildClickListener,
			ExpandableListView.OnGroupClickListener {

	private ExpandableListView listview;
	/**
	 * Holds the three groups that every network callback below reads or replaces by index.
	 */
	private PackageNewListAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_packages_new,
				R.string.volume_shop);
		reqDomesticForeignRates();
		reqPackageList();
	}

	private void reqDomesticForeignRates() {
		// A zero rate means it was never fetched or the last request failed; NaN means the reply
		// had no price. Either case triggers a request, otherwise the cached value is drawn at
		// once. The two rates are checked separately, so with both cached updateRateViews runs
		// twice and redraws the same text.
		if (Constants.RATE_CHINA == 0 || Double.isNaN(Constants.RATE_CHINA)) {
			doGetLoactionRate("CN");
		} else {
			updateRateViews();
		}
		if (Constants.RATE_NOT_CHINA == 0 || Double.isNaN(Constants.RATE_NOT_CHINA)) {
			doGetLoactionRate("!CN");
		} else {
			updateRateViews();
		}
	}

	@Override
	protected void findViews() {
		listview = (ExpandableListView) find(R.id.expand_list);
		mListAdapter = new PackageNewListAdapter();
		listview.setAdapter(mListAdapter);
		// The adapter must hold the groups before the loop below expands them; getGroupCount is 3
		// here.
		mListAdapter.add(makeGroupData(), false);

		int groupCount = mListAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			listview.expandGroup(i, true);
		}
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		// Reloads group 2 and, on its success, group 1, then re-requests only the rates still at
		// zero or NaN.
		reqPackageList();
		reqDomesticForeignRates();
	}

	@Override
	protected void setListener() {
		listview.setOnChildClickListener(this);
		// This anonymous listener, not the activity's own onGroupClick, is the one registered.
		// Returning true consumes group clicks, so the groups expanded in findViews cannot be
		// collapsed by tapping their headers.
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The order here fixes the indexes used elsewhere: updateRateViews reads group 0,
	 * reqTelecomPackageList fills group 1 and reqPackageList fills group 2.
	 */
	private List<PackageGroupItem> makeGroupData() {
		ArrayList<PackageGroupItem> data = new ArrayList<PackageGroupItem>();

		PackageGroupItem item = new PackageGroupItem();
		item.setName(getString(R.string.pay_as_you_go));
		List<PackageItem> children = new ArrayList<PackageItem>();
		PackageItem packageItem = new PackageItem();
		// The rate row has a null name and loading text until updateRateViews puts the domestic
		// rate line in its flow field and the foreign one in its days field. Its type_recharge
		// type makes onChildClick open a recharge instead of a package purchase.
		packageItem.setPakName(null);
		packageItem.setPakFlew(getString(R.string.loading));
		packageItem.setPakDays(getString(R.string.loading));
		packageItem.setProductType("type_recharge");
		children.add(packageItem);
		item.setChildren(children);
		data.add(item);

		PackageGroupItem item1 = new PackageGroupItem();
		item1.setName(getString(R.string.enjoy_global_package));
		List<PackageItem> children1 = new ArrayList<PackageItem>();
		item1.setChildren(children1);
		data.add(item1);

		PackageGroupItem item2 = new PackageGroupItem();
		item2.setName(getString(R.string.traffic_pack));
		List<PackageItem> children2 = new ArrayList<PackageItem>();
		item2.setChildren(children2);
		data.add(item2);

		return data;
	}

	private void updateRateViews() {
		// Guards against an adapter that does not yet hold the groups; after findViews it holds 3.
		if (mListAdapter.getGroupCount() > 1) {
			List<PackageItem> groupItem = mListAdapter.getGroup(0)
					.getChildren();
			if (groupItem != null && groupItem.size() > 0) {
				PackageItem item = groupItem.get(0);
				// A rate still at zero or NaN leaves its string empty, so its label shows with a
				// blank value. For example, with RATE_CHINA fetched and RATE_NOT_CHINA still 0,
				// the domestic line is filled and the foreign line is empty.
				String chinaRate = "", notChinaRate = "";
				if (!Double.isNaN(Constants.RATE_CHINA)
						&& Constants.RATE_CHINA != 0.0d) {
					chinaRate = getString(
							R.string.rmb_symbol,
							StringUtils
									.processAmountFormat(Constants.RATE_CHINA)
									+ "/MB");
				}
				if (!Double.isNaN(Constants.RATE_NOT_CHINA)
						&& Constants.RATE_NOT_CHINA != 0.0d) {
					notChinaRate = getString(
							R.string.rmb_symbol,
							StringUtils
									.processAmountFormat(Constants.RATE_NOT_CHINA)
									+ "/MB");
				}
				item.setPakFlew(getString(R.string.domestic_standard_rates,
						chinaRate));
				item.setPakDays(getString(R.string.foreign_standard_rates,
						notChinaRate));
				// The row object is edited in place, so the adapter must be told to redraw.
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * iso2 "CN" stores into RATE_CHINA and "!CN" into RATE_NOT_CHINA; any other non-empty code is
	 * requested but its result is thrown away. A failure leaves the rate at 0 and a reply without a
	 * price sets NaN, so the next refresh asks again.
	 */
	private void doGetLoactionRate(final String iso2) {
		if (!TextUtils.isEmpty(iso2)) {
			RequestHelper.getRateForLocation(iso2,
					new HttpClientUtil.BaseTextHttpResponseHandler() {
						@Override
						public void doSuccessCallback(Header[] headers,
								String responseBody) {
							JSONObject mLocationRate = JSONHelper
									.toObject(responseBody);
							// If JSONHelper.toObject returns null, both the store and the redraw
							// are skipped and the rate keeps its old value.
							if (mLocationRate != null) {
								if ("CN".equals(iso2)) {
									Constants.RATE_CHINA = mLocationRate
											.optDouble("price");
								} else if ("!CN".equals(iso2)) {
									Constants.RATE_NOT_CHINA = mLocationRate
											.optDouble("price");
								}
								updateRateViews();
							}
						}

						@Override
						public void doFailureCallback(int statusCode,
								Header[] headers, String responseBody,
								Throwable error) {
							super.doFailureCallback(statusCode, headers,
									responseBody, error);
						}
					});
		}
	}

	/**
	 * Fills group 1. It is called only after reqPackageList parsed its reply, so it never runs
	 * when the all-packages request fails.
	 */
	private void reqTelecomPackageList() {
		RequestHelper.getTelecomPackageList(new HttpClientUtil.BaseTextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoadingDialog();
			}

			@Override
			public void doSuccessCallback(Header[] headers, String responseBody) {
				ArrayList<PackageItem> packages = new ArrayList<PackageItem>();
				JSONArray jsonArr;
				try {
					// Unlike the all-packages reply, this reply is an object whose "data" key
					// holds the array.
					jsonArr = new JSONObject(responseBody).getJSONArray("data");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						PackageItem item = new PackageItem();
						item.setPakName(jsonObj.optString("salename"));
						item.setPakDays(jsonObj.optString("validate")
								+ getString(R.string.days));
						item.setDiscounttype(jsonObj.optInt("discounttype"));
						// limitflowlist is a comma-separated list of byte counts, and only the
						// first entry is shown: "1073741824,2147483648" uses 1073741824. A
						// non-numeric first entry throws NumberFormatException, and the catch
						// drops the whole reply.
						item.setPakFlew(Utils
								.byte2HurmanUnit(Long.valueOf(jsonObj
										.getString("limitflowlist").split(",")[0])));
						// countryselecttype "1" puts countryStr inside the outside_of_country
						// text. Otherwise countryStr is shown as is, and is replaced by the global
						// label only when it is empty and country is "ALL" in any letter case.
						if ("1".equals(jsonObj
								.optString("countryselecttype"))) {
							item.setPakUS(getString(
									R.string.outside_of_country,
									jsonObj.optString("countryStr")));
						} else {
							String country = jsonObj.optString("country");
							String countryStr = jsonObj
									.optString("countryStr");
							item.setPakUS(jsonObj.optString("countryStr"));
							if ("".equals(countryStr) && country != null
									&& "ALL".equals(country.toUpperCase())) {
								item.setPakUS(getString(R.string.global));
							}
						}
						item.setRemark(jsonObj.optString("remark"));
						// getDouble and getInt throw on a missing key, so one incomplete entry
						// discards the whole list and group 1 keeps its previous rows. The same
						// price fills both the sale price and the full price.
						item.setPakPriceNum(jsonObj.getDouble("price"));
						item.setFullPrice(jsonObj.getDouble("price"));
						item.setPakId(jsonObj.getInt("itemid"));
						item.setProductType("type_package");
						packages.add(item);
					}
					mListAdapter.getGroup(1).setChildren(packages);
					mListAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					ToastUtil.showFailureTips(PackageNewPage.this,
							getString(R.string.connection_failed));
					e.printStackTrace();
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				super.doFailureCallback(statusCode, headers, responseBody,
						error);
				ToastUtil.showFailureTips(PackageNewPage.this,
						getString(R.string.connection_failed));
			}
		});
	}

	private void reqPackageList() {
		// A null iso2 asks for packages of every country, and nothing below filters them.
		String iso2Str = null;
		RequestHelper.getAllPackageList(iso2Str,
				new HttpClientUtil.BaseTextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoadingDialog();
					}

					@Override
					public void doSuccessCallback(Header[] headers,
							String responseBody) {
						ArrayList<PackageItem> packages = new ArrayList<PackageItem>();
						JSONArray jsonArr;
						try {
							// This reply is a bare JSON array.
							jsonArr = new JSONArray(responseBody);
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject jsonObj = jsonArr.getJSONObject(i);
								PackageItem item = new PackageItem();
								item.setPakName(jsonObj.getString("name"));
								item.setPakDays(jsonObj
										.getString("periodofvalidity")
										+ getString(R.string.days));
								item.setPakFlew(Utils
										.byte2HurmanUnit(Long.valueOf(jsonObj
												.getString("flowbytes"))));
								JSONArray jaCountrys = jsonObj
										.getJSONArray("countryList");

								// Country names are trimmed and joined with commas, with no
								// trailing comma: [" France", "Spain "] becomes "France,Spain".
								StringBuffer sb = new StringBuffer();
								int size = jaCountrys.length();
								for (int j = 0; j < size; j++) {
									sb.append(jaCountrys.getString(j).trim());
									if (j != size - 1) {
										sb.append(",");
									}
								}

								item.setProductType("type_volume_bag");
								item.setPakUS(sb.toString());
								item.setPakPriceNum(jsonObj.getDouble("price"));
								item.setPakId(jsonObj.getInt("packageid"));
								item.setFullPrice(jsonObj.getDouble("fullprice"));
								int type = jsonObj
										.optInt("countryselecttype");
								JSONArray iso2Arr = jsonObj
										.getJSONArray("iso2List");
								size = iso2Arr.length();
								// One iso2 code gives that country's flag path. Several codes with
								// countryselecttype 3 give the global icon. Anything else,
								// including an empty iso2List, gives the multi-nation icon.
								if (size == 1) {
									item.setCountryIconUrl("/resources/en/nationalflagImg/50/"
											+ iso2Arr.getString(0).trim()
											+ ".png");
								} else if (size > 1 && type == 3) {
									// 全球通包
									item.setCountryIconUrl("/resources/en/nationalflagImg/50/global_50_50.png");
								} else {
									item.setCountryIconUrl("/resources/en/nationalflagImg/50/multi_nation_50_50.png");
								}
								packages.add(item);
							}
							// Group 2 is replaced only after every entry parsed, so a bad entry
							// leaves the previous rows. The telecom request is chained here, so
							// the two requests run one after the other.
							mListAdapter.getGroup(2).setChildren(packages);
							mListAdapter.notifyDataSetChanged();

							// 请求电信流量包
							reqTelecomPackageList();
						} catch (Exception e) {
							ToastUtil.showFailureTips(PackageNewPage.this,
									getString(R.string.connection_failed));
							e.printStackTrace();
						}
					}

					@Override
					public void doFailureCallback(int statusCode,
							Header[] headers, String responseBody,
							Throwable error) {
						super.doFailureCallback(statusCode, headers,
								responseBody, error);
						ToastUtil.showFailureTips(PackageNewPage.this,
								getString(R.string.connection_failed));
						// Only this request's failure shows the network error view; a telecom
						// failure shows only a toast.
						showNetError(true);
					}
				});
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		PackageItem item = (PackageItem) mListAdapter.getChild(groupPosition,
				childPosition);
		if (item != null) {
			Context context = v.getContext();
			Intent intent = new Intent(context, PayMethodPage.class);

			// Recharge sends only EXTRA_TYPE "recharge". type_package maps to "salesproduct" and
			// type_volume_bag to "package", and both also carry the item as EXTRA_PACKAGE. Any
			// other type still opens PayMethodPage with EXTRA_PACKAGE but no EXTRA_TYPE.
			if ("type_recharge".equals(item.getProductType())) {
				intent.putExtra("EXTRA_TYPE", "recharge");
			} else {
				String productType = item.getProductType();
				if ("type_package".equals(productType)) {
					intent.putExtra("EXTRA_TYPE", "salesproduct");
				} else if ("type_volume_bag".equals(productType)) {
					intent.putExtra("EXTRA_TYPE", "package");
				}
				intent.putExtra("EXTRA_PACKAGE", item);
			}
			context.startActivity(intent);
		}
		// Reports the click as handled every time, even when the child is null.
		return true;
	}
}
