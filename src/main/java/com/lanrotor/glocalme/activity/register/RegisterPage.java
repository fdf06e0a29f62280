/*
 * Hosts a RegisterFragment in the common layout under the register title, so the empty findViews
 * and setListener hooks have nothing to bind.
 */
package com.lanrotor.glocalme.activity.register;

import android.os.Bundle;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseFragmentActivity;

public class RegisterPage extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_common, R.string.btn_register);
		RegisterFragment mRegisterFragment = new RegisterFragment();
		addFragment(mRegisterFragment, R.id.layout_content, "RegisterFragment");
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setListener() {

	}

}
