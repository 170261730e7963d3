/*
 * Checks that GeneralUtil.getSubstring cuts by encoded bytes without splitting a character, and
 * that it throws MalformedInputException on a lone surrogate.
 */
package com.norsalor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.MalformedInputException;

import org.junit.jupiter.api.Test;

class GeneralUtilTest {

    @Test
    void substringsAreCutInBytesWithoutSplittingACharacter() throws Exception {
        // Start 0 and 3 bytes reach only two of the euro sign's three bytes, so only 'a' comes
        // back; start 1 and 4 bytes cover the euro sign and 'b'.
        assertEquals("a", GeneralUtil.getSubstring("a\u20acb", 0, 3, "UTF-8"));
        assertEquals("\u20acb", GeneralUtil.getSubstring("a\u20acb", 1, 4, "UTF-8"));
    }

    @Test
    void aLoneSurrogateIsMalformedInput() {
        assertThrows(MalformedInputException.class, () -> GeneralUtil.getSubstring("a\ud800b", 0, 3, "UTF-8"));
    }
}
