/*
 * Sends P01 commands over a serial port: every command and the device name go through a
 * SerialPortHandler. The constructor loads the device's config and queries the device information
 * right away.
 */
package cn.com.sellato.monitor.p01;

import cn.com.sellato.exception.CommunicateException;
import cn.com.sellato.monitor.MonitorProcesser;
import cn.com.sellato.monitor.SerialPortHandler;

public class P01SerialPortProcesser extends P01Processer implements
		MonitorProcesser {

	private SerialPortHandler handler;

	public P01SerialPortProcesser(SerialPortHandler handler) {
		this.handler = handler;
		// handler must be set first because getDeviceName reads from it.
		this.properties = initUpsConfigFile(getDeviceName());
		try{
			queryUpsInfo();
		} catch(CommunicateException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public String getDeviceName() {
		return handler.getDeviceName();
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
}
