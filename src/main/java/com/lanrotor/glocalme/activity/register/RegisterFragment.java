/*
 * Runs a two-tab account sign-up form: one tab registers with a mobile number, country code and
 * SMS code, the other with an email address. onViewCreated calls initData, which picks a tab from
 * the locale, registers an SMS receiver and pre-fills the country; a tab passed in the host intent
 * then overrides that choice. Every click goes through onClick: "get SMS" calls doGetSMS and
 * starts a countdown, and "register" calls dealRegister, which validates the form and posts the
 * request. On success the email path opens EmailActivatePage, while the mobile path logs in
 * through doMobileLogin and then opens PerfectInfomationPage. curTab decides which fields are
 * read, and the account, password and countryCode fields carry values from dealRegister into the
 * async callbacks.
 */
package com.lanrotor.glocalme.activity.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseFragment;
import com.lanrotor.glocalme.BaseFragmentActivity;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.activity.common.BrowserPage;
import com.lanrotor.glocalme.activity.common.CountryListPage;
import com.lanrotor.glocalme.activity.splash.PerfectInfomationPage;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.CountryRateItem;
import com.lanrotor.glocalme.receive.SMSListener;
import com.lanrotor.glocalme.receive.SMSReceiverSelf;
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

/**
 * Implements SMSListener so that SMSReceiverSelf can push a received code into getSMSText, and
 * acts as the single click listener for every tappable view in the layout.
 */
public class RegisterFragment extends BaseFragment implements SMSListener, View.OnClickListener {

	/** 页签, 如果进入该页面时有特定指向的页签，则使用该字段传递 */
	public static final String EXTRA_TAB = "extra_tab";
	/**
	 * Accepted values of EXTRA_TAB; any other value in the intent is ignored and the locale-based
	 * default tab stays.
	 */
	public static final int TAB_MOBILE = 0;
	public static final int TAB_EMAIL = 1;
	/**
	 * Sentinel meaning no tab is shown yet; it differs from both real tabs, so switchTab's
	 * equality guard never skips the first real switch.
	 */
	private static final int TAB_INVALD = -1;

	TextView tv_switch_tab;
	/**
	 * The active tab; dealRegister uses it to pick which fields to read and which annotated fields
	 * to leave out of validation.
	 */
	private int curTab;

	TextView tv_tab_email;
	TextView tv_tab_mobile;

	View layout_content_mobile;
	View layout_content_email;

	TextView tv_country_no;
	TextView tv_country_region;

