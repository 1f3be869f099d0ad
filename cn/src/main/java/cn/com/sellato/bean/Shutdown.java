/*
 * Holds the shutdown policy with usable defaults on construction: timed, low-battery and remote
 * shutdown are off, while plan shutdown, direct shutdown mode and UPS shutdown are on. Durations
 * are kept in mixed units: withinShutdownTime in minutes plus withinShutdownSeconds, shutdownTime
 * in minutes that may be fractional, and the two alert fields in seconds. getShutdownTimeMillis is
 * the only value derived here.
 */
package cn.com.sellato.bean;

/**
 * 关机策略模型
 */
public class Shutdown {
	private boolean withinShutdown = false; // default is false
	private int withinShutdownTime = 30; // minute default is 30 minute.
	private int withinShutdownSeconds = 0; //seconds
	private boolean lowBatteryShutdown = false;
	/**
	 * True by default, unlike withinShutdown, lowBatteryShutdown and remoteShutdown.
	 */
	private boolean planShutdown = true;
	private boolean remoteShutdown = false;
	/**
	 * Empty rather than null by default, so a read before any setter never returns null.
	 */
	private String remoteAddrs = "";

	// 执行关机的方式，shutdown=true，执行关机；shutdown=false，发送关机指令
	private boolean shutdownMode = true;
	// 执行关机前等待时间，单位：分钟
	private float shutdownTime = 2;
	// 指定要执行的程序
	private String excuteProgram = "";
	// 执行关机前多少秒开始报警
	private int beforeAlertTime = 600;
	// 至关机前多少秒内，以多少秒为间隔通知
	private int alertIntervalTime = 30;
	//将要求UPS关机为真，禁止为假
	private boolean shutdownUps=true;
	
	public boolean isShutdownUps() {
		return shutdownUps;
	}

	public void setShutdownUps(boolean shutdownUps) {
		this.shutdownUps = shutdownUps;
	}

	public boolean isWithinShutdown() {
		return withinShutdown;
	}

	public void setWithinShutdown(boolean withinShutdown) {
		this.withinShutdown = withinShutdown;
	}

	public int getWithinShutdownTime() {
		return withinShutdownTime;
	}

	public void setWithinShutdownTime(int withinShutdownTime) {
		this.withinShutdownTime = withinShutdownTime;
	}

	public boolean isPlanShutdown() {
		return planShutdown;
	}

	public void setPlanShutdown(boolean planShutdown) {
		this.planShutdown = planShutdown;
	}

	public boolean isRemoteShutdown() {
		return remoteShutdown;
	}

	public void setRemoteShutdown(boolean remoteShutdown) {
		this.remoteShutdown = remoteShutdown;
	}

	public boolean isShutdownMode() {
		return shutdownMode;
	}

	public void setShutdownMode(boolean shutdownMode) {
		this.shutdownMode = shutdownMode;
	}

	public float getShutdownTime() {
		return shutdownTime;
	}
	/**
	 * Multiplies the minute value by 60000 as a float, then casts to long, which drops any
	 * fraction of a millisecond. The default 2 gives 120000 and 0.5 gives 30000. A negative value
	 * gives a negative result, since nothing checks the range.
	 */
	public long getShutdownTimeMillis() {
		return (long)(shutdownTime * 60000.0F);
	}

	public void setShutdownTime(float shutdownTime) {
		this.shutdownTime = shutdownTime;
	}

	public String getExcuteProgram() {
		return excuteProgram;
	}

	public void setExcuteProgram(String excuteProgram) {
		this.excuteProgram = excuteProgram;
	}

	public int getBeforeAlertTime() {
		return beforeAlertTime;
	}

	public void setBeforeAlertTime(int beforeAlertTime) {
		this.beforeAlertTime = beforeAlertTime;
	}

	public int getAlertIntervalTime() {
		return alertIntervalTime;
	}

	public void setAlertIntervalTime(int alertIntervalTime) {
		this.alertIntervalTime = alertIntervalTime;
	}

	public boolean isLowBatteryShutdown() {
		return lowBatteryShutdown;
	}

	public void setLowBatteryShutdown(boolean lowBatteryShutdown) {
		this.lowBatteryShutdown = lowBatteryShutdown;
	}

	public String getRemoteAddrs() {
		return remoteAddrs;
	}

	public void setRemoteAddrs(String remoteAddrs) {
		this.remoteAddrs = remoteAddrs;
	}

	public int getWithinShutdownSeconds() {
		return withinShutdownSeconds;
	}

	public void setWithinShutdownSeconds(int withinShutdownSeconds) {
		this.withinShutdownSeconds = withinShutdownSeconds;
	}

}
