/*
 * Checks TextUtil's integer tests and its split. It also checks DateUtil.formatTimeString on a
 * span of several units and on one under a second.
 */
package com.norsalor.bridgegate.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TextUtilTest {

    @Test
    void integralNumbersAreDigitsWithAnOptionalSign() {
        assertTrue(TextUtil.isIntegralNumeric("-42"));
        assertTrue(TextUtil.isIntegralNumeric("+7"));
        // A lone sign with no digits fails, as do a decimal point and the empty string. A minus
        // sign fails the positive variant.
        assertFalse(TextUtil.isIntegralNumeric("-"));
        assertFalse(TextUtil.isIntegralNumeric("4.2"));
        assertFalse(TextUtil.isIntegralNumeric(""));
        assertFalse(TextUtil.isPositiveIntegralNumeric("-42"));
    }

    @Test
    void splitKeepsEmptyPartsAndTakesTheDelimiterLiterally() {
        // "a..b." gives four parts. The empty part between the two dots and the trailing empty
        // part are kept, and "." is not read as a regex wildcard.
        assertEquals(Arrays.asList("a", "", "b", ""), TextUtil.split("a..b.", "."));
    }

    @Test
    void elapsedTimesAreWrittenInTheUnitsVariableReadsBack() {
        // ((26*60+3)*60+4) seconds, in milliseconds, is 1 day, 2 hours, 3 minutes and 4 seconds. A
        // span under a second is printed in ms.
        assertEquals("1 Day, 2 Hrs, 3 Mins, 4 Secs", DateUtil.formatTimeString(((26 * 60 + 3) * 60 + 4) * 1000L));
        assertEquals("250 ms", DateUtil.formatTimeString(250));
    }
}
