/*
 * Collects a first name, last name and passport/ID number, rejects any empty field, and sends them
 * to the server together with the account saved in shared preferences. A boolean launch extra
 * chooses the mode. From top-up, a successful save shows a toast and closes the page. Otherwise
 * the left title control is hidden, a skip action is added, and both skip and a successful save go
 * to HomePage through goBindDevice. Only the exact reply "h_successful" counts as success, and
 * transport errors show a connection-failed toast.
 */
package com.lanrotor.glocalme.activity.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.activity.home.HomePage;
import com.lanrotor.glocalme.constant.Constants;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.glocalme.util.ToastUtil;

import java.util.Locale;

import org.apache.http.Header;

/**
 *
 * 完善个人信息页面，首次激活时或从充值入口进入
 */
public class PerfectInfomationPage extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Bound in findViews. init dereferences tvTips, so these must already be bound when init runs.
	 */
	TextView tvTips;
	EditText etLastName;
	EditText etFirstName;
	EditText etPassport;
	Button btnSave;
	private Dialog mDialog;
	private Context context;
	/**
	 * True only when the launch intent carries ISFROMTOPUPLIMIT=true. A missing extra means the
	 * first-activation flow.
	 */
	private boolean fromTopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before init, which branches on it to decide whether the skip action is shown.
		fromTopup = getIntent().getBooleanExtra("ISFROMTOPUPLIMIT", false);
		baseSetContentViewAndTitle(R.layout.activity_perfect_infomation,
				R.string.perfect_information);
		init();

	}

	@Override
	protected void findViews() {
		tvTips = (TextView) find(R.id.tv_tips);
		etLastName = (EditText) find(R.id.et_last_name);
		etFirstName = (EditText) find(R.id.et_first_name);
		etPassport = (EditText) find(R.id.et_passport);
		btnSave = (Button) find(R.id.btn_save);
	}

	@Override
	protected void setListener() {
		btnSave.setOnClickListener(this);
	}

	protected void init() {
		context = this;
		tvTips.setText(Html.fromHtml("<font color=\"red\">*</font>"
				+ getString(R.string.perfect_information_tips)));

		// onFinish dismisses whatever mDialog holds at that moment. onStart overwrites this
		// reference before each request.
		mDialog = DialogUtil.createLoadingViewDialog(context);
		//仅首次激活需要弹出窗口，手动点击时不需要右侧的按钮进入下一页
		if (!fromTopup) {
			// First-activation flow only: skipping goes straight to HomePage without sending
			// anything.
			hideLeft();
			showTextRight(R.string.btn_skip, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goBindDevice();
				}
			});
		}
	}

	/**
	 * The arguments are passed through unchanged. The caller has already swapped first and last
	 * name for Chinese locales and chosen the account and phone fields by login type.
	 */
	private void doUpdatepersonalinformation(String code, String firstname,
			String lastname, String countrycode, String callphone,
			String identification) {

		RequestHelper
				.updatepersonalinformation(
						code, firstname, lastname, countrycode, callphone,
						identification,
						new HttpClientUtil.BaseTextHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
								// A new dialog replaces the reference on every request, so the
								// dialog built in init is no longer reachable from here.
								mDialog = DialogUtil
										.createLoadingViewDialog(context);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								if (mDialog != null) {
									mDialog.dismiss();
								}
							}

							@Override
							public void doSuccessCallback(Header[] headers,
														  String result) {
								// Any other body, including null, shows the update-failure toast
								// and keeps the user on this page to retry.
								if ("h_successful".equals(result)) {
									if (fromTopup) {
										ToastUtil
												.showSuccessTips(
														PerfectInfomationPage.this,
														getString(R.string.update_success));
										finish();
									} else {
										goBindDevice();
									}

								} else {
									ToastUtil
											.showFailureTips(
													PerfectInfomationPage.this,
													getString(R.string.update_failure));
								}
							}

							@Override
							public void doFailureCallback(int statusCode,
														  Header[] headers, String responseBody, Throwable e) {
								// Calls the base handler before showing the generic
								// connection-failed toast.
								super.doFailureCallback(statusCode, headers, responseBody, e);
								ToastUtil.showFailureTips(
										PerfectInfomationPage.this,
										getString(R.string.connection_failed));
							}

						});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				// The checks below compare only with the empty string, so input made only of
				// spaces passes validation.
				String firstname = etFirstName.getText().toString();
				String lastname = etLastName.getText().toString();
				String identification = etPassport.getText().toString();
				// ISO language code of the device locale, for example "zh" on a Chinese device. It
				// decides the name order below.
				String lang = Locale.getDefault().getLanguage();
				if ("".equals(firstname)) {
					ToastUtil.showTipsDefault(context,
							getString(R.string.please_input_first_name));
					return;
				}
				if ("".equals(lastname)) {
					ToastUtil.showTipsDefault(context,
							getString(R.string.please_input_last_name));
					return;
				}
				if ("".equals(identification)) {
					ToastUtil.showTipsDefault(context,
							getString(R.string.please_input_passport));
					return;
				}

				// Chooses between phone-based and email-style account data read from preferences.
				boolean isLoginFromMoblie = SharedPreferencesUtils.getBoolean(
						context, "is_login_from_moblie");
				//区分手机和邮箱登陆 两种类型
				if (isLoginFromMoblie) {
					//区别中英文顺序
					if ("zh".equals(lang)) {
						// Chinese locale swaps the names: typing first "Wei" and last "Zhang"
						// sends firstname="Zhang", lastname="Wei". account_moblie fills both the
						// code and callphone arguments.
						doUpdatepersonalinformation(SharedPreferencesUtils
										.getString(context,
												"account_moblie"),
								lastname, firstname,
								SharedPreferencesUtils.getString(context,
										"country_code_moblie"),
								SharedPreferencesUtils.getString(context,
										"account_moblie"),
								identification);
					} else {
						doUpdatepersonalinformation(SharedPreferencesUtils
										.getString(context,
												"account_moblie"),
								firstname, lastname,
								SharedPreferencesUtils.getString(context,
										"country_code_moblie"),
								SharedPreferencesUtils.getString(context,
										"account_moblie"),
								identification);
					}

				} else {
					if ("zh".equals(lang)) {
						// Non-phone login sends empty strings for the country code and phone
						// number, with the same locale-based name swap.
						doUpdatepersonalinformation(SharedPreferencesUtils
								.getString(context, "account"),
								lastname, firstname, "", "", identification);
					} else {
						doUpdatepersonalinformation(SharedPreferencesUtils
								.getString(context, "account"),
								firstname, lastname, "", "", identification);
					}

				}

				break;
		}

	}

	/**
	 * Clears the shared static flag, opens HomePage and finishes, so this page is not left on the
	 * back stack.
	 */
	private void goBindDevice() {
		//去掉仅一次激活的标记
		Constants.IS_REGISTER_ONLY_ACTIVITE = false;
		 Intent intent = new Intent(PerfectInfomationPage.this, HomePage.class);
		 startActivity(intent);
		 finish();

	}

}
