/*
 * Holds the settings and content of one outgoing mail as plain fields. Every setter just stores
 * its argument and every getter returns it, with no checks, defaults or copies. Fields left unset
 * stay null or false, except the attachment map, which starts empty.
 */
package com.norsalor.email;

import com.norsalor.bridgegate.DataStream;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * One mail to send: server and login, addresses, subject and body, and the data streams to
 * attach (by file name) when sent as attachments.
 */
public class Email implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mailServer;
	private boolean authRequired;
	private String username;
	private String password;
	private boolean useSsl;
	private boolean useTls;
	private String mailFrom;
	private String mailTo;
	private String mailCC;
	private String mailBCC;
	private String subject;
	private String body;
	/**
	 * Stays null until setCharsetName is called; nothing here checks that the name is a known
	 * charset.
	 */
	private String charsetName;
	private boolean htmlContent;
	/**
	 * Independent of attachmentMap, so the map may hold entries while this flag is false.
	 */
	private boolean asAttachment;
	/**
	 * Keyed by file name. getAttachmentMap returns this same map, so callers add attachments by
	 * putting entries into it.
	 */
	private HashMap<String, DataStream> attachmentMap = new HashMap<String, DataStream>();
	private String messageIdOverride;
	private Date sentDate;

	public String getMailServer() { return mailServer; }
	public void setMailServer(String mailServer) { this.mailServer = mailServer; }
	public boolean isAuthRequired() { return authRequired; }
	public void setAuthRequired(boolean authRequired) { this.authRequired = authRequired; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public boolean useSsl() { return useSsl; }
	public void setUseSsl(boolean useSsl) { this.useSsl = useSsl; }
	public boolean useTls() { return useTls; }
	public void setUseTls(boolean useTls) { this.useTls = useTls; }
	public String getMailFrom() { return mailFrom; }
	public void setMailFrom(String mailFrom) { this.mailFrom = mailFrom; }
	public String getMailTo() { return mailTo; }
	public void setMailTo(String mailTo) { this.mailTo = mailTo; }
	public String getMailCC() { return mailCC; }
	public void setMailCC(String mailCC) { this.mailCC = mailCC; }
	public String getMailBCC() { return mailBCC; }
	public void setMailBCC(String mailBCC) { this.mailBCC = mailBCC; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public String getCharsetName() { return charsetName; }
	public void setCharsetName(String charsetName) { this.charsetName = charsetName; }
	public boolean isHtmlContent() { return htmlContent; }
	public void setHtmlContent(boolean htmlContent) { this.htmlContent = htmlContent; }
	public boolean isAsAttachment() { return asAttachment; }
	public void setAsAttachment(boolean asAttachment) { this.asAttachment = asAttachment; }
	public HashMap<String, DataStream> getAttachmentMap() { return attachmentMap; }
	/**
	 * Replaces the reference without copying; passing null makes getAttachmentMap return null
	 * afterwards.
	 */
	public void setAttachmentMap(HashMap<String, DataStream> map) { this.attachmentMap = map; }
	public String getMessageIdOverride() { return messageIdOverride; }
	public void setMessageIdOverride(String id) { this.messageIdOverride = id; }
	/** When the mail was sent; null before. */
	public Date getSentDate() { return sentDate; }
	/**
	 * Nothing in this class sets the time; the caller stores it here.
	 */
	public void setSentDate(Date sentDate) { this.sentDate = sentDate; }
}
