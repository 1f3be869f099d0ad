/*
 * Sends text commands over one serial port and reads line replies. Each command goes out as bytes
 * plus a carriage return, and the reply is read byte by byte until a carriage return arrives or a
 * deadline passes. The streams are taken once in the constructor and shared by both command
 * methods.
 */
package cn.com.sellato.monitor;

import cn.com.sellato.exception.CommunicateException;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class SerialPortHandler extends CommunicateHandler {
	private static final Logger logger = Logger.getLogger(SerialPortHandler.class);
	private CommPortIdentifier portId;
	private InputStream input = null;
	private OutputStream output = null;
	private SerialPort serialPort;

	public SerialPortHandler(CommPortIdentifier portId, SerialPort serialPort) throws IOException {
		try {
			// The 1200 ms receive timeout lets each read return so the deadline loops below can
			// recheck the clock; if the driver rejects it, construction still continues.
			serialPort.enableReceiveTimeout(1200);
		} catch (UnsupportedCommOperationException e) {
			e.printStackTrace();
		}
		this.portId = portId;
		this.serialPort = serialPort;
		input = serialPort.getInputStream();
		output = serialPort.getOutputStream();
	}

	public synchronized String excuteSimpleCommand(String command) throws IOException {
		byte[] bytes = command.getBytes();
		output.write(bytes);
		output.write(13);
        output.flush();
        // Reading stops once one second has passed. Read results of zero or less are skipped, and
        // only a carriage return ends the reply, without being stored, so a reply that never sends
        // one throws a plain IOException.
        long end = System.currentTimeMillis() + 1000;
        StringBuilder sb = new StringBuilder();
        boolean flag = false;
        while (System.currentTimeMillis() < end) {
            int ch;
            if ((ch = input.read()) <= 0) {
                continue;
            }
            if (ch == 13) {
            	flag = true;
                break;
            }
            sb.append((char) ch);
        }
        if(!flag) {
        	throw new IOException();
        }
        String returnValue = sb.toString();
        logger.debug("返回简单查询数据：" + returnValue);
        return returnValue;
	}

	public String excuteCommand(String command, boolean isResponse) throws CommunicateException {
		byte[] bytes = command.getBytes();
		try {
			output.write(bytes);
			output.write('\r');
			output.flush();
			logger.debug("发送命令：" + command);
			if (isResponse) {
				// This is the same read loop as excuteSimpleCommand, but with a three-second
				// deadline and a CommunicateException on timeout.
				long end = System.currentTimeMillis() + 3000;
				StringBuilder sb = new StringBuilder();
				boolean flag = false;
		        while (System.currentTimeMillis() < end) {
		            int ch;
		            if ((ch = input.read()) <= 0) {
		                continue;
		            }
		            if (ch == 13) {
		            	flag = true;
		                break;
		            }
		            sb.append((char) ch);
		        }
		        if(!flag) {
		        	throw new CommunicateException("接收超时");
		        }
				return sb.toString();
			}
		} catch (IOException e) {
			// Write and read failures both surface as the same receive-timeout
			// CommunicateException.
			throw new CommunicateException("接收超时");
		}
		return null;
	}

	public void close() {
		if(serialPort != null) {
			try {
				serialPort.close();
			} catch (Exception e) {
			}
		}
	}
	
	public String getDeviceName() {
		String portName = portId.getName();
		// Only the text after the last slash is kept, so "/dev/ttyS0" gives "ttyS0"; a slash at
		// index 0 is left in place.
		int index = portName.lastIndexOf("/");
		if(index > 0) {
			portName = portName.substring(index + 1, portName.length());
		}
		return portName;
	}
}
