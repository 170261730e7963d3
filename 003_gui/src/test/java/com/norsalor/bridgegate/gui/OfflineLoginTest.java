package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.junit.jupiter.api.Test;

/**
 * Off-line mode after a login (which left the last user and password in the preferences): the
 * Workbench works on the local accounts as that user, with no server.
 */
class OfflineLoginTest {
    private String seen;

    @Test
    void offLineModeWorksAsTheLastUserWithoutAServer() throws Throwable {
        // Stored before start, since the off-line login works as the last user kept in the
        // preferences.
        ClientController.setLastLoginUserName("admin");
        ClientController.setLastLoginPassword("secret");
        new Workbench()
                .step(() -> LoginTest.login(LocalizedText.getLocalizedString("OFF_LINE_MODE"), "admin", "secret"))
                .step(() -> ClientController.isOffLineMode())
                .step(() -> {
                    seen = Session.getAttribute("LOGIN_NAME") + ", server " + Session.getAttribute("LOGGED_IN_SERVER");
                })
                .run();
        // Concatenating null gives "null": off-line, LOGGED_IN_SERVER stays unset.
        assertEquals("admin, server null", seen);
    }
}
