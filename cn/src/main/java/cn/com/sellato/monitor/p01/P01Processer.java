/*
 * Implements the P01 command set for a UPS on top of AbstractMonitorProcesser, leaving the
 * transport to subclasses through excuteCommand. Control methods build short command strings and
 * send them. queryUpsInfo fills the inherited identity, ratingInfo and batteryNumber.
 * queryWorkInfo polls the status, battery, mode, warning, outlet and capability replies and turns
 * them into workInfo fields and EventsHandler events. Replies are split on spaces and read by
 * fixed position, with the first character of the first token dropped. Flags such as isBatLow,
 * isBatMod and lastSelfTestProgress carry state between polls, so that shutdowns and test-end
 * handling fire only on transitions.
 */
package cn.com.sellato.monitor.p01;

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

public abstract class P01Processer extends AbstractMonitorProcesser{
	
	/**
	 * Updated in place by queryCapability on each poll that reaches it, and handed out as is by
	 * getCapability; letters missing from a reply keep their earlier values.
	 */
	private Capability capability = new Capability();
	
	//取消开机ON/OFF控制
	public String cancelSwitchCtrl() throws CommunicateException {
		return excuteCommand("CS", true);
	}
	
	//预设开机定时ON/OFF控制
	public String offSwitchCtrlOntime() throws CommunicateException {
		return excuteCommand("SOFF", true);  
	}

	//预设关机定时ON/OFF控制
	public String offSwitchCtrlOntime(int minutes) throws CommunicateException {
		this.getDelayShutdownTime();

		// Caps the restart delay at four digits, so 12000 becomes 9999.
		if (minutes > 9999) {
			minutes = 9999;
		}

		String turnOnDelay = new DecimalFormat("0000").format(minutes);
		// With minutes 5 the format gives "0005" and the command becomes "S.2R0005"; the shutdown
		// delay here is the fixed text ".2", not the configured one.
		String command = "SnRm".replace("n", ".2").replace("m", turnOnDelay);

		return excuteCommand(command, true);
	}
	
	//深度电池测试控制
	public String deepBatteryTestCtrl() throws CommunicateException,
			UnsupportException {
		return excuteCommand("TL", true);
	}
	
	/**
	 * Returns the object that queryCapability fills during queryWorkInfo; before that it holds
	 * whatever a new Capability starts with.
	 */
	public Capability getCapability()	throws CommunicateException {
		return capability;
	}
	
	//查询能力状态控制
	private void queryCapability() throws CommunicateException{
		String returnData = excuteCommand("QFLAG", true);
		// A reply such as "(EabDcd" splits into "(Eab" and "cd". Dropping two characters from the
		// first part leaves "ab" as the enabled letters, and "cd" are the disabled ones. A reply
		// without "D" makes datas[1] throw, and queryWorkInfo catches that.
		String[] datas = returnData.split("D");
		String enables = datas[0].substring(2);
		String disables = datas[1];
		BeanWrapper configWrapper = new BeanWrapperImpl(capability);
		for(int i = 0; i < enables.length(); i++){
			String ctrlName = enables.substring(i, i+1).toUpperCase();
			String fieldName = "capable" + ctrlName;
			String enableName = "enable" + ctrlName;
			// Letter a becomes the properties capableA and enableA on Capability; BeanWrapper
			// throws if no such writable property exists.
			configWrapper.setPropertyValue(fieldName, true);
			configWrapper.setPropertyValue(enableName, true);
		}
		for(int i = 0; i < disables.length(); i++){
			String ctrlName = disables.substring(i, i+1).toUpperCase();
			String fieldName = "capable" + ctrlName;
			String enableName = "enable" + ctrlName;
			// Disabled letters still set enable to true; only capable goes false.
			configWrapper.setPropertyValue(fieldName, false);
			configWrapper.setPropertyValue(enableName, true);
		}
	}
	
	public ProtocolType getProtocolType(){
		return ProtocolType.P01;
	}

