/*
 * Starts the web app without any UPS and calls its services over AMF as the Flex client does, and
 * its servlets over HTTP as other hosts do. Settings are checked both in the returned beans and in
 * the app's system.properties file. Tests that switch the language set it back to en so that later
 * output stays English. History data is written straight through WorkDataDao and EventsHandler,
 * then read and removed through the services.
 */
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
import cn.com.sellato.bean.EventInfo;
import cn.com.sellato.bean.EventStatis;
import cn.com.sellato.bean.WorkInfo;
import cn.com.sellato.core.ContextUtil;
import cn.com.sellato.persistence.WorkDataDao;
import cn.com.sellato.util.EventsHandler;

import flex.messaging.io.amf.client.AMFConnection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web app started with no UPS attached, called as the Flex client and other hosts call it. */
public class WebAppTest {
	/**
	 * The app's persisted settings file, located once the app has started.
	 */
	private static File settings;

	@BeforeClass
	public static void startApp() throws Exception {
		TestApp.start();
		settings = new File(TestApp.webapp, "WEB-INF/config/system.properties");
	}

	@Test
	public void globalSettingsArePersisted() throws Exception {
		GlobalConfig config = (GlobalConfig) call("globalService.getGlobalConfig");
		// Starting values: the local address and a record interval of 60.
		assertEquals("127.0.0.1", config.getLocalAddr());
		assertEquals(60, config.getDataRecordInterval());
		assertEquals("success", call("globalService.setLanguage", "zh_CN"));
		call("globalService.setTemperature", "fahrenheit");
		call("globalService.setDateFormat", "dd/MM/yyyy");
		call("globalService.setTheme", "dark");
		call("globalService.setDataAnalysisInterval", 30);
		// Sets the record interval to 10 and the data limit to 500, which getDataLimit reads back.
		call("globalService.setDataRecordInterval", 10, 500);
		call("globalService.setEventLimit", 700);
		config = (GlobalConfig) call("globalService.getGlobalConfig");
		assertEquals("zh_CN", config.getLanguage());
		assertEquals(500, config.getDataLimit());
		// eventLimit and dateFormat are read from the file, which proves they were persisted and
		// not only held in memory.
		assertEquals("700", TestApp.load(settings).getProperty("GlobalConfig.eventLimit"));
		assertEquals("dd/MM/yyyy", TestApp.load(settings).getProperty("GlobalConfig.dateFormat"));
		// Restores English, which the other tests' checks expect.
		call("globalService.setLanguage", "en");
	}

	@Test
	public void loginTypeStaysWithItsSession() throws Exception {
		// as a login sets it: the session's login type from a request header
		((ContextHandler.Context) ContextUtil.getServletContext()).getContextHandler()
				.addEventListener(new ServletRequestListener() {
					// Copies the header into the session only for requests that carry it; other
					// requests leave the session untouched.
					public void requestInitialized(ServletRequestEvent event) {
						HttpServletRequest request = (HttpServletRequest) event.getServletRequest();
						if (request.getHeader("Login-Type") != null) {
							request.getSession().setAttribute("loginType", request.getHeader("Login-Type"));
						}
					}

					public void requestDestroyed(ServletRequestEvent event) {
					}
				});
		// A connection of its own that sends the header on every request, closed in finally
		// whatever the assertion does.
		AMFConnection admin = TestApp.amf();
		admin.addHttpRequestHeader("Login-Type", "admin");
		try {
			assertEquals("admin", ((GlobalConfig) admin.call("globalService.getGlobalConfig")).getLoginType());
		} finally {
			admin.close();
		}
		// the config that every session shares does not keep it
		assertEquals("", ContextUtil.getGlobalConfig().getLoginType());
	}

