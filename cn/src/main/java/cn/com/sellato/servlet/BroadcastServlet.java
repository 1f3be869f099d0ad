package cn.com.sellato.servlet;

import cn.com.sellato.bean.GlobalConfig;
import cn.com.sellato.core.ContextUtil;
import cn.com.sellato.net.SystemTrayUDPClient;
import cn.com.sellato.util.EventsHandler;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;

/**
 * Receives an event code by POST. If the code matches an event in the event document, it shows a
 * tray message prefixed with the sender's address.
 */
public class BroadcastServlet extends HttpServlet {

	/**
	 * Constructor of the object.
	 */
	public BroadcastServlet() {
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

		// GET answers with an empty text/xml body.
		response.setContentType("text/xml");
		PrintWriter out = response.getWriter();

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
		String code = request.getParameter("code");
		Element eventEle = null;
		// a quote in the code would break out of the XPath string literal
		if(code == null || code.indexOf('\'') < 0) {
			// A null code is still queried. The concatenation yields "//event[@id='null']".
			eventEle = (Element) EventsHandler.getEventDocument().selectSingleNode("//event[@id='" + code + "']");
		}
		if(eventEle != null) {
			GlobalConfig config = ContextUtil.getGlobalConfig();
			String type = null;
			String name = null;
			// Exact, case-sensitive comparison. Any other language value uses the enType and
			// enName attributes.
			if(config.getLanguage().equals("zh_CN")) {
				type = eventEle.attributeValue("type");
				name = eventEle.attributeValue("name");
			} else {
				type = eventEle.attributeValue("enType");
				name = eventEle.attributeValue("enName");
			}
			// The tray title is the remote address, a space, then the event type.
			type = request.getRemoteAddr() + " " + type;
			SystemTrayUDPClient.getInstance().displayMessage(type, name);
		}
		// "success" is written even when the code was rejected or matched no event.
		out.println("success");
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
