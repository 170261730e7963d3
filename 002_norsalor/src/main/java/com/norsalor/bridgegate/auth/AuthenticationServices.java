package com.norsalor.bridgegate.auth;

/**
 * The ways a web service call can authenticate (the AUTHENTICATE setting of the adapter);
 * BRIDGEGATE is the server's own login.
 */
public enum AuthenticationServices {
	NONE, BASIC, KERBEROS, WS_SECURITY, BRIDGEGATE
}
