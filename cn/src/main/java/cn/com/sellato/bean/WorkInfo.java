/*
 * Holds one reading of UPS running status, mostly as raw strings: supply mode, input and output
 * values, load, battery, temperature, fault kind and a warning list. Battery capacity is the
 * exception: setBatteryCapacity keeps a ten-slot window of readings and stores an average instead
 * of the raw value. isFirst chooses between seeding and averaging. clear() blanks the readings and
 * sets isClear, and neither flag changes back except through its setter.
 */
package cn.com.sellato.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 工作信息
 */
public class WorkInfo {

	private int workId;
	// 0,单进单出.1,三进单出.  [2,三进三出,3,单进三出]
	private String morphological;
	// 0,市电供电;1,电池供电;2,旁路供电
	private String workMode;
	// 输入/输出相位 0：单相，1：三相。
	private String ioPhase;
	// 输入电压（V）
	private String inputVoltage;
	// 输入频率（Hz）
	private String inputFrequency;
	// 输出电压（V）
	private String outputVoltage;
	// 输出频率（Hz）
	private String outputFrequency;
	// 输出电流（A）
	private String outputCurrent;
	// 输出负载百分比（%）
	private String outputLoadPercent;
	// 电池电压
	private String batteryVoltage;
	// 电池容量（%）
	private int batteryCapacity;
	// 最近十次电池容量读数，用于求平均
	private int[] batteryCapacitys = new int[10];
	// 环境温度（℃）
	private String temperature;
	// ups剩余有效供电时间（min）
	private int batteryRemainTime;
	// 当前时间（ups自诊断结束的时间）
	private Date currentTime;
	// UPS故障类型
	private String faultKind;
	// 额定输出电压
	private float outputRatingVoltage;
	// 蜂鸣器控制 禁止（默认）/允许
	private boolean buzzerCtrl;

	// 开启第一路UPS上电延时启动控制
	private boolean enableOutlet1;
	private int groupNum;

	/**
	 * While this is true, every setBatteryCapacity call re-seeds the whole window; averaging
	 * starts only after setFirst(false).
	 */
	private boolean isFirst = true;
	/**
	 * Set to true by clear() and reset only through setClear.
	 */
	private boolean isClear = false;
	private boolean showLabel;

	public void clear() {
		this.morphological = "";
		this.workMode = "";
		this.inputVoltage = "";
		this.inputFrequency = "";
		this.outputVoltage = "";
		this.outputFrequency = "";
		this.outputCurrent = "";
		this.outputLoadPercent = "";
		this.batteryVoltage = "";
		this.batteryCapacity = 0;
		this.temperature = "";
		this.bypassActive = false;
		// Stamped with the time of the clear, so currentTime is non-null after clear().
		this.currentTime = new Date();
		// The string readings become empty strings, but faultKind goes back to null.
		this.faultKind = null;
		this.isClear = true;
		// Leaves ioPhase, workId, groupNum, batteryRemainTime, outputRatingVoltage, the buzzer,
		// outlet and label flags, and the ten-reading window untouched. A later averaging call
		// therefore still includes readings from before the clear.
		this.warnings.clear();
	}

	private boolean bypassActive;
	/**
	 * Starts as an empty list. setWarnings stores the caller's list itself, so addWarning,
	 * clearWarning and clear() then change that list, and setting null makes them throw
	 * NullPointerException.
	 */
	private List<String> warnings = new ArrayList<String>();

	public List<String> getWarnings() {
		return this.warnings;
	}

	public void setWarnings(List<String> warnings) {
		this.warnings = warnings;
	}

	public void addWarning(String warningCode) {
		this.warnings.add(warningCode);
	}

	public void clearWarning() {
		this.warnings.clear();
	}

	public boolean isBypassActive() {
		return bypassActive;
	}

	public void setBypassActive(boolean bypassActive) {
		this.bypassActive = bypassActive;
	}

	public String getBatteryVoltage() {
		return batteryVoltage;
	}

	public void setBatteryVoltage(String batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}

	public String getFaultKind() {
		return faultKind;
	}

