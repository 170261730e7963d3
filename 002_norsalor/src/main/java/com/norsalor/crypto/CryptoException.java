/*
 * Checked exception thrown by the crypto classes, with a message and optionally the lower-level
 * failure as cause.
 */
package com.norsalor.crypto;

/**
 * Encrypting, decrypting or signing data failed.
 */
public class CryptoException extends Exception {
	private static final long serialVersionUID = 1L;

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
