/*
 * Halt reply carrying only what FotaUpgradeRsp parses.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public class FotaHaltDeviceRsp extends FotaUpgradeRsp {
	public FotaHaltDeviceRsp(IoBuffer buf) {
		super(buf);
	}
}
