/*
 * Header-only request whose command is fixed to CMD_REQ_SECOND_IMEI at construction.
 */
package com.lanrotor.glocalme.mina.msg;

public class FotaDiagIMEIReq extends FotaReq {
	public FotaDiagIMEIReq() {
		setCmd(FotaMsg.CMD_REQ_SECOND_IMEI);
	}
}
