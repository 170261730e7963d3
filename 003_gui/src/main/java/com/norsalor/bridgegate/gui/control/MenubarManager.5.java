package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CreateNewWorkflowGroupDialog;
import com.norsalor.bridgegate.gui.comp.DocumentChangeDialog;
import com.norsalor.bridgegate.gui.screen.inbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.reports.MappingReportDialog;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewInboundWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewInboundWizard4;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewTemplateWizardMain;
import com.norsalor.bridgegate.gui.screen.wizards.RenameInboundWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.RenameWorkflowGroupWizard1;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.HashMap;
import java.util.Locale;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class MenubarManager {
	
	/**
	 * Read once, when the class is first initialized. Menus built later keep using this shell even
	 * if the session's "SHELL" attribute changes afterwards.
	 */
	static Shell shell = (Shell) Session.getAttribute("SHELL");
	
	/**
	 * Builds the inbound popup menu used when the selection is a document rather than a template.
	 * The group, template, EDI, HL7 and report entries mirror getInboundTemplatePopupMenu, but
	 * several actions here only show a "must select template" message.
	 */
	public static Menu getDocumentIBTempPopupMenu(final Control control, final Tree inboundTree) {

		boolean showTemplateOperations = true;
		boolean showWFGroupOperations = true;
		TreeItem item = null;
		try {
			TreeItem[] items = inboundTree.getSelection();
			if (items.length > 0) {
				item = items[0];
				// A node whose data is "inbound_templates" counts as a workflow group, so group
				// operations stay enabled and template operations are turned off. Any other
				// selected node counts as a template or document, which turns the group operations
				// off.
				if ("inbound_templates".equals(item.getData()) ) { //$NON-NLS-1$
					showTemplateOperations = false;
				} else {
					showWFGroupOperations = false;
				}
				
			} else {
				showTemplateOperations = false;
				showWFGroupOperations = false;
			}
		} catch (Exception e1) { /*
									 * ignore
									 */ }

		// The final copy of the first selected item (null when nothing is selected) can be
		// captured by the anonymous listeners below.
		final TreeItem selectedItem = item;

		Menu menu = new Menu(control);

		// create new group...
		MenuItem itmNewGroup = new MenuItem(menu, SWT.PUSH);
		itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_GROUP"));
		itmNewGroup.setImage(ImageManager.imgRecord16);
		itmNewGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				new CreateNewWorkflowGroupDialog(inboundTree);
			}
		});
		
		// rename selected group...
		MenuItem itmRenameGroup = new MenuItem(menu, SWT.PUSH);
		itmRenameGroup.setText(LocalizedText.getLocalizedString("MNU_REN_SEL_WF_GROUP"));
		itmRenameGroup.setImage(ImageManager.imgRenameWorkflowGroup16);
		itmRenameGroup.setEnabled(showWFGroupOperations);
		itmRenameGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					new RenameWorkflowGroupWizard1(inboundTree, new HashMap<String, Object>());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// delete selected group...
		MenuItem itmDeleteGroup = new MenuItem(menu, SWT.PUSH);
		itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF_GROUP"));
		itmDeleteGroup.setImage(ImageManager.imgDeleteWorkflowGroup16);
		itmDeleteGroup.setEnabled(showWFGroupOperations);
		itmDeleteGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					InboundController.deleteWorkflowGroup();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// ----------------------------------------
		@SuppressWarnings("unused")
		MenuItem itmSepE = new MenuItem(menu, SWT.SEPARATOR);

		// create new template...
		MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
		itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_TEM_WIZ"));
		itmNewTemplate.setImage(ImageManager.imgWizard16);
		itmNewTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The handler looks up the tree again through the current sash instead of using
				// the inboundTree parameter. It assumes the current sash is an InboundSash; any
				// other sash type fails the cast with a ClassCastException.
				ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
				InboundSash sash = (InboundSash)currentSash;
				
				// 
				// Make sure we have at least one top level 
				// company group selected.
				//
				Tree inboundTree = sash.workflowNavigatorTree;
				// With no workflow groups at all there is nowhere to create a template, so an
				// error is shown and nothing else happens.
				if ( inboundTree.getItemCount() == 0 ) {
					
					final MessageBox mb =  new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
					
					return;
				}
				
				TreeItem[] items = inboundTree.getSelection();
				// If nothing is selected, the top visible item is selected, so the wizard always
				// starts from some node.
				if (items.length == 0) {
					TreeItem selectedItem = inboundTree.getTopItem();
					inboundTree.setSelection (new TreeItem [] {selectedItem});
				}
				
				// Remote dispensing projects use the generic template wizard, tagged with
				// SCREEN_TYPE "INBOUND". All other projects go straight to the inbound wizard.
				if ( ClientController.isRemoteDispensingProject ) {
					
					HashMap<String, Object> props = new HashMap<String, Object>();
					props.put("SCREEN_TYPE", "INBOUND"); //$NON-NLS-1$ //$NON-NLS-2$
					new CreateNewTemplateWizardMain(inboundTree, props);
					
				} else {
					
					new CreateNewInboundWizard1(inboundTree, new HashMap<String, Object>());
				}
			}
		});

		MenuItem itmCopyTemplate = new MenuItem(menu, SWT.PUSH);
		itmCopyTemplate.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_DOC"));
		itmCopyTemplate.setImage(ImageManager.imgCopy16);
		itmCopyTemplate.setEnabled(showTemplateOperations); 
		itmCopyTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {

					// Copy, rename, delete and move in this menu all go through
					// DocumentChangeDialog. Only the action string differs, and the screen type is
					// always "INBOUND".
					new DocumentChangeDialog(inboundTree, "COPY", "INBOUND");
					
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		});


		MenuItem itmRenameTemplate = new MenuItem(menu, SWT.PUSH);
		itmRenameTemplate.setText(LocalizedText.getLocalizedString("MNU_REN_DOC"));
		itmRenameTemplate.setImage(ImageManager.imgRename16);
		itmRenameTemplate.setEnabled(showTemplateOperations); 
		itmRenameTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {

					new DocumentChangeDialog(inboundTree, "RENAME", "INBOUND");
					
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		});
		
		MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_DOC"));
		itmDeleteTemplate.setImage(ImageManager.imgDelete16);
		itmDeleteTemplate.setEnabled(showTemplateOperations); 
		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {

					new DocumentChangeDialog(inboundTree, "DELETE", "INBOUND");
					
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		});

		MenuItem itmMoveTemplate = new MenuItem(menu, SWT.PUSH);
		itmMoveTemplate.setText(LocalizedText.getLocalizedString("MNU_MOVE_DOC"));
		itmMoveTemplate.setImage(ImageManager.imgMove16);
		itmMoveTemplate.setEnabled(showTemplateOperations); 
		itmMoveTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {

					new DocumentChangeDialog(inboundTree, "MOVE", "INBOUND");
					
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		});

		MenuItem itmReloadTemplate = new MenuItem(menu, SWT.PUSH);
		itmReloadTemplate.setText(LocalizedText.getLocalizedString("MNU_RELOAD_TEM"));
		itmReloadTemplate.setImage(ImageManager.imgReloadInbound16);
		itmReloadTemplate.setEnabled(showTemplateOperations); 
		itmReloadTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// In this menu, reload, 997, HL7 ACK and print only report that a template must be
				// selected. The real actions are in getInboundTemplatePopupMenu.
				final MessageBox mb =  new MessageBox(shell, SWT.ICON_ERROR);
				mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_TEMP"));
				mb.open();
			}
		});

		// ----------------------------------------
		@SuppressWarnings("unused")
		MenuItem itmZep = new MenuItem(menu, SWT.SEPARATOR);
		
		// 997 generation...
		// ----------------------------------------
		MenuItem itmEDI = new MenuItem(menu, SWT.CASCADE);
		itmEDI.setText("EDI"); //$NON-NLS-1$
		// EDI is enabled only for a template selection whose current data type is "EDI". Otherwise
		// it follows the template flag, which is false on that branch.
		if (showTemplateOperations) {
			itmEDI.setEnabled(DataProvider.getDataType().equals("EDI"));
		} else {
			itmEDI.setEnabled(showTemplateOperations);
		} 
		
		// Submenus are parented on the static shell, not on the popup's control.
		Menu submenu = new Menu(shell, SWT.DROP_DOWN);
		itmEDI.setMenu(submenu);
		
		MenuItem submenuItem1 = new MenuItem(submenu, SWT.PUSH);
		submenuItem1.setText(LocalizedText.getLocalizedString("LBL_GENERATE_997"));
		
		submenuItem1.setEnabled(showTemplateOperations); 
		submenuItem1.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				final MessageBox mb =  new MessageBox(shell, SWT.ICON_ERROR);
				mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_TEMP"));
				mb.open();
			}
		});
		
		// ----------------------------------------
		MenuItem itmHL7 = new MenuItem(menu, SWT.CASCADE);
		itmHL7.setText("HL7"); //$NON-NLS-1$
		if (showTemplateOperations) {
			itmHL7.setEnabled(DataProvider.getDataType().equals("HL7"));
		} else {
			itmHL7.setEnabled(showTemplateOperations);
		} 
		
		Menu submenu1 = new Menu(shell, SWT.DROP_DOWN);
		itmHL7.setMenu(submenu1);
		
		MenuItem submenuItem2 = new MenuItem(submenu1, SWT.PUSH);
		submenuItem2.setText(LocalizedText.getLocalizedString("LBL_GENERATE_HL7_ACK"));
		
		submenuItem2.setEnabled(showTemplateOperations); 
		submenuItem2.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				final MessageBox mb =  new MessageBox(shell, SWT.ICON_ERROR);
				mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_TEMP"));
				mb.open();
			}
		});
		
		
		// ----------------------------------------
		@SuppressWarnings("unused")
		MenuItem itmSepF = new MenuItem(menu, SWT.SEPARATOR);

		// template mapping report...
		//
		MenuItem itmPrint = new MenuItem(menu, SWT.PUSH);
		itmPrint.setText(LocalizedText.getLocalizedString("MNU_PRINT_MAP_RPT"));
		itmPrint.setImage(ImageManager.imgPrint16);
		itmPrint.setEnabled(showTemplateOperations); 
		itmPrint.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				final MessageBox mb =  new MessageBox(shell, SWT.ICON_ERROR);
				mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_TEMP"));
				mb.open();
			}
		});

		return menu;
	}
	
	/**
	 * Builds the popup menu for the inbound template tree. It uses the same enablement rules as
	 * getDocumentIBTempPopupMenu: selecting a group node enables group operations, and selecting
	 * any other node enables template operations.
	 */
	public static Menu getInboundTemplatePopupMenu(final Control control, final Tree inboundTree) {

		boolean showTemplateOperations = true;
		boolean showWFGroupOperations = true;
		try {
			TreeItem[] items = inboundTree.getSelection();
			if (items.length > 0) {
				TreeItem item = items[0];
				if ("inbound_templates".equals(item.getData()) ) { //$NON-NLS-1$
					showTemplateOperations = false;
				} else {
					showWFGroupOperations = false;
				}
			} else {
				showTemplateOperations = false;
				showWFGroupOperations = false;
			}
		} catch (Exception e1) { /*
									 * ignore
									 */ }

		Menu menu = new Menu(control);

		// create new group...
		MenuItem itmNewGroup = new MenuItem(menu, SWT.PUSH);
		itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_GROUP"));
		itmNewGroup.setImage(ImageManager.imgRecord16);
		itmNewGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				new CreateNewWorkflowGroupDialog(inboundTree);
			}
		});
		
		// rename selected group...
		MenuItem itmRenameGroup = new MenuItem(menu, SWT.PUSH);
		itmRenameGroup.setText(LocalizedText.getLocalizedString("MNU_REN_SEL_WF_GROUP"));
		itmRenameGroup.setImage(ImageManager.imgRenameWorkflowGroup16);
		itmRenameGroup.setEnabled(showWFGroupOperations);
		itmRenameGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					new RenameWorkflowGroupWizard1(inboundTree, new HashMap<String, Object>());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// delete selected group...
		MenuItem itmDeleteGroup = new MenuItem(menu, SWT.PUSH);
		itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF_GROUP"));
		itmDeleteGroup.setImage(ImageManager.imgDeleteWorkflowGroup16);
		itmDeleteGroup.setEnabled(showWFGroupOperations);
		itmDeleteGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					InboundController.deleteWorkflowGroup();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// ----------------------------------------
		@SuppressWarnings("unused")
		MenuItem itmSepE = new MenuItem(menu, SWT.SEPARATOR);

		// create new template...
		MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
		itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_TEM_WIZ"));
		itmNewTemplate.setImage(ImageManager.imgWizard16);
		itmNewTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
				InboundSash sash = (InboundSash)currentSash;
				
				// 
				// Make sure we have at least one top level 
				// company group selected.
				//
				Tree inboundTree = sash.workflowNavigatorTree;
				if ( inboundTree.getItemCount() == 0 ) {
					
					final MessageBox mb =  new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
					
					return;
				}
				
				TreeItem[] items = inboundTree.getSelection();
				if (items.length == 0) {
					TreeItem selectedItem = inboundTree.getTopItem();
					inboundTree.setSelection (new TreeItem [] {selectedItem});
				}
				
				if ( ClientController.isRemoteDispensingProject ) {
					
					HashMap<String, Object> props = new HashMap<String, Object>();
					props.put("SCREEN_TYPE", "INBOUND"); //$NON-NLS-1$ //$NON-NLS-2$
					new CreateNewTemplateWizardMain(inboundTree, props);
					
				} else {
					
					new CreateNewInboundWizard1(inboundTree, new HashMap<String, Object>());
				}
			}
		});

		MenuItem itmCopyTemplate = new MenuItem(menu, SWT.PUSH);
		itmCopyTemplate.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_IN_TEM"));
		itmCopyTemplate.setImage(ImageManager.imgCopy16);
		itmCopyTemplate.setEnabled(showTemplateOperations); 
		itmCopyTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
				InboundSash sash = (InboundSash)currentSash;
				
				// The action type is stored in the session before any check runs. It therefore
				// stays set to "COPY" even if the handler returns early with an error.
				Session.setAttribute("MENU_POPUP_ACTION_TYPE", "COPY"); //$NON-NLS-1$
					
				BridgeGateController bc = BridgeGateController.getInstance();
				String account  = null;
				String fullPath = null;

				account = (String)Session.getAttribute("ACCOUNT_NAME"); //$NON-NLS-1$
				
				// 
				// Make sure we have at least one top level 
				// company group selected.
				//
				Tree inboundTree = sash.workflowNavigatorTree;
				if ( inboundTree.getItemCount() == 0 ) {
					
					final MessageBox mb =  new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
					
					return;
				}
				
				// items is captured before the fallback selection below is applied. This means the
				// length check further down still sees the original, empty selection.
				TreeItem[] items = inboundTree.getSelection();
				if (items.length == 0) {
					TreeItem selectedItem = inboundTree.getTopItem();
					inboundTree.setSelection (new TreeItem [] {selectedItem});
				}
				HashMap<String, Object> props = new HashMap<String, Object>();
				props.put("TYPE", "COPY"); //$NON-NLS-1$ //$NON-NLS-2$
				
				// When the selection was empty, the fallback selection above is not used and the
				// user gets a copy error instead.
				if (items.length == 0) {
					
					final MessageBox box =  new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY"));
		            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		            box.open();
		            return;
				}
					
				// This runs before the path checks, so it happens even when the copy is rejected
				// below.
				SashManager.readloadWebUIs();
				
				// TYPE was just set to "COPY", so this branch is always taken.
				if ( props.get("TYPE").toString().equals("COPY") ) { //$NON-NLS-1$ //$NON-NLS-2$
						
					// Template path layout:
					// <accountRootDir>/<account>/<group>/inbound_templates/<template>. For
					// example, root "/data", account "acme", group "G1" and template "t.xml" give
					// "/data/acme/G1/inbound_templates/t.xml".
					fullPath = bc.getAccountRootDir() + "/" + account + "/"; //$NON-NLS-1$ //$NON-NLS-2$	
					TreeItem template = items[0];
					TreeItem comGroup = template.getParentItem();
						
					// A top-level node is a group directory, not a template file, so it cannot be
					// copied.
					if (comGroup == null) { // using subfolder of root directory
						final MessageBox box =  new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY_") + template.getText()
								+ LocalizedText.getLocalizedString("_FRG_IS_A_DIR"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;
					}
					fullPath = fullPath + comGroup.getText() + "/inbound_templates/" + template.getText(); //$NON-NLS-1$
					// COPYDIR is the group name only, while COPYFILE is the full file path.
					props.put("COPYDIR", comGroup.getText()); //$NON-NLS-1$
					props.put("COPYFILE", fullPath); //$NON-NLS-1$
				}
				new CreateNewInboundWizard4(inboundTree, props);
			}
		});

		MenuItem itmRenameTemplate = new MenuItem(menu, SWT.PUSH);
		itmRenameTemplate.setText(LocalizedText.getLocalizedString("MNU_REN_TEM"));
		itmRenameTemplate.setImage(ImageManager.imgRenameInbound16);
		itmRenameTemplate.setEnabled(showTemplateOperations); 
		itmRenameTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				new RenameInboundWizard1(inboundTree, new HashMap<String, Object>());
			}
		});
		
		MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_TEM"));
		itmDeleteTemplate.setImage(ImageManager.imgDeleteInbound16);
		itmDeleteTemplate.setEnabled(showTemplateOperations); 
		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				InboundController.deleteInboundTemplate();
			}
		});

		MenuItem itmReloadTemplate = new MenuItem(menu, SWT.PUSH);
		itmReloadTemplate.setText(LocalizedText.getLocalizedString("MNU_RELOAD_TEM"));
		itmReloadTemplate.setImage(ImageManager.imgReloadInbound16);
		itmReloadTemplate.setEnabled(showTemplateOperations); 
		itmReloadTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				InboundController.reloadInboundTemplate();
			}
		});
		
		// show local revision history for template
		MenuItem itmRevision = new MenuItem(menu, SWT.CASCADE);
		itmRevision.setText(LocalizedText.getLocalizedString("LBL_LOCAL_REVISION_HISTORY"));
		itmRevision.setImage(ImageManager.imgRevisionHistory16);
		itmRevision.setEnabled(showTemplateOperations);
		// The item is a CASCADE with no submenu attached, but it still runs its action on
		// selection.
		itmRevision.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				
				InboundController.localRevisionInboundTemplate();
			}
		});

		// ----------------------------------------
		@SuppressWarnings("unused")
		MenuItem itmZep = new MenuItem(menu, SWT.SEPARATOR);
		
		// 997 generation...
		// ----------------------------------------
		MenuItem itmEDI = new MenuItem(menu, SWT.CASCADE);
		itmEDI.setText("EDI"); //$NON-NLS-1$
		// As with EDI, the HL7 entry is enabled only for a template whose data type is "HL7".
		if (showTemplateOperations) {
			itmEDI.setEnabled(DataProvider.getDataType().equals("EDI"));
		} else {
			itmEDI.setEnabled(showTemplateOperations);
		} 
		
		Menu submenu = new Menu(shell, SWT.DROP_DOWN);
		itmEDI.setMenu(submenu);
		
		MenuItem submenuItem1 = new MenuItem(submenu, SWT.PUSH);
		submenuItem1.setText(LocalizedText.getLocalizedString("LBL_GENERATE_997"));
		submenuItem1.setEnabled(showTemplateOperations); 
		submenuItem1.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				InboundController.generate997();
			}
		});
		
		// ----------------------------------------
		MenuItem itmHL7 = new MenuItem(menu, SWT.CASCADE);
		itmHL7.setText("HL7"); //$NON-NLS-1$
		if (showTemplateOperations) {
			itmHL7.setEnabled(DataProvider.getDataType().equals("HL7"));
		} else {
			itmHL7.setEnabled(showTemplateOperations);
		} 
		
		Menu submenu1 = new Menu(shell, SWT.DROP_DOWN);
		itmHL7.setMenu(submenu1);
		
		MenuItem submenuItem2 = new MenuItem(submenu1, SWT.PUSH);
		submenuItem2.setText(LocalizedText.getLocalizedString("LBL_GENERATE_HL7_ACK"));
		submenuItem2.setEnabled(showTemplateOperations); 
		submenuItem2.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				InboundController.generateHL7Ack();
			}
		});
		
		
		// ----------------------------------------
		@SuppressWarnings("unused")
		MenuItem itmSepF = new MenuItem(menu, SWT.SEPARATOR);

		// template mapping report...
		//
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
	
	/**
	 * Convenience overload that passes enabled = true.
	 */
	private static MenuItem addMenuItem(Menu menu, String label, Image img, Listener callback) {
		 
		return addMenuItem(menu, label, img, callback, true);
	}
	
	/**
	 * Items are created as CASCADE. The label is looked up with the default locale, and the third
	 * argument to getLocalizedString is false. The enabled argument is never applied, so the item
	 * keeps SWT's default enabled state.
	 */
	private static MenuItem addMenuItem(Menu menu, String label, Image img, Listener callback, boolean enabled) {
		 
		MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
		menuItem.setText(LocalizedText.getLocalizedString(label, Locale.getDefault(), false));
		menuItem.setImage(img);
		menuItem.addListener(SWT.Selection, callback);
		
		return menuItem;
	}
}
