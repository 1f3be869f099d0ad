/*
 * Reacts to UPS events raised by the monitors. handleEvent can suppress repeats of a state event
 * per port, records the event when its configuration says so, and hands the tray message, beep,
 * LAN broadcast, e-mail and SMS to a new thread. Event names, types and levels come from
 * events.xml, which is read once and shared by notification and both query methods.
 * getEventPeriodStatis counts recorded events per definition into calendar buckets and two periods
 * supplied by the caller.
 */
package cn.com.sellato.util;

import cn.com.sellato.bean.EletricEvent;
import cn.com.sellato.bean.EmailInfo;
import cn.com.sellato.bean.EmailSelection;
import cn.com.sellato.bean.EventInfo;
import cn.com.sellato.bean.EventStatis;
import cn.com.sellato.bean.MobileSelection;
import cn.com.sellato.bean.SmsInfo;
import cn.com.sellato.core.ContextUtil;
import cn.com.sellato.core.EmailSendUtil;
import cn.com.sellato.modem.test.OperateMobile;
import cn.com.sellato.net.SystemTrayUDPClient;
import cn.com.sellato.persistence.EventConfigDao;
import cn.com.sellato.persistence.EventDao;

import console.SystemEnv;

import java.awt.Toolkit;
import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * UPS事件处理：记录、托盘提示、蜂鸣、局域网广播、邮件、短信（按EVENT_CONFIG中的设置）
 */
public class EventsHandler {
	private static final Logger logger = Logger.getLogger(EventsHandler.class);
	private static final String EVENT_FILE = "/WEB-INF/config/events.xml";
	/**
	 * Loaded lazily by getEventDocument. It stays null after a failed read, so the next call tries
	 * again.
	 */
	private static Document eventDocument;
	// 各端口当前存在的状态事件
	private static Map<String, Set<String>> deviceEvents = new HashMap<String, Set<String>>();

	/**
	 * 处理事件。isOnce为真时，状态事件只处理一次，直到removeEvent清除
	 */
	public static void handleEvent(String portName, String eventId, boolean isOnce) {
		if (isOnce) {
			synchronized (deviceEvents) {
				// add returns false when the id is already active for the port. A second report of
				// the same state is then ignored until removeEvent clears it.
				if (!getDeviceEvents(portName).add(eventId)) {
					return;
				}
			}
		}
		final EletricEvent config = new EventConfigDao().getEventConfigById(eventId);
		// Recording comes before the definition check, so an id missing from events.xml is still
		// recorded but not notified.
		if (config.isRecordMethod()) {
			new EventDao().addEventRecord(eventId, portName);
		}
		final Element eventEle = getEventElement(eventId);
		if (eventEle == null) {
			logger.error("未定义的事件：" + eventId);
			return;
		}
		final String port = portName;
		// The time is taken here, before the thread starts, so the message shows when the event
		// was handled rather than when notification ran.
		final Date occurTime = new Date();
		// Mail, SMS and HTTP calls can block, so they run on their own thread and the calling
		// monitor returns at once.
		new Thread() {
			public void run() {
				notifyEvent(port, eventEle, config, occurTime);
			}
		}.start();
	}

	// 标记状态事件已存在但不处理（首次查询时）
	public static void putEvent(String portName, String eventId) {
		synchronized (deviceEvents) {
			getDeviceEvents(portName).add(eventId);
		}
	}

	/**
	 * After this, the next handleEvent with isOnce for the same id notifies again.
	 */
	public static void removeEvent(String portName, String eventId) {
		synchronized (deviceEvents) {
			getDeviceEvents(portName).remove(eventId);
		}
	}

	public static void removeDeviceEvents(String portName) {
		synchronized (deviceEvents) {
			deviceEvents.remove(portName);
		}
	}

