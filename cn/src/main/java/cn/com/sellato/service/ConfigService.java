/*
 * Sends configuration commands to a UPS on the serial port named by portName and reports the
 * outcome as a string; it also reads and stores related settings. Each setter builds a command
 * from a fixed prefix plus the value and sends it through the port's MonitorProcesser, either
 * directly or through the inherited excuteCommand. A reply equal to "(ACK", ignoring case, becomes
 * "success", and any other reply becomes "failure". Most getters hand back objects held by the
 * processor. Shutdown settings go through ContextUtil rather than the device.
 */
package cn.com.sellato.service;

import cn.com.sellato.bean.BatteryNumber;
import cn.com.sellato.bean.BuyInfo;
import cn.com.sellato.bean.Bypass;
import cn.com.sellato.bean.Capability;
import cn.com.sellato.bean.FreeRunFrequency;
import cn.com.sellato.bean.HighEfficiencyVoltage;
import cn.com.sellato.bean.RemoteShutdown;
import cn.com.sellato.bean.Shutdown;
import cn.com.sellato.core.ContextUtil;
import cn.com.sellato.exception.CommunicateException;
import cn.com.sellato.exception.UnsupportException;
import cn.com.sellato.monitor.MonitorProcesser;

import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;

public class ConfigService extends ServiceSupport {

	private static final Logger logger = Logger.getLogger(ConfigService.class);

	/**
	 * 设置UPS能力参数
	 * 
	 * @param isEnable
	 *            是否开启参数。
	 * @param x
	 *            参数编号
	 * @return 结果与参数编号，以逗号分隔。
	 */
	public String setCapability(String portName, String x, boolean isEnable)
					throws CommunicateException, IOException {
		// PE enables the parameter and PD disables it, and the parameter number follows with no
		// separator. For example, isEnable true and x "A" give "PEA".
		String command = isEnable ? "PE" : "PD";
		command = command + x;
		String returnData = getMoniotrProcesser(portName).excuteCommand(
						command, true);
		// The result carries x after a comma, for example "failure,A". The other setters here
		// return only the bare word.
		if (returnData.equalsIgnoreCase("(ACK")) {
			return "success" + "," + x;
		}
		return "failure" + "," + x;
	}

	/**
	 * 设置旁路输入电压范围的最低点。
	 * 
	 * @param portName
	 *            当前设备的串口。
	 * @param value
	 *            设置的最低旁路输入电压。
	 * @throws CommunicateException
	 * @throws IOException
	 */
	public String setBypassLowVoltage(String portName, int value)
					throws CommunicateException, IOException {
		String command = "PLV" + value;
		String returnData = excuteCommand(portName, command, true);
		if (returnData.equalsIgnoreCase("(ACK")) {
			return "success";
		}
		return "failure";
	}

	/**
	 * 设置旁路输入电压范围的最高点。
	 * 
	 * @param portName
	 *            当前设备的串口。
	 * @param value
	 *            设置的最高旁路输入电压。
	 * @throws CommunicateException
	 * @throws IOException
	 */
	public String setBypassHighVoltage(String portName, int value)
					throws CommunicateException, IOException {
		String command = "PHV" + value;
		String returnData = excuteCommand(portName, command, true);
		if (returnData.equalsIgnoreCase("(ACK")) {
			return "success";
		}
		return "failure";
	}

	/**
	 * 设置旁路输入频率范围的最低点。
	 * 
	 * @param portName
	 *            当前设备的串口。
	 * @param value
	 *            设置的最低旁路输入频率。
	 * 
	 */
	public String setBypassLowFrequency(String portName, float value)
					throws CommunicateException, IOException {
		// Float concatenation uses Java's float-to-string form, so 49.5f gives "PSF49.5" and a
		// whole value such as 50f gives "PSF50.0". PGF, FREH and FREL are built the same way.
		String command = "PSF" + value;
		String returnData = excuteCommand(portName, command, true);
		if (returnData.equalsIgnoreCase("(ACK")) {
			return "success";
		}
		return "failure";
	}

