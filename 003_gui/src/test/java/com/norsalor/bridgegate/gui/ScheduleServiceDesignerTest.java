/*
 * Drives the Workbench off-line through a schedule and service round trip on a prepared account,
 * plans. The test first copies the sample workflow group file with its adapter type switched to
 * HTTP, and names plans as the account. It then queues UI steps that Workbench runs one at a time
 * on the SWT thread, asking again each one that answers false. The fields schedule and service are
 * written only after the save and the reload, so the assertions after run() check what was read
 * back, not what was typed. The helpers read the shell and the current sash from Session on every
 * call, because showing another screen changes that sash.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleController;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleSash;
import com.norsalor.bridgegate.gui.screen.services.LeftPanel;
import com.norsalor.bridgegate.gui.screen.services.ServicesSash;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.workflow.Workflow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The schedule and services designers on ../accounts: a schedule made with the New Schedule
 * Wizard gets a workflow dragged onto it, the workflow (taking data by HTTP) is made a service
 * with a description; both are saved and read back on reopen.
 */
class ScheduleServiceDesignerTest {
    private String schedule, service;

    @Test
    void aScheduleAndAServiceAreSavedAndReadBackOnReopen() throws Throwable {
        Path group = Files.createDirectories(Paths.get("../accounts/plans/grp"));
        // Removing a nightly.xml left by an earlier run keeps the wizard from meeting a schedule
        // of that name already on disk.
        Files.deleteIfExists(group.resolve("schedules/nightly.xml"));
        // replaceFirst changes only the first ADAPTER_TYPE="FILE" in the sample; a sample without
        // one is copied unchanged, with its FILE adapter kept.
        Files.writeString(group.resolve("people.xml"), Files.readString(Paths.get("../accounts/acct/grp/people.xml"))
                .replaceFirst("ADAPTER_TYPE=\"FILE\"", "ADAPTER_TYPE=\"BridgeGateHTTP\""));
        // Makes plans, the account whose files were just prepared, the account named in the client
        // preferences.
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "plans");
        new Workbench().offLine()
                .step(() -> SashManager.showScheduleScreen())
                .step(() -> Workbench.select(schedules().scheduleTree, "grp"))
                .step(() -> Workbench.menu(schedules().scheduleTree, "MNU_NEW_SCHED_WIZ"))
                .step(() -> Workbench.press("TIT_NEW_SCHED_WIZ", "BTN_NEXT"))
                .step(() -> Workbench.finish("TIT_NEW_SCHED_WIZ", "nightly"))
                .step(() -> ScheduleController.getSelectedSchedule() != null
                        && Workbench.select(schedules().wfTree, "people"))
                .step(() -> Workbench.drag(schedules().wfTree, schedules().assocWfTree,
                        schedules().assocWfTree.getItemCount() > 0 ? schedules().assocWfTree.getItem(0) : null))
                .step(() -> SashManager.showServicesScreen())
                .step(() -> Workbench.select(services().workFlowGroupTree, "people")
                        && Workbench.menu(services().workFlowGroupTree, "MNU_MAKE_WORKFLOW_SERVICE"))
                .step(() -> {
                    // The box is found as the visible Text right after the label with the
                    // localized DESCRIPTION text; while it is missing or still empty, the service
                    // dialog has not filled it and the step waits.
                    Text description = Workbench.textAfter(shell(), LocalizedText.getLocalizedString("DESCRIPTION"));
                    if (description == null || description.getText().isEmpty())
                        return false;
                    description.setText("orders by HTTP");
                    // setText sends no focus event, so a FocusOut is sent as leaving the box
                    // would, for listeners that take the typed text on focus loss.
                    description.notifyListeners(SWT.FocusOut, new Event());
                    return true;
                })
                .saveAll()
                .step(() -> SashManager.showScheduleScreen())
                .step(() -> Workbench.select(schedules().scheduleTree, "nightly"))
                .step(() -> ScheduleController.reloadSchedule(false))
                .step(() -> {
                    schedule = ScheduleController.getSelectedSchedule().getName() + " runs "
                            + ScheduleController.getSelectedSchedule().getFirstWFName();
                })
                .step(() -> SashManager.showServicesScreen())
                .step(() -> {
                    // The people item's data is cast to Workflow; if the item is not found, item
                    // returns null and getData throws, which Workbench keeps as the failure and
                    // rethrows after closing the windows.
                    Workflow wf = (Workflow) Workbench.item(services().workFlowGroupTree.getItems(), "people").getData();
                    service = wf.getService().getDescription();
                })
                .run();
        // The schedule nightly with first workflow people gives "nightly runs people".
        assertEquals("nightly runs people", schedule);
        assertEquals("orders by HTTP", service);
    }

    private static Shell shell() {
        return (Shell) Session.getAttribute("SHELL");
    }

    private static ScheduleSash schedules() {
        // The cast holds only while the schedule screen is current; on another screen it throws
        // ClassCastException.
        return (ScheduleSash) Session.getAttribute("CURRENT_SASH");
    }

    private static LeftPanel services() {
        // Works only while the services screen is current, whose left panel holds the workflow
        // group tree.
        return (LeftPanel) ((ServicesSash) Session.getAttribute("CURRENT_SASH")).leftPanel;
    }
}
