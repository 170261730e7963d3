/*
 * Unchecked exception, so callers need not declare it. Each constructor passes its message and
 * cause straight to RuntimeException.
 */
package com.norsalor.bridgegate.exception;

/** An operation that this implementation does not support. */
public class UnsupportedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnsupportedException() {
        super();
    }

    public UnsupportedException(String message) {
        super(message);
    }

    public UnsupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
