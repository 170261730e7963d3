/*
 * Copies the sample people.xml into a fresh "finder" account and points the account preference at
 * it. It then drives the workbench without login: open the workflow screen, select "people", wait
 * until that workflow is selected, open the replace dialog, run a find by value for "people", read
 * the adapter NAME of the GetData steps and close the dialog. The assertion checks that NAME still
 * holds the sample's value after the search.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.ReplaceDialog;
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

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * Find in the workflow designer (Edit > Replace) on a copy of the sample workflow: a search by
 * value looks at the steps' settings and leaves them as they are.
 */
class WorkflowFindTest {
    /**
     * Left by the last GetData step found; it stays null if none is found, which fails the
     * assertion.
     */
    private String stepName;

    @Test
    void aFindByValueKeepsTheStepsAdapterName() throws Throwable {
        // Relative to the working directory; REPLACE_EXISTING and createDirectories let reruns
        // start again from the sample.
        Path dir = Files.createDirectories(Paths.get("../accounts/finder/grp"));
        Files.copy(Paths.get("../accounts/acct/grp/people.xml"), dir.resolve("people.xml"), StandardCopyOption.REPLACE_EXISTING);
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "finder");
        new Workbench()
                .step(() -> SashManager.showWorkflowScreen())
                .step(() -> Workbench.select(sash().workflowNavigatorTree, "people"))
                .step(() -> WorkflowController.getSelectedWorkflow() != null && "people".equals(WorkflowController.getSelectedWorkflow().getName()))
                .step(() -> Display.getCurrent().asyncExec(() -> new ReplaceDialog(3)))
                .step(() -> {
                    // This step returns false until a visible shell with the replace title and its
                    // find field both exist; if several shells match, the last one wins.
                    Shell dialog = null;
                    for (Shell shell : Display.getCurrent().getShells())
                        if (shell.isVisible() && shell.getText().equals(LocalizedText.getLocalizedString("DIAG_TITLE_REPLACE")))
                            dialog = shell;
                    Text find = dialog == null ? null : Workbench.textAfter(dialog, LocalizedText.getLocalizedString("DIAG_FIND_TYPE") + ":");
                    if (find == null)
                        return false;
                    find.setText("people");
                    // The search-by-value button is looked for among the find field's siblings.
                    for (Control c : find.getParent().getChildren())
                        if (c instanceof Button && ((Button) c).getText().equals(LocalizedText.getLocalizedString("DIAG_SEARCH_BY_VALUE")))
                            ((Button) c).setSelection(true);
                    return Workbench.press("DIAG_TITLE_REPLACE", "DIAG_SEARCH_FIND");
                })
                .step(() -> {
                    // Only two tree levels are scanned: the top items and their direct children.
                    for (TreeItem top : sash().workflowItemTree.getItems())
                        for (TreeItem item : top.getItems())
                            if (item.getData() instanceof GetData)
                                stepName = String.valueOf(((GetData) item.getData()).getAdapterAttribMap().get("NAME"));
                    return Workbench.press("DIAG_TITLE_REPLACE", "DIAG_SEARCH_DONE");
                })
                .run("-nologin");
        assertEquals("FILEinbound", stepName);
    }

    /**
     * Valid only after the workflow screen has been shown; before that the cast or field access
     * fails.
     */
    private static WorkflowSash sash() {
        return (WorkflowSash) Session.getAttribute("CURRENT_SASH");
    }
}
