/*
 * A mobile number paired with a flag. EventsHandler.notifyEvent sends an SMS only to entries whose
 * flag is true.
 */
package cn.com.sellato.bean;

public class MobileSelection {
	private String mobile;
	/**
	 * Defaults to false, so a number added through the one-argument constructor gets no message
	 * until selected.
	 */
	private boolean selected;

	public MobileSelection() {
	}

	public MobileSelection(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
