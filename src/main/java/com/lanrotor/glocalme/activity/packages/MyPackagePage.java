/*
 * Lists the user's packages. reqPackageList fetches them on creation and on each refresh, with a
 * loading dialog meanwhile, and setData parses the reply into MyPackageItem rows. The reply is a
 * JSON object whose arrays are read key by key in PACKAGE_KEYS order, and parsePackage tags each
 * row with the matching PACKAGE_STATUS. A not-logged-in reply closes the page once the login page
 * has been opened, while a network failure shows a toast and the error view. Tapping a row opens
 * the detail page for a result, and an OK result reloads the list.
 */
package com.lanrotor.glocalme.activity.packages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.adapter.MyPackageListAdapter;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.MyPackageItem;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.glocalme.util.image.AsyncImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的套餐: the user's packages (in use, subscribed, expired, cancelled, in that order); a row
 * opens MyPackageDetailPage, an empty list shows layout_empty.
 */
public class MyPackagePage extends BaseActivity implements AdapterView.OnItemClickListener {

	/** Reply keys of getMyPackageList and the MyPackageItem status each one gets */
	private static final String[] PACKAGE_KEYS = { "2", "1", "3", "6" };
	/**
	 * Parallel to PACKAGE_KEYS: entry k here is the status of every package under key k, so both
	 * arrays must keep the same length and order.
	 */
	private static final int[] PACKAGE_STATUS = { MyPackageItem.STATUS_USED, MyPackageItem.STATUS_SUBSCRIBED,
			MyPackageItem.STATUS_EXPIRED, MyPackageItem.STATUS_CANCALED };
	private static final int REQUEST_CODE_DETAIL = 1;

