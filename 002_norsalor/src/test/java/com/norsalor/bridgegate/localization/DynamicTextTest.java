package com.norsalor.bridgegate.localization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ResourceBundle;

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

    @Test
    void bundleTextsCarryThePlaceholdersTheirCallersFill() {
        ResourceBundle text = ResourceBundle.getBundle("com.norsalor.bridgegate.localization.CoreText");
        // The license check fills the current count, then the licensed maximum.
        DynamicText dt = new DynamicText(text.getString("TEMP_WF_EXCEED_MAX_LICENSE"));
        dt.setNextPlaceHolder("12");
        dt.setNextPlaceHolder("10");
        assertEquals(text.getString("TEMP_WF_EXCEED_MAX_LICENSE").replace("{0}", "12").replace("{1}", "10"), dt.getText());
        // RelationUtil drops status messages that read exactly this text.
        assertEquals("There are no status messages to report.", text.getString("MSG_NO_STATUS_MESSAGES"));
    }
}
