/*
 * Base for diagnosis results, holding raw data text, a time and an item number; getFactory maps an
 * item number to the subclass that parses that item's payload.
 */
package com.lanrotor.glocalme.mina.msg;

public class FotaDiagRsp {
	private String data;
	private long time;
	private int item;
	
	protected FotaDiagRsp() {	
	}
	
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}	

	/**
	 * Builds by item, then returns null unless isMainboard or isSecondIMEI accepts it. E.g. 4003
	 * gives FotaDiagDeviceRsp, 4004 builds one then returns null, 4009 gives plain FotaDiagRsp,
	 * 5000 returns null. Item, data and time are left unset.
	 */
	public static FotaDiagRsp getFactory(int item, String data) {
		FotaDiagRsp rsp = null;
		switch (item) {	
		case 4001: 
		case 4002: 
			rsp = new FotaDiagLocationRsp(data);
			break;
		case 4003: 
		case 4004: 
			rsp = new FotaDiagDeviceRsp(data);
			break;
		case 4005: 
		case 4006: 
			rsp = new FotaDiagServiceRsp(data);
			break;
		case 4007: 
		case 4008: 
			rsp = new FotaDiagNetworkRsp(data);
			break;	
		case 4504: 
			rsp = new FotaDiagIMEIRsp(data);
			break;	
		default:
			rsp = new FotaDiagRsp();
			break;
		}
		// only mainboard items and the second IMEI are reported
		if (!isMainboard(item) && !isSecondIMEI(item)) {
			rsp = null;
		}
		return rsp;
	}
	
	/**
	 * True only for the odd codes 4001 through 4009.
	 */
	public static final boolean isMainboard(int cmd) {
		return 4001 == cmd 
				|| 4003 == cmd 
				|| 4005 == cmd 
				|| 4007 == cmd
				|| 4009 == cmd;		
	}
	
	public static final boolean isSecondIMEI(int cmd) {
		return 4504 == cmd;
	}
}
