/*
 * Runs the first page of a wizard that renames the workflow group selected in a navigator tree.
 * The constructor builds a modal SWT shell, fills the name field from the selected tree item and
 * then runs its own event loop until the shell is disposed. Pressing Next calls validateName, then
 * create. create makes the new group's folders, moves each file out of the old folders through
 * TemplateUtils, and removes the emptied folders. Results travel to the next page through the
 * shared props map, which gets the original name, new name, a message buffer, affected templates
 * and, when needed, dependency and restart entries.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class RenameWorkflowGroupWizard1 {
	
	/**
	 * Read from the session when the object is built, so the "DISPLAY" attribute must be set
	 * before this wizard is constructed; the event loop at the end of the constructor runs on it.
	 */
	Display display = (Display)Session.getAttribute("DISPLAY");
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
     * Raw map shared with the following wizard pages; this page writes ORIGINAL_NAME, NAME,
     * ERROR_MESSAGES, AFFECTED_TEMPLATES and sometimes RESTART_REQUIRED and the dependency keys.
     */
    HashMap props;
    /**
     * Text of the selected tree item, captured in the constructor; create and moveMiscFile use it
     * as the source folder name under the account directory.
     */
    String originalName;
	
	/** 
	 * Constructor
	 * @wbp.parser.entryPoint
	 */
	public RenameWorkflowGroupWizard1(Tree tree, HashMap properties) {
		workflowGroupNavigatorTree = tree;
		props = properties;
		
	    shell = new Shell(display, SWT.TITLE | SWT.MODELESS | SWT.BORDER | SWT.APPLICATION_MODAL);
	    if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
	    	shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));	    	
	    }
	    else {
	    	shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
	    }
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		// Reusing the bounds saved by an earlier wizard page keeps consecutive pages at the same
		// place and size; the first time, the shell is centred on the workbench.
		if (ClientController.getWizardLocation() != null) {
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		}
		else {
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x,y);
		}
		// Saving the bounds on close lets the next wizard open where this one was.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});
		// Close the wizard when Escape is pressed
		shell.addListener(SWT.Traverse, new Listener() {
	        public void handleEvent(Event e) {
	        	if (e.detail == SWT.TRAVERSE_ESCAPE) {
	        		shell.dispose();
	        	}
	        }
	    });
	    
		Label lblTitle = new Label(shell,SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_WORKFLOW_GROUP_TIT"));
		
		Label lblDescription = new Label(shell,SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_WORKFLOW_GROUP_DESC")); 

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);	
		
		Label lblMessage = new Label(shell, SWT.WRAP);
		lblMessage.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_1_MESSAGE"));

		Label lblName = new Label(shell, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_NEW_WF_GROUP_NAME"));

		txtName = new Text(shell, SWT.BORDER);
		// The typing limit of 50 matches the length check in validateName.
		txtName.setTextLimit(50);
		
		lblStatus = new Label(shell, SWT.NONE);
		lblStatus.setText("");

		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);
				
		btnBack = new Button(shell, SWT.PUSH);
	    btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
	    // This is the first page, so Back starts disabled; Finish is also disabled, leaving Next
	    // as the only way forward.
	    btnBack.setEnabled(false);
	        
	    btnNext = new Button(shell, SWT.PUSH);
	    btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
	    btnNext.addListener(SWT.Selection, new Listener() {
	        public void handleEvent(Event event) {
				// Bounds are saved before validation so that the follow-up page, opened below,
				// appears in the same spot.
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);

				if (validateName()) {
		        	// Next and Cancel are disabled while create moves files; if create fails, only
		        	// Cancel is turned back on, so the user can close but not retry.
		        	btnNext.setEnabled(false);
		        	btnCancel.setEnabled(false);
					if (create()) {
						String newWorkflowGroupName = txtName.getText();
						
						// Lower-cases and trims the same way create does, so the name passed on as
						// NEW_WFGROUPNAME matches the folder that was created.
						newWorkflowGroupName = newWorkflowGroupName.toLowerCase();
						newWorkflowGroupName = newWorkflowGroupName.trim();
						txtName.setText(newWorkflowGroupName);
			        	// Disposing here makes the constructor's event loop exit once this handler
			        	// returns; the next page is built inside this handler first.
			        	shell.dispose();
						try {
							// The group name comes from WorkflowController, not from originalName,
							// and is used to look up files that depend on the old group.
							String originalWorkflowGroupName = WorkflowController.getSelectedWorkflowGroup().getName(); 

							// Get all the dependent files for the original workflow group name, if any.
							List<String> allDependentFiles = Utils.getAllDependentFiles(originalWorkflowGroupName,null,true);

							// With no dependent files the wizard goes straight to the second page;
							// otherwise the names and the file list are stored in props and the
							// dependency page is opened instead.
							if (allDependentFiles == null || allDependentFiles.isEmpty()) {
								new RenameWorkflowGroupWizard2(workflowGroupNavigatorTree, props);
		
							}
							else {
								// Store the original Workflow group name
    							props.put("ORIG_WFGROUPNAME",originalWorkflowGroupName);

								// Add some new variables for the dependency wizard
    							props.put("ORIG_WFNAME",null);
    							// The workflow entries are set to null because this flow renames a
    							// group, not a single workflow.
    							props.put("NEW_WFNAME",null);
    							props.put("NEW_WFGROUPNAME",newWorkflowGroupName);
    							props.put("ALL_DEPENDENT_FILES",allDependentFiles);
    							
								// Launch the dependency wizard
								new RenameWorkflowGroupWizard1a(workflowGroupNavigatorTree, props);
							}
						}
						catch (Exception e) {
							// A failure at this point is only printed; the shell is already
							// disposed, so no further page opens.
							e.printStackTrace();
						}
					}
					else {
			       		btnCancel.setEnabled(true);
					}
				}
	        }
	      });

	    btnFinish = new Button(shell, SWT.PUSH);
	    btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
	    btnFinish.setEnabled(false);
	 					    
	    btnCancel = new Button(shell, SWT.PUSH);
	    btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
	    btnCancel.addListener(SWT.Selection, new Listener() {
	        public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
	        	shell.dispose();
	        }
	      });
	
		// Widgets are placed with FormLayout attachments: percentage of the shell plus a pixel
		// offset, or an offset from a sibling widget.
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		
		// The swoosh image is pinned to the top-right corner, starting 47 pixels from the right
		// edge; the title and description stop at the same point so they don't overlap it.
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment (100,-47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment (0,0);
		data.right = new FormAttachment (100,-47);
		data.height = 20;
		lblTitle.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblTitle,0);
		data.left = new FormAttachment (0,0);
		data.right = new FormAttachment (100,-47);
		data.height = 20;
		lblDescription.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh,0);
		data.left = new FormAttachment (0,0);
		data.right = new FormAttachment (100,0);
		data.height = 5;
		// The black line attaches below the swoosh, whose height is 40, so it separates the header
		// from the body.
		lblBlackLine.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh,20);
		data.left = new FormAttachment (0,10);
		data.right = new FormAttachment (100,-10);
		data.height = 80;
		lblMessage.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblMessage,4);
		data.left = new FormAttachment (0,50);
		lblName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblMessage,4);
		data.left = new FormAttachment (lblName,5);
		data.width = 150;
		txtName.setLayoutData(data);
		
		data = new FormData();
		// Status label, line and buttons are anchored to the bottom edge, at 65, 45 and 30 pixels
		// above it, so resizing keeps them in place.
		data.top = new FormAttachment(100,-65);
		data.left = new FormAttachment (0,10);
		data.right = new FormAttachment (100,-10);
		lblStatus.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100,-45);
		lblLine.setLayoutData(data);

		// Buttons are chained from right to left: with a shell width of 495, Cancel starts at 420
		// and ends at 490, Finish ends 4 pixels left of Cancel, Next 4 pixels left of Finish, and
		// Back touches Next.
		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.left = new FormAttachment( 100, -75);
		data.height = 22;
		data.width = 70;
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.right = new FormAttachment (btnCancel,-4);
		data.width = 70;
		data.height = 22;
		btnFinish.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.right = new FormAttachment (btnFinish,-4);
		data.width = 70;
		data.height = 22;
		btnNext.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.right = new FormAttachment (btnNext,0);
		data.width = 70;
		data.height = 22;
		btnBack.setLayoutData(data);
		
		txtName.forceFocus();
		// Making Next the default button lets Enter run the same validation and rename as clicking
		// it.
		shell.setDefaultButton(btnNext);
		
		// Requires at least one selected tree item; items[0] throws on an empty selection before
		// the shell opens.
		TreeItem[] items = workflowGroupNavigatorTree.getSelection();
		TreeItem item = items[0];
	    txtName.setText(item.getText());
	    originalName = item.getText();
	    props.put("ORIGINAL_NAME",originalName);
	    
	    // Selecting the prefilled name lets the first keystroke replace it.
	    txtName.selectAll();
		
		// Launch the Wizard	    
	    shell.open();
	    
	    // Apply the common styles to the shell
	    Utils.changeStyles(shell);
		
	    // While no disposed, read and dispatch.
	    while  (!shell.isDisposed ()) {
	      if (!display.readAndDispatch ()) {
	        display.sleep ();
	      }
	    }				
	}
	
	/**
	 * Checks run in order, and the first failure shows an error box and returns false: empty,
	 * longer than 50, rejected by Utils.validateFileName, contains an apostrophe, or already used
	 * in this account. For example "  Orders " is written back as "Orders" and looked up as
	 * "acct1/orders"; on success the lower-cased name is stored under NAME.
	 */
	private boolean validateName() {
		String name = txtName.getText();
		name = name.trim();
		// The trimmed text is written back into the field, so the user sees what was checked.
		txtName.setText(name);
		
		// Since the text is already trimmed, input made only of spaces is caught here as empty.
		if (name == null || name.trim().length() == 0) {
	        MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR);
	        // The error message reuses the dialog's description text.
	        box.setMessage(LocalizedText.getLocalizedString("DIAG_RENAME_WORKFLOW_GROUP_DESC"));
	        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	        box.open();
	        return false;
		}
		else if (name.length() > 50) {
			// The limit 50 is filled into the localized message's placeholder.
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MAX_LENGTH_FOR_NAME_IS"));
			dt.setNextPlaceHolder("50");
	        MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR);
	        box.setMessage(dt.getText());
	        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	        box.open();
	        return false;			
		}
		else if (!Utils.validateFileName(name)) {
	        MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR);
	        box.setMessage(LocalizedText.getLocalizedString("BOX_WF_NAMES_CANNOT_CONTAIN_CERTAIN_CHARS_OR_SPACES"));
	        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	        box.open();
	        return false;			
		}		
		else if (name.indexOf("\'") > -1) {
	        MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR);
	        box.setMessage(LocalizedText.getLocalizedString("BOX_WF_NAMES_CANNOT_CONTAIN_CERTAIN_CHARS_OR_SPACES"));
	        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	        box.open();
	        return false;			
		}
		
		// The lookup uses the lower-cased name, so a change that only alters letter case, such as
		// "Orders" to "orders", finds the existing key and is refused, as is reusing the same
		// name.
		name = name.toLowerCase();
		String accountName=(String)Session.getAttribute("ACCOUNT_NAME");

		// The map is refreshed first, so the check sees the groups currently known to the
		// controller.
		Map<String, WorkflowGroup> wfGroupMap = bc.refreshWfGroupMap();
		
		if (wfGroupMap.containsKey(accountName + "/" + name)) {
	        MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR);
	        box.setMessage(LocalizedText.getLocalizedString("BOX_NAME_ALREADY_EXISTS"));
	        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	        box.open();
	        return false;	
		}
		props.put("NAME",name);
		
		
		return true;
	}
	
	
	/**
	 * Moves one non-XML file between the old and new group folders; subdirectories and .xml files
	 * are ignored here because create handles XML through type-specific moves. Paths are relative
	 * to the account root, such as "acct1/old/schedules/a.txt" to "acct1/new/schedules/a.txt";
	 * with an empty location the path gets an empty segment, as in "acct1/old//a.txt".
	 */
	private void moveMiscFile(String accountName, String name, StringBuffer errorMessages, File file, String location) {
		if (!file.isDirectory()) {	
			if (!file.getName().toLowerCase().endsWith(".xml")) {
				if (location == null) {
					location = "";
				}
				String fromLocation = accountName + "/" + originalName          + "/" + location + "/" + file.getName();
				String toLocation   = accountName + "/" + name          + "/" + location + "/" + file.getName();
		
				// Each move is logged into the shared errorMessages buffer, which TemplateUtils
				// also appends to, so later pages get one combined report.
				errorMessages.append(LocalizedText.getLocalizedString("LBL_MOVING") + " " +fromLocation + LocalizedText.getLocalizedString("LBL_TO") + " " + toLocation+ "\r\n");
				lblStatus.setText(LocalizedText.getLocalizedString("LBL_MOVING") + " " +fromLocation);
				// The critical-error result is only printed; the move sequence goes on regardless.
				boolean hasCriticalError = TemplateUtils.moveMiscFile(fromLocation, toLocation, errorMessages);
				System.out.println("hasCriticalError: " + hasCriticalError);
				System.out.println("errorMessages: " + errorMessages);
				System.out.println("------------------------------------------------------");
			}
		}
	}

	/**
	 * Builds the new group, then handles the old group's inbound, outbound, schedules and recycle
	 * bin folders and finally its top folder. In each folder, subdirectories are skipped, XML
	 * files go through a TemplateUtils move for that kind and other files through moveMiscFile,
	 * and then the old folder is deleted. The top folder comes last because File.delete removes
	 * only empty directories. Any exception opens an ExceptionScreen and returns false.
	 */
	private boolean create() {
		try {
			// The buffer and list go into props before any file work, so later pages can read them
			// even if only part of the move happened.
			StringBuffer errorMessages = new StringBuffer();
			props.put("ERROR_MESSAGES",errorMessages);
			ArrayList affectedTemplates = new ArrayList();
			props.put("AFFECTED_TEMPLATES",affectedTemplates);
			
			
			String accountName=(String)Session.getAttribute("ACCOUNT_NAME");
			String name = txtName.getText();
			// Same normalisation as validateName, which already rejected names in use.
			name = name.toLowerCase().trim();
			txtName.setText(name);
							
			WorkflowGroup wfGroup = new WorkflowGroup();
			wfGroup.setName(name);
			wfGroup.setRoot(bc.getAccountRootDir());
			wfGroup.setAccountName(accountName);
			
			// Add the workflow group to the list
			Map<String, WorkflowGroup> wfGroupMap = bc.refreshWfGroupMap();
			// Registers the new group in the map returned by the refresh under the same
			// "account/name" key format that validateName checks.
			wfGroupMap.put(accountName + "/" + name, wfGroup);
	
			// Create the workflow group top level folder
			File dir = new File(bc.getAccountRootDir() + "/" + accountName + "/" + name + "");
			// mkdirs returns false if the folder already exists; the result is not checked.
			dir.mkdirs();
			
			// Create the 4 folders
			System.out.println("------------------- Inbound Templates ----------------");
			dir = new File(bc.getAccountRootDir() + "/" + accountName + "/" + name + "/inbound_templates");
			dir.mkdirs();
			dir = new File(bc.getAccountRootDir() + "/" + accountName + "/" + name + "/outbound_templates");
			dir.mkdirs();
			dir = new File(bc.getAccountRootDir() + "/" + accountName + "/" + name + "/schedules");
			dir.mkdirs();
			dir = new File(bc.getAccountRootDir() + "/" + accountName + "/" + name + "/recycle_bin");
			dir.mkdirs();

			
			// Move the Inbound folder
			System.out.println("------------------- Inbound Templates ----------------");
			dir = new File(bc.getAccountRootDir() + "/" + accountName + "/" + originalName + "/inbound_templates");
			// listFiles returns null when the old folder does not exist, so a group without this
			// subfolder skips the loop.
			File files[] = dir.listFiles();
			if (files != null) {
				for (int i=0; i<files.length;i++) {
					File file = files[i];
					// Nested folders are neither moved nor deleted, which leaves the old folder
					// non-empty and triggers the restart branch below.
					if (file.isDirectory()) {
						// Don't do anything
					}	
					else if (file.getName().toLowerCase().endsWith(".xml")) {
						String fromLocation = accountName + "/" + originalName + "/inbound_templates/" + file.getName();
						String toLocation   = accountName + "/" + name + "/inbound_templates/" + file.getName();
				
						errorMessages.append(LocalizedText.getLocalizedString("LBL_MOVING") + " " +fromLocation + LocalizedText.getLocalizedString("LBL_TO") + " " + toLocation+ "\r\n");
						lblStatus.setText(LocalizedText.getLocalizedString("LBL_MOVING") + " " +fromLocation);
						// Moved templates are collected in affectedTemplates for the following
						// pages.
						boolean hasCriticalError = TemplateUtils.moveInboundTemplate(fromLocation, toLocation, errorMessages, affectedTemplates,false);
						System.out.println("hasCriticalError: " + hasCriticalError);
						System.out.println("errorMessages: " + errorMessages);
						System.out.println("------------------------------------------------------");
					}
					else {
						moveMiscFile(accountName, name, errorMessages, file, "inbound_templates");
					}
				}
			}
			// The exists check keeps a missing old folder from raising the flag; a folder that
			// still holds anything fails to delete, so RESTART_REQUIRED is set and removal is left
			// to deleteOnExit when the JVM ends normally.
			if (dir.exists() && !dir.delete()) {
				props.put("RESTART_REQUIRED","TRUE");
				errorMessages.append(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_1_UNABLE_TO_DELETE_INBOUND_FOLDER")+"\r\n");
				dir.deleteOnExit();
			}
			
			// Move the Outbound folder
			System.out.println("------------------- Outbound Templates ----------------");
			dir = new File(bc.getAccountRootDir() + "/" + accountName + "/" + name + "/outbound_templates");
			dir.mkdirs();
			
			dir = new File(bc.getAccountRootDir() + "/" + accountName + "/" + originalName + "/outbound_templates");
			files = dir.listFiles();
			if (files != null) {
				for (int i=0; i<files.length;i++) {
					File file = files[i];
					if (file.isDirectory()) {
						// Don't do anything
					}	
					else if (file.getName().toLowerCase().endsWith(".xml")) {
						String fromLocation = accountName + "/" + originalName + "/outbound_templates/" + file.getName();
						String toLocation   = accountName + "/" + name + "/outbound_templates/" + file.getName();
				
						errorMessages.append(LocalizedText.getLocalizedString("LBL_MOVING") + " " +fromLocation + LocalizedText.getLocalizedString("LBL_TO") + " " + toLocation+ "\r\n");
						lblStatus.setText(LocalizedText.getLocalizedString("LBL_MOVING") + " " +fromLocation);
						boolean hasCriticalError = TemplateUtils.moveOutboundTemplate(fromLocation, toLocation, errorMessages, affectedTemplates,false);
						System.out.println("hasCriticalError: " + hasCriticalError);
						System.out.println("errorMessages: " + errorMessages);
						System.out.println("------------------------------------------------------");
					}
					else {
						moveMiscFile(accountName, name, errorMessages, file, "outbound_templates");
 					}
				}
			}						
			if (dir.exists() && !dir.delete()) {
				props.put("RESTART_REQUIRED","TRUE");
				errorMessages.append(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_1_UNABLE_TO_DELETE_OUTBOUND_FOLDER")+"\r\n");
				dir.deleteOnExit();
			}
			
			
			// Move the Schedule folder				
			System.out.println("------------------- Schedule Templates ----------------");
			// Schedules follow the same pattern, moved through TemplateUtils.moveSchedule.
			dir = new File(bc.getAccountRootDir() + "/" + accountName + "/" + originalName + "/schedules");
			files = dir.listFiles();
			if (files != null) {
				for (int i=0; i<files.length;i++) {
					File file = files[i];
					if (file.isDirectory()) {
						// Don't do anything
					}	
					else if (file.getName().toLowerCase().endsWith(".xml")) {
						String fromLocation = accountName + "/" + originalName + "/schedules/" + file.getName();
						String toLocation   = accountName + "/" + name + "/schedules/" + file.getName();
				
						errorMessages.append(LocalizedText.getLocalizedString("LBL_MOVING") + " " +fromLocation + LocalizedText.getLocalizedString("LBL_TO") + " " + toLocation+ "\r\n");
						lblStatus.setText(LocalizedText.getLocalizedString("LBL_MOVING") + " " +fromLocation);
						boolean hasCriticalError = TemplateUtils.moveSchedule(fromLocation, toLocation, errorMessages, affectedTemplates,false);
						System.out.println("hasCriticalError: " + hasCriticalError);
						System.out.println("errorMessages: " + errorMessages);
						System.out.println("------------------------------------------------------");
					}
					else {
						moveMiscFile(accountName, name, errorMessages, file, "schedules") ;
					}
				}
			}						
			if (dir.exists() && !dir.delete()) {
				props.put("RESTART_REQUIRED","TRUE");
				errorMessages.append(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_1_UNABLE_TO_DELETE_SCHEDULE_FOLDER")+"\r\n");
				dir.deleteOnExit();
			}
						
			// Move the recycle_bin folder				
			System.out.println("------------------- Recycle_Bin Templates ----------------");
			dir = new File(bc.getAccountRootDir() + "/" + accountName + "/" + originalName + "/recycle_bin");
			files = dir.listFiles();
			if (files != null) {
				for (int i=0; i<files.length;i++) {
					File file = files[i];
					if (file.isDirectory()) {
						// Don't do anything
					}	
					else if (file.getName().toLowerCase().endsWith(".xml")) {
						String fromLocation = accountName + "/" + originalName + "/recycle_bin/" + file.getName();
						String toLocation   = accountName + "/" + name + "/recycle_bin/" + file.getName();
				
						errorMessages.append(LocalizedText.getLocalizedString("LBL_MOVING") + " " +fromLocation + LocalizedText.getLocalizedString("LBL_TO") + " " + toLocation+ "\r\n");
						lblStatus.setText(LocalizedText.getLocalizedString("LBL_MOVING") + " " +fromLocation);
						// Recycle bin XML moves do not add to affectedTemplates.
						boolean hasCriticalError = TemplateUtils.moveRecycleBinFolder(fromLocation, toLocation, errorMessages);
						System.out.println("hasCriticalError: " + hasCriticalError);
						System.out.println("errorMessages: " + errorMessages);
						System.out.println("------------------------------------------------------");
					}
					else {
						moveMiscFile(accountName, name, errorMessages, file, "recycle_bin");
					}
				}
			}						
			if (dir.exists() && !dir.delete()) {
				props.put("RESTART_REQUIRED","TRUE");
				errorMessages.append(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_1_UNABLE_TO_DELETE_RECYCLE_BIN_FOLDER")+"\r\n");
				dir.deleteOnExit();
			}
			
			// Move the workflow folder				
			System.out.println("------------------- Workflow Templates ----------------");
			// Only the files directly in the old top folder are moved here; its subfolders should
			// be empty and deleted by now, so the delete below can succeed.
			dir = new File(bc.getAccountRootDir() + "/" + accountName + "/" + originalName);
			files = dir.listFiles();
			if (files != null) {
				for (int i=0; i<files.length;i++) {
					File file = files[i];
					if (file.isDirectory()) {
						// Don't do anything
					}	
					else if (file.getName().toLowerCase().endsWith(".xml")) {
						String fromLocation = accountName + "/" + originalName + "/" + file.getName();
						String toLocation   = accountName + "/" + name + "/" + file.getName();
				
						errorMessages.append(LocalizedText.getLocalizedString("LBL_MOVING") + " " +fromLocation + LocalizedText.getLocalizedString("LBL_TO") + " " + toLocation+ "\r\n");
						lblStatus.setText(LocalizedText.getLocalizedString("LBL_MOVING") + " " +fromLocation);
						boolean hasCriticalError = TemplateUtils.moveWorkflow(fromLocation, toLocation, errorMessages, affectedTemplates,false);
						System.out.println("hasCriticalError: " + hasCriticalError);
						System.out.println("errorMessages: " + errorMessages);
						System.out.println("------------------------------------------------------");
					}
					else {							
						moveMiscFile(accountName, name, errorMessages, file, "");
					}
				}
			}									
			if (dir.exists() && !dir.delete()) {
				props.put("RESTART_REQUIRED","TRUE");
				errorMessages.append(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_1_UNABLE_TO_DELETE_WF_FOLDER")+"\r\n");
				dir.deleteOnExit();
			}
				
			// Both refresh and load run on the controller so its group map reflects the new folder
			// layout before the next page opens.
			lblStatus.setText(LocalizedText.getLocalizedString("LBL_RENAME_COMPLETE"));
			bc.refreshWfGroupMap();
			bc.loadWfGroupMap();
			return true;
		}
		catch (Exception e) {
			// Returning false makes the Next handler re-enable Cancel and open no further page.
			new ExceptionScreen(e);
			return false;
		}
	}

}
