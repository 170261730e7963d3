/*
 * Starts a portal server process, then fills in and submits the login dialog of a fresh Workbench.
 * It waits until a login name is in the session and no login thread runs. It then records the
 * user, the server accounts, the enabled state of two Repository items and the off-line flag, and
 * compares these strings in one assertion. The static helpers also serve other tests for finding
 * the login shell and logging in.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The login dialog against the server's /portal/gui (PortalServer): the login takes the server's
 * accounts and rights, and the Repository items the rights allow are enabled.
 */
class LoginTest {
    private final List<String> seen = new ArrayList<>();

    @Test
    void loginTakesTheAccountsAndRightsFromTheServer() throws Throwable {
        String server = PortalServer.start();
        new Workbench()
                .step(() -> login(server, "admin", "secret"))
                .step(() -> Session.getAttribute("LOGIN_NAME") != null && !loginRunning())
                .step(() -> {
                    // Both values are turned into text by string concatenation, so the expected
                    // list shows them in that form.
                    seen.add("user " + Session.getAttribute("LOGIN_NAME") + ", server accounts " + Session.getAttribute(Session.SERVER_ACCOUNTS));
                    seen.add("trading partners " + MenubarManager.itmTradingPartnerKeys.isEnabled()
                            + ", data depots " + MenubarManager.itmDataDepots.isEnabled());
                    seen.add("off-line " + ClientController.isOffLineMode());
                })
                .run();
        assertEquals(List.of("user admin, server accounts [admin]", "trading partners true, data depots true", "off-line false"), seen);
    }

    /** The dialog logs in on a thread of this name, which hands its work to the UI thread. */
    static boolean loginRunning() {
        // Checks every live thread by name; this stays true while any thread named LoginDialog
        // exists, so callers can wait for the login's work to end.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("LoginDialog"))
                return true;
        return false;
    }

    static Shell loginShell() {
        // The login dialog is a visible shell with the client title that is not the main shell and
        // has a Combo among its direct children; the method returns null until such a shell shows.
        for (Shell shell : Display.getCurrent().getShells())
            if (shell.isVisible() && shell.getText().equals(LocalizedText.getLocalizedString("TIT_BG_CLIENT"))
                    && shell != Session.getAttribute("SHELL"))
                for (Control c : shell.getChildren())
                    if (c instanceof Combo)
                        return shell;
        return null;
    }

    /** Fills in the login dialog once it shows and presses Login. */
    static boolean login(String server, String user, String password) {
        Shell shell = loginShell();
        if (shell == null)
            return false;
        // Collects the direct Text children in order and puts the server into the combo.
        List<Text> texts = new ArrayList<>();
        for (Control c : shell.getChildren()) {
            if (c instanceof Text)
                texts.add((Text) c);
            else if (c instanceof Combo)
                ((Combo) c).setText(server);
        }
        // The first text is taken as the user and the second as the password; with fewer than two
        // texts this throws IndexOutOfBoundsException.
        texts.get(0).setText(user);
        texts.get(1).setText(password);
        // Presses the direct child button whose text is the localized Login label; the method
        // returns false when no such button exists.
        for (Control c : shell.getChildren())
            if (c instanceof Button && LocalizedText.getLocalizedString("BTN_LOGIN").equals(((Button) c).getText())) {
                c.notifyListeners(SWT.Selection, new Event());
                return true;
            }
        return false;
    }
}
