/*
 * Header-only request whose command is fixed to CMD_REQ_HALT_DEVICE at construction.
 */
package com.lanrotor.glocalme.mina.msg;

public class FotaHaltDeviceReq extends FotaReq {
	public FotaHaltDeviceReq() {
		setCmd(FotaMsg.CMD_REQ_HALT_DEVICE);
	}
}
