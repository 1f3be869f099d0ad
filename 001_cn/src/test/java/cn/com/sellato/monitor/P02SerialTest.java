package cn.com.sellato.monitor;

import static cn.com.sellato.TestApp.call;
import static cn.com.sellato.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.sellato.CommConnector;
import cn.com.sellato.TestApp;
import cn.com.sellato.bean.Bypass;
import cn.com.sellato.bean.HighEfficiencyVoltage;

import java.io.File;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** A P02 UPS: its own bypass and high-efficiency ranges, commands and state handling. */
public class P02SerialTest {
	private static final String T = "ttyUSB0";
	private static final File STATE = new File(TestApp.dir, "state");

	@BeforeClass
	public static void startApp() throws Exception {
		TestApp.ups("P02", STATE, new File(TestApp.dir, T));
		TestApp.start("Shutdown.withinShutdown=true", "Shutdown.withinShutdownTime=0",
				"Shutdown.withinShutdownSeconds=3", "Shutdown.beforeAlertTime=2", "Shutdown.alertIntervalTime=1",
				"Shutdown.lowBatteryShutdown=true", "Shutdown.shutdownTime=0.5");
		waitFor(() -> CommConnector.getInstance().getCommProcesser(T) != null, 20);
		waitFor(() -> "Line mode".equals(CommConnector.getInstance().getCommProcesser(T).getWorkInfo().getWorkMode()), 10);
	}

	@Test
	public void rangesAndCommandsOfP02() throws Exception {
		assertEquals("success", call("configService.setBypassLowVoltage", T, 190));
		Bypass bypass = (Bypass) call("configService.getBypass", T);
		assertEquals(190, bypass.getBypassLowVoltage());
		assertEquals(110, bypass.getMinBypassLowVoltage());
		assertEquals(276, bypass.getMaxBypassHighVoltage());
		assertEquals(46.0f, bypass.getMinBypassLowFrequency(), 0);
		assertEquals(54.0f, bypass.getMaxBypassHighFrequency(), 0);
		HighEfficiencyVoltage he = (HighEfficiencyVoltage) call("configService.getHighEfficiencyVoltage", T);
		assertEquals(242, he.getHeh());
		assertEquals(209, he.getMaxHel());
		assertEquals(231, he.getMinHeh());

		assertEquals("success", call("controlService.munitesBatteryTestCtrl", T, 0.5));
		assertEquals("T.5", state("last"));
		assertEquals("success", call("controlService.cancelBatteryTestCtrl", T));
		assertEquals("success", call("controlService.offBuzzerCtrl", T));
		assertEquals("BZOFF", state("last"));
	}

	@Test
	public void batteryModeAndLowBatteryShutDown() throws Exception {
		long shutdowns = TestApp.shutdowns();
		set("mode", "B");
		waitFor(() -> TestApp.shutdowns() == shutdowns + 1, 10);
		assertEquals("S.5", state("last")); // Shutdown.shutdownTime 0.5 minute
		set("batlow", "1");
		waitFor(() -> TestApp.shutdowns() == shutdowns + 2, 6);
		set("batlow", "0");
		set("mode", "L");
		waitFor(() -> count("1002") == 1, 6);
		Thread.sleep(4000);
		assertEquals(1L, count("1001"));
		assertEquals(1L, count("4001"));
		assertEquals(1L, count("1002"));
		call("controlService.cancelSwitchCtrl", T);
	}

	private static String state(String key) throws Exception {
		return TestApp.load(STATE).getProperty(key);
	}

	private static void set(String key, String value) throws Exception {
		TestApp.set(STATE, key, value);
	}

	private static long count(String code) throws Exception {
		return TestApp.count(T, code);
	}
}
