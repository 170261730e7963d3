/*
 * Defines a custom log4j logging level and its integer weight as public constants.
 */
package com.norsalor.util.log;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.spi.StandardLevel;

public class BGTraceLevel {

    private final static long serialVersionUID = 1L;

    // Custom level, slightly more verbose than DEBUG
    public final static int BG_TRACE_INT = StandardLevel.DEBUG.intLevel() + 10;

    /**
     * Log4j names this level at 510 (DEBUG's 500 plus 10), between DEBUG and TRACE's 600.
     */
    public final static Level BG_TRACE = Level.forName("BG_TRACE", BG_TRACE_INT);

}
