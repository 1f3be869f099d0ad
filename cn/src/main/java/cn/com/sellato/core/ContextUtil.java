/*
 * Servlet context listener that, at startup, loads a properties file, fills the shared
 * GlobalConfig and Shutdown beans from it, calls limitRecord on the work-data and event DAOs with
 * the configured limits, then starts comm search, UDP node search, a scheduler and the
 * data-recording thread. All state is static, so the getters and update methods rely on
 * contextInitialized having run first. Keys have the form SimpleClassName.fieldName;
 * wrapProperties reads beans from them, and updateProperties and updateProperty write values back
 * to the same file.
 */
package cn.com.sellato.core;

import cn.com.sellato.CommConnector;
import cn.com.sellato.bean.GlobalConfig;
import cn.com.sellato.bean.Shutdown;
import cn.com.sellato.data.DataRecordThread;
import cn.com.sellato.monitor.MonitorProcesser;
import cn.com.sellato.net.UDPController;
import cn.com.sellato.persistence.EventDao;
import cn.com.sellato.persistence.WorkDataDao;
import cn.com.sellato.schedule.UpsScheduler;

import console.SystemEnv;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class ContextUtil implements ServletContextListener {
	private static ServletContext servletContext;
	private static Properties properties;
	/**
	 * Created once and filled in place by wrapProperties, so any holder of this reference sees the
	 * loaded values.
	 */
	private static GlobalConfig globalConfig = new GlobalConfig();
	/**
	 * Replaceable through setShutdown; initProperties fills whichever instance is current when it
	 * runs.
	 */
	private static Shutdown shutdown=new Shutdown(); 

	@Override
	public void contextInitialized(ServletContextEvent event) {

		servletContext = event.getServletContext();
		// Must come before the limitRecord calls, which read globalConfig; until wrapProperties
		// fills it, those getters return its defaults.
		initProperties();
		WorkDataDao workDataDao = new WorkDataDao();
		workDataDao.limitRecord(globalConfig.getDataLimit());
		EventDao eventDao = new EventDao();
		eventDao.limitRecord(globalConfig.getEventLimit());		
		CommConnector.getInstance().searchLocalComms();
		
		//节点搜索
		UDPController.startSearch(SystemEnv.getLocalHostAddress());
		
		UpsScheduler scheduler = new UpsScheduler();
		scheduler.start();

		// Started last, so its first sleep reads an already-loaded record interval.
		new DataRecordThread().start();
	}

	private void initProperties() {
		// The path comes from the systemPath init parameter and is resolved against the deployed
		// web root.
		String propFile = servletContext.getRealPath(servletContext
				.getInitParameter("systemPath"));
		properties = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(propFile);
			properties.load(in);
		} catch (FileNotFoundException e) {
			// A missing or unreadable file is only printed; loading goes on with empty or partial
			// properties, so fields get the fallback values from wrapProperties.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		wrapProperties(globalConfig);
		wrapProperties(shutdown);
	}

	/**
	 * Sets every declared field of obj through its bean setter from the key ClassName.field, e.g.
	 * GlobalConfig.dataLimit; a field without a writable bean property makes BeanWrapper throw.
	 */
	public static void wrapProperties(Object obj) {

		Field[] fields = obj.getClass().getDeclaredFields();
		String className = obj.getClass().getSimpleName();
		BeanWrapper configWrapper = new BeanWrapperImpl(obj);
		for (int i = 0; i < fields.length; i++) {
			String fieldName = fields[i].getName();
			String key = className + "." + fieldName;
			// Only primitive boolean and int are matched by simple type name; Boolean or Integer
			// wrapper fields fall through to the string branch.
			if (fields[i].getType().getSimpleName().equals("boolean")) {
				String boolStr = properties.getProperty(key);
				// parseBoolean yields true only for "true" in any case, so an absent key or a
				// value like "yes" gives false.
				configWrapper.setPropertyValue(fieldName, Boolean.parseBoolean(boolStr != null ? boolStr.trim() : null));
			} else if(fields[i].getType().getSimpleName().equals("int")){
				String valueStr=properties.getProperty(key);
				// An absent key gives 0; a present but non-numeric value throws
				// NumberFormatException and leaves the remaining fields unset.
				int value=(valueStr!=null)?Integer.parseInt(valueStr.trim()):0;
				configWrapper.setPropertyValue(fieldName,value);
			}else {
				String value = properties.getProperty(key);
				value = value != null ? value : "";
				configWrapper.setPropertyValue(fieldName, value);
			}
		}
	}

	/**
	 * Writes every declared field of obj into the shared properties as its string form (a null
	 * value becomes "null"), then rewrites the whole file with a timestamp comment.
	 */
	public static void updateProperties(Object obj) throws Exception {

		Field[] fields = obj.getClass().getDeclaredFields();
		String className = obj.getClass().getSimpleName();
		BeanWrapper configWrapper = new BeanWrapperImpl(obj);
		for (int i = 0; i < fields.length; i++) {
			String fieldName = fields[i].getName();
			String key = className + "." + fieldName;
			properties.setProperty(key, String.valueOf(configWrapper
					.getPropertyValue(fieldName)));
		}
		// Overwrites the same file read at startup; keys of other beans survive because the shared
		// Properties object still holds them.
		FileOutputStream fileOut = new FileOutputStream(servletContext.getRealPath(servletContext.getInitParameter("systemPath")));
		properties.store(fileOut, "last update time" + new Date().toString());
		if (fileOut != null) {

			fileOut.close();
		}
	}
	
	/**
	 * Changes one key in memory and saves the full set; wrapProperties only picks it up on a later
	 * startup if it uses the ClassName.field form.
	 */
	public static void updateProperty(String key,String value) throws Exception{
		properties.setProperty(key,value);
		FileOutputStream fileOut = new FileOutputStream(servletContext.getRealPath(servletContext.getInitParameter("systemPath")));
		properties.store(fileOut, "last update time" + new Date().toString());
		if(fileOut!=null){
			
			fileOut.close();
		}
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static ServletContext getServletContext() {
		return servletContext;
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {

	}

	/**
	 * Returns the monitorComm context attribute, or null if it was never set.
	 */
	public static MonitorProcesser getMoniotrProcesser() {
		return (MonitorProcesser) servletContext.getAttribute("monitorComm");
	}

	public static GlobalConfig getGlobalConfig() {

		return globalConfig;
	}

	public static Shutdown getShutdown() {
		return shutdown;
	}

	public static void setShutdown(Shutdown shutdown) {
		ContextUtil.shutdown = shutdown;
	}
}
