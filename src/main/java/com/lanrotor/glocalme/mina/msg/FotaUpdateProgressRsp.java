/*
 * Parses a progress-query response: the inherited 4-byte status, then a second 4-byte integer kept
 * as DUR.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 升级进度查询响应
 * 
 */
public class FotaUpdateProgressRsp extends FotaUpgradeRsp {

    private int DUR;

    public FotaUpdateProgressRsp(IoBuffer buf) {
        super(buf);
        if (null != buf) {
            // Runs after super has read the status, so DUR comes from the next 4 bytes. It stays 0
            // if fewer remain.
            setDUR(parseInt(buf));
        }
    }

    public int getDUR() {
        return DUR;
    }

    public void setDUR(int dUR) {
        DUR = dUR;
    }

}
