/*
 * Builds workflow orders in group grp of account flows through the shared Workbench helpers. It
 * then saves everything with File > Save, reloads the workflow from disk and switches to the
 * Visual view. Steps gather the workflow item tree's text into items. Once the embedded page has
 * defined its model, they also gather the drawn node texts into visual. The assertions check both,
 * and check that the saved file names the Translate step. newWorkflow is the step chain that the
 * tracking report test also starts from, and sash casts the sash that the session currently shows.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * The workflow designer on ../accounts: a workflow made with the New Workflow Wizard in a group,
 * given a Translate step, saved and read back when the workflow is reloaded from disk; the Visual
 * view then draws it.
 */
class WorkflowDesignerTest {
    /**
     * items starts empty because the step that fills it appends. That step is a Runnable, so it
     * always answers true and runs once.
     */
    private String items = "", visual;

    @Test
    void aNewWorkflowIsSavedAndReadBackOnReopen() throws Throwable {
        // Removing orders.xml first means the file read at the end can only come from this run's
        // save.
        Files.createDirectories(Paths.get("../accounts/flows/grp"));
        Files.deleteIfExists(Paths.get("../accounts/flows/grp/orders.xml"));
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "flows");
        // offLine logs in off-line before the workflow steps. saveAll presses save selected items,
        // then presses Close only once the save button is disabled.
        newWorkflow(new Workbench().offLine(), "orders")
                .saveAll()
                .step(() -> WorkflowController.reloadWorkflow(false))
                .step(() -> {
                    // Each top item gives its text and a colon, then each child's text after a
                    // space. One workflow with one step gives orders: Translate data.
                    for (TreeItem top : sash().workflowItemTree.getItems()) {
                        items += top.getText() + ":";
                        for (TreeItem item : top.getItems())
                            items += " " + item.getText();
                    }
                })
                .step(() -> ToolbarManager.itmVisualMode.notifyListeners(SWT.Selection, new Event()))
                .step(() -> {
                    Browser page = Workbench.browser((Shell) Session.getAttribute("SHELL"), "visual.html");
                    // Answers null until the page has defined model. The step then answers false
                    // and is retried every 200 ms, until the drawing is ready or 60 seconds pass.
                    Object nodes = page == null ? null : page.evaluate("return typeof model == 'object' ?"
                            + " model.nodeDataArray.map(function (n) { return n.text; }).join(',') : null;");
                    if (nodes == null)
                        return false;
                    visual = nodes.toString();
                    return true;
                })
                .run();
        assertEquals("Workflow Documentation for orders,,TRANSLATE", visual); // the comment, start and translate nodes
        assertEquals("orders: Translate data", items);
        assertTrue(Files.readString(Paths.get("../accounts/flows/grp/orders.xml")).contains("NAME=\"Translate data\""));
    }

    /** Makes the workflow with the New Workflow Wizard in the group grp and gives it a Translate step. */
    static Workbench newWorkflow(Workbench workbench, String workflow) {
        // Each step waits on its own condition. The wizard steps answer false until the
        // TIT_NEW_WF_WIZ window shows its enabled button. The last step adds the Translate item
        // only once the new workflow is the selected one.
        return workbench
                .step(() -> SashManager.showWorkflowScreen())
                .step(() -> Workbench.select(sash().workflowNavigatorTree, "grp"))
                .step(() -> Workbench.menu(sash().workflowNavigatorTree, "MNU_NEW_WF_WIZ"))
                .step(() -> Workbench.press("TIT_NEW_WF_WIZ", "BTN_NEXT"))
                .step(() -> Workbench.finish("TIT_NEW_WF_WIZ", workflow))
                .step(() -> WorkflowController.getSelectedWorkflow() != null
                        && workflow.equals(WorkflowController.getSelectedWorkflow().getName())
                        && Workbench.menu(sash().workflowItemTree, "MNU_NEW_TRANSLATE"));
    }

    /**
     * A plain cast of CURRENT_SASH, so it throws ClassCastException unless the workflow screen is
     * the one shown.
     */
    static WorkflowSash sash() {
        return (WorkflowSash) Session.getAttribute("CURRENT_SASH");
    }
}
