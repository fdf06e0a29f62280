/*
 * Wraps one shared WeChat API object for the whole app. init must run first, since every other
 * method uses api.
 */
package com.lanrotor.glocalme.activity.pay.weixin;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat pay: the server's unifiedOrder "data" becomes a PayReq for the WeChat app, whose answer
 * comes back to WXPayEntryActivity through handleIntent.
 */
public class WeiXinPayHelper {
	private static IWXAPI api;

	public static void init(Context context) {
		// The application context keeps the static api from holding on to an activity.
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(), null);
	}

	public static boolean isPaySupported() {
		// Both must hold: the WeChat app is installed and its version supports the API.
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	public static boolean pay(JSONObject data) {
		PayReq req = new PayReq();
		req.appId = data.getString("appid");
		req.partnerId = data.getString("partnerid");
		req.prepayId = data.getString("prepayid");
		req.packageValue = data.getString("package");
		req.nonceStr = data.getString("noncestr");
		req.timeStamp = data.getString("timestamp");
		req.sign = data.getString("sign");
		// The app is registered with the appid from the server answer before each request.
		api.registerApp(req.appId);
		// True only means the request was handed to the WeChat app; the payment outcome arrives
		// later through handleIntent.
		return api.sendReq(req);
	}

	public static boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		// Passes the intent to the api, which calls back the given handler.
		return api.handleIntent(intent, handler);
	}
}
