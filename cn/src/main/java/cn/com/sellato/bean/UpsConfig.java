/*
 * Holds two integer timing settings, each defaulting to 2. Their comments give minutes for the
 * first and seconds for the second, and the setters store any value unchanged.
 */
package cn.com.sellato.bean;

public class UpsConfig {
	private int systemShutupTime = 2;//默认为两分钟
	private int beforeShutupAlertTime = 2;//默认为两秒

	public int getSystemShutupTime() {
		return systemShutupTime;
	}

	public void setSystemShutupTime(int systemShutupTime) {
		this.systemShutupTime = systemShutupTime;
	}

	public int getBeforeShutupAlertTime() {
		return beforeShutupAlertTime;
	}

	public void setBeforeShutupAlertTime(int beforeShutupAlertTime) {
		this.beforeShutupAlertTime = beforeShutupAlertTime;
	}

}
