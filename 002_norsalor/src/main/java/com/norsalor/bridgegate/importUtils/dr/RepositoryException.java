package com.norsalor.bridgegate.importUtils.dr;

/**
 * A standards repository could not be read or has no such entry.
 */
public class RepositoryException extends RuntimeException {
	/**
	 * Unchecked, so the throws clauses that name it are not enforced by the compiler.
	 */
	private static final long serialVersionUID = 1L;

	public RepositoryException(String message) {
		super(message);
	}

	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
