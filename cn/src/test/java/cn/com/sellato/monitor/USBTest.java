/*
 * Runs two simulators at once, a P01 on a serial pty and a P02 as the USB device ups1, and checks
 * that the app keeps them apart: a command, mode change or fault on one UPS must not show on the
 * other. Both state files are written before the app starts, so the battery count, mode and
 * low-battery flag are known from the first poll. The low-battery test first expects the
 * configured program and then a shutdown; then, with the program cleared and shutdown mode off, it
 * expects a suspend, and it detects each through lines printed by the native library.
 */
package cn.com.sellato.monitor;

import static cn.com.sellato.TestApp.call;
import static cn.com.sellato.TestApp.printed;
import static cn.com.sellato.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.sellato.CommConnector;
import cn.com.sellato.TestApp;
import cn.com.sellato.bean.BatteryNumber;
import cn.com.sellato.bean.Shutdown;
import cn.com.sellato.bean.WorkInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** A UPS on USB (libUSBDevice: a ups-sim behind a pty link in usb.device.dir) beside a serial one. */
public class USBTest {
	private static File usbState = new File(TestApp.dir, "usb.state");
	private static File serialState = new File(TestApp.dir, "serial.state");
	/**
	 * The configured program touches this file, so its existence proves the program ran.
	 */
	private static File marker = new File(TestApp.dir, "program-ran");

	@BeforeClass
	public static void startApp() throws Exception {
		// Seeds four batteries, Line mode and no low battery before the simulators start.
		Files.write(usbState.toPath(), "batn=4\nmode=L\nbatlow=0\n".getBytes());
		Files.write(serialState.toPath(), "batlow=0\n".getBytes());
		TestApp.ups("P01", serialState, new File(TestApp.dir, "ttyUSB0"));
		// The simulator's link under usb/ups1 shows up in the app as port USBups1.
		TestApp.ups("P02", usbState, new File(TestApp.dir, "usb/ups1"));
		// Starts the app only after both simulators exist, so both are found at once.
		TestApp.start("Shutdown.lowBatteryShutdown=true", "Shutdown.excuteProgram=touch " + marker);
		// the first poll of each only notes the states it finds
		waitFor(() -> !workInfo("USBups1").isFirst() && !workInfo("ttyUSB0").isFirst(), 10);
	}

	@Test
	public void bothUpsAreMonitoredWithOwnData() throws Exception {
		assertEquals("success", call("controlService.offBuzzerCtrl", "USBups1"));
		// Only the USB UPS's state file gets buzzer=0.
		assertTrue(read(usbState).contains("buzzer=0"));
		assertFalse(read(serialState).contains("buzzer=0"));
		assertEquals(4, ((BatteryNumber) call("configService.getBatteryNumber", "USBups1")).getBatn());
		// Switching the USB UPS to B must raise 1001 there only, and only its work mode changes.
		TestApp.set(usbState, "mode", "B");
		waitFor(() -> hasEvent("USBups1", "1001"), 10);
		assertFalse(hasEvent("ttyUSB0", "1001"));
		assertEquals("Battery mode", workInfo("USBups1").getWorkMode());
		assertEquals("Line mode", workInfo("ttyUSB0").getWorkMode());
	}

	@Test
	public void batteryLowRunsTheProgramThenShutsDownOrSuspendsThroughTheNativeLibrary() throws Exception {
		TestApp.set(usbState, "batlow", "1");
		waitFor(() -> printed("USBDevice stand-in: shutdownOS"), 15);
		// delete returns true only if the file existed, which proves the program ran; removing it
		// lets the end of the test see whether it runs again.
		assertTrue(marker.delete());
		Shutdown shutdown = (Shutdown) call("configService.getShutdown");
		// With shutdown mode off and no program, the next low battery must lead to a suspend, and
		// the marker must not reappear.
		shutdown.setShutdownMode(false);
		shutdown.setExcuteProgram("");
		call("configService.setShutdown", shutdown);
		TestApp.set(serialState, "batlow", "1");
		waitFor(() -> printed("USBDevice stand-in: suspendOS"), 15);
		assertFalse(marker.exists());
	}

	@Test
	public void aFaultClearedOnOneUpsIsRecordedAgainThereWhileTheOtherStaysActive() throws Exception {
		TestApp.set(serialState, "fault", "01");
		TestApp.set(usbState, "fault", "02");
		waitFor(() -> hasEvent("ttyUSB0", "3021") && hasEvent("USBups1", "3022"), 10);
		TestApp.set(serialState, "fault", "");
		// A cleared fault empties the fault kind; setting it again logs 3021 a second time, while
		// the USB fault, never cleared, stays at one 3022.
		waitFor(() -> workInfo("ttyUSB0").getFaultKind() == null, 10);
		TestApp.set(serialState, "fault", "01");
		waitFor(() -> TestApp.count("ttyUSB0", "3021") == 2, 10);
		assertEquals(1, TestApp.count("USBups1", "3022"));
		// Both faults are cleared at the end, so the simulators are left with no fault set.
		TestApp.set(serialState, "fault", "");
		TestApp.set(usbState, "fault", "");
	}

	private static WorkInfo workInfo(String port) {
		return CommConnector.getInstance().getCommProcesser(port).getWorkInfo();
	}

	/**
	 * True once at least one event with the code is logged for the port.
	 */
	private static boolean hasEvent(String port, String code) throws Exception {
		return TestApp.count(port, code) > 0;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}
}
