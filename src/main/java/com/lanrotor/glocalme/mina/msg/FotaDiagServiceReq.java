/*
 * Header-only request whose command is fixed to CMD_REQ_SERVICE_STATUS at construction.
 */
package com.lanrotor.glocalme.mina.msg;

public class FotaDiagServiceReq extends FotaReq {
	public FotaDiagServiceReq() {
		setCmd(FotaMsg.CMD_REQ_SERVICE_STATUS);
	}
}
