package com.norsalor.bridgegate.gui;

import static com.norsalor.bridgegate.gui.RepositoryDialogTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.screen.workflow.TrackingReportScreen;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.TrackingReportItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

/**
 * A Tracking Report step of a workflow, after a login to the server (PortalServer): a field of the
 * report made an integer, and then a float, gets its pattern from the pattern builder, and the
 * pattern is kept on the field.
 */
class TrackingReportPatternTest {
    private final List<Object> patterns = new ArrayList<>();

    @Test
    void thePatternBuiltForANumberFieldIsKeptOnTheField() throws Throwable {
        Files.createDirectories(Paths.get("../accounts/admin/grp"));
        Files.deleteIfExists(Paths.get("../accounts/admin/grp/tracked.xml"));
        ClientController.setAccountRootDir(new File("../accounts").getCanonicalPath()); // else the server's, from its bridgegate.xml
        WorkflowDesignerTest.newWorkflow(loggedIn()
                .step(() -> later(MenubarManager.itmTrackingReports))
                .step(() -> later(button("BTN_NEW_TRACKING_REPORT")))
                .step(() -> fill(button("BTN_OK"), "tracked"))
                .step(() -> later(button("SAVE")))
                .step(() -> button("SAVE") == null), "tracked")
                .step(() -> Workbench.menu(WorkflowDesignerTest.sash().workflowItemTree, "MNU_NEW_TRACKING_REPORT_ITEM"))
                .step(() -> fieldType("INTEGER"))
                .step(() -> later(screen().btnPattern))
                .step(() -> fill(button("BTN_OK"), "#,##0"))
                .step(() -> {
                    screen().txtPattern.notifyListeners(SWT.FocusOut, new Event());
                    patterns.add(fieldMap().get("PATTERN"));
                })
                .step(() -> fieldType("FLOAT"))
                .step(() -> later(screen().btnPattern))
                .step(() -> fill(button("BTN_OK"), "#,##0.00"))
                .step(() -> patterns.add(fieldMap().get("PATTERN")))
                .run();
        assertEquals("[#,##0, #,##0.00]", patterns.toString());
    }

    /** Gives the report's selected field the type of this key, as a choice in the field type combo does. */
    private static boolean fieldType(String key) {
        if (!(WorkflowController.currentWfScreenBase instanceof TrackingReportScreen) || screen().cmbFieldType == null)
            return false;
        screen().cmbFieldType.setText(LocalizedText.getLocalizedString(key));
        screen().cmbFieldType.notifyListeners(SWT.Selection, new Event());
        return true;
    }

    /** The template attributes of the selected field (the first one of the report). */
    private static Map<?, ?> fieldMap() {
        TrackingReportItem step = (TrackingReportItem) WorkflowController.selectedWorkflowItemTreeItem.getData();
        return step.getTrackingReportFieldList().get(0).getField().getTemplateAttribs();
    }

    private static TrackingReportScreen screen() {
        return (TrackingReportScreen) WorkflowController.currentWfScreenBase;
    }
}
