package com.lanrotor.glocalme.util;

import android.util.Log;

/**
 * Holds the log switch that SplashPage sets by server mode: off for the default server, on for
 * the test servers.
 */
public class LogUtil {

	/**
	 * Off until setEnabled is called.
	 */
	private static boolean enabled = false;

	public static void setEnabled(boolean enabled) {
		LogUtil.enabled = enabled;
		Log.d("LogUtil", "log switch " + enabled);
	}
}
