/*
 * Builds the request that changes Wi-Fi settings: the inherited header, then NUL-terminated
 * key=value pairs.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public class FotaWifiModifyReq extends FotaReq {

    // SSID=指定SSID名称 PWD=无线密码
    private String SSID = null;
    private String PWD = null;

    /**
     * 修改
     */
    public FotaWifiModifyReq(String ssid, String password) {
        setCmd(FotaMsg.CMD_REQ_WIFI_MODIFY);
        this.SSID = ssid;
        this.PWD = password;
    }

    @Override
    public void write(IoBuffer buf) {
        // 头
        super.write(buf);
        // 体
        // SSID=指定SSID名称\x00PWD=无线密码\x00
        StringBuilder sb = new StringBuilder();
        // Null fields are left out entirely. For example, SSID "home" and password "abc" give
        // "SSID=home\0PWD=abc\0", which is 18 bytes.
        if (null != SSID) {
            sb.append("SSID=").append(this.SSID).append('\0');
        }
        if (null != PWD) {
            sb.append("PWD=").append(this.PWD).append('\0');
        }
        // Encoded with the platform default charset. If both fields are null, the body is empty.
        byte[] array = sb.toString().getBytes();
        buf.put(array);
    }

}
