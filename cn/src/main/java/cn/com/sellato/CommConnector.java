/*
 * Finds UPS units on local serial ports and USB devices and probes each one for its protocol. For
 * each unit found it keeps one MonitorProcesser in a shared map keyed by device name and starts a
 * WorkMonitor for it. searchLocalComms runs the scan, serial first and then USB, and it can be run
 * again. Services look processers up by port name through the singleton. The map also feeds
 * getLocalUpsInfoXML, and conventElement reverses that XML encoding when another host's reply is
 * read.
 */
package cn.com.sellato;

import cn.com.sellato.bean.BatteryNumber;
import cn.com.sellato.bean.BuyInfo;
import cn.com.sellato.bean.RatingInfo;
import cn.com.sellato.bean.UpsIdentity;
import cn.com.sellato.bean.UpsInfo;
import cn.com.sellato.monitor.MonitorProcesser;
import cn.com.sellato.monitor.SerialPortHandler;
import cn.com.sellato.monitor.USBHandler;
import cn.com.sellato.monitor.p00.P00SerialPortProcesser;
import cn.com.sellato.monitor.p00.P00USBProcesser;
import cn.com.sellato.monitor.p01.P01SerialPortProcesser;
import cn.com.sellato.monitor.p01.P01USBProcesser;
import cn.com.sellato.monitor.p02.P02SerialPortProcesser;
import cn.com.sellato.monitor.p02.P02USBProcesser;
import cn.com.sellato.portocol.ProtocolType;

import console.SystemEnv;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.beans.PropertyDescriptor;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

import usb.IUSBComm;
import usb.MacUSB;
import usb.MacUSBComm;
import usb.USBComm;

/**
 * 查找本机串口和USB上的UPS，为每台UPS建立监控处理器
 */
public class CommConnector {
	private static final Logger logger = Logger.getLogger(CommConnector.class);
	private static CommConnector instance = new CommConnector();
	/**
	 * Keyed by getDeviceName(). A ConcurrentHashMap lets lookups and getProcessers run while a
	 * search is adding entries.
	 */
	private Map<String, MonitorProcesser> processerMap = new ConcurrentHashMap<String, MonitorProcesser>();
	/**
	 * Created by the first USB search, then reused by every later search and by each USBHandler
	 * built from it.
	 */
	private IUSBComm usbComm;

	public static CommConnector getInstance() {
		return instance;
	}

	/**
	 * Synchronized so two scans never probe ports at the same time. Serial ports are always probed
	 * before USB devices.
	 */
	public synchronized void searchLocalComms() {
		searchSerialPorts();
		searchUSBDevices();
	}

	private void searchSerialPorts() {
		Enumeration<?> portIds = CommPortIdentifier.getPortIdentifiers();
		while (portIds.hasMoreElements()) {
			CommPortIdentifier portId = (CommPortIdentifier) portIds.nextElement();
			// Only unowned serial ports are probed. A port this program already holds open reports
			// as owned, so a repeat search leaves existing processers' ports alone.
			if (portId.getPortType() != CommPortIdentifier.PORT_SERIAL || portId.isCurrentlyOwned()) {
				continue;
			}
			SerialPort serialPort = null;
			try {
				// Waits up to 2000 ms for the port. The link is then set to 2400 baud, 8 data
				// bits, 1 stop bit and no parity before the protocol query.
				serialPort = (SerialPort) portId.open(SystemEnv.SERVER_NAME, 2000);
				serialPort.setSerialPortParams(2400, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
						SerialPort.PARITY_NONE);
				SerialPortHandler handler = new SerialPortHandler(portId, serialPort);
				ProtocolType protocolType = handler.queryProtocolType();
				MonitorProcesser processer = null;
				if (protocolType == ProtocolType.P00) {
					processer = new P00SerialPortProcesser(handler);
				} else if (protocolType == ProtocolType.P01) {
					processer = new P01SerialPortProcesser(handler);
				} else if (protocolType == ProtocolType.P02) {
					processer = new P02SerialPortProcesser(handler);
				}
				// Any result other than P00, P01 or P02, including null, closes the handler and
				// frees the port for the next search.
				if (processer == null) {
					handler.close();
				} else {
					addProcesser(processer);
				}
			} catch (Exception e) {
				// A failure in opening, setup or the query is only logged at debug level. The port
				// is closed if it was opened, and the loop moves on to the next port.
				logger.debug("串口" + portId.getName() + "无法打开：" + e);
				if (serialPort != null) {
					serialPort.close();
				}
			}
		}
	}

