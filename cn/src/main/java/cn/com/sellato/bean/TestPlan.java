/*
 * Holds one scheduled test plan (cycle, date, week, month, time of day, operation, delay in
 * minutes and ports) and writes it as a single comma-separated line ending in CRLF.
 */
package cn.com.sellato.bean;

import cn.com.sellato.util.DateUtils;

import java.util.Date;

public class TestPlan {
	private int planId;
	private String cycle; // once
	private Date planDate;
	private int planWeek;
	private int planMonth;
	private Date planTime;
	private String operation;
	private float delayMinute;
	private String ports;

	@Override
	public String toString() {
		// Unlike PowerPlan, every field is written whatever the cycle, so there are always seven
		// fields before ports, and a null cycle or operation prints as "null". delayMinute uses
		// float-to-string conversion, so 2 becomes "2.0". Ports is appended as it is, so commas
		// inside it add more fields.
		String str = cycle + ",";
		str += DateUtils.getFormatDate(planDate) + ",";
		str += planWeek + ",";
		str += planMonth + ",";
		str += DateUtils.getFormatDate(planTime, "HH:mm:ss") + ",";
		str += operation + ",";
		str += delayMinute + ",";
		str += ports + "\r\n";
		return str;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public Date getPlanDate() {
		return planDate;
	}

	public void setPlanDate(Date planDate) {
		this.planDate = planDate;
	}

	public int getPlanWeek() {
		return planWeek;
	}

	public void setPlanWeek(int planWeek) {
		this.planWeek = planWeek;
	}

	public Date getPlanTime() {
		return planTime;
	}

	public void setPlanTime(Date planTime) {
		this.planTime = planTime;
	}

	public String getPorts() {
		return ports;
	}

	public void setPorts(String ports) {
		this.ports = ports;
	}

	public int getPlanMonth() {
		return planMonth;
	}

	public void setPlanMonth(int planMonth) {
		this.planMonth = planMonth;
	}

	public float getDelayMinute() {
		return delayMinute;
	}

	public void setDelayMinute(float delayMinute) {
		this.delayMinute = delayMinute;
	}

	public int getPlanId() {
		return planId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

}
