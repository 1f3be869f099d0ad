/*
 * Keeps the servlet request and response of the current thread so remoting code can reach the HTTP
 * session without having it passed in.
 */
package cn.com.sellato.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前AMF请求的上下文，由AMFFilter按线程设置
 */
public class AMFContext {
	/**
	 * Each thread sees only the context last set on it. getCurrentContext returns null on a thread
	 * where it was never set.
	 */
	private static final ThreadLocal<AMFContext> currentContext = new ThreadLocal<AMFContext>();
	private HttpServletRequest request;
	private HttpServletResponse response;

	private AMFContext(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public static void setCurrentContext(HttpServletRequest request, HttpServletResponse response) {
		currentContext.set(new AMFContext(request, response));
	}

	public static AMFContext getCurrentContext() {
		return currentContext.get();
	}

	public Object getSessionAttribute(String name) {
		// getSession() creates a session if the request has none, so this lookup never meets a
		// null session.
		return request.getSession().getAttribute(name);
	}
}
