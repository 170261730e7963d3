/*
 * Checked exception that holds an unexpected segment and its delimiter, and builds its message
 * from both.
 */
package com.norsalor.edi;

/**
 * This is EDI parser unexpected segment exception class.
 */
public class UnExpectedSegmentException extends Exception {
    private final EDISegment segment;
    private final EDIDelimiter delimiter;

    public UnExpectedSegmentException(EDISegment segment, EDIDelimiter delimiter) {
        super("Unexpected segment");
        this.segment = segment;
        this.delimiter = delimiter;
    }

    @Override
    public String getMessage() {
        // This message replaces the fixed text passed to super and joins the string forms of the
        // segment and delimiter.
        return "Unexpected segment: " + segment + delimiter;
    }
}
