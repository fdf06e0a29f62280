/*
 * Device-status result built from a text payload: StringUtils.parseParams turns it into a map, and
 * six fields are copied out by exact key and exposed through getters, setters and toString.
 */
package com.lanrotor.glocalme.mina.msg;

import java.util.Map;

public class FotaDiagDeviceRsp extends FotaDiagRsp {
	private String CPIN;
	private String SIMTYPE;
	private String SW_ID;
	private String SWV;
	private String HWV;
	private String HMV;
	
	/**
	 * A null map leaves every field null, and a key absent from the map leaves its field null; the
	 * raw text is not stored, so getData stays null unless setData is called.
	 */
	public FotaDiagDeviceRsp(String data) {		
		Map<String, String> result = StringUtils.parseParams(data);
		if (null != result) {
			CPIN = result.get("CPIN");
			SIMTYPE = result.get("SIMTYPE");
			SW_ID = result.get("SW_ID");
			SWV = result.get("SWV");
			HWV = result.get("HWV");
			HMV = result.get("HMV");
		}
	}
	
	public String getCPIN() {
		return CPIN;
	}
	public void setCPIN(String cPIN) {
		CPIN = cPIN;
	}
	public String getSIMTYPE() {
		return SIMTYPE;
	}
	public void setSIMTYPE(String sIMTYPE) {
		SIMTYPE = sIMTYPE;
	}
	public String getSW_ID() {
		return SW_ID;
	}
	public void setSW_ID(String sW_ID) {
		SW_ID = sW_ID;
	}
	public String getSWV() {
		return SWV;
	}
	public void setSWV(String sWV) {
		SWV = sWV;
	}
	public String getHWV() {
		return HWV;
	}
	public void setHWV(String hWV) {
		HWV = hWV;
	}
	public String getHMV() {
		return HMV;
	}
	public void setHMV(String hMV) {
		HMV = hMV;
	}

	@Override
	public String toString() {
		return "FotaDiagDeviceRsp [CPIN=" + CPIN + ", SIMTYPE=" + SIMTYPE
				+ ", SW_ID=" + SW_ID + ", SWV=" + SWV + ", HWV=" + HWV
				+ ", HMV=" + HMV + "]";
	}	
}
