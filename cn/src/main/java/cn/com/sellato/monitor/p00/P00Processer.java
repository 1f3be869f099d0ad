/*
 * Implements the P00 UPS protocol on top of a subclass-supplied excuteCommand. Control methods
 * send short letter commands, and queries send QS or F and split the reply on spaces, with the
 * last QS field a status bit string read by index. queryUpsInfo fills the identity and rating
 * beans. queryWorkInfo, run on each poll, refreshes workInfo and uses the inherited flags
 * isBatMod, isBatLow and lastSelfTestProgress to fire events and shutdowns only on state changes.
 */
package cn.com.sellato.monitor.p00;

import cn.com.sellato.bean.Bypass;
import cn.com.sellato.bean.Capability;
import cn.com.sellato.bean.HighEfficiencyVoltage;
import cn.com.sellato.bean.WorkInfo;
import cn.com.sellato.exception.CommunicateException;
import cn.com.sellato.exception.UnsupportException;
import cn.com.sellato.monitor.AbstractMonitorProcesser;
import cn.com.sellato.portocol.ProtocolType;
import cn.com.sellato.schedule.BatteryTestEndHandler;
import cn.com.sellato.util.EventsHandler;

import java.text.DecimalFormat;
import java.util.Date;

public abstract class P00Processer extends AbstractMonitorProcesser {
	/**
	 * 取消关机
	 */
	public String cancelSwitchCtrl() throws CommunicateException {
		excuteCommand("C", false);
		return "(ACK";
	}

	/**
	 * 静态电池测试
	 */
	public String deepBatteryTestCtrl() throws CommunicateException, UnsupportException {
		throw new UnsupportException();
	}

	/**
	 * 查询UPS能力参数
	 */
	public Capability getCapability() throws CommunicateException, UnsupportException {
		throw new UnsupportException();
	}
	
	/**
	 * 获取协议类型
	 */
	public ProtocolType getProtocolType() {
		return ProtocolType.P00;
	}
	
	/**
	 * 指定时间电池测试
	 */
	public String munitesBatteryTestCtrl(float minute) throws CommunicateException, UnsupportException  {
		throw new UnsupportException();
	}
	
	public String offBuzzerCtrl() throws CommunicateException {
		// Bit 7 of the QS status is the buzzer state, as queryWorkInfo reads it. The same Q
		// command is sent here and in onBuzzerCtrl, so it acts as a toggle and is sent only when
		// the buzzer is currently on.
		String dataStr = excuteCommand("QS", true);
		String[] datas = dataStr.split(" ");
		String status = datas[datas.length - 1];
		if (status.charAt(7) == '1') {
			excuteCommand("Q", false);
			return "(ACK";
		}
		return "(NAK";
	}
	
	/**
	 * 定时关机控制
	 */
	public String offSwitchCtrlOntime() throws CommunicateException {
		String command = "SnRm".replace("n", ".2").replace("m", "0000");
		excuteCommand(command, false);
		return "(ACK";
	}
	
	/**
	 * 定时关机控制
	 */
	public String offSwitchCtrlOntime(int minutes) throws CommunicateException {
		// Minutes above 9999 are capped so the restore delay fits four digits; for example, 5
		// becomes 0005 and the command becomes S.2R0005.
		minutes = minutes > 9999 ? 9999 : minutes;
		String turnOnDelay = new DecimalFormat("0000").format(minutes);
		String command = "SnRm".replace("n", ".2").replace("m", turnOnDelay);
		excuteCommand(command, false);
		return "(ACK";
	}

	/**
	 * 关机(按配置的延迟时间关机)
	 */
	@Override
	public String offSwitchCtrl() throws CommunicateException {
		String delayShutdownTime = getDelayShutdownTime();
		// The configured delay string fills the n slot, so a value of .5 gives S.5R0000.
		String command = "SnRm".replace("n", delayShutdownTime).replace("m", "0000");
		excuteCommand(command, false);
		return "(ACK";
	}
	
	/**
	 * 关机(关机 等待n分钟后恢复供电)
	 */
	public void offSwitchCtrl(int minutes) throws CommunicateException {
		String delayShutdownTime = getDelayShutdownTime();
		minutes = minutes > 9999 ? 9999 : minutes;
		String turnOnDelay = new DecimalFormat("0000").format(minutes);
		String command = "SnRm".replace("n", delayShutdownTime).replace("m", turnOnDelay);
		excuteCommand(command, false);
	}

