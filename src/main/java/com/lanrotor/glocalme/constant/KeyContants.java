/*
 * String keys used across the app for first-start and login flags, location, download and device
 * values, account fields, and markers for where a screen was opened from. Lookups go by the string
 * value, not the field name. Renaming a field is therefore harmless, but changing a value makes
 * anything already stored under the old string unreachable. The names and values do not always
 * agree: KEY_SHOW_SAVE_TRAFFIC_TIPS holds "HIDE_SAVE_TRAFFIC_TIPS", and
 * KEY_HIDE_SIDER_SAVE_TRAFFIC_TIPS holds "SHOW_SIDER_SAVE_TRAFFIC_TIPS". They are distinct
 * strings, so the two keys do not collide.
 */
package com.lanrotor.glocalme.constant;

public class KeyContants {

	// 是否首次启动
	public static final String ISFIRSTSTART = "ISFIRSTSTART";
	// 是否首次引导
	public static final String ISFIRSTGUID = "ISFIRSTGUID";
	// 登录状态
	public static final String ISLOGIN = "islogin";
	// 位置信息
	public static final String LOCATION_ACTION = "locationAction";
	public static final String LOCATION_ACTION_NULL = "locationAction_null";
	public static final String LOCATION_SHORTNAME = "location_shortname";
	public static final String LOCATION_LONGNAME = "location_longname";

	// 是否记住密码状态
	public static final String IS_REMEMBER = "ISRemember";

	// 文件下载地址
	public static final String KEY_UPDATE_IP = "UPDATE_IP";
	public static final String KEY_FTP_IP = "FTP_IP";
	public static final String KEY_FTP_DIR = "FTP_DIR";
	public static final String KEY_FTP_FILENAME = "FTP_FILENAME";
	public static final String KEY_FOTA_SID = "FOTA_SID";
	public static final String KEY_HUME_SID = "HUME_SID";
	public static final String KEY_ISO2 = "GET_ISO2";
	public static final String KEY_FOTA_VER = "FOTA_VER";
	public static final String KEY_HUME_VER = "HUME_VER";
	/**
	 * These values carry a "GET_" prefix that the field names drop, as KEY_ISO2 does with
	 * "GET_ISO2".
	 */
	public static final String KEY_DEVICE_ACCOUNT = "GET_DEVICE_ACCOUNT";
	public static final String KEY_DEVICE_USR = "GET_DEVICE_USR";
	public static final String KEY_DEVICE_STATUS = "GET_DEVICE_STATUS";
	public static final String KEY_QR_INTENT = "QR_INTENT";
	public static final String KEY_FORGET_ACCOUNT = "FORGET_ACCOUNT";
	public static final String KEY_FORGET_COUNTRY_CODE = "FORGET_COUNTRY_CODE";

	public static final String KEY_SMS_CONTEXT = "SMS_CONTEXT";
	// 从外部APP 中请流量
	public static final String KEY_FROM_OTHER_APP = "FROM_OTHER_APP";
	public static final String KEY_WEB_FUNCTION = "WEB_FUNCTION";
	public static final String KEY_WEB_COOKIES_STRING = "COOKIES_STRING";
	public static final String KEY_G2_TOKEN = "G2_TOKEN";
	public static final String KEY_LOGIN_TIME = "LOGIN_TIME";
	public static final String KEY_COUNTRY_LONGNAME = "COUNTRY_LONGNAME";
	
	
	/**
	 * The value keeps the spelling "hightScreen", and lookups must use that exact string.
	 */
	public static final String KEY_HIGHTSCREEN = "hightScreen";
	public static final String KEY_WIDTHSCREEN = "widthScreen";
	public static final String KEY_ISTOPUP = "is_topup";

	public static final String KEY_PACKAGE_ID = "package_id";
	public static final String KEY_CFG_ID = "cfg_id";
	public static final String KEY_CURRENTLAYOUT_ID = "currentlayout_id";
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_PASSWORD = "password";
	/**
	 * The mobile login keys keep "moblie" in both name and value, and they are separate from
	 * KEY_ACCOUNT and KEY_PASSWORD.
	 */
	public static final String KEY_COUNTRY_CODE_MOBLIE = "country_code_moblie";
	public static final String KEY_ACCOUNT_MOBLIE = "account_moblie";
	public static final String KEY_PASSWORD_MOBLIE = "password_moblie";
	public static final String KEY_IS_LOGIN_FROM_MOBLIE = "is_login_from_moblie";
	public static final String KEY_LOGIN_CURRENT_TAB = "login_current_tab";
	public static final String KEY_AGREEMENT = "agreement";
	/**
	 * The value spells "COUNTRYLIST" while the field name spells "COUNTRYLSIT".
	 */
	public static final String KEY_COUNTRYLSIT_FROM_RATEPAGE = "COUNTRYLIST_FROM_RATEPAGE";
	public static final String KEY_BALANCE_FROM_HOMEPAGE = "BALANCE_FROM_HOMEPAGE";
	public static final String KEY_ISFROMTOPUPLIMIT = "ISFROMTOPUPLIMIT";
	public static final String KEY_ISJPUSH_TOUPDATE = "isjpush_toupdate";
	// open or hide save traffic tips
	public static final String KEY_SHOW_SAVE_TRAFFIC_TIPS = "HIDE_SAVE_TRAFFIC_TIPS";
	// hide traffic tips in sider
	public static final String KEY_HIDE_SIDER_SAVE_TRAFFIC_TIPS = "SHOW_SIDER_SAVE_TRAFFIC_TIPS";
	//buy mothod tips
	public static final String KEY_BUY_METHOD_TIPS = "BUY_METHOD_TIPS";
	//send_email and send_email_pwd
	public static final String KEY_SEND_EMAIL = "send_email";
	public static final String KEY_SEND_EMAIL_PWD = "send_email_pwd";
	//if go to date from topup activity tip to you to modify your email;
	public static final String KEY_GOTOEMAIL_TIP = "gotoemail_tip";
	
	public static final String KEY_FROM_WHERE = "from_where";
	public static final String KEY_DEVICE_MAC = "DEVICE_MAC";
	public static final String KEY_BASE_SERVER = "BASE_SERVER";

}
