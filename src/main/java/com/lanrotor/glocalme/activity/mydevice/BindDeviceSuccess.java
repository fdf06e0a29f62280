/*
 * Shows the account balance and the total remaining data volume after a device is bound. onCreate
 * fetches the account, and only when that reply holds a numeric amount does it fetch the package
 * list. The package list's in-use and subscribed entries are summed into one megabyte figure. Both
 * requests show the loading dialog while they run and show a tip on network failure. The header
 * back button is hidden and the hardware back key is consumed, so the page is left through its
 * home or top-up buttons.
 */
package com.lanrotor.glocalme.activity.mydevice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.JSONHelper;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.activity.home.HomePage;
import com.lanrotor.glocalme.activity.pay.PayMethodPage;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.util.StringUtils;
import com.lanrotor.glocalme.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绑定设备成功页面
 */
public class BindDeviceSuccess extends BaseActivity {

    TextView tv_current_balance;
    TextView tv_available_volume;
    View btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentViewAndTitle(R.layout.activity_activate_success, R.string.Activated_successfully);
        // Starts the chain: the balance comes first, and the package list is requested from inside
        // its success callback.
        doLoadUserBalance();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_home:
                redirectActivity(HomePage.class);
                break;
            case R.id.btn_top_up:
                // Opens the payment methods page in top-up mode by passing "recharge" under
                // EXTRA_TYPE; this page is not finished.
                Intent intent = new Intent(BindDeviceSuccess.this, PayMethodPage.class);
                intent.putExtra("EXTRA_TYPE", "recharge");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void doLoadUserBalance() {

        RequestHelper.getMyAccount(new HttpClientUtil.BaseTextHttpResponseHandler() {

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
            public void doFailureCallback(int statusCode, Header[] headers, String responseBody,
                                          Throwable error) {
                super.doFailureCallback(statusCode, headers, responseBody, error);
                ToastUtil.showFailureTips(BindDeviceSuccess.this, getString(R.string.connection_failed));
            }

            @Override
            public void doSuccessCallback(Header[] headers, String responseBody) {
                if (!UApplication.isNoLoginStatus(getApplication(), responseBody, true)) {
                    JSONObject object = JSONHelper.toObject(responseBody);
                    if (object != null) {
                        // optDouble yields NaN when amount is missing or not numeric, so such a
                        // reply leaves the balance text unchanged and the package list is never
                        // requested.
                        double balance = object.optDouble("amount");
                        if (!Double.isNaN(balance)) {
                            // Puts the euro sign before the formatted amount.
                            tv_current_balance.setText("\u20ac"
                                    + StringUtils.processAmountFormat(balance));
                            doGetMyPackage();
                        }
                    } else {
                        // A reply that JSONHelper cannot turn into an object is only logged, and
                        // the user sees no tip.
                        Log.e("WelcomeActiviatedSuccess", "JSON format parse error,body:" + responseBody);
                    }
                }
            }
        });
    }

    private void doGetMyPackage() {
        RequestHelper.getMyPackageList(new HttpClientUtil.BaseTextHttpResponseHandler() {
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
                if (!UApplication.isNoLoginStatus(getApplication(), responseBody, true)) {
                    // setData handles its own parse errors.
                    setData(responseBody);
                }
            }

            @Override
            public void doFailureCallback(int statusCode, Header[] headers, String responseBody,
                                          Throwable error) {
                super.doFailureCallback(statusCode, headers, responseBody, error);
                ToastUtil.showFailureTips(BindDeviceSuccess.this, getString(R.string.connection_failed));
            }
        });
    }

    private void setData(String packageList) {
        try {
            // If toObject returns null, the NullPointerException on the next line falls into the
            // same catch as a missing key, a missing ramainingTraffic or a non-numeric value.
            JSONObject jo = JSONHelper.toObject(packageList);
            // Key "2" holds packages in use and key "1" holds subscribed, unused ones;
            // getJSONArray throws if either key is absent, so both must be present.
            JSONArray jaInUsePak = jo.getJSONArray("2");
            JSONArray jaSubscribedPak = jo.getJSONArray("1");

            // Running sum of ramainingTraffic over both lists; each entry's value arrives as a
            // string and is parsed with Double.valueOf.
            double traffic = 0;

            // 2代表使用中的套餐
            if (jaInUsePak.length() > 0) {
                for (int i = 0; i < jaInUsePak.length(); i++) {
                    traffic = traffic
                            + Double.valueOf(jaInUsePak.getJSONObject(i).getString("ramainingTraffic"));
                }
            }
            // 1代表未使用的套餐
            if (jaSubscribedPak.length() > 0) {
                for (int n = 0; n < jaSubscribedPak.length(); n++) {
                    traffic = traffic
                            + Double.valueOf(jaSubscribedPak.getJSONObject(n).getString("ramainingTraffic"));
                }
            }
            // Example: in-use "100.5" plus subscribed "200" and "50" gives 350.5, which is passed
            // to formatVolume as "350.5" and shown with an MB suffix.
            tv_available_volume.setText(StringUtils.formatVolume(String.valueOf(traffic))
                    + "MB");
        } catch (Exception e) {
            // Any failure shows one unknown-content tip and leaves the volume text as it was.
            ToastUtil.showFailureTips(this, getString(R.string.return_content_unknown));
            e.printStackTrace();
        }
    }

    @Override
    protected void findViews() {
        tv_current_balance = (TextView) find(R.id.tv_current_balance);
        tv_available_volume = (TextView) find(R.id.tv_available_volume);
        btn_back = (View) find(R.id.btn_back);
        // Hiding the header back button, together with onKeyDown, keeps the user from backing out
        // of the success page.
        btn_back.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setListener() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses are consumed and ignored, and all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 不做操作
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
