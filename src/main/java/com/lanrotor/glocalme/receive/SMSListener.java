/*
 * Callback through which SMSReceiverSelf hands over the extracted code.
 */
package com.lanrotor.glocalme.receive;

/**
 * 短信接收回调
 */
public interface SMSListener {
	public void getSMSText(String smsText);
}
