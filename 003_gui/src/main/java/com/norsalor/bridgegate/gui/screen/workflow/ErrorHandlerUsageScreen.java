/*
 * Builds the editor panel for one error-handler workflow item and writes each user change straight
 * into that ErrorHandler object. The constructor creates a three-tab folder (basic conditions,
 * advanced conditions, description), fills it from the item, adds a help pane to the same sash,
 * and then points the workflow sash's error-handler editor at the chosen handler. Both condition
 * tabs have their own name field, handler combo and archive checkbox, and each listener copies its
 * value into the twin control so the two tabs match. Choosing a handler goes through
 * setHandlerSelection, which stores the outbound id and name, enables the dependent controls and
 * rebuilds the condition tree. The basic error-type checkboxes add or remove system conditions
 * inside one group flagged BASIC_GROUP.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Widgets such as conditionTree, lblCondition, lblConditionName, txtConditionName,
 * singleCondComposite, compoundCondComposite and mainComposite, and the list condList, are not
 * declared here but inherited from WorkflowScreenBase; this class only enables, fills and reads
 * them.
 */
public class ErrorHandlerUsageScreen extends WorkflowScreenBase {

    /**
     * Taken from the session in the constructor; it parents the name-uniqueness message box and
     * supplies the display for the grey and black tree-item colours.
     */
    Shell shell;
    /**
     * This screen's own folder; tabs are created in the order basic, advanced, description, so
     * their indices are 0, 1 and 2.
     */
    TabFolder tabFolder;
    /**
     * The workflow item being edited; every listener writes into it as soon as its control
     * changes.
     */
    ErrorHandler errorHandlerWfItem;

    /**
     * Name fields on the basic and advanced tabs; each focus-lost handler copies an accepted name
     * into the other so both always show the same text after an edit.
     */
    Text txtBasicName, txtAdvName;
    /**
     * Both handler combos are filled from the same WorkflowController.getErrorHandlers() list and
     * mirror each other's text; the third combo maps localized status labels to IWorkflowStatus
     * values.
     */
    Combo cmbBasicErrorHandler, cmbAdvErrorHandler, cmbWorkflowStatusForOverride;
    /**
     * These are enabled only while a real handler is chosen; the three retain/clear radio buttons
     * encode two model flags, with "clear" meaning both flags are false.
     */
    Button chkCommunicationError,
            chkValidationError,
            chkTranslationError,
            chkProcessingError,
            chkStopProcessingIfErrorOccurs,
            chkDisableErrorHandler,
            btnRetainAllErrors,
            btnRetainUnreportedErrors,
            btnClearAllErrors;
    /**
     * lblDesc sits on the description tab but is rewritten from both name fields' focus-lost
     * handlers.
     */
    Label lblDesc, lblWfItemId, lblWorkflowStatusForOverride;
    /**
     * The two archive checkboxes show the same model flag; btnLogNoWfItemDetails shows the inverse
     * of isLogWfItemDetails.
     */
    Button btnBasicArchiveData, btnAdvancedArchiveData, btnLogNoWfItemDetails, btnOverrideWorkflowStatus;
    TabItem ucTabItem;              // this is the Description Tab item

    public ErrorHandlerUsageScreen(SashForm centerSash, ErrorHandler errorHandlerItem) {

        System.out.println("<ErrorHandlerUsageScreen> loading...");

        // The session attribute "SHELL" must hold a Shell, or this cast throws.
        shell = (Shell) Session.getAttribute("SHELL");
        this.errorHandlerWfItem = errorHandlerItem;

        // three tabs for this screen: Basic Conditions, Advanced Conditions, Description
        createPropertiesTabFolder(centerSash);

        // Must follow tab creation, because it sets text and selection on the widgets built there
        // and may call setHandlerSelection.
        populateItemProperties();

        String registryKey = "/bridgegate/client/4.0/workflow/ErrorHandlerUsageScreen";
        // The help pane is added to centerSash after the tab folder, so it is the second child and
        // takes the second weight set below.
        Utils.createHelpScreen(centerSash, "/Workbench/screens/workflow/error.html", registryKey, true);
        int y = Utils.getHelpScreenPosition(registryKey, "30");
        // When getHelpScreenPosition returns 30, the tab folder gets weight 70 and the help pane
        // 30.
        centerSash.setWeights(new int[]{100-y, y});

        // Runs after populateItemProperties so the workflow sash's handler editor follows the
        // handler now shown; if populate already called setHandlerSelection, this repeats that
        // step.
        triggerErrorHandlerPropertiesEditor();

        Utils.changeStyles(centerSash);

    }