	/**
	 * 设置旁路输入频率范围的最高点。
	 * 
	 * @param portName
	 *            当前设备的串口。
	 * @param value
	 *            设置的最高旁路输入频率。
	 * 
	 */
	public String setBypassHighFrequency(String portName, float value)
					throws CommunicateException, IOException {
		String command = "PGF" + value;
		String returnData = excuteCommand(portName, command, true);
		if (returnData.equalsIgnoreCase("(ACK")) {
			return "success";
		}
		return "failure";
	}

	/**
	 * 设置电池节数
	 * 
	 * @param portName
	 *            当前设备的串口。
	 * @param value
	 *            设置的电池节数。
	 */
	public String setBatn(String portName, int value) throws CommunicateException,
					IOException {
		String command = "BATN" + value;
		MonitorProcesser processer = getMoniotrProcesser(portName);
		String returnData = processer.excuteCommand(command, true);
		if (returnData.equalsIgnoreCase("(ACK")) {
			// Only after an ACK does it call queryUpsInfo on the same processor, so a rejected
			// command leaves the processor's information untouched. Apart from setBatgn, the
			// setters in this class do not take this step.
			processer.queryUpsInfo();
			return "success";
		}
		return "failure";

	}

	/**
	 * 设置电池组串联数，不足两位时前补0。
	 * 
	 * @param portName
	 *            当前设备的串口。
	 * @param value
	 *            设置的电池组串联数
	 */
	public String setBatgn(String portName, int value) throws CommunicateException,
					IOException {
		// Values below 10 get one leading zero, so 5 gives "BATGN05" and 12 gives "BATGN12".
		// Values of 100 or more pass through with three or more digits.
		String btnum = value < 10 ? "0" + value : String.valueOf(value);
		String command = "BATGN" + btnum;
		MonitorProcesser processer = getMoniotrProcesser(portName);
		String returnData = processer.excuteCommand(command, true);
		if (returnData.equalsIgnoreCase("(ACK")) {
			// This refresh happens only on ACK, as in setBatn.
			processer.queryUpsInfo();
			return "success";
		}
		return "failure";

	}

	/**
	 * 高效模式回电压
	 * 
	 * @param portName
	 *            当前设备的串口。
	 * @param value
	 *            设置的回电压值
	 * @throws CommunicateException
	 * @throws IOException
	 */
	public String setHeh(String portName, int value) throws CommunicateException,
					IOException {
		String command = "HEH" + value;
		String returnData = excuteCommand(portName, command, true);
		if (returnData.equalsIgnoreCase("(ACK")) {
			return "success";
		}
		return "failure";
	}

	/**
	 * 高效模式回电压
	 * 
	 * @param portName
	 *            当前设备的串口。
	 * @param value
	 *            设置的回电压值
	 * @throws CommunicateException
	 * @throws IOException
	 */
	public String setHel(String portName, int value) throws CommunicateException,
					IOException {
		String command = "HEL" + value;
		String returnData = excuteCommand(portName, command, true);
		if (returnData.equalsIgnoreCase("(ACK")) {
			return "success";
		}
		return "failure";
	}

	/**
	 * 高效模式回频率
	 * 
	 * @param portName
	 *            当前设备的串口。
	 * @param value
	 *            设置的回频率值
	 * @throws CommunicateException
	 * @throws IOException
	 */
	public String setFreh(String portName, float value) throws CommunicateException,
					IOException {
		String command = "FREH" + value;
		String returnData = excuteCommand(portName, command, true);
		if (returnData.equalsIgnoreCase("(ACK")) {
			return "success";
		}
		return "failure";
	}

	/**
	 * 高效模式回频率
	 * 
	 * @param portName
	 *            当前设备的串口。
	 * @param value
	 *            设置的回频率值
	 * @throws CommunicateException
	 * @throws IOException
	 * @throws UnsupportException
	 */
	public String setFrel(String portName, float value) throws CommunicateException,
					IOException, UnsupportException {
		String command = "FREL" + value;
		String returnData = excuteCommand(portName, command, true);
		if (returnData.equalsIgnoreCase("(ACK")) {
			return "success";
		}
		return "failure";
	}

