/*
 * Fragment-capable counterpart of BaseActivity. onCreate installs the same shell layout, and
 * baseSetContentViewAndTitle inflates the subclass body into its stub, wires the back, refresh and
 * settings buttons, sets the title from a resource, then runs findViews and setListener. The title
 * string names the page for Umeng tracking on resume and pause, alongside JPush. It has no loading
 * dialog, its settings button opens the system wireless settings directly, and addFragment swaps a
 * fragment into a container.
 */
package com.lanrotor.glocalme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.util.ToastUtil;

@SuppressWarnings("unused")
public abstract class BaseFragmentActivity extends FragmentActivity {

    private String titleStr;
    TextView tv_title;
    protected ImageView btn_back;
    TextView btn_right;
    private Button btn_refresh, btn_set;
    private ViewGroup layout_net_error;
    private ViewStub layout_base_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass must call baseSetContentViewAndTitle only after this, since the stub and the
        // title views live in this layout.
        setContentView(R.layout.base_activity);
        ToastUtil.clear(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtil.clear(BaseFragmentActivity.this, null);
    }

    /**
     * The stub inflates before the title views are looked up, and the subclass hooks run last. A
     * ViewStub leaves the hierarchy once inflated, so a body can be inflated only once.
     */
    protected void baseSetContentViewAndTitle(int layoutResId, int titleResId) {
        layout_net_error = (ViewGroup) find(R.id.layout_net_error);
        btn_refresh = (Button) find(R.id.btn_refresh);
        btn_set = (Button) find(R.id.btn_set);
        layout_base_content = (ViewStub) findViewById(R.id.layout_base_content);
        layout_base_content.setLayoutResource(layoutResId);
        layout_base_content.inflate();

        tv_title = (TextView) find(R.id.tv_title);
        btn_back = (ImageView) find(R.id.btn_back);
        btn_right = (TextView) find(R.id.btn_right);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_back:
                        ToastUtil.clear(BaseFragmentActivity.this, null);
                        finish();
                        break;

                    default:
                        break;
                }
            }
        });

        btn_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });

        btn_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system wireless settings screen without waiting for a result.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });

        setCustomTitle(titleResId);
        findViews();
        setListener();
    }

    protected void hideLeft() {
        btn_back.setVisibility(View.GONE);
    }

    /**
     * Public, unlike BaseActivity's version. It has no effect before baseSetContentViewAndTitle
     * sets tv_title, which leaves titleStr null for page tracking.
     */
    public void setCustomTitle(int resId) {
        if (tv_title != null) {
            tv_title.setText(resId);
            titleStr = getString(resId);
        }
    }

    public void setCustomTitle(String content) {
        if (tv_title != null) {
            tv_title.setText(content);
            titleStr = content;
        }
    }

    protected <T> T find(int id) {
        return (T) findViewById(id);
    }

    protected <T> T find(View root, int id) {
        return (T) root.findViewById(id);
    }

    protected abstract void findViews();

    protected abstract void setListener();

    /**
     * Only the text button changes; the image slot keeps its current visibility.
     */
    protected void showTextRight(int resTextId, View.OnClickListener listener) {
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText(resTextId);
        btn_right.setOnClickListener(listener);
    }

    /**
     * The image goes in the title bar's image slot, as in BaseActivity.
     */
    protected void showImgRight(int resImgId, View.OnClickListener listener) {
        // Looked up again on each call rather than kept in a field. Showing the image hides the
        // text button.
        ImageView img_right = (ImageView) find(R.id.img_right);
        img_right.setVisibility(View.VISIBLE);
        btn_right.setVisibility(View.GONE);
        img_right.setImageResource(resImgId);
        img_right.setOnClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // titleStr stays null until a title is set, and in that case null is passed as the page
        // name.
        MobclickAgent.onPageStart(titleStr); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        JPushInterface.onResume(this); // jpush 错误日志统计
    }

    @Override
    public void onPause() {
        super.onPause();
        ToastUtil.clear(this, null);
        MobclickAgent.onPageEnd(titleStr);
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    protected void redirectActivity(Class<? extends Activity> target) {
        Intent it = new Intent(this, target);
        startActivity(it);
    }

    protected void redirectActivity(Class<? extends Activity> target, Bundle data) {
        Intent it = new Intent(this, target);
        it.putExtras(data);
        startActivity(it);
    }

    /**
     * replace removes any fragment already in container resId before adding this one under tag.
     * commit is asynchronous and throws IllegalStateException if called after the activity state
     * has been saved.
     */
    protected void addFragment(Fragment fragment, int resId, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(resId, fragment, tag);
        transaction.commit();
    }

    /**
     * 是否显示网络错误
     * 
     * @param isShow
     * 
     */
    protected void showNetError(boolean isShow) {
        // The inflated ViewStub forwards visibility to its body, so this swaps the body and the
        // error panel. baseSetContentViewAndTitle must run first.
        if (isShow) {
            layout_base_content.setVisibility(View.GONE);
            layout_net_error.setVisibility(View.VISIBLE);
        } else {
            layout_base_content.setVisibility(View.VISIBLE);
            layout_net_error.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新按钮点击
     */
    protected void onRefresh() {
        // The base refresh only restores the body; an override can reload data and call super.
        showNetError(false);
    }
}
