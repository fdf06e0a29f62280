/*
 * Upload-start reply: after the inherited constructor has read from buf, BLK then CNT are each
 * read with parseInt; a null buf leaves both at 0.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public class FotaPackUploadBegRsp extends FotaUpgradeRsp{
	private int BLK;
	private int CNT;
	
	public FotaPackUploadBegRsp(IoBuffer buf) {
		super(buf);
		
		if (null != buf) {
			setBLK(parseInt(buf));
			setCNT(parseInt(buf));
		}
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

	@Override
	public String toString() {
		return "FotaPackUploadBegRsp [STA=" + getSTA() + ", BLK=" + BLK + ", CNT=" + CNT + "]";
	}
}
