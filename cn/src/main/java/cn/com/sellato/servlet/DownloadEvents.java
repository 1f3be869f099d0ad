package cn.com.sellato.servlet;

import cn.com.sellato.bean.EventInfo;
import cn.com.sellato.bean.GlobalConfig;
import cn.com.sellato.core.ContextUtil;
import cn.com.sellato.util.DateUtils;
import cn.com.sellato.util.EventsHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Exports a port's events between startDate and endDate, inclusive, as a CSV attachment in the
 * configured language.
 */
public class DownloadEvents extends HttpServlet {

	private static final long serialVersionUID = -8479658811796643548L;

	/**
	 * Constructor of the object.
	 */
	public DownloadEvents() {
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
		
		GlobalConfig config = new GlobalConfig();
		// The language comes from a new GlobalConfig filled by ContextUtil.wrapProperties, not
		// from ContextUtil.getGlobalConfig().
		ContextUtil.wrapProperties(config);
		String header = "";
		if("zh_CN".equalsIgnoreCase(config.getLanguage())){
			header = "级别,时间,事件,类型\r\n";
			// The charset must be set before getWriter() is called. The writer's encoding is fixed
			// at that point, and the GBK header depends on it.
			response.setContentType("application/x-msdownload;charset=GBK");
		}else{
			header = "Level,Time,Event,Type\r\n";
			response.setContentType("application/x-msdownload");
		}
		
		PrintWriter pw = null;
		
		String startDateStr = request.getParameter("startDate");
		
		Date startDate = DateUtils.parseDate(startDateStr);
		Date endDate = DateUtils.parseDate(request.getParameter("endDate"));
		Calendar ca = Calendar.getInstance();
		ca.setTime(endDate);
		// Adds one day so events on the end date are included.
		ca.add(Calendar.DAY_OF_YEAR, 1);
		String queryport = request.getParameter("port");
		
		// The file name is port + "-event-" + start date, both passed through fileNamePart. For
		// example, port "COM1" gives "COM1-event-<start>.csv". A null port gives "null".
		response.setHeader("Content-Disposition", "attachment;filename=" + fileNamePart(queryport) + "-event-"
				+ fileNamePart(startDateStr) + ".csv");
		List<EventInfo> events = EventsHandler.queryPortEvents(startDate, ca.getTime(), queryport);
		try {
			pw = response.getWriter();
			pw.print(header);
			for (EventInfo event : events) {
				StringBuilder sb = new StringBuilder();
				sb.append(event.getLevel());
				sb.append(",");
				sb.append(DateUtils.getFormatTimestamp(event.getOccurTime()));
				sb.append(",");
				// Uses the same case-insensitive language test as the header, so row columns match
				// the header's language.
				if("zh_CN".equalsIgnoreCase(config.getLanguage())){
					sb.append(event.getName());
					sb.append(",");
					sb.append(event.getType());
				}else{
					sb.append(event.getEnName());
					sb.append(",");
					sb.append(event.getEnType());
				}
				pw.println(sb.toString());
			}
			pw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			pw.close();
		}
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

	}

	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
	}

	/**
	 * Drops control characters, DEL, '"', ';', '\' and ',' so the value cannot end or split the
	 * Content-Disposition header. Null becomes "null".
	 */
	private static String fileNamePart(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c >= 0x20 && c != 0x7f && c != '"' && c != ';' && c != '\\' && c != ',') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
