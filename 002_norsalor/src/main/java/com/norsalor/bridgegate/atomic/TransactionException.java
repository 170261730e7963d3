package com.norsalor.bridgegate.atomic;

/**
 * A file operation of a transaction failed, or the transaction is no longer open.
 */
public class TransactionException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Used alone, without a cause, when the transaction is already closed.
	 */
	public TransactionException(String message) {
		super(message);
	}

	public TransactionException(String message, Throwable cause) {
		super(message, cause);
	}
}
