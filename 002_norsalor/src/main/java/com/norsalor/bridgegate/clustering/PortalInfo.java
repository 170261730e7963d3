/*
 * Carries how to reach one server's portal as a serializable bean with accessors only; strings
 * start null and port starts at 0.
 */
package com.norsalor.bridgegate.clustering;

import java.io.Serializable;

/**
 * How to reach a server's portal: version, URL protocol, port and the admin login.
 */
public class PortalInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String version;
	private String protocol;
	/**
	 * No port range is checked; 0 stays until a caller sets a port.
	 */
	private int port;
	private String userName;
	/**
	 * The password is held as plain text and travels with the object whenever it is serialized.
	 */
	private String password;

	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getProtocol() { return protocol; }
	public void setProtocol(String protocol) { this.protocol = protocol; }
	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
}
