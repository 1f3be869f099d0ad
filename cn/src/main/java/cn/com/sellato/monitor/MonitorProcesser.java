/*
 * Operations a UPS monitor exposes: stored readings, device queries, control commands for battery
 * tests, the buzzer and output switching, and saving per-device settings. Methods that talk to the
 * device declare CommunicateException, and those a protocol may lack also declare
 * UnsupportException.
 */
package cn.com.sellato.monitor;

import cn.com.sellato.bean.BatteryNumber;
import cn.com.sellato.bean.BuyInfo;
import cn.com.sellato.bean.Bypass;
import cn.com.sellato.bean.Capability;
import cn.com.sellato.bean.FreeRunFrequency;
import cn.com.sellato.bean.HighEfficiencyVoltage;
import cn.com.sellato.bean.RatingInfo;
import cn.com.sellato.bean.UpsIdentity;
import cn.com.sellato.bean.WorkInfo;
import cn.com.sellato.exception.CommunicateException;
import cn.com.sellato.exception.UnsupportException;
import cn.com.sellato.portocol.ProtocolType;

import java.io.IOException;

public interface MonitorProcesser {
	public String getDeviceName();

	/**
	 * The get methods for identity, rating, work state, purchase, battery and frequency data
	 * declare no exceptions. In AbstractMonitorProcesser they return stored objects or build them
	 * from properties.
	 */
	public UpsIdentity getIdentity();

	public RatingInfo getRatingInfo();

	public WorkInfo getWorkInfo();

	public BuyInfo getBuyInfo();

	public BatteryNumber getBatteryNumber();

	public Bypass getBypass() throws CommunicateException;

	public HighEfficiencyVoltage getHighEfficiencyVoltage()
			throws CommunicateException;

	public FreeRunFrequency getFreeRunFrequency();

	public boolean closed();

	public void close();

	// 协议类型
	public ProtocolType getProtocolType();

	/**
	 * Unlike getWorkInfo, this one is named as a query and sits beside queryUpsInfo, which may
	 * throw CommunicateException.
	 */
	public WorkInfo queryWorkInfo();

	public void queryUpsInfo() throws CommunicateException;

	public Capability getCapability() throws CommunicateException,
			UnsupportException;

	public String excuteCommand(String command, boolean isQuery)
			throws CommunicateException;

	public String tenSencondsBatteryTestCtrl() throws CommunicateException;

	/**
	 * The duration is given in minutes as a float, and it may be unsupported.
	 */
	public String munitesBatteryTestCtrl(float minute)
			throws CommunicateException, UnsupportException;

	public String deepBatteryTestCtrl() throws CommunicateException,
			UnsupportException;

	public String cancelSwitchCtrl() throws CommunicateException;

	public String offSwitchCtrl() throws CommunicateException;
	
	/**
	 * Two overloads exist, one without arguments and one taking a delay in seconds.
	 */
	public String offSwitchCtrlOntime() throws CommunicateException;
	
	public String offSwitchCtrlOntime(int delaySeconds) throws CommunicateException;

	/**
	 * This overload takes a delay in seconds and returns nothing, unlike the String form.
	 */
	public void offSwitchCtrl(int delaySeconds) throws CommunicateException;

	public String onBuzzerCtrl() throws CommunicateException;

	public String offBuzzerCtrl() throws CommunicateException;

	public void updateConfigProperty(String key, String value)
			throws IOException;

	/**
	 * Accepts any settings bean. AbstractMonitorProcesser passes it to PropertiesUtils together
	 * with the config file.
	 */
	public void updateConfigProperties(Object obj) throws Exception;

	/**
	 * In AbstractMonitorProcesser this arms timers for the delayed shutdown, the countdown alerts
	 * and the remote shutdown.
	 */
	public void shutdownOnBatteryMode();
}
