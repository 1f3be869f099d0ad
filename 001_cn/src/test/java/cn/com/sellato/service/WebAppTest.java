package cn.com.sellato.service;

import static cn.com.sellato.TestApp.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.sellato.TestApp;
import cn.com.sellato.bean.GlobalConfig;
import cn.com.sellato.bean.PowerPlan;
import cn.com.sellato.bean.RemoteShutdown;
import cn.com.sellato.bean.Shutdown;
import cn.com.sellato.bean.TestPlan;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The web app started with no UPS attached, called as the Flex client and other hosts call it. */
public class WebAppTest {
	private static File settings;

	@BeforeClass
	public static void startApp() throws Exception {
		TestApp.start();
		settings = new File(TestApp.webapp, "WEB-INF/config/system.properties");
	}

	@Test
	public void globalSettingsArePersisted() throws Exception {
		GlobalConfig config = (GlobalConfig) call("globalService.getGlobalConfig");
		assertEquals("127.0.0.1", config.getLocalAddr());
		assertEquals(60, config.getDataRecordInterval());
		assertEquals("success", call("globalService.setLanguage", "zh_CN"));
		call("globalService.setTemperature", "fahrenheit");
		call("globalService.setDateFormat", "dd/MM/yyyy");
		call("globalService.setTheme", "dark");
		call("globalService.setDataAnalysisInterval", 30);
		call("globalService.setDataRecordInterval", 10, 500);
		call("globalService.setEventLimit", 700);
		config = (GlobalConfig) call("globalService.getGlobalConfig");
		assertEquals("zh_CN", config.getLanguage());
		assertEquals(500, config.getDataLimit());
		assertEquals("700", TestApp.load(settings).getProperty("GlobalConfig.eventLimit"));
		assertEquals("dd/MM/yyyy", TestApp.load(settings).getProperty("GlobalConfig.dateFormat"));
		call("globalService.setLanguage", "en");
	}
}
