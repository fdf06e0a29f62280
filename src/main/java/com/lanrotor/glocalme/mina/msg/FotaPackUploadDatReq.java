/*
 * Upload-data request: write emits the super.write fields, then IDX and LEN as ints, then DAT's
 * raw bytes.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public class FotaPackUploadDatReq extends FotaReq {
	private int IDX;
	private int LEN;
	private byte DAT[];
	
	public FotaPackUploadDatReq() {
		setCmd(FotaMsg.CMD_REQ_PACK_UPLOAD_DAT);
	}
	
	/**
	 * LEN is written as set and not derived from DAT, so the caller keeps it equal to DAT's
	 * length.
	 */
	public void write(IoBuffer buf) {
		super.write(buf);

		buf.putInt(IDX);
		buf.putInt(LEN);
		buf.put(DAT);
	}

	public int getIDX() {
		return IDX;
	}

	public void setIDX(int iDX) {
		IDX = iDX;
	}

	public int getLEN() {
		return LEN;
	}

	public void setLEN(int lEN) {
		LEN = lEN;
	}

	public byte[] getDAT() {
		return DAT;
	}

	public void setDAT(byte[] dAT) {
		DAT = dAT;
	}
}
