/*
 * Menu page that sends each row to the language page, the contact dialog, the FAQ, the user guide
 * or an update check. The update check chains two HTTP requests. checkVersion reports whether an
 * update exists and stores its FTP host, directory and file name in fields, and getVersionDesc
 * then fetches the text shown in a confirm dialog. Accepting runs DownloadFileAsync, which
 * downloads the file into app storage over FTP while updating a progress dialog, then hands it to
 * the package installer. The loading dialog stays up across both requests.
 */
package com.lanrotor.glocalme.activity.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.dialog.ContactDialog;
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

import org.apache.http.Header;

public class MorePage extends BaseActivity implements View.OnClickListener{

	private DownloadDialog downloadDialog;
	private ViewGroup layout_language,layout_contact_us
		,layout_question_help,layout_new_guid,layout_system_update;
	private TextView tv_version;
	
	/**
	 * Assigned on the background thread in doInBackground and read by the cancel button; it stays
	 * null until the task has started.
	 */
	private FTPManager ftpManager;
	/**
	 * The ftp fields stay null until a check reports an update, and startDowloadService passes
	 * them as the task parameters.
	 */
	private String verDescribeMsg, ftpUrl, ftpFile, ftpWorkingDir;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_more, R.string.home_feature_name_more);
		init();
	}
	
	@Override
	protected void findViews() {
		layout_language=(ViewGroup)find(R.id.layout_language);
		layout_contact_us=(ViewGroup)find(R.id.layout_contact_us);
		layout_question_help=(ViewGroup)find(R.id.layout_question_help);
		layout_new_guid=(ViewGroup)find(R.id.layout_new_guid);
		layout_system_update=(ViewGroup)find(R.id.layout_system_update);
		tv_version=(TextView)find(R.id.tv_version);
	}


	@Override
	protected void setListener() {
		layout_language.setOnClickListener(this);
		layout_contact_us.setOnClickListener(this);
		layout_question_help.setOnClickListener(this);
		layout_new_guid.setOnClickListener(this);
		layout_system_update.setOnClickListener(this);
	}


	protected void init(){
		tv_version.setText(Utils.getCurVersion(this));
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.layout_language:
				startActivity(new Intent(this,LanguagePage.class));
				break;
			case R.id.layout_contact_us:
				new ContactDialog(this).show();
				break;
			case R.id.layout_question_help:
				startActivity(new Intent(this,FaqPage.class));
				break;
			case R.id.layout_new_guid:
				startActivity(new Intent(this,UserGuidePage.class));
				break;
			case R.id.layout_system_update:
				doVersionCheck();
				break;
		}
	}
	
	/** 执行系统更新检查 */
	private void doVersionCheck() {
		String SID = "APP_CT_ANDROID";

		String VER = Utils.getCurVersion(MorePage.this);
		// CFG falls back to "0.1.00" when it was never stored.
		String CFG = SharedPreferencesUtils.getString(MorePage.this, "CFG", "0.1.00");
		String DID = "0";
		String REG = "0";
		String FLG = "0";
		String USR = "0";
		// USR is "0" unless logged in; a mobile login sends the country code followed by the
		// account, e.g. "44" and "7000" give "447000".
		if (SharedPreferencesUtils.getBoolean(this, "islogin")) {
			if (SharedPreferencesUtils.getBoolean(MorePage.this, "is_login_from_moblie")) {
				USR = SharedPreferencesUtils.getString(this, "country_code_moblie", "") + SharedPreferencesUtils.getString(MorePage.this, "account_moblie", "0");
			} else {
				USR = SharedPreferencesUtils.getString(this, "account", "0");
			}
		}
		
		RequestHelper.checkVersion(SID, VER, CFG, DID, REG, FLG, USR, new HttpClientUtil.BaseTextHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}
			
			@Override
			public void doSuccessCallback(Header[] headers, String responseBody) {
				Log.d("doVersionCheck", responseBody);
				try {
					// 响应为以&分隔的key=value键值对
					String[] lines = responseBody.split("&");
					Map<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < lines.length; i++) {
						String[] pair = lines[i].split("=");
						map.put(pair[0], pair[1]);
					}
					// A missing VER key also counts as an update, since "0".equals(null) is false.
					if (!"0".equals(map.get("VER"))) {// 有更新
						String ftpStr = map.get("FTP");
						String[] ftp = ftpStr.split("/");
						ftpUrl = ftp[0];
						ftpFile = ftp[ftp.length - 1];
						// Strips the host and file name: for "host/dir/sub/app.apk" (length 20) it
						// takes substring(5, 12), giving "dir/sub".
						ftpWorkingDir = ftpStr.substring(ftpUrl.length() + 1, ftpStr.length() - ftpFile.length() - 1);
						Log.d("ftp参数", ftpUrl + "-----" + ftpWorkingDir +"--------"+ ftpFile);
						// True for any UDP value other than "00"; a missing UDP key throws and is
						// caught below.
						boolean isNecessary = !map.get("UDP").equals("00") || map.get("UDP").equals("10");
						// The loading dialog stays up here; doVersionDescribe's onFinish hides it.
						doVersionDescribe(isNecessary);
					} else {
						ToastUtil.showSuccessTips(MorePage.this,getString(R.string.latest_version));
						hideLoadingDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					hideLoadingDialog();
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String responseBody, Throwable e) {
				ToastUtil.showFailureTips(MorePage.this,getString(R.string.connection_failed));
				hideLoadingDialog();
			}
		});
	}

	private void doVersionDescribe(final boolean isNecessary) {
		Locale locale=Prefs.getUserLocale(this);
		if(locale==null){
			locale=Locale.getDefault();
		}
		
		String SID = "APP_CT_ANDROID";
		// This request sends the stored CFG value as VER, not the app version.
		String VER = SharedPreferencesUtils.getString(MorePage.this, "CFG", "0.1.00");
		String DID = "0";
		// e.g. a zh_TW locale is sent as "zh_tw".
		String REG = locale.toString().toLowerCase(locale);
		String FLG = "0";
		String USR = "0";
		if (SharedPreferencesUtils.getBoolean(this, "islogin")) {
			if (SharedPreferencesUtils.getBoolean(MorePage.this, "is_login_from_moblie")) {
				USR = SharedPreferencesUtils.getString(this, "country_code_moblie", "") + SharedPreferencesUtils.getString(MorePage.this, "account_moblie", "0");
			} else {
				USR = SharedPreferencesUtils.getString(this, "account", "0");
			}
		}
 		
		RequestHelper.getVersionDesc(SID, VER, DID, REG, FLG, USR, new HttpClientUtil.BaseTextHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				// Hides the loading dialog that has been showing since the onStart of
				// doVersionCheck.
				hideLoadingDialog();
			}
			
			@Override
			public void doSuccessCallback(Header[] headers, String responseBody) {
				try {
					String[] lines = responseBody.split("&");
					Map<String, String> mapDescribe = new HashMap<String, String>();
					for (int i = 0; i < lines.length; i++) {
						String[] pair = lines[i].split("=");
						mapDescribe.put(pair[0], pair[1]);
					}
					verDescribeMsg = mapDescribe.get("DESC");
					// Both branches differ only in the title string, and only the yes listener
					// starts a download.
					if(isNecessary) {
						DialogUtil.createTextQADialog(MorePage.this, R.string.update_necessary, verDescribeMsg, null, new DialogUtil.OnClickYesListener() {
							@Override
							public void onClickYes() {
								startDowloadService();
							}
						});
					} else {
						DialogUtil.createTextQADialog(MorePage.this, R.string.update_optional, verDescribeMsg, null, new DialogUtil.OnClickYesListener() {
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
			public void doFailureCallback(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.doFailureCallback(statusCode, headers, responseBody, e);
				ToastUtil.showFailureTips(MorePage.this, getString(R.string.connection_failed));
			}
		});
	}

	private void startDowloadService() {
		// The parameters are host, working directory and file name, read by index in
		// doInBackground.
		new DownloadFileAsync().execute(ftpUrl, ftpWorkingDir, ftpFile);
	}

	class DownloadFileAsync extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			downloadDialog = new DownloadDialog(MorePage.this);
			// Back cannot dismiss this dialog; the listener sets the stop flag on ftpManager, if
			// it exists yet, before dismissing.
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

		@SuppressLint("WorldReadableFiles")
		@Override
		protected String doInBackground(final String... params) {
			FTPCfg ftpCfg = new FTPCfg(params[0]);
			ftpManager = new FTPManager(ftpCfg);
			ftpManager.setListener(new FTPManager.IRetrieveListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onTrack(int maxOffset, int nowOffset) {
					// Converts offsets to a percentage that publishProgress delivers to
					// onProgressUpdate, e.g. 512 of 2048 gives 25.
					publishProgress(nowOffset * 100 / maxOffset);
				}

				@Override
				public void onDone() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downloadDialog.setProgress(100);
							downloadDialog.dismiss();
							Intent update = new Intent(Intent.ACTION_VIEW);
							// Points at the file openFileOutput wrote under getFilesDir and tags
							// it with the APK MIME type for the installer; the page then closes
							// itself.
							update.setDataAndType(Uri.fromFile(new File(getFilesDir().getPath() + "/" + params[2])), "application/vnd.android.package-archive");
							update.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(update);
							finish();
						}
					});
				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On error the dialog stays open with the message, and only its button
							// dismisses it.
							downloadDialog.setMessage(getString(R.string.download_failed));
						}
					});
				}

				@Override
				public void onCancel() {
				}
			});
			try {
				// 安装程序需要读取该文件，故设为全局可读
				FileOutputStream fOutputStream = MorePage.this.openFileOutput(params[2], Context.MODE_WORLD_READABLE);
				ftpManager.download(params[1], params[2], fOutputStream);
			} catch (FileNotFoundException e) {
				// If the file cannot be opened, nothing is downloaded and the progress dialog
				// stays at 0.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			downloadDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
	
}
