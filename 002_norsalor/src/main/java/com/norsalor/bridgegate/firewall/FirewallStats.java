/*
 * Holds the result of one firewall check as a serializable value: host name, host IP, status text,
 * messages, port and a timestamp. Each is a plain field with a getter and setter, and toString
 * flattens them into a single line.
 */
package com.norsalor.bridgegate.firewall;

import java.io.Serializable;
import java.sql.Timestamp;

public class FirewallStats implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the field
	 * set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The String fields start as empty strings and the timestamp as null, so an instance from the
	 * no-argument constructor prints blank values and bgTimestamp=null.
	 */
	private String hostName = "";
	private String hostIp = "";
	private String status = "";
	private String messages = "";
	private String port = "";
	private Timestamp bgTimestamp = null;

	public FirewallStats() {
	}

	public FirewallStats(String _hostName, String _hostIp, String _status,
			String _messages, String _port, Timestamp _bgTimestamp) {
		// Assigns through the setters, so any logic later added to a setter also applies at
		// construction.
		setHostName(_hostName);
		setHostIp(_hostIp);
		setStatus(_status);
		setMessages(_messages);
		setBgTimestamp(_bgTimestamp);
		setPort(_port);
	}

	public String getHostName() {
		return hostName;
	}

	public String getHostIp() {
		return hostIp;
	}

	public String getStatus() {
		return status;
	}

	public String getMessages() {
		return messages;
	}

	public String getPort() {
		return port;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMessages(String messages) {
		this.messages = messages;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public Timestamp getBgTimestamp() {
		return bgTimestamp;
	}

	public void setBgTimestamp(Timestamp bgTimestamp) {
		this.bgTimestamp = bgTimestamp;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			// Output is space-separated key=value pairs with a leading space, e.g. " hostname=gw
			// hostip=... status=OK messages= port=22 bgTimestamp=null".
			sb.append(" hostname=").append(hostName)
					.append(" hostip=").append(hostIp)
					.append(" status=").append(status)
					.append(" messages=").append(messages)
					.append(" port=").append(port)
					.append(" bgTimestamp=").append(bgTimestamp);
		} catch (Exception e) {
		}
		return sb.toString();
	}
}
