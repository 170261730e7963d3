package com.norsalor.as2.message;

import com.norsalor.as2.partner.Partnership;

import java.io.Serializable;
import java.util.Map;

import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

/**
 * An AS2 message: its id, MIME headers and data, the partnership it travels on, attributes
 * recorded while it is handled, and the MDN (receipt) for it.
 */
public interface Message extends Serializable {
	/**
	 * Used in BaseMessage.toString ahead of the message id.
	 */
	String getProtocol();

	String generateMessageID();

	boolean isRequestingMDN();

	String getMessageID();

	void setMessageID(String messageID);

	String getAttribute(String key);

	void setAttribute(String key, String value);

	Map<String, String> getAttributes();

	void setAttributes(Map<String, String> attributes);

	/**
	 * BaseMessage joins repeated values with ", " and returns null for an unset header.
	 */
	String getHeader(String key);

	void setHeader(String key, String value);

	InternetHeaders getHeaders();

	void setHeaders(InternetHeaders headers);

	String getContentType();

	void setContentType(String contentType);

	String getSubject();

	void setSubject(String subject);

	/**
	 * BaseMessage keeps the data transient, so it does not survive serialization.
	 */
	MimeBodyPart getData();

	void setData(MimeBodyPart data);

	Partnership getPartnership();

	void setPartnership(Partnership partnership);

	/**
	 * Constructing an AS2MessageMDN for a message sets it here.
	 */
	MessageMDN getMDN();

	void setMDN(MessageMDN mdn);

	String toHTMLString();
}
