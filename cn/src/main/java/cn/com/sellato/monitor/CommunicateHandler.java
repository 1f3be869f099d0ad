/*
 * Base for device links that detects which protocol a UPS speaks. It sends QPI and resends while
 * the reply is "(NAK"; a reply starting "(PI" and ending in 01, 02 or 03 maps to P01, P02 or P03.
 * If the reply just echoes QPI, or sending throws, it tries M and picks P00 when the answer is
 * "V". Otherwise it returns null.
 */
package cn.com.sellato.monitor;

import cn.com.sellato.exception.CommunicateException;
import cn.com.sellato.portocol.ProtocolType;

import java.io.IOException;

public abstract class CommunicateHandler {
	public abstract String getDeviceName();

	public abstract String excuteSimpleCommand(String command)
			throws IOException;

	public abstract String excuteCommand(String command, boolean isQuery)
			throws CommunicateException;

	public ProtocolType queryProtocolType() {
		ProtocolType protocolType = null;
		boolean isQPI = true;
		try {
			String data = excuteSimpleCommand("QPI");
			// At most six QPI sends in total. For example, five "(NAK" replies followed by a valid
			// one still succeed.
			for (int i = 0; i < 5; i++) {
				if (data.equals("(NAK")) {
					data = excuteSimpleCommand("QPI");
				} else {
					break;
				}
			}
			// Any other unmatched reply, including a sixth "(NAK", returns null without trying M.
			if (data.equals("QPI")) {
				isQPI = false;
			} else if (data.startsWith("(PI")) {
				if (data.endsWith("01")) {
					protocolType = ProtocolType.P01;
				} else if (data.endsWith("02")) {
					protocolType = ProtocolType.P02;
				} else if (data.endsWith("03")) {
					protocolType = ProtocolType.P03;
				}
			}
		} catch (IOException e) {
			isQPI = false;
		}
		// QPI not answered: fall back to the old "M" query
		if (!isQPI) {
			try {
				String data = excuteSimpleCommand("M");
				if (data.equals("V")) {
					protocolType = ProtocolType.P00;
				}
			} catch (IOException e) {
				return null;
			}
		}
		return protocolType;
	}
}
