/*
 * Copies the sample inbound template into account mapping and removes any orders_out outbound
 * template, then drives an off-line Workbench. The wizard creates orders_out under grp, the source
 * combos pick grp and people_in, mapping mode is switched on, and the name field is dragged onto
 * the first item of the target tree. Everything is saved and the template reloaded. The fields of
 * the reloaded body tree are joined as record type and map name, and exactly one, person.name, is
 * expected.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * The outbound template designer: a template made with the New Template Wizard takes the sample
 * inbound template as its source; in Data Mapping mode a field of the source tree dragged onto
 * the layout becomes a field mapped to it, which is saved and read back on reopen.
 */
class OutboundMappingTest {
    /**
     * Collects one "record.map " entry, with a trailing space, for each field of the reloaded body
     * tree.
     */
    private String fields = "";

    @Test
    void aNewTemplateWithAFieldDroppedFromTheSourceTreeIsSavedAndReopened() throws Throwable {
        Path inbound = Paths.get("../accounts/mapping/grp/inbound_templates/people_in.xml");
        Files.createDirectories(inbound.getParent());
        // REPLACE_EXISTING lets a rerun overwrite the copy left by an earlier run.
        Files.copy(Paths.get("../accounts/acct/grp/inbound_templates/people_in.xml"), inbound, StandardCopyOption.REPLACE_EXISTING);
        // Each run thus starts without an orders_out file in this account.
        Files.deleteIfExists(Paths.get("../accounts/mapping/grp/outbound_templates/orders_out.xml"));
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "mapping");
        new Workbench().offLine()
                .step(() -> SashManager.showOutboundTemplateScreen())
                .step(() -> Workbench.select(sash().workflowNavigatorTree, "grp"))
                .step(() -> Workbench.menu(sash().workflowNavigatorTree, "MNU_NEW_TEM_WIZ"))
                .step(() -> Workbench.press("TIT_NEW_OUT_TEM_WIZ", "BTN_NEXT"))
                .step(() -> Workbench.finish("TIT_NEW_OUT_TEM_WIZ", "orders_out"))
                .step(() -> Workbench.text("TIT_NEW_OUT_TEM_WIZ") == null && Workbench.select(sash().workflowNavigatorTree, "orders_out"))
                .step(() -> choose("LBL_TEMP_GROUP", "grp"))
                .step(() -> choose("LBL_TEMP", "people_in"))
                .step(() -> ToolbarManager.mappingButton.notifyListeners(SWT.Selection, new Event()))
                .step(() -> Workbench.select(OutboundController.getCurrentSourceTree(), "name"))
                .step(() -> Workbench.drag(OutboundController.getCurrentSourceTree(), OutboundController.getCurrentTargetTree(),
                        OutboundController.getCurrentTargetTree().getItem(0)))
                .saveAll()
                .step(() -> OutboundController.reloadOutboundTemplate(false))
                .step(() -> {
                    // Walks two levels only: records at the top and their direct items, with each
                    // item's data cast to Field.
                    for (TreeItem record : sash().bodyTree.getItems())
                        for (TreeItem item : record.getItems()) {
                            Field f = (Field) item.getData();
                            fields += f.getRecordType() + "." + f.getMapName() + " ";
                        }
                })
                .run();
        // One field plus the loop's trailing space; for example, record type person and map name
        // name give "person.name ".
        assertEquals("person.name ", fields);
    }

    private static OutboundSash sash() {
        return (OutboundSash) Session.getAttribute("CURRENT_SASH");
    }

    /** Picks the value in the drop-down list placed after the label named by the key. */
    private static boolean choose(String labelKey, String value) {
        // Searches the main shell's whole widget tree for a label holding the key's localized
        // text.
        Combo combo = comboAfter((Shell) Session.getAttribute("SHELL"), LocalizedText.getLocalizedString(labelKey));
        // Returns false while no such combo exists or its items lack the value, so only an offered
        // value is chosen.
        if (combo == null || combo.indexOf(value) < 0)
            return false;
        // Setting the text does not fire Selection, so the event is sent by hand to let the screen
        // react.
        combo.setText(value);
        combo.notifyListeners(SWT.Selection, new Event());
        return true;
    }

    /**
     * Depth first: a Label with exactly this text counts only when its next sibling is a Combo.
     * Otherwise the search descends into each composite in child order and returns the first
     * match, or null.
     */
    private static Combo comboAfter(Composite parent, String label) {
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Label && label.equals(((Label) children[i]).getText())
                    && i + 1 < children.length && children[i + 1] instanceof Combo)
                return (Combo) children[i + 1];
            Combo found = children[i] instanceof Composite ? comboAfter((Composite) children[i], label) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
