/*
 * Builds and sends one HTML mail over SMTP. The constructor stores the host in the JVM system
 * properties and creates an empty message. The setters then fill in the subject, addresses and
 * body parts, and sendout attaches the parts and delivers them through a fresh session. Host and
 * auth settings live in the shared System properties object, so they also reach other mail
 * sessions in the process. The credentials from setNamePass are only used at connect time in
 * sendout.
 */
package cn.com.sellato.util.mail;

import com.sun.net.ssl.internal.ssl.Provider;

import java.security.Security;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

public class SendMail {
	private static final Logger logger =Logger.getLogger(SendMail.class);
	private MimeMessage mimeMsg; 
	private String username = "";
	private String password = ""; 
	private Boolean needAuth = true; 
	private Session session; 
	private Properties props; 
	private Multipart mp; 
	public SendMail(String smtp) { 
	// setSmtpHost has to run before createMimeMessage, because props stays null until setSmtpHost
	// assigns it and the session is built from props.
	this.setSmtpHost(smtp); createMimeMessage(); 
	} 
	
	public void setSmtpHost(String hostName) { 
		logger.info("设置系统属性：mail.smtp.host = " + hostName);
		if (props == null) props = System.getProperties(); //获得系统属性对象 
		props.put("mail.smtp.host", hostName); //设置SMTP主机 
	    // STARTTLS is switched on for every instance; callers cannot turn it off through this
	    // class.
	    props.put("mail.smtp.starttls.enable","true"); 
        props.put("mail.transport.protocol", "smtp");
	} 
	
	public void createMimeMessage() {
		logger.info("准备获取邮件会话对象！");
		// getDefaultInstance returns the process-wide default session; the message is bound to it,
		// while sendout opens its own session from the same props.
		session = Session.getDefaultInstance(props,null); 
		logger.info("准备创建MIME邮件对象！");
		mimeMsg = new MimeMessage(session); 
		mp = new MimeMultipart(); 
	
	} 
	
	public void setNeedAuth(boolean need) {
		logger.info("设置smtp身份认证：mail.smtp.auth = " + need);
		// This only writes the mail.smtp.auth property, which takes effect in sendout when that
		// method builds its session from props.
		if (props == null) props = System.getProperties(); if (need) {
		props.put("mail.smtp.auth","true");
		} else { 
		props.put("mail.smtp.auth","false");
		} 
	} 
	
	public void setNamePass(String name, String pass) { username = name; password = pass; } 
	
	public void setSubject(String mailSubject) throws MessagingException { 
		logger.info("设置邮件主题！");
		mimeMsg.setSubject(mailSubject); 
	} 
	
	public void setBody(String mailBody) throws MessagingException { 
		BodyPart bp = new MimeBodyPart(); 
		// Each call appends another HTML part, and concatenating with "" turns a null body into
		// the text "null".
		bp.setContent(""+mailBody,"text/html;charset=GB2312");
		mp.addBodyPart(bp); 
	} 
	
	public void addFileAffix(String filename) throws MessagingException { 
		logger.info("增加邮件附件：" + filename);
		BodyPart bp = new MimeBodyPart(); 
		mp.addBodyPart(bp); 
	} 
	
	public void setFrom(String from) throws AddressException, MessagingException { 
		logger.info("设置发信人！");
		mimeMsg.setFrom(new InternetAddress(from)); 
	} 
	
	public void setTo(String to) throws AddressException, MessagingException{ 
		if(to == null)throw new MessagingException(); 
		// parse accepts a comma-separated list, and the new list replaces any earlier To
		// recipients.
		mimeMsg.setRecipients(Message.RecipientType.TO,InternetAddress.parse(to)); 
	} 
	
	public void setCopyTo(String copyto) throws AddressException,MessagingException{  
		if(copyto == null)throw new MessagingException(); 
		mimeMsg.setRecipients(Message.RecipientType.CC,InternetAddress.parse(copyto)); 
	} 
	
	public void sendout() throws MessagingException { 
		mimeMsg.setContent(mp); 
		// saveChanges updates the MIME headers from the multipart content before the message is
		// handed to the transport.
		mimeMsg.saveChanges(); 
		logger.info("正在发送邮件....");
		Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
		//使用安全连接
		Session mailSession = Session.getInstance(props, null);
		// debug output would print the SMTP AUTH exchange, including credentials
		mailSession.setDebug(false);
		Transport transport = mailSession.getTransport("smtp");
		try {
			// Connects with the stored host and credentials; the finally block closes the
			// transport whether sending succeeds or throws.
			transport.connect((String)props.get("mail.smtp.host"), username, password);
			transport.sendMessage(mimeMsg, mimeMsg.getAllRecipients());
			logger.info("发送邮件成功！");
		} finally {
			transport.close();
		}
	} 
}
