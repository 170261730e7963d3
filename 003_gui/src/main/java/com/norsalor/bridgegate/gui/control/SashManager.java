/*
 * Switches the main content area between screens identified by an int type code, which every show
 * and reload method passes to applyChangesAndLoad. That method first lets the controller of the
 * screen being left apply its pending changes. It then copies that screen's last selection into
 * the Session through lastScreenTemplate and disposes the old sash unless it is a TestingSash.
 * Finally it builds the sash for the new type inside the Session's VIEWFORM and updates the status
 * bar. The loaded type is kept in currentType so reloadCurrentScreen can rebuild the same screen,
 * and the test template and testing sashes are also held in public static fields so readloadWebUIs
 * can reach them.
 */
package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleController;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleSash;
import com.norsalor.bridgegate.gui.screen.services.ServiceController;
import com.norsalor.bridgegate.gui.screen.services.ServicesSash;
import com.norsalor.bridgegate.gui.screen.startup.StartupSash;
import com.norsalor.bridgegate.gui.screen.testing.TestingController;
import com.norsalor.bridgegate.gui.screen.testing.TestingSash;
import com.norsalor.bridgegate.gui.screen.testtemplate.TestTemplateSash;
import com.norsalor.bridgegate.gui.screen.transfer.TransferController;
import com.norsalor.bridgegate.gui.screen.transfer.TransferSash;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;

import org.eclipse.swt.custom.ViewForm;

public class SashManager {
    /**
     * Sash most recently built by applyChangesAndLoad; a type 7 load leaves it unchanged because
     * the testing sash is held in testingSashForm instead.
     */
    private static ClientSashForm currentSashForm;

    /**
     * Type of the last load; it starts at 0, which falls to the default branch, so
     * reloadCurrentScreen before any load shows the startup screen and records type 1.
     */
    static int currentType;

    /**
     * Kept across screen switches: the disposal step skips a TestingSash, and a type 7 load reuses
     * this instance when it is set.
     */
    public static TestingSash testingSashForm;
    /**
     * Set when a type 6 sash is built and again when one is left.
     */
    public static TestTemplateSash testtemplateSashForm;

    static boolean mapInOut;

    public static void showStartupScreen() {
        applyChangesAndLoad(1);
    }

    public static void showInboundTemplateScreen() {
        applyChangesAndLoad(3);
    }

    public static void showOutboundTemplateScreen() {
        applyChangesAndLoad(4);
    }

    public static void showScheduleScreen() {
        applyChangesAndLoad(5);
    }


    public static void showTestTemplatesScreen() {
        applyChangesAndLoad(6);
    }

    public static void showTestCommunicationScreen() {
        applyChangesAndLoad(7);
    }

    public static void showTransferScreen() {
        applyChangesAndLoad(8);
    }

    public static void showWorkflowScreen() {
        // Stored before loading because leaving a workflow sash keeps VISUAL when it is already
        // set, so this line is what moves a visual workflow display back to item view.
        Session.setAttribute("CURRENT_WORKFLOW_DISPLAY", "SHOW_ITEM");
        applyChangesAndLoad(9);
    }

    public static void readloadWebUIs() {
        // Each field is checked because it is only set once a type 6 or type 7 screen has been
        // used.
        if (testtemplateSashForm != null) testtemplateSashForm.reloadCurrentScreen();
        if (testingSashForm != null) testingSashForm.reloadCurrentScreen();
    }

    public static void reloadCurrentScreen() {
        // Goes through the full apply, dispose and create path, so the current screen's controller
        // applies its changes before the screen is rebuilt.
        applyChangesAndLoad(currentType);
    }

    public static void reloadVisualScreen(boolean applyChanges) {
        // VISUAL must be stored before applyChangesAndLoad runs, because leaving a workflow sash
        // writes SHOW_ITEM unless the mode is already VISUAL.
        Session.setAttribute("CURRENT_WORKFLOW_DISPLAY", "VISUAL");
        if (applyChanges) applyChangesAndLoad(9);
        // With applyChanges false no sash is rebuilt; only the mode is changed and the remembered
        // tree item is cleared before setWorkflowItemTreeSelection(false) runs.
        WorkflowController.selectedWorkflowItemTreeItem = null;
        WorkflowController.setWorkflowItemTreeSelection(false);
    }

    public static void showServicesScreen() {
        applyChangesAndLoad(10);
    }

