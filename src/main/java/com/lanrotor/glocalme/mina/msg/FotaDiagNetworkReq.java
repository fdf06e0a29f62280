/*
 * Header-only request whose command is fixed to CMD_REQ_NETWORK_STATUS at construction.
 */
package com.lanrotor.glocalme.mina.msg;

public class FotaDiagNetworkReq extends FotaReq {
	public FotaDiagNetworkReq() {
		setCmd(FotaMsg.CMD_REQ_NETWORK_STATUS);
	}
}
