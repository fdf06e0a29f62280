/*
 * Header-only request whose command is fixed to CMD_REQ_CONNECTED_NUM at construction.
 */
package com.lanrotor.glocalme.mina.msg;

public class FotaConnectedNumReq extends FotaReq {
	public FotaConnectedNumReq() {
		setCmd(FotaMsg.CMD_REQ_CONNECTED_NUM);
	}
}
