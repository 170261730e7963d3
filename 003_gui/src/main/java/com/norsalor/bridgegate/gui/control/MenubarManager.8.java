package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.repository.DataDepotDialog;
import com.norsalor.bridgegate.gui.screen.repository.TrackingReportsDialog;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;

import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Builds the context menus for the repository trees, the schedule calendars and the workflow
 * editor. Every menu is freshly created against the current session state, so enable flags show
 * that state only at the moment the menu is built.
 */
public class MenubarManager {

	/**
	 * Get the schedule available calendar popup menu.
	 * 
	 * @return Menu
	 */
	public static Menu getScheduleAvailCalPopupMenu(Control control, final Tree tree) {		
		// Both calendar entries are built every time but stay disabled unless at least one
		// calendar in the tree is selected.
		boolean showCalendarOperations = false;
		//if an item in the available calendars list is selected, give some more options 
		if (tree.getSelectionCount() > 0) {
			showCalendarOperations = true;
		}
		
		Menu menu = new Menu(control);
		
		MenuItem itmAssocCal = new MenuItem(menu, SWT.CASCADE);
		itmAssocCal.setText(LocalizedText.getLocalizedString("MNU_ASSOC_CALENDAR"));
		itmAssocCal.setImage(ImageManager.imgPlugin16);
		itmAssocCal.setEnabled(showCalendarOperations);
		
		itmAssocCal.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				ScheduleController.assocCalendarWithSchedule();
			}
		});
		
		MenuItem itmViewCal = new MenuItem(menu, SWT.CASCADE);
		itmViewCal.setText(LocalizedText.getLocalizedString("MNU_VIEW_CALENDAR_DATES"));
		itmViewCal.setImage(ImageManager.imgCalendar16);
		itmViewCal.setEnabled(showCalendarOperations);
		
		itmViewCal.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// The tree is handed over at click time, so the dates shown follow the selection
				// as it is when the item is chosen, not as it was when the menu was built.
				ScheduleController.viewCalendarDates(tree);
			}
		});
		
		return menu;
	}	
	/**
	 * Get the Data Connection popup menu.
	 * 
	 * @return Menu
	 */
	public static Menu getDataConnectionPopupMenu(Control control) {
		Menu menu = new Menu(control);
		
		MenuItem itmNewDataConnection = new MenuItem(menu, SWT.CASCADE);
		itmNewDataConnection.setText(LocalizedText.getLocalizedString("BTN_NEW_DATA_CONN"));
		itmNewDataConnection.setImage(ImageManager.imgCustomDBField16);
		
		itmNewDataConnection.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event e) {						
						// Each handler looks up the dialog from the session when clicked rather
						// than when the menu is built; the dialog has to be registered under this
						// key by then.
						DataConnectionDialog dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
						dialog.createNewDataConnection();
					}
		});
		
		MenuItem itmDelete = new MenuItem(menu, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString("BTN_DEL_DATA_CONN"));
		itmDelete.setImage(ImageManager.imgDelete16);
		// Assumes the control this menu is built for is a Tree; any other control type fails here
		// with a ClassCastException before the menu is returned.
		Tree inTree = (Tree) control;
		if(inTree.getItems().length <= 0){
			itmDelete.setEnabled(false);
		}
		
		itmDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				DataConnectionDialog dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
				dialog.deleteDataConnection();
			}
		});
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem itmCopy = new MenuItem(menu, SWT.CASCADE);
		itmCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
		itmCopy.setImage(ImageManager.imgCopy16);
		
		itmCopy.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				DataConnectionDialog dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
				dialog.copyDataConnection();				
			}
		});		

		MenuItem itmPaste = new MenuItem(menu, SWT.CASCADE);
		itmPaste.setText(LocalizedText.getLocalizedString("MNU_PASTE"));
		itmPaste.setImage(ImageManager.imgPaste16);
		
		/* only when we have something cut or copied that could be pasted here */
		if(Session.getAttribute("DATA_CONNECTION_CLIPBOARD") != null &&
		   	   Session.getAttribute("DATA_CONNECTION_CLIPBOARD_SOURCE_TO_PASTE_FROM").equals("COPY")) { 
				// The clipboard attribute is stored untyped in the session, so the cast to a
				// DataConnection list is unchecked and relies on whoever fills it storing that
				// type.
				@SuppressWarnings("unchecked")
				ArrayList<DataConnection> dcItems = (ArrayList<DataConnection>) Session.getAttribute("DATA_CONNECTION_CLIPBOARD");
				// Paste is enabled only for a non-empty copied list; an empty list leaves it
				// disabled just like a missing clipboard.
				if(dcItems.size() > 0) {
					itmPaste.setEnabled(true);
				} else {
					itmPaste.setEnabled(false);
				}
			} else {
				itmPaste.setEnabled(false);
			}
		
		itmPaste.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				DataConnectionDialog dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
				dialog.pasteDataConnection();
			}
		});
		
		
		return menu;
	}	
	
	/**
	 * Get the Data Depot popup menu.
	 * 
	 * @return Menu
	 */
	public static Menu getDataDepotPopupMenu(Control control, Tree dataDepotTree) {
		Menu menu = new Menu(control);
		
		MenuItem itmNewDataDepot = new MenuItem(menu, SWT.CASCADE);
		itmNewDataDepot.setText(LocalizedText.getLocalizedString("BTN_NEW_DATA_DEPOT"));
		itmNewDataDepot.setImage(ImageManager.imgCustomDBField16);
		
		itmNewDataDepot.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event e) {						
						DataDepotDialog dialog = (DataDepotDialog) Session.getAttribute("DATA_DEPOT_DIALOG");
						dialog.createNewDataDepot();
					}
		});
		
		MenuItem itmDelete = new MenuItem(menu, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString("BTN_DEL_DATA_DEPOT"));
		itmDelete.setImage(ImageManager.imgDelete16);
		
		itmDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				DataDepotDialog dialog = (DataDepotDialog) Session.getAttribute("DATA_DEPOT_DIALOG");
				dialog.deleteDataDepot();
			}
		});
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		final MenuItem itmCopy = new MenuItem(menu, SWT.CASCADE);
		itmCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
		itmCopy.setImage(ImageManager.imgCopy16);
		
		itmCopy.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				DataDepotDialog dialog = (DataDepotDialog) Session.getAttribute("DATA_DEPOT_DIALOG");
				dialog.copyDataDepot();
			}
		});		

		final MenuItem itmPaste = new MenuItem(menu, SWT.CASCADE);
		itmPaste.setText(LocalizedText.getLocalizedString("MNU_PASTE"));
		itmPaste.setImage(ImageManager.imgPaste16);
		if(Session.getAttribute("DATA_DEPOT_CLIPBOARD") == null) {
			itmPaste.setEnabled(false);
		} else {
			itmPaste.setEnabled(true);
		}
		itmPaste.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				DataDepotDialog dialog = (DataDepotDialog) Session.getAttribute("DATA_DEPOT_DIALOG");
				dialog.pasteDataDepot();
				// After one paste the item is disabled, even though the depot clipboard attribute
				// itself is not cleared here.
				itmPaste.setEnabled(false);
			}
		});
		
		// With no depots in the tree, copy and delete are disabled. Paste is left as set above, so
		// a filled clipboard can still be pasted into an empty tree.
		if(dataDepotTree.getItems().length <= 0){
			itmCopy.setEnabled(false);
			itmDelete.setEnabled(false);
			if(Session.getAttribute("DATA_DEPOT_CLIPBOARD") == null) {
				itmPaste.setEnabled(false);
			}
		}
		
		return menu;
	}

	
	/**
	 * Get the Tracking Report popup menu
	 * 
	 * @return Menu
	 */
	public static Menu getTrackingReportPopupMenu(Control control, Tree trackingReportTree) {
		Menu menu = new Menu(control);
		
		MenuItem itmNewTrackingReport = new MenuItem(menu, SWT.CASCADE);
		itmNewTrackingReport.setText(LocalizedText.getLocalizedString("BTN_NEW_TRACKING_REPORT"));
		itmNewTrackingReport.setImage(ImageManager.imgCustomDBField16);
		
		itmNewTrackingReport.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event e) {						
						TrackingReportsDialog dialog = (TrackingReportsDialog) Session.getAttribute("TRACKING_REPORTS_DIALOG");
						dialog.createNewTrackingReport();
					}
		});
		
		MenuItem itmDelete = new MenuItem(menu, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString("BTN_DEL_TRACKING_REPORT"));
		itmDelete.setImage(ImageManager.imgDelete16);
		
		itmDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				TrackingReportsDialog dialog = (TrackingReportsDialog) Session.getAttribute("TRACKING_REPORTS_DIALOG");
				dialog.deleteTrackingReport();
			}
		});
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		final MenuItem itmCopy = new MenuItem(menu, SWT.CASCADE);
		// Copy and paste are created back to back and both declared final so the paste listener
		// and the later enable checks can refer to them; creation order also fixes their position
		// in the menu.
		final MenuItem itmPaste = new MenuItem(menu, SWT.CASCADE);
		itmCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
		itmCopy.setImage(ImageManager.imgCopy16);
		
		itmCopy.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				TrackingReportsDialog dialog = (TrackingReportsDialog) Session.getAttribute("TRACKING_REPORTS_DIALOG");
				dialog.copyTrackingReport();
			}
		});		

		itmPaste.setText(LocalizedText.getLocalizedString("MNU_PASTE"));
		itmPaste.setImage(ImageManager.imgPaste16);
		// This enables paste from the data depot clipboard key, but the branch further down
		// replaces the state using the tracking reports key, so only that later check decides what
		// the user sees.
		if(Session.getAttribute("DATA_DEPOT_CLIPBOARD") == null) {
			itmPaste.setEnabled(false);
		} else {
			itmPaste.setEnabled(true);
		}
		itmPaste.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				TrackingReportsDialog dialog = (TrackingReportsDialog) Session.getAttribute("TRACKING_REPORTS_DIALOG");
				dialog.pasteTrackingReport();
				
				//clear the clipboard
				Session.setAttribute("TRACKING_REPORTS_CLIPBOARD", null);
				Session.setAttribute("TRACKING_REPORTS_CLIPBOARD_SOURCE", null);
			}
		});
		
		// An empty tree disables paste regardless of the clipboard, unlike the data depot menu,
		// which still allows pasting into an empty tree.
		if(trackingReportTree.getItems().length <= 0){
			itmCopy.setEnabled(false);
			itmDelete.setEnabled(false);
			itmPaste.setEnabled(false);
		} else {
			itmCopy.setEnabled(true);
			itmDelete.setEnabled(true);
			if(Session.getAttribute("TRACKING_REPORTS_CLIPBOARD") != null)
				itmPaste.setEnabled(true);
			else
				itmPaste.setEnabled(false);
		}
		
		return menu;
	}

	
	/**
	 * Get the Workflow Variable popup menu.
	 * 
	 * @return Menu
	 */
	public static Menu getWorkflowVariablePopupMenu(Control control) {
		Menu menu = new Menu(control);
		
		MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
		itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_VAR_ACT"));
		itmNewTemplate.setImage(ImageManager.imgVariable16);
		
		itmNewTemplate.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {						
						WorkflowController.createNewVariableAction(true);
					}
		});
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_VAR_ACT"));
		itmDeleteTemplate.setImage(ImageManager.imgDelete16);
		
		Tree variableTree = (Tree) control;
		// Delete is disabled only when the variable tree has no items; copy and paste are always
		// enabled here regardless of the tree or any clipboard.
		if(variableTree.getItems().length <= 0){
			itmDeleteTemplate.setEnabled(false);
		}
		
		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				WorkflowController.deleteVariableAction();				
			}
		});
		
		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem itmCopyTemplate = new MenuItem(menu, SWT.PUSH);
		itmCopyTemplate.setText(LocalizedText.getLocalizedString("MNU_COPY_VAR_ACT"));
		itmCopyTemplate.setImage(ImageManager.imgCopy16);
		
		itmCopyTemplate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				WorkflowController.copyVariableAction();
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem itmPasteTemplate = new MenuItem(menu, SWT.PUSH);
		itmPasteTemplate.setText(LocalizedText.getLocalizedString("MNU_PASTE_VAR_ACT"));
		itmPasteTemplate.setImage(ImageManager.imgPaste16);
		
		itmPasteTemplate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				WorkflowController.pasteAlreadyCopiedVariableAction();
			}
		});
		
		return menu;
	}
	
	/**
	 * Get the Workflow Item popup menu.
	 * 
	 * @return Menu
	 */
	public static Menu getWorkflowItemPopupMenu(Control control) {
		//define if we should display the ELSE section... depends on if an ItemList 
		//has already been added. Only one per IF is allowed, and it must be added after an IF.
		boolean showElseConditionList = false;
		// Read once when the menu is built, so a change to this setting shows up only the next
		// time the menu is opened.
		boolean showTrackingReportItem = BridgeGateController.getInstance().isShowTrackingReports;
		TreeItem itemListTreeItem = null;
		
		//get the tree and selected item. If a <code>ItemList</code> is selected, then it must be 
		//the last item before the start of an IF-ELSE section
		try {
			// Any failure while reading the current sash or the selection, such as a missing or
			// non-workflow sash, is swallowed by the empty catch below, leaving
			// showElseConditionList false so the ELSE entry is simply omitted.
			ClientSashForm currentSash =(ClientSashForm) Session.getAttribute("CURRENT_SASH");
			WorkflowSash sash = (WorkflowSash) currentSash;
			Tree workflowItemTree = sash.workflowItemTree;
			TreeItem[] items = workflowItemTree.getSelection();
			// Only the first selected tree item is examined; with nothing selected, no ELSE entry
			// is offered.
			if(items.length > 0) {
				TreeItem item = items[0];
				// A selected ItemList is the IF block itself, so an ELSE may follow it. A selected
				// LoopItem records the item but never allows an ELSE.
				if(item.getData() instanceof ItemList) {
					showElseConditionList = true;
						
					itemListTreeItem = item;
				} else if(item.getData() instanceof LoopItem) {
					showElseConditionList = false;
					itemListTreeItem = item;
				} else if( item.getParentItem() != null ) {				
					item = item.getParentItem();
					if( item.getData() instanceof ItemList) {
						showElseConditionList = true;
						itemListTreeItem = item;
					} else if(item.getData() instanceof LoopItem) {
						showElseConditionList = false;
						itemListTreeItem = item;
					}
				}
			}
			
			if(showElseConditionList) {
				// An IF may have only one ELSE: if the sibling right after the IF node is already
				// an ElseWfItemWrapper, the option is withdrawn again.
				TreeItem nextItem = WorkflowController.getNextSibling(itemListTreeItem, itemListTreeItem.getParentItem());
				if(nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
					showElseConditionList = false;
				}				
			}
			
		} catch(Exception e) { }
		
		Menu m = new Menu(control);
		
		MenuItem itmGetData = new MenuItem(m, SWT.CASCADE);
		itmGetData.setText(LocalizedText.getLocalizedString("MNU_NEW_GET_DATA"));
		itmGetData.setImage(ImageManager.imgInboundTemplate16);		
		itmGetData.addListener(SWT.Selection, e -> WorkflowController.createNewGetData());
		
		
		MenuItem itemNewTranslate = new MenuItem(m, SWT.CASCADE);
		itemNewTranslate.setText(LocalizedText.getLocalizedString("MNU_NEW_TRANSLATE"));
		itemNewTranslate.setImage(ImageManager.imgTranslate16);
		
		itemNewTranslate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {				
				WorkflowController.createNewTranslate();
			}
		});
		
		MenuItem itemSendData = new MenuItem(m, SWT.CASCADE);
		itemSendData.setText(LocalizedText.getLocalizedString("MNU_NEW_SEND_DATA"));
		itemSendData.setImage(ImageManager.imgOutboundTemplate16);
		
		itemSendData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewSendData();				
			}
		});
		
		MenuItem itemVariable = new MenuItem(m, SWT.CASCADE);
		itemVariable.setText(LocalizedText.getLocalizedString("MNU_NEW_VAR"));
		itemVariable.setImage(ImageManager.imgVariable16);
		
		itemVariable.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewVariable();				
			}
		});

		MenuItem itmNewLoopItem = new MenuItem(m, SWT.CASCADE);
		itmNewLoopItem.setText(LocalizedText.getLocalizedString("MNU_NEW_LOOP"));
		itmNewLoopItem.setImage(ImageManager.imgLoopItem16);
		
		itmNewLoopItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewLoopItem();				
			}
		});
		
		MenuItem itmNewItemList = new MenuItem(m, SWT.CASCADE);
		itmNewItemList.setText(LocalizedText.getLocalizedString("MNU_NEW_ITEM_LIST"));
		itmNewItemList.setImage(ImageManager.imgConditionIF16);
				
		itmNewItemList.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewItemList();				
			}
		});
		
		// The ELSE entry is placed directly after the IF entry only when the checks above allowed
		// it, so the positions of the later items shift by one depending on the selection.
		if(showElseConditionList) {
			MenuItem itmNewElseItemList = new MenuItem(m, SWT.CASCADE);
			itmNewElseItemList.setText(LocalizedText.getLocalizedString("MNU_NEW_ELSE_BLOCK"));
			itmNewElseItemList.setImage(ImageManager.imgConditionELSE16);
	
			itmNewElseItemList.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					WorkflowController.createNewItemListElseBlock();				
				}
			});
		}
		
		MenuItem itmNewPlugin = new MenuItem(m, SWT.CASCADE);
		itmNewPlugin.setText(LocalizedText.getLocalizedString("MNU_NEW_PLUG"));
		itmNewPlugin.setImage(ImageManager.imgPlugin16);
		
		itmNewPlugin.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewCallPlugin();				
			}
		});
		
		MenuItem itmNewCallWorkflow = new MenuItem(m, SWT.CASCADE);
		itmNewCallWorkflow.setText(LocalizedText.getLocalizedString("MNU_NEW_CALL_WF"));
		itmNewCallWorkflow.setImage(ImageManager.imgWorkflow16);
		
		itmNewCallWorkflow.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewCallWorkflow();				
			}
		});
		
		MenuItem itmNewTPLookup = new MenuItem(m, SWT.CASCADE);
		itmNewTPLookup.setText(LocalizedText.getLocalizedString("MNU_NEW_TP_LOOKUP"));
		itmNewTPLookup.setImage(ImageManager.imgTradingPartner16);
		
		itmNewTPLookup.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewTradingPartnerLookup();
			}
		});
		
		MenuItem itmNewAction = new MenuItem(m, SWT.CASCADE);
		itmNewAction.setText(LocalizedText.getLocalizedString("MNU_NEW_ACTION"));
		itmNewAction.setImage(ImageManager.imgAction16);
		
		itmNewAction.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createActionItem();
			}
		});
		
		MenuItem itmNewComment = new MenuItem(m, SWT.CASCADE);
		itmNewComment.setText(LocalizedText.getLocalizedString("MNU_USE_COMMENT"));
		itmNewComment.setImage(ImageManager.imgComment16);
		
		itmNewComment.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createCommentItem();
			}
		});
		
		MenuItem itmNewErrorHandler = new MenuItem(m, SWT.CASCADE);
		itmNewErrorHandler.setText(LocalizedText.getLocalizedString("MNU_USE_ERR_HANDLER"));
		itmNewErrorHandler.setImage(ImageManager.imgError16);
		
		itmNewErrorHandler.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewErrorHandlerWfItem();
			}
		});
		
		// The tracking report entry exists only when tracking reports are switched on, which moves
		// the separator and the entries below it accordingly.
		if(showTrackingReportItem) {
			MenuItem itmNewTrackingReport = new MenuItem(m, SWT.CASCADE);
			itmNewTrackingReport.setText(LocalizedText.getLocalizedString("MNU_NEW_TRACKING_REPORT_ITEM"));
			itmNewTrackingReport.setImage(ImageManager.imgTrackingReport16);
			
			itmNewTrackingReport.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					WorkflowController.createNewTrackingReportItem();
				}
			});
		}
		
		new MenuItem(m, SWT.SEPARATOR);
		
		MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_WF_ITEM"));
		itmDelete.setImage(ImageManager.imgDelete16);
		
		itmDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.deleteWorkflowItem();				
			}
		});

		new MenuItem(m, SWT.SEPARATOR);
		
		MenuItem itmCopy = new MenuItem(m, SWT.CASCADE);
		itmCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
		itmCopy.setImage(ImageManager.imgCopy16);
		
		itmCopy.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.copyWorkflowItem();				
			}
		});
		
		MenuItem itmPaste = new MenuItem(m, SWT.CASCADE);
		itmPaste.setText(LocalizedText.getLocalizedString("MNU_PASTE"));
		itmPaste.setImage(ImageManager.imgPaste16);
		
		// Paste state reflects only whether a workflow clipboard is present; it does not check
		// whether the selected position can accept that item.
		if(Session.getAttribute("WORKFLOW_CLIPBOARD") == null) {
			itmPaste.setEnabled(false);
		} else {
			itmPaste.setEnabled(true);
		}
		
		itmPaste.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Anything thrown while pasting, errors included, is discarded, so a failed paste
				// leaves no message and the menu handler always returns normally.
				try {
					WorkflowController.pasteWorkflowItem();
				} catch (Throwable t) {}
			}
		});
		
		return m;
	}
}
