/*
 * Hosts LoginFragment in the common layout and sets the title from the EXTRA_FROM intent value:
 * device-login sources get the device-login title, others the login title. A register action in
 * the title bar opens RegisterPage, as the fragment's own register button does.
 */
package com.lanrotor.glocalme.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseFragmentActivity;
import com.lanrotor.glocalme.activity.register.RegisterPage;

public class LoginPage extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseSetContentViewAndTitle(R.layout.activity_common,
                R.string.btn_login);

        // The fragment reads EXTRA_FROM and EXTRA_TAB from this activity's intent, so the intent
        // must carry them.
        addFragment(new LoginFragment(), R.id.layout_content,
                "fragmentContent");

        // 根据来源重新设置标题
        String from = getIntent().getStringExtra(LoginFragment.EXTRA_FROM);
        if (LoginFragment.FROM_DEVICE_LOGIN_HOME.equals(from)
                || LoginFragment.FROM_DEVICE_LOGIN_SCAN.equals(from)) {

            setCustomTitle(R.string.device_login);
        } else {
            setCustomTitle(R.string.btn_login);
        }

        // 增加title栏右侧注册按钮
        showTextRight(R.string.btn_register, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(v.getContext(), RegisterPage.class));
            }
        });
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void setListener() {
    }

}
