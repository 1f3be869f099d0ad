/*
 * Sends SMS through a GSM module on a serial port with AT commands, encoding numbers and text as
 * UCS2 hex. open must succeed before each send, because send always closes the port afterwards.
 */
package cn.com.sellato.modem.test;

import org.apache.log4j.Logger;

/**
 * 通过串口GSM模块发送短信（AT指令，UCS2编码以支持中文）
 */
public class OperateMobile {
	private static final Logger logger = Logger.getLogger(OperateMobile.class);
	/**
	 * Shared by open and send. It is null whenever no port is open.
	 */
	private static MySerial serial;

	// 打开COM口，成功返回1，失败返回-1
	public static synchronized int open(int port) {
		serial = new MySerial(port);
		int rv = serial.Initialize();
		if (rv < 0) {
			serial = null;
			logger.error("打开短信模块串口COM" + port + "失败");
		}
		// Returns Initialize's result unchanged. EventsHandler treats only values above 0 as open.
		return rv;
	}

	// 发送一条短信，发送后关闭串口
	public static synchronized boolean send(String number, String text) {
		if (serial == null) {
			return false;
		}
		try {
			// The steps run in order and stop at the first reply that fails. The last step waits
			// for the ">" prompt before the text may be written.
			boolean ok = command("AT", "OK") && command("AT+CMGF=1", "OK")
					&& command("AT+CSCS=\"UCS2\"", "OK") && command("AT+CSMP=17,167,0,8", "OK")
					&& command("AT+CMGS=\"" + toUcs2(number) + "\"", ">");
			if (ok) {
				// The text is written as UCS2 hex followed by character 26, then the modem's final
				// OK is awaited.
				serial.writePort(toUcs2(text) + (char) 26);
				ok = waitFor("OK");
			}
			logger.info("发送短信到" + number + (ok ? "成功" : "失败"));
			return ok;
		} finally {
			// Runs on success and on failure, so every send needs a fresh open.
			serial.closePort();
			serial = null;
		}
	}

	private static boolean command(String at, String expect) {
		serial.writePort(at + "\r");
		return waitFor(expect);
	}

	// 读取应答直到出现expect或ERROR，超时返回false
	private static boolean waitFor(String expect) {
		StringBuilder sb = new StringBuilder();
		while (true) {
			// An empty read means SerialBuffer's wait expired with nothing received, which counts
			// as a timeout.
			String c = serial.readPort(1);
			if (c.length() == 0) {
				return false;
			}
			sb.append(c);
			if (sb.indexOf(expect) >= 0) {
				return true;
			}
			if (sb.indexOf("ERROR") >= 0) {
				return false;
			}
		}
	}

	private static String toUcs2(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			// Each UTF-16 char becomes four upper-case hex digits, so "A1" gives "00410031".
			sb.append(String.format("%04X", (int) c));
		}
		return sb.toString();
	}
}
