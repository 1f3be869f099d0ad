/*
 * Drives a UPS that speaks the P02 text protocol: each method sends a short command through
 * excuteCommand, which subclasses implement for one transport, and parses the reply, which starts
 * with a marker character and splits on spaces. queryUpsInfo reads identity and rating data, while
 * queryWorkInfo is the repeated poll that refreshes the shared workInfo and raises or clears
 * events through EventsHandler. The poll keeps state across calls in isBatLow, isBatMod,
 * lastSelfTestProgress and the first-poll flag. Control methods build shutdown and battery test
 * commands, and the limit getters combine device thresholds with ranges chosen by the rated output
 * voltage and frequency.
 */
package cn.com.sellato.monitor.p02;

import cn.com.sellato.bean.Bypass;
import cn.com.sellato.bean.Capability;
import cn.com.sellato.bean.HighEfficiencyVoltage;
import cn.com.sellato.bean.WorkInfo;
import cn.com.sellato.exception.CommunicateException;
import cn.com.sellato.exception.FaultHandler;
import cn.com.sellato.exception.UnsupportException;
import cn.com.sellato.monitor.AbstractMonitorProcesser;
import cn.com.sellato.portocol.ProtocolType;
import cn.com.sellato.schedule.BatteryTestEndHandler;
import cn.com.sellato.util.EventsHandler;

