/*
 * Reads SIM and network details from the platform telephony service, returning null when the
 * Context offers no such service. Each public method looks the service up twice, once for the null
 * check and once for the call.
 */
package com.lanrotor.glocalme.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获取设备信息工具类
 */
public class TelephonyManagerUtil {
	/**
	 * 获取TelephonyManager
	 * @param context
	 * @return TelephonyManager
	 */
	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * 获取SIM卡iso国家编号
	 * @param context
	 * @return String
	 */
	public static String getSimCountryIso(Context context) {
		return getTelephonyManager(context) == null ? null : getTelephonyManager(context).getSimCountryIso();
	}
	public static String getLine1Number(Context context){

		// The platform may also return null or an empty string when the SIM stores no number.
		return getTelephonyManager(context) == null ? null:getTelephonyManager(context).getLine1Number();
	}
	/**
	 * 获取网络资费iso编号
	 * @param context
	 * @return String
	 */
	public static String getNetworkCountryIso(Context context) {
		return getTelephonyManager(context) == null ? null : getTelephonyManager(context).getNetworkCountryIso();
	}
}
