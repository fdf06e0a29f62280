/*
 * Hosts EmailActivateFragment in the common layout under the email-activation title. It also
 * redirects the title bar's back button so that it opens RegisterPage on the email tab and
 * finishes this page.
 */
package com.lanrotor.glocalme.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseFragmentActivity;

/**
 * This activity is used to check whether the email is activated.
 */
public class EmailActivatePage extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_common,
				R.string.email_activate);
		EmailActivateFragment mEmailActivateFragment = new EmailActivateFragment();
		addFragment(mEmailActivateFragment, R.id.layout_content, "EmailActivateFragment");
	}

	@Override
	protected void findViews() {
		
	}

	@Override
	protected void setListener() {
		// Only btn_back is redirected here; the system back key is not handled in this class.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(v.getContext(),RegisterPage.class);
				it.putExtra(RegisterFragment.EXTRA_TAB, RegisterFragment.TAB_EMAIL);
				startActivity(it);
				finish();
			}
		});
	}
		
	
}
