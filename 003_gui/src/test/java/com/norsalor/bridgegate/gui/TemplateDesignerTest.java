/*
 * Copies the sample inbound template into its own account, designer, names that account in the
 * preferences, and runs the Workbench with -nologin. The steps show the inbound screen, select the
 * template and its NAME field, type a description and save everything. After the template is
 * reloaded, the NAME field's description is read on the UI thread into description, and it is
 * checked once run returns.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The inbound template designer on ../accounts: a field's description is edited in the field
 * screen, saved through the Save dialog, and read back when the template is reloaded from disk.
 * Works on a copy of the sample template in an account of its own.
 */
class TemplateDesignerTest {
    private String description;

    @Test
    void anEditedTemplateIsSavedAndReadBackOnReopen() throws Throwable {
        Path dir = Files.createDirectories(Paths.get("../accounts/designer/grp/inbound_templates"));
        // REPLACE_EXISTING restores the sample on every run, so a description saved by an earlier
        // run cannot make the check pass.
        Files.copy(Paths.get("../accounts/acct/grp/inbound_templates/people_in.xml"), dir.resolve("people_in.xml"),
                StandardCopyOption.REPLACE_EXISTING);
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "designer");
        new Workbench()
                .step(() -> SashManager.showInboundTemplateScreen())
                .step(() -> Workbench.select(sash().workflowNavigatorTree, "people_in"))
                .step(() -> Workbench.select(sash().bodyTree, "NAME"))
                .step(() -> {
                    // The box is the visible Text right after the label with the localized
                    // LBL_DESC text; it is null until the field screen shows.
                    Text text = Workbench.textAfter((Shell) Session.getAttribute("SHELL"), LocalizedText.getLocalizedString("LBL_DESC"));
                    if (text == null)
                        return false;
                    text.setText("who");
                    // setText alone sends no focus event; the FocusOut stands for leaving the box,
                    // which is when the edit is taken.
                    text.notifyListeners(SWT.FocusOut, new Event());
                    return true;
                })
                .saveAll()
                .step(() -> InboundController.reloadInboundTemplate(false))
                .step(() -> {
                    // Workbench.item matches NAME either by the item's text or, ignoring case, by
                    // the map name of a Field held as data; the data is then cast to Field.
                    description = ((Field) Workbench.item(sash().bodyTree.getItems(), "NAME").getData()).getDescr();
                })
                .run("-nologin");
        assertEquals("who", description);
    }

    private static InboundSash sash() {
        // Valid only while the inbound template screen is current.
        return (InboundSash) Session.getAttribute("CURRENT_SASH");
    }
}
