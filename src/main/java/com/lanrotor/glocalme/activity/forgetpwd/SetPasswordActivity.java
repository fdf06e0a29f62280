/*
 * Second step of a password reset, driven by the FORGET_ACCOUNT, country_code_moblie and
 * from_where extras. A "call" type shows the mobile layout, where the user requests an SMS code
 * and submits a new password with it. Any other type shows the email layout; it can open
 * BrowserPage with the address or resend the email, and its OK button just closes the page. Both
 * send buttons call forgetPassword again and, on success, start a countdown that keeps the pressed
 * button disabled. onDestroy dismisses the dialog and cancels the timer.
 */
package com.lanrotor.glocalme.activity.forgetpwd;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.activity.common.BrowserPage;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.glocalme.util.WifiUtil;

import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

import org.apache.http.Header;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private static final int TAB_MOBILE = 0;
	private static final int TAB_EMAIL = 1;

	private Dialog mLoadingDialog;
	private CountDownTimer mCountDownTimer;

	private TextView tv_tips;
	private View layout_content_mobile, layout_content_email;
	/**
	 * Checked third, after both password fields, so an empty password is reported before an empty
	 * code.
	 */
	@NotEmpty(order = 3, messageId = R.string.please_input_a_sms)
	EditText et_sms_code;
	@NotEmpty(order = 1, messageId = R.string.please_input_new_password)
	EditText et_password;
	@NotEmpty(order = 2, messageId = R.string.please_input_new_confirm_password)
	EditText et_repassword;
	private Button btn_get_sms, btn_go_email, btn_resent, btn_ok;

	/**
	 * Set only through switchTab from init; it decides what btn_ok does.
	 */
	private int curTab;
	private String account;
	private String countryCode;
	/**
	 * "call" or "mail" from the previous step. doResend sends it with each request and reads it
	 * again to pick which button counts down.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_set_password, R.string.set_password_title);
		init();
	}

	@Override
	protected void findViews() {
		tv_tips = (TextView) find(R.id.tv_tips);
		layout_content_mobile = find(R.id.layout_content_mobile);
		layout_content_email = find(R.id.layout_content_email);
		et_sms_code = (EditText) find(R.id.et_sms_code);
		et_password = (EditText) find(R.id.et_password);
		et_repassword = (EditText) find(R.id.et_repassword);
		btn_get_sms = (Button) find(R.id.btn_get_sms);
		btn_go_email = (Button) find(R.id.btn_go_email);
		btn_resent = (Button) find(R.id.btn_resent);
		btn_ok = (Button) find(R.id.btn_ok);
	}

	@Override
	protected void setListener() {
		btn_get_sms.setOnClickListener(this);
		btn_go_email.setOnClickListener(this);
		btn_resent.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	/**
	 * from_where must be present: "call" selects the mobile tab, and every other value selects the
	 * email tab.
	 */
	protected void init() {
		mLoadingDialog = DialogUtil.createLoadingViewDialog(this);
		account = getIntent().getStringExtra("FORGET_ACCOUNT");
		countryCode = getIntent().getStringExtra("country_code_moblie");
		type = getIntent().getStringExtra("from_where");
		if (type.equals("call")) {
			switchTab(TAB_MOBILE);
		} else {
			switchTab(TAB_EMAIL);
		}
		if (!WifiUtil.isNetworkConnected(this)) {
			ToastUtil.showFailureTips(this, getString(R.string.no_network));
		}
	}

	/**
	 * Any value other than TAB_EMAIL or TAB_MOBILE changes curTab but leaves the layouts and tips
	 * as they were.
	 */
	private void switchTab(int tab) {
		curTab = tab;
		if (curTab == TAB_EMAIL) {
			layout_content_email.setVisibility(View.VISIBLE);
			layout_content_mobile.setVisibility(View.GONE);
			tv_tips.setText(R.string.email_set_password_tips);
		} else if (curTab == TAB_MOBILE) {
			layout_content_email.setVisibility(View.GONE);
			layout_content_mobile.setVisibility(View.VISIBLE);
			tv_tips.setText(R.string.mobile_set_password_tips);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// In the email tab, OK sends nothing and only closes the page; the mobile tab
			// validates and submits.
			if (curTab == TAB_EMAIL) {
				finish();
			} else {
				doMoblieResetPassWord();
			}
			break;
		case R.id.btn_get_sms:
			// The SMS request carries the country code from the first step; the email resend below
			// passes an empty code instead.
			doResend(account, countryCode);
			break;
		case R.id.btn_go_email:
			Intent i = new Intent(SetPasswordActivity.this, BrowserPage.class);
			i.putExtra("send_email", account);
			startActivityForResult(i, 0);
			break;
		case R.id.btn_resent:
			doResend(account, "");
			break;

		default:
			break;
		}
	}

	/**
	 * The parameters shadow the account and countryCode fields, while type is always the field, so
	 * the request kind matches the first step.
	 */
	private void doResend(String account, String countryCode) {
		RequestHelper.forgetPassword(account, type, countryCode, new HttpClientUtil.BaseTextHttpResponseHandler() {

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

				if ("h_successful".equals(responseBody)) {
					// The field type picks which button counts down, not the button that was
					// pressed.
					if ("mail".equals(SetPasswordActivity.this.type)) {
						// A 15-second cooldown that ticks each second. The label is the
						// resend_email text plus the seconds in brackets, e.g. "(14)", because
						// integer division turns 14999 ms into 14.
						mCountDownTimer = new CountDownTimer(15000, 1000) {

							@Override
							public void onFinish() {
								btn_resent.setEnabled(true);
								btn_resent.setText(R.string.btn_resend);
							}

							@Override
							public void onTick(long millisUntilFinished) {
								btn_resent.setText(new StringBuilder(
										SetPasswordActivity.this.getString(R.string.resend_email)).append("(")
										.append(millisUntilFinished / 1000).append(")").toString());
							}
						};
						// keep the button disabled until the countdown ends
						btn_resent.setEnabled(false);
						mCountDownTimer.start();
					} else {
						// A 120-second cooldown on the SMS button; at 119500 ms left, the label is
						// "119" followed by the seconds string.
						mCountDownTimer = new CountDownTimer(120000, 1000) {

							@Override
							public void onTick(long millisUntilFinished) {
								btn_get_sms.setText(String.valueOf(millisUntilFinished / 1000)
										+ SetPasswordActivity.this.getString(R.string.seconds));
							}

							@Override
							public void onFinish() {
								btn_get_sms.setEnabled(true);
								btn_get_sms.setText(R.string.register_get_sms);
							}
						};
						// keep the button disabled until the countdown ends
						btn_get_sms.setEnabled(false);
						// mCountDownTimer holds only the newest timer, and that is the one
						// onDestroy cancels.
						mCountDownTimer.start();
					}
				} else if ("h_failure".equals(responseBody)) {
					ToastUtil.showFailureTips(SetPasswordActivity.this,
							SetPasswordActivity.this.getString(R.string.send_failure));
				} else if ("account_inexistence".equals(responseBody)) {
					ToastUtil.showFailureTips(SetPasswordActivity.this,
							SetPasswordActivity.this.getString(R.string.the_user_not_exist));
				} else if ("3".equals(responseBody)) {
					ToastUtil.showFailureTips(SetPasswordActivity.this,
							SetPasswordActivity.this.getString(R.string.the_user_is_not_activated));
				} else {
					ToastUtil.showFailureTips(SetPasswordActivity.this,
							SetPasswordActivity.this.getString(R.string.return_content_unknown));
				}

			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String responseBody, Throwable error) {
				super.doFailureCallback(statusCode, headers, responseBody, error);
				ToastUtil.showFailureTips(SetPasswordActivity.this,
						SetPasswordActivity.this.getString(R.string.connection_failed));
			}
		});
	}

	/**
	 * Runs validateForm over the three annotated fields first and the password match second. Only
	 * then does it send the account, password, country code and SMS code to resetpassword; a
	 * mismatch shows a toast and sends nothing.
	 */
	private void doMoblieResetPassWord() {
		// The password and its confirmation are compared as typed, as the password is sent.
		final String password = et_password.getText().toString();
		String repassword = et_repassword.getText().toString();
		// Only the SMS code is trimmed, so spaces around it are removed while the password keeps
		// them.
		String smsCode = et_sms_code.getText().toString().trim();
		if (validateForm(this)) {
			if (!password.equals(repassword)) {
				ToastUtil.showFailureTips(SetPasswordActivity.this,
						getString(R.string.input_the_passwords_differ));
			} else {
				RequestHelper.resetpassword(account, password, countryCode, smsCode,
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
							public void doSuccessCallback(Header[] headers, String responseBody) {

								// Success shows a toast and closes the page. Every failure reply
								// opens an OK dialog instead, leaving the inputs in place for
								// another try.
								if ("h_successful".equals(responseBody)) {
									ToastUtil.showSuccessTips(SetPasswordActivity.this,
											SetPasswordActivity.this.getString(R.string.reset_password_successfully));
									finish();
								} else if ("h_failure".equals(responseBody)) {
									DialogUtil.createTextOKDialog(SetPasswordActivity.this,
											R.string.reset_password_failed, null);
								} else if ("sms_verify_error".equals(responseBody)) {
									DialogUtil.createTextOKDialog(SetPasswordActivity.this,
											R.string.sms_code_error, null);
								} else if ("expire_verification_code".equals(responseBody)) {
									DialogUtil.createTextOKDialog(SetPasswordActivity.this,
											R.string.verification_code_is_expired, null);
								} else {
									DialogUtil.createTextOKDialog(SetPasswordActivity.this,
											R.string.return_content_unknown, null);
								}

							}

							@Override
							public void doFailureCallback(int statusCode, Header[] headers, String responseBody,
									Throwable error) {
								// Transport errors get a toast rather than a dialog, whatever the
								// status code.
								super.doFailureCallback(statusCode, headers, responseBody, error);
								ToastUtil.showFailureTips(SetPasswordActivity.this,
										SetPasswordActivity.this.getString(R.string.connection_failed));
							}
						});
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed and nulled so later request callbacks skip it. The timer is
		// cancelled so no tick updates the buttons after destroy.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}
}
