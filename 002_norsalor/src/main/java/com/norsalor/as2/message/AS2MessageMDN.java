package com.norsalor.as2.message;

import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeBodyPart;

/**
 * The MDN of an AS2 message; making one attaches it to the message. The data is not serialized.
 */
public class AS2MessageMDN implements MessageMDN {
	private static final long serialVersionUID = 1L;

	private final AS2Message message;
	private Map<String, String> attributes = new HashMap<String, String>();
	/**
	 * Transient, so the data is null after deserialization.
	 */
	private transient MimeBodyPart data;
	private String messageID;

	public AS2MessageMDN(AS2Message message) {
		this.message = message;
		// A null message gives a detached MDN. Otherwise the message is pointed at this MDN.
		if (message != null) {
			message.setMDN(this);
		}
	}

	/** A copy for an event: same message, id and data, its own copy of the attributes. */
	public AS2MessageMDN cloneForEvent() {
		// Built with null, so the copy's getMessage returns null and the message keeps the
		// original MDN.
		AS2MessageMDN copy = new AS2MessageMDN(null);
		copy.attributes = new HashMap<String, String>(attributes);
		// The MIME part is shared with the original, not copied.
		copy.data = data;
		copy.messageID = messageID;
		return copy;
	}

	public Message getMessage() { return message; }
	public String getMessageID() { return messageID; }
	public void setMessageID(String messageID) { this.messageID = messageID; }
	public String getAttribute(String key) { return attributes.get(key); }
	public void setAttribute(String key, String value) { attributes.put(key, value); }
	public Map<String, String> getAttributes() { return attributes; }
	public MimeBodyPart getData() { return data; }
	public void setData(MimeBodyPart data) { this.data = data; }
}