    /**
     * Copies the last selection of the screen with the given type from its preference node into
     * LAST_DISPLAY_* Session attributes, and stores a label for that screen in LAST_DISPLAY_SASH.
     * Only types 3, 4, 5 and 9 are handled, and any other type does nothing. A key missing from
     * the node stores null, since every get passes null as its default.
     */
    @SuppressWarnings("unused")
    public static void lastScreenTemplate(int type) {
        Preferences prefs = null;
        switch (type) {
            case 3:
                prefs = Preferences.of("/bridgegate/client/4.0/InboundSash");
                String lastDisplayInboundTemplate = prefs.get("INBOUND_TEMPLATE", null);
                String lastDisplayItemWfgroupName = prefs.get("WORKFLOW_GROUP", null);
                String lastDisplayItemAccount = prefs.get("ACCOUNT", null);
                Session.setAttribute("LAST_DISPLAY_INBOUND_TEMPLATE", prefs.get("INBOUND_TEMPLATE", null));
                // Inbound, outbound, schedule and workflow all write the same group and account
                // attributes, so these hold the values of whichever of them was left last.
                Session.setAttribute("LAST_DISPLAY_ITEM_WFGROUPNAME", prefs.get("WORKFLOW_GROUP", null));
                Session.setAttribute("LAST_DISPLAY_ITEM_ACCOUNT", prefs.get("ACCOUNT", null));
                Session.setAttribute("LAST_DISPLAY_SASH", "INBOUND");
                // Echoes the four stored values to standard output in the order name, workflow
                // group, account, sash label.
                System.out.println(Session.getAttribute("LAST_DISPLAY_INBOUND_TEMPLATE") + " " + Session.getAttribute("LAST_DISPLAY_ITEM_WFGROUPNAME") + " " + Session.getAttribute("LAST_DISPLAY_ITEM_ACCOUNT") + " " + Session.getAttribute("LAST_DISPLAY_SASH"));
                break;
            case 4:
                prefs = Preferences.of("/bridgegate/client/4.0/OutboundSash");
                String lastDisplayOutboundTemplate = prefs.get("OUTBOUND_TEMPLATE", null);
                lastDisplayItemWfgroupName = prefs.get("WORKFLOW_GROUP", null);
                lastDisplayItemAccount = prefs.get("ACCOUNT", null);
                Session.setAttribute("LAST_DISPLAY_OUTBOUND_TEMPLATE", prefs.get("OUTBOUND_TEMPLATE", null));
                Session.setAttribute("LAST_DISPLAY_ITEM_WFGROUPNAME", prefs.get("WORKFLOW_GROUP", null));
                Session.setAttribute("LAST_DISPLAY_ITEM_ACCOUNT", prefs.get("ACCOUNT", null));
                Session.setAttribute("LAST_DISPLAY_SASH", "OUTBOUND");
                System.out.println(Session.getAttribute("LAST_DISPLAY_OUTBOUND_TEMPLATE") + " " + Session.getAttribute("LAST_DISPLAY_ITEM_WFGROUPNAME") + " " + Session.getAttribute("LAST_DISPLAY_ITEM_ACCOUNT") + " " + Session.getAttribute("LAST_DISPLAY_SASH"));
                break;
            case 5:
                prefs = Preferences.of("/bridgegate/client/4.0/ScheduleSash");
                String lastDisplayItemSchedName = prefs.get("SCHEDULE", null);
                lastDisplayItemWfgroupName = prefs.get("WORKFLOW_GROUP", null);
                lastDisplayItemAccount = prefs.get("ACCOUNT", null);
                Session.setAttribute("LAST_DISPLAY_ITEM_SCHEDNAME", prefs.get("SCHEDULE", null));
                Session.setAttribute("LAST_DISPLAY_ITEM_WFGROUPNAME", prefs.get("WORKFLOW_GROUP", null));
                Session.setAttribute("LAST_DISPLAY_ITEM_ACCOUNT", prefs.get("ACCOUNT", null));
                Session.setAttribute("LAST_DISPLAY_SASH", "SCHEDULE");
                System.out.println(Session.getAttribute("LAST_DISPLAY_ITEM_SCHEDNAME") + " " + Session.getAttribute("LAST_DISPLAY_ITEM_WFGROUPNAME") + " " + Session.getAttribute("LAST_DISPLAY_ITEM_ACCOUNT") + " " + Session.getAttribute("LAST_DISPLAY_SASH"));
                break;
            // The workflow node uses the keys SELECTED_WORKFLOW, SELECTED_WORKFLOW_GROUP and
            // ACCOUNT_NAME rather than the key names the other three screens read.
            case 9:
                prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
                String lastDisplayItemWfName = prefs.get("SELECTED_WORKFLOW", null);
                lastDisplayItemWfgroupName = prefs.get("SELECTED_WORKFLOW_GROUP", null);
                lastDisplayItemAccount = prefs.get("ACCOUNT_NAME", null);
                Session.setAttribute("LAST_DISPLAY_ITEM_WFNAME", prefs.get("SELECTED_WORKFLOW", null));
                Session.setAttribute("LAST_DISPLAY_ITEM_WFGROUPNAME", prefs.get("SELECTED_WORKFLOW_GROUP", null));
                Session.setAttribute("LAST_DISPLAY_ITEM_ACCOUNT", prefs.get("ACCOUNT_NAME", null));
                Session.setAttribute("LAST_DISPLAY_SASH", "WORKFLOW");
                System.out.println(Session.getAttribute("LAST_DISPLAY_ITEM_WFNAME") + " " + Session.getAttribute("LAST_DISPLAY_ITEM_WFGROUPNAME") + " " + Session.getAttribute("LAST_DISPLAY_ITEM_ACCOUNT") + " " + Session.getAttribute("LAST_DISPLAY_SASH"));
                break;
            default:
                break;
        }
    }

