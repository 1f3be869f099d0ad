/*
 * Wraps one USB device, identified by its id, behind the same command calls as the serial handler.
 * Each exchange goes to the injected IUSBComm with a carriage return appended.
 */
package cn.com.sellato.monitor;

import cn.com.sellato.exception.CommunicateException;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import usb.IUSBComm;

public class USBHandler extends CommunicateHandler {
	private static final Logger logger = Logger.getLogger(USBHandler.class);
	/** 设备Id */
	private String usbId;
	private IUSBComm usbComm;

	public USBHandler(IUSBComm usbComm, String usbId) {
		this.usbComm = usbComm;
		this.usbId = usbId;
	}

	public String excuteSimpleCommand(String command) throws IOException {
		String returnValue = usbComm.sendCommand(usbId, command + "\r");
		// isEmpty is true for null as well as "", so both fail.
		if(StringUtils.isEmpty(returnValue)) {
			throw new IOException();
		}
        return returnValue;
	}

	public synchronized String excuteCommand(String command, boolean isResponse) throws CommunicateException {
		String returnValue = usbComm.sendCommand(usbId, command + "\r");
		// A reply that is null, empty or only whitespace fails only when a reply is expected;
		// otherwise the raw value, possibly null, is returned.
		if(isResponse && (returnValue == null || StringUtils.isEmpty(returnValue.trim()))) {
			throw new CommunicateException("communicating error");
		}
		return returnValue;
	}

	public void close() {
		if(usbComm != null) {
			try {
				usbComm.closeUSBPort(usbId);
			} catch (Exception e) {
			}
		}
	}
	
	public String getDeviceName() {
		return "USB" + usbId;
	}
}
