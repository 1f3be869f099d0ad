/*
 * Starts the app once against a simulated UPS, a local GreenMail SMTP server and a modem simulator
 * on a pseudo-terminal, then checks that UPS state changes become mail, SMS, LAN broadcasts and
 * remote shutdowns. startApp must finish before any test runs: it seeds mode=L, waits for the
 * first poll so that later lines count as changes, and stores event settings through
 * EventConfigDao. Tests change the UPS only by appending lines through ups(setting), so state left
 * by one test carries into the next. A request listener records each incoming request's code
 * parameter in broadcasts.
 */
package cn.com.sellato.util;

import static cn.com.sellato.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.sellato.CommConnector;
import cn.com.sellato.TestApp;
import cn.com.sellato.bean.BuyInfo;
import cn.com.sellato.bean.EletricEvent;
import cn.com.sellato.bean.UpsInfo;
import cn.com.sellato.core.ContextUtil;
import cn.com.sellato.net.MulticastSocketServer;
import cn.com.sellato.persistence.EventConfigDao;
import cn.com.sellato.util.mail.SendMail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.mail.internet.MimeMessage;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Events reaching people and other hosts: LAN search and broadcast, e-mail, SMS, remote shutdown;
 * this app is also the remote host (127.0.0.1, and 127.0.0.2 as a LAN host).
 */
public class NotifyTest {
	/**
	 * Passed to TestApp.ups as the UPS's state; startApp writes mode=L and ups(setting) appends to
	 * it.
	 */
	private static File state = new File(TestApp.dir, "state");
	/**
	 * Written by the modem simulator, one "SMS to" line per message it takes.
	 */
	private static File smsLog = new File(TestApp.dir, "sms.log");
	private static GreenMail mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
	/**
	 * A Vector, which is synchronized, because the listener adds from request threads while a test
	 * thread reads.
	 */
	private static List<String> broadcasts = new Vector<String>();

	@BeforeClass
	public static void startApp() throws Exception {
		mail.setUser("ups@localhost", "ups", "secret");
		mail.start();
		// Set before the app starts, since the app's settings below name only the SMTP host and no
		// port.
		System.setProperty("mail.smtp.port", "3025");
		Files.write(state.toPath(), "mode=L\n".getBytes());
		TestApp.ups("P01", state, new File(TestApp.dir, "ttyUSB0"));
		File com1 = new File("COM1").getAbsoluteFile();
		// socat creates a pty linked at ./COM1 and runs modem-sim on its other end; the link
		// appears asynchronously, hence the wait below.
		TestApp.exec("socat", "pty,raw,echo=0,link=" + com1, "EXEC:" + TestApp.NATIVE + "/modem-sim " + smsLog);
		waitFor(() -> com1.exists(), 10);
		TestApp.start("GlobalConfig.language=zh_CN", "EmailInfo.smtp=127.0.0.1", "EmailInfo.account=ups",
				"EmailInfo.password=secret", "EmailInfo.needAuth=true",
				"EmailInfo.recievers=admin@localhost", "SmsInfo.comPort=COM1", "SmsInfo.mobileNums=10000000000,10000000001",
				"RemoteShutdown.batteryMode=true", "RemoteShutdown.batteryModeTime=0",
				"RemoteShutdown.batteryModeSeconds=1", "RemoteShutdown.batteryLowLevel=true",
				"RemoteShutdown.remoteIps=127.0.0.1", "Shutdown.remoteShutdown=true", "Shutdown.remoteAddrs=127.0.0.1",
				"Shutdown.shutdownUps=false");
		// state changes count from the first poll on
		waitFor(() -> !CommConnector.getInstance().getCommProcesser("ttyUSB0").getWorkInfo().isFirst(), 10);
		// the modem's port only after the app probed its serial ports (it would answer the probes)
		System.setProperty("gnu.io.rxtx.SerialPorts",
				System.getProperty("gnu.io.rxtx.SerialPorts") + File.pathSeparator + "COM1");
		// as the Flex client's event settings: utility failure mailed and texted, outlet 1 off broadcast
		EventConfigDao dao = new EventConfigDao();
		// Only the first e-mail selection is turned on but every mobile is, so one mail and two
		// SMS are expected; addEventConfig stores the changed event back.
		EletricEvent utilityFail = dao.getEventConfigById("1001");
		utilityFail.getEmailSelections().get(0).setSelected(true);
		utilityFail.getMobileSelections().forEach(mobile -> mobile.setSelected(true));
		dao.addEventConfig(utilityFail);
		EletricEvent outletOff = dao.getEventConfigById("3002");
		outletOff.setBroadcastMethod(true);
		dao.addEventConfig(outletOff);
		((ContextHandler.Context) ContextUtil.getServletContext()).getContextHandler()
				.addEventListener(new ServletRequestListener() {
					// Runs for every request, adding null for those without a code parameter, so a
					// test can see which event code a broadcast carried.
					public void requestInitialized(ServletRequestEvent event) {
						broadcasts.add(event.getServletRequest().getParameter("code"));
					}

					public void requestDestroyed(ServletRequestEvent event) {
					}
				});
	}

	@AfterClass
	public static void stopMail() {
		mail.stop();
	}

