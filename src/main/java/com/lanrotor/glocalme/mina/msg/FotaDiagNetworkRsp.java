/*
 * Network-status result read from the text payload via StringUtils.parseParams, copying CSQ, COPS,
 * CGREG and SYSMOD by exact key; setters let callers overwrite them afterwards.
 */
package com.lanrotor.glocalme.mina.msg;

import java.util.Map;

public class FotaDiagNetworkRsp extends FotaDiagRsp {
	private String CSQ;
	private String COPS;
	private String CGREG;
	private String SYSMOD;
	
	/**
	 * If parseParams yields null, or a key is missing, the matching field stays null; the payload
	 * itself is not kept, so getData returns null until setData.
	 */
	public FotaDiagNetworkRsp(String data) {
		Map<String, String> result = StringUtils.parseParams(data);
		if (null != result) {
			CSQ = result.get("CSQ");
			COPS = result.get("COPS");
			CGREG = result.get("CGREG");
			SYSMOD = result.get("SYSMOD");
		}
	}
	
	public String getCSQ() {
		return CSQ;
	}
	public void setCSQ(String cSQ) {
		CSQ = cSQ;
	}
	public String getCOPS() {
		return COPS;
	}
	public void setCOPS(String cOPS) {
		COPS = cOPS;
	}
	public String getCGREG() {
		return CGREG;
	}
	public void setCGREG(String cGREG) {
		CGREG = cGREG;
	}
	public String getSYSMOD() {
		return SYSMOD;
	}
	public void setSYSMOD(String sYSMOD) {
		SYSMOD = sYSMOD;
	}

	@Override
	public String toString() {
		return "FotaDiagNetworkRsp [CSQ=" + CSQ + ", COPS=" + COPS + ", CGREG="
				+ CGREG + ", SYSMOD=" + SYSMOD + "]";
	}	
}
