/*
 * Lets a user request a password reset by phone number or by email, chosen with two tabs. init
 * loads the country list, fills both inputs from saved preferences, and fills the country code
 * from a saved value, the SIM or the locale. It then opens the tab named by the FROM_TYPE extra.
 * The OK button validates the active tab's input and sends the request, and the country picker
 * reports back through onActivityResult. A "h_successful" reply starts SetPasswordPage with the
 * account, country code and type, then finishes this page.
 */
package com.lanrotor.glocalme.activity.forgetpwd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.activity.common.CountryListPage;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.CountryRateItem;
import com.lanrotor.glocalme.util.CountryUtils;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.Prefs;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.glocalme.util.TelephonyManagerUtil;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.glocalme.util.WifiUtil;

import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.annotations.RegExp;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;

public class ForgetPasswordPage extends BaseActivity implements View.OnClickListener {

	/**
	 * Start value for curTab, so the first switchTab call with 0 or 1 always differs and applies
	 * the layout.
	 */
	private static final int TAB_INVALD = -1;
	private static final int TAB_MOBILE = 0;
	private static final int TAB_EMAIL = 1;
	TextView tv_tab_email, tv_tab_mobile;
	View layout_content_mobile, layout_content_email;
	@NotEmpty(order = 1, messageId = R.string.please_input_your_email_address)
	@RegExp(order = 2, messageId = R.string.please_input_a_correct_email, value = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")
	EditText et_email;
	/**
	 * Only non-emptiness is checked here; the country prefix is read from tv_country_no, not from
	 * this field.
	 */
	@NotEmpty(order = 1, messageId = R.string.please_input_phone)
	EditText et_mobile_no;
	TextView tv_country_region, tv_country_no;
	private Button btn_ok;
	private static final int REQUEST_GET_COUNTRY_CODE = 1;
	/**
	 * Intent extra key holding the tab to open: 0 for mobile, 1 for email.
	 */
	public static final String FROM_TYPE = "from_type";

	private int curTab;

	private ArrayList<CountryRateItem> list;

	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_forget_password, R.string.forget_password_title);
		init();
	}

	@Override
	protected void findViews() {
		tv_tab_email = find(R.id.tv_tab_email);
		tv_tab_mobile = find(R.id.tv_tab_mobile);
		layout_content_mobile = find(R.id.layout_content_mobile);
		layout_content_email = find(R.id.layout_content_email);
		et_email = find(R.id.et_email);
		et_mobile_no = find(R.id.et_mobile_no);
		tv_country_region = find(R.id.tv_country_region);
		tv_country_no = find(R.id.tv_country_no);
		btn_ok = find(R.id.btn_ok);
	}

	@Override
	protected void setListener() {
		tv_tab_email.setOnClickListener(this);
		tv_tab_mobile.setOnClickListener(this);
		tv_country_region.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	/**
	 * switchTab and the setText calls use the view fields, so findViews must already have run. The
	 * loading dialog is created once here and reused by every request.
	 */
	protected void init() {
		list = CountryUtils.getCountryCodeList(this);
		mLoadingDialog = DialogUtil.createLoadingViewDialog(this);
		curTab = TAB_INVALD;
		// A missing FROM_TYPE opens the mobile tab; an unknown one falls into switchTab's else
		// branch, so the mobile tab is shown.
		int tab = getIntent().getIntExtra(FROM_TYPE, TAB_MOBILE);
		switchTab(tab);
		String mobile = SharedPreferencesUtils.getString(ForgetPasswordPage.this, "account_moblie");
		String email = SharedPreferencesUtils.getString(this, "account");
		et_mobile_no.setText(mobile);
		et_email.setText(email);
		setDefaultCountryCode();
		if (!WifiUtil.isNetworkConnected(this)) {
			ToastUtil.showFailureTips(this, getString(R.string.no_network));
		}
	}

	/**
	 * Chooses the country shown beside the phone input. A saved mobile country code wins.
	 * Otherwise, if the SIM country or the line number is unavailable, the app or device locale
	 * decides; if both are available, the SIM country decides. With no match, both views get empty
	 * strings.
	 */
	private void setDefaultCountryCode() {

		String defaultCountryNo = "", defaultCountryRegion = "";

		String phoneIso2 = TelephonyManagerUtil.getSimCountryIso(this);
		String phoneNumber = TelephonyManagerUtil.getLine1Number(this);
		String countryCode = SharedPreferencesUtils.getString(ForgetPasswordPage.this, "country_code_moblie");
		if (countryCode != null) {
			// Matched by code with no break, so if several entries share the code, the last one's
			// region is shown; a saved "852" shows "+852".
			for (int i = 0; i < list.size(); i++) {
				if (countryCode.equals(list.get(i).getCodeRates())) {
					defaultCountryNo = "+" + list.get(i).getCodeRates();
					defaultCountryRegion = list.get(i).getCountries();
				}
			}
		} else {
			if (phoneIso2 == null || phoneNumber == null) {
				Locale locale = Prefs.getUserLocale(this);
				if (locale == null) {
					locale = Locale.getDefault();
				}
				// Example: a locale country "tw" becomes "TW" and is then replaced by "HK"; the
				// first entry with that ISO code is used.
				String iso2 = locale.getCountry().toUpperCase();
				if (iso2.equals("TW")) {
					iso2 = "HK";
				}
				for (int i = 0; i < list.size(); i++) {
					if (iso2.equals(list.get(i).getIso2())) {
						defaultCountryNo = "+" + list.get(i).getCodeRates();
						defaultCountryRegion = list.get(i).getCountries();
						break;
					}
				}
			} else {
				for (int i = 0; i < list.size(); i++) {
					// The SIM ISO is upper-cased to match the list, e.g. "us" to "US"; without a
					// break, the last matching entry wins.
					if (phoneIso2.toUpperCase().equals(list.get(i).getIso2())) {
						defaultCountryNo = "+" + list.get(i).getCodeRates();
						defaultCountryRegion = list.get(i).getCountries();
					}
				}
			}
		}
		tv_country_no.setText(defaultCountryNo);
		tv_country_region.setText(defaultCountryRegion);

	}

	/**
	 * Does nothing when the tab is already active. TAB_EMAIL shows the email layout; any other
	 * value shows the mobile layout.
	 */
	private void switchTab(int tab) {

		if (curTab != tab) {
			curTab = tab;
			if (curTab == TAB_EMAIL) {
				tv_tab_email.setSelected(true);
				tv_tab_mobile.setSelected(false);
				layout_content_email.setVisibility(View.VISIBLE);
				layout_content_mobile.setVisibility(View.GONE);
			} else {
				tv_tab_email.setSelected(false);
				tv_tab_mobile.setSelected(true);
				layout_content_email.setVisibility(View.GONE);
				layout_content_mobile.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_tab_mobile:
			switchTab(TAB_MOBILE);
			break;
		case R.id.tv_tab_email:
			switchTab(TAB_EMAIL);
			break;
		case R.id.tv_country_region:
			Intent it = new Intent(ForgetPasswordPage.this, CountryListPage.class);
			startActivityForResult(it, REQUEST_GET_COUNTRY_CODE);
			break;
		case R.id.btn_ok:
			// hide keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if (!WifiUtil.isNetworkConnected(this)) {
				ToastUtil.showFailureTips(this, getString(R.string.no_network));
				break;
			}
			// The code is sent without the plus, so "+86" becomes "86". The email tab sends an
			// empty code and type "mail"; the mobile tab sends type "call".
			String countryCode = curTab == TAB_MOBILE ? tv_country_no.getText().toString().replaceAll("\\+", "") : "";
			String account = curTab == TAB_MOBILE ? et_mobile_no.getText().toString() : et_email.getText().toString();
			String type = curTab == TAB_MOBILE ? "call" : "mail";
			TextView ignoreView = curTab == TAB_MOBILE ? et_email : et_mobile_no;
			if (validateForm(ForgetPasswordPage.this, ignoreView.getId())) {
				doForgetPassword(account, type, countryCode);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result changes anything, and each extra is applied on its own. The code gets
		// a "+" prefix, which btn_ok strips again; for example, "44" is shown as "+44" and sent as
		// "44".
		if (resultCode == RESULT_OK) {
			if (data.getStringExtra("EXTRA_COUNTRY_NAME") != null) {
				tv_country_region.setText(data.getStringExtra("EXTRA_COUNTRY_NAME"));
			}
			if (data.getStringExtra("EXTRA_COUNTRY_CODE") != null) {
				tv_country_no.setText("+" + data.getStringExtra("EXTRA_COUNTRY_CODE"));
			}
		}
	}

	/**
	 * The parameters are final because the anonymous handler reads them later, when the reply
	 * arrives.
	 */
	private void doForgetPassword(final String account, final String registtype, final String contrycode) {
		RequestHelper.forgetPassword(account, registtype, contrycode, new HttpClientUtil.BaseTextHttpResponseHandler() {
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
			public void doSuccessCallback(Header[] headers, String responseBody) {
				// Replies are compared as exact strings; anything unlisted falls to the
				// unknown-content toast.
				if ("h_successful".equals(responseBody)) {
					// Finishing this page means going back from the next screen skips the request
					// form.
					Intent i = new Intent(ForgetPasswordPage.this, SetPasswordPage.class);
					i.putExtra("FORGET_ACCOUNT", account);
					i.putExtra("country_code_moblie", contrycode);
					i.putExtra("from_where", registtype);
					startActivity(i);
					finish();
				} else if ("h_failure".equals(responseBody)) {
					ToastUtil.showFailureTips(ForgetPasswordPage.this,
							ForgetPasswordPage.this.getString(R.string.send_failure));
				} else if ("account_inexistence".equals(responseBody)) {
					ToastUtil.showFailureTips(ForgetPasswordPage.this,
							ForgetPasswordPage.this.getString(R.string.the_user_not_exist));
				} else if ("3".equals(responseBody)) {
					ToastUtil.showFailureTips(ForgetPasswordPage.this,
							ForgetPasswordPage.this.getString(R.string.the_user_is_not_activated));
				} else {
					ToastUtil.showFailureTips(ForgetPasswordPage.this,
							ForgetPasswordPage.this.getString(R.string.return_content_unknown));
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String responseBody, Throwable error) {
				// Every transport or HTTP error gets the same connection-failed toast, whatever
				// the status code.
				super.doFailureCallback(statusCode, headers, responseBody, error);
				ToastUtil.showFailureTips(ForgetPasswordPage.this,
						ForgetPasswordPage.this.getString(R.string.connection_failed));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulled after dismissing, so handler callbacks that arrive later find null and skip the
		// dialog.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

}
