/*
 * Third step of a modal wizard that creates a new workflow, or a copy of an existing one, in the
 * workflow group selected in the workflow navigator. The constructor finds the target group item
 * from that selection, builds the dialog and then runs its own event loop until the shell is
 * disposed, so it blocks its caller. Wizard state travels between steps in the shared props map:
 * "TYPE" picks the new or copy path, "NAME" carries the typed name, and "COPYWORKFLOW" holds the
 * source workflow. Finish validates the name, then newWorkflow or copyWorkflow adds the workflow
 * to the group's map, saves it and adds a tree item under parentItem. The shell bounds are stored
 * in ClientController on close, Back, Finish and Cancel so the next wizard step opens in the same
 * place.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.Workflow;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Each instance is one showing of the dialog; all work happens inside the constructor call.
 */
public class CreateNewWorkflowWizard3 {
	Shell shell;
	Text txtName;
	Tree workflowGroupNavigatorTree;
	/**
	 * Tree item of the target workflow group; new workflow items are created as its children.
	 */
	TreeItem parentItem;
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	String accountName;
	String workflowGroupName;
	/**
	 * Wizard state map handed in by the previous step and passed on to whichever step Back opens.
	 */
	HashMap props;
	Display display = (Display) Session.getAttribute("DISPLAY");

