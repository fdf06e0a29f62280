/*
 * Holds only an ISO two-letter country code, set at construction or later.
 */
package com.lanrotor.glocalme.model;

/**
 * LocationItem.
 */
public class LocationItem {
	String iso2;
	public String getIso2() {
		return iso2;
	}
	public void setIso2(String iso2) {
		this.iso2 = iso2;
	}
	public LocationItem (String iso2){
		this.iso2 = iso2;
	}
}