	/**
	 * Appends rather than overwrites, so settings from startApp and earlier tests stay in the
	 * file.
	 */
	private static void ups(String setting) throws Exception {
		Files.write(state.toPath(), (setting + "\n").getBytes(), StandardOpenOption.APPEND);
	}

	@Test
	public void lanHostsFindEachOtherAndGetBroadcasts() throws Exception {
		BuyInfo buyInfo = new BuyInfo();
		// Read back at the assertion on getUpsWarranty, proving the LAN answer carries buy info.
		buyInfo.setUpsWarranty(5);
		TestApp.call("configService.setBuyInfo", "ttyUSB0", buyInfo);
		InetAddress group = InetAddress.getByName("224.0.1.55");
		NetworkInterface lo = NetworkInterface.getByName("lo");
		Element computer = null;
		try (MulticastSocket socket = new MulticastSocket(30000)) {
			socket.setNetworkInterface(lo);
			socket.joinGroup(new InetSocketAddress(group, 0), lo);
			socket.setSoTimeout(5000);
			socket.send(new DatagramPacket("search".getBytes(), 6, group, 30000));
			// Skips non-XML datagrams, such as this socket's own "search" looped back, and answers
			// with other labels; with no matching answer, receive fails after 5 seconds with
			// SocketTimeoutException.
			while (computer == null || !"127.0.0.1".equals(computer.attributeValue("label"))) {
				DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
				socket.receive(packet);
				String msg = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
				computer = msg.startsWith("<") ? DocumentHelper.parseText(msg).getRootElement() : null;
			}
			// this host's answer, given back as another host's
			byte[] answer = computer.addAttribute("label", "127.0.0.2").asXML().getBytes("UTF-8");
			socket.send(new DatagramPacket(answer, answer.length, group, 30000));
		}
		waitFor(() -> UpsTree.getInstance().getComputerAddrs().contains("127.0.0.2"), 5);
		UpsInfo ups = UpsTree.getInstance().getNetworkUps("127.0.0.2", "ttyUSB0");
		assertEquals("P01", ups.getProtocolType());
		assertEquals("96332106100123", ups.getIdentity().getProductSN());
		assertEquals("3000", ups.getRatingInfo().getRatedCapacity());
		assertEquals(6, ups.getBatteryNumber().getBatn());
		assertEquals(5, ups.getBuyInfo().getUpsWarranty());
		// this host's own answer came back too: not a LAN host
		assertEquals(Collections.singleton("127.0.0.2"), UpsTree.getInstance().getComputerAddrs());

		ups("outlet1=0");
		waitFor(() -> TestApp.logged("请求127.0.0.2的BroadcastServlet：200"), 10);
		assertTrue(broadcasts.contains("3002"));
		// A direct POST to the servlet must also answer success.
		assertEquals("success", TestApp.http("POST", "/servlet/BroadcastServlet?code=1001").trim());
	}

	@Test
	public void lanSearchOnAnAddressNotOfThisHostIsClosedNotFailing() throws Exception {
		MulticastSocketServer server = new MulticastSocketServer("192.0.2.1");
		server.send("search");
		assertTrue(server.isClosed());
	}

	@Test
	public void mailReachesCopyRecipientsToo() throws Exception {
		GreenMail copyMail = new GreenMail(new ServerSetup(3025, "127.0.0.2", "smtp"));
		copyMail.setUser("ups@localhost", "ups", "secret");
		copyMail.start();
		try {
			SendMail themail = new SendMail("127.0.0.2");
			themail.setNeedAuth(true);
			themail.setSubject("copy");
			themail.setBody("copy");
			themail.setTo("admin@localhost");
			themail.setCopyTo("copy@copy.example");
			themail.setFrom("ups@localhost");
			themail.setNamePass("ups", "secret");
			themail.sendout();
			// one for each recipient
			assertEquals(2, copyMail.getReceivedMessages().length);
		} finally {
			copyMail.stop();
		}
	}

	@Test
	public void utilityFailureIsMailedAndTexted() throws Exception {
		// Battery mode raises the utility-failure event configured in startApp.
		ups("mode=B");
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage message = mail.getReceivedMessages()[0];
		assertEquals("市电: 市电异常", message.getSubject());
		assertEquals("admin@localhost", message.getAllRecipients()[0].toString());
		// one after the other: the port is closed again after each
		waitFor(() -> smsLog.exists() && new String(Files.readAllBytes(smsLog.toPath()), "UTF-8").matches(
				"SMS to 10000000000: [^\n]* ttyUSB0 [^\n]* 市电: 市电异常\nSMS to 10000000001: [^\n]* 市电: 市电异常\n"), 20);
	}

	@Test
	public void batteryModeAndBatteryLowShutDownRemoteHosts() throws Exception {
		// Cleared so that the wait below matches only lines logged after this point.
		TestApp.log.clear();
		ups("mode=B");
		waitFor(() -> TestApp.logged("执行系统关机"), 10);
		TestApp.log.clear();
		// Battery low is the second trigger, checked separately after clearing the log again.
		ups("batlow=1");
		waitFor(() -> TestApp.logged("执行系统关机"), 10);
	}
}
