package console;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class ShutdownConsoleTest {

	@Test
	public void uninstallTellsTheConsoleToExit() throws Exception {
		try (DatagramSocket console = new DatagramSocket(SystemEnv.CONSOLE_SERVER_PORT, InetAddress.getByName("127.0.0.1"))) {
			// Makes a missing datagram fail the test after 5 seconds instead of hanging.
			console.setSoTimeout(5000);
			ShutdownConsole.main(new String[0]);
			DatagramPacket packet = new DatagramPacket(new byte[64], 64);
			console.receive(packet);
			assertEquals("CONSOLE_EXIT", new String(packet.getData(), 0, packet.getLength()));
		}
	}
}
