/*
 * Turns a node's fault code into an event code, keeps it as that node's current fault and passes
 * it to EventsHandler. removeFaultEvent later withdraws whatever code is stored for the node. Both
 * methods share one static concurrent map from node name to the last recorded event code. This map
 * is visible to every caller. Removal only reaches EventsHandler after doFaultEvent has recorded a
 * matched code for the same node.
 */
package cn.com.sellato.exception;

import cn.com.sellato.util.EventsHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FaultHandler {

	/**
	 * Holds at most one code per node, the most recently recorded; ConcurrentHashMap rejects null
	 * keys, so a null nodeName throws NullPointerException.
	 */
	private static Map<String, String> faultEvents = new ConcurrentHashMap<String, String>();

	/*
	 * 根据故障类型记录对应的事件代码
	 */
	public static void doFaultEvent(String error_msg,String nodeName) {

		// Codes must match exactly and case-sensitively: "02" records "3022" for the node, "1a"
		// matches but "1A" does not, and any unlisted code records nothing. A null error_msg
		// throws NullPointerException here.
		if (error_msg.equals("01")) {
			recordEvent(nodeName,"3021");
		} else if (error_msg.equals("02")) {
			recordEvent(nodeName,"3022");
		} else if (error_msg.equals("03")) {
			recordEvent(nodeName,"3023");
		} else if (error_msg.equals("04")) {
			recordEvent(nodeName,"3024");
		} else if (error_msg.equals("05")) {
			recordEvent(nodeName,"3025");
		} else if (error_msg.equals("06")) {
			recordEvent(nodeName,"3026");
		} else if (error_msg.equals("11")) {
			recordEvent(nodeName,"3027");
		} else if (error_msg.equals("12")) {
			recordEvent(nodeName,"3028");
		} else if (error_msg.equals("13")) {
			recordEvent(nodeName,"3029");
		} else if (error_msg.equals("14")) {
			recordEvent(nodeName,"3030");
		} else if (error_msg.equals("15")) {
			recordEvent(nodeName,"3031");
		} else if (error_msg.equals("16")) {
			recordEvent(nodeName,"3032");
		} else if (error_msg.equals("17")) {
			recordEvent(nodeName,"3033");
		} else if (error_msg.equals("18")) {
			recordEvent(nodeName,"3034");
		} else if (error_msg.equals("19")) {
			recordEvent(nodeName,"3035");
		} else if (error_msg.equals("1a")) {
			recordEvent(nodeName,"3036");
		} else if (error_msg.equals("1b")) {
			recordEvent(nodeName,"3037");
		} else if (error_msg.equals("1c")) {
			recordEvent(nodeName,"3038");
		} else if (error_msg.equals("21")) {
			recordEvent(nodeName,"3039");
		} else if (error_msg.equals("22")) { 
			recordEvent(nodeName,"3040");
		} else if (error_msg.equals("23")) {
			recordEvent(nodeName,"3041");
		} else if (error_msg.equals("24")) {
			recordEvent(nodeName,"3042");
		} else if (error_msg.equals("25")) {
			recordEvent(nodeName,"3043");
		} else if (error_msg.equals("26")) { 
			// From here on the event codes no longer follow the order of the fault codes, so each
			// pairing has to be read from its own branch.
			recordEvent(nodeName,"4005");
		} else if (error_msg.equals("27")) {
			recordEvent(nodeName,"4007");
		} else if (error_msg.equals("28")) {
			recordEvent(nodeName,"4008");
		} else if (error_msg.equals("31")) {
			recordEvent(nodeName,"8027");
		} else if (error_msg.equals("32")) {
			recordEvent(nodeName,"8028");
		} else if (error_msg.equals("33")) {
			recordEvent(nodeName,"8029");
		} else if (error_msg.equals("34")) {
			recordEvent(nodeName,"8030");
		} else if (error_msg.equals("35")) {
			recordEvent(nodeName,"8031");
		} else if (error_msg.equals("36")) {
			recordEvent(nodeName,"5001"); 
		} else if (error_msg.equals("41")) {
			recordEvent(nodeName,"3044");
		} else if (error_msg.equals("42")) {
			recordEvent(nodeName,"3045");
		} else if (error_msg.equals("43")) {
			recordEvent(nodeName,"5003");
		} else if (error_msg.equals("44")) {
			recordEvent(nodeName,"3046");
		} else if (error_msg.equals("45")) {
			recordEvent(nodeName,"3047");
		}
	}

	/**
	 * The map is written before EventsHandler is told, so the code stays stored even if handling
	 * throws; a second fault for the same node replaces the stored code.
	 */
	private static final void recordEvent(String nodeName,String faultEvent) {
		faultEvents.put(nodeName, faultEvent);
		EventsHandler.handleEvent(nodeName, faultEvent, true);
	}

	public static final void removeFaultEvent(String nodeName) {
		// remove returns the stored code and clears the entry in one atomic step, so two
		// concurrent callers cannot both receive it.
		String faultEvent = faultEvents.remove(nodeName);
		// Null means nothing is recorded for the node, and then EventsHandler is not called.
		if (faultEvent != null) {
			EventsHandler.removeEvent(nodeName, faultEvent);
		}
	}

}
