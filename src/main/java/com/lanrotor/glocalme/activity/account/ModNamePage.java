/*
 * Lets the user edit a first and last name that arrive as intent extras, and hands the edited pair
 * back to the caller as the activity result. When the device language is "zh" (Chinese), the two
 * boxes are filled in swapped order, and the values are swapped back when the result is built, so
 * the caller always gets each name under its matching key. onCreate sets the layout first and then
 * runs init, which fills the boxes. The OK button validates both boxes before it returns anything.
 */
package com.lanrotor.glocalme.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.util.ToastUtil;

import java.util.Locale;

public class ModNamePage extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The same two keys carry the names in and the result back out, so the caller reads the result
	 * with these constants.
	 */
	public static final String EXTRA_FIRST_NAME = "EXTRA_FIRST_NAME";
	public static final String EXTRA_LAST_NAME = "EXTRA_LAST_NAME";
	
	private String firstName;
	private String lastName;
	
	private EditText et_first_name;
	private EditText et_last_name;
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseSetContentViewAndTitle(R.layout.activity_mod_name, R.string.mod_username_title);
		
		init();
	}

	@Override
	protected void findViews() {
		et_first_name = (EditText) find(R.id.et_first_name);
		et_last_name = (EditText) find(R.id.et_last_name);
		btn_ok = (Button) find(R.id.btn_ok);
	}

	@Override
	protected void setListener() {
		btn_ok.setOnClickListener(this);
	}
	
	protected void init() {
		firstName = getIntent().getStringExtra(EXTRA_FIRST_NAME);
		lastName = getIntent().getStringExtra(EXTRA_LAST_NAME);
		String lang = Locale.getDefault().getLanguage();
		// Chinese order puts the family name first: with firstName "Ming" and lastName "Li", the
		// first box shows "Li" and the second shows "Ming".
		if("zh".equals(lang)) {
			et_first_name.setText(lastName);
			et_last_name.setText(firstName);
		} else {
			et_first_name.setText(firstName);
			et_last_name.setText(lastName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			String firstName = et_first_name.getText().toString();
			String lastName = et_last_name.getText().toString();
			// Both boxes must be non-empty, and the first box is checked first, so only one tip
			// appears per tap.
			if(TextUtils.isEmpty(firstName)) {
				ToastUtil.showFailureTips(this, getString(R.string.please_input_first_name));
				return;
			}
			if(TextUtils.isEmpty(lastName)) {
				ToastUtil.showFailureTips(this, getString(R.string.please_input_last_name));
				return;
			}
			Intent intent = new Intent();
			String lang = Locale.getDefault().getLanguage();
			// This reverses the swap made in init: under "zh" the first box holds the last name,
			// so it goes back under EXTRA_LAST_NAME.
			if("zh".equals(lang)) {
				intent.putExtra(EXTRA_FIRST_NAME, lastName);
				intent.putExtra(EXTRA_LAST_NAME, firstName);
			} else {
				intent.putExtra(EXTRA_FIRST_NAME, firstName);
				intent.putExtra(EXTRA_LAST_NAME, lastName);
			}
			// RESULT_OK is set only after both checks pass; leaving by the back button keeps the
			// default cancelled result, which the caller ignores.
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
