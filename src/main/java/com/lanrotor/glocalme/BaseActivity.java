/*
 * Base for the app's title-bar screens. onCreate installs a shared shell layout. A subclass then
 * calls baseSetContentViewAndTitle to inflate its own body into the shell's stub, wire the back,
 * refresh and Wi-Fi settings buttons, set the title and run its findViews and setListener hooks.
 * The stored title text names the page for Umeng tracking in onResume and onPause, which also
 * forward to JPush. A lazily created loading dialog is shown and hidden on the UI thread, and
 * validateForm toasts the first form failure that is not on an ignore list.
 */
package com.lanrotor.glocalme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.glocalme.util.WifiUtil;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.iface.IValidationCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"deprecation", "unused"})
public abstract class BaseActivity extends Activity {

    private String titleStr;
    TextView tv_title;
    ImageView btn_back;
    Button btn_right;
    ImageView img_right;
    private Button btn_refresh, btn_set;
    private ViewGroup layout_net_error;
    private ViewStub layout_base_content;
    // Null until the first showLoadingDialog call creates it; it is reused after that.
    protected Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This shell layout supplies the title bar, network-error panel and content stub that
        // baseSetContentViewAndTitle looks up, so a subclass can call that method only after
        // super.onCreate.
        setContentView(R.layout.base_activity);
        ToastUtil.clear(this, null);
    }

    protected void baseSetContentViewAndTitle(int layoutResId, int titleResId) {
        baseSetContentViewAndTitle(layoutResId, getString(titleResId));
    }

    // The stub is inflated before the title-bar views are looked up, and findViews and setListener
    // run last so subclass lookups see the inflated body. A ViewStub leaves the hierarchy once it
    // inflates, so a body can be inflated only once per activity.
    protected void baseSetContentViewAndTitle(int layoutResId, String title) {
        layout_net_error = (ViewGroup) find(R.id.layout_net_error);
        btn_refresh = (Button) find(R.id.btn_refresh);
        btn_set = (Button) find(R.id.btn_set);
        layout_base_content = (ViewStub) findViewById(R.id.layout_base_content);
        layout_base_content.setLayoutResource(layoutResId);
        layout_base_content.inflate();

        tv_title = (TextView) find(R.id.tv_title);
        btn_back = (ImageView) find(R.id.btn_back);
        btn_right = (Button) find(R.id.btn_right);
        img_right = (ImageView) find(R.id.img_right);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_back:
                        ToastUtil.clear(BaseActivity.this, null);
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
                WifiUtil.redirectWifiSettings(v.getContext());
            }
        });

        // setCustomTitle has an effect only because tv_title was assigned just above.
        setCustomTitle(title);
        findViews();
        setListener();
    }

    // Unchecked cast to whatever type the caller assigns to. A wrong type fails with
    // ClassCastException at the call site, and an id that is not found yields null.
    protected <T> T find(int id) {
        return (T) findViewById(id);
    }

    protected <T> T find(View root, int id) {
        return (T) root.findViewById(id);
    }

    protected abstract void findViews();

    protected abstract void setListener();

    // Both overloads do nothing until baseSetContentViewAndTitle has set tv_title. Until then
    // titleStr, the Umeng page name, stays null.
    protected void setCustomTitle(int resId) {
        if (tv_title != null) {
            tv_title.setText(resId);
            titleStr = getString(resId);
        }
    }

    protected void setCustomTitle(String content) {
        if (tv_title != null) {
            tv_title.setText(content);
            titleStr = content;
        }
    }

    protected void hideLeft() {
        // btn_back is assigned only in baseSetContentViewAndTitle, so that method must run first.
        btn_back.setVisibility(View.GONE);
    }

    // The text button and the image button share the right-hand slot, so showing one hides the
    // other. The new listener replaces any earlier one.
    protected void showTextRight(int resTextId, View.OnClickListener listener) {
        btn_right.setVisibility(View.VISIBLE);
        img_right.setVisibility(View.GONE);
        btn_right.setText(resTextId);
        btn_right.setOnClickListener(listener);
    }

    protected void showImgRight(int resImgId, View.OnClickListener listener) {
        img_right.setVisibility(View.VISIBLE);
        btn_right.setVisibility(View.GONE);
        img_right.setImageResource(resImgId);
        img_right.setOnClickListener(listener);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // titleStr is whatever setCustomTitle last stored, or null if no title was ever set.
        MobclickAgent.onPageStart(titleStr); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        JPushInterface.onResume(this); // jpush 错误日志统计
    }

    @Override
    public void onPause() {
        super.onPause();
        ToastUtil.clear(BaseActivity.this, null);
        MobclickAgent.onPageEnd(titleStr);
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here, not through hideLoadingDialog, which skips a finishing activity.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        ToastUtil.clear(BaseActivity.this, null);
    }

    protected boolean isShowLoadingDialog() {
        // Returns false when the dialog was never created.
        return mLoadingDialog != null ? mLoadingDialog.isShowing() : false;
    }

    protected void showLoadingDialog() {
        showLoadingDialog(getString(R.string.loading));
    }

    protected void showLoadingDialog(int resId) {
        showLoadingDialog(getString(resId));
    }

    // Runs on the UI thread, so background callbacks may call it. It does nothing once the
    // activity is finishing. The dialog is created once and shown, and its loading_tv text is
    // replaced on each call, so calling it again while the dialog is visible only changes the
    // message. Any exception is printed and swallowed.
    protected void showLoadingDialog(final CharSequence content) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isFinishing() == false) {
                    try {
                        if (mLoadingDialog == null) {
                            mLoadingDialog = DialogUtil.createLoadingViewDialog(BaseActivity.this);
                        }
                        mLoadingDialog.show();
                        if (mLoadingDialog != null) {
                            TextView tv = (TextView) mLoadingDialog.findViewById(R.id.loading_tv);
                            tv.setText(content);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Posted to the UI thread like showLoadingDialog. It only dismisses, so the same dialog
    // instance is reused by the next show.
    protected void hideLoadingDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isFinishing() == false) {
                    try {
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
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

    // The flag is read right after FormValidator.validate, so the result counts only failures the
    // callback reports before validate returns.
    protected boolean validateForm(Activity context, final int... ignoreViews) {
        final AtomicBoolean hasValidationFail = new AtomicBoolean(false);
        FormValidator.validate(this, new IValidationCallback() {

            @Override
            public void validationComplete(boolean result, List<FormValidator.ValidationFail> failures) {
                // With no ids passed, ignoreViews is an empty array and every failure counts. The
                // loop stops at the first failure whose view id is not ignored, so only one tip is
                // shown. Example: failures on views A and B with A ignored give a tip for B and a
                // false result.
                if (failures != null && ignoreViews != null) {
                    for (FormValidator.ValidationFail vf : failures) {
                        boolean isIgnore = false;
                        for (int id : ignoreViews) {
                            if (id == vf.view.getId()) {
                                isIgnore = true;
                                break;
                            }
                        }
                        if (isIgnore == false) {
                            hasValidationFail.set(true);
                            ToastUtil.showFailureTips((Activity) vf.view.getContext(), vf.message);
                            break;
                        }
                    }
                }
            }
        });
        return !hasValidationFail.get();
    }
    
    /**
     * 是否显示网络错误
     * 
     * @param isShow
     * 
     */
    protected void showNetError(boolean isShow) {
        // After inflation, ViewStub.setVisibility is forwarded to the inflated view, so this swaps
        // the whole body with the error panel. baseSetContentViewAndTitle must have run first,
        // because both fields are assigned there.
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
        // The base refresh only restores the body; an override can reload data and call super to
        // hide the error panel.
        showNetError(false);
    }
}