	/**
	 * Returns only after the shell is disposed, or at once if nothing is selected in the workflow
	 * navigator.
	 */
	public CreateNewWorkflowWizard3(Tree navigatorTree, HashMap properties) {
		this.workflowGroupNavigatorTree = navigatorTree;
		this.props = properties;

		accountName = (String) Session.getAttribute("ACCOUNT_NAME");

		// find parent item in navigator tree

		ClientSashForm currentSash = (ClientSashForm) Session
				.getAttribute("CURRENT_SASH");
		// Casts the current sash to WorkflowSash, so this wizard expects to be opened while the
		// workflow view is the current sash.
		WorkflowSash sash = (WorkflowSash) currentSash;
		Tree workflowTree = sash.workflowNavigatorTree;
		TreeItem[] items = workflowTree.getSelection();

		// A selected group is used directly; any other selection is taken to be a workflow and its
		// parent item is used as the group.
		if (items.length > 0) {
			TreeItem item = items[0];
			if (item.getData() instanceof WorkflowGroup) {
				workflowGroupName = item.getText();
				parentItem = item;
			} else {
				parentItem = item.getParentItem();
				workflowGroupName = parentItem.getText();
			}
		} else {
			// shell is still null here, so the box is parented to the navigator tree's shell.
			MessageBox box = new MessageBox(workflowTree.getShell(), SWT.OK | SWT.ICON_ERROR);
			box
					.setMessage(LocalizedText
							.getLocalizedString("BOX_NO_WF_GROUPS_CREATED__CREATE_ONE_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			// Leaves without building the dialog, so shell stays null and no event loop runs.
			return;
		}

		// The style has no SWT.CLOSE, so the dialog is left through Escape or the buttons.
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		shell.setText(LocalizedText.getLocalizedString("TIT_NEW_WF_WIZ"));
		shell.setSize(495, 495);

		shell.setImage(ImageManager.imgApplicationIcon16);
		// Reuses the bounds saved by the last wizard step; only when none are stored is the
		// 495x495 shell centred on the workbench.
		if (ClientController.getWizardLocation() != null) {
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		} else {
            Rectangle rect = shell.getBounds();
            int x = XMLEditor.getCenterXofWorkbench(rect.width);
            int y = XMLEditor.getCenterYofWorkbench(rect.height);
            shell.setLocation(x, y);
		}


		// create listeners

		shell.addShellListener(new ShellAdapter() {
			// Saves the bounds so the next wizard dialog opens at the same position and size.
			public void shellClosed(ShellEvent e) {
					Rectangle rect = shell.getBounds(); 
					ClientController.setWizardLocation(rect);
				
			}
		});
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());

		lblTitle.setFont(Session.getDialogTitleFont());
		// A "COPY" type only changes the title text here; the copy path itself is chosen in
		// createWorkflow.
		if (properties.get("TYPE") != null && properties.get("TYPE").toString().equals("COPY")) {
			lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_WIZARD3_COPY_TIT"));
		} else {
			lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_WIZARD3_TIT"));
		}
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_WIZARD3_DESC"));
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		Label label = new Label(shell, SWT.NONE);
		label.setText(LocalizedText.getLocalizedString("LBL_WF_NM"));
		txtName = new Text(shell, SWT.BORDER);
		// Same 50-character limit that createWorkflow checks again.
		txtName.setTextLimit(50);
		txtName.setText(properties.get("NAME") != null ? (String) properties
				.get("NAME") : "");

		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);

		Button btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		// A copy started from the popup menu has no earlier step to go back to. The attribute is
		// reset to the string "NULL" so only this opening is affected.
		if (Session.getAttribute("MENU_POPUP_ACTION_TYPE") != null
				&& Session.getAttribute("MENU_POPUP_ACTION_TYPE").toString()
						.equals("COPY")) {
			Session.setAttribute("MENU_POPUP_ACTION_TYPE", "NULL");
			btnBack.setEnabled(false);
		} else {
			btnBack.setEnabled(true);
		}

		// Stores the typed name in props so the earlier step can show it again, and disposes this
		// shell before opening that step, since its constructor runs its own event loop. A null
		// type opens step 1, "COPY" or "STL" opens step 2, and any other type just closes the
		// dialog.
		btnBack.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds(); 
				ClientController.setWizardLocation(rect);
				String type = (String) props.get("TYPE");
				props.put("NAME", txtName.getText());
				shell.dispose();

				if (type == null) {
					new CreateNewWorkflowWizard1(workflowGroupNavigatorTree,
							props);
				} else {
					if (type.equals("COPY") || type.equals("STL")) {
						new CreateNewWorkflowWizard2(workflowGroupNavigatorTree,
								props);
					} 
				}

			}
		});

		Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		// This is the last step, so Next is never enabled.
		btnNext.setEnabled(false);

		Button btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		btnFinish.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds(); 
				ClientController.setWizardLocation(rect);
				createWorkflow(props);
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

		// do the layout

		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// Numerator 100 with offset -47 places the swoosh 47 px in from the right edge; the title
		// and description stop at the same edge.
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
		// Separator line sits 45 px above the bottom edge, above the button row at 30 px.
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 100);
		data.left = new FormAttachment(20, 0);
		label.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 100);
		data.left = new FormAttachment(label, 5);
		data.width = 125;
		txtName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -30);
		// Cancel starts 75 px from the right edge and is 70 px wide, leaving a 5 px margin; the
		// buttons to its left are chained right-to-left with 4 px gaps, except Back, which touches
		// Next.
		data.left = new FormAttachment(100, -75);
		data.height = 22;
		data.width = 70;
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -30);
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
		
		// Enter in the name field triggers Finish and therefore createWorkflow.
		shell.setDefaultButton(btnFinish);

		// open shell

		shell.open();
		Utils.changeStyles(shell);

		// Modal loop that keeps this constructor from returning until a button, Escape or a
		// successful Finish disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

	}

	/**
	 * Checks run in order: empty, longer than 50, invalid file-name characters, duplicate in the
	 * selected group. Each failure shows an error box and returns with the dialog still open. For
	 * example " Orders " is trimmed to "Orders", written back to the field, and if it passes all
	 * checks newWorkflow stores it as "orders".
	 */
	private void createWorkflow(HashMap props) {
		String type = (String) props.get("TYPE");
		String name = txtName.getText();
		name = name.trim();
		txtName.setText(name);

		if (name == null || name.trim().length() == 0) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText
					.getLocalizedString("BOX_ENTER_NEW_NM_FOR_NEW_WF"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		if (name.length() > 50) {
			DynamicText dt = new DynamicText(LocalizedText
					.getLocalizedString("BOX_MAX_LENGTH_FOR_NAME_IS"));
			dt.setNextPlaceHolder("50");
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(dt.getText());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		if (!Utils.validateFileName(name)) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box
					.setMessage(LocalizedText
							.getLocalizedString("BOX_WF_NAMES_CANT_CONTAIN_CERTAIN_CHARS_OR_SPACES"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		
        // check for duplicate name
        WorkflowGroup wfGroup = WorkflowController.getSelectedWorkflowGroup();
		if (WorkFlowTemplateMaintenance.doesWorkflowFileNameExist( wfGroup,  name )) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("MSG_WF_ITEM_NAME_ALREADY_EXISTS"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		// Null type creates a new workflow and "COPY" copies one; for any other type nothing is
		// created and the shell stays open, though the navigator selection is still refreshed
		// below.
		if (type == null) {
			newWorkflow();
			shell.dispose();
		} else {
			if (type.equals("COPY")) {
				copyWorkflow();
				shell.dispose();
			} 
		}
		
		WorkflowController.setWorkflowGroupNavigatorSelection();

	}

	/**
	 * Reads the typed name and the source workflow from props, so "COPYWORKFLOW" must hold a
	 * Workflow when TYPE is "COPY".
	 */
	private void copyWorkflow() {
		String name = txtName.getText();
		Workflow workflowToCopy = (Workflow) props.get("COPYWORKFLOW");
		
		name = name.toLowerCase().trim();
		txtName.setText(name);
		Workflow clonedWorkflow = (Workflow) workflowToCopy.clone();
		// The copy starts again at revision "1" under the new name, with an id found by
		// discoverNextWorkflowId for the clone before it is added to the group's map.
		clonedWorkflow.setRevisionId(String.valueOf(1));
		clonedWorkflow.setName(name);
		clonedWorkflow.setId(WorkflowController.discoverNextWorkflowId(clonedWorkflow));
		WorkflowGroup selectedWorkflowGroup = WorkflowController.getSelectedWorkflowGroup();
		// Keyed by the lower-cased name, so the map key, the saved workflow name and the tree item
		// text all match.
		selectedWorkflowGroup.getWorkFlowMap().put(name, clonedWorkflow);
		clonedWorkflow.setWfGroup(selectedWorkflowGroup);
		
		WorkFlowTemplateMaintenance wtm = new WorkFlowTemplateMaintenance();
		// Saves only after the clone has its name, id and group set.
		wtm.saveWorkflow(selectedWorkflowGroup, clonedWorkflow);
		
		TreeItem newItem = new TreeItem(parentItem, SWT.NULL);
		newItem.setText(name);
		newItem.setImage(ImageManager.imgWorkflow24x16);
		newItem.setData(clonedWorkflow);
		// Selects the new item so the navigator shows the copy at once.
		workflowGroupNavigatorTree.setSelection(new TreeItem[] { newItem });
	}

	/**
	 * Builds the workflow from a map holding only "NAME" and "ID", links it to the selected group
	 * and registers it in that group's map before saving it.
	 */
	private void newWorkflow() {
		String name = txtName.getText();
		name = name.toLowerCase().trim();
		txtName.setText(name);
		
		WorkflowGroup wfGroup = WorkflowController.getSelectedWorkflowGroup();
		HashMap map = new HashMap();
		map.put("NAME", name);
		// The id is found before the new workflow is put in the group's map.
		String id = WorkflowController.discoverNextWorkflowId();
		map.put("ID", id);

		Workflow newWorkflow = new Workflow(map);
		newWorkflow.setWfGroup(wfGroup);
		wfGroup.getWorkFlowMap().put(name, newWorkflow);

		// save the new workflow
		WorkFlowTemplateMaintenance wtm = new WorkFlowTemplateMaintenance();
		wtm.saveWorkflow(wfGroup, newWorkflow);

		TreeItem newItem = new TreeItem(parentItem, SWT.NULL);
		newItem.setText(name);
		newItem.setData(newWorkflow);
		newItem.setImage(ImageManager.imgWorkflow24x16);
		workflowGroupNavigatorTree.setSelection(new TreeItem[] { newItem });
		
		// createWorkflow calls this again after newWorkflow returns, so the navigator selection is
		// refreshed twice on this path.
		WorkflowController.setWorkflowGroupNavigatorSelection();
	}



}