	private ListView lv_package;
	private View layout_empty;
	private MyPackageListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_mypackage, R.string.title_mypackage);
		reqPackageList();
	}

	@Override
	protected void findViews() {
		lv_package = (ListView) find(R.id.lv_package);
		layout_empty = find(R.id.layout_empty);
		mAdapter = new MyPackageListAdapter();
		mAdapter.setAsyncImageLoader(new AsyncImageLoader(this, AsyncImageLoader.TYPE_COUNTRY_IMAGE));
		lv_package.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		lv_package.setOnItemClickListener(this);
		View tv_empty_enter = find(R.id.tv_empty_enter);
		tv_empty_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyPackagePage.this, PackageNewPage.class));
			}
		});
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		// Each refresh replaces the whole list with a new reply rather than merging into it.
		reqPackageList();
	}

	private void reqPackageList() {
		RequestHelper.getMyPackageList(new HttpClientUtil.BaseTextHttpResponseHandler() {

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
				// With handle set, isNoLoginStatus has already logged the user out and opened the
				// login page, so this page only closes.
				if (UApplication.isNoLoginStatus(getApplication(), responseBody, true)) {
					finish();
				} else {
					setData(responseBody);
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.doFailureCallback(statusCode, headers, responseBody, e);
				ToastUtil.showFailureTips(MyPackagePage.this, getString(R.string.connection_failed));
				// The list keeps whatever it showed before, and the error view is raised over it.
				showNetError(true);
			}
		});
	}

	private void setData(String responseBody) {
		List<MyPackageItem> packages = new ArrayList<MyPackageItem>();
		try {
			JSONObject jsonObj = new JSONObject(responseBody);
			for (int k = 0; k < PACKAGE_KEYS.length; k++) {
				JSONArray arr = jsonObj.optJSONArray(PACKAGE_KEYS[k]);
				// A key the reply lacks gives a null array and adds nothing, so a reply of {} ends
				// in the empty view.
				for (int i = 0; arr != null && i < arr.length(); i++) {
					packages.add(parsePackage(arr.getJSONObject(i), PACKAGE_STATUS[k]));
				}
			}
		} catch (JSONException e) {
			// Packages parsed before the bad entry are still shown, because the list is applied
			// after the catch.
			e.printStackTrace();
			ToastUtil.showFailureTips(this, getString(R.string.return_content_unknown));
		}
		// recyle does not notify, so add with notify true is the single refresh that swaps the old
		// rows for the new ones.
		mAdapter.recyle();
		mAdapter.add(packages, true);
		// The empty layout, with its link to buying a package, replaces the list whenever no
		// package was parsed, including after a parse error on the first entry.
		if (packages.isEmpty()) {
			lv_package.setVisibility(View.GONE);
			layout_empty.setVisibility(View.VISIBLE);
		} else {
			lv_package.setVisibility(View.VISIBLE);
			layout_empty.setVisibility(View.GONE);
		}
	}

	/**
	 * One package of the reply: "ramainingTraffic" (MB), "userpackageDTO" (this purchase) and
	 * "packageDTO" (the package offered).
	 */
	private MyPackageItem parsePackage(JSONObject obj, int status) throws JSONException {
		MyPackageItem item = new MyPackageItem();
		item.setStatus(status);
		item.setProductType(MyPackageItem.TYPE_VOLUME_BAG);
		// Read as text, so a missing key gives an empty string instead of an exception.
		item.setRemainingTraffic(obj.optString("ramainingTraffic"));
		if (status == MyPackageItem.STATUS_USED) {
			// Only packages in use carry a remaining time, whose English units are swapped for the
			// app's strings, so "3 days 5 hours" becomes "3", the days text, "5" and the hours
			// text.
			String strTime = obj.optString("ramainingTime");
			strTime = strTime.replace(" days", getString(R.string.days));
			strTime = strTime.replace(" hours", getString(R.string.hours));
			item.setRemainingTime(strTime);
		} else if (status == MyPackageItem.STATUS_SUBSCRIBED) {
			// Only subscribed packages say whether they may still be cancelled, and a missing flag
			// reads as false.
			item.setCancelAble(obj.optBoolean("cancelable"));
		}

		JSONObject userPackageObj = obj.getJSONObject("userpackageDTO");
		// getInt and getJSONObject throw when the key is absent, which aborts the whole reply in
		// setData's catch, not only this package.
		item.setId(userPackageObj.getInt("itemid"));
		item.setSurplusflowbyte(userPackageObj.optLong("surplusflowbyte"));
		item.setExpireTime(userPackageObj.optString("expiretimestr"));
		item.setInitDateTime(userPackageObj.optString("inidatetimestr"));
		item.setActivationTime(userPackageObj.optString("activationtimestr"));
		if (status == MyPackageItem.STATUS_SUBSCRIBED || status == MyPackageItem.STATUS_CANCALED) {
			// The purchase amount is kept only for subscribed and cancelled packages.
			item.setPrice(userPackageObj.optString("iniamount"));
		}
		if (status == MyPackageItem.STATUS_CANCALED) {
			// epoch ms, or the text "null" when the server has none
			String cancelTime = userPackageObj.optString("cancelTime");
			if ("null".equals(cancelTime)) {
				item.setCancelTime("");
			} else {
				try {
					// A numeric value is epoch milliseconds in the device's time zone, so 0 prints
					// as 1970-01-01 in local time.
					item.setCancelTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long
							.parseLong(cancelTime))));
				} catch (NumberFormatException e) {
					// Text that is neither "null" nor a number is shown as the server sent it.
					item.setCancelTime(cancelTime);
				}
			}
		}

		JSONObject packageObj = obj.getJSONObject("packageDTO");
		item.setName(packageObj.optString("name"));
		item.setValidityPeriod(packageObj.getInt("periodofvalidity"));
		// Integer division drops the remainder: 5767168 bytes gives 5 MB, not 5.5.
		item.setTotalTraffic(packageObj.optLong("flowbytes") / 1048576); // MB, as the list and the detail page show it
		JSONArray jaCountrys = packageObj.getJSONArray("countryList");
		StringBuffer sb = new StringBuffer();
		// Country names are joined with bare commas, so ["A", "B"] becomes "A,B".
		for (int j = 0; j < jaCountrys.length(); j++) {
			if (j > 0) {
				sb.append(",");
			}
			sb.append(jaCountrys.getString(j));
		}
		item.setCountries(sb.toString());
		// one country: its flag; several: the global icon for a global package, else multi-nation
		JSONArray iso2List = packageObj.getJSONArray("iso2List");
		if (iso2List.length() == 1) {
			// The ISO code is trimmed because it forms part of the image path.
			item.setCountryIconUrl("/resources/en/nationalflagImg/50/" + iso2List.getString(0).trim() + ".png");
		} else if (iso2List.length() > 1 && packageObj.optInt("countryselecttype") == 3) {
			item.setCountryIconUrl("/resources/en/nationalflagImg/50/global_50_50.png");
		} else {
			item.setCountryIconUrl("/resources/en/nationalflagImg/50/multi_nation_50_50.png");
		}
		return item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyPackageDetailPage.class);
		// The row's MyPackageItem object goes to the detail page as an extra.
		intent.putExtra(MyPackageDetailPage.EXTRA_ITEM, mAdapter.getItem(position));
		startActivityForResult(intent, REQUEST_CODE_DETAIL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail page answers RESULT_OK when its package was cancelled.
		if (REQUEST_CODE_DETAIL == requestCode && RESULT_OK == resultCode) {
			onRefresh();
		}
	}
}