	private static Set<String> getDeviceEvents(String portName) {
		Set<String> events = deviceEvents.get(portName);
		if (events == null) {
			events = new HashSet<String>();
			deviceEvents.put(portName, events);
		}
		return events;
	}

	private static void notifyEvent(String portName, Element eventEle, EletricEvent config, Date occurTime) {
		String eventId = eventEle.attributeValue("id");
		boolean isChinese = "zh_CN".equals(ContextUtil.getGlobalConfig().getLanguage());
		String type = eventEle.attributeValue(isChinese ? "type" : "enType");
		String name = eventEle.attributeValue(isChinese ? "name" : "enName");
		if (config.isWarningMethod()) {
			SystemTrayUDPClient.getInstance().displayMessage(type, name);
		}
		if (config.isBuzzerMethod()) {
			try {
				// Throwable is caught, so a system without sound or a display only logs the
				// failure.
				Toolkit.getDefaultToolkit().beep();
			} catch (Throwable e) {
				logger.error("蜂鸣失败：" + e);
			}
		}
		if (config.isBroadcastMethod()) {
			// Each computer address from UpsTree gets a POST to its BroadcastServlet with body
			// code=<event id>.
			for (String addr : UpsTree.getInstance().getComputerAddrs()) {
				RemoteShutdownProcesser.post(addr, "BroadcastServlet", "code=" + eventId);
			}
		}
		String text = SystemEnv.getLocalHostName() + " " + portName + " " + DateUtils.getFormatTimestamp(occurTime) + " "
				+ type + ": " + name;
		if (config.getEmailSelections() != null) {
			EmailInfo emailInfo = new EmailInfo();
			// Settings are read fresh for each notification, so changes take effect on the next
			// event.
			ContextUtil.wrapProperties(emailInfo);
			for (EmailSelection selection : config.getEmailSelections()) {
				if (selection.isSelected()) {
					new EmailSendUtil(emailInfo).sendMail(selection.getEmail(), type + ": " + name, text);
				}
			}
		}
		if (config.getMobileSelections() != null) {
			SmsInfo smsInfo = new SmsInfo();
			ContextUtil.wrapProperties(smsInfo);
			for (MobileSelection selection : config.getMobileSelections()) {
				if (selection.isSelected()
						&& OperateMobile.open(Integer.parseInt(smsInfo.getComPort().replaceAll("\\D", ""))) > 0) {
					OperateMobile.send(selection.getMobile(), text);
				}
			}
		}
	}

	public static synchronized Document getEventDocument() {
		if (eventDocument == null) {
			try {
				// The file path comes from the servlet context, so the web app must be running.
				eventDocument = new SAXReader().read(new File(ContextUtil.getServletContext().getRealPath(EVENT_FILE)));
			} catch (DocumentException e) {
				logger.error("读取事件定义失败", e);
			}
		}
		return eventDocument;
	}

	private static Element getEventElement(String eventId) {
		// Returns null when no event element has that id.
		return (Element) getEventDocument().selectSingleNode("//event[@id='" + eventId + "']");
	}

	/**
	 * 查询端口在时间段内的事件，并附上事件的级别、名称和类型
	 */
	public static List<EventInfo> queryPortEvents(Date startDate, Date endDate, String port) {
		// Events whose id has no definition keep null texts and level.
		List<EventInfo> events = new EventDao().getEvents(startDate, endDate, port);
		for (EventInfo event : events) {
			Element eventEle = getEventElement(event.getEventId());
			if (eventEle != null) {
				event.setLevel(eventEle.attributeValue("level"));
				event.setName(eventEle.attributeValue("name"));
				event.setType(eventEle.attributeValue("type"));
				event.setEnName(eventEle.attributeValue("enName"));
				event.setEnType(eventEle.attributeValue("enType"));
			}
		}
		return events;
	}

