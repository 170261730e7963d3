/*
 * Shows the copy-source page of the new-workflow wizard as a modal dialog. A combo lists the
 * user's accounts, and for the chosen account a two-level tree shows workflow groups with their
 * workflows. The tree is filled only when the shared props map has "TYPE" equal to "COPY". A
 * workflow is then preselected first from the map's "COPYDIR"/"COPYFILE" entries and then from the
 * selection in the navigator tree passed in. Next accepts only a workflow item: it writes the
 * group name, workflow name and Workflow object into props and opens CreateNewWorkflowWizard3,
 * while Back reopens CreateNewWorkflowWizard1 with the same map. As on the first page, bounds are
 * stored before each switch, and the constructor blocks in its own event loop until the shell is
 * disposed.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CreateNewWorkflowWizard2 {

	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	Display display = (Display)Session.getAttribute("DISPLAY"); 

	/**
	 * props must contain "TYPE", because it is read with toString() here and again on Next, and a
	 * missing key throws NullPointerException.
	 */
	public CreateNewWorkflowWizard2(Tree tr, HashMap props) {
		this.workflowGroupNavigatorTree = tr;
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
		shell.setText(LocalizedText.getLocalizedString("TIT_NEW_WF_WIZ"));		
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// A rectangle stored by the previous page restores position and size, so switching pages
		// does not move or resize the dialog.
		if (ClientController.getWizardLocation() != null) {
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		} else {
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}
		
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});
		
		// Escape disposes the shell without storing bounds or opening another page.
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
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_WIZARD2_TIT"));
		
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_WIZARD2_DESC"));
		
		Label lblBlackLine = new Label(shell, SWT.NONE);		
		lblBlackLine.setImage(ImageManager.imgBlackLine);			
	
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);		
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);	
		
		cmbAccounts = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		cmbAccounts.setItems(Session.getAllAccountsForUser());
		cmbAccounts.setText((String)Session.getAttribute("ACCOUNT_NAME"));
		
		// Picking another account rebuilds the tree from scratch, so any selection made before is
		// lost.
		cmbAccounts.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				populateTemplatesForAccount(workflowTree, cmbAccounts.getText());
			}
		});
		
		workflowTree = new Tree(shell, SWT.BORDER);
		
		// The tree is filled before both preselection steps below, because they search the items
		// already in the tree.
		if (props.get("TYPE").toString().equals("COPY")) {
			populateTemplatesForAccount(workflowTree, cmbAccounts.getText()); 
		}
		
		// "COPYDIR" and "COPYFILE" are written by Next below, so a later visit with the same map
		// reselects the workflow picked then.
		if (props.get("COPYDIR") != null) {
			selectWorkflow(workflowTree, props);
		}
		
		// Only the first navigator selection is used. Because setSelection replaces the current
		// selection, a match here overrides the one restored from props.
		TreeItem navigatorSelection[] = workflowGroupNavigatorTree.getSelection();
		TreeItem selectedItem = navigatorSelection.length > 0 ? navigatorSelection[0] : null;
		if (null != selectedItem) {
			TreeItem workFlows[] = workflowTree.getItems();
			selectTemplateWorkFlow(workFlows, selectedItem);			
		}
		
		Label lblLine = new Label(shell, SWT.NONE);		
		lblLine.setImage(ImageManager.imgLine);	
		
		final Button btnBack = new Button(shell, SWT.PUSH);		
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));	
		btnBack.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
				new CreateNewWorkflowWizard1(workflowGroupNavigatorTree, props);
			}
		});		
		
		final Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				// The bounds are stored before validation, even when an error box keeps the dialog
				// open.
				TreeItem items[] = workflowTree.getSelection();
				if (items.length == 0) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					return;
				}
				
				// Workflows are the only items placed under a parent, so an item with no parent is
				// a group and is refused with a message naming it.
				if (props.get("TYPE").toString().equals("COPY")) {					
					TreeItem item = items[0];
					TreeItem parentItem = item.getParentItem();
					if (parentItem == null) {
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(
								LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY_") + item.getText() + 
								LocalizedText.getLocalizedString("_FRG_IS_A_DIR"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;
					} else {
						// COPYDIR and COPYFILE hold the displayed names that selectWorkflow
						// matches on a later visit. COPYWORKFLOW holds the Workflow object that
						// populateTemplatesForAccount stored as the item's data.
						props.put("COPYDIR", parentItem.getText());
						props.put("COPYFILE", item.getText());
						props.put("COPYWORKFLOW", item.getData());
					}
				}
				shell.dispose();
				new CreateNewWorkflowWizard3(workflowGroupNavigatorTree, props);
			}
		});
		
		final Button btnFinish = new Button(shell, SWT.PUSH);		
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		// Finish stays disabled on this page, so only Next, Back or Cancel lead out.
		btnFinish.setEnabled(false);
		
		final Button btnCancel = new Button(shell, SWT.PUSH);				
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
			}
		});
		
		final FormLayout form = new FormLayout();
		shell.setLayout(form);
	
		FormData data = new FormData();	
		data.top = new FormAttachment(0, 0);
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
		

		// The combo and tree span 20% to 80% of the width. The tree stretches down to 65 px above
		// the bottom, which leaves room for the separator at 45 px and the buttons at 30 px.
		data = new FormData();	
		data.top = new FormAttachment(0, 100);
		data.left = new FormAttachment(20, 0);		
		data.right = new FormAttachment(80, 0);
		cmbAccounts.setLayoutData(data);
		
		data = new FormData();	
		data.top = new FormAttachment(cmbAccounts, 10);
		data.left = new FormAttachment(20, 0);
		data.right = new FormAttachment(80, 0);		
		data.bottom = new FormAttachment(100, -65);
		workflowTree.setLayoutData(data);
		
		data = new FormData();	
		data.top = new FormAttachment(100, -45);		
		lblLine.setLayoutData(data);
		
		// The buttons use the same right-to-left chain as on the first page: Cancel sits 75 px
		// from the right edge, each button is 70 wide with 4 px gaps, and Back is flush against
		// Next.
		data = new FormData();
		data.top = new FormAttachment(100, -30);		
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
		
		// Pressing Enter triggers Next, including its selection checks.
		shell.setDefaultButton(btnNext);
		shell.open();
		
		Utils.changeStyles(shell);
		
		// Blocks until the shell is disposed. Pages opened from listeners run their loops nested
		// inside this one.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	/**
	 * Clears the tree and rebuilds it from a fresh group map whose keys take the form
	 * "account/..."; a group is kept when the part before the first "/" equals accountName
	 * ignoring case, so "acct1/orders" is kept for "ACCT1". Every key must contain "/", or indexOf
	 * returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	private void populateTemplatesForAccount(Tree workflowTree, String accountName) {
		workflowTree.removeAll();
		
		Map<String, WorkflowGroup> workflowGroups = bc.refreshWfGroupMap();
		
		ArrayList wfGroupList = new ArrayList();
		Iterator itr = workflowGroups.keySet().iterator();
		while (itr.hasNext()) {
			String key = (String)itr.next();
			String workflowAccount = key.substring(0, key.indexOf("/"));
			if (accountName.toLowerCase().equals(workflowAccount.toLowerCase())) {
				wfGroupList.add(key);
			}
		}
		
		// Sorting uses the full map key, not the group name shown on the item, so the displayed
		// order follows the keys.
		Collections.sort(wfGroupList);		
		Iterator itr1 = wfGroupList.iterator();
		while (itr1.hasNext()) {
			String wfGroupName = (String)itr1.next();
			// handle workflow groups
			WorkflowGroup workflowGroup = workflowGroups.get(wfGroupName);			
			TreeItem item = new TreeItem(workflowTree, SWT.NONE);
			item.setText(workflowGroup.getName());
			// Top-level items carry the WorkflowGroup and child items carry the Workflow, which is
			// what Next copies into props.
			item.setData(workflowGroup);
			item.setImage(ImageManager.imgRecord16);
			
			// handle workflows
			Map<String, Workflow> workflows = workflowGroup.getWorkFlowMap();
			// The sorted list supplies the order, and each entry is looked up in getWorkFlowMap.
			// An entry missing from the map yields null, and getName then throws
			// NullPointerException.
			ArrayList list = workflowGroup.getWorkFlowsSorted();
			Iterator it2 = list.iterator();
			while (it2.hasNext()) {
				String key = (String)it2.next();
				Workflow workflow = workflows.get(key);					
				TreeItem item2 = new TreeItem(item, SWT.NONE);
				item2.setText(workflow.getName());
				item2.setData(workflow);
				item2.setImage(ImageManager.imgWorkflow24x16);									
			}
		}	
	}
	
	/**
	 * Selects the child whose text equals "COPYFILE" under the top-level item whose text equals
	 * "COPYDIR", both compared exactly. The loops do not stop at a match, so if names repeat, the
	 * last match stays selected. A null "COPYFILE" matches nothing.
	 */
	private void selectWorkflow(Tree workflowTree, HashMap props) {
		String dir = (String)props.get("COPYDIR");
		String template = (String)props.get("COPYFILE");
		TreeItem dirs[] = workflowTree.getItems();
		for (int i=0;i<dirs.length;i++) {
			TreeItem item = dirs[i];
			if (item.getText().equals(dir)) {
				TreeItem innerDirs[] = item.getItems();
				for (int j=0;j<innerDirs.length;j++) {
					TreeItem child = innerDirs[j];
					if (child.getText().equals(template)) {
						workflowTree.setSelection(new TreeItem[] {child});
					}
				}
			}			
		}
	}
	
	/**
	 * Walks the tree depth first, comparing each item with the navigator selection either as a
	 * workflow or as a group. A match selects the item and breaks out of the current level only,
	 * without descending into that item's children. Selection is applied to the workflowTree field
	 * rather than to a parameter.
	 */
	private void selectTemplateWorkFlow(TreeItem[] workFlows, TreeItem selectedItem) {
		for(int i = 0; i < workFlows.length; i++) {
			TreeItem item = workFlows[i];			
			if (isItemNameMatched(item, selectedItem)) {
				workflowTree.setSelection(new TreeItem[] {item});
				break;				
			} else if (isWorkFlowGroupNameMatched(item, selectedItem)) {
				workflowTree.setSelection(new TreeItem[] {item});
				break;				
			}
			
			if ((null != item.getItems()) 
				&& item.getItems().length > 0) {
				selectTemplateWorkFlow(item.getItems(), selectedItem);
			}
		}
	}
	
	/**
	 * Matches only when both items have parents whose texts are exactly equal and their own texts
	 * are equal after trimming. For example, " Daily " under "Billing" matches "Daily" under
	 * "Billing" in the navigator.
	 */
	private boolean isItemNameMatched(TreeItem item, TreeItem selectedItem) {
		if ((null != item.getParentItem()) 
			&& (null != selectedItem.getParentItem())
			&& (item.getParentItem().getText().equals(selectedItem.getParentItem().getText()))
			&& (item.getText().trim().equals(selectedItem.getText().trim()))
		) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Matches only when both items are top level and their trimmed texts are equal, so a group
	 * never matches a workflow of the same name.
	 */
	private boolean isWorkFlowGroupNameMatched(TreeItem item, TreeItem selectedItem) {
		if ((null == item.getParentItem()) 
			&& (null == selectedItem.getParentItem())
			&& (item.getText().trim().equals(selectedItem.getText().trim()))
		) {
			return true;
		}
		return false;
	}

	/**
	 * This page's dialog. Its bounds are stored and it is disposed before any other page opens.
	 */
	Shell shell;
	
	/**
	 * Navigator tree passed in. Its first selection drives preselection and it is handed on to the
	 * next page.
	 */
	Tree workflowGroupNavigatorTree;
		
	/**
	 * Filled by populateTemplatesForAccount. Next reads its first selected item.
	 */
	Tree workflowTree;
	
	/**
	 * Its text names the account whose groups populate workflowTree.
	 */
	Combo cmbAccounts;
	
}
