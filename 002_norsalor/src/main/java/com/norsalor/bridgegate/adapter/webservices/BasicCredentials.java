/*
 * Holds a user name and password for HTTP basic authentication, given directly or read from
 * adapter attributes.
 */
package com.norsalor.bridgegate.adapter.webservices;

import java.util.Map;

/**
 * HTTP basic authentication (USERNAME, PASSWORD).
 */
public class BasicCredentials extends Credentials {
	private static final long serialVersionUID = 1L;

	private final String userName;
	private final String password;

	public BasicCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * A missing key or a null map leaves the matching field null, because value returns null in
	 * both cases.
	 */
	public BasicCredentials(Map<String, String> attributes) {
		this(value(attributes, "USERNAME"), value(attributes, "PASSWORD"));
	}

	public String getUserName() { return userName; }
	public String getPassword() { return password; }
}
