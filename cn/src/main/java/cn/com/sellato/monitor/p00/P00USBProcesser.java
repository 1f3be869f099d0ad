/*
 * Binds the P00 protocol to a USB handler, which receives every command and supplies the device
 * name.
 */
package cn.com.sellato.monitor.p00;

import cn.com.sellato.exception.CommunicateException;
import cn.com.sellato.monitor.MonitorProcesser;
import cn.com.sellato.monitor.USBHandler;

public class P00USBProcesser extends P00Processer implements MonitorProcesser {
	private USBHandler handler;

	public P00USBProcesser(USBHandler handler) {
		this.handler = handler;
		// The handler must be set first because getDeviceName reads it; a CommunicateException
		// from queryUpsInfo is only printed.
		properties = initUpsConfigFile(getDeviceName());
		try {
			queryUpsInfo();
		} catch (CommunicateException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public synchronized String excuteCommand(String command, boolean isResponse) throws CommunicateException {
		return handler.excuteCommand(command, isResponse);
	}
	
	@Override
	public String getDeviceName() {
		return handler.getDeviceName();
	}

	public void close() {
		// isClosed is set before the handler closes the USB port, and close errors are swallowed
		// inside the handler.
		isClosed = true;
		handler.close();
	}
}
