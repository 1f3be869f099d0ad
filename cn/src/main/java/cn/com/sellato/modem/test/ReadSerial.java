/*
 * Background thread that reads the port one byte at a time and hands each value to the shared
 * SerialBuffer, including -1 at end of stream, until a read throws.
 */
package cn.com.sellato.modem.test;

import java.io.IOException;
import java.io.InputStream;

public class ReadSerial extends Thread {
	private SerialBuffer comBuffer;
	private InputStream comPort;

	public ReadSerial(SerialBuffer sb, InputStream ins) {
		comBuffer = sb;
		comPort = ins;
	}

	public void run() {
		try {
			while (true) {
				int c = comPort.read();
				comBuffer.putChar(c);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
