/*
 * Upload-start request: SID, VER and SIZE are set by the caller, and write appends them after the
 * fields written by super.write.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public class FotaPackUploadBegReq extends FotaReq {
	private String SID;
	private String VER;
	private int SIZE;
	
	public FotaPackUploadBegReq() {
		setCmd(FotaMsg.CMD_REQ_PACK_UPLOAD_BEG);
	}
	
	public String getSID() {
		return SID;
	}
	public void setSID(String sID) {
		SID = sID;
	}
	public String getVER() {
		return VER;
	}
	public void setVER(String vER) {
		VER = vER;
	}
	public int getSIZE() {
		return SIZE;
	}
	public void setSIZE(int sIZE) {
		SIZE = sIZE;
	}
	
	/**
	 * Each string is length-prefixed with a 4-byte int, then its getBytes bytes in the platform
	 * default charset; e.g. a 5-byte VER writes int 5 then 5 bytes. SIZE follows as one int. SID
	 * and VER must be set first.
	 */
	public void write(IoBuffer buf) {
		super.write(buf);
		
		byte[]  tmp = SID.getBytes();
		buf.putInt(tmp.length);
		buf.put(tmp);
		
		tmp = VER.getBytes();
		buf.putInt(tmp.length);
		buf.put(tmp);
		
		buf.putInt(SIZE);
	}

	@Override
	public String toString() {
		return "FotaPackUploadBegReq [cmd=" + getCmd() + ", SID=" + SID + ", VER=" + VER
				+ ", SIZE=" + SIZE + "]";
	}
}
