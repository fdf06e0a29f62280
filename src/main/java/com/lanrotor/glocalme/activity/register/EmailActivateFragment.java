/*
 * Runs the step after email registration: it shows where the activation mail went and lets the
 * user resend it, open a browser page, or check activation. init reads the account, password and
 * first tip line from the hosting activity's Intent extras. It runs after super.onViewCreated, so
 * tvLine1 and tvGoEmail must already be found by then. Activation is checked by logging in with
 * type "mail", and an "h_successful" answer saves the credentials and login state to shared
 * preferences before moving on to PerfectInfomationPage. One loading dialog is shared by both
 * requests.
 */
package com.lanrotor.glocalme.activity.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseFragment;
import com.lanrotor.glocalme.activity.common.BrowserPage;
import com.lanrotor.glocalme.activity.splash.PerfectInfomationPage;
import com.lanrotor.glocalme.constant.Constants;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.glocalme.util.ToastUtil;

import org.apache.http.Header;

public class EmailActivateFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Filled from the "send_email" and "send_email_pwd" extras in init; both are sent in the
	 * activation login and saved to preferences when it succeeds.
	 */
	private String account, password;
	TextView tvLine1, tvGoEmail;
	Button btnReSendEmail, btnGotoEmail, btnNext;

	/**
	 * A new timer is made on each successful resend; the button stays disabled until it finishes,
	 * so only one runs at a time.
	 */
	private CountDownTimer mCountDownTimer;
	private Dialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_email_activate,
				container, false);
		// Made once so both requests share it; onFinish only hides it for reuse, and only
		// onDestroy dismisses it.
		mDialog = DialogUtil.createLoadingViewDialog(getActivity());
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	@Override
	protected void findViews(View root) {
		tvLine1 = (TextView) find(root, R.id.tv_line_1_email_activate);
		btnReSendEmail = (Button) find(root, R.id.btn_line_11_email_activate);
		tvGoEmail = (TextView) find(root, R.id.tv_line_6_email_activate);
		btnGotoEmail = (Button) find(root, R.id.btn_line_7_email_activate);
		btnNext = (Button) find(root, R.id.btn_line_13_email_activate);
	}

	@Override
	protected void setListener(View root) {
		btnReSendEmail.setOnClickListener(this);
		btnGotoEmail.setOnClickListener(this);
		btnNext.setOnClickListener(this);

	}

	protected void init() {
		// Sets a shared static flag each time this page opens; this file never clears it.
		Constants.IS_REGISTER_ONLY_ACTIVITE = true;
		Intent i = getActivity().getIntent();
		tvLine1.setText(i.getStringExtra("gotoemail_tip"));
		account = i.getStringExtra("send_email");
		password = i.getStringExtra("send_email_pwd");
		tvGoEmail.setText(String.format(
				getString(R.string.email_activate_activity_line_6), account));
	}

	private void doSendActivationMail() {
		RequestHelper.sendActivationMail(account,
			new HttpClientUtil.BaseTextHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					if (mDialog != null) {
						mDialog.show();
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
					if (mDialog != null) {
						mDialog.hide();
					}
				}
				
				@Override
				public void doSuccessCallback(Header[] headers, String response) {
					// The response can arrive after the fragment is detached, when getString would
					// throw, so the callback stops early.
					if (getActivity() == null) {
						return;
					}
					// Only the exact body "h_successful" counts as sent; any other body shows the
					// send-failure toast.
					if ("h_successful".equals(response)) {
						btnReSendEmail.setEnabled(false);
						ToastUtil.showSuccessTips(getActivity(), getString(R.string.resent_email_tip));
						// Keep the resend button disabled for 15 seconds
						mCountDownTimer = new CountDownTimer(15000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								// Seconds come from integer division, so 14999 ms left shows
								// "(14)".
								btnReSendEmail.setText(getString(R.string.resend_email)+"("+millisUntilFinished / 1000+")");
							}
							@Override
							public void onFinish() {
								btnReSendEmail.setEnabled(true);
								btnReSendEmail.setText(R.string.btn_resend);
							}
						};
						mCountDownTimer.start();
					}else{
						ToastUtil.showFailureTips(getActivity(),
								getString(R.string.send_email_failure));
					}
				}
				
				public void doFailureCallback(int statusCode, Header[] headers,
						String responseBody, Throwable error) {
					super.doFailureCallback(statusCode, headers, responseBody, error);
					if (getActivity() == null) {
						return;
					}
					ToastUtil.showFailureTips(getActivity(),
							getString(R.string.connection_failed));
				};
			});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any RESULT_OK return re-checks activation, and a
		// cancelled return does nothing.
		if (resultCode == Activity.RESULT_OK) {
			validateActivited();
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_line_7_email_activate:
			// Passes the account under the same "send_email" key that init reads, and starts the
			// page for a result so an OK return triggers the check.
			Intent i = new Intent(getActivity(), BrowserPage.class);
			i.putExtra("send_email", account);
			startActivityForResult(i, 0);
			break;
		case R.id.btn_line_11_email_activate:
			doSendActivationMail();
			break;
		case R.id.btn_line_13_email_activate:
			validateActivited();
			break;
		default:
			break;
		}
	}
	
	private void validateActivited() {
		// Activation is tested with a real login, so a successful check also logs the user in.
		RequestHelper.login(account, password, "mail", null,
			new HttpClientUtil.BaseTextHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					if (mDialog != null) {
						mDialog.show();
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
					if (mDialog != null) {
						mDialog.hide();
					}
				}
				
				@Override
				public void doSuccessCallback(Header[] headers, String response) {
					Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					if ("h_successful".equals(response)) {
						SharedPreferencesUtils.putString(activity, "account", account);
						SharedPreferencesUtils.putBoolean(activity, "is_login_from_moblie", false);
						SharedPreferencesUtils.putString(activity, "password", password);
						SharedPreferencesUtils.putBoolean(activity, "islogin", true);
						SharedPreferencesUtils.putString(activity, "LOGIN_TIME", String.valueOf(System.currentTimeMillis()));
						// Each Set-Cookie header overwrites the last one, so only the final
						// header's value remains under COOKIES_STRING.
						if (headers != null) {
							for (Header h : headers) {
								if (h.getName().equals("Set-Cookie")) {
									SharedPreferencesUtils.putString(activity, "COOKIES_STRING", h.getValue());
								}
							}
						}
						startActivity(new Intent(getActivity(),
								PerfectInfomationPage.class));
						// Finishing the hosting activity keeps back navigation from returning to
						// the activation step.
						getActivity().finish();
					}
					else if ("CA0001".equals(response)) {
						ToastUtil.showFailureTips(activity,
								getString(R.string.the_user_not_exist));
					}
					else if ("CA0008".equals(response)) {
						ToastUtil.showFailureTips(activity,
								getString(R.string.the_user_is_suspended));
					}
					else if ("CA0002".equals(response)) {
						ToastUtil.showFailureTips(activity,
								getString(R.string.incorrect_username_or_password));
					}
					else if ("CA0012".equals(response)) {
						// This code also rewrites the first tip line, so the hint stays on screen
						// after the toast fades.
						tvLine1
								.setText(R.string.email_activate_activity_line_1_2);
						ToastUtil.showFailureTips(activity,
								getString(R.string.email_activate_activity_line_1_2));
					} else {
						ToastUtil.showFailureTips(activity,
								getString(R.string.return_content_unknown));
					}
				}
				
				public void doFailureCallback(int statusCode, Header[] headers, String response, Throwable error) {
					super.doFailureCallback(statusCode, headers, response, error);
					if (getActivity() == null) {
						return;
					}
					ToastUtil.showFailureTips(getActivity(), getString(R.string.connection_failed));
				};
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismiss releases the dialog window. Nulling the fields makes the null checks in late
		// callbacks skip the dialog.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}

}