	@Test
	public void shutdownSettingsAreSetAndReset() throws Exception {
		Shutdown shutdown = (Shutdown) call("configService.getShutdown");
		shutdown.setWithinShutdown(true);
		shutdown.setRemoteAddrs("127.0.0.9");
		call("configService.setShutdown", shutdown);
		// The flag is persisted as the string true.
		assertEquals("true", TestApp.load(settings).getProperty("Shutdown.withinShutdown"));
		Shutdown defaults = (Shutdown) call("configService.defaultShutdown");
		assertFalse(defaults.isWithinShutdown());
		// defaultShutdown turns withinShutdown off but keeps the remote addresses set just before.
		assertEquals("127.0.0.9", defaults.getRemoteAddrs());
		RemoteShutdown remote = (RemoteShutdown) call("configService.getRemoteShutdown");
		remote.setBatteryLowLevel(true);
		remote.setRemoteIps("127.0.0.1");
		call("configService.setRemoteShutdown", remote);
		remote = (RemoteShutdown) call("configService.getRemoteShutdown");
		assertTrue(remote.isBatteryLowLevel());
		// The default has batteryLowLevel off, even though the saved setting has it on.
		assertFalse(((RemoteShutdown) call("configService.defaultRemoteShutdown")).isBatteryLowLevel());
	}

	@Test
	public void plansAreAddedListedAndRemoved() throws Exception {
		PowerPlan plan = new PowerPlan();
		plan.setCycle("weekly");
		plan.setOffDate(new Date());
		plan.setOnDate(new Date());
		plan.setOffWeek(2);
		plan.setOnWeek(3);
		plan.setOffTime(new Date());
		plan.setOnTime(new Date());
		plan.setPorts("ttyUSB0");
		int planId = ((PowerPlan) call("controlService.addPowerPlan", plan)).getPlanId();
		List<?> plans = (List<?>) call("controlService.getPowerPlans");
		// Exactly one plan is expected, so no other test may leave a power plan behind.
		assertEquals(1, plans.size());
		assertEquals(3, ((PowerPlan) plans.get(0)).getOnWeek());
		TestPlan test = new TestPlan();
		test.setCycle("monthly");
		test.setPlanDate(new Date());
		test.setPlanMonth(5);
		test.setPlanTime(new Date());
		test.setOperation("minutes");
		test.setDelayMinute(2.5f);
		test.setPorts("ttyUSB0");
		int testId = ((TestPlan) call("controlService.addTestPlan", test)).getPlanId();
		// The fractional delay of 2.5 minutes survives the round trip.
		assertEquals(2.5f, ((TestPlan) ((List<?>) call("controlService.getTestPlans")).get(0)).getDelayMinute(), 0);
		call("controlService.removePowerPlan", planId);
		call("controlService.removeTestPlan", testId);
		assertTrue(((List<?>) call("controlService.getPowerPlans")).isEmpty());
		assertTrue(((List<?>) call("controlService.getTestPlans")).isEmpty());
	}

	@Test
	public void onceOffPlanTooCloseToShutdownIsRefused() throws Exception {
		PowerPlan plan = new PowerPlan();
		plan.setCycle("once");
		plan.setOffDate(new Date());
		plan.setOffTime(new Date(System.currentTimeMillis() + 60000));
		plan.setOnDate(new Date());
		plan.setOnTime(new Date());
		plan.setPorts("ttyUSB0");
		// An off time only one minute ahead is refused, and addPowerPlan returns null instead of
		// the plan.
		assertEquals(null, call("controlService.addPowerPlan", plan));
	}

	@Test
	public void aPortWithNoUpsFailsInTheService() throws Exception {
		try {
			// No UPS is on ttyS9, and the call fails inside the service with a
			// NullPointerException.
			call("controlService.onSwitchCtrl", "ttyS9");
			fail();
		} catch (Exception e) {
			assertTrue(e.toString(), e.toString().contains("NullPointerException"));
		}
	}

