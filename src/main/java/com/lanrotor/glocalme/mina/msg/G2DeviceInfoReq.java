/*
 * Builds the device-information request, which has no data fields and uses its class name as the
 * token.
 */
package com.lanrotor.glocalme.mina.msg;

public class G2DeviceInfoReq extends G2Req {
    public G2DeviceInfoReq() {
        super(FotaMsg.G2_REQ_DEVICE_INFO, G2DeviceInfoReq.class.getSimpleName());
    }
}
