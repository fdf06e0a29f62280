/*
 * Holds app-wide values: the app name, the service identifier, database and cache paths, the
 * device port and several string keys. Some fields are non-final statics that any code can
 * reassign at runtime. The external storage directories are computed once, when the class is first
 * loaded.
 */
package com.lanrotor.glocalme.constant;

import com.lanrotor.glocalme.util.Utils;

import java.io.File;

public class Constants {

	/**
	 * Not assigned here, so it stays null until other code sets it.
	 */
	public static String gateWay;

	public static final String APP_NAME = "whitelabel";
	public static final String APP_SID = "APP_CT_ANDROID";
	public static final String DB_NAME = "MMC";
	public static final String DB_PATH = "/data/data/com.lanrotor.econnection/databases/";
	public static final String SYS_CACHE_PATH = "/data/data/com.lanrotor.econnection/caches/";
	/**
	 * 设备端端口号
	 */
	public static final int DEVICE_PORT = 8001;

	/**
	 * SMS_Rerver receive
	 */
	public static final String SMS_Reciver = "com.lanrotor.econnection.sms_reciver";

	public static final String WEB_FUCATION_ACTIVITE = "activite";
	public static final String WEB_FUCATION_FORGETPASSWORD = "forgetPassword";

	/**
	 * 邮箱或电话类型
	 */
	public static final String MAIL_TYPE = "mail";
	public static final String CALL_TYPE = "call";

	/**
	 * 是否需要注册成为活跃用户 true 只用注册不需要登录 false
	 */
	public static boolean IS_REGISTER_ONLY_ACTIVITE = false;
	/**
	 * 是否开启首页
	 */
	public static boolean IS_HOMEPAGE_OPEN = false;

	/**
	 * MobClickAgent
	 */
	public static final String MOBCLICKAGENT_DEVICE_NETWORK_ID = "device_network_yes_no";
	public static final String MOBCLICKAGENT_DEVICE_NETWORK_YES = "yes";
	public static final String MOBCLICKAGENT_DEVICE_NETWORK_NO = "no";

	public static final String CACHE = "cache";
	/**
	 * Built from Utils.getExternalStoragePath() when the class loads. IMAGES_DIR and FILES_DIR add
	 * "cache" and then "images" or "files" below it, so they are fixed at that moment too.
	 */
	public static String EXTERNAL_DIR = Utils.getExternalStoragePath() + File.separator + APP_NAME;
	public static String IMAGES_DIR = EXTERNAL_DIR + File.separator + CACHE + File.separator + "images";
	public static String FILES_DIR = EXTERNAL_DIR + File.separator + CACHE + File.separator + "files";
	/**
	 * Both rates start at zero and keep that value until some code reassigns them.
	 */
	public static double RATE_CHINA = 0.00;// 国内流量
	public static double RATE_NOT_CHINA = 0.00;// 国外流量
}
