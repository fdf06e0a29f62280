/*
 * Hosts the main screen as a sliding-menu activity, with MenuFragment in the left pane and
 * HomeFragment in the content pane. On creation it applies the saved language, sets
 * Constants.IS_HOMEPAGE_OPEN, runs a silent upgrade check and loads two traffic rates into
 * Constants. An upgrade reply is split into the FTP host, directory and file name held in fields,
 * and a second request fetches the description shown in a confirm dialog. Confirming it runs
 * DownloadFileAsync, which downloads the file into app storage and opens the package installer.
 * onStart rebuilds the activity when its intent carries the "restart" extra.
 */
package com.lanrotor.glocalme.activity.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.JSONHelper;
import com.lanrotor.glocalme.constant.Constants;
import com.lanrotor.glocalme.dialog.DownloadDialog;
import com.lanrotor.glocalme.ftp.FTPCfg;
import com.lanrotor.glocalme.ftp.FTPManager;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.Prefs;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.glocalme.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class HomePage extends SlidingFragmentActivity{
	/**
	 * Set from outside this class; the next onResume toggles the menu once and clears the flag, so
	 * one request gives one toggle.
	 */
	public static boolean isCloseMenu=false;
	private SlidingMenu mSlidingMenu;
	private DownloadDialog downloadDialog;
	private FTPManager ftpManager;
	/**
	 * ftpFile, ftpUrl and ftpWorkingDir stay null until an upgrade reply is parsed in
	 * doVersionCheck, and startDowloadService passes them on as the task parameters.
	 */
	private String ftpFile;
	private String ftpUrl;
	private String ftpWorkingDir;
	private String verDescribeMsg;
	/**
	 * Created on the first showLoadingDialog call and reused after that.
	 */
	private Dialog mLoadingDialog;

	private void initSlidingMenu() {
		// configure the SlidingMenu
		mSlidingMenu = getSlidingMenu();
		// The behind view is set before the fragments are added so that the main_left_fragment
		// container exists.
		setBehindContentView(R.layout.main_left_layout);
		MenuFragment menuFrag = new MenuFragment();
		HomeFragment homeFrag = new HomeFragment();
		addFragment(menuFrag, R.id.main_left_fragment, "menu");// 给侧滑添加fragment
		addFragment(homeFrag, R.id.content_frame, "home");

		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeEnabled(false);// 设置SlidingMenu是否启用淡入淡出模式
		mSlidingMenu.setFadeDegree(0.25f);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setBackgroundImage(R.drawable.slidingmenu_bg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Prefs.setAppLanguageWithPrefs(this);
		Constants.IS_HOMEPAGE_OPEN=true;
		setContentView(R.layout.activity_main);
		initSlidingMenu();
		/**
		 * 检查服务器升级
		 */
		doVersionCheck(false);
		/** 
		 * 获取流量费率 
		 */
		doGetLoactionRate("CN");
		// The two calls fill Constants.RATE_CHINA and Constants.RATE_NOT_CHINA; "!CN" is simply
		// the second key that doGetLoactionRate checks for.
		doGetLoactionRate("!CN");
	}

	private void addFragment(Fragment fragment, int id, String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();//android.support.v4.app.FragmentManager
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace swaps out any fragment already under this tag's container; commit is applied
		// asynchronously, not at once.
		transaction.replace(id, fragment, tag);
		transaction.commit();
	}

	public void showLeftMenu() {
		if (mSlidingMenu != null) {
			mSlidingMenu.showMenu(true);
		}
	}
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets onStart read the "restart" extra from the latest launch
		// instead of the first one.
		setIntent(intent);
	};
	
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		boolean isRestartSignal = intent.getBooleanExtra("restart", false);
		// Cancels pending HTTP requests, finishes this instance and starts a fresh HomePage. The
		// new intent carries no "restart" extra, so the restart does not repeat.
		if (isRestartSignal) {
			HttpClientUtil.cancelRequests();
			finish();
			Intent it = new Intent(this, HomePage.class);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}
	};
	
	private void doGetLoactionRate(final String iso2){
		// An empty code sends no request. Codes other than "CN" and "!CN" are requested, but their
		// replies are ignored.
		if ( !TextUtils.isEmpty(iso2) )
			RequestHelper.getRateForLocation(iso2 , new HttpClientUtil.BaseTextHttpResponseHandler() {
				
				@Override
				public void doSuccessCallback(Header[] headers, String responseBody) {

					JSONObject locationRate = JSONHelper.toObject(responseBody);
					if (locationRate != null) {
						if ("CN".equals(iso2)) {
							// optDouble returns NaN when "price" is missing, and that NaN is what
							// gets stored.
							Constants.RATE_CHINA = locationRate.optDouble("price");
						} else if ("!CN".equals(iso2)) {
							Constants.RATE_NOT_CHINA = locationRate.optDouble("price");
						}
					}
				}
				
				@Override
				public void doFailureCallback(int statusCode, Header[] headers,
						String responseBody, Throwable e) {
					super.doFailureCallback(statusCode, headers, responseBody, e);
				}
			});
	}
	/** ------检查服务器升级------- **/
	private void hideLoadingDialog() {
		// Does nothing if the dialog was never created.
		if(mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	private void showLoadingDialog() {
		if(mLoadingDialog == null) {
			mLoadingDialog = DialogUtil.createLoadingViewDialog(this);
		}
		mLoadingDialog.show();
	}

	/**
	 * needTips is true for the menu's upgrade item, which shows the loading dialog and result
	 * toasts. With false, as in onCreate, the check is silent. VER is the installed version and
	 * CFG a stored value.
	 */
	public void doVersionCheck(final boolean needTips) {
		String SID = "APP_CT_ANDROID";
		String VER = Utils.getCurVersion(this);
		String CFG = SharedPreferencesUtils.getString(this, "CFG", "0.1.00");
		String DID = "0";
		String REG = "0";
		String FLG = "0";
		String USR = "0";
		// For a mobile login, USR is the country code followed by the number, e.g. "44" + "7000"
		// gives "447000". Otherwise it is the account name, and "0" when logged out.
		if (SharedPreferencesUtils.getBoolean(this, "islogin")) {
			if (SharedPreferencesUtils.getBoolean(this, "is_login_from_moblie")) {
				USR = SharedPreferencesUtils.getString(this, "country_code_moblie", "") + 
						SharedPreferencesUtils.getString(this, "account_moblie", "0");
			} else {
				USR = SharedPreferencesUtils.getString(this, "account", "0");
			}
		}
		RequestHelper.checkVersion(SID, VER, CFG, DID, REG, FLG, USR, new HttpClientUtil.BaseTextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if(needTips) {
					showLoadingDialog();
				}
			}

			@Override
			@SuppressWarnings("unchecked")
			public void doSuccessCallback(Header[] headers, String responseBody) {
				Log.d("doVersionCheck", responseBody);
				try {
					// Turns a reply like "VER=1.2&FTP=host/a/b/app.apk&UDP=00" into a key map. A
					// pair without "=" throws, and the catch below then drops the whole reply; a
					// repeated key keeps its last value.
					String[] datas = responseBody.split("&");
					Map<String, String> map = new HashMap();

					for (int i = 0; i < datas.length; i++) {
						String[] c = datas[i].split("=");
						map.put(c[0], c[1]);
					}

					// A VER of "0" means there is no upgrade.
					if (!"0".equals(map.get("VER"))) {
						String ftp = map.get("FTP");

						// Trace for "host/a/b/app.apk" (16 chars): ftpUrl "host", ftpFile
						// "app.apk", and substring(5, 16-7-1=8) gives ftpWorkingDir "a/b".
						String[] items = ftp.split("/");
						ftpUrl = items[0];
						ftpFile = items[items.length - 1];

						ftpWorkingDir = ftp.substring(ftpUrl.length() + 1, ftp.length() - ftpFile.length() - 1);
						Log.d("ftp参数", ftpUrl + "-----" + ftpWorkingDir + "--------" + ftpFile);
						// 除 "00" 以外的升级标志都视为强制升级
						boolean isNecessary = !"00".equals(map.get("UDP")) || "10".equals(map.get("UDP"));
						// The description request starts only after the FTP fields are set, so a
						// confirmed download always has its parameters.
						doVersionDescribe(isNecessary);

					} else {
						if(needTips) {
							ToastUtil.showSuccessTips(HomePage.this, getString(R.string.latest_version));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the catch too, so the loading dialog also closes when parsing fails.
				if(needTips) {
					hideLoadingDialog();
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String responseBody, Throwable e) {
				e.printStackTrace();
				if(needTips) {
					ToastUtil.showFailureTips(HomePage.this, getString(R.string.connection_failed));
					hideLoadingDialog();
				}
			}
		});
	}

	/**
	 * REG is the locale string in lower case, e.g. Locale("zh","CN") gives "zh_cn". VER here is
	 * the stored CFG value, not the app version.
	 */
	private void doVersionDescribe(final boolean isNecessary) {
		Locale locale = Prefs.getUserLocale(this);
		if (locale == null) {
			locale = Locale.getDefault();
		}
		String SID = "APP_CT_ANDROID";
		String VER = SharedPreferencesUtils.getString(this, "CFG", "0.1.00");
		String DID = "0";
		String REG = locale.toString().toLowerCase(locale);
		String FLG = "0";
		String USR = "0";
		if (SharedPreferencesUtils.getBoolean(this, "islogin")) {
			if (SharedPreferencesUtils.getBoolean(this, "is_login_from_moblie")) {
				USR = SharedPreferencesUtils.getString(this, "country_code_moblie", "") + 
						SharedPreferencesUtils.getString(this, "account_moblie", "0");
			} else {
				USR = SharedPreferencesUtils.getString(this, "account", "0");
			}
		}

		RequestHelper.getVersionDesc(SID, VER, DID, REG, FLG, USR, new HttpClientUtil.BaseTextHttpResponseHandler() {

			@Override
			public void doSuccessCallback(Header[] headers, String responseBody) {
				try {
					String[] datas = responseBody.split("&");
					Map<String, String> mapDescribe = new HashMap<String, String>();

					for (int i = 0; i < datas.length; i++) {
						String[] c = datas[i].split("=");
						mapDescribe.put(c[0], c[1]);
					}
					// Null if the reply has no DESC key.
					verDescribeMsg = mapDescribe.get("DESC");
					if (isNecessary) {
						// The two branches differ only in the dialog title; in both, confirming
						// starts the download.
						DialogUtil.createTextQADialog(HomePage.this,
								R.string.update_necessary, verDescribeMsg,
								null, new DialogUtil.OnClickYesListener() {
									@Override
									public void onClickYes() {
										startDowloadService();
									}
								});
					} else {
						DialogUtil.createTextQADialog(HomePage.this,
								R.string.update_optional, verDescribeMsg, null,
								new DialogUtil.OnClickYesListener() {
									@Override
									public void onClickYes() {
										startDowloadService();
									}
								});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.doFailureCallback(statusCode, headers, responseBody, e);
			}
		});

	}

	private void startDowloadService() {
		// Passes host, working directory and file name as params[0], params[1] and params[2].
		new DownloadFileAsync().execute(ftpUrl, ftpWorkingDir, ftpFile);
	}
	
	/**
	 * 下载更新AsyncTask
	 */
	class DownloadFileAsync extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so its button is the only way to close it; that
			// button sets the stop flag on the running FTPManager.
			downloadDialog = new DownloadDialog(HomePage.this);
			downloadDialog.setCancelable(false);
			downloadDialog.setListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ftpManager != null) {
						ftpManager.setStopDownload(true);
					}
					downloadDialog.dismiss();
				}
			});
			downloadDialog.setProgress(0);
			downloadDialog.show();

		}

		@Override
		@SuppressLint("WorldReadableFiles")
		protected String doInBackground(final String... params) {
			FTPCfg cfg = new FTPCfg(params[0]);
			ftpManager = new FTPManager(cfg);
			ftpManager.setListener(new FTPManager.IRetrieveListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onTrack(int max, int cur) {
					// Converts bytes to a percentage with integer math, e.g. cur 512 of max 2048
					// gives 25.
					publishProgress(cur * 100 / max);
				}

				@Override
				public void onError() {
					// The download runs on the worker thread, so dialog changes are posted to the
					// UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							downloadDialog.setMessage(getString(R.string.download_failed));
						}
					});
				}

				@Override
				public void onDone() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downloadDialog.setProgress(100);
							downloadDialog.dismiss();
							Intent intentInstall =new Intent(Intent.ACTION_VIEW);//"android.intent.action.VIEW"
							// getFilesDir() plus the file name is the same place openFileOutput
							// wrote to below.
							intentInstall.setDataAndType(Uri.fromFile(new File(getFilesDir().getPath()+"/"+ params[2])), "application/vnd.android.package-archive");
							intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intentInstall);
							// HomePage finishes once the installer has been started.
							HomePage.this.finish();
						}
					});
				}

				@Override
				public void onCancel() {
			
				}

			});
		
	
			try {
				@SuppressWarnings("static-access")
				FileOutputStream ous = openFileOutput(params[2], MODE_WORLD_READABLE);
				// Blocks the worker thread until the transfer ends, reporting through the listener
				// above.
				ftpManager.download(params[1], params[2], ous);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread with the value from publishProgress.
			downloadDialog.setProgress(progress[0]);
		}

		protected void onPostExecute(String unused) {
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if(isCloseMenu){
			isCloseMenu=false;
			mSlidingMenu.toggle();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        ToastUtil.clear(this,null);
		hideLoadingDialog();
		// For a logged-out user, sets the JPush alias to an empty string; the callback only logs
		// the result.
		if (!SharedPreferencesUtils.getBoolean(this, "islogin")) {

			JPushInterface.setAlias(this, "", new TagAliasCallback() {

				@Override
				public void gotResult(int arg0, String arg1, Set<String> arg2) {
					Log.d("setAlias", arg0 + "--" + arg1 + "--" + arg2);
				}
			});
		}
	}
}
