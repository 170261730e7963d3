/*
 * Works through the Data Depots dialog three times. The first pass stores depots orders with
 * ORDER_NO and returns with RMA_NO. The second adds depot items with SKU, adds SKU to orders,
 * undoes all changes on returns and saves once. The third selects each depot in turn and collects
 * the field names from its table. The expectation shows that undoing one depot leaves the other
 * depots' changes in the same Save.
 */
package com.norsalor.bridgegate.gui;

import static com.norsalor.bridgegate.gui.RepositoryDialogTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.MenubarManager;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * Repository > Data Depots after a login to the server (PortalServer): with two depots stored, a new
 * depot, a field added to one stored depot and an undo on the other go out with one Save.
 */
class DataDepotDialogTest {
    /**
     * Depot name to field names; the sorted map and sets keep the asserted string stable.
     */
    private final Map<String, TreeSet<String>> depots = new TreeMap<>();

    @Test
    void aNewDepotAndANewFieldAreSavedWhenAnotherDepotIsUndone() throws Throwable {
        loggedIn()
                .step(() -> later(MenubarManager.itmDataDepots))
                .step(() -> later(button("BTN_NEW_DATA_DEPOT")))
                .step(() -> fill(button("BTN_OK"), "orders"))
                .step(() -> later(button("LBL_ADD_DATA_FIELD")))
                .step(() -> fill(button("Ok"), "ORDER_NO"))
                .step(() -> later(button("BTN_NEW_DATA_DEPOT")))
                .step(() -> fill(button("BTN_OK"), "returns"))
                .step(() -> later(button("LBL_ADD_DATA_FIELD")))
                .step(() -> fill(button("Ok"), "RMA_NO"))
                .step(() -> later(button("SAVE")))
                .step(() -> button("SAVE") == null && later(MenubarManager.itmDataDepots))
                .step(() -> later(button("BTN_NEW_DATA_DEPOT")))
                .step(() -> fill(button("BTN_OK"), "items"))
                .step(() -> later(button("LBL_ADD_DATA_FIELD")))
                .step(() -> fill(button("Ok"), "SKU"))
                .step(() -> select("orders") && later(button("LBL_ADD_DATA_FIELD")))
                .step(() -> fill(button("Ok"), "SKU"))
                .step(() -> select("returns") && later(button("BTN_UNDO_ALL_CHANGES")))
                .step(() -> later(button("SAVE")))
                .step(() -> button("SAVE") == null && later(MenubarManager.itmDataDepots))
                .step(() -> {
                    Button cancel = button("BTN_CANCEL");
                    if (cancel == null)
                        return false;
                    // Each depot is selected in turn and the second column of the field table is
                    // read as its field names.
                    for (String name : new String[] { "items", "orders", "returns" })
                        if (select(name)) {
                            depots.put(name, new TreeSet<>());
                            for (TableItem row : find(cancel.getShell(), Table.class, 0).getItems())
                                depots.get(name).add(row.getText(1));
                        }
                    // Cancel closes the last opening without saving anything more.
                    cancel.notifyListeners(SWT.Selection, new Event());
                    return true;
                })
                .run();
        assertEquals("{items=[SKU], orders=[ORDER_NO, SKU], returns=[RMA_NO]}", depots.toString());
    }

    /** Selects the depot in the dialog's tree, as a click does. */
    private static boolean select(String name) {
        // The dialog is located through its SAVE button; without it there is no dialog to select
        // in.
        Button save = button("SAVE");
        if (save == null)
            return false;
        Tree tree = find(save.getShell(), Tree.class, 0);
        for (TreeItem item : tree.getItems())
            if (item.getText().equals(name)) {
                tree.setSelection(item);
                // setSelection sends no Selection event, so one is sent to make the dialog load
                // the depot's fields.
                tree.notifyListeners(SWT.Selection, new Event());
                return true;
            }
        return false;
    }
}
