// Stand-in for the WeChat SDK's IWXAPI: the WeChat app is not installed on this phone, so it is never
// supported and sendReq sends nothing (false). handleIntent hands a pay response carried in an Intent's
// extras (BaseResp.toBundle) to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

public class IWXAPI {
	private static final String TAG = "IWXAPI";
	private String appId;

	IWXAPI(String appId) {
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		this.appId = appId;
		return isWXAppInstalled();
	}

	public boolean isWXAppInstalled() {
		return false;
	}

	public boolean isWXAppSupportAPI() {
		return false;
	}

	public boolean sendReq(BaseReq req) {
		Log.d(TAG, "sendReq type=" + req.getType() + ", appId=" + appId + ": WeChat is not installed");
		return false;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent == null ? null : intent.getExtras();
		// Only pay responses are passed on; the real SDK also passes requests to onReq.
		if (extras == null || extras.getInt(BaseResp.EXTRA_TYPE) != PayResp.TYPE_PAY) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.fromBundle(extras);
		handler.onResp(resp);
		return true;
	}
}
