/*
 * Builds the SWT property editor for a call-workflow item, which names a group and a workflow
 * inside it to run. The constructor puts a two-tab folder (properties and description) above a
 * help pane in the center sash, fills the widgets from the CallWorkflow model, and then lets each
 * widget's listener write changes straight back to that model and to the tree item selected in
 * WorkflowController. Group and workflow choices go through load and save method pairs that keep
 * the two combos in step. Those methods also check for the group directory and the workflow's .xml
 * file under the account root, marking a missing one with a trailing "*" on its label and a
 * warning line. Names containing "%" are treated as placeholders and skip that check.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.workflow.CallWorkflow;

import java.io.File;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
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

public class CallWorkflowScreen extends WorkflowScreenBase {
    /**
     * Read from the session once, when the class is initialized, and shared by every instance; it
     * parents the duplicate-name error box and supplies the display for the tree item colours.
     */
    static Shell shell = (Shell) Session.getAttribute("SHELL");

    /**
     * Edited in place: every listener below writes to it directly, with no separate save step.
     */
    CallWorkflow callWorkflow;

    /**
     * lblWorkflowGroups and lblWorkflow get a trailing "*" when their target is missing; the two
     * Missing labels are the matching warning lines, hidden until a check fails.
     */
    Label lblWorkflowGroups, lblWorkflow, lblWorkflowGroupMissing, lblWorkflowMissing, lblWfItemId;
    Text txtName;
    Combo cmbWorkflow, cmbWorkflowGroups;
    Button btnRunConcurrent, btnDisableWorkflowItem, btnRunDistributed, btnWorkflow, btnWorkflowGroup,
            btnLogNoWfItemDetails, btnViewWorkflow, btnIgnoreCWFErrors;

    Label lblDesc;
    /**
     * Kept as a field so the comments focus handler can swap its icon when the description becomes
     * empty or non-empty.
     */
    TabItem tabItem2;

    public CallWorkflowScreen(SashForm centerSash, CallWorkflow callWorkflowItem) {
        System.out.println("<CallWorkflowScreen> loading...");
        this.callWorkflow = callWorkflowItem;
        // The tab folder is added to the sash before the help screen, so the first weight below
        // goes to the tab folder and the second to the help pane.
        createPropertiesTabFolder(centerSash);

        String registryKey = "/bridgegate/client/4.0/workflow/CallWorkflowScreen";
        Utils.createHelpScreen(centerSash, "/Workbench/screens/workflow/callworkflow.html", registryKey, true);
        // Help pane share in percent, read under the registry key with "50" as the default; a
        // stored 30 gives weights {70, 30}.
        int y = Utils.getHelpScreenPosition(registryKey, "50");
        centerSash.setWeights(new int[] {100 - y, y});
        // change styles recursively
        Utils.changeStyles(centerSash);
    }

    private void createPropertiesTabFolder(SashForm centerSash) {
        mainComposite = null;
        final TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);

        TabItem tabItem1 = new TabItem(tabFolder, SWT.NULL);
        tabItem1.setText(LocalizedText.getLocalizedString("LBL_CALL_WORKFLOW_PROP"));
        tabItem1.setImage(ImageManager.imgViewerIcon24x16);
        // The widgets must exist before populateItemProperties fills them, so these two calls must
        // stay in this order.
        createItemPropertiesComposite(tabFolder, tabItem1);
        populateItemProperties();

        tabItem2 = new TabItem(tabFolder, SWT.NULL);
        tabItem2.setText(LocalizedText.getLocalizedString("TBL_DESCRIPTION"));
        // The icon follows the comments of the item selected in the controller rather than
        // callWorkflow; a non-empty comment gets the with-description icon.
        if(WorkflowController.selectedWorkflowItem != null && WorkflowController.selectedWorkflowItem.getComments() !=null && !WorkflowController.selectedWorkflowItem.getComments().isEmpty())
            tabItem2.setImage(ImageManager.imgViewerIconWithDescr16);
        else
            tabItem2.setImage(ImageManager.imgViewerIcon24x16);
        // Also creates lblDesc, which the name focus handler updates, so the tab is built here
        // before the user can edit the name.
        createItemDescriptionComposite(tabFolder, tabItem2);
        
        tabFolder.setSelection(0);
        
        // Hides both warnings if either combo holds a placeholder. For group "%G%" and workflow
        // "Nightly", loadWorkflowSelection would still have shown the workflow warning, because it
        // tests only the workflow name for "%".
        if(cmbWorkflowGroups.getText().contains("%") || cmbWorkflow.getText().contains("%")) {
            lblWorkflowGroupMissing.setVisible(false);
            lblWorkflowMissing.setVisible(false);
        }
    }

    protected void createItemPropertiesComposite(TabFolder tabFolder, TabItem tabItem) {
        // The content grows to fill the tab and scrolls only once the tab is narrower than 300 or
        // shorter than 100 pixels.
        final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        final Composite centerComposite = new Composite(scroller, SWT.NULL);
        centerComposite.setLayout(new FormLayout());

        scroller.setContent(centerComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(300);
        scroller.setMinHeight(100);
        scroller.getVerticalBar().setPageIncrement(200);

        Label lblName = new Label(centerComposite, SWT.NULL);
        lblName.setText(LocalizedText.getLocalizedString("LBL_NAME"));

        txtName = new Text(centerComposite, SWT.BORDER);
        // On focus loss the name is validated first. isUniqueItemName resets the field and returns
        // false for blank, unchanged or duplicate names, so only a new unique name reaches the
        // model, the tree item text and the description header.
        txtName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    if (!isUniqueItemName())
                        return;
                    String name = txtName.getText();
                    if (!name.equals("")) {
                        callWorkflow.setName(name);
                        WorkflowController.selectedWorkflowItemTreeItem.setText(name);
                        lblDesc.setText(WorkflowController.setDescriptionTabName(callWorkflow.getName(), 50));
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        
        lblWfItemId = new Label(centerComposite, SWT.NULL);
        // Shows the localized prefix followed by the item id, or the prefix alone when there is no
        // model.
        lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID") + ((callWorkflow!=null) ? callWorkflow.getId():""));

        lblWorkflowGroups = new Label(centerComposite, SWT.NULL);
        lblWorkflowGroups.setText(LocalizedText.getLocalizedString("LBL_WF_GROUP"));

        cmbWorkflowGroups = new Combo(centerComposite, SWT.BORDER);
        // Selection and focus-out run the same save, so both a picked item and a typed name are
        // stored; picking an item and then leaving the combo saves twice.
        cmbWorkflowGroups.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    saveWorkflowGroupSelection(cmbWorkflowGroups.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        cmbWorkflowGroups.addListener(SWT.FocusOut, new Listener() {
            public void handleEvent(Event event) {
                try {
                    saveWorkflowGroupSelection(cmbWorkflowGroups.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblWorkflow = new Label(centerComposite, SWT.NULL);
        lblWorkflow.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_TO_CALL"));

        cmbWorkflow = new Combo(centerComposite, SWT.BORDER);
        // The workflow is saved together with the group text currently shown, because the file
        // check and the model need both.
        cmbWorkflow.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    saveWorkflowSelection(cmbWorkflow.getText(), cmbWorkflowGroups.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        cmbWorkflow.addListener(SWT.FocusOut, new Listener() {
            public void handleEvent(Event e) {
                try {
                    saveWorkflowSelection(cmbWorkflow.getText(), cmbWorkflowGroups.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnWorkflow = new Button(centerComposite, SWT.PUSH);
        btnWorkflow.setText("...");
        // Button on the group row. It hands the group combo to the session-variable wizard under
        // "TXT_REMOTE" and the current workflow text under "TYPE". It then re-saves both combos
        // right after the wizard's constructor returns, so whatever the combos hold reaches the
        // model.
        btnWorkflow.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    HashMap<String, Object> props = new HashMap<String, Object>();
                    props.put("TXT_REMOTE", cmbWorkflowGroups);
                    props.put("TYPE", cmbWorkflow.getText());
                    new WFSessionVarWizard2(props, true);
                    saveWorkflowSelection(cmbWorkflow.getText(), cmbWorkflowGroups.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnWorkflowGroup = new Button(centerComposite, SWT.PUSH);
        btnWorkflowGroup.setText("...");
        // Button on the workflow row. It takes the same steps, but passes the workflow combo under
        // "TXT_REMOTE".
        btnWorkflowGroup.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    HashMap<String, Object> props = new HashMap<String, Object>();
                    props.put("TXT_REMOTE", cmbWorkflow);
                    props.put("TYPE", cmbWorkflow.getText());
                    new WFSessionVarWizard2(props, true);
                    saveWorkflowSelection(cmbWorkflow.getText(), cmbWorkflowGroups.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnViewWorkflow = new Button(centerComposite, SWT.PUSH);
        btnViewWorkflow.setText(LocalizedText.getLocalizedString("MNU_VIEW"));
        // Stays disabled until loadWorkflowSelection or saveWorkflowSelection sees a workflow
        // name.
        btnViewWorkflow.setEnabled(false);
        btnViewWorkflow.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    String wf = cmbWorkflow.getText();
                    // Needs both a workflow and a group; if either is empty, the view is left
                    // unchanged.
                    if (wf == null || wf.isEmpty())
                        return;
                    String group = cmbWorkflowGroups.getText();
                    if (group == null || group.isEmpty())
                        return;
                    // The selection is written to the workflow sash preferences before
                    // restorePreferences runs, so the controller picks up this workflow and group
                    // when the workflow screen is shown.
                    Preferences prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
                    prefs.put("SELECTED_WORKFLOW", wf);
                    prefs.put("SELECTED_WORKFLOW_GROUP", group);
                    WorkflowController.restorePreferences();
                    SashManager.showWorkflowScreen();
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnRunConcurrent = new Button(centerComposite, SWT.CHECK);
        btnRunConcurrent.setText(LocalizedText.getLocalizedString("LBL_RUN_CONCURRENTLY"));

        btnRunConcurrent.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    // Distribution is only offered for concurrent runs. Clearing the concurrent
                    // box also clears the model's distribute flag and unchecks and disables the
                    // distributed box, so the model never keeps distribute on without concurrent.
                    callWorkflow.setConcurrent(btnRunConcurrent.getSelection());
                    if (callWorkflow.isConcurrent()) {
                        btnRunDistributed.setEnabled(true);
                    } else {
                        callWorkflow.setDistributeOnCluster(false);
                        btnRunDistributed.setSelection(false);
                        btnRunDistributed.setEnabled(false);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnRunDistributed = new Button(centerComposite, SWT.CHECK);
        btnRunDistributed.setText(LocalizedText.getLocalizedString("LBL_RUN_DISTRIBUTED"));

        btnRunDistributed.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    // Reachable only while the box is enabled, that is, while concurrent is set.
                    callWorkflow.setDistributeOnCluster(btnRunDistributed.getSelection());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnDisableWorkflowItem = new Button(centerComposite, SWT.CHECK);
        btnDisableWorkflowItem.setText(LocalizedText.getLocalizedString("LBL_DISABLE_WFITEM"));
        btnDisableWorkflowItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    // The box is the inverse of the model flag: checked means the item is
                    // disabled.
                    callWorkflow.setEnabled(!btnDisableWorkflowItem.getSelection());
                    btnDisableWorkflowItem();
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }

            // Sets one system colour on the tree item when disabled and another when enabled.
            // Re-enabling also resets the tree icon to the model's plain 24x16 image, whatever the
            // item's description.
            private void btnDisableWorkflowItem() {
                if (btnDisableWorkflowItem.getSelection()) {
                    WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(15));
                } else {
                    WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(2));
                    WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(callWorkflow.getImagePath24x16()));
                }
            }
        });

        btnLogNoWfItemDetails = new Button(centerComposite, SWT.CHECK);
        btnLogNoWfItemDetails.setText(LocalizedText.getLocalizedString("LBL_LOG_NO_WFITEM_DETAILS"));
        // Also inverted: checked means item details are not logged. Its state is set here at
        // creation rather than in populateItemProperties.
        btnLogNoWfItemDetails.setSelection(!callWorkflow.isLogWfItemDetails());
        btnLogNoWfItemDetails.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    callWorkflow.setLogWfItemDetails(!btnLogNoWfItemDetails.getSelection());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        
        btnIgnoreCWFErrors = new Button(centerComposite, SWT.CHECK);
        btnIgnoreCWFErrors.setText(LocalizedText.getLocalizedString("LBL_IGNORE_CWF_ERRORS"));
        btnIgnoreCWFErrors.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    // Unlike the two boxes above, this box maps one to one onto the model flag.
                    callWorkflow.setIgnoreCWFErrors(btnIgnoreCWFErrors.getSelection());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblWorkflowGroupMissing = new Label(centerComposite, SWT.LEFT | SWT.WRAP);
        lblWorkflowGroupMissing.setText(LocalizedText.getLocalizedString("LBL_WF_GROUP_MISSING"));
        // Hidden until a load or save finds the group directory missing.
        lblWorkflowGroupMissing.setVisible(false);

        lblWorkflowMissing = new Label(centerComposite, SWT.LEFT | SWT.WRAP);
        lblWorkflowMissing.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_TO_CALL_MISSING"));
        lblWorkflowMissing.setVisible(false);

        // ////////////////////////////////////////////////////////////////////////
        // FORM LAYOUT DATA
        // ////////////////////////////////////////////////////////////////////////

        FormData data = new FormData();
        // Two-column form: labels sit 10 pixels from the left edge and controls at a fixed 145, so
        // the controls line up whatever the label lengths.
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 145);
        // Ends 80 pixels short of the right edge to leave room for the item id label attached to
        // its right.
        data.right = new FormAttachment(100, -80);
        txtName.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(txtName, 10);
        lblWfItemId.setLayoutData(data);

        data = new FormData();
        // Each row hangs from the row above through its top attachment, so moving a row means
        // re-pointing the attachments of the rows below it.
        data.top = new FormAttachment(lblName, 8);
        data.left = new FormAttachment(0, 145);
        btnLogNoWfItemDetails.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnLogNoWfItemDetails, 8);
        data.left = new FormAttachment(0, 10);
        lblWorkflowGroups.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnLogNoWfItemDetails, 8);
        data.left = new FormAttachment(0, 145);
        // The group combo stops 40 pixels from the right edge; its "..." button runs from 1 pixel
        // after the combo to 10 from the edge, about 29 pixels wide.
        data.right = new FormAttachment(100, -40);
        cmbWorkflowGroups.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnLogNoWfItemDetails, 8);
        data.left = new FormAttachment(cmbWorkflowGroups, 1);
        data.right = new FormAttachment(100, -10);
        btnWorkflow.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowGroups, 9);
        data.left = new FormAttachment(0, 10);
        lblWorkflow.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowGroups, 9);
        data.left = new FormAttachment(0, 145);
        // The workflow combo stops at 80 to leave room for two buttons. At a width of 600 the
        // combo spans 145 to 520, the "..." button 521 to 550 and the view button 551 to 590.
        data.right = new FormAttachment(100, -80);
        cmbWorkflow.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowGroups, 9);
        data.left = new FormAttachment(cmbWorkflow, 1);
        data.right = new FormAttachment(100, -50);
        btnWorkflowGroup.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowGroups, 9);
        data.left = new FormAttachment(btnWorkflowGroup, 1);
        data.right = new FormAttachment(100, -10);
        btnViewWorkflow.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflow, 12);
        data.left = new FormAttachment(0, 145);
        // Fixed widths keep the distributed box beside the concurrent box on one row.
        data.width = 125;
        btnRunConcurrent.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflow, 12);
        data.left = new FormAttachment(btnRunConcurrent, 10);
        data.width = 160;
        btnRunDistributed.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRunConcurrent, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        btnDisableWorkflowItem.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnDisableWorkflowItem, 8);
        data.left = new FormAttachment(0, 145);
        btnIgnoreCWFErrors.setLayoutData(data);

        data = new FormData();
        // An offset of 28 rather than 8 puts the warning below the ignore-errors box, which sits 8
        // below the same anchor.
        data.top = new FormAttachment(btnDisableWorkflowItem, 28);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        lblWorkflowGroupMissing.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowGroupMissing, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        lblWorkflowMissing.setLayoutData(data);

        tabItem.setControl(scroller);
        centerComposite.layout(true);
        // change styles recursively
        Utils.changeStyles(centerComposite);
    }
    
    /**
     * Left empty; this screen builds its widgets through the tab-folder overload instead.
     */
    protected void rebuildMainViewForm(ViewForm viewForm) {
    }

    protected void createItemPropertiesComposite(ViewForm viewForm) {
    }

    /**
     * Copies the model into the widgets; it is called only after createItemPropertiesComposite has
     * made them.
     */
    protected void populateItemProperties() {
        btnIgnoreCWFErrors.setSelection(callWorkflow.isIgnoreCWFErrors());
        
        txtName.setText((callWorkflow.getName() != null) ? callWorkflow.getName() : "");

        btnRunConcurrent.setSelection(callWorkflow.isConcurrent());
        if (callWorkflow.isConcurrent()) {
            btnRunDistributed.setSelection(callWorkflow.isDistributeOnCluster());
            btnRunDistributed.setEnabled(true);
        } else {
            // Loading also writes to the model: a stored distribute flag on a non-concurrent item
            // is cleared here.
            callWorkflow.setDistributeOnCluster(false);
            btnRunDistributed.setSelection(false);
            btnRunDistributed.setEnabled(false);
        }

        btnDisableWorkflowItem.setSelection(!callWorkflow.isEnabled());

        // Runs last because it fills both combos and may set the group and workflow names in the
        // model.
        loadWorkflowGroupSelection();
    }

    /**
     * Fills the group combo from the known groups and selects the model's group. A stored group
     * missing from the list is appended so it still shows; unless it is a placeholder, the label
     * also gets "*" and the warning shows. With no stored group, the group selected in the
     * workflow tree is used and written to the model.
     */
    private synchronized void loadWorkflowGroupSelection() {
        String wfGroupName;
        cmbWorkflowGroups.setItems(Utils.getWorkflowGroupNamesForCombo());
        wfGroupName = callWorkflow.getWfGroupName();
        if (wfGroupName != null) {
            if (cmbWorkflowGroups.indexOf(wfGroupName) != -1) {
                // workflow group found
                cmbWorkflowGroups.setText(wfGroupName);
                loadWorkflowSelection(wfGroupName);
            } else {
                // workflow group not found
                cmbWorkflowGroups.add(wfGroupName);
                cmbWorkflowGroups.setText(wfGroupName);
                if(!wfGroupName.contains("%")) {
                    lblWorkflowGroups.setText(lblWorkflowGroups.getText() + "*");
                    lblWorkflowGroupMissing.setVisible(true);
                }
                loadWorkflowSelection(wfGroupName);
            }
        } else {
            // select the workflow group selected in the Workflow tree
            WorkflowGroup workflowGroup = WorkflowController.getSelectedWorkflowGroup();
            wfGroupName = workflowGroup.getName();
            cmbWorkflowGroups.setText(wfGroupName);
            callWorkflow.setWfGroupName(wfGroupName);
            // load the workflows found on the selected group
            loadWorkflowSelection(wfGroupName);
        }
    }

    /**
     * Refills the workflow combo for the given group and selects the model's workflow. A stored
     * name missing from the list is appended the same way as in the group case.
     */
    private synchronized void loadWorkflowSelection(String wfGroupName) {
        String workflowName;
        cmbWorkflow.removeAll();
        cmbWorkflow.setItems(Utils.getWorkflowNamesForCombo(wfGroupName));
        workflowName = callWorkflow.getWfName();
        if (workflowName != null) {
            // Any stored name enables the view button, whether or not it is in the list.
            btnViewWorkflow.setEnabled(true);
            if (cmbWorkflow.indexOf(workflowName) != -1) {
                cmbWorkflow.setText(workflowName);
            } else {
                cmbWorkflow.add(workflowName);
                cmbWorkflow.setText(workflowName);
                if(!workflowName.contains("%")) {
                    lblWorkflow.setText(lblWorkflow.getText()+"*");
                    lblWorkflowMissing.setVisible(true);
                }
                try{
                    // Drops the empty-list entry if the group listed no real workflows;
                    // remove(String) throws when the entry is absent, and that exception is
                    // ignored.
                    cmbWorkflow.remove(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                }catch(Exception ignore){};
            }
        } else {
            btnViewWorkflow.setEnabled(false);
            // With no stored name, the first entry becomes the choice. It is saved to the model
            // unless it is the empty-list entry or the select prompt.
            cmbWorkflow.select(0);
            // in case the BridgeGate account do not have workflows
            String workflow = cmbWorkflow.getText();
            if (!workflow.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
                    && !workflow.equals(LocalizedText.getLocalizedString("SELECT")))
                callWorkflow.setWfName(workflow);
        }
    }

    /**
     * Handles three cases in order: a placeholder in either combo, a prompt entry, or a real group
     * name.
     */
    private synchronized void saveWorkflowGroupSelection(String wfGroupName) {
        // Placeholder case: stores the group as typed and reloads the workflow list, keeping the
        // stored workflow, without touching the file system.
        if(wfGroupName.contains("%") || this.cmbWorkflow.getText().contains("%")) {
            callWorkflow.setWfGroupName(wfGroupName);
            loadWorkflowSelection(wfGroupName);
        } else if (wfGroupName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfGroupName.equals(LocalizedText.getLocalizedString("SELECT"))) {
            cmbWorkflow.removeAll();
            // populates with the same message used when workflows discovery do not find any workflows in the bridgegate account directory
            cmbWorkflow.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
            cmbWorkflow.setText(cmbWorkflow.getItem(0));
            callWorkflow.setWfGroupName(null);
            callWorkflow.setWfName(null);
            if (lblWorkflowGroups.getText().endsWith("*")) {
                String label = lblWorkflowGroups.getText();
                // Drops exactly one trailing "*": "Group*" becomes "Group".
                label = label.substring(0, label.length() - 1);
                lblWorkflowGroups.setText(label);
            }
            lblWorkflowGroupMissing.setVisible(false);
        } else {
            BridgeGateController bc = BridgeGateController.getInstance();
            String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
            // The group is looked up as a directory named after it under the account root and
            // account name.
            File file = new File(bc.getAccountRootDir() + File.separator + accountName + File.separator + wfGroupName);
            if (file.exists()) {
                if (lblWorkflowGroups.getText().endsWith("*")) {
                    String label = lblWorkflowGroups.getText();
                    label = label.substring(0, label.length() - 1);
                    lblWorkflowGroups.setText(label);
                }
                lblWorkflowGroupMissing.setVisible(false);
            } else {
                if (!lblWorkflowGroups.getText().endsWith("*"))
                    lblWorkflowGroups.setText(lblWorkflowGroups.getText() + "*");
                lblWorkflowGroupMissing.setVisible(true);
            }
            file = null;

            // The group is stored even when its directory is missing; the label marker is the only
            // sign of it.
            callWorkflow.setWfGroupName(wfGroupName);
            // rebuild the combo box for the newly selected group
            // remove the old items
            cmbWorkflow.removeAll();
            // add new items
            cmbWorkflow.setItems(Utils.getWorkflowNamesForCombo(wfGroupName));
            // set default selection when groups are selected
            cmbWorkflow.select(0);
            // Choosing a group selects its first workflow and saves it through the same path as a
            // user choice, so the model, the view button and the workflow warning stay in step.
            saveWorkflowSelection(cmbWorkflow.getText(), wfGroupName);
        }
    }

    /**
     * Stores the pair only when the workflow text is a real name, then checks for <account
     * root>/<account name>/<group>/<workflow>.xml. For example, group "Sales" with workflow "Load"
     * needs Sales/Load.xml.
     */
    private synchronized void saveWorkflowSelection(String wfName, String wfGroupName) {
        // Disabled first, so every prompt path leaves it off.
        btnViewWorkflow.setEnabled(false);
        if (!wfName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) && !wfName.equals(LocalizedText.getLocalizedString("SELECT"))) {
            btnViewWorkflow.setEnabled(true);
            callWorkflow.setWfName(wfName);
            callWorkflow.setWfGroupName(wfGroupName);
            BridgeGateController bc = BridgeGateController.getInstance();
            String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
            File file = new File(bc.getAccountRootDir() + File.separator + accountName + File.separator
                    + wfGroupName + File.separator + wfName + ".xml");
            // A found file removes the marker. A missing file adds the "*" at most once and shows
            // the warning, unless the group or workflow is a placeholder.
            if (file.exists()) {
                if (lblWorkflow.getText().endsWith("*")) {
                    String label = lblWorkflow.getText();
                    label = label.substring(0, label.length() - 1);
                    lblWorkflow.setText(label);
                }
                lblWorkflowMissing.setVisible(false);
            } else {
                // Used as placeholder skip the warning
                if(wfGroupName.contains("%") || wfName.contains("%")) {
                    
                } else {
                    if (!lblWorkflow.getText().endsWith("*"))
                        lblWorkflow.setText(lblWorkflow.getText()+"*");
                    lblWorkflowMissing.setVisible(true);
                }
            }
            file = null;
        } else {
            // A prompt entry clears only the workflow name; the group in the model is kept.
            callWorkflow.setWfName(null);
            if (lblWorkflow.getText().endsWith("*")) {
                String label = lblWorkflow.getText();
                label = label.substring(0, label.length() - 1);
                lblWorkflow.setText(label);
            }
            lblWorkflowMissing.setVisible(false);
        }
    }

    protected void createItemDescriptionComposite(TabFolder tabFolder, TabItem tabItem) {
        final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        final Composite descriptionComposite = new Composite(scroller, SWT.NULL);
        descriptionComposite.setLayout(new FormLayout());

        scroller.setContent(descriptionComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(300);
        scroller.setMinHeight(50);
        scroller.getVerticalBar().setPageIncrement(200);

        lblDesc = new Label(descriptionComposite, SWT.NULL);
        // Uses the same header call as the name focus handler, which rewrites this label whenever
        // the name changes.
        lblDesc.setText(WorkflowController.setDescriptionTabName(callWorkflow.getName(), 50));

        final Text txtComments = new Text(descriptionComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        txtComments.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    callWorkflow.setComments(txtComments.getText());
                    // The tab icon and the tree item icon switch together: the model's
                    // with-description 16 image when there is text, otherwise its plain 24x16
                    // image.
                    if(txtComments.getText() != null && !txtComments.getText().isEmpty()) {
                        tabItem2.setImage(ImageManager.imgViewerIconWithDescr16);
                        WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(callWorkflow.getWithDescrImagePath16()));
                    } else {
                        tabItem2.setImage(ImageManager.imgViewerIcon24x16);
                        WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(callWorkflow.getImagePath24x16()));
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        // Filled after the listener is attached; setText raises no focus event, so loading the
        // stored comments writes nothing back.
        txtComments.setText((callWorkflow.getComments() != null) ? callWorkflow.getComments() : "");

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
        // The bottom attachment stretches the text to the tab's height, so 100 acts only as the
        // preferred size.
        data.height = 100;
        txtComments.setLayoutData(data);

        descriptionComposite.layout(true);
        tabItem.setControl(scroller);
        // change styles recursively
        Utils.changeStyles(descriptionComposite);
    }

    /**
     * Returns true only when the trimmed text is non-empty, differs from the current name and
     * matches no other item; on any false result the field is reset to the stored name. On true
     * the field is rewritten with the trimmed text, so the focus handler saves "abc" when the user
     * typed "  abc ". The stored name is trimmed before comparing; a null name counts as "".
     */
    private boolean isUniqueItemName() {
        String newName = txtName.getText().trim();
        String oldName = callWorkflow.getName() != null ? callWorkflow.getName().trim() : "";
        if (newName == null || newName.length() == 0 || newName.equals(oldName)) {
            txtName.setText(oldName);
            return false;
        }
        // The box blocks until it is dismissed, and the field then reverts to the old name.
        if (WorkflowController.doesWfItemExistByName(newName)) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            txtName.setText(oldName);
            return false;
        }
        txtName.setText(newName);
        return true;
    }
}
