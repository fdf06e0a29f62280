/*
 * Service-status result: StringUtils.parseParams turns the text payload into a map, and
 * PPPCONNECT, SOCKET and LOGIN are copied by exact key.
 */
package com.lanrotor.glocalme.mina.msg;

import java.util.Map;

public class FotaDiagServiceRsp extends FotaDiagRsp {
	private String PPPCONNECT;
	private String SOCKET;
	private String LOGIN;	

	/**
	 * A null map or an absent key leaves the field null; the payload is not stored in the
	 * inherited data field, so getData stays null unless setData is called.
	 */
	public FotaDiagServiceRsp(String data) {
		Map<String, String> result = StringUtils.parseParams(data);
		if (null != result) {
			PPPCONNECT = result.get("PPPCONNECT");
			SOCKET = result.get("SOCKET");
			LOGIN = result.get("LOGIN");
		}
	}

	public String getPPPCONNECT() {
		return PPPCONNECT;
	}

	public void setPPPCONNECT(String pPPCONNECT) {
		PPPCONNECT = pPPCONNECT;
	}

	public String getSOCKET() {
		return SOCKET;
	}

	public void setSOCKET(String sOCKET) {
		SOCKET = sOCKET;
	}

	public String getLOGIN() {
		return LOGIN;
	}

	public void setLOGIN(String lOGIN) {
		LOGIN = lOGIN;
	}

	@Override
	public String toString() {
		return "FotaDiagServiceRsp [PPPCONNECT=" + PPPCONNECT + ", SOCKET="
				+ SOCKET + ", LOGIN=" + LOGIN + "]";
	}	
}
