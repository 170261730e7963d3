/*
 * Checked exception carrying a message and, when one is given, the exception that caused it.
 */
package com.norsalor.bridgegate.services.auth;

public class AuthServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthServiceException(String message) {
		super(message);
	}

	public AuthServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