	 //分钟电池测试控制
	public String munitesBatteryTestCtrl(float minute)
			throws CommunicateException, UnsupportException {
		String commandStr =	"T";
		
		// 0.5 prints as "0.5", and characters 1 to 3 give ".5", so the command is "T.5"; only one
		// digit after the point is kept, so 0.25 gives "T.2".
		if(minute < 1){
			commandStr += String.valueOf(minute).substring(1, 3);
		}
		else if(minute < 10){
			// The value is truncated and padded, so 7.8 gives "T07"; values of 10 and up are
			// truncated without padding, so 25.9 gives "T25".
			commandStr += "0" + (int) minute; 
		}
		else {
			commandStr += String.valueOf((int) minute);
		}
		return this.excuteCommand(commandStr, true);
	}
	
	//关闭警报器控制
	public String offBuzzerCtrl() throws CommunicateException {
		return excuteCommand("BZOFF", true);
	}
	
	//延迟停止输出供电控制
	@Override
	public String offSwitchCtrl() throws CommunicateException {
		String delayShutdownTime = this.getDelayShutdownTime();
		// The configured delay replaces the single "n", so a delay d gives "S" followed by d.
		String command = "Sn".replace("n", delayShutdownTime);
		return excuteCommand(command, true);
	}

	//延时关机+延时重启
	public void offSwitchCtrl(int minutes) throws CommunicateException {
		String delayShutdownTime = this.getDelayShutdownTime();
		
		// Same four-digit cap as the timed variant above.
		if(minutes > 9999){
			minutes = 9999;
		}
		
		String turnOnDelay = new DecimalFormat("0000").format(minutes);
		// With minutes 30 the command is "S", then the configured delay, then "R0030".
		String command = "SnRm".replace("n", delayShutdownTime).replace("m", turnOnDelay);

		excuteCommand(command, true);
	}
	
	//打开警报器控制
	public String onBuzzerCtrl() throws CommunicateException {
		return excuteCommand("BZON", true);
	}
	
	
	//查询UPS设备信息
	public void queryUpsInfo() throws CommunicateException {
		String dataStr = excuteCommand("QGS", true);// 状态控制信息查询
		String[] datas = dataStr.split(" ");
		// The last token of the QGS reply is the status bit string, and its first two characters
		// select the topology.
		String status = datas[datas.length - 1];
		identity.setMorphological(queryMorphological(status));

		dataStr = excuteCommand("QMD", true);// 命令是查询UPS制造商信息及额定信息指令
		System.out.println(dataStr);
		datas = dataStr.split(" ");// 空格分割
		
		// Rated capacity is the part of the second token after its last '#', or the whole token
		// when there is none.
		ratingInfo.setRatedCapacity(datas[1].substring(datas[1].lastIndexOf("#") + 1));// 额定容量
		identity.setIoPhase(datas[3]);// 相位数
		workInfo.setIoPhase(datas[3]);// 相位数
		identity.setInputRatingVoltage(datas[4]);// 输入额定电压
		identity.setOutputRatingVoltage(datas[5]);// 输出额定电压

		
		//获取SN
		String sn = "";
		// A failed QID query is swallowed and finally stores an empty serial, so the later queries
		// still run; on success the first reply character is dropped.
		try{
			sn = excuteCommand("QID", true).substring(1);
		} catch (Exception e) {
			
		} finally{
			identity.setProductSN(sn);
		}
		
		
		datas = excuteCommand("QRI", true).split(" ");
		ratingInfo.setOutputRatingVoltage(datas[0].substring(1));// 输出额定电压
		ratingInfo.setOutputRatingFrequency(datas[3]);// 输出额定频率
		ratingInfo.setOutputRatingCurrent(datas[1]);// 输出额定电流
		ratingInfo.setBatteryVoltage(datas[2]);// 电池电压

		datas = excuteCommand("QBV", true).split(" ");// 电池单元数量查询
		// A count that is not a number throws NumberFormatException, which this method does not
		// catch.
		batteryNumber.setBatn(Integer.parseInt(datas[1]));// 电池节数
		batteryNumber.setBatgn(Integer.parseInt(datas[2]));// 电池组数
		
		//获取固件版本号
		String value = "";
		
		// If QVFW fails the method returns early, but finally still stores an empty version. On
		// success the text after the first ':' is kept, or the whole reply when it has no ':'.
		try{
			String qvfw = excuteCommand("QVFW", true);
			value = qvfw.substring(qvfw.indexOf(":") + 1);
		} catch (Exception e){
			return;
		} finally {
			identity.setFwVersion(value);
		}
	}
	
