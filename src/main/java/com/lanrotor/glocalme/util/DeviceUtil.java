/*
 * Classifies the current Wi-Fi by the MAC prefix that WifiUtil reports. It also turns raw modem
 * status values into readable text: a CGREG pair becomes registration descriptions, a SYSMOD code
 * becomes a mode name, and a CSQ number becomes a signal bar count.
 */
package com.lanrotor.glocalme.util;

import android.content.Context;

public class DeviceUtil {
	public static boolean isGlocalMeWifi(Context context) {
	    String mac = WifiUtil.tryGetMAC(context);
	    // The first prefix is tested on the MAC read here. The other prefixes go through
	    // isG1POrG1S_Wifi(Context), which reads the MAC a second time.
	    return mac!=null && (mac.startsWith("9c:41:7c") || isG1POrG1S_Wifi(context));
	}
	
	public static boolean isG1POrG1S_Wifi(Context context) {
        String mac = WifiUtil.tryGetMAC(context);
        return isG1POrG1S_Wifi(mac);
    }
	
    public static boolean isG1POrG1S_Wifi(String mac){
        // A null MAC is false. Prefix matching is case-sensitive, so an upper-case MAC string does
        // not match.
        return mac!=null && (mac.startsWith("e8:39:35") || mac.startsWith("30:89:d3") || mac.startsWith("c0:5e:35"));
    }

    public static boolean isGlocalMeWifiAndGetIP(Context context) {
        // A null context returns false before any Wi-Fi call is made. Otherwise the MAC must
        // match, and the gateway from WifiUtil must not read 0.0.0.0.
        return context!=null && isGlocalMeWifi(context) && !"0.0.0.0".equals(WifiUtil.getGateWay2(context));
    }
    
    
	/**
	 * 将一串数据 根据 逗号  分隔成 两个字符串
	 * @param cgreg
	 * @return
	 */
	public static String getHumanInfoForCGREG(String cgreg) {
		try {
			if (cgreg != null) {
				// Expects "cs,ps". For example, "1,5" gives cs:1=<local-network
				// text>,ps:5=<roaming text>. Input without a comma throws
				// ArrayIndexOutOfBoundsException, which is caught and returns null. Any part
				// outside 0 to 5 is formatted as "null".
				String[] strs = cgreg.split(",");
				String cs = strs[0];
				String ps = strs[1];
				return String.format("cs:%s=%s,ps:%s=%s", cs, findREGInfo(cs),
						ps, findREGInfo(ps));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据 CSQ 值计算信号格数，解析失败返回 -1
	 * @param CSQ
	 * @return
	 */
	public static int getSignalLength(String CSQ) {
		int retValue = -1;
		try{
			// Null or non-numeric text throws NumberFormatException, which is caught, so -1 is
			// returned. 0 and 99 both give 2, and negatives give 3 because they pass the <=4 test.
			// For example, 12 gives 5 and 30 gives 7.
			int flag = Integer.valueOf(CSQ);
			if (flag == 0 || flag == 99) {
				retValue = 2;
			} else if (flag <= 4) {
				retValue = 3;
			} else if (flag <= 9 && flag > 4) {
				retValue = 4;
			} else if (flag <= 16 && flag > 9) {
				retValue = 5;
			} else if (flag <= 23 && flag > 16) {
				retValue = 6;
			} else if (flag > 23) {
				retValue = 7;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return retValue;
	}
	
	
	/**
	 * 用于检测 网络模式
	 * @param flag
	 * @return
	 */
	public static String getHumanInfoForSYSMOD(String flag){
		String retValue = null;
		// Codes outside 0 to 8, and null, return null.
		if ("0".equals(flag)) {
			retValue = "没有可用网络";
		} else if ("1".equals(flag)) {
			retValue = "AMPS模式";
		} else if ("2".equals(flag)) {
			retValue = "CDMA模式";
		} else if ("3".equals(flag)) {
			retValue = "GSM模式";
		} else if ("4".equals(flag)) {
			retValue = "HDR模式";
		} else if ("5".equals(flag)) {
			retValue = "WCDMA模式";
		} else if ("6".equals(flag)) {
			retValue = "GPS模式";
		} else if ("7".equals(flag)) {
			retValue = "GW模式（GSM+WCDMA）";
		} else if ("8".equals(flag)) {
			retValue = "宽带模式";
		}

		return retValue;
	}
	
	
	
	/**
	 * 根据注册状态码返回对应的说明
	 * @param flag
	 * @return
	 */
	private static String findREGInfo(String flag) {
		String retValue = null;
		// Codes outside 0 to 5, and null, return null.
		if ("0".equals(flag)) {
			retValue = "没注册，不搜索";
		} else if ("1".equals(flag)) {
			retValue = "注册了本地网络";
		} else if ("2".equals(flag)) {
			retValue = "没注册上网络，但正在搜索";
		} else if ("3".equals(flag)) {
			retValue = "注册被拒绝";
		} else if ("4".equals(flag)) {
			retValue = "未知状态";
		} else if ("5".equals(flag)) {
			retValue = "注册了漫游网络";
		}

		return retValue;
	}
}