	/**
	 * order sets the check sequence: emptiness first, then the pattern. The pattern needs 1 to 256
	 * local characters, an '@', a domain label that starts with a letter or digit, and at least
	 * one further dot-separated label.
	 */
	@NotEmpty(messageId = R.string.please_input_your_email_address, order = 1)
	@RegExp(value = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+", messageId = R.string.please_input_a_correct_email, order = 2)
	EditText et_email;
	/**
	 * The orders continue across both tabs; fields of the hidden tab are excluded by id in
	 * dealRegister, so only the visible tab's fields must be filled.
	 */
	@NotEmpty(messageId = R.string.please_input_phone, order = 1)
	EditText et_mobile_no;
	@NotEmpty(messageId = R.string.please_input_a_sms, order = 2)
	EditText et_sms_code;
	@NotEmpty(messageId = R.string.please_input_a_password, order = 3)
	EditText et_password_mobile;
	@NotEmpty(messageId = R.string.please_input_a_confirm_password, order = 4)
	EditText et_repassword_mobile;
	@NotEmpty(messageId = R.string.please_input_a_password, order = 5)
	EditText et_password_email;
	@NotEmpty(messageId = R.string.please_input_a_confirm_password, order = 6)
	EditText et_repassword_email;

	ImageView iv_mobile_delete;
	ImageView iv_pwd_eye_mobile;
	ImageView iv_repwd_eye_mobile;
	ImageView iv_pwd_delete_mobile;
	ImageView iv_repwd_delete_mobile;
	ImageView iv_pwd_eye_email;
	ImageView iv_repwd_eye_email;
	ImageView iv_pwd_delete_email;
	ImageView iv_repwd_delete_email;
	ImageView iv_email_delete;
	ImageView iv_sms_delete;

	CheckBox cbox_agreement;

	Button btn_get_sms;
	Button btn_register;

	TextView tv_agreement;

	/**
	 * Request code for CountryListPage; its result fills the two country views in
	 * onActivityResult.
	 */
	private static final int REQUEST_GET_COUNTRY_CODE = 1;

	/**
	 * Visibility flags for the four password fields, where false means masked; each flips on a tap
	 * of its eye icon.
	 */
	private boolean isShowPwd_mobile;
	private boolean isShowRePwd_mobile;
	private boolean isShowPwd_email;
	private boolean isShowRePwd_email;
	/**
	 * Set in dealRegister and read later by the register, login and activation-mail callbacks, so
	 * these values belong to the most recent register attempt.
	 */
	private String account;
	private Dialog mLoadingDialog;
	private String password;
	/**
	 * Kept so that onDestroy can cancel a countdown that is still running.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * Digits without '+' on the mobile tab, and null when registering by email.
	 */
	private                String                      countryCode; // 国家码
	private                String                      smsCode; // 验证码
	/**
	 * Loaded once in onCreateView; setDefaultCountryCode scans it to match an ISO code to a dial
	 * code.
	 */
	private ArrayList<CountryRateItem> list;

	/**
	 * Registered on the activity in initData and unregistered in onDestroy.
	 */
	private SMSReceiverSelf receiver;// 系统广播

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register, null, false);
		// Must be loaded before onViewCreated, because setDefaultCountryCode iterates it from
		// initData.
		list = CountryUtils.getCountryCodeList(getActivity());
		// One dialog is reused: each request shows it in onStart and hides it in onFinish, and
		// only onDestroy dismisses it.
		mLoadingDialog = DialogUtil.createLoadingViewDialog(getActivity());
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		// The extra is applied after initData chose a default tab, so a valid requested tab wins;
		// a missing or unknown value reads as TAB_INVALD and changes nothing.
		int tabId = getActivity().getIntent().getIntExtra(EXTRA_TAB, TAB_INVALD);
		if (TAB_EMAIL == tabId || TAB_MOBILE == tabId) {
			switchTab(tabId);
		}
	}

	private void initData() {
		// Reset to the sentinel so the switchTab call below is never skipped by its "same tab"
		// guard.
		curTab = TAB_INVALD;
		Locale locale = Prefs.getUserLocale(getActivity());
		if (locale == null) {
			locale = Locale.getDefault();
		}
		// Any locale whose language is Chinese starts on the mobile tab (for example zh_TW or
		// zh_CN); every other language starts on email.
		if ("zh".equalsIgnoreCase(locale.getLanguage())) {
			switchTab(TAB_MOBILE);
		} else {
			switchTab(TAB_EMAIL);
		}
		setListener();
		// The receiver is bound to this fragment as its SMSListener and registered on the
		// activity, so the activity must be the one that unregisters it.
		receiver = new SMSReceiverSelf(this);
		getActivity().registerReceiver(receiver, receiver.getIntentFilter());
		setDefaultCountryCode();
		// Only warns; the form stays usable without a network.
		if (!WifiUtil.isNetworkConnected(getActivity())) {
			ToastUtil.showFailureTips(getActivity(), getString(R.string.no_network));
		} 
	}

	/**
	 * Fills the country views from the SIM when both the SIM country ISO and the line number are
	 * available. The SIM scan has no break, so the last matching entry wins. Otherwise it uses the
	 * user or default locale's country, stopping at the first match. When nothing matches, both
	 * views are left empty and "get SMS" later asks the user to pick a country. Example: SIM ISO
	 * "us" becomes "US", and an entry with dial code 1 gives "+1".
	 */
	private void setDefaultCountryCode() {
		String defaultCountryNo = "";
		String defaultCountryRegion = "";
		Activity context = getActivity();
		String phoneIso2 = TelephonyManagerUtil.getSimCountryIso(context);
		String phoneNumber = TelephonyManagerUtil.getLine1Number(context);
		// The line number is only checked for presence; its digits are never used.
		if (phoneIso2 != null && phoneNumber != null) {
			for (int i = 0; i < list.size(); i++) {
				if (phoneIso2.toUpperCase().equals(list.get(i).getIso2())) {
					defaultCountryNo = "+" + list.get(i).getCodeRates();
					defaultCountryRegion = list.get(i).getCountries();
				}
			} 
		} else {
			Locale locale = Prefs.getUserLocale(context);
			if (locale == null) {
				locale = Locale.getDefault();
			}
			String iso2 = locale.getCountry().toUpperCase();
			// A TW locale country is looked up as HK, so such users start with the HK entry.
			if (iso2.equals("TW")) {
				iso2 = "HK";
			}
			for (int i = 0; i < list.size(); i++) {
				if (iso2.equals(list.get(i).getIso2())) {
					Log.d("xx", locale.getCountry().toUpperCase());
					defaultCountryNo = "+" + list.get(i).getCodeRates();
					defaultCountryRegion = list.get(i).getCountries();
					break;
				}
			}
		}
		// Empty strings are written when no entry matched, clearing any earlier text.
		tv_country_no.setText(defaultCountryNo);
		tv_country_region.setText(defaultCountryRegion);
	}

	/**
	 * Does nothing when the tab is already active. Otherwise it marks the chosen tab header as
	 * selected, shows only its content layout, sets the switch label to the other tab's name and,
	 * when the host is a BaseFragmentActivity, sets its title to the chosen tab.
	 */
	private void switchTab(int tab) {
		if (curTab != tab) {
			curTab = tab;
			if (curTab == TAB_EMAIL) {
				tv_tab_email.setSelected(true);
				tv_tab_mobile.setSelected(false);
				layout_content_email.setVisibility(View.VISIBLE);
				layout_content_mobile.setVisibility(View.GONE);
				// The label always names the opposite tab; onClick's tv_switch_tab case relies on
				// this text to decide the direction.
				tv_switch_tab.setText(R.string.register_tab_mobile);
			} else if (curTab == TAB_MOBILE) {
				tv_tab_email.setSelected(false);
				tv_tab_mobile.setSelected(true);
				layout_content_email.setVisibility(View.GONE);
				layout_content_mobile.setVisibility(View.VISIBLE);
				tv_switch_tab.setText(R.string.register_tab_email);
			}
			Context context = getActivity();
			if (context instanceof BaseFragmentActivity) {
				BaseFragmentActivity activity = (BaseFragmentActivity) context;
				if (curTab == TAB_EMAIL) {
					activity.setCustomTitle(R.string.register_tab_email);
				} else if (curTab == TAB_MOBILE) {
					activity.setCustomTitle(R.string.register_tab_mobile);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_email:
			switchTab(TAB_EMAIL);
			break;
		case R.id.tv_tab_mobile:
			switchTab(TAB_MOBILE);
			break;
		// The picked country comes back through onActivityResult.
		case R.id.tv_country_region:
			Intent it = new Intent(getActivity(), CountryListPage.class);
			startActivityForResult(it, REQUEST_GET_COUNTRY_CODE);
			break;
		case R.id.tv_switch_tab:
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				if (tv != null) {
					// The direction is chosen by comparing the label's text with the mobile-tab
					// string: a label reading "mobile" moves to mobile, and any other text moves
					// to email.
					if (getString(R.string.register_tab_mobile).equals(tv.getText().toString())) {
						switchTab(TAB_MOBILE);
					} else {
						switchTab(TAB_EMAIL);
					}
				}
			}
			break; 
		case R.id.btn_get_sms:
			String mobile = et_mobile_no.getText().toString();
			// The '+' is stripped before sending, so "+86" becomes "86"; empty text means no
			// country is set, and the request is refused.
			String countryCode = tv_country_no.getText().toString().replaceAll("\\+", "");
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil.showFailureTips(getActivity(),getString(R.string.please_input_phone));
			} else if (TextUtils.isEmpty(countryCode)) {
				ToastUtil.showFailureTips(getActivity(), getString(R.string.Please_select_Country));
			} else {
				doGetSMS(mobile, countryCode);
			}
			break;
		case R.id.tv_agreement:
			Intent i = new Intent(getActivity(), BrowserPage.class);
			// BrowserPage receives the agreement URL under the "agreement" key.
			i.putExtra("agreement", RequestHelper.getUserAgreementUrl());
			startActivity(i);
			break;
		case R.id.btn_register:
			dealRegister();
			break;
		case R.id.iv_mobile_delete:
			et_mobile_no.setText("");
			break;
		// Swaps between plain and masked display, flips the flag, redraws, and puts the cursor
		// back at the end of the text so typing continues after the last character. The three
		// cases below do the same for the other password fields.
		case R.id.iv_pwd_eye_mobile:
			if (!isShowPwd_mobile) {
				iv_pwd_eye_mobile.setImageResource(R.drawable.btn_eye_visible);
				et_password_mobile.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				iv_pwd_eye_mobile.setImageResource(R.drawable.btn_eye_invisible);
				et_password_mobile.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			isShowPwd_mobile = !isShowPwd_mobile;
			et_password_mobile.postInvalidate();
			CharSequence passwordMobileText = et_password_mobile.getText();
			if (passwordMobileText instanceof Spannable) {
				Spannable spanText = (Spannable) passwordMobileText;
				Selection.setSelection(spanText, passwordMobileText.length());
			}
			break;
		case R.id.iv_repwd_eye_mobile:
			if (!isShowRePwd_mobile) {
				iv_repwd_eye_mobile.setImageResource(R.drawable.btn_eye_visible);
				et_repassword_mobile.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				iv_repwd_eye_mobile.setImageResource(R.drawable.btn_eye_invisible);
				et_repassword_mobile.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			isShowRePwd_mobile = !isShowRePwd_mobile;
			et_repassword_mobile.postInvalidate();
			CharSequence repasswordMobileText = et_repassword_mobile.getText();
			if (repasswordMobileText instanceof Spannable) {
				Spannable spanText = (Spannable) repasswordMobileText;
				Selection.setSelection(spanText, repasswordMobileText.length());
			}
			break;
		case R.id.iv_email_delete:
			et_email.setText("");
			break;
		case R.id.iv_pwd_delete_mobile:
			et_password_mobile.setText("");
			break;
		case R.id.iv_pwd_eye_email:
			if (!isShowPwd_email) {
				iv_pwd_eye_email.setImageResource(R.drawable.btn_eye_visible);
				et_password_email.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				iv_pwd_eye_email.setImageResource(R.drawable.btn_eye_invisible);
				et_password_email.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			isShowPwd_email = !isShowPwd_email;
			et_password_email.postInvalidate();
			CharSequence passwordEmailText = et_password_email.getText();// 获取editText的文本
			if (passwordEmailText instanceof Spannable) {
				Spannable spanText = (Spannable) passwordEmailText;
				Selection.setSelection(spanText, passwordEmailText.length());
			}
			break;
		case R.id.iv_repwd_eye_email:
			if (!isShowRePwd_email) {
				iv_repwd_eye_email.setImageResource(R.drawable.btn_eye_visible);
				et_repassword_email.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				iv_repwd_eye_email.setImageResource(R.drawable.btn_eye_invisible);
				et_repassword_email.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			isShowRePwd_email=!isShowRePwd_email;
			et_repassword_email.postInvalidate();
			CharSequence repasswordEmailText = et_repassword_email.getText();
			if (repasswordEmailText instanceof Spannable) {
				Spannable spanText = (Spannable) repasswordEmailText;
				Selection.setSelection(spanText, repasswordEmailText.length());
			}
			break;
		case R.id.iv_pwd_delete_email:
			et_password_email.setText("");
			break;
		case R.id.iv_repwd_delete_mobile:
			et_repassword_mobile.setText("");
			break;
		case R.id.iv_repwd_delete_email:
			et_repassword_email.setText("");
			break;
		case R.id.iv_sms_delete:
			et_sms_code.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a field's clear icon only while that field has focus; INVISIBLE keeps the icon's
	 * space, so the layout does not shift as focus moves.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId() ) {
		case R.id.et_mobile_no:
			if (hasFocus) {
				iv_mobile_delete.setVisibility(View.VISIBLE);
			} else {
				iv_mobile_delete.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.et_email:
			if (hasFocus) {
				iv_email_delete.setVisibility(View.VISIBLE);
			} else {
				iv_email_delete.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.et_sms_code:
			if (hasFocus) {
				iv_sms_delete.setVisibility(View.VISIBLE);
			} else {
				iv_sms_delete.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.et_password_mobile:
			if (hasFocus) {
				iv_pwd_delete_mobile.setVisibility(View.VISIBLE);
			} else {
				iv_pwd_delete_mobile.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.et_repassword_mobile:
			if (hasFocus) {
				iv_repwd_delete_mobile.setVisibility(View.VISIBLE);
			} else {
				iv_repwd_delete_mobile.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.et_password_email:
			if (hasFocus) {
				iv_pwd_delete_email.setVisibility(View.VISIBLE);
			} else {
				iv_pwd_delete_email.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.et_repassword_email:
			if (hasFocus) {
				iv_repwd_delete_email.setVisibility(View.VISIBLE);
			} else {
				iv_repwd_delete_email.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * No-arg overload called from initData; its body is empty, so all listener wiring sits in
	 * setListener(View).
	 */
	public void setListener() {
	}

	/**
	 * Only RESULT_OK is handled, so cancelling the picker leaves both views as they were. Each
	 * extra is copied only when present, and the code gets a '+' prefix, so "44" shows as "+44".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (data.getStringExtra("EXTRA_COUNTRY_NAME") != null)
				tv_country_region.setText(data.getStringExtra("EXTRA_COUNTRY_NAME"));
			if (data.getStringExtra("EXTRA_COUNTRY_CODE") != null)
				tv_country_no.setText("+" + data.getStringExtra("EXTRA_COUNTRY_CODE"));
		}
	}

	/**
	 * Requests an activation mail for the current account, showing the loading dialog for the
	 * request's duration. "h_successful" opens EmailActivatePage with the account, password and
	 * the line_1_2 tip, then finishes this activity. Any other body shows a send-failure toast. It
	 * is called only when registration answers "3".
	 */
	private void doSendActivationMail() {
		RequestHelper.sendActivationMail(account, new HttpClientUtil.BaseTextHttpResponseHandler() {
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
				// The fragment may have been detached before the response arrived; without an
				// activity, getString and navigation cannot run, so the result is dropped.
				if (getActivity() == null) {
					return;
				}
				if ("h_successful".equals(responseBody)) {
					Intent intent = new Intent(getActivity(), EmailActivatePage.class);
					intent.putExtra("send_email", account);// 邮箱
					intent.putExtra("send_email_pwd", password);
					intent.putExtra("gotoemail_tip",getString(R.string.email_activate_activity_line_1_2));
					UApplication.clear();
					startActivity(intent);
					getActivity().finish();
				} else {
					ToastUtil.showFailureTips(getActivity(), getString(R.string.send_email_failure));
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.doFailureCallback(statusCode, headers, responseBody, e);
				if (getActivity() == null) {
					return;
				}
				ToastUtil.showFailureTips(getActivity(), getString(R.string.connection_failed));
			}
		});
	}

	/**
	 * Order of work: capture the tab-dependent values, validate only the visible tab's fields,
	 * compare the password pair, check the agreement box, then post the request. Each failing step
	 * shows a toast and stops before any network call.
	 */
	private void dealRegister() {
		// Account and country come from the active tab; on the email tab countryCode is sent as
		// null.
		countryCode = curTab == TAB_MOBILE ? tv_country_no.getText().toString().replaceAll("\\+", "") : null;
		account = curTab == TAB_MOBILE ? et_mobile_no.getText().toString() : et_email.getText().toString();
		// Read on both tabs; on the email tab it is whatever the hidden SMS field holds.
		smsCode =  et_sms_code.getText().toString().trim();
		final String type = curTab == TAB_MOBILE ? "call" : "mail";
		// Ids of the hidden tab's fields that are skipped during validation: on the mobile tab,
		// the email field (listed twice) and the email password pair; on the email tab, the mobile
		// number, the SMS code and the mobile password pair.
		View ignoreView = curTab == TAB_MOBILE ? et_email : et_mobile_no;
		View ignoreView1 = curTab == TAB_MOBILE ? et_email : et_sms_code;
		View ignoreView2 = curTab == TAB_MOBILE ? et_password_email : et_password_mobile;
		View ignoreView3 = curTab == TAB_MOBILE ? et_repassword_email : et_repassword_mobile;
		boolean validateForm = validateForm(	getActivity(), 	new int[] { ignoreView.getId(), ignoreView1.getId(), ignoreView2.getId(), ignoreView3.getId()});
		if (validateForm) {
			// Each branch compares the password pair of its own tab; the value stored in password
			// is later sent to the server and passed on to login or activation.
			if (type == "call") {
				password = et_password_mobile.getText().toString();
				String repassword = et_repassword_mobile.getText().toString();
				if (!password.equals(repassword)) {
					ToastUtil.showFailureTips(getActivity(), getString(R.string.input_the_passwords_differ));
					return;
				}
			} else {
				password = et_password_email.getText().toString();
				String repassword = et_repassword_email.getText().toString();
				if (!password.equals(repassword)) {
					ToastUtil.showFailureTips(getActivity(), getString(R.string.input_the_passwords_differ));
					return;
				}
			}
			// The agreement is checked only after the passwords match, so a mismatch is reported
			// first.
			if (!cbox_agreement.isChecked()) {
				ToastUtil.showFailureTips(getActivity(),getString(R.string.please_agree_to_the_user_agreement));
			} else {
				RequestHelper.register(account, password, type, smsCode, countryCode, new HttpClientUtil.BaseTextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						if (mLoadingDialog != null)
							mLoadingDialog.show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (mLoadingDialog != null)
							mLoadingDialog.hide();
					}

					@Override
					public void doSuccessCallback(Header[] headers, String responseBody) {
						Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						// Response mapping: "h_successful" shows a success toast and sets
						// ISFIRSTSTART; the email type opens activation with the line_1_1 tip, and
						// the mobile type logs in automatically. "3" sends an activation mail; the
						// remaining known bodies show their own toasts, and anything else shows a
						// general failure.
						if ("h_successful".equals(responseBody)) {
							ToastUtil.showSuccessTips(activity, getString(R.string.registered_successfully));
							SharedPreferencesUtils.putBoolean(activity, "ISFIRSTSTART", true);
							if ("mail".equals(type)) {
								Intent intent = new Intent(getActivity(), EmailActivatePage.class);
								intent.putExtra("send_email", account);// 邮箱
								intent.putExtra("send_email_pwd", password);
								intent.putExtra("gotoemail_tip",getString(R.string.email_activate_activity_line_1_1));
								UApplication.clear();
								startActivity(intent);
								getActivity().finish();
							} else {
								// Uses the values captured by this dealRegister call, so the login
								// uses the same credentials that were just registered.
								doMobileLogin(account, password, countryCode, type);
							}
						} else if ("account_existed".equals(responseBody)) {
							ToastUtil.showFailureTips(getActivity(),getString(R.string.the_user_already_exists));
						} else if ("3".equals(responseBody)) {
							doSendActivationMail();
						} else if ("sms_verify_error".equals(responseBody)) {
							ToastUtil.showFailureTips(getActivity(), getString(R.string.sms_code_error));
						} else if ("expire_verification_code".equals(responseBody)) {
							ToastUtil.showFailureTips(getActivity(), getString(R.string.verification_code_is_expired));
						} else {
							ToastUtil.showFailureTips(getActivity(),getString(R.string.Registered_failed));
						}
					}

					@Override
					public void doFailureCallback(int statusCode, Header[] headers, String responseBody, Throwable e) {
						super.doFailureCallback(statusCode, headers, responseBody, e);
						if (getActivity() == null) {
							return;
						}
						ToastUtil.showFailureTips(getActivity(),getString(R.string.connection_failed));
					}
				});
			} 
		}
	}

	/**
	 * Logs in right after a mobile sign-up, without a loading dialog of its own. On "h_successful"
	 * it stores the account, country code, password and mobile-login flag, the cookie, the login
	 * flag and the login time, then opens PerfectInfomationPage and finishes. Any other body shows
	 * an "unknown response" toast.
	 */
	private void doMobileLogin(final String account, final String password, final String countryCode, final String type) {
		RequestHelper.login(account, password, type, countryCode, new HttpClientUtil.BaseTextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void doSuccessCallback(Header[] headers, String responseBody) {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				if ("h_successful".equals(responseBody)) {
					SharedPreferencesUtils.putString(activity,	 "account_moblie", account);
					SharedPreferencesUtils.putString(activity,	 "country_code_moblie", countryCode);
					SharedPreferencesUtils.putBoolean(activity,	 "is_login_from_moblie", true);
					SharedPreferencesUtils.putString(activity,	 "password_moblie", password);
					if (headers != null) {
						// Each Set-Cookie header overwrites the same key, so only the last one's
						// value is kept.
						for (Header h : headers) {
							if (h.getName().equals("Set-Cookie")) {
								SharedPreferencesUtils.putString(activity,	 "COOKIES_STRING", h.getValue());
							}
						}
					}
					SharedPreferencesUtils.putBoolean(activity,	 "islogin", true);
					// Stored as epoch milliseconds in string form.
					SharedPreferencesUtils.putString(activity,	 "LOGIN_TIME", String.valueOf(System.currentTimeMillis()));
					startActivity(new Intent(getActivity(), PerfectInfomationPage.class));
					UApplication.clear();
					getActivity().finish();
				} else {
					ToastUtil.showFailureTips(activity, getString(R.string.return_content_unknown));
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[]headers,String responseBody, Throwable e) {
				super.doFailureCallback(statusCode, headers, responseBody, e);
				if (getActivity() == null) {
					return;
				}
				ToastUtil.showFailureTips(getActivity(),getString(R.string.connection_failed));
			}
		});
	}

	/**
	 * Requests an SMS code for the number and country digits. On success it disables the button
	 * and counts down 120 s before it can be pressed again. "sms_unsupport" shows a dialog whose
	 * OK switches to the email tab; the other bodies map to toasts.
	 */
	private void doGetSMS(String call, String countryCode) {
		
		RequestHelper.smsverificationcode(call, countryCode, 1,	new HttpClientUtil.BaseTextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						if (mLoadingDialog != null)
							mLoadingDialog.show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (mLoadingDialog != null)
							mLoadingDialog.hide();
					}

					@Override
					public void doSuccessCallback(Header[] headers,	String responseBody) {
						Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						if ("h_successful".equals(responseBody)) {
							ToastUtil.showSuccessTips(activity,
									getString(R.string.register_get_sms_success));
							// The button stays disabled until the timer's onFinish, so another
							// request cannot start while a countdown runs.
							btn_get_sms.setEnabled(false);
							mCountDownTimer = new CountDownTimer(120000, 1000) {// 总和120s
																			// 间隔
																			// 1000
																			// ms
										@Override
										public void onFinish() {
											btn_get_sms.setEnabled(true);
											btn_get_sms.setText(R.string.register_get_sms);
										}

										@Override
										public void onTick(long millisUntilFinished) {
											// Integer division shows whole seconds: 119400 ms left
											// gives "119" followed by the seconds text.
											btn_get_sms.setText(String.valueOf(millisUntilFinished / 1000) + getString(R.string.seconds));
										}
									};
							mCountDownTimer.start();
						} else if ("h_failure".equals(responseBody)) {
							ToastUtil.showFailureTips(activity,	getString(R.string.register_get_sms_failed));
						} else if ("sms_unsupport".equals(responseBody)) {
							DialogUtil
									.createTextOKDialog(activity,
											R.string.register_get_sms_not_support,
											new DialogUtil.OnClickYesListener() {
												@Override
												public void onClickYes() {
													// Moves the user to the email form when SMS cannot
													// be sent to this number.
													switchTab(TAB_EMAIL);
												}
											});
						} else if ("sms_limited".equals(responseBody)) {
							ToastUtil.showFailureTips(activity, getString(R.string.get_sms_frequent));
						} else if ("account_existed".equals(responseBody)) {
							ToastUtil.showFailureTips(activity,	getString(R.string.the_user_already_exists));
						} else {
							ToastUtil.showFailureTips(activity, getString(R.string.return_content_unknown));
						}
					}
					@Override
					public void doFailureCallback(int statusCode,	Header[] headers, String responseBody, Throwable e) {
						super.doFailureCallback(statusCode, headers,
								responseBody, e);
						if (getActivity() == null) {
							return;
						}
						ToastUtil.showFailureTips(getActivity(),	getString(R.string.connection_failed));
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy(); 
		// Pairs with the registration in initData; it uses the activity because that is where the
		// receiver was registered.
		getActivity().unregisterReceiver(receiver);
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			// Nulling the dialog makes the callbacks' null checks skip it if a request finishes
			// after the fragment is gone.
			mLoadingDialog = null;
		}
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel(); 
			// Cancelling stops onTick and onFinish from updating the button of a destroyed view.
			mCountDownTimer = null;
		}
	}

	@Override
	public void getSMSText(String smsText) { 
		et_sms_code.setText(smsText);
		et_password_mobile.requestFocus(); 
	}

	@Override
	protected void findViews(View root) {
		tv_switch_tab = (TextView) find(root, R.id.tv_switch_tab);
		tv_tab_email = (TextView) find(root, R.id.tv_tab_email);
		tv_tab_mobile = (TextView) find(root, R.id.tv_tab_mobile);

		layout_content_mobile = find(root, R.id.layout_content_mobile);
		layout_content_email = find(root, R.id.layout_content_email);

		tv_country_no = (TextView) find(root, R.id.tv_country_no);
		tv_country_region = (TextView) find(root, R.id.tv_country_region);

		et_email = (EditText) find(root, R.id.et_email);
		et_mobile_no = (EditText) find(root, R.id.et_mobile_no);
		et_sms_code = (EditText) find(root, R.id.et_sms_code);
		et_password_mobile = (EditText) find(root, R.id.et_password_mobile);
		et_repassword_mobile = (EditText) find(root, R.id.et_repassword_mobile);
		et_password_email = (EditText) find(root, R.id.et_password_email);
		et_repassword_email = (EditText) find(root, R.id.et_repassword_email);

		iv_mobile_delete = (ImageView) find(root, R.id.iv_mobile_delete);
		iv_pwd_eye_mobile = (ImageView) find(root, R.id.iv_pwd_eye_mobile);
		iv_repwd_eye_mobile = (ImageView) find(root, R.id.iv_repwd_eye_mobile);
		iv_pwd_delete_mobile = (ImageView) find(root, R.id.iv_pwd_delete_mobile);
		iv_repwd_delete_mobile = (ImageView) find(root, R.id.iv_repwd_delete_mobile);
		iv_pwd_eye_email = (ImageView) find(root, R.id.iv_pwd_eye_email);
		iv_repwd_eye_email = (ImageView) find(root, R.id.iv_repwd_eye_email);
		iv_pwd_delete_email = (ImageView) find(root, R.id.iv_pwd_delete_email);
		iv_repwd_delete_email = (ImageView) find(root,R.id.iv_repwd_delete_email);
		iv_email_delete = (ImageView) find(root, R.id.iv_email_delete);
		iv_sms_delete = (ImageView) find(root, R.id.iv_sms_delete);
		cbox_agreement = (CheckBox) find(root, R.id.cbox_agreement);

		btn_get_sms = (Button) find(root, R.id.btn_get_sms);
		btn_register = (Button) find(root, R.id.btn_register);

		tv_agreement = (TextView) find(root, R.id.tv_agreement);
	}

	@Override
	protected void setListener(View root) {
		tv_country_region.setOnClickListener(this);
		tv_switch_tab.setOnClickListener(this);
		tv_tab_email.setOnClickListener(this);
		tv_tab_mobile.setOnClickListener(this);
		btn_register.setOnClickListener(this);

		iv_pwd_eye_mobile.setOnClickListener(this);
		iv_repwd_eye_mobile.setOnClickListener(this);
		iv_pwd_eye_email.setOnClickListener(this);
		iv_repwd_eye_email.setOnClickListener(this);

		iv_mobile_delete.setOnClickListener(this);
		iv_pwd_delete_mobile.setOnClickListener(this);
		iv_pwd_delete_email.setOnClickListener(this);
		iv_email_delete.setOnClickListener(this);
		iv_repwd_delete_mobile.setOnClickListener(this);
		iv_repwd_delete_email.setOnClickListener(this);
		iv_sms_delete.setOnClickListener(this);

		btn_get_sms.setOnClickListener(this);

		tv_agreement.setOnClickListener(this);
	}

}