	/**
	 * Any prefix other than "00", "01" or "10", including "11", yields an empty string.
	 */
	private String queryMorphological(String status){
		if (status.startsWith("00")) {
			return "standby";
		} else if (status.startsWith("01")) {
			return "line-interactive";
		} else if (status.startsWith("10")) {
			return "on-line";
		}
		return "";
	}
	
	//工作信息查询
	public WorkInfo queryWorkInfo() {
		// Every step runs inside one try, so a failed query or malformed reply stops the poll
		// midway, clears workInfo and logs. The first-poll flag, the clear flag and reconnectTimes
		// are reset only when the whole sequence completes. The same workInfo object is returned
		// either way.
		try{
			workInfo.setCurrentTime(new Date());// 设置获取工作信息的当前日期
			String returnData = excuteCommand("QGS", true);// 状态控制信息增强型查询指令
			String[] datas = returnData.split(" ");// 分割返回数据存储到数组
			String status = datas[datas.length - 1];// 获取存放UPS 状态信息的字节，以便于状态控制信息的判断和处理
			
			// 判断电池电量低状态
			if (status.charAt(3) == '1') 
			{
				// isBatLow limits this to transitions: shutdownOnLowBattery and event 4001 fire on
				// the poll where bit 3 turns '1', not on later polls while it stays set.
				if(!isBatLow)// 仅在首次检测到时执行关机
				{
					this.shutdownOnLowBattery();// 电池电量低，关机
					EventsHandler.handleEvent(getDeviceName(), "4001", true);
				}
				isBatLow = true; 
			} else 
			{
				isBatLow = false;
				EventsHandler.removeEvent(getDeviceName(), "4001");
			}
			// 判断警报器状态，即是开启还是关闭
			if (status.charAt(9) == '1') 
			{
				// Bit 9 set means the buzzer is off, so the stored flag is its inverse.
				workInfo.setBuzzerCtrl(false);// 警报器关闭
			} 
			else 
			{
				workInfo.setBuzzerCtrl(true);// 警报器打开
			}
			// 判断输出状态(通电还是断电)
			if(workInfo.isFirst()){
				if (status.charAt(2) == '1'){
					EventsHandler.putEvent(getDeviceName(), "1001");
				} else {
					EventsHandler.putEvent(getDeviceName(), "1002");
				}
			} else {
				if (status.charAt(2) == '1')
				{
					EventsHandler.removeEvent(getDeviceName(), "1002");
					EventsHandler.handleEvent(getDeviceName(), "1001", true);
				} else 
				{
					EventsHandler.removeEvent(getDeviceName(), "1001");
					EventsHandler.handleEvent(getDeviceName(), "1002", true);
				}
			}
			// 判断是否有故障状态
			if (status.charAt(5) == '1') 
			{
				returnData = excuteCommand("QFS", true);// 查询故障码信息
				// An "(OK" reply leaves faultKind and the fault events as they were; otherwise the
				// first token minus its first character is the fault kind.
				if (!returnData.equals("(OK")) {
					String[] faultDatas = returnData.split(" ");
					String faultKind = faultDatas[0].substring(1);// 获取故障码中的故障种类
					FaultHandler.doFaultEvent(faultKind, getDeviceName());// 处理故障事件
					workInfo.setFaultKind(faultKind);// 记录故障种类
				}
			} 
			else {
				FaultHandler.removeFaultEvent(getDeviceName());
				workInfo.setFaultKind(null);
			}
			// 更新电池自检进度
			if (lastSelfTestProgress == '1'	&& status.charAt(7) == '0') 
			{
				// Fires on the poll where bit 7 falls from '1' to '0', which depends on
				// lastSelfTestProgress being stored from the previous poll below.
				BatteryTestEndHandler.endEvent(getDeviceName(), status);
			}
			lastSelfTestProgress = status.charAt(7);

			// 判断UPS效果模式
			workInfo.setMorphological(queryMorphological(status));
			//判断旁路状态
			workInfo.setBypassActive(status.charAt(4) == '1');
			// Bypass events follow the same pattern as the output state, but they are raised on
			// the first poll too.
			if(workInfo.isBypassActive()){
				EventsHandler.removeEvent(getDeviceName(), "2002");
				EventsHandler.handleEvent(getDeviceName(), "2001", true);
			} else {
				EventsHandler.removeEvent(getDeviceName(), "2001");
				EventsHandler.handleEvent(getDeviceName(), "2002", true);
			}
			
			// 抄表信息
			workInfo.setInputVoltage(datas[0].substring(1)); // datas[0] = (XXX.X 输入
			workInfo.setInputFrequency(datas[1]); // datas[1]输入电网频率
			workInfo.setOutputVoltage(datas[2]);// 输出电压
			workInfo.setOutputFrequency(datas[3]);// 输出频率
			workInfo.setOutputCurrent(datas[4]);// 输出电流
			workInfo.setOutputLoadPercent(datas[5]);// 负载百分比
			workInfo.setTemperature(datas[10]); // datas[10]=XXX.X,存放温度
			
			returnData = excuteCommand("QBV", true);// 查询电池信息
			datas = returnData.split(" ");// 空格分割返回数据存到数组
			// Capacity, remaining time and group count must be integers, or NumberFormatException
			// ends the poll through the catch below.
			workInfo.setBatteryCapacity(Integer.parseInt(datas[3]));// 电池容量读取，datas[3]＝0-100
			workInfo.setBatteryVoltage(datas[0].substring(1));// 电池电压读取，datas[0]=XXX.X
			workInfo.setBatteryRemainTime(Integer.parseInt(datas[4]));// 电池剩余时间读取
			workInfo.setGroupNum(Integer.parseInt(datas[2]));// 电池组数读取
			
			// 处理工作模式
			returnData = excuteCommand("QMOD", true);
			// Only entry into battery mode calls shutdownOnBatteryMode. Every other listed mode
			// clears isBatMod, and an unlisted reply leaves both workMode and isBatMod untouched.
			if (returnData.equals("(P")) {
				workInfo.setWorkMode("Power on mode");
				isBatMod = false;
			}
			else if (returnData.equals("(S")) {
				workInfo.setWorkMode("Standby mode");
				isBatMod = false;
			}
			else if (returnData.equals("(Y")) {
				workInfo.setWorkMode("Bypass mode");
				isBatMod = false;
			}
			else if (returnData.equals("(L")) {
				workInfo.setWorkMode("Line mode");
				isBatMod = false;
			}
			else if (returnData.equals("(B")) {
				if(!isBatMod)// 仅在刚进入电池模式时执行关机处理
				{
					this.shutdownOnBatteryMode();
				}
				isBatMod = true;
				workInfo.setWorkMode("Battery mode");
			}
			else if (returnData.equals("(T")) {
				workInfo.setWorkMode("Battery test mode");
				isBatMod = false;
			}
			else if (returnData.equals("(F")) {
				workInfo.setWorkMode("Fault mode");
				isBatMod = false;
			}
			else if (returnData.equals("(E")) {
				workInfo.setWorkMode("ECO mode");
				isBatMod = false;
			}
			else if (returnData.equals("(C")) {
				workInfo.setWorkMode("Converter mode");
				isBatMod = false;
			}
			else if (returnData.equals("(D")) {
				workInfo.setWorkMode("Shutdown mode");
				isBatMod = false;
			}
			//处理警告状态
			String warnStatus = excuteCommand("QWS", true).substring(1);
			// This pass also raises or removes event 4001 from warning position 7, after the
			// status-bit handling above has set it.
			setWarningStatus(warnStatus);
			//判断是否启用多路输出插段
			String os1Status = excuteCommand("QSK1", true);
			// Outlet 1 follows the same first-poll pattern as the output state; replies other than
			// "(1" or "(0" change nothing.
			if(workInfo.isFirst()){
				if(os1Status.equals("(1"))	{
				  EventsHandler.putEvent(this.getDeviceName(), "3001");
				  workInfo.setEnableOutlet1(true);
				} else if(os1Status.equals("(0")){
				  EventsHandler.putEvent(this.getDeviceName(), "3002");
				  workInfo.setEnableOutlet1(false);
				}
			} else {
				if(os1Status.equals("(1"))	{
					EventsHandler.removeEvent(getDeviceName(), "3002");
					EventsHandler.handleEvent(getDeviceName(), "3001", true);
					workInfo.setEnableOutlet1(true);
				} else if(os1Status.equals("(0")){
					EventsHandler.removeEvent(getDeviceName(), "3001");
					EventsHandler.handleEvent(getDeviceName(), "3002", true);
					workInfo.setEnableOutlet1(false);
				}
			}
			//检查能力状态
			queryCapability();
			
			workInfo.setFirst(false);
			workInfo.setClear(false);
			reconnectTimes = 0;
		} catch(Exception e){
			workInfo.clear();
			logingCommunicateException();
		}
		return workInfo;
	}
	
