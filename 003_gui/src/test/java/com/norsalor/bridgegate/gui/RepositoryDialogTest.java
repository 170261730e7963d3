package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * Repository > Data Depots after a login to the server (PortalServer): a new depot with one field
 * is saved to the server, and the dialog opened again lists it from the server. The helpers drive
 * the other repository dialogs' tests too (one Workbench a JVM, so one test a class).
 */
class RepositoryDialogTest {
    /**
     * Names listed by the reopened dialog, checked after run.
     */
    private final List<String> depots = new ArrayList<>();

    /** The n-th (from 0) control of this type under the parent, depth first. */
    static <T extends Control> T find(Composite parent, Class<T> type, int n) {
        List<T> found = new ArrayList<>();
        collect(parent, type, found);
        // Null when fewer than n + 1 match.
        return found.size() > n ? found.get(n) : null;
    }

    private static <T extends Control> void collect(Composite parent, Class<T> type, List<T> found) {
        for (Control c : parent.getChildren()) {
            // The parent itself is not checked; a matching Composite is searched too.
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Composite)
                collect((Composite) c, type, found);
        }
    }

    @Test
    void aDataDepotSavedToTheServerIsListedWhenTheDialogOpensAgain() throws Throwable {
        loggedIn()
                .step(() -> later(MenubarManager.itmDataDepots))
                .step(() -> later(button("BTN_NEW_DATA_DEPOT")))
                .step(() -> fill(button("BTN_OK"), "orders"))
                .step(() -> later(button("LBL_ADD_DATA_FIELD")))
                .step(() -> fill(button("Ok"), "ORDER_NO"))
                .step(() -> later(button("SAVE")))
                .step(() -> button("SAVE") == null && later(MenubarManager.itmDataDepots))
                .step(() -> {
                    // Null until the reopened dialog shows.
                    Button cancel = button("BTN_CANCEL");
                    if (cancel == null)
                        return false;
                    for (TreeItem item : tree(cancel.getShell()).getItems())
                        depots.add(item.getText());
                    cancel.notifyListeners(SWT.Selection, new Event());
                    return true;
                })
                .run();
        // The message lists the depots that were found.
        assertEquals(true, depots.contains("orders"), depots.toString());
    }

    /** The Workbench, logged in to a server of its own as admin, on the account admin. */
    static Workbench loggedIn() throws Exception {
        String server = PortalServer.start();
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "admin");
        return new Workbench()
                .step(() -> LoginTest.login(server, "admin", "secret"))
                .step(() -> Session.getAttribute("LOGIN_NAME") != null && !LoginTest.loginRunning());
    }

    /** Selects the menu item or button from the event loop, as a click does (its dialog runs a loop of its own). */
    static boolean later(org.eclipse.swt.widgets.Widget widget) {
        // A disabled Button gives false; menu items are sent without an enabled check.
        if (widget == null || widget instanceof Button && !((Button) widget).isEnabled())
            return false;
        // Run from the next pass of the event loop, so the dialog's loop does not block the
        // calling step.
        Display.getCurrent().asyncExec(() -> widget.notifyListeners(SWT.Selection, new Event()));
        return true;
    }

    /** Types the text into the first text box of the button's dialog and presses the button. */
    static boolean fill(Button button, String text) {
        if (button == null)
            return false;
        // Only the shell's direct children are searched, and only the first Text is filled.
        for (Control c : button.getShell().getChildren())
            if (c instanceof Text) {
                ((Text) c).setText(text);
                button.notifyListeners(SWT.Selection, new Event());
                return true;
            }
        return false;
    }

    /** The button with this text (or the text of this key) in an open dialog, or null. */
    static Button button(String key) {
        String text = LocalizedText.getLocalizedString(key);
        for (Shell shell : Display.getCurrent().getShells())
            if (shell.isVisible() && shell != Session.getAttribute("SHELL")) {
                // The key itself is the text when the lookup gives null or returns the key
                // unchanged.
                Button b = button(shell, key.equals(text) || text == null ? key : text);
                if (b != null)
                    return b;
            }
        return null;
    }

    static Button button(Composite parent, String text) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Button && text.equals(((Button) c).getText()))
                return (Button) c;
            if (c instanceof Composite) {
                Button b = button((Composite) c, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /**
     * The first Tree found, depth first, or null.
     */
    private static Tree tree(Composite parent) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Tree)
                return (Tree) c;
            if (c instanceof Composite) {
                Tree t = tree((Composite) c);
                if (t != null)
                    return t;
            }
        }
        return null;
    }
}