	@Test
	public void historyShowsAndRemovesRecords() throws Exception {
		WorkInfo work = new WorkInfo();
		work.setWorkMode("Line mode");
		work.setInputVoltage("220.0");
		work.setBatteryCapacity(100);
		work.setCurrentTime(new Date());
		// Writes a work record and event 1001 directly, so history has data without a UPS.
		new WorkDataDao().addWorkData(work, "ttyUSB0");
		EventsHandler.handleEvent("ttyUSB0", "1001", false);
		// Midnight of the current date, made by formatting with %tF and parsing the result back.
		Date today = new SimpleDateFormat("yyyy-MM-dd").parse(String.format("%tF", new Date()));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		assertEquals(Arrays.asList("ttyUSB0"), call("historyService.getLogComs"));
		List<?> works = (List<?>) call("historyService.queryCommLogs", today, today, "ttyUSB0");
		assertEquals("220.0", ((WorkInfo) works.get(0)).getInputVoltage());
		// The day chart has 96 entries and the hour chart 60, even with a single record.
		assertEquals(96, ((List<?>) call("historyService.queryWorkDayChart", today, "ttyUSB0")).size());
		assertEquals(60, ((List<?>) call("historyService.queryWorkHourChart", today, hour(new Date()), "ttyUSB0")).size());
		assertFalse(((List<?>) call("historyService.queryWorkMonthChart", year, month, "ttyUSB0")).isEmpty());
		assertFalse(((List<?>) call("historyService.queryWorkYearChart", year, "ttyUSB0")).isEmpty());
		// The port list starts with All, followed by the ports that have events.
		assertEquals(Arrays.asList("All", "ttyUSB0"), call("historyService.getEventPorts"));
		List<?> events = (List<?>) call("historyService.queryPortEvents", today, today, "ttyUSB0");
		EventInfo event = (EventInfo) events.get(0);
		assertEquals("1001", event.getEventId());
		assertTrue(event.getEnName().length() > 0);
		Date longAgo = new Date(0);
		// The second period lies at time zero, where no events exist; with one event today and in
		// the first period, 1001's change is -100.
		for (Object o : (Collection<?>) call("historyService.queryPortEventStatis", today, today, longAgo, longAgo, "All")) {
			EventStatis statis = (EventStatis) o;
			if (statis.getId().equals("1001")) {
				assertEquals(1, statis.getToday());
				assertEquals(1, statis.getPeriodA());
				assertEquals(-100, statis.getChangePercent());
			}
		}
		// Removes the very beans the queries returned, after which both queries must come back
		// empty.
		call("historyService.removeAllEvents", events);
		call("historyService.removeAllWorkDatas", works);
		assertTrue(((List<?>) call("historyService.queryPortEvents", today, today, "All")).isEmpty());
		assertTrue(((List<?>) call("historyService.queryCommLogs", today, today, "ttyUSB0")).isEmpty());
	}

	@Test
	public void downloadsAreCsvInTheConfiguredLanguage() throws Exception {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String query = "?port=ttyUSB0&startDate=" + day + "&endDate=" + day;
		// Both headers are English while the language is en; the events header changes once zh_CN
		// is set.
		assertTrue(TestApp.http("GET", "/servlet/DownloadServlet" + query).startsWith("Input voltage L1,"));
		assertTrue(TestApp.http("GET", "/servlet/DownloadEvents" + query).startsWith("Level,Time,Event,Type"));
		call("globalService.setLanguage", "zh_CN");
		assertTrue(TestApp.http("GET", "/servlet/DownloadEvents" + query).startsWith("级别,时间,事件,类型"));
		call("globalService.setLanguage", "en");
	}

	@Test
	public void remoteShutdownOnlyFromAcceptedAddresses() throws Exception {
		Shutdown shutdown = (Shutdown) call("configService.getShutdown");
		shutdown.setRemoteShutdown(true);
		shutdown.setRemoteAddrs("127.0.0.2");
		call("configService.setShutdown", shutdown);
		// The request comes from this host, whose address is not in the accepted list yet, so no
		// shutdown message may be logged.
		TestApp.http("POST", "/servlet/RemoteShutdownServlet");
		assertFalse(TestApp.logged("执行系统关机"));
		shutdown.setRemoteAddrs("127.0.0.2,127.0.0.1");
		call("configService.setShutdown", shutdown);
		TestApp.http("POST", "/servlet/RemoteShutdownServlet");
		// Once the address is added, the same request logs the shutdown message.
		assertTrue(TestApp.logged("执行系统关机"));
	}

	/**
	 * Hour of day in the default time zone, used to pick the hour chart for the current time.
	 */
	private static int hour(Date date) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		return ca.get(Calendar.HOUR_OF_DAY);
	}
}
