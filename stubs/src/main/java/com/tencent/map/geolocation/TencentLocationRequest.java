// Stand-in for the Tencent location SDK's TencentLocationRequest: what LocationSvc asks for.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	/**
	 * How much address detail a fix should carry; this stand-in always gives the nation, province and
	 * city that the phone's geocoder finds, so the level changes nothing.
	 */
	public TencentLocationRequest setRequestLevel(int level) {
		return this;
	}
}
