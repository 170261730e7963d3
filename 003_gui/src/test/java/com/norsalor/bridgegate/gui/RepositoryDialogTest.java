package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * The Repository dialogs after a login to the server (PortalServer): what one saves to the server
 * the dialog opened again reads back from it.
 */
class RepositoryDialogTest {
    private final List<String> depots = new ArrayList<>();
    private final Map<String, String> values = new TreeMap<>();

    /** Trading Partner Data: a new partner and a new key, the partner's value typed into the values tab. */
    @Test
    void aTradingPartnerAndTheValueOfItsKeyAreReadBackWhenTheDialogOpensAgain() throws Throwable {
        String server = PortalServer.start();
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "admin");
        new Workbench()
                .step(() -> LoginTest.login(server, "admin", "secret"))
                .step(() -> Session.getAttribute("LOGIN_NAME") != null && !LoginTest.loginRunning())
                .step(() -> later(MenubarManager.itmTradingPartnerKeys))
                .step(() -> later(button("BTN_NEW_PARTNER")))
                .step(() -> fill(button("BTN_OK"), "acme"))
                .step(() -> button("BTN_OK") == null && later(button("BTN_NEW_KEY")))
                .step(() -> fill(button("BTN_OK"), "DUNS"))
                .step(() -> button("BTN_OK") == null && selectPartner("acme"))
                .step(() -> {
                    Table table = find(button("BTN_DONE").getShell(), Table.class, 1);
                    for (TableItem row : table.getItems())
                        if (row.getText(0).equals("DUNS")) {
                            table.setSelection(row);
                            table.notifyListeners(SWT.Selection, new Event());
                            Text editor = find(table, Text.class, 0);
                            editor.setText("123456789");
                            editor.notifyListeners(SWT.FocusOut, new Event());
                            return true;
                        }
                    return false;
                })
                .step(() -> later(button("BTN_DONE")))
                .step(() -> button("BTN_DONE") == null && later(MenubarManager.itmTradingPartnerKeys))
                .step(() -> selectPartner("acme"))
                .step(() -> {
                    for (TableItem row : find(button("BTN_DONE").getShell(), Table.class, 1).getItems())
                        values.put(row.getText(0), row.getText(1));
                    return later(button("BTN_DONE"));
                })
                .run();
        assertEquals("{DUNS=123456789}", values.toString());
    }

    /** Data Connections: a new source connection, named and typed, comes back from the server as a source connection of that type. */
    @Test
    void aDataConnectionSavedToTheServerIsReadBackWithItsDirectionAndType() throws Throwable {
        String server = PortalServer.start();
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "admin");
        new Workbench()
                .step(() -> LoginTest.login(server, "admin", "secret"))
                .step(() -> Session.getAttribute("LOGIN_NAME") != null && !LoginTest.loginRunning())
                .step(() -> later(MenubarManager.itmDataConnections))
                .step(() -> later(button("BTN_NEW_DATA_CONN")))
                .step(() -> {
                    Shell dialog = button("BTN_DONE").getShell();
                    Tree in = find(dialog, Tree.class, 0);
                    if (in.getItemCount() == 0)
                        return false;
                    Combo type = find(in.getParent(), Combo.class, 0);
                    assertEquals(true, type.indexOf("FTP") >= 0, String.join(",", type.getItems()));
                    type.select(type.indexOf("FTP"));
                    type.notifyListeners(SWT.Selection, new Event());
                    Text name = find(in.getParent(), Text.class, 0);
                    name.setText("orders_ftp");
                    name.notifyListeners(SWT.FocusOut, new Event());
                    return later(button("BTN_DONE"));
                })
                .step(() -> button("BTN_DONE") == null ? later(MenubarManager.itmDataConnections) : pressEnter())
                .step(() -> {
                    Button done = button("BTN_DONE");
                    if (done == null)
                        return false;
                    for (int tree = 0; tree < 2; tree++)
                        for (TreeItem item : find(done.getShell(), Tree.class, tree).getItems())
                            values.put(tree + " " + item.getText(), ((DataConnection) item.getData()).getProps().get("ADAPTER_TYPE"));
                    done.getShell().close();
                    return true;
                })
                .run();
        assertEquals("{0 orders_ftp=FTP}", values.toString());
    }

    /** Presses Enter, as a user does on the native message box ("saved") that SWT's window list does not show. */
    private static boolean pressEnter() {
        for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
            Event key = new Event();
            key.type = type;
            key.character = SWT.CR;
            key.keyCode = SWT.CR;
            Display.getCurrent().post(key);
        }
        return false;
    }

    /** Picks the partner in the list of the values tab (the dialog's second list), which loads its values. */
    private static boolean selectPartner(String name) {
        Button done = button("BTN_DONE");
        org.eclipse.swt.widgets.List list = done == null ? null : find(done.getShell(), org.eclipse.swt.widgets.List.class, 1);
        if (list == null || list.indexOf(name) < 0)
            return false;
        list.setSelection(list.indexOf(name));
        list.notifyListeners(SWT.Selection, new Event());
        return true;
    }

    /** The n-th (from 0) control of this type under the parent, depth first. */
    private static <T extends Control> T find(Composite parent, Class<T> type, int n) {
        List<T> found = new ArrayList<>();
        collect(parent, type, found);
        return found.size() > n ? found.get(n) : null;
    }

    private static <T extends Control> void collect(Composite parent, Class<T> type, List<T> found) {
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Composite)
                collect((Composite) c, type, found);
        }
    }

    @Test
    void aDataDepotSavedToTheServerIsListedWhenTheDialogOpensAgain() throws Throwable {
        String server = PortalServer.start();
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "admin");
        new Workbench()
                .step(() -> LoginTest.login(server, "admin", "secret"))
                .step(() -> Session.getAttribute("LOGIN_NAME") != null && !LoginTest.loginRunning())
                .step(() -> later(MenubarManager.itmDataDepots))
                .step(() -> later(button("BTN_NEW_DATA_DEPOT")))
                .step(() -> fill(button("BTN_OK"), "orders"))
                .step(() -> later(button("LBL_ADD_DATA_FIELD")))
                .step(() -> fill(button("Ok"), "ORDER_NO"))
                .step(() -> later(button("SAVE")))
                .step(() -> button("SAVE") == null && later(MenubarManager.itmDataDepots))
                .step(() -> {
                    Button cancel = button("BTN_CANCEL");
                    if (cancel == null)
                        return false;
                    for (TreeItem item : tree(cancel.getShell()).getItems())
                        depots.add(item.getText());
                    cancel.notifyListeners(SWT.Selection, new Event());
                    return true;
                })
                .run();
        assertEquals(true, depots.contains("orders"), depots.toString());
    }

    /** Selects the menu item or button from the event loop, as a click does (its dialog runs a loop of its own). */
    private static boolean later(org.eclipse.swt.widgets.Widget widget) {
        if (widget == null || widget instanceof Button && !((Button) widget).isEnabled())
            return false;
        Display.getCurrent().asyncExec(() -> widget.notifyListeners(SWT.Selection, new Event()));
        return true;
    }

    /** Types the text into the first text box of the button's dialog and presses the button. */
    private static boolean fill(Button button, String text) {
        if (button == null)
            return false;
        for (Control c : button.getShell().getChildren())
            if (c instanceof Text) {
                ((Text) c).setText(text);
                button.notifyListeners(SWT.Selection, new Event());
                return true;
            }
        return false;
    }

    /** The button with this text (or the text of this key) in an open dialog, or null. */
    private static Button button(String key) {
        String text = LocalizedText.getLocalizedString(key);
        for (Shell shell : Display.getCurrent().getShells())
            if (shell.isVisible() && shell != Session.getAttribute("SHELL")) {
                Button b = button(shell, key.equals(text) || text == null ? key : text);
                if (b != null)
                    return b;
            }
        return null;
    }

    private static Button button(Composite parent, String text) {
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
