/*
 * Reads the login reply's status and error code from the nested data object.
 */
package com.lanrotor.glocalme.mina.msg;

import com.alibaba.fastjson.JSONObject;

public class G2LoginRsp extends G2Rsp {

    public static final int ERROR_CODE_USERNAME_ERR = 1;// 用户名错误
    public static final int ERROR_CODE_PASSWD_ERR = 2;// 密码错误
    public static final int ERROR_CODE_ACCOUNT_OWE_FEE_ERR = 7;// 账户欠费 或者 套餐用尽
    public static final int ERROR_CODE_UNKOWN_ERR = 13;// 内部异常错误

    /**
     * Accepted means only that the request was taken in. The final result arrives as SUCCESS or
     * FAILURE.
     */
    public static final int STATUS_ACCEPTED = 1;// 登陆请求被受理
    public static final int STATUS_SUCCESS = 2;// 登陆成功
    public static final int STATUS_FAILURE = 3;// 登陆失败

    public G2LoginRsp(JSONObject json) {
        super(json);
    }

    public int getStatus() {
        return getDataIntProperty("status");
    }

    /**
     * Returns 0 when errorCode is absent, and 0 is not one of the listed codes.
     */
    public int getErrorCode(){
        return getDataIntProperty("errorCode");
    }

    @Override
    public String toString() {
        return "G2LoginRsp [status=" + getStatus() + ", errorCode=" + getErrorCode() + "]";
    }
}