	public void setFaultKind(String faultKind) {
		this.faultKind = faultKind;
	}

	public boolean isEnableOutlet1() {
		return enableOutlet1;
	}

	public void setEnableOutlet1(boolean enableOutlet1) {
		this.enableOutlet1 = enableOutlet1;
	}

	public String getWorkMode() {
		return workMode;
	}

	public void setWorkMode(String workMode) {
		this.workMode = workMode;
	}

	public String getOutputLoadPercent() {
		return outputLoadPercent;
	}

	public void setOutputLoadPercent(String outputLoadPercent) {
		this.outputLoadPercent = outputLoadPercent;
	}

	public int getBatteryCapacity() {
		return batteryCapacity;
	}

	public void setBatteryCapacity(int batteryCapacity) {
		// Seeding fills all ten slots with this reading and reports it unchanged: 80 gives a
		// window of ten 80s and a capacity of 80.
		if (isFirst) {
			for (int i = 0; i < 10; i++) {
				batteryCapacitys[i] = batteryCapacity;
			}
			this.batteryCapacity = batteryCapacity;
		} else {
			// Sums the window as it stood before this call while shifting each slot one place
			// left. Slot i is read before it is overwritten, so the new reading lands in slot 9
			// but is not part of this average.
			int total = 0;
			for (int i = 0; i < 10; i++) {
				total += batteryCapacitys[i];
				if (i != 9) {
					batteryCapacitys[i] = batteryCapacitys[i + 1];
				} else {
					batteryCapacitys[i] = batteryCapacity;
				}
			}
			// Integer division truncates, and the reported value lags one reading behind. After
			// seeding with 80, setting 70 reports 80; setting 60 next reports (9×80+70)/10 = 79.
			this.batteryCapacity = total / 10;
		}
	}

	public String getInputVoltage() {
		return inputVoltage;
	}

	public void setInputVoltage(String inputVoltage) {
		this.inputVoltage = inputVoltage;
	}

	public String getInputFrequency() {
		return inputFrequency;
	}

	public void setInputFrequency(String inputFrequency) {
		this.inputFrequency = inputFrequency;
	}

	public String getOutputVoltage() {
		return outputVoltage;
	}

	public void setOutputVoltage(String outputVoltage) {
		this.outputVoltage = outputVoltage;
	}

	public String getOutputFrequency() {
		return outputFrequency;
	}

	public boolean isShowLabel() {
		return showLabel;
	}

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	public void setOutputFrequency(String outputFrequency) {
		this.outputFrequency = outputFrequency;
	}

	public String getOutputCurrent() {
		return outputCurrent;
	}

	public void setOutputCurrent(String outputCurrent) {
		this.outputCurrent = outputCurrent;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public Date getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(Date currentTime) {
		this.currentTime = currentTime;
	}

	public String getMorphological() {
		return morphological;
	}

	public void setMorphological(String morphological) {
		this.morphological = morphological;
	}

	public int getWorkId() {
		return workId;
	}

	public void setWorkId(int workId) {
		this.workId = workId;
	}

	public String getIoPhase() {
		return ioPhase;
	}

	public void setIoPhase(String ioPhase) {
		this.ioPhase = ioPhase;
	}

	public int getBatteryRemainTime() {
		return batteryRemainTime;
	}

	public void setBatteryRemainTime(int batteryRemainTime) {
		this.batteryRemainTime = batteryRemainTime;
	}

	public float getOutputRatingVoltage() {
		return outputRatingVoltage;
	}

	public int getGroupNum() {
		return groupNum;
	}

	public void setGroupNum(int groupNum) {
		this.groupNum = groupNum;
	}

	public void setOutputRatingVoltage(float outputRatingVoltage) {
		this.outputRatingVoltage = outputRatingVoltage;
	}

	public boolean isBuzzerCtrl() {
		return buzzerCtrl;
	}

	public void setBuzzerCtrl(boolean buzzerCtrl) {
		this.buzzerCtrl = buzzerCtrl;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public boolean isClear() {
		return isClear;
	}

	public void setClear(boolean isClear) {
		this.isClear = isClear;
	}

}