	public String onBuzzerCtrl() throws CommunicateException {
		String dataStr = excuteCommand("QS", true);
		String[] datas = dataStr.split(" ");
		String status = datas[datas.length - 1];
		if (status.charAt(7) == '0') {
			excuteCommand("Q", false);
			return "(ACK";
		}
		return "(NAK";
	}

	public void queryUpsInfo() throws CommunicateException {
		String dataStr = excuteCommand("QS", true);
		String[] datas = dataStr.split(" ");
		String status = datas[datas.length - 1];
		identity.setMorphological(queryMorphological(status));
		identity.setIoPhase("1/1");
		workInfo.setIoPhase("1/1");
		dataStr = excuteCommand("F", true);
		datas = dataStr.split(" ");
		// The first F field carries a one-character prefix that is dropped, and the rated voltage
		// is reused for both input and output.
		String voltage = datas[0].substring(1);
		identity.setInputRatingVoltage(voltage);
		identity.setOutputRatingVoltage(voltage);
		ratingInfo.setOutputRatingVoltage(voltage);
		ratingInfo.setOutputRatingFrequency(datas[3]);
		ratingInfo.setOutputRatingCurrent(datas[1]);
		ratingInfo.setBatteryVoltage(datas[2]);

		//标称容量
		float ratingVoltage = Float.parseFloat(ratingInfo.getOutputRatingVoltage());
		// The current field must be an integer string or parseInt throws. Capacity is voltage
		// times current, truncated; for example, 220.0 and 5 give 1100.
		int ratingCurrent = Integer.parseInt(ratingInfo.getOutputRatingCurrent());
		int ratedCapacity = (int)(ratingVoltage * ratingCurrent);
		ratingInfo.setRatedCapacity(String.valueOf(ratedCapacity));
	}

	private String queryMorphological(String status) {
		if (status.charAt(4) == '1') {
			return "line-interactive";
		} else if (status.charAt(4) == '0') {
			return "on-line";
		}
		return "";
	}

	public WorkInfo queryWorkInfo() {
		try {
			workInfo.setCurrentTime(new Date());
			String dataStr = excuteCommand("QS", true);
			String[] datas = dataStr.split(" ");
			String status = datas[datas.length - 1];
			// A status shorter than eight characters cannot be indexed up to bit 7, so only the
			// timestamp is updated.
			if(status.length() < 8) {
				return workInfo;
			}
			if (status.charAt(4) == '1') {
				workInfo.setMorphological("line-interactive");
			} else if (status.charAt(4) == '0') {
				workInfo.setMorphological("on-line");
			}
			if (status.charAt(3) == '1') {
				EventsHandler.handleEvent(getDeviceName(), "3009", true);
			} else {
				EventsHandler.removeEvent(getDeviceName(), "3009");
			}
			if (status.charAt(7) == '1'){
				workInfo.setBuzzerCtrl(true);
			} else {
				workInfo.setBuzzerCtrl(false);
			}
			workInfo.setOutputLoadPercent(datas[3]);
			workInfo.setBatteryVoltage(datas[5]);
			float batteryVoltage = Float.parseFloat(datas[5]);
			// The reading is divided by 2, 3 or 4 by range so it compares with the thresholds in
			// calculateBatteryCapacity; for example, 27.0 becomes 13.5. Values above 60 are kept
			// as read.
			float vBat = batteryVoltage;
			if (batteryVoltage < 15) {
				vBat = batteryVoltage;
			} else if (batteryVoltage <= 30) {
				vBat = batteryVoltage / 2;
			} else if (batteryVoltage <= 45) {
				vBat = batteryVoltage / 3;
			} else if (batteryVoltage <= 60) {
				vBat = batteryVoltage / 4;
			}
			workInfo.setInputVoltage(datas[0].substring(1));
			workInfo.setOutputVoltage(datas[2]);
			workInfo.setOutputFrequency(datas[4]);
			workInfo.setTemperature("0");
			String outputVoltage = workInfo.getOutputVoltage();
			// Zero output with bit 3 at 0 means standby; with bit 3 at 1 the mode is left for the
			// fault override further down.
			if(outputVoltage.equals("000.0")){
				if (status.charAt(3) == '0') {
					workInfo.setWorkMode("Standby mode");
				}
			}else{
				if (status.charAt(0) == '0' && status.charAt(5) == '0') {
					workInfo.setWorkMode("Line mode");
					isBatMod = false;
				} else if (status.charAt(0) == '0' && status.charAt(5) == '1') {
					workInfo.setWorkMode("Battery test mode");
					isBatMod = false;
				} else if (status.charAt(0) == '1') {
					// Bit 0 set means battery mode. shutdownOnBatteryMode runs only on the poll
					// where that mode is entered, because isBatMod stays true until another mode
					// clears it.
					if(!isBatMod) {
						shutdownOnBatteryMode();
					}
					isBatMod = true;
					workInfo.setWorkMode("Battery mode");
				}else if (status.charAt(3) == '1') {
					workInfo.setWorkMode("Fault mode");
					isBatMod = false;
				}
			}
			//电池电压低告警
			if (status.charAt(1) == '1') {
				// Event 4001 and shutdownOnLowBattery fire once per low-battery episode; isBatLow
				// resets when bit 1 clears.
				if(!isBatLow) {
					EventsHandler.handleEvent(getDeviceName(), "4001", true);
					shutdownOnLowBattery();
				}
				isBatLow = true;
			} else {
				EventsHandler.removeEvent(getDeviceName(), "4001");
				isBatLow = false;
			}
			// Capacity is computed before the fault override, so it uses the mode chosen above.
			int batteryCapacity = calculateBatteryCapacity(vBat, workInfo.getWorkMode());
			workInfo.setBatteryCapacity(batteryCapacity);
			if (status.charAt(3) == '1') {
				workInfo.setWorkMode("Fault mode");
			}
			// Bit 5 falling from 1 to 0 between polls marks the end of a battery self-test.
			if (lastSelfTestProgress == '1' && status.charAt(5) == '0') {
				BatteryTestEndHandler.endEvent(getDeviceName());
			}
			lastSelfTestProgress = status.charAt(5);
			// The first poll records the initial utility state with putEvent; later polls swap
			// between 1001 and 1002 through handleEvent.
			if (workInfo.isFirst()) {
				if (status.charAt(0) == '1') {
					EventsHandler.putEvent(getDeviceName(), "1001");
				} else {
					EventsHandler.putEvent(getDeviceName(), "1002");
				}
			} else {
				if (status.charAt(0) == '1') {
					EventsHandler.removeEvent(getDeviceName(), "1002");
					EventsHandler.handleEvent(getDeviceName(), "1001", true);
				} else {
					EventsHandler.removeEvent(getDeviceName(), "1001");
					EventsHandler.handleEvent(getDeviceName(), "1002", true);
				}
			}
			workInfo.setFirst(false);
			workInfo.setClear(false);
			// A completed poll resets the reconnect counter. Any exception, including parse
			// errors, instead clears workInfo and logs through logingCommunicateException.
			reconnectTimes = 0;
		} catch (Exception e) {
			workInfo.clear();
			logingCommunicateException();
		}
		return workInfo;
	}

