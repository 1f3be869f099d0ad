package cn.com.sellato.service;

import cn.com.sellato.bean.GlobalConfig;
import cn.com.sellato.core.AMFContext;
import cn.com.sellato.core.ContextUtil;

import console.SystemEnv;

import org.springframework.beans.BeanUtils;

/**
 * Each setter first changes the shared in-memory GlobalConfig, then persists it under the key
 * "GlobalConfig.<field>". If persisting throws, the in-memory change has already taken effect.
 */
public class GlobalService extends ServiceSupport {

	
	/**
	 * <p>
	 * Description:获取全局参数。
	 * </p>
	 * 
	 * @return 全局参数
	 */
	public GlobalConfig getGlobalConfig() {
		// Works on a copy, so the per-session fields set below never reach the shared config.
		GlobalConfig config = new GlobalConfig();
		BeanUtils.copyProperties(ContextUtil.getGlobalConfig(), config);
		// Read from the current AMF session. It is null when the session has no login type.
		String loginType = (String) AMFContext.getCurrentContext().getSessionAttribute("loginType");
		config.setLoginType(loginType);
		config.setLocalAddr(SystemEnv.getLocalHostAddress());
		config.setServerPort(SystemEnv.SERVER_PORT);
		return config;
	}

	/**
	 * <p>
	 * Description:设置温度单位。
	 * </p>
	 * 
	 * @param temperature
	 *            温度单位。
	 * @return 成功返回success字符串
	 * @throws Exception
	 */
	public String setTemperature(String temperature) throws Exception {
		GlobalConfig config = ContextUtil.getGlobalConfig();
		config.setTemperature(temperature);
		ContextUtil.updateProperty("GlobalConfig.temperature", temperature);
		return "success";
	}
	
	/**
	 * <p>
	 * Description:设置语言
	 * </p>
	 * 
	 * @param language
	 *            语言
	 * @return 成功返回success字符串
	 * @throws Exception
	 */
	public String setLanguage(String language) throws Exception {
		GlobalConfig config = ContextUtil.getGlobalConfig();
		config.setLanguage(language);
		ContextUtil.updateProperty("GlobalConfig.language", language);
		return "success";
	}
	
	/**
	 * <p>
	 * Description:设置日期格式。
	 * </p>
	 * 
	 * @param dateFormat
	 *            日期格式
	 * @return 成功返回success字符串
	 * @throws Exception
	 */
	public String setDateFormat(String dateFormat) throws Exception {
		GlobalConfig config = ContextUtil.getGlobalConfig();
		config.setDateFormat(dateFormat);
		ContextUtil.updateProperty("GlobalConfig.dateFormat", dateFormat);
		return "success";
	}

	/**
	 * <p>
	 * Description:设置主题。
	 * </p>
	 * 
	 * @param theme
	 *            主题
	 * @return 成功返回success字符串
	 * @throws Exception
	 */
	public String setTheme(String theme) throws Exception {
		GlobalConfig config = ContextUtil.getGlobalConfig();
		config.setTheme(theme);
		ContextUtil.updateProperty("GlobalConfig.theme", theme);
		return "success";
	}

	/**
	 * <p>
	 * Description:设置数据分析间隔
	 * </p>
	 * 
	 * @param interval
	 *            数据分析间隔
	 * @return 成功返回success字符串。
	 * @throws Exception
	 */
	public String setDataAnalysisInterval(int interval) throws Exception {
		GlobalConfig config = ContextUtil.getGlobalConfig();
		config.setDataAnalysisInterval(interval);
		// Integers are persisted as their decimal string, e.g. 30 becomes "30".
		ContextUtil.updateProperty("GlobalConfig.dataAnalysisInterval",
						String.valueOf(interval));
		return "success";
	}

	/**
	 * <p>
	 * Description:设置数据记录间隔。
	 * </p>
	 * 
	 * @param interval
	 *            数据记录间隔。
	 * @param dataLimit
	 *            数据记录数上限
	 * @return 成功返回success字符串。
	 * @throws Exception
	 */
	public String setDataRecordInterval(int interval, int dataLimit)
					throws Exception {
		GlobalConfig config = ContextUtil.getGlobalConfig();
		config.setDataRecordInterval(interval);
		// Both values change in memory before either is persisted. If the second update throws,
		// only the first is stored.
		config.setDataLimit(dataLimit);
		ContextUtil.updateProperty("GlobalConfig.dataRecordInterval",
						String.valueOf(interval));
		ContextUtil.updateProperty("GlobalConfig.dataLimit",
						String.valueOf(dataLimit));
		return "success";
	}

	/**
	 * <p>
	 * Description:事件数量限制。
	 * </p>
	 * 
	 * @param eventLimit
	 *            最大的事件数量。
	 * @return 成功返回success字符串。
	 * @throws Exception
	 */
	public String setEventLimit(int eventLimit) throws Exception {
		GlobalConfig config = ContextUtil.getGlobalConfig();
		config.setEventLimit(eventLimit);
		ContextUtil.updateProperty("GlobalConfig.eventLimit", String.valueOf(eventLimit));
		return "success";
	}
}
