package com.lanrotor.glocalme.model;

import java.io.Serializable;

/**
 * An order being paid: the server's order ids and payment address, the account balance and
 * currency rate, the price and bonus, and for packages their days and traffic. Serializable so
 * it can travel to the browser and result pages.
 */
public class PayOrderItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Prefix of the payment platform address for this order.
	 */
	private String payPlatformUrlPrefix;
	private String uuid;
	private String invoice;
	/**
	 * Currency rate for the price, as a double.
	 */
	private double currency;
	private double balance;
	/**
	 * Days and traffic are display strings and are only filled for package orders.
	 */
	private String days;
	private String traffic;
	/**
	 * Price and gift are doubles, so sums and comparisons can show rounding errors.
	 */
	private double price;
	private double gift;

	public String getPayPlatformUrlPrefix() {
		return payPlatformUrlPrefix;
	}

	public void setPayPlatformUrlPrefix(String payPlatformUrlPrefix) {
		this.payPlatformUrlPrefix = payPlatformUrlPrefix;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getInvoice() {
		return invoice;
	}

	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}

	public double getCurrency() {
		return currency;
	}

	public void setCurrency(double currency) {
		this.currency = currency;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getGift() {
		return gift;
	}

	public void setGift(double gift) {
		this.gift = gift;
	}
}
