/*
 * Writes an outbound XML template whose element loop order keeps two error types and opens the
 * designer on that loop. It finds the table of error types, gathers the name of each row whose
 * check box is ticked, and expects exactly the two localized rule names of the saved types, in
 * table order.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/** The filter options of an element loop of an outbound XML template, in the outbound template designer. */
class ElementFilterOptionsTest {
    /**
     * Filled in table row order, so the list equality checks both which rows are ticked and their
     * order.
     */
    private final List<String> ticked = new ArrayList<>();

    @Test
    void theLoopsSavedErrorTypesTickTheirOwnRows() throws Throwable {
        Path template = Files.createDirectories(Paths.get("../accounts/filters/grp/outbound_templates")).resolve("orders.xml");
        // the element loop order keeps the error types DATE_RANGE and PAIRING (each ended by \u001e)
        Files.writeString(template, "<TEMPLATE><TEMPLATE_HEADER><INFO FILETYPE=\"XML\"/><INFO ROOT_ELEMENT=\"orders\"/>"
                + "<INFO XML_BODY_NAME=\"orders\"/></TEMPLATE_HEADER><BODY DESCRIPTION=\"orders\" PARENT=\"NONE\" XML_RECORD=\"TRUE\">"
                + "<LOOP ELEMENT_NAME=\"order\" PARENT=\"orders\" ERROR_TYPE=\"DATE_RANGE%1EPAIRING%1E\">"
                + "<DATA ELEMENT_NAME=\"id\" FIELDTYPE=\"ALPHA\" MAPNAME=\"id\"/></LOOP></BODY></TEMPLATE>");
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "filters");
        new Workbench()
                .outboundItem("orders", d -> d instanceof Loop && "order".equals(((Loop) d).getElementName()))
                .step(() -> {
                    Table rules = rules((Shell) Session.getAttribute("SHELL"));
                    // The table is missing until the loop's panel is shown, and the step then
                    // returns false.
                    if (rules == null)
                        return false;
                    for (TableItem row : rules.getItems())
                        if (((Button) row.getData()).getSelection())
                            ticked.add(row.getText(1));
                    return true;
                })
                .run("-nologin");
        assertEquals(List.of(LocalizedText.getLocalizedString("RUL_DATE_RANGE_MIN_MAX_ERR"),
                LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_PAIRING")), ticked);
    }

    /** The table of error types whose rows carry their check boxes. */
    private static Table rules(Composite parent) {
        for (Control c : parent.getChildren()) {
            // The table is told apart by a first row whose data is a Button; empty tables are
            // skipped, which also keeps getItem(0) from failing.
            if (c instanceof Table && ((Table) c).getItemCount() > 0 && ((Table) c).getItem(0).getData() instanceof Button)
                return (Table) c;
            Table found = c instanceof Composite ? rules((Composite) c) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
