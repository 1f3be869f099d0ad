/*
 * An e-mail address paired with a flag. EventsHandler.notifyEvent mails only the entries whose
 * flag is true.
 */
package cn.com.sellato.bean;

public class EmailSelection {
	private String email;
	/**
	 * Defaults to false, so an entry built from an address alone is not mailed.
	 */
	private boolean selected;

	public EmailSelection() {
	}

	public EmailSelection(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
