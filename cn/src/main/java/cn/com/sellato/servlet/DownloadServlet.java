package cn.com.sellato.servlet;

import cn.com.sellato.bean.GlobalConfig;
import cn.com.sellato.bean.WorkInfo;
import cn.com.sellato.core.ContextUtil;
import cn.com.sellato.persistence.WorkDataDao;
import cn.com.sellato.util.DateUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Exports a port's work data between startDate and endDate, inclusive, as a 13-column CSV whose
 * rows follow the header order.
 */
public class DownloadServlet extends HttpServlet {

	private static final long serialVersionUID = -2667574124172565278L;

	/**
	 * Constructor of the object.
	 */
	public DownloadServlet() {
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
		ContextUtil.wrapProperties(config);
		String header = "";
		if("zh_CN".equalsIgnoreCase(config.getLanguage())){
			header = "输入电压L1,输入电压L2,输入电压L3,输入频率,输出电压R,输出电压S,输出电压T,输出频率,电池电压,负载容量,负载电流,内部温度,时间\r\n";
			// The charset must be set before getWriter() is called so the Chinese header is
			// encoded as GBK.
			response.setContentType("application/x-msdownload;charset=GBK");
		}else{
			header = "Input voltage L1,Input voltage L2,Input voltage L3,Input frequency,Output voltage R,Output voltage S,Output voltage T,Output frequency,Battery voltage,Load level,Load current,Temperature,Time\r\n";
			response.setContentType("application/x-msdownload");
		}
		
		PrintWriter pw = null;
		
		String startDateStr = request.getParameter("startDate");
		
		Date startDate = DateUtils.parseDate(startDateStr);
		Date endDate = DateUtils.parseDate(request.getParameter("endDate"));
		Calendar ca = Calendar.getInstance();
		ca.setTime(endDate);
		// Adds one day so records on the end date are included.
		ca.add(Calendar.DAY_OF_YEAR, 1);
		String queryport = request.getParameter("port");
		
		// The file name is port + "-" + start date, with no "-event-" part.
		response.setHeader("Content-Disposition", "attachment;filename=" + fileNamePart(queryport) + "-"
				+ fileNamePart(startDateStr) + ".csv");
		WorkDataDao workDataDao = new WorkDataDao();
		List<WorkInfo> workInfos = workDataDao.getWorkDatas(startDate, ca.getTime(), queryport);
		try {
			pw = response.getWriter();
			pw.print(header);
			for (WorkInfo workInfo : workInfos) {
				StringBuilder sb = new StringBuilder();
				sb.append(workInfo.getInputVoltage() != null ? workInfo.getInputVoltage() : "");
				sb.append(",");
				// The L2 and L3 columns are always empty. Each record supplies a single input
				// voltage.
				sb.append("");
				sb.append(",");
				sb.append("");
				sb.append(",");
				sb.append(workInfo.getInputFrequency() != null ? workInfo.getInputFrequency() : "");
				sb.append(",");
				sb.append(workInfo.getOutputVoltage() != null ? workInfo.getOutputVoltage() : "");
				sb.append(",");
				// The S and T output columns are likewise always empty.
				sb.append("");
				sb.append(",");
				sb.append("");
				sb.append(",");
				sb.append(workInfo.getOutputFrequency() != null ? workInfo.getOutputFrequency() : "");
				sb.append(",");
				// Battery voltage is appended as is, without the empty-string substitution used
				// for the other fields.
				sb.append(workInfo.getBatteryVoltage());
				sb.append(",");
				sb.append(workInfo.getOutputLoadPercent() != null ? workInfo.getOutputLoadPercent() : "");
				sb.append(",");
				sb.append(workInfo.getOutputCurrent() != null ? workInfo.getOutputCurrent() : "");
				sb.append(",");
				String temp = "";
				// An empty temperature or "0" leaves the column blank.
				if(StringUtils.isNotEmpty(workInfo.getTemperature())&&!workInfo.getTemperature().equals("0")){
					// Only the exact value "celsiur" keeps Celsius. Any other setting converts to
					// Fahrenheit.
					if(config.getTemperature().equals("celsiur")){
						temp =  workInfo.getTemperature();
					}else{
						// Celsius to Fahrenheit
						float c = Float.parseFloat(workInfo.getTemperature());
						// For example, 25 °C gives 1.8 * 25 + 32 = 77.0.
						float fc = (float) (1.8*c+32.0);
						temp = String.valueOf(fc);
					}
				}
				sb.append(temp);
				sb.append(",");
				sb.append(DateUtils.getFormatTimestamp(workInfo.getCurrentTime()));
				pw.println(sb.toString());
			}
		} catch (Exception e) {
			// the rows written so far are still sent
		}finally{
			pw.flush();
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
	 * Same filtering as in DownloadEvents: drops control characters, DEL, '"', ';', '\' and ','.
	 * Null becomes "null".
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
