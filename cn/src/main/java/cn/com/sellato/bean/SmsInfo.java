/*
 * Holds three raw strings, comPort, bit and mobileNums, with no defaults, parsing or validation,
 * so each is null until it is set.
 */
package cn.com.sellato.bean;

public class SmsInfo {
	private String comPort;
	private String bit;
	private String mobileNums;

	public String getComPort() {
		return comPort;
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
	}

	public String getBit() {
		return bit;
	}

	public void setBit(String bit) {
		this.bit = bit;
	}

	public String getMobileNums() {
		return mobileNums;
	}

	public void setMobileNums(String mobileNums) {
		this.mobileNums = mobileNums;
	}

}
