// Stand-in for the WeChat SDK's BaseResp: a response the WeChat app sends back to the app; errCode 0 is
// success. toBundle/fromBundle carry it in an Intent's extras (see IWXAPI.handleIntent).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	public static final String EXTRA_TYPE = "wx_resp_type";
	public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
	public static final String EXTRA_ERR_STR = "wx_resp_err_str";

	public int errCode;
	public String errStr;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(EXTRA_TYPE, getType());
		bundle.putInt(EXTRA_ERR_CODE, errCode);
		bundle.putString(EXTRA_ERR_STR, errStr);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(EXTRA_ERR_CODE);
		errStr = bundle.getString(EXTRA_ERR_STR);
	}
}
