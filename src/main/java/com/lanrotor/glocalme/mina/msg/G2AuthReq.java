package com.lanrotor.glocalme.mina.msg;

public class G2AuthReq extends G2Req {

    /**
     * Uses request code 3, with the class name in the token slot.
     */
    public G2AuthReq(String deviceImei) {
        super(3, G2AuthReq.class.getSimpleName());
        putDataField("deviceImei", deviceImei);
    }

}
