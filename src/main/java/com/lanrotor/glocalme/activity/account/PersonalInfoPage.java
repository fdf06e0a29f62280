/*
 * Shows the signed-in user's profile and lets the user change the name, the secondary contact
 * (phone or email), and the passport. It also opens the password page and handles logout. The
 * profile is fetched from the server, parsed into curInfoBean, and drawn by initViews. Each edit
 * opens another page for a result. onActivityResult applies the change to a copy of curInfoBean
 * and sends an update only when the value differs. After the server answers "h_successful", the
 * changed fields are copied into curInfoBean and the views are redrawn. The registration type
 * comes from a stored login flag, not from the server reply. It decides whether mobile or email is
 * shown as the account and which one is editable.
 */
package com.lanrotor.glocalme.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.activity.common.DataInputPage;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.InformationBean;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.glocalme.util.StringUtils;
import com.lanrotor.glocalme.util.ToastUtil;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoPage extends BaseActivity implements View.OnClickListener {
	
	/**
	 * These codes tell onActivityResult which page returned; REQUEST_CODE_NUMBER covers both the
	 * phone and the email edit, and the returned item type tells them apart.
	 */
	private static final int REQUEST_CODE_NUMBER = 1;
	private static final int REQUEST_CODE_PASSPORT = 2;
	private static final int REQUEST_CODE_NAME = 3;
	
	/**
	 * This is the last profile loaded or confirmed by the server. It is null before a load
	 * succeeds and after a parse error, and every click and redraw checks for that.
	 */
	private InformationBean curInfoBean;
	
	private TextView tv_name;
	private TextView tv_account_name;
	private TextView tv_account;
	private ViewGroup layout_username;
	private TextView tv_username;
	private ViewGroup layout_password;
	private ViewGroup layout_number;
	private TextView tv_number_name;
	private TextView tv_number;
	private ViewGroup layout_passport;
	private TextView tv_passport;
	private Button btn_logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseSetContentViewAndTitle(R.layout.activity_personal_info, R.string.title_personal_info);
		
		init();
	}

	@Override
	protected void findViews() {
		tv_name = (TextView) find(R.id.tv_name);
		tv_account_name = (TextView) find(R.id.tv_account_name);
		tv_account = (TextView) find(R.id.tv_account);
		layout_username = (ViewGroup) find(R.id.layout_username);
		tv_username = (TextView) find(R.id.tv_username);
		layout_password = (ViewGroup) find(R.id.layout_password);
		layout_number = (ViewGroup) find(R.id.layout_number);
		tv_number_name = (TextView) find(R.id.tv_number_name);
		tv_number = (TextView) find(R.id.tv_number);
		layout_passport = (ViewGroup) find(R.id.layout_passport);
		tv_passport = (TextView) find(R.id.tv_passport);
		btn_logout = (Button) find(R.id.btn_logout);
	}

	@Override
	protected void setListener() {
		layout_password.setOnClickListener(this);
		layout_number.setOnClickListener(this);
		layout_username.setOnClickListener(this);
		layout_passport.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
	}
	
	protected void init() {
		// The dialog is created before the load starts so the handler's onStart can show it.
		mLoadingDialog = DialogUtil.createLoadingViewDialog(this);
		doLoadPersionInfo();
	}
	
	private void initViews() {
		if(curInfoBean != null) {
			String lang = Locale.getDefault().getLanguage();
			// Outside Chinese, the name reads first then last, e.g. "Ming Li"; under "zh" it reads
			// "Li Ming".
			if(!"zh".equals(lang)) {
				tv_name.setText(curInfoBean.getFirstName() + " " + curInfoBean.getLastName());
				tv_username.setText(curInfoBean.getFirstName() + " " + curInfoBean.getLastName());
			} else {
				tv_name.setText(curInfoBean.getLastName() + " " + curInfoBean.getFirstName());
				tv_username.setText(curInfoBean.getLastName() + " " + curInfoBean.getFirstName());
			}
			tv_passport.setText(curInfoBean.getPassport());
			String type = curInfoBean.getRegisttype();
			// With "call", the mobile number is the fixed account and the email is the editable
			// second row; any other type reverses the two.
			if("call".equals(type)) {
				tv_account_name.setText(R.string.tab_mobile);
				tv_account.setText(curInfoBean.getCountryCodeAndPhone());
				tv_number_name.setText(R.string.tab_email);
				tv_number.setText(curInfoBean.getEmail());
			} else {
				tv_account_name.setText(R.string.tab_email);
				tv_account.setText(curInfoBean.getEmail());
				tv_number_name.setText(R.string.tab_mobile);
				tv_number.setText(curInfoBean.getCountryCodeAndPhone());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every click, logout included, is ignored until a profile has loaded.
		if(curInfoBean != null) {
			switch (v.getId()) {
			case R.id.layout_username:
				Intent intent = new Intent(PersonalInfoPage.this, ModNamePage.class);
				intent.putExtra(ModNamePage.EXTRA_FIRST_NAME, curInfoBean.getFirstName());
				intent.putExtra(ModNamePage.EXTRA_LAST_NAME, curInfoBean.getLastName());
				startActivityForResult(intent, REQUEST_CODE_NAME);
				break;
			case R.id.layout_password:
				String type = curInfoBean.getRegisttype();
				intent = new Intent(this, ModPasswordPage.class);
				// Type 0 is sent for "mail" and 1 for anything else, and ModPasswordPage uses that
				// to pick which stored password key to overwrite.
				intent.putExtra(ModPasswordPage.EXTRA_TYPE, "mail".equals(type)?0:1);
				startActivity(intent);
				break;
			case R.id.layout_number:
				type = curInfoBean.getRegisttype();
				String title = "mail".equals(type)?getString(R.string.tab_mobile):getString(R.string.tab_email);
				String hint = "mail".equals(type)?getString(R.string.please_input_phone):getString(R.string.please_input_your_email_address);
				if("mail".equals(type)) {
					// The regex strips any parenthesised part from the shown text before it is
					// used as the starting value; it is greedy, so "(44)12345" becomes "12345" and
					// "a(b)c(d)" becomes "a". The last argument is the item type: 1 for phone, 3
					// for email, and 2 for passport.
					requestUpdateContent(title, tv_number.getText().toString().replaceAll("\\(.*\\)", ""), hint, InputType.TYPE_CLASS_NUMBER, REQUEST_CODE_NUMBER, 1);
				} else {
					requestUpdateContent(title, tv_number.getText().toString().replaceAll("\\(.*\\)", ""), hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, REQUEST_CODE_NUMBER, 3);
				}
				break;
			case R.id.layout_passport:
				requestUpdateContent(getString(R.string.passport), tv_passport.getText().toString(), getString(R.string.please_input_passport), 
						InputType.TYPE_CLASS_TEXT, REQUEST_CODE_PASSPORT, 2);
				break;
			case R.id.btn_logout:
				// Logout runs only after the user confirms the question dialog.
				DialogUtil.createTextQADialog(PersonalInfoPage.this, R.string.confirm_logout, null, null, new DialogUtil.OnClickYesListener() {
					
					@Override
					public void onClickYes() {
						doLogout();
					}
				});
				break;
			default:
				break;
			}
		}
	}
	
	//获取用户资料
	private void doLoadPersionInfo() {
		RequestHelper.getPersionInfo(new HttpClientUtil.BaseTextHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				if(mLoadingDialog != null)
					mLoadingDialog.show();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				if(mLoadingDialog != null)
					mLoadingDialog.hide();
			}
			
			@Override
			public void doSuccessCallback(Header[] headers, String responseBody) {
				if(UApplication.isNoLoginStatus(getApplication(), responseBody, true)) {
					return;
				}
				try {
					// A fresh bean is assigned before parsing. If parsing fails it is set back to
					// null, so no half-filled profile is shown, and initViews then draws nothing.
					curInfoBean = new InformationBean();
					JSONObject jb = new JSONObject(responseBody);
					// optString returns an empty string for absent keys, so missing fields do not
					// throw; only a body that is not a JSON object reaches the catch block.
					String code = jb.optString("code");
					String firstName = StringUtils.filterNull(jb.optString("firstname"));
					String lastName = StringUtils.filterNull(jb.optString("lastname"));
					String phone = StringUtils.filterNull(jb.optString("callPhone"));
					String passport = StringUtils.filterNull(jb.optString("identification"));
					String streetAddress = StringUtils.filterNull(jb.optString("address"));
					String city = StringUtils.filterNull(jb.optString("homecity"));
					String zipCode = StringUtils.filterNull(jb.optString("zipcode"));
					String province = StringUtils.filterNull(jb.optString("province"));
					String country = StringUtils.filterNull(jb.optString("country"));
					String countryCode = StringUtils.filterNull(jb.optString("countryCode"));
					String email = StringUtils.filterNull(jb.optString("email"));
					String iso2 = StringUtils.filterNull(jb.optString("homecountry"));
					curInfoBean.setGender(StringUtils.filterNull(jb.optString("gender")));
					curInfoBean.setCode(code);
					curInfoBean.setFirstName(firstName);
					curInfoBean.setLastName(lastName);
					curInfoBean.setPhone(phone);
					curInfoBean.setPassport(passport);
					curInfoBean.setStreetAddress(streetAddress);
					curInfoBean.setCity(city);
					curInfoBean.setZipCode(zipCode);
					curInfoBean.setProvince(province);
					curInfoBean.setCountry(country);
					curInfoBean.setCountryCode(countryCode);
					curInfoBean.setIso2(iso2);
					curInfoBean.setEmail(email);
					// The registration type is taken from the stored login flag rather than from
					// the response.
					if(SharedPreferencesUtils.getBoolean(PersonalInfoPage.this, "is_login_from_moblie")) {
						curInfoBean.setRegisttype("call");
					} else {
						curInfoBean.setRegisttype("mail");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					curInfoBean = null;
					ToastUtil.showFailureTips(PersonalInfoPage.this, getString(R.string.return_content_unknown));
					// A failed load leaves the page in its error state; onRefresh loads the
					// profile again.
					showNetError(true);
				}
				initViews();
			}
			
			@Override
			public void doFailureCallback(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.doFailureCallback(statusCode, headers, responseBody, e);
				
				ToastUtil.showFailureTips(PersonalInfoPage.this, getString(R.string.connection_failed));
				showNetError(true);
			}
		});
	}
	
	/**
	 * This opens DataInputPage with the current value, a hint, and the input type. The country
	 * code is added only for a phone edit (type 1) while a profile is loaded, so that page can
	 * start from the current code.
	 */
	private void requestUpdateContent(String title, String oldContent, String hintContent, int inputType, int requestCode, int type) {
		Intent intent = new Intent(PersonalInfoPage.this, DataInputPage.class);
		intent.putExtra("extra_item_title", title);
		intent.putExtra("extra_item_content", oldContent);
		intent.putExtra("extra_hint_content", hintContent);
		intent.putExtra("extra_input_type", inputType);
		intent.putExtra("extra_item_type", type);
		if(1 == type && curInfoBean != null)
			intent.putExtra("extra_country_code", curInfoBean.getCountryCode());
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			
			switch (requestCode) {
			case REQUEST_CODE_NUMBER:
				// Edits go into a copy, so curInfoBean changes only once the server confirms the
				// update.
				InformationBean infoBean = curInfoBean.copy();
				String content = data.getStringExtra("extra_item_content");
				// The type comes back from DataInputPage; 1 means a phone edit, and any other
				// value, including the default 0, is treated as an email edit.
				int type = data.getIntExtra("extra_item_type", 0);
				if(type == 1) {
					infoBean.setPhone(content);
					infoBean.setCountryCode(data.getStringExtra("extra_country_code"));
					// If both the phone number and the country code are unchanged, nothing is
					// sent.
					if(infoBean.getPhone().equals(curInfoBean.getPhone()) && infoBean.getCountryCode().equals(curInfoBean.getCountryCode())) {
						return;
					}
					doUpdatePersonalInfo(1, infoBean);
				} else {
					infoBean.setEmail(content);
					if(!infoBean.getEmail().equals(curInfoBean.getEmail())) {
						doUpdatePersonalInfo(2, infoBean);
					}
				}
				break;
			case REQUEST_CODE_PASSPORT:
				infoBean = curInfoBean.copy();
				content = data.getStringExtra("extra_item_content");
				infoBean.setPassport(content);
				if(!infoBean.getPassport().equals(curInfoBean.getPassport())) {
					doUpdatePersonalInfo(3, infoBean);
				}
				break;
			case REQUEST_CODE_NAME:
				infoBean = curInfoBean.copy();
				String firstName = data.getStringExtra(ModNamePage.EXTRA_FIRST_NAME);
				String lastName = data.getStringExtra(ModNamePage.EXTRA_LAST_NAME);
				infoBean.setFirstName(firstName);
				infoBean.setLastName(lastName);
				// The name is sent when either part changed. The first argument (1 phone, 2 email,
				// 3 passport, 4 name) tells doUpdatePersonalInfo which fields to copy back on
				// success.
				if(!firstName.equals(curInfoBean.getFirstName()) || !lastName.equals(curInfoBean.getLastName())) {
					doUpdatePersonalInfo(4, infoBean);
				}
				break;
			default:
				break;
			}
			
		}
	}
	
	//修改用户资料
	private void doUpdatePersonalInfo(final int type, final InformationBean infoBean) {
		RequestHelper.updatePersionInfo(infoBean, new HttpClientUtil.BaseTextHttpResponseHandler() {
			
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
				if(UApplication.isNoLoginStatus(getApplication(), responseBody, true)) {
					return;
				}
				// The body is compared as an exact string: "h_successful" commits the change,
				// "h_failure" shows the update-failure tip, and anything else is treated as
				// unknown content.
				if("h_successful".equals(responseBody)) {
					if(type == 1) {
						curInfoBean.setPhone(infoBean.getPhone());
						curInfoBean.setCountryCode(infoBean.getCountryCode());
					} else if (type == 2) {
						curInfoBean.setEmail(infoBean.getEmail());
					} else if (type == 3) {
						curInfoBean.setPassport(infoBean.getPassport());
					} else if (type == 4) {
						curInfoBean.setFirstName(infoBean.getFirstName());
						curInfoBean.setLastName(infoBean.getLastName());
					}
					initViews();
				} else if("h_failure".equals(responseBody)) {
					ToastUtil.showFailureTips(PersonalInfoPage.this, getString(R.string.update_failure));
				} else {
					ToastUtil.showFailureTips(PersonalInfoPage.this, getString(R.string.return_content_unknown));
				}
			}
			
			@Override
			public void doFailureCallback(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.doFailureCallback(statusCode, headers, responseBody, e);
				
				ToastUtil.showFailureTips(PersonalInfoPage.this, getString(R.string.connection_failed));
			}
		});
	}
	
	private void doLogout() {
		// The cookie string and login flag are cleared before the server call, so the local logout
		// holds whatever the request returns.
		SharedPreferencesUtils.putString(this, "COOKIES_STRING", "");
		SharedPreferencesUtils.putBoolean(this, "islogin", false);
		final Set<String> setList = new HashSet<String>();
		// The push alias and tags are reset by passing an empty alias and an empty set; the result
		// is only logged.
		JPushInterface.setAliasAndTags(this, "", setList, 
				new TagAliasCallback() {
					@Override
					public void gotResult(int responseCode, String alias, Set<String> tags) {
						Log.d("setAliasAndTags_delelet", responseCode+"/"+alias+"/"+tags);
					}
		});
		RequestHelper.logout(new HttpClientUtil.BaseTextHttpResponseHandler() {
			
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
				SharedPreferencesUtils.getBoolean(PersonalInfoPage.this, "islogin");
				
				// The page closes only when the logout request succeeds; on failure it stays open,
				// with the local login state already cleared.
				finish();
			}
			
			@Override
			public void doFailureCallback(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.doFailureCallback(statusCode, headers, responseBody, e);
			}
		});
	}
	
	@Override
	protected void onRefresh() {
		super.onRefresh();

		// A refresh simply repeats the full profile load.
		doLoadPersionInfo();
	}

}
