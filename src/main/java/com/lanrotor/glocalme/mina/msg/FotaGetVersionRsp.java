/*
 * Version reply: once the inherited FotaUpgradeRsp constructor has read from buf, nine strings are
 * read one after another and exposed through getters, setters and toString.
 */
package com.lanrotor.glocalme.mina.msg;

import org.apache.mina.core.buffer.IoBuffer;

public class FotaGetVersionRsp extends FotaUpgradeRsp {
	private String SID;
	private String VER;
	private String FSID;
	private String FVER;
	private String CFG;
	private String DID;
	private String REG;

	private String FLG;
	private String USR;

	public FotaGetVersionRsp(IoBuffer buf) {
		super(buf);
		// Each parseString call consumes the next string from buf, so this read order must match
		// the order the device sends the fields; moving one line shifts every later value into the
		// wrong field. A null buf skips all reads and leaves all nine fields null, after super has
		// been handed the same null.
		if (null != buf) {
			SID = parseString(buf);
			VER = parseString(buf);
			FSID = parseString(buf);
			FVER = parseString(buf);
			CFG = parseString(buf);
			DID = parseString(buf);
			REG = parseString(buf);
			
			FLG = parseString(buf);
            USR = parseString(buf);
		}
	}

	public String getSID() {
		return SID;
	}

	public void setSID(String sID) {
		SID = sID;
	}

	public String getVER() {
		return VER;
	}

	public void setVER(String vER) {
		VER = vER;
	}

	public String getFSID() {
		return FSID;
	}

	public void setFSID(String fSID) {
		FSID = fSID;
	}

	public String getFVER() {
		return FVER;
	}

	public void setFVER(String fVER) {
		FVER = fVER;
	}

	public String getCFG() {
		return CFG;
	}

	public void setCFG(String cFG) {
		CFG = cFG;
	}

	public String getDID() {
		return DID;
	}

	public void setDID(String dID) {
		DID = dID;
	}

	public String getREG() {
		return REG;
	}

	public void setREG(String rEG) {
		REG = rEG;
	}

	public String getFLG() {
		return FLG;
	}

	public void setFLG(String fLG) {
		FLG = fLG;
	}

	public String getUSR() {
		return USR;
	}

	public void setUSR(String uSR) {
		USR = uSR;
	}

	@Override
	public String toString() {
		return "FotaGetVersionRsp [SID=" + SID + ", VER=" + VER + ", FSID="
				+ FSID + ", FVER=" + FVER + ", CFG=" + CFG + ", DID=" + DID
				+ ", REG=" + REG + ", FLG=" + FLG + ", USR=" + USR + "]";
	}
}
