/*
 * Checks that a P02 simulator gets its own limits and command formats: its bypass and
 * high-efficiency ranges differ from P01's, and the buzzer is switched off with BZOFF. The battery
 * scenario runs with a half-minute Shutdown.shutdownTime, and its command string reflects that.
 */
package cn.com.sellato.monitor;

import static cn.com.sellato.TestApp.call;
import static org.junit.Assert.assertEquals;

import cn.com.sellato.TestApp;
import cn.com.sellato.bean.Bypass;
import cn.com.sellato.bean.HighEfficiencyVoltage;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** A P02 UPS: its own bypass and high-efficiency ranges, commands and state handling. */
public class P02SerialTest {
	private static final String T = "ttyUSB0";
	private static final File STATE = new File(TestApp.dir, "state");

	@BeforeClass
	public static void startApp() throws Exception {
		// shutdownTime is 0.5 here, against 1 in the P01 test, which is why the battery test
		// passes S.5.
		TestApp.startWithUps("P02", STATE, "Shutdown.withinShutdown=true", "Shutdown.withinShutdownTime=0",
				"Shutdown.withinShutdownSeconds=3", "Shutdown.beforeAlertTime=2", "Shutdown.alertIntervalTime=1",
				"Shutdown.lowBatteryShutdown=true", "Shutdown.shutdownTime=0.5");
	}

	@Test
	public void rangesAndCommandsOfP02() throws Exception {
		assertEquals("success", call("configService.setBypassLowVoltage", T, 190));
		Bypass bypass = (Bypass) call("configService.getBypass", T);
		// 190 is accepted because P02's range starts at 110, below P01's minimum of 170.
		assertEquals(190, bypass.getBypassLowVoltage());
		assertEquals(110, bypass.getMinBypassLowVoltage());
		assertEquals(276, bypass.getMaxBypassHighVoltage());
		assertEquals(46.0f, bypass.getMinBypassLowFrequency(), 0);
		assertEquals(54.0f, bypass.getMaxBypassHighFrequency(), 0);
		HighEfficiencyVoltage he = (HighEfficiencyVoltage) call("configService.getHighEfficiencyVoltage", T);
		// heh is not set in this test, and it reads 242 with a P02 minimum of 231.
		assertEquals(242, he.getHeh());
		assertEquals(209, he.getMaxHel());
		assertEquals(231, he.getMinHeh());

		assertEquals("success", call("controlService.munitesBatteryTestCtrl", T, 0.5));
		// Half a minute is encoded as T.5, the same format as for P01.
		assertEquals("T.5", state("last"));
		assertEquals("success", call("controlService.cancelBatteryTestCtrl", T));
		assertEquals("success", call("controlService.offBuzzerCtrl", T));
		// P02 switches the buzzer with BZOFF, which is checked as the last command.
		assertEquals("BZOFF", state("last"));
	}

	@Test
	public void batteryModeAndLowBatteryShutDown() throws Exception {
		// Shutdown.shutdownTime 0.5 minute
		TestApp.batteryModeLowAndBack(STATE, "S.5");
	}

	/**
	 * Reloads the state file on every call, so a command the simulator has just written is
	 * visible.
	 */
	private static String state(String key) throws Exception {
		return TestApp.load(STATE).getProperty(key);
	}
}
