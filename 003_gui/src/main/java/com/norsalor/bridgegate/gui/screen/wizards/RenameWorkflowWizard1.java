/*
 * Runs the first step of a modal SWT wizard that renames the workflow selected in the navigator
 * tree. The constructor builds the shell, fills the name field from the selected tree item and
 * then runs its own event loop, so it returns only after the shell is disposed. Pressing Next runs
 * validateName, then rename, which moves the workflow XML and reloads the group map. On success
 * the shell closes and the shared props map goes on to RenameWorkflowWizard1a when dependent files
 * exist, or to RenameWorkflowWizard2 when none do.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.TemplateUtils;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class RenameWorkflowWizard1 {

	/**
	 * Read from the session when the object is created, before the constructor body runs, so the
	 * DISPLAY attribute must already be set.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY"); 
	Shell shell;
	Text txtName;

	Tree workflowGroupNavigatorTree;
	Button btnBack;
	Button btnNext;
	Button btnCancel;
	Button btnFinish;
	Label lblStatus;
	
	BridgeGateController bc = BridgeGateController.getInstance();
	/**
	 * Map shared with the later wizard steps; this step adds ORIGINAL_NAME, NAME, ERROR_MESSAGES,
	 * AFFECTED_TEMPLATES and, when dependents exist, the ORIG_ and NEW_ keys.
	 */
	HashMap props;
	
	/**
	 * Text of the selected tree item when the wizard opened; rename uses it for the source path
	 * and the Next handler uses it to look up dependent files.
	 */
	String originalName;
	
	public RenameWorkflowWizard1(Tree tree, HashMap props){
		this.workflowGroupNavigatorTree = tree;
		this.props = props;
		
		// The style has no SWT.CLOSE, so the title bar offers no close box and the window is left
		// through Escape, Cancel or Next.
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) 
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		else 
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// Reuses the bounds saved by the last wizard step so each step opens in the same place;
		// otherwise the shell is centred on the workbench.
		if (ClientController.getWizardLocation() != null) {
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		}
		else {
			Rectangle rect = shell.getBounds();
		    int x = XMLEditor.getCenterXofWorkbench(rect.width);
		    int y = XMLEditor.getCenterYofWorkbench(rect.height);
		    shell.setLocation (x, y);
		}
	
		shell.addShellListener(new ShellAdapter(){

			public void shellClosed(ShellEvent e) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
			
		});
		
		// Escape disposes the shell directly; dispose raises no close event, so the listener above
		// does not save the bounds on this path.
		shell.addListener (SWT.Traverse, new Listener () {
			public void handleEvent (Event e) {
				if(e.detail == SWT.TRAVERSE_ESCAPE )
					shell.dispose();
			}
		});
			
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_WORKFLOW_TIT"));
		
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_WORKFLOW_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		Label lblMessage = new Label(shell,SWT.WRAP);
		lblMessage.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_1_MESSAGE"));
		
		Label lblName = new Label(shell, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_NEW_WORKFLOW_NAME"));
		
		txtName = new Text(shell, SWT.BORDER);
		// The same 50-character limit is checked again in validateName.
		txtName.setTextLimit(50);
		
		lblStatus = new Label(shell, SWT.NONE);
		lblStatus.setText("");
		
		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);
		
		btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		// Back stays disabled because this is the first step.
		btnBack.setEnabled(false);
		
		btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event event) {
				// Bounds are saved before dispose so the next step can open at the same position.
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				if (validateName()) {
					// Next and Cancel are disabled while the move runs, which stops a second
					// rename from being started.
					btnNext.setEnabled(false);
					btnCancel.setEnabled(false);
														
					// rename returns true on failure, so false here means the move worked.
					boolean hasErrors = rename();	
					if (!hasErrors) {
						String newName = txtName.getText();
						newName = newName.toLowerCase().trim();
						txtName.setText(newName);
												
						// The new name is read before dispose, because a disposed Text can no
						// longer be read.
						shell.dispose();
											
						try{
							// Dependent files are looked up by the original name, which is the
							// name the other files still refer to.
							String workflowGroupName = WorkflowController.getSelectedWorkflowGroup().getName();
							List<String> allDependentFiles = Utils.getAllDependentFiles(workflowGroupName, originalName, false);
							
							// dependent files need their references updated before finishing
							if (!(allDependentFiles == null || allDependentFiles.isEmpty())) {
	
								// Old and new group names are the same, because a rename keeps the
								// workflow in its group.
								props.put("ORIG_WFGROUPNAME", workflowGroupName);
								props.put("ORIG_WFNAME", originalName);
								props.put("NEW_WFNAME", newName);
								props.put("NEW_WFGROUPNAME", workflowGroupName);
								props.put("ALL_DEPENDENT_FILES", allDependentFiles);
										
								new RenameWorkflowWizard1a(workflowGroupNavigatorTree, props);
							}
							else {
								// With no dependent files there are no references to update, so
								// the reference-update step is skipped.
								new RenameWorkflowWizard2(workflowGroupNavigatorTree, props);
							}
						}
						catch (Exception ex) {
							// The shell is already disposed at this point, so an exception here
							// only prints a trace and the wizard ends.
							ex.printStackTrace();
						}
					}					
					else {
						// Re-enabled so the user can change the name and try again in the same
						// shell.
						btnNext.setEnabled(true);
						btnCancel.setEnabled(true);
					}
				}
			}
		});
		
		btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		// Finish stays disabled on this step.
		btnFinish.setEnabled(false);
	
		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener(){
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
		// The swoosh image sits 47 px from the right edge, and the title and description end at
		// that point.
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
		data.top = new FormAttachment(lblBlueSwoosh, 20);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 80;
		lblMessage.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblMessage, 4);
		data.left = new FormAttachment(0, 50);
		lblName.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(lblMessage, 4);
		data.left = new FormAttachment(lblName, 5);
		data.width = 150;
		txtName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -65); 
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblStatus.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -45); 
		lblLine.setLayoutData(data);		
	
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		// Cancel is anchored 75 px from the right edge; Finish, Next and Back are chained leftward
		// from it, with 4 px gaps except between Back and Next.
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
		
		txtName.forceFocus();
		// Making Next the default button lets Enter start validation and rename.
		shell.setDefaultButton(btnNext);
		
		TreeItem[] items = this.workflowGroupNavigatorTree.getSelection(); 
		// A tree selection is required: with none, items[0] throws ArrayIndexOutOfBoundsException.
		TreeItem item =	items[0];
		
		txtName.setText(item.getText());
		originalName = item.getText();
		this.props.put("ORIGINAL_NAME", originalName);
		
		// Selecting all the text lets the first keystroke replace the old name.
		txtName.selectAll();
		shell.open();
		
		Utils.changeStyles(shell);
		
		// Blocks the constructor until the shell is disposed by Escape, Cancel or a successful
		// Next.
		while (!shell.isDisposed())
			if (!display.readAndDispatch()) display.sleep();
	}	
	
	/**
	 * Trims the field and writes it back, shows an error box and returns false for an empty,
	 * over-long or invalid name, and otherwise stores the lower-cased name under NAME; for example
	 * "  MyFlow " becomes "MyFlow" in the field and "myflow" in props.
	 */
	private boolean validateName(){
		String name = txtName.getText();
		name = name.trim();
		txtName.setText(name);
		
		
		if (name == null || name.trim().length() == 0){
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NEW_NM_FOR_NEW_WF"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
				
		if (name.length() > 50){

			// The localized message has a placeholder that is filled with the limit of 50.
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MAX_LENGTH_FOR_NAME_IS"));
			dt.setNextPlaceHolder("50");

			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(dt.getText());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		else if (!Utils.validateFileName(name)) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_WF_NAMES_CANNOT_CONTAIN_CERTAIN_CHARS_OR_SPACES"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;						
		}
		else{
			name = name.toLowerCase().trim();
			props.put("NAME", name);
			return true;
		}
	}
	
	private boolean rename() {
		try {
			// A new buffer and template list are put into props on each attempt, so messages from
			// a failed try do not carry over.
			StringBuffer errorMessages = new StringBuffer();
			props.put("ERROR_MESSAGES", errorMessages);
			
			ArrayList affectedTemplates = new ArrayList();
			props.put("AFFECTED_TEMPLATES", affectedTemplates);
			
			String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
			String name = txtName.getText();
			
			name = name.toLowerCase().trim();
			txtName.setText(name);
			
			String workflowGroupName = WorkflowController.getSelectedWorkflowGroup().getName();
			
			// For example, account "acme", group "billing", original "orders" and new name
			// "orders2" give acme/billing/orders.xml and acme/billing/orders2.xml.
			String fromLocation = accountName + "/" +  workflowGroupName + "/" +  originalName + ".xml";
			String toLocation = accountName + "/" +  workflowGroupName + "/" +  name + ".xml";
			errorMessages.append(LocalizedText.getLocalizedString("LBL_MOVING") + " " + fromLocation + " " + LocalizedText.getLocalizedString("LBL_TO") + " " + toLocation + "\r\n");
			lblStatus.setText(LocalizedText.getLocalizedString("LBL_MOVING") + " " + fromLocation);
						
			// moveWorkflow appends its messages to the buffer and collects affected templates into
			// the list; its return value is used as the critical-error flag.
			boolean hasCriticalError = TemplateUtils.moveWorkflow(fromLocation, toLocation, errorMessages, affectedTemplates, false);
			
			System.out.println("hasCriticalError: " + hasCriticalError);
			System.out.println("errorMessages: " + errorMessages);
			System.out.println("------------------------------------------------------");

			if (!hasCriticalError)
				lblStatus.setText(LocalizedText.getLocalizedString("LBL_RENAME_COMPLETE"));
			else
				lblStatus.setText(LocalizedText.getLocalizedString("LBL_RENAME_CANCELLED"));
						
			// The group map is refreshed and reloaded whether or not the move failed, so it
			// reflects whatever the move changed.
			bc.refreshWfGroupMap();
			bc.loadWfGroupMap();

			return hasCriticalError;

		}catch(Exception e){
			// Shows the exception in a separate error screen before reporting failure.
			new ExceptionScreen(e);
			// A caught exception is reported as failure (true), so the Next handler keeps the
			// shell open and re-enables Next and Cancel.
			return true;
		}			
	}
}
