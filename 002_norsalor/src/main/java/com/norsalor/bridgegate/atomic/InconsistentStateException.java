package com.norsalor.bridgegate.atomic;

/**
 * Files of a transaction could not be brought to a consistent state (a commit or rollback failed
 * part way).
 */
public class InconsistentStateException extends Exception {
	private static final long serialVersionUID = 1L;

	public InconsistentStateException(String message) {
		super(message);
	}

	/**
	 * Thrown by Transaction.commit when a move fails; the cause is the IOException.
	 */
	public InconsistentStateException(String message, Throwable cause) {
		super(message, cause);
	}
}
