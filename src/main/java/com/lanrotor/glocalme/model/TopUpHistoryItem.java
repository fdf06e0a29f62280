/*
 * One top-up history entry: a type code, bonus and initial amount as doubles, and a time string
 * kept as set.
 */
package com.lanrotor.glocalme.model;

public class TopUpHistoryItem {
	/**
	 * Public, so it can be read or written directly as well as through getType and setType.
	 */
	public int type;
	private double bonus;
	private double initialAmount;
	private String time;
	
	public double getBonus() {
		return bonus;
	}
	public double getInitialAmount() {
		return initialAmount;
	}
	public String getTime() {
		return time;
	}
	public int getType() {
		return type;
	}
	public void setBonus(double bonus) {
		this.bonus = bonus;
	}
	public void setInitialAmount(double initialAmount) {
		this.initialAmount = initialAmount;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setType(int type) {
		this.type = type;
	}
}
