/*
 * Registers SMSReceiverSelf with a listener that collects the texts it is given, then hands an
 * SMS_RECEIVED intent carrying one PDU directly to SMSBroadcastReceiver.onReceive. After the main
 * looper is idled, exactly one code must have reached the listener: the six digits from the
 * message.
 */
package com.lanrotor.glocalme.receive;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Job 44: a system SMS reaches the page that waits for its code. */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {

	/** SMS-DELIVER, GSM 7-bit: "Your code is 482915, valid 5 min". */
	private static final String PDU = "00040B916131325476F800006221125100000020"
			+ "D9775D0E1ABFC965507A0EA2E164B9588D05B287D96932A8066AA7DD";

	@Test
	public void incomingSmsFillsTheSixDigitCode() {
		Application app = RuntimeEnvironment.getApplication();
		final List<String> codes = new ArrayList<String>();
		SMSReceiverSelf self = new SMSReceiverSelf(new SMSListener() {
			@Override
			public void getSMSText(String smsText) {
				codes.add(smsText);
			}
		});
		// The receiver is registered on the application with its own filter before the SMS
		// arrives, so it is already listening when SMSBroadcastReceiver reacts.
		app.registerReceiver(self, self.getIntentFilter());

		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// "pdus" holds the raw bytes of each message part; here there is a single part.
		sms.putExtra("pdus", new Object[] { hex(PDU) });
		new SMSBroadcastReceiver().onReceive(app, sms);
		// Deliveries queued on the main looper reach the listener only once it is idled.
		ShadowLooper.idleMainLooper();

		assertEquals(1, codes.size());
		assertEquals("482915", codes.get(0));
	}

	/**
	 * Turns each pair of hex characters into one byte, for example "FF" into 255 and then (byte)
	 * -1; a trailing odd character is dropped by the integer division.
	 */
	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
