/*
 * Starts PortalServer and logs in through SSO: the server address goes into the login dialog's
 * combos, SSO is pressed, and the sign-in form in the embedded browser is filled and sent by
 * script. Once the File menu offers Change SAML User Group, the session's user, groups and current
 * group, and the state of two repository menu items, are recorded in seen. LOGIN_NAME is then
 * cleared so that a later step can tell when the group dialog has logged in again. That dialog is
 * found by a combo listing exactly ops and audit. Choosing the second entry must close it and log
 * in with audit, and all three records are compared in one list.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The login dialog's SSO button against the server (PortalServer): the sign-in page at the server's
 * base URL, sent from the dialog's browser, logs the user in with the groups entered, and File >
 * Change SAML User Group logs in again with another of them.
 */
class SsoLoginTest {
    private static final String CHANGE_GROUP = "Change SAML User Group";
    private final List<String> seen = new ArrayList<>();
    private Shell groupDialog;

    @Test
    void ssoLoginTakesTheSignedInUserAndGroupsAndTheGroupCanBeChanged() throws Throwable {
        String server = PortalServer.start();
        new Workbench()
                .step(() -> {
                    Shell login = LoginTest.loginShell();
                    if (login == null)
                        return false;
                    // Every combo in the login shell gets the address, because the combos are not
                    // told apart here.
                    for (Control c : login.getChildren())
                        if (c instanceof Combo)
                            ((Combo) c).setText(server);
                    return Workbench.press("TIT_BG_CLIENT", "BTN_SSD");
                })
                .step(() -> {
                    Browser browser = null;
                    // Goes through all open shells and keeps the first browser whose address
                    // contains the server's base URL.
                    for (Shell shell : Display.getCurrent().getShells())
                        browser = browser != null ? browser : Workbench.browser(shell, server);
                    // Until the sign-in page has loaded a form that mentions groups, the step
                    // answers false and waits.
                    if (browser == null || !browser.getText().contains("groups"))
                        return false;
                    // The script fills the user and groups fields and clicks submit; 'ops,audit'
                    // must come back in the session as the array [ops, audit], with ops, the
                    // first, as the current group.
                    return browser.execute("var f = document.forms[0]; f.user.value = 'admin'; f.groups.value = 'ops,audit';"
                            + " f.querySelector('[type=submit]').click();");
                })
                .step(() -> changeGroupItem() != null)
                .step(() -> {
                    seen.add("user " + Session.getAttribute("LOGIN_NAME") + ", groups " + Arrays.toString((String[]) Session.getAttribute("usrSamlGroups"))
                            + ", group " + Session.getLastLoginUserGroup());
                    seen.add("trading partners " + MenubarManager.itmTradingPartnerKeys.isEnabled() + ", data depots " + MenubarManager.itmDataDepots.isEnabled());
                    // With LOGIN_NAME cleared, the later step can wait for the re-login to set it
                    // again.
                    Session.setAttribute("LOGIN_NAME", null);
                    MenuItem item = changeGroupItem();
                    // The menu item runs later through asyncExec, so the group dialog's own event
                    // loop runs outside this step instead of blocking it until the dialog closes.
                    Display.getCurrent().asyncExec(() -> item.notifyListeners(SWT.Selection, new Event()));
                })
                .step(() -> {
                    for (Shell shell : Display.getCurrent().getShells())
                        for (Control c : shell.getChildren())
                            if (c instanceof Combo && Arrays.asList(((Combo) c).getItems()).equals(List.of("ops", "audit"))) {
                                groupDialog = shell;
                                ((Combo) c).select(1);
                                // Index 1 is audit; the Selection event goes out through
                                // asyncExec, for the same reason as the menu item above.
                                Display.getCurrent().asyncExec(() -> c.notifyListeners(SWT.Selection, new Event()));
                                return true;
                            }
                    return false;
                })
                .step(() -> groupDialog.isDisposed() && Session.getAttribute("LOGIN_NAME") != null)
                .step(() -> seen.add("again " + Session.getAttribute("LOGIN_NAME") + ", group " + Session.getLastLoginUserGroup()))
                .run();
        // The first login takes group ops, the first of the groups entered; after the change the
        // group is audit.
        assertEquals(List.of("user admin, groups [ops, audit], group ops", "trading partners true, data depots true", "again admin, group audit"), seen);
    }

    private static MenuItem changeGroupItem() {
        return Workbench.menuItem(((Shell) Session.getAttribute("SHELL")).getMenuBar(), CHANGE_GROUP);
    }
}
