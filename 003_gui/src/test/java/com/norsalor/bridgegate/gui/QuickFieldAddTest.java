/*
 * Drives the running Workbench through a chain of steps, then checks a date pattern against what
 * was stored. The chain opens the inbound template designer for account acct, selects template
 * people_in and its field name, and opens the Quick Field Add dialog. It then sets a row's type to
 * DATE with pattern yyyyMMdd and presses Add. After the dialog has closed, it reads the pattern of
 * the field selected in the body tree. The steps write the shown and stored patterns into two
 * fields, so the comparison can run once the Workbench has shut down. The finally block removes a
 * preference entry whether the run passes or fails.
 */
package com.norsalor.bridgegate.gui;

import static com.norsalor.bridgegate.gui.RepositoryDialogTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.comp.ElipseComposite;
import com.norsalor.bridgegate.gui.comp.QuickFieldAddDialog;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

/** Insert > Quick Field Add in the inbound template designer, on the sample template of the account acct. */
class QuickFieldAddTest {
    /**
     * Written by steps on the UI thread and compared only after run returns. If a step fails, run
     * throws before the assertion is reached.
     */
    private String typed, stored;

    @Test
    void aDateFieldAddedWithAPatternKeepsThePattern() throws Throwable {
        // Makes acct the account whose templates the designer lists.
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "acct");
        try {
            // Each step runs on the UI thread once the one before it has answered true. A step
            // answering false is asked again every 200 ms, up to 60 seconds.
            new Workbench()
                    .step(() -> SashManager.showInboundTemplateScreen())
                    .step(() -> Workbench.select(Workbench.inbound().workflowNavigatorTree, "people_in"))
                    .step(() -> Workbench.select(Workbench.inbound().bodyTree, "name"))
                    .step(() -> Display.getCurrent().asyncExec(() -> new QuickFieldAddDialog("inbound_templates", "DELIMITED")))
                    .step(() -> {
                        // Answers false until the dialog's Add button can be found, so the step is
                        // retried until the dialog is open.
                        Button add = button("BTN_ADD");
                        if (add == null)
                            return false;
                        Table table = find(add.getShell(), Table.class, 0);
                        Combo type = find(table, Combo.class, 0); // the field type, chosen as a user does
                        type.select(type.indexOf(LocalizedText.getLocalizedString("DATE")));
                        // Choosing an entry with select fires no listener, so the Selection event
                        // is sent by hand to let the row react to the DATE type.
                        type.notifyListeners(SWT.Selection, new Event());
                        ElipseComposite pattern = find(table, ElipseComposite.class, 0);
                        pattern.setText("yyyyMMdd");
                        // Sent as leaving the cell does, so whatever the box does on losing focus
                        // has happened before typed is read.
                        pattern.notifyListeners(SWT.FocusOut, new Event());
                        typed = pattern.getText();
                        return later(add);
                    })
                    .step(() -> button("BTN_ADD") == null)
                    .step(() -> {
                        // Runs after the previous step has seen the Add button gone, so the dialog
                        // is closed when the field's pattern is read.
                        stored = ((Field) Workbench.inbound().bodyTree.getSelection()[0].getData()).getPattern();
                    })
                    .run("-nologin");
        } finally { // Add stores the dialog's columns, in a form that the next opening of the dialog does not read back
            java.util.prefs.Preferences.userRoot().node("/bridgegate/client/4.0/quick_add").remove("AVAILABLE_COLUMNS_INBOUND");
        }
        assertEquals(typed, stored);
    }
}
