/*
 * Runs the QR scanning screen: once the preview surface exists, initCamera opens the camera, maps
 * the on-screen crop frame into camera-resolution coordinates and creates the capture handler, and
 * each decoded string then arrives in handleDecode. handleDecode reads the code, imei, pwd and
 * type query parameters and posts a PARSE_* message to mHandler, which opens the recharge or
 * bind-device page, offers to open a web link, or offers to copy the text to the clipboard. G2
 * device codes take an asynchronous path instead: a G2DeviceInfoReq is sent through
 * ConnectManager, the reply comes back through EventBus, and it is checked against the scanned
 * IMEI before a G2AuthReq is sent and the auth reply decides which login screen to open. EventBus
 * and the connectivity receiver are registered in onCreate and unregistered in onDestroy, so that
 * pair must stay balanced.
 */
package com.lanrotor.zbar.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.activity.login.LoginPage;
import com.lanrotor.glocalme.activity.mydevice.BindDevicePage;
import com.lanrotor.glocalme.activity.mydevice.MyDevicePage;
import com.lanrotor.glocalme.activity.pay.RechargeCardPage;
import com.lanrotor.glocalme.mina.ConnectManager;
import com.lanrotor.glocalme.mina.msg.G2AuthReq;
import com.lanrotor.glocalme.mina.msg.G2AuthRsp;
import com.lanrotor.glocalme.mina.msg.G2DeviceInfoReq;
import com.lanrotor.glocalme.mina.msg.G2DeviceInfoRsp;
import com.lanrotor.glocalme.mina.msg.G2Rsp;
import com.lanrotor.glocalme.util.Base64Util;
import com.lanrotor.glocalme.util.DeviceUtil;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.glocalme.util.WifiUtil;
import com.lanrotor.zbar.lib.camera.CameraManager;
import com.lanrotor.zbar.lib.decode.CaptureActivityHandler;
import com.lanrotor.zbar.lib.decode.InactivityTimer;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 扫描界面
 */
