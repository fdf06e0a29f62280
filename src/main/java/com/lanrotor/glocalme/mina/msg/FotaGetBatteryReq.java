/*
 * Header-only request whose command is fixed to CMD_REQ_GET_BATTERY at construction.
 */
package com.lanrotor.glocalme.mina.msg;

public class FotaGetBatteryReq extends FotaReq {
	public FotaGetBatteryReq() {
		setCmd(FotaMsg.CMD_REQ_GET_BATTERY);
	}
}
