/*
 * Sends mail through SendMail using SMTP host, account, password and auth flag taken from an
 * EmailInfo. sendMail builds a fresh SendMail on each call and reports the outcome as a boolean.
 * main is a standalone manual send with fixed values.
 */
package cn.com.sellato.core;

import cn.com.sellato.bean.EmailInfo;
import cn.com.sellato.util.mail.SendMail;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

public class EmailSendUtil {
	
	private static final Logger logger = Logger.getLogger(EmailSendUtil.class);
	
	/**
	 * Only used by its accessors; sendMail takes the recipient as an argument instead.
	 */
	private String to;
	private String from;
	private String host;
	private String username;
	private String password;
	private Boolean needAuth=true;
	
	public EmailSendUtil (EmailInfo info){
		this.host = info.getSmtp();
		this.username = info.getAccount();
		this.needAuth = info.getNeedAuth();
		this.password = info.getPassword();
		this.from = info.getAccount() + "@"
				+ host.substring(host.indexOf(".") + 1);
	}
	
	public boolean sendMail(String to, String subject,String body) {
		SendMail themail = new SendMail(this.host);
		themail.setNeedAuth(needAuth);
		try {
			themail.setSubject(subject);
			themail.setBody(body);
			themail.setTo(to);
			themail.setFrom(from);
			themail.setNamePass(this.username, this.password);
			themail.sendout();
			return true;
		} catch (MessagingException e) {
			logger.info(e);
			return false;
		}
	}
	
	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Boolean getNeedAuth() {
		return needAuth;
	}

	public void setNeedAuth(Boolean needAuth) {
		this.needAuth = needAuth;
	}



	public static void main(String[] args) {
		
		String mailbody="fdsafdsafda";
		SendMail themail = new SendMail("smtp.qq.com");
		themail.setNeedAuth(true);
		try {
			themail.setSubject("测试邮件");	// 设置邮件标题
			themail.setBody(mailbody);	// 设置邮件正文
			// Several recipients go in one comma-separated string.
			themail.setTo("recipient1@mail.example,recipient2@mail.example");// 接收人的邮箱，支持同时发送到多个人
			themail.setFrom("sender@mail.example");	// 设置发件人的邮箱
			themail.setNamePass("sender", "PASSWORD_PLACEHOLDER"); // 设置邮箱的用户名和密码
			themail.sendout();	// 发送邮件
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}
}
