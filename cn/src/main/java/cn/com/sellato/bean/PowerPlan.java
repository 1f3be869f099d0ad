/*
 * Holds one scheduled power-off/power-on plan and writes it as a single comma-separated line
 * ending in CRLF. The cycle string decides which pair of day fields toString writes: the two dates
 * for "once", the week numbers for "weekly", the month numbers for "monthly", and two blank fields
 * for "daily". The off and on times and the ports follow for every cycle.
 */
package cn.com.sellato.bean;

import cn.com.sellato.util.DateUtils;

import java.util.Date;

public class PowerPlan {
	private int planId; //计划ID
	private String cycle; // once daily weekly monthly
	private Date onDate;
	private Date offDate;
	private int onWeek;
	private int offWeek;
	private int onMonth;
	private int offMonth;
	private Date offTime;
	private Date onTime;
	private String ports;

	@Override
	public String toString() {
		String str = cycle + ",";
		// A null cycle throws NullPointerException here, and a value other than the four names
		// adds no day fields, so the line is two fields shorter. Off values always come before on
		// values: weekly with off 1, on 5, times 22:00 and 07:00 and ports "1,2" gives
		// "weekly,1,5,22:00:00,07:00:00,1,2\r\n". Ports is appended as it is, so any commas inside
		// it become extra fields.
		if (cycle.equals("once")) {
			str += DateUtils.getFormatDate(offDate) + ",";
			str += DateUtils.getFormatDate(onDate) + ",";
		} else if (cycle.equals("daily")) {
			str += " , ,";
		} else if (cycle.equals("weekly")) {
			str += offWeek + ",";
			str += onWeek + ",";
		} else if (cycle.equals("monthly")) {
			str += offMonth + ",";
			str += onMonth + ",";
		}
		str += DateUtils.getFormatDate(offTime, "HH:mm:ss") + ",";
		str += DateUtils.getFormatDate(onTime, "HH:mm:ss") + ",";
		str += ports + "\r\n";
		return str;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public Date getOnDate() {
		return onDate;
	}

	public void setOnDate(Date onDate) {
		this.onDate = onDate;
	}

	public Date getOffDate() {
		return offDate;
	}

	public void setOffDate(Date offDate) {
		this.offDate = offDate;
	}

	public int getOnWeek() {
		return onWeek;
	}

	public void setOnWeek(int onWeek) {
		this.onWeek = onWeek;
	}

	public int getOffWeek() {
		return offWeek;
	}

	public void setOffWeek(int offWeek) {
		this.offWeek = offWeek;
	}

	public int getOnMonth() {
		return onMonth;
	}

	public void setOnMonth(int onMonth) {
		this.onMonth = onMonth;
	}

	public int getOffMonth() {
		return offMonth;
	}

	public void setOffMonth(int offMonth) {
		this.offMonth = offMonth;
	}

	public Date getOnTime() {
		return onTime;
	}

	public void setOnTime(Date onTime) {
		this.onTime = onTime;
	}

	public Date getOffTime() {
		return offTime;
	}

	public void setOffTime(Date offTime) {
		this.offTime = offTime;
	}

	public String getPorts() {
		return ports;
	}

	public void setPorts(String ports) {
		this.ports = ports;
	}

	public int getPlanId() {
		return planId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

}
