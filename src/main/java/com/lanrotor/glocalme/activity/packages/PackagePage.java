/*
 * Shows the packages on sale for one country or package kind and opens payment for a chosen row.
 * The selector arrives as EXTRA_COUNTRY_ISO2 in the launching intent and is kept in iso2.
 * reqPackageList requests the package list and filters the reply before handing it to the adapter.
 * The special values "global" and "countries" fetch every package and keep only the global or only
 * the multi-nation ones; any other value is sent to the server as the country filter. Picking a
 * country through CountryListPage reloads the list, and buy opens payment for a row by its
 * position.
 */
package com.lanrotor.glocalme.activity.packages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.activity.common.CountryListPage;
import com.lanrotor.glocalme.activity.pay.PayMethodPage;
import com.lanrotor.glocalme.adapter.PackageListAdapter;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.PackageItem;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.glocalme.util.image.AsyncImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PackagePage extends BaseActivity
		implements
			View.OnClickListener,
			PackageListAdapter.ItemEvent {

	/**
	 * Must match the case in onActivityResult that reads the picked country.
	 */
	private static final int REQUEST_CODE_COUNTRY = 1;

	private ListView lvPackage;

	/**
	 * Created in init and shown or hidden by the request callbacks. onDestroy dismisses it and
	 * sets it to null, so those callbacks check for null.
	 */
	private Dialog mLoadingDialog;
	private PackageListAdapter mAdapter;
	/**
	 * Reused across loads: each successful reply clears and refills it before passing it to the
	 * adapter.
	 */
	private ArrayList<PackageItem> packages;
	private AsyncImageLoader asyncImageLoader;
	private String iso2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_package,
				R.string.title_package);
		init();
	}

	@Override
	protected void findViews() {
		lvPackage = (ListView) find(R.id.lv_package);
	}

	@Override
	protected void setListener() {
		showImgRight(R.drawable.btn_help, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PackagePage.this,
						PackageInstructionPage.class));
			}
		});
	}

	protected void init() {
		mLoadingDialog = DialogUtil.createLoadingViewDialog(this);
		packages = new ArrayList<PackageItem>();
		mAdapter = new PackageListAdapter();
		lvPackage.setAdapter(mAdapter);
		mAdapter.setEvent(this);
		asyncImageLoader = new AsyncImageLoader(PackagePage.this, AsyncImageLoader.TYPE_COUNTRY_IMAGE);
		mAdapter.setAsyncImageLoader(asyncImageLoader);

		// May be null when the intent lacks the extra; reqPackageList then sends null and keeps
		// every package returned.
		iso2 = getIntent().getStringExtra("EXTRA_COUNTRY_ISO2");
		reqPackageList(iso2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.et_keyword :
				Intent i = new Intent(PackagePage.this, CountryListPage.class);
				i.putExtra("EXTRA_TYPE", CountryListPage.TYPE_COVER_COUNTRY);
				startActivityForResult(i, REQUEST_CODE_COUNTRY);
				break;

			default :
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/***
	 * 请求购买套餐的类型列表(包括全球通套餐和区域通套餐)
	 * 
	 * @param iso2
	 *            国家编号
	 */
	private void reqPackageList(String iso2) {
		// Example: "global" sends null and keeps only stype 1 items; "US" sends "US" and keeps
		// every returned item.
		String iso2Str = null;
		// 当查询获取全球通的时候,不需要穿iso2值
		if (!"global".equals(iso2)
				&& !"countries".equals(iso2)) {
			iso2Str = iso2;
		}
		RequestHelper.getAllPackageList(iso2Str,
				new HttpClientUtil.BaseTextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						if (mLoadingDialog != null) {
							mLoadingDialog.show();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (mLoadingDialog != null) {
							mLoadingDialog.hide();
						}
					}

					@Override
					public void doSuccessCallback(Header[] headers,
							String responseBody) {
						// Cleared on every success; on a parse error the list may be half
						// filled while the adapter keeps the rows it showed, which buy reads.
						packages.clear();
						JSONArray jsonArr;
						try {
							jsonArr = new JSONArray(responseBody);
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject jsonObj = jsonArr.getJSONObject(i);
								PackageItem item = new PackageItem();
								item.setPakName(jsonObj.getString("name"));
								item.setPakDays(jsonObj
										.getString("periodofvalidity")
										+ getString(R.string.days));
								// Bytes are shown as whole megabytes by long division, which
								// truncates: 524288000 gives "500MB" and 1572864 gives "1MB".
								item.setPakFlew(String
										.valueOf(Long.valueOf(jsonObj
												.getString("flowbytes"))
												/ (1024 * 1024))
										+ "MB");
								JSONArray jaCountrys = jsonObj
										.getJSONArray("countryList");

								StringBuffer sb = new StringBuffer();
								int size = jaCountrys.length();
								for (int j = 0; j < size; j++) {
									sb.append(jaCountrys.getString(j).trim());
									if (j != size - 1) {
										sb.append(",");
									}
								}
								item.setPakUS(sb.toString());
								item.setPakPriceNum(jsonObj.getDouble("price"));
								item.setPakId(jsonObj.getInt("packageid"));
								item.setFullPrice(jsonObj.getDouble("fullprice"));
								int type = jsonObj
										.optInt("countryselecttype");
								JSONArray iso2Arr = jsonObj
										.getJSONArray("iso2List");
								size = iso2Arr.length();
								// stype 0 is a single-country package. 1 is global: several iso2
								// codes with countryselecttype 3. 2 is multi-nation: everything
								// else, including an empty iso2List. The filter below keeps an
								// item by comparing its stype with the requested iso2.
								int stype = 0;
								if (size == 1) {
									item.setCountryIconUrl("/resources/en/nationalflagImg/50/"
											+ iso2Arr.getString(0).trim()
											+ ".png");
								} else if (size > 1 && type == 3) {
									// 全球通包
									stype = 1;
									item.setCountryIconUrl("/resources/en/nationalflagImg/50/global_50_50.png");
								} else {
									// 全国家
									stype = 2;
									item.setCountryIconUrl("/resources/en/nationalflagImg/50/multi_nation_50_50.png");
								}

								if ("global".equals(iso2)
										&& stype == 1) {
									// 查询全球通,iso2为global,stype==1
									packages.add(item);
								} else if ("countries"
										.equals(iso2) && stype == 2) {
									// 查询区域,不需要区域国家地区参数,
									// stype==2
									packages.add(item);
								} else if (!"countries"
										.equals(iso2)
										&& !"global"
												.equals(iso2)) {
									// 查询区域,需要区域国家地区参数
									packages.add(item);
								}
							}
							// The adapter's rows are replaced only after the whole reply parsed.
							mAdapter.recyle();
							mAdapter.add(packages, true);
						} catch (Exception e) {
							ToastUtil.showFailureTips(PackagePage.this,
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
						ToastUtil.showFailureTips(PackagePage.this,
								getString(R.string.connection_failed));
						showNetError(true);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case REQUEST_CODE_COUNTRY :
					// This local iso2 hides the field, so onRefresh still reloads the country from
					// the launching intent, not the one picked here.
					String iso2 = data
							.getStringExtra("EXTRA_COUNTRY_ISO2");
					String name = data
							.getStringExtra("EXTRA_COUNTRY_NAME");
					if(TextUtils.isEmpty(iso2)){
						String title = name+getString(R.string.title_package);
					}
					reqPackageList(iso2);
				default :
					break;
			}
		}
	}

	/**
	 * position indexes the rows the adapter shows.
	 */
	public void buy(int position) {
		Intent intent = new Intent(this, PayMethodPage.class);
		intent.putExtra("EXTRA_TYPE", "package");
		intent.putExtra("EXTRA_PACKAGE", mAdapter
				.getItem(position));
		startActivity(intent);
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		// Uses the iso2 field, which is set only in init.
		reqPackageList(iso2);
	}
}
