/*
 * Puts template po into account admin/orders as a copy of the sample, points the client's account
 * root at ../accounts, and clears any lock on po left in the user preferences. It then drives the
 * Transfer screen after loggedIn(). The steps export po with a comment, open its revision history
 * and record each row, delete the local file and import it back, then lock and unlock po on the
 * server. values is a TreeMap, so its toString is ordered by key and the single assertion does not
 * depend on the order of the puts. The finally block resets the account root even when a step
 * fails.
 */
package com.norsalor.bridgegate.gui;

import static com.norsalor.bridgegate.gui.RepositoryDialogTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.comp.TemplateRevisionHistoryDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.transfer.TransferSash;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * View > Transfer after a login to the server (PortalServer): a local template exported with a comment
 * shows on the server, and its revision history lists that revision; deleted here, it is imported back
 * from the server, then locked and unlocked there.
 */
class TemplateTransferTest {
    private final Map<String, String> values = new TreeMap<>();

    @Test
    void aTemplateExportedToTheServerIsListedInItsRevisionHistory() throws Throwable {
        Path template = Paths.get("../accounts/admin/orders/inbound_templates/po.xml");
        Files.createDirectories(template.getParent());
        Files.copy(Paths.get("../accounts/acct/grp/inbound_templates/people_in.xml"), template, StandardCopyOption.REPLACE_EXISTING);
        ClientController.setAccountRootDir(new File("../accounts").getCanonicalPath()); // else the server's, from its bridgegate.xml
        // The lock key is the template's path below the account root, so the lock of an earlier
        // run on admin/orders/inbound_templates/po.xml is removed before the export.
        java.util.prefs.Preferences locks = java.util.prefs.Preferences.userRoot().node("/bridgegate/client/transfer/locks");
        locks.remove("admin/orders/inbound_templates/po.xml"); // the server keeps its locks in the user's preferences
        // flush writes the removal to the preferences store before the server reads it.
        locks.flush();
        try {
            loggedIn()
                    .step(() -> later(MenubarManager.itmTransfer))
                    .step(() -> select(sash -> sash.clientTree) && later(button((Shell) Session.getAttribute("SHELL"), LocalizedText.getLocalizedString("BTN_EXPORT"))))
                    .step(() -> fill(button("BTN_COMMIT"), "first export"))
                    .step(() -> {
                        if (!select(sash -> sash.serverTree))
                            return false;
                        // Opened through asyncExec so that the dialog's own event loop runs
                        // outside this step.
                        Display.getCurrent().asyncExec(TemplateRevisionHistoryDialog::new); // its item in the server tree's menu
                        return true;
                    })
                    .step(() -> {
                        Button close = button("BTN_CLOSE");
                        if (close == null)
                            return false;
                        // The history's first table: column 0 is keyed to columns 1 and 3, which
                        // the assertion expects as revision 1 to "admin first export".
                        for (TableItem row : find(close.getShell(), Table.class, 0).getItems())
                            values.put(row.getText(0), row.getText(1) + " " + row.getText(3));
                        // The dialog is closed before the next step uses the server tree again.
                        close.getShell().close();
                        return true;
                    })
                    .step(() -> { // the template back from the server (one template asks no confirmation)
                        try {
                            // A step is a BooleanSupplier and cannot throw IOException, so the
                            // failure is rethrown unchecked and Workbench records it.
                            Files.delete(template);
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                        // With the local file gone, Import on the selected server po must write it
                        // back.
                        return select(sash -> sash.serverTree) && later(button((Shell) Session.getAttribute("SHELL"), LocalizedText.getLocalizedString("BTN_IMPORT")));
                    })
                    .step(() -> template.toFile().length() == new File("../accounts/acct/grp/inbound_templates/people_in.xml").length()
                            && select(sash -> sash.serverTree)
                            && Workbench.menu(((TransferSash) Session.getAttribute("CURRENT_SASH")).serverTree, "MNU_LOCK_SEL_ITEM"))
                    .step(() -> { // locked: the server tree names the user beside the template; then unlocked
                        Tree tree = ((TransferSash) Session.getAttribute("CURRENT_SASH")).serverTree;
                        // A locked template shows as "po  [admin]", with two spaces, and the
                        // search compares the exact text.
                        TreeItem po = item(tree.getItems(), "po  [admin]");
                        if (po == null)
                            return false;
                        values.put("locked", po.getText(0));
                        tree.setSelection(po);
                        // Unlocks through the server tree's pop-up menu, with the item that shows
                        // the lock selected.
                        return Workbench.menu(tree, "MNU_UNLOCK_SEL_ITEM");
                    })
                    .step(() -> select(sash -> sash.serverTree))
                    .run();
        } finally {
            // The empty string resets the root that was set at the start.
            ClientController.setAccountRootDir("");
        }
        // Keys sort as 1 before locked, which gives this string.
        assertEquals("{1=admin first export, locked=po  [admin]}", values.toString());
    }

    /** Selects the template po in a tree of the transfer screen, once it shows there. */
    private static boolean select(Function<TransferSash, Tree> tree) {
        // Until the transfer screen is current, po is null and the caller asks again.
        Object sash = Session.getAttribute("CURRENT_SASH");
        TreeItem po = sash instanceof TransferSash ? item(tree.apply((TransferSash) sash).getItems(), "po") : null;
        if (po != null)
            po.getParent().setSelection(po);
        return po != null;
    }

    /**
     * Searches depth-first for an exact text match only, unlike Workbench.item, which also matches
     * field map names; null when nothing matches.
     */
    private static TreeItem item(TreeItem[] items, String text) {
        for (TreeItem item : items) {
            TreeItem found = item.getText().equals(text) ? item : item(item.getItems(), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
