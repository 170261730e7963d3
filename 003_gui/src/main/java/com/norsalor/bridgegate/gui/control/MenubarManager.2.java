package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CreateNewWorkflowGroupDialog;
import com.norsalor.bridgegate.gui.comp.DocumentChangeDialog;
import com.norsalor.bridgegate.gui.screen.reports.MappingReportDialog;
import com.norsalor.bridgegate.gui.screen.samllogin.SamlDialog;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewWorkflowWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewWorkflowWizard3;
import com.norsalor.bridgegate.gui.screen.wizards.RenameWorkflowGroupWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.RenameWorkflowWizard1;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.Workflow;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Builds the application's menus and pop-up menus. Its state is static and shared, so every call
 * works on the same file menu and menu items.
 */
public class MenubarManager
{
	public static MenuItem		itmRepository;
	public static MenuItem		itmTemplates;
	/**
	 * Resolved once, when the class is first loaded, so the shell attribute must already be in the
	 * session by then; a later change to it is not picked up here.
	 */
	static Shell shell 							= (Shell)Session.getAttribute("SHELL");
	/**
	 * Must be assigned before removeSamlGroupFromFileMenu or addSamlGroupToFileMenu is called,
	 * since both read its items without a null check.
	 */
	static Menu fileMenu;
	public static MenuItem itmTransfer;

	/**
	 * Remove the saml user group menu
	 */
	public static void removeSamlGroupFromFileMenu()
	{
		MenuItem items[] = fileMenu.getItems();
		for(MenuItem item : items)
		{
			String text = item.getText();
			// Matches by the visible label, case-insensitively, so it depends on the label staying
			// unlocalized. Only the first match is disposed.
			if(null != text && text.equalsIgnoreCase("SAML User Group"))
			{
				item.dispose();
				break;
			}
		}
	}

