package com.norsalor.bridgegate.exception;

/** A standard version (such as an EDI release) that is not supported. */
public class UnSupportedVersionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so it passes through methods that do not declare it. It is separate from
     * UnsupportedException.
     */
    public UnSupportedVersionException() {
        super();
    }

    public UnSupportedVersionException(String message) {
        super(message);
    }

    public UnSupportedVersionException(String message, Throwable cause) {
        super(message, cause);
    }
}
