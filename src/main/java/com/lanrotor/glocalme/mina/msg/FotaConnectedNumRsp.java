/*
 * Parses like FotaUpgradeRsp; getNum returns the parsed STA value as the connected count.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public class FotaConnectedNumRsp extends FotaUpgradeRsp {
	public FotaConnectedNumRsp(IoBuffer buf) {
		super(buf);
	}
	
	public int getNum() {
		return getSTA();
	}
}
