/*
 * Eager singleton that shows system notifications in a platform-dependent way. On Windows,
 * displayMessage sends "caption###text###INFO" as a UDP datagram to the loopback address on the
 * console server port. On macOS it opens a MacOSMessageDialog instead, and on Linux it does
 * nothing. The socket and address are created only on Windows, so send depends on that setup.
 */
package cn.com.sellato.net;

import console.SystemEnv;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.lang.SystemUtils;

public class SystemTrayUDPClient {

	private static SystemTrayUDPClient consoleTray = new SystemTrayUDPClient();

	private DatagramSocket ds = null;
	private InetAddress inetAddress;

	private SystemTrayUDPClient()
	{

		if (SystemUtils.IS_OS_WINDOWS)
		{
			// UDP发送到本机,提示系统消息
			try
			{
				ds = new DatagramSocket();
				inetAddress = InetAddress.getByName("127.0.0.1");
			}
			catch (SocketException e)
			{
				// On failure ds or inetAddress stays null, and a later send throws; displayMessage
				// catches and prints that.
				e.printStackTrace();
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			}
		}
		else if (SystemUtils.IS_OS_LINUX)
		{

		}
	}

	public static SystemTrayUDPClient getInstance()
	{
		return consoleTray;
	}

	/**
	 * 系统消息显示，Windows系统通过UDP发送到本机，Mac系统弹出消息窗口
	 * 
	 * @param caption
	 *            ,消息框的标题
	 * @param text
	 *            , 消息的文本
	 */
	public void displayMessage(final String caption, final String text)
	{
		if (SystemUtils.IS_OS_WINDOWS)
		{
			//如果有Java程序运行时异常，那么UDP发送消息就得放入try...catch里面
			try
			{
				// Fields are joined with ### and end with an INFO tag; for example, caption Alarm
				// and text Low battery give Alarm###Low battery###INFO.
				String message = caption + "###" + text + "###INFO";
				send(message.getBytes());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (SystemUtils.IS_OS_MAC)
		{
			MacOSMessageDialog dialog = new MacOSMessageDialog(caption, text);
			dialog.showMessage();
		}
		else if (SystemUtils.IS_OS_LINUX)
		{
		}
	}

	/**
	 * Unlike displayMessage, this throws IOException straight to the caller; bytes go to the
	 * console server port on the address set in the constructor.
	 */
	public final void send(byte[] bytes) throws IOException
	{
		DatagramPacket dp = new DatagramPacket(bytes, bytes.length, inetAddress, SystemEnv.CONSOLE_SERVER_PORT);
		ds.send(dp);
	}

	public void setUpdatedImage(boolean isConnected)
	{
	}
}
