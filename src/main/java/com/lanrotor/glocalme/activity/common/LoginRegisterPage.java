/*
 * Landing screen with two choices: the login button starts LoginPage, the register button starts
 * RegisterPage, and the back icon finishes this activity. onCreate registers the activity with
 * UApplication and onDestroy removes it, so the pair brackets the page's lifetime.
 */
package com.lanrotor.glocalme.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.activity.login.LoginPage;
import com.lanrotor.glocalme.activity.register.RegisterPage;

public class LoginRegisterPage extends BaseActivity {
	private Button btnLogin;
	private Button btnRegister;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy; adding here without removing there would leave
		// this page registered after it is gone.
		UApplication.addActivity(this);
		setContentView(R.layout.activity_login_register);
		init();
	}

	/**
	 * findViews must run before setListener, because setListener uses the button and image fields
	 * that findViews fills.
	 */
	public void init() {
		findViews();
		setListener();
	}

	@Override
	protected void findViews() {
		btnLogin = find(R.id.btn_login);
		btnRegister = find(R.id.btn_register);
		ivBack = find(R.id.iv_back_login_register);
	}

	@Override
	protected void setListener() {

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(LoginRegisterPage.this, LoginPage.class);
				startActivity(it);
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(LoginRegisterPage.this,RegisterPage.class);
				startActivity(it);
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UApplication.removeActivity(this);
	}
}