	/**
	 * Add Change SAML User Group to menu
	 */
	public static void addSamlGroupToFileMenu()
	{
		//Don't add if already present
		MenuItem items[] = fileMenu.getItems();
		for(MenuItem item : items)
		{
			String text = item.getText();
			// Keeps repeated calls from adding a second item; the check runs before the separator
			// is added, so a repeat call adds neither.
			if(null != text && text.equalsIgnoreCase("Change SAML User Group"))
				return;
		}
		//Add Separator
		new MenuItem(fileMenu, SWT.SEPARATOR);
		final MenuItem itmSamlGrp = new MenuItem (fileMenu, SWT.PUSH);
		itmSamlGrp.setText("Change SAML User Group");
		// The item is enabled only when no product type is set.
		itmSamlGrp.setEnabled(ClientController.getProductType() ==null);
		itmSamlGrp.setImage(ImageManager.imgUserGrp16);
		itmSamlGrp.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event e)
			{
				new SamlDialog(null);
			}
		});
	}

	/**
	 * Verify if the user is allowed to work with transfer service
	 */
	public static void isTransferEnable()
	{
		// With a non-empty login name the session decides; with no login name or an empty one, the
		// item follows the product-type rule used for the SAML item.
		if(Session.getAttribute("LOGIN_NAME")!=null && !"".equals(Session.getAttribute("LOGIN_NAME")))
			itmTransfer.setEnabled(Session.enableTransferMenu());
		else
			itmTransfer.setEnabled(ClientController.getProductType() ==null);
	}

	/**
	 * Enable the repository and templates menus
	 */
	public static void enableClientMenus()
	{		
		itmRepository.setEnabled(true);
		itmTemplates.setEnabled(true);
	}

	/**
	 * Pop-up Menu for RIGHT-CLICK on tree item
	 * @param control - parent control on which to show this menu
	 * @param workflowTree
	 * @return Menu
	 */
	public static Menu getDocumentWFPopupMenu(Control control, final Tree workflowTree) 
	{		
		//By default, we will assume the opened tab is a WORKFLOW...
		boolean showTemplateOperations		= true;//Show Wizard,Rename,Delete,Reload Workflow, etc.
		// Both flags start true and are narrowed by the selection below. If reading the selection
		// throws, the menu is built with both left true.
		boolean showWFGroupOperations		= true;//Show Rename,Delete,New Workflow,Copy Existing

		//check what's selected: workflow or workflow group? - optimistically show options that will work for whatever is selected
		TreeItem item								= null;
		try
		{
			TreeItem items[]							= workflowTree.getSelection();
			if(items.length > 0 )
			{
				item									= items[0];
				// Anything whose data is not a WorkflowGroup, including null data, counts as a
				// workflow here.
				if(item.getData() instanceof WorkflowGroup)//It's a WF Group: enable new, rename, del
					showTemplateOperations				= false;
				else //It's a Workflow: hide the group operations
					showWFGroupOperations				= false;
			}
			else //Nothing is selected. Hide template and group operations
			{
				showTemplateOperations					= false;
				showWFGroupOperations					= false;
			}
		}
		catch(Exception e1){}
		// A final copy of the selection.
		final TreeItem selectedItem						= item;

		// The menu is parented to the given control, and its items are rebuilt on every call, so
		// callers are expected to request a fresh menu each time it is shown.
		final Menu menu 								= new Menu(control);
		// New WF Group
		MenuItem itmNewGroup 							= new MenuItem(menu, SWT.PUSH);
		itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_GROUP"));
		itmNewGroup.setImage(ImageManager.imgRecord16);
		itmNewGroup.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				// Always enabled: a group can be created whatever is selected, including when
				// nothing is.
				new CreateNewWorkflowGroupDialog(workflowTree);
			}
		});
		// Rename WF Group
		MenuItem itmRenameGroup							= new MenuItem(menu, SWT.PUSH);
		itmRenameGroup.setText(LocalizedText.getLocalizedString("MNU_REN_SEL_WF_GROUP"));
		itmRenameGroup.setImage(ImageManager.imgRenameWorkflowGroup16);
		itmRenameGroup.setEnabled(showWFGroupOperations);
		itmRenameGroup.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				try
				{
					//Launch the wizard...
					@SuppressWarnings({ "unused" })
					RenameWorkflowGroupWizard1 renameWfGroupWiz = new RenameWorkflowGroupWizard1(workflowTree, new HashMap<String, Object>());
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		// Delete WF Group
		MenuItem itmDeleteGroup							= new MenuItem(menu, SWT.PUSH);
		itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF_GROUP"));
		itmDeleteGroup.setImage(ImageManager.imgDeleteWorkflowGroup16);
		itmDeleteGroup.setEnabled(showWFGroupOperations);
		itmDeleteGroup.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				try
				{
					WorkflowController.deleteWorkflowGroup();
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		// New Workflow Wizard
		MenuItem itmNewWorkflow 						= new MenuItem(menu, SWT.PUSH);
		itmNewWorkflow.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_WIZ"));
		itmNewWorkflow.setImage(ImageManager.imgWizard16);
		itmNewWorkflow.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				// The check uses the controller's selected group, not the tree selection read
				// above, so enabling and the action can disagree.
				WorkflowGroup wfGroup				= WorkflowController.getSelectedWorkflowGroup();
				if(wfGroup != null)
				{
					//Launch the wizard...
					@SuppressWarnings({ "unused" })
					CreateNewWorkflowWizard1 createNewWorkflowWizard = new CreateNewWorkflowWizard1(workflowTree, new HashMap<String, Object>());
				}
				else 
				{
					MessageBox mb									= new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
				}
			}
		});
		// Copy Existing Workflow
		MenuItem itmCopyWorkflow 						= new MenuItem(menu, SWT.PUSH);
		itmCopyWorkflow.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_DOC"));
		itmCopyWorkflow.setImage(ImageManager.imgCopy16);
		itmCopyWorkflow.setEnabled(showTemplateOperations);
		itmCopyWorkflow.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				try
				{
					//Launch the dialog...
					@SuppressWarnings("unused")
					DocumentChangeDialog dialogWindow = new DocumentChangeDialog(workflowTree, "COPY", "WORKFLOW");
				} 
				catch(Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		// Rename WF Template
		MenuItem itmRenameWorkflow 						= new MenuItem(menu, SWT.PUSH);
		itmRenameWorkflow.setText(LocalizedText.getLocalizedString("MNU_REN_DOC"));
		itmRenameWorkflow.setImage(ImageManager.imgRename16);
		itmRenameWorkflow.setEnabled(showTemplateOperations);
		itmRenameWorkflow.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				try
				{
					//Launch the dialog...
					@SuppressWarnings("unused")
					DocumentChangeDialog dialogWindow = new DocumentChangeDialog(workflowTree, "RENAME","WORKFLOW");
				} 
				catch(Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		// Delete WF Template
		MenuItem itmDeleteWorkflow 						= new MenuItem(menu, SWT.PUSH);
		itmDeleteWorkflow.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_DOC"));
		itmDeleteWorkflow.setImage(ImageManager.imgDelete16);
		itmDeleteWorkflow.setEnabled(showTemplateOperations);
		itmDeleteWorkflow.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				try
				{
					//Launch the dialog...
					@SuppressWarnings("unused")
					DocumentChangeDialog dialogWindow = new DocumentChangeDialog(workflowTree, "DELETE", "WORKFLOW");
				} 
				catch(Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		// Move WF Template
		MenuItem itmMoveWorkflow 						= new MenuItem(menu, SWT.PUSH);
		itmMoveWorkflow.setText(LocalizedText.getLocalizedString("MNU_MOVE_DOC"));
		itmMoveWorkflow.setImage(ImageManager.imgMove16);
		itmMoveWorkflow.setEnabled(showTemplateOperations);
		itmMoveWorkflow.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				try
				{
					//Launch the dialog...
					@SuppressWarnings("unused")
					DocumentChangeDialog dialogWindow = new DocumentChangeDialog(workflowTree, "MOVE", "WORKFLOW");
				} 
				catch(Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		// Reload Workflow Template
		MenuItem itmReloadWorkflow 						= new MenuItem(menu, SWT.PUSH);
		itmReloadWorkflow.setText(LocalizedText.getLocalizedString("MNU_RELOAD_WF"));
		itmReloadWorkflow.setImage(ImageManager.imgReloadWorkflow16);
		itmReloadWorkflow.setEnabled(showTemplateOperations);
		itmReloadWorkflow.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				Workflow wf						= WorkflowController.getSelectedWorkflow();
				// A selected workflow leads to no action; only the error box is shown when none is
				// selected.
				if(wf != null)
				{ 
					//Nothing is done for a selected workflow here
				}
				else 
				{
					MessageBox mb					= new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_WF"));
					mb.open();
				}
			}
		});

		//Add print option
		new MenuItem (menu, SWT.SEPARATOR);
		MenuItem itmPrint 								= new MenuItem (menu, SWT.PUSH);
		itmPrint.setText(LocalizedText.getLocalizedString("MNU_PRINT_MAP_RPT"));
		itmPrint.setImage(ImageManager.imgPrint16);
		itmPrint.setEnabled(showTemplateOperations);		
		itmPrint.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event e) 
			{
				Workflow wf						= WorkflowController.getSelectedWorkflow();
				// A selected workflow leads to no action; only the error box is shown when none is
				// selected.
				if(wf != null)
				{
					//Nothing is done for a selected workflow here
				}
				else 
				{
					MessageBox mb					= new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_WF"));
					mb.open();
				}
			}
		});

		return menu;
	}


	/**
	 * Workflow Pop-up Menu
	 * @param control - parent control on which to show this menu
	 * @return Menu
	 */
	public static Menu getWorkflowPopupMenu(Control control, final Tree workflowTree) 
	{
		//By default, we will assume the opened tab is a WORKFLOW...
		boolean showTemplateOperations		= true;//Show Wizard,Rename,Delete,Reload Workflow, etc.
		// Same selection rules as getDocumentWFPopupMenu: a group selection hides workflow items,
		// a workflow selection hides group items, and no selection hides both.
		boolean showWFGroupOperations		= true;//Show Rename,Delete,New Workflow,Copy Existing

		//check what's selected: workflow or workflow group? - optimistically show options that will work for whatever is selected
		try
		{
			TreeItem items[]							= workflowTree.getSelection();
			if(items.length > 0 )
			{
				TreeItem item							= items[0];
				if(item.getData() instanceof WorkflowGroup)//It's a WF Group: enable new, rename, del
					showTemplateOperations				= false;
				else //It's a Workflow: hide the group operations
					showWFGroupOperations				= false;
			}
			else //Nothing is selected. Hide template and group operations
			{
				showTemplateOperations					= false;
				showWFGroupOperations					= false;
			}
		}
		catch(Exception e1){}


		Menu menu 										= new Menu(control);
		// New WF Group
		MenuItem itmNewGroup 							= new MenuItem (menu, SWT.PUSH);
		itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_GROUP"));
		itmNewGroup.setImage(ImageManager.imgRecord16);
		itmNewGroup.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				//Display the create workflow group dialog...
				@SuppressWarnings({ "unused" })
				CreateNewWorkflowGroupDialog createDialog		= new CreateNewWorkflowGroupDialog(workflowTree);
			}
		});
		// Rename WF Group
		MenuItem itmRenameGroup							= new MenuItem (menu, SWT.PUSH);
		itmRenameGroup.setText(LocalizedText.getLocalizedString("MNU_REN_SEL_WF_GROUP"));
		itmRenameGroup.setImage(ImageManager.imgRenameWorkflowGroup16);
		itmRenameGroup.setEnabled(showWFGroupOperations);
		itmRenameGroup.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) {
				try
				{
					@SuppressWarnings({ "unused" })
					//Launch the wizard...
					RenameWorkflowGroupWizard1 renameWfGroupWiz		= new RenameWorkflowGroupWizard1(workflowTree, new HashMap<String, Object>());
					// Runs once the wizard constructor returns; if the constructor throws, this
					// refresh is skipped and the error screen is shown.
					SashManager.readloadWebUIs();
				} 
				catch(Throwable t) 
				{
					new ExceptionScreen(t);
				}
			}
		});
		// Delete WF Group
		MenuItem itmDeleteGroup							= new MenuItem (menu, SWT.PUSH);
		itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF_GROUP"));
		itmDeleteGroup.setImage(ImageManager.imgDeleteWorkflowGroup16);
		itmDeleteGroup.setEnabled(showWFGroupOperations);
		itmDeleteGroup.addListener(SWT.Selection, new Listener() 
		{	
			@Override
			public void handleEvent(Event event) 
			{
				try
				{
					WorkflowController.deleteWorkflowGroup();
					// Refreshes only when the delete call returns without throwing.
					SashManager.readloadWebUIs();
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});

		new MenuItem (menu, SWT.SEPARATOR);

		// New Workflow Wizard
		MenuItem itmNewWorkflow 						= new MenuItem (menu, SWT.PUSH);
		itmNewWorkflow.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_WIZ"));
		itmNewWorkflow.setImage(ImageManager.imgWizard16);
		itmNewWorkflow.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) {

				WorkflowGroup wfGroup		= WorkflowController.getSelectedWorkflowGroup();
				if(wfGroup != null)
				{
					@SuppressWarnings({ "unused" })
					//Launch the wizard...
					CreateNewWorkflowWizard1 createNewWorkflowWizard		= new CreateNewWorkflowWizard1(workflowTree, new HashMap<String, Object>());
					SashManager.readloadWebUIs();
				} 
				else 
				{
					MessageBox mb					= new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
				}
			}
		});
		// Copy Existing Workflow
		MenuItem itmCopyWorkflow		= new MenuItem (menu, SWT.PUSH);
		itmCopyWorkflow.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_WF"));
		itmCopyWorkflow.setImage(ImageManager.imgCopy16);
		itmCopyWorkflow.setEnabled(showTemplateOperations);
		itmCopyWorkflow.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				Workflow wf										= WorkflowController.getSelectedWorkflow();
				// Set before the null check, so the action type is stored even when no workflow is
				// selected and an error box follows.
				Session.setAttribute("MENU_POPUP_ACTION_TYPE", "COPY");
				if(null!=wf)
				{
					//Launch the wizard...
					HashMap<String,Object> props					= new HashMap<String,Object>();
					props.put("TYPE","COPY");

					//If the selected item is a document (and not a folder)
					//Copy the name of the selected file into the wizard properties
					TreeItem items[]								= workflowTree.getSelection();
					// The selection is read again at click time, since it may have changed after
					// the menu was built.
					if(items.length == 0)
					{
						//Let user know they must select a file to copy...
						MessageBox box								= new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;
					}

					// Always true here because TYPE was set to COPY just above.
					if(props.get("TYPE").toString().equals("COPY"))
					{
						TreeItem item								= items[0];
						TreeItem parentItem							= item.getParentItem();
						// Any top-level item is taken as a folder, so only child items can be
						// copied.
						if(parentItem == null)
						{
							//Let user know they can't copy a FOLDER...
							MessageBox box							= new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							// The message is built from two localized fragments around the item
							// text, so both keys must be kept in step.
							box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY_")+item.getText()+LocalizedText.getLocalizedString("_FRG_IS_A_DIR"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							return;
						}

						props.put("COPYDIR", parentItem.getText());
						props.put("COPYFILE", item.getText());
						// The wizard gets the folder name, the item label and the item's data
						// object.
						props.put("COPYWORKFLOW", item.getData());
					}

					@SuppressWarnings({ "unused" })
					CreateNewWorkflowWizard3 createNewWorkflowWizard			= new CreateNewWorkflowWizard3(workflowTree, props);
					SashManager.readloadWebUIs();
				}
				else 
				{
					MessageBox mb					= new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_WF"));
					mb.open();
				}
			}
		});

		// Rename WF
		MenuItem itmRenameWorkflow 						= new MenuItem (menu, SWT.PUSH);
		itmRenameWorkflow.setText(LocalizedText.getLocalizedString("MNU_REN_WF"));
		itmRenameWorkflow.setImage(ImageManager.imgRenameWorkflow16);
		itmRenameWorkflow.setEnabled(showTemplateOperations);
		itmRenameWorkflow.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) {
				try 
				{
					@SuppressWarnings({ "unused" })
					//Launch the wizard...
					RenameWorkflowWizard1 renameWorkflowWizard1	= new RenameWorkflowWizard1(workflowTree, new HashMap<String, Object>());
					SashManager.readloadWebUIs();
				} 
				catch(Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		// Delete WF
		MenuItem itmDeleteWorkflow 						= new MenuItem (menu, SWT.PUSH);
		itmDeleteWorkflow.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF"));
		itmDeleteWorkflow.setImage(ImageManager.imgDeleteWorkflow16);
		itmDeleteWorkflow.setEnabled(showTemplateOperations);
		itmDeleteWorkflow.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) {
				Workflow wf						= WorkflowController.getSelectedWorkflow();
				if(wf != null)
				{ 
					//Delete this Workflow
					WorkflowController.deleteWorkflow();
					SashManager.readloadWebUIs();
				}
				else 
				{
					MessageBox mb					= new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_WF"));
					mb.open();
				}
			}
		});
		// Reload Workflow
		MenuItem itmReloadWorkflow 						= new MenuItem (menu, SWT.PUSH);
		itmReloadWorkflow.setText(LocalizedText.getLocalizedString("MNU_RELOAD_WF"));
		itmReloadWorkflow.setImage(ImageManager.imgReloadWorkflow16);
		itmReloadWorkflow.setEnabled(showTemplateOperations);
		itmReloadWorkflow.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				//Re-load this Workflow
				WorkflowController.reloadWorkflow();
			}
		});

		//Add LOCAL revision history menu
		MenuItem itmRevision 							= new MenuItem (menu, SWT.CASCADE);
		itmRevision.setText(LocalizedText.getLocalizedString("LBL_LOCAL_REVISION_HISTORY"));
		itmRevision.setImage(ImageManager.imgRevisionHistory16);
		itmRevision.setEnabled(showTemplateOperations);		
		itmRevision.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				WorkflowController.localRevisionWorkflowTemplate();
			}
		});

		//Add print option
		new MenuItem (menu, SWT.SEPARATOR);
		MenuItem itmPrint 								= new MenuItem (menu, SWT.PUSH);
		itmPrint.setText(LocalizedText.getLocalizedString("MNU_PRINT_MAP_RPT"));
		itmPrint.setImage(ImageManager.imgPrint16);
		itmPrint.setEnabled(showTemplateOperations);		
		itmPrint.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event e) 
			{
				@SuppressWarnings("unused")
				//Show the mapping report dialog...
				MappingReportDialog reportDialog		= new MappingReportDialog();
			}
		});

		return menu;
	}

	/**
	 * Error Handler Pop-up Menu
	 * @param control
	 * @return Menu
	 */
	public static Menu getWorkflowErrorHandlerPopupMenu(Control control) 
	{
		// The control must be a Tree, because it is cast below; a different control type throws
		// ClassCastException.
		Menu menu 								= new Menu(control);

		MenuItem itmNewGroup 					= new MenuItem (menu, SWT.PUSH);
		itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_ERR_HANDLER"));
		itmNewGroup.setImage(ImageManager.imgError16);
		itmNewGroup.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				WorkflowController.createNewErrorHandler();
			}
		});

		new MenuItem (menu, SWT.SEPARATOR);

		MenuItem itmDeleteGroup 				= new MenuItem (menu, SWT.PUSH);
		itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_ERR_HANDLER"));
		itmDeleteGroup.setImage(ImageManager.imgDelete16);

		Tree errorHandlerTree				= (Tree)control; 
		// Checks only whether the tree has top-level items, not whether one is selected. The state
		// is fixed when the menu is built, so the menu must be rebuilt to reflect later changes.
		if(errorHandlerTree.getItems().length <=0)//No error handlers exist: nothing to delete
			itmDeleteGroup.setEnabled(false);

		itmDeleteGroup.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) {
				try 
				{
					WorkflowController.deleteErrorHandler();
				} 
				catch(Throwable t) 
				{
					new ExceptionScreen(t);
				}
			}
		});
		return menu;
	}	
}
