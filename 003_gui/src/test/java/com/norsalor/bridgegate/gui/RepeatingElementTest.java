/*
 * Writes a small XML inbound template under account elements, with a root record people and a
 * child record person holding one ALPHA field, name. The Workbench then opens that template,
 * selects name, ticks the repeating element box and then the add-to-data-depot box. While the
 * second box is ticked, the session offers one data depot, names. A last step clears that session
 * entry and reads the data depot of the first tree item whose data is a Record named name; the
 * test expects names. tick finds a check box by its localized label in the main window and fires
 * its Selection listener.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.db.DataDepot;
import com.norsalor.bridgegate.db.DataDepotField;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The repeating element option of an element of an inbound XML template, in the inbound template designer. */
class RepeatingElementTest {
    /**
     * Set by the last step on the UI thread and read only after run has returned.
     */
    private String depot;

    @Test
    void aDataDepotChosenAfterTickingRepeatingElementIsKeptOnTheRepeatingRecord() throws Throwable {
        // The path is relative to the working directory. createDirectories does nothing when the
        // folders already exist, and writeString replaces a template left by an earlier run.
        Path dir = Files.createDirectories(Paths.get("../accounts/elements/grp/inbound_templates"));
        Files.writeString(dir.resolve("people_xml_in.xml"), "<TEMPLATE><TEMPLATE_HEADER><INFO FILETYPE=\"XML\"/><INFO ROOT_ELEMENT=\"people\"/>"
                + "</TEMPLATE_HEADER><BODY><RECORD_TYPE TYPE=\"people\" PARENT=\"NONE\"></RECORD_TYPE>"
                + "<RECORD_TYPE TYPE=\"person\" PARENT=\"people\"><DATA MAPNAME=\"name\" FIELDTYPE=\"ALPHA\"/></RECORD_TYPE></BODY></TEMPLATE>");
        // The depot has id 1 and a single ALPHA field called name, the same name and type as the
        // template's field.
        DataDepot names = new DataDepot("names");
        names.setId("1");
        names.getFields().add(new DataDepotField("name", "ALPHA"));
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "elements");
        new Workbench()
                .step(() -> SashManager.showInboundTemplateScreen())
                .step(() -> Workbench.select(Workbench.inbound().workflowNavigatorTree, "people_xml_in"))
                .step(() -> Workbench.select(Workbench.inbound().bodyTree, "name"))
                .step(() -> tick("BTN_REPEATING_ELEMENT"))
                .step(() -> {
                    // Placed in the session just before the second tick. It is an ArrayList copy
                    // because List.of itself refuses any change.
                    Session.setAttribute("DATA_DEPOT", new ArrayList<>(List.of(names)));
                    return tick("BTN_ADD_TO_DATA_DEPOT");
                })
                .step(() -> {
                    // Cleared first so that the static session does not carry the depot into later
                    // tests in the same JVM.
                    Session.setAttribute("DATA_DEPOT", null);
                    depot = ((Record) Workbench.item(Workbench.inbound().bodyTree.getItems(), d -> d instanceof Record && "name".equals(((Record) d).getName())).getData()).getDataDepot();
                })
                .run("-nologin");
        assertEquals("names", depot);
    }

    /** Ticks the check box named by the key in the main window, as a click does. */
    private static boolean tick(String key) {
        // The main window's title comes from the Shell kept in the session. Workbench.button looks
        // only in visible windows with that title and answers null until the box is there.
        Button box = Workbench.button(((Shell) Session.getAttribute("SHELL")).getText(), LocalizedText.getLocalizedString(key));
        if (box == null)
            return false;
        box.setSelection(true);
        // setSelection alone fires no event, so the box's listener is called by hand after it is
        // ticked.
        box.notifyListeners(SWT.Selection, new Event());
        return true;
    }
}
