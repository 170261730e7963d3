/*
 * Checked exception, so callers must catch or declare it. Each constructor passes its message and
 * cause straight to Exception.
 */
package com.norsalor.bridgegate.exception;

/** A template that cannot be parsed or built. */
public class TemplateParsingException extends Exception {

    private static final long serialVersionUID = 1L;

    public TemplateParsingException() {
        super();
    }

    public TemplateParsingException(String message) {
        super(message);
    }

    public TemplateParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
