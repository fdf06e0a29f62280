/*
 * Receives the app-local SMS rebroadcast and passes the first six-digit run in its text to the
 * SMSListener given at construction.
 */
package com.lanrotor.glocalme.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地短信广播接收器
 */   
public class SMSReceiverSelf extends BroadcastReceiver {

	private SMSListener l;
	
	public SMSReceiverSelf(SMSListener l) {
		this.l = l;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// The listener gets null when the extra is missing or holds no six consecutive digits.
		l.getSMSText(getVerifyCodeFromSMS(intent.getStringExtra("SMS_CONTEXT")));
	}
	
	public IntentFilter getIntentFilter(){
		return new IntentFilter("com.lanrotor.econnection.sms_reciver");
	}
	
	/**
	 * 获取验证码，只适用短信验证码是6位阿拉伯数字
	 */
	private String getVerifyCodeFromSMS(String smsStr) {
		String res = null;
		if (smsStr != null) {
			// find() takes the first match, so "Code 1234567" yields "123456".
			Pattern p = Pattern.compile("[0-9]{6}");
			Matcher m = p.matcher(smsStr);
			if (m.find()) {
				res = m.group(0);
			}
		}
		return res;
	}

}
