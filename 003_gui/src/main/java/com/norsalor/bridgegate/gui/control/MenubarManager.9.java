package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.gui.comp.QuickCodeSetAddDialog;
import com.norsalor.bridgegate.gui.comp.QuickFieldAddDialog;
import com.norsalor.bridgegate.gui.comp.TemplateLocalRevisionHistoryDialog;
import com.norsalor.bridgegate.gui.comp.TemplateRevisionHistoryDialog;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.services.RightPanel;
import com.norsalor.bridgegate.gui.screen.services.ServiceController;
import com.norsalor.bridgegate.gui.screen.transfer.TransferController;
import com.norsalor.bridgegate.gui.screen.transfer.TransferSash;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class MenubarManager {
	/**
	 * Returns true only when this item and every descendant may be locked, unlocked or deleted by
	 * userName. A node whose text matches the no-permission label or the server-title label makes
	 * the whole selection ineligible. Recursion depth equals the tree depth, and the first failing
	 * node stops the walk.
	 */
	private static boolean checkTransferItemLockRecurse(TreeItem i, String userName) {
		String itemText = i.getText();

		if ( LocalizedText.getLocalizedString(
				"LBL_NO_XFER_PERMISSION")
				.equals(itemText) ) {
			return false;	// short circuit... no xfer permission
		}
		if ( LocalizedText.getLocalizedString(
				"TIT_BG_SERV")
				.equals(itemText) ) {
			return false;	// short circuit... viewing contents whole server
		}

		// Item text like "name  [owner]" carries the lock owner after two spaces and an opening
		// bracket. The +3 skips exactly those three characters, so "doc  [bob]" yields "bob". Text
		// without that marker counts as unlocked and passes this check.
		if ( itemText.indexOf("  [") != -1 ) { // still have to compensate for the tag
			String marker = itemText.substring(itemText.indexOf("  [")+3);
			// A marker with no closing bracket makes indexOf return -1, and substring then throws.
			// Tag text must always end with "]".
			marker = marker.substring(0, marker.indexOf("]"));
			// The owner match is exact and case-sensitive. An item locked by someone else blocks
			// the whole selection, not just that item.
			if ( !marker.equals(userName) ) 
				return false;
		} 

		// check the children as well
		if (i.getItemCount() > 0) {

			TreeItem[] subItems = i.getItems();
			for ( int cntr = 0; cntr < subItems.length; cntr++ ) {
				TreeItem ti = subItems[cntr];
				if ( !checkTransferItemLockRecurse(ti, userName) ) {
					return false;	// short circuit
				}
			}
		}
		return true;
	}

	/**
	 * Builds the popup menu for the remote transfer tree.
	 */
	public static Menu getRemoteTransferMenu(Control control, final String userName, boolean isAdmin) {

		boolean lockIsAllowed = true;	// if found not to be
		boolean unlockIsAllowed = true;	// ditto
		boolean deleteIsAllowed = true;	// if found not to be
		boolean revisionHistoryAllowed = true;
		// determine if we have any items             
		ClientSashForm currentSash = (ClientSashForm) Session
				.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash) currentSash;
		Tree serverTree = sash.serverTree;
		TreeItem[] items = serverTree.getSelection();

		// determine allowances only if user is not an admin
		if ( !isAdmin ) {
			for (int cntr = 0; cntr < items.length; cntr++) {
				TreeItem i = items[cntr];
				if ( !checkTransferItemLockRecurse(i, userName) ) {
					lockIsAllowed = false;
					unlockIsAllowed = false;
					deleteIsAllowed = false; // at least one found not to be, short circuit out
					// All three actions share one flag decision. A single failing item disables
					// every one of them for the whole selection.
					break;
				}
			}
		}

		// Revision history needs exactly one selected leaf. Zero items, several items, or one item
		// with children all disable it.
		if ( items.length != 1 ) {
			revisionHistoryAllowed = false;	// only allow if 1 selected, and of course must be a root node (no children)
		}
		else {
			TreeItem i = items[0];
			if ( i.getItemCount() > 0 ) { // rats, has children
				revisionHistoryAllowed = false;
			}					
		}

		Menu menu = new Menu(control);
		MenuItem itmLock = new MenuItem(menu, SWT.CASCADE);
		itmLock.setText(LocalizedText.getLocalizedString(
				"MNU_LOCK_SEL_ITEM"));
		itmLock.setImage(ImageManager.imgTransferLock16);
		itmLock.setEnabled(lockIsAllowed);
		itmLock.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.mark(userName);
			}
		});
		MenuItem itmUnlock = new MenuItem(menu, SWT.CASCADE);
		itmUnlock.setText(LocalizedText.getLocalizedString(
				"MNU_UNLOCK_SEL_ITEM"));
		itmUnlock.setImage(ImageManager.imgTransferUnlock16);
		itmUnlock.setEnabled(unlockIsAllowed);
		itmUnlock.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Unlocking is done by marking with the literal string "null" rather than a null
				// reference. The lock-owner handling in TransferController depends on that exact
				// text.
				TransferController.mark("null");
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmDelete = new MenuItem(menu, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString(
				"MNU_DEL"));
		itmDelete.setImage(ImageManager.imgDelete16);
		itmDelete.setEnabled(deleteIsAllowed);
		itmDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.doDelete();
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmRevision = new MenuItem(menu, SWT.CASCADE);
		itmRevision.setText(LocalizedText.getLocalizedString(
				"LBL_REVISION_HISTORY"));
		itmRevision.setImage(ImageManager.imgRevisionHistory16);
		itmRevision.setEnabled(revisionHistoryAllowed);
		itmRevision.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// build and launch
				new TemplateRevisionHistoryDialog();
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmExpandAll = new MenuItem(menu, SWT.CASCADE);
		itmExpandAll.setText(LocalizedText.getLocalizedString(
				"BTN_EXPAND_ALL_ITEMS"));
		itmExpandAll.setImage(ImageManager.imgExpandAll16);
		itmExpandAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.setExpandAll(true);
				Utils.expandTree(TransferController.getRemoteTree());
			}
		});
		MenuItem itmCollapseAll = new MenuItem(menu, SWT.CASCADE);
		itmCollapseAll.setText(LocalizedText.getLocalizedString(
				"BTN_COLLAPSE_ALL_ITEMS"));
		itmCollapseAll.setImage(ImageManager.imgCollapseAll16);
		itmCollapseAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.setExpandAll(false);
				Utils.collapseTree(TransferController.getRemoteTree());
			}
		});
		return menu;
	}

	/**
	 * This is the menu for custom document types. Lock, unlock and revision history are always
	 * disabled, and delete is always enabled regardless of selection or admin status. userName is
	 * only reached through the lock listener, which can never fire while that item is disabled.
	 */
	public static Menu getDocRemoteTransferMenu(Control control, final String userName, boolean isAdmin) {

		boolean lockIsAllowed = false;	// no locks allowed for custom doc types 
		boolean unlockIsAllowed = false;// no locks allowed for custom doc types 
		boolean deleteIsAllowed = true;	// but still allow delete
		boolean revisionHistoryAllowed = false;
		Menu menu = new Menu(control);
		MenuItem itmLock = new MenuItem(menu, SWT.CASCADE);
		itmLock.setText(LocalizedText.getLocalizedString(
				"MNU_LOCK_SEL_ITEM"));
		itmLock.setImage(ImageManager.imgTransferLock16);
		itmLock.setEnabled(lockIsAllowed);
		itmLock.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.mark(userName);
			}
		});
		MenuItem itmUnlock = new MenuItem(menu, SWT.CASCADE);
		itmUnlock.setText(LocalizedText.getLocalizedString(
				"MNU_UNLOCK_SEL_ITEM"));
		itmUnlock.setImage(ImageManager.imgTransferUnlock16);
		itmUnlock.setEnabled(unlockIsAllowed);
		itmUnlock.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.mark("null");
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmDelete = new MenuItem(menu, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString(
				"MNU_DEL"));
		itmDelete.setImage(ImageManager.imgDelete16);
		// The deleteIsAllowed flag above is not consulted. Delete is enabled unconditionally here.
		itmDelete.setEnabled(true);
		itmDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.doDelete();
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmRevision = new MenuItem(menu, SWT.CASCADE);
		itmRevision.setText(LocalizedText.getLocalizedString(
				"LBL_REVISION_HISTORY"));
		itmRevision.setImage(ImageManager.imgRevisionHistory16);
		itmRevision.setEnabled(revisionHistoryAllowed);
		itmRevision.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// build and launch
				new TemplateRevisionHistoryDialog();
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmExpandAll = new MenuItem(menu, SWT.CASCADE);
		itmExpandAll.setText(LocalizedText.getLocalizedString(
				"BTN_EXPAND_ALL_ITEMS"));
		itmExpandAll.setImage(ImageManager.imgExpandAll16);
		itmExpandAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.setExpandAll(true);
				Utils.expandTree(TransferController.getRemoteTree());
			}
		});
		MenuItem itmCollapseAll = new MenuItem(menu, SWT.CASCADE);
		itmCollapseAll.setText(LocalizedText.getLocalizedString(
				"BTN_COLLAPSE_ALL_ITEMS"));
		itmCollapseAll.setImage(ImageManager.imgCollapseAll16);
		itmCollapseAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.setExpandAll(false);
				Utils.collapseTree(TransferController.getRemoteTree());
			}
		});	
		return menu;
	}	

	/**
	 * The same single-leaf rule as the remote menu gates local revision history. Any failure while
	 * reading the selection, such as control not being a Tree, is swallowed and leaves the entry
	 * enabled.
	 */
	public static Menu getLocalTransferMenu(Control control, final String userName) {

		Menu menu = new Menu(control);
		boolean revisionHistoryAllowed = true;	// if found not to be

		// determine if we have any items
		try {
			Tree theTree = (Tree) control;
			TreeItem [] items = theTree.getSelection();
			if ( items.length != 1 ) {
				revisionHistoryAllowed = false;	// only allow if 1 selected, and of course must be a root node (no children)
			}
			else {
				TreeItem i = items[0];
				if ( i.getItemCount() > 0 ) { // rats, has children
					revisionHistoryAllowed = false;
				}					
			}
		}
		catch ( Exception ex ) 
		{} // ignore

		MenuItem itmExpandAll = new MenuItem(menu, SWT.CASCADE);
		itmExpandAll.setText(LocalizedText.getLocalizedString(
				"BTN_EXPAND_ALL_ITEMS"));
		itmExpandAll.setImage(ImageManager.imgExpandAll16);
		itmExpandAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.setExpandAll(true);
				Utils.expandTree(TransferController.getLocalTree());
			}
		});
		MenuItem itmCollapseAll = new MenuItem(menu, SWT.CASCADE);
		itmCollapseAll.setText(LocalizedText.getLocalizedString(
				"BTN_COLLAPSE_ALL_ITEMS"));
		itmCollapseAll.setImage(ImageManager.imgCollapseAll16);
		itmCollapseAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.setExpandAll(false);
				Utils.collapseTree(TransferController.getLocalTree());
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmRevision = new MenuItem(menu, SWT.CASCADE);
		itmRevision.setText(LocalizedText.getLocalizedString(
				"LBL_LOCAL_REVISION_HISTORY"));
		itmRevision.setImage(ImageManager.imgRevisionHistory16);
		itmRevision.setEnabled(revisionHistoryAllowed);
		itmRevision.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
				// By click time the current sash may no longer be the transfer screen. In that
				// case the click does nothing instead of throwing a ClassCastException.
				if ( !( currentSash instanceof TransferSash) ) return;
				TransferSash sash = (TransferSash) currentSash;
				Tree clientTree = sash.clientTree;
				// build and launch
				new TemplateLocalRevisionHistoryDialog().displayRevisionsDialog(clientTree);
			}
		});		
		return menu;
	}

	public static Menu getTranslateConditionMenu(Control control) {
		Menu m = new Menu(control);
		// load menu items
		MenuItem itmNewDataSource = new MenuItem(m, SWT.CASCADE);
		itmNewDataSource.setText(LocalizedText.getLocalizedString(
				"MNU_NEW_IN_COND"));
		itmNewDataSource.setImage(ImageManager.imgInboundTemplate16);
		itmNewDataSource.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// build and launch
				WorkflowController.createNewTranslateInboundCondition();
			}
		});
		MenuItem itemNewDataSource = new MenuItem(m, SWT.CASCADE);
		itemNewDataSource.setText(LocalizedText.getLocalizedString(
				"MNU_NEW_OUT_COND"));
		itemNewDataSource.setImage(ImageManager.imgOutboundTemplate16);
		itemNewDataSource.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// build and launch
				WorkflowController.createNewTranslateOutboundCondition();
			}
		});
		new MenuItem(m, SWT.SEPARATOR);
		MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString(
				"MNU_DEL_ITEM"));
		itmDelete.setImage(ImageManager.imgDelete16);
		Tree translateConditionTree = (Tree) control;
		// Delete is disabled only when the tree has no items at all. The menu is rebuilt per
		// request, so the state reflects the tree when the menu is created.
		if ( translateConditionTree.getItems().length <= 0 )
			itmDelete.setEnabled(false);
		itmDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.deleteTranslateCondition();
			}
		});	
		return m;
	}

	/**
	 * Copy places the selected text on the clipboard as plain text. Paste does not insert the
	 * clipboard text itself. It asks the QuickFieldAddDialog stored in the session to paste into
	 * columnName, and only when the clipboard holds text.
	 */
	public static Menu getQuickFieldAddPopupMenu(final Text text, 
			final Clipboard cb, 
			final String columnName) {
		Menu menu = new Menu(text);
		final MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
		copyItem.setText(LocalizedText.getLocalizedString(
				"MNU_COPY"));
        copyItem.setImage(ImageManager.imgCopy16);
		copyItem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				String selection = text.getSelectionText();
				// An empty selection leaves the clipboard untouched instead of overwriting it with
				// an empty string.
				if (selection.length() == 0) {
					return;
				}
				Object[] data = {selection};
				Transfer[] types = new Transfer[]{TextTransfer.getInstance()};
				cb.setContents(data, types);
			}
		});
		final MenuItem pasteItem = new MenuItem(menu, SWT.PUSH);
		pasteItem.setText(LocalizedText.getLocalizedString(
				"MNU_PASTE"));	
        pasteItem.setImage(ImageManager.imgPaste16);
		pasteItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String string = (String)
				cb.getContents(TextTransfer.getInstance());
				if (string != null) {
					// we have quickFieldAddDialog instance stored as a session, call the method on it to perform the paste
					if ( Session.getAttribute("QUICK_FIELD_ADD_DIALOG") != null ) {
						((QuickFieldAddDialog) Session.getAttribute("QUICK_FIELD_ADD_DIALOG")).performPasteAction(columnName);
					}
					else {
						System.out.println("QuickFieldAddDialog is null, cannot perform paste.");
					}
				}
			}
		});

		// Enablement is recomputed each time the menu opens, because the text selection and
		// clipboard contents change between showings. Paste is enabled only if some available
		// clipboard type is plain text.
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				String selection = text.getSelectionText();
				copyItem.setEnabled(selection.length() > 0);
				TransferData[] available = cb.getAvailableTypes();
				boolean enabled = false;
				for (int i = 0; i < available.length; i++) {
					if (TextTransfer.getInstance().isSupportedType(available[i])) {
						enabled = true;
						break;
					}
				}
				pasteItem.setEnabled(enabled);
			}
		});
		return menu;
	}

	/**
	 * This mirrors the quick field menu, but pastes through the QuickCodeSetAddDialog in the
	 * session at the given index.
	 */
	public static Menu getQuickCodesetAddPopupMenu(final Text text, 
			final Clipboard cb, 
			final int index) {
		Menu menu = new Menu(text);
		final MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
		copyItem.setText(LocalizedText.getLocalizedString(
				"MNU_COPY"));
        copyItem.setImage(ImageManager.imgCopy16);
		copyItem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				String selection = text.getSelectionText();
				if (selection.length() == 0) {
					return;
				}
				Object[] data = {selection};
				Transfer[] types = new Transfer[]{TextTransfer.getInstance()};
				cb.setContents(data, types);
			}
		});
		final MenuItem pasteItem = new MenuItem(menu, SWT.PUSH);
		pasteItem.setText(LocalizedText.getLocalizedString(
				"MNU_PASTE"));	
        pasteItem.setImage(ImageManager.imgPaste16);
		pasteItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String string = (String)
				cb.getContents(TextTransfer.getInstance());
				if (string != null) {
					// we have quickCodeSetAddDialog instance stored as a session, call the method on it to perform the paste
					if ( Session.getAttribute("QUICK_CODESET_ADD_DIALOG") != null ) {
						((QuickCodeSetAddDialog) Session.getAttribute("QUICK_CODESET_ADD_DIALOG")).performPasteAction(index);
					}
					else {
						System.out.println("QuickCodesetAddDialog is null, cannot perform paste.");
					}
				}
			}
		});

		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				String selection = text.getSelectionText();
				copyItem.setEnabled(selection.length() > 0);
				TransferData[] available = cb.getAvailableTypes();
				boolean enabled = false;
				for (int i = 0; i < available.length; i++) {
					if (TextTransfer.getInstance().isSupportedType(available[i])) {
						enabled = true;
						break;
					}
				}
				pasteItem.setEnabled(enabled);
			}
		});
		return menu;
	}
    
	public static Menu getOutboundConditionMenu(Control control) {
		Menu menu = new Menu(control);
		MenuItem itmNewRecordMapping = new MenuItem(menu, SWT.PUSH);
		itmNewRecordMapping.setText(LocalizedText.getLocalizedString(
				"MNU_NEW_COND"));	
        itmNewRecordMapping.setImage(ImageManager.imgRecordMapping16);
		itmNewRecordMapping.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				OutboundController.createNewConditionalFieldsCondition();
			}
		});
		MenuItem itmNewCompoundRecordMapping = new MenuItem(menu, SWT.PUSH);
		itmNewCompoundRecordMapping.setText(LocalizedText.getLocalizedString(
				"MNU_NEW_COMP_COND"));		
        itmNewCompoundRecordMapping.setImage(ImageManager.imgCompoundRecordMapping16);
		itmNewCompoundRecordMapping.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				OutboundController.createNewConditionalFieldsCompoundCondition();
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmDeleteRecordMapping = new MenuItem(menu, SWT.PUSH);
		itmDeleteRecordMapping.setText(LocalizedText.getLocalizedString(
				"MNU_DEL_SEL_COND"));	
        itmDeleteRecordMapping.setImage(ImageManager.imgDelete16);
		Tree conditionTree = (Tree) control;
		// Deleting the selected condition is disabled only when the condition tree is empty.
		// Control must be a Tree, or the cast throws.
		if ( conditionTree.getItems().length <=0 )
			itmDeleteRecordMapping.setEnabled(false);
		itmDeleteRecordMapping.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				OutboundController.deleteConditionalFieldsCondition();
			}
		});
		return menu;
	}
	
	/**
	 * The left panel offers making the selected workflow group a service, and the right panel
	 * offers removing services. rightSash must be a RightPanel. Both disable decisions are
	 * computed once, when the menu is built.
	 */
	public static Menu getServicesPopupMenu(final Composite compositeGroupTree, final Tree workFlowGroupTree,
			boolean leftPanelTree, final SashForm rightSash) {
		Menu menu = new Menu(compositeGroupTree);
		final Tree workFlowFGroupAdapterTree = workFlowGroupTree;
		final RightPanel rightPanel = (RightPanel) rightSash;
        boolean disable = disableMenuForWorkFlowGroup(workFlowFGroupAdapterTree);
		if (leftPanelTree) {		    
		    final MenuItem makeWFServiceMnu = new MenuItem(menu, SWT.CASCADE);
		    makeWFServiceMnu.setText(LocalizedText.getLocalizedString("MNU_MAKE_WORKFLOW_SERVICE"));		
		    // Enablement comes from renderNewMenuAction on the group tree. The result is fixed
		    // until the menu is rebuilt.
		    if(renderNewMenuAction(workFlowFGroupAdapterTree)){
		        makeWFServiceMnu.setEnabled(true);
		    }else {
	            makeWFServiceMnu.setEnabled(false);
	        }
		    makeWFServiceMnu.addListener(SWT.Selection, new Listener() {
		        public void handleEvent(Event e) {
		        	boolean createService = makeNewService(workFlowFGroupAdapterTree);
		        	// The right panel is rebuilt only when a service was actually created. Tree
		        	// view preferences are restored before showing the current service, so the
		        	// newly shown state is not reset by them.
		        	if(createService){
		        		WorkflowController.removeAllControls(rightPanel);
		        		rightPanel.populateRightPanel();
		        		ServiceController.restoreAdapterTreeViewPreferences();
		        		ServiceController.restoreWorkFlowTreeViewPreferences();
		        		rightPanel.showCurrentService(workFlowFGroupAdapterTree.getSelection()); 
		        	}
		        }
		    });
		}else {
		    final MenuItem makeWFService = new MenuItem(menu, SWT.CASCADE);
		    makeWFService.setText(LocalizedText.getLocalizedString("MNU_REMOVE_WORKFLOW_SERVICE"));		    
		    if(disable){
		    	makeWFService.setEnabled(false);
		    }else {
		    	makeWFService.setEnabled(true);
		    }
	        
		    makeWFService.addListener(SWT.Selection, new Listener() {
		        public void handleEvent(Event e) {
		            removeWorkFlowServices(workFlowFGroupAdapterTree);
		            // The middle panel is cleared before the right panel is rebuilt, so stale
		            // service details do not remain after removal.
		            rightPanel.clearMiddlePanel();
		            WorkflowController.removeAllControls(rightPanel); 
	        		rightPanel.populateRightPanel();
		        }
		    });
		}
	    
	    new MenuItem(menu, SWT.SEPARATOR);
	    
        final MenuItem manageWorkFlow = new MenuItem(menu, SWT.CASCADE);
        manageWorkFlow.setText(LocalizedText.getLocalizedString("MNU_MANAGE_WORKFLOW"));
        if(disable){
            manageWorkFlow.setEnabled(false);
        }else {
            manageWorkFlow.setEnabled(true);
        }
        manageWorkFlow.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
            	// Workflow state is prepared from the group tree before the workflow screen is
            	// shown.
            	manageWorkflowAction(workFlowFGroupAdapterTree);
            	SashManager.showWorkflowScreen();
            }
        });		
		return menu;
	}
}
