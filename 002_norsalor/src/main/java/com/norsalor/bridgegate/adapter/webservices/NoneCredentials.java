package com.norsalor.bridgegate.adapter.webservices;

/**
 * The web service is called without authentication.
 */
public class NoneCredentials extends Credentials {
	private static final long serialVersionUID = 1L;

	public static final NoneCredentials NoCredentials = (NoneCredentials) Credentials.NoCredentials;
}
