/*
 * Wraps a JSON response envelope and reads fields either from its top level or from its nested
 * data object. getFactory first replaces the "data" string with its parsed form. It then looks up
 * the response code in a static table and builds the matching subclass by reflection, through its
 * JSONObject constructor. The protected data accessors used by subclasses return 0, false or null
 * when the envelope, the data object or the key is missing.
 */
package com.lanrotor.glocalme.mina.msg;

import com.alibaba.fastjson.JSONObject;
import com.lanrotor.glocalme.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class G2Rsp {

    /**
     * May be null. Every accessor checks for that and returns its default instead.
     */
    protected JSONObject json;

    public G2Rsp(JSONObject json) {
        this.json = json;
    }

    public Object get(String key) {
        Object ret = null;
        if (null != json) {
            ret = json.get(key);
        }
        return ret;
    }

    public int getInt(String key) {
        int ret = 0;
        if (null != json) {
            ret = json.getIntValue(key);
        }
        return ret;
    }

    public String getString(String key) {
        String ret = null;
        if (null != json) {
            ret = json.getString(key);
        }
        return ret;
    }

    protected String getDataStringProperty(String key){
        String ret = null;
        JSONObject data = null;
        if (null != json) {
            // When this object came from getFactory, "data" already holds the value
            // JsonHelper.parse produced from the original string.
            data = json.getJSONObject("data");
        }
        if (null != data) {
            ret = data.getString(key);
        }
        return ret;
    }

    protected int getDataIntProperty(String key){
        int ret = 0;
        JSONObject data = null;
        if (null != json) {
            data = json.getJSONObject("data");
        }
        if (null != data) {
            ret = data.getIntValue(key);
        }
        return ret;
    }

    protected boolean getDataBooleanProperty(String key){
        boolean ret = false;
        JSONObject data = null;
        if (null != json) {
            data = json.getJSONObject("data");
        }
        if (null != data) {
            ret = data.getBooleanValue(key);
        }
        return ret;
    }

    // 响应代码 -> 响应类
    private static HashMap<Integer, Class<?>> mRspClassMap = new HashMap<Integer, Class<?>>();
    static {
        mRspClassMap.put(FotaMsg.G2_RSP_DEVICE_INFO,G2DeviceInfoRsp.class);
        mRspClassMap.put(FotaMsg.G2_RSP_AUTH,G2AuthRsp.class);
        mRspClassMap.put(FotaMsg.G2_RSP_LOGIN,G2LoginRsp.class);
        mRspClassMap.put(FotaMsg.G2_RSP_LOGOUT,G2LogoutRsp.class);
    }

    /**
     * Returns null for null input; any other input yields some G2Rsp.
     */
    public static G2Rsp getFactory(JSONObject json) {
        G2Rsp rsp = null;
        if (null != json) {
            json.getString("token");
            int code = json.getIntValue("code");
            String str = json.getString("data");
            if(null != str){
                // Changes the caller's object in place, so afterwards the passed JSONObject holds
                // the parsed data rather than the string.
                json.put("data",JsonHelper.parse(str));
            }
            Set<Map.Entry<Integer, Class<?>>> entrySet = mRspClassMap.entrySet();
            for (Map.Entry<Integer, Class<?>> entry : entrySet) {
                // The Integer key is unboxed, so this is a numeric comparison. For example, a code
                // equal to G2_RSP_LOGIN selects G2LoginRsp.
                if (entry.getKey() == code) {
                    try {
                        rsp = (G2Rsp) entry.getValue().getDeclaredConstructor(JSONObject.class).newInstance(json);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Codes missing from the table still get a base G2Rsp, so callers can read the code
            // and data.
            if (null == rsp) {
                rsp = new G2Rsp(json);
            }
        }
        return rsp;
    }
}
