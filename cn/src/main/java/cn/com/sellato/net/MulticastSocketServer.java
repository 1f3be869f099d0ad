/*
 * Runs a background thread that listens on a multicast group, on the local interface chosen in the
 * constructor, and answers or records what it hears. A plain "search" text gets a reply carrying
 * the local UPS info XML. Any other datagram that parses as XML has its root element added to the
 * shared UPS tree under the "LAN" label. send multicasts a string to the same group and port, and
 * close sets the flag that ends the receive loop. If setup fails, the object starts out closed, so
 * send and run both return at once.
 */
package cn.com.sellato.net;

import cn.com.sellato.CommConnector;
import cn.com.sellato.util.UpsTree;

import console.SystemEnv;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MulticastSocketServer extends Thread {

	private static final Logger logger = Logger.getLogger(MulticastSocketServer.class);

	private static final String BROADCAST_IP = "224.0.1.55";

	/**
	 * Receive buffer size in bytes; a longer datagram is cut to this length by receive.
	 */
	private static final int DATA_LEN = 4096;

	private MulticastSocket socket = null;

	private InetAddress broadcastAddress = null;

	/**
	 * Backs inPacket, so each receive overwrites the previous message and only the first
	 * getLength() bytes are valid afterwards.
	 */
	byte[] inBuff = new byte[DATA_LEN];

	private DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);

	private DatagramPacket outPacket = null;

	private String interfaceAddr;

	/**
	 * Set when setup fails or close is called; the receive loop checks it, and UDPController reads
	 * it through isClosed.
	 */
	private boolean isClose = false;

	public MulticastSocketServer(String inetAddr)
	{
		try
		{
			socket = new MulticastSocket(SystemEnv.BROADCAST_PORT);
			interfaceAddr = inetAddr;
			socket.setInterface(InetAddress.getByName(interfaceAddr));
			broadcastAddress = InetAddress.getByName(BROADCAST_IP);
			//设置超时间为2.5秒
			socket.setSoTimeout(2500);
			socket.joinGroup(broadcastAddress);
			socket.setTimeToLive(5);
			// The argument means "disable", so passing false leaves loopback on; this host can
			// then receive its own datagrams, including its own search and the reply to it.
			socket.setLoopbackMode(false);
			// Empty packet aimed at the group and port; send puts the message bytes into it on
			// each call.
			outPacket = new DatagramPacket(new byte[0], 0, broadcastAddress, SystemEnv.BROADCAST_PORT);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Marking the object closed lets UDPController see the failure through isClosed and
			// build a fresh server next time.
			isClose = true;
			if (socket != null)
			{
				socket.close();
			}
		}
	}

	public void send(String msg)
	{
		if (isClose)
		{
			return;
		}
		outPacket.setData(msg.getBytes());
		try
		{
			socket.send(outPacket);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void run()
	{
		while (!isClose)
		{
			try
			{
				// A timeout after 2.5 s throws and loops back to re-check isClose, which is how
				// close ends the thread; receive also fails once the socket is closed.
				socket.receive(inPacket);
			}
			catch (IOException e)
			{
				continue;
			}

			String msg = new String(inBuff, 0, inPacket.getLength());

			logger.debug(msg);
			try
			{
				// A search request is answered by multicasting the local UPS info, so every
				// listener, including the asker, receives the reply.
				if (msg.equals("search"))
				{
					send(CommConnector.getInstance().getLocalUpsInfoXML().asXML());
					continue;
				}

				// Anything else is treated as a peer's XML reply; malformed text throws and lands
				// in the catch below, which ignores it.
				Document document = parseMessage(msg);

				//解析的document为空时不做处理
				if (document != null)
				{
					Element computerEle = document.getRootElement();
					//往树里面添加计算机节点
					UpsTree.getInstance().putComputer(computerEle, "LAN");
				}
			}
			catch (Exception e)
			{
				//无法解析的消息直接忽略
			}
		}
	}

	/**
	 * Parses text with external general and parameter entities switched off and every entity
	 * lookup resolved to empty input, so entity references yield empty content instead of outside
	 * data.
	 */
	private static Document parseMessage(String text) throws DocumentException, SAXException
	{
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId)
			{
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new InputSource(new StringReader(text)));
	}

	public void close()
	{
		// The flag is set first so the loop stops at its next check; a failure to leave the group
		// is ignored so the socket still gets closed.
		isClose = true;
		try
		{
			socket.leaveGroup(broadcastAddress);
		}
		catch (IOException e)
		{

		}
		socket.close();
	}

	public boolean isClosed()
	{
		return isClose;
	}

	public static void main(String[] args)
	{
	}

	public String getInterfaceAddr()
	{
		return interfaceAddr;
	}

}
