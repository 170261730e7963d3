/*
 * Writes an outbound DATABASE template with one loop, rows, and opens the designer on that loop.
 * In the loop's panel it picks GLOBAL_SEGMENT_COUNT, then SELECT, each in the combo that lists it,
 * and then INSERT in the combo of the loop record view form. The last step keeps the selected Loop
 * in the loop field so the assertion can read the statement it stored after the workbench has
 * ended.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.widgets.LocalizedCombo;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** A loop of an outbound DATABASE template, in the outbound template designer. */
class DatabaseLoopTest {
    /**
     * Set inside the UI step and read only after run returns.
     */
    private Loop loop;

    @Test
    void theStatementChosenInTheShownPanelIsStoredAfterTheLoopRecordWasChangedAndChangedBack() throws Throwable {
        Path template = Files.createDirectories(Paths.get("../accounts/dbloops/grp/outbound_templates")).resolve("rows_out.xml");
        Files.writeString(template, "<TEMPLATE><TEMPLATE_HEADER><INFO FILETYPE=\"DATABASE\"/></TEMPLATE_HEADER><BODY DESCRIPTION=\"body\">"
                + "<LOOP DESCRIPTION=\"rows\" PARENT=\"NONE\"><DATA MAPNAME=\"id\" FIELDTYPE=\"ALPHA\"/></LOOP></BODY></TEMPLATE>");
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "dbloops");
        new Workbench()
                .outboundItem("rows_out", d -> d instanceof Loop && "rows".equals(((Loop) d).getDescription()))
                .step(() -> choose(find(shell(), LocalizedCombo.class, "GLOBAL_SEGMENT_COUNT"), "GLOBAL_SEGMENT_COUNT"))
                .step(() -> choose(find(shell(), LocalizedCombo.class, "SELECT"), "SELECT"))
                .step(() -> {
                    // No item is passed: a view form is matched by its data, not by a combo item.
                    ViewForm loopRecord = find(shell(), ViewForm.class, null);
                    // The search is limited to the view form's content, so it finds the INSERT
                    // combo of the loop record panel.
                    choose(find((Composite) loopRecord.getContent(), Combo.class, "INSERT"), "INSERT");
                    loop = (Loop) Workbench.outbound().bodyTree.getSelection()[0].getData();
                })
                .run("-nologin");
        assertEquals("INSERT", loop.getStatement());
    }

    private static Shell shell() {
        return (Shell) Session.getAttribute("SHELL");
    }

    private static void choose(Combo combo, String item) {
        // indexOf gives -1 for an item not in the list, and SWT ignores select(-1), but the
        // Selection listeners still run.
        combo.select(combo.indexOf(item));
        combo.notifyListeners(SWT.Selection, new Event());
    }

    /** The first control of this class below the parent that lists the item (a combo) or is the loop record panel (a view form). */
    private static <T extends Control> T find(Composite parent, Class<T> type, String item) {
        for (Control c : parent.getChildren()) {
            // A combo matches when it lists the item; any other control matches when its data is
            // LOOPOVERCNSTNT.
            if (type.isInstance(c) && (c instanceof Combo ? ((Combo) c).indexOf(item) >= 0 : "LOOPOVERCNSTNT".equals(c.getData())))
                return type.cast(c);
            // The search is depth-first, so the first match in child order wins, and null is
            // returned when there is none.
            T found = c instanceof Composite ? find((Composite) c, type, item) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
