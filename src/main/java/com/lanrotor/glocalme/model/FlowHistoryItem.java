package com.lanrotor.glocalme.model;

/**
 * One session of a package's usage history: login and logout times as sent by the server, bytes
 * used, the online flag and the money charged.
 */
public class FlowHistoryItem {
	/**
	 * Both times are kept as the server's strings and are not parsed here.
	 */
	private String stime;
	private String etime;
	/**
	 * Traffic used in the session, in bytes.
	 */
	private long flowSize;
	/**
	 * The server's online flag for the session, held as an int.
	 */
	private int online;
	private double money;

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public long getFlowSize() {
		return flowSize;
	}

	public void setFlowSize(long flowSize) {
		this.flowSize = flowSize;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
