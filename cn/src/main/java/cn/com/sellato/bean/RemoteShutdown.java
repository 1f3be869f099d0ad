/*
 * Holds settings for battery-triggered and remote shutdown: a battery-mode flag with a delay split
 * into minutes and seconds, a low-battery flag and a string of remote IPs. The defaults are both
 * flags off, a delay of 10 minutes and 0 seconds, and an empty IP string.
 */
package cn.com.sellato.bean;

public class RemoteShutdown {
	private boolean batteryMode = false;
	private int batteryModeTime = 10; // minutes
	private int batteryModeSeconds = 0; // seconds
	private boolean batteryLowLevel = false;
	/**
	 * Empty rather than null by default, so a read before any setter never returns null.
	 */
	private String remoteIps="";

	public boolean isBatteryMode() {
		return batteryMode;
	}

	public void setBatteryMode(boolean batteryMode) {
		this.batteryMode = batteryMode;
	}

	public int getBatteryModeTime() {
		return batteryModeTime;
	}

	public void setBatteryModeTime(int batteryModeTime) {
		this.batteryModeTime = batteryModeTime;
	}

	public boolean isBatteryLowLevel() {
		return batteryLowLevel;
	}

	public void setBatteryLowLevel(boolean batteryLowLevel) {
		this.batteryLowLevel = batteryLowLevel;
	}

	public String getRemoteIps() {
		return remoteIps;
	}

	public void setRemoteIps(String remoteIps) {
		this.remoteIps = remoteIps;
	}

	public int getBatteryModeSeconds() {
		return batteryModeSeconds;
	}

	public void setBatteryModeSeconds(int batteryModeSeconds) {
		this.batteryModeSeconds = batteryModeSeconds;
	}

}