	/**
	 * Maps the scaled voltage to a percentage using one curve for line and standby modes and two
	 * load-dependent curves for the battery modes; any other mode gives 0.
	 */
	private int calculateBatteryCapacity(float vBat, String workMode) {
		if (workMode.equals("Line mode") || workMode.equals("Standby mode")) {
			if (vBat < 11.6) {
				return 0;
			} else if (vBat >= 13.5) {
				return 100;
			} else if (vBat >= 13.4) {
				return 95;
			} else {
				// Between 11.6 and 13.4 the scale rises linearly toward 90; for example, 12.45
				// gives 90*0.85/1.7 = 45.
				return (int) (90 * (vBat - 11.6) / 1.7);
			}
		} else if (workMode.equals("Battery mode") || workMode.equals("Battery test mode")) {
			int load = Integer.parseInt(workInfo.getOutputLoadPercent());
			// Below 20 percent load the full point is 13.2 V, so 11.7 gives 50; at higher load it
			// is 12.7 V, so 11.45 gives 50.
			if (load < 20) {
				if (vBat > 13.2) {
					return 100;
				} else if (vBat > 10.2) {
					return (int) (100 * (vBat - 10.2) / (13.2 - 10.2));
				} else {
					return 0;
				}
			} else {
				if (vBat > 12.7) {
					return 100;
				} else if (vBat > 10.2) {
					return (int) (100 * (vBat - 10.2) / (12.7 - 10.2));
				} else {
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	 * 10秒电池测试控制
	 */
	public String tenSencondsBatteryTestCtrl() throws CommunicateException {
		// The reply is not read, so "(ACK" is returned whether or not the UPS acted.
		excuteCommand("T", false);
		return "(ACK";
	}

	public Bypass getBypass() throws CommunicateException {
		return null;
	}

	public HighEfficiencyVoltage getHighEfficiencyVoltage()
			throws CommunicateException {
		return null;
	}

}
