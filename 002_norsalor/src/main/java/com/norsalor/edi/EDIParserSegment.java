package com.norsalor.edi;

/**
 * This is EDI Parser top level segment. It can be parsed
 * from this EDI Parser Segment.
 */
public class EDIParserSegment {
    // no extra field
}
