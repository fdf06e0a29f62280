/*
 * Runs the second step of password recovery. It reads the account, country code and origin from
 * the launching intent and shows either the SMS-code form or the e-mail notice. From there the
 * user can request a new code or mail, or, in mobile mode, submit a new password. Both server
 * calls go through RequestHelper with handlers that show the shared loading dialog while they run
 * and map plain-text replies to messages. A successful resend starts a countdown, kept in
 * mCountDownTimer, that disables that mode's resend button, and an SMS receiver held from init to
 * onDestroy fills in the code field.
 */
package com.lanrotor.glocalme.activity.forgetpwd;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.activity.common.BrowserPage;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.receive.SMSListener;
import com.lanrotor.glocalme.receive.SMSReceiverSelf;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.glocalme.util.WifiUtil;

import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

import org.apache.http.Header;

public class SetPasswordPage extends BaseActivity implements View.OnClickListener,
		SMSListener {
	private static final int TAB_MOBILE = 0;
	private static final int TAB_EMAIL = 1;
	/**
	 * Set only by switchTab, and read by onClick to decide whether OK submits a reset or just
	 * closes the page.
	 */
	private int curTab;
	/**
	 * validateForm in doMoblieResetPassWord checks these annotated fields, with order ranking the
	 * password first, the confirmation second and the SMS code third.
	 */
	@NotEmpty(messageId = R.string.please_input_a_sms, order = 3)
	EditText et_sms_code;
	@NotEmpty(messageId = R.string.please_input_new_password, order = 1)
	EditText et_password;
	@NotEmpty(messageId = R.string.please_input_new_confirm_password, order = 2)
	EditText et_repassword;
	/**
	 * All three come from the intent, and type is also sent with each resend request and picks
	 * which countdown runs.
	 */
	private String account, countryCode, type;
	private TextView tv_tips;
	private Button btn_get_sms, btn_go_email, btn_resent, btn_ok;
	private View layout_content_mobile, layout_content_email;
	private Dialog mLoadingDialog;
	/**
	 * Only the most recently started timer is referenced, so onDestroy can cancel only that one.
	 */
	private CountDownTimer mCountDownTimer;
	private SMSReceiverSelf receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_set_password,
				R.string.set_password_title);
		// init runs after the layout is set because switchTab writes to tv_tips and both content
		// layouts.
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

	protected void init() {
		mLoadingDialog = DialogUtil.createLoadingViewDialog(this);
		receiver = new SMSReceiverSelf(this);
		// Registered once per creation and unregistered in onDestroy, so each registration has a
		// matching unregister.
		registerReceiver(receiver, receiver.getIntentFilter());
		account = getIntent().getStringExtra("FORGET_ACCOUNT");
		countryCode = getIntent().getStringExtra("country_code_moblie");
		type = getIntent().getStringExtra("from_where");
		// Only "call" selects the mobile form, and every other value, including "mail", shows the
		// e-mail layout.
		if (type.equals("call")) {
			switchTab(TAB_MOBILE);
		} else {
			switchTab(TAB_EMAIL);
		}
		// A missing network only produces a warning, and the page still opens.
		if (!WifiUtil.isNetworkConnected(this)) {
			ToastUtil.showFailureTips(this, getString(R.string.no_network));
		}
	}

	/**
	 * A value other than the two constants still updates curTab but leaves the views as they were.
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
			// In e-mail mode there is nothing to submit here, so OK closes the page, while in
			// mobile mode it validates and sends the reset.
			if (curTab == TAB_EMAIL) {
				finish();
			} else {
				doMoblieResetPassWord();
			}
			break;
		case R.id.btn_get_sms:
			doResend(account, countryCode);
			break;
		case R.id.btn_go_email:
			Intent intent = new Intent(this, BrowserPage.class);
			intent.putExtra("send_email", account);
			// The request code is 0, and onActivityResult closes this page too when the browser
			// page returns RESULT_OK.
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_resent:
			// An empty country code is sent here because this button sits in the e-mail layout.
			// The SMS button above passes the country code received with the intent.
			doResend(account, "");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code closes the page on RESULT_OK, and 0 is the only one this page starts.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * Requests a new verification code (mobile) or e-mail (mail) and starts
	 * the matching resend countdown on success.
	 */
	private void doResend(String account, String countryCode) {
		RequestHelper.forgetPassword(account, type, countryCode,
				new HttpClientUtil.BaseTextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// mLoadingDialog is null after onDestroy, so a callback arriving later
						// skips the dialog instead of touching a released one.
						if (mLoadingDialog != null) {
							mLoadingDialog.show();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (mLoadingDialog != null) {
							// hide keeps the dialog for the next request, and the final dismiss
							// happens in onDestroy.
							mLoadingDialog.hide();
						}
					}

					@Override
					public void doSuccessCallback(Header[] headers,
							String responseBody) {
						// Replies are matched as exact strings, and any text not listed below
						// falls through to the unknown-content message.
						if ("h_successful".equals(responseBody)) {
							if ("mail".equals(type)) {
								// This counts down 15 s in 1 s ticks, so at 14990 ms left
								// 14990/1000 gives 14 and the label reads the resend text followed
								// by "(14)".
								mCountDownTimer = new CountDownTimer(15000,
										1000) {
									@Override
									public void onTick(long millisUntilFinished) {
										btn_resent
												.setText(getString(R.string.resend_email)
														+ "("
														+ millisUntilFinished
														/ 1000 + ")");
									}

									@Override
									public void onFinish() {
										btn_resent.setEnabled(true);
										btn_resent.setText(R.string.btn_resend);
									}
								};
								// The button stays disabled until the timer's onFinish re-enables
								// it and restores its label.
								btn_resent.setEnabled(false);
								mCountDownTimer.start();
							} else {
								// This counts down 120 s, so at 119500 ms left the button shows
								// "119" followed by the seconds string.
								mCountDownTimer = new CountDownTimer(120000,
										1000) {
									@Override
									public void onTick(long millisUntilFinished) {
										btn_get_sms
												.setText(String
														.valueOf(millisUntilFinished
																/ 1000)
														+ getString(R.string.seconds));
									}

									@Override
									public void onFinish() {
										btn_get_sms.setEnabled(true);
										btn_get_sms
												.setText(R.string.register_get_sms);
									}
								};
								btn_get_sms.setEnabled(false);
								mCountDownTimer.start();
							}
						} else if ("h_failure".equals(responseBody)) {
							ToastUtil.showFailureTips(SetPasswordPage.this,
									getString(R.string.send_failure));

						} else if ("account_inexistence".equals(responseBody)) {
							ToastUtil.showFailureTips(SetPasswordPage.this,
									getString(R.string.the_user_not_exist));

						} else if ("3".equals(responseBody)) {
							ToastUtil
									.showFailureTips(
											SetPasswordPage.this,
											getString(R.string.the_user_is_not_activated));
						} else {
							ToastUtil
									.showFailureTips(
											SetPasswordPage.this,
											getString(R.string.return_content_unknown));
						}
					}

					@Override
					public void doFailureCallback(int statusCode,
							Header[] headers, String responseBody,
							Throwable error) {
						// Transport or HTTP failures run the base handling first, then show one
						// generic connection message whatever the status.
						super.doFailureCallback(statusCode, headers,
								responseBody, error);
						ToastUtil.showFailureTips(SetPasswordPage.this,
								getString(R.string.connection_failed));
					}

				});
	}

	/**
	 * The SMS code is trimmed but the passwords are not, so leading or trailing spaces count as
	 * part of the password.
	 */
	private void doMoblieResetPassWord() {
		String password = et_password.getText().toString();
		String repassword = et_repassword.getText().toString();
		String smsCode = et_sms_code.getText().toString().trim();
		if (validateForm(SetPasswordPage.this)) {
			// The mismatch check only runs after every annotated field has passed, so empty fields
			// are reported first.
			if (!password.equals(repassword)) {
				ToastUtil.showFailureTips(this,
						getString(R.string.input_the_passwords_differ));
			} else {
				RequestHelper.resetpassword(account, password, countryCode,
						smsCode, new HttpClientUtil.BaseTextHttpResponseHandler() {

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
							public void doSuccessCallback(Header[] headers,
									String responseBody) {
								if ("h_successful".equals(responseBody)) {
									// Only a successful reset closes the page, after the user
									// confirms the dialog, while the other outcomes use a null
									// listener and leave the form open for another try.
									DialogUtil
											.createTextOKDialog(
													SetPasswordPage.this,
													R.string.reset_password_successfully,
													new DialogUtil.OnClickYesListener() {

														@Override
														public void onClickYes() {
															finish();
														}
													});
								} else if ("h_failure".equals(responseBody)) {
									DialogUtil
											.createTextOKDialog(
													SetPasswordPage.this,
													R.string.reset_password_failed,
													null);

								} else if ("sms_verify_error"
										.equals(responseBody)) {
									DialogUtil.createTextOKDialog(
											SetPasswordPage.this,
											R.string.sms_code_error, null);

								} else if ("expire_verification_code"
										.equals(responseBody)) {
									DialogUtil
											.createTextOKDialog(
													SetPasswordPage.this,
													R.string.verification_code_is_expired,
													null);
								} else {
									DialogUtil
											.createTextOKDialog(
													SetPasswordPage.this,
													R.string.return_content_unknown,
													null);
								}
							}

							@Override
							public void doFailureCallback(int statusCode,
									Header[] headers, String responseBody,
									Throwable error) {
								super.doFailureCallback(statusCode, headers,
										responseBody, error);
								ToastUtil.showFailureTips(SetPasswordPage.this,
										getString(R.string.connection_failed));
							}
						});
			}
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed and the timer cancelled here so that neither outlives the
		// activity, since the timer's ticks write to its buttons.
		super.onDestroy();
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		// Cancelling stops pending ticks, and setting the field to null avoids cancelling the same
		// timer twice.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		unregisterReceiver(receiver);
	}

	@Override
	public void getSMSText(String sms) {
		// A null or empty message leaves the field alone, and any other text replaces what the
		// user typed.
		if (!TextUtils.isEmpty(sms)) {
			et_sms_code.setText(sms);
		}
	}

}
