/*
 * Builds the authentication request, with the device IMEI in its data and the class's simple name
 * in the token slot.
 */
package com.lanrotor.glocalme.mina.msg;

public class G2AuthReq extends G2Req {

    public G2AuthReq(String deviceImei) {
        super(FotaMsg.G2_REQ_AUTH, G2AuthReq.class.getSimpleName());
        putDataField("deviceImei", deviceImei);
    }

}
