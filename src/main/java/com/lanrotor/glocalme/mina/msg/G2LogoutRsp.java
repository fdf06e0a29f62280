/*
 * Reads the logout reply's status and error code from the nested data object.
 */
package com.lanrotor.glocalme.mina.msg;

import com.alibaba.fastjson.JSONObject;

public class G2LogoutRsp extends G2Rsp {

    public static final int STATUS_ACCEPTED = 1;// 注销请求被接受
    public static final int STATUS_SUCCESS = 2;// 注销成功
    public static final int STATUS_FAILURE = 3;// 注销失败

    public G2LogoutRsp(JSONObject json) {
        super(json);
    }

    public int getStatus() {
        return getDataIntProperty("status");
    }

    /**
     * An absent errorCode reads as 0. This class defines no error-code constants of its own.
     */
    public int getErrorCode(){
        return getDataIntProperty("errorCode");
    }

    @Override
    public String toString() {
        return "G2LogoutRsp [status=" + getStatus() + ", errorCode=" + getErrorCode() + "]";
    }
}
