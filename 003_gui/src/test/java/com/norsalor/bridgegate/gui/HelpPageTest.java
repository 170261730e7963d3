/*
 * Drives an off-line Workbench to the workflow screen and selects an item in the navigator tree,
 * then one in the item tree. It then reads the title of the help browser once its page has fully
 * loaded and compares it with a localized label.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The help pane of a workflow item's screen: selecting the Get Data step of the sample workflow
 * shows the install's help page for that screen (../docs/en/Workbench/screens/workflow/getdata.html).
 */
class HelpPageTest {
    private String title;

    @Test
    void aWorkflowItemScreenShowsItsHelpPage() throws Throwable {
        // Names the local account that the off-line Workbench opens.
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "acct");
        new Workbench().offLine()
                .step(() -> SashManager.showWorkflowScreen())
                .step(() -> Workbench.select(sash().workflowNavigatorTree, "people"))
                .step(() -> Workbench.select(sash().workflowItemTree, "FILEinbound"))
                .step(() -> {
                    Browser help = Workbench.browser((Shell) Session.getAttribute("SHELL"), "/Workbench/screens/workflow/getdata.html");
                    // The script answers null until readyState is complete, so a browser that is
                    // missing or still loading leaves title null and the step reports false.
                    Object loaded = help == null ? null
                            : help.evaluate("return document.readyState == 'complete' ? document.title : null;");
                    title = loaded == null ? null : loaded.toString();
                    return title != null;
                })
                .run();
        assertEquals(LocalizedText.getLocalizedString("LBL_GET_DATA_PROP"), title);
    }

    /**
     * The sash stored in the session under CURRENT_SASH; the cast holds only while the workflow
     * screen is current.
     */
    private static WorkflowSash sash() {
        return (WorkflowSash) Session.getAttribute("CURRENT_SASH");
    }
}
