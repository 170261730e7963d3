/*
 * Holds a user name, password and realm for Kerberos authentication, given directly or read from
 * the USERNAME, PASSWORD and REALM attributes.
 */
package com.norsalor.bridgegate.adapter.webservices;

import java.util.Map;

/**
 * Kerberos (SPNEGO) authentication as user@REALM (USERNAME, PASSWORD, REALM).
 */
public class KerberosCredentials extends Credentials {
	private static final long serialVersionUID = 1L;

	private final String username;
	private final String password;
	private final String realm;

	public KerberosCredentials(String username, String password, String realm) {
		this.username = username;
		this.password = password;
		this.realm = realm;
	}

	/**
	 * A missing key or a null map gives null for that field.
	 */
	public KerberosCredentials(Map<String, String> attributes) {
		this(value(attributes, "USERNAME"), value(attributes, "PASSWORD"), value(attributes, "REALM"));
	}

	public String getUsername() { return username; }
	public String getPassword() { return password; }
	public String getRealm() { return realm; }
}
