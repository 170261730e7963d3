/*
 * Maps one row of site traffic counts to a serializable bean with accessors and two constructors.
 */
package com.norsalor.bridgegate.connect;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One row of bg_connect_stats: bytes and messages a connect site exchanged over a protocol.
 */
public class ConnectSiteStats implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private long siteID;
	/**
	 * Bytes and messages are longs, so large totals fit.
	 */
	private long bytes;
	private long messages;
	private Timestamp bgTimestamp;
	private String protocol;

	/**
	 * Leaves every number at 0 and every reference null.
	 */
	public ConnectSiteStats() {
	}

	/**
	 * Sets every field except id, which stays 0 until setID is called.
	 */
	public ConnectSiteStats(long siteID, long bytes, long messages, Timestamp bgTimestamp, String protocol) {
		this.siteID = siteID;
		this.bytes = bytes;
		this.messages = messages;
		this.bgTimestamp = bgTimestamp;
		this.protocol = protocol;
	}

	public long getID() { return id; }
	public void setID(long id) { this.id = id; }
	public long getSiteID() { return siteID; }
	public void setSiteID(long siteID) { this.siteID = siteID; }
	public long getBytes() { return bytes; }
	public void setBytes(long bytes) { this.bytes = bytes; }
	public long getMessages() { return messages; }
	public void setMessages(long messages) { this.messages = messages; }
	public Timestamp getBgTimestamp() { return bgTimestamp; }
	public void setBgTimestamp(Timestamp bgTimestamp) { this.bgTimestamp = bgTimestamp; }
	public String getProtocol() { return protocol; }
	public void setProtocol(String protocol) { this.protocol = protocol; }
}
