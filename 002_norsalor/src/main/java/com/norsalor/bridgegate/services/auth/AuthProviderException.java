/*
 * Checked exception declared by BaseAuthProvider's methods, carrying a message and, optionally,
 * the underlying cause.
 */
package com.norsalor.bridgegate.services.auth;

public class AuthProviderException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthProviderException(String message) {
		super(message);
	}

	public AuthProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}