    /**
     * Handles the old screen by the type it reports through getType on the Session's CURRENT_SASH,
     * not by currentType, then creates the sash for the requested type. A Throwable in either
     * phase is shown in an ExceptionScreen and ends the switch at that point, so the old sash may
     * already be disposed with no new one built.
     */
    private static void applyChangesAndLoad(int type) {
        try {
            //Apply changes and dispose of the old sash

            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

            // Nothing is applied or disposed when no sash is registered or it is already disposed;
            // a type 7 load stores null here, so the next switch skips this block.
            if (currentSash != null && !currentSash.isDisposed()) {
                int oldType = currentSash.getType();
                switch (oldType) {
                    case 1:
                        break;
                    case 3:
                        InboundController.applyChanges();
                        break;
                    case 4:
                        OutboundSash outbound = (OutboundSash) currentSash;
                        OutboundController.applyChanges();
                        // Because this resets the mode, a move from one outbound screen to another
                        // never takes the DRAG_DROP branch below.
                        Session.setAttribute("CURRENT_OUTBOUND_DISPLAY", "SHOW_ITEM");
                        break;
                    case 5:
                        ScheduleSash schedule = (ScheduleSash) currentSash;
                        ScheduleController.applyChanges();
                        break;
                    case 6:
                        TestTemplateSash tt = (TestTemplateSash) currentSash;
                        // The sash being left is stored in testtemplateSashForm before its changes
                        // are applied with true, and then status panel 1 is cleared.
                        testtemplateSashForm = tt;
                        tt.applyChanges(true);
                        StatusbarManager.setPanel1("");
                        break;
                    case 7:
                        // For the testing screen TestingController.init runs in place of an
                        // applyChanges step.
                        TestingController.init();
                        break;
                    case 8:
                        TransferSash xfer = (TransferSash) currentSash;
                        TransferController.applyChanges();
                        break;
                    case 9:
                        WorkflowSash wk = (WorkflowSash) currentSash;
                        WorkflowController.applyChanges();
                        if (!"VISUAL".equals(Session.getAttribute("CURRENT_WORKFLOW_DISPLAY")) ) {
                            Session.setAttribute("CURRENT_WORKFLOW_DISPLAY", "SHOW_ITEM");
                        }
                        break;
                    case 10:
                        ServiceController.applyChanges();
                        break;
                    default:
                        break;
                }
                // Runs for every old type after its controller step, including types that
                // lastScreenTemplate ignores.
                lastScreenTemplate(oldType);
                // Now dispose of the old form

                if (currentSash != null) {
                    // A TestingSash stays alive so a later type 7 load can show it again through
                    // testingSashForm.
                    if (!currentSash.isDisposed() && !(currentSash instanceof TestingSash)) {
                        currentSash.dispose();
                        currentSash = null;
                    }
                }

            }

            //Now load the new screen
            ViewForm viewForm = (ViewForm) Session.getAttribute("VIEWFORM");

            //Reset this
            StatusbarManager.setPanel2a("", Session.getBlack());

            // Every branch sets panel 2 to a localized title and clears panel 3; panel 2a was just
            // emptied and set to black. A type with no case, such as 0 or 2, loads the startup
            // screen and records type 1.
            switch (type) {
                case 1:
                    StatusbarManager.setPanel2(LocalizedText.getLocalizedString("STAT_DOCUMENTATION"));
                    StatusbarManager.setPanel3("");
                    currentSashForm = new StartupSash(viewForm);
                    currentType = 1;
                    break;
                case 3:
                    StatusbarManager.setPanel2(LocalizedText.getLocalizedString("STAT_INBOUND"));
                    StatusbarManager.setPanel3("");
                    currentSashForm = new InboundSash(viewForm);
                    currentType = 3;
                    break;
                case 4:
                    StatusbarManager.setPanel2(LocalizedText.getLocalizedString("STAT_OUTBOUND"));
                    StatusbarManager.setPanel3("");
                    currentSashForm = new OutboundSash(viewForm, false);
                    currentType = 4;

                    // DRAG_DROP reaches this point only when the previous screen was of another
                    // type or there was none; it then shows the field properties again, and any
                    // other mode resets both outbound display attributes.
                    String mode = (String) Session.getAttribute("CURRENT_OUTBOUND_DISPLAY");
                    if ("DRAG_DROP".equals(mode)) {
                        //reload
                        OutboundController.showFieldProperties();
                    } else {
                        //reset
                        Session.setAttribute("CURRENT_OUTBOUND_DISPLAY", "SHOW_ITEM");
                        Session.setAttribute("CURRENT_OUTBOUND_MAP_DISPLAY", "SHOW_LINES");
                    }
                    break;
                case 5:
                    StatusbarManager.setPanel2(LocalizedText.getLocalizedString("STAT_SCHEDULES"));
                    StatusbarManager.setPanel3("");
                    currentSashForm = new ScheduleSash(viewForm);
                    currentType = 5;
                    break;
                case 6:
                    StatusbarManager.setPanel2(LocalizedText.getLocalizedString("STAT_TEST_TEMPLATE"));
                    StatusbarManager.setPanel3("");
                    currentSashForm = new TestTemplateSash(viewForm);
                    // Held in the public field so readloadWebUIs can reload it later.
                    testtemplateSashForm = (TestTemplateSash) SashManager.currentSashForm;
                    currentType = 6;
                    break;
                case 7:
                    // The title key is STAT_TEST_WORKFLOW when ClientController reports no product
                    // type and LBL_RUN_WORKFLOW otherwise.
                    StatusbarManager.setPanel2(LocalizedText.getLocalizedString( ( ClientController.getProductType() == null ? "STAT_TEST_WORKFLOW" : "LBL_RUN_WORKFLOW" ) ));
                    StatusbarManager.setPanel3("");

                    // An existing testing sash is reused unless beta debug is on. It is put back
                    // as the view form's content and laid out. It is then replaced by a new
                    // TestingSash when its jsForm is set, or reinitialized in place when jsForm is
                    // null.
                    if (testingSashForm != null && !ClientController.getBetaDebug()) {
                        viewForm.setContent(testingSashForm);
                        viewForm.layout(true);
                        if (testingSashForm.jsForm!=null)
                        	testingSashForm = new TestingSash(viewForm);
                        else
                        	testingSashForm.reinitialize();
                    } else {
                        testingSashForm = new TestingSash(viewForm);
                    }

                    // Clearing CURRENT_SASH makes the next switch skip the apply,
                    // lastScreenTemplate and disposal steps for the testing screen.
                    Session.setAttribute("CURRENT_SASH", null);
                    currentType = 7;
                    break;

                case 8:
                    StatusbarManager.setPanel2(LocalizedText.getLocalizedString("STAT_TRANSFER"));
                    StatusbarManager.setPanel3("");
                    currentSashForm = new TransferSash(viewForm);
                    currentType = 8;
                    break;
                case 9:
	                StatusbarManager.setPanel2(LocalizedText.getLocalizedString("STAT_WORKFLOW"));
	                StatusbarManager.setPanel3("");
	                currentSashForm = new WorkflowSash(viewForm);
	                currentType = 9;
	                break;
                case 10:
                    StatusbarManager.setPanel2(LocalizedText.getLocalizedString("STAT_SERVICES"));
                    StatusbarManager.setPanel3("");
                    currentSashForm = new ServicesSash(viewForm);
                    currentType = 10;
                    break;
                default:
                    StatusbarManager.setPanel2(LocalizedText.getLocalizedString("STAT_DOCUMENTATION"));
                    StatusbarManager.setPanel3("");
                    currentSashForm = new StartupSash(viewForm);
                    currentType = 1;
                    break;
            }

        } catch (Throwable e) {
            new ExceptionScreen(e);
        }
    }

    /**
     * After an unknown type this returns 1, and after type 7 it returns 7 even though
     * currentSashForm still holds the earlier sash.
     */
    public static int getCurrentType() {
        return currentType;
    }


}
