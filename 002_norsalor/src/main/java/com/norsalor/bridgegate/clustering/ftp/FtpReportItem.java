/*
 * Holds one user, name and value entry of an FTP report as a serializable bean.
 */
package com.norsalor.bridgegate.clustering.ftp;

import java.io.Serializable;

/**
 * One entry of the FTP server's user report: a user and a reported value.
 */
public class FtpReportItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String user;
	private String name;
	/**
	 * The value is kept as text, whatever it reports.
	 */
	private String value;

	/**
	 * Leaves all three fields null so they can be filled through setters; the other constructor
	 * sets all three at once.
	 */
	public FtpReportItem() {
	}

	public FtpReportItem(String user, String name, String value) {
		this.user = user;
		this.name = name;
		this.value = value;
	}

	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
