/*
 * Reads country and continent data from the local database helper, choosing the table by the
 * user's locale. A locale saved in Prefs wins over the device default. Only an exact match with
 * China or Taiwan picks those tables, and every other locale falls back to the English list.
 * getCountryName then searches such a list by rate code and returns the matching country text.
 */
package com.lanrotor.glocalme.util;

import android.content.Context;

import com.lanrotor.glocalme.db.MyDataBaseHelper;
import com.lanrotor.glocalme.model.ContinentItem;
import com.lanrotor.glocalme.model.CountryRateItem;

import java.util.ArrayList;
import java.util.Locale;

public class CountryUtils {
    public static ArrayList<CountryRateItem> getCountryCodeList(Context context) {
        // A new helper is built on every call, so nothing is cached between lookups.
        MyDataBaseHelper helper = new MyDataBaseHelper(context);

        Locale locale = Prefs.getUserLocale(context);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Locale.equals compares language, country and variant, so plain zh or zh_HK does not
        // match here and falls through to English.
        if (locale.equals(Locale.CHINA)) {
            return helper.getCountryList_zh_CN();
        }

        // 台灣地区
        if (locale.equals(Locale.TAIWAN)) {
            return helper.getCountryList_zh_TW();
        }

        // 默认英文
        return helper.getCountryList_en_US();
    }

    public static ArrayList<ContinentItem> getContinentList(Context context) {
        MyDataBaseHelper helper = new MyDataBaseHelper(context);
        return helper.getContinentList();
    }

    /**
     * Uses the same locale choice as getCountryCodeList, but looks up one entry by the given iso2
     * value.
     */
    public static CountryRateItem getCountryByIso2(Context context, String iso2) {
        MyDataBaseHelper helper = new MyDataBaseHelper(context);

        Locale locale = Prefs.getUserLocale(context);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        if (locale.equals(Locale.CHINA)) {
            return helper.getCountryByIso2_zh_CN(iso2);
        }

        // 台灣地区
        if (locale.equals(Locale.TAIWAN)) {
            return helper.getCountryByIso2_zh_TW(iso2);
        }

        // 默认英文
        return helper.getCountryByIso2_en_US(iso2);
    }

    public static String getCountryName(ArrayList<CountryRateItem> list,
            String countryCode) {
        // A null list or null code returns null rather than throwing.
        if (list == null || countryCode == null) {
            return null;
        }
        // Linear scan in list order: the first item whose rate code equals countryCode wins, so
        // later duplicates are never reached, and no match returns null.
        for (int i = 0; i < list.size(); i++) {
            if (countryCode.equals(list.get(i).getCodeRates())) {
                return list.get(i).getCountries();
            }
        }
        return null;
    }
}
