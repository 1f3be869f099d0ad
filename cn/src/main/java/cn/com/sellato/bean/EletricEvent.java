/*
 * Notification settings for one event, identified by eventId and configId. Four boolean switches
 * are held alongside lists of mobile and email selections. getMobileStr and getEmailStr turn those
 * lists into comma-separated strings of the selected entries only.
 */
package cn.com.sellato.bean;

import java.util.List;

public class EletricEvent {

	private int configId;
	private String eventId;
	/**
	 * Defaults: record and warning start on, buzzer and broadcast start off.
	 */
	private boolean recordMethod = true;
	private boolean buzzerMethod = false;
	private boolean warningMethod = true;
	private boolean broadcastMethod = false;

	private List<MobileSelection> mobileSelections;
	private List<EmailSelection> emailSelections;
	
	/**
	 * Both constructors leave both selection lists null, so they must be set before either string
	 * getter runs.
	 */
	public EletricEvent() {
	}
	
	public EletricEvent(String eventId) {
		this.eventId = eventId;
	}

	/**
	 * Appends each selected mobile followed by a comma, then drops the final comma. For example,
	 * selected 111 and 222 with 333 unselected gives "111,222", and no selection gives "". A null
	 * list makes the for-each throw NullPointerException.
	 */
	public String getMobileStr() {
		String mobileStr = "";
		for (MobileSelection m : mobileSelections) {
			if (m.isSelected()) {
				mobileStr += m.getMobile() + ",";
			}
		}

		// This guard keeps substring from running on an empty string, where length - 1 would be
		// -1.
		if (mobileStr.length() > 0) {
			mobileStr = mobileStr.substring(0, mobileStr.length() - 1);
		}
		return mobileStr;
	}

	/**
	 * Same building as getMobileStr, but over the email selections.
	 */
	public String getEmailStr() {
		String emailStr = "";
		for (EmailSelection e : emailSelections) {
			if (e.isSelected()) {
				emailStr += e.getEmail() + ",";
			}
		}

		if (emailStr.length() > 0) {
			emailStr = emailStr.substring(0, emailStr.length() - 1);
		}
		return emailStr;
	}

	public boolean isRecordMethod() {
		return recordMethod;
	}

	public void setRecordMethod(boolean recordMethod) {
		this.recordMethod = recordMethod;
	}

	public boolean isBuzzerMethod() {
		return buzzerMethod;
	}

	public void setBuzzerMethod(boolean buzzerMethod) {
		this.buzzerMethod = buzzerMethod;
	}

	public boolean isWarningMethod() {
		return warningMethod;
	}

	public void setWarningMethod(boolean warningMethod) {
		this.warningMethod = warningMethod;
	}

	public boolean isBroadcastMethod() {
		return broadcastMethod;
	}

	public void setBroadcastMethod(boolean broadcastMethod) {
		this.broadcastMethod = broadcastMethod;
	}

	public int getConfigId() {
		return configId;
	}

	public void setConfigId(int configId) {
		this.configId = configId;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public List<MobileSelection> getMobileSelections() {
		return mobileSelections;
	}

	public void setMobileSelections(List<MobileSelection> mobileSelections) {
		this.mobileSelections = mobileSelections;
	}

	public List<EmailSelection> getEmailSelections() {
		return emailSelections;
	}

	public void setEmailSelections(List<EmailSelection> emailSelections) {
		this.emailSelections = emailSelections;
	}
}
