package com.norsalor.bridgegate.gui.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A link of the workflow diagram JSON between two node keys and their ports (T, B, L, R). A
 * workflow item keeps its outgoing link as an attribute string: from, fromPort, to, toPort, text
 * and in/out, separated by \u001F. inOrOut is "IN" for a link into an item list's own items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Link {

	/**
	 * The unit separator control character is unlikely to appear in link text.
	 */
	private static final String SEP = "\u001F";

	public String from = null;
	public String to = null;
	public String fromPort = null;
	public String toPort = null;
	public String text = null;
	public String inOrOut = null;

	public Link() {
	}

	public Link(String from, String fromPort, String to, String toPort, String text, String inOrOut) {
		this.from = from;
		this.fromPort = fromPort;
		this.to = to;
		this.toPort = toPort;
		this.text = text;
		this.inOrOut = inOrOut;
	}

	/** Reads an attribute string as written by getAttribStr; null or "" gives an empty link. */
	public Link(String attribStr) {
		if (attribStr == null || attribStr.isEmpty()) {
			return;
		}
		// The limit -1 keeps trailing empty fields, so "5␟R␟7␟L␟␟" yields six parts, the last two
		// giving null text and inOrOut.
		String[] parts = attribStr.split(SEP, -1);
		from = part(parts, 0);
		fromPort = part(parts, 1);
		to = part(parts, 2);
		toPort = part(parts, 3);
		text = part(parts, 4);
		inOrOut = part(parts, 5);
	}

	private static String part(String[] parts, int i) {
		// Missing and empty parts both read back as null, so "" and null are not told apart after
		// a round trip.
		return i < parts.length && !parts[i].isEmpty() ? parts[i] : null;
	}

	public String getAttribStr() {
		// Always six fields; no field may contain the separator itself.
		return emptyIfNull(from) + SEP + emptyIfNull(fromPort) + SEP + emptyIfNull(to) + SEP + emptyIfNull(toPort) + SEP + emptyIfNull(text) + SEP + emptyIfNull(inOrOut);
	}

	private static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}

	/** The link as a diagram JSON object, left open so the caller can add more properties. */
	public String getJson() {
		// from and to go in unquoted, so with from "5" and to "7" this gives {"from":5, "to":7,
		// ... with no closing brace; a null key is written as null.
		return "{\"from\":" + from + ", \"to\":" + to + ", \"fromPort\":\"" + emptyIfNull(fromPort) + "\", \"toPort\":\"" + emptyIfNull(toPort) + "\"";
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setFromPort(String fromPort) {
		this.fromPort = fromPort;
	}

	public void setToPort(String toPort) {
		this.toPort = toPort;
	}

	public void setInOrOut(String inOrOut) {
		this.inOrOut = inOrOut;
	}

	public boolean isInType() {
		return "IN".equals(inOrOut);
	}

	/** A link from a right port to a left port runs sideways, not down. */
	public boolean isSideways() {
		// Every other port pair, including L to R, counts as not sideways.
		return "R".equals(fromPort) && "L".equals(toPort);
	}

	@Override
	public String toString() {
		return "Link[from=" + from + ", to=" + to + ", fromPort=" + fromPort + ", toPort=" + toPort + ", text=" + text + "]";
	}
}