	private void searchUSBDevices() {
		try {
			// The USB layer is set up once. On macOS a MacUSBComm is started and given 2000 ms
			// before first use; on other systems a USBComm is used directly.
			if (usbComm == null) {
				if (SystemUtils.IS_OS_MAC) {
					MacUSBComm macUSBComm = new MacUSBComm(new MacUSB());
					macUSBComm.start();
					Thread.sleep(2000);
					usbComm = macUSBComm;
				} else {
					usbComm = new USBComm();
				}
			}
			String devices = usbComm.findUSBDevices();
			// null means there is nothing to scan. Otherwise ids are split on '#', so "#a#b" gives
			// "", "a" and "b", and the empty entry is skipped below.
			if (devices == null) {
				return;
			}
			for (String usbId : devices.split("#")) {
				// A device already registered under the key "USB" plus its id is not probed again.
				if (usbId.length() == 0 || processerMap.containsKey("USB" + usbId)) {
					continue;
				}
				USBHandler handler = new USBHandler(usbComm, usbId);
				ProtocolType protocolType = handler.queryProtocolType();
				if (protocolType == ProtocolType.P00) {
					addProcesser(new P00USBProcesser(handler));
				} else if (protocolType == ProtocolType.P01) {
					addProcesser(new P01USBProcesser(handler));
				} else if (protocolType == ProtocolType.P02) {
					addProcesser(new P02USBProcesser(handler));
				} else {
					handler.close();
				}
			}
		} catch (Throwable e) {
			// Throwable is caught, so a native library error ends this USB pass at info level.
			// Devices after the failing one wait for the next search.
			logger.info("USB设备不可用：" + e);
		}
	}

	/**
	 * Replaces any processer already held under the same device name, then starts a WorkMonitor
	 * for the new one.
	 */
	private void addProcesser(MonitorProcesser processer) {
		logger.info("发现UPS：" + processer.getDeviceName() + " " + processer.getProtocolType());
		processerMap.put(processer.getDeviceName(), processer);
		new WorkMonitor(processer).start();
	}

	public Collection<MonitorProcesser> getProcessers() {
		return processerMap.values();
	}

	/**
	 * Returns the live map rather than a copy, so changes made through it change what the
	 * connector holds.
	 */
	public Map<String, MonitorProcesser> getProcesserMap() {
		return processerMap;
	}

	public MonitorProcesser getCommProcesser(String portName) {
		return processerMap.get(portName);
	}

	public void removeCommProcesser(String portName) {
		processerMap.remove(portName);
	}

	/**
	 * 本机及所连UPS的信息，局域网搜索时发给其他主机
	 */
	public Document getLocalUpsInfoXML() {
		// The root node is labelled with the local host address and marked bool="computer". Each
		// registered UPS adds a child marked bool="port", carrying its device name, its protocol
		// name and its four info beans flattened into prefixed attributes.
		Document document = DocumentHelper.createDocument();
		Element computerEle = document.addElement("node").addAttribute("label", SystemEnv.getLocalHostAddress())
				.addAttribute("bool", "computer");
		for (MonitorProcesser processer : processerMap.values()) {
			Element portEle = computerEle.addElement("node").addAttribute("label", processer.getDeviceName())
					.addAttribute("bool", "port").addAttribute("protocolType", processer.getProtocolType().name());
			putAttributes(portEle, "identity.", processer.getIdentity());
			putAttributes(portEle, "ratingInfo.", processer.getRatingInfo());
			putAttributes(portEle, "batteryNumber.", processer.getBatteryNumber());
			putAttributes(portEle, "buyInfo.", processer.getBuyInfo());
		}
		return document;
	}

	/**
	 * 将其他主机发来的端口节点转换为UPS信息
	 */
	public UpsInfo conventElement(Element portElement) {
		// Empty beans are filled from the attributes putAttributes wrote under the same prefixes.
		// A property missing from the element keeps its default.
		UpsIdentity identity = new UpsIdentity();
		RatingInfo ratingInfo = new RatingInfo();
		BatteryNumber batteryNumber = new BatteryNumber();
		BuyInfo buyInfo = new BuyInfo();
		getAttributes(portElement, "identity.", identity);
		getAttributes(portElement, "ratingInfo.", ratingInfo);
		getAttributes(portElement, "batteryNumber.", batteryNumber);
		getAttributes(portElement, "buyInfo.", buyInfo);
		return new UpsInfo(portElement.attributeValue("protocolType"), identity, ratingInfo, batteryNumber, buyInfo);
	}

	/**
	 * Writes each writable, non-null property as attribute prefix+name, using its String.valueOf
	 * text. For example, prefix "identity." and a property x holding 5 give identity.x="5".
	 * Read-only properties such as class are skipped, so only what getAttributes can set back is
	 * written.
	 */
	private void putAttributes(Element element, String prefix, Object bean) {
		BeanWrapper wrapper = new BeanWrapperImpl(bean);
		for (PropertyDescriptor pd : wrapper.getPropertyDescriptors()) {
			Object value = wrapper.isWritableProperty(pd.getName()) ? wrapper.getPropertyValue(pd.getName()) : null;
			if (value != null) {
				element.addAttribute(prefix + pd.getName(), String.valueOf(value));
			}
		}
	}

	/**
	 * Sets each writable property whose prefixed attribute is present. BeanWrapper converts the
	 * text to the property's type, for example "5" to an int, and throws if it cannot.
	 */
	private void getAttributes(Element element, String prefix, Object bean) {
		BeanWrapper wrapper = new BeanWrapperImpl(bean);
		for (PropertyDescriptor pd : wrapper.getPropertyDescriptors()) {
			String value = element.attributeValue(prefix + pd.getName());
			if (value != null && wrapper.isWritableProperty(pd.getName())) {
				wrapper.setPropertyValue(pd.getName(), value);
			}
		}
	}
}
