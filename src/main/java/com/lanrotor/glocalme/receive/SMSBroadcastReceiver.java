/*
 * Rebuilds an incoming SMS text from its PDUs and rebroadcasts it, limited to this app's package,
 * under key SMS_CONTEXT for SMSReceiverSelf.
 */
package com.lanrotor.glocalme.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * 系统短信接收广播，通过发送本地广播，把数据传递给指定页面。
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		SmsMessage msg = null;
		if (null != bundle) {
			String smsStr = "";
			Object[] smsObj = (Object[]) bundle.get("pdus");
			for (Object object : smsObj) {
				msg = SmsMessage.createFromPdu((byte[]) object);
				// A long message arrives split over several PDUs, so the bodies are appended in
				// order.
				smsStr += msg.getMessageBody();
			}
			Intent sendIntent = new Intent("com.lanrotor.econnection.sms_reciver");
			sendIntent.setPackage(context.getPackageName());
			sendIntent.putExtra("SMS_CONTEXT", smsStr);
			context.sendBroadcast(sendIntent);
		}
	}
	
}
