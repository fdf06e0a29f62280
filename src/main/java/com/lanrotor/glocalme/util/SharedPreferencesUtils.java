/*
 * Reads and writes single values in the default SharedPreferences, fetched again on every call.
 * Each put commits synchronously, so the value is on disk when the call returns, but the calling
 * thread waits for the write.
 */
package com.lanrotor.glocalme.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences (as Prefs does).
 */
public class SharedPreferencesUtils {

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key) {
		// A key that was never written reads as false, so flags such as
		// SHOW_SIDER_SAVE_TRAFFIC_TIPS start out false.
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	/** Null when the key was never written. */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		// If the key holds a value of another type, SharedPreferences throws ClassCastException
		// instead of returning defValue.
		return getPrefs(context).getInt(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void putString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void putInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	/**
	 * Only contains can tell a stored false, 0 or default string apart from a key that was never
	 * written.
	 */
	public static boolean contains(Context context, String key) {
		return getPrefs(context).contains(key);
	}
}
