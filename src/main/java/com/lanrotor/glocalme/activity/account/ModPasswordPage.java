/*
 * Changes the account password from a three-field form: the current password, the new one, and the
 * new one repeated. Empty-field checks come from the @NotEmpty annotations through validateForm,
 * and an equality check follows before any request is sent. The server replies with a numeric
 * status code. On success the new password is saved in shared preferences under a key chosen by
 * the type extra, and a confirmation dialog closes the page when the user taps OK. A loading
 * dialog covers the time from request start to finish.
 */
package com.lanrotor.glocalme.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.glocalme.util.ToastUtil;

import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

import org.apache.http.Header;

public class ModPasswordPage extends BaseActivity implements View.OnClickListener {
	
	/**
	 * When this extra is 1 the saved password goes to "password_moblie"; any other value,
	 * including the default 0 when the extra is absent, uses "password".
	 */
	public static final String EXTRA_TYPE = "extra_item_type";

	/**
	 * messageId is the tip shown when the field is empty, and order sets the sequence in which the
	 * three fields are checked.
	 */
	@NotEmpty(messageId = R.string.please_input_a_password, order = 1)
	EditText et_password;
	@NotEmpty(messageId = R.string.please_input_new_password, order = 2)
	EditText et_new_password;
	@NotEmpty(messageId = R.string.please_input_new_confirm_password, order = 3)
	EditText et_new_repassword;
	private Button btn_ok;
	
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseSetContentViewAndTitle(R.layout.activity_mod_password, R.string.mod_password);
		
		init();
	}

	@Override
	protected void findViews() {
		et_password = (EditText) find(R.id.et_password);
		et_new_password = (EditText) find(R.id.et_new_password);
		et_new_repassword = (EditText) find(R.id.et_new_repassword);
		btn_ok = (Button) find(R.id.btn_ok);
	}

	@Override
	protected void setListener() {
		btn_ok.setOnClickListener(this);
	}
	
	protected void init() {
		type = getIntent().getIntExtra(EXTRA_TYPE, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			doModPassWord();
			break;
		default:
			break;
		}
	}

	private void doModPassWord() {
		// These are read before validation and declared final so that the anonymous response
		// handler can store newPassword on success.
		final String password = et_password.getText().toString();
		final String newPassword = et_new_password.getText().toString();
		final String newRePassword = et_new_repassword.getText().toString();
		
		if(validateForm(this)) {
			// The match check runs only after all three fields have passed the non-empty
			// validation.
			if(!newPassword.equals(newRePassword)) {
				ToastUtil.showFailureTips(this, getString(R.string.input_the_passwords_differ));
				return;
			}
			RequestHelper.updatePassword(password, newPassword, new HttpClientUtil.BaseTextHttpResponseHandler() {
				
				@Override
				public void onStart() {
					super.onStart();
					
					showLoadingDialog();
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					
					hideLoadingDialog();
				}
				
				@Override
				public void doSuccessCallback(Header[] headers, String responseBody) {
					// A reply that means the session has ended is handled by isNoLoginStatus, and
					// nothing else is done for it here.
					if(UApplication.isNoLoginStatus(getApplication(), responseBody, true)) {
						return;
					}
					try{
						// The body must be a bare integer. "0" means success and "2" means the old
						// password was wrong. Any other number, or text that is not a number,
						// reaches the unknown-content tip.
						int statusCode = Integer.parseInt(responseBody);
						
						switch (statusCode) {
						case 0:
							// The stored password is replaced only after the server reports
							// success, so a failed change leaves the saved value untouched.
							if(type == 1) {
								SharedPreferencesUtils.putString(ModPasswordPage.this, "password_moblie", newPassword);
							} else {
								SharedPreferencesUtils.putString(ModPasswordPage.this, "password", newPassword);
							}
							// The page stays open until the user confirms this dialog.
							DialogUtil.createTextOKDialog(ModPasswordPage.this, R.string.reset_password_successfully, new DialogUtil.OnClickYesListener() {
								
								@Override
								public void onClickYes() {
									finish();
								}
							});
							break;
						case 2:
							ToastUtil.showFailureTips(ModPasswordPage.this, getString(R.string.old_password_error));
							break;
						default:
							ToastUtil.showFailureTips(ModPasswordPage.this, getString(R.string.return_content_unknown));
							break;
						}
						
					}catch (Exception e) {
						ToastUtil.showFailureTips(ModPasswordPage.this, getString(R.string.return_content_unknown));
					}
				}
				
				@Override
				public void doFailureCallback(int statusCode, Header[] headers,
						String responseBody, Throwable e) {
					// Transport-level failures never reach the status parsing; the user only sees
					// the connection-failed tip.
					super.doFailureCallback(statusCode, headers, responseBody, e);
					
					ToastUtil.showFailureTips(ModPasswordPage.this, getString(R.string.connection_failed));
				}
			});
		}
	}

}
