/*
 * Edits one text value passed in through the intent and returns it to the caller. init reads the
 * title, current text, hint, country code, input type and mode, then shapes the editor according
 * to the mode; mode 1 also shows a country-code field that opens CountryListPage for a result. On
 * OK the input is checked and returned as RESULT_OK with the content, the mode and, in mode 1, the
 * code without its "+".
 */
package com.lanrotor.glocalme.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.util.ToastUtil;

public class DataInputPage extends BaseActivity {

	public static final String EXTRA_TITLE = "extra_item_title";
	public static final String EXTRA_CONTENT = "extra_item_content";
	public static final String EXTRA_HINT_CONTENT = "extra_hint_content";
	public static final String EXTRA_COUNTRY_CODE = "extra_country_code";
	public static final String EXTRA_INPUT_TYPE = "extra_input_type";
	/**
	 * Mode 1 adds the country-code field and a 50-character limit; 2 limits input to 50 letters,
	 * digits and hyphens; 3 limits input to 50 characters; any other value adds no filter.
	 */
	public static final String EXTRA_TYPE = "extra_item_type";

	private static final int REQUEST_GET_COUNTRY_CODE = 1;

	private EditText etContent;
	private EditText etCode;
	private Button btnOk;

	private String title;
	private String content;
	private String hintContent;
	private String code;
	private int inputType;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_input_data,
				R.string.title_personal_info);
		init();
	}

	public void init() {
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra(EXTRA_TITLE);
			content = intent.getStringExtra(EXTRA_CONTENT);
			code = intent.getStringExtra(EXTRA_COUNTRY_CODE);
			hintContent = intent.getStringExtra(EXTRA_HINT_CONTENT);
			inputType = intent.getIntExtra(EXTRA_INPUT_TYPE,
					InputType.TYPE_CLASS_TEXT);
			type = intent.getIntExtra(EXTRA_TYPE, 0);
		}

		setCustomTitle(title);

		etContent.setHint(hintContent);
		etContent.setText(content);
		etContent.setInputType(inputType);
		// Requires EXTRA_CONTENT to be present, because a missing extra leaves content null and
		// length() throws. The cursor is placed after the existing text.
		etContent.setSelection(content.length());
		if (type == 1) {
			etCode.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(code)) {
				// The code is shown with a leading "+", which the OK handler strips again.
				etCode.setText("+" + code);
			}
			etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					50) });
		} else if (2 == type) {
			String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-";
			// DigitsKeyListener serves here as an input filter, so only the listed characters
			// pass; for example, "AB-12" stays whole while "AB_12" loses its underscore.
			etContent.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(50),
					DigitsKeyListener.getInstance(digits) });
		} else if (3 == type) {
			etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					50) });
		}
	}

	@Override
	protected void findViews() {
		etContent = (EditText) find(R.id.et_content);
		etCode = (EditText) find(R.id.et_code);
		btnOk = (Button) find(R.id.btn_ok);
	}

	@Override
	protected void setListener() {
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "+" added for display is removed before the code is validated and returned.
				String code = etCode.getText().toString().replace("+", "");
				if (type == 1 && TextUtils.isEmpty(code)) {
					ToastUtil.showFailureTips(DataInputPage.this,
							getString(R.string.please_input_country_code));
					return;
				}
				content = etContent.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					// An empty entry shows the hint text as the error.
					ToastUtil.showFailureTips(DataInputPage.this, hintContent);
					return;
				}

				Intent intent = new Intent();
				intent.putExtra(EXTRA_CONTENT, content);
				if (type == 1) {
					intent.putExtra(EXTRA_COUNTRY_CODE, code);
				}
				intent.putExtra(EXTRA_TYPE, type);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		etCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(DataInputPage.this, CountryListPage.class);
				// Started without EXTRA_TYPE, so CountryListPage runs in all-country mode and
				// returns the chosen country's dialing code.
				startActivityForResult(it, REQUEST_GET_COUNTRY_CODE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK is treated as a country pick; REQUEST_GET_COUNTRY_CODE is the only request
		// this page starts.
		if (resultCode == RESULT_OK) {
			if (data.getStringExtra(CountryListPage.EXTRA_COUNTRY_CODE) != null) {
				etCode.setText("+"
						+ data.getStringExtra(CountryListPage.EXTRA_COUNTRY_CODE));
			}
		}
	}
}
