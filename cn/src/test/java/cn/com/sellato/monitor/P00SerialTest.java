/*
 * Drives the P00 simulator through the running app. Control calls return "success" although this
 * UPS sends no reply, so each step waits until the simulator's state file shows the command before
 * going on. Calls the protocol cannot serve must throw UnsupportException, or return null or
 * "failure". The second test runs the shared battery-mode and low-battery scenario with this
 * protocol's command string, on the same UPS started once for the class.
 */
package cn.com.sellato.monitor;

import static cn.com.sellato.TestApp.call;
import static cn.com.sellato.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.sellato.CommConnector;
import cn.com.sellato.TestApp;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** A P00 (old protocol) UPS: control commands get no reply, what it lacks is unsupported. */
public class P00SerialTest {
	/**
	 * Port name the app registers the simulated UPS under; every call and lookup addresses it by
	 * this name.
	 */
	private static final String T = "ttyUSB0";
	/**
	 * Properties file shared with the simulator, from which the tests read what the UPS last
	 * received.
	 */
	private static final File STATE = new File(TestApp.dir, "state");

	@BeforeClass
	public static void startApp() throws Exception {
		// The short shutdown and alert settings keep the battery scenario within seconds.
		TestApp.startWithUps("P00", STATE, "Shutdown.withinShutdown=true", "Shutdown.withinShutdownTime=0",
				"Shutdown.withinShutdownSeconds=3", "Shutdown.beforeAlertTime=2", "Shutdown.alertIntervalTime=1",
				"Shutdown.lowBatteryShutdown=true", "Shutdown.shutdownTime=1");
	}

	@Test
	public void controlCommandsWithoutReplyAndUnsupportedCalls() throws Exception {
		// The rated capacity is read before any command, so a UPS that was never found fails here
		// first.
		assertEquals("660", CommConnector.getInstance().getCommProcesser(T).getRatingInfo().getRatedCapacity());
		assertEquals("success", call("controlService.offSwitchCtrl", T));
		// With no reply, "success" only means the call was accepted; the state file's last entry
		// confirms the command arrived.
		sent("last", "S.2R0000");
		assertEquals("success", call("controlService.cancelSwitchCtrl", T));
		sent("last", "C");
		assertEquals("success", call("controlService.offBuzzerCtrl", T));
		sent("buzzer", "0");
		// The buzzer flag in the work info changes only once the app polls again, hence the wait
		// before switching it back on.
		waitFor(() -> !CommConnector.getInstance().getCommProcesser(T).getWorkInfo().isBuzzerCtrl(), 6);
		assertEquals("success", call("controlService.onBuzzerCtrl", T));
		sent("buzzer", "1");
		assertEquals("success", call("controlService.tenSencondsBatteryTestCtrl", T));
		sent("last", "T");
		// Exactly one 4011 event must be logged on this port within 16 seconds.
		waitFor(() -> TestApp.count(T, "4011") == 1, 16);

		// For P00 the bypass getter returns null instead of throwing, and a bypass setter reports
		// failure.
		assertNull(call("configService.getBypass", T));
		assertEquals("failure", call("configService.setBypassHighVoltage", T, 250));
		for (String method : new String[] { "configService.getCapability", "controlService.deepBatteryTestCtrl" }) {
			unsupported(method, T);
		}
		// munitesBatteryTestCtrl takes an extra argument, so it is checked apart from the others.
		unsupported("controlService.munitesBatteryTestCtrl", T, 2);
	}

	@Test
	public void batteryModeAndLowBatteryShutDown() throws Exception {
		TestApp.batteryModeLowAndBack(STATE, "S01R0000");
	}

	/**
	 * fail throws an AssertionError, which is not an Exception, so a call that returns normally is
	 * not swallowed by the catch.
	 */
	private static void unsupported(String method, Object... args) throws Exception {
		try {
			call(method, args);
			fail(method);
		} catch (Exception e) {
			assertTrue(e.toString(), e.toString().contains("UnsupportException"));
		}
	}

	// the UPS gives no reply: wait until it has taken the command
	private static void sent(String key, String value) throws Exception {
		// Reloads the file on every poll, for up to 3 seconds, until key holds value.
		waitFor(() -> value.equals(TestApp.load(STATE).getProperty(key)), 3);
	}
}
