/*
 * Confirmation page after payment. It reads the order type and the PayOrderItem from the extras
 * sent by PayMethodPage and fills either the top-up lines (price and new balance) or the package
 * lines (price, days and traffic), hiding the other set. The only action returns to the home page.
 */
package com.lanrotor.glocalme.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.activity.home.HomePage;
import com.lanrotor.glocalme.model.PayOrderItem;
import com.lanrotor.glocalme.util.StringUtils;

/**
 * Shows a paid order: a package/sales product (price, validity, volume) or a top-up (price and the
 * balance it leads to).
 */
public class PaySuccessPage extends BaseActivity {
	private TextView tv_desc;
	private TextView tv_pay_money;
	private TextView tv_validity;
	private TextView tv_volume;
	private TextView tv_balance;
	private Button btn_back_home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_pay_success, R.string.title_pay_success);
		init();
	}

	@Override
	protected void findViews() {
		tv_desc = find(R.id.tv_desc);
		tv_pay_money = find(R.id.tv_pay_money);
		tv_validity = find(R.id.tv_validity);
		tv_volume = find(R.id.tv_volume);
		tv_balance = find(R.id.tv_balance);
		btn_back_home = find(R.id.btn_back_home);
	}

	@Override
	protected void setListener() {
		btn_back_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(PaySuccessPage.this, HomePage.class);
				// CLEAR_TOP brings back a home page already in the task and closes the pages above
				// it, and finish closes this one as well.
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
			}
		});
	}

	private void init() {
		String type = getIntent().getStringExtra(PayMethodPage.EXTRA_TYPE);
		// The item extra is required: without it item.getPrice() below throws a
		// NullPointerException.
		PayOrderItem item = (PayOrderItem) getIntent().getSerializableExtra(PayMethodPage.EXTRA_ITEM);
		tv_pay_money.setText(getString(R.string.pay_money) + " " + getString(R.string.rmb_symbol, StringUtils.processAmountFormat(item.getPrice())));
		// Any other type, a missing one included, is shown as a package purchase.
		if (PayMethodPage.TYPE_RECHARGE.equals(type)) {
			tv_desc.setText(R.string.top_up_success);
			// The new balance is worked out here from the old balance, the amount paid and the
			// gift: 10 + 50 + 5 shows 65.
			double balance = item.getBalance() + item.getPrice() + item.getGift();
			tv_balance.setText(getString(R.string.account_balance) + " " + getString(R.string.rmb_symbol, StringUtils.processAmountFormat(balance)));
			tv_validity.setVisibility(View.GONE);
			tv_volume.setVisibility(View.GONE);
		} else {
			tv_desc.setText(R.string.buy_package_successfully);
			tv_validity.setText(getString(R.string.package_vp) + " " + item.getDays());
			tv_volume.setText(getString(R.string.volume) + " " + item.getTraffic());
			tv_balance.setVisibility(View.GONE);
		}
	}
}
