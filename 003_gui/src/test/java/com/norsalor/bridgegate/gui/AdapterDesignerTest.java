/*
 * Copies a sample workflow into its own account folder, points the account preference at it and
 * drives the workbench offline through a chain of steps. Steps that need a widget return false
 * while it cannot be found. Widgets are found by searching the shell's control tree for a visible
 * combo showing a given text or for the first text box of the panel holding a given label. The
 * result is gathered into a field during the last step and checked after run().
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.workflow.GetData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The adapter panels of the workflow designer: a Get Data step of the sample workflow is switched
 * from the File adapter to FTP in its connection-type list, its server is filled in the FTP
 * panel, and the workflow is saved and read back on reopen with the FTP settings.
 */
class AdapterDesignerTest {
    /**
     * Written by the last step and asserted after run(), which is why it is a field and not a
     * local.
     */
    private String adapter;

    @Test
    void anAdapterChosenAndFilledInIsSavedAndReadBackOnReopen() throws Throwable {
        // The sample people.xml is copied so the test edits a copy; REPLACE_EXISTING makes each
        // run start from the sample again.
        Path group = Files.createDirectories(Paths.get("../accounts/adapters/grp"));
        Files.copy(Paths.get("../accounts/acct/grp/people.xml"), group.resolve("people.xml"), StandardCopyOption.REPLACE_EXISTING);
        // The account name matches the folder the sample was copied into, so the workbench opens
        // that group.
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "adapters");
        new Workbench().offLine()
                .step(() -> SashManager.showWorkflowScreen())
                .step(() -> Workbench.select(sash().workflowNavigatorTree, "people"))
                .step(() -> Workbench.select(sash().workflowItemTree, "FILEinbound"))
                .step(() -> {
                    // The Get Data step's connection-type list is found by its current localized
                    // FILE text.
                    Combo type = combo(shell(), AdapterFactory.getLocalizedTypeFromDataType("FILE"));
                    if (type == null)
                        return false;
                    type.setText(AdapterFactory.getLocalizedTypeFromDataType("FTP"));
                    // setText alone sends no Selection, so one is sent to make the panel switch to
                    // the FTP settings.
                    type.notifyListeners(SWT.Selection, new Event());
                    return true;
                })
                .step(() -> {
                    Text server = firstText(shell(), LocalizedText.getLocalizedString("LBL_IP_ADDR"));
                    if (server == null)
                        return false;
                    server.setText("ftp.example.test");
                    // A FocusOut is sent after setting the text, as leaving the field would.
                    server.notifyListeners(SWT.FocusOut, new Event());
                    return true;
                })
                .saveAll()
                .step(() -> WorkflowController.reloadWorkflow(false))
                .step(() -> {
                    // Reads the reloaded step's adapter settings; "FTP ftp.example.test" means the
                    // type and the server typed into the address field both came back.
                    Map settings = ((GetData) Workbench.item(sash().workflowItemTree.getItems(), "FILEinbound").getData())
                            .getAdapterAttribMap();
                    adapter = settings.get("ADAPTER_TYPE") + " " + settings.get("CONNECTIONSTRING");
                })
                .run();
        assertEquals("FTP ftp.example.test", adapter);
    }

    private static Shell shell() {
        return (Shell) Session.getAttribute("SHELL");
    }

    private static WorkflowSash sash() {
        return (WorkflowSash) Session.getAttribute("CURRENT_SASH");
    }

    /** The drop-down list showing this text. */
    private static Combo combo(Composite parent, String text) {
        // Depth-first over the control tree; hidden combos are skipped, so a combo of a panel not
        // on show does not match.
        for (Control c : parent.getChildren()) {
            if (c instanceof Combo && c.isVisible() && text.equals(((Combo) c).getText()))
                return (Combo) c;
            Combo found = c instanceof Composite ? combo((Composite) c, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** The first text box of the panel that holds the label with this text (the panel lists its labels first). */
    private static Text firstText(Composite parent, String label) {
        // First checks whether this composite itself holds the label; only then does one of its
        // direct Text children count, otherwise the search goes on into child composites.
        boolean labelled = false;
        for (Control c : parent.getChildren())
            labelled |= c instanceof Label && label.equals(((Label) c).getText());
        for (Control c : parent.getChildren()) {
            if (labelled && c instanceof Text)
                return (Text) c;
            Text found = c instanceof Composite ? firstText((Composite) c, label) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
