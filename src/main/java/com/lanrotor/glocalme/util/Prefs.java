/*
 * Stores a user-chosen language and country in the default shared preferences and applies a locale
 * to the app's resources at run time. setAppLanguageWithPrefs uses the stored choice through
 * getUserLocale and, when there is none, keeps the system locale only if it is zh_TW or zh_CN, and
 * otherwise uses en_US.
 */
package com.lanrotor.glocalme.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Prefs {

	public static final String KEY_LOCALE_LANG = "key_locale_lang";
	public static final String KEY_LOCALE_COUNTRY = "key_locale_country";
	
	public static Locale getUserLocale(Context context){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String lang = settings.getString(KEY_LOCALE_LANG,null);
		String country = settings.getString(KEY_LOCALE_COUNTRY,null);
		// No stored language means no user choice, signalled by null; a missing country gives a
		// locale with no country.
		return lang != null ? new Locale(lang, country != null ? country : "") : null;
	}
	
	public static void setUserLocale(final Context context, String language, String country){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// apply saves asynchronously; storing a null language removes the key, so getUserLocale
		// then returns null.
		settings.edit().
			putString(KEY_LOCALE_LANG, language)
			.putString(KEY_LOCALE_COUNTRY, country).apply();
	}

	/**
	 * To change the UI Language while running the application
	 * 
	 * @param context
	 */
	public static void setAppLanguageWithPrefs(Context context) {
		
		Locale locale = getUserLocale(context);
		if(locale == null){
			String lang = "en";
			String country = "US";
			locale = context.getResources().getConfiguration().locale;
			String[] supportedLocales = { "zh_TW", "zh_CN"};

			for (String str : supportedLocales) {
				// Case-insensitive match: system zh_CN gives lang "zh" and country "CN", while
				// fr_FR matches neither entry and keeps en_US.
				String systemLocale = locale.getLanguage()+"_"+locale.getCountry();
				if (str.equalsIgnoreCase(systemLocale)) {
					lang = locale.getLanguage();
					country = locale.getCountry().toUpperCase();
					break;
				}
			}
			System.out.println(lang+"," + country);
			locale = new Locale(lang , country);	
		}
		
		if(locale != null){
			// Changes the process-wide default Locale as well as the resources, whose fresh
			// Configuration sets only the locale.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getResources().updateConfiguration(config, null);
		}
	}
}
