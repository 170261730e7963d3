/*
 * Checks that each value set fills the next index ({0}, then {1}), that a filled value's own {0}
 * stays literal, and that {2}, never set, remains.
 */
package com.norsalor.bridgegate.localization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DynamicTextTest {

    @Test
    void placeholdersAreFilledInOrderAndUnfilledOnesStay() {
        DynamicText dt = new DynamicText("{1} of {0}, then {2}");
        dt.setNextPlaceHolder("12");
        dt.setNextPlaceHolder("a {0} value");
        assertEquals("a {0} value of 12, then {2}", dt.getText());
        assertEquals("5 > 3", new DynamicText("{0} > {1}", "5", "3").getText());
    }
}
