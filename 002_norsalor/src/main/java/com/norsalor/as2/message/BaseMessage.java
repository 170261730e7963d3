/*
 * Keeps the state shared by every Message in plain fields behind its getters and setters;
 * subclasses supply the protocol, message ID generation and MDN request. Headers and data are
 * transient, so after deserialization getHeaders recreates an empty header set while data stays
 * null. toHTMLString renders the message for display, escaping every value.
 */
package com.norsalor.as2.message;

import com.norsalor.as2.partner.Partnership;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.mail.Header;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

/**
 * What every message protocol shares: attributes, MIME headers, data, partnership and MDN. The
 * data is not serialized.
 */
public abstract class BaseMessage implements Message {
	private static final long serialVersionUID = 1L;

	private Map<String, String> attributes = new HashMap<String, String>();
	/**
	 * Always read through getHeaders, which replaces a null value (after deserialization or
	 * setHeaders(null)) with an empty set.
	 */
	private transient InternetHeaders headers = new InternetHeaders();
	private transient MimeBodyPart data;
	/**
	 * Starts non-null, but setPartnership accepts null, which is why toHTMLString checks for it.
	 */
	private Partnership partnership = new Partnership();
	private MessageMDN mdn;
	private String messageID;
	private String contentType;
	private String subject;

	public String getMessageID() { return messageID; }
	public void setMessageID(String messageID) { this.messageID = messageID; }
	public String getAttribute(String key) { return attributes.get(key); }
	public void setAttribute(String key, String value) { attributes.put(key, value); }
	public Map<String, String> getAttributes() { return attributes; }
	public void setAttributes(Map<String, String> attributes) { this.attributes = attributes; }

	/** The values of the header joined by ", "; null when it is not set. */
	public String getHeader(String key) {
		// Values of a repeated header are joined, e.g. To: a and To: b give "a, b".
		String[] values = getHeaders().getHeader(key);
		return values == null ? null : String.join(", ", values);
	}

	public void setHeader(String key, String value) { getHeaders().setHeader(key, value); }

	public InternetHeaders getHeaders() {
		if (headers == null) {
			headers = new InternetHeaders();
		}
		return headers;
	}

	public void setHeaders(InternetHeaders headers) { this.headers = headers; }
	public String getContentType() { return contentType; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public MimeBodyPart getData() { return data; }
	public void setData(MimeBodyPart data) { this.data = data; }
	public Partnership getPartnership() { return partnership; }
	public void setPartnership(Partnership partnership) { this.partnership = partnership; }
	public MessageMDN getMDN() { return mdn; }
	public void setMDN(MessageMDN mdn) { this.mdn = mdn; }

	/** The message id, partnership, headers and attributes as an HTML table. */
	public String toHTMLString() {
		StringBuilder sb = new StringBuilder("<table>");
		row(sb, "Message-ID", messageID);
		row(sb, "Partnership", partnership == null ? null : partnership.getName());
		// Headers appear in stored order; attributes are sorted by key so the rows do not follow
		// HashMap order.
		for (Enumeration<?> e = getHeaders().getAllHeaders(); e.hasMoreElements();) {
			Header h = (Header) e.nextElement();
			row(sb, h.getName(), h.getValue());
		}
		for (String key : new java.util.TreeSet<String>(attributes.keySet())) {
			row(sb, key, attributes.get(key));
		}
		return sb.append("</table>").toString();
	}

	private static void row(StringBuilder sb, String key, String value) {
		sb.append("<tr><td>").append(escape(key)).append("</td><td>").append(escape(value)).append("</td></tr>");
	}

	private static String escape(String s) {
		// The ampersand is replaced first so that the entities added for the angle brackets are
		// not escaped again; e.g. "a<b&c" becomes "a&lt;b&amp;c", and null becomes an empty cell.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public String toString() {
		return getProtocol() + " message " + messageID;
	}

	/** Unmodifiable view, for callers that only read. */
	protected Map<String, String> attributesView() {
		// A view, not a copy: later changes to the map show through, but after setAttributes the
		// view still wraps the old map.
		return Collections.unmodifiableMap(attributes);
	}
}
