/*
 * Upload-end request: write puts the super.write fields, then SIZE, BLK and CNT as ints, then the
 * two CRC byte arrays.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public class FotaPackUploadEndReq extends FotaReq {
	private int SIZE;
	private int BLK;
	private int CNT;
	
	private byte CRC1[];
	private byte CRC2[];
	
	public FotaPackUploadEndReq() {
		setCmd(FotaMsg.CMD_REQ_PACK_UPLOAD_END);
	}
	
	public int getSIZE() {
		return SIZE;
	}
	public void setSIZE(int sIZE) {
		SIZE = sIZE;
	}
	public int getBLK() {
		return BLK;
	}
	public void setBLK(int bLK) {
		BLK = bLK;
	}
	public int getCNT() {
		return CNT;
	}
	public void setCNT(int cNT) {
		CNT = cNT;
	}
	public byte[] getCRC1() {
		return CRC1;
	}
	public void setCRC1(byte[] cRC1) {
		CRC1 = cRC1;
	}
	public byte[] getCRC2() {
		return CRC2;
	}
	public void setCRC2(byte[] cRC2) {
		CRC2 = cRC2;
	}

	/**
	 * CRC1 and CRC2 go out raw with no length prefix, and a null array is skipped, so with both
	 * null only 12 bytes follow the super.write fields.
	 */
	public void write(IoBuffer buf) {
		super.write(buf);
	
		buf.putInt(SIZE);
		buf.putInt(BLK);
		buf.putInt(CNT);
		
		if (null != CRC1)
			buf.put(CRC1);
		
		if (null != CRC2)
			buf.put(CRC2);
	}	
}
