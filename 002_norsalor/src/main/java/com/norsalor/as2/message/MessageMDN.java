package com.norsalor.as2.message;

import java.io.Serializable;
import java.util.Map;

import javax.mail.internet.MimeBodyPart;

/**
 * The receipt (MDN) for an AS2 message: its own id, data and attributes (such as DISPOSITION),
 * and the message it answers.
 */
public interface MessageMDN extends Serializable {
	/**
	 * Null for a detached MDN, such as one from AS2MessageMDN.cloneForEvent.
	 */
	Message getMessage();

	/**
	 * The MDN's own id, distinct from the id of the message it answers.
	 */
	String getMessageID();

	void setMessageID(String messageID);

	String getAttribute(String key);

	void setAttribute(String key, String value);

	Map<String, String> getAttributes();

	MimeBodyPart getData();

	void setData(MimeBodyPart data);
}
