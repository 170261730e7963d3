package com.norsalor.bridgegate.clustering.ftp;

import java.io.Serializable;

/**
 * A user connected to the FTP server: address, last command, name and connection number.
 */
public class FtpUserStats implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String ip;
	private final String lastCommand;
	private final String name;
	private final String number;

	/**
	 * All four values are final text; number is a string, not a counter, so nothing here sorts or
	 * adds it numerically.
	 */
	public FtpUserStats(String ip, String lastCommand, String name, String number) {
		this.ip = ip;
		this.lastCommand = lastCommand;
		this.name = name;
		this.number = number;
	}

	public String getIp() { return ip; }
	public String getLastCommand() { return lastCommand; }
	public String getName() { return name; }
	public String getNumber() { return number; }
}
