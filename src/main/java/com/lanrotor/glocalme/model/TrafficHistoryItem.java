/*
 * One traffic usage record; start and end time, area, consumption amount and traffic flow are all
 * strings stored exactly as set, with no parsing, validation or check that the end follows the
 * start.
 */
package com.lanrotor.glocalme.model;

public class TrafficHistoryItem {
	private String endTime;
	private String startTime;
	private String area;
	private String consumptionAmount;
	/**
	 * Accessed through getTrfficFlow and setTrfficFlow, spelled as the field is.
	 */
	private String trfficFlow;

	public String getArea() {
		return area;
	}

	public String getConsumptionAmount() {
		return consumptionAmount;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTrfficFlow() {
		return trfficFlow;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setConsumptionAmount(String consumptionAmount) {
		this.consumptionAmount = consumptionAmount;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTrfficFlow(String trfficFlow) {
		this.trfficFlow = trfficFlow;
	}
}
