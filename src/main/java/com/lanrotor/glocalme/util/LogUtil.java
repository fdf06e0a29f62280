package com.lanrotor.glocalme.util;

import android.util.Log;

/**
 * Holds the log switch that SplashPage sets by server mode: off for the default server, on for
 * the test servers.
 */
public class LogUtil {

	private static boolean syns = false;

	public static void setSyns(boolean syns) {
		LogUtil.syns = syns;
		Log.d("LogUtil", "log switch " + syns);
	}
}
