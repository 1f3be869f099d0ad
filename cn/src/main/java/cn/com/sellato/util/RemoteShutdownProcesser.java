/*
 * Makes POST requests to the servlets of this program on other hosts. It is used for remote
 * shutdown and, through post, for EventsHandler's broadcasts.
 */
package cn.com.sellato.util;

import cn.com.sellato.bean.RemoteShutdown;
import cn.com.sellato.core.ContextUtil;

import console.SystemEnv;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * 通知远程主机关机（请求对方的RemoteShutdownServlet）
 */
public class RemoteShutdownProcesser {
	private static final Logger logger = Logger.getLogger(RemoteShutdownProcesser.class);

	public void sendRemoteShutdownMsg() {
		RemoteShutdown remoteShutdown = new RemoteShutdown();
		// Fills the bean from the stored settings before reading remoteIps.
		ContextUtil.wrapProperties(remoteShutdown);
		sendMsg(remoteShutdown.getRemoteIps());
	}

	// 电池电量低时的远程关机
	public void sendLowLevelRemoteShutdownMsg() {
		RemoteShutdown remoteShutdown = new RemoteShutdown();
		ContextUtil.wrapProperties(remoteShutdown);
		// Sends only when the low-battery option is set in the settings.
		if (remoteShutdown.isBatteryLowLevel()) {
			sendMsg(remoteShutdown.getRemoteIps());
		}
	}

	private void sendMsg(String remoteIps) {
		// remoteIps is comma-separated. Entries are trimmed and blanks skipped, so " hostA,
		// ,hostB" reaches hostA and hostB.
		for (String ip : remoteIps.split(",")) {
			if (ip.trim().length() > 0) {
				post(ip.trim(), "RemoteShutdownServlet", "");
			}
		}
	}

	/**
	 * 向主机上本程序的servlet发送POST请求，返回HTTP状态码，失败返回-1
	 */
	static int post(String ip, String servlet, String body) {
		HttpURLConnection conn = null;
		try {
			// Every host is assumed to serve this program on the same SERVER_PORT as the local
			// one.
			URL url = new URL("http://" + ip + ":" + SystemEnv.SERVER_PORT + "/servlet/" + servlet);
			conn = (HttpURLConnection) url.openConnection();
			// Each of connect and read waits at most 5000 ms, so one unreachable host delays the
			// loop by a bounded time.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			// Error statuses such as 500 are returned as codes. Only failures that throw, such as
			// a timeout or a refused connection, give -1.
			int code = conn.getResponseCode();
			logger.info("请求" + ip + "的" + servlet + "：" + code);
			return code;
		} catch (Exception e) {
			logger.error("请求" + ip + "的" + servlet + "失败：" + e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
