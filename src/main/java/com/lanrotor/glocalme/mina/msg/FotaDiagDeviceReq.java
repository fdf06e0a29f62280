/*
 * Header-only request whose command is fixed to CMD_REQ_DEVICE_STATUS at construction.
 */
package com.lanrotor.glocalme.mina.msg;

public class FotaDiagDeviceReq extends FotaReq {
	public FotaDiagDeviceReq() {
		setCmd(FotaMsg.CMD_REQ_DEVICE_STATUS);
	}
}
