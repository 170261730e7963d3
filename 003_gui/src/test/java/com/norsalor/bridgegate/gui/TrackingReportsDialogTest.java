/*
 * After loggedIn(), opens Tracking Reports, creates the reports orders and returns, selects both,
 * copies them and pastes them under the name copy. It saves, opens the dialog again and collects
 * every report whose name starts with copy. Sorting before the assertion removes any dependence on
 * tree order. The expected [copy, copy1] shows that the second pasted report got a name of its
 * own.
 */
package com.norsalor.bridgegate.gui;

import static com.norsalor.bridgegate.gui.RepositoryDialogTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * Repository > Tracking Reports after a login to the server (PortalServer): two new reports copied
 * and pasted under one name come back from the server as two copies with names of their own.
 */
class TrackingReportsDialogTest {
    private final List<String> copies = new ArrayList<>();

    @Test
    void reportsPastedTogetherAreSavedUnderNamesOfTheirOwn() throws Throwable {
        loggedIn()
                .step(() -> later(MenubarManager.itmTrackingReports))
                .step(() -> later(button("BTN_NEW_TRACKING_REPORT")))
                .step(() -> fill(button("BTN_OK"), "orders"))
                .step(() -> later(button("BTN_NEW_TRACKING_REPORT")))
                .step(() -> fill(button("BTN_OK"), "returns"))
                .step(() -> {
                    // The dialog is found through the shell of its SAVE button, and its first tree
                    // holds the reports.
                    Tree tree = find(button("SAVE").getShell(), Tree.class, 0);
                    List<TreeItem> reports = new ArrayList<>();
                    // Only top-level items are looked at, and both new reports are selected
                    // together, as a multi-selection does.
                    for (TreeItem item : tree.getItems())
                        if (item.getText().equals("orders") || item.getText().equals("returns"))
                            reports.add(item);
                    tree.setSelection(reports.toArray(new TreeItem[0]));
                    // Copy runs at once; Paste goes through later because it opens the naming
                    // dialog.
                    menuItem(tree, "MNU_COPY").notifyListeners(SWT.Selection, new Event());
                    return later(menuItem(tree, "MNU_PASTE"));
                })
                .step(() -> fill(button("BTN_OK"), "copy"))
                .step(() -> later(button("SAVE")))
                .step(() -> button("SAVE") == null && later(MenubarManager.itmTrackingReports))
                .step(() -> {
                    Button cancel = button("BTN_CANCEL");
                    if (cancel == null)
                        return false;
                    // Collects every top-level report whose name starts with copy, whatever suffix
                    // it got.
                    for (TreeItem item : find(cancel.getShell(), Tree.class, 0).getItems())
                        if (item.getText().startsWith("copy"))
                            copies.add(item.getText());
                    // Cancel closes the reopened dialog without saving anything more.
                    cancel.notifyListeners(SWT.Selection, new Event());
                    return true;
                })
                .run();
        // sort(null) uses natural String order, so copy comes before copy1.
        copies.sort(null);
        assertEquals("[copy, copy1]", copies.toString());
    }

    /** The item with the text of this key in the tree's popup menu. */
    private static MenuItem menuItem(Tree tree, String key) {
        // Looks only at the pop-up menu's top-level items, not its sub-menus as Workbench.menuItem
        // does; a missing item gives null, and the copy step then throws.
        for (MenuItem item : tree.getMenu().getItems())
            if (LocalizedText.getLocalizedString(key).equals(item.getText()))
                return item;
        return null;
    }
}
