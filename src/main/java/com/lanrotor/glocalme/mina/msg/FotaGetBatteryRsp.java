/*
 * Parses like FotaUpgradeRsp; getBattery returns the parsed STA value as the battery reading.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public class FotaGetBatteryRsp extends FotaUpgradeRsp {
	public FotaGetBatteryRsp(IoBuffer buf) {
		super(buf);
	}
	
	public int getBattery() {
		return getSTA();
	}
}
