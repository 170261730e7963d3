/*
 * Opens Repository > Data Connections through helpers shared from RepositoryDialogTest, adds a
 * connection, picks FTP in the type list, names it and presses Done. The save message box is
 * closed with a posted Enter, the dialog is opened again, and every entry of both trees is
 * recorded as tree index, name and adapter type. The expected map holds only the new entry, in the
 * first tree.
 */
package com.norsalor.bridgegate.gui;

import static com.norsalor.bridgegate.gui.RepositoryDialogTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * Repository > Data Connections after a login to the server (PortalServer): a new source connection,
 * named and typed, comes back from the server as a source connection of that type.
 */
class DataConnectionDialogTest {
    /**
     * Keys are "tree name", and TreeMap sorts them so the asserted string does not depend on tree
     * order.
     */
    private final Map<String, String> values = new TreeMap<>();

    @Test
    void aDataConnectionSavedToTheServerIsReadBackWithItsDirectionAndType() throws Throwable {
        loggedIn()
                .step(() -> later(MenubarManager.itmDataConnections))
                .step(() -> later(button("BTN_NEW_DATA_CONN")))
                .step(() -> {
                    Shell dialog = button("BTN_DONE").getShell();
                    Tree in = find(dialog, Tree.class, 0);
                    // Waits until the first tree shows the newly added connection.
                    if (in.getItemCount() == 0)
                        return false;
                    Combo type = find(in.getParent(), Combo.class, 0);
                    // The failure message lists the offered types, so a missing FTP shows what the
                    // list held instead.
                    assertEquals(true, type.indexOf("FTP") >= 0, String.join(",", type.getItems()));
                    type.select(type.indexOf("FTP"));
                    type.notifyListeners(SWT.Selection, new Event());
                    Text name = find(in.getParent(), Text.class, 0);
                    name.setText("orders_ftp");
                    name.notifyListeners(SWT.FocusOut, new Event());
                    // Done is pressed only after the type and name have been set and their events
                    // sent.
                    return later(button("BTN_DONE"));
                })
                .step(() -> button("BTN_DONE") == null ? later(MenubarManager.itmDataConnections) : pressEnter())
                .step(() -> {
                    Button done = button("BTN_DONE");
                    if (done == null)
                        return false;
                    // Reads both trees, taking each entry's ADAPTER_TYPE from its DataConnection
                    // properties.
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
        // KeyDown then KeyUp go through Display.post, which places them in the system event queue
        // where a native box receives them; the method always returns false.
        for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
            Event key = new Event();
            key.type = type;
            key.character = SWT.CR;
            key.keyCode = SWT.CR;
            Display.getCurrent().post(key);
        }
        return false;
    }
}
