/*
 * Location result: StringUtils.parseParams turns the text payload into a map and LAC, Cell_ID, MCC
 * and MNC are read by exact key; toString prints all four.
 */
package com.lanrotor.glocalme.mina.msg;

import java.util.Map;

public class FotaDiagLocationRsp extends FotaDiagRsp {
	private String LAC;
	private String Cell_ID;
	private String MCC;
	private String MNC;
	
	/**
	 * A null map leaves all four fields null; there are getters only, so the values are fixed once
	 * built.
	 */
	public FotaDiagLocationRsp(String data) {
		Map<String, String> result = StringUtils.parseParams(data);
		if (null != result) {
			LAC = result.get("LAC");
			Cell_ID = result.get("Cell_ID");
			MCC = result.get("MCC");
			MNC = result.get("MNC");
		}
	}

	public String getLAC() {
		return LAC;
	}

	public String getCell_ID() {
		return Cell_ID;
	}
	
	public String getMCC() {
		return MCC;
	}
	
	public String getMNC() {
		return MNC;
	}

	@Override
	public String toString() {
		return "FotaDiagLocationRsp [LAC=" + LAC + ", Cell_ID=" + Cell_ID
				+ ", MCC=" + MCC + ", MNC=" + MNC + "]";
	}
}
