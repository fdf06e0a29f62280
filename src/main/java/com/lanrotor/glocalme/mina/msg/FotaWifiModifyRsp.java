/*
 * Response to a Wi-Fi change request that carries only the inherited status word.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public class FotaWifiModifyRsp extends FotaUpgradeRsp {

    public FotaWifiModifyRsp(IoBuffer buf) {
        super(buf);
    }

}
