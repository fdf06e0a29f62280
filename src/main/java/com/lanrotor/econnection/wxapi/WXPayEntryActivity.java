/*
 * Receives WeChat SDK callbacks after a payment. onCreate and onNewIntent both pass the incoming
 * intent to WeiXinPayHelper together with mWXEventHandler. The handler's onResp then shows a
 * one-button dialog whose OK closes the activity. A pay response (type 5) with errCode 0 gets the
 * success text; every other pay result and every other response type gets the failure text with
 * the error code and type appended.
 */
package com.lanrotor.econnection.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.activity.pay.weixin.WeiXinPayHelper;
import com.lanrotor.glocalme.util.DialogUtil;

public class WXPayEntryActivity extends BaseActivity {
    private final static String TAG = WXPayEntryActivity.class.getSimpleName();

    /**
     * Requests are only logged, and each response leads to exactly one dialog.
     */
    private IWXAPIEventHandler mWXEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
            Log.d(TAG, "IWXAPIEventHandler--onReq(), req = " + req);
        }

        @Override
        public void onResp(BaseResp resp) {
            Log.d(TAG, "IWXAPIEventHandler--onResp(), errCode = " + resp.errCode);

            // type 5: WeChat pay response
            if(resp.getType() == 5) {
                if(resp.errCode == 0) {
                    DialogUtil.createTextOKDialog(WXPayEntryActivity.this, getString(R.string.pay_success), new DialogUtil.OnClickYesListener() {
                        @Override
                        public void onClickYes() {
                            finish();
                        }
                    });
                }else {
                    // Example: errCode -2 on a type 5 response appends "(err=-2,type=5)" to the
                    // failure text.
                    DialogUtil.createTextOKDialog(WXPayEntryActivity.this, getString(R.string.pay_failure) + "(err=" + resp.errCode + ",type=" + resp.getType() + ")", new DialogUtil.OnClickYesListener() {
                        @Override
                        public void onClickYes() {
                            finish();
                        }
                    });
                }
            }else {
                DialogUtil.createTextOKDialog(WXPayEntryActivity.this, getString(R.string.pay_failure) + "(err=" + resp.errCode + ",type=" + resp.getType() + ")", new DialogUtil.OnClickYesListener() {
                    @Override
                    public void onClickYes() {
                        finish();
                    }
                });
            }
        }
    };//IWXAPIEventHandler

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WeiXinPayHelper.init(this);
        WeiXinPayHelper.handleIntent(getIntent(), mWXEventHandler);

        // baseSetContentViewAndTitle is never called here, so findViews and setListener never run.
        // Only the shell's back button is wired, and it finishes without the toast clear that the
        // base version does.
        View btn_back = find(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_back:
                        finish();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that created
        // the activity.
        setIntent(intent);

        WeiXinPayHelper.handleIntent(intent, mWXEventHandler);
    }
}
