/*
 * After loggedIn(), opens Trading Partner Data, adds partner acme and key DUNS, and types
 * 123456789 into the DUNS row of acme's values table. Done then closes the dialog, and it is
 * opened again. After acme is selected once more, every row of its values table goes into values,
 * and the TreeMap prints them in key order for the assertion. A missing OK button is taken as the
 * sign that the previous naming dialog has closed.
 */
package com.norsalor.bridgegate.gui;

import static com.norsalor.bridgegate.gui.RepositoryDialogTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * Repository > Trading Partner Data after a login to the server (PortalServer): a new partner and a
 * new key, the partner's value typed into the values tab, read back when the dialog opens again.
 */
class TradingPartnerDialogTest {
    private final Map<String, String> values = new TreeMap<>();

    @Test
    void aTradingPartnerAndTheValueOfItsKeyAreReadBackWhenTheDialogOpensAgain() throws Throwable {
        loggedIn()
                .step(() -> later(MenubarManager.itmTradingPartnerKeys))
                .step(() -> later(button("BTN_NEW_PARTNER")))
                .step(() -> fill(button("BTN_OK"), "acme"))
                .step(() -> button("BTN_OK") == null && later(button("BTN_NEW_KEY")))
                .step(() -> fill(button("BTN_OK"), "DUNS"))
                .step(() -> button("BTN_OK") == null && selectPartner("acme"))
                .step(() -> {
                    // The dialog's second table, found through the shell of its Done button, holds
                    // the selected partner's key values.
                    Table table = find(button("BTN_DONE").getShell(), Table.class, 1);
                    for (TableItem row : table.getItems())
                        if (row.getText(0).equals("DUNS")) {
                            // Selecting the row and sending Selection opens the table's cell
                            // editor, found as the first Text under the table.
                            table.setSelection(row);
                            table.notifyListeners(SWT.Selection, new Event());
                            Text editor = find(table, Text.class, 0);
                            editor.setText("123456789");
                            // FocusOut takes the typed value, as leaving the editor would.
                            editor.notifyListeners(SWT.FocusOut, new Event());
                            return true;
                        }
                    // Until the DUNS row shows for acme, the step answers false and is asked
                    // again.
                    return false;
                })
                .step(() -> later(button("BTN_DONE")))
                .step(() -> button("BTN_DONE") == null && later(MenubarManager.itmTradingPartnerKeys))
                .step(() -> selectPartner("acme"))
                .step(() -> {
                    // Reads the DUNS row and any other row of acme's values as written in the
                    // reopened dialog.
                    for (TableItem row : find(button("BTN_DONE").getShell(), Table.class, 1).getItems())
                        values.put(row.getText(0), row.getText(1));
                    return later(button("BTN_DONE"));
                })
                .run();
        // Only DUNS with the typed value is expected, so a stray key or a lost value fails.
        assertEquals("{DUNS=123456789}", values.toString());
    }

    /** Picks the partner in the list of the values tab (the dialog's second list), which loads its values. */
    private static boolean selectPartner(String name) {
        Button done = button("BTN_DONE");
        // The dialog's second list, which belongs to the values tab.
        org.eclipse.swt.widgets.List list = done == null ? null : find(done.getShell(), org.eclipse.swt.widgets.List.class, 1);
        // While the dialog or the partner is not there yet, the step answers false and is asked
        // again.
        if (list == null || list.indexOf(name) < 0)
            return false;
        list.setSelection(list.indexOf(name));
        // Setting the selection sends no event, so Selection is sent to make the list load the
        // partner's values.
        list.notifyListeners(SWT.Selection, new Event());
        return true;
    }
}
