/*
 * Signs a user in either by mobile number with a country code or by email, showing one of two
 * input panels at a time. onViewCreated loads the country list and a loading dialog, then initData
 * restores the last tab, saved accounts, passwords and the remember flag from SharedPreferences
 * and picks a country code; an EXTRA_TAB in the intent then overrides the tab. The login button
 * validates only the active panel, then either hands the credentials to MyDevicePage for
 * device-login sources or sends them through RequestHelper.login, whose response code decides what
 * is stored, shown or requested next. The tab is saved on every switch and re-read on each
 * onResume.
 */
package com.lanrotor.glocalme.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseFragment;
import com.lanrotor.glocalme.BaseFragmentActivity;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.activity.common.CountryListPage;
import com.lanrotor.glocalme.activity.forgetpwd.ForgetPasswordPage;
import com.lanrotor.glocalme.activity.mydevice.MyDevicePage;
import com.lanrotor.glocalme.activity.register.EmailActivatePage;
import com.lanrotor.glocalme.activity.register.RegisterPage;
import com.lanrotor.glocalme.adapter.AccountHistoryListAdapter;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.CountryRateItem;
import com.lanrotor.glocalme.util.CountryUtils;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.Prefs;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.glocalme.util.TelephonyManagerUtil;
import com.lanrotor.glocalme.util.ToastUtil;

import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.annotations.RegExp;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;

