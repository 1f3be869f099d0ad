/*
 * Keeps one shared dom4j tree of UPS hosts and their ports, grouped under CURRENT, LAN and
 * INTERNET nodes, plus a map from "host-port" keys to UpsInfo beans for the remote ports.
 * putComputer copies a remote host's port nodes into the map and grafts the host element under its
 * network node, and removeNetworkUps undoes both for a whole group. getUpsTreeDoc rebuilds the
 * CURRENT branch from the connector's processors on every call, and putComputer skips this
 * machine's own address. The mutating methods are synchronized on the single instance.
 */
package cn.com.sellato.util;

import cn.com.sellato.CommConnector;
import cn.com.sellato.bean.UpsInfo;
import cn.com.sellato.monitor.MonitorProcesser;

import console.SystemEnv;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * UpsTree,存放局域网主机和上面连接的UPS设备 管理所监控的UPS设备地址及基本信息
 * 
 */
public class UpsTree {
	//unique instance
	private static UpsTree upsTree = new UpsTree();
	/**
	 * Network ups Document
	 */
	private Document upsTreeDoc;
	/**
	 * Information about the remote UPS , "computerLabel-portName" is the key
	 */
	private Map<String, UpsInfo> networkUps = new HashMap<String, UpsInfo>();
	/**
	 * record computer labels added by putComputer
	 */
	private Set<String> computerAddrs = new HashSet<String>();
	/*
	 * create upsTree document
	 */
	private UpsTree() {

		upsTreeDoc = DocumentHelper.createDocument();
		Element root = upsTreeDoc.addElement("root");
		// The label attribute is what the XPath lookups below select by, so networkType arguments
		// must match one of these labels.
		root.addElement("node").addAttribute("label", "CURRENT").addAttribute(
				"bool", "lan");
		root.addElement("node").addAttribute("label", "LAN").addAttribute(
				"bool", "lan");
		root.addElement("node").addAttribute("label", "INTERNET").addAttribute(
				"bool", "lan");
	}
	
	/*
	 * refresh current PC port information
	 */
	private synchronized void refreshLocalPort(){
		// Clearing CURRENT first leaves exactly one local-host node after each refresh instead of
		// adding another one per call.
		Element localEle=(Element) upsTreeDoc.selectSingleNode("//node[@label='CURRENT']");
		Iterator<Element> iter=localEle.elementIterator();
		while(iter.hasNext()){
			localEle.remove(iter.next());
		}
		Element localHostEle=localEle.addElement("node").addAttribute("label", SystemEnv.getLocalHostName()).addAttribute(
				"bool", "computer");
		// Adds one port node per processor in the connector's map, labelled with its device name;
		// an empty map leaves the host node with no ports.
		Map<String,MonitorProcesser> upsMaps=CommConnector.getInstance().getProcesserMap();
		for(MonitorProcesser processer : upsMaps.values()){
			localHostEle.addElement("node").addAttribute("label", processer.getDeviceName()).addAttribute(
			"bool", "port");
		}
	}

	public static UpsTree getInstance() {
		return upsTree;
	}
	/**
	 * 获取网络UPS设备树
	 * @return
	 */
	public Document getUpsTreeDoc() {
		// Returns the shared document itself after the refresh, so callers also see later
		// putComputer and removeNetworkUps changes.
		refreshLocalPort();
		return upsTreeDoc;
	}
	

	/**
	 * get network ups bean by computerLabel and port name
	 * @param computerLabel
	 * @param portName
	 * @return
	 */
	public synchronized UpsInfo getNetworkUps(String computerLabel,String portName){
		return networkUps.get(computerLabel+"-"+portName);
	}

	/**
	 * 添加网络UPS树
	 * @param computerEle
	 * @param networkType LAN/INTERNET
	 */
	public synchronized void putComputer(Element computerEle, String networkType) {
		String ipAddr=computerEle.attributeValue("label");
		// The local ports come from refreshLocalPort instead, so the local host is not also stored
		// as a network host.
		if(SystemEnv.getLocalHostAddress().equals(ipAddr)){return;}
		//network ups information
		List<Element> portEles=computerEle.elements("node");
		for(Element portEle : portEles){
			UpsInfo upsInfo=CommConnector.getInstance().conventElement(portEle);
			String portName=portEle.attributeValue("label");
			// A later putComputer for the same host and port replaces the earlier UpsInfo.
			networkUps.put(ipAddr+"-"+portName, upsInfo);
		}
		// networkType must equal an existing group label such as LAN or INTERNET, otherwise no
		// node is found and the next call fails.
		Element networkEle=(Element) upsTreeDoc.selectSingleNode(
				"//node[@label='" + networkType + "']");
		List<Element> computEles = networkEle.elements("node");
		// network ports information
		for (Element ele : computEles) {
			String addr = ele.attributeValue("label");
			// Drops any earlier element with the same label, so the add below keeps one node per
			// host in the group.
			if (ipAddr.equals(addr)){
				networkEle.remove(ele);
			}
		}
		networkEle.add(computerEle);
		computerAddrs.add(ipAddr);
	}
	/**
	 * 清除网络UPS树
	 * @param networkType  LAN/INTERNET
	 */
	public synchronized void removeNetworkUps(String networkType) {
		Element networkEle=(Element) upsTreeDoc.selectSingleNode(
				"//node[@label='" + networkType + "']");
		List<Element> computerEles=networkEle.elements("node");
		for(Element ele : computerEles){
			String ipAddr=ele.attributeValue("label");
			for(Element portEle : ele.elements("node")){
				// Keys are rebuilt from the element labels the same way putComputer built them, so
				// the map entries leave together with their nodes.
				networkUps.remove(ipAddr+"-"+portEle.attributeValue("label"));
			}
			computerAddrs.remove(ipAddr);
			networkEle.remove(ele);
		}
	}
	public synchronized Set<String> getComputerAddrs(){
		// Returns a copy, so callers can iterate it while other threads add or remove hosts.
		return new HashSet<String>(computerAddrs);
	}
	
}