import java.text.DecimalFormat;
import java.util.Date;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public abstract class P02Processer extends AbstractMonitorProcesser {
	
	/**
	 * Filled by queryCapability near the end of each successful poll; getCapability returns it as
	 * it stands and sends no command of its own.
	 */
	private Capability capability = new Capability();
	
	public String cancelSwitchCtrl() throws CommunicateException {
		return this.excuteCommand("CS", true);
	}

	public String offSwitchCtrlOntime() throws CommunicateException {
		return this.excuteCommand("SOFF", true);
	}

	public String offSwitchCtrlOntime(int minutes) throws CommunicateException {
		
		this.getDelayShutdownTime();
		//最大是9999分钟，约为6.9天
		minutes = minutes > 9999 ? 9999 : minutes;
		
		// Pads to four digits, so 90 minutes becomes "0090" and the final command is "S.2R0090".
		String turnOnDelay = new DecimalFormat("0000").format(minutes);
		
		String command = "SnRm".replace("n", ".2").replace("m", turnOnDelay);
		return this.excuteCommand(command, true);
	}

	public String deepBatteryTestCtrl() throws CommunicateException,
			UnsupportException {
		return excuteCommand("TL",true);
	}

	public Capability getCapability() throws CommunicateException {
		return capability;
	}
	
	//发现并缓存UPS的相关功能
	private void queryCapability() throws CommunicateException {
		String returnData = this.excuteCommand("QFLAG", true);
		
		// The reply is split at the letter D: letters in the first part, after its two leading
		// characters, are set capable, and letters in the second part are set not capable.
		String[] datas = returnData.split("D");
		String enables  = datas[0].substring(2);
		String disables = datas[1];
		
		BeanWrapper configWrapper = new BeanWrapperImpl(this.capability);
		
		// Each letter X maps to the properties capableX and enableX on Capability, so every letter
		// the device sends needs a matching writable property pair there, or BeanWrapper throws.
		for(int i = 0 ; i < enables.length() ; i ++) {
			
			String  ctrlName  = enables.substring(i, i+1).toUpperCase();
			String  fieldName = "capable" + ctrlName;
			String  enableName= "enable" + ctrlName;
			
			configWrapper.setPropertyValue(fieldName, true);
			configWrapper.setPropertyValue(enableName,true);
		}
		
		for(int i = 0 ; i < disables.length() ; i ++) {
			
			String ctrlName  = disables.substring(i, i+1).toUpperCase();
			String fieldName = "capable" + ctrlName;
			String enableName= "enable" + ctrlName;
			
			configWrapper.setPropertyValue(fieldName, false);
			configWrapper.setPropertyValue(enableName,true);
		}

	}

	public ProtocolType getProtocolType() {
		return ProtocolType.P02;
	}

	public String munitesBatteryTestCtrl(float minute)
			throws CommunicateException, UnsupportException {
		String commandStr = "T";
		
		//将分钟加入命令字符
		if(minute < 1) {
			// Values below one keep the text after the leading zero, so 0.5 gives "T.5"; values
			// from one to under ten are zero-padded whole minutes, so 5.7 gives "T05"; larger
			// values are truncated, so 12.9 gives "T12".
			commandStr += String.valueOf(minute).substring(1, 3);
		} else if(minute < 10) {
			commandStr += "0" + (int)minute;
		} else {
			commandStr += String.valueOf((int)minute);
		}
		
		return excuteCommand(commandStr, true);
	}

	public String offBuzzerCtrl() throws CommunicateException {
		return this.excuteCommand("BZOFF", true);
	}

	@Override
	public String offSwitchCtrl() throws CommunicateException {
		// The delay text from getDelayShutdownTime replaces n, and no restart delay is appended.
		String delayShutdownTime = this.getDelayShutdownTime();
		
		String command = "Sn".replace("n", delayShutdownTime);
		
		return this.excuteCommand(command, true);
	}

	public void offSwitchCtrl(int minutes) throws CommunicateException {
		String delayShutdownTime = this.getDelayShutdownTime();
		
		//最大是9999分钟，约为6.9天
		minutes = minutes > 9999 ? 9999 : minutes;
		
		// minutes was capped at 9999 above, so the restart delay fits the four-digit field; with
		// delay text d and 30 minutes the command is "SdR0030".
		String turnOnDelay = new DecimalFormat("0000").format(minutes);
		
		String command = "SnRm".replace("n", delayShutdownTime).replace("m", turnOnDelay);
		
		this.excuteCommand(command, true);
	}

	public String onBuzzerCtrl() throws CommunicateException {
		return this.excuteCommand("BZON", true);
	}
	

	public void queryUpsInfo() throws CommunicateException {
		// The last space-separated field of the QGS reply is the status string, and its first two
		// characters decide the UPS form.
		String dataStr = this.excuteCommand("QGS", true);
		
			String[] datas = dataStr.split(" ");
			String status = datas[datas.length -1];
			
		identity.setMorphological(this.queryMorphological(status));			//UPS形态  , 是否是在线或离线式或待机
		
			dataStr = this.excuteCommand("QMD", true);
			
			System.out.println(dataStr);
			
			datas = dataStr.split(" ");
			
			// The rated capacity is the text after the last '#' of field 1, and fields 3 to 5 give
			// phase and input and output rating voltages.
			ratingInfo.setRatedCapacity(datas[1].substring(datas[1].lastIndexOf('#') + 1));
			identity.setIoPhase(datas[3]);
			workInfo.setIoPhase(datas[3]);
			identity.setInputRatingVoltage(datas[4]);
			identity.setOutputRatingVoltage(datas[5]);
			
			String sn = "";
			// A failed QID query is swallowed, and finally stores an empty serial number.
			try {
				sn = this.excuteCommand("QID", true).substring(1);
			} catch (Exception e) {}
			finally {
				identity.setProductSN(sn);
			}
			
		// QRI fields: 0 output voltage with its marker cut off, 1 current, 2 battery voltage, 3
		// frequency.
		datas = this.excuteCommand("QRI", true).split(" ");	
			
			//额定输出电压
			ratingInfo.setOutputRatingVoltage(datas[0].substring(1));
			//额定输出频率
			ratingInfo.setOutputRatingFrequency(datas[3]);
			//额定输出电流
			ratingInfo.setOutputRatingCurrent(datas[1]);
			//电池电压
			ratingInfo.setBatteryVoltage(datas[2]);
			
		// Fields 1 and 2 are parsed as integers, so a non-numeric reply throws out of this method.
		datas = this.excuteCommand("QBV", true).split(" ");	
			
			//电池个数
			batteryNumber.setBatn(Integer.parseInt(datas[1]));
			//电池组数
			batteryNumber.setBatgn(Integer.parseInt(datas[2]));
			
			String value = "";
			// If QVFW fails the method returns early, but finally still stores the firmware
			// version as an empty string; on success it is the text after the first colon.
			try {
			String qvfw = this.excuteCommand("QVFW", true);
			value = qvfw.substring(qvfw.indexOf(":") + 1);
			} catch (Exception e) {
				return;
			} finally {
				//固件版本
				identity.setFwVersion(value);
			}
	}

	private String queryMorphological(String status) {
		
		if(status.startsWith("00")) {
			return "standby";
		} else if(status.startsWith("01")) {
			return "line-interactive";
		} else if(status.startsWith("10")) {
			return "on-line";
		} else {
			return "";
		}
	}

	/**
	 * Runs one monitoring poll, filling workInfo from QGS, QBV, QMOD, QWS and QSK1. Any exception
	 * in any step, such as a short reply or a bad number, lands in the catch, which clears
	 * workInfo and logs a communication error without setting the first flag to false or resetting
	 * reconnectTimes.
	 */
	public WorkInfo queryWorkInfo() {
		
		try {
			workInfo.setCurrentTime(new Date());
			
			String returnData = excuteCommand("QGS",true);
			
			String [] datas = returnData.split(" ");
			// Status characters are read by position: 2 AC input, 3 low battery, 4 bypass, 5
			// fault, 7 self test, 9 buzzer; a status shorter than ten characters throws and the
			// poll is cleared.
			String status = datas[datas.length - 1];
			
			//判断是否是电池放电低电压事件
			if(status.charAt(3) == '1') {
				// Low-battery shutdown and the event run only on the change into low battery;
				// isBatLow stays true on later polls, so they are not repeated.
				if(!isBatLow) {
					shutdownOnLowBattery();
					EventsHandler.handleEvent(this.getDeviceName(), "4001", true);
				}
				
				isBatLow = true;
			} else { 
				isBatLow = false;
				EventsHandler.removeEvent(this.getDeviceName(), "4001");
			}
			
			//蜂鸣器是否打开
			if(status.charAt(9) == '1') {
				// The flag is the inverse of the bit: '1' at position 9 sets buzzerCtrl false.
				workInfo.setBuzzerCtrl(false);
			} else {
				workInfo.setBuzzerCtrl(true);
			}
			
			if(workInfo.isFirst()) {
				// On the first poll the current state is only recorded with putEvent; later polls
				// remove the opposite event and handle the current one, so a flip between the pair
				// is reported.
				if(status.charAt(2) == '1') {
					EventsHandler.putEvent(this.getDeviceName(), "1001");
				}else {
					EventsHandler.putEvent(this.getDeviceName(), "1002");
				}
			} else {
				//交流输入断电事件
				if(status.charAt(2) == '1') {
					EventsHandler.removeEvent(this.getDeviceName(), "1002");
					EventsHandler.handleEvent(this.getDeviceName(), "1001", true);
				}else {
					EventsHandler.removeEvent(this.getDeviceName(), "1001");
					EventsHandler.handleEvent(this.getDeviceName(), "1002", true);
				}
			}
			
			//判断是否发生故障
			if(status.charAt(5) == '1') {
				// The fault bit triggers QFS, and the fault kind is its first field without the
				// marker; a reply of "(OK" leaves the previous faultKind in place.
				returnData = this.excuteCommand("QFS", true);
				
				if(!returnData.equals("(OK")) {
					String [] faultDatas = returnData.split(" ");
					String faultKind = faultDatas[0].substring(1);
					
					//判断故障类型并发出不同的事件
					FaultHandler.doFaultEvent(faultKind, this.getDeviceName());
					
					workInfo.setFaultKind(faultKind);
				}
				
			} else {
				FaultHandler.removeFaultEvent(this.getDeviceName());
				workInfo.setFaultKind(null);
			}
			
			//当电池自检从有到没有时看成功or失败
			if(lastSelfTestProgress == '1' && status.charAt(7) =='0') {
				BatteryTestEndHandler.endEvent(this.getDeviceName(), status);
			}
			//保存最后一次电池自检状态 开始or结束
			lastSelfTestProgress = status.charAt(7);
		
			workInfo.setMorphological(this.queryMorphological(status));		//UPS形态  , 是否是在线或离线式或待机
			workInfo.setBypassActive(status.charAt(4) == '1');			//是否Bypass在使用
			
			if(workInfo.isBypassActive()) {
				EventsHandler.removeEvent(this.getDeviceName(),"2002");
				EventsHandler.handleEvent(this.getDeviceName(), "2001", true);
			} else {
				EventsHandler.removeEvent(this.getDeviceName(),"2001");
				EventsHandler.handleEvent(this.getDeviceName(), "2002", true);
			}
			
			// QGS fields 0 to 5 and 10 are used; field 0 carries the marker character, which is
			// cut off.
			workInfo.setInputVoltage(datas[0].substring(1));		//输入电压  
			workInfo.setInputFrequency(datas[1]);					//输入频率		
			workInfo.setOutputVoltage(datas[2]);					//输出电压
			workInfo.setOutputFrequency(datas[3]);					//输出频率
			workInfo.setOutputCurrent(datas[4]);					//输出电流
			workInfo.setOutputLoadPercent(datas[5]);				//输出负载百分比
			workInfo.setTemperature(datas[10]);						//温度环境
			
			// QBV fields: 0 voltage with its marker cut off, 2 group count, 3 capacity, 4
			// remaining minutes or time as the device sends it.
			returnData = this.excuteCommand("QBV", true);
			datas = returnData.split(" ");
			
			workInfo.setBatteryCapacity(Integer.parseInt(datas[3]));    	// 电池容量
			workInfo.setBatteryVoltage(datas[0].substring(1));        		// 电池电压
			workInfo.setBatteryRemainTime(Integer.parseInt(datas[4])); 		// 电池剩余时间
			workInfo.setGroupNum(Integer.parseInt(datas[2]));        		// 电池组数

			returnData = this.excuteCommand("QMOD", true);
			
			// Every listed mode except "(B" clears isBatMod, and shutdownOnBatteryMode runs only
			// on entering battery mode; an unlisted reply leaves workMode and isBatMod unchanged.
			if(returnData.equals("(P")) {
				workInfo.setWorkMode("Power on mode");							//开机模式
				isBatMod = false;
			} else if(returnData.equals("(S")) {
				workInfo.setWorkMode("Standby mode");							//待机模式
				isBatMod = false;
			} else if(returnData.equals("(Y")) {
				workInfo.setWorkMode("Bypass mode");							//旁通模式
				isBatMod = false;
			} else if(returnData.equals("(L")) {
				workInfo.setWorkMode("Line mode");								//市电模式
				isBatMod = false;
			} else if(returnData.equals("(B")) {
				if(!isBatMod) {
					//发生市电断电事件
					shutdownOnBatteryMode();
				}
				isBatMod = true;
				workInfo.setWorkMode("Battery mode");							//电池模式
			} else if(returnData.equals("(T")) {
				workInfo.setWorkMode("Battery test mode");						//电池测试模式
				isBatMod = false;
			} else if(returnData.equals("(F")) {
				workInfo.setWorkMode("Fault mode");								//故障模式
				isBatMod = false;
			} else if(returnData.equals("(E")) {
				workInfo.setWorkMode("ECO mode");								//ECO模式
				isBatMod = false;
			} else if(returnData.equals("(C")) {
				workInfo.setWorkMode("Converter mode");							//变频模式
				isBatMod = false;
			} else if(returnData.equals("(D")) {
				workInfo.setWorkMode("Shutdown mode");							//关机模式
				isBatMod = false;
			}
			
			//警告状态
			String warnStatus = this.excuteCommand("QWS", true);
			// The marker character is dropped, so warning bit i sits at index i.
			this.setWarningStatus(warnStatus.substring(1));
			
			//OS1开关状态
			String os1Status = this.excuteCommand("QSK1", true);
			
			// Same first-poll and later-poll split as the AC input events; a reply other than "(1"
			// or "(0" changes neither the events nor the outlet flag.
			if(workInfo.isFirst()) {
				if(os1Status.equals("(1")) {
					EventsHandler.putEvent(this.getDeviceName(), "3001");
					workInfo.setEnableOutlet1(true);					//开启OS1
				} else if(os1Status.equals("(0")) {
					EventsHandler.putEvent(this.getDeviceName(), "3002");
					workInfo.setEnableOutlet1(false);
				}
			} else {
				if(os1Status.equals("(1")) {
					EventsHandler.removeEvent(this.getDeviceName(), "3002");
					EventsHandler.handleEvent(this.getDeviceName(), "3001", true);
					workInfo.setEnableOutlet1(true);					//开启OS1
				} else if(os1Status.equals("(0")) {
					EventsHandler.removeEvent(this.getDeviceName(), "3001");
					EventsHandler.handleEvent(this.getDeviceName(), "3002", true);
					workInfo.setEnableOutlet1(false);
				}
			}

			// Capabilities are refreshed on every poll; since this runs before the flags below, a
			// failure here keeps the next poll counted as the first.
			this.queryCapability();
			
			workInfo.setFirst(false);
			workInfo.setClear(false);
			
			// Reached only when every query above has succeeded.
			reconnectTimes = 0;
			
		} catch (Exception e) {
			workInfo.clear();
			this.logingCommunicateException();
		} 
		
		return workInfo;
	}
	
	//归零所有警告状态并从新设置其值
	private void setWarningStatus(String warnStatus) {
		
		 // Warnings are rebuilt from scratch on each poll, so one the device no longer reports
		 // also leaves workInfo.
		 workInfo.clearWarning();
		
		 // Bit positions 0 to 49 each map to one event code, so warnStatus needs at least 50
		 // characters or charAt throws, which queryWorkInfo catches.
		 refreshWarningStatus(warnStatus, 0 ,"4004");
		 refreshWarningStatus(warnStatus, 1 ,"1003");
		 refreshWarningStatus(warnStatus, 2 ,"1004");
		 refreshWarningStatus(warnStatus, 3 ,"1005");
		 refreshWarningStatus(warnStatus, 4 ,"2003");
		 refreshWarningStatus(warnStatus, 5 ,"2004");
		 refreshWarningStatus(warnStatus, 6 ,"4006");
		 refreshWarningStatus(warnStatus, 7 ,"4001");
		 refreshWarningStatus(warnStatus, 8 ,"5002");
		 refreshWarningStatus(warnStatus, 9 ,"3005");
		 refreshWarningStatus(warnStatus, 10,"3006");
		 refreshWarningStatus(warnStatus, 11,"3007");
		 refreshWarningStatus(warnStatus, 12,"3008");
		 refreshWarningStatus(warnStatus, 13,"3010");
		 refreshWarningStatus(warnStatus, 14,"3011");
		 refreshWarningStatus(warnStatus, 15,"3012");
		 refreshWarningStatus(warnStatus, 16,"3013");
		 refreshWarningStatus(warnStatus, 17,"3014");
		 refreshWarningStatus(warnStatus, 18,"3015");
		 refreshWarningStatus(warnStatus, 19,"3016");
		 refreshWarningStatus(warnStatus, 20,"3017");
		 refreshWarningStatus(warnStatus, 21,"3018");
		 refreshWarningStatus(warnStatus, 22,"3019");
		 refreshWarningStatus(warnStatus, 23,"3020");
		 refreshWarningStatus(warnStatus, 24,"8001");
		 refreshWarningStatus(warnStatus, 25,"8002");
		 refreshWarningStatus(warnStatus, 26,"8003");
		 refreshWarningStatus(warnStatus, 27,"8004");
		 refreshWarningStatus(warnStatus, 28,"8005");
		 refreshWarningStatus(warnStatus, 29,"8006");
		 refreshWarningStatus(warnStatus, 30,"8007");
		 refreshWarningStatus(warnStatus, 31,"8008");
		 refreshWarningStatus(warnStatus, 32,"8009");
		 refreshWarningStatus(warnStatus, 33,"8010");
		 refreshWarningStatus(warnStatus, 34,"8011");
		 refreshWarningStatus(warnStatus, 35,"8012");
		 refreshWarningStatus(warnStatus, 36,"8013");
		 refreshWarningStatus(warnStatus, 37,"8014");
		 refreshWarningStatus(warnStatus, 38,"8015");
		 refreshWarningStatus(warnStatus, 39,"8016");
		 refreshWarningStatus(warnStatus, 40,"8017");
		 refreshWarningStatus(warnStatus, 41,"8018");
		 refreshWarningStatus(warnStatus, 42,"8019");
		 refreshWarningStatus(warnStatus, 43,"8020");
		 refreshWarningStatus(warnStatus, 44,"8021");
		 refreshWarningStatus(warnStatus, 45,"8022");
		 refreshWarningStatus(warnStatus, 46,"8023");
		 refreshWarningStatus(warnStatus, 47,"8024"); 
		 refreshWarningStatus(warnStatus, 48,"8025"); 
		 refreshWarningStatus(warnStatus, 49,"8026"); 
	}

	/**
	 * A '1' handles the event and records the warning "a" plus the index, so bit 12 gives "a12";
	 * any other character removes the event.
	 */
	private final void refreshWarningStatus(String warnStatus, int index, String eventCode) {
		
		if(warnStatus.charAt(index) == '1') {
			EventsHandler.handleEvent(this.getDeviceName(), eventCode, true);
			workInfo.addWarning("a" + index);
		} else {
			EventsHandler.removeEvent(this.getDeviceName(), eventCode);
		}
	}

	public String tenSencondsBatteryTestCtrl() throws CommunicateException {
		return excuteCommand("T",true);
	}

	public Bypass getBypass() throws CommunicateException {
		Bypass bypass = new Bypass();
		
		// QBYV gives the device's upper and lower bypass voltage limits; the first field loses its
		// marker before parsing.
		String[] values = this.excuteCommand("QBYV", true).split(" ");
		
		//旁路电压上限值
        bypass.setBypassHighVoltage(Integer.parseInt(values[0].substring(1)));
        //旁路电压下限值
        bypass.setBypassLowVoltage(Integer.parseInt(values[1]));
		values = this.excuteCommand("QBYF", true).split(" ");
		//旁路频率上限值
        bypass.setBypassHighFrequency(Float.parseFloat(values[0].substring(1)));
        //旁路频率下限值
        bypass.setBypassLowFrequency(Float.parseFloat(values[1]));
		values = this.excuteCommand("QRI", true).split(" ");
		//输出电压
		int nVol = (int)Float.parseFloat(values[0].substring(1));
		// The rated output voltage picks the allowed band: "(230.0" parses to 230 and selects the
		// upper band, while 120 selects the lower one.
		if(nVol >= 200)
		{
			bypass.setMinBypassLowVoltage(110);
			bypass.setMaxBypassLowVoltage(209);
			bypass.setMinBypassHighVoltage(231);
			bypass.setMaxBypassHighVoltage(276);
		}
		else
		{
			bypass.setMinBypassLowVoltage(55);
			bypass.setMaxBypassLowVoltage(104);
			bypass.setMinBypassHighVoltage(115);
			bypass.setMaxBypassHighVoltage(138);
		}
		//输出频率
		if(values[3].equals("60.0"))
		{
			bypass.setMinBypassLowFrequency(56.0F);
			bypass.setMaxBypassLowFrequency(59.0F);
			bypass.setMinBypassHighFrequency(61.0F);
			bypass.setMaxBypassHighFrequency(64.0F);
		}
		else if(values[3].equals("50.0"))
		{
			bypass.setMinBypassLowFrequency(46.0F);
			bypass.setMaxBypassLowFrequency(49.0F);
			bypass.setMinBypassHighFrequency(51.0F);
			bypass.setMaxBypassHighFrequency(54.0F);
		}
               
		return bypass;
	}
	
	public HighEfficiencyVoltage getHighEfficiencyVoltage()
			throws CommunicateException {
		HighEfficiencyVoltage voltage = new HighEfficiencyVoltage();
		
		String[] values = this.excuteCommand("QHE", true).split(" ");
		
		//高效模式电压上限值
		voltage.setHeh(Integer.parseInt(values[0].substring(1)));
		//高效模式电压下限值
		voltage.setHel(Integer.parseInt(values[1]));
		
		values = this.excuteCommand("QRI", true).split(" ");
		//额定输出电压
		int nVol = (int)Float.parseFloat(values[0].substring(1));
		// Ranges follow the rated voltage: at 230 the lower limit may go from 206 to 219 and the
		// upper from 241 to 254; at 120 they are 108 to 115 and 125 to 132.
		if(nVol >= 200)
		{
			//最小局部下限值
			voltage.setMinHel(nVol - 24);
			//最大局部下限值
			voltage.setMaxHel(nVol - 11);
			//最小局部上限值
			voltage.setMinHeh(nVol + 11);
			//最大局部上限值
			voltage.setMaxHeh(nVol + 24);
		}
		else
		{
			//最小局部下限值
			voltage.setMinHel(nVol - 12);
			//最大局部下限值
			voltage.setMaxHel(nVol - 5);
			//最小局部上限值
			voltage.setMinHeh(nVol + 5);
			//最大局部上限值
			voltage.setMaxHeh(nVol + 12);
		}
		
		return voltage;
	}

}
