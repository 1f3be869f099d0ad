/*
 * Runs the P02 protocol over USB by passing every command to a USBHandler, which also supplies the
 * device name. The constructor loads the device's config properties and then reads identity data
 * once.
 */
package cn.com.sellato.monitor.p02;

import cn.com.sellato.exception.CommunicateException;
import cn.com.sellato.monitor.MonitorProcesser;
import cn.com.sellato.monitor.USBHandler;

public class P02USBProcesser extends P02Processer implements MonitorProcesser {

	private USBHandler	handler;
	
	/**
	 * 用于初始化
	 * @param handler
	 */
	public P02USBProcesser(USBHandler handler) {
		this.handler = handler;
		
		// handler must already be set, because getDeviceName reads it for the config lookup.
		properties = this.initUpsConfigFile(this.getDeviceName());
		
		// A failed first query is only printed, and the processor is still built.
		try {
			//第一次查询UPS信息
			this.queryUpsInfo();
		} catch (CommunicateException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void close() {
		isClosed = true;
		handler.close();
	}

	/**
	 * synchronized so a poll and a control command on this processor do not interleave on the
	 * device.
	 */
	@Override
	public synchronized String excuteCommand(String command, boolean isResponse)
			throws CommunicateException {
		
		return handler.excuteCommand(command, isResponse);
	}
	
	@Override
	public String getDeviceName() {
		return handler.getDeviceName();
	}
	
}
