/*
 * Base for services that act on a UPS by port name, finding its MonitorProcesser through the
 * CommConnector singleton.
 */
package cn.com.sellato.service;

import cn.com.sellato.CommConnector;
import cn.com.sellato.exception.CommunicateException;
import cn.com.sellato.monitor.MonitorProcesser;

public class ServiceSupport {

	/**
	 * 获取端口对应的UPS监控处理器
	 */
	protected MonitorProcesser getMoniotrProcesser(String portName) {
		return CommConnector.getInstance().getCommProcesser(portName);
	}

	/**
	 * 向端口上的UPS发送命令
	 */
	protected String excuteCommand(String portName, String command, boolean isQuery) throws CommunicateException {
		MonitorProcesser processer = getMoniotrProcesser(portName);
		// No registered processer for the name becomes a CommunicateException rather than a null
		// result.
		if (processer == null) {
			throw new CommunicateException("端口" + portName + "上没有UPS");
		}
		return processer.excuteCommand(command, isQuery);
	}
}
