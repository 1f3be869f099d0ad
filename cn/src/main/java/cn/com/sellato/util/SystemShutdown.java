/*
 * Shuts the local system down or suspends it. It first runs an optional program and waits for it
 * to exit, then calls the native helper for the current OS.
 */
package cn.com.sellato.util;

import cn.com.sellato.bean.Shutdown;
import cn.com.sellato.core.ContextUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

import tools.WinShutdown;
import usb.MacUSB;
import usb.USBComm;

/**
 * 关闭操作系统：先执行指定的程序，再按关机方式关机或休眠
 */
public class SystemShutdown {
	private static final Logger logger = Logger.getLogger(SystemShutdown.class);

	/**
	 * Synchronized so concurrent triggers run the sequence one after another, never interleaved.
	 */
	public static synchronized void shutdown() {
		Shutdown shutdown = ContextUtil.getShutdown();
		String program = shutdown.getExcuteProgram();
		if (StringUtils.isNotBlank(program)) {
			try {
				logger.info("关机前执行程序：" + program);
				// 程序的输出直接写到本程序的输出，管道写满时程序不会阻塞
				new ProcessBuilder(program.trim().split("\\s+")).redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.INHERIT).start().waitFor();
			} catch (Exception e) {
				// A failing program is logged, and shutdown still proceeds.
				logger.error("执行程序失败：" + program, e);
			}
		}
		boolean isShutdown = shutdown.isShutdownMode();
		logger.info(isShutdown ? "执行系统关机" : "执行系统休眠");
		try {
			// Windows uses WinShutdown, macOS uses MacUSB, and every other system uses USBComm.
			if (SystemUtils.IS_OS_WINDOWS) {
				WinShutdown winShutdown = new WinShutdown();
				if (isShutdown) {
					winShutdown.powerOff();
				} else {
					winShutdown.suspend();
				}
			} else if (SystemUtils.IS_OS_MAC) {
				MacUSB macUsb = new MacUSB();
				if (isShutdown) {
					macUsb.shutdownOS();
				} else {
					macUsb.suspend();
				}
			} else {
				USBComm usbComm = new USBComm();
				if (isShutdown) {
					usbComm.shutdownOS();
				} else {
					usbComm.suspendOS();
				}
			}
		} catch (Throwable e) {
			// Throwable is caught, so errors from native code are logged and do not propagate.
			logger.error("系统关机失败", e);
		}
	}
}