    /**
     * Looks up the saved outbound id, reloads the workflow sash's error-handler tree, switches
     * that sash's tab folder to index 1, and selects the first top-level item whose text equals
     * the handler's OUTBOUND_NAME. Nothing is selected when the id resolves to no template or no
     * text matches. Any exception is only printed, including a failed cast when the current sash
     * is not a WorkflowSash.
     */
    private void triggerErrorHandlerPropertiesEditor() {
        OutboundTemplate ot = null;
        try {
            ot = WorkflowController.getErrorHandlerById(errorHandlerWfItem.getOutboundId());
            if (ot != null) {
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                WorkflowSash workflowSash = (WorkflowSash) currentSash;
                workflowSash.errorHandlerScreen.populateErrorHandlers();
               // This local shadows the field; it is the workflow sash's folder, not this
               // screen's.
               TabFolder tabFolder = workflowSash.tabFolder;
               tabFolder.setSelection(1);
               // A missing OUTBOUND_NAME becomes "", which can match only a tree item with empty
               // text.
               String handler = ot.getAdapterAttributeMap().get("OUTBOUND_NAME") != null ? (String) ot.getAdapterAttributeMap().get("OUTBOUND_NAME") : "";
               Tree ehTree = workflowSash.errorHandlerScreen.errorHandlerTree;
               TreeItem[] children = ehTree.getItems();
               // Only top-level items are compared; nested items are never checked.
               for (int i=0; i<children.length; i++) {
                   TreeItem item = children[i];
                   if (item.getText().equals(handler)) {
                       ehTree.setSelection(new TreeItem[] {item});
                       // Returns on the first match, so with duplicate names the earliest item
                       // wins.
                       workflowSash.errorHandlerScreen.setErrorHandlerTreeSelection();
                       return;
                   }
               }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order of calls matters: the advanced tab's setup disables the basic tab's checkboxes and
     * radio buttons, so the basic tab must be built first, and the checkboxes are ticked only once
     * both tabs exist.
     */
    private void createPropertiesTabFolder(SashForm centerSash) {

        tabFolder = new TabFolder(centerSash, SWT.TOP);

        // Basic Conditions Panel
        TabItem basicTabItem  = new TabItem(tabFolder, SWT.NONE);
        basicTabItem.setText(LocalizedText.getLocalizedString("LBL_BASIC_ERROR_CONDITIONS"));
        basicTabItem.setImage(ImageManager.imgViewerIcon24x16);

        // Compound Conditions Panel
        TabItem advTabItem  = new TabItem(tabFolder, SWT.NONE);
        advTabItem.setText(LocalizedText.getLocalizedString("LBL_ADV_ERROR_CONDITIONS"));
        advTabItem.setImage(ImageManager.imgViewerIcon24x16);

        // This base-class call runs before createAdvItemProperties, which adds controls to
        // mainComposite and disables lblCondition, conditionTree and the condition-name widgets,
        // so those must be set by the time that method runs.
        super.createConditionProperties(tabFolder, advTabItem, errorHandlerWfItem);

        createBasicItemProperties(basicTabItem);

        // Needs the basic-tab checkboxes, radio buttons and combo to exist, because its listeners
        // and its closing block touch them.
        createAdvItemProperties(advTabItem);

        // setSelection on a checkbox sends no Selection event, so ticking boxes here does not call
        // createNewCondition again for conditions that already exist.
        populateBasicTabCheckBoxes();

        // Description Panel
        ucTabItem = new TabItem(tabFolder, SWT.NONE);
        ucTabItem.setText(LocalizedText.getLocalizedString("TBL_DESCRIPTION"));
        // The icon depends on the comments of WorkflowController.selectedWorkflowItem, not on
        // errorHandlerWfItem read directly.
        if (WorkflowController.selectedWorkflowItem != null && WorkflowController.selectedWorkflowItem.getComments() != null &&
                !WorkflowController.selectedWorkflowItem.getComments().isEmpty()) {
            ucTabItem.setImage(ImageManager.imgViewerIconWithDescr16);
        } else {
            ucTabItem.setImage(ImageManager.imgViewerIcon24x16);
        }
        createItemDescriptionComposite(ucTabItem);

        // The screen opens on the basic tab.
        tabFolder.setSelection(0);

    }

    /*
	 * Basic Error Definitions
    */
    public void createBasicItemProperties(TabItem basicTabItem) {

        // The basic tab sits in a scroller whose 415 by 300 minimum makes scrollbars appear when
        // the tab area is smaller; inside, one FormLayout places labels at x=10 and input fields
        // from x=108.
        ScrolledComposite scroller = new ScrolledComposite(tabFolder,
                SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        Composite basicComposite = new Composite(scroller, SWT.NULL);
        basicComposite.setLayout(new FormLayout());
        scroller.setContent(basicComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(415);
        scroller.setMinHeight(300);
        scroller.getVerticalBar().setPageIncrement(200);

        // item name
        Label lblName = new Label(basicComposite, SWT.NONE);
        lblName.setText(LocalizedText.getLocalizedString("LBL_NAME"));

        txtBasicName = new Text(basicComposite, SWT.BORDER);
        // An accepted name goes to the model, the advanced name field, the selected workflow tree
        // item and the description label; a rejected or unchanged name stops at the check, which
        // has already reset the field. txtAdvName and lblDesc are created later, which works
        // because focus events arrive only after construction.
        txtBasicName.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {

                    if (!isUniqueItemNameBasic()) { return; }

                    String name = txtBasicName.getText();
                    errorHandlerWfItem.setName(name);
                    txtAdvName.setText(name);   // establish parity with the "Advanced" tab
                    WorkflowController.selectedWorkflowItemTreeItem.setText(name);
                    lblDesc.setText(WorkflowController.setDescriptionTabName(errorHandlerWfItem.getName(), 50));

                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblWfItemId = new Label(basicComposite, SWT.NONE);
        // The ID text is set once here and is not refreshed later.
        lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID") + (errorHandlerWfItem != null ? errorHandlerWfItem.getId() : ""));

        // enable/disable diagnostic logging of workflow item details
        btnLogNoWfItemDetails = new Button(basicComposite, SWT.CHECK);
        btnLogNoWfItemDetails.setText(LocalizedText.getLocalizedString("LBL_LOG_NO_WFITEM_DETAILS"));
        // Inverted on purpose: ticked means isLogWfItemDetails is false, and the listener writes
        // the negated selection back.
        btnLogNoWfItemDetails.setSelection(!errorHandlerWfItem.isLogWfItemDetails());
        btnLogNoWfItemDetails.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                try {
                    errorHandlerWfItem.setLogWfItemDetails(!btnLogNoWfItemDetails.getSelection());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        //  select an outbound as the Error Handler
        final Label lblErrorHandler = new Label(basicComposite, SWT.NONE);
        lblErrorHandler.setText(LocalizedText.getLocalizedString("LBL_ERROR_HANDLER"));

        cmbBasicErrorHandler = new Combo(basicComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbBasicErrorHandler.setItems(WorkflowController.getErrorHandlers());
        cmbBasicErrorHandler.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // Clearing the outbound and disabling the dependent controls first means a
                // placeholder choice leaves the item with no handler; setHandlerSelection enables
                // them again for a real one.
                try {
                    errorHandlerWfItem.setOutboundId(null);
                    errorHandlerWfItem.setOutboundName(null);

                    lblCondition.setEnabled(false);
                    conditionTree.setEnabled(false);
                    chkCommunicationError.setEnabled(false);
                    chkValidationError.setEnabled(false);
                    chkTranslationError.setEnabled(false);
                    chkProcessingError.setEnabled(false);
                    chkStopProcessingIfErrorOccurs.setEnabled(false);
                    chkDisableErrorHandler.setEnabled(false);
                    btnBasicArchiveData.setEnabled(false);
                    btnRetainAllErrors.setEnabled(false);
                    btnRetainUnreportedErrors.setEnabled(false);
                    btnClearAllErrors.setEnabled(false);

                    // Empties only the visible tree; setHandlerSelection rebuilds it through
                    // populateConditionTree.
                    conditionTree.removeAll();
                    lblConditionName.setEnabled(false);
                    txtConditionName.setEnabled(false);

                    final String handler = cmbBasicErrorHandler.getText();
                    // Setting the twin combo's text from code sends no Selection event, so the
                    // advanced tab's listener is not re-entered.
                    cmbAdvErrorHandler.setText(handler);    // establish parity with Advanced Tab

                    // The localized "EMPTY_COMBO" and "SELECT" entries are placeholders, not
                    // handlers; either one disables both condition composites and returns with the
                    // outbound id and name left null.
                    if (handler.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || handler.equals(LocalizedText.getLocalizedString("SELECT"))){
                        try {
                            // Exceptions from enableComposite are swallowed, so a failure on one
                            // composite does not stop the other call or the return.
                            Utils.enableComposite(singleCondComposite, false);
                        } catch (Exception e1) {}
                        try {
                            Utils.enableComposite(compoundCondComposite, false);
                        } catch (Exception e1) {}
                        return;
                    }

                    setHandlerSelection(handler);
                    
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // disable this Error Handler
        chkDisableErrorHandler = new Button(basicComposite, SWT.CHECK);
        chkDisableErrorHandler.setText(LocalizedText.getLocalizedString("LBL_DISABLE_ERROR_HANDLER"));
        // Starts as the inverse of wfiIsEnabled; populateItemProperties later resets it from
        // isDisableErrorHandler.
        chkDisableErrorHandler.setSelection(!errorHandlerWfItem.wfiIsEnabled());
        chkDisableErrorHandler.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {

                // One checkbox writes two model flags: wfiIsEnabled gets the inverse of the
                // selection and disableErrorHandler gets the selection itself.
                errorHandlerWfItem.setWFIIsEnabled(!chkDisableErrorHandler.getSelection());
                errorHandlerWfItem.setDisableErrorHandler(chkDisableErrorHandler.getSelection());
                chkDisableErrorHandler();
            }

            private void chkDisableErrorHandler() {
                // A disabled item is shown grey in the workflow tree; on enabling it turns black
                // and its image is reset to the plain 24x16 icon from imageMap.
                if (chkDisableErrorHandler.getSelection()) {
                    // make TreeItem fontcolor grey if disabled
                    WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY));
                } else {
                    // make TreeItem fontcolor black if enabled
                    WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                    WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(errorHandlerWfItem.getImagePath24x16()));
                }
            }

        });

        // Archive Data
        btnBasicArchiveData = new Button(basicComposite, SWT.CHECK);
        btnBasicArchiveData.setText(LocalizedText.getLocalizedString("LBL_ARCHIVE_DATA"));
        btnBasicArchiveData.setSelection(errorHandlerWfItem.archiveTransactionData());
        btnBasicArchiveData.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // Each archive checkbox writes the model flag and then copies the model value into
                // the other tab's checkbox, so both stay equal.
                errorHandlerWfItem.setArchiveTransactionData(btnBasicArchiveData.getSelection());
                btnAdvancedArchiveData.setSelection(errorHandlerWfItem.archiveTransactionData());
            }
        });

        Label lblMessage = new Label(basicComposite, SWT.NONE);
        lblMessage.setText(LocalizedText.getLocalizedString("LBL_BASIC_ERROR_HANDLER_SELECT_ERROR_TYPES"));

        // put a tick next to the error types that you want to catch
        chkCommunicationError = new Button(basicComposite, SWT.CHECK);
        chkCommunicationError.setText(LocalizedText.getLocalizedString("LBL_COMMUNICATION_ERRORS"));
        // The type string is both the mapName of the created condition and the localization key
        // for its name; populateBasicTabCheckBoxes and removeCondition match on the same string,
        // so all three places must spell it alike, including the singular COMMUNICATION_ERROR.
        chkCommunicationError.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {

                // Ticking appends a new condition to the basic group; unticking removes every
                // child of that group with this mapName.
                if (chkCommunicationError.getSelection()) {
                    createNewCondition("COMMUNICATION_ERROR");
                } else {
                    removeCondition("COMMUNICATION_ERROR");
                }
            }
        });

