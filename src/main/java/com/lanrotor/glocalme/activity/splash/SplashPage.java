/*
 * Launch screen that, on each resume, applies server-address overrides chosen by an integer launch
 * extra. It then schedules a 3-second delayed jump to GuidePage or HomePage and finishes itself.
 * onPause cancels the pending jump, so leaving early does not navigate. Returning runs onResume
 * again, which re-applies the overrides and restarts the full delay. onNewIntent swaps in the new
 * intent and re-reads its extras so the next onResume uses them. The push and analytics calls are
 * paired between onResume and onPause.
 */
package com.lanrotor.glocalme.activity.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.activity.home.HomePage;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.util.LogUtil;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;
import com.lanrotor.glocalme.util.ToastUtil;

/**
 * 闪屏页面
 */
public class SplashPage extends Activity {

    private Context context;
    /**
     * 0 by default. Values 1 to 4 select server settings, and any other value leaves the addresses
     * unchanged.
     */
    private int fromOtherApp;
    private int isJpushUpdate;
    private int defaltIntExtra = 0;
    /**
     * Holds the runnable posted most recently, so onPause removes that same instance.
     */
    private Runnable startNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_splash);
        isJpushUpdate = getIntent().getIntExtra("isjpush_toupdate",0);
        fromOtherApp = getIntent().getIntExtra("FROM_OTHER_APP", defaltIntExtra);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Needed because case 4 of updateServerAddressByLaunch reads string extras through
        // getIntent().
        setIntent(intent);
        MobclickAgent.openActivityDurationTrack(false);
        isJpushUpdate = getIntent().getIntExtra("isjpush_toupdate",0);
        fromOtherApp = getIntent().getIntExtra("FROM_OTHER_APP", defaltIntExtra);

    }

    @Override
    public void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart("SplashPage");
        MobclickAgent.onResume(this);
        // Runs before the delayed jump is posted, so the next screen starts with the chosen
        // addresses.
        updateServerAddressByLaunch();
        startNext = new Runnable() {
            @Override
            public void run() {
                // A missing ISFIRSTGUID key, as on a fresh install, counts as true and leads to
                // GuidePage.
                if (SharedPreferencesUtils.getBoolean(SplashPage.this,
                        "ISFIRSTGUID", true)) {

                    Intent it = new Intent(SplashPage.this,
                            GuidePage.class);
                    startActivity(it);
                    finish();
                } else {

                    Intent it = new Intent(SplashPage.this,
                            HomePage.class);
                    startActivity(it);
                    finish();
                }
            }
        };
        // Posted on the decor view so that onPause can cancel it through the same view.
        getWindow().getDecorView().postDelayed(startNext, 3000);
    }

    /**
     * 解释外部启动过程所传的参数，获取服务器域名及升级IP地址
     */
    private void updateServerAddressByLaunch() {
        // Runs on every resume, so a launch value other than 0 reapplies its addresses and shows
        // its toast again each time the screen returns.
        switch (fromOtherApp) {
            case 0:
                // Turns logging off and leaves the server addresses as they are.
                LogUtil.setEnabled(false);
                break;
            case 1:
                LogUtil.setEnabled(true);
                // Cases 1 to 3 enable logging, set a fixed pair of base and update addresses, and
                // show a toast naming the pair.
                RequestHelper.setBaseServerIP("http://s.server.example");
                RequestHelper.setUpdateServerIP("http://203.0.113.138:8089");
                ToastUtil.showTipsDefault(context,
                        "香港服务器-深圳升级系统");

                break;
            case 2:
                LogUtil.setEnabled(true);
                RequestHelper.setBaseServerIP("http://203.0.113.140:10011");
                RequestHelper.setUpdateServerIP("http://203.0.113.138:8089");
                ToastUtil.showTipsDefault(context,
                        "深圳服务器-深圳升级系统");
                break;
            case 3:
                LogUtil.setEnabled(true);
                RequestHelper.setBaseServerIP("http://203.0.113.140:10011");
                RequestHelper.setUpdateServerIP("http://s.server.example/upgrade");
                ToastUtil.showTipsDefault(context,
                        "深圳服务器-香港升级系统");
                break;
            case 4:
                //自定义认证服务器和升级服务器地址，输入IP地址时可同时输入端口号
                //若不定义认证服务器地址，则认证和升级都使用默认地址
                LogUtil.setEnabled(true);
                // Either extra may be absent and is then null.
                String server_ip = getIntent().getStringExtra("server_ip");
                String update_ip = getIntent().getStringExtra("update_ip");
                // The update address is saved under UPDATE_IP and applied on its own.
                if (update_ip!=null){
                    SharedPreferencesUtils.putString(context, "UPDATE_IP",
                            update_ip);
                    RequestHelper.setUpdateServerIP(update_ip);
                }
                // Without server_ip both addresses fall back to defaults. Passing only update_ip
                // still saves it to preferences, but the live update address is then overwritten
                // by the default.
                if (server_ip!=null) {
                    SharedPreferencesUtils.putString(context, "BASE_SERVER",
                            server_ip);
                    RequestHelper.setBaseServerIP(server_ip);
                    ToastUtil.showTipsDefault(context, "自定义IP:" + server_ip);
                } else {
                    RequestHelper.setBaseServerIP("http://www.auth.example:10048");
                    RequestHelper
                            .setUpdateServerIP("http://203.0.113.138:8089");
                }
                break;
        }
        Log.d("FROM_OTHER_APP", "值:" + fromOtherApp);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending jump so it cannot open the next screen after this page has lost the
        // foreground.
        getWindow().getDecorView().removeCallbacks(startNext);

        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("SplashPage");
        MobclickAgent.onPause(this);
    }
}
