/*
 * Binds a device to the signed-in account by IMEI and password. The fields can be typed by hand or
 * filled from a string array extra named "result", which is read when the page is created and
 * again whenever the running page receives a new intent. Tapping the activate button validates the
 * form and sends the bind request with the current flag. The server's reply is then matched
 * against known codes, and for the codes that warn about an existing activation a confirmation
 * dialog re-sends the same request with flag set to 0.
 */
package com.lanrotor.glocalme.activity.mydevice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.zbar.lib.CaptureActivity;

import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

import org.apache.http.Header;

/**
 * 绑定设备页面
 */
public class BindDevicePage extends BaseActivity {
    /**
     * Marks the IMEI as required for the form validation in doBindTerminal; the password field
     * carries no such rule, so an empty password can still reach the server.
     */
    @NotEmpty(messageId = R.string.please_input_Imei_of_your_device, order = 1)
    EditText et_imei;
    EditText et_pwd;

    /**
     * Sent with every bind request. It starts at 1 and is set to 0 only after the user confirms
     * one of the warning dialogs; it goes back to 1 once that request is sent, so later requests
     * from this page get the server's warnings again.
     */
    private int flag = 1;//首次请求的时候传入的参数是1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentViewAndTitle(R.layout.activity_bind_terminal, R.string.title_bind_device);
        // The right-hand header image opens the scanner screen; this page reads any scan result
        // from its own intent in processScanResult.
        showImgRight(R.drawable.btn_scan, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 扫描二维码
                redirectActivity(CaptureActivity.class);
            }
        });
        // A page launched with a "result" extra fills its fields at once; without one the fields
        // stay as they are.
        processScanResult();
    }

    /**
     * 回到该页面时再处理一次扫描结果
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() keeps returning the intent the activity was created with unless it is
        // replaced here, so without this call processScanResult would re-read the old extra.
        setIntent(intent);//必须要调用这句
        processScanResult();
    }

    /**
     * 把扫描结果（IMEI和密码）填入输入框，并把光标移到末尾
     */
    private void processScanResult() {
        // The array is expected to hold the IMEI at index 0 and the password at index 1; an array
        // with fewer than two entries would throw at the index reads below.
        String[] result = getIntent().getStringArrayExtra("result");
        if (result != null) {
            Log.d("SCANNIN_GREQUEST_CODE", result.toString());
            et_imei.setText(result[0]);
            // An EditText's text is an Editable, which is Spannable, so the cursor moves to the
            // end of the filled-in IMEI; the password gets the same treatment below.
            CharSequence text = et_imei.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
            et_pwd.setText(result[1]);
            CharSequence text2 = et_pwd.getText();
            if (text2 instanceof Spannable) {
                Spannable spanText = (Spannable) text2;
                Selection.setSelection(spanText, text2.length());
            }
        }
    }

    /**
     * Dispatches clicks by view id, and only the activate button does anything.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_activate:// 绑定设备
                doBindTerminal();
                break;

            default:
                break;
        }
    }

    private void doBindTerminal() {
        // Both values are read before validation and passed by value, together with flag, when the
        // request is built.
        String imei = et_imei.getText().toString();
        String password = et_pwd.getText().toString();
        // When validation fails nothing is sent and flag keeps its value.
        if (validateForm(this)) {
            RequestHelper.bindTerminal(imei, password, flag, new HttpClientUtil.BaseTextHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The loading dialog is shown when the request starts and hidden in onFinish.
                    showLoadingDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideLoadingDialog();
                }

                @Override
                public void doSuccessCallback(Header[] headers, final String responseBody) {
                    // When isNoLoginStatus returns true, the body is not inspected any further
                    // here.
                    if (!UApplication.isNoLoginStatus(getApplication(), responseBody, true)) {
                        // Success needs an exact match on the body; it opens the success page and
                        // finishes this one. Every error code below is matched by suffix only, so
                        // a body such as "error:tml003" takes the IMEI-not-found branch.
                        if ("h_successful".equals(responseBody)) {
                            redirectActivity(BindDeviceSuccess.class);
                            finish();
                        } else if (responseBody.endsWith("tml003")) {
                            ToastUtil.showFailureTips(BindDevicePage.this,
                                    getString(R.string.Can_not_find_the_IMEI_of_device));
                        } else if (responseBody.endsWith("tml004")) {
                            ToastUtil.showFailureTips(BindDevicePage.this,
                                    getString(R.string.Activate_failed_IMEI_or_PWD_error));
                        } else if (responseBody.endsWith("tml005")) {
                            // 帐号已经激活过，弹出确认框，确认后用flag=0重新请求
                            DialogUtil.createTextQADialog(
                                    BindDevicePage.this,
                                    R.string.Activate_this_device_will_disconnect_the_GlocalMe_service_from_your_former_device_Do_you_confirm,
                                    null, null, new DialogUtil.OnClickYesListener() {

                                        @Override
                                        public void onClickYes() {
                                            // Confirming sets flag to 0 and calls doBindTerminal
                                            // again, so the fields are read and validated again
                                            // and the request goes out with 0; that call then
                                            // resets flag to 1.
                                            flag = 0;
                                            doBindTerminal();
                                        }
                                    });
                        } else if (responseBody.endsWith("tml007")) {
                            // 此设备属于其它用户，每个设备只能属于一个帐户。
                            DialogUtil.createTextQADialog(BindDevicePage.this,
                                    R.string.Current_device_has_been_activated_by_another_account_cotinue_to_activate,
                                    null, null, new DialogUtil.OnClickYesListener() {

                                        @Override
                                        public void onClickYes() {
                                            flag = 0;
                                            doBindTerminal();
                                        }
                                    });
                        } else if (responseBody.endsWith("tml006")) {
                            // 此设备已经激活，在一个时间内每个帐号只能激活一台设备。换成其它设备激活，当前设备将自动取消激活。
                            DialogUtil.createTextQADialog(
                                    BindDevicePage.this,
                                    R.string.Activation_only_works_on_one_device_at_one_time_are_you_sure_to_deactivate_the_current_device_and_activate_a_new_one,
                                    null, null, new DialogUtil.OnClickYesListener() {

                                        @Override
                                        public void onClickYes() {
                                            flag = 0;
                                            doBindTerminal();
                                        }
                                    });
                        } else if (responseBody.endsWith("tml008")) {
                            // 该设备之前已经被这个账号激活过，不能再激活。
                            ToastUtil.showFailureTips(BindDevicePage.this,
                                    getString(R.string.You_have_activated_the_device));
                        } else if (responseBody.endsWith("tml009")) {
                            // 此设备已锁定。
                            ToastUtil.showFailureTips(BindDevicePage.this,
                                    getString(R.string.the_device_is_locked));
                        } else if (responseBody.endsWith("tml010")) {
                            // 您的帐户是组小号，不能激活。
                            ToastUtil.showFailureTips(BindDevicePage.this,
                                    getString(R.string.your_account_is_a_group));
                        } else if (responseBody.endsWith("tml011")) {
                            // 您的帐户已经激活过一台设备，在一个时间内每个帐号只能激活一台设备。换成其他设备激活，已激活帐户将自动取消激活。
                            DialogUtil.createTextQADialog(
                                    BindDevicePage.this,
                                    R.string.Activate_this_device_will_disconnect_the_GlocalMe_service_from_your_former_device_Do_you_confirm,
                                    null, null, new DialogUtil.OnClickYesListener() {

                                        @Override
                                        public void onClickYes() {
                                            // Same retry as for tml005, tml006 and tml007; of the
                                            // eleven reply branches, these four are the only ones
                                            // that resend.
                                            flag = 0;
                                            doBindTerminal();
                                        }
                                    });
                        } else {
                            // Any other body, including an unlisted tml code, gets the generic
                            // activation-failed tip.
                            ToastUtil.showFailureTips(BindDevicePage.this, getString(R.string.activate_failed));
                        }
                    }
                }

                @Override
                public void doFailureCallback(int statusCode, Header[] headers, String responseBody,
                                              Throwable error) {
                    // Network or HTTP failures show a try-again-later tip after the base handler
                    // runs.
                    super.doFailureCallback(statusCode, headers, responseBody, error);
                    ToastUtil.showFailureTips(BindDevicePage.this, getString(R.string.network_busy_try_again_later));
                }
            });
            // This runs right after the request is dispatched, not when its reply arrives. The
            // value already passed to bindTerminal is unaffected, and a confirmation retry sets
            // flag to 0 again on its own.
            flag = 1;
        }
    }

    @Override
    protected void findViews() {
        // processScanResult and doBindTerminal both dereference these two fields, so they must be
        // bound before either runs.
        et_imei = (EditText) find(R.id.et_imei);
        et_pwd = (EditText) find(R.id.et_pwd);
    }

    @Override
    protected void setListener() {

    }

}
