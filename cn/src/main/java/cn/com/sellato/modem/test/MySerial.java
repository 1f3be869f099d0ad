/*
 * Wraps one serial port: Initialize opens it at 9600 baud, 8 data bits, 1 stop bit and no parity,
 * then starts a ReadSerial thread that keeps filling a SerialBuffer. readPort takes data from that
 * buffer, and writePort writes directly to the port's output stream. Initialize must return
 * success before any other call, because the streams, the buffer and the thread are only created
 * there.
 */
package cn.com.sellato.modem.test;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MySerial {
	private String portName;
	private CommPortIdentifier portId;
	private SerialPort serialPort;
	private OutputStream out;
	private InputStream in;
	SerialBuffer serialBuffer;
	ReadSerial readSerial;
	/**
	 * Initialize returns one of these codes: 1 on success, -1 on any failure.
	 */
	private int success = 1;
	private int fail = -1;

	public MySerial(int port) {
		// Port 3 gives the name COM3.
		this.portName = "COM" + port;
	}

	public int Initialize() {
		try {
			portId = CommPortIdentifier.getPortIdentifier(portName);
			// 打开串口
			try {
				serialPort = (SerialPort) portId.open("Serial_Communication",
						5000);
			} catch (PortInUseException e) {
				return fail;
			}

			try {
				in = serialPort.getInputStream();
				out = serialPort.getOutputStream();
			} catch (IOException e) {
				// The port is already open at this point, so it is closed before failure is
				// reported.
				serialPort.close();
				return fail;
			}
			try {
				// 设置串口参数
				serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8,
						SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
				// 读超时，关闭串口时读线程不会一直阻塞
				serialPort.enableReceiveTimeout(1000);
			} catch (UnsupportedCommOperationException e) {
				serialPort.close();
				return fail;
			}
		} catch (NoSuchPortException e) {
			return fail;
		}
		// These are reached only when every step above has succeeded.
		serialBuffer = new SerialBuffer();
		readSerial = new ReadSerial(serialBuffer, in);

		readSerial.start();

		return success;
	}

	// 接收数据
	public String readPort(int size) {
		return serialBuffer.getMsg(size);
	}

	// 发送数据
	public void writePort(String data) {
		try {
			for (int i = 0; i < data.length(); i++) {
				// OutputStream.write(int) keeps only the low eight bits of each char.
				out.write(data.charAt(i));
			}
		} catch (IOException e) {
		}
	}

	// 关闭端口
	public void closePort() {
		// The reader thread is stopped before the port it reads from is closed.
		readSerial.stop();
		serialPort.close();
	}
}
