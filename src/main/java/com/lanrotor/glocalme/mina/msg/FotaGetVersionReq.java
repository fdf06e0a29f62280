/*
 * Version request: isHume true selects CMD_REQ_GET_VERSION_INFO_HUME, false the FOTA command.
 */
package com.lanrotor.glocalme.mina.msg;

public class FotaGetVersionReq extends FotaReq {
	public FotaGetVersionReq(boolean isHume) {
		if (isHume) {
			setCmd(FotaMsg.CMD_REQ_GET_VERSION_INFO_HUME);
		} else {
			setCmd(FotaMsg.CMD_REQ_GET_VERSION_INFO_FOTA);
		}
	}
}
