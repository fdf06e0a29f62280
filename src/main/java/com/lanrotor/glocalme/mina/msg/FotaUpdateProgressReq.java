/*
 * Progress request: write appends VER after the super.write fields as a 4-byte length then its
 * default-charset bytes; VER must be set first.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public class FotaUpdateProgressReq extends FotaReq {
	private String VER;
	
	public FotaUpdateProgressReq() {
		setCmd(FotaMsg.CMD_REQ_UPDATE_PROGRESS);
	}

	public void write(IoBuffer buf) {
		super.write(buf);
		
		byte[] tmp = VER.getBytes();
		buf.putInt(tmp.length);
		buf.put(tmp);
	}
	
	public String getVER() {
		return VER;
	}

	public void setVER(String vER) {
		VER = vER;
	}
}
