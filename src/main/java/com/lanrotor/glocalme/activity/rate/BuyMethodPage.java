/*
 * Shows the recharge and package buying tips before PackageNewPage and lets the user skip them on
 * later visits. onCreate reads the "BUY_METHOD_TIPS" preference, and when it is true it opens
 * PackageNewPage and finishes at once. Otherwise findViews fills the two text views from HTML
 * string resources. The button listener then stores the checkbox state under that same key before
 * opening PackageNewPage and finishing.
 */
package com.lanrotor.glocalme.activity.rate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.activity.packages.PackageNewPage;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;

public class BuyMethodPage extends BaseActivity {
	private CheckBox cbox_not_prompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_rate, R.string.buy_method);
		// The layout is already set up before this check, so a skipped page still inflates it
		// before finishing.
		if (SharedPreferencesUtils.getBoolean(BuyMethodPage.this, "BUY_METHOD_TIPS")) {
			Intent i = new Intent(BuyMethodPage.this, PackageNewPage.class);
			startActivity(i);
			BuyMethodPage.this.finish();
		}
	}

	@Override
	protected void findViews() {
		TextView tv = (TextView) find(R.id.tv_recharge_content);
		tv.setText(Html.fromHtml(getString(R.string.buy_method_tips_recharge)));
		TextView tv1 = (TextView) find(R.id.tv_package_content);
		tv1.setText(Html.fromHtml(getString(R.string.buy_method_tips_package)));
		cbox_not_prompt = (CheckBox) find(R.id.cbox_not_prompt);
	}

	@Override
	protected void setListener() {
		Button btn = (Button) find(R.id.btn_go_buy);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Context context = v.getContext();
				// The value is written on every press, so leaving the box unchecked stores false
				// and the tips show again next time.
				SharedPreferencesUtils.putBoolean(context, "BUY_METHOD_TIPS", cbox_not_prompt.isChecked());
				Intent i = new Intent(context, PackageNewPage.class);
				context.startActivity(i);
				BuyMethodPage.this.finish();
			}
		});
	}
}
