/*
 * Maps one logged site message to a serializable bean with accessors only; both ids start at 0 and
 * the strings and time start null until set.
 */
package com.norsalor.bridgegate.connect;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One row of bg_connect_activity_log: a message a connect site logged.
 */
public class ConnectActivity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * id is the row's own key; siteID is the site that logged the message.
	 */
	private long id;
	private long siteID;
	/**
	 * The level is free text; no set of levels is enforced here.
	 */
	private String level;
	private String source;
	private String message;
	private Timestamp time;

	public long getID() { return id; }
	public void setID(long id) { this.id = id; }
	public long getSiteID() { return siteID; }
	public void setSiteID(long siteID) { this.siteID = siteID; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public Timestamp getTime() { return time; }
	public void setTime(Timestamp time) { this.time = time; }
}
