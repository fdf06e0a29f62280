/*
 * Drives the home screen: a summary card showing either the active data package or the account
 * balance, a four-item feature grid, and a banner shown while the phone has no connection. Two
 * self-reposting Handler tasks keep the data fresh. mRefreshTask pulls balance, package and rate
 * data over HTTP every 50 seconds. netWorkSigleRun queries the connected device through
 * ConnectManager every 10 seconds. HTTP callbacks and EventBus onEventMainThread handlers write
 * shared fields (iso2, mMyPackageItem, mTelecomMyPackageItem, balance, mLocationRate), then call
 * updateViewsByData to redraw from them. onResume registers the EventBus subscriber and
 * connectivity receiver and starts both tasks, and onPause undoes all of it, so the two must stay
 * paired.
 */
package com.lanrotor.glocalme.activity.home;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseFragment;
import com.lanrotor.glocalme.EventLogout;
import com.lanrotor.glocalme.JSONHelper;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.activity.account.MyAccountNewPage;
import com.lanrotor.glocalme.activity.login.LoginPage;
import com.lanrotor.glocalme.activity.mydevice.MyDevicePage;
import com.lanrotor.glocalme.activity.rate.BuyMethodPage;
import com.lanrotor.glocalme.activity.splash.SaveTrafficGuidePage;
import com.lanrotor.glocalme.activity.traffic.TrafficHistoryPage;
import com.lanrotor.glocalme.adapter.FeatureListAdapter;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.mina.ConnectManager;
import com.lanrotor.glocalme.mina.msg.FotaDiagIMEIRsp;
import com.lanrotor.glocalme.mina.msg.FotaDiagLocationReq;
import com.lanrotor.glocalme.mina.msg.FotaDiagLocationRsp;
import com.lanrotor.glocalme.mina.msg.FotaDiagNetworkReq;
import com.lanrotor.glocalme.mina.msg.FotaDiagNetworkRsp;
import com.lanrotor.glocalme.mina.msg.FotaDiagRsp;
import com.lanrotor.glocalme.mina.msg.G2AuthRsp;
import com.lanrotor.glocalme.mina.msg.G2DeviceInfoReq;
import com.lanrotor.glocalme.mina.msg.G2DeviceInfoRsp;
import com.lanrotor.glocalme.mina.msg.G2LoginReq;
import com.lanrotor.glocalme.mina.msg.G2LoginRsp;
import com.lanrotor.glocalme.mina.msg.G2Rsp;
import com.lanrotor.glocalme.model.FeatureItem;
import com.lanrotor.glocalme.model.LocationItem;
import com.lanrotor.glocalme.model.MyPackageItem;
import com.lanrotor.glocalme.server.LocationSvc;
import com.lanrotor.glocalme.util.DensityUtil;
import com.lanrotor.glocalme.util.DeviceUtil;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.MccTable;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.glocalme.util.StringUtils;
import com.lanrotor.glocalme.util.Utils;
import com.lanrotor.glocalme.util.WifiUtil;
import com.lanrotor.zbar.lib.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the grid's item click listener; onItemClick picks the screen to open by the
 * clicked item's icon resource id.
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = HomeFragment.class.getSimpleName();

	ViewGroup layout_package_tips;
	ViewGroup layout_account;
	TextView tv_top;
	TextView tv_middle;
	TextView tv_bottom;
	TextView tv_bottom2;
	ImageView img_right;
	ImageView btn_back;
	TextView tv_title;
	GridView gridview;
	/**
	 * network_bad is the offline banner bound in findViews; the connectivity receiver toggles it,
	 * and tapping it opens the system Wi-Fi settings.
	 */
	View header_netbad, network_bad;

	private FeatureListAdapter adapter;
	private Context mContext;
	/**
	 * Package parsed from the in-use package response; when non-null it takes priority over
	 * mTelecomMyPackageItem and the balance view in updateViewsByData.
	 */
	private MyPackageItem mMyPackageItem;
	/**
	 * Parsed rate response for the current iso2; its "price" field is shown per MB under the
	 * balance, and a failed request resets it to null.
	 */
	private JSONObject mLocationRate;
	/**
	 * First entry of the telecom package list, or null when the list is empty; shown only when
	 * mMyPackageItem is null.
	 */
	private MyPackageItem mTelecomMyPackageItem;
	private DecimalFormat df;
	/**
	 * Upper-case country code; while it is null or empty, doGetLoactionRate and doGetinUsePackage
	 * send nothing.
	 */
	private String iso2;
	private Handler mHandler;
	/**
	 * Raw body of an in-use package response that yielded no package; cleared whenever either
	 * package request yields an item, and required, together with mLocationRate, for the extra
	 * lines under the balance.
	 */
	private String mRemainingTraffForBanacle;
	/**
	 * Last known balance; a NaN amount from the server leaves it unchanged, and logout or a
	 * logged-out redraw resets it to zero.
	 */
	private double balance = 0.00;
	private boolean isHasTelecomPackage;
	private boolean isHasPakage;
	private String traffic = "0";
	private boolean isFirst;
	/**
	 * Both flags are cleared in onPause and after the first G2AuthRsp handled while either is set,
	 * so one auth response triggers navigation at most once.
	 */
	private boolean checkConnectedDeviceAuth2;
	private boolean checkConnectedDeviceAuthFromMenu;
	/**
	 * Starts true and is not reassigned in this class, so the FotaDiagNetworkRsp branch runs
	 * whether or not the user is logged in.
	 */
	private boolean isActivited = true;
	private String mBindImei;

	/**
	 * Refresh loop: account requests run only when the islogin preference is set, while the rate
	 * request runs for any user but still needs iso2.
	 */
	private Runnable mRefreshTask = new Runnable() {
		@Override
		public void run() {
			if (SharedPreferencesUtils.getBoolean(mContext, "islogin")) {
				doLoadUserBalance();
				doGetinUsePackage();
				reqTelecomPackageList();
			}
			doGetLoactionRate();
			// The task reposts itself, so it repeats every 50 seconds until removeCallbacks in
			// startRefreshDataTask or onPause stops it.
			mHandler.postDelayed(this, 50 * 1000);
		}
	};

	/**
	 * Device polling loop: every pass asks for device info, and only devices that ConnectManager
	 * does not report as G2 also get the network diagnostic request.
	 */
	private Runnable netWorkSigleRun = new Runnable() {
		@Override
		public void run() {
			ConnectManager.get().sendMessage(new G2DeviceInfoReq());
			if (!ConnectManager.get().isG2Device()) {
				ConnectManager.get().sendMessage(new FotaDiagNetworkReq());
			}
			// Self-repost every 10 seconds; only removeCallbacks ends the chain.
			mHandler.postDelayed(this, 10 * 1000);
		}
	};

	/**
	 * The else branch is reached only when neither network is CONNECTED. For example, Wi-Fi
	 * CONNECTED with mobile DISCONNECTED hides the banner and restarts both loops. Both
	 * DISCONNECTED shows the banner.
	 */
	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				State wifiState = WifiUtil.getNetworkState(context,
						ConnectivityManager.TYPE_WIFI);
				State mobileState = WifiUtil.getNetworkState(context,
						ConnectivityManager.TYPE_MOBILE);
				Log.d(TAG, "网络状态发生变化 wifi=" + wifiState + ",mobile=" + mobileState);
				if ((State.CONNECTED == wifiState)
						|| (State.CONNECTED == mobileState)) {
					Log.d(TAG, "网络连接成功！");
					network_bad.setVisibility(View.GONE);
					// Restarting the loops here reloads data as soon as the connection returns,
					// and requestLocationData refreshes the country that the package requests
					// depend on.
					startRefreshDataTask();
					updateViewsByData();
					startRequestDeviceTask();
					requestLocationData();
				} else if ((State.DISCONNECTED == wifiState)
						|| (State.UNKNOWN == wifiState)
						|| (State.DISCONNECTED == mobileState)
						|| (State.UNKNOWN == mobileState)) {
					Log.d(TAG, "网络连接断开！");
					network_bad.setVisibility(View.VISIBLE);
				}
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The grid holds the four fixed items from makeFeatureData; getString inside it needs the
		// fragment attached, which holds by this point.
		adapter = new FeatureListAdapter();
		adapter.add(makeFeatureData(), false);
		gridview.setAdapter(adapter);

		// The shared title bar is restyled here: the left button becomes the menu toggle and the
		// right one the scanner shortcut.
		btn_back.setImageResource(R.drawable.menu_icon);
		img_right.setImageResource(R.drawable.recharge_card_scan);
		img_right.setVisibility(View.VISIBLE);
		img_right.setColorFilter(Color.WHITE);
		img_right.setScaleX(0.85f);
		img_right.setScaleY(0.85f);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mContext and mHandler are first set here, and onResume, the receiver and the refresh
		// tasks all use them, so this must run before any of those.
		mContext = getActivity();
		df = new DecimalFormat("#0.00");
		mHandler = new Handler();
		isFirst = true;

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Removing before posting keeps a single chain even when both onResume and the connectivity
	 * receiver start the task; the post runs the first pass at once.
	 */
	private void startRefreshDataTask() {
		mHandler.removeCallbacks(mRefreshTask);
		mHandler.post(mRefreshTask);
	}

	private void startRequestDeviceTask() {
		mHandler.removeCallbacks(netWorkSigleRun);
		mHandler.post(netWorkSigleRun);
	}

	@Override
	public void onResume() {
		isFirst = false;
		super.onResume();

		// Loading the balance here depends on the stored islogin flag alone; the server can still
		// report the session as expired, which leads to doLogoutAction.
		if (SharedPreferencesUtils.getBoolean(mContext, "islogin")) {
			doLoadUserBalance();
		}

		// These registrations are undone in onPause; registering the same subscriber twice with
		// EventBus is rejected, so every call needs its matching unregister.
		reqisterMinaAndNetworkReceiver();
		startRequestDeviceTask();
		startRefreshDataTask();
		updateViewsByData();


		// The tip banner is visible only when HIDE_SAVE_TRAFFIC_TIPS is stored as true; the
		// banner's close and click handlers both store false.
		Activity activity = getActivity();
		boolean canHidePackageHisTip = SharedPreferencesUtils.getBoolean(
				activity, "HIDE_SAVE_TRAFFIC_TIPS");
		if (!canHidePackageHisTip) {
			layout_package_tips.setVisibility(View.GONE);
		} else {
			layout_package_tips.setVisibility(View.VISIBLE);
		}
		// Credentials passed to the hosting activity start a device login through G2LoginReq using
		// the token saved for the current Wi-Fi MAC.
		Intent intent = activity.getIntent();
		String accountName = intent.getStringExtra("account");
		String password = intent.getStringExtra("password");
		Log.d(TAG, "onResume() --mG2LoginInfo="
				+ (intent.getExtras() != null ? intent.getExtras().keySet() : null));
		if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(password)) {
			Log.d(TAG, "device login-----accountName=" + accountName);
			String token = getG2AuthToken(activity);
			// Without a saved token no login request is sent, but the extras are still blanked
			// below.
			if (!TextUtils.isEmpty(token)) {
				ConnectManager.get().sendMessage(
						new G2LoginReq(accountName, password, token));
			}
			// Blanking the extras stops a later onResume on the same intent from sending the login
			// again; the answer arrives as a G2LoginRsp event.
			intent.putExtra("account", "");
			intent.putExtra("password", "");
		}
	}

	@Override
	public void onPause() {
		// Stops all event and network callbacks and both loops, and clears the auth flags so a
		// late G2AuthRsp does not open a screen after the fragment is paused.
		unreqisterMinaAndNetworkReceiver();

		mHandler.removeCallbacks(mRefreshTask);
		mHandler.removeCallbacks(netWorkSigleRun);
		checkConnectedDeviceAuth2 = false;
		checkConnectedDeviceAuthFromMenu = false;
		super.onPause();
	}

	/**
	 * The token is stored under "G2_TOKEN" followed by the MAC from WifiUtil.tryGetMAC, the same
	 * key the G2AuthRsp handler writes, so each device keeps its own token.
	 */
	private String getG2AuthToken(Context context) {
		String deviceMac = WifiUtil.tryGetMAC(context);
		return SharedPreferencesUtils.getString(context, "G2_TOKEN" + deviceMac);
	}

	/**
	 * Registering this fragment makes EventBus deliver LocationItem, EventLogout, G2Rsp and
	 * FotaDiagRsp events to the onEventMainThread overloads below.
	 */
	private final void reqisterMinaAndNetworkReceiver() {
		EventBus.getDefault().register(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mNetworkReceiver, filter);
	}

	private final void unreqisterMinaAndNetworkReceiver() {
		EventBus.getDefault().unregister(this);
		mContext.unregisterReceiver(mNetworkReceiver);
	}

	/**
	 * onItemClick matches items by icon resource id, not by position or title, so changing an icon
	 * here requires the same change there.
	 */
	private List<FeatureItem> makeFeatureData() {
		ArrayList<FeatureItem> data = new ArrayList<FeatureItem>();
		FeatureItem item = new FeatureItem();
		item.setTitle(getString(R.string.home_feature_name_account));
		item.setIconResId(R.drawable.home_icon_zhanghu);

		data.add(item);
		item = new FeatureItem();
		item.setTitle(getString(R.string.volume_shop));
		item.setIconResId(R.drawable.home_icon_volume_shop);
		data.add(item);
		item = new FeatureItem();
		item.setTitle(getString(R.string.sidebar_feature_name_device));
		item.setIconResId(R.drawable.home_icon_device);
		data.add(item);

		item = new FeatureItem();
		item.setTitle(getString(R.string.sidebar_feature_name_historical_flow));
		item.setIconResId(R.drawable.sidebar_icon_lishi_hover);
		data.add(item);
		return data;
	}

	/** {@inheritDoc} */
	@Override
	protected void findViews(View root) {
		layout_package_tips = (ViewGroup) find(root, R.id.layout_package_tips);
		layout_account = (ViewGroup) find(root, R.id.layout_account);
		tv_top = (TextView) find(root, R.id.tv_top);
		tv_middle = (TextView) find(root, R.id.tv_middle);
		tv_bottom = (TextView) find(root, R.id.tv_bottom);
		tv_bottom2 = (TextView) find(root, R.id.tv_bottom2);
		img_right = (ImageView) find(root, R.id.img_right);
		btn_back = (ImageView) find(root, R.id.btn_back);
		tv_title = (TextView) find(root, R.id.tv_title);
		gridview = (GridView) find(root, R.id.gridview);
		// network_bad is looked up under the id home_network_bad.
		network_bad = (View) find(root, R.id.home_network_bad);
	}

	/** {@inheritDoc} */
	@Override
	protected void setListener(View root) {

		// Closing the tip hides the banner and stores false, so the next onResume keeps it hidden.
		View iv_delete = (View) find(root, R.id.iv_delete);
		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_package_tips.setVisibility(View.GONE);
				SharedPreferencesUtils.putBoolean(v.getContext(),
						"HIDE_SAVE_TRAFFIC_TIPS", false);
			}
		});
		// Tapping the banner both dismisses it for later resumes and opens the guide screen.
		layout_package_tips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_package_tips.setVisibility(View.GONE);
				SharedPreferencesUtils.putBoolean(v.getContext(),
						"HIDE_SAVE_TRAFFIC_TIPS", false);
				Intent it = new Intent(mContext, SaveTrafficGuidePage.class);
				startActivity(it);
			}
		});
		layout_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the account card does something only while logged out, when it opens the
				// login screen.
				if (!SharedPreferencesUtils.getBoolean(mContext, "islogin")) {
					Intent it = new Intent(mContext, LoginPage.class);
					startActivity(it);
				}
			}
		});
		gridview.setOnItemClickListener(this);
		img_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast assumes the host is HomePage; any other host throws ClassCastException
				// here.
				HomePage activity = (HomePage) v.getContext();
				if (null != activity) {
					Intent intent = new Intent(activity, CaptureActivity.class);
					intent.putExtra("extra_type_from",
							"type_from_home");
					// The extra tells the scanner screen that it was opened from the home screen.
					activity.startActivity(intent);
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is attached only to btn_back, so the switch takes the btn_back
				// case.
				switch (v.getId()) {
				case R.id.btn_back:
					HomePage activity = (HomePage) mContext;
					if (null != activity) {
						activity.showLeftMenu();
					}
					break;
				default:
					break;
				}
			}
		});
		network_bad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			    startActivity(intent);
			}
		});
	}

	/**
	 * With no iso2 this does nothing. Success stores the parsed rate, and failure clears it so an
	 * old price is not shown; both paths redraw.
	 */
	private void doGetLoactionRate() {
		if (!TextUtils.isEmpty(iso2)) {
			RequestHelper
					.getRateForLocation(
							iso2,
							new HttpClientUtil.BaseTextHttpResponseHandler() {
								@Override
								public void doSuccessCallback(Header[] headers,
										String responseBody) {
									mLocationRate = JSONHelper
											.toObject(responseBody);
									updateViewsByData();
								}

								@Override
								public void doFailureCallback(int statusCode,
										Header[] headers, String responseBody,
										Throwable e) {
									super.doFailureCallback(statusCode,
											headers, responseBody, e);
									mLocationRate = null;
									updateViewsByData();
								}
							});
		}
	}

	private void requestLocationData() {
		// When DeviceUtil's Wi-Fi check is true, the country comes from the device through
		// FotaDiagLocationReq, sent after 100 ms, whose reply reaches the FotaDiagRsp handler.
		// Otherwise LocationSvc is started.
		if (DeviceUtil.isGlocalMeWifi(mContext)) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ConnectManager.get().sendMessage(new FotaDiagLocationReq());
				}
			}, 100L);
		} else {
			if (null != mContext) {
				mContext.startService(new Intent(mContext, LocationSvc.class));
			}
		}
	}

	/**
	 * Requests the telecom package list with a first argument of 0; unlike the in-use request it
	 * does not depend on iso2.
	 */
	private void reqTelecomPackageList() {
		RequestHelper
				.getTelecomMyPackageList(
						0,
						new HttpClientUtil.BaseTextHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

							@Override
							public void doSuccessCallback(Header[] headers,
									String responseBody) {
								// The response can arrive after the fragment is detached, when
								// getString and view updates would fail, so it is dropped then.
								Activity activity = getActivity();
								if (!isAdded() || null == activity
										|| null == mContext || isDetached()) {
									return;
								}
								// A server no-login status, or a local islogin flag already
								// cleared, both count as logged out and lead to doLogoutAction.
								boolean isNoLogin = UApplication
										.isNoLoginStatus(activity,
												responseBody, false);
								if (!isNoLogin) {
									if (!SharedPreferencesUtils.getBoolean(
											activity, "islogin")) {
										isNoLogin = true;
									}
								}
								if (isNoLogin) {
									doLogoutAction();
								} else {
									try {
										// If parsing throws, the assignment is skipped and the
										// previous telecom package stays; a successful parse with
										// an empty list sets it to null, which triggers the rate
										// and balance reloads.
										mTelecomMyPackageItem = convertToTelecomMyPackageItem(responseBody);
										if (mTelecomMyPackageItem != null) {
											mRemainingTraffForBanacle = null;
											isHasTelecomPackage = true;
										} else {
											if (!isNoLogin) {
												doGetLoactionRate();
												isHasTelecomPackage = false;
												doLoadUserBalance();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The view is redrawn after parsing whether or not parsing
									// threw.
									updateViewsByData();
								}
							}

							@Override
							public void doFailureCallback(int statusCode,
									Header[] headers, String responseBody,
									Throwable e) {
								super.doFailureCallback(statusCode, headers,
										responseBody, e);
								e.printStackTrace();
							}
						});
	}

	/**
	 * Parses the telecom list body as a JSON array and uses only element 0; an empty array yields
	 * null. Each entry needs a numeric itemid, and a salesProductDTO, when present, needs validate
	 * and limitflowlist, or JSONException propagates to the caller. The first comma-separated
	 * limitflowlist value becomes the total traffic, so "1024,2048" gives 1024, and a non-numeric
	 * value throws NumberFormatException.
	 */
	private MyPackageItem convertToTelecomMyPackageItem(String responseBody)
			throws Exception {
		MyPackageItem item = null;
		JSONArray json = new JSONArray(responseBody);
		int size = json.length();
		if (size > 0) {
			item = new MyPackageItem();
			// 当前只取一个商品
			JSONObject obj = json.getJSONObject(0);
			item.setId(obj.getInt("itemid"));
			item.setActivationTime(obj.optString("uptime"));
			item.setExpireTime(obj.optString("failuretime"));
			item.setInitDateTime(obj.optString("ordertime"));
			item.setRemainingTime(obj.optString("ramainingTime"));
			item.setProductType("type_package");
			// Without salesProductDTO the item is still returned, but with no name, traffic,
			// countries or status set.
			JSONObject salePackageDto = obj.optJSONObject("salesProductDTO");
			if (salePackageDto != null) {
				item.setName(salePackageDto.optString("salename"));
				item.setValidityPeriod(salePackageDto.getInt("validate"));
				item.setDiscounttype(salePackageDto.optInt("discounttype"));
				String[] str = salePackageDto.getString("limitflowlist").split(
						",");
				item.setTotalTraffic(Long.valueOf(str[0]));
				// Type "1" wraps countryStr in the outside_of_country string; any other type shows
				// countryStr as is.
				if ("1".equals(salePackageDto.optString("countryselecttype"))) {
					item.setCountries(getString(R.string.outside_of_country,
							salePackageDto.optString("countryStr")));
				} else {
					item.setCountries(salePackageDto.optString("countryStr"));
				}
				String orderStatus = obj.optString("orderStatus");
				// orderStatus "0", "1" and "2" map to subscribed, used and expired; any other
				// value leaves the status unset.
				if ("0".equals(orderStatus)) {
					item.setStatus(MyPackageItem.STATUS_SUBSCRIBED);
				} else if ("1".equals(orderStatus)) {
					item.setStatus(MyPackageItem.STATUS_USED);
				} else if ("2".equals(orderStatus)) {
					item.setStatus(MyPackageItem.STATUS_EXPIRED);
				}
			}
		}
		return item;
	}

	/**
	 * Does nothing for null. Volume bags show remaining data with its unit, and other package
	 * types show remaining days or hours.
	 */
	private void updatePackageViews(MyPackageItem packageItem) {
		if (packageItem != null) {
			String productType = packageItem.getProductType();
			if ("type_volume_bag".equals(productType)) {
				traffic = packageItem.getRemainingTraffic();
				long surplusflowbyte = packageItem.getSurplusflowbyte();
				// The unit is split off by trying MB, then GB, then TB. For example "1.5GB" is
				// unchanged by the MB removal, loses "GB", and gives "1.5" with unit GB. If none
				// matches, the unit is empty and the full text is shown.
				String volume = Utils.byte2HurmanUnit(surplusflowbyte);
				String unitStr = "";
				if (volume != null) {
					String oldVolume = volume;
					volume = volume.replaceAll("MB", "");
					if (!oldVolume.equals(volume)) {
						unitStr = "MB";
					} else {
						volume = volume.replaceAll("GB", "");
						if (!oldVolume.equals(volume)) {
							unitStr = "GB";
						} else {
							volume = volume.replaceAll("TB", "");
							if (!oldVolume.equals(volume)) {
								unitStr = "TB";
							}
						}
					}
				}
				tv_top.setText(getString(R.string.package_remaining_flow) + "/"
						+ unitStr);
				tv_middle.setText(volume);
				// A single space instead of an empty string keeps some text in the line when no
				// remaining time is known.
				if (!TextUtils.isEmpty(packageItem.getRemainingTime())) {
					tv_bottom.setText(packageItem.getRemainingTime() + " "
							+ getString(R.string.after_expired));
				} else {
					tv_bottom.setText(" ");
				}
				tv_bottom2.setText(packageItem.getName());
			} else {

				// Expects text like "0 days 5 hours", which is stripped to "0 5" and split. Zero
				// days shows 5 under the hours label, and "3 days 2 hours" shows 3 under the days
				// label. Null, or text with no second token where one is needed, throws and falls
				// back to the days label with an empty value.
				String remainingTime = packageItem.getRemainingTime();
				try {
					remainingTime = remainingTime.replaceAll(" days", "");
					remainingTime = remainingTime.replaceAll(" hours", "");
					String[] strs = remainingTime.split(" ");
					if ("0".equals(strs[0])) {
						tv_top.setText(getString(R.string.package_remaining_hours));
						tv_middle.setText(strs[1]);
					} else {
						tv_top.setText(getString(R.string.package_remaining_days));
						tv_middle.setText(strs[0]);
					}
				} catch (Exception e) {
					e.printStackTrace();
					tv_top.setText(getString(R.string.package_remaining_days));
					tv_middle.setText("");
				}
				tv_bottom.setText("");
				tv_bottom2.setText(packageItem.getName());
			}
		}
	}

	/**
	 * Logged in, the order is mMyPackageItem, then mTelecomMyPackageItem, then the balance view.
	 * Logged out shows a placeholder and resets balance and traffic. The value text is sized 25dp
	 * or 20dp to fit the number or the dashes.
	 */
	private void updateViewsByData() {
		Activity activity = getActivity();
		if (!isAdded() || null == activity) {
			return;
		}
		if (SharedPreferencesUtils.getBoolean(mContext, "islogin")) {
			tv_middle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(getActivity(), 25));
			if (mMyPackageItem != null) {
				updatePackageViews(mMyPackageItem);
			} else if (mTelecomMyPackageItem != null) {
				updatePackageViews(mTelecomMyPackageItem);
			} else {
				// A NaN balance leaves the previous top and middle texts in place.
				if (!Double.isNaN(balance)) {
					tv_top.setText(getString(R.string.my_account_balance));

					tv_middle.setText(StringUtils.processAmountFormat(balance));
				}
				tv_bottom.setText("");
				// The usage hint and rate line appear only when both a rate response and a raw
				// in-use response are held. For example, a price of 0.1 is passed into the
				// currency string as "0.1/MB".
				if (mLocationRate != null
						&& mRemainingTraffForBanacle != null) {
					double rate = mLocationRate.optDouble("price");
					tv_bottom.setText(getString(
							R.string.you_can_also_use,
							mRemainingTraffForBanacle
									));

					tv_bottom2.setText(getString(
									R.string.traffic_accounting,getString(R.string.rmb_symbol,rate+"/MB")
									));
				}
			}
		} else {
			tv_middle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(getActivity(), 20));
			tv_top.setText(getString(R.string.my_account_balance));
			tv_middle.setText("- - - -");
			tv_bottom.setText(getString(R.string.home_not_login));
			tv_bottom2.setText("");
			balance = 0.0;
			traffic = "0";
		}
	}

	/**
	 * Clears the stored cookie string and islogin flag, resets the push alias to an empty string
	 * with no tags, drops the HTTP client cookies and cached packages, zeroes the balance and
	 * redraws. It is called from the logout event and from any request that finds the session
	 * gone.
	 */
	public void doLogoutAction() {
		Activity context = getActivity();
		if (null == context || isDetached()) {
			return;
		}
		SharedPreferencesUtils.putString(context,
				"COOKIES_STRING", "");
		SharedPreferencesUtils.putBoolean(context,
				"islogin", false);
		Set<String> setList = new HashSet<String>();
		JPushInterface.setAliasAndTags(context, "", setList,
				new TagAliasCallback() {
					@Override
					public void gotResult(int arg0, String arg1,
							Set<String> arg2) {
					Log.d("setAliasAndTags_delelet", arg0 + "/" + arg1+ "/" + arg2);
					}
				});
		HttpClientUtil.clearCookie();
		mTelecomMyPackageItem = null;
		mMyPackageItem = null;
		balance = 0.00;
		updateViewsByData();
	}

	/**
	 * A NaN amount keeps the old balance. A non-null uid becomes both the push alias and its
	 * single tag, registered only while the fragment is added.
	 */
	private void updateBalanceViews(double newBalance, String uid) {
		if (!Double.isNaN(newBalance)) {
			balance = newBalance;
		}
		if (uid != null) {
			Set<String> setList = new HashSet<String>();
			setList.add(uid);
			if (null != mContext && isAdded()) {
				JPushInterface.setAliasAndTags(mContext, uid, setList,
						new TagAliasCallback() {
							@Override
							public void gotResult(int arg0, String arg1,
									Set<String> arg2) {
								Log.d("setAliasAndTags", arg0 + "/" + arg1
										+ "/" + arg2);
							}
						});
			}
		}
	}

	/**
	 * 获取我的余额
	 */
	private void doLoadUserBalance() {
		RequestHelper
				.getMyAccount(new HttpClientUtil.BaseTextHttpResponseHandler() {

					@Override
					public void doFailureCallback(int statusCode,
							Header[] headers, String responseBody, Throwable e) {
						super.doFailureCallback(statusCode, headers, responseBody, e);

					}

					@Override
					public void doSuccessCallback(Header[] headers,
							String responseBody) {
						// Same guards as the package callbacks: drop the response if detached, and
						// treat a server no-login status or a cleared local flag as logged out.
						Activity activity = getActivity();
						if (!isAdded() || null == activity) {
							return;
						}
						boolean isNoLogin = UApplication.isNoLoginStatus(
								mContext, responseBody, false);
						if (!isNoLogin) {
							if (!SharedPreferencesUtils.getBoolean(
									mContext, "islogin")) {
								isNoLogin = true;
							}
						}
						if (isNoLogin) {
							doLogoutAction();
						}
						if (!isNoLogin) {
							JSONObject data = JSONHelper
									.toObject(responseBody);
							if (data != null) {
								String uid = data.optString("uid");
								// A missing amount gives NaN from optDouble, which
								// updateBalanceViews ignores. A missing uid gives an empty string,
								// not null, so an alias update is still attempted.
								double amount = data.optDouble("amount");

								updateBalanceViews(amount, uid);
							} else {
								// An unparseable body sets the balance to 0 and skips the push
								// alias update.
								updateBalanceViews(0, null);
							}
						}
						// The redraw runs on every path that passes the guard, including right
						// after logout.
						updateViewsByData();
					}
				});
	}

	/**
	 * Takes only element 0 of the in-use response and returns null when the body gives no array or
	 * no first object. " days" and " hours" in the remaining time are replaced with the localized
	 * unit strings, and the item is typed as a volume bag with used status.
	 */
	private MyPackageItem convertToMyPackageItem(String responseBody) {
		MyPackageItem item = null;
		JSONArray data = JSONHelper.toArray(responseBody);
		if (null != data) {
			JSONObject obj = data.optJSONObject(0);
			if (null != obj) {
				item = new MyPackageItem();
				item.setRemainingTraffic(obj.optString("ramainingTraffic"));
				String strTime = obj.optString("ramainingTime");
				if (strTime != null) {
					strTime = strTime
							.replace(" days", getString(R.string.days));
					strTime = strTime
							.replace(" hours", getString(R.string.hours));
				}
				item.setRemainingTime(strTime);
				// The item id, activation time and remaining bytes come from userpackageDTO;
				// without it they stay unset.
				JSONObject userPackageObj = obj.optJSONObject("userpackageDTO");
				if (null != userPackageObj) {
					item.setId(userPackageObj.optInt("itemid"));
					item.setActivationTime(userPackageObj
							.optString("activationtimestr"));
				}
				JSONObject packageObj = obj.optJSONObject("packageDTO");
				if (null != userPackageObj) {
					item.setSurplusflowbyte(userPackageObj
							.optLong("surplusflowbyte"));
				}
				// A missing packageDTO or countryList leaves the fields taken from it empty.
				if (null == packageObj) {
					packageObj = new JSONObject();
				}
				JSONArray jaCountrys = packageObj.optJSONArray("countryList");
				StringBuffer sb = new StringBuffer();
				// Countries are joined with commas and no trailing comma, so ["FR","DE"] gives
				// "FR,DE".
				for (int j = 0; jaCountrys != null && j < jaCountrys.length(); j++) {
					sb.append(jaCountrys.optString(j));
					if (j != jaCountrys.length() - 1) {
						sb.append(",");
					}
				}
				item.setCountries(sb.toString());
				item.setName(packageObj.optString("name"));
				item.setValidityPeriod(packageObj.optInt("periodofvalidity"));
				item.setTotalTraffic(packageObj.optLong("flowbytes"));

				int type = packageObj.optInt("countryselecttype");
				JSONArray iso2Arr = packageObj.optJSONArray("iso2List");
				if (iso2Arr != null) {
					int length = iso2Arr.length();
					// One iso2 entry gives a per-country flag path, for example
					// "/resources/en/nationalflagImg/50/FR.png". Several entries with select type
					// 3 give the global icon, and any other case the multi-nation icon. Without
					// iso2List no icon path is set.
					if (length == 1) {
						String str = iso2Arr.optString(0);
						if (str != null) {
							str = str.trim();
						} else {
							str = null;
						}
						item.setCountryIconUrl("/resources/en/nationalflagImg/"
								+ 50 + "/" + str + ".png");
					} else if (length > 1 && type == 3) {
						item.setCountryIconUrl(
								"/resources/en/nationalflagImg/50"
								+ "/global_50_50.png");
					} else {
						item.setCountryIconUrl("/resources/en/nationalflagImg/"
								+ 50 + "/multi_nation_50_50.png");
					}
				}
				item.setStatus(MyPackageItem.STATUS_USED);
				item.setProductType("type_volume_bag");
			}
		}
		return item;
	}
	
	/**
	 * 我的使用中的流量包
	 */
	private void doGetinUsePackage() {
		// Needs iso2. A parsed package clears the raw body. An empty result reloads rate and
		// balance and keeps the raw body for the hint under the balance.
		if (!TextUtils.isEmpty(iso2)) {
			RequestHelper
					.getInUsePackage(
							iso2,
							new HttpClientUtil.BaseTextHttpResponseHandler() {
								@Override
								public void doSuccessCallback(
										Header[] headers, String responseBody) {
									Activity activity = getActivity();
									if (!isAdded() || null == activity
											|| null == mContext
											|| isDetached()) {
										return;
									}
									boolean isNoLogin = UApplication
											.isNoLoginStatus(activity,
													responseBody, false);
									if (!isNoLogin) {
										if (!SharedPreferencesUtils.getBoolean(
												activity, "islogin")) {
											isNoLogin = true;
										}
									}
									if (isNoLogin) {
										doLogoutAction();
									} else {
										mMyPackageItem = convertToMyPackageItem(responseBody);
										if (null != mMyPackageItem) {
											mRemainingTraffForBanacle = null;
											isHasPakage = true;
										} else {
											if (!isNoLogin) {
												doGetLoactionRate();
												isHasPakage = false;
												doLoadUserBalance();// 查询余额
												mRemainingTraffForBanacle = responseBody;
											}
										}
										updateViewsByData();
									}
								}

								@Override
								public void doFailureCallback(int statusCode,
										Header[] headers, String responseBody,
										Throwable e) {
									super.doFailureCallback(statusCode,
											headers, responseBody, e);
								}
							});
		}
	}

	/** 目前选中的国家 */
	public void onEventMainThread(LocationItem item) {
		// Country chosen elsewhere arrives here. It is upper-cased, so "fr" becomes "FR", and if
		// logged in the package and rate requests run; a null code clears iso2, so only the
		// telecom list request is sent.
		Log.d(TAG, "onEventMainThread(): iso2=" + item.getIso2());
			String newIso = item.getIso2();
			iso2 = newIso != null ? newIso.toUpperCase() : null;
			if (SharedPreferencesUtils.getBoolean(mContext, "islogin")) {
				reqTelecomPackageList();
				doGetinUsePackage();
				doGetLoactionRate();
			}

	}

	/**
	 * 退出登录
	 * 
	 * @param item
	 */
	public void onEventMainThread(EventLogout item) {
		// Logout posted through EventBus clears the same state as a server-detected logout.
		doLogoutAction();
	}

	/**
	 * Dispatches device replies by subtype. A successful auth saves the token that onResume later
	 * reads for device login. Navigation or a dialog follows only if a check was pending. An empty
	 * token prompts for a QR scan of the device.
	 */
	public void onEventMainThread(G2Rsp rsp) {
		if (rsp != null) {
			if (rsp instanceof G2AuthRsp) {
				G2AuthRsp authRsp = (G2AuthRsp) rsp;
				int status = authRsp.getStatus();
				if (G2AuthRsp.STATUS_SUCCESS == status) {
					String deviceMac = WifiUtil.tryGetMAC(getActivity());
					SharedPreferencesUtils.putString(getActivity(),
								"G2_TOKEN" + deviceMac, authRsp.getToken());
				}

				if (checkConnectedDeviceAuth2 || checkConnectedDeviceAuthFromMenu) {
					checkConnectedDeviceAuth2 = false;
					checkConnectedDeviceAuthFromMenu = false;
					// The flags are cleared before acting so a second auth response does not
					// repeat the dialog or navigation.
					final HomePage activity = (HomePage) getActivity();
					if (TextUtils.isEmpty(authRsp.getToken())) {
						DialogUtil
								.createTextQADialog(
										activity,
										getString(R.string.Please_scan_the_QR_code_on_the_device_to_login_device),
										null,
										null,
										new DialogUtil.OnClickYesListener() {

											@Override
											public void onClickYes() {
												Intent intent = new Intent(
														activity,
														CaptureActivity.class);
												intent.putExtra(
														"extra_type_from",
														"type_from_home");
												activity.startActivity(intent);
											}
										});
					} else if (G2AuthRsp.STATUS_SUCCESS == status) {
						// This flag was already reset above, so this test is always false
						// and the LoginPage branch is the one taken.
						if (checkConnectedDeviceAuthFromMenu) {
							Intent it = new Intent(activity, MyDevicePage.class);
							activity.startActivity(it);
						} else {
							Intent it = new Intent(activity, LoginPage.class);
							it.putExtra("extra_from", "from_device_login_home");
							activity.startActivity(it);
						}
					}
				}

			} else if (rsp instanceof G2DeviceInfoRsp) {
				// Device info carries the network country; passing needRefresh false means the
				// package requests run only if the country changed.
				G2DeviceInfoRsp g2Rsp = (G2DeviceInfoRsp) rsp;
				String countryCode = g2Rsp.getNetworkCountryIso();
				updateSignalViewWithG2(g2Rsp);
				requestFuncByCountryCode(countryCode, false);
			} else if (rsp instanceof G2LoginRsp) {
				G2LoginRsp loginRsp = (G2LoginRsp) rsp;
				processG2LoginResponse(loginRsp);
			}
			Log.d(TAG, "onEventMainThread(): G2Rsp=" + rsp);
		}
	}

	/**
	 * Only failures are handled: the error code selects a message, with unknown codes formatted
	 * into the generic device-error string, and a fresh device info request follows.
	 */
	private void processG2LoginResponse(G2LoginRsp loginRsp) {
		int status = loginRsp.getStatus();
		if (G2LoginRsp.STATUS_FAILURE == status) {
			int errorCode = loginRsp.getErrorCode();
			String tips;
			if (G2LoginRsp.ERROR_CODE_USERNAME_ERR == errorCode) {
				tips = getString(R.string.Device_login_failed_username_error);
			} else if (G2LoginRsp.ERROR_CODE_PASSWD_ERR == errorCode) {
				tips = getString(R.string.Device_login_failed_password_error);
			} else if (G2LoginRsp.ERROR_CODE_ACCOUNT_OWE_FEE_ERR == errorCode) {
				tips = getString(R.string.Device_login_failed_Insufficient_account_balance);
			} else {
				tips = getString(
						R.string.Device_login_failed_device_error_code,
						errorCode);
			}

			ConnectManager.get().sendMessage(new G2DeviceInfoReq());
		}
	}

	private void updateSignalViewWithG2(G2DeviceInfoRsp g2Rsp) {
		int signalLevel = g2Rsp.getSignalLevel();
		int dataState = g2Rsp.getDataState();
		int loginStatus = g2Rsp.getLoginStatus();
		Log.d(TAG, "updateSignalViewWithG2() signalLevel=" + signalLevel
				+ ",dataState=" + dataState + ",loginStatus=" + loginStatus);
		if (2 != dataState) {
			switch (loginStatus) {
			default:
				break;
			}
		}
	}

	/**
	 * The location branch converts the MCC to a country code and forces a refresh. The network
	 * branch logs signal, registration and system mode details in readable form.
	 */
	public void onEventMainThread(FotaDiagRsp message) {
		Log.d(TAG, "onEventMainThread() FOTA诊断- rsp:" + message);

		if (message instanceof FotaDiagIMEIRsp) {
			FotaDiagIMEIRsp rsp = (FotaDiagIMEIRsp) message;
			Log.d(TAG, "onEventMainThread(): imei=" + rsp.getIMEI());
			if(rsp.getIMEI()!=null){
				rsp.getIMEI().equals(mBindImei);
			}
		} else if (message instanceof FotaDiagNetworkRsp) {
			// Runs when logged out or while isActivited is set, which holds from the field's
			// initial value.
			if (!SharedPreferencesUtils.getBoolean(mContext, "islogin")
					|| isActivited) {
				FotaDiagNetworkRsp rsp = (FotaDiagNetworkRsp) message;

				String CSQ = rsp.getCSQ();
				String SYSMOD = rsp.getSYSMOD();

				Log.d(TAG, "onEventMainThread(): csq=" + CSQ + "--sysmod="
						+ SYSMOD);

				String regHumanInfo = DeviceUtil.getHumanInfoForCGREG(rsp
						.getCGREG());
				String sysmodHumanInfo = DeviceUtil.getHumanInfoForSYSMOD(SYSMOD);
				Log.d(TAG, "设备网络：CGREG:" + regHumanInfo + ",SYSMOD"
						+ sysmodHumanInfo);
				// Signal and operator values are read only when the system mode is not "0" and the
				// registration status is not "2,2".
				if (!"0".equals(SYSMOD) && !"2,2".equals(rsp.getCGREG())) {
					DeviceUtil.getSignalLength(CSQ);
					if (!rsp.getCOPS().startsWith("null")) {
						rsp.getCOPS();
					}
				}
			}
		} else if (message instanceof FotaDiagLocationRsp) {
			FotaDiagLocationRsp rsp = (FotaDiagLocationRsp) message;
			String countryCode = null;
			try {
				// A non-numeric MCC, or an MCC that MccTable maps to null, throws and leaves
				// countryCode null. requestFuncByCountryCode then starts LocationSvc instead.
				Integer mcc = Integer.valueOf(rsp.getMCC());
				countryCode = MccTable.countryCodeForMcc(mcc).toUpperCase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			requestFuncByCountryCode(countryCode, true);
		}
	}

	/**
	 * <p>
	 * 描述：根据国家代码请求数据格式。第一次或者国家代码改变
	 * </p>
	 * 
	 * @param countryCode
	 */
	private void requestFuncByCountryCode(String countryCode, boolean needRefresh) {
		// Compares case-insensitively with the stored iso2. For example, a stored "FR" and input
		// "fr" give no change, so with needRefresh false no request is sent. A null code starts
		// LocationSvc through the application context, and only while the fragment has an
		// activity.
		boolean isChange = false;
		if (countryCode != null) {
			isChange = !(countryCode.toUpperCase().equals(iso2));
			// iso2 is updated before the requests so they use the new country.
			iso2 = countryCode.toUpperCase();
			if (SharedPreferencesUtils.getBoolean(mContext, "islogin")
					&& (needRefresh || isChange)) {
					reqTelecomPackageList();
					doGetinUsePackage();
					doGetLoactionRate();
			}
		} else {
			if (null != getActivity()) {
				Application app = getActivity().getApplication();
				app.startService(new Intent(app, LocationSvc.class));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatch uses the icon id set in makeFeatureData. The account and history items open the
		// login screen when logged out, and the shop and device items open in either state.
		FeatureItem item = (FeatureItem) parent.getItemAtPosition(position);
		if (item != null) {
			Context context = parent.getContext();
			int resId = item.getIconResId();
			if (R.drawable.home_icon_zhanghu == resId) {
					if (!SharedPreferencesUtils.getBoolean(parent.getContext(), "islogin")) {
						context.startActivity(new Intent(context, LoginPage.class));
					}else {
						context.startActivity(new Intent(context, MyAccountNewPage.class));
					}

			} else if (R.drawable.home_icon_volume_shop == resId) {

				Intent i = new Intent(context, BuyMethodPage.class);
				context.startActivity(i);
			} else if (R.drawable.home_icon_device == resId) {
				
				context.startActivity(new Intent(context, MyDevicePage.class));
			} else if (R.drawable.sidebar_icon_lishi_hover == resId) {
					if (SharedPreferencesUtils.getBoolean(context, "islogin")) {
						Intent intent = new Intent(context, TrafficHistoryPage.class);
						// The history screen is opened with EXTRA_TYPE set to "recharge".
						intent.putExtra("EXTRA_TYPE", "recharge");
						context.startActivity(intent);
					}else {
						context.startActivity(new Intent(context, LoginPage.class));
					}
			}
		}
	}
}
