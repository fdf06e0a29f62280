/*
 * Converts strings to and from Base64 over their UTF-8 bytes. A null input returns null, and any
 * exception is printed and also returns null.
 */
package com.lanrotor.glocalme.util;

import android.util.Base64;

public class Base64Util {
	public static String encode(String str) {
		if (str == null) {
			return null;
		}
		String string = null;
		try {
			// With DEFAULT flags the output is split into lines and ends with a newline, so
			// callers comparing strings must allow for it.
			string = Base64.encodeToString(str.getBytes("UTF-8"),
					Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}
	public static String decode(String encodedStr) {
		if (encodedStr == null) {
			return null;
		}
		String text = null;
		try {
			byte[] bs  = Base64.decode(encodedStr, Base64.DEFAULT);
			text = new String(bs, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
}
