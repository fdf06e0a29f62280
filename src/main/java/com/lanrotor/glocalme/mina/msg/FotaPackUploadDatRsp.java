/*
 * Upload-data reply carrying only what FotaUpgradeRsp parses.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public class FotaPackUploadDatRsp extends FotaUpgradeRsp{
	
	public FotaPackUploadDatRsp(IoBuffer buf) {
		super(buf);
	}
	
}
