/*
 * Reads Wi-Fi and connectivity details from the WifiManager and ConnectivityManager system
 * services: the SSID, access point BSSID, device MAC address, DHCP gateway as dotted text, and the
 * state of Wi-Fi or mobile networks, and it can open the system Wi-Fi settings screen. Every
 * method is static, fetches its service afresh from the passed Context and keeps no state. Most
 * return null, "" or a fallback value rather than throwing when a service or info object is
 * missing.
 */
package com.lanrotor.glocalme.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.format.Formatter;

public class WifiUtil {

    /**
     * Formatter.formatIpAddress treats the int's lowest byte as the first octet, matching how
     * DhcpInfo stores addresses.
     */
    private static String FormatIP(int IpAddress) {
        return Formatter.formatIpAddress(IpAddress);
    }

    public static String getSSID(Context context) {
        WifiManager wifimanage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);//获取WifiManager
        WifiInfo wifiinfo = wifimanage == null ? null : wifimanage.getConnectionInfo();
        // The SSID is returned as WifiInfo gives it, which wraps UTF-8 names in double quotes.
        return wifiinfo != null ? wifiinfo.getSSID() : null;
    }

    public static String getGateWay2(Context context) {
        String gateway = "";
        if (context != null) {
            WifiManager wifimanage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);//获取WifiManager
            DhcpInfo dhcpInfo = wifimanage == null ? null : wifimanage.getDhcpInfo();
            if (dhcpInfo != null) {
                gateway = FormatIP(dhcpInfo.gateway);
            }
        }
        return gateway;
    }

    public static String getGateWay(Context context) {
        // This fixed address is returned only when the context, Wi-Fi service or DHCP info is
        // missing.
        String gateway = "192.168.169.1";
        if (context != null) {
            WifiManager wifimanage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);//获取WifiManager
            DhcpInfo dhcpInfo = wifimanage == null ? null : wifimanage.getDhcpInfo();
            if (dhcpInfo != null) {
                gateway = FormatIP(dhcpInfo.gateway);
            }
        }
        return gateway;
    }

    public static String tryGetMAC(Context context) {
        String bssid = null;
        if (context != null) {
            WifiManager wifimanage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);//获取WifiManager
            WifiInfo wifiInfo = wifimanage == null ? null : wifimanage.getConnectionInfo();
            if (wifiInfo != null) {
                // The BSSID is the access point's hardware address and is null when not
                // associated.
                bssid = wifiInfo.getBSSID();
            }
        }
        return bssid;
    }

    public static String getLocalMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // This is the device's own Wi-Fi MAC; newer Android versions hide the real value from
        // apps.
        return wifiInfo != null ? wifiInfo.getMacAddress() : null;
    }


    /**
     * 自己的网络是否可用
     *
     * @return 移动网络或wifi已连接时返回true
     */
    public static boolean isNetworkConnected(Context c) {
        try {
            ConnectivityManager cm = (ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo netWorkInfo = null;
                State wifiState = null;
                netWorkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netWorkInfo != null) {
                    wifiState = netWorkInfo.getState();
                }
                State gprsState = null;
                netWorkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (netWorkInfo != null) {
                    gprsState = netWorkInfo.getState();
                }

                // Mobile is checked before Wi-Fi, but either one being CONNECTED returns true;
                // CONNECTING, missing info or any exception, such as a null context, gives false.
                if (gprsState == State.CONNECTED) {
                    return true;
                } else if (wifiState == State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static State getNetworkState(Context c, int type) {
        try {
            ConnectivityManager cm = (ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo netWorkInfo = null;
                State state = null;
                // type is a ConnectivityManager network type constant such as TYPE_WIFI; null is
                // returned when that type has no info or the service is missing.
                netWorkInfo = cm.getNetworkInfo(type);
                if (netWorkInfo != null) {
                    state = netWorkInfo.getState();
                }

                return state;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void redirectWifiSettings(Context context) {
        Intent it = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application or a
        // service, start the settings screen.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }
}
