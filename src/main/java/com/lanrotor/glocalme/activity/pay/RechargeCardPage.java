/*
 * Sends a typed or scanned card number to the server and turns the answer into a message. A
 * non-empty number is required before doTopupWithCard runs, which shows a loading dialog for the
 * length of the request. Success shows a dialog whose OK closes the page, two known failure
 * answers get their own toasts, and anything else gets a general failure toast. A not-logged-in
 * answer is left to UApplication.isNoLoginStatus.
 */
package com.lanrotor.glocalme.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.constant.ResponseConstants;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.zbar.lib.CaptureActivity;

import org.apache.http.Header;

/**
 * Redeems a recharge card (voucher) typed in or scanned. CaptureActivity opens a new page with the
 * scanned number under "result" and closes itself, so this page closes when it opens the scanner.
 */
public class RechargeCardPage extends BaseActivity implements View.OnClickListener {
	// Server answers of /m_topup/topupcard other than RESPONSE_TOPUP_SUCCESS ("001"); assumed to
	// follow it, as the other /m_topup answers do (001/002/003).
	private static final String RESPONSE_CARD_NOT_FOUND = "002";
	private static final String RESPONSE_CARD_USED = "003";

	private EditText et_recharge_card;
	private ImageView iv_scan;
	private Button btn_immediately_recharge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_recharge_card, R.string.recharge_card);
		// Only a page opened by the scanner carries a result; opened from elsewhere, the field
		// stays empty.
		String result = getIntent().getStringExtra("result");
		if (!TextUtils.isEmpty(result)) {
			et_recharge_card.setText(result);
		}
	}

	@Override
	protected void findViews() {
		et_recharge_card = find(R.id.et_recharge_card);
		iv_scan = find(R.id.iv_scan);
		btn_immediately_recharge = find(R.id.btn_immediately_recharge);
	}

	@Override
	protected void setListener() {
		iv_scan.setOnClickListener(this);
		btn_immediately_recharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_scan:
			Intent it = new Intent(this, CaptureActivity.class);
			// The extra tells the scanner that a voucher is being read, so it returns to a card
			// page.
			it.putExtra(CaptureActivity.EXTRA_TYPE_FROM, CaptureActivity.TYPE_FROM_VOUCHER);
			startActivity(it);
			finish();
			break;
		case R.id.btn_immediately_recharge:
			// Trimmed first, so input made only of spaces counts as empty.
			String card = et_recharge_card.getText().toString().trim();
			if (TextUtils.isEmpty(card)) {
				ToastUtil.showFailureTips(this, getString(R.string.card_number_can_not_be_empty));
				return;
			}
			doTopupWithCard(card);
			break;
		default:
			break;
		}
	}

	private void doTopupWithCard(String card) {
		RequestHelper.topupWithCard(card, new HttpClientUtil.BaseTextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog spans the request and is hidden in onFinish.
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoadingDialog();
			}

			@Override
			public void doSuccessCallback(Header[] headers, String content) {
				// The login page has already been opened, so the rest of the answer is ignored and
				// this page stays open.
				if (UApplication.isNoLoginStatus(RechargeCardPage.this, content, true)) {
					return;
				}
				if (ResponseConstants.RESPONSE_TOPUP_SUCCESS.equals(content)) {
					// The page closes only after the user confirms the dialog.
					DialogUtil.createTextOKDialog(RechargeCardPage.this, R.string.top_up_success, new DialogUtil.OnClickYesListener() {
						@Override
						public void onClickYes() {
							finish();
						}
					});
				} else if (RESPONSE_CARD_NOT_FOUND.equals(content)) {
					ToastUtil.showFailureTips(RechargeCardPage.this, getString(R.string.card_number_not_found));
				} else if (RESPONSE_CARD_USED.equals(content)) {
					ToastUtil.showFailureTips(RechargeCardPage.this, getString(R.string.card_number_has_been_used));
				} else {
					// Every answer not matched above, an empty body included, gets the general
					// failure text.
					ToastUtil.showFailureTips(RechargeCardPage.this, getString(R.string.top_up_failure));
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String error, Throwable e) {
				// Network or HTTP failures only toast; the typed number stays in the field for
				// another try.
				super.doFailureCallback(statusCode, headers, error, e);
				ToastUtil.showFailureTips(RechargeCardPage.this, getString(R.string.connection_failed));
			}
		});
	}
}