@SuppressLint({"HandlerLeak", "NewApi", "DefaultLocale" })
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * 扫工请求码
	 */
	public static final String EXTRA_TYPE_FROM = "extra_type_from";
	// Accepted values of EXTRA_TYPE_FROM; they choose the title and tip text in onCreate and which
	// branch handleDecode takes. Any other value, or no extra, is treated as the first-start or
	// bind flow.
	public static final String TYPE_FROM_VOUCHER = "type_from_voucher";
	public static final String TYPE_FROM_HOME = "type_from_home";
	public static final String TYPE_FROM_MY_DEVICE = "type_from_my_device";

	// What codes for mHandler, set by handleDecode; each one picks the dialog or page that
	// handleMessage shows for the scanned text.
	private static final int PARSE_RECHARGE_CODE = 299;
	private static final int PARSE_INVALID_RECHARGE_CODE = 298;
	private static final int PARSE_BARCODE_SUC = 300;
	private static final int PARSE_BARCODE_SUC_URL = 301;
	private static final int PARSE_BARCODE_FAIL = 303;
	private static final int PARSE_BARCODE_SUC_INVALID = 310;

	// Created in initCamera and dropped in onPause, so it is null while the activity is paused or
	// when the camera failed to open.
	private CaptureActivityHandler handler;
	// Tracks whether the preview surface currently exists, so onResume knows whether it can open
	// the camera right away or must wait for surfaceCreated.
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	// Crop rectangle in camera-resolution pixels, computed by initCamera from the layout; the
	// public getters expose it to other classes.
	private int x = 0;
	private int y = 0;
	private int cropWidth = 0;
	private int cropHeight = 0;
	private RelativeLayout mContainer = null;
	private RelativeLayout mCropLayout = null;

	private TextView tvQRBack;
	private TextView tv_g2_device_tips;
	private ClipboardManager clipboard;
	private Context context;
	// 是否开灯
	boolean flag = true;
	private String fromType;

	// IMEI taken from the last scanned device code; it is compared with the IMEI the G2 device
	// reports, and cleared when the user cancels.
	private String mIMEIFromQRCode;
	// Set only when a scan sends G2DeviceInfoReq, so the device-info reply is acted on once;
	// replies to requests from the network receiver are otherwise ignored.
	private boolean requestFromScanQrcode;
	// Device info kept from a matching reply; its login status decides the flow once G2AuthRsp
	// arrives.
	private G2DeviceInfoRsp mDeviceInfo;
	private static final float BEEP_VOLUME = 0.5f;
	private static final long VIBRATE_DURATION = 200L;

	// Read from preferences in onCreate and forced to false when another screen started the scan;
	// when it is true the left button becomes a Skip button.
	private boolean isFirstStart;
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public void setCropWidth(int cropWidth) {
		this.cropWidth = cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}

	public void setCropHeight(int cropHeight) {
		this.cropHeight = cropHeight;
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void findViews() {
	}

	protected void init() {
		// CameraManager must be initialised before onResume or surfaceCreated call
		// CameraManager.get().
		CameraManager.init(getApplication());
		hasSurface = false;
		context = this;
		inactivityTimer = new InactivityTimer(this);
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		tvQRBack = (TextView) findViewById(R.id.tv_qr_back);
		tv_g2_device_tips = (TextView) findViewById(R.id.tv_g2_device_tips);

		mContainer = (RelativeLayout) findViewById(R.id.capture_containter);
		mCropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);

		ImageView qrLineView = (ImageView) findViewById(R.id.capture_scan_line);
		// Moves the scan line from 0 to 1.0 of the parent's height along the Y axis; with RESTART,
		// infinite repeats and a linear interpolator it sweeps top to bottom every 2500 ms, then
		// jumps back to the top.
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
				0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.RESTART);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(2500);
		qrLineView.startAnimation(animation);
	}

	protected void bindListener() {
		tvQRBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// In the voucher flow the button returns to the recharge page and closes the
				// scanner. Any other flow opens manual binding and keeps the scanner on the back
				// stack, passing isFirstStart along.
				if (TYPE_FROM_VOUCHER.equals(fromType)) {
					// 跳转到充值界面
					Intent i = new Intent(CaptureActivity.this,
							RechargeCardPage.class);
					startActivity(i);
					finish();
				} else {
					Intent i = new Intent(CaptureActivity.this,
							BindDevicePage.class);
					i.putExtra("ISFIRSTSTART", isFirstStart);
					startActivity(i);
				}
			}
		});

		// On a first start there is no previous screen to go back to, so the left button is hidden
		// and Skip clears the preference so this first-start mode is not shown again.
		if (isFirstStart) {
			hideLeft();
			showTextRight(R.string.btn_skip, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferencesUtils.putBoolean(CaptureActivity.this, "ISFIRSTSTART", false);
					finish();
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		baseSetContentViewAndTitle(R.layout.activity_qr_scan, R.string.scan_QR_code);

		// fromType is read only here, so the extras delivered through onNewIntent do not change
		// the flow of an activity that is already running.
		fromType = getIntent().getStringExtra(EXTRA_TYPE_FROM);
		isFirstStart = SharedPreferencesUtils.getBoolean(this, "ISFIRSTSTART");
		if (TYPE_FROM_VOUCHER.equals(fromType) || TYPE_FROM_HOME.equals(fromType) || TYPE_FROM_MY_DEVICE.equals(fromType)) {
			isFirstStart = false;
		}
		// 初始化 CameraManager
		init();
		// 绑定监听
		bindListener();
		
		// Title and tips depend on the caller: voucher scans show recharge tips, while home and
		// my-device scans hide the manual-bind button and show their own tips.
		ViewGroup layoutTips = (ViewGroup) findViewById(R.id.layout_tips);
		layoutTips.setVisibility(View.VISIBLE);
		if (TYPE_FROM_VOUCHER.equals(fromType)) {
			setCustomTitle(getString(R.string.recharge_code_scan_title));
			tv_g2_device_tips.setText(Html.fromHtml(getString(R.string.qrcode_scan_tips_2)));
			isFirstStart = false;
		} else if (TYPE_FROM_HOME.equals(fromType) || TYPE_FROM_MY_DEVICE.equals(fromType)) {
			setCustomTitle(getString(R.string.scan_QR_code_general));
			tvQRBack.setVisibility(View.GONE);
			if (TYPE_FROM_MY_DEVICE.equals(fromType)) {
				tv_g2_device_tips.setText(Html.fromHtml(getString(R.string.qrcode_scan_tips_3)));
			} else {
				tv_g2_device_tips.setText(Html.fromHtml(getString(R.string.qrcode_scan_tips_1)));
			}
			isFirstStart = false;
		}
		
		// Registration has to happen after the views exist, because EventBus replies and network
		// changes can show dialogs at once.
		reqisterMinaAndNetworkReceiver();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Replaces the stored intent so that later getIntent() calls see the new extras.
		setIntent(newIntent);
	}

	protected void light() {
		// Toggles the flash based on flag; two calls in a row leave the light in its starting
		// state.
		if (flag == true) {
			flag = false;
			// 开闪光灯
			CameraManager.get().openLight();
		} else {
			flag = true;
			// 关闪光灯
			CameraManager.get().offLight();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// After a pause with the surface still alive, surfaceCreated is not called again, so the
		// camera is reopened here; otherwise this activity waits as the surface callback.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置类型
		}
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep plays only in normal ringer mode; silent or vibrate mode turns it off until the
		// next resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		// vibrate is set to true on every resume, so each successful scan also vibrates for
		// VIBRATE_DURATION ms.
		vibrate = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the capture handler and releases the camera, so other apps can use it; nulling
		// handler makes initCamera build a new one after resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// Besides unregistering, teardown dismisses any loading dialog and frees the beep player
		// so they do not outlive the activity.
		inactivityTimer.shutdown();
		super.onDestroy();
		hideLoadingDialog();
		
		unreqisterMinaAndNetworkReceiver();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private final void processG2QRcode() {
		// A G2 code can only be checked while the phone is on the device's Wi-Fi and
		// ConnectManager reports a G2 device. Otherwise the same dialog appears: No clears the
		// scanned IMEI and resumes scanning, Yes opens the system Wi-Fi settings.
		if (!DeviceUtil.isGlocalMeWifi(getApplication())) {
			DialogUtil.createTextQADialog(CaptureActivity.this,
					R.string.Please_connect_with_your_device, null,
					new DialogUtil.OnClickNoListener() {
						@Override
						public void onClickNo() {
							handler.sendEmptyMessage(R.id.restart_preview);
							mIMEIFromQRCode = null;
						}
					}, new DialogUtil.OnClickYesListener() {
						@Override
						public void onClickYes() {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS);
							startActivity(intent);
						}
					});
		} else {
			if (ConnectManager.get().isG2Device()) {
				showLoadingDialog(R.string.connect_device);
				// Marks the coming G2DeviceInfoRsp as the answer to this scan; onEventMainThread
				// then compares its IMEI with mIMEIFromQRCode.
				requestFromScanQrcode = true;
				ConnectManager.get().sendMessage(new G2DeviceInfoReq());
			} else {
				DialogUtil.createTextQADialog(CaptureActivity.this,
						R.string.Please_connect_with_your_device, null,
						new DialogUtil.OnClickNoListener() {
							@Override
							public void onClickNo() {
								handler.sendEmptyMessage(R.id.restart_preview);
								mIMEIFromQRCode = null;
							}
						}, new DialogUtil.OnClickYesListener() {
							@Override
							public void onClickYes() {
								Intent intent = new Intent(
										android.provider.Settings.ACTION_WIFI_SETTINGS);
								startActivity(intent);
							}
						});
			}
		}
	}

	/**
	 * Handler scan result
	 * 
	 * @param result
	 */
	public void handleDecode(String result) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		
		Message message = mHandler.obtainMessage();
		message.obj = result; 
		// 对扫描结果进行相应处理
		try {
			// Example: "?imei=123" gives no code and no type, so pwd becomes "" and {"123", ""}
			// goes out as PARSE_BARCODE_SUC. An opaque URI such as "tel:123" makes
			// getQueryParameter throw UnsupportedOperationException, so it ends up as
			// PARSE_BARCODE_SUC_INVALID.
			Uri uri = Uri.parse(message.obj.toString());
			
			String codeParam = uri.getQueryParameter("code");
			String imei = uri.getQueryParameter("imei");
			String pwd = uri.getQueryParameter("pwd");
			// Voucher scans always take the recharge path, and a code without a code parameter is
			// reported as invalid. Home scans take it only when a code parameter exists, so a home
			// scan of a device code still reaches the imei branch.
			if (TYPE_FROM_VOUCHER.equals(fromType) || (TYPE_FROM_HOME.equals(fromType) && !TextUtils.isEmpty(codeParam)) ) {
				if (!TextUtils.isEmpty(codeParam)) {
					// The recharge value is carried Base64-encoded in the code parameter and is
					// decoded before it is handed on.
					codeParam = Base64Util.decode(codeParam);
					message.obj = codeParam;
					message.what = PARSE_RECHARGE_CODE;
					mHandler.sendMessage(message);
				} else {
					message.what = PARSE_INVALID_RECHARGE_CODE;
					mHandler.sendMessage(message);
				}
			} else if (!TextUtils.isEmpty(imei)) {
				mIMEIFromQRCode = imei;
				// G2的设备
				String type = uri.getQueryParameter("type");
				// type is compared case-insensitively, so "g2" and "G2" both take the asynchronous
				// device-check path, and no message is sent from here.
				if (!TextUtils.isEmpty(type) && "G2".equals(type.toUpperCase())) {
					processG2QRcode();
				} else {
					if (TextUtils.isEmpty(pwd)) {
						pwd = "";
					}
					
					String[] imeiAndPwd = new String[]{imei, pwd};
					message.obj = imeiAndPwd;
					message.what = PARSE_BARCODE_SUC;
					mHandler.sendMessage(message);
				}
				
			} else {
				// Any other parsable text without an imei, for example a plain web address, is
				// offered as a link to open.
				message.what = PARSE_BARCODE_SUC_URL;
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			message.what = PARSE_BARCODE_SUC_INVALID;
			mHandler.sendMessage(message);
		}
	}

	// Runs on the main thread and turns each PARSE_* code from handleDecode into UI. Its dialogs
	// either resume scanning through the capture handler or leave the activity.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PARSE_BARCODE_FAIL:
				break;
			case PARSE_BARCODE_SUC_URL:
				// 提示是否打开
				final Uri uri = Uri.parse((String) msg.obj);

				// Opening the link finishes the scanner, while declining asks the capture handler
				// to restart the preview for another scan.
				DialogUtil.createTextQADialog(CaptureActivity.this,R.string.whether_to_open_the_web, (String) msg.obj,
						new DialogUtil.OnClickNoListener() {
							@Override
							public void onClickNo() {
								handler.sendEmptyMessage(R.id.restart_preview);
							}
						}, new DialogUtil.OnClickYesListener() {
							@Override
							public void onClickYes() {
								// 在这里进行二维码解析完成后的处理
								Intent it_url = new Intent(Intent.ACTION_VIEW,
										uri);
								it_url.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(it_url);

								finish();
							}
						});
				break;

			case PARSE_BARCODE_SUC_INVALID:
				final String text2 = (String) msg.obj;
				DialogUtil.createTextQADialog(CaptureActivity.this,R.string.whether_to_copy_it_to_the_clipboard, (String) msg.obj,
						new DialogUtil.OnClickNoListener() {
							@Override
							public void onClickNo() {
								handler.sendEmptyMessage(R.id.restart_preview);
							}
						}, new DialogUtil.OnClickYesListener() {
							@Override
							public void onClickYes() {
								clipboard.setText(text2);
								finish();
							}
						});
				break;
			case PARSE_INVALID_RECHARGE_CODE:
				DialogUtil.createTextOKDialog(CaptureActivity.this, R.string.invalid_recharge_code, new DialogUtil.OnClickYesListener() {
					@Override
					public void onClickYes() {
						handler.sendEmptyMessage(R.id.restart_preview);
					}
				});
				break;
			case PARSE_RECHARGE_CODE:
				// The decoded recharge code is both set as the activity result and passed in a new
				// RechargeCardPage launch, so a waiting caller and a fresh page both receive it.
				Intent data = new Intent(CaptureActivity.this, RechargeCardPage.class);
				data.putExtra("result", (String) msg.obj);
				setResult(RESULT_OK, data);
				startActivity(data);
				finish();
				break;
			case PARSE_BARCODE_SUC:
				Intent data2 = new Intent(CaptureActivity.this, BindDevicePage.class);
				Bundle bundle = new Bundle();
				// result holds {imei, pwd}, where pwd is "" when the code had none.
				bundle.putStringArray("result", (String[])msg.obj);
				data2.putExtras( bundle );
				setResult(RESULT_OK, data2);
				startActivity(data2);
				finish();
				break;
			}
		}
	};
	
	// Saved credentials of the current user, read from preferences by getCurrentAccount and passed
	// to MyDevicePage as extras.
	private static class LoginData {
		String type;
		String countryCode;
		String account2;
		String account;
		String password;
		boolean save_password;
	}
	
	// Returns null when the user is not logged in. For a mobile login, account is the country code
	// joined to the number and account2 is the bare number; for a mail login both hold the same
	// address and countryCode stays null.
	private LoginData getCurrentAccount() {
		LoginData userinfo = null;
		if (SharedPreferencesUtils.getBoolean(context, "islogin")) {
			userinfo = new LoginData();
			if (SharedPreferencesUtils.getBoolean(context,"is_login_from_moblie")) {
				userinfo.type = "call";
				userinfo.account2 = SharedPreferencesUtils.getString(context, "account_moblie");
				userinfo.account = SharedPreferencesUtils.getString(context, "country_code_moblie") + SharedPreferencesUtils.getString(context, "account_moblie");
				userinfo.password = SharedPreferencesUtils.getString(context, "password_moblie");
				userinfo.save_password = true;
				userinfo.countryCode = SharedPreferencesUtils.getString(context, "country_code_moblie");
			} else {
				userinfo.type = "mail";
				userinfo.account2 = SharedPreferencesUtils.getString(context, "account");
				userinfo.account = SharedPreferencesUtils.getString(context, "account");
				userinfo.password = SharedPreferencesUtils.getString(context, "password");
				userinfo.save_password = true;
			}
		}

		return userinfo;

	}

	// Opens the login page with an extra that marks it as reached from a device scan, then closes
	// the scanner.
	private void requestLoginPage() {
		Intent it = new Intent(CaptureActivity.this, LoginPage.class);
		it.putExtra("extra_from", "from_device_login_scan");
		startActivity(it);
		
		finish();
	}

	// The method name makes EventBus deliver ConnectManager replies on the main thread. In the
	// device-info branch a reply only counts while requestFromScanQrcode is set; in both branches
	// the loading dialog is dismissed.
	public void onEventMainThread(G2Rsp rsp) {
		if (rsp != null) {
			if ( rsp instanceof G2AuthRsp) {
				G2AuthRsp authRsp = (G2AuthRsp) rsp;
				int status = authRsp.getStatus();
				String token = authRsp.getToken();
				// Auth succeeds only with a non-empty token and STATUS_SUCCESS. The token is
				// stored under "G2_TOKEN" plus the current MAC, so each device keeps its own
				// token.
				if (!TextUtils.isEmpty(token) && G2AuthRsp.STATUS_SUCCESS == status) {
					// 鉴权通过,保存token
					String deviceMac = WifiUtil
							.tryGetMAC(getApplication());
					SharedPreferencesUtils.putString(getApplication(),
							"G2_TOKEN"
									+ deviceMac, token);
					final LoginData info = getCurrentAccount();

					// With no stored device info, loginStatus stays 0 and the flow falls through
					// to the login page, unless 0 is one of the logged constants.
					int loginStatus = 0;
					if (null != mDeviceInfo) {
						loginStatus = mDeviceInfo.getLoginStatus();
					}
					// If the device reports logged in or logging in and the phone has a saved
					// account, the user is asked whether to reuse it; every other case goes to the
					// login page.
					if (G2DeviceInfoRsp.LOGIN_STATUS_LOGGED == loginStatus || G2DeviceInfoRsp.LOGIN_STATUS_LOGGING == loginStatus) {
						if (info != null) {// 已经登录，提示是否直接登录
							DialogUtil.createTextQADialog(
									CaptureActivity.this,
									getString(R.string.Whether_to_use_the_account,info.account), null,
									getString(R.string.dialog_btn_yes),
									getString(R.string.dialog_btn_no),
									new DialogUtil.OnClickNoListener() {
										@Override
										public void onClickNo() {
											requestLoginPage();
										}
									},
									new DialogUtil.OnClickYesListener() {
										@Override
										public void onClickYes() {
											Activity activity = CaptureActivity.this;
											if (activity != null) {
												Intent data = new Intent(CaptureActivity.this, MyDevicePage.class);
												data.putExtra("type",info.type);
												data.putExtra("countryCode",info.countryCode);
												data.putExtra("account2",info.account2);
												data.putExtra("account",info.account);
												data.putExtra("password",info.password);
												data.putExtra("save_password",info.save_password);
												activity.startActivity(data);
												activity.finish();
											}
										}
									});
						} else {
							requestLoginPage();
						}
					} else {
						requestLoginPage();
					}
				} else {
					DialogUtil.createTextOKDialog(CaptureActivity.this,
							getString(R.string.Please_connect_your_device_scanned), null);
				}
				hideLoadingDialog();
			} else if (rsp instanceof G2DeviceInfoRsp) {
				G2DeviceInfoRsp g2Rsp = (G2DeviceInfoRsp) rsp;
				String imei = g2Rsp.getDeviceIMEI();
				if (requestFromScanQrcode) {
					requestFromScanQrcode = false;
					if (!TextUtils.isEmpty(mIMEIFromQRCode)) {
						// A matching IMEI means the phone is on the device that was scanned, so
						// its info is kept and authentication starts; a mismatch shows the
						// connect-your-device dialog.
						if (mIMEIFromQRCode.equals(imei)) {
							mDeviceInfo = g2Rsp;
							showLoadingDialog(getString(R.string.connect_device));
							ConnectManager.get().sendMessage(new G2AuthReq(imei));
						} else {
							// device is inconsistency
							DialogUtil.createTextQADialog(
									CaptureActivity.this,
									R.string.Please_connect_with_your_device,
									null,
									new DialogUtil.OnClickNoListener() {
										@Override
										public void onClickNo() {
											handler.sendEmptyMessage(R.id.restart_preview);
											mIMEIFromQRCode = null;
										}
									},
									new DialogUtil.OnClickYesListener() {
										@Override
										public void onClickYes() {
											Intent intent = new Intent(
													android.provider.Settings.ACTION_WIFI_SETTINGS);
											startActivity(intent);
										}
									});
						}
					}
				}
				hideLoadingDialog();
			}
			
			Log.d(TAG, "onEventMainThread(): G2Rsp=" + rsp);
		}
	}
	
	// Any error posted on the bus dismisses the loading dialog, so a failed request does not leave
	// the spinner on screen.
	public void onEventMainThread(Throwable throwable) {
		Log.d(TAG, "onEventMainThread(): exception=" + throwable);
		
		if (throwable instanceof RuntimeException) {
			String message = throwable.getMessage();
			if (message != null && message.contains("sessionIdle")) {
			}
		}
		
		hideLoadingDialog();
	}
	
	private final void reqisterMinaAndNetworkReceiver() {
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// 注册网络监听器
		registerReceiver(mNetworkReceiver, networkFilter);

		EventBus.getDefault().register(this);
	}

	private final void unreqisterMinaAndNetworkReceiver() {
		// Must pair with reqisterMinaAndNetworkReceiver; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(mNetworkReceiver);
		EventBus.getDefault().unregister(this);
	}

	
	// Camera open failures, IOException or RuntimeException, show a dialog and return before the
	// handler is created, so no scanning starts.
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);

			android.graphics.Point point = CameraManager.get()
					.getCameraResolution();
			// The resolution axes are swapped because the preview is in portrait: point.y is the
			// width. Example: camera 1920x1080 and container 540x960 with crop left 140, top 400,
			// size 400x400 give x = 140*1080/540 = 280, y = 400*1920/960 = 800 and a crop of
			// 800x800.
			int width = point.y;
			int height = point.x;
			// Multiplying before dividing keeps integer precision. A container not yet laid out
			// has width 0, which throws ArithmeticException and is caught above as a camera
			// failure.
			int x = mCropLayout.getLeft() * width / mContainer.getWidth();
			int y = mCropLayout.getTop() * height / mContainer.getHeight();
			int cropWidth = mCropLayout.getWidth() * width
					/ mContainer.getWidth();
			int cropHeight = mCropLayout.getHeight() * height
					/ mContainer.getHeight();
			setX(x);
			setY(y);
			setCropWidth(cropWidth);
			setCropHeight(cropHeight);
		} catch (IOException ioe) {
			DialogUtil.createTextOKDialog(CaptureActivity.this,R.string.camera_open_failed, null);
			return;
		} catch (RuntimeException e) {
			DialogUtil.createTextOKDialog(CaptureActivity.this,R.string.camera_open_failed, null);
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The hasSurface guard stops a second initCamera call if the callback fires again while
		// the surface is still marked live.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public Handler getHandler() {
		return handler;
	}

	// When Wi-Fi or mobile data connects while on the device's Wi-Fi, device info is requested
	// again; its reply is acted on only if a scan set requestFromScanQrcode.
	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				NetworkInfo.State wifiState = WifiUtil.getNetworkState(context,
						ConnectivityManager.TYPE_WIFI);
				NetworkInfo.State mobileState = WifiUtil.getNetworkState(context,
						ConnectivityManager.TYPE_MOBILE);
				Log.d(TAG, "网络状态发生变化 wifi=" + wifiState + ",mobile=" + mobileState);
				if (NetworkInfo.State.CONNECTED == wifiState
						|| NetworkInfo.State.CONNECTED == mobileState) {
					Log.d(TAG, "网络连接成功！");
					if (DeviceUtil.isGlocalMeWifi(context)) {
						ConnectManager.get().sendMessage(new G2DeviceInfoReq());
					}
				} else if (NetworkInfo.State.DISCONNECTED == wifiState
						|| NetworkInfo.State.UNKNOWN == wifiState
						|| NetworkInfo.State.DISCONNECTED == mobileState
						|| NetworkInfo.State.UNKNOWN == mobileState) {
					Log.d(TAG, "网络连接断开！");

				}
			}
		}
	};

	private void initBeepSound() {
		// The player is built once and kept across resumes. If preparing fails it is released and
		// left null, so scans then only vibrate.
		if (playBeep && mediaPlayer == null) {
			// Makes the hardware volume keys adjust the music stream that the beep uses.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private void playBeepSoundAndVibrate() {
		// Playback depends on the ringer check done in onResume and on the player having been
		// prepared.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}
