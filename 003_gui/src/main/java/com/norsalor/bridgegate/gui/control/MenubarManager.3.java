package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CreateNewWorkflowGroupDialog;
import com.norsalor.bridgegate.gui.comp.DocumentChangeDialog;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.screen.reports.MappingReportDialog;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewOutboundWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewOutboundWizard4;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewTemplateWizardMain;
import com.norsalor.bridgegate.gui.screen.wizards.RenameOutboundWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.RenameWorkflowGroupWizard1;
import com.norsalor.bridgegate.localization.LocalizedText;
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
 * Builds the right-click popup menus for the outbound screen: the document and template trees and
 * the variable trees. Every menu is created fresh on each call and belongs to the control it is
 * passed.
 */
public class MenubarManager {

	/**
	 * Read once, when the class is first loaded. The "SHELL" session attribute must already be set
	 * by then, or every message box below gets a null parent.
	 */
	static Shell shell=(Shell)Session.getAttribute("SHELL");


	/**
	 * Popup for the outbound document tree. The first selected node decides which items are
	 * enabled. "New workflow group" and "New template" are always enabled.
	 */
	public static Menu getDocumentOBTempPopupMenu(Control control,final Tree outboundTree) {

		//get selected item
		boolean showTemplateOperations = true;
		boolean showWFGroupOperations = true;
		TreeItem item = null;
		// If reading the selection throws, the exception is swallowed and both flags stay true, so
		// every item is enabled.
		try {
			TreeItem[] items = outboundTree.getSelection();
			// Only the first selected node counts when several are selected.
			if (items.length > 0)
			{
				item = items[0];// we need leaf
				
				// A node whose data is "outbound_templates" is a document folder under a group. It
				// enables group operations and disables template operations. Any other selected
				// node does the reverse.
				if ("outbound_templates".equals(item.getData())) {
					showTemplateOperations = false; // hide operations for
					// document folder
				} else {
					showWFGroupOperations = false;
				}
			} else {
				// With nothing selected, both groups of operations are disabled.
				showTemplateOperations = false; // hide operations for
				// document folder
				showWFGroupOperations = false;
			}
		}
		catch (Exception e1) {
		}
		final TreeItem selectedItem = item;

		// create a menu
		Menu menu = new Menu(control);

		// create menu items
		MenuItem itmNewGroup = new MenuItem(menu, SWT.PUSH);
		itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_GROUP"));
		itmNewGroup.setImage(ImageManager.imgRecord16);

		// Add listener for the new group.
		itmNewGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				System.out.println("new workflow");
				new CreateNewWorkflowGroupDialog(outboundTree);
			}
		});

		/* Rename workflow group */
		MenuItem itmRenameGroup = new MenuItem(menu, SWT.PUSH);
		itmRenameGroup.setText(LocalizedText.getLocalizedString("MNU_REN_SEL_WF_GROUP"));
		itmRenameGroup.setImage(ImageManager.imgRenameWorkflowGroup16);
		itmRenameGroup.setEnabled(showWFGroupOperations);

		itmRenameGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					
					new RenameWorkflowGroupWizard1(outboundTree, new HashMap<>());

				} catch (Throwable t) {

					// Any Throwable from the wizard, including Errors, is shown to the user
					// instead of escaping the SWT event loop.
					new ExceptionScreen(t);
				}

			}
		});

		/* Delete workflow group */
		MenuItem itmDeleteGroup = new MenuItem(menu, SWT.PUSH);
		itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF_GROUP"));
		itmDeleteGroup.setImage(ImageManager.imgDeleteWorkflowGroup16);
		itmDeleteGroup.setEnabled(showWFGroupOperations);

		itmDeleteGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					OutboundController.deleteWorkflowGroup();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);

		/* New template wizard */
		MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
		itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_TEM_WIZ"));
		itmNewTemplate.setImage(ImageManager.imgWizard16);

		itmNewTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				
				
				// The tree is taken from the current sash, not from the method argument. The
				// "CURRENT_SASH" attribute must hold an OutboundSash, or the cast throws
				// ClassCastException.
				ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
				OutboundSash sash = (OutboundSash)currentSash;
				Tree outboundTree = sash.workflowNavigatorTree;
			
				// An empty tree has no workflow group to hold a template, so the wizard is not
				// opened.
				if (outboundTree.getItemCount()==0){
					
					MessageBox mb= new MessageBox(shell, SWT.ICON_ERROR );			
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
				
					return;		
				}
								
				TreeItem[]items=outboundTree.getSelection();
				// With no selection, the top visible item is selected so the wizard has a target
				// node.
				if (items.length==0){
					TreeItem selectedItem=outboundTree.getTopItem();
					outboundTree.setSelection(new TreeItem[]{selectedItem});
				}
											
				// Remote dispensing projects use the generic template wizard, told through
				// SCREEN_TYPE that it is on the outbound screen. Other projects use the outbound
				// wizard.
				if( ClientController.isRemoteDispensingProject){
					HashMap props= new HashMap<>();
					props.put("SCREEN_TYPE", "OUTBOUND");
					new CreateNewTemplateWizardMain(outboundTree, props);
				}else
					new CreateNewOutboundWizard1(outboundTree, new HashMap<>());
				// The web UIs are reloaded after the wizard returns, so they show what it changed.
				SashManager.readloadWebUIs();
			}
		});

		/* Copy from existing document */
		MenuItem itmCopyTemplate = new MenuItem(menu, SWT.PUSH);
		itmCopyTemplate.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_DOC"));
		itmCopyTemplate.setImage(ImageManager.imgCopy16);
		itmCopyTemplate.setEnabled(showTemplateOperations);
		itmCopyTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				try {
					new DocumentChangeDialog(outboundTree, "COPY", "OUTBOUND");
					SashManager.readloadWebUIs();

				} catch (Exception e) {
					// A failure here is only printed. The reload that follows the dialog is
					// skipped.
					e.printStackTrace();
				}
			}
		});

		/* Rename a document */
		MenuItem itmRenameTemplate = new MenuItem(menu, SWT.PUSH);
		itmRenameTemplate.setText(LocalizedText.getLocalizedString("MNU_REN_DOC"));
		itmRenameTemplate.setImage(ImageManager.imgRename16);
		itmRenameTemplate.setEnabled(showTemplateOperations);

		itmRenameTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					new DocumentChangeDialog(outboundTree, "RENAME", "OUTBOUND");
					SashManager.readloadWebUIs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/* Delete a document */
		MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_DOC"));
		itmDeleteTemplate.setImage(ImageManager.imgDelete16);
		itmDeleteTemplate.setEnabled(showTemplateOperations);

		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				try {
					new DocumentChangeDialog(outboundTree, "DELETE", "OUTBOUND");
					SashManager.readloadWebUIs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/* Move a document */
		MenuItem itmMoveTemplate = new MenuItem(menu, SWT.PUSH);
		itmMoveTemplate.setText(LocalizedText.getLocalizedString("MNU_MOVE_DOC"));
		itmMoveTemplate.setImage(ImageManager.imgMove16);
		itmMoveTemplate.setEnabled(showTemplateOperations);

		itmMoveTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					new DocumentChangeDialog(outboundTree, "MOVE", "INBOUND");
					SashManager.readloadWebUIs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/* Reload outbound document */
		MenuItem itmReloadTemplate = new MenuItem(menu, SWT.PUSH);
		itmReloadTemplate.setText(LocalizedText.getLocalizedString("MNU_RELOAD_TEM"));
		itmReloadTemplate.setImage(ImageManager.imgReloadOutbound16);
		itmReloadTemplate.setEnabled(showTemplateOperations);

		itmReloadTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				MessageBox mb1=new MessageBox(shell, SWT.ICON_ERROR);
				mb1.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_TEMP"));
				mb1.open();
				 SashManager.readloadWebUIs();
			}
		});

		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);

		/* Print mapping report */
		MenuItem itmPrint = new MenuItem(menu, SWT.PUSH);
		itmPrint.setText(LocalizedText.getLocalizedString("MNU_PRINT_MAP_RPT"));
		itmPrint.setImage(ImageManager.imgPrint16);
		itmPrint.setEnabled(showTemplateOperations);

		itmPrint.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {	
				
				MessageBox mb=new MessageBox(shell, SWT.ICON_ERROR);
				mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_TEMP"));
				mb.open();
				  
			}
		});

		return menu;
	}
	
	/************************************************************/
	/*********************o/b templates menu*********************/
	/************************************************************/
	
	public static Menu getOutboundTemplatePopupMenu(Control control,
			final Tree outboundTree) {
		// Popup for the outbound template tree. The enabling rules are the same as in
		// getDocumentOBTempPopupMenu. Most actions here also reload the web UIs afterwards.
		boolean showTemplateOperations = true;
		boolean showWFGroupOperations = true;
		try {
			// The tree has two levels: workflow groups, each holding templates.
			TreeItem[] items = outboundTree.getSelection();// two levels, group
															// and templates
			if (items.length > 0) {
				TreeItem item = items[0];// we need leaf
				if ("outbound_templates".equals(item.getData())) {
					showTemplateOperations = false; // hide operations for
													// document folder
				} else {
					showWFGroupOperations = false; // hide operations for wf
													// group folder
				}
			} else {
				showTemplateOperations = false; // hide operations for
												// document folder
				showWFGroupOperations = false; // hide operations for wf group
												// folder
			}
		} catch (Exception e1) {
		}

		// create a menu
		Menu menu = new Menu(control);

		/* New Workflow Group */
		MenuItem itmNewGroup = new MenuItem(menu, SWT.PUSH);
		itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_GROUP"));
		itmNewGroup.setImage(ImageManager.imgRecord16);
		itmNewGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				System.out.println("new workflow");
				new CreateNewWorkflowGroupDialog(outboundTree);
				SashManager.readloadWebUIs();

			}
		});
		/* Rename workflow group */
		MenuItem itmRenameGroup = new MenuItem(menu, SWT.PUSH);
		itmRenameGroup.setText(LocalizedText.getLocalizedString("MNU_REN_SEL_WF_GROUP"));
		itmRenameGroup.setImage(ImageManager.imgRenameWorkflowGroup16);
		itmRenameGroup.setEnabled(showWFGroupOperations);
		itmRenameGroup.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					new RenameWorkflowGroupWizard1(outboundTree, new HashMap<>());
					SashManager.readloadWebUIs();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		/* Delete workflow group */
		MenuItem itmDeleteGroup = new MenuItem(menu, SWT.PUSH);
		itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF_GROUP"));
		itmDeleteGroup.setImage(ImageManager.imgDeleteWorkflowGroup16);
		itmDeleteGroup.setEnabled(showWFGroupOperations);
		itmDeleteGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					OutboundController.deleteWorkflowGroup();
					SashManager.readloadWebUIs();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);

		/* New Outbound Template(metadata) */
		MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
		itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_TEM_WIZ"));
		itmNewTemplate.setImage(ImageManager.imgWizard16);

		itmNewTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
				OutboundSash sash = (OutboundSash)currentSash;
				Tree outboundTree = sash.workflowNavigatorTree;
			
				if (outboundTree.getItemCount()==0){

					MessageBox mb= new MessageBox(shell, SWT.ICON_ERROR );			
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
		
					return;		
				}
				
				TreeItem[]items=outboundTree.getSelection();
				if (items.length==0){
								TreeItem selectedItem=outboundTree.getTopItem();
								outboundTree.setSelection(new TreeItem[]{selectedItem});
				}
				
								
				if( ClientController.isRemoteDispensingProject){
					HashMap props= new HashMap<>();
					props.put("SCREEN_TYPE", "OUTBOUND");
					new CreateNewTemplateWizardMain(outboundTree, props);
				}else
					new CreateNewOutboundWizard1(outboundTree,  new HashMap<>());
				SashManager.readloadWebUIs();
			}
		});

		/* Copy from Existing Outbound Template(metadata) */
		MenuItem itmCopyTemplate = new MenuItem(menu, SWT.PUSH);
		itmCopyTemplate.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_OUT_TEM"));
		itmCopyTemplate.setImage(ImageManager.imgCopy16);
		itmCopyTemplate.setEnabled(showTemplateOperations);
		itmCopyTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The current sash must be an OutboundSash. Its tree is used instead of the method
				// argument.
				ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
				OutboundSash sash = (OutboundSash)currentSash;
				
				BridgeGateController bc =BridgeGateController.getInstance();
				// Records the popup action in the session before the wizard opens, so code reading
				// "MENU_POPUP_ACTION_TYPE" sees COPY.
				Session.setAttribute("MENU_POPUP_ACTION_TYPE", "COPY");
				String accountName=(String)Session.getAttribute("ACCOUNT_NAME");
				

				Tree outboundTree=sash.workflowNavigatorTree;
				if (outboundTree.getItemCount()==0){
					
					MessageBox mb= new MessageBox(shell, SWT.ICON_ERROR );			
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();					
					return;
				}				
						
				// items holds the selection from before the top item is selected just below. So
				// when nothing was selected, the check further down still sees an empty array and
				// stops with an error.
				TreeItem[]items=outboundTree.getSelection();
				if (items.length==0){
					TreeItem selectedItem=outboundTree.getTopItem();
					outboundTree.setSelection(new TreeItem[]{selectedItem});
				}
				
				HashMap props=new HashMap<>();
				props.put("TYPE", "COPY");
				// Nothing was selected when the action started, so there is no template to copy
				// from.
				if (items.length==0){

					MessageBox box= new MessageBox(shell,SWT.OK|SWT.ICON_ERROR);
					box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();					
					return;	
				}

				// in case of copying , we need to pass a full path
				if( props.get("TYPE").toString().equals("COPY")){
					
					
					String account=accountName;
					// Builds a path such as root "/data", account "acct1", group "G1", template
					// "T1" giving "/data/acct1/G1/outbound_templates/T1".
					String fullPath=bc.getAccountRootDir()+"/" +account+"/";
					
					
					TreeItem template=items[0];
					TreeItem comGroup=template.getParentItem();
					
					// A node without a parent is a top-level workflow group, which is a directory,
					// not a template file. It cannot be copied.
					if (comGroup==null){
						
						MessageBox box= new MessageBox(shell,SWT.OK|SWT.ICON_ERROR);
						
						box.setMessage(
								LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY_") + template.getText()
								+ LocalizedText.getLocalizedString("_FRG_IS_A_DIR"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();					
						return;	
					}				
									
					fullPath=fullPath+comGroup.getText()+"/outbound_templates/"+template.getText();				
					// The wizard receives the source group name in COPYDIR and the full file path
					// in COPYFILE.
					props.put("COPYDIR", comGroup.getText());
					props.put("COPYFILE", fullPath);	
				}			
					
					// Runs only after every check above has passed and the copy properties are
					// filled in.
					new CreateNewOutboundWizard4(outboundTree,  props);
					SashManager.readloadWebUIs();
				
			}
		});

		/* Rename Outbound Template(metadata) */
		MenuItem itmRenameTemplate = new MenuItem(menu, SWT.PUSH);
		itmRenameTemplate.setText(LocalizedText.getLocalizedString("MNU_REN_TEM"));
		itmRenameTemplate.setImage(ImageManager.imgRenameOutbound16);
		itmRenameTemplate.setEnabled(showTemplateOperations);
		itmRenameTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				new RenameOutboundWizard1(outboundTree, new HashMap<>());
			}
		});

		/* Delete Outbound Template(metadata) */
		MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_TEM"));
		itmDeleteTemplate.setImage(ImageManager.imgDeleteOutbound16);
		itmDeleteTemplate.setEnabled(showTemplateOperations);
		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Acts on the tree's current selection, handled inside OutboundController.
				OutboundController.deleteOutboundTemplate();
			}
		});

		/* Reload Outbound Template(metadata) */
		MenuItem itmReloadTemplate = new MenuItem(menu, SWT.PUSH);
		itmReloadTemplate.setText(LocalizedText.getLocalizedString("MNU_RELOAD_TEM"));
		itmReloadTemplate.setImage(ImageManager.imgReloadOutbound16);
		itmReloadTemplate.setEnabled(showTemplateOperations);
		itmReloadTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				OutboundController.reloadOutboundTemplate();
			}
		});

		/* Local outbound revision history */
		MenuItem itmRevision = new MenuItem(menu, SWT.CASCADE);
		itmRevision.setText(LocalizedText.getLocalizedString("LBL_LOCAL_REVISION_HISTORY"));
		itmRevision.setImage(ImageManager.imgRevisionHistory16);
		itmRevision.setEnabled(showTemplateOperations);
		itmRevision.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				OutboundController.localRevisionOutboundTemplate();
			}
		});

		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);

		/* Print Mapping Report(metadata) */
		MenuItem itmPrint = new MenuItem(menu, SWT.PUSH);
		itmPrint.setText(LocalizedText.getLocalizedString("MNU_PRINT_MAP_RPT"));
		itmPrint.setImage(ImageManager.imgPrint16);
		itmPrint.setEnabled(showTemplateOperations);
		itmPrint.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				new MappingReportDialog();
			}
		});

		return menu;
	}
	
	/*******************************************************************/
	/********************** Variable popup menu ************************/
	/*******************************************************************/
	
	
	public static Menu getOutboundVariablePopupMenu(
			final Control control) {
		
		// create a menu
		Menu menu = new Menu(control);

		/* Create new Variable Action*/
		MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
		itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_VAR_ACT"));
		itmNewTemplate.setImage(ImageManager.imgVariable16);
		itmNewTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The true flag is passed through to OutboundController unchanged.
				OutboundController.createNewVariableAction(true);
			}
		});
		
		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);
		/* Delete Variable action*/
		MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_VAR_ACT"));
		itmDeleteTemplate.setImage(ImageManager.imgDelete16);	
		
		// The control must be a Tree, or this cast throws ClassCastException. Delete is disabled
		// when the tree has no top-level items. Copy and paste stay enabled either way.
		Tree variableTree=(Tree)control;
		if (variableTree.getItems().length<=0)
			itmDeleteTemplate.setEnabled(false);
		
		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				OutboundController.deleteVariableAction();
			}
		});
		
		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);
		/* Copy Variable action*/
		MenuItem itmCopyTemplate = new MenuItem(menu, SWT.PUSH);
		itmCopyTemplate.setText(LocalizedText.getLocalizedString("MNU_COPY_VAR_ACT"));
		itmCopyTemplate.setImage(ImageManager.imgCopy16);
		
		itmCopyTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				OutboundController.copyVariableAction();
			}
		});
		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);
				/* Paste (Already copied) Variable action*/
		MenuItem itmPasteTemplate = new MenuItem(menu, SWT.PUSH);
		itmPasteTemplate.setText(LocalizedText.getLocalizedString("MNU_PASTE_VAR_ACT"));
		itmPasteTemplate.setImage(ImageManager.imgPaste16);
		
		itmPasteTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				OutboundController.pasteAlreadyCopiedVariableAction();
			}
		});
				
		return menu;
	}
	
	
	/**
	 * Popup for the variable collection tree. It is built the same way as the variable menu but
	 * offers only create and delete.
	 */
	public static Menu getOutboundVariableCollectionPopupMenu(
			final Control control) {
		
		// create a menu
		Menu menu = new Menu(control);
		/* Create new Variable collection Action*/
		MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
		itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_VAR_ACT"));
		itmNewTemplate.setImage(ImageManager.imgVariable16);
		itmNewTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				OutboundController.createNewVariableCollectionAction();
			}
		});
		
		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);
		/* Delete Variable collection*/
		MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_VAR_ACT"));
		itmDeleteTemplate.setImage(ImageManager.imgDelete16);
		
		// The control must be a Tree. Delete is disabled when the tree has no top-level items.
		Tree variableTree=(Tree)control;
		if (variableTree.getItems().length<=0)
			itmDeleteTemplate.setEnabled(false);
		
		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				OutboundController.deleteVariableCollectionAction();
			}
		});
		
				
		return menu;
	}

}
