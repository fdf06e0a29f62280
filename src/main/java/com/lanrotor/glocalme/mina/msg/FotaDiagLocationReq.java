/*
 * Header-only request whose command is fixed to CMD_REQ_LOCATION_INFO at construction.
 */
package com.lanrotor.glocalme.mina.msg;

public class FotaDiagLocationReq extends FotaReq {
	public FotaDiagLocationReq() {
		setCmd(FotaMsg.CMD_REQ_LOCATION_INFO);
	}
}
