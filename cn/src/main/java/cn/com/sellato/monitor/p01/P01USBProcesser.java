/*
 * Sends P01 commands over USB: every command and the device name go through a USBHandler. The
 * constructor loads the device's config and reads the device information at once.
 */
package cn.com.sellato.monitor.p01;

import cn.com.sellato.exception.CommunicateException;
import cn.com.sellato.monitor.MonitorProcesser;
import cn.com.sellato.monitor.USBHandler;

public class P01USBProcesser extends P01Processer implements MonitorProcesser{

	
	private USBHandler handler;

	public P01USBProcesser(USBHandler handler) {
		// handler must be set first because getDeviceName reads from it.
		this.handler = handler;
		this.properties = initUpsConfigFile(getDeviceName());
		try{
			queryUpsInfo();
		} catch (CommunicateException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void close() {
		this.isClosed = true;
		handler.close();
	}

	@Override
	public synchronized String excuteCommand(String command,
			boolean isResponse) throws CommunicateException {
		return handler.excuteCommand(command, isResponse);
	}

	@Override
	public String getDeviceName() {
		return handler.getDeviceName();
	}
}
