/*
 * Holds one recorded event as returned by EventDao. EventsHandler.queryPortEvents fills in the
 * level and the Chinese and English name and type from the event's definition, and
 * getEventPeriodStatis reads eventId and occurTime.
 */
package cn.com.sellato.bean;

import java.util.Date;

public class EventInfo {
	private int recordId;
	/**
	 * Matched against the id attribute of an event element in events.xml.
	 */
	private String eventId;
	private Date occurTime;
	/**
	 * level, name, type, enName and enType stay null when events.xml has no element for eventId.
	 */
	private String level;
	private String name;
	private String type;
	/**
	 * English counterparts of name and type, taken from the enName and enType attributes.
	 */
	private String enName;
	private String enType;

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public Date getOccurTime() {
		return occurTime;
	}

	public void setOccurTime(Date occurTime) {
		this.occurTime = occurTime;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getEnType() {
		return enType;
	}

	public void setEnType(String enType) {
		this.enType = enType;
	}
}
