/*
 * Mail settings bean. EventsHandler fills it through ContextUtil.wrapProperties and hands it to
 * EmailSendUtil for each selected recipient.
 */
package cn.com.sellato.bean;

public class EmailInfo {
	private String smtp;
	private String account;
	private String password;
	private String recievers;
	/**
	 * A Boolean object, so it is null until set.
	 */
	private Boolean needAuth;

	public String getSmtp() {
		return smtp;
	}

	public void setSmtp(String smtp) {
		this.smtp = smtp;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRecievers() {
		return recievers;
	}

	public void setRecievers(String recievers) {
		this.recievers = recievers;
	}

	public Boolean getNeedAuth() {
		return needAuth;
	}

	public void setNeedAuth(Boolean needAuth) {
		this.needAuth = needAuth;
	}
}
