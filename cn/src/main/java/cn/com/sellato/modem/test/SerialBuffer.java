/*
 * Thread-safe receive buffer: the reader side appends characters and wakes waiters, and getMsg
 * takes them out in order.
 */
package cn.com.sellato.modem.test;

/**
 * 串口接收缓冲区，ReadSerial放入字符，MySerial按长度取出
 */
public class SerialBuffer {
	private static final long WAIT_MILLIS = 5000;
	private StringBuilder content = new StringBuilder();

	public synchronized void putChar(int c) {
		if (c < 0) {
			// Negative values, such as -1 from a stream at its end, are dropped.
			return;
		}
		content.append((char) c);
		notifyAll();
	}

	// 取出size个字符，等待超时后返回已收到的字符
	public synchronized String getMsg(int size) {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		// Waits at most 5000 ms in total for size characters. It returns fewer, even "", if they
		// do not arrive or the thread is interrupted.
		while (content.length() < size && System.currentTimeMillis() < end) {
			try {
				wait(end - System.currentTimeMillis());
			} catch (InterruptedException e) {
				break;
			}
		}
		int length = Math.min(size, content.length());
		String msg = content.substring(0, length);
		content.delete(0, length);
		return msg;
	}
}
