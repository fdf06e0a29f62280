package com.lanrotor.glocalme.mina.msg;

public class G2DeviceInfoReq extends G2Req {
    /**
     * Uses request code 1, with the class name in the token slot.
     */
    public G2DeviceInfoReq() {
        super(1, G2DeviceInfoReq.class.getSimpleName());
    }
}
