/*
 * Static page that sets the layout and title and reads no data.
 */
package com.lanrotor.glocalme.activity.packages;

import android.os.Bundle;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;

/**
 * 套餐说明: static page explaining packages (texts in activity_package_instruction).
 */
public class PackageInstructionPage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_package_instruction, R.string.package_instruction_title);
	}

	/**
	 * The page reads no views and sets no listeners, so both hooks stay empty.
	 */
	@Override
	protected void findViews() {
	}

	@Override
	protected void setListener() {
	}
}
