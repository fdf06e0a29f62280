/*
 * Shows the user guide screen: onCreate sets the guide layout and its title through the base
 * activity, while view lookup and listener setup do nothing.
 */
package com.lanrotor.glocalme.activity.more;

import android.os.Bundle;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;

/**
 * 用户指南
 */
public class UserGuidePage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_user_guide, R.string.new_guid);
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void setListener() {
	}

}
