/*
 * A modal SWT wizard step that lets the user choose one workflow from an account's workflow groups
 * and passes that choice to WFSessionVarWizard3 through the shared props map. The constructor
 * builds the widgets and fills the tree through populateTemplatesForAccount. It then preselects
 * either the group chosen on the inbound or outbound screen or a workflow remembered in props, and
 * runs its own event loop until the shell is disposed. Next writes COPYACCOUNT, COPYDIR, COPYFILE
 * and WORKFLOW into the same map it received. The dialog's bounds go to ClientController on close,
 * Next, Finish and Cancel so the following step opens in the same place.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.Workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class WFSessionVarWizard1 {

    Shell shell;
    Tree workflowTree;
    Combo cmbAccounts;
    /**
     * Source of the workflow group map that is refreshed each time the tree is rebuilt.
     */
    BridgeGateController bc = BridgeGateController.getInstance();
    ClientController client = ClientController.getInstance();
    /**
     * The session's shared Display, used both to create the shell and to pump events in the
     * constructor's loop.
     */
    Display display = (Display) Session.getAttribute("DISPLAY");
    Control txtRemote;

    /**
     * Reads the props keys TXT_REMOTE, CALL_WORKFLOW_FLAG, SOURCE, COPYDIR and COPYFILE, and does
     * not return until this dialog's shell is disposed.
     */
    public WFSessionVarWizard1(final HashMap props) {

        shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
        shell.setText(LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD"));
        shell.setSize(495, 495);
        shell.setImage(ImageManager.imgApplicationIcon16);
        txtRemote = (Control) props.get("TXT_REMOTE");

        // A saved rectangle from an earlier wizard step replaces both position and size, so the
        // 495x495 size set above only applies when nothing has been saved yet.
        if (ClientController.getWizardLocation() != null) {
            Rectangle rect = ClientController.getWizardLocation();
            shell.setBounds(rect);
        } else {
            //figure out the proper center for the screen and place the dialog there.
            Rectangle rect = shell.getBounds();
            int x = XMLEditor.getCenterXofWorkbench(rect.width);
            int y = XMLEditor.getCenterYofWorkbench(rect.height);
            shell.setLocation(x, y);
        }

        shell.addShellListener(new ShellAdapter() {

            // Remembers where the user left the dialog when it is closed from the title bar.
            public void shellClosed(ShellEvent e) {
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
            }
        });

        shell.addListener(SWT.Traverse, new Listener() {

            @Override
            public void handleEvent(Event e) {
                // Escape disposes the shell directly, and unlike the buttons below it stores no
                // bounds first.
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    shell.dispose();
                }
            }
        });


        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD1_TIT"));


        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD1_DESC"));

        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);

        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        //Dropdown list for accounts
        cmbAccounts = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
        // The combo starts on the session's current account, and the tree below is built from
        // whatever text the combo ends up showing.
        cmbAccounts.setItems(Session.getAllAccountsForUser());
        cmbAccounts.setText((String) Session.getAttribute("ACCOUNT_NAME"));

        cmbAccounts.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Picking another account rebuilds the whole tree, which drops any selection made
                // so far.
                populateTemplatesForAccount(workflowTree, cmbAccounts.getText());
            }
        });

        //The tree for the workflow folder
        workflowTree = new Tree(shell, SWT.BORDER);

        // The tree must be filled before the preselection logic below, because that logic only
        // inspects existing tree items.
        populateTemplatesForAccount(workflowTree, cmbAccounts.getText());


        //See if the dialog was called from a processor or menu
        TreeItem[] item = workflowTree.getItems();
        // Group preselection happens only when the flag is present, is false and the account has
        // at least one group; a missing flag skips it entirely.
        if (props.get("CALL_WORKFLOW_FLAG") != null) {
            if
                    ((Boolean) props.get("CALL_WORKFLOW_FLAG") == false
                    //make sure the account has at least one workflow group
                    && item.length != 0) {
                String selectedWorkflowGroupName="";
                // Only a SOURCE of exactly "INBOUND" uses the inbound screen's selection; any
                // other value, or none, uses the outbound screen's.
                if(props.get("SOURCE")!=null && "INBOUND".equals((String)props.get("SOURCE"))) {
                    selectedWorkflowGroupName = InboundController.getSelectedWorkflowGroupName();
                } else {
                    selectedWorkflowGroupName = OutboundController.getSelectedWorkflowGroupName();
                }


                // Only top-level group items are compared, by exact text, and the first match is
                // selected.
                for (int i = 0; i < item.length; i++) {
                    if (item[i].getText().equals(selectedWorkflowGroupName)) {
                        workflowTree.setSelection(item[i]);
                        workflowTree.setFocus();
                        break;
                    }
                }
            }
        }

        //preselect a previously chosen workflow
        if (props.get("COPYDIR") != null) {
            // Runs after the group preselection, so a matching remembered workflow replaces that
            // group selection; if nothing matches, the earlier selection stays.
            selectWorkflow(workflowTree, props);
        }

        Label lblLine = new Label(shell, SWT.NONE);
        lblLine.setImage(ImageManager.imgLine);

        Button btnBack = new Button(shell, SWT.PUSH);
        btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
        // Disabled because this is the first step of the wizard.
        btnBack.setEnabled(false);

        Button btnNext = new Button(shell, SWT.PUSH);
        btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
        btnNext.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {

                // Bounds are saved before validation, so they are stored even when an error box
                // stops the step.
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);

                TreeItem[] items = workflowTree.getSelection();
                if (items.length == 0) {
                    MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_WORKFLOW"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }

                TreeItem item = items[0];
                TreeItem parentItem = item.getParentItem();
                // Selected item is a workflow group. A workflow must be selected.
                if (parentItem == null) {

                    MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_WORKFLOW") + item.getText() +
                            (LocalizedText.getLocalizedString("_FRG_IS_A_DIR")));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }

                // These keys go into the caller's map, which the next step receives. COPYDIR and
                // COPYFILE also let selectWorkflow restore this choice if the map comes back to
                // this step.
                props.put("COPYACCOUNT", cmbAccounts.getText());
                props.put("COPYDIR", parentItem.getText());
                props.put("COPYFILE", item.getText());
                // The Workflow object stored on the tree item by populateTemplatesForAccount.
                props.put("WORKFLOW", item.getData());

                // Disposing first lets this constructor's event loop end once the handler returns.
                shell.dispose();
                new WFSessionVarWizard3(props);
            }
        });

        Button btnFinish = new Button(shell, SWT.PUSH);
        btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
        // Finish is never enabled on this step; its handler would only save bounds and close.
        btnFinish.setEnabled(false);
        btnFinish.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event e) {
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                try {
                    shell.dispose();
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        Button btnCancel = new Button(shell, SWT.PUSH);
        btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
        btnCancel.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                shell.dispose();
            }
        });


        FormLayout form = new FormLayout();
        shell.setLayout(form);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        // Offset -47 from 100% pins the swoosh's left edge 47 px from the right border. The title
        // and description end at the same place, so they sit beside the swoosh.
        data.left = new FormAttachment(100, -47);
        data.height = 40;
        lblBlueSwoosh.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblTitle.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTitle, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblDescription.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBlueSwoosh, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);

        data = new FormData();
        // Numerator 0 with offset 100 places the combo 100 px below the top. The 20% and 80% edges
        // make it span the middle three fifths, e.g. 96 to 384 px for a 480 px client width.
        data.top = new FormAttachment(0, 100);
        data.left = new FormAttachment(20, 0);
        data.right = new FormAttachment(80, 0);
        cmbAccounts.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(cmbAccounts, 10);
        data.left = new FormAttachment(20, 0);
        data.right = new FormAttachment(80, 0);
        // Ending 65 px above the bottom leaves room for the separator at -45 and the buttons at
        // -30.
        data.bottom = new FormAttachment(100, -65);
        workflowTree.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -45);
        lblLine.setLayoutData(data);


        data = new FormData();
        data.top = new FormAttachment(100, -30);
        // Cancel starts 75 px from the right and is 70 px wide, leaving a 5 px margin at the right
        // edge.
        data.left = new FormAttachment(100, -75);
        data.height = 22;
        data.width = 70;
        btnCancel.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -30);
        // Each button is anchored to the one on its right: Finish and Next sit 4 px apart, while
        // Back touches Next with no gap.
        data.right = new FormAttachment(btnCancel, -4);
        data.width = 70;
        data.height = 22;
        btnFinish.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.right = new FormAttachment(btnFinish, -4);
        data.width = 70;
        data.height = 22;
        btnNext.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.right = new FormAttachment(btnNext, 0);
        data.width = 70;
        data.height = 22;
        btnBack.setLayoutData(data);

        // Pressing Enter triggers Next.
        shell.setDefaultButton(btnNext);
        shell.open();
        // Called after open, once the shell and its children exist.
        Utils.changeStyles(shell);

        // Blocks the caller until the shell is disposed, by a button, Escape or the window close.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

    }

    /**
     * Clears the tree and rebuilds it from a freshly refreshed group map. Keys are read as
     * "account/group", and the part before the first slash is compared to accountName ignoring
     * case. For account "Acme", the keys "acme/Billing", "ACME/Alpha" and "other/X" keep the first
     * two. A key with no slash would make substring throw.
     */
    private void populateTemplatesForAccount(Tree workflowTree, String accountName) {

        workflowTree.removeAll();

        //make sure workflow group map is up to date.
        Map<String, WorkflowGroup> workflowGroups = bc.refreshWfGroupMap();//get work flow groups
        //select the workflow groups that belong to this account
        ArrayList wfGroupList = new ArrayList();
        for (Iterator itr = workflowGroups.keySet().iterator(); itr.hasNext();) {
            String key = (String) itr.next();
            String workflowAccount = key.substring(0, key.indexOf("/"));
            if (accountName.toLowerCase().equals(workflowAccount.toLowerCase())) {
                wfGroupList.add(key);
            }
        }


        // Keys sort in natural String order, so "ACME/Alpha" comes before "acme/Billing". Each
        // item, however, shows the group's getName rather than the key.
        Collections.sort(wfGroupList);
        for (Iterator itr = wfGroupList.iterator(); itr.hasNext();) {
            String wfGroupName = (String) itr.next();
            WorkflowGroup workflowGroup = workflowGroups.get(wfGroupName);//get work flow group

            TreeItem item = new TreeItem(workflowTree, SWT.NONE);
            item.setText(workflowGroup.getName());//add name
            // Top-level items carry their WorkflowGroup; child items carry a Workflow, which is
            // the data Next puts under WORKFLOW.
            item.setData(workflowGroup);
            item.setImage(ImageManager.imgRecord16);

            Map<String, Workflow> workflows = workflowGroup.getWorkFlowMap();
            // Children follow the group's sorted list, and each list entry is used as a key into
            // the workflow map.
            ArrayList list = workflowGroup.getWorkFlowsSorted();

            for (Iterator it2 = list.iterator(); it2.hasNext();) {
                String key = (String) it2.next();
                Workflow workflow = workflows.get(key);

                TreeItem item2 = new TreeItem(item, SWT.NONE);
                item2.setText(workflow.getName());
                item2.setData(workflow);
                item2.setImage(ImageManager.imgWorkflow16);
            }
        }


    }

    /**
     * Finds the top-level item whose text equals COPYDIR and, under it, the child whose text
     * equals COPYFILE. If COPYFILE is absent, equals(null) never matches and no selection is made.
     */
    private void selectWorkflow(Tree workflowTree, HashMap props) {

        String dir = (String) props.get("COPYDIR");
        String template = (String) props.get("COPYFILE");

        TreeItem[] dirs = workflowTree.getItems();
        for (int i = 0; i < dirs.length; i++) {
            TreeItem item = dirs[i];
            if (item.getText().equals(dir)) {
                TreeItem[] innerDirs = item.getItems();
                for (int j = 0; j < innerDirs.length; j++) {
                    TreeItem child = innerDirs[j];
                    if (child.getText().equals(template)) {

                        // The loops do not stop at a match, so with duplicate names the last
                        // matching child stays selected.
                        workflowTree.setSelection(new TreeItem[]{child});
                    }
                }
            }
        }

    }
}