	/**
	 * 统计每个事件在今天、昨天、本周、上周、本月、上月、今年、去年以及A、B两个时段的次数
	 */
	public static Collection<EventStatis> getEventPeriodStatis(Date startADate, Date endADate, Date startBDate,
			Date endBDate, String port) {
		// LinkedHashMap keeps events.xml order in the result. Recorded ids without a definition
		// are skipped below.
		Map<String, EventStatis> statisMap = new LinkedHashMap<String, EventStatis>();
		for (Element eventEle : getEventDocument().getRootElement().elements("event")) {
			EventStatis statis = new EventStatis();
			statis.setId(eventEle.attributeValue("id"));
			statis.setName(eventEle.attributeValue("name"));
			statis.setType(eventEle.attributeValue("type"));
			statis.setEnName(eventEle.attributeValue("enName"));
			statis.setEnType(eventEle.attributeValue("enType"));
			statisMap.put(statis.getId(), statis);
		}
		Calendar ca = Calendar.getInstance();
		ca.set(Calendar.HOUR_OF_DAY, 0);
		ca.set(Calendar.MINUTE, 0);
		ca.set(Calendar.SECOND, 0);
		ca.set(Calendar.MILLISECOND, 0);
		long today = ca.getTimeInMillis();
		// Midnight today minus 86,400,000 ms.
		long yesterday = today - 24 * 3600 * 1000L;
		Calendar week = (Calendar) ca.clone();
		// Week start depends on the default locale's first day of the week. If today is that day,
		// thisWeek equals today.
		week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
		long thisWeek = week.getTimeInMillis();
		week.add(Calendar.WEEK_OF_YEAR, -1);
		long lastWeek = week.getTimeInMillis();
		ca.set(Calendar.DAY_OF_MONTH, 1);
		long thisMonth = ca.getTimeInMillis();
		ca.add(Calendar.MONTH, -1);
		long lastMonth = ca.getTimeInMillis();
		// The month is restored before moving to day 1 of the year. In January, the step back
		// would otherwise leave ca in the previous December, and thisYear would become the start
		// of the previous year.
		ca.add(Calendar.MONTH, 1);
		ca.set(Calendar.DAY_OF_YEAR, 1);
		long thisYear = ca.getTimeInMillis();
		ca.add(Calendar.YEAR, -1);
		long lastYear = ca.getTimeInMillis();
		for (EventInfo event : new EventDao().getEventStatics(port)) {
			EventStatis statis = statisMap.get(event.getEventId());
			if (statis == null) {
				continue;
			}
			long t = event.getOccurTime().getTime();
			// Each pair uses else-if, so an event counts in the current bucket or the previous
			// one, never both. For example, 23:00 yesterday counts as yesterday.
			if (t >= today) {
				statis.setToday(statis.getToday() + 1);
			} else if (t >= yesterday) {
				statis.setYesterday(statis.getYesterday() + 1);
			}
			if (t >= thisWeek) {
				statis.setThisWeek(statis.getThisWeek() + 1);
			} else if (t >= lastWeek) {
				statis.setLastWeek(statis.getLastWeek() + 1);
			}
			if (t >= thisMonth) {
				statis.setThisMonth(statis.getThisMonth() + 1);
			} else if (t >= lastMonth) {
				statis.setLastMonth(statis.getLastMonth() + 1);
			}
			if (t >= thisYear) {
				statis.setThisYear(statis.getThisYear() + 1);
			} else if (t >= lastYear) {
				statis.setLastYear(statis.getLastYear() + 1);
			}
			// The periods are half-open: start is included, end excluded. Null period dates are
			// not allowed.
			if (t >= startADate.getTime() && t < endADate.getTime()) {
				statis.setPeriodA(statis.getPeriodA() + 1);
			}
			if (t >= startBDate.getTime() && t < endBDate.getTime()) {
				statis.setPeriodB(statis.getPeriodB() + 1);
			}
		}
		for (EventStatis statis : statisMap.values()) {
			statis.calChange();
		}
		return statisMap.values();
	}
}
