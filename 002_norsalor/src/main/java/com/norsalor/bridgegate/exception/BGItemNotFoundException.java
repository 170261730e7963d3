package com.norsalor.bridgegate.exception;

/** An item that was looked for is not there. */
public class BGItemNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked exception, so callers must catch it or declare it.
     */
    public BGItemNotFoundException() {
        super();
    }

    public BGItemNotFoundException(String message) {
        super(message);
    }

    public BGItemNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
