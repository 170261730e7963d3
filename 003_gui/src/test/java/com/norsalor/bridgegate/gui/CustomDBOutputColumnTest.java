/*
 * Writes an outbound CSV template whose QUERY custom field has two OUT arguments, id and name. It
 * opens the designer on that field, types name, the other output's column name, into the selected
 * output's column name box, and fires FocusOut. It then records in shown whether an error box
 * appeared and the first output's field name. The expected list, error box then id, means the
 * rename was refused with a message and the first output kept its column name.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** The outputs of a custom DB (QUERY) field of an outbound template, in the outbound template designer. */
class CustomDBOutputColumnTest {
    /**
     * Entries are kept in the order they happen, so the assertion also checks that the error box
     * came before the field name was read.
     */
    private final List<String> shown = new ArrayList<>();

    @Test
    void anOutputRenamedToTheColumnNameOfAnotherOutputKeepsItsColumnName() throws Throwable {
        // The path is relative to the working directory, and its account folder lookups matches
        // the account name set below.
        Path template = Files.createDirectories(Paths.get("../accounts/lookups/grp/outbound_templates")).resolve("codes_out.xml");
        Files.writeString(template, "<TEMPLATE><TEMPLATE_HEADER><INFO FILETYPE=\"CSV\"/></TEMPLATE_HEADER><BODY DESCRIPTION=\"body\">"
                + "<LOOP DESCRIPTION=\"rows\" PARENT=\"NONE\"><CUSTOM_FIELD TYPE=\"QUERY\" NAME=\"lookup\">"
                + "<ARG ARGTYPE=\"OUT\" FIELD_NAME=\"id\" MAPNAME=\"id\"/><ARG ARGTYPE=\"OUT\" FIELD_NAME=\"name\" MAPNAME=\"name\"/>"
                + "</CUSTOM_FIELD></LOOP></BODY></TEMPLATE>");
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "lookups");
        new Workbench()
                .outboundItem("codes_out", d -> d instanceof CustomDBField)
                .step(() -> {
                    Text column = columnName((Shell) Session.getAttribute("SHELL"));
                    // The column name box is null until the designer shows the field's panel, and
                    // the step then returns false.
                    if (column == null)
                        return false;
                    column.setText("name");
                    // the error box is a native GTK dialog: note it and close it
                    Display.getCurrent().timerExec(500, () -> {
                        if (Workbench.closeMessageBoxes())
                            shown.add("error box");
                    });
                    column.notifyListeners(SWT.FocusOut, new Event());
                    // The selected tree item's data is the custom DB field being edited.
                    CustomDBField lookup = (CustomDBField) Workbench.outbound().bodyTree.getSelection()[0].getData();
                    // Output 0 is the one declared first, id.
                    shown.add(((Field) lookup.getOutboundFieldList().get(0)).getFieldName());
                    return true;
                })
                .run("-nologin");
        assertEquals(List.of("error box", "id"), shown);
    }

    /** The selected output's column name box: the text box just before the label of its field name. */
    private static Text columnName(Composite parent) {
        // Searches depth-first, in child order, and returns the first Text whose next sibling is
        // the field name label, or null if there is none.
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            // i > 0 keeps children[i - 1] inside the array.
            if (i > 0 && children[i] instanceof Label && children[i - 1] instanceof Text
                    && LocalizedText.getLocalizedString("LBL_FLD_NM_TO_USE").equals(((Label) children[i]).getText()))
                return (Text) children[i - 1];
            Text found = children[i] instanceof Composite ? columnName((Composite) children[i]) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
