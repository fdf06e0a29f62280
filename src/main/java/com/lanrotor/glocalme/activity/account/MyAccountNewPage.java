/*
 * Shows the user's account: one balance row with estimated domestic and foreign data, and a list
 * of the user's data packages. Creation and refresh each start three independent requests: the
 * telecom package list, which on success chains a second package request; the account balance; and
 * the regional rates, fetched only when the cached static rates are zero or NaN. The two package
 * replies fill four status lists that setData merges into a full adapter and an adapter without
 * status 3 items. Balance and rates meet in updateBalanceAndTrafficRate, which runs when either
 * arrives and writes nothing until the balance is known.
 */
package com.lanrotor.glocalme.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.JSONHelper;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.activity.login.LoginPage;
import com.lanrotor.glocalme.activity.packages.MyPackageDetailNewPage;
import com.lanrotor.glocalme.adapter.MyAccountListAdapter2;
import com.lanrotor.glocalme.constant.Constants;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.MyPackageItem;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.glocalme.util.StringUtils;
import com.lanrotor.glocalme.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的帐户页面
 */
public class MyAccountNewPage extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request code for the detail page; onActivityResult reloads the page only for this code with
	 * RESULT_OK.
	 */
	private static final int REQUEST_CODE_DETAIL = 1;
	/**
	 * Shown in place of lv_list when all four package lists are empty after setData.
	 */
	private ViewGroup layout_package_empty;
	/** 已订购包的集合 **/
	private List<MyPackageItem> canceledPackageList = new ArrayList<MyPackageItem>();
	/**
	 * Each list holds one status: 1 in use, 2 subscribed, 3 obsoleted, 4 canceled. Both package
	 * replies append to them, so they are cleared only at the start of reqTelecomPackageList.
	 */
	private List<MyPackageItem> subscribedPackageList = new ArrayList<MyPackageItem>();
	private List<MyPackageItem> usePackageList = new ArrayList<MyPackageItem>();
	private List<MyPackageItem> obsoletedPackageList = new ArrayList<MyPackageItem>();

	/**
	 * Holds every package in the order in use, subscribed, obsoleted, canceled;
	 * mHideExpiredAdapter holds the same items minus status 3.
	 */
	private MyAccountListAdapter2 mAdapter;
	/**
	 * Its current text decides which adapter a tap switches lv_list to.
	 */
	private TextView tv_show_package;
	private ListView lv_list;
	/** 隐藏过期套餐的Adapter **/
	private MyAccountListAdapter2 mHideExpiredAdapter;

	/**用户余额**/
	private double balance = Double.NaN;
	/**
	 * 用户帐户信息列表控件
	 */
	private ListView lv_list_balance;
	/**用户帐户信息List适配器**/
	private MyAccountListAdapter2 mBalanceAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_volume_shop, R.string.home_feature_name_account);
		// The three loads run asynchronously and may answer in any order; the balance row is only
		// written once the balance reply has set a number.
		reqTelecomPackageList();
		doLoadUserBalance();
		// When both rates are already cached, updateBalanceAndTrafficRate runs twice here and
		// returns early while balance is still NaN, so the balance reply fills the row later.
		reqDomesticForeignRates();
	}
	
	/**
	 * 请求国内外费率
	 */
	private void reqDomesticForeignRates() {
		/**如果国内费率为0，则重新请求国内费率 **/
		if(Constants.RATE_CHINA == 0 || Double.isNaN(Constants.RATE_CHINA))
			doGetLoactionRate("CN");
		else
			updateBalanceAndTrafficRate();
		/**如果国外费率为0，则重新请求国外费率 **/
		if(Constants.RATE_NOT_CHINA == 0 || Double.isNaN(Constants.RATE_NOT_CHINA))
			doGetLoactionRate("!CN");	
		else
			updateBalanceAndTrafficRate();
	}

	@Override
	protected void findViews() {
		layout_package_empty = (ViewGroup) find(R.id.layout_package_empty);
		// 显示或者隐藏过期套餐
		tv_show_package = (TextView) find(R.id.tv_show_package);

		lv_list = (ListView) find(R.id.lv_list);
		
		lv_list_balance = (ListView) find(R.id.lv_list_balance);
		// The balance list starts with a single placeholder row, which updateBalanceAndTrafficRate
		// reads as item 0.
		mBalanceAdapter = new MyAccountListAdapter2();
		mBalanceAdapter.add(makeBalanceData(), false);
		lv_list_balance.setAdapter(mBalanceAdapter);
		lv_list_balance.setOnItemClickListener(this);
		
		mAdapter = new MyAccountListAdapter2();
		mHideExpiredAdapter = new MyAccountListAdapter2();
		// lv_list starts on the filtered adapter, which stays empty until setData fills both
		// adapters.
		lv_list.setAdapter(mHideExpiredAdapter);
		lv_list.setOnItemClickListener(this);
	}
	
	@Override
	protected void onRefresh() {
		super.onRefresh();
		// The telecom request clears the four lists first, so a refresh replaces the packages
		// rather than appending duplicates.
		reqTelecomPackageList();
		doLoadUserBalance();
		reqDomesticForeignRates();
	}

	/**
	 * 获取套餐包信息
	 */
	private void reqTelecomPackageList() {

		// 清空套餐集合
		canceledPackageList.clear();
		subscribedPackageList.clear();
		usePackageList.clear();
		obsoletedPackageList.clear();

		// Parses a JSON array of telecom packages into the shared lists, then chains
		// reqPackageList so its items follow these in each list.
		RequestHelper.getTelecomMyPackageList(1, new HttpClientUtil.BaseTextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// Each chained request shows its own loading dialog, so the dialog appears twice
				// during one load.
				showLoadingDialog();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				hideLoadingDialog();
			}
			
			@Override
			public void doSuccessCallback(Header[] headers, String responseBody) {
				// When the reply shows a logged-out state the page closes instead of parsing.
				if (UApplication.isNoLoginStatus(getApplication(), responseBody, true)) {
					finish();
				} else {
					try {
						JSONArray json = new JSONArray(responseBody);
						int size = json.length();
						for (int i = 0; i < size; i++) {

							MyPackageItem item = new MyPackageItem();

							JSONObject obj = json.getJSONObject(i);

							// Elements without salesProductDTO keep the item's default fields and
							// land in a list only if that default status is 1 to 4.
							JSONObject salePackageDto = obj.optJSONObject("salesProductDTO");
							
							if (salePackageDto != null) {
								// 当前套餐id
								item.setId(obj.getInt("itemid"));
								// getInt and getString throw on missing keys, which ends the loop
								// in the catch below; the total traffic is the first number of the
								// comma-separated limitflowlist, e.g. "1024,2048" gives 1024.
								item.setName(salePackageDto.optString("salename"));
								// 生效时间
								item.setActivationTime(obj.optString("uptime"));
								// 失效时间
								item.setExpireTime(obj.optString("failuretime"));
								// 有效天数
								item.setValidityPeriod(salePackageDto.getInt("validate"));
								// 折扣类型
								item.setDiscounttype(salePackageDto.optInt("discounttype"));
								// 初始化时间
								item.setInitDateTime(obj.optString("ordertime"));
								// 总的流量大小
								item.setTotalTraffic(Long.valueOf(salePackageDto.getString("limitflowlist").split(",")[0]));
								// 选择国家包类型
								if ("1".equals(salePackageDto.optString("countryselecttype"))) {
									// countryselecttype "1" shows countryStr inside the
									// outside_of_country text; every other value shows countryStr
									// as it is.
									item.setCountries(getString(R.string.outside_of_country, salePackageDto.optString("countryStr")));// 全球，除了国家
								} else {
									String country = salePackageDto.optString("country");
									String countryStr = salePackageDto.optString("countryStr");
									item.setCountries(countryStr);
									// An empty countryStr becomes the global label only when
									// country is "ALL" in any letter case; otherwise the empty
									// text is kept.
									if ("".equals(countryStr)) {
										if (country != null && "ALL".equals(country.toUpperCase())) {
											item.setCountries(getString(R.string.global));
										}
									}
								}
								// 设置包的类型
								String orderStatus = obj.optString("orderStatus");
								// orderStatus "0" maps to subscribed (2), "1" to in use (1) and
								// "2" to obsoleted (3); other values leave the default status, and
								// no telecom item is set to canceled (4).
								if ("0".equals(orderStatus)) {
									item.setStatus(2);
								} else if ("1".equals(orderStatus)) {
									item.setStatus(1);
								} else if ("2".equals(orderStatus)) {
									item.setStatus(3);
								}
								// Marks telecom items apart from the "type_volume_bag" items of
								// the second request; onItemClick sends both kinds to the detail
								// page.
								item.setProductType("type_package");
							}
							
							int status = item.getStatus();
							if (status == 1) {
								usePackageList.add(item);
							} else if (status == 2) {
								subscribedPackageList.add(item);
							} else if (status == 3) {
								obsoletedPackageList.add(item);
							} else if (status == 4) {
								canceledPackageList.add(item);
							}
						}
						// Reached only when every element parsed, so a parse error stops the
						// second request and the list is not redrawn.
						reqPackageList();
					} catch (Exception e) {
						// Covers JSONException and the NumberFormatException from Long.valueOf;
						// items already added stay in the lists.
						e.printStackTrace();
						ToastUtil.showFailureTips(MyAccountNewPage.this, getString(R.string.return_content_unknown));
					}
				}
			}
			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.doFailureCallback(statusCode, headers, responseBody, e);
				ToastUtil.showFailureTips(MyAccountNewPage.this, getString(R.string.connection_failed));
				// Network failure shows the page's error state; the second request is never sent.
				showNetError(true);
			}
		});
	}

	private void reqPackageList() {
		// Loads the user's volume-bag packages as one JSON object keyed by status codes and hands
		// the text to setData.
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
				if (UApplication.isNoLoginStatus(getApplication(), responseBody, true)) {
					// Same logged-out handling as the telecom request: the page closes.
					finish();
				} else {
					setData(responseBody);
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.doFailureCallback(statusCode, headers, responseBody, e);
				ToastUtil.showFailureTips(MyAccountNewPage.this, getString(R.string.connection_failed));
				showNetError(true);
			}
		});
	}

	/**
	 * Appends the four JSON arrays to the matching status lists, then rebuilds both adapters and
	 * the expired-package toggle.
	 */
	private void setData(String responseBodyStr) {
		JSONArray usePackageArr;
		JSONArray subscribedPackageArr;
		JSONArray obsoletedPackageArr;
		JSONArray canceledPackageArr;
		try {
			JSONObject jsonObj = new JSONObject(responseBodyStr);
			// 1 已经订购套餐、 2 正在使用的套餐 、3 已经失效套餐包 、6取消的套餐
			usePackageArr = jsonObj.optJSONArray("2");
			subscribedPackageArr = jsonObj.optJSONArray("1");
			obsoletedPackageArr = jsonObj.optJSONArray("3");
			canceledPackageArr = jsonObj.optJSONArray("6");
			// size stays 0 when a key is missing, so its loop is skipped.
			int size = 0;
			// 正在使用
			if (usePackageArr != null) {
				size = usePackageArr.length();
			}
			if (size > 0) {

				for (int i = 0; i < size; i++) {
					JSONObject obj = usePackageArr.getJSONObject(i);
					MyPackageItem item = new MyPackageItem();
					// optString returns an empty string when the key is absent.
					item.setRemainingTraffic(obj.optString("ramainingTraffic"));// 设置剩余流量
					// 设置剩余时间
					String strTime = obj.optString("ramainingTime");
					if (strTime != null) {
						// The leading space goes with the unit, so "3 days 5 hours" becomes "3" +
						// days text + " 5" + hours text.
						strTime = strTime.replace(" days", getString(R.string.days));
						strTime = strTime.replace(" hours", getString(R.string.hours));
					}
					item.setRemainingTime(strTime);

					// getJSONObject throws when userpackageDTO is missing, which jumps to the
					// catch and skips all remaining arrays.
					JSONObject userPackageObj = obj.getJSONObject("userpackageDTO");
					if (userPackageObj != null) {
						item.setSurplusflowbyte(userPackageObj.optLong("surplusflowbyte")); // 流量零头
					}

					item.setExpireTime(userPackageObj.optString("expiretimestr"));// 设置失效时间
					item.setId(userPackageObj.getInt("itemid"));// 设置包的id
					item.setInitDateTime(userPackageObj.optString("inidatetimestr"));// 设置订购时间
					item.setActivationTime(userPackageObj.optString("activationtimestr"));// 设置生效时间
					JSONObject packageObj = obj.getJSONObject("packageDTO");
					JSONArray jaCountrys = packageObj.getJSONArray("countryList");
					// Joins names with commas and no trailing comma, e.g. ["France","Italy"] gives
					// "France,Italy".
					StringBuffer sb = new StringBuffer();
					// 循环拼接国家名称
					for (int j = 0; j < jaCountrys.length(); j++) {
						sb.append(jaCountrys.getString(j));
						if (j != jaCountrys.length() - 1) {
							sb.append(",");
						}
					}
					item.setCountries(sb.toString());// 设置国家
					item.setName(packageObj.optString("name"));// 设置流量包的名称
					item.setValidityPeriod(packageObj.getInt("periodofvalidity"));// 设置有效天数
					item.setTotalTraffic(packageObj.optLong("flowbytes")); // 流量大小
					int cpType = packageObj.optInt("countryselecttype");
					JSONArray jsonArray = packageObj.getJSONArray("iso2List");
					int len = jsonArray.length();
					// One ISO code picks that flag, e.g. " fr " trims to ".../fr.png"; several
					// codes with countryselecttype 3 pick the global icon; any other case, an
					// empty list included, picks the multi-nation icon.
					if (len == 1) {
						item.setCountryIconUrl("/resources/en/nationalflagImg/50/" + jsonArray.getString(0).trim() + ".png");
					} else if (len > 1&&cpType==3) {
						item.setCountryIconUrl("/resources/en/nationalflagImg/50/global_50_50.png");
					} else {
						item.setCountryIconUrl("/resources/en/nationalflagImg/50/multi_nation_50_50.png");
					}
					item.setProductType("type_volume_bag");
					item.setStatus(1);
					usePackageList.add(item);
				}
			}

			size = 0;
			// 订购但未能使用
			if (subscribedPackageArr != null) {
				size = subscribedPackageArr.length();
			}

			if (size > 0) {
				for (int i = 0; i < size; i++) {

					JSONObject obj = subscribedPackageArr.getJSONObject(i);
					MyPackageItem item = new MyPackageItem();
					item.setRemainingTraffic(obj.optString("ramainingTraffic"));// 设置剩余流量
					// 是否可以取消
					boolean isCancelAble = obj.optBoolean("cancelable");
					item.setCancelAble(isCancelAble);

					JSONObject userPackageObj = obj.getJSONObject("userpackageDTO");
					if (userPackageObj != null) {
						item.setSurplusflowbyte(userPackageObj.optLong("surplusflowbyte"));// 设置流量零头
					}

					item.setExpireTime(userPackageObj.optString("expiretimestr"));// 设置失效时间
					// Unlike the other lists, a missing inidatetimestr here throws and stops
					// parsing.
					item.setInitDateTime(userPackageObj.getString("inidatetimestr"));// 设置订购时间
					item.setId(userPackageObj.getInt("itemid"));// 设置包的id
					// The order price from iniamount is kept only for subscribed and canceled
					// items.
					item.setPrice(userPackageObj.optString("iniamount"));// 设置价格

					JSONObject packageObj = obj.getJSONObject("packageDTO");
					JSONArray jaCountrys = packageObj.getJSONArray("countryList");
					StringBuffer sb = new StringBuffer();
					// 循环拼接国家名称
					for (int j = 0; j < jaCountrys.length(); j++) {
						sb.append(jaCountrys.getString(j));
						if (j != jaCountrys.length() - 1) {
							sb.append(",");
						}
					}
					item.setCountries(sb.toString());// 设置国家
					item.setName(packageObj.optString("name"));// 设置流量包的名称
					item.setValidityPeriod(packageObj.getInt("periodofvalidity"));// 设置有效天数
					item.setTotalTraffic(packageObj.optLong("flowbytes")); // 流量大小

					int cpType = packageObj.optInt("countryselecttype");
					JSONArray jsonArray = packageObj.getJSONArray("iso2List");
					int len = jsonArray.length();
					if (len == 1) {
						item.setCountryIconUrl("/resources/en/nationalflagImg/50/" + jsonArray.getString(0).trim() + ".png");
					} else if (len > 1&&cpType==3) {
						item.setCountryIconUrl("/resources/en/nationalflagImg/50/global_50_50.png");
					} else {
						item.setCountryIconUrl("/resources/en/nationalflagImg/50/multi_nation_50_50.png");
					}
					item.setProductType("type_volume_bag");
					item.setStatus(2);
					subscribedPackageList.add(item);
				}
			}

			size = 0;
			// 已经失效的包
			if (obsoletedPackageArr != null) {
				size = obsoletedPackageArr.length();
			}
			// 添加失效包记录
			if (size > 0) {
				for (int i = 0; i < size; i++) {

					JSONObject obj = obsoletedPackageArr.getJSONObject(i);
					MyPackageItem item = new MyPackageItem();

					item.setRemainingTraffic(obj.optString("ramainingTraffic"));// 设置剩余流量

					JSONObject userPackageObj = obj.getJSONObject("userpackageDTO");
					if (userPackageObj != null) {
						item.setSurplusflowbyte(userPackageObj.optLong("surplusflowbyte"));// 设置流量零头
					}
					item.setActivationTime(userPackageObj.optString("activationtimestr"));// 设置生效时间
					item.setExpireTime(userPackageObj.optString("expiretimestr"));// 设置失效时间
					item.setId(userPackageObj.getInt("itemid"));// 设置包的id
					item.setInitDateTime(userPackageObj.optString("inidatetimestr"));// 设置订购时间

					JSONObject packageObj = obj.getJSONObject("packageDTO");
					item.setName(packageObj.optString("name"));// 设置流量包的名称
					item.setValidityPeriod(packageObj.getInt("periodofvalidity"));// 设置有效天数
					item.setTotalTraffic(packageObj.optLong("flowbytes")); // 流量大小
					JSONArray jaCountrys = packageObj.getJSONArray("countryList");
					StringBuffer sb = new StringBuffer();
					// 循环拼接国家名称
					for (int j = 0; j < jaCountrys.length(); j++) {
						sb.append(jaCountrys.getString(j));
						if (j != jaCountrys.length() - 1) {
							sb.append(",");
						}
					}
					item.setCountries(sb.toString());// 设置国家

					int cpType = packageObj.optInt("countryselecttype");
					JSONArray jsonArray = packageObj.getJSONArray("iso2List");
					int len = jsonArray.length();
					if (len == 1) {
						item.setCountryIconUrl("/resources/en/nationalflagImg/50/" + jsonArray.getString(0).trim() + ".png");
					} else if (len > 1&&cpType==3) {
						item.setCountryIconUrl("/resources/en/nationalflagImg/50/global_50_50.png");
					} else {
						item.setCountryIconUrl("/resources/en/nationalflagImg/50/multi_nation_50_50.png");
					}
					item.setProductType("type_volume_bag");
					item.setStatus(3);
					try {
						Float.valueOf(item.getRemainingTraffic());
					} catch (Exception e) {
						e.printStackTrace();
					}
					obsoletedPackageList.add(item);
				}
			}

			size = 0;
			// 已经取消的套餐包
			if (canceledPackageArr != null) {
				size = canceledPackageArr.length();
			}
			// 添加已经取消的套餐包记录
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					JSONObject obj = canceledPackageArr.getJSONObject(i);
					MyPackageItem bag = new MyPackageItem();
					// getString makes ramainingTraffic required for canceled items; its absence
					// throws.
					bag.setRemainingTraffic(obj.getString("ramainingTraffic"));// 设置剩余流量

					JSONObject userPackageObj = obj.getJSONObject("userpackageDTO");
					if (userPackageObj != null) {
						bag.setSurplusflowbyte(userPackageObj.optLong("surplusflowbyte"));// 设置流量零头
					}

					bag.setId(userPackageObj.getInt("itemid"));// 设置包的id
					// 取消时间
					String cancelTime = userPackageObj.optString("cancelTime");
					// A JSON null reads back from optString as the text "null", which is shown as
					// an empty cancel time.
					if ("null".equals(cancelTime)) {
						bag.setCancelTime("");
					} else {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// A numeric millisecond value is formatted as yyyy-MM-dd HH:mm:ss in
							// the device's time zone; non-numeric text, an empty string included,
							// is kept as it is.
							bag.setCancelTime(sdf.format(new Date(Long.parseLong(cancelTime))));
						} catch (NumberFormatException e) {
							bag.setCancelTime(cancelTime);
						}
					}
					// 订单购买价格
					bag.setPrice(userPackageObj.optString("iniamount"));

					JSONObject packageObj = obj.getJSONObject("packageDTO");
					JSONArray jaCountrys = packageObj.getJSONArray("countryList");
					StringBuffer sb = new StringBuffer();
					// 循环拼接国家名称
					for (int j = 0; j < jaCountrys.length(); j++) {
						sb.append(jaCountrys.getString(j));
						if (j != jaCountrys.length() - 1) {
							sb.append(",");
						}
					}
					bag.setCountries(sb.toString());// 设置国家
					bag.setName(packageObj.optString("name"));// 设置流量包的名称
					bag.setValidityPeriod(packageObj.getInt("periodofvalidity"));// 设置有效天数
					bag.setTotalTraffic(packageObj.optLong("flowbytes")); // 流量大小
					bag.setInitDateTime(userPackageObj.optString("inidatetimestr")); // 订购时间
					int cpType = packageObj.optInt("countryselecttype");
					JSONArray jsonArray = packageObj.getJSONArray("iso2List");
					int len = jsonArray.length();
					if (len == 1) {
						bag.setCountryIconUrl("/resources/en/nationalflagImg/50/" + jsonArray.getString(0).trim() + ".png");
					} else if (len > 1&&cpType==3) {
						bag.setCountryIconUrl("/resources/en/nationalflagImg/50/global_50_50.png");
					} else {
						bag.setCountryIconUrl("/resources/en/nationalflagImg/50/multi_nation_50_50.png");
					}
					bag.setProductType("type_volume_bag");
					bag.setStatus(4);
					canceledPackageList.add(bag);
				}
			}
		} catch (JSONException e) {
			// Items parsed before the error stay in the lists and are still shown by the code
			// below.
			ToastUtil.showFailureTips(MyAccountNewPage.this, getString(R.string.return_content_unknown));
			e.printStackTrace();
		}
		
		// The empty check includes the telecom items added by the first request.
		if (usePackageList.isEmpty() && subscribedPackageList.isEmpty() && canceledPackageList.isEmpty() && obsoletedPackageList.isEmpty()) {
			lv_list.setVisibility(View.GONE);
			layout_package_empty.setVisibility(View.VISIBLE);
		} else {
			ArrayList<MyPackageItem> packages = new ArrayList<MyPackageItem>();
			mAdapter.recyle();
			packages.addAll(usePackageList);
			packages.addAll(subscribedPackageList);
			packages.addAll(obsoletedPackageList);
			packages.addAll(canceledPackageList);
			mAdapter.add(packages, false);
			
			mHideExpiredAdapter.recyle();
			mHideExpiredAdapter.add(filterPackageExpired(packages), true);
			// 判断显示哪个列表
			if (mHideExpiredAdapter.getCount() != 0 && mAdapter.getCount()>8) {
				lv_list.setAdapter(mHideExpiredAdapter);
				tv_show_package.setText(R.string.show_expired_package);
			} else {
				lv_list.setAdapter(mAdapter);
			}
			lv_list.setVisibility(View.VISIBLE);
			layout_package_empty.setVisibility(View.GONE);
		}
		// 判断是否显示隐藏过期套餐那个按钮
		int hideExpiredCount = mHideExpiredAdapter.getCount();
		int totalCount = mAdapter.getCount();
		// The toggle appears only when some item is obsoleted, the filtered list is not empty and
		// there are more than 8 packages; if every package is obsoleted it stays hidden and the
		// full list shows.
		if (hideExpiredCount != totalCount && hideExpiredCount != 0 && mAdapter.getCount()>8) {
			tv_show_package.setVisibility(View.VISIBLE);
		} else {
			tv_show_package.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the single balance row: the price field carries the recharge record label, and both
	 * traffic lines read loading until rates and balance arrive.
	 */
	private List<MyPackageItem> makeBalanceData() {
		ArrayList<MyPackageItem> data = new ArrayList<MyPackageItem>();
		MyPackageItem item = new MyPackageItem();
		item.setPrice(getString(R.string.recharge_record));
		item.setRemainingTime(getString(R.string.loading));
		item.setRemainingTraffic(getString(R.string.loading));
		item.setProductType("type_recharge");
		data.add(item);
		return data;
	}

	@Override
	protected void setListener() {
		tv_show_package.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Context context = v.getContext();
				TextView tv = (TextView) v;
				String text = tv.getText().toString();
				// 隐藏过期套餐
				if (context.getString(R.string.hide_expired_package).equals(text)) {
					MyAccountNewPage.this.lv_list.setAdapter(MyAccountNewPage.this.mHideExpiredAdapter);
					tv.setText(R.string.show_expired_package);
				} else {// 添加过期套餐
					MyAccountNewPage.this.lv_list.setAdapter(MyAccountNewPage.this.mAdapter);
					tv.setText(R.string.hide_expired_package);
				}
			}
		});
	}

	/**
	 * 过滤掉过期套餐
	 * @param packages
	 * @return
	 */
	private List<MyPackageItem> filterPackageExpired(ArrayList<MyPackageItem> packages) {
		// Returns a new list with every item except status 3; null input gives an empty list.
		ArrayList<MyPackageItem> data = new ArrayList<MyPackageItem>();
		if (null != packages) {
			for (MyPackageItem item : packages) {
				if (item.getStatus() != 3) {// 过滤掉状态为3的
					data.add(item);
				}
			}
			return data;
		} else {
			return data;
		}
	}
	
	/**
	 * 获取国内外费率
	 * 
	 * @param iso2
	 */
	private void doGetLoactionRate(final String iso2) {
		// An empty code sends no request.
		if (!TextUtils.isEmpty(iso2)) {
			RequestHelper.getRateForLocation(iso2, new HttpClientUtil.BaseTextHttpResponseHandler() {
				
				@Override
				public void doSuccessCallback(Header[] headers, String responseBody) {
					// When the reply yields no JSON object, nothing is stored and the row is left
					// as it is.
					JSONObject mLocationRate = JSONHelper.toObject(responseBody);
					if(mLocationRate != null){
						// "CN" fills the domestic rate and "!CN" the foreign one. The values are
						// stored in shared static fields, so later pages skip the request. A
						// missing price stores NaN, which the display checks below ignore and
						// the next page or refresh asks for again.
						if ("CN".equals(iso2)) {
							Constants.RATE_CHINA = mLocationRate.optDouble("price");
						} else if("!CN".equals(iso2)) {
							Constants.RATE_NOT_CHINA = mLocationRate.optDouble("price");
						}
						updateBalanceAndTrafficRate();
					}
				}
				
				@Override
				public void doFailureCallback(int statusCode, Header[] headers, String responseBody, Throwable e) {
					// A failed rate request leaves the cached rate at zero or NaN, so the next
					// load asks again.
					super.doFailureCallback(statusCode, headers, responseBody, e);
				}
			});
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both list views share this listener, so the item comes from whichever adapter the
		// clicked list holds.
		MyPackageItem item = (MyPackageItem) parent.getItemAtPosition(position);
		if (item != null) {
			String productType = item.getProductType();
			// The balance row opens the recharge record page; every package row opens its detail
			// page with the item as an extra.
			if ("type_recharge".equals(productType)) {
				Intent it = new Intent(this, RechargeRecordPage.class);
				startActivity(it);
			} else {
				Intent intent = new Intent(this, MyPackageDetailNewPage.class);
				intent.putExtra("EXTRA_ITEM", item);
				startActivityForResult(intent, REQUEST_CODE_DETAIL);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail page answers RESULT_OK when its package was cancelled.
		if (REQUEST_CODE_DETAIL == requestCode && RESULT_OK == resultCode) {
			// Reloads packages, balance and any missing rates.
			onRefresh();
		}
	}
	
	private void updateBalanceAndTrafficRate() {
		double amount = balance;
		// optDouble gives NaN when "amount" is missing, so nothing is updated then. Before the
		// balance reply arrives, balance is still NaN.
		if (mBalanceAdapter.isEmpty() || Double.isNaN(amount)){
			return;
		}
		// Item 0 is the placeholder row built by makeBalanceData.
		MyPackageItem item = mBalanceAdapter.getItem(0);
		item.setName(getString(R.string.rmb_symbol, StringUtils.processAmountFormat(amount)));
		
		if(!Double.isNaN(amount)){
			if (!Double.isNaN(Constants.RATE_CHINA) && Constants.RATE_CHINA != 0) {
				// Estimated megabytes are balance divided by the per-MB rate, e.g. balance 10 at
				// rate 0.5 gives 20 MB.
				double remainFlow = amount / Constants.RATE_CHINA;
				item.setRemainingTraffic(getString(R.string.domestic_available, StringUtils.formatVolume(String.valueOf(remainFlow)) + "MB", getString(R.string.rmb_symbol, StringUtils.processAmountFormat(Constants.RATE_CHINA) + "/MB")));
			}
			
			// The foreign estimate goes into the remaining-time field and the domestic one into
			// the remaining-traffic field; a zero or NaN rate leaves its line unchanged.
			if (!Double.isNaN(Constants.RATE_NOT_CHINA) && Constants.RATE_NOT_CHINA != 0) {
				double remainFlow = amount / Constants.RATE_NOT_CHINA;
				item.setRemainingTime(getString(R.string.foreign_available, StringUtils.formatVolume(String.valueOf(remainFlow)) + "MB", getString(R.string.rmb_symbol, StringUtils.processAmountFormat(Constants.RATE_NOT_CHINA) + "/MB")));
			}
		}
		// Redraws the balance row after its fields change in place.
		mBalanceAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化用户余额
	 */
	private void doLoadUserBalance() {
		// The balance request shows no loading dialog, and its failure is passed on to the base
		// handler only.
		RequestHelper.getMyAccount(new HttpClientUtil.BaseTextHttpResponseHandler() {

			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.doFailureCallback(statusCode, headers, responseBody, e);
			}
			
			@Override
			public void doSuccessCallback(Header[] headers, String responseBody) {
				Context context = MyAccountNewPage.this;
				// Even when the reply looks logged in, a false "islogin" preference still counts
				// as logged out.
				boolean isNoLogin = UApplication.isNoLoginStatus(context, responseBody, false);
				if (!isNoLogin) {
					// 判断是否登录
					if (SharedPreferencesUtils.getBoolean(context, "islogin")) {
						isNoLogin = false;
					} else {
						isNoLogin = true;
					}
				}
				if (isNoLogin) {
					// Unlike the package requests, a logged-out state here opens the login page
					// and leaves this page open.
					startActivity(new Intent(MyAccountNewPage.this, LoginPage.class));
				} else {
					if (!isNoLogin) {
						JSONObject data = JSONHelper.toObject(responseBody);
						if(data != null){
							// 余额
							balance = data.optDouble("amount");
							
							updateBalanceAndTrafficRate();
						}
					}
				}
			}
		});
	}
}
