/*
 * Runs one P01 simulator through the app in the fixed order t1 to t6, and each test relies on the
 * state the earlier ones left. The tests cover configuration round trips, control commands, the
 * battery scenario with a remote shutdown request, scheduled power and test plans, and recorded
 * history, and they end by removing a stopped UPS. Results are checked three ways: values returned
 * by service calls, the simulator's state file, and counts of event codes logged for the port.
 */
package cn.com.sellato.monitor;

import static cn.com.sellato.TestApp.call;
import static cn.com.sellato.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.com.sellato.CommConnector;
import cn.com.sellato.TestApp;
import cn.com.sellato.bean.BatteryNumber;
import cn.com.sellato.bean.BuyInfo;
import cn.com.sellato.bean.Bypass;
import cn.com.sellato.bean.Capability;
import cn.com.sellato.bean.HighEfficiencyVoltage;
import cn.com.sellato.bean.PowerPlan;
import cn.com.sellato.bean.TestPlan;
import cn.com.sellato.bean.WorkInfo;
import cn.com.sellato.util.DateUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A P01 UPS (the simulator behind a pty) found, configured, controlled and watched by the running
 * app; the methods run in name order on the same UPS, the last one stops the simulator.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class P01SerialTest {
	private static final String T = "ttyUSB0";
	private static final File STATE = new File(TestApp.dir, "state");

	@BeforeClass
	public static void startApp() throws Exception {
		// dataRecordInterval=4 sets the record spacing that t5 checks. The RemoteShutdown settings
		// make the battery scenario post to this host, which t3 finds in the log.
		TestApp.startWithUps("P01", STATE, "GlobalConfig.dataRecordInterval=4", "Shutdown.withinShutdown=true",
				"Shutdown.withinShutdownTime=0", "Shutdown.withinShutdownSeconds=3", "Shutdown.beforeAlertTime=2",
				"Shutdown.alertIntervalTime=1", "Shutdown.lowBatteryShutdown=true", "Shutdown.shutdownTime=1",
				"RemoteShutdown.batteryMode=true", "RemoteShutdown.batteryModeTime=0",
				"RemoteShutdown.batteryModeSeconds=3", "RemoteShutdown.batteryLowLevel=true",
				"RemoteShutdown.remoteIps=127.0.0.1");
	}

	@Test
	public void t1_configCallsAnswerFromTheUps() throws Exception {
		MonitorProcesser processer = CommConnector.getInstance().getCommProcesser(T);
		// The serial number and capacity are known only if the app found and queried the UPS.
		assertEquals("96332106100123", processer.getIdentity().getProductSN());
		assertEquals("3000", processer.getRatingInfo().getRatedCapacity());
		assertFalse(((Capability) call("configService.getCapability", T)).isCapableA());
		// The reply carries the capability letter after "success"; the getter is then polled until
		// it reports the change.
		assertEquals("success,a", call("configService.setCapability", T, "a", true));
		waitFor(() -> ((Capability) call("configService.getCapability", T)).isCapableA(), 6);

		assertEquals("success", call("configService.setBypassHighVoltage", T, 250));
		assertEquals("success", call("configService.setBypassLowVoltage", T, 180));
		assertEquals("success", call("configService.setHeh", T, 240));
		assertEquals("success", call("configService.setHel", T, 205));
		assertEquals("success", call("configService.setBypassHighFrequency", T, 53.0));
		assertEquals("success", call("configService.setBypassLowFrequency", T, 47.0));
		assertEquals("success", call("configService.setFreh", T, 52.0));
		assertEquals("success", call("configService.setFrel", T, 48.0));
		Bypass bypass = (Bypass) call("configService.getBypass", T);
		// Besides the values just set, the bean carries P01's limits, such as a minimum low
		// voltage of 170 and a maximum high frequency of 60.0.
		assertEquals(250, bypass.getBypassHighVoltage());
		assertEquals(47.0f, bypass.getBypassLowFrequency(), 0);
		assertEquals(170, bypass.getMinBypassLowVoltage());
		assertEquals(60.0f, bypass.getMaxBypassHighFrequency(), 0);
		HighEfficiencyVoltage he = (HighEfficiencyVoltage) call("configService.getHighEfficiencyVoltage", T);
		assertEquals(205, he.getHel());
		assertEquals(213, he.getMaxHel());
		// freh also appears in the simulator's state file, so the setting reached the UPS and was
		// not only held by the app.
		assertEquals("52.0", state("freh"));

		assertEquals("success", call("configService.setBatn", T, 8));
		assertEquals("success", call("configService.setBatgn", T, 2));
		BatteryNumber number = (BatteryNumber) call("configService.getBatteryNumber", T);
		assertEquals(8, number.getBatn());
		assertEquals(2, number.getBatgn());

		assertEquals("success", call("configService.setOutputSocketDelayTime", T, "2", 30));
		// The delay comes back as some Number type, so it is compared through intValue.
		assertEquals(30, ((Number) call("configService.getOutputSocketDelayTime", T, "2")).intValue());

		BuyInfo buyInfo = new BuyInfo();
		buyInfo.setUpsBuyDate("2020-01-02");
		buyInfo.setBatteryWarranty(5);
		assertEquals("success", call("configService.setBuyInfo", T, buyInfo));
		buyInfo = (BuyInfo) call("configService.getBuyInfo", T);
		assertEquals("2020-01-02", buyInfo.getUpsBuyDate());
		assertEquals(5, buyInfo.getBatteryWarranty());

		assertEquals("success", call("configService.setDefault", T));
		// After setDefault, the bypass high voltage reads 264 in place of the 250 set above.
		assertEquals(264, ((Bypass) call("configService.getBypass", T)).getBypassHighVoltage());
	}

	@Test
	public void t2_controlCallsReachTheUps() throws Exception {
		assertEquals("success", call("controlService.offSwitchCtrl", T));
		// The command is sent before the call returns, but the app sees Standby mode only on a
		// later poll, hence the wait.
		assertEquals("SOFF", state("last"));
		waitFor(() -> "Standby mode".equals(workInfo().getWorkMode()), 6);
		assertEquals("success", call("controlService.onSwitchCtrl", T));
		// The command sent by onSwitchCtrl is not checked; cancelSwitchCtrl leaves CS as the last
		// command, and Line mode returns.
		assertEquals("success", call("controlService.cancelSwitchCtrl", T));
		assertEquals("CS", state("last"));
		waitFor(() -> "Line mode".equals(workInfo().getWorkMode()), 6);

		assertEquals("success", call("controlService.offBuzzerCtrl", T));
		waitFor(() -> !workInfo().isBuzzerCtrl(), 6);
		assertEquals("success", call("controlService.onBuzzerCtrl", T));
		assertEquals("1", state("buzzer"));

		assertEquals("success", call("controlService.tenSencondsBatteryTestCtrl", T));
		assertEquals("success", call("controlService.cancelBatteryTestCtrl", T));
		// 0.5 minute is sent as T.5.
		assertEquals("success", call("controlService.munitesBatteryTestCtrl", T, 0.5));
		assertEquals("T.5", state("last"));
		assertEquals("success", call("controlService.cancelBatteryTestCtrl", T));
		assertEquals("success", call("controlService.deepBatteryTestCtrl", T));
		assertEquals("TL", state("last"));
		assertEquals("success", call("controlService.cancelBatteryTestCtrl", T));
		// A cancel with no test running reports failure, which shows the earlier cancels each had
		// a test to stop.
		assertEquals("failure", call("controlService.cancelBatteryTestCtrl", T));

		// With a delay of 0 the outlet switches at once, logging 3002 and then 3001 once each.
		assertEquals("success", call("controlService.offOutletCtrl", T, "1", 0));
		waitFor(() -> count("3002") == 1, 6);
		assertEquals("success", call("controlService.onOutletCtrl", T, "1", 0));
		waitFor(() -> count("3001") == 1, 6);
		// checked in t4, a minute later
		assertEquals("success", call("controlService.offOutletCtrl", T, "4", 1));
		// The delayed off is recorded at once as 1; t4 waits for outlet4 to return to 0.
		assertEquals("1", state("outlet4"));
		// These counts cover everything since the app started, so any command added to t1 or t2
		// changes them.
		assertEquals(3L, count("4009"));
		assertEquals(3L, count("4010"));
		assertEquals(1L, count("6003"));
		assertEquals(1L, count("6004"));
	}

	@Test
	public void t3_batteryModeAndLowBatteryShutDown() throws Exception {
		// Besides the shutdown, the log must show a request to this host's RemoteShutdownServlet
		// answered with 200.
		TestApp.batteryModeLowAndBack(STATE, "S01");
		assertTrue(TestApp.logged("请求127.0.0.1的RemoteShutdownServlet：200"));
	}

	@Test
	public void t4_plansSwitchTheUpsAndTestItsBattery() throws Exception {
		// a plan fires in the scheduler tick (10 s) before its minute, less Shutdown.shutdownTime for power plans:
		// both fire together within the next 70 s
		Calendar off = Calendar.getInstance();
		// Lands on a whole minute 70 to 130 s ahead: at 10:00:15, adding 130 s gives 10:02:25, and
		// zeroing the seconds gives 10:02:00.
		off.add(Calendar.SECOND, 130);
		off.set(Calendar.SECOND, 0);
		Calendar on = (Calendar) off.clone();
		// The on time is two minutes after off, which the on_at minus off_at check of 120 later
		// confirms.
		on.add(Calendar.MINUTE, 2);
		PowerPlan plan = new PowerPlan();
		plan.setCycle("once");
		plan.setOffDate(off.getTime());
		plan.setOffTime(off.getTime());
		plan.setOnDate(on.getTime());
		plan.setOnTime(on.getTime());
		plan.setPorts(T);
		assertNotNull(call("controlService.addPowerPlan", plan));
		// The test plan goes one minute before the off time, since the power plan fires a further
		// Shutdown.shutdownTime (1 minute) early.
		off.add(Calendar.MINUTE, -1);
		TestPlan test = new TestPlan();
		test.setCycle("daily");
		test.setPlanDate(off.getTime());
		test.setPlanTime(off.getTime());
		test.setOperation("seconds");
		test.setPorts(T);
		assertNotNull(call("controlService.addTestPlan", test));
		// The shutdown count is taken before the wait, so that exactly one new shutdown can be
		// asserted.
		long shutdowns = TestApp.shutdowns();

		waitFor(() -> count("6005") == 1, 75);
		assertEquals(shutdowns + 1, TestApp.shutdowns());
		// Both values are parsed as whole numbers and must differ by exactly 120, the two minutes
		// between off and on.
		assertEquals(120, Long.parseLong(state("on_at")) - Long.parseLong(state("off_at")));
		waitFor(() -> count("4012") == 1, 10);
		waitFor(() -> count("4013") == 1, 20);
		// Outlet 4, switched off in t2 with a delay of 1, must read 0 within 60 s.
		waitFor(() -> "0".equals(state("outlet4")), 60);
	}

	@Test
	public void t5_workDataIsRecorded() throws Exception {
		Date today = new Date();
		List<?> logs = (List<?>) call("historyService.queryCommLogs", today, today, T);
		assertTrue(logs.size() > 10);
		Date last = ((WorkInfo) logs.get(0)).getCurrentTime();
		// Records come newest first: the first two are 4000 ms apart, within 500, matching the
		// record interval of 4 set at startup.
		assertEquals(4000, last.getTime() - ((WorkInfo) logs.get(1)).getCurrentTime().getTime(), 500);
		String date = DateUtils.getFormatDate(today);
		String csv = TestApp.http("GET", "/servlet/DownloadServlet?port=" + T + "&startDate=" + date + "&endDate=" + date);
		// The CSV has more lines than there are records, so it holds at least one line besides the
		// data rows.
		assertTrue(csv.split("\r?\n").length > logs.size());
		// A data row starts with 220.0, an empty field, another empty field, then 50.0.
		assertTrue(csv.contains("\n220.0,,,50.0,"));
		// the hour chart has a point a minute, the first record of that minute
		Calendar time = Calendar.getInstance();
		time.setTime(last);
		// Formats the record's date and parses it back, which drops the time of day.
		Date day = DateUtils.parseDate(DateUtils.getFormatDate(last));
		List<?> chart = (List<?>) call("historyService.queryWorkHourChart", day, time.get(Calendar.HOUR_OF_DAY), T);
		assertEquals(60, chart.size());
		// The chart is indexed by minute, so the slot for the last record's minute must hold a
		// record.
		assertNotNull(((WorkInfo) chart.get(time.get(Calendar.MINUTE))).getWorkMode());
	}

	@Test
	public void t6_stoppedUpsIsRemovedAfterTwoFailedPolls() throws Exception {
		// Destroys every child process of the test JVM, which stops the simulator; this is why t6
		// must run last.
		ProcessHandle.current().children().forEach(ProcessHandle::destroy);
		waitFor(() -> CommConnector.getInstance().getCommProcesser(T) == null, 15);
		// The retry message is logged before the processer is removed.
		assertTrue(TestApp.logged("通讯失败，开始第1次尝试通讯"));
		assertEquals(1L, count("6001"));
	}

	/**
	 * Reads the work info from the last poll, which is null-unsafe once the UPS has been removed.
	 */
	private static WorkInfo workInfo() {
		return CommConnector.getInstance().getCommProcesser(T).getWorkInfo();
	}

	/**
	 * Reloads the state file on each call, so it always shows the simulator's latest write.
	 */
	private static String state(String key) throws Exception {
		return TestApp.load(STATE).getProperty(key);
	}

	private static void set(String key, String value) throws Exception {
		TestApp.set(STATE, key, value);
	}

	/**
	 * Number of events with this code logged for the port so far.
	 */
	private static long count(String code) throws Exception {
		return TestApp.count(T, code);
	}
}
