/*
 * Exposes the device-information reply's fields from the nested data object. Each getter returns
 * 0, false or null when the field or the data object is missing, so an incomplete reply never
 * throws here.
 */
package com.lanrotor.glocalme.mina.msg;

import com.alibaba.fastjson.JSONObject;

public class G2DeviceInfoRsp extends G2Rsp {

    /**
     * These are the values getLoginStatus() returns. Because an absent loginStatus also reads as
     * 0, a missing field looks the same as the idle state.
     */
    public static final int LOGIN_STATUS_IDLE = 0;//空闲状态，还没有登陆流程
    public static final int LOGIN_STATUS_LOGGING = 1;//正在登陆
    public static final int LOGIN_STATUS_LOGGED = 2;//已经登陆
    public static final int LOGIN_STATUS_UNLOGGING = 3;//正在注销
    public static final int LOGIN_STATUS_LOCAL_SIM = 4;//已识别本地SIM卡

    public G2DeviceInfoRsp(JSONObject json) {
        super(json);
    }

    public boolean isDefaultAccount(){
        return getDataBooleanProperty("defaultAccount");
    }
    public int getLoginStatus() {
        return getDataIntProperty("loginStatus");
    }

    public String getAccountName() {
        return getDataStringProperty("accountName");
    }

    public int getBatteryLevel() {
        return getDataIntProperty("batteryLevel");
    }

    public String getSystemVersion() {
        return getDataStringProperty("systemVersion");
    }

    public int getSignalLevel(){
        return getDataIntProperty("signalLevel");
    }

    public int getDataState(){
        return getDataIntProperty("dataState");
    }

    public String getNetworkCountryIso(){
        return getDataStringProperty("networkCountryIso");
    }

    /**
     * Reads the JSON key localImei, so the reply must use that name for this getter to return a
     * value.
     */
    public String getDeviceIMEI(){
        return getDataStringProperty("localImei");
    }

}