	private  void setWarningStatus(String warnStatus) 
	{
		// Warnings are rebuilt on each poll: the list is cleared, then positions 0 to 49 each
		// drive their own event code.
		workInfo.clearWarning();
		this.refreshWarningStatus(warnStatus, 0, "4004");
		this.refreshWarningStatus(warnStatus, 1, "1003");
		this.refreshWarningStatus(warnStatus, 2, "1004");
		this.refreshWarningStatus(warnStatus, 3, "1005");
		this.refreshWarningStatus(warnStatus, 4, "2003");
		this.refreshWarningStatus(warnStatus, 5, "2004");
		this.refreshWarningStatus(warnStatus, 6, "4006");
		this.refreshWarningStatus(warnStatus, 7, "4001");
		this.refreshWarningStatus(warnStatus, 8, "5002");
		this.refreshWarningStatus(warnStatus, 9, "3005");
		this.refreshWarningStatus(warnStatus, 10, "3006");
		this.refreshWarningStatus(warnStatus, 11, "3007");
		this.refreshWarningStatus(warnStatus, 12, "3008");
		this.refreshWarningStatus(warnStatus, 13, "3010");
		this.refreshWarningStatus(warnStatus, 14, "3011");
		this.refreshWarningStatus(warnStatus, 15, "3012");
		this.refreshWarningStatus(warnStatus, 16, "3013");
		this.refreshWarningStatus(warnStatus, 17, "3014");
		this.refreshWarningStatus(warnStatus, 18, "3015");
		this.refreshWarningStatus(warnStatus, 19, "3016");
		this.refreshWarningStatus(warnStatus, 20, "3017");
		this.refreshWarningStatus(warnStatus, 21, "3018");
		this.refreshWarningStatus(warnStatus, 22, "3019");
		this.refreshWarningStatus(warnStatus, 23, "3020");
		this.refreshWarningStatus(warnStatus, 24, "8001");
		this.refreshWarningStatus(warnStatus, 25, "8002");
		this.refreshWarningStatus(warnStatus, 26, "8003");
		this.refreshWarningStatus(warnStatus, 27, "8004");
		this.refreshWarningStatus(warnStatus, 28, "8005");
		this.refreshWarningStatus(warnStatus, 29, "8006");
		this.refreshWarningStatus(warnStatus, 30, "8007");
		this.refreshWarningStatus(warnStatus, 31, "8008");
		this.refreshWarningStatus(warnStatus, 32, "8009");
		this.refreshWarningStatus(warnStatus, 33, "8010");
		this.refreshWarningStatus(warnStatus, 34, "8011");
		this.refreshWarningStatus(warnStatus, 35, "8012");
		this.refreshWarningStatus(warnStatus, 36, "8013");
		this.refreshWarningStatus(warnStatus, 37, "8014");
		this.refreshWarningStatus(warnStatus, 38, "8015");
		this.refreshWarningStatus(warnStatus, 39, "8016");
		this.refreshWarningStatus(warnStatus, 40, "8017");
		this.refreshWarningStatus(warnStatus, 41, "8018");
		this.refreshWarningStatus(warnStatus, 42, "8019");
		this.refreshWarningStatus(warnStatus, 43, "8020");
		this.refreshWarningStatus(warnStatus, 44, "8021");
		this.refreshWarningStatus(warnStatus, 45, "8022");
		this.refreshWarningStatus(warnStatus, 46, "8023");
		this.refreshWarningStatus(warnStatus, 47, "8024");
		this.refreshWarningStatus(warnStatus, 48, "8025");
		this.refreshWarningStatus(warnStatus, 49, "8026");
	}

