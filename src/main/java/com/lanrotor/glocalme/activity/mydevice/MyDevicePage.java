/*
 * Shows the state of a device reached over its Wi-Fi (battery, signal, IMEI, SSID, login status)
 * and drives a login of that device with the account and password handed in through the launching
 * intent. onCreate drops the current ConnectManager connection, registers a connectivity receiver
 * and EventBus, and starts a device-info query every 10 s. Replies arrive as G2Rsp events on the
 * main thread. The login runs as a chain: device info, then auth and token storage, then either a
 * direct login or a logout followed by a login, and finally the login results. The flags
 * requestLogin, pendingLogin and requestLogoutForLogin carry the chain's state between these
 * asynchronous replies.
 */
package com.lanrotor.glocalme.activity.mydevice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.mina.ConnectManager;
import com.lanrotor.glocalme.mina.msg.G2AuthReq;
import com.lanrotor.glocalme.mina.msg.G2AuthRsp;
import com.lanrotor.glocalme.mina.msg.G2DeviceInfoReq;
import com.lanrotor.glocalme.mina.msg.G2DeviceInfoRsp;
import com.lanrotor.glocalme.mina.msg.G2LoginReq;
import com.lanrotor.glocalme.mina.msg.G2LoginRsp;
import com.lanrotor.glocalme.mina.msg.G2LogoutReq;
import com.lanrotor.glocalme.mina.msg.G2LogoutRsp;
import com.lanrotor.glocalme.mina.msg.G2Rsp;
import com.lanrotor.glocalme.util.DeviceUtil;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.glocalme.util.WifiUtil;
import com.lanrotor.zbar.lib.CaptureActivity;

import de.greenrobot.event.EventBus;

public class MyDevicePage extends BaseActivity {

	private final static String TAG = MyDevicePage.class.getSimpleName();

	ProgressBar pbar;
	TextView tv_device_signal;
	TextView tv_device_stat;
	ImageView iv_device_stat;
	ViewGroup layout_device_info;
	ViewGroup layout_not_login;
	ViewGroup layout_bind;
	TextView tv_device_name;
	TextView tv_device_imei;
	TextView tv_device_battery;
	TextView tv_login_new_device;
	Button btn_scan_login;

	/**
	 * Static, so the value is shared by every instance and outlives this activity.
	 * mDeviceLoginTask increments it, and an accepted login resets it to 3.
	 */
	public static int device_login_progress;
	private Handler mHandler = new Handler();
	/**
	 * Copy of the intent extras that carry "account" and "password", made in onResume.
	 * sendLoginMsgToDevice reads it on the first attempt and on every retry.
	 */
	private Bundle mLoginInfo;
	/**
	 * Latest device-info reply. The auth handler reads it to choose between a direct login and a
	 * logout followed by a login.
	 */
	private G2DeviceInfoRsp mDeviceInfo;

	/**
	 * Set when the auth request is sent. G2AuthRsp replies are ignored while it is false, and only
	 * a successful reply that carries a token clears it.
	 */
	private boolean pendingLogin;

	/**
	 * Set in onResume when credentials arrive. The next G2DeviceInfoRsp consumes it and sends the
	 * auth request.
	 */
	private boolean requestLogin;

	/**
	 * Set when a logout is sent because the device is logged in to a non-default account. An
	 * accepted logout then starts the login.
	 */
	private boolean requestLogoutForLogin;

	// 设备登录任务：以随机间隔递增设备登录进度
	private Runnable mDeviceLoginTask = new Runnable() {

		@Override
		public void run() {
			// The progress only advances while it stays 15 below the maximum, so with a max of 100
			// the bar stops at 85 and waits for a real login result. The task keeps reposting
			// itself after a random 0–799 ms delay until stopDeviceLoginTask removes it.
			int progress = device_login_progress;
			progress++;
			if (progress + 15 <= pbar.getMax()) {
				device_login_progress = progress;
				pbar.setProgress(progress);
			}
			int delayTime = (int) (Math.random() * 800);
			mHandler.postDelayed(this, delayTime);
		}

	};

