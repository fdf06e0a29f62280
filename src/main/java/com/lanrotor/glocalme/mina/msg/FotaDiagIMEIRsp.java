/*
 * Second-IMEI result; getIMEI returns the inherited data field, which only setData fills.
 */
package com.lanrotor.glocalme.mina.msg;

public class FotaDiagIMEIRsp extends FotaDiagRsp {
	public FotaDiagIMEIRsp(String data) {
	}
	
	public String getIMEI() {
		return getData();
	}
}
