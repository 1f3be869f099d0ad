/*
 * Carries a UPS's rated values as strings, stored exactly as the caller sets them: capacity,
 * output voltage, frequency and current, and battery voltage. Nothing here parses the values,
 * converts units or checks them. The units are the ones noted on each field, and every field stays
 * null until its setter is called.
 */
package cn.com.sellato.bean;

/**
 * ups额定参数
 */
public class RatingInfo {
	// 额定容量（VA）
	private String ratedCapacity;
	// 输出额定电压（V）
	private String outputRatingVoltage;
	// 输出额定频率（Hz）
	private String outputRatingFrequency;
	// 输出额定电流（A）
	private String outputRatingCurrent;
	// 电池电压（V）
	private String batteryVoltage;
	
	public String getRatedCapacity() {
		return ratedCapacity;
	}
	public void setRatedCapacity(String ratedCapacity) {
		this.ratedCapacity = ratedCapacity;
	}
	public String getOutputRatingVoltage() {
		return outputRatingVoltage;
	}
	public void setOutputRatingVoltage(String outputRatingVoltage) {
		this.outputRatingVoltage = outputRatingVoltage;
	}
	public String getOutputRatingFrequency() {
		return outputRatingFrequency;
	}
	public void setOutputRatingFrequency(String outputRatingFrequency) {
		this.outputRatingFrequency = outputRatingFrequency;
	}
	public String getOutputRatingCurrent() {
		return outputRatingCurrent;
	}
	public void setOutputRatingCurrent(String outputRatingCurrent) {
		this.outputRatingCurrent = outputRatingCurrent;
	}
	public String getBatteryVoltage() {
		return batteryVoltage;
	}
	public void setBatteryVoltage(String batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}
	
}