	private Runnable mQuerySignalTask = new Runnable() {

		@Override
		public void run() {
			// A query is only sent when DeviceUtil.isGlocalMeWifiAndGetIP returns true, but the
			// task reposts every 10 s either way. Only onDestroy stops it, not onPause.
			boolean hasSend = DeviceUtil.isGlocalMeWifiAndGetIP(getApplication());
			if (hasSend) {
				ConnectManager.get().sendMessage(new G2DeviceInfoReq());
			}
			Log.d(TAG, "定时查询设备信号：hasSend="+hasSend);
			mHandler.postDelayed(this, 10 * 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_my_device, R.string.title_my_device);
		ConnectManager.get().disconnect();
		reqisterMinaAndNetworkReceiver();
		// The task is posted with no delay, so the first device-info query goes out as soon as the
		// main loop runs.
		startQuerySignalTask();
		// This is the initial visibility, set before any device reply arrives. Replies and network
		// changes later override it.
		if (!DeviceUtil.isGlocalMeWifi(this)) {
			layout_not_login.setVisibility(View.VISIBLE);
		} else {
			layout_not_login.setVisibility(View.GONE);
		}
		pbar.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registrations made in onCreate. Leaving the receiver or the EventBus
		// subscription in place would keep delivering events to a destroyed activity.
		unreqisterMinaAndNetworkReceiver();
		stopQuerySignalTask();
		removelistenLoadingDialogHide();
	}

	private void startDeviceLoginTask() {
		// Removing the callback first keeps only one copy of the runnable queued. Two queued
		// copies would double the rate of increments.
		stopDeviceLoginTask();
		pbar.setVisibility(View.VISIBLE);
		mHandler.post(mDeviceLoginTask);
	}

	private void stopDeviceLoginTask() {
		pbar.setVisibility(View.GONE);
		mHandler.removeCallbacks(mDeviceLoginTask);
	}

	private void startQuerySignalTask() {
		// Removing first keeps the 10 s query from running twice per period.
		stopQuerySignalTask();
		mHandler.post(mQuerySignalTask);
	}
	private void stopQuerySignalTask() {
		mHandler.removeCallbacks(mQuerySignalTask);
	}

	/**
	 * No action is taken here. Scan clicks are handled by the listeners attached in setListener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scan_login:
			break;

		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read credentials from an intent delivered to
		// an already-running instance.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent intent = getIntent();
		String accountName = intent.getStringExtra("account");
		String password = intent.getStringExtra("password");
		Bundle data = intent.getExtras();
		Log.d(TAG, "onResume() --mG2LoginInfo="+(data != null ? data.keySet() : null));
		// Both values must be non-empty. They are blanked afterwards so a later onResume on the
		// same intent does not start a second login.
		if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(password)) {
			// Extras that carry credentials are copied into mLoginInfo, so the credentials survive
			// the blanking of the intent extras below. Later retries read from that copy.
			mLoginInfo = new Bundle(data);
			Log.d(TAG, "device login-----accountName=" + accountName);
			requestLogin = true;
			// The login chain starts with a device-info query. Its reply sees requestLogin and
			// sends the auth request.
			ConnectManager.get().sendMessage(new G2DeviceInfoReq());
			intent.putExtra("account", "");
			intent.putExtra("password", "");
		}
	}

	/**
	 * The token is stored under "G2_TOKEN" plus the MAC returned by WifiUtil.tryGetMAC. When
	 * nothing is stored under that key, sendLoginMsgToDevice sends no login.
	 */
	private String getG2AuthToken(Context context) {
		String deviceMac = WifiUtil.tryGetMAC(context);
		return SharedPreferencesUtils.getString(
				context, "G2_TOKEN" + deviceMac);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the progress animation stops here. Signal polling continues while the activity is
		// paused.
		stopDeviceLoginTask();
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
	}

	private final void reqisterMinaAndNetworkReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkReceiver, filter);
		// Registering makes the onEventMainThread overloads receive posted Throwable and G2Rsp
		// events.
		EventBus.getDefault().register(this);
	}

	private final void unreqisterMinaAndNetworkReceiver() {
		unregisterReceiver(mNetworkReceiver);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Safety timeout: it hides the loading dialog if it is still showing 20 s after
	 * listenLoadingDialogHide armed it.
	 */
	private final Runnable listenLoadingDialogTask = new Runnable() {

		@Override
		public void run() {
			boolean isShow = isShowLoadingDialog();
			if (isShowLoadingDialog()) {
				hideLoadingDialog();
			}
			Log.d(TAG, "listenLoadingDialogTask:isShow=" + isShow);
		}
	};

	private void listenLoadingDialogHide() {
		// Removing the pending task first restarts the 20 s window instead of stacking several
		// timeouts.
		iv_device_stat.removeCallbacks(listenLoadingDialogTask);
		iv_device_stat.postDelayed(listenLoadingDialogTask, 20 * 1000);
	}

	private void removelistenLoadingDialogHide() {
		iv_device_stat.removeCallbacks(listenLoadingDialogTask);
	}

	/**
	 * A delayed call (isDelay true) waits 8000 ms and a retry (false) waits 1000 ms before
	 * sending. The dialog and its 20 s timeout start at once. The credentials are captured at call
	 * time, while the token is read only when the delay ends. With an empty token nothing is sent
	 * and the dialog remains until the timeout hides it.
	 */
	private void sendLoginMsgToDevice(boolean isDelay) {
		if (mLoginInfo != null) {
			final String accountName = mLoginInfo.getString("account");
			final String password = mLoginInfo.getString("password");
			if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(password)) {
				Log.d(TAG, "device login-----accountName=" + accountName);
				long delay = 8000L;
				if (!isDelay) {
					delay = 1 * 1000;
				}
				showLoadingDialog(getString(R.string.connect_device));
				listenLoadingDialogHide();
				iv_device_stat.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Activity activity = MyDevicePage.this;
						// The check skips the send when the activity is already finishing by the
						// time the delay ends.
						if (activity != null && !activity.isFinishing()) {
							String token = getG2AuthToken(activity);
							if(!TextUtils.isEmpty(token)) {
								showLoadingDialog(getString(R.string.connect_device));
								ConnectManager.get().sendMessage(
										new G2LoginReq(accountName, password, token));
							}
						}
					}
				}, delay);

			}
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(Throwable message) {
		if (message instanceof RuntimeException) {
			String errorMsg = message.getMessage();
			if (errorMsg.contains("sessionIdle")) {
				hideLoadingDialog();
			}
		}
	}

	public void onEventMainThread(final G2Rsp rsp) {
		if (rsp != null) {
			// Any reply at all switches the icon to connected. The network receiver is what sets
			// it back to unconnected.
			iv_device_stat.setImageResource(R.drawable.device_connected);
			if (rsp instanceof G2LogoutRsp) {
				G2LogoutRsp logoutRsp = (G2LogoutRsp) rsp;
				int status = logoutRsp.getStatus();
				if (G2LogoutRsp.STATUS_ACCEPTED == status) {
					// An accepted logout leads to a login only when this page asked for it. The
					// flag is cleared first so a later logout reply does not trigger a second
					// login.
					if (requestLogoutForLogin) {
						removelistenLoadingDialogHide();
						hideLoadingDialog();
						requestLogoutForLogin = false;
						sendLoginMsgToDevice(true);
					}
				} else if (G2LogoutRsp.STATUS_FAILURE == status) {
					hideLoadingDialog();
					DialogUtil.createTextOKDialog(this,
							getString(R.string.Device_logout_failed_please_try_again), new DialogUtil.OnClickYesListener() {
								
								@Override
								public void onClickYes() {
								}
							});
				}
			} else if (rsp instanceof G2AuthRsp) {
				G2AuthRsp authRsp = (G2AuthRsp) rsp;
				int status = authRsp.getStatus();
				String token = authRsp.getToken();
				// mDeviceInfo is stored in the device-info branch before pendingLogin is set, so
				// it is normally non-null by the time this runs.
				if (pendingLogin) {
					if (!TextUtils.isEmpty(token) && G2AuthRsp.STATUS_SUCCESS == status) {
						pendingLogin = false;
						final String deviceMac = WifiUtil.tryGetMAC(getApplication());
						SharedPreferencesUtils.putString(this, "G2_TOKEN" + deviceMac, token);
						int loginStatus = 0;
						if (mDeviceInfo != null) {
							loginStatus = mDeviceInfo.getLoginStatus();
						}
						// A device that is neither logged in nor logging in gets the login
						// straight away. Otherwise a default account also gets the login directly,
						// while any other account is logged out with the token first and the
						// logout handler sends the login.
						if (G2DeviceInfoRsp.LOGIN_STATUS_LOGGED != loginStatus && G2DeviceInfoRsp.LOGIN_STATUS_LOGGING != loginStatus) {
							sendLoginMsgToDevice(true);
						} else {
							boolean isDefaultAccount = mDeviceInfo.isDefaultAccount();
							if (isDefaultAccount) {
								sendLoginMsgToDevice(true);
							} else {
								requestLogoutForLogin = true;
								showLoadingDialog(getString(R.string.connect_device));
								ConnectManager.get().sendMessage(new G2LogoutReq(token));
							}
						}
					} else {
						hideLoadingDialog();
						DialogUtil.createTextOKDialog(this,
								getString(R.string.Please_connect_your_device_scanned), null);
					}
				}
			} else if (rsp instanceof G2DeviceInfoRsp) {
				G2DeviceInfoRsp g2Rsp = (G2DeviceInfoRsp) rsp;
				String imei = g2Rsp.getDeviceIMEI();
				// The views are updated before mDeviceInfo is stored, and storing happens before
				// the requestLogin check, so the auth reply that follows can read this reply.
				tv_device_imei.setText(imei);
				updateDeviceSSIDView(true);
				updateSignalViewWithG2(g2Rsp);
				mDeviceInfo = g2Rsp;
				if (requestLogin) {
					requestLogin = false;
					pendingLogin = true;
					showLoadingDialog(getString(R.string.connect_device));
					ConnectManager.get().sendMessage(new G2AuthReq(null));
				}
			} else if (rsp instanceof G2LoginRsp) {
				final G2LoginRsp loginRsp = (G2LoginRsp) rsp;
				processG2LoginResponse(loginRsp);
			}

			Log.d(TAG, "onEventMainThread(): G2Rsp=" + rsp);
		}
	}

	private void hideScanLoginViews() {
		layout_not_login.setVisibility(View.GONE);
		tv_login_new_device.setVisibility(View.VISIBLE);
	}

	private void showScanLoginViews() {
		layout_not_login.setVisibility(View.VISIBLE);
		tv_login_new_device.setVisibility(View.GONE);
	}

	private void updateViewsByUnconnectedDevice() {
		showScanLoginViews();
		iv_device_stat.setImageResource(R.drawable.device_unconnected);
		tv_device_battery.setText(R.string.device_not_connected);
		tv_device_signal.setText("");
		tv_device_imei.setText("");
		tv_device_stat.setText("");
		tv_device_signal.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		tv_device_battery.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	// 仅在查询设备信息G2DeviceInfoRsp时调用该方法更新状态
	private void updateSignalViewWithG2(G2DeviceInfoRsp g2Rsp) {
		// Battery is clamped to 100, then mapped to one of four icons by quarter. For example, 60
		// gives battery_3, and 0 or any negative value gives battery_1. A dataState of 2 shows
		// signal icons for levels 0–4, where 4 and above share signal_4, and a negative level
		// leaves no icon. Other dataState values show signal_0 and the "none" text, and the login
		// status then picks the views.
		int signalLevel = g2Rsp.getSignalLevel();
		int dataState = g2Rsp.getDataState();

		int loginStatus = g2Rsp.getLoginStatus();
		int batteryLevel = g2Rsp.getBatteryLevel();
		Log.d(TAG, "updateSignalViewWithG2() signalLevel=" + signalLevel + ",dataState=" + dataState + ",loginStatus="
				+ loginStatus + ",batteryLevel=" + batteryLevel);

		if (batteryLevel > 100) {
			batteryLevel = 100;
		}
		tv_device_battery.setText(batteryLevel + "%");

		Drawable drawBattery = null;
		if (batteryLevel <= 25) {
			drawBattery = getResources().getDrawable(R.drawable.battery_1);
		} else if (batteryLevel <= 50) {
			drawBattery = getResources().getDrawable(R.drawable.battery_2);

		} else if (batteryLevel <= 75) {
			drawBattery = getResources().getDrawable(R.drawable.battery_3);
		} else if (batteryLevel <= 100) {
			drawBattery = getResources().getDrawable(R.drawable.battery_4);
		}

		tv_device_battery.setCompoundDrawablesWithIntrinsicBounds(drawBattery, null, null, null);

		Drawable drawSignal1 = null;
		// 正常注册时信号灯显示
		if (2 == dataState) {

			pbar.setVisibility(View.GONE);
			tv_device_stat.setText("");
			hideScanLoginViews();

			if (signalLevel == 0) {
				drawSignal1 = getResources().getDrawable(R.drawable.signal_0);
			} else if (signalLevel == 1) {
				drawSignal1 = getResources().getDrawable(R.drawable.signal_1);

			} else if (signalLevel == 2) {
				drawSignal1 = getResources().getDrawable(R.drawable.signal_2);

			} else if (signalLevel == 3) {
				drawSignal1 = getResources().getDrawable(R.drawable.signal_3);

			} else if (signalLevel >= 4) {
				drawSignal1 = getResources().getDrawable(R.drawable.signal_4);

			}

			tv_device_signal.setCompoundDrawablesWithIntrinsicBounds(drawSignal1, null, null, null);

			// 显示信号强弱文本
			if (signalLevel >= 4) {
				tv_device_signal.setText(R.string.signal_strong);
			} else if (signalLevel > 2 && signalLevel <= 3) {
				tv_device_signal.setText(R.string.signal_normal);
			} else {
				tv_device_signal.setText(R.string.signal_weak);
			}

		} else {
			drawSignal1 = getResources().getDrawable(R.drawable.signal_0);
			tv_device_signal.setCompoundDrawablesWithIntrinsicBounds(drawSignal1, null, null, null);
			tv_device_signal.setText(R.string.signal_none);

			switch (loginStatus) {
			case G2DeviceInfoRsp.LOGIN_STATUS_IDLE:
				tv_device_stat.setText("");
				showScanLoginViews();
				break;
			case G2DeviceInfoRsp.LOGIN_STATUS_LOGGING:
				tv_device_stat.setText(getString(R.string.device_is_logining));
				// device_login_progress is not reset here, so the bar carries on from its stored
				// static value.
				startDeviceLoginTask();
				hideScanLoginViews();
				break;
			case G2DeviceInfoRsp.LOGIN_STATUS_LOGGED:
				hideScanLoginViews();
				pbar.setVisibility(View.GONE);
				stopDeviceLoginTask();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * An accepted login restarts the bar at 3 and hides the dialog. Success waits 300 ms, queries
	 * the device again, stops the bar and clears the success text after 5 s. Failure queries the
	 * device and stops the bar immediately, then shows its tip after 300 ms.
	 */
	private void processG2LoginResponse(final G2LoginRsp loginRsp) {
		int status = loginRsp.getStatus();
		if (G2LoginRsp.STATUS_ACCEPTED == status) {
			tv_device_stat.setText(getString(R.string.device_is_logining));
			device_login_progress = 3;
			startDeviceLoginTask();
			hideScanLoginViews();
			hideLoadingDialog();
		} else if (G2LoginRsp.STATUS_SUCCESS == status) {
			tv_device_name.postDelayed(new Runnable() {

				@Override
				public void run() {
					ConnectManager.get().sendMessage(new G2DeviceInfoReq());// 重新更新信号信息，并关闭登录task
					hideScanLoginViews();
					stopDeviceLoginTask();
					tv_device_stat.setText(getString(R.string.device_login_successed));
					tv_device_stat.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							tv_device_stat.setText("");
						}
					}, 5 * 1000);
				}
			}, 300);

		} else if (G2LoginRsp.STATUS_FAILURE == status) {
			String tips = null;
			boolean showRetry = false;
			int errorCode = loginRsp.getErrorCode();
			// Username, password and balance errors each get their own text with no retry. Any
			// other code is shown as a number and is followed by the retry dialog.
			if (G2LoginRsp.ERROR_CODE_USERNAME_ERR == errorCode) {
				tips = getString(R.string.Device_login_failed_username_error);
			} else if (G2LoginRsp.ERROR_CODE_PASSWD_ERR == errorCode) {
				tips = getString(R.string.Device_login_failed_password_error);
			} else if (G2LoginRsp.ERROR_CODE_ACCOUNT_OWE_FEE_ERR == errorCode) {
				tips = getString(R.string.Device_login_failed_Insufficient_account_balance);
			} else {
				tips = getString(R.string.Device_login_failed_device_error_code, errorCode);
				showRetry = true;
			}
			if (tips != null) {
				final String text = tips;
				final boolean retry = showRetry;
				tv_device_name.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ToastUtil.showFailureTips(MyDevicePage.this, text);
						tv_device_stat.setText("");
						if (retry) {
							showLoginRetryDialog();
						}
					}
				}, 300);
			}

			ConnectManager.get().sendMessage(new G2DeviceInfoReq());
			stopDeviceLoginTask();
			hideLoadingDialog();
		}
	}

	/**
	 * The dialog appears 500 ms later. Yes retries with the stored credentials and the short 1 s
	 * delay.
	 */
	private void showLoginRetryDialog() {
		tv_device_name.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				DialogUtil.createTextQADialog(MyDevicePage.this,
						getString(R.string.device_login_failed_retry),
						null, getString(R.string.dialog_btn_yes),
						getString(R.string.dialog_btn_no),
						new DialogUtil.OnClickNoListener() {
							
							@Override
							public void onClickNo() {
							}
						}, new DialogUtil.OnClickYesListener() {

							@Override
							public void onClickYes() {
								sendLoginMsgToDevice(false);
							}
						});
			}
		}, 500);
	}

	/**
	 * With false, or when the phone is not on the device's Wi-Fi, the name text is set to null.
	 * Otherwise double quotes are stripped from the SSID, and a missing or empty SSID shows the
	 * "unknown" string.
	 */
	private void updateDeviceSSIDView(boolean validDevice) {
		String ssid = null;
		if (validDevice && DeviceUtil.isGlocalMeWifi(this)) {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo == null) {
				ssid = null;
			} else {
				ssid = wifiInfo.getSSID();
			}
			if (ssid != null) {
				ssid = ssid.replaceAll("\"", "");// SSID展示时去除双引号
			}
			if (TextUtils.isEmpty(ssid)) {
				ssid = getString(R.string.unknown);
			}
		}
		tv_device_name.setText(ssid);
	}

	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(strAction)) {
				NetworkInfo.State wifiState = WifiUtil.getNetworkState(context,
						ConnectivityManager.TYPE_WIFI);
				NetworkInfo.State mobileState = WifiUtil.getNetworkState(context,
						ConnectivityManager.TYPE_MOBILE);

				Log.d(TAG, "网络状态发生变化 wifi=" + wifiState + ",mobile=" + mobileState);

				// A connected Wi-Fi or mobile network triggers a device query only on the device's
				// Wi-Fi. Any other network is shown as an unconnected device.
				if (NetworkInfo.State.CONNECTED == wifiState || NetworkInfo.State.CONNECTED == mobileState) {

					Log.d(TAG, "网络连接成功！");
					// 查询设备信息
					if (DeviceUtil.isGlocalMeWifi(context)) {
						ConnectManager.get().sendMessage(new G2DeviceInfoReq());
					} else {
						// 连接了其他wifi，按未连接设备显示
						updateDeviceSSIDView(false);
						updateViewsByUnconnectedDevice();
						showScanLoginViews();
					}
				} else if (NetworkInfo.State.DISCONNECTED == wifiState || NetworkInfo.State.UNKNOWN == wifiState
						|| NetworkInfo.State.DISCONNECTED == mobileState || NetworkInfo.State.UNKNOWN == mobileState) {

					Log.d(TAG, "网络连接断开！");
					updateDeviceSSIDView(false);
					updateViewsByUnconnectedDevice();
					showScanLoginViews();
				}
			}
		}
	};

	@Override
	protected void findViews() {
		// onCreate uses layout_not_login and pbar right after baseSetContentViewAndTitle, so these
		// fields must be bound by then.
		pbar = (ProgressBar) find(R.id.pbar);
		tv_device_signal = (TextView) find(R.id.tv_device_signal);
		tv_device_battery = (TextView) find(R.id.tv_device_battery);
		tv_device_stat = (TextView) find(R.id.tv_device_stat);
		iv_device_stat = (ImageView) find(R.id.iv_device_stat);
		layout_device_info = (ViewGroup) find(R.id.layout_device_info);
		layout_not_login = (ViewGroup) find(R.id.layout_not_login);
		layout_bind = (ViewGroup) find(R.id.layout_bind);
		tv_device_name = (TextView) find(R.id.tv_device_name);
		tv_device_imei = (TextView) find(R.id.tv_device_imei);
		tv_login_new_device = (TextView) find(R.id.tv_login_new_device);
		btn_scan_login = (Button) find(R.id.btn_scan_login);
	}

	@Override
	protected void setListener() {
		// Both entry points open CaptureActivity with the same origin extra,
		// "type_from_my_device".
		btn_scan_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Context myDevicePage = v.getContext();
				Intent intent = new Intent(myDevicePage, CaptureActivity.class);
				intent.putExtra("extra_type_from", "type_from_my_device");
				myDevicePage.startActivity(intent);
			}
		});

		tv_login_new_device.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Context myDevicePage = v.getContext();
				Intent intent = new Intent(myDevicePage, CaptureActivity.class);
				intent.putExtra("extra_type_from", "type_from_my_device");
				myDevicePage.startActivity(intent);
			}
		});
	}

}
