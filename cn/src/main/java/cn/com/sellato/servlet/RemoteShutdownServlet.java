package cn.com.sellato.servlet;

import cn.com.sellato.bean.Shutdown;
import cn.com.sellato.core.ContextUtil;
import cn.com.sellato.util.SystemShutdown;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stops the system when asked from a listed address; GET and POST behave identically.
 */
public class RemoteShutdownServlet extends HttpServlet {

	/**
	 * Constructor of the object.
	 */
	public RemoteShutdownServlet() {
		super();
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		super.destroy();
	}

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		Shutdown shutdown = ContextUtil.getShutdown();
		// Shutdown runs only when remote shutdown is enabled and the caller is listed; otherwise
		// the request does nothing.
		if(shutdown.isRemoteShutdown()){
			String remoteIp = request.getRemoteAddr();
			String[] acceptRemoteIps = shutdown.getRemoteAddrs().split(",");
			boolean isAccept = false;
			for(String acceptRemoteIp:acceptRemoteIps){
				if(acceptRemoteIp.equals(remoteIp)){
					isAccept = true;
					break;
				}
			}
			if(isAccept){
				SystemShutdown.shutdown();
			}
		}
		// The body is empty either way, so callers cannot tell from it whether shutdown ran.
		out.flush();
		out.close();
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		Shutdown shutdown = ContextUtil.getShutdown();
		// Same check as doGet; keep both methods in step.
		if(shutdown.isRemoteShutdown()){
			String remoteIp = request.getRemoteAddr();
			String[] acceptRemoteIps = shutdown.getRemoteAddrs().split(",");
			boolean isAccept = false;
			for(String acceptRemoteIp:acceptRemoteIps){
				if(acceptRemoteIp.equals(remoteIp)){
					isAccept = true;
					break;
				}
			}
			if(isAccept){
				SystemShutdown.shutdown();
			}
		}
		out.flush();
		out.close();
	}

	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
	}

}