	private final void refreshWarningStatus(String warnStatus, int index,
			String eventCode) {
		// A '1' raises the event and records "a" plus the index, for example "a7" for position 7;
		// any other character removes the event.
		if (warnStatus.charAt(index) == '1') 
		{
			EventsHandler.handleEvent(getDeviceName(), eventCode, true);
			workInfo.addWarning("a"+index);
		} else {
			EventsHandler.removeEvent(getDeviceName(), eventCode);
		}

	}

	public String tenSencondsBatteryTestCtrl() throws CommunicateException {
		// The bare "T" command, with no duration digits, unlike munitesBatteryTestCtrl.
		return excuteCommand("T", true);
	}

	//旁路电压和频率范围查询
	public Bypass getBypass() throws CommunicateException {
		Bypass bypass = new Bypass();
		
		String[] values = this.excuteCommand("QBYV", true).split(" ");
		// The first token minus its first character is the high limit, and the second token is the
		// low limit; the same holds for QBYF.
		bypass.setBypassHighVoltage(Integer.parseInt(values[0].substring(1)));
		bypass.setBypassLowVoltage(Integer.parseInt(values[1]));
		
		values = this.excuteCommand("QBYF", true).split(" ");
		bypass.setBypassHighFrequency(Float.parseFloat(values[0].substring(1)));
		bypass.setBypassLowFrequency(Float.parseFloat(values[1]));
		
		values = this.excuteCommand("QRI", true).split(" ");
		// The rated output voltage picks the allowed windows. "(230.0" gives 230, so low is
		// 170–220 and high is 230–264; below 200 the windows are 85–115 and 120–132.
		int nVol = (int)Float.parseFloat(values[0].substring(1));
		if(nVol >= 200){
			bypass.setMinBypassLowVoltage(170);bypass.setMaxBypassLowVoltage(220);
			bypass.setMinBypassHighVoltage(230);bypass.setMaxBypassHighVoltage(264);
		} else {
			bypass.setMinBypassLowVoltage(85);bypass.setMaxBypassLowVoltage(115);
			bypass.setMinBypassHighVoltage(120);bypass.setMaxBypassHighVoltage(132);
		}
		// The rated frequency must equal "60.0" or "50.0" exactly; any other text leaves the
		// frequency limits unset here.
		if(values[3].equals("60.0")){
			bypass.setMinBypassLowFrequency(50.0f);bypass.setMaxBypassLowFrequency(59.0f);
			bypass.setMinBypassHighFrequency(61.0f);bypass.setMaxBypassHighFrequency(70.0f);
		} else if(values[3].equals("50.0")){
			bypass.setMinBypassLowFrequency(40.0f);bypass.setMaxBypassLowFrequency(49.0f);
			bypass.setMinBypassHighFrequency(51.0f);bypass.setMaxBypassHighFrequency(60.0f);
		} 
		return bypass;
	}
	
	//高效模式查询
	public HighEfficiencyVoltage getHighEfficiencyVoltage()
			throws CommunicateException {
		HighEfficiencyVoltage voltage = new HighEfficiencyVoltage();
		
		String[] values = this.excuteCommand("QHE", true).split(" ");
		voltage.setHeh(Integer.parseInt(values[0].substring(1)));
		voltage.setHel(Integer.parseInt(values[1]));
		
		values = this.excuteCommand("QRI", true).split(" ");
		//以输出额定电压为计算基准
		int nVol = (int)Float.parseFloat(values[0].substring(1));
		if(nVol >= 200){
			voltage.setMinHel(nVol-24);voltage.setMaxHel(nVol-7);
			voltage.setMinHeh(nVol+7);voltage.setMaxHeh(nVol+24);
		} else {
			voltage.setMinHel(nVol-12);voltage.setMaxHel(nVol-3);
			voltage.setMinHeh(nVol+3);voltage.setMaxHeh(nVol+12);
		}
		
		return voltage;
	}
}