        chkValidationError = new Button(basicComposite, SWT.CHECK);
        chkValidationError.setText(LocalizedText.getLocalizedString("LBL_VALIDATION_ERRORS"));
        chkValidationError.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                if (chkValidationError.getSelection()) {
                    createNewCondition("VALIDATION_ERRORS");
                } else {
                    removeCondition("VALIDATION_ERRORS");
                }
            }
        });

        chkTranslationError = new Button(basicComposite, SWT.CHECK);
        chkTranslationError.setText(LocalizedText.getLocalizedString("LBL_TRANSLATION_ERRORS"));
        chkTranslationError.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                if (chkTranslationError.getSelection()) {
                    createNewCondition("TRANSLATION_ERRORS");
                } else {
                    removeCondition("TRANSLATION_ERRORS");
                }
            }
        });

        chkProcessingError = new Button(basicComposite, SWT.CHECK);
        chkProcessingError.setText(LocalizedText.getLocalizedString("LBL_PROCESSING_ERRORS"));
        chkProcessingError.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                if (chkProcessingError.getSelection()) {
                    createNewCondition("PROCESSING_ERRORS");
                } else {
                    removeCondition("PROCESSING_ERRORS");
                }

            }
        });

        Label lblMessage2 = new Label(basicComposite, SWT.NONE);
        lblMessage2.setText(LocalizedText.getLocalizedString("LBL_BASIC_ERROR_HANDLER_PROCESS_OPTIONS"));

        // Override the workflow status
        btnOverrideWorkflowStatus = new Button(basicComposite, SWT.CHECK);
        btnOverrideWorkflowStatus.setText(LocalizedText.getLocalizedString("LBL_OVERRIDE_WORKFLOW_STATUS"));

        btnOverrideWorkflowStatus.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                errorHandlerWfItem.setOverrideWorkflowStatus(btnOverrideWorkflowStatus.getSelection());
                // The status combo can be used only while override is ticked; unticking does not
                // clear the status already stored in the model.
                cmbWorkflowStatusForOverride.setEnabled(btnOverrideWorkflowStatus.getSelection());
            }
        });

        lblWorkflowStatusForOverride = new Label(basicComposite, SWT.NONE);
        lblWorkflowStatusForOverride.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_STATUS_FOR_OVERRIDE"));

        cmbWorkflowStatusForOverride = new Combo(basicComposite, SWT.READ_ONLY | SWT.BORDER);
        // The checkbox is still unticked at this point, so the combo starts disabled;
        // populateItemProperties applies the saved flag later.
        cmbWorkflowStatusForOverride.setEnabled(btnOverrideWorkflowStatus.getSelection());

        // The first entry stands for "no status"; since matching below is by text, this order
        // affects only display.
        cmbWorkflowStatusForOverride.setItems(new String[] {
                LocalizedText.getLocalizedString("SELECT"),
                LocalizedText.getLocalizedString("WF_ERROR"),
                LocalizedText.getLocalizedString("WF_ERROR_INPROGRESS"),
                LocalizedText.getLocalizedString("WF_RESOLVED"),
                LocalizedText.getLocalizedString("WF_SUCCESS"),
                LocalizedText.getLocalizedString("WF_SUCCESS_NO_DATA"),
                LocalizedText.getLocalizedString("WF_TRANSLATION_ERROR"),
                LocalizedText.getLocalizedString("WF_VALIDATION_ERROR")
        });

        cmbWorkflowStatusForOverride.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                try {
                    // Each localized label is mapped back to a constant by text comparison, and
                    // populateItemProperties does the reverse, so a new status must be added to
                    // the item list, this chain and that chain. WF_TRANSLATION_ERROR and
                    // WF_VALIDATION_ERROR map to the plural ..._ERRORS constants.
                    if (LocalizedText.getLocalizedString("SELECT").equals(cmbWorkflowStatusForOverride.getText())) {
                        errorHandlerWfItem.setWorkflowStatusForOverride(null);
                    } else if (LocalizedText.getLocalizedString("WF_ERROR").equals(cmbWorkflowStatusForOverride.getText())) {
                        errorHandlerWfItem.setWorkflowStatusForOverride(IWorkflowStatus.STATUS_ERROR);
                    }
                    else if (LocalizedText.getLocalizedString("WF_ERROR_INPROGRESS" ).equals(cmbWorkflowStatusForOverride.getText())) {
                        errorHandlerWfItem.setWorkflowStatusForOverride(IWorkflowStatus.STATUS_ERROR_INPROGRESS);
                    }
                    else if (LocalizedText.getLocalizedString("WF_RESOLVED" ).equals(cmbWorkflowStatusForOverride.getText())) {
                        errorHandlerWfItem.setWorkflowStatusForOverride(IWorkflowStatus.STATUS_RESOLVED);
                    }
                    else if (LocalizedText.getLocalizedString("WF_SUCCESS" ).equals(cmbWorkflowStatusForOverride.getText())) {
                        errorHandlerWfItem.setWorkflowStatusForOverride(IWorkflowStatus.STATUS_SUCCESS);
                    }
                    else if (LocalizedText.getLocalizedString("WF_SUCCESS_NO_DATA" ).equals(cmbWorkflowStatusForOverride.getText())) {
                        errorHandlerWfItem.setWorkflowStatusForOverride(IWorkflowStatus.STATUS_SUCCESS_NO_DATA);
                    }
                    else if (LocalizedText.getLocalizedString("WF_TRANSLATION_ERROR" ).equals(cmbWorkflowStatusForOverride.getText())) {
                        errorHandlerWfItem.setWorkflowStatusForOverride(IWorkflowStatus.STATUS_TRANSLATION_ERRORS);
                    }
                    else if (LocalizedText.getLocalizedString("WF_VALIDATION_ERROR" ).equals(cmbWorkflowStatusForOverride.getText())) {
                        errorHandlerWfItem.setWorkflowStatusForOverride(IWorkflowStatus.STATUS_VALIDATION_ERRORS);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        chkStopProcessingIfErrorOccurs = new Button(basicComposite, SWT.CHECK);
        chkStopProcessingIfErrorOccurs.setText(LocalizedText.getLocalizedString("LBL_STOP_PROCESSING_IF_ERROR_OCCURS"));
        chkStopProcessingIfErrorOccurs.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                errorHandlerWfItem.setStopWorkflow(chkStopProcessingIfErrorOccurs.getSelection());
            }
        });

        // clear or retain the errors after error processing has finished
        btnRetainAllErrors = new Button(basicComposite, SWT.RADIO);
        btnRetainAllErrors.setText(LocalizedText.getLocalizedString("BTN_RETAIN_ALL_ERRORS"));
        // SWT also sends Selection to the radio button being deselected, so each of the three
        // handlers returns unless its own button is now selected; the explicit setSelection(false)
        // calls keep the other two buttons off.
        btnRetainAllErrors.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                try {
                    if (!btnRetainAllErrors.getSelection()) { return; }
                    btnRetainUnreportedErrors.setSelection(false);
                    btnClearAllErrors.setSelection(false);
                    // Model encoding: retain all is (true, false), retain unreported is (false,
                    // true), clear all is (false, false).
                    errorHandlerWfItem.setRetainAllErrors(true);
                    errorHandlerWfItem.setRetainUnreportedErrors(false);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnRetainUnreportedErrors = new Button(basicComposite, SWT.RADIO);
        btnRetainUnreportedErrors.setText(LocalizedText.getLocalizedString("BTN_RETAIN_UNREPORTED_ERRORS"));
        btnRetainUnreportedErrors.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                try {
                    if (!btnRetainUnreportedErrors.getSelection()) { return; }
                    btnRetainAllErrors.setSelection(false);
                    btnClearAllErrors.setSelection(false);
                    errorHandlerWfItem.setRetainUnreportedErrors(true);
                    errorHandlerWfItem.setRetainAllErrors(false);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnClearAllErrors = new Button(basicComposite, SWT.RADIO);
        btnClearAllErrors.setText(LocalizedText.getLocalizedString("BTN_CLEAR_ALL_ERRORS"));
        btnClearAllErrors.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                try {
                    if (!btnClearAllErrors.getSelection()) { return; }
                    btnRetainAllErrors.setSelection(false);
                    btnRetainUnreportedErrors.setSelection(false);
                    errorHandlerWfItem.setRetainAllErrors(false);
                    errorHandlerWfItem.setRetainUnreportedErrors(false);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // Each row's top attaches to the control above it, so inserting a control means pointing
        // the next row's top attachment at the new control.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 108);
        // The right edge at -80 leaves room for the ID label, which attaches to this field's right
        // side.
        data.right = new FormAttachment(100, -80);
        txtBasicName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(txtBasicName, 10);
        lblWfItemId.setLayoutData(data);        // put it nice and neatly to the right of the Name field

        data = new FormData();
        // The log checkbox sits under the name row, aligned with the input column at x=108.
        data.top = new FormAttachment(lblName, 8);
        data.left = new FormAttachment(0, 108);
        btnLogNoWfItemDetails.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnLogNoWfItemDetails, 8);
        data.left = new FormAttachment(0, 10);
        lblErrorHandler.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnLogNoWfItemDetails, 8);
        data.left = new FormAttachment(0, 108);
        data.right = new FormAttachment(100, -6);
        cmbBasicErrorHandler.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblErrorHandler, 20);
        data.left = new FormAttachment(0, 108);
        data.right = new FormAttachment(100, -10);
        chkDisableErrorHandler.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(chkDisableErrorHandler, 8);
        data.left = new FormAttachment(0, 108);
        data.right = new FormAttachment(100, -10);
        btnBasicArchiveData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnBasicArchiveData, 20);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        lblMessage.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMessage, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        chkCommunicationError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(chkCommunicationError, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        chkValidationError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(chkValidationError, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        chkTranslationError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(chkTranslationError, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        chkProcessingError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(chkProcessingError, 30);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        lblMessage2.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMessage2, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        btnOverrideWorkflowStatus.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnOverrideWorkflowStatus, 8);
        data.left = new FormAttachment(0, 10);
        lblWorkflowStatusForOverride.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnOverrideWorkflowStatus, 8);
        data.left = new FormAttachment(lblWorkflowStatusForOverride, 8);
        data.right = new FormAttachment(100, -6);
        cmbWorkflowStatusForOverride.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(cmbWorkflowStatusForOverride, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        chkStopProcessingIfErrorOccurs.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(chkStopProcessingIfErrorOccurs, 10);
        // The three radio buttons share one row below the stop-processing checkbox, each attached
        // 15 px to the right of the previous one.
        data.left = new FormAttachment(0, 10);
        btnRetainAllErrors.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(chkStopProcessingIfErrorOccurs, 10);
        data.left = new FormAttachment(btnRetainAllErrors, 15);
        btnRetainUnreportedErrors.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(chkStopProcessingIfErrorOccurs, 10);
        data.left = new FormAttachment(btnRetainUnreportedErrors, 15);
        btnClearAllErrors.setLayoutData(data);

        // The tab shows the scroller, not the inner composite.
        basicTabItem.setControl(scroller);
        basicComposite.layout(true);

        Utils.changeStyles(basicComposite);
        // end Basic Conditions layout
    }

    /*
	 * Compound Error Definitions
    */
    public void createAdvItemProperties(TabItem advTabItem) {

        // item name
        Label lblName = new Label(mainComposite, SWT.NONE);
        lblName.setText(LocalizedText.getLocalizedString("LBL_NAME"));

        // The advanced tab has no scroller of its own; its name, combo and archive controls go
        // into the inherited mainComposite next to the condition widgets.
        txtAdvName = new Text(mainComposite, SWT.BORDER);
        // Same steps as the basic name field, with the copy going into txtBasicName instead.
        txtAdvName.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {

                    if (!isUniqueItemNameAdv()) { return; }

                    String name = txtAdvName.getText();
                    txtBasicName.setText(name);// establish parity with Basic Tab
                    errorHandlerWfItem.setName(name);
                    WorkflowController.selectedWorkflowItemTreeItem.setText(name);
                    lblDesc.setText(WorkflowController.setDescriptionTabName(errorHandlerWfItem.getName(), 50));

                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        //  select an outbound as the Error Handler
        final Label lblErrorHandler = new Label(mainComposite, SWT.NONE);
        lblErrorHandler.setText(LocalizedText.getLocalizedString("LBL_ERROR_HANDLER"));
        cmbAdvErrorHandler = new Combo(mainComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbAdvErrorHandler.setItems(WorkflowController.getErrorHandlers());

        // Same clear-then-select logic as the basic combo, with the mirroring reversed.
        cmbAdvErrorHandler.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                try {

                    errorHandlerWfItem.setOutboundId(null);
                    errorHandlerWfItem.setOutboundName(null);

                    lblCondition.setEnabled(false);
                    conditionTree.setEnabled(false);
                    chkCommunicationError.setEnabled(false);
                    chkValidationError.setEnabled(false);
                    chkTranslationError.setEnabled(false);
                    chkProcessingError.setEnabled(false);
                    chkStopProcessingIfErrorOccurs.setEnabled(false);
                    chkDisableErrorHandler.setEnabled(false);
                    btnBasicArchiveData.setEnabled(false);
                    btnRetainAllErrors.setEnabled(false);
                    btnRetainUnreportedErrors.setEnabled(false);
                    btnClearAllErrors.setEnabled(false);

                    conditionTree.removeAll();
                    lblConditionName.setEnabled(false);
                    txtConditionName.setEnabled(false);

                    final String handler = cmbAdvErrorHandler.getText();
                    cmbBasicErrorHandler.setText(handler);// establish parity with Basic Tab

                    if (handler.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || handler.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        try {
                            Utils.enableComposite(singleCondComposite, false);
                        } catch (Exception e1) {}
                        try {
                            Utils.enableComposite(compoundCondComposite, false);
                        } catch (Exception e1) {}
                        return;
                    }

                    setHandlerSelection(handler);
                    
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnAdvancedArchiveData = new Button(mainComposite, SWT.CHECK);
        // Starts from the same model flag as btnBasicArchiveData, so both tabs open equal.
        btnAdvancedArchiveData.setSelection(errorHandlerWfItem.archiveTransactionData());
        btnAdvancedArchiveData.setText(LocalizedText.getLocalizedString("LBL_ARCHIVE_DATA"));
        btnAdvancedArchiveData.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                errorHandlerWfItem.setArchiveTransactionData(btnAdvancedArchiveData.getSelection());
                btnBasicArchiveData.setSelection(errorHandlerWfItem.archiveTransactionData());
            }
        });

        // controls stay disabled until an error handler is selected
        lblCondition.setEnabled(false);
        // These stay disabled until populateItemProperties finds the saved handler or
        // setHandlerSelection runs for a chosen one.
        conditionTree.setEnabled(false);
        chkCommunicationError.setEnabled(false);
        chkValidationError.setEnabled(false);
        chkTranslationError.setEnabled(false);
        chkProcessingError.setEnabled(false);
        chkStopProcessingIfErrorOccurs.setEnabled(false);
        chkDisableErrorHandler.setEnabled(false);
        btnBasicArchiveData.setEnabled(false);
        btnRetainAllErrors.setEnabled(false);
        btnRetainUnreportedErrors.setEnabled(false);
        btnClearAllErrors.setEnabled(false);

        lblConditionName.setEnabled(false);
        txtConditionName.setEnabled(false);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 108);
        data.right = new FormAttachment(100, -6);
        txtAdvName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblName, 8);
        data.left = new FormAttachment(0, 10);
        lblErrorHandler.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblName, 8);
        data.left = new FormAttachment(0, 108);
        data.right = new FormAttachment(100, -6);
        cmbAdvErrorHandler.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblErrorHandler, 8);
        data.left = new FormAttachment(0, 108);
        data.right = new FormAttachment(100, -10);
        btnAdvancedArchiveData.setLayoutData(data);

        // Lays out mainComposite again so the controls added here are placed.
        mainComposite.layout(true);

        Utils.changeStyles(mainComposite);
    }

    private void populateItemProperties() {

        // A null model name is shown as an empty field on both tabs.
        txtBasicName.setText(errorHandlerWfItem.getName() != null ? errorHandlerWfItem.getName() : "");
        txtAdvName.setText(errorHandlerWfItem.getName() != null ? errorHandlerWfItem.getName() : "");

        btnOverrideWorkflowStatus.setSelection(errorHandlerWfItem.isOverrideWorkflowStatus());
        // This is the reverse of the combo listener's mapping; a non-null status matching none of
        // the branches leaves the combo text unchanged.
        if (errorHandlerWfItem.getWorkflowStatusForOverride() == null) {
            cmbWorkflowStatusForOverride.setText(LocalizedText.getLocalizedString("SELECT"));
        } else if (errorHandlerWfItem.getWorkflowStatusForOverride().equals(IWorkflowStatus.STATUS_ERROR)) {
            cmbWorkflowStatusForOverride.setText(LocalizedText.getLocalizedString("WF_ERROR"));
        } else if (errorHandlerWfItem.getWorkflowStatusForOverride().equals(IWorkflowStatus.STATUS_ERROR_INPROGRESS)) {
            cmbWorkflowStatusForOverride.setText(LocalizedText.getLocalizedString("WF_ERROR_INPROGRESS"));
        } else if (errorHandlerWfItem.getWorkflowStatusForOverride().equals(IWorkflowStatus.STATUS_RESOLVED)) {
            cmbWorkflowStatusForOverride.setText(LocalizedText.getLocalizedString("WF_RESOLVED"));
        } else if (errorHandlerWfItem.getWorkflowStatusForOverride().equals(IWorkflowStatus.STATUS_SUCCESS)) {
            cmbWorkflowStatusForOverride.setText(LocalizedText.getLocalizedString("WF_SUCCESS"));
        } else if (errorHandlerWfItem.getWorkflowStatusForOverride().equals(IWorkflowStatus.STATUS_SUCCESS_NO_DATA)) {
            cmbWorkflowStatusForOverride.setText(LocalizedText.getLocalizedString("WF_SUCCESS_NO_DATA"));
        } else if (errorHandlerWfItem.getWorkflowStatusForOverride().equals(IWorkflowStatus.STATUS_TRANSLATION_ERRORS)) {
            cmbWorkflowStatusForOverride.setText(LocalizedText.getLocalizedString("WF_TRANSLATION_ERROR"));
        } else if (errorHandlerWfItem.getWorkflowStatusForOverride().equals(IWorkflowStatus.STATUS_VALIDATION_ERRORS)) {
            cmbWorkflowStatusForOverride.setText(LocalizedText.getLocalizedString("WF_VALIDATION_ERROR"));
        }
        // Applies the saved override flag, which was not yet set when the combo was created.
        cmbWorkflowStatusForOverride.setEnabled(btnOverrideWorkflowStatus.getSelection());

        chkStopProcessingIfErrorOccurs.setSelection(errorHandlerWfItem.isStopWorkflow());
        chkDisableErrorHandler.setSelection(errorHandlerWfItem.isDisableErrorHandler());

        // Same grey/black colouring as the disable checkbox's listener, applied to the tree item
        // at load time.
        if (chkDisableErrorHandler.getSelection()) {
            // make TreeItem fontcolor grey if disabled
            WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY));
        } else {
            // make TreeItem fontcolor black if enabled
            WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
            WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(errorHandlerWfItem.getImagePath24x16()));
        }

        btnRetainAllErrors.setSelection(errorHandlerWfItem.isRetainAllErrors());
        btnRetainUnreportedErrors.setSelection(errorHandlerWfItem.isRetainUnreportedErrors());
        // Clear all is selected when neither retain flag is set; for example flags (false, false)
        // select only the clear button.
        if (!btnRetainAllErrors.getSelection() && !btnRetainUnreportedErrors.getSelection()) {
            btnClearAllErrors.setSelection(true);
        } else {
            btnClearAllErrors.setSelection(false);
        }

        // restore outbound (error handler) and conditions, if any
        if (errorHandlerWfItem.getOutboundId() == null || errorHandlerWfItem.getOutboundId().length() == 0) {
            String handler = cmbBasicErrorHandler.getItem(0);
            cmbBasicErrorHandler.setText(handler);
            cmbAdvErrorHandler.setText(handler);
            // Auto-selects only when the list has exactly one entry that is not the EMPTY_COMBO
            // placeholder: a single handler is stored as this item's outbound at once, while two
            // or more entries leave the choice to the user.
            if (cmbBasicErrorHandler.getItemCount() == 1 && !handler.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                setHandlerSelection(handler);
            }
        } else {
            OutboundTemplate ot = WorkflowController.getErrorHandlerById(errorHandlerWfItem.getOutboundId());
            if (ot != null) {
                String handler = ot.getAdapterAttributeMap().get("OUTBOUND_NAME") != null ? (String) ot.getAdapterAttributeMap().get("OUTBOUND_NAME") : "";
                // The saved id resolves, but its name is not in the combo list; the screen falls
                // back to the first entry as above, and the old outbound id stays in the model
                // unless auto-selection replaces it.
                if (cmbBasicErrorHandler.indexOf(handler) == -1) {
                    // saved Gateway no longer exists
                    handler = cmbBasicErrorHandler.getItem(0);
                    cmbBasicErrorHandler.setText(handler);
                    cmbAdvErrorHandler.setText(handler);
                    if (cmbBasicErrorHandler.getItemCount() == 1 && !handler.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                        setHandlerSelection(handler);
                    }
                } else {
                    // Known handler: shows it and enables the controls directly, without
                    // setHandlerSelection, so the condition tree is not rebuilt here.
                    errorHandlerWfItem.setOutboundName(handler);
                    cmbBasicErrorHandler.setText(handler);
                    cmbAdvErrorHandler.setText(handler);

                    lblCondition.setEnabled(true);
                    conditionTree.setEnabled(true);
                    chkCommunicationError.setEnabled(true);
                    chkValidationError.setEnabled(true);
                    chkTranslationError.setEnabled(true);
                    chkProcessingError.setEnabled(true);
                    chkStopProcessingIfErrorOccurs.setEnabled(true);
                    chkDisableErrorHandler.setEnabled(true);
                    btnBasicArchiveData.setEnabled(true);
                    btnRetainAllErrors.setEnabled(true);
                    btnRetainUnreportedErrors.setEnabled(true);
                    btnClearAllErrors.setEnabled(true);
                }
            } else {
                // The saved id resolves to no template; the combos show their first entry, the
                // controls stay disabled and the model keeps its saved id.
                cmbBasicErrorHandler.setText(cmbBasicErrorHandler.getItem(0));
                cmbAdvErrorHandler.setText(cmbAdvErrorHandler.getItem(0));
            }
        }

        String handler = cmbBasicErrorHandler.getText();

        // Final pass based on what the combo now shows: a placeholder disables the condition-name
        // widgets and both composites, while a real handler with at least one tree item enables
        // the name widgets. An empty tree leaves them disabled as createAdvItemProperties set
        // them.
        if (handler.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || handler.equals(LocalizedText.getLocalizedString("SELECT"))){
            lblConditionName.setEnabled(false);
            txtConditionName.setEnabled(false);
            try {
                Utils.enableComposite(singleCondComposite, false);
            } catch (Exception e) {}
            try {
                Utils.enableComposite(compoundCondComposite, false);
            } catch (Exception e) {}
        } else if (conditionTree != null && conditionTree.getItemCount() > 0) {
            lblConditionName.setEnabled(true);
            txtConditionName.setEnabled(true);
        }

    }

    /**
     * Looks the handler up by name; an unknown name resets both combos to their first entry and
     * returns without touching the model. A known one is written to both combos and stored as the
     * model's outbound id and name from the template's "ID" and "OUTBOUND_NAME" attributes; then
     * the dependent controls are enabled, the base class's populateConditionTree rebuilds the tree
     * and the workflow sash's editor moves to the same handler.
     */
    private void setHandlerSelection(final String handler) {
        OutboundTemplate ot = WorkflowController.getErrorHandlerByName(handler);
        if (ot == null) {
            cmbBasicErrorHandler.setText(cmbBasicErrorHandler.getItem(0));
            cmbAdvErrorHandler.setText(cmbAdvErrorHandler.getItem(0));
            return;
        }

        // Established item parity for both tabs: Basic and Advanced
        cmbBasicErrorHandler.setText(handler);
        cmbAdvErrorHandler.setText(handler);

        errorHandlerWfItem.setOutboundId((String) ot.getAdapterAttributeMap().get("ID"));
        errorHandlerWfItem.setOutboundName((String) ot.getAdapterAttributeMap().get("OUTBOUND_NAME"));

        lblCondition.setEnabled(true);
        conditionTree.setEnabled(true);
        chkCommunicationError.setEnabled(true);
        chkValidationError.setEnabled(true);
        chkTranslationError.setEnabled(true);
        chkProcessingError.setEnabled(true);
        chkStopProcessingIfErrorOccurs.setEnabled(true);
        chkDisableErrorHandler.setEnabled(true);
        btnBasicArchiveData.setEnabled(true);
        btnRetainAllErrors.setEnabled(true);
        btnRetainUnreportedErrors.setEnabled(true);
        btnClearAllErrors.setEnabled(true);

        populateConditionTree();

        triggerErrorHandlerPropertiesEditor();

    }

    /**
     * Ticks checkboxes from the first group in condList whose BASIC_GROUP attribute is "TRUE"; the
     * return means any later group, even one also flagged, is ignored. Unknown mapNames are
     * skipped, and boxes are only ever ticked here, never cleared.
     */
    private void populateBasicTabCheckBoxes() {

        Map<String, String> attributeMap;
        Condition thisCond, innerCondition;
        for (int i=0; i<condList.size(); i++) {
            thisCond = (Condition) condList.get(i);
            attributeMap = thisCond.getAttributeMap();
            // determine if Condition Group is a Basic Condition Group
            if (!"TRUE".equals(attributeMap.get("BASIC_GROUP"))) { continue; }
            ArrayList list = thisCond.getConditionList();
            for (int j=0; j<list.size(); j++) {
                innerCondition = (Condition) list.get(j);
                if ("COMMUNICATION_ERROR".equals(innerCondition.getMapName())) {
                    chkCommunicationError.setSelection(true);
                } else if ("VALIDATION_ERRORS".equals(innerCondition.getMapName())) {
                    chkValidationError.setSelection(true);
                } else if ("TRANSLATION_ERRORS".equals(innerCondition.getMapName())) {
                    chkTranslationError.setSelection(true);
                } else if ("PROCESSING_ERRORS".equals(innerCondition.getMapName())) {
                    chkProcessingError.setSelection(true);
                }
            }
            return;
        }
    }

    /**
     * Adds one system condition for the given type. It finds the basic group among top-level tree
     * items, whose data must be Condition objects for the cast to succeed, and creates the group
     * as an OR group when none exists. Each call appends, so calling twice for one type adds two
     * children; the checkbox toggling normally keeps it to one per type.
     */
    private void createNewCondition(final String systemType) {

        Condition condGroup = null;
        Condition thisCond = null;
        TreeItem condGroupItem = null;

        boolean condGroupFound = false;
        TreeItem[] items = conditionTree.getItems();
        if (items != null) {
            for (int i=0; i<items.length; i++) {
                TreeItem thisItem = items[i];
                thisCond = (Condition) thisItem.getData();
                Map<String, String> attributeMap = thisCond.getAttributeMap();
                // determine if this is the Basic Conditions group
                if ("TRUE".equals(attributeMap.get("BASIC_GROUP"))) {
                    condGroup = thisCond;
                    condGroupItem = thisItem;
                    condGroupFound = true;
                    break;
                }
            }
        }

        // The BASIC_GROUP flag set on a new group lets this method, removeCondition and
        // populateBasicTabCheckBoxes find it again.
        if (!condGroupFound) {
            condGroup = new Condition();
            condGroup.setName(LocalizedText.getLocalizedString("LBL_BASIC_ERROR_CONDITIONS"));
            condGroup.setOperator("OR");
            condGroup.isConditionGroup = true;
            condGroup.getAttributeMap().put("BASIC_GROUP", "TRUE");
        }

        final Condition systemCond = new Condition();
        systemCond.setName(LocalizedText.getLocalizedString(systemType));
        systemCond.setOperator("OR");
        systemCond.setRecordType("SYSTEM_DATA");
        systemCond.setMapName(systemType);
        // Each system condition has record type SYSTEM_DATA, mapName equal to the type string and
        // compare value "TRUE"; only the mapName is used on this screen to find it again.
        systemCond.setCompare("TRUE");

        ArrayList list = condGroup.getConditionList();
        list.add(systemCond);

        // Only a newly created group needs a tree item and an entry in condList; a found group
        // already has both.
        if (!condGroupFound) {
            condGroupItem = new TreeItem(conditionTree, SWT.NONE);
            // The group label is its toString followed by the localized OR label in parentheses.
            condGroupItem.setText(condGroup.toString() + " (" + LocalizedText.getLocalizedString("BTN_OR") + ")");
            condGroupItem.setData(condGroup);
            condGroupItem.setImage(ImageManager.imgCompoundRecordMapping16);

            condList.add(condGroup);
        }

        // The child item is appended under the group, after any existing children.
        final TreeItem condItem = new TreeItem(condGroupItem, SWT.NONE);
        condItem.setText(systemCond.toString());
        condItem.setData(systemCond);
        condItem.setImage(ImageManager.imgRecordMapping16);

    }

    /**
     * Removes every child of the first basic group whose condition mapName equals systemType, from
     * both the group's list and the tree. getItems returns an array copy, so disposing items
     * inside the loop does not disturb the iteration. An emptied group stays in the tree and in
     * condList. Exceptions, such as one from a child with a null mapName, are only printed.
     */
    private void removeCondition(String systemType) {

        try {
            Condition thisCond = null;
            TreeItem[] items = conditionTree.getItems();
            if (items != null) {
                for (int i=0; i<items.length; i++) {
                    TreeItem thisItem = items[i];
                    thisCond = (Condition) thisItem.getData();
                    Map<String, String> attributeMap = thisCond.getAttributeMap();
                    // determine if this is the Basic Conditions group
                    if ("TRUE".equals(attributeMap.get("BASIC_GROUP"))) {
                        TreeItem[] children = thisItem.getItems();
                        if (children != null) {
                            for (int j=0; j<children.length; j++) {
                                TreeItem childItem = children[j];
                                Condition innerCondition = (Condition) childItem.getData();
                                if (innerCondition != null && innerCondition.getMapName().equals(systemType)) {
                                    // found it! Remove innerCondition from thisCond list, then childItem from Tree
                                    thisCond.getConditionList().remove(innerCondition);
                                    childItem.dispose();
                                }
                            }

                        }
                        // Only the first basic group is searched; this return ends the outer loop.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Workflow Item Description tab.
     * @param tabItem
     */
    protected void createItemDescriptionComposite(TabItem tabItem) {

        // The description tab has its own scroller with a smaller 300 by 50 minimum.
        ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        Composite descriptionComposite = new Composite(scroller, SWT.NULL);
        descriptionComposite.setLayout(new FormLayout());
        scroller.setContent(descriptionComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(300);
        scroller.setMinHeight(50);
        scroller.getVerticalBar().setPageIncrement(200);

        lblDesc = new Label(descriptionComposite, SWT.NONE);
        // Both name focus-lost handlers refresh this label through the same call with limit 50.
        lblDesc.setText(WorkflowController.setDescriptionTabName(errorHandlerWfItem.getName(), 50));

        final Text txtComments = new Text(descriptionComposite, SWT.MULTI|SWT.V_SCROLL|SWT.BORDER|SWT.WRAP);
        // The comment is saved when focus leaves; non-empty text switches both the tab icon and
        // the workflow tree icon to the with-description variant, and empty text switches both
        // back.
        txtComments.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    errorHandlerWfItem.setComments(txtComments.getText());
                    if (txtComments.getText() != null && !txtComments.getText().isEmpty()) {
                        ucTabItem.setImage(ImageManager.imgViewerIconWithDescr16);
                        WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(errorHandlerWfItem.getWithDescrImagePath16()));
                    } else {
                        ucTabItem.setImage(ImageManager.imgViewerIcon24x16);
                        WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(errorHandlerWfItem.getImagePath24x16()));
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // Set after the listener is attached; setText causes no focus change, so the model is not
        // written here.
        txtComments.setText(errorHandlerWfItem.getComments() != null ? errorHandlerWfItem.getComments() : "");

        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        data.width = 500;
        lblDesc.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDesc, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -10);
        // The height of 100 is only a preferred size; the top and bottom attachments stretch the
        // field with the composite.
        data.height = 100;
        txtComments.setLayoutData(data);

        descriptionComposite.layout(true);
        tabItem.setControl(scroller);

        Utils.changeStyles(descriptionComposite);
    }

    /**
     * Returns true only for a new, non-empty trimmed name that is not used by any other workflow
     * item. In every other case the field is reset to the old trimmed name. A null model name
     * counts as "".
     */
    private boolean isUniqueItemNameBasic() {
        String newName = txtBasicName.getText().trim();
        String oldName = errorHandlerWfItem.getName() != null ? errorHandlerWfItem.getName().trim() : "";
        // For example, typing " Orders " when the saved name is "Orders" trims to an equal string,
        // so the field shows "Orders" again and nothing is propagated.
        if (newName == null || newName.length() == 0 || newName.equals(oldName)) {
            // no need for validation (name reverted to previous value)
            txtBasicName.setText(oldName);
            return false;
        }
        // The check is by name against other workflow items; the error box blocks until dismissed,
        // and only then is the field reset.
        if (WorkflowController.doesWfItemExistByName(newName)) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            txtBasicName.setText(oldName);
            return false;
        }
        // good to go
        txtBasicName.setText(newName);
        return true;
    }

    /**
     * Same check as isUniqueItemNameBasic, applied to the advanced name field; a true result has
     * already written the trimmed name back into that field.
     */
    private boolean isUniqueItemNameAdv() {
        String newName = txtAdvName.getText().trim();
        String oldName = errorHandlerWfItem.getName() != null ? errorHandlerWfItem.getName().trim() : "";
        if (newName == null || newName.length() == 0 || newName.equals(oldName)) {
            // no need for validation (name reverted to previous value)
            txtAdvName.setText(oldName);
            return false;
        }
        if (WorkflowController.doesWfItemExistByName(newName)) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            txtAdvName.setText(oldName);
            return false;
        }
        // good to go
        txtAdvName.setText(newName);
        return true;
    }

}
