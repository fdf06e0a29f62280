package com.lanrotor.glocalme.model;

/**
 * A volume package as shown in the shop; every value is display text.
 */
public class VolumeShopItem {
	private String name;
	/**
	 * Display text only; it is not parsed as a number.
	 */
	private String price;
	private String validity;
	private String volume;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getValidity() {
		return validity;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}
}
