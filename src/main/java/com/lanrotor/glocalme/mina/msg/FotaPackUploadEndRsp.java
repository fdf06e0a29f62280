/*
 * Upload-end reply: after the inherited parse one more int is read into DUR; a null buf leaves it
 * 0.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public class FotaPackUploadEndRsp extends FotaUpgradeRsp{
	private int DUR;
	
	public FotaPackUploadEndRsp(IoBuffer buf) {
		super(buf);
		
		if (null != buf) {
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
