/*
 * Shows the first step of the rename-workflow-group wizard, which lists the files that depend on
 * the renamed workflow and rewrites them on request. The constructor builds a modal shell and
 * fills a read-only text box from the ALL_DEPENDENT_FILES entry of the shared props map. It then
 * runs its own event loop, so it returns only after the shell is disposed. Next calls
 * saveDependentFiles, then opens or focuses a save dialog, then calls cleanupSaveCache, then
 * reloads the workflow group map, and finally opens RenameWorkflowGroupWizard2. Cancel skips the
 * rewrite and opens the second step directly.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.screen.save.SaveDialog;
import com.norsalor.bridgegate.gui.screen.save.WarningsDialog;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class RenameWorkflowGroupWizard1a {

	/**
	 * Taken from the session rather than created here, so this shell shares the display and event
	 * loop of the main window.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");

	Shell shell;
	Text txtStatusMessages;
	Tree workflowGroupNavigatorTree;
	Button btnBack;
	Button btnNext;
	Button btnCancel;
	Button btnFinish;
	Label lblStatus;

	BridgeGateController bc = BridgeGateController.getInstance();

	/**
	 * Wizard state map shared with the next step; it carries the original and new group and
	 * workflow names, the dependent file list, and the AFFECTED_TEMPLATES list added by the
	 * constructor.
	 */
	HashMap props;

	String originalName;

	/**
	 * Blocks until the shell is disposed, because the constructor ends in a readAndDispatch loop.
	 */
	public RenameWorkflowGroupWizard1a(Tree navigatorTree, HashMap wizardProps) {

		workflowGroupNavigatorTree = navigatorTree;
		props = wizardProps;

		// Application-modal, so the rest of the client cannot be used while this step is open.
		shell = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}

		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);

		// A location saved by an earlier wizard screen replaces both the position and the 495 by
		// 495 size set above; only the first wizard opened is centred on the workbench.
		if (ClientController.getWizardLocation() != null) {
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		} else {
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}

		// Records the bounds when the user closes the window so the next wizard screen opens in
		// the same place; the Next and Cancel handlers record them explicitly as well.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});

		// Escape disposes the shell, which ends the event loop, and no next wizard step is opened
		// on this path.
		shell.addListener (SWT.Traverse, new Listener () {
			public void handleEvent (Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE)
					shell.dispose();
			}
		});

		// -------------------------------------------------------------------------------
		// First Screen
		// -------------------------------------------------------------------------------

		// BANNER

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_WORKFLOW_GROUP_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_WFGROUP_SAVE_DEPENDNT_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		Label lblMessage = new Label(shell, SWT.WRAP);
		lblMessage.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WFGROUP_SAVE_DEPENDNT_MESSAGE"));

		txtStatusMessages = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		txtStatusMessages.setBackground(Session.getWhite());

		lblStatus = new Label(shell, SWT.NONE);
		lblStatus.setText("");

		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);

		btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		// Back and Finish stay disabled for the whole life of this screen; only Next and Cancel
		// move the wizard on.
		btnBack.setEnabled(false);

		btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
		        // Both buttons are disabled while dependent files are rewritten, so a second click
		        // cannot start a second rewrite; they are turned back on only if the rewrite
		        // reports an error.
		        btnNext.setEnabled(false);
		        btnCancel.setEnabled(false);
		        
				// saveDependentFiles returns true on failure, so a false result here means every
				// file was processed.
				boolean hasErrors = saveDependentFiles();
				
				if(!hasErrors) {
					// On success the order is: dispose this shell, show a save dialog, clean the
					// save cache, reload the group map, then open step two.
					shell.dispose();

					try {
						// If a save dialog or a warnings dialog is already registered in the
						// session, it only gets focus; otherwise preferences are saved and a new
						// SaveDialog is created. At this point cleanupSaveCache has not yet run.
						if(Session.getAttribute("SAVE_DIALOG_VISIBLE") != null) {
							SaveDialog sd = (SaveDialog)Session.getAttribute("SAVE_DIALOG_VISIBLE");
							sd.setFocus();
						} else if(Session.getAttribute("WARNING_DIALOG_VISIBLE") != null) {
							WarningsDialog wd = (WarningsDialog)Session.getAttribute("WARNING_DIALOG_VISIBLE");
							wd.setFocus();
						}
						else {
							ToolbarManager.savePreferences();
							new SaveDialog(false);
						}
					} catch (Exception ex) { ex.printStackTrace(); }

					// Each follow-up step has its own try block, so a failure in one is printed
					// and the later steps, including opening step two, still run.
					try {
						cleanupSaveCache();						
					} catch (Exception ex) { ex.printStackTrace(); }

					try {
						// The workflow group map is refreshed and then reloaded for the current
						// account so the tree data reflects the new group name.
						BridgeGateController.getInstance().refreshWfGroupMap();
						BridgeGateController.getInstance().loadWfGroupMap((String)Session.getAttribute("ACCOUNT_NAME"),null,null);
					}catch (Exception ex) { ex.printStackTrace(); }
					
					// Reached only when the rewrite reported no error; on error the user stays on
					// this screen.
					new RenameWorkflowGroupWizard2(workflowGroupNavigatorTree, props);
				} else {
					btnNext.setEnabled(true);
			        btnCancel.setEnabled(true);
				}
			}
		});

		btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		btnFinish.setEnabled(false);

		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		// Cancel leaves every dependent file unchanged but still moves on to step two with the
		// same props map.
		btnCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
				try {
					new RenameWorkflowGroupWizard2(workflowGroupNavigatorTree, props);
				} catch (Exception ex) { ex.printStackTrace();}
			}
		});

		// SET LAYOUT FOR SHELL
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		FormData data;
		
		// The banner uses the full width: the swoosh image takes the right-most 47 pixels and the
		// title and description fill the space to its left.
		data = new FormData(); data.top=new FormAttachment(0, 0);
		data.left=new FormAttachment(100, -47);
		data.height=40; lblBlueSwoosh.setLayoutData(data);
		data = new FormData(); data.top=new FormAttachment(0, 0);
		data.left=new FormAttachment(0, 0);
		data.right=new FormAttachment(100, -47);
		data.height=20; lblTitle.setLayoutData(data);
		data = new FormData(); data.top=new FormAttachment(lblTitle, 0);
		data.left=new FormAttachment(0, 0);
		data.right=new FormAttachment(100, -47);
		data.height=20; lblDescription.setLayoutData(data);
		data = new FormData(); data.top=new FormAttachment(lblBlueSwoosh, 0);
		data.left=new FormAttachment(0, 0);
		data.right=new FormAttachment(100, 0);
		data.height=5; lblBlackLine.setLayoutData(data);

		data = new FormData(); data.top=new FormAttachment(lblBlueSwoosh, 20);
		data.left=new FormAttachment(0, 10);
		data.right=new FormAttachment(100, -10);
		data.height=80; lblMessage.setLayoutData(data);
		
		data = new FormData(); data.top=new FormAttachment(lblMessage, 4);
		data.left=new FormAttachment(0, 10);
		data.right=new FormAttachment(100, -10);
		data.height=150; txtStatusMessages.setLayoutData(data);

        // Status label, separator line and buttons are placed by negative offsets from the bottom
        // edge (65, 45 and 30 pixels), so they stay at the bottom if the saved bounds differ from
        // 495 by 495.
        data = new FormData(); data.top=new FormAttachment(100, -65);
        data.left=new FormAttachment(0, 10);
        data.right=new FormAttachment(100, -10);
        lblStatus.setLayoutData(data);
		
		// Layout horizontal line and buttons
		data = new FormData(); data.top=new FormAttachment(100, -45);
		lblLine.setLayoutData(data);
		// Cancel is anchored 75 pixels from the right edge. Finish, Next and Back each attach to
		// the left of the previous button, with 4 pixel gaps except between Back and Next.
		data = new FormData(); data.top=new FormAttachment(100, -30);
		data.left=new FormAttachment(100, -75); data.height=22;
		data.width=70; btnCancel.setLayoutData(data);
		data = new FormData(); data.top=new FormAttachment(100, -30);
		data.right=new FormAttachment(btnCancel, -4); data.width=70;
		data.height=22;	btnFinish.setLayoutData(data);
		data = new FormData(); data.top=new FormAttachment(100, -30);
		data.right=new FormAttachment(btnFinish, -4); data.width=70;
		data.height=22;	btnNext.setLayoutData(data);
		data = new FormData(); data.top=new FormAttachment(100, -30);
		data.right=new FormAttachment(btnNext, 0); data.width=70;
		data.height=22;	btnBack.setLayoutData(data);

		// Set default of button
		shell.setDefaultButton(btnNext);

		// Builds one display line per dependent file, with each path shown relative to the account
		// root directory.
		List<String> allDependentFiles = (ArrayList)props.get("ALL_DEPENDENT_FILES");
		String files = "";
		if(allDependentFiles != null && allDependentFiles.size() > 0) {
	
			// Stored in props before it is filled, so step two sees every entry added below. It
			// receives every dependent path, not only template paths.
			ArrayList affectedTemplates = new ArrayList();
			props.put("AFFECTED_TEMPLATES",affectedTemplates);
			
			for( int i=0; i<allDependentFiles.size(); i++) {
				String path = allDependentFiles.get(i);
				// Both the path and the root go through makePathConsistant before the comparison,
				// so separator differences do not stop indexOf from finding the root.
				path = FileUtil.makePathConsistant(path);				
				String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
				accountRoot = FileUtil.makePathConsistant(accountRoot);
				
				// Keeps everything after the account root: for a path
				// "C:/data/acct/grp/workflows/a.xml" and a root "C:/data", the text kept is
				// "/acct/grp/workflows/a.xml".
				path = path.substring(path.indexOf(accountRoot) + accountRoot.length());
				// Lines are joined with CRLF; an empty or missing list leaves the text box empty.
				files = files + path + "\r\n";

				affectedTemplates.add(path);
			}
		}
		
		txtStatusMessages.setText(files);
		
		shell.open();

		// change the colors and fonts
		Utils.changeStyles(shell);

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	
	/**
	 * Rewrites each dependent file so that its references point to the new workflow group and
	 * name. The directory that holds the file picks which update to run. Any exception is shown,
	 * ends the loop and is reported as an error, so files after the failing one are not updated.
	 */
	protected boolean saveDependentFiles() {
		// Inverted meaning: the value stays false unless an exception is caught, and the Next
		// handler reads it as "has errors".
		boolean success = false;

		try {
			List<String> allDependentFiles = (ArrayList)props.get("ALL_DEPENDENT_FILES");

			if(allDependentFiles != null && allDependentFiles.size() > 0) {
		
				String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
				String origWorkflowWFGroup = (String)props.get("ORIG_WFGROUPNAME");
				String origWorkflowName = (String)props.get("ORIG_WFNAME");
				String newWorkflowWFGroup = (String)props.get("NEW_WFGROUPNAME");
				String newWorkflowName = (String)props.get("NEW_WFNAME");
				
				for( int i=0; i<allDependentFiles.size(); i++) {
					String filePath = allDependentFiles.get(i);
					filePath = FileUtil.makePathConsistant(filePath);
					// The directory just above the file gives the type, and the file name without
					// ".xml" gives the name used for cache lookups. For
					// "acct/grp/schedules/s1.xml", the split yields 4 parts, so the type is
					// "schedules" and the name is "s1".
					String[] filePathSplits = filePath.split("/");
					String type = (filePathSplits.length>2?filePathSplits[filePathSplits.length-2]:"");	// The last directory before the file should be the type
					String fileXMLName = (filePathSplits.length>2?filePathSplits[filePathSplits.length-1]:"");	// The file name
																												// path: account/wfgroup/dir/file
					fileXMLName = fileXMLName.substring(0,fileXMLName.lastIndexOf(".xml"));				

					if("schedules".equals(type)) {
						// Schedules use the "SCHEDULE" key, while the template branches pass their
						// directory names as the key.
						Utils.updateDependentFile("SCHEDULE", accountName, filePath, origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName, fileXMLName);

						// Remove the old Schedule from the save cache when
						// the workflow group has changed
						if(origWorkflowWFGroup != null && newWorkflowWFGroup != null && !origWorkflowWFGroup.equalsIgnoreCase(newWorkflowWFGroup)) {
							// Cache entries are looked up under the original group, because that
							// is where they were cached before the rename. The group comparison
							// ignores case, so a case-only change of group name leaves the cache
							// untouched.
							if(Session.isScheduleInSaveCache(fileXMLName, origWorkflowWFGroup, (String)Session.getAttribute("ACCOUNT_NAME"))) {
								Schedule schedule = Session.getScheduleFromCache(fileXMLName, origWorkflowWFGroup, (String)Session.getAttribute("ACCOUNT_NAME"));
								Session.removeFromSaveCache(schedule,false);
							}
						}
					} else if("inbound_templates".equals(type)) {
						Utils.updateDependentFile("inbound_templates", accountName, filePath, origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName, fileXMLName);
					} else if("outbound_templates".equals(type)) {
						// Files in these four directories are left unchanged; any other directory
						// falls through to the workflow branch.
						Utils.updateDependentFile("outbound_templates", accountName, filePath, origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName, fileXMLName);
					} else if("recycle_bin".equals(type) || "GOLDEN_TEST".equals(type) || "out".equals(type) || "testdata".equals(type)) {
						// These do not need updating
					} else {
						// Assume this is the workflows
						Utils.updateDependentFile("WORKFLOW", accountName, filePath, origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName, fileXMLName);

						// Remove the old Workflow from the save cache when
						// the workflow group has changed
						if(origWorkflowWFGroup != null && newWorkflowWFGroup != null && !origWorkflowWFGroup.equalsIgnoreCase(newWorkflowWFGroup)) {
							if(Session.isWorkflowInSaveCache(fileXMLName, origWorkflowWFGroup, (String)Session.getAttribute("ACCOUNT_NAME"))) {
								Workflow workflow = Session.getWorkflowFromCache(fileXMLName, origWorkflowWFGroup, (String)Session.getAttribute("ACCOUNT_NAME"));
								Session.removeFromSaveCache(workflow,false);
							}
						}
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			// The error dialog is shown and the loop ends at the first failure, so files later in
			// the list are not rewritten.
			new ExceptionScreen(ex);
			success = true;
		}

		return(success);
	}

	/**
	 * Clears save-cache entries that are still keyed by the original group after a group change.
	 * It runs only after the save dialog step and handles inbound and outbound templates, which
	 * saveDependentFiles does not clear. It always returns false, and exceptions are only printed.
	 */
	protected boolean cleanupSaveCache() {
		boolean success = false;

		try {
			List<String> allDependentFiles = (ArrayList)props.get("ALL_DEPENDENT_FILES");

			if(allDependentFiles != null && allDependentFiles.size() > 0) {
		
				String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
				String origWorkflowWFGroup = (String)props.get("ORIG_WFGROUPNAME");
				String origWorkflowName = (String)props.get("ORIG_WFNAME");
				String newWorkflowWFGroup = (String)props.get("NEW_WFGROUPNAME");
				String newWorkflowName = (String)props.get("NEW_WFNAME");


				// Remove the old entries of the dependent files
				// from the save cache when the workflow group has changed
				if(origWorkflowWFGroup != null && newWorkflowWFGroup != null && !origWorkflowWFGroup.equalsIgnoreCase(newWorkflowWFGroup)) {
					for( int i=0; i<allDependentFiles.size(); i++) {
						String filePath = allDependentFiles.get(i);
						filePath = FileUtil.makePathConsistant(filePath);
						String[] filePathSplits = filePath.split("/");
						String type = (filePathSplits.length>2?filePathSplits[filePathSplits.length-2]:"");	// The last directory before the file should be the type
						String fileXMLName = (filePathSplits.length>2?filePathSplits[filePathSplits.length-1]:"");	// The file name
																													// path: account/wfgroup/dir/file
						fileXMLName = fileXMLName.substring(0,fileXMLName.lastIndexOf(".xml"));				

						if("schedules".equals(type)) {
							// Schedules and workflows may already have been removed by
							// saveDependentFiles; the in-cache check makes the second pass skip
							// entries that are gone.
							if(Session.isScheduleInSaveCache(fileXMLName, origWorkflowWFGroup, (String)Session.getAttribute("ACCOUNT_NAME"))) {
								Schedule schedule = Session.getScheduleFromCache(fileXMLName, origWorkflowWFGroup, (String)Session.getAttribute("ACCOUNT_NAME"));
								Session.removeFromSaveCache(schedule,false);
							}
						} else if("inbound_templates".equals(type)) {
							InboundTemplateMaintenance itMaint = null;

							// Remove the old entry
							if(Session.isInboundTemplateInSaveCache(origWorkflowWFGroup,fileXMLName+".xml")) {
								// Rebuilt as account/originalGroup/inbound_templates so the lookup
								// finds the template under the old group directory.
								String templatePath = accountName
														+ "/" + origWorkflowWFGroup
														+ "/inbound_templates";
														
								itMaint = Session.getInboundTemplate(templatePath, fileXMLName+".xml",3,false);
								// The lookup may return null, in which case nothing is removed.
								if(itMaint != null) Session.removeFromSaveCache(itMaint,false);
							}
						} else if("outbound_templates".equals(type)) {
							OutboundTemplateMaintenance otMaint = null;

							// Remove the old entry
							if(Session.isOutboundTemplateInSaveCache(origWorkflowWFGroup,fileXMLName+".xml")) {
								String templatePath = accountName
														+ "/" + origWorkflowWFGroup
														+ "/outbound_templates";

								otMaint = Session.getOutboundTemplate(templatePath, fileXMLName+".xml",false);
								// The same null check as for inbound templates, here for outbound
								// templates stored under the old group.
								if(otMaint != null) Session.removeFromSaveCache(otMaint,false);
							}
						} else if("recycle_bin".equals(type) || "GOLDEN_TEST".equals(type) || "out".equals(type) || "testdata".equals(type)) {
							// These are not in the save cache
						} else {
							// Assume this is the workflows
							if(Session.isWorkflowInSaveCache(fileXMLName, origWorkflowWFGroup, (String)Session.getAttribute("ACCOUNT_NAME"))) {
								Workflow workflow = Session.getWorkflowFromCache(fileXMLName, origWorkflowWFGroup, (String)Session.getAttribute("ACCOUNT_NAME"));
								Session.removeFromSaveCache(workflow,false);
							}
						}
					}
				}
			}
		} catch(Exception ex) {
			// Errors here are only printed and never shown to the user; the Next handler also
			// ignores the returned value.
			ex.printStackTrace();
		}

		return(success);
	}

}
