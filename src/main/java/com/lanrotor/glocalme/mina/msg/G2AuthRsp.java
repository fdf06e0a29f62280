/*
 * Reads the authentication reply's status and token from the parsed data object of the envelope.
 */
package com.lanrotor.glocalme.mina.msg;

import com.alibaba.fastjson.JSONObject;

public class G2AuthRsp extends G2Rsp {

    public static final int STATUS_REJECTED = 1;// 失败拒绝会踢掉wifi连接
    public static final int STATUS_SUCCESS = 2;// 同意,这才是真正的成功
    public static final int STATUS_FAILURE = 3;// 内部错误

    public G2AuthRsp(JSONObject json) {
        super(json);
    }

    /**
     * A missing status reads as 0, which matches none of the three constants above.
     */
    public int getStatus() {
        return getDataIntProperty("status");
    }

    public String getToken(){
        return getDataStringProperty("token");
    }

    @Override
    public String toString() {
        return "G2AuthRsp [status=" + getStatus() + ", token=" + getToken() + "]";
    }
}