public class LoginFragment extends BaseFragment implements AccountHistoryListAdapter.ItemEvent,
View.OnClickListener {

    private static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Values of the EXTRA_FROM intent extra; either one makes dealLogin forward the credentials to
     * MyDevicePage instead of calling the login service, and LoginPage shows the device-login
     * title for them.
     */
    public static final String FROM_DEVICE_LOGIN_HOME = "from_device_login_home";
    public static final String FROM_DEVICE_LOGIN_SCAN = "from_device_login_scan";

    public static final String EXTRA_FROM = "extra_from";

    /**
     * Request code for CountryListPage; onActivityResult reads the chosen country from any
     * RESULT_OK result without checking this code.
     */
    private static final int REQUEST_GET_COUNTRY_CODE = 1;


    /**
     * Optional intent extra holding TAB_MOBILE or TAB_EMAIL; any other value is ignored in
     * onViewCreated and the stored tab stays.
     */
    public static final String EXTRA_TAB = "extra_tab";
    public static final int TAB_MOBILE = 0;
    public static final int TAB_EMAIL = 1;
    /**
     * Sentinel for curTab that matches neither real tab, so the next switchTab call never returns
     * early and always redraws both panels.
     */
    private static final int TAB_INVALD = -1;

    /**
     * Read from the host activity's intent in onViewCreated; null when the extra is absent, which
     * leads dealLogin to the normal app login.
     */
    private String mRequestSource;


    /**
     * The order values rank the checks run by validateForm; dealLogin passes the inactive panel's
     * account and password fields as ignored so their empty values do not fail validation.
     */
    @NotEmpty(messageId = R.string.please_input_phone, order = 1)
    EditText et_mobile_no;

    // 在邮箱校验中排除特殊字符~
    @NotEmpty(messageId = R.string.please_input_your_email_address, order = 1)
    @RegExp(value = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9]"
            + "[a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+",
            messageId = R.string.please_input_a_correct_email, order = 2)
    EditText et_email;

    @NotEmpty(messageId = R.string.please_input_a_password, order = 2)
    EditText et_password;

    @NotEmpty(messageId = R.string.please_input_a_password, order = 3)
    EditText et_email_password;

    View layout_content_mobile, layout_content_email;

    TextView tv_country_region, tv_country_no, tv_switch_tab;
    private Button btn_login, btn_reg;
    CheckBox cbox_save_password;

    /**
     * Country entries from CountryUtils; setDefaultCountryCode matches against each entry's
     * getCodeRates() and getIso2() values.
     */
    private ArrayList<CountryRateItem> list;

    /**
     * Holds TAB_MOBILE, TAB_EMAIL or TAB_INVALD; it starts at 0, which equals TAB_MOBILE, until
     * refreshTabFromStorage resets it.
     */
    private int curTab;

    private TextView tv_forget_password, tv_tab_email, tv_tab_mobile;
    private Dialog mLoadingDialog;

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        return view;
    }

    @Override
    protected void findViews(final View root) {
        tv_switch_tab = (TextView) find(root, R.id.tv_switch_tab);
        tv_tab_email = (TextView) find(root, R.id.tv_tab_email);
        tv_tab_mobile = (TextView) find(root, R.id.tv_tab_mobile);

        layout_content_mobile = find(root, R.id.layout_content_mobile);
        layout_content_email = find(root, R.id.layout_content_email);

        tv_country_region = (TextView) find(root, R.id.tv_country_region);
        tv_country_no = (TextView) find(root, R.id.tv_country_no);
        et_email = (EditText) find(root, R.id.et_email);
        et_mobile_no = (EditText) find(root, R.id.et_mobile_no);
        et_email_password = (EditText) find(root, R.id.et_email_password);
        et_password = (EditText) find(R.id.et_password);

        cbox_save_password = (CheckBox) find(root, R.id.cbox_save_password);
        btn_login = (Button) find(root, R.id.btn_login);
        tv_forget_password = (TextView) find(root, R.id.tv_forget_password);
        btn_reg = (Button) find(R.id.btn_register);
    }

    @Override
    protected void setListener(final View root) {
        tv_switch_tab.setOnClickListener(this);
        tv_country_region.setOnClickListener(this);
        tv_tab_email.setOnClickListener(this);
        tv_tab_mobile.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        btn_reg.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be read before the login button can be pressed, since dealLogin branches on it.
        mRequestSource = getActivity().getIntent().getStringExtra(EXTRA_FROM);

        // Loaded before initData because setDefaultCountryCode iterates this list.
        list = CountryUtils.getCountryCodeList(getActivity());

        mLoadingDialog = DialogUtil.createLoadingViewDialog(getActivity());

        initData();

        // Runs after initData, so an intent tab overrides the stored one; switchTab also saves it,
        // so the later onResume reload restores the same tab instead of undoing it.
        int tabId = getActivity().getIntent().getIntExtra(EXTRA_TAB, TAB_INVALD);

        if (TAB_EMAIL == tabId || tabId == TAB_MOBILE) {
            switchTab(tabId);
        }
    }

    /**
     * 从持久存储中读取TAB ID更新显示
     */
    private void refreshTabFromStorage() {

        // invalid when it refresh storage data
        curTab = TAB_INVALD;

        // Default when nothing is stored: Chinese-language devices start on the mobile tab, others
        // on email; for example a default language "en" gives TAB_EMAIL (1).
        int defaultTab = TAB_MOBILE;
        String lang = Locale.getDefault().getLanguage();
        if (!"zh".equals(lang)) {

            defaultTab = TAB_EMAIL;
        }
        // "login_current_tab" is written by switchTab, so this returns the tab the user last
        // showed.
        int lastTab = SharedPreferencesUtils.getInt(getActivity(),
                "login_current_tab", defaultTab);

        switchTab(lastTab);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Called on every resume as well as from initData, re-applying the stored tab and the
        // activity title each time.
        refreshTabFromStorage();
    }


    private void initData() {

        // 显示用户数据
        refreshTabFromStorage();
        // The mobile and email panels keep separate saved accounts and passwords, each restored
        // into its own field whichever tab is shown.
        String account_moblie = SharedPreferencesUtils.getString(getActivity(),
                "account_moblie");
        String password_moblie = SharedPreferencesUtils.getString(getActivity(),
                "password_moblie");
        String account = SharedPreferencesUtils.getString(getActivity(),
                "account");
        String password = SharedPreferencesUtils.getString(getActivity(),
                "password");

        et_mobile_no.setText(account_moblie);
        et_password.setText(password_moblie);
        et_email.setText(account);
        et_email_password.setText(password);
        // Restores the checkbox from the flag doAppLogin saved after the last successful login.
        cbox_save_password.setChecked(SharedPreferencesUtils.getBoolean(getActivity(), "ISRemember"));

        // 国码
        setDefaultCountryCode();

    }

    /**
     * Chooses the country shown beside the mobile field in priority order: a stored
     * "country_code_moblie" from an earlier mobile login, else the user or default locale when the
     * SIM country or line number is missing, else the SIM country; when nothing matches, both
     * labels are set to empty text.
     */
    private void setDefaultCountryCode() {

        String defaultCountryNo = "";
        String defaultCountryRegion = "";

        Activity context = getActivity();

        String phoneIso2 = TelephonyManagerUtil.getSimCountryIso(context);
        String phoneNumber = TelephonyManagerUtil.getLine1Number(context);
        String countryCode = SharedPreferencesUtils.getString(context,
                "country_code_moblie");
        // With a stored code, the loop does not stop at the first hit, so the last entry whose
        // getCodeRates() equals it wins; for example a stored "44" yields "+44" and that entry's
        // country name.
        if (countryCode != null) {
            for (int i = 0; i < list.size(); i++) {

                if (countryCode.equals(list.get(i).getCodeRates())) {
                    defaultCountryNo = "+" + list.get(i).getCodeRates();
                    defaultCountryRegion = list.get(i).getCountries();
                }
            }
        } else if (phoneIso2 == null || phoneNumber == null) {

            Locale locale = Prefs.getUserLocale(context);

            if (locale == null) {

                locale = Locale.getDefault();
            }

            // Country is upper-cased before comparing with getIso2(); only the first matching
            // entry is used here because of the break.
            String iso2 = locale.getCountry().toUpperCase();
            // TW 映射为 HK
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
                // The SIM country ISO is upper-cased before matching, and as in the stored-code
                // branch the last match wins.
                if (phoneIso2.toUpperCase().equals(list.get(i).getIso2())) {

                    defaultCountryNo = "+" + list.get(i).getCodeRates();
                    defaultCountryRegion = list.get(i).getCountries();
                }
            }
        }

        // The "+" prefix added here is stripped again by dealLogin before the code is sent.
        tv_country_no.setText(defaultCountryNo);
        tv_country_region.setText(defaultCountryRegion);
    }

    /**
     * 切换TAB显示
     * @param tab
     */
    private void switchTab(int tab) {

        // Skips redundant work when the tab is unchanged, which is why refreshTabFromStorage first
        // sets curTab to TAB_INVALD.
        if (curTab == tab) {
            return;
        }

        curTab = tab;

        // Only TAB_EMAIL and TAB_MOBILE change the views; any other stored value leaves the panels
        // as they were but is still saved below.
        if (curTab == TAB_EMAIL) {

            tv_tab_email.setSelected(true);
            tv_tab_mobile.setSelected(false);
            layout_content_email.setVisibility(View.VISIBLE);
            layout_content_mobile.setVisibility(View.GONE);
            // The switch link names the other tab; onClick compares this text to decide which tab
            // to open next.
            tv_switch_tab.setText(R.string.login_tab_mobile);
        } else if (curTab == TAB_MOBILE) {

            tv_tab_email.setSelected(false);
            tv_tab_mobile.setSelected(true);
            layout_content_email.setVisibility(View.GONE);
            layout_content_mobile.setVisibility(View.VISIBLE);
            tv_switch_tab.setText(R.string.login_tab_email);
        }

        Context context = getActivity();
        // The title is set only when hosted by a BaseFragmentActivity such as LoginPage.
        if (context instanceof BaseFragmentActivity) {

            BaseFragmentActivity activity = (BaseFragmentActivity) context;

            if (TAB_EMAIL == curTab) {
                activity.setCustomTitle(R.string.login_tab_email);
            } else if (TAB_MOBILE == curTab) {
                activity.setCustomTitle(R.string.login_tab_mobile);
            }
        }

        // 持久化保存 current_tab
        SharedPreferencesUtils.putInt(getActivity(), "login_current_tab",
                curTab);
    }


    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

        case R.id.tv_tab_mobile:

            switchTab(TAB_MOBILE);
            break;

        case R.id.tv_tab_email:

            switchTab(TAB_EMAIL);
            break;

        // Opens the country picker; its result is applied in onActivityResult.
        case R.id.tv_country_region:

            Intent it = new Intent(getActivity(), CountryListPage.class);
            startActivityForResult(it, REQUEST_GET_COUNTRY_CODE);
            break;
        case R.id.btn_login:

            dealLogin();
            break;

        case R.id.btn_register:

            startActivity(new Intent(v.getContext(), RegisterPage.class));
            break;

        case R.id.tv_forget_password:
            Intent intent = new Intent(getActivity(), ForgetPasswordPage.class);
            // Passes the current tab (0 for mobile, 1 for email) so the password-reset page knows
            // which account type to use.
            intent.putExtra("from_type", curTab);
            startActivity(intent);
            break;
        case R.id.tv_switch_tab:

            // The target tab comes from the link's displayed text: if it reads the mobile label
            // the mobile tab opens, otherwise email.
            if (v instanceof TextView) {

                TextView tv = (TextView) v;

                if (tv != null) {
                    if (getString(R.string.login_tab_mobile).equals(
                            tv.getText().toString())) {

                        switchTab(TAB_MOBILE);
                    } else {
                        switchTab(TAB_EMAIL);
                    }
                }
            }
            break;
        }
    }

    public void onFocusChange(final View v, final boolean hasFocus) {
        switch (v.getId()) {
        }
    }


    @Override
    public void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Name and code are applied independently, each only when the picker returned it; the
            // code is stored with a "+" prefix to match setDefaultCountryCode.
            if (data.getStringExtra("EXTRA_COUNTRY_NAME") != null) {
                String country_region = data.getStringExtra("EXTRA_COUNTRY_NAME");
                tv_country_region.setText(country_region);
            }
            if (data.getStringExtra("EXTRA_COUNTRY_CODE") != null) {
                String countryNo = data.getStringExtra("EXTRA_COUNTRY_CODE");
                tv_country_no.setText("+" + countryNo);
            }
        }
    }

    @Override
    public void onDelete(final int position, final int status) {
        Log.d(TAG, position + "-" + status);
    }

    /**
     * Builds every login value from curTab: mobile uses the number field, its password field, the
     * country code and type "call"; email uses the email field, its password field, a null country
     * code and type "mail".
     */
    private void dealLogin() {

        final String password;
        if (curTab == TAB_MOBILE) {
            password = et_password.getText().toString();
        } else {
            password = et_email_password.getText().toString();
        }

        final String countryCode;
        if (curTab == TAB_MOBILE) {
            // Removes every "+" from the label, so "+86" becomes "86", the form the service and
            // the stored "country_code_moblie" use.
            countryCode = tv_country_no.getText().toString()
                    .replaceAll("\\+", "");
        } else {
            countryCode = null;
        }

        final String account;
        if (curTab == TAB_MOBILE) {
            account = et_mobile_no.getText().toString();
        } else {
            account = et_email.getText().toString();
        }

        final String type;
        if (curTab == TAB_MOBILE) {
            type = "call";
        } else {
            type = "mail";
        }

        View ignoreView;
        if (curTab == TAB_MOBILE) {
            ignoreView = et_email;
        } else {
            ignoreView = et_mobile_no;
        }

        View ignoreView2;
        if (curTab == TAB_MOBILE) {
            ignoreView2 = et_email_password;
        } else {
            ignoreView2 = et_password;
        }
        // Validation skips the two fields of the hidden panel, so only the active account and
        // password are checked; nothing runs when it fails.
        boolean isValid = validateForm(getActivity(), ignoreView.getId(),
                ignoreView2.getId());
        if (isValid) {

            // 来自扫码和设备登陆时,不执行app登陆
            if (FROM_DEVICE_LOGIN_SCAN.equals(mRequestSource)
                    || FROM_DEVICE_LOGIN_HOME.equals(mRequestSource)) {

                String accountName = account;
                if (curTab == TAB_MOBILE) {
                    // For device login the mobile account is the country code followed by the
                    // number, for example "86" and "1234567" give "861234567"; the bare number
                    // still goes in "account2".
                    accountName = countryCode + account;
                }

                Class<?> target = MyDevicePage.class;
                Activity activity = getActivity();

                if (activity != null) {
                    Intent data = new Intent(activity, target);
                    data.putExtra("type", type);
                    data.putExtra("countryCode", countryCode);
                    data.putExtra("account2", account);
                    data.putExtra("account", accountName);
                    data.putExtra("password", password);
                    data.putExtra("save_password", cbox_save_password.isChecked());
                    activity.startActivity(data);
                    // Finishes the login screen so back navigation from MyDevicePage does not
                    // return here.
                    activity.finish();
                }

            } else {
                doAppLogin(password, countryCode, account, type);
            }
        }
    }

    /**
     * Sends the credentials and handles the plain-text reply; the loading dialog is shown on start
     * and hidden on finish, with null checks because onDestroy may already have cleared it.
     */
    private void doAppLogin(final String password, final String countryCode, 
            final String account, final String type) {

        RequestHelper.login(account, password, type, countryCode,
                new HttpClientUtil.BaseTextHttpResponseHandler() {

                    @Override
                    public void onStart() {

                        super.onStart();
                        if(mLoadingDialog!=null){
                            mLoadingDialog.show();
                        }
                    }
                    @Override
                    public void onFinish() {

                        super.onFinish();
                        if(mLoadingDialog!=null){
                            mLoadingDialog.hide();
                        }
                    }
                    @Override
                    public void doSuccessCallback(final Header[] headers, final String responseBody) {

                        // The request completes asynchronously, so the fragment may be detached by
                        // then; a null activity skips all handling.
                        Activity activity = getActivity();
                        if (activity != null) {

                            if ("h_successful".equals(responseBody)) {
                                // 首次登录时隐藏省流量提示
                                boolean hasLoggedInBefore = SharedPreferencesUtils.contains(
                                        activity, "islogin");
                                if (hasLoggedInBefore == false) {
                                    SharedPreferencesUtils.putBoolean(activity,
                                            "HIDE_SAVE_TRAFFIC_TIPS",
                                            true);
                                }
                                /*
                                 * 登陆成功则 保存帐号密码
                                 */
                                if ("call".equals(type)) {
                                    // Only the fields of the tab used are updated; the password is
                                    // stored when the box is checked and cleared to empty text
                                    // otherwise, which initData later restores into the field.
                                    SharedPreferencesUtils.putString(
                                            activity,
                                            "account_moblie", account);
                                    SharedPreferencesUtils.putString(
                                            activity,
                                            "country_code_moblie",
                                            countryCode);
                                    SharedPreferencesUtils.putBoolean(activity,
                                            "is_login_from_moblie",
                                            true);
                                    if (cbox_save_password.isChecked()) {
                                        SharedPreferencesUtils.putString(
                                                activity,
                                                "password_moblie",
                                                password);
                                    } else {
                                        SharedPreferencesUtils.putString(
                                                activity,
                                                "password_moblie", "");
                                    }
                                } else if ("mail".equals(type)) {
                                    SharedPreferencesUtils.putString(
                                            activity, "account",
                                            account);
                                    SharedPreferencesUtils.putBoolean(activity,
                                            "is_login_from_moblie",
                                            false);
                                    if (cbox_save_password.isChecked()) {
                                        SharedPreferencesUtils.putString(
                                                activity,
                                                "password", password);
                                    } else {
                                        SharedPreferencesUtils.putString(
                                                activity,
                                                "password", "");
                                    }
                                }

                                SharedPreferencesUtils.putBoolean(activity,
                                        "islogin", true);

                                String cookies = null;
                                if (headers != null) {

                                    // Each Set-Cookie header overwrites "COOKIES_STRING", so with
                                    // several such headers only the last value is kept.
                                    for (Header h : headers) {

                                        if (h.getName().equals("Set-Cookie")) {
                                            cookies = h.getValue();
                                            SharedPreferencesUtils.putString(
                                                    activity,
                                                    "COOKIES_STRING",
                                                    cookies);
                                        }
                                    }
                                }

                                SharedPreferencesUtils.putString(activity,
                                        "LOGIN_TIME", String.valueOf(System
                                                .currentTimeMillis()));

                                // Saves the checkbox state, restored by initData on the next
                                // visit.
                                if (cbox_save_password.isChecked()) {
                                    SharedPreferencesUtils.putBoolean(activity,
                                            "ISRemember", true);
                                } else {
                                    SharedPreferencesUtils.putBoolean(activity,
                                            "ISRemember", false);
                                }

                                // 登陆成功 则清理缓存的数据
                                UApplication.clear();
                                getActivity().finish();
                            } else if ("CA0001".equals(responseBody)) {

                                ToastUtil.showFailureTips(activity, getString(R.string.the_user_not_exist));
                            }
                            else if ("CA0008".equals(responseBody)){
                                ToastUtil.showFailureTips(activity, getString(R.string.the_user_is_suspended));
                            }
                            else if ("CA0002".equals(responseBody)) {

                                ToastUtil.showFailureTips(activity, getString(R.string.incorrect_username_or_password));
                            }
                            else if ("CA0012".equals(responseBody)){
                                DialogUtil.createTextQADialog(
                                        activity,
                                        R.string.accountnot_not_activated,
                                        null, null,
                                        new DialogUtil.OnClickYesListener() {

                                            @Override
                                            public void onClickYes() {

                                                doSendActivationMail();
                                            }
                                        });
                            }
                            else {
                                ToastUtil.showFailureTips(activity, getString(R.string.return_content_unknown));
                            }
                        }
                    }

                    @Override
                    public void doFailureCallback(final int statusCode, final Header[] headers,
                            final String responseBody, final Throwable e) {
                        // Network or HTTP failures show a generic connection-failed toast once the
                        // base handler has run.
                        super.doFailureCallback(statusCode, headers,
                                responseBody, e);
                        Activity activity = getActivity();
                        if (activity != null) {
                            ToastUtil.showFailureTips(activity, getString(R.string.connection_failed));
                        }
                    }
                });
    }

    /**
     * Reads the email and its password when the dialog is confirmed, not when login was pressed,
     * and passes both on to EmailActivatePage after the mail is sent.
     */
    private void doSendActivationMail() {

        final String send_email_pwd = et_email_password.getText().toString();
        final String send_email = et_email.getText().toString();

        RequestHelper.sendActivationMail(send_email,
                new HttpClientUtil.BaseTextHttpResponseHandler() {

                    @Override
                    public void onStart() {

                        super.onStart();
                        if(mLoadingDialog!=null){
                            mLoadingDialog.show();
                        }
                    }
                    @Override
                    public void onFinish() {

                        super.onFinish();
                        if(mLoadingDialog!=null){
                            mLoadingDialog.hide();
                        }
                    }

                    @Override
                    public void doSuccessCallback(final Header[] headers,
                            final String responseBody) {
                        // Stops if the fragment was detached while the request ran.
                        if (getActivity() == null) {
                            return;
                        }
                        if ("h_successful".equals(responseBody)) {
                            ToastUtil.showSuccessTips(getActivity(), getString(R.string.resent_email_tip));

                            // 重发成功后，除了toast给提示，直接跳转到激活界面
                            Intent i = new Intent(getActivity(), EmailActivatePage.class);
                            i.putExtra("send_email", send_email);
                            i.putExtra("send_email_pwd", send_email_pwd);
                            i.putExtra("gotoemail_tip",
                                    getString(R.string.email_activate_activity_line_1_2));
                            // Starts the activation page, clears application state and finishes
                            // this screen, the same clean-up as a successful login.
                            startActivity(i);
                            UApplication.clear();
                            getActivity().finish();
                        } else {
                            ToastUtil.showFailureTips(getActivity(), getString(R.string.send_email_failure));
                        }
                    }

                    @Override
                    public void doFailureCallback(final int statusCode,
                            final Header[] headers, final String responseBody,
                            final Throwable e) {

                        super.doFailureCallback(statusCode, headers,
                                responseBody, e);
                        Activity activity = getActivity();
                        if (activity != null) {
                            ToastUtil.showFailureTips(activity, getString(R.string.connection_failed));
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Dismisses rather than hides the dialog and nulls the field, so callbacks arriving later
        // see null and skip showing or hiding it.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

}
