/*
 * Carries identifying data for a UPS as strings: its form, input/output phase, rated input and
 * output voltage, serial number and firmware version. Each value is stored exactly as set and is
 * null until its setter runs. Nothing here parses, validates or derives values, so any format
 * rules belong to whoever fills and reads this object.
 */
package cn.com.sellato.bean;

/**
 * ups标识
 */
public class UpsIdentity {
	// 形态
	private String morphological;
	// 输入/输出相位
	private String ioPhase;
	// 输入额定电压（V）
	private String inputRatingVoltage;
	// 输出额定电压（V）
	private String outputRatingVoltage;
	// 生产序列号
	private String productSN;
	// ups固件版本号
	private String fwVersion;
	
	public String getMorphological() {
		return morphological;
	}

	public void setMorphological(String morphological) {
		this.morphological = morphological;
	}

	public String getIoPhase() {
		return ioPhase;
	}

	public void setIoPhase(String ioPhase) {
		this.ioPhase = ioPhase;
	}

	public String getInputRatingVoltage() {
		return inputRatingVoltage;
	}

	public void setInputRatingVoltage(String inputRatingVoltage) {
		this.inputRatingVoltage = inputRatingVoltage;
	}

	public String getOutputRatingVoltage() {
		return outputRatingVoltage;
	}

	public void setOutputRatingVoltage(String outputRatingVoltage) {
		this.outputRatingVoltage = outputRatingVoltage;
	}

	public String getProductSN() {
		return productSN;
	}

	public void setProductSN(String productSN) {
		this.productSN = productSN;
	}

	public String getFwVersion() {
		return fwVersion;
	}

	public void setFwVersion(String fwVersion) {
		this.fwVersion = fwVersion;
	}
		
}
