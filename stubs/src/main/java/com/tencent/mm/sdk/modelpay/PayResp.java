// Stand-in for the WeChat SDK's PayResp: the answer to a PayReq (type 5, as WXPayEntryActivity checks).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public static final int TYPE_PAY = 5;

	@Override
	public int getType() {
		return TYPE_PAY;
	}
}
