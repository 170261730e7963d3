/*
 * Checked exception for licence text that cannot be read or accepted, with an optional cause.
 */
package com.norsalor.bridgegate.security;

public class InvalidLicenseException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidLicenseException(String message) {
		super(message);
	}

	public InvalidLicenseException(String message, Throwable cause) {
		super(message, cause);
	}
}