	/**
	 * 设置输出插座延迟时间
	 * 
	 * @param portName
	 *            当前设备的串口。
	 * @param outlet
	 *            输出插座
	 * @param value
	 *            延迟时间，格式化为三位数字
	 * @throws CommunicateException
	 */
	public String setOutputSocketDelayTime(String portName, String outlet, int value) throws CommunicateException {
		// DecimalFormat("000") pads to at least three digits but does not cut longer numbers. So
		// outlet "1" with value 7 gives "PSK1007", and with value 1234 gives "PSK11234".
		String command = "PSK" + outlet + new DecimalFormat("000").format(value);
		String returnData = excuteCommand(portName, command, true);
		if (returnData.equalsIgnoreCase("(ACK")) {
			return "success";
		}
		return "failure";
	}

	public BuyInfo getBuyInfo(String portName) {
		return getMoniotrProcesser(portName).getBuyInfo();
	}

	public Capability getCapability(String portName) throws CommunicateException,
					UnsupportException {
		MonitorProcesser processer = getMoniotrProcesser(portName);
		// Returns null when the port has no processor. The other getters in this class call the
		// processor without this check.
		if (processer != null) {
			return processer.getCapability();
		}
		return null;
	}

	public int getOutputSocketDelayTime(String portName, String socketNum)
					throws CommunicateException {
		String command = "QSKT" + socketNum;
		String returnData = excuteCommand(portName, command, true);
		// The reply's first character is dropped and the rest is parsed as a decimal int, so
		// "(015" gives 15. Anything that is not one leading character followed by digits makes
		// Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(returnData.substring(1));
	}

	public BatteryNumber getBatteryNumber(String portName) {
		return getMoniotrProcesser(portName).getBatteryNumber();
	}

	public Bypass getBypass(String portName) throws CommunicateException {
		return getMoniotrProcesser(portName).getBypass();
	}

	public FreeRunFrequency getFreeRunFrequency(String portName) {
		return getMoniotrProcesser(portName).getFreeRunFrequency();
	}

	public HighEfficiencyVoltage getHighEfficiencyVoltage(String portName)
					throws CommunicateException {
		return getMoniotrProcesser(portName).getHighEfficiencyVoltage();
	}

	public Shutdown getShutdown() {
		return ContextUtil.getShutdown();
	}

	public Shutdown defaultShutdown() {
		Shutdown shutdown = ContextUtil.getShutdown();
		// A fresh Shutdown keeps its own field defaults, and only the remote address list is
		// copied from the current configuration. Nothing is stored or set in ContextUtil, so the
		// caller just gets a template.
		Shutdown defaultShutdown = new Shutdown();
		defaultShutdown.setRemoteAddrs(shutdown.getRemoteAddrs());
		return defaultShutdown;
	}

	public RemoteShutdown getRemoteShutdown() {
		// Each call builds a new object and lets ContextUtil.wrapProperties fill it, instead of
		// returning a shared instance.
		RemoteShutdown shutdown = new RemoteShutdown();
		ContextUtil.wrapProperties(shutdown);
		return shutdown;
	}

	public Shutdown setShutdown(Shutdown shutdown) throws Exception {
		// Properties are written before the in-memory Shutdown is replaced. If updateProperties
		// throws, ContextUtil keeps its current Shutdown.
		ContextUtil.updateProperties(shutdown);
		ContextUtil.setShutdown(shutdown);
		return shutdown;
	}

	public RemoteShutdown setRemoteShutdown(RemoteShutdown shutdown)
					throws Exception {
		// Only the stored properties change. There is no in-memory RemoteShutdown to replace here,
		// and getRemoteShutdown builds a new one on each call.
		ContextUtil.updateProperties(shutdown);
		return shutdown;
	}

	public String setBuyInfo(String portName, BuyInfo buyInfo)
					throws Exception {
		getMoniotrProcesser(portName).updateConfigProperties(buyInfo);
		// Always returns "success". A failure shows up only as an exception from
		// updateConfigProperties.
		return "success";
	}

	public String setDefault(String portName) throws CommunicateException {
		// Sends the bare "PF" command with no value and applies the usual ACK test.
		String returnData = excuteCommand(portName, "PF", true);
		if (returnData.equalsIgnoreCase("(ACK")) {
			return "success";
		}
		return "failure";
	}

	public RemoteShutdown defaultRemoteShutdown() {
		// Returns a new object with its constructor defaults. Unlike defaultShutdown, it copies
		// nothing from the current settings.
		return new RemoteShutdown();
	}
}
