/*
 * Builds a JSON request envelope holding code, version 1, the token and index 0, plus a separate
 * data object that subclasses fill through putDataField. write serializes that data object to a
 * string and stores it under "data", so the payload is JSON nested inside a string. It then writes
 * the envelope as UTF-8 bytes with no length prefix.
 */
package com.lanrotor.glocalme.mina.msg;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.apache.mina.core.buffer.IoBuffer;

public class G2Req implements ProtocolPackReq {
    private static final String TAG = G2Req.class.getSimpleName();

    private JSONObject obj;
    private JSONObject data;

    public G2Req(int code, String token) {
        obj = new JSONObject();
        data = new JSONObject();
        obj.put("code", code);
        obj.put("version", 1);
        obj.put("token", token);
        obj.put("index", 0);
    }

    public void putDataField(String key, Object value) {
        data.put(key, value);
    }

    @Override
    public void write(IoBuffer buf) {
        // Redone on every write, so fields added after an earlier write are included the next
        // time.
        obj.put("data", data.toJSONString());
        String json = obj.toJSONString();
        // 只记录请求代码，避免把密码和 token 写进日志
        Log.d(TAG,"code:"+obj.get("code"));
        byte[] array = null;
        if (null != json) {
            try {
                array = json.getBytes("utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != array) {
            buf.put(array);
        }
    }

}
