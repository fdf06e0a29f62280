package com.lanrotor.glocalme.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Stream number and access token of the payment platform requests (RequestHelper.getWeiXinPayInfo).
 */
public class BSSUtil {

	private static final String CHANNEL = "APP_TELECOM";
	private static final Random RANDOM = new Random();

	/** Time to the millisecond plus six random digits, e.g. 20240131120501123042917. */
	public static String getStreamNo() {
		// 17 digits of local time, with SSS as milliseconds; Locale.US keeps them ASCII digits.
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		// nextInt gives 0 to 999999, and zero padding makes it six digits, so the stream number is
		// always 23 characters.
		return time + String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
	}

	/** Upper-case hex MD5 of the access channel and the stream number. */
	public static String createSign(String streamNo) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The channel comes first; swapping the order gives a different digest.
			byte[] digest = md.digest((CHANNEL + streamNo).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives 0 to 255, so each of the 16 bytes becomes exactly two hex digits,
				// 32 characters in all.
				sb.append(String.format(Locale.US, "%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these branches are not
			// expected to run.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
