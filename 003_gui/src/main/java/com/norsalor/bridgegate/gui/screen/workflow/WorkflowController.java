/*
 * Drives the workflow editor: a navigator tree of workflow groups, workflows and HTML documents,
 * an item tree for the open workflow, and a center pane holding the editor screen for the selected
 * item. All methods are static; they share selection state through the public static fields and
 * Session attributes and reach the widgets through the WorkflowSash stored under CURRENT_SASH.
 * Structural edits change the item tree first, then reconstructWorkflowTemplateMaintenance
 * rebuilds the Workflow's item lists from the tree and setWorkflowItemTreeSelection rebuilds the
 * editor, so the order is insert node, rebuild model, select, refresh. New ids come from
 * discoverNextWorkflowId, which scans for the highest numeric id.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.workflow.ActionItem;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.CommentItem;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.TrackingReportItem;
import com.norsalor.bridgegate.workflow.TradingPartnerItem;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.FileUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.screen.save.WorkflowVerifier;
import com.norsalor.bridgegate.gui.utils.WorkflowUtils;
import com.norsalor.bridgegate.workflow.ElseItemList;
import java.io.File;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import com.norsalor.util.log.Log;
import org.eclipse.swt.widgets.MessageBox;
import java.util.HashMap;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.gui.comp.CustomMessageBox3;
import com.norsalor.bridgegate.gui.comp.OutboundConditionFilterDialog;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.services.Service;
import org.eclipse.swt.widgets.Menu;
import com.norsalor.bridgegate.util.TextUtil;
import java.util.Iterator;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.gui.comp.TemplateLocalRevisionHistoryDialog;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.utils.SortIgnoreCase;
import java.util.LinkedHashMap;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.gui.json.Link;
import com.norsalor.bridgegate.workflow.IWorkflowItem;

public class WorkflowController
{
	/**
	 * Editor screen currently shown in the center pane. setWorkflowItemTreeSelection replaces it
	 * with a screen matching the selected item's class, or sets it to null for the workflow root
	 * or an empty selection. Several action methods cast it to one screen type (VariableScreen,
	 * TranslateScreen, GetDataScreen, TradingPartnerLookupScreen), so they may only run while that
	 * kind of screen is open; otherwise the cast throws ClassCastException.
	 */
	public static WorkflowScreenBase currentWfScreenBase;
	/**
	 * Variable remembered by copyVariableAction. The reference itself is kept, so
	 * pasteAlreadyCopiedVariableAction clones it at paste time and the pasted copy reflects any
	 * edits made to the variable between copy and paste.
	 */
	public static Variable copiedVariable;
	/**
	 * Group that owns the current navigator selection, set for workflow, group and document
	 * selections. applyChanges, showDocumentScreen and manageWorkFlowWithCurrentWF read its name,
	 * so it must be non-null whenever a workflow or document is selected.
	 */
	public static WorkflowGroup selectedWorkflowGroup;
	/**
	 * Workflow being edited, or null while a group or document is selected.
	 * reconstructWorkflowTemplateMaintenance overwrites its item list from the item tree, and the
	 * outbound id passes walk its items.
	 */
	public static Workflow selectedWorkflow;
	/**
	 * Model object behind the selected item-tree node, set by setWorkflowItemTreeSelection.
	 * getAllWfItemsByTypeRecurse compares tree data with it by identity to stop a search at the
	 * selected item, and getAvailableWfItems compares names against it.
	 */
	public static WorkflowItem selectedWorkflowItem;
	/**
	 * File name of the selected navigator document node, kept instead of a workflow. applyChanges
	 * saves it under SELECTED_WORKFLOW in the preferences so restorePreferences can select the
	 * document again.
	 */
	public static String selectedWorkflowDocument;
	/**
	 * Second screen reference, read and written in this class only through its synchronized
	 * accessors.
	 */
	public static WorkflowScreenBase dialogWfScreenBase;
	
	/**
	 * This is read once, when the class is initialised, so the SHELL attribute must already be set
	 * in the Session by then.
	 * Every dialog in this class uses the shell that was in the session at that moment; a later
	 * change to the session attribute is not picked up here.
	 */
	static Shell shell = ((Shell)Session.getAttribute("SHELL"));
	
	/**
	 * Navigator node handled by the last setWorkflowGroupNavigatorSelection run. That method
	 * returns early while the tree selection is still this node, so reloadWorkflow and
	 * localRevisionWorkflowTemplate set it to null to force the workflow to be rebuilt.
	 */
	static TreeItem selectedWorkflowNavigatorTreeItem;
	/**
	 * This is volatile so that reads from other threads see the latest selected item; selection
	 * changes still run on the UI path.
	 * The create methods read it to choose where to insert. It is set elsewhere; the
	 * ElseWfItemWrapper branch of the create methods dereferences it directly, so it has to be
	 * non-null whenever a selected item has a parent and is neither an ItemList nor a LoopItem.
	 */
	public static volatile TreeItem selectedWorkflowItemTreeItem;
	Tree tradingPartnerTree;
	
	/**
	 * Fills the navigator tree before restoring preferences: restorePreferences searches the
	 * navigator items by group and workflow name, so with the two calls reversed it would find
	 * nothing to select.
	 */
	public static void initWorkflowData()
	{
		populateWorkflowGroups();
		restorePreferences();
	}
	 
	/**
	 * Builds the display names for compression choices from the keys of the controller's
	 * compression map, localizing each key first and sorting afterwards, so the order follows the
	 * localized text rather than the map keys. An empty map yields an empty array.
	 */
	public static String[] getCompressionTypes()
	{
		List<String> list = new ArrayList<String>();
		
		for(String type : BridgeGateController.getInstance().getCompressionMap().keySet())
			list.add(LocalizedText.getLocalizedString(type));
		
		Collections.sort(list);
		
		return list.toArray(new String[0]);
	}
	
	/**
	 * Returns the three authentication choices in a fixed order: none, basic, bearer token. Unlike
	 * getCompressionTypes this list is not sorted, so each entry keeps the same position in every
	 * display language.
	 */
	public static String[] getBGHTTPAuthTypes() 
	{
	    List<String> list = new ArrayList<String>();
	    list.add(LocalizedText.getLocalizedString("NO_AUTH"));
	    list.add(LocalizedText.getLocalizedString("BGHTTP_BASIC_AUTH"));
	    list.add(LocalizedText.getLocalizedString("BEARER_TOKEN"));
	    return list.toArray(new String[0]);
	}
		  
	/**
	 * These four accessors share the class lock. Other methods in this class read and assign
	 * currentWfScreenBase and dialogWfScreenBase fields directly, so the lock only orders callers
	 * that go through these accessors.
	 */
	public static synchronized WorkflowScreenBase getCurrentWfScreenBase() 
	{
		return currentWfScreenBase;
	}
	
	public static synchronized void setCurrentWfScreenBase(
			WorkflowScreenBase currentWfScreenBase) 
	{
		WorkflowController.currentWfScreenBase = currentWfScreenBase;
	}
	
	public static synchronized WorkflowScreenBase getDialogWfScreenBase() 
	{
		return dialogWfScreenBase;
	}
	
	public static synchronized void setDialogWfScreenBase(
			WorkflowScreenBase dialogWfScreenBase) 
	{
		WorkflowController.dialogWfScreenBase = dialogWfScreenBase;
	} 
	
	/**
	 * Handles a selection change in the navigator tree. If a workflow is open, its item tree is
	 * first written back into the Workflow model so edits survive the switch. An empty selection
	 * clears everything, reselecting the node already handled is ignored, and otherwise the node's
	 * data picks the branch: a Workflow opens it, a WorkflowGroup shows the group, and any other
	 * data (the DOCUMENT marker populateWorkflowGroups sets on HTML files) opens a document view.
	 */
	public static void setWorkflowGroupNavigatorSelection() 
	{
		// The two casts assume the workflow screen is the current sash; when another screen is
		// current the WorkflowSash cast throws ClassCastException, so this may only run from the
		// workflow screen.
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash)currentSash;
		if (selectedWorkflow != null)
			reconstructWorkflowTemplateMaintenance();
		TreeItem[] items = workflowSash.workflowNavigatorTree.getSelection();
		if (items.length == 0) 
		{
			clearWorkflowNavigatorSelection(workflowSash);
			return;
		}
		// Identity check against the last handled node: repeated selection events for the same
		// node neither rebuild the panes nor discard the editor that is open.
		if (selectedWorkflowNavigatorTreeItem == items[0]) 
			return;
		selectedWorkflowNavigatorTreeItem = items[0];
		Object data = selectedWorkflowNavigatorTreeItem.getData();
		if (data instanceof Workflow) 
			selectWorkflow(workflowSash, (Workflow) data);
		else if (data instanceof WorkflowGroup) 
			selectWorkflowGroup(workflowSash, (WorkflowGroup) data);
		else
			selectDocument(workflowSash);
	}

	/**
	 * Resets every selection field and the matching Session attributes to null, recreates the
	 * property and item panes empty, disables them together with the item buttons, and puts the
	 * help page in the center, leaving the editor as it looks with nothing selected.
	 */
	private static void clearWorkflowNavigatorSelection(WorkflowSash workflowSash)
	{
		selectedWorkflowNavigatorTreeItem = null;
		selectedWorkflow = null;
		selectedWorkflowDocument = null;
		selectedWorkflowGroup = null;
		Session.setAttribute("SELECTED_WORKFLOW", null);
		Session.setAttribute("SELECTED_WORKFLOW_GROUP", null);
		workflowSash.createWorkflowPropertiesComposite();
		workflowSash.createWorkflowItemTreeViewForm();
		Utils.enableComposite(workflowSash.tabFolder, false);
		Utils.enableComposite(workflowSash.workflowItemTreeViewForm, false);
		workflowSash.btnWFItemMenu.setEnabled(false);
		workflowSash.btnExpandAll.setEnabled(false);
		workflowSash.btnCollapseAll.setEnabled(false);
		workflowSash.btnSearch.setEnabled(false);
		showHelpScreen();
	}

	/**
	 * Opens a workflow. The navigator node's parent is taken as its group, which holds because
	 * populateWorkflowGroups creates workflow nodes only directly under group nodes. The workflow
	 * is added to the Session cache, its item tree is built, and the properties and error-handler
	 * panes are recreated before the left tabs, the item pane and the item buttons are enabled.
	 */
	private static void selectWorkflow(WorkflowSash workflowSash, Workflow workflow)
	{
		ToolbarManager.itmVisualMode.setEnabled(true);
		TreeItem parentItem = selectedWorkflowNavigatorTreeItem.getParentItem();
		selectedWorkflowGroup = (WorkflowGroup) parentItem.getData();
		selectedWorkflow = workflow;
		selectedWorkflowDocument = null;
		Session.addWorkflowToCache(workflow);
		Session.setAttribute("SELECTED_WORKFLOW_GROUP", selectedWorkflowGroup);
		Session.setAttribute("SELECTED_WORKFLOW", selectedWorkflow);
		// The left tab index is read from the Session before the panes are rebuilt and applied
		// afterwards. It is stored as a String, so Integer.parseInt throws NumberFormatException
		// if anything other than a number was saved under WFLEFTSASHTAB.
		String wfLeftSashTab = null;
		if (Session.getAttribute("WFLEFTSASHTAB") != null)
			wfLeftSashTab = (String) Session.getAttribute("WFLEFTSASHTAB");
		populateWorkflowItemTree();
		workflowSash.createWorkflowPropertiesComposite();
		workflowSash.errorHandlerScreen.populateErrorHandlers();
				
		if (wfLeftSashTab != null)
		{
			workflowSash.tabFolder.setSelection(Integer.parseInt(wfLeftSashTab));	// Restore the selected tab if set
			Session.setAttribute("WFLEFTSASHTAB", wfLeftSashTab);
		}
		workflowSash.tabFolder.setEnabled(true);
		
		workflowSash.createWorkflowItemTreeViewForm();
		Utils.enableComposite(workflowSash.workflowItemTreeViewForm, true);
		workflowSash.btnWFItemMenu.setEnabled(true);
		workflowSash.btnExpandAll.setEnabled(true);
		workflowSash.btnCollapseAll.setEnabled(true);
		workflowSash.btnSearch.setEnabled(true);
	}

	/**
	 * Shows a group, which has no items to edit. If the center was in VISUAL mode, the display
	 * mode goes back to SHOW_ITEM and the three panes get weights 28/44/28, which sum to 100 and
	 * act as percentages of the sash. The visual-mode toolbar item is unchecked and disabled
	 * because there is no workflow to draw.
	 */
	private static void selectWorkflowGroup(WorkflowSash workflowSash, WorkflowGroup data)
	{
		String mode = (String) Session.getAttribute("CURRENT_WORKFLOW_DISPLAY");
		if ("VISUAL".equals(mode)) 
		{
			Session.setAttribute("CURRENT_WORKFLOW_DISPLAY", "SHOW_ITEM");
			workflowSash.setWeights(new int[]{ 28, 44, 28});
		}
		ToolbarManager.itmVisualMode.setSelection(false);
		ToolbarManager.itmVisualMode.setEnabled(false);
		
		// Only the group stays selected: the workflow and document fields are cleared, the item
		// tree is emptied and disabled, and the help page is shown in the center.
		selectedWorkflowDocument = null;
		selectedWorkflow = null;
		selectedWorkflowGroup = data;
		workflowSash.createWorkflowPropertiesComposite();
		Utils.enableComposite(workflowSash.tabFolder, false);
		workflowSash.createWorkflowItemTreeViewForm();
		workflowSash.workflowItemTree.removeAll();
		Utils.enableComposite(workflowSash.workflowItemTreeViewForm, false);
		workflowSash.btnWFItemMenu.setEnabled(false);
		workflowSash.btnExpandAll.setEnabled(false);
		workflowSash.btnCollapseAll.setEnabled(false);
		workflowSash.btnSearch.setEnabled(false);
		showHelpScreen();
		Session.setAttribute("SELECTED_WORKFLOW", null);
		Session.setAttribute("SELECTED_WORKFLOW_GROUP", selectedWorkflowGroup);
	}

	/**
	 * Shows an HTML document from a group folder. The Session attribute SELECTED_WORKFLOW receives
	 * the document name as a String here, while selectWorkflow stores a Workflow object under the
	 * same key, so readers of that attribute have to handle both types.
	 */
	private static void selectDocument(WorkflowSash workflowSash)
	{
		TreeItem parentItem = selectedWorkflowNavigatorTreeItem.getParentItem();
		selectedWorkflowGroup = (WorkflowGroup) parentItem.getData();
		selectedWorkflow = null;
		selectedWorkflowDocument = selectedWorkflowNavigatorTreeItem.getText();
		workflowSash.createWorkflowPropertiesComposite();
		Utils.enableComposite(workflowSash.tabFolder, false);
		workflowSash.createWorkflowItemTreeViewForm();
		workflowSash.workflowItemTree.removeAll();
		Utils.enableComposite(workflowSash.workflowItemTreeViewForm, false);
		workflowSash.btnWFItemMenu.setEnabled(false);
		workflowSash.btnExpandAll.setEnabled(false);
		workflowSash.btnCollapseAll.setEnabled(false);
		workflowSash.btnSearch.setEnabled(false);
		showDocumentScreen(selectedWorkflowNavigatorTreeItem.getText());
		Session.setAttribute("SELECTED_WORKFLOW", selectedWorkflowDocument);
		Session.setAttribute("SELECTED_WORKFLOW_GROUP", selectedWorkflowGroup);
	}
	
	/**
	 * Switches the center to the visual view: weights 0/70/30 hide the left pane and give the
	 * center 70 percent, the center sash is emptied, and a new VisualWorkflowScreen becomes the
	 * current screen before the sash is laid out again.
	 */
	static void setVisualWorkflow()
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash)currentSash;
		workflowSash.setWeights(new int[]{ 0, 70, 30});
		workflowSash.layout(true);
		SashForm centerSash = workflowSash.getCenterSash(true);
		removeAllControls(centerSash);
		currentWfScreenBase = new VisualWorkflowScreen(centerSash);
		centerSash.layout(true);
	}
	
	/**
	 * Convenience form that reloads the visual view whenever VISUAL mode is active.
	 */
	public static void setWorkflowItemTreeSelection(boolean forceRefresh)
	{
		setWorkflowItemTreeSelection(forceRefresh, true);
	}
	
	/**
	 * Rebuilds the editing area for the item-tree selection. It records the selected node, updates
	 * either the visual view or the normal three-pane layout, then disposes the center contents
	 * and creates the editor screen matching the item's class. With forceRefresh false and the
	 * same node still selected, nothing is rebuilt. reloadVisual false keeps the current visual
	 * screen and only highlights the item in it, which is what the create methods ask for when
	 * called with skipReload true.
	 */
	public static void setWorkflowItemTreeSelection(boolean forceRefresh, boolean reloadVisual)
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash)currentSash;
		SashForm centerSash = workflowSash.getCenterSash();
		TreeItem items[] = workflowSash.workflowItemTree.getSelection();
		// An empty selection sets the stored node to null, which later clears the selected item
		// and screen instead of building an editor.
		if (items != null && items.length > 0) 
		{
			TreeItem item = items[0];
			if (item == selectedWorkflowItemTreeItem && !forceRefresh) 
				return;
			selectedWorkflowItemTreeItem = item;
		} else
			selectedWorkflowItemTreeItem = null;
		String mode = (String) Session.getAttribute("CURRENT_WORKFLOW_DISPLAY");
		if ("VISUAL".equals(mode)) 
		{
			if (reloadVisual)
				setVisualWorkflow();
			if (workflowSash.rightSash != null)
			{
				workflowSash.rightSash.setWeights(new int[]{ 40, 60});
				workflowSash.rightSash.layout(true);
			}
			if (selectedWorkflowItemTreeItem != null) 
			{
				WorkflowItem workflowItem = (WorkflowItem)selectedWorkflowItemTreeItem.getData();
				if (workflowItem != null) 
				{ 
					if (VisualWorkflowScreen.currentVisualWorkflowScreen != null)
					{ 
						String itemId = workflowItem.getId();
						// An else wrapper carries no id of its own, so the id sent to the visual
						// screen is derived from the ItemList node just before it: an ItemList
						// with id 7 gives 7.1, the same suffix that updateWorkflowItemLocById and
						// getWorkflowItemById treat as the else branch.
						if (itemId == null && workflowItem instanceof ElseWfItemWrapper)
						{ 
							TreeItem previousNode = getPreviousSibling(selectedWorkflowItemTreeItem, selectedWorkflowItemTreeItem.getParentItem());
							if (previousNode != null && previousNode.getData() != null)
							{ 
								if (previousNode.getData() instanceof ItemList)
								{ 
									ItemList previousItemList = (ItemList)previousNode.getData();
									itemId = previousItemList.getId()+".1";
								}
							}
						}
						VisualWorkflowScreen.currentVisualWorkflowScreen.selectItemInBrowswer(itemId);
					}
				}
			}
		} else 
		{ 
			// Outside VISUAL mode the visual screen reference is dropped, the panes return to
			// 28/44/28, and the lower right sash is emptied and shrunk to a 99/1 split so it takes
			// almost no room.
			VisualWorkflowScreen.currentVisualWorkflowScreen = null;
			workflowSash.setWeights(new int[]{ 28, 44, 28});
			workflowSash.layout(true);
			if (workflowSash.rightSash2 != null)
				removeAllControls(workflowSash.rightSash2);
			if (workflowSash.rightSash != null)
			{
				workflowSash.rightSash.setWeights(new int[]{ 99, 1});
				workflowSash.rightSash.layout(true);
			}
		}
		// The center is emptied before the new screen is created, so the chain below decides what
		// appears. The checks run in order and the first match wins; the workflow root gets the
		// help page and a null screen, and an item of a class not listed here leaves the center
		// empty.
		if (selectedWorkflowItemTreeItem != null) 
		{
			removeAllControls(centerSash);
			selectedWorkflowItem = (WorkflowItem) selectedWorkflowItemTreeItem.getData();
			if (selectedWorkflowItem instanceof Workflow) 
			{
				currentWfScreenBase = null;
				showHelpScreen();
			} else if (selectedWorkflowItem instanceof GetData) 
				currentWfScreenBase = new GetDataScreen(centerSash, (GetData) selectedWorkflowItem);
			else if (selectedWorkflowItem instanceof SendData) 
				currentWfScreenBase = new SendDataScreen(centerSash, (SendData) selectedWorkflowItem);
			else if (selectedWorkflowItem instanceof Translate) 
				currentWfScreenBase = new TranslateScreen(centerSash, (Translate) selectedWorkflowItem);
			else if (selectedWorkflowItem instanceof VariableItem) 
				currentWfScreenBase = new VariableScreen(centerSash, (VariableItem) selectedWorkflowItem);
			else if (selectedWorkflowItem instanceof ItemList) 
				currentWfScreenBase = new ItemListScreen(centerSash, (ItemList) selectedWorkflowItem);
			else if (selectedWorkflowItem instanceof LoopItem) 
				currentWfScreenBase = new LoopItemScreen(centerSash, (LoopItem) selectedWorkflowItem);
			else if (selectedWorkflowItem instanceof ElseWfItemWrapper) 
				currentWfScreenBase = new ElseWfItemWrapperScreen(centerSash, (ElseWfItemWrapper) selectedWorkflowItem);
			else if (selectedWorkflowItem instanceof CallPlugin) 
				currentWfScreenBase = new CallPluginScreen(centerSash, (CallPlugin) selectedWorkflowItem);
			else if (selectedWorkflowItem instanceof CallWorkflow) 
				currentWfScreenBase = new CallWorkflowScreen(centerSash, (CallWorkflow) selectedWorkflowItem);
			else if (selectedWorkflowItem instanceof TradingPartnerItem) 
				currentWfScreenBase = new TradingPartnerLookupScreen(centerSash,(TradingPartnerItem)selectedWorkflowItem);
			else if (selectedWorkflowItem instanceof ErrorHandler) 
				currentWfScreenBase = new ErrorHandlerUsageScreen(centerSash, (ErrorHandler) selectedWorkflowItem);
			else if (selectedWorkflowItem instanceof ActionItem) 
				currentWfScreenBase = new ActionScreen(centerSash, (ActionItem) selectedWorkflowItem);
			else if (selectedWorkflowItem instanceof CommentItem) 
				currentWfScreenBase = new CommentScreen(centerSash, (CommentItem) selectedWorkflowItem);
			else if (selectedWorkflowItem instanceof TrackingReportItem) 
				currentWfScreenBase = new TrackingReportScreen(centerSash, (TrackingReportItem) selectedWorkflowItem);
			centerSash.layout(true);
		} else 
		{
			// With no node selected both selection references are cleared and the center contents
			// are left as they are.
			selectedWorkflowItem = null;
			currentWfScreenBase = null;
		}
	} 

	/**
	 * Selects again what applyChanges or manageWorkFlowWithCurrentWF last saved in the preferences
	 * node: first the navigator node found by group and workflow name, then, for a workflow, the
	 * item whose path matches the saved ITEM_LINEAGE. setWorkflowGroupNavigatorSelection runs even
	 * when no saved node was found, so the panes follow whatever the navigator has selected. Any
	 * Throwable is shown in an ExceptionScreen instead of propagating to the caller.
	 */
	public static void restorePreferences() 
	{
		try 
		{ 
			ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
			WorkflowSash workflowSash = (WorkflowSash)currentSash;
			Preferences prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
			String workflow = prefs.get("SELECTED_WORKFLOW", null);
			String workflowGroup = prefs.get("SELECTED_WORKFLOW_GROUP", null);
			
			if (workflow != null
					&& workflowSash != null
					&& workflowSash.workflowNavigatorTree != null
					&& !workflowSash.workflowNavigatorTree.isDisposed()) 
			{ 
				TreeItem items[] = workflowSash.workflowNavigatorTree.getItems();
				TreeItem item = Utils.getTreeItemFromText(items, workflowGroup, workflow);
				if (item != null)
					workflowSash.workflowNavigatorTree.setSelection(new TreeItem[]{item});
			}
			setWorkflowGroupNavigatorSelection();
			// An HTML document has no item tree, and with no saved workflow there is nothing more
			// to restore, so the method stops after the navigator selection.
			if (workflow == null || FileUtil.isHTML(workflow))
				return;
			String lineage = prefs.get("ITEM_LINEAGE", null);
			if (lineage != null
					&& workflowSash != null
					&& workflowSash.workflowItemTree != null
					&& !workflowSash.workflowItemTree.isDisposed()) 
			{ 
				TreeItem items[] = workflowSash.workflowItemTree.getItems();
				if (items.length == 0)
					return;
				// Only the last segment of the lineage is kept as the name to match: for /Order
				// Flow/Loop/Send Data the search looks for nodes named Send Data and then confirms
				// the full path of each candidate.
				StringTokenizer tokenizer = new StringTokenizer(lineage, "/");
				String lastToken = null;
				while (tokenizer.hasMoreTokens())
					lastToken = tokenizer.nextToken();
				TreeItem item = getTreeItemFromLastToken(items, lastToken, lineage);
				if (item != null) 
				{ 
					// The stored node is cleared before the refresh so that
					// setWorkflowItemTreeSelection(false) does not take its early return for an
					// unchanged selection and does build the editor for the restored item.
					workflowSash.workflowItemTree.setSelection(new TreeItem[]{item});
					selectedWorkflowItemTreeItem = null;
					setWorkflowItemTreeSelection(false);
				}
			}
		} catch (Throwable t) 
		{
			new ExceptionScreen(t);
		}
	}

	/**
	 * Depth-first search for the node whose text equals lastToken and whose full path from the
	 * root equals lineage. Checking the path as well as the text tells apart items with the same
	 * name inside different containers. Returns null for a null or empty array or when no node
	 * matches.
	 */
	private static TreeItem getTreeItemFromLastToken(TreeItem[] items, String lastToken, String lineage) 
	{
		TreeItem item = null;
		if (items == null || items.length <= 0) 
			return item;
		for (TreeItem anItem : items) 
		{
			if (anItem != null
					&& anItem.getText().equals(lastToken)
					&& getTreeItemLineage(anItem).equals(lineage)) 
			{
				item = anItem;
				break; // it's the last token, don't look at the children
			}
			// The children of a node that did not match are searched next; the first match found
			// in any subtree ends the loop.
			TreeItem retItem = getTreeItemFromLastToken(anItem.getItems(), lastToken, lineage);
			if (retItem != null
					&& retItem.getText().equals(lastToken)
					&& getTreeItemLineage(retItem).equals(lineage)) 
			{
				item = retItem;
				break;
			}
		}
		return item;
	}

	/**
	 * Builds the path of a node by prefixing each ancestor's text and a slash, so a node Send
	 * under Loop under the root Flow yields /Flow/Loop/Send. For a null item the string
	 * concatenation produces /null.
	 */
	private static String getTreeItemLineage(TreeItem item)
	{
		String treeItemLineage = null;
		if (item != null) 
		{
			treeItemLineage = item.getText();
			TreeItem parentItem = item.getParentItem();
			while (parentItem != null) 
			{
				treeItemLineage = parentItem.getText() + "/" + treeItemLineage;
				parentItem = parentItem.getParentItem();
			}
		}
		return "/" + treeItemLineage;
	}

	/**
	 * Rebuilds the navigator from a freshly refreshed group map. Keys have the form account/group;
	 * only groups whose account part equals the Session ACCOUNT_NAME, compared without case, are
	 * shown, sorted by key. Under each group the workflow and document names are merged and
	 * sorted; HTML names become document nodes and the rest workflow nodes. Any failure, such as a
	 * key with no slash making substring receive -1, is caught and shown in an ExceptionScreen.
	 */
	public static void populateWorkflowGroups()
	{
		try 
		{ 
			ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
			WorkflowSash workflowSash = (WorkflowSash)currentSash;
			workflowSash.workflowNavigatorTree.removeAll();
			String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
			Map<String, WorkflowGroup> workflowGroups = BridgeGateController.getInstance().refreshWfGroupMap();
			ArrayList wfGroupList = new ArrayList();
			for (String key : workflowGroups.keySet()) 
			{
				String workflowAccount = key.substring(0, key.indexOf("/"));
				if (accountName.toLowerCase().equals(workflowAccount.toLowerCase()))
					wfGroupList.add(key);
			}
			Collections.sort(wfGroupList); 
			for (Object aWfGroupList : wfGroupList) 
			{
				String wfGroupName = (String) aWfGroupList;
				WorkflowGroup workflowGroup = workflowGroups.get(wfGroupName);
				TreeItem item = new TreeItem(workflowSash.workflowNavigatorTree, SWT.NONE);
				item.setText(workflowGroup.getName());
				item.setData(workflowGroup);
				item.setImage(ImageManager.imgRecord16);
				Map<String, Workflow> workflows = workflowGroup.getWorkFlowMap();
				ArrayList list = workflowGroup.getWorkFlowsSorted();
				ArrayList list2 = workflowGroup.getDocumentsSorted();
				list.addAll(list2);
				// Sorting the merged list interleaves documents and workflows in name order rather
				// than listing one kind after the other.
				Collections.sort(list);
				for (Object aList : list) 
				{
					String key2 = (String) aList;
					if (!FileUtil.isHTML(key2)) 
					{
						Workflow workflow = workflows.get(key2);
						// A workflow with unsaved edits in the Session save cache replaces the
						// copy from the group map, so the navigator node holds the edited object
						// and reopening it keeps those edits.
						if (Session.isWorkflowInSaveCache(workflow.getName(),
								workflowGroup.getName(),
								(String) Session.getAttribute("ACCOUNT_NAME"))) 
						{
							workflow = Session.getWorkflowFromCache(workflow.getName(),
									workflowGroup.getName(),
									(String) Session.getAttribute("ACCOUNT_NAME"));
						}
						TreeItem item2 = new TreeItem(item, SWT.NONE);
						item2.setText(workflow.getName());
						item2.setData(workflow);
						item2.setImage(ImageManager.imgWorkflow16);
					} 
					else 
					{
						// Document nodes carry the String DOCUMENT as data;
						// setWorkflowGroupNavigatorSelection hands any data that is neither a
						// Workflow nor a WorkflowGroup to selectDocument.
						TreeItem item2 = new TreeItem(item, SWT.NONE);
						item2.setText(key2);
						item2.setData("DOCUMENT");
						item2.setImage(ImageManager.imgPage16);
					}
				}
			}
		} catch (Throwable e) 
		{
			new ExceptionScreen(e);
		}
	}
	
	
	
	/**
	 * Writes the item tree back into the selected Workflow. The workflow's item list is replaced
	 * by a new empty list and refilled from the children of the root node, so the tree is the
	 * source of truth and anything in the old list but absent from the tree is dropped. It has to
	 * run after every tree edit and before the selection moves to another workflow, which is why
	 * the create, insert, delete and navigator methods call it.
	 */
	public static void reconstructWorkflowTemplateMaintenance()
	{
		if (selectedWorkflow == null) return;
		selectedWorkflow.setItemList(new ArrayList());
		
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash) currentSash;
		
		
		TreeItem[] children = workflowSash.workflowItemTree.getItems();
		if (children.length > 0 && selectedWorkflow != null)
		{
			TreeItem child = children[0];
			
			// The first top-level node is the workflow itself; its children become the workflow's
			// top-level items.
			reconstructWorkflowTemplateMaintenanceRecurse(child, selectedWorkflow.getItemList());
		
		}//end if
	}
	/**
	 * Copies the children of parentNode into arrayList in tree order. ItemList and LoopItem nodes
	 * are added and their own lists reset and refilled from their child nodes. An else wrapper
	 * node is not added: its name becomes the else name of the ItemList node just before it, and
	 * its children fill that ItemList's else list. Any other item is added as it is.
	 */
	public static void reconstructWorkflowTemplateMaintenanceRecurse(TreeItem parentNode, ArrayList arrayList)
	{
		TreeItem[] children = parentNode.getItems();
		for (int i=0;i<children.length;i++)
		{
			TreeItem childNode = children[i];
			WorkflowItem wfItem = (WorkflowItem) childNode.getData();

			
			if ((wfItem instanceof ItemList))
			{
				arrayList.add(wfItem);
				ItemList itemList = (ItemList) wfItem;
				
				// The else list is reset together with the item list. Because an else wrapper node
				// follows its ItemList in the tree, the ItemList is visited first in this loop, so
				// the else children added later land in a freshly emptied list and are not
				// doubled.
				itemList.setItemList(new ArrayList());
				itemList.setElseItemList(new ElseItemList());
				if (childNode.getItemCount()>0)
				{
					reconstructWorkflowTemplateMaintenanceRecurse(childNode, itemList.getItemList());
				}
			}
			else
				if ((wfItem instanceof LoopItem))
				{
					arrayList.add(wfItem);
					LoopItem itemList = (LoopItem) wfItem;
					itemList.setItemList(new ArrayList());
					
					
					if (childNode.getItemCount()>0)
					{
						reconstructWorkflowTemplateMaintenanceRecurse(childNode, itemList.getItemList());
					}
				}
				else
					if ((wfItem instanceof ElseWfItemWrapper))
					{
						ElseWfItemWrapper elseWrapper = (ElseWfItemWrapper) wfItem;
						
						// The wrapper's previous sibling has to be an ItemList; if the wrapper is
						// first among its siblings or follows another kind of item, the data
						// lookup or the cast here throws.
						TreeItem previousNode = getPreviousSibling(childNode, parentNode);
						WorkflowItem previousItem = (WorkflowItem) previousNode.getData();
						ItemList previousItemList = (ItemList) previousItem;
						
						previousItemList.setElseName(elseWrapper.getName());
								
						ArrayList elseList = previousItemList.getElseItemList();
						
						if (childNode.getItemCount()>0)
						{
							reconstructWorkflowTemplateMaintenanceRecurse(childNode, elseList);
						}
					}
					else
					{
						arrayList.add(wfItem);
					}
			
		}//end for
	}//end method
	
	
	
	
	
	/**
	 * Rebuilds the item tree for selectedWorkflow. The combined mapping records are refreshed
	 * first, then the tree is cleared and one root node is created; when a workflow is selected
	 * the root gets its name, data and icon and its items are added beneath it, otherwise the root
	 * stays empty. The root is expanded and selected, outbound ids are checked, and the editor
	 * pane is refreshed for the root.
	 */
	public static void populateWorkflowItemTree()
	{
		refreshCombinedMaps();
		
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash) currentSash;
		
		workflowSash.workflowItemTree.removeAll();
		
		TreeItem workflowNode = new TreeItem(workflowSash.workflowItemTree, SWT.NONE);
		
		
		if (selectedWorkflow!=null)
		{
			workflowNode.setText(selectedWorkflow.getName());
			workflowNode.setData(selectedWorkflow);
			workflowNode.setImage(setIcon(selectedWorkflow));
			
			processWorkflowItemsNested(selectedWorkflow, workflowNode);
			
		}
		
		
		workflowNode.setExpanded(true);
		
		workflowSash.workflowItemTree.setSelection(new TreeItem[] { workflowNode });
		
		
		// fixOutboundIds reads ids from the model and also generates ids and finds translates
		// through the tree, so it runs only after the tree has been filled.
		fixOutboundIds();
		fixOutboundIds();
		
		setWorkflowItemTreeSelection(false);
		
		
		
		
	}//end method
	
	
	/**
	 * Makes outbound ids consistent in three passes: duplicate ids among translate outbound
	 * conditions get new ids, duplicate ids among SendData items are replaced, and SendData items
	 * whose id no translate condition uses take the id of the condition they name. The condition
	 * ids from the first pass feed the third. Any exception is printed and swallowed, so passes
	 * already finished stay applied when a later one fails.
	 */
	public static void fixOutboundIds()
	{
		try
		{
			ArrayList<String> outboundConditionIds = checkTranslates();
			checkSendDatas();
			fixSendDatas(outboundConditionIds);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	
	}//end method
	
	/**
	 * Walks every Translate, each conditional template and each outbound condition in order,
	 * keeping a list of ids seen. A condition whose id was already seen gets a new id from
	 * discoverNextWorkflowId, written both to the condition and to its attribute map under
	 * OUTBOUND_ID so the two stay equal. With ids 5, 5 and 6, the second 5 is replaced by the next
	 * free id. Empty or null ids are not recorded, so several conditions without an id are left
	 * alone.
	 */
	private static ArrayList<String> checkTranslates()
	{
		ArrayList<String> outboundConditionIds = new ArrayList();
		ArrayList translateList = WorkflowUtils.getAllWfItemsByType(selectedWorkflow, Translate.class);
		for (int i=0;i<translateList.size();i++)
		{
			Translate theTranslate = (Translate) translateList.get(i);
			ArrayList condTempList = theTranslate.getCondTemplateList();
			
			
			for (int j=0;j<condTempList.size();j++)
			{
				ConditionalTemplate condTemp = (ConditionalTemplate) condTempList.get(j);
				ArrayList outboundConditions = condTemp.getOutboundConditions();
				
				for (int k=0;k<outboundConditions.size();k++)
				{
					OutboundCondition outboundCondition = (OutboundCondition) outboundConditions.get(k);
					String outCondId = outboundCondition.getOutboundId();
					
					if (outCondId!=null && outboundConditionIds.contains(outCondId))
					{
						String id = discoverNextWorkflowId();
						outboundCondition.setOutboundId(id);
						outboundCondition.getAttributeMap().put("OUTBOUND_ID", id);
					}
					
					if(outboundCondition.getOutboundId() !=null && !outboundCondition.getOutboundId().isEmpty())
					{
						outboundConditionIds.add(outboundCondition.getOutboundId());
					}
					
				}//end for k
				
			}// end for j
			
		}// end for i
		
		return outboundConditionIds;
		
	}// end method
	
	/**
	 * Gives duplicate SendData outbound ids distinct values. For a SendData whose id was already
	 * seen, the translate it reads from is looked up by outbound name and source item name; that
	 * translate's id for the outbound name is used unless it starts with NOTMAPPED or equals the
	 * duplicate, in which case a new id is generated. Returns the ids recorded after any
	 * replacement.
	 */
	private static ArrayList<String> checkSendDatas()
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash) currentSash;
		// The verifier searches for translates among the items collected from the tree, so the
		// tree must be populated before this runs.
		ArrayList itemList = WorkflowUtils.getAllWfItemsInTree(workflowSash.workflowItemTree);
		
		ArrayList<String> sendDataOutboundIds = new ArrayList();
		ArrayList sendDataList = WorkflowUtils.getAllWfItemsByType(selectedWorkflow, SendData.class);
		for (int i=0;i<sendDataList.size();i++)
		{
			SendData theSendData = (SendData) sendDataList.get(i);
			
			
			
			String sendDataOutboundId = theSendData.getOutboundId();
			
			if (sendDataOutboundId!=null && !sendDataOutboundId.isEmpty())
			{
				if (sendDataOutboundIds.contains(sendDataOutboundId))
				{
					
					
					String id = sendDataOutboundId;
					Translate testTranslate = WorkflowVerifier.getTranslateOutboundConditionThatReferencesThisOutboundConditionName(
							theSendData.getOutboundName(), itemList, theSendData.getSourceWfItemName());
					if (testTranslate!=null)
					{
						String outId = testTranslate.getOutboundIdFromName(theSendData.getOutboundName());
						if (!outId.startsWith("NOTMAPPED") && !sendDataOutboundId.equals(outId))
							id = outId;
					}
					if (sendDataOutboundId.equals(id))
						id = discoverNextWorkflowId();
					
					theSendData.setOutboundId(id);
					// The template is cloned before its ID attribute changes, so a template object
					// also held elsewhere keeps its id.
					if (theSendData.getOutboundTemplate()!=null)
						theSendData.setOutboundTemplate((OutboundTemplate)theSendData.getOutboundTemplate().clone());
					theSendData.getOutboundTemplate().getAdapterAttributeMap().put("ID", id);
					
			
				}//end if
			}
			
			
			if(theSendData.getOutboundId() !=null && !theSendData.getOutboundId().isEmpty())
			{
				sendDataOutboundIds.add(theSendData.getOutboundId());
			}
			
			
			
			
		}//end for i
		
		return sendDataOutboundIds;
		
	}//end method
	
	
	/**
	 * Realigns SendData items whose outbound id is not among the translate condition ids collected
	 * by checkTranslates. The referencing translate's id for the SendData's outbound name is
	 * adopted when it is non-empty, differs from the current one and does not start with
	 * NOTMAPPED; a NOTMAPPED id is turned into an empty string so the check below skips it.
	 */
	private static void fixSendDatas(ArrayList<String> outboundConditionIds)
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash) currentSash;
		ArrayList itemList = WorkflowUtils.getAllWfItemsInTree(workflowSash.workflowItemTree);
		
		ArrayList sendDataList = WorkflowUtils.getAllWfItemsByType(selectedWorkflow, SendData.class);
		for (int i=0;i<sendDataList.size();i++)
		{
			SendData theSendData = (SendData) sendDataList.get(i);
			
			if ( !outboundConditionIds.contains(theSendData.getOutboundId()))
			{
				Translate testTranslate = WorkflowVerifier.getTranslateOutboundConditionThatReferencesThisOutboundConditionName(
						theSendData.getOutboundName(), itemList, theSendData.getSourceWfItemName());
				

				if (testTranslate != null)
				{
					String outId = testTranslate.getOutboundIdFromName(theSendData.getOutboundName());
					
					
					if (outId.startsWith("NOTMAPPED"))
						outId = "";
					
					
					if (outId!=null && !outId.isEmpty() && !outId.equals(theSendData.getOutboundId()))
					{
						theSendData.setOutboundId(outId);
						// As in checkSendDatas, the template is cloned before its ID attribute is
						// rewritten.
						if (theSendData.getOutboundTemplate()!=null)
							theSendData.setOutboundTemplate((OutboundTemplate)theSendData.getOutboundTemplate().clone());
						theSendData.getOutboundTemplate().getAdapterAttributeMap().put("ID", outId);
					}
				}
			}
		}
	
	}
	
	
	/**
	 * Copies an outbound condition's id to each SendData that reads the given translate, matched
	 * by source item name, and uses the condition's outbound name, but only when both ids are
	 * non-empty and differ. The template is cloned before its ID attribute is set, and exceptions
	 * are printed and swallowed.
	 */
	private static void updateSendDataWithNewId(Translate theTranslate, OutboundCondition outboundCondition)
	{
		try
		{
			ArrayList sendDataList = WorkflowUtils.getAllWfItemsByType(selectedWorkflow, SendData.class);
			for (int i=0;i<sendDataList.size();i++)
			{
				SendData theSendData = (SendData) sendDataList.get(i);
				
				if (theSendData!=null && theSendData.getSourceWfItemName()!=null
						&& theSendData.getSourceWfItemName().equals(theTranslate.getName()))
					if (theSendData.getOutboundName()!=null && theSendData.getOutboundName().equals(
							outboundCondition.getOutboundName()))
				{
					if (outboundCondition.getOutboundId()!=null && !outboundCondition.getOutboundId().isEmpty() 
							&& theSendData.getOutboundId()!=null && !theSendData.getOutboundId().isEmpty() 
							&& !theSendData.getOutboundId().equals(outboundCondition.getOutboundId()))
					{
						theSendData.setOutboundId(outboundCondition.getOutboundId());
						if (theSendData.getOutboundId()!=null)
							theSendData.setOutboundTemplate((OutboundTemplate)theSendData.getOutboundTemplate().clone());
						theSendData.getOutboundTemplate().getAdapterAttributeMap().put("ID", outboundCondition.getOutboundId());
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}//end method
	
	
	
	/**
	 * Same as the three-argument form with only GetData, Translate and SendData collected.
	 */
	public static void flattenWorkflow(ArrayList itemList, ArrayList flattenedItems)
	{
		flattenWorkflow(itemList, flattenedItems, false);
	}
	
	/**
	 * Collects items depth-first into flattenedItems: GetData, Translate and SendData in every
	 * case, plus CallPlugin, TradingPartnerItem and ActionItem when forActionItemCheck is true.
	 * Every item's child list is walked whether or not the item itself was collected, so items
	 * inside item lists and loops are included while the containers are not. Else lists are not
	 * visited because only getItemList is followed.
	 */
	public static void flattenWorkflow(ArrayList itemList, ArrayList flattenedItems, boolean forActionItemCheck)
	{
		for (int i=0;i<itemList.size();i++)
		{
			WorkflowItem wfItem =  (WorkflowItem) itemList.get(i);
			
			if (wfItem instanceof GetData)
			{
				flattenedItems.add(wfItem);
			}
			else if (wfItem instanceof Translate)
			{
				flattenedItems.add(wfItem);
			}
			else if (wfItem instanceof SendData)
			{
				flattenedItems.add(wfItem);
			}
			else
			{
				if (forActionItemCheck)
				{
					if (wfItem instanceof CallPlugin)
					{
						flattenedItems.add(wfItem);
					}
					else if (wfItem instanceof TradingPartnerItem)
					{
						flattenedItems.add(wfItem);
					}
					else if (wfItem instanceof ActionItem)
					{
						flattenedItems.add(wfItem);
					}
				}
			}
			
			if (wfItem.getItemList().size()>0)
			{
				flattenWorkflow(wfItem.getItemList(), flattenedItems, forActionItemCheck);
			}
		}//end for i
	}//end method
	
	
	
	
	/**
	 * Builds tree nodes below parentItem for the children of wfItem, the reverse of
	 * reconstructWorkflowTemplateMaintenanceRecurse. Each child gets its name (empty when null),
	 * data and icon, and is greyed when disabled; error handlers use their own disable flag
	 * instead. Item lists and loops with content are filled recursively. Else wrappers found in a
	 * child list are skipped because each else branch is rebuilt from its ItemList's else list
	 * below.
	 */
	public static void processWorkflowItemsNested(WorkflowItem wfItem,  TreeItem parentItem)
	{
		for (int i=0;i<wfItem.getItemList().size();i++)
		{
			WorkflowItem childWfItem = (WorkflowItem) wfItem.getItemList().get(i);
			if (!(childWfItem instanceof ElseWfItemWrapper))
			{
				TreeItem thisNode =  new TreeItem(parentItem, SWT.NONE);
				thisNode.setText(childWfItem.getName()!=null? childWfItem.getName() : "");
				thisNode.setData(childWfItem);
				thisNode.setImage(setIcon(childWfItem));
				
				if (childWfItem.getType().equalsIgnoreCase("ERROR_HANDLER"))
				{
					if ( ((ErrorHandler)childWfItem).isDisableErrorHandler())
						thisNode.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY) );
				}
				else
				{
					if (!childWfItem.isEnabled())
						thisNode.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY) );
				}
				
				if ((childWfItem instanceof ItemList))
				{
					// An ItemList is visited even when only its else list has entries, so the else
					// node is still created for it.
					if (childWfItem.getItemList().size()>0 || 
							((ItemList)childWfItem).getElseItemList().size()>0)
					{	
						processWorkflowItemsNested(childWfItem, thisNode);
					}
				}
				if ((childWfItem instanceof LoopItem))
				{
					if (childWfItem.getItemList().size()>0)
					{	
						processWorkflowItemsNested(childWfItem, thisNode);
					}
				}
			}//end if
		}//end for i
		
		
		// Runs when wfItem is an ItemList being filled under its own node. parentItem is that
		// node, so parentItem.getParentItem() is the ItemList's parent and the else node is
		// appended there; since the recursive call comes right after the ItemList node is created
		// and before its later siblings, the else node lands directly after the ItemList. A new
		// wrapper is made on each rebuild, named from the else name or the localized ELSE_LIST
		// text.
		if ((wfItem instanceof ItemList))
		{
			ItemList itemList = (ItemList) wfItem;
			if (itemList.getElseItemList().size()>0)
			{
				// The else list is shown as a sibling node of the item list
				ElseWfItemWrapper elseWrapper = new ElseWfItemWrapper();
				elseWrapper.setElseItem(itemList.getElseItem());
				elseWrapper.setName(itemList.getElseName()!=null? itemList.getElseName() : LocalizedText.getLocalizedString("ELSE_LIST"));
				
				TreeItem elseNode =  new TreeItem(parentItem.getParentItem(), SWT.NONE);
				elseNode.setText(elseWrapper.getName());
				elseNode.setData( elseWrapper);
				elseNode.setImage(setIcon(elseWrapper));
				
				// The else node takes its grey state from the ItemList, not from a flag of its
				// own.
				if (!itemList.isEnabled())
					elseNode.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY) );
				
				for (int j=0;j<itemList.getElseItemList().size();j++)
				{
					WorkflowItem childItem = (WorkflowItem) itemList.getElseItemList().get(j);
					
					TreeItem thisNode =  new TreeItem(elseNode, SWT.NONE);
					thisNode.setText(childItem.getName()!=null? childItem.getName() : "");
					thisNode.setData(childItem);
					thisNode.setImage(setIcon(childItem));
					
					if (!childItem.isEnabled())
						thisNode.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY) );
					
					// Else children are expanded the same way as ordinary children; a nested
					// ItemList inside an else branch gets its own else node, placed under this
					// else node.
					if ((childItem instanceof ItemList))
					{
						if (childItem.getItemList().size()>0 || 
								((ItemList)childItem).getElseItemList().size()>0)
						{	
							processWorkflowItemsNested(childItem, thisNode);
						}
					}
					if ((childItem instanceof LoopItem))
					{
						if (childItem.getItemList().size()>0)
						{	
							processWorkflowItemsNested(childItem, thisNode);
						}
					}
				}//end for j
			}//end if
		}//end if
	}//end method
	
	
	
	
	
	
	/**
	 * Chooses the icon by description: an item with non-empty comments, or a CommentItem with
	 * non-empty comment text, gets the image registered under its with-description path, and any
	 * other item its 24x16 image. Both are looked up in ImageManager.imageMap, so a path that is
	 * not registered yields null and the node shows no icon.
	 */
	private static Image setIcon(WorkflowItem item)
	{
		Image returnImage = null;
		
		if((item.getComments()!=null && !item.getComments().isEmpty())
				|| (item instanceof CommentItem 
						&& (((CommentItem)item).getComment()!=null && !((CommentItem)item).getComment().isEmpty())))
			returnImage = ImageManager.imageMap.get(item.getWithDescrImagePath16());
		else
			returnImage = ImageManager.imageMap.get(item.getImagePath24x16());
		
		
		return returnImage;
		
	}//end method
	
	
	
	
	/**
	 * Replaces the center pane with the workflow help page in a browser, inside a ViewForm whose
	 * top left corner holds a help icon and the localized caption.
	 */
	public static void showHelpScreen()
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash) currentSash;
		
		SashForm centerSash = workflowSash.getCenterSash();
		removeAllControls(centerSash);
		
		workflowSash.centerViewForm =  new ViewForm(centerSash, SWT.NONE);
		workflowSash.centerViewForm.marginHeight = 5;
		
		
		// Create and set the icon and caption in the "left" corner
		Composite leftComposite = new Composite(workflowSash.centerViewForm, SWT.NONE);
		leftComposite.setLayout(new FormLayout());
		Label lblIcon = new Label(leftComposite,  SWT.LEFT );
		lblIcon.setImage(ImageManager.imgHelpIcon16);
		
		Label lblCaption = new Label(leftComposite,  SWT.LEFT );
		lblCaption.setText(LocalizedText.getLocalizedString("LBL_HELP"));
		
		workflowSash.centerViewForm.setTopLeft(leftComposite);
		
		// The icon is pinned to the top left with a 2-pixel left offset, and the caption sits 2
		// pixels lower and 5 pixels to the right of the icon, using FormLayout attachments inside
		// the corner composite.
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,2);
		lblIcon.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0,2);
		data.left = new FormAttachment(lblIcon,5);
		lblCaption.setLayoutData(data);
	
		
		
		
		// The help path is resolved from the working directory: a client started in /app/bin opens
		// /app/bin/./../docs/ followed by the Session RESOURCE_PATH value and
		// /Workbench/screens/workflow/index.html.
		File file = new File (".");
		String url = file.getAbsolutePath() + "/../docs/" +  Session.getAttribute("RESOURCE_PATH") +  "/Workbench/screens/workflow/index.html";
		Browser browser = Session.createHelpScreen(workflowSash.centerViewForm, url);
		
		
		workflowSash.centerViewForm.setContent(browser);
		
		centerSash.layout(true);
		// Unlike showDocumentScreen, the help page also gets the shared styles applied to the
		// center sash.
		Utils.changeStyles(centerSash);
		
		
	}//end method
	
	
	/**
	 * Replaces the center pane with a browser showing a document file from the selected group's
	 * folder, headed by a page icon and a caption naming the document type.
	 */
	public static void showDocumentScreen(String docName)
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash) currentSash;
		
		SashForm centerSash = workflowSash.getCenterSash();
		removeAllControls(centerSash);
		
		workflowSash.centerViewForm =  new ViewForm(centerSash, SWT.NONE);
		workflowSash.centerViewForm.marginHeight = 5;
		
		
		// Create and set the icon and caption in the "left" corner
		Composite leftComposite = new Composite(workflowSash.centerViewForm, SWT.NONE);
		leftComposite.setLayout(new FormLayout());
		Label lblIcon = new Label(leftComposite,  SWT.LEFT );
		lblIcon.setImage(ImageManager.imgPage16);
		
		Label lblCaption = new Label(leftComposite,  SWT.LEFT );
		// The type shown is the text after the last dot: report.html gives html, and a name
		// without a dot is shown whole because lastIndexOf returns -1 and the substring starts at
		// 0.
		lblCaption.setText(LocalizedText.getLocalizedString("LBL_DOCUMENT_TYPE") +": " + docName.substring(docName.lastIndexOf(".")+1));
		
		workflowSash.centerViewForm.setTopLeft(leftComposite);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,2);
		lblIcon.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0,2);
		data.left = new FormAttachment(lblIcon,5);
		lblCaption.setLayoutData(data);
	
		
		
		
		// The file path is account root, account name, group name and document name joined with
		// slashes and normalised by FileUtil.makePathConsistant; selectedWorkflowGroup must
		// already be set, which selectDocument does before calling this.
		String acctGroupFolder = Session.getAttribute("ACCOUNT_NAME") + "/" + selectedWorkflowGroup.getName();
		String url = BridgeGateController.getInstance().getAccountRootDir() + "/" +acctGroupFolder+  "/" + docName;
		url = FileUtil.makePathConsistant(url);
		Browser browser = Session.createHelpScreen(workflowSash.centerViewForm, url);
		
		
		workflowSash.centerViewForm.setContent(browser);
		
		centerSash.layout(true);
		
		
	}//end method
	
	
	
	
	
	/**
	 * Disposes every live child of the sash and lays it out again, leaving it empty for a new
	 * screen. Children already disposed are skipped, and any exception is printed rather than
	 * thrown, so a failed disposal does not stop the caller from building the replacement.
	 */
	public static void removeAllControls(SashForm sash)
	{
		try
		{
			Control[] children = sash.getChildren();
			for (int i=0;i<children.length;i++)
			{
				Control control = children[i];
				if (control!=null && !control.isDisposed())
				{
					control.dispose();
				}//end if
			}//end for i
			sash.layout(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}//end method
	
	
	
	
	
	
	
	/**
	 * Inserts a tree item into the workflow tree without skipping the reload.
	 */
	public static void insertTreeItemFromAction(Tree tree, TreeItemHolder sourceNode, TreeItem targetNode, 
			TreeItem draggedItem) throws Exception 
	{
		insertTreeItemFromAction(tree, sourceNode, targetNode, draggedItem, false);
	}
        
        
        /**
         * Inserts a copy of sourceNode's subtree relative to targetNode and, when draggedItem is
         * given, disposes the dragged node, which turns the copy into a move. A Workflow target
         * gets the new node as first child. An ItemList or LoopItem target asks inside or after,
         * an after-insert skipping a following else wrapper; an else wrapper source goes into the
         * target's parent without asking. An else wrapper target also asks. Any other target gets
         * the node right after it. Cancel throws an Exception.
         */
        public static void insertTreeItemFromAction(Tree tree, TreeItemHolder sourceNode, TreeItem targetNode, TreeItem draggedItem, boolean skipReload) throws Exception{
                // rules here... either drop "inside" the other workflow item (similar to folder behavior)
                // or "immediately after" the opposite item...
                // if there is an ElseWfItemWrapper object after the targetNode, the item is dropped after it
                Object data = sourceNode.getData();
                TreeItem newItem = null;
                TreeItem targetParentNode = targetNode.getParentItem();
                TreeItem nextSibling = null;
                // The sibling after the dragged node is read before anything changes, so an else
                // wrapper that belongs to a dragged ItemList can be moved along with it further
                // down.
                if(draggedItem != null)
                       nextSibling = getNextSibling(draggedItem, draggedItem.getParentItem());

                boolean promptYES = false;
                boolean moveAfterElse = false;
                if(targetNode.getData() instanceof Workflow){
                        // A workflow root target receives the item as its first child.
                        newItem = new TreeItem(targetNode, SWT.NONE, 0);                                        
                        newItem.setText(((WorkflowItem)data).getName() != null ? ((WorkflowItem)data).getName() : "");
                        newItem.setImage(setIcon((WorkflowItem)data));
                        newItem.setData(data);
                        if(sourceNode.getItemCount() > 0){
                                recurseChildren(sourceNode, newItem);
                        }
                }else if(targetNode.getData() instanceof ItemList || targetNode.getData() instanceof LoopItem){
                        if(sourceNode.getData() instanceof ElseWfItemWrapper){
                                if(draggedItem != null){
                                        newItem = new TreeItem(targetNode.getParentItem(), SWT.NONE);
                                }else{
                                        // A pasted else wrapper goes directly after the target; a
                                        // dragged one is appended at the end of the target's
                                        // parent.
                                        newItem = new TreeItem(targetNode.getParentItem(), SWT.NONE, getNextIndex(targetNode, targetNode.getParentItem()));
                                }
                                newItem.setText(((WorkflowItem)data).getName() != null ? ((WorkflowItem)data).getName() : "");
                                newItem.setImage(setIcon((WorkflowItem)data));
                                newItem.setData(data);
                                if(sourceNode.getItemCount() > 0){
                                        recurseChildren(sourceNode, newItem);
                                }
                                
                        }else{
                                // Yes inserts inside, No inserts after, and any other answer
                                // throws, which ends the insert before any node is created or the
                                // dragged node is disposed.
                                int promptDecision = promptInsideOrAfter();
                                if(promptDecision == SWT.YES){
                                        promptYES = true;
                                        promptDecision = SWT.NO;
                                        newItem = new TreeItem(targetNode, SWT.NONE, 0);                                        
                                        newItem.setText(((WorkflowItem)data).getName() != null ? ((WorkflowItem)data).getName() : "");
                                        newItem.setImage(setIcon((WorkflowItem)data));
                                        newItem.setData(data);
                                        if(sourceNode.getItemCount() > 0){
                                                recurseChildren(sourceNode, newItem);
                                        }
                                }else if(promptDecision == SWT.NO){
                                        promptYES = false;
                                        TreeItem nextItem = getNextSibling(targetNode, targetParentNode);
                                        // When the target ItemList is followed by its else
                                        // wrapper, an after-insert goes past the wrapper so the
                                        // pair is not split; moveAfterElse records this for the
                                        // index arithmetic below.
                                        if(nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper){
                                                moveAfterElse = true;
                                                newItem = new TreeItem(targetParentNode, SWT.NONE, getNextIndex(nextItem, targetParentNode));
                                        }else{
                                                newItem = new TreeItem(targetParentNode, SWT.NONE, getNextIndex(targetNode, targetParentNode));
                                        }
                                        newItem.setText(((WorkflowItem)data).getName() != null ? ((WorkflowItem)data).getName() : "");
                                        newItem.setImage(setIcon((WorkflowItem)data));
                                        newItem.setData(data);
                                        if(sourceNode.getItemCount() > 0){
                                                recurseChildren(sourceNode, newItem);
                                        }
                                }else{
                                        throw new Exception();
                                }
                        }
                }else if(targetNode.getData() instanceof ElseWfItemWrapper){
                        int promptDecision = promptInsideOrAfter();
                        if(promptDecision == SWT.YES){
                                promptYES = true;
                                promptDecision = SWT.NO;
                                newItem = new TreeItem(targetNode, SWT.NONE, 0);                                        
                                newItem.setText(((WorkflowItem)data).getName() != null ? ((WorkflowItem)data).getName() : "");
                                newItem.setImage(setIcon((WorkflowItem)data));
                                newItem.setData(data);
                                if(sourceNode.getItemCount() > 0){
                                        recurseChildren(sourceNode, newItem);
                                }
                        }else if(promptDecision == SWT.NO){
                                promptYES = false;
                                newItem = new TreeItem(targetParentNode, SWT.NONE, getNextIndex(targetNode, targetParentNode));
                                newItem.setText(((WorkflowItem)data).getName() != null ? ((WorkflowItem)data).getName() : "");
                                newItem.setImage(setIcon((WorkflowItem)data));
                                newItem.setData(data);
                                if(sourceNode.getItemCount() > 0){
                                        recurseChildren(sourceNode, newItem);
                                }
                        }else{
                                throw new Exception();
                        }
                }else{
                        // Any other target takes the new node directly after it under the same
                        // parent.
                        newItem = new TreeItem(targetParentNode, SWT.NONE, getNextIndex(targetNode, targetParentNode));
                        newItem.setText(((WorkflowItem)data).getName() != null ? ((WorkflowItem)data).getName() : "");
                        newItem.setImage(setIcon((WorkflowItem)data));
                        newItem.setData(data);
                        if(sourceNode.getItemCount() > 0){
                                recurseChildren(sourceNode, newItem);
                        }
                }

                // if source item was ItemList or LoopItem and had an ElseWfItemWrapper sibling, drop it here
                if((data instanceof ItemList || data instanceof LoopItem) && nextSibling != null && nextSibling.getData() instanceof ElseWfItemWrapper){
                        if(!(targetParentNode == null) && !promptYES){
                                if(moveAfterElse){
                                        newItem = new TreeItem(targetParentNode, SWT.NONE, getNextIndex(targetNode, targetParentNode) + 2);
                                }else{
                                        newItem = new TreeItem(targetParentNode, SWT.NONE, getNextIndex(targetNode, targetParentNode) + 1);
                                }
                        }else{
                                newItem = new TreeItem(targetNode, SWT.NONE, 1);
                        }
                        newItem.setText(((WorkflowItem)nextSibling.getData()).getName() != null ? ((WorkflowItem)nextSibling.getData()).getName() : "");
                        newItem.setImage(setIcon((WorkflowItem)nextSibling.getData()));
                        newItem.setData(nextSibling.getData());
                        TreeItemHolder nextSourceNode = new TreeItemHolder(nextSibling, true);
                        if(nextSourceNode.getItemCount() > 0){
                                recurseChildren(nextSourceNode, newItem);
                        }
                        // Disposing the old wrapper also disposes its children, which
                        // recurseChildren has already recreated under the new node.
                        nextSibling.dispose(); // dispose here... no need to delete separately
                }   
                // Stored visual links and locations are cleared on the moved item, the target and
                // the node before the dragged one; then the dragged node is disposed, the model is
                // rebuilt from the tree, and the new node is selected and its editor shown.
                cleanupVisualLinksLocs(data, draggedItem, targetNode);
                if(draggedItem != null){
                        draggedItem.dispose();
                }
                tree.showItem(newItem);
                reconstructWorkflowTemplateMaintenance();
                tree.setSelection(new TreeItem[]{newItem});         
                // skipReload true keeps the current visual screen, so only its selection highlight
                // changes.
                setWorkflowItemTreeSelection(false, !skipReload);
        }
        
        /**
         * Clears stored visual link and location strings on the items whose neighbours change. The
         * moved item loses its link and location, and ItemList, LoopItem and else wrapper items
         * also lose the second link, else links and else location. The target loses its links but
         * keeps its location. The node before the dragged one loses its links. Each part has its
         * own try block, so a failure in one, such as a cast of null data, is logged at debug
         * level and the others still run.
         */
        private static void cleanupVisualLinksLocs(Object data, TreeItem draggedItem, TreeItem targetNode){
                // clean up visual links/locations...
           try{
                ((WorkflowItem)data).setVisualLink(null);
                ((WorkflowItem)data).setVisualLocation(null);
                if(data instanceof ItemList || data instanceof ElseWfItemWrapper || data instanceof LoopItem){
                        ((WorkflowItem)data).setVisualLink2(null);
                        ((WorkflowItem)data).setElseVisualLink(null);
                        ((WorkflowItem)data).setElseVisualLink2(null);
                        ((WorkflowItem)data).setElseVisualLocation(null);
                }                                
           }catch(Exception ex){
                   if(Log.isDebug(WorkflowController.class)) Log.debug(WorkflowController.class, " insertTreeItemFromAction() error cleaning up source visual links/locations:", ex);
           }
            
           // clean up target visual links...
           try{
                   Object targetData = targetNode.getData();
                   ((WorkflowItem)targetData).setVisualLink(null);
                   if(targetData instanceof ItemList || targetData instanceof ElseWfItemWrapper || targetData instanceof LoopItem){
                           ((WorkflowItem)targetData).setVisualLink2(null);
                           ((WorkflowItem)targetData).setElseVisualLink(null);
                           ((WorkflowItem)targetData).setElseVisualLink2(null);
                   }                       
           }catch(Exception ex){
                   if(Log.isDebug(WorkflowController.class)) Log.debug(WorkflowController.class, " insertTreeItemFromAction() error cleaning up target visual links/locations:", ex);
           }
           
           try{
                    // The create methods pass the newly created node as draggedItem, so its
                    // previous sibling, the item the new one now follows, is the one cleared here.
                    if(draggedItem != null){
                            // clean up visual links on previous sibling of dragged item...
                            TreeItem sourcePreviousSibling = getPreviousSibling(draggedItem, draggedItem.getParentItem());
                            if(sourcePreviousSibling != null){
                                    Object sourcePerviousSiblingData = sourcePreviousSibling.getData();
                                    ((WorkflowItem)sourcePerviousSiblingData).setVisualLink(null);
                                    if(sourcePerviousSiblingData instanceof ItemList || sourcePerviousSiblingData instanceof ElseWfItemWrapper || sourcePerviousSiblingData instanceof LoopItem){
                                            ((WorkflowItem)sourcePerviousSiblingData).setVisualLink2(null);
                                            ((WorkflowItem)sourcePerviousSiblingData).setElseVisualLink(null);
                                            ((WorkflowItem)sourcePerviousSiblingData).setElseVisualLink2(null);
                                    }                            
                            }                                        
                    }
           }catch(Exception ex){
                   if(Log.isDebug(WorkflowController.class)) Log.debug(WorkflowController.class, " insertTreeItemFromAction() error cleaning up visual sourcePerviousSibling links/locations:", ex);
           }
         }
        
        /**
         * Asks whether to place the item inside the selected container or directly after it and
         * returns the box result: SWT.YES for inside, SWT.NO for after, or another value when the
         * dialog is cancelled or closed.
         */
        public static int promptInsideOrAfter(){
                 int promptDecision = SWT.CANCEL;
                 if(promptDecision != SWT.YES || promptDecision != SWT.NO){
                         // prompt if we are to put here or at same level directly after
                         MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
             box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_WF_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
             box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
             promptDecision = box.open();
                 }
                return promptDecision;
        }
        /**
         * Recreates a holder subtree under newParent, one TreeItem per holder child with that
         * child's name (empty when null), icon and data. The new nodes carry the same data objects
         * as the holders, so model objects are reused rather than copied here.
         */
        private static void recurseChildren(TreeItemHolder oldParent, TreeItem newParent){
            for(int i = 0; i < oldParent.getItemCount(); i++){
                    TreeItemHolder oldChild = oldParent.getChildAt(i);
                    Object data = oldChild.getData();
                    TreeItem newChild = new TreeItem(newParent, SWT.NONE);
                    newChild.setText(((WorkflowItem)data).getName() != null ? ((WorkflowItem)data).getName() : "");
                    newChild.setImage(setIcon((WorkflowItem)data));
                    newChild.setData(data);                                                                 
                    if(oldChild.getItemCount() > 0){
                            recurseChildren(oldChild, newChild);
                    }
            }
        }
                
        /**
         * Stores a visual location on the item with the given id. An id ending in .1 addresses the
         * else branch: 12.1 is cut at its first .1 to 12, and the location goes into the else
         * location field instead of the main one. Returns false when no item has the id.
         */
        public static boolean updateWorkflowItemLocById(String wfid, String loc){
                boolean isElseItem = false;
                String itemLinkid = wfid;
                if(wfid.endsWith(".1")){
                        isElseItem = true;
                        itemLinkid = wfid.substring(0, wfid.indexOf(".1"));
                }
                TreeItem item = getWorkflowItemById(itemLinkid);
                if(item != null){
                        WorkflowItem workflowItem = (WorkflowItem) item.getData();
                        if(isElseItem){
                                workflowItem.setElseVisualLocation(loc);
                        }else{
                                workflowItem.setVisualLocation(loc);
                        }
                        return true;
                }
                return false;
        }
        
        
        /**
         * Loads the selected workflow's comments into the description text box, using an empty
         * string for null comments. Returns false and changes nothing when there is no current
         * sash or no workflow is selected.
         */
        public static boolean refreshWorkflowDescription(){
                // make sure we have a selected workflow...
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                WorkflowSash workflowSash = (WorkflowSash)currentSash;
                if(workflowSash != null && selectedWorkflow != null){
                        // load selected workflow description
                        workflowSash.workflowDescScreen.txtComments.setText(selectedWorkflow.getComments() != null ? selectedWorkflow.getComments() : "");
                        return true;
                }else{
                        return false;
                }
        }
        
        /**
         * Selects the node with the given id and records it as the selected node without
         * rebuilding the editor. Returns true only when a node was found and it differs from the
         * node selected before, so the caller can decide whether a refresh is needed; returns
         * false when nothing matches.
         */
        public static boolean selectWorkflowItemById(String wfid){
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                WorkflowSash workflowSash = (WorkflowSash)currentSash;
                TreeItem item = WorkflowController.getWorkflowItemById(wfid);
                if(item != null){
                        boolean alreadySelected = selectedWorkflowItemTreeItem == item;
                        workflowSash.workflowItemTree.setSelection(new TreeItem[]{item});
                        selectedWorkflowItemTreeItem = item;
                        return !alreadySelected;
                }else{
                        return false;
                }
        }
        
        /**
         * Finds the node for an id as used by the visual screen. A trailing .0 is removed first,
         * so 7.0 means item 7. Any remaining dot after the first character marks the else branch:
         * 7.1 becomes 7 with selectElse true, which Utils.getTreeItemFromWFID uses to pick the
         * else node. Returns null when the tree is empty.
         */
        public static TreeItem getWorkflowItemById(String wfid){
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                WorkflowSash workflowSash = (WorkflowSash)currentSash;
                TreeItem[] items = workflowSash.workflowItemTree.getItems();
                if(wfid.endsWith(".0")){
                        wfid = wfid.substring(0, wfid.length() - 2);
                }
                boolean selectElse = wfid.indexOf(".") > 0;
                if(selectElse){
                        wfid = wfid.substring(0, wfid.indexOf("."));
                }
                TreeItem item = null;
                        if(items.length != 0){
                                item = Utils.getTreeItemFromWFID(items, wfid, selectElse);
                        }
                return item;
        }
        
        /**
         * Looks up the else node of the ItemList with this id and returns it only if its data
         * really is an ElseWfItemWrapper; otherwise, or for an empty tree, returns null.
         */
        public static TreeItem getElseWorkflowItemByItemListId(String wfid){
                        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                        WorkflowSash workflowSash = (WorkflowSash)currentSash;
                        TreeItem[] items = workflowSash.workflowItemTree.getItems();
                        TreeItem item = null;
                        if(items.length != 0){
                                item = Utils.getTreeItemFromWFID(items, wfid, true);
                                if(item != null && !(item.getData() instanceof ElseWfItemWrapper)){
                                        item = null;
                                }
                        }
                        return item;
        }
        
        
        /**
         * Returns the index just after child among parent's children: with children [A, B, C] and
         * child B the result is 2. When parent is null or child is not one of its children the
         * result is 0, so an insert using it goes to the first position.
         */
        private static int getNextIndex(TreeItem child, TreeItem parent) {                      
                if(parent != null){
                        TreeItem[] children = parent.getItems();                
                        for(int i = 0; i < children.length; i++){
                                if(child == children[i]){
                                        return ++i;
                                }
                        }
                }
                return 0;
        }
        
        /**
         * Returns the node just before child under parent, compared by identity, or null when
         * child is first, is not found, or either argument is null.
         */
        public static TreeItem getPreviousSibling(TreeItem child, TreeItem parent) {            
                if(parent != null && child != null){
                        TreeItem[] children = parent.getItems();                
                        for(int i = 0; i < children.length; i++){                      
                                if(child == children[i]){
                                        if(i == 0){
                                                return null;
                                        }else{
                                                return children[i-1];
                                        }
                                }
                        }
                }
                return null;
        }
        
        /**
         * Returns the node just after child under parent, compared by identity, or null when child
         * is last, is not found, or either argument is null.
         */
        public static TreeItem getNextSibling(TreeItem child, TreeItem parent) {                
                if(parent != null && child != null){
                        TreeItem[] children = parent.getItems();                                        
                        for(int i = 0; i < children.length; i++){                      
                                if(child == children[i]){
                                        if(i+1 < children.length){
                                                return children[i+1];
                                        }else{
                                                return null;
                                        }
                                }
                        }
                }
                return null;
        }
       
                        
        /**
         * Counts descendants of item whose data class is exactly clazz; subclasses do not count
         * and item itself is not counted. Every descendant must carry data, because
         * getData().getClass() is called on each one.
         */
        public static int getTotalNumberOfWfItems(TreeItem item, Class clazz) {
                int count = 0;
                TreeItem[] children = item.getItems();
                for(int i = 0; i < children.length; i++){
                      TreeItem child = children[i];
                      if(child.getData().getClass() == clazz){
                              count++;
                      }
                      if(child.getItemCount() > 0){                             
                              count = count + getTotalNumberOfWfItems(child, clazz);
                      }
              }
                return count;            
        }
      
        
        public static void createNewGetData(){
                createNewGetData(false);
        }
        
        /**
         * Creates a GetData with a new id, the selected workflow's archive setting, UTF-8 encoding
         * and a unique name, inserts it relative to the stored selected node, rebuilds the model,
         * selects the new node and asks the new GetDataScreen to set up its service. Cancelling
         * the placement prompt returns before anything is inserted.
         */
        public static void createNewGetData(boolean skipReload){
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                WorkflowSash sash = (WorkflowSash)currentSash;
                Tree workflowItemTree = sash.workflowItemTree;
                GetData getData = new GetData();
                getData.setId(WorkflowController.discoverNextWorkflowId());
                if(WorkflowController.selectedWorkflow != null)
                        getData.setArchiveTransactionData(WorkflowController.selectedWorkflow.archiveTransactionData());
                getData.setEncoding("UTF-8");
                // Naming: with no GetData yet the plain localized name B is used; otherwise the
                // count n gives B (n), raised until no item has that name. If items B and B (2)
                // exist, n is 2, B (2) is taken, and B (3) is used.
                int totalGetDatas = WorkflowController.getTotalNumberOfWfItems(workflowItemTree.getItems()[0], GetData.class);
                if(totalGetDatas == 0){
                        getData.setName(LocalizedText.getLocalizedString("GET_DATA"));
                }else{
                        getData.setName(LocalizedText.getLocalizedString("GET_DATA") + " (" + totalGetDatas + ")");
                        // validate name uniqueness
                        while(WorkflowController.doesWfItemExistByName(getData.getName())){
                                totalGetDatas++;
                                getData.setName(LocalizedText.getLocalizedString("GET_DATA") + " (" + totalGetDatas + ")");
                        }
                }
                       
                // With no stored selection the top node becomes the target, so the first item of
                // an empty workflow goes in as the first child of the root.
                if(WorkflowController.selectedWorkflowItemTreeItem == null){
                  // default to root of tree
                        workflowItemTree.setSelection(new TreeItem[]{workflowItemTree.getTopItem()});
                  WorkflowController.selectedWorkflowItemTreeItem = workflowItemTree.getTopItem();
                }                

                TreeItem parentItem = WorkflowController.selectedWorkflowItemTreeItem.getParentItem();
                TreeItem newItem = null;
                        // Placement: the root takes the item as first child; an ItemList or
                        // LoopItem asks inside or after; an else wrapper asks inside or after; any
                        // other item gets the new one directly after it.
                        if(parentItem == null){
                                newItem = new TreeItem(WorkflowController.selectedWorkflowItemTreeItem, SWT.NONE, 0);
                        }else if(WorkflowController.selectedWorkflowItemTreeItem.getData() instanceof ItemList || WorkflowController.selectedWorkflowItemTreeItem.getData() instanceof LoopItem){
                                // prompt if we are to put here or at same level directly after
                                MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
                box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
                box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                int result = box.open();
                if(result == SWT.YES){
                        newItem = new TreeItem(WorkflowController.selectedWorkflowItemTreeItem, SWT.NONE, 0);
                }else{
                        if(result == SWT.NO){
                                // check for following ElseWfItemWrapper workflow item..
                                TreeItem nextItem = getNextSibling(WorkflowController.selectedWorkflowItemTreeItem, WorkflowController.selectedWorkflowItemTreeItem.getParentItem());
                                // An after-insert next to an ItemList skips past its else wrapper,
                                // keeping the ItemList and its else branch adjacent.
                                if(nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper){
                                        // if present, add after wrapper...
                                        newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(nextItem, parentItem));
                                }else{                                        
                                        newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(WorkflowController.selectedWorkflowItemTreeItem, parentItem));
                                }
                        }else{
                                return;
                        }
                }
                        }else if(WorkflowController.selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper){
                                // prompt if we are to put here or at same level directly after
                                MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_GET_DATA_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
                    box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                    int result = box.open();
                    if(result == SWT.YES){
                            newItem = new TreeItem(WorkflowController.selectedWorkflowItemTreeItem, SWT.NONE, 0);
                    }else{
                            if(result == SWT.NO){
                                    newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(WorkflowController.selectedWorkflowItemTreeItem, parentItem));
                            }else{
                                    return;
                            }
                }                
                        }else{
                                newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(WorkflowController.selectedWorkflowItemTreeItem, parentItem));
                        }
                newItem.setText(getData.getName() != null ? getData.getName() : "");
                newItem.setData(getData);        
                newItem.setImage(setIcon(getData));
                // The new node is passed as the dragged node, so the visual links of the item it
                // now follows are cleared as well.
                cleanupVisualLinksLocs(newItem.getData(), newItem, WorkflowController.selectedWorkflowItemTreeItem);
                workflowItemTree.showItem(newItem);
                WorkflowController.reconstructWorkflowTemplateMaintenance();
                workflowItemTree.setSelection(new TreeItem[]{newItem});                
                // Building the editor for the new node has to come before the next line, which
                // casts the current screen to GetDataScreen to set up its service.
                WorkflowController.setWorkflowItemTreeSelection(false, !skipReload);                
                ((GetDataScreen)WorkflowController.currentWfScreenBase).initNewGetDataService();
                WorkflowController.resetWorkflowProcessing();
        }
  

        public static void createNewVariable(){
                createNewVariable(false);
        }

    /**
     * Creates a VariableItem with a new id and unique name, placed relative to the tree selection,
     * or the first top-level node when nothing is selected, and then adds a first Variable row to
     * the new VariableScreen.
     */
    public static void createNewVariable(boolean skipReload) {
        ClientSashForm currentSash1 = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash workflowSash = (WorkflowSash) currentSash1;
        Tree workflowItemTree = workflowSash.workflowItemTree;
        TreeItem items[] = workflowItemTree.getSelection();
        if (items == null || items.length == 0)
            items = workflowItemTree.getItems();
        // selectedItem comes from the tree selection, while the else-wrapper branch below reads
        // the stored selectedWorkflowItemTreeItem, so that branch depends on the field matching
        // the tree selection.
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        VariableItem var = new VariableItem();
        var.setId(discoverNextWorkflowId());
        // Counting matches the exact VariableItem class, since getTotalNumberOfWfItems compares
        // classes directly.
        int totalVariableItems = WorkflowController.getTotalNumberOfWfItems(workflowItemTree.getItems()[0], VariableItem.class);
        if (totalVariableItems == 0)
            var.setName(LocalizedText.getLocalizedString("VARIABLE"));
        else {
            var.setName(LocalizedText.getLocalizedString("VARIABLE") + " (" + totalVariableItems + ")");
            while (doesWfItemExistByName(var.getName())) {
                totalVariableItems++;
                var.setName(LocalizedText.getLocalizedString("VARIABLE") + " (" + totalVariableItems + ")");
            }
        }
        TreeItem newItem;
        if (parentItem == null)
            newItem = new TreeItem(selectedItem, SWT.NONE, 0);
        else if ((selectedItem.getData() instanceof ItemList) || (selectedItem.getData() instanceof LoopItem)) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            else if (result == SWT.NO) {
                TreeItem nextItem = WorkflowController.getNextSibling(selectedItem, selectedItem.getParentItem());
                // Skipping a following else wrapper keeps the new item from landing between an
                // ItemList and its else branch.
                if (nextItem == null || (!(nextItem.getData() instanceof ElseWfItemWrapper)))
                    newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(selectedItem, parentItem));
                else
                    newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(nextItem, parentItem));

            } else
                return;
        } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_VARIABLE_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            else if (result == SWT.NO)
                newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(selectedItem, parentItem));
            else
                return;
        } else
            newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(selectedItem, parentItem));
        newItem.setText(var.getName() != null ? var.getName() : "");
        newItem.setData(var);
        newItem.setImage(WorkflowController.setIcon(var));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        // Here the node is selected before the model is rebuilt;
        // reconstructWorkflowTemplateMaintenance reads only the tree's nodes, so this order and
        // the reverse one used elsewhere give the same model.
        reconstructWorkflowTemplateMaintenance();
        setWorkflowItemTreeSelection(false, !skipReload);
        // Adds an empty Variable row with the SET action to the VariableScreen that
        // setWorkflowItemTreeSelection has just created for the new item.
        WorkflowController.createNewVariableAction(false);
    }

    public static void createNewSendData() {
        createNewSendData(false);
    }

    /**
     * Creates a SendData with a new id, archive setting, UTF-8 encoding, matching item and
     * outbound names, and a new OutboundTemplate whose id is one past a second generated id.
     * Unlike most create methods it places the item relative to the stored
     * selectedWorkflowItemTreeItem rather than the tree selection.
     */
    public static void createNewSendData(boolean skipReload) {

        ClientSashForm currentSash1 = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash workflowSash = (WorkflowSash) currentSash1;
        Tree workflowItemTree = workflowSash.workflowItemTree;
        SendData sendData = new SendData();
        sendData.setId(discoverNextWorkflowId());
        if (WorkflowController.selectedWorkflow != null) {
            sendData.setArchiveTransactionData(WorkflowController.selectedWorkflow.archiveTransactionData());
        }
        sendData.setEncoding("UTF-8"); // default its UTF-8
        int totalSendDatas = WorkflowController.getTotalNumberOfWfItems(workflowItemTree.getItems()[0], SendData.class);
        if (totalSendDatas == 0) {
            sendData.setName(LocalizedText.getLocalizedString("SEND_DATA"));
            sendData.setOutboundName(LocalizedText.getLocalizedString("SEND_DATA"));
        } else {
            sendData.setName(LocalizedText.getLocalizedString("SEND_DATA") + " (" + totalSendDatas + ")");
            sendData.setOutboundName(LocalizedText.getLocalizedString("SEND_DATA") + " (" + totalSendDatas + ")");
            while (doesWfItemExistByName(sendData.getName())) {
                totalSendDatas++;
                sendData.setName(LocalizedText.getLocalizedString("SEND_DATA") + " (" + totalSendDatas + ")");
                sendData.setOutboundName(LocalizedText.getLocalizedString("SEND_DATA") + " (" + totalSendDatas + ")");
            }
        }
        OutboundTemplate ot = new OutboundTemplate();
        // discoverNextWorkflowId advances lastNewWorkflowId, so this second call returns a higher
        // value than the SendData id. With a highest id of 10 and the counter at 0, the first call
        // returns 11; the second finds the counter 11 not below 10, raises it to 12 and returns
        // 13, and the template id becomes 14.
        ot.setOutboundId(String.valueOf(Integer.parseInt(discoverNextWorkflowId()) + 1)); // outbound id is one past the next workflow id
        sendData.setOutboundTemplate(ot);
        // The SendData's outbound id is read back from the template's ID attribute, so it equals
        // whatever the template stored there.
        sendData.setOutboundId(((String) ot.getAdapterAttributeMap().get("ID")));
        sendData.setEncoding("UTF-8");

        TreeItem parentItem = null;
        // parentItem stays null when the stored node is the root, which puts the new item first
        // under the root.
        if (selectedWorkflowItemTreeItem != null) {
            if (selectedWorkflowItemTreeItem.getParentItem() != null)
                parentItem = selectedWorkflowItemTreeItem.getParentItem();
        }
        TreeItem newItem;
        if (parentItem == null)
            newItem = new TreeItem(selectedWorkflowItemTreeItem, SWT.NONE, 0);
        else if ((selectedWorkflowItemTreeItem.getData() instanceof ItemList) || (selectedWorkflowItemTreeItem.getData() instanceof LoopItem)) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedWorkflowItemTreeItem, SWT.NONE, 0);
            else if (result == SWT.NO) {
                TreeItem nextItem = WorkflowController.getNextSibling(selectedWorkflowItemTreeItem, selectedWorkflowItemTreeItem.getParentItem());
                if (nextItem == null || (!(nextItem.getData() instanceof ElseWfItemWrapper)))
                    newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(selectedWorkflowItemTreeItem, parentItem));
                else
                    newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(nextItem, parentItem));
            } else
                return;
        } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_SEND_DATA_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedWorkflowItemTreeItem, SWT.NONE, 0);
            else if (result == SWT.NO)
                newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(selectedWorkflowItemTreeItem, parentItem));
            else
                return;
        } else
            newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(selectedWorkflowItemTreeItem, parentItem));

        newItem.setText(sendData.getName() != null ? sendData.getName() : "");
        newItem.setData(sendData);
        newItem.setImage(WorkflowController.setIcon(sendData));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        WorkflowController.reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    public static void createNewTranslate() {
        createNewTranslate(false);
    }

    /**
     * Creates a Translate with a new id and unique name and seeds it with one conditional template
     * and one outbound condition, both named with the localized UNNAMED text, so the new translate
     * opens with one inbound and one outbound condition to edit.
     */
    public static void createNewTranslate(boolean skipReload) {
        ClientSashForm currentSash1 = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash1;
        Tree workflowItemTree = sash.workflowItemTree;
        TreeItem items[] = workflowItemTree.getSelection();
        if (items == null || items.length == 0)
            items = workflowItemTree.getItems();
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        Translate translate = new Translate();
        translate.setId(discoverNextWorkflowId());
        int totalTranslates = WorkflowController.getTotalNumberOfWfItems(workflowItemTree.getItems()[0], Translate.class);
        if (totalTranslates == 0)
            translate.setName(LocalizedText.getLocalizedString("TRANSLATE_DATA"));
        else {
            translate.setName(LocalizedText.getLocalizedString("TRANSLATE_DATA") + " (" + totalTranslates + ")");
            while (doesWfItemExistByName(translate.getName())) {
                totalTranslates++;
                translate.setName(LocalizedText.getLocalizedString("TRANSLATE_DATA") + " (" + totalTranslates + ")");
            }
        }

        ConditionalTemplate ct = new ConditionalTemplate();
        ct.setName(LocalizedText.getLocalizedString("UNNAMED"));
        // The lists are created here when the new Translate or template does not already provide
        // one.
        ArrayList condTemps = translate.getCondTemplateList();
        if (condTemps == null) {
            condTemps = new ArrayList();
            translate.setCondTemplateList(condTemps);
        }
        condTemps.add(ct);
        // The outbound condition starts with an empty attribute map.
        OutboundCondition oc = new OutboundCondition(new HashMap());
        oc.setOutboundName(LocalizedText.getLocalizedString("UNNAMED"));
        ArrayList outboundConditions = ct.getOutboundConditions();
        if (outboundConditions == null) {
            outboundConditions = new ArrayList();
            ct.setOutboundConditions(outboundConditions);
        }
        outboundConditions.add(oc);
        TreeItem newItem;
        if (parentItem == null)
            newItem = new TreeItem(selectedItem, SWT.NONE, 0);
        else if ((selectedItem.getData() instanceof ItemList) || (selectedItem.getData() instanceof LoopItem)) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            else if (result == SWT.NO) {
                TreeItem nextItem = WorkflowController.getNextSibling(selectedItem, selectedItem.getParentItem());
                if (nextItem == null || (!(nextItem.getData() instanceof ElseWfItemWrapper)))
                    newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(selectedItem, parentItem));
                else
                    newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(nextItem, parentItem));
            } else
                return;
        } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_TRANSLATE_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            else if (result == SWT.NO)
                newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(selectedItem, parentItem));
            else
                return;
        } else
            newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(selectedItem, parentItem));
        newItem.setText(translate.getName() != null ? translate.getName() : "");
        newItem.setData(translate);
        newItem.setImage(WorkflowController.setIcon(translate));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        WorkflowController.reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    public static void createNewCallPlugin() {
        createNewCallPlugin(false);
    }

    /**
     * Creates a CallPlugin with a new id and a unique name built from the localized EXE_PLUGIN
     * text, placed by the same rules as the other create methods.
     */
    public static void createNewCallPlugin(boolean skipReload) {
        ClientSashForm currentSash1 = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash1;
        Tree workflowItemTree = sash.workflowItemTree;

        TreeItem items[] = workflowItemTree.getSelection();
        if (items == null || items.length == 0)
            items = workflowItemTree.getItems();
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        CallPlugin plugin = new CallPlugin();
        plugin.setId(discoverNextWorkflowId());
        int totalPlugins = WorkflowController.getTotalNumberOfWfItems(workflowItemTree.getItems()[0], CallPlugin.class);
        if (totalPlugins == 0)
            plugin.setName(LocalizedText.getLocalizedString("EXE_PLUGIN"));
        else {
            plugin.setName(LocalizedText.getLocalizedString("EXE_PLUGIN") + " (" + totalPlugins + ")");

            while (doesWfItemExistByName(plugin.getName())) {
                totalPlugins++;
                plugin.setName(LocalizedText.getLocalizedString("EXE_PLUGIN") + " (" + totalPlugins + ")");
            }
        }
        TreeItem newItem;
        if (parentItem == null)
            newItem = new TreeItem(selectedItem, SWT.NONE, 0);
        else if ((selectedItem.getData() instanceof ItemList) || (selectedItem.getData() instanceof LoopItem)) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            else if (result == SWT.NO) {
                TreeItem nextItem = WorkflowController.getNextSibling(selectedItem, selectedItem.getParentItem());
                if (nextItem == null || (!(nextItem.getData() instanceof ElseWfItemWrapper)))
                    newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(selectedItem, parentItem));
                else
                    newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(nextItem, parentItem));

            } else
                return;
        } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_PLUGIN_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES)
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            else if (result == SWT.NO)
                newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(selectedItem, parentItem));
            else
                return;
        } else
            newItem = new TreeItem(parentItem, SWT.NONE, WorkflowController.getNextIndex(selectedItem, parentItem));
        newItem.setText(plugin.getName() != null ? plugin.getName() : "");
        newItem.setData(plugin);
        newItem.setImage(WorkflowController.setIcon(plugin));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        WorkflowController.reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    public static void createNewTradingPartnerLookup() {
        createNewTradingPartnerLookup(false);
    }

    /**
     * Creates a TradingPartnerItem with a new id and unique name. SWT.NULL passed as the style is
     * the constant 0, the same value as the SWT.NONE used elsewhere.
     */
    public static void createNewTradingPartnerLookup(boolean skipReload) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash;
        org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;

        TreeItem[] items = workflowItemTree.getSelection();
        if (items == null || items.length == 0) {
            items = workflowItemTree.getItems();
        }
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        // CREATE NEW ITEM TEMPLATE
        TradingPartnerItem tradingPartnerItem = new TradingPartnerItem();
        tradingPartnerItem.setId(discoverNextWorkflowId());
        int totalTradingPartnerItems = getTotalNumberOfWfItems(workflowItemTree.getItems()[0], TradingPartnerItem.class);
        if (totalTradingPartnerItems == 0) {
            tradingPartnerItem.setName(LocalizedText.getLocalizedString("TRADING_PARTNER_LOOKUP"));
        } else {
            tradingPartnerItem.setName(LocalizedText.getLocalizedString("TRADING_PARTNER_LOOKUP") + " (" + totalTradingPartnerItems + ")");
            // DO THE SANITY CHECK -> incrementing number so the name remains UNIQUE
            while (doesWfItemExistByName(tradingPartnerItem.getName())) {
                totalTradingPartnerItems++;
                tradingPartnerItem.setName(LocalizedText.getLocalizedString("TRADING_PARTNER_LOOKUP") + " (" + totalTradingPartnerItems + ")");
            }
        }

        // deciding where to put it
        TreeItem newItem = null;
        if (parentItem == null) {
            // no parent: place it as the first child of the root item
            newItem = new TreeItem(selectedItem, SWT.NONE, 0);
        } else if (selectedItem.getData() instanceof ItemList || selectedItem.getData() instanceof LoopItem) {
            // let's ask user, create inside or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                TreeItem nextItem = getNextSibling(selectedItem, selectedItem.getParentItem());
                if (nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
                    // place after the else list
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(nextItem, parentItem));
                } else {
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
                }
            } else {
                return;
            }
        } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            // placing item to the else list - ask user if placing into or after else item
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_WF_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
            } else {
                return;
            }
        } else {
            newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
        }

        newItem.setText(tradingPartnerItem.getName() != null ? tradingPartnerItem.getName() : "");
        newItem.setData(tradingPartnerItem);
        newItem.setImage(setIcon(tradingPartnerItem));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    public static void createNewCallWorkflow() {
        createNewCallWorkflow(false);
    }

    /**
     * Creates a CallWorkflow with a new id and unique name. In the else-wrapper branch,
     * Utils.changeStyles is applied to the shell after the prompt and before the node's text and
     * data are set.
     */
    public static void createNewCallWorkflow(boolean skipReload) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash;
        org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;

        TreeItem[] items = workflowItemTree.getSelection();
        if (items == null || items.length == 0) {
            items = workflowItemTree.getItems();
        }
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        // CREATE NEW ITEM TEMPLATE
        CallWorkflow callWorkflow = new CallWorkflow();
        callWorkflow.setId(discoverNextWorkflowId());
        int totalCallWorkflows = getTotalNumberOfWfItems(workflowItemTree.getItems()[0], CallWorkflow.class);
        if (totalCallWorkflows == 0) {
            callWorkflow.setName(LocalizedText.getLocalizedString("CALL_WORKFLOW"));
        } else {
            callWorkflow.setName(LocalizedText.getLocalizedString("CALL_WORKFLOW") + " (" + totalCallWorkflows + ")");
            // DO THE SANITY CHECK -> incrementing number so the name remains UNIQUE
            while (doesWfItemExistByName(callWorkflow.getName())) {
                totalCallWorkflows++;
                callWorkflow.setName(LocalizedText.getLocalizedString("CALL_WORKFLOW") + " (" + totalCallWorkflows + ")");
            }
        }

        // deciding where to put it
        TreeItem newItem = null;
        if (parentItem == null) {
            // no parent: place it as the first child of the root item
            newItem = new TreeItem(selectedItem, SWT.NONE, 0);
        } else if (selectedItem.getData() instanceof ItemList || selectedItem.getData() instanceof LoopItem) {
            // let's ask user, create inside or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                TreeItem nextItem = getNextSibling(selectedItem, selectedItem.getParentItem());
                if (nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
                    // place after the else list
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(nextItem, parentItem));
                } else {
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
                }
            } else {
                return;
            }
        } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            // placing item to the else list - ask user if placing into or after else item
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_CALL_WORKFLOW_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
            } else {
                return;
            }
            Utils.changeStyles(shell);
        } else {
            newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
        }

        newItem.setText(callWorkflow.getName() != null ? callWorkflow.getName() : "");
        newItem.setData(callWorkflow);
        newItem.setImage(setIcon(callWorkflow));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    public static void createActionItem() {
        createActionItem(false);
    }

    /**
     * Creates an ActionItem with a new id and a unique name from the localized ACTION text; the
     * counter variable counts ActionItem nodes despite its name.
     */
    public static void createActionItem(boolean skipReload) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash;
        org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;

        TreeItem[] items = workflowItemTree.getSelection();
        if (items == null || items.length == 0) {
            items = workflowItemTree.getItems();
        }
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        // CREATE NEW ITEM TEMPLATE
        ActionItem newAction = new ActionItem();
        newAction.setId(discoverNextWorkflowId());
        int totalCallWorkflows = getTotalNumberOfWfItems(workflowItemTree.getItems()[0], ActionItem.class);
        if (totalCallWorkflows == 0) {
            newAction.setName(LocalizedText.getLocalizedString("ACTION"));
        } else {
            newAction.setName(LocalizedText.getLocalizedString("ACTION") + " (" + totalCallWorkflows + ")");
            // DO THE SANITY CHECK -> incrementing number so the name remains UNIQUE
            while (doesWfItemExistByName(newAction.getName())) {
                totalCallWorkflows++;
                newAction.setName(LocalizedText.getLocalizedString("ACTION") + " (" + totalCallWorkflows + ")");
            }
        }


        // deciding where to put it
        TreeItem newItem = null;
        if (parentItem == null) {
            // no parent: place it as the first child of the root item
            newItem = new TreeItem(selectedItem, SWT.NONE, 0);
        } else if (selectedItem.getData() instanceof ItemList || selectedItem.getData() instanceof LoopItem) {
            // let's ask user, create inside or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                TreeItem nextItem = getNextSibling(selectedItem, selectedItem.getParentItem());
                if (nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
                    // place after the else list
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(nextItem, parentItem));
                } else {
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
                }
            } else {
                return;
            }
        } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            // placing item to the else list - ask user if placing into or after else item
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_CALL_WORKFLOW_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
            } else {
                return;
            }
        } else {
            newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
        }

        newItem.setText(newAction.getName() != null ? newAction.getName() : "");
        newItem.setData(newAction);
        newItem.setImage(setIcon(newAction));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    public static void createNewItemListElseBlock() {
        createNewItemListElseBlock(false);
    }

    /**
     * Adds an else branch to an ItemList: the selected node if it is one, or else its parent if
     * that is one. The ItemList gets a new empty else list and the localized ELSE_LIST name, and a
     * wrapper node pointing back to it goes directly after the ItemList node. The model is not
     * rebuilt here, so the next reconstructWorkflowTemplateMaintenance fills the else list from
     * the wrapper's children. When neither node is an ItemList only the editor refresh runs.
     */
    public static void createNewItemListElseBlock(boolean skipReload) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash;
        org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;

        TreeItem[] items = workflowItemTree.getSelection();
        TreeItem itemListTreeItem = null;

        if (items.length > 0) {
            TreeItem item = items[0];
            if (item.getData() instanceof ItemList) {
                itemListTreeItem = item;
            } else if (item.getParentItem() != null) {
                item = item.getParentItem();
                if (item.getData() instanceof ItemList) {
                    itemListTreeItem = item;
                }
            }
        }
        if (itemListTreeItem != null) {
            ItemList itemList = (ItemList) itemListTreeItem.getData();
            if (itemList != null) {
                // create else list
                itemList.setElseItemList(new ElseItemList());

                ElseWfItemWrapper elseWrapper = new ElseWfItemWrapper();
                elseWrapper.setParentItemList(itemList);
                elseWrapper.setElseItem(itemList.getElseItem());
                elseWrapper.setName(LocalizedText.getLocalizedString("ELSE_LIST"));
                itemList.setElseName(LocalizedText.getLocalizedString("ELSE_LIST"));

                // The else node is inserted at the index just after the ItemList node under the
                // same parent.
                TreeItem newItem = new TreeItem(itemListTreeItem.getParentItem(), SWT.NONE, getNextIndex(itemListTreeItem, itemListTreeItem.getParentItem()));
                newItem.setText(LocalizedText.getLocalizedString("ELSE_LIST"));
                newItem.setData(elseWrapper);
                newItem.setImage(setIcon(elseWrapper));
                cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
                workflowItemTree.showItem(newItem);
                workflowItemTree.setSelection(new TreeItem[]{newItem});
            }
        }
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    public static void createNewLoopItem() {
        createNewLoopItem(false);
    }


    public static void createNewItemList() {
        createNewItemList(false);
    }

    /**
     * Creates an ItemList with a new id and the plain localized ITEM_LIST name; unlike the other
     * create methods no numeric suffix is added, so several item lists can share one name.
     */
    public static void createNewItemList(boolean skipReload) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash;
        org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;

        TreeItem[] items = workflowItemTree.getSelection();
        if (items == null || items.length == 0) {
            items = workflowItemTree.getItems();
        }
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        // CREATE NEW ITEM TEMPLATE
        ItemList itemList = new ItemList();
        itemList.setId(discoverNextWorkflowId());
        itemList.setName(LocalizedText.getLocalizedString("ITEM_LIST"));

        // deciding where to put it
        TreeItem newItem = null;
        if (parentItem == null) {
            // no parent: place it as the first child of the root item
            newItem = new TreeItem(selectedItem, SWT.NONE, 0);
        } else if (selectedItem != null && (selectedItem.getData() instanceof ItemList || selectedItem.getData() instanceof LoopItem)) {
            // let's ask user, create inside or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                TreeItem nextItem = getNextSibling(selectedItem, selectedItem.getParentItem());
                if (nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
                    // place after the else list
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(nextItem, parentItem));
                } else {
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
                }
            } else {
                return;
            }
        } else if (selectedItem != null && selectedItem.getData() instanceof ElseWfItemWrapper) {
            // placing an item list to the else list - always ask: either inside or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_LIST_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
            } else {
                return;
            }
        } else {
            // if parent is not null, just make sure it's created on the same level
            newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
        }

        newItem.setText(itemList.getName());
        newItem.setData(itemList);
        newItem.setImage(setIcon(itemList));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    /**
     * Creates a LoopItem with a new id and the plain localized LOOP name. Only when an ItemList is
     * selected does an after-insert skip a following else wrapper; a selected LoopItem has its own
     * branch that inserts directly after it.
     */
    public static void createNewLoopItem(boolean skipReload) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        WorkflowSash sash = (WorkflowSash) currentSash;
        org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;

        TreeItem[] items = workflowItemTree.getSelection();
        if (items == null || items.length == 0) {
            items = workflowItemTree.getItems();
        }
        TreeItem selectedItem = items[0];
        TreeItem parentItem = selectedItem.getParentItem();

        // CREATE NEW ITEM TEMPLATE
        LoopItem itemList = new LoopItem();
        itemList.setId(discoverNextWorkflowId());
        itemList.setName(LocalizedText.getLocalizedString("LOOP"));

        // deciding where to put it
        TreeItem newItem = null;
        if (parentItem == null) {
            // no parent: place it as the first child of the root item
            newItem = new TreeItem(selectedItem, SWT.NONE, 0);
        } else if (selectedItem != null && selectedItem.getData() instanceof ItemList) {
            // let's ask user, create inside or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_LOOP_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                TreeItem nextItem = getNextSibling(selectedItem, selectedItem.getParentItem());
                if (nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
                    // place after the else list
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(nextItem, parentItem));
                } else {
                    newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
                }
            } else {
                return;
            }
        } else if (selectedItem != null && selectedItem.getData() instanceof ElseWfItemWrapper) {
            // placing a loop to the else list - always ask: either inside or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_LOOP_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
            } else {
                return;
            }
        } else if (selectedItem != null && selectedItem.getData() instanceof LoopItem) {
            // placing a loop next to the selected loop item - ask user if placing into or after
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_LOOP_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
                // create inside
                newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
                // create after
                newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
            } else {
                return;
            }
        } else {
            newItem = new TreeItem(parentItem, SWT.NULL, getNextIndex(selectedItem, parentItem));
        }

        newItem.setText(itemList.getName());
        newItem.setData(itemList);
        newItem.setImage(setIcon(itemList));
        cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
        workflowItemTree.showItem(newItem);
        reconstructWorkflowTemplateMaintenance();
        workflowItemTree.setSelection(new TreeItem[]{newItem});
        setWorkflowItemTreeSelection(false, !skipReload);
    }

    /*
     *
     * The WorkflowController class controls all user interactions and events.
     *
     */

    // Variable
    public static void createNewVariableAction(Boolean isCalledFromRightcLick)
    {
        // Adds a new Variable to the open VariableScreen's list and tree. The initial value and
        // name are copied from the screen's fields when not empty, the action is SET, or
        // CONCATENATE when called from the right-click menu, converted from localized text to the
        // stored form, and the field type is ALPHA. The node shows UNKNOWN until
        // selectVariableAction updates the screen. The Boolean parameter is unboxed, so passing
        // null throws.
        VariableScreen screen = (VariableScreen)currentWfScreenBase;
        Tree wkTree = screen.variableTree;

        VariableList variableList = screen.variableList;

        Variable newVariable = new Variable();
        // The Variable is added to the list before its tree node exists, so the list already holds
        // it when the screen reacts to the new selection.
        variableList.add(newVariable);

        HashMap fieldMap = newVariable.getFieldMap();

        if(screen.txtInitialValue.getText().length() > 0)
            fieldMap.put("START_VALUE", screen.txtInitialValue.getText());

        if(screen.cmbName.getText().length() > 0)
            newVariable.setName(screen.cmbName.getText());

        String action = LocalizedText.getLocalizedString("SET");
        if(isCalledFromRightcLick){
            action = LocalizedText.getLocalizedString("CONCATENATE");
        }

        action = VariableList.getVariableActionFromLocalizedType(action);

        fieldMap.put("ACTION", action);

        fieldMap.put("FIELDTYPE", "ALPHA");

        TreeItem item = new TreeItem(wkTree, SWT.NONE);
        item.setText("UNKNOWN");
        item.setData(newVariable);

        item.setImage(ImageManager.imgVariable16);

        wkTree.setSelection(new TreeItem[] { item });

        screen.selectVariableAction();
    }

    // Variable
    public static void deleteVariableAction()
    {
        // Removes the first selected Variable from the list and its node from the tree, then
        // rebuilds the list display; does nothing with no selection.
        VariableScreen screen = (VariableScreen)currentWfScreenBase;
        Tree wkTree = screen.variableTree;

        VariableList variableList = screen.variableList;

        TreeItem[] items = wkTree.getSelection();

        if(items.length > 0) {
            TreeItem item = items[0];
            Variable variable = (Variable)item.getData();
            variableList.remove(variable);

            item.dispose();

            screen.populateVariableList();
        }
    }

    // Variable
    public static Variable copyVariableAction()
    {
        // Remembers the first selected Variable as the clipboard and returns it; with no selection
        // both the clipboard and the result become null.
        VariableScreen screen = (VariableScreen)currentWfScreenBase;
        Tree wkTree = screen.variableTree;

        VariableList variableList = screen.variableList;

        TreeItem[] items = wkTree.getSelection();

        Variable variable=null;

        if(items.length > 0) {
            TreeItem item = items[0];
            variable = (Variable)item.getData();
        }
        copiedVariable = variable;
        return variable;
    }

    // Variable
    public static Variable pasteVariableAction()
    {
        // Adds the first selected Variable object to the list again and rebuilds the display,
        // returning that object; the same instance is added, not a clone.
        VariableScreen screen = (VariableScreen)currentWfScreenBase;
        Tree wkTree = screen.variableTree;

        VariableList variableList = screen.variableList;

        TreeItem[] items = wkTree.getSelection();

        Variable variable=null;

        if(items.length > 0) {
            TreeItem item = items[0];
            variable = (Variable)item.getData();
            variableList.add(variable);
            screen.populateVariableList();
        }
        return variable;
    }

    /**
     * Adds a clone of the remembered Variable when a row is selected, and rebuilds the list
     * whenever something was copied. The local variable is never assigned, so the result is null
     * in every case.
     */
    public static Variable pasteAlreadyCopiedVariableAction()
    {
        VariableScreen screen = (VariableScreen)currentWfScreenBase;
        Tree wkTree = screen.variableTree;

        VariableList variableList = screen.variableList;
        TreeItem[] items = wkTree.getSelection();
        Variable variable=null;

        if(null != copiedVariable){
            if(items.length > 0) {
                variableList.add((Variable)copiedVariable.clone());
            }
            screen.populateVariableList();
        }
        return variable;
    }

    public static void deleteWorkflowItem(){
        deleteWorkflowItem(false, false);
    }

    // General
    public static void deleteWorkflowItem(boolean dontAsk, boolean skipReload)
    {
        // Deletes the selected item nodes after confirmation. The root workflow node cannot be
        // deleted here; selecting it shows an error and returns before any prompt. For each other
        // item the items mapping to it are collected, and when there are any a warning dialog
        // lists them. dontAsk skips the dialog, and skipReload skips the editor refresh after
        // deletion.
        ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");

        WorkflowSash sash = (WorkflowSash)currentSash;

        Tree wkTree = sash.workflowItemTree;

        TreeItem[] items = wkTree.getSelection();

        StringBuffer mappedToMessageBuffer = new StringBuffer();

        //check, if items to be deleted are mapped to or by workflow items
        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];
            TreeItem parentItem = item.getParentItem();

            if(parentItem == null){
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_DELETE_WORKFLOW_FROM_HERE"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                return;
            }

            // Collects, per item, the items that map to it, so the confirmation can show what the
            // deletion affects.
            String wfItemMappedToMessage = getMappedToMessageForWfItemToBeDeleted((WorkflowItem)item.getData());
            if(wfItemMappedToMessage.length() > 0){
                mappedToMessageBuffer.append("\n");
                mappedToMessageBuffer.append(((WorkflowItem)item.getData()).getMappedToText()).append(" ").append(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS_ISMAPPEDBY"));
                mappedToMessageBuffer.append("\n");
                mappedToMessageBuffer.append(wfItemMappedToMessage);
            }
        }//for..

        String mappedToMessage = mappedToMessageBuffer != null ? mappedToMessageBuffer.toString() : "";
        mappedToMessageBuffer=null;

        // result starts as NO, so a dialog that returns anything other than YES leaves the items
        // in place.
        int result = SWT.NO;
        if(dontAsk){
            result = SWT.YES;
        }else{
            if(mappedToMessage != null && !mappedToMessage.isEmpty()){
                CustomMessageBox3 box = new CustomMessageBox3(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, ImageManager.imgMessageBoxErrorIcon32);
                DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS"));
                dt.setNextPlaceHolder("" + items.length);
                box.setMessageCaption(dt.getText() + "\n\n" + LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS_MAPPEDTO_WARNING") + "\n");
                box.setMessage(mappedToMessage);
                box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                result = box.open();
            }else{
                MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS"));
                dt.setNextPlaceHolder("" + items.length);
                box.setMessage(dt.getText());
                box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                result = box.open();
            }
        }//if dontAsk..

        // This block runs only when the user answered Yes or dontAsk
        // was set; any other answer skips the deletion but still resets workflow processing below.
        if(result == SWT.YES)
        {
            TreeItem pItem = null;

            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                if(!item.isDisposed())
                {
                    Object data = item.getData();

                    if (data instanceof SendData)
                    {
                        // Deleting a SendData clears the matching outbound id on every translate
                        // condition found in the tree, so no condition keeps the removed send's
                        // id.
                        String id = ((SendData)data).getOutboundId();

                        ArrayList translates = getAllWfItemsByType(Translate.class, false);

                        for(int j = 0; j < translates.size(); j++)
                        {
                            Translate translate = (Translate)translates.get(j);
                            ArrayList outboundConditions = translate.getOutboundConditions();

                            for(int k = 0; k < outboundConditions.size(); k++)
                            {
                                OutboundCondition oc = (OutboundCondition)outboundConditions.get(k);

                                if(id != null && id.equals(oc.getOutboundId()))
                                {
                                    oc.setOutboundId("");
                                }
                            }
                        }
                    }

                    // An ItemList's else node is disposed with it, since
                    // reconstructWorkflowTemplateMaintenanceRecurse needs an ItemList just before
                    // every else node.
                    if(data instanceof ItemList)
                    {
                        TreeItem nextSibling = getNextSibling(item, item.getParentItem());
                        if(nextSibling != null){
                            if(nextSibling.getData() instanceof ElseWfItemWrapper){
                                nextSibling.dispose();
                            }
                        }
                    }

                    // Runs while the node is still in the tree, because reSetWorkFlowService
                    // decides by the first GetData found in the tree.
                    reSetWorkFlowService(data);

                      // Picks the node to select afterwards: the live sibling just before the
                      // deleted item, or its parent when the item was first. With several items
                      // selected, the last previous sibling found is the one used.
                      TreeItem parentItem = item.getParentItem();
                      if(parentItem!=null)
                      {
                           if(!parentItem.isDisposed())
                           {
                                TreeItem[] testItems = parentItem.getItems();
                                for(int k=0; k<testItems.length; k++)
                                {
                                   if(testItems[k].equals(item))
                                   {
                                       if(k!=0)
                                       {
                                          if(!testItems[k-1].isDisposed())
                                          {
                                              pItem = testItems[k-1];
                                          }
                                       }
                                    }
                                }
                                if(pItem == null)
                                    pItem = parentItem;
                           }
                       }
                       item.dispose();
                }//if..
            }//for..

            reconstructWorkflowTemplateMaintenance();

            // The first setSelection is replaced by the next one; the final selection is pItem, or
            // the first top-level node when no candidate was found.
            if(wkTree.getItemCount() > 0) {
                wkTree.setSelection(new TreeItem[] { wkTree.getParentItem() });
                if(pItem == null)
                    wkTree.setSelection(new TreeItem[] { wkTree.getItems()[0] });
                else
                    wkTree.setSelection(new TreeItem[] { pItem });
            }

            if(skipReload){
                //do nothing
            }else{
                setWorkflowItemTreeSelection(false);
            }
        }//if result..

        resetWorkflowProcessing();
    }

    /**
     * When the deleted item is the first GetData in tree order and the selected workflow has a
     * named service, the workflow's service is cleared. A failure while collecting GetData items
     * is logged at debug level and leaves firstGetData null, which keeps the service.
     */
    @SuppressWarnings("unchecked")
	private static void reSetWorkFlowService(final Object data) {
    	if (data instanceof GetData){

    		 GetData firstGetData = null;
             try {
                 List<GetData> getDataList = getAllWfItemsByType(GetData.class, false);
                 if (getDataList != null && !getDataList.isEmpty()) {
                		firstGetData = getDataList.get(0);
                  }
             }catch (Exception ex){
                   if(Log.isDebug(WorkflowController.class)){
                       Log.debug(WorkflowController.class," reSetWorkFlowService() error:",ex);
                   }
             }
             Workflow currentSelectedWorkflow = getSelectedWorkflow();
             if(currentSelectedWorkflow != null){
                 Service service = currentSelectedWorkflow.getService();
                 if(service != null && service.getName()!=null){
                     if(data!=null && firstGetData!=null && (data.equals(firstGetData))){
                        currentSelectedWorkflow.setService(null);
                     }
                 }
             }
    	}
    }

    //Condition
    public static void createNewWorkflowOutboundFilter()
    {
        // Adds a Condition named UNNAMED to the outbound filter dialog of the open
        // TranslateScreen. With nothing selected it goes to the top-level list. A selected group
        // gets it as a child with the group's own operator; a selected plain condition gets a
        // sibling, using the parent group's child operator when it has a parent and the top-level
        // list otherwise. The fourth context-menu entry is enabled because the tree now has an
        // entry.
        final TranslateScreen screen = (TranslateScreen)currentWfScreenBase;
        final OutboundConditionFilterDialog outboundConditionFilterDialog = screen.outboundCondFilterDialog;

        final Tree wkTree = outboundConditionFilterDialog.conditionTree;

        Menu condMenu = wkTree.getMenu();

        condMenu.getItem(3).setEnabled(true);

        ArrayList conditions = outboundConditionFilterDialog.condList;

        TreeItem[] items = wkTree.getSelection();

        Condition filter = new Condition();
        filter.setName(LocalizedText.getLocalizedString("UNNAMED"));

        if(items.length == 0)
        {
            TreeItem item = new TreeItem(wkTree, SWT.NONE);

            item.setText(filter.toString());
            item.setData(filter);

            item.setImage(ImageManager.imgRecordMapping16);

            wkTree.setSelection(new TreeItem[] { item });

            conditions.add(filter);//list
        }
        else
        {
            TreeItem selectedItem = items[0];
            Condition selectedFilter = (Condition)selectedItem.getData();

            if(selectedFilter.isConditionGroup)
            {
                TreeItem item = new TreeItem(selectedItem, SWT.NONE);
                item.setText(filter.toString());
                item.setData(filter);

                item.setImage(ImageManager.imgRecordMapping16);
                wkTree.setSelection(new TreeItem[] { item });
                filter.setOperator(selectedFilter.getOperator());//AND OR
                selectedFilter.getConditionList().add(filter);
            }
            else
            {
                if(selectedItem.getParentItem() != null)
                {
                    TreeItem parentItem = selectedItem.getParentItem();
                    Condition parentFilter = (Condition)parentItem.getData();

                    TreeItem item = new TreeItem(parentItem, SWT.NONE);
                    item.setText(filter.toString());
                    item.setData(filter);

                    item.setImage(ImageManager.imgRecordMapping16);
                    wkTree.setSelection(new TreeItem[] { item });
                    filter.setOperator(parentFilter.getChildOperator());//AND OR
                    parentFilter.getConditionList().add(filter);
                }
                else
                {
                    TreeItem item = new TreeItem(wkTree, SWT.NONE);
                    item.setText(filter.toString());
                    item.setData(filter);

                    item.setImage(ImageManager.imgRecordMapping16);

                    wkTree.setSelection(new TreeItem[] { item });

                    conditions.add(filter);//list
                }

            }//if filter is a condition group..
        }//if-else

        outboundConditionFilterDialog.setConditionTreeSelection();
    }

    //Condition
    public static void createNewWorkflowFilter()
    {
        // Same placement rules as createNewWorkflowOutboundFilter, applied to the condition tree
        // and list of the current editor screen instead of the outbound filter dialog.
        final ArrayList filters = currentWfScreenBase.condList;
        final Tree wkTree = currentWfScreenBase.conditionTree;
        final TreeItem[] items = wkTree.getSelection();

        Menu condMenu = wkTree.getMenu();
        condMenu.getItem(3).setEnabled(true);
        Condition filter = new Condition();
        filter.setName(LocalizedText.getLocalizedString("UNNAMED"));

        if(items.length == 0){
            TreeItem item = new TreeItem(wkTree, SWT.NONE);
            item.setText(filter.toString());
            item.setData(filter);
            item.setImage(ImageManager.imgRecordMapping16);
            wkTree.setSelection(new TreeItem[] { item });
            filters.add(filter);
        }
        else{
            TreeItem selectedItem = items[0];
            Condition selectedFilter = (Condition)selectedItem.getData();
            if(selectedFilter.isConditionGroup){
                TreeItem item = new TreeItem(selectedItem, SWT.NONE);
                item.setText(filter.toString());
                item.setData(filter);
                item.setImage(ImageManager.imgRecordMapping16);
                wkTree.setSelection(new TreeItem[] { item });
                filter.setOperator(selectedFilter.getOperator());//AND OR
                selectedFilter.getConditionList().add(filter);
            }
            else{
                if(selectedItem.getParentItem() != null){
                    TreeItem parentItem = selectedItem.getParentItem();
                    Condition parentFilter = (Condition)parentItem.getData();
                    TreeItem item = new TreeItem(parentItem, SWT.NONE);
                    item.setText(filter.toString());
                    item.setData(filter);
                    item.setImage(ImageManager.imgRecordMapping16);
                    wkTree.setSelection(new TreeItem[] { item });
                    filter.setOperator(parentFilter.getChildOperator());//AND OR
                    parentFilter.getConditionList().add(filter);
                }
                else{
                    TreeItem item = new TreeItem(wkTree, SWT.NONE);
                    item.setText(filter.toString());
                    item.setData(filter);
                    item.setImage(ImageManager.imgRecordMapping16);
                    wkTree.setSelection(new TreeItem[] { item });
                    filters.add(filter);//list
                }
                //if filter is a condition group..
            }
        }//else
        currentWfScreenBase.setConditionTreeSelection();
    }

    // Workflow Filters
    public static void createNewCompoundWorkflowOutboundFilter()
    {
        // Adds a compound condition to the outbound filter dialog. The group is named with the
        // localized COMP_COND text, has AND as child operator and a label suffix from
        // getAndOrGuiText. It is placed by the same rules as a single condition, then its two
        // child nodes are added and the group is expanded.
        final TranslateScreen screen = (TranslateScreen)currentWfScreenBase;
        final OutboundConditionFilterDialog outboundCondFilterDialog = screen.outboundCondFilterDialog;

        final Tree wkTree = outboundCondFilterDialog.conditionTree;

        ArrayList conditions = outboundCondFilterDialog.condList;

        Menu condMenu = wkTree.getMenu();
        condMenu.getItem(3).setEnabled(true);

        final TreeItem[] items = wkTree.getSelection();

        Condition compoundFilter = new Condition();
        compoundFilter.setName(LocalizedText.getLocalizedString("COMP_COND"));

        compoundFilter.setChildOperator("AND");
        compoundFilter.isConditionGroup = true;

        // The group starts with two plain conditions, UNNAMED1 and UNNAMED2, each with operator
        // AND, so it is shown with two children to edit.
        ArrayList condList = new ArrayList();
        // create initial cond list  with an AND operator
        Condition filter1 = new Condition();
        filter1.setName(LocalizedText.getLocalizedString("UNNAMED")+"1");
        filter1.setOperator("AND");

        Condition filter2 = new Condition();
        filter2.setName(LocalizedText.getLocalizedString("UNNAMED")+"2");
        filter2.setOperator("AND");

        condList.add(filter1);
        condList.add(filter2);

        compoundFilter.setConditionList(condList);

        TreeItem item = null;

        if(items.length == 0)
        {
            item = new TreeItem(wkTree, SWT.NONE);

            item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
            item.setData(compoundFilter);

            item.setImage(ImageManager.imgCompoundRecordMapping16);

            wkTree.setSelection(new TreeItem[] { item });

            conditions.add(compoundFilter);//list
        }
        else
        {
            TreeItem selectedItem = items[0];
            Condition selectedFilter = (Condition)selectedItem.getData();

            if((selectedFilter).isConditionGroup)
             {
                item = new TreeItem(selectedItem, SWT.NONE);
                item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
                item.setData(compoundFilter);

                item.setImage(ImageManager.imgCompoundRecordMapping16);

                wkTree.setSelection(new TreeItem[] { item });

                compoundFilter.setOperator(selectedFilter.getOperator());//AND OR
                (selectedFilter).getConditionList().add(compoundFilter);
            }
            else
            {
                if(selectedItem.getParentItem() != null)
                {
                    TreeItem parentItem = selectedItem.getParentItem();
                    Condition parentFilter = (Condition)parentItem.getData();

                    item = new TreeItem(parentItem, SWT.NONE);
                    item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
                    item.setData(compoundFilter);

                    item.setImage(ImageManager.imgCompoundRecordMapping16);

                    wkTree.setSelection(new TreeItem[] { item });

                    compoundFilter.setOperator(parentFilter.getChildOperator());//AND OR
                    parentFilter.getConditionList().add(compoundFilter);
                }
                else
                {
                    item = new TreeItem(wkTree, SWT.NONE);

                    item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
                    item.setData(compoundFilter);

                    item.setImage(ImageManager.imgCompoundRecordMapping16);

                    wkTree.setSelection(new TreeItem[] { item });

                    conditions.add(compoundFilter);//arraylist
                }

            }//if filter is a condition group..
        }//if-else

        // The child nodes are added after the group node is placed, whichever branch placed it.
        TreeItem item1 = new TreeItem(item, SWT.NONE);
        item1.setText(filter1.toString());
        item1.setData(filter1);

        item1.setImage(ImageManager.imgRecordMapping16);

        TreeItem item2 = new TreeItem(item, SWT.NONE);
        item2.setText(filter2.toString());
        item2.setData(filter2);
        item2.setImage(ImageManager.imgRecordMapping16);

        item.setExpanded(true);

        outboundCondFilterDialog.setConditionTreeSelection();
    }

    // Workflow filters
    public static void createNewCompoundWorkflowFilter()
    {
        // Same as createNewCompoundWorkflowOutboundFilter, for the current editor screen's
        // condition tree and list.
        final ArrayList filters = currentWfScreenBase.condList;
        final Tree wkTree = currentWfScreenBase.conditionTree;
        final TreeItem[] items = wkTree.getSelection();

        Menu condMenu = wkTree.getMenu();
        condMenu.getItem(3).setEnabled(true);

        Condition compoundFilter = new Condition();
        compoundFilter.setName(LocalizedText.getLocalizedString("COMP_COND"));

        compoundFilter.setChildOperator("AND");
        compoundFilter.isConditionGroup = true;

        ArrayList condList = new ArrayList();
        // create initial cond list  with an AND operator
        Condition filter1 = new Condition();
        filter1.setName(LocalizedText.getLocalizedString("UNNAMED")+"1");
        filter1.setOperator("AND");

        Condition filter2 = new Condition();
        filter2.setName(LocalizedText.getLocalizedString("UNNAMED")+"2");
        filter2.setOperator("AND");

        condList.add(filter1);
        condList.add(filter2);

        compoundFilter.setConditionList(condList);

        TreeItem item = null;

        if(items.length == 0){
            item = new TreeItem(wkTree, SWT.NONE);
            item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
            item.setData(compoundFilter);
            item.setImage(ImageManager.imgCompoundRecordMapping16);
            wkTree.setSelection(new TreeItem[] { item });
            filters.add(compoundFilter);//list
        }
        else{
            TreeItem selectedItem = items[0];
            Condition selectedFilter = (Condition)selectedItem.getData();
            if((selectedFilter).isConditionGroup){
                item = new TreeItem(selectedItem, SWT.NONE);
                item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
                item.setData(compoundFilter);
                item.setImage(ImageManager.imgCompoundRecordMapping16);
                wkTree.setSelection(new TreeItem[] { item });
                compoundFilter.setOperator(selectedFilter.getOperator());//AND OR
                (selectedFilter).getConditionList().add(compoundFilter);
            }
            else{
                if(selectedItem.getParentItem() != null){
                    TreeItem parentItem = selectedItem.getParentItem();
                    Condition parentFilter = (Condition)parentItem.getData();
                    item = new TreeItem(parentItem, SWT.NONE);
                    item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
                    item.setData(compoundFilter);
                    item.setImage(ImageManager.imgCompoundRecordMapping16);
                    wkTree.setSelection(new TreeItem[] { item });
                compoundFilter.setOperator(parentFilter.getChildOperator());//AND OR
                parentFilter.getConditionList().add(compoundFilter);
                }
                else{
                    item = new TreeItem(wkTree, SWT.NONE);
                    item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
                    item.setData(compoundFilter);
                    item.setImage(ImageManager.imgCompoundRecordMapping16);
                    wkTree.setSelection(new TreeItem[] { item });
                    filters.add(compoundFilter);//arraylist
                }
                //if filter is a condition group..
            }
        }//if-else
        TreeItem item1 = new TreeItem(item, SWT.NONE);
        item1.setText(filter1.toString());
        item1.setData(filter1);
        item1.setImage(ImageManager.imgRecordMapping16);

        TreeItem item2 = new TreeItem(item, SWT.NONE);
        item2.setText(filter2.toString());
        item2.setData(filter2);
        item2.setImage(ImageManager.imgRecordMapping16);
        item.setExpanded(true);
        currentWfScreenBase.setConditionTreeSelection();
    }


/**
 * Removes the selected condition from its parent group's list, or from the top-level list when it
 * has no parent, and disposes its node together with any child nodes. The first remaining
 * top-level node is selected, and the fourth menu entry is disabled once the tree is empty. With
 * no selection an error box is shown instead.
 */
public static void deleteSelectedWorkflowOutboundFilter(){
	TranslateScreen screen = ((TranslateScreen) currentWfScreenBase);
	OutboundConditionFilterDialog outboundCondFilterDialog = screen.outboundCondFilterDialog;
	Tree filterTree = outboundCondFilterDialog.conditionTree;
	ArrayList conditions = outboundCondFilterDialog.condList;
	TreeItem[] items = filterTree.getSelection();
	if (items.length == 0){
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_CONDITION_TO_DELETE"));
		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		box.open();
		return;
	}
	TreeItem item = items[0];
	Condition condition = (Condition) item.getData();
	if (item.getParentItem() != null){
		TreeItem selectedParentItem = item.getParentItem();
		Condition parentCondition = (Condition) selectedParentItem.getData();
		parentCondition.getConditionList().remove(condition);
	}else{
		conditions.remove(condition);
	}
	item.dispose();
	TreeItem[] remainingItems = filterTree.getItems();
	if (remainingItems.length > 0){
		filterTree.setSelection(new TreeItem[]{remainingItems[0]});
	}
	if (filterTree.getItems().length <= 0){
		Menu condMenu = filterTree.getMenu();
		condMenu.getItem(3).setEnabled(false);
	}
	outboundCondFilterDialog.setConditionTreeSelection();
}

	     
/**
 * Same as deleteSelectedWorkflowOutboundFilter, for the current editor screen's condition tree and
 * list.
 */
public static void deleteSelectedWorkflowCondition(){ 
	ArrayList filters = currentWfScreenBase.condList;
	Tree filterTree = currentWfScreenBase.conditionTree;
	TreeItem[] items = filterTree.getSelection();	
	if (items.length == 0){
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_CONDITION_TO_DELETE"));
		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		box.open();
		return;
	}
	TreeItem item = items[0];
	Condition condition = (Condition) item.getData();
	if (item.getParentItem() != null){
		TreeItem selectedParentItem = item.getParentItem();
		Condition parentCondition = (Condition) selectedParentItem.getData();
		parentCondition.getConditionList().remove(condition);
	}else{
		filters.remove(condition);
	}
	item.dispose();
	items = filterTree.getItems();
	if (items.length > 0){
		filterTree.setSelection(new TreeItem[]{items[0]});
	}
	if (filterTree.getItems().length <= 0){
		Menu condMenu = filterTree.getMenu();
		condMenu.getItem(3).setEnabled(false);
	}
	currentWfScreenBase.setConditionTreeSelection();
}
     
/**
 * Returns the id of the first GetData, in depth-first tree order, whose name equals name exactly,
 * or null when there is none.
 */
public static String getInboundIdByName(String name){
	String id = null;
	ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
	WorkflowSash sash = ((WorkflowSash) currentSash);
	Tree workflowItemTree = sash.workflowItemTree;
	TreeItem[] children = workflowItemTree.getItems();
    for (int i = 0; i < children.length; i++){
    	TreeItem thisItem = children[i];
    	id = getInboundIdByNameRecurse(name, thisItem);
    	if (id != null) break;
    }     	
	return id;
}

private static String getInboundIdByNameRecurse(String name, TreeItem thisItem){
     	if (thisItem.getData() instanceof GetData){
     		GetData getData = (GetData)thisItem.getData();
     		if (name.equals(getData.getName())){
     			return getData.getId();
     		}
     	}
 	    if (thisItem.getItemCount() > 0){
 	       	  TreeItem[] items = thisItem.getItems();
 	       	  for (int k = 0; k < items.length; k++){
 	       	 	 TreeItem childItem = items[k];
 	       	 	 String id = getInboundIdByNameRecurse(name, childItem);
 	    	     if (id != null) return id;
 	       	  }
 	    }
 	    return null;
}

/**
 * Returns the name of the first GetData in depth-first tree order with the given id, or an empty
 * string when id is null or nothing matches. The recursive helper returns an empty string rather
 * than null on a miss, so the search continues with later nodes.
 */
public static String getInboundNameById(String id){
	String name = "";
	if (id != null){
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = ((WorkflowSash) currentSash);
		Tree workflowItemTree = sash.workflowItemTree;
		TreeItem[] children = workflowItemTree.getItems();
	    for (int i = 0; i < children.length; i++){
	    	 TreeItem thisItem = children[i];
	    	 name = getInboundNameByIdRecurse(id, thisItem);
	    	 if (name != null && !name.isEmpty()) break;
	    }
	    return name;
	}else{
		return name;
	}   	
}

private static String getInboundNameByIdRecurse(String id, TreeItem thisItem){
     	if (thisItem.getData() instanceof GetData){
     		GetData getData = (GetData) thisItem.getData();
     		if (id.equals(getData.getId())){
     			return getData.getName();
     		}
     	}
 	    if (thisItem.getItemCount() > 0){
 	       	  TreeItem[] items = thisItem.getItems();
 	       	  for (int k = 0; k < items.length; k++){
 	       	 	 TreeItem childItem = items[k];
 	       	 	 String name = getInboundNameByIdRecurse(id, childItem);
 	    	     if (name != null && !name.isEmpty()) return name;
 	       	  }
 	    }
 	    return "";
}

/**
 * Reads the workflow from the navigator tree's current selection rather than from
 * selectedWorkflow. Returns null when the current sash is not a workflow sash, nothing is
 * selected, or the selection is a group or document.
 */
public static Workflow getSelectedWorkflow(){
	ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
	if (currentSash instanceof WorkflowSash){
		WorkflowSash workflowSash = ((WorkflowSash) currentSash);
		Tree workflowTree = workflowSash.workflowNavigatorTree;
		TreeItem[] items = workflowTree.getSelection();
		if (items != null && items.length > 0){
			TreeItem item = items[0];
			if (item.getData() instanceof Workflow){
				return (Workflow) item.getData();
			}
		}
	}
	return null;
}

/**
 * Returns the group for the navigator selection: the node's own data for a group node, otherwise
 * the parent of the stored selectedWorkflowNavigatorTreeItem, which
 * setWorkflowGroupNavigatorSelection keeps equal to the selected node. Returns null with no
 * selection or a non-workflow sash.
 */
public static WorkflowGroup getSelectedWorkflowGroup(){
	ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
	if (currentSash instanceof WorkflowSash){
		WorkflowSash workflowSash = ((WorkflowSash) currentSash);
		Tree workflowTree = workflowSash.workflowNavigatorTree;
		TreeItem[] items = workflowTree.getSelection();
		if (items != null && items.length > 0){
			TreeItem item = items[0];
			if (item.getData() instanceof WorkflowGroup){
				return (WorkflowGroup) item.getData();
			}
			if (item.getData() instanceof Workflow){
				TreeItem parentItem = selectedWorkflowNavigatorTreeItem.getParentItem();
				return (WorkflowGroup) parentItem.getData();
			}
			if (selectedWorkflowNavigatorTreeItem != null && !selectedWorkflowNavigatorTreeItem.isDisposed()){
				TreeItem parentItem = selectedWorkflowNavigatorTreeItem.getParentItem();
				return (WorkflowGroup) parentItem.getData();
			}
		}
	}
	return null;
}

/**
 * Adds a conditional template to the open Translate with one outbound condition, both named
 * UNNAMED, shown as a template node with the condition as its first child; the template is
 * selected and expanded and the screen is updated.
 */
public static void createNewTranslateInboundCondition(){
	TranslateScreen screen = ((TranslateScreen) currentWfScreenBase);
	Translate translate = screen.translate;
	Tree translateConditionTree = screen.translateConditionTree;
	Menu condMenu = translateConditionTree.getMenu();
	condMenu.getItem(3).setEnabled(true);
	ConditionalTemplate ct = new ConditionalTemplate();
	ct.setName(LocalizedText.getLocalizedString("UNNAMED"));
	ArrayList condTemps = translate.getCondTemplateList();
    if (condTemps == null){
        condTemps = new ArrayList();
        translate.setCondTemplateList(condTemps);
    }
	condTemps.add(ct);
	// A template added as the only entry is marked as not default; when deleteTranslateCondition
	// leaves a single template, that one is marked default.
	if (condTemps.size() == 1){
		ct.setDefault(false);
	}
	TreeItem ctItem = new TreeItem(translateConditionTree, SWT.NONE);
	ctItem.setText(LocalizedText.getLocalizedString("UNNAMED"));
	ctItem.setData(ct);
	ctItem.setImage(ImageManager.imgInboundTemplate16);
	OutboundCondition oc = new OutboundCondition(new HashMap<>());
	oc.setOutboundName(LocalizedText.getLocalizedString("UNNAMED"));
	ArrayList outboundConditions = ct.getOutboundConditions();
	if (outboundConditions == null){
	   outboundConditions = new ArrayList();
	   ct.setOutboundConditions(outboundConditions);
	}
	outboundConditions.add(oc);
	TreeItem ocItem = new TreeItem(ctItem, SWT.NONE,0);
	ocItem.setText(LocalizedText.getLocalizedString("UNNAMED"));
	ocItem.setData(oc);
	ocItem.setImage(ImageManager.imgOutboundTemplate16);
	translateConditionTree.setSelection(new TreeItem[]{ctItem});
	ctItem.setExpanded(true);
	screen.setTemplateConditionTreeItemSelection();
}

/**
 * Adds an outbound condition named UNNAMED near the screen's selected condition node. A selected
 * template gets it as first child node; a selected outbound condition gets it right after itself
 * under the same template; for any deeper node it goes after that node's parent under the
 * grandparent template. In each case the condition object is appended to the end of the template's
 * list, whatever the node position. Without a selected node an error asks for an inbound condition
 * first.
 */
public static void createNewTranslateOutboundCondition(){
	TranslateScreen screen = ((TranslateScreen) currentWfScreenBase);
	TreeItem selectedItem = screen.selectedConditionTreeItem;
	if (selectedItem == null){
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setMessage(LocalizedText.getLocalizedString("BOX_CREATE_INBOUND_CONDITION_FIRST"));
		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		box.open();
		return;
	}
	OutboundCondition oc = new OutboundCondition(new HashMap<>());
	oc.setOutboundName(LocalizedText.getLocalizedString("UNNAMED"));
	TreeItem newItem = null;
	if (selectedItem.getData() instanceof ConditionalTemplate){
		ConditionalTemplate condTemp = (ConditionalTemplate) selectedItem.getData();
		ArrayList outboundConditions = condTemp.getOutboundConditions();
		if (outboundConditions == null){
			outboundConditions = new ArrayList();
			condTemp.setOutboundConditions(outboundConditions);
		}
		outboundConditions.add(oc);
		newItem = new TreeItem(selectedItem, SWT.NONE, 0);
		newItem.setText(LocalizedText.getLocalizedString("UNNAMED"));
		newItem.setData(oc);
		newItem.setImage(ImageManager.imgOutboundTemplate16);		
	}else if (selectedItem.getData() instanceof OutboundCondition){
		TreeItem parentItem = selectedItem.getParentItem();
		ConditionalTemplate condTemp = (ConditionalTemplate) parentItem.getData();
		ArrayList outboundConditions = condTemp.getOutboundConditions();
		if (outboundConditions == null){
			outboundConditions = new ArrayList();
			condTemp.setOutboundConditions(outboundConditions);
		}
		outboundConditions.add(oc);
		newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(selectedItem, parentItem));
		newItem.setText(LocalizedText.getLocalizedString("UNNAMED"));
		newItem.setData(oc);
		newItem.setImage(ImageManager.imgOutboundTemplate16);
	}else{
		TreeItem parentItem = selectedItem.getParentItem();
		TreeItem grandParentItem = parentItem.getParentItem();
		ConditionalTemplate condTemp = (ConditionalTemplate) grandParentItem.getData();
		ArrayList outboundConditions = condTemp.getOutboundConditions();
		if (outboundConditions == null){
			outboundConditions = new ArrayList();
			condTemp.setOutboundConditions(outboundConditions);
		}
		outboundConditions.add(oc);
		newItem = new TreeItem(grandParentItem, SWT.NONE, getNextIndex(parentItem, grandParentItem));
		newItem.setText(LocalizedText.getLocalizedString("UNNAMED"));
		newItem.setData(oc);
		newItem.setImage(ImageManager.imgOutboundTemplate16);		
	}
	screen.translateConditionTree.setSelection(new TreeItem[]{newItem});
	screen.setTemplateConditionTreeItemSelection();
}
     
/**
 * Last id handed out by either discoverNextWorkflowId method. It keeps ids increasing across
 * several calls made before the new items reach the tree or model.
 */
static int lastNewWorkflowId = 0;
/**
 * Returns a new id one above the highest numeric id in the item tree, counting item ids, SendData
 * template ID attributes and the error-handler ids of the navigator-selected workflow; non-numeric
 * ids are ignored. lastNewWorkflowId prevents repeats while the tree is unchanged: with highest id
 * 10 and counter 0 the result is 11, and a second call finds the counter 11 not below 10, moves it
 * to 12 and returns 13.
 */
public static String discoverNextWorkflowId(){
    int maxId = 0;
    String strNewId = "0";
   	ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
	WorkflowSash sash = ((WorkflowSash) currentSash);
	Tree workflowItemTree = sash.workflowItemTree;
    TreeItem[] items = workflowItemTree.getItems();
	if (items != null){
		for (int i = 0; i < items.length; i++){
			 TreeItem treeItem = items[i];
			 WorkflowItem workflowItem = (WorkflowItem) treeItem.getData();
			 // A top-level node without data ends the scan and returns 0 without touching
			 // lastNewWorkflowId.
			 if (workflowItem == null){
				 return strNewId;
			 }
		     String wfItemId = workflowItem.getId();
		     if (wfItemId != null && wfItemId.length() > 0 && TextUtil.isNumeric(wfItemId)){
		    	 int thisId = Integer.parseInt(wfItemId);
		    	 maxId = Math.max(thisId, maxId);
		     }
			 if (workflowItem instanceof SendData){
				 SendData sendData = (SendData) workflowItem;
				 if (sendData.getOutboundTemplate() != null){
					 OutboundTemplate ot = sendData.getOutboundTemplate();
					 String id = (String) ot.getAdapterAttributeMap().get("ID");
					 if (id != null && id.length() > 0 && TextUtil.isNumeric(id)){
						 int thisId = Integer.parseInt(id);
						 maxId = Math.max(thisId, maxId);
					 }
				 }
			 }
 			if (treeItem.getItemCount() > 0){
 			    maxId  = discoverNextWorkflowIdRecurse(treeItem, maxId);
 			}
		}
	}
 	Workflow workflow = getSelectedWorkflow();
 	if (workflow != null){
 		HashMap errMap = workflow.getErrorHandlerMap();
 		Iterator it = errMap.keySet().iterator();
 		while(it.hasNext()){
 			String id = (String) it.next();
		    if (id != null && id.length() > 0 && TextUtil.isNumeric(id)){
				 int thisId = Integer.parseInt(id);
				 maxId = Math.max(thisId, maxId);
			 }
 		}
 	}
 	if (lastNewWorkflowId >= maxId){
 		lastNewWorkflowId++;
 		maxId = lastNewWorkflowId + 1;
 	}else{
 		maxId++;
 	}
	lastNewWorkflowId = maxId;
	strNewId = "" + maxId; 
	return strNewId;
}
     
/**
 * Recursive part of the tree scan: raises maxId with every numeric item id and SendData template
 * ID below parentItem and returns the largest value seen. Every node must carry WorkflowItem data.
 */
private static int discoverNextWorkflowIdRecurse(TreeItem parentItem, int maxId){
	
    TreeItem[] items = parentItem.getItems();
	if (items != null){
		for (int i = 0; i < items.length; i++){
			 TreeItem treeItem = items[i];
			 WorkflowItem workflowItem = (WorkflowItem) treeItem.getData();
		     String wfItemId = workflowItem.getId();
		     if (wfItemId != null && wfItemId.length() > 0 && TextUtil.isNumeric(wfItemId)){
		    	 int thisId = Integer.parseInt(wfItemId);
		    	 maxId = Math.max(thisId, maxId);
		     }
			 if (workflowItem instanceof SendData){
				 SendData sendData = (SendData) workflowItem;
				 if (sendData.getOutboundTemplate() != null){
					 OutboundTemplate ot = sendData.getOutboundTemplate();
					 String id = (String) ot.getAdapterAttributeMap().get("ID");
					 if (id != null && id.length() > 0 && TextUtil.isNumeric(id)){
						 int thisId = Integer.parseInt(id);
						 maxId = Math.max(thisId, maxId);
					 }
				 }
			 }
 			if (treeItem.getItemCount() > 0){
 		    	maxId = discoverNextWorkflowIdRecurse(treeItem, maxId);
 			}
		}
	}
	return maxId;
}
     
/**
 * Deletes the screen's selected inbound template or outbound condition from the Translate. For a
 * template every one of its outbound conditions is checked for items mapping to it; when any are
 * found, a warning dialog lists them and needs Yes. The object removed is
 * screen.selectedCondition, so it must be the same object as the selected node's data. When one
 * template remains after a template is removed, it is made the default.
 */
public static void deleteTranslateCondition(){
	TranslateScreen screen = ((TranslateScreen) currentWfScreenBase);
	Translate translate = screen.translate;
	Tree translateConditionTree = screen.translateConditionTree;
	TreeItem selectedItem = screen.selectedConditionTreeItem;
	StringBuffer mappedToMessageBuffer = new StringBuffer();
	if (selectedItem != null && selectedItem.getData() instanceof OutboundCondition){
		String wfItemMappedToMessage = getMappedToMessageForWfItemToBeDeleted((OutboundCondition) selectedItem.getData());
		if (wfItemMappedToMessage.length() > 0){
			mappedToMessageBuffer.append("\n");
			mappedToMessageBuffer.append(((OutboundCondition) selectedItem.getData()).getMappedToText() + " " 
					+ LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS_ISMAPPEDBY"));
			mappedToMessageBuffer.append("\n");
			mappedToMessageBuffer.append(wfItemMappedToMessage);
		}
	}else if (selectedItem != null && selectedItem.getData() instanceof ConditionalTemplate){
		ArrayList outboundConditions = ((ConditionalTemplate) selectedItem.getData()).getOutboundConditions();
		for (int x = 0; x < outboundConditions.size(); x++){
			OutboundCondition oc = (OutboundCondition) outboundConditions.get(x);
			String wfItemMappedToMessage = getMappedToMessageForWfItemToBeDeleted(oc);
			if (wfItemMappedToMessage.length() > 0){
				mappedToMessageBuffer.append("\n");
				mappedToMessageBuffer.append(oc.getMappedToText() + " " 
						+ LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS_ISMAPPEDBY"));
				mappedToMessageBuffer.append("\n");
				mappedToMessageBuffer.append(wfItemMappedToMessage);
			}			
		}
	}
	String mappedToMessage = mappedToMessageBuffer != null ? mappedToMessageBuffer.toString() : "";
	mappedToMessageBuffer = null;
	int result = SWT.NO;
	if (mappedToMessage != null && !mappedToMessage.isEmpty()){
		CustomMessageBox3 box = new CustomMessageBox3(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, ImageManager.imgMessageBoxErrorIcon32);
		DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_"));
		if (selectedItem != null && selectedItem.getData() instanceof OutboundCondition){
			dt.setNextPlaceHolder(((OutboundCondition)selectedItem.getData()).getOutboundName());
		}else if (selectedItem != null && selectedItem.getData() instanceof ConditionalTemplate){
			dt.setNextPlaceHolder(((ConditionalTemplate)selectedItem.getData()).getName());
		}
	    box.setMessageCaption(dt.getText() + "\n\n"
	    		+ LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_COND_MAPPEDTO_WARNING") + "\n");
		box.setMessage(mappedToMessage);
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
	    result = box.open();
	}else{
		// nothing maps to the selected condition, so delete without asking
		result = SWT.YES;
	}
	if (result == SWT.YES && selectedItem != null){
		if (selectedItem.getData() instanceof ConditionalTemplate){
			ConditionalTemplate ct = (ConditionalTemplate) (Object) screen.selectedCondition;
			ArrayList condTemps = translate.getCondTemplateList();
			condTemps.remove(ct);
			selectedItem.dispose();
			if (condTemps.size() == 1){
				ct = (ConditionalTemplate) condTemps.get(0);
				ct.setDefault(true);
			}
			if (translateConditionTree.getItemCount() > 0){
				TreeItem[] items = translateConditionTree.getItems();
				TreeItem item = items[0];
				translateConditionTree.setSelection(new TreeItem[]{item});
			}
		}else if (selectedItem.getData() instanceof OutboundCondition){
			OutboundCondition oc = (OutboundCondition) (Object) screen.selectedCondition;
			TreeItem parentItem = selectedItem.getParentItem();
			ConditionalTemplate condTemp = (ConditionalTemplate) parentItem.getData();
			ArrayList outboundConditions = condTemp.getOutboundConditions();
			outboundConditions.remove(oc);
			selectedItem.dispose();
			// After an outbound condition is removed its template node is selected.
			translateConditionTree.setSelection(new TreeItem[]{parentItem});
			screen.setTemplateConditionTreeItemSelection();		
		}
	}
	// The fourth menu entry is disabled once no template is left.
	if (translateConditionTree.getItems().length <= 0){
		Menu condMenu = translateConditionTree.getMenu();
		condMenu.getItem(3).setEnabled(false);
	}
	screen.setTemplateConditionTreeItemSelection();		
}

	/**
	 * This method will get the workflow id given a workflow name
	 * @param name
	 * @return
	 */
	public static String getWorkflowIdByName(String name) {

		// The group comes from the parent of the first selected navigator node, so a workflow or
		// document must be selected; with an empty selection items[0] throws. Returns the id of
		// the workflow whose map key equals name, or an empty string when none matches.
		String retVal = "";
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		org.eclipse.swt.widgets.Tree workflowTree = sash.workflowNavigatorTree;
		TreeItem[] items = workflowTree.getSelection();
		TreeItem item = items[0];
		TreeItem parentItem = item.getParentItem();
		WorkflowGroup workflowGroup = (WorkflowGroup)parentItem.getData();
		Map<String, Workflow> workflows = workflowGroup.getWorkFlowMap();
		Iterator it = workflows.keySet().iterator();
		while(it.hasNext()){
			String key=(String)it.next();
			if(key.equals(name)){
				Workflow workflow = workflows.get(key);
				retVal = workflow.getId();
			}
		}
		return retVal;
	}

	/**
	 * Searches below the root node, so the workflow node itself never matches, and compares the
	 * visible node text rather than the item's name; returns the first match in depth-first order
	 * or null. Null or empty names return null at once.
	 */
	public static TreeItem getWfTreeItemByName(String name) {
		if(name == null || "".equals(name)) return null;

		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;
		TreeItem[] items = workflowItemTree.getItems();
		return getWfTreeItemByNameRecurse(items[0].getItems(), name);
	}

	private static TreeItem getWfTreeItemByNameRecurse(TreeItem[] items, String name) {
		TreeItem item = null;
		for(int i = 0; i < items.length; i++) {
			item = items[i];
			if(name.equals(item.getText())) {
				return item;
			} else {
				if(item.getItemCount() > 0) {
					item = getWfTreeItemByNameRecurse(item.getItems(), name);
					if(item != null) {
						return item;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Like getWfTreeItemByName but compares the model object's name and returns the WorkflowItem.
	 */
	public static WorkflowItem getWfItemByName(String name) {
		if(name == null || "".equals(name)) return null;

		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;
		TreeItem[] items = workflowItemTree.getItems();
		return getWfItemByNameRecurse(items[0].getItems(), name);
	}

	private static WorkflowItem getWfItemByNameRecurse(TreeItem[] items, String name) {
		for(int i = 0; i < items.length; i++) {
			WorkflowItem wfItem = (WorkflowItem)items[i].getData();
			if(name.equals(wfItem.getName())) {
				return wfItem;
			} else {
				if(items[i].getItemCount() > 0) {
					wfItem = getWfItemByNameRecurse(items[i].getItems(), name);
					if(wfItem != null) {
						return wfItem;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Finds the item with this id below the root in depth-first order. Returns null for a null or
	 * empty id, a non-workflow sash, or no match.
	 */
	public static WorkflowItem getWfItemById(String id) {
		WorkflowItem returnItem = null;
		if(id == null || "".equals(id)) return null;
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		if(currentSash instanceof WorkflowSash){
			WorkflowSash sash = (WorkflowSash)currentSash;
			org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;
			TreeItem[] items = workflowItemTree.getItems();
			returnItem = getWfItemByIdRecurse(items[0].getItems(), id);
		}
		return returnItem;
	}

	private static WorkflowItem getWfItemByIdRecurse(TreeItem[] items, String id) {
		for(int i = 0; i < items.length; i++) {
			WorkflowItem wfItem = (WorkflowItem)items[i].getData();
			if(id.equals(wfItem.getId())) {
				return wfItem;
			} else {
				if(items[i].getItemCount() > 0) {
					wfItem = getWfItemByIdRecurse(items[i].getItems(), id);
					if(wfItem != null) {
						return wfItem;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Tells whether any item below the root has exactly this name; the create methods use it to
	 * keep generated names unique. Null or empty names give false.
	 */
	public static boolean doesWfItemExistByName(String name) {
		if(name == null || "".equals(name)) return false;

		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;
		TreeItem[] items = workflowItemTree.getItems();
		return doesWfItemExistByNameRecurse(items[0].getItems(), name);
	}

	/**
	 * Returns true on the first match; break leaves the loop at the current level and a match in a
	 * subtree is returned directly.
	 */
	private static boolean doesWfItemExistByNameRecurse(TreeItem[] items, String name) {
		boolean retVal = false;
		for(int i = 0; i < items.length; i++) {
			WorkflowItem wfItem = (WorkflowItem)items[i].getData();
			if(name.equals(wfItem.getName())) {
				retVal = true;
				break;
			} else {
				if(items[i].getItemCount() > 0) {
					retVal = doesWfItemExistByNameRecurse(items[i].getItems(), name);
					if(retVal) {
						return retVal;
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Tells whether any item below the root has exactly this id; null or empty ids give false.
	 */
	public static boolean doesWfItemExistById(String id) {
		if(id == null || "".equals(id)) return false;
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;
		TreeItem[] items = workflowItemTree.getItems();
		return doesWfItemExistByIdRecurse(items[0].getItems(), id);
	}

	private static boolean doesWfItemExistByIdRecurse(TreeItem[] items, String id) {
		boolean retVal = false;
		for(int i = 0; i < items.length; i++) {
			WorkflowItem wfItem = (WorkflowItem)items[i].getData();
			if(id.equals(wfItem.getId())) {
				retVal = true;
				break;
			} else {
				if(items[i].getItemCount() > 0) {
					retVal = doesWfItemExistByIdRecurse(items[i].getItems(), id);
					if(retVal) {
						return retVal;
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Finds the first item below the root whose name equals name and whose class is exactly clazz,
	 * so a subclass instance with that name is passed over.
	 */
	public static WorkflowItem getWfItemByNameByType(String name, Class clazz) {
		if(name == null || "".equals(name)) return null;

		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;
		TreeItem[] items = workflowItemTree.getItems();
		return getWfItemByNameByTypeRecurseByType(items[0].getItems(), name, clazz);
	}

	private static WorkflowItem getWfItemByNameByTypeRecurseByType(TreeItem[] items, String name, Class clazz) {
		for(int i = 0; i < items.length; i++) {
			WorkflowItem wfItem = (WorkflowItem)items[i].getData();
			if(name.equals(wfItem.getName()) && wfItem.getClass() == clazz) {
				return wfItem;
			} else {
				if(items[i].getItemCount() > 0) {
					wfItem = getWfItemByNameByTypeRecurseByType(items[i].getItems(), name, clazz);
					if(wfItem != null) {
						return wfItem;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Marks the workflow named syncWfName in the selected group as synchronised with the current
	 * workflow: its first top-level GetData gets the current workflow's name and syncOutboundId,
	 * and that other workflow is saved at once. Only the top-level item list is searched, so a
	 * GetData inside an item list is not considered; without a top-level GetData nothing is
	 * changed or saved.
	 */
	public static void setSyncGetDataInfo(String syncWfName, String syncOutboundId) {
		WorkflowGroup wfGroup = getSelectedWorkflowGroup();
		Map<String, Workflow> wfMap = wfGroup.getWorkFlowMap();
		Iterator itr = wfMap.values().iterator();
		while(itr.hasNext()) {
			Workflow syncWf = (Workflow)itr.next();
			if(syncWf.getName().equals(syncWfName)) {
				ArrayList wfItemList = syncWf.getItemList();
				Iterator iter = wfItemList.iterator();
				while(iter.hasNext()) {
					WorkflowItem wfItem = (WorkflowItem)iter.next();
					if(wfItem instanceof GetData) {
						GetData gdWfItem = (GetData)wfItem;
						Workflow curWorkflow = getSelectedWorkflow();
						gdWfItem.setSyncWfName(curWorkflow.getName());
						gdWfItem.setSyncOutboundId(syncOutboundId);
						WorkFlowTemplateMaintenance maint = new WorkFlowTemplateMaintenance();
						maint.saveWorkflow(wfGroup, syncWf);
						return;
					}
				}
			}
		}
	}

	/**
	 * Undoes setSyncGetDataInfo: the first top-level GetData of the named workflow loses its sync
	 * workflow name and outbound id, and that workflow is saved at once. syncOutboundId is not
	 * compared, so whatever sync settings exist are cleared.
	 */
	public static void removeSyncGetDataInfo(String syncWfName, String syncOutboundId) {
		WorkflowGroup wfGroup = getSelectedWorkflowGroup();
		Map<String, Workflow> wfMap = wfGroup.getWorkFlowMap();
		Iterator itr = wfMap.values().iterator();
		while(itr.hasNext()) {
			Workflow syncWf = (Workflow)itr.next();
			if(syncWf.getName().equals(syncWfName)) {
				ArrayList wfItemList = syncWf.getItemList();
				Iterator iter = wfItemList.iterator();
				while(iter.hasNext()) {
					WorkflowItem wfItem = (WorkflowItem)iter.next();
					if(wfItem instanceof GetData) {
						GetData gdWfItem = (GetData)wfItem;
						gdWfItem.setSyncWfName(null);
						gdWfItem.setSyncOutboundId(null);
						WorkFlowTemplateMaintenance maint = new WorkFlowTemplateMaintenance();
						maint.saveWorkflow(wfGroup, syncWf);
						return;
					}
				}
			}
		}
	}

	/**
	 * This method will delete all files and folders associated
	 * with a workflow group.
	 */
	public static void deleteWorkflowGroup() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		org.eclipse.swt.widgets.Tree workflowTree = sash.workflowNavigatorTree;
		TreeItem[] items = workflowTree.getSelection();
		if(items.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_WORKFLOW_TO_DELETE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		// The selected node is taken as the group to delete; its data must be a WorkflowGroup.
		TreeItem item = items[0];
		MessageBox  box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION );
		DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_WORKFLOW_GROUP"));
		dt.setNextPlaceHolder(item.getText());
		box.setMessage(dt.getText());
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int result = box.open();

		if(result == SWT.YES) {

			// Files are removed in stages: inbound and outbound template files, each first removed
			// from its Session save cache, then the remaining entries of the group folder, the
			// folder, and the group's XML file beside it. A file that cannot be deleted now is
			// scheduled with deleteOnExit. FileUtil.deleteDirectory then removes whatever is left
			// of the folder, such as subfolders the single-level passes could not empty.
			try {
				//Delete inbound template directory
				WorkflowGroup wfGroup = (WorkflowGroup)item.getData();
				String wfGroupName = item.getText();
				File file = null;

				String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
				File inDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + "/inbound_templates");
				if(inDir.exists()){
					File[] files = inDir.listFiles();
					for(int i=0;i<files.length;i++){
						File inFile = files[i];
						Session.removeFromInboundSaveCache(accountName + "/" + wfGroupName + "/inbound_templates/" + inFile.getName());
						if(!(inFile.delete())){
							inFile.deleteOnExit();
						}
					}
				}

				File outDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + "/outbound_templates");
				if(outDir.exists()){
					File[] files = outDir.listFiles();
					for(int i=0;i<files.length;i++){
						File outFile = files[i];
						Session.removeFromOutboundSaveCache(accountName + "/" + wfGroupName + "/outbound_templates/" + outFile.getName());
						if(!(outFile.delete())){
							outFile.deleteOnExit();
						}
					}
				}

				// listFiles returns null for a missing folder, which the check below handles; only
				// entries one level deep are removed here.
				file = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName);
				if(file != null) {
					File[] files = file.listFiles();
					if(files != null){
						for(int i=0;i<files.length;i++) {
							File tempFile = files[i];
							if(!(tempFile.delete())){
								tempFile.deleteOnExit();
							}
						}
					}
					if(!(file.delete())){
						file.deleteOnExit();
					}
				}
				file = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + ".xml");
				if(!(file.delete())){
					file.deleteOnExit();
				}

				Map<String, WorkflowGroup> wfGroupMap = BridgeGateController.getInstance().getWfGroupMap();
				
				file = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName);
				if(file.exists()){
					FileUtil.deleteDirectory(file);
				} 
				
				// Each workflow of the group leaves the save cache, the selection attributes are
				// cleared, the map entry keyed account/group is removed and the web views are
				// reloaded before the node is disposed.
				Iterator it = wfGroup.getWorkFlowMap().values().iterator();
				while(it.hasNext()) {
					Workflow workflow = (Workflow)it.next();
					if(workflow != null){
						Session.removeFromSaveCache(workflow, true);
					}
				}

				Session.setAttribute("SELECTED_WORKFLOW_GROUP", null);
				Session.setAttribute("SELECTED_WORKFLOW", null);
				Session.setAttribute("SELECTED_WORKFLOW_ITEM", null);
				wfGroupMap.remove(accountName + "/" + wfGroupName);
				SashManager.readloadWebUIs();

				//Delete Workflow item in tree
				item.dispose();

			} catch (Exception e) {
				// Any failure during deletion shows the read-only message; the navigator is
				// refreshed afterwards either way, with the top node selected.
				e.printStackTrace();
				MessageBox readOnlyBox = new MessageBox(shell, SWT.ICON_ERROR);
				readOnlyBox.setMessage(LocalizedText.getLocalizedString("MSG_READ_ONLY"));
				readOnlyBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				readOnlyBox.open();
			}

			if(workflowTree.getTopItem() != null) {
				workflowTree.setSelection(new TreeItem[]{workflowTree.getTopItem()});
			}
			setWorkflowGroupNavigatorSelection();
		}
	}

	/**
	 * Discards unsaved changes to the selected workflow and reloads it from disk. After optional
	 * confirmation, applyChanges saves the current selection to preferences and clears state, the
	 * workflow leaves the save cache, its group map is reloaded and the navigator is rebuilt;
	 * restorePreferences then selects the workflow and item saved a moment earlier. Exceptions are
	 * printed and swallowed.
	 */
	public static void reloadWorkflow(boolean promptUser) {
		try {
			ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
			WorkflowSash workflowSash = (WorkflowSash)currentSash;
			TreeItem items[] = workflowSash.workflowNavigatorTree.getSelection();
			if(items.length > 0) {
				TreeItem item = items[0];
				int result = SWT.YES;
				if(promptUser) {					
					MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION );
					box.setMessage(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_RELOAD_") + "[" + item.getText() + "]?\n"
							+ LocalizedText.getLocalizedString("BOX_ALL_CHANGES_WILL_BE_LOST_SINCE_LAST_SAVE"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					result = box.open();
				}
				if(result == SWT.YES) {
					Workflow wf = getSelectedWorkflow();
					applyChanges();
					//reset to null to for auto reload from disk
					selectedWorkflow = null;
					// Both selection references are null so setWorkflowGroupNavigatorSelection
					// does not treat the reselected node as unchanged.
					selectedWorkflowNavigatorTreeItem = null;
					Session.removeFromSaveCache(wf, true);
					BridgeGateController.getInstance().reloadWfGroupMap(wf.getWfGroup());

					populateWorkflowGroups();
					restorePreferences();
					setWorkflowGroupNavigatorSelection();
					SashManager.readloadWebUIs();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void reloadWorkflow() {
		reloadWorkflow(true);
	}

	/**
	 * Deletes the selected workflow after confirmation: it is removed from its group's map by
	 * identity, dropped from the save cache and its XML file deleted or scheduled for deletion at
	 * exit; then its node is disposed and its group selected and shown. The selected node must be
	 * a workflow under a group.
	 */
	public static void deleteWorkflow() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		org.eclipse.swt.widgets.Tree workflowTree = sash.workflowNavigatorTree;
		TreeItem[] items = workflowTree.getSelection();
		if(items.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_WORKFLOW_TO_DELETE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		TreeItem item = items[0];
		DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_"));
		dt.setNextPlaceHolder(item.getText() + "\n");
		MessageBox box = new MessageBox(shell,  SWT.YES | SWT.NO | SWT.ICON_QUESTION );
		box.setMessage(dt.getText());
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int result = box.open();

		if(result == SWT.YES) {

			TreeItem parentItem = item.getParentItem();
			WorkflowGroup wfGroup = (WorkflowGroup)parentItem.getData();
			Workflow workflow = (Workflow)item.getData();
			//get the workflow map in the workflow group and remove the workflow from it
			Map<String, Workflow> wfMap = wfGroup.getWorkFlowMap();
			Iterator it = wfMap.values().iterator();
			while(it.hasNext()) {
				Workflow thisWorkflow = (Workflow)it.next();
				if(thisWorkflow == workflow) {
					it.remove();
				}
			}

			SashManager.readloadWebUIs();
			//delete the workflow item from the cache
			Session.removeFromSaveCache(workflow, true);
			File file = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + Session.getAttribute("ACCOUNT_NAME") + "/" + wfGroup.getName() + "/" +  workflow.getName() + ".xml");
			if(!(file.delete())){
				file.deleteOnExit();
			}
			selectedWorkflow = null;//reset to null to for auto reload from disk
			item.dispose();
			workflowTree.setSelection(new TreeItem[]{parentItem});
			setWorkflowGroupNavigatorSelection();
		}
	}

	/**
	 * Opens the local revision history for exactly one selected workflow, identified as
	 * account/group/workflow, and after the dialog call returns discards the workflow's in-memory
	 * state and reloads its group, so the workflow is read from disk again. Exceptions are printed
	 * and swallowed.
	 */
	public static void localRevisionWorkflowTemplate() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		org.eclipse.swt.widgets.Tree workflowTree = sash.workflowNavigatorTree;
		TreeItem[] items = workflowTree.getSelection();
		if(items.length == 0 || items.length > 1) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_WORKFLOW_LOCAL_REV"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		try{
			TreeItem item = items[0];
			TreeItem parentItem = item.getParentItem();
			String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
			String workflowGroupName = parentItem.getText();
			Workflow workflow = (Workflow)item.getData();
			String template = accountName + "/" + workflowGroupName + "/" + item.getText();
			TemplateLocalRevisionHistoryDialog dialog = new TemplateLocalRevisionHistoryDialog();
			dialog.displayRevisionsDialog(template);
			Workflow wf = getSelectedWorkflow();
			applyChanges();
			selectedWorkflow = null;
			selectedWorkflowNavigatorTreeItem = null;
			Session.removeFromSaveCache(wf, true);
			BridgeGateController.getInstance().reloadWfGroupMap(wf.getWfGroup());
			setWorkflowGroupNavigatorSelection();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Recursively get all the items possessing the specified class and add them to a list
	 * @param clazz
	 * @return
	 */
	public static ArrayList getAllWfItemsByType(Class clazz, boolean returnPreviousItemsOnly) {
		return getAllWfItemsByType(clazz, returnPreviousItemsOnly, false);
	}

	/**
	 * Collects items whose class is exactly clazz in depth-first tree order below the root. With
	 * returnPreviousItemsOnly the walk stops at the node whose data is selectedWorkflowItem, which
	 * is added only when includeSelectedWorkflowItem is true. Results are gathered only when the
	 * tree has a selection; with nothing selected the list comes back empty even if matching items
	 * exist.
	 */
	public static ArrayList getAllWfItemsByType(Class clazz, boolean returnPreviousItemsOnly, boolean includeSelectedWorkflowItem) {
		ArrayList retVal = new ArrayList();
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		if(currentSash instanceof WorkflowSash){
			WorkflowSash sash = (WorkflowSash)currentSash;
			org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;
			if(workflowItemTree != null && workflowItemTree.getItems().length > 0) {
				TreeItem root = workflowItemTree.getItems()[0];
				TreeItem[] curItems = workflowItemTree.getSelection();
				if(curItems != null && curItems.length > 0) {
					TreeItem contextSensitiveCurItem = curItems[0];
					if(getAllWfItemsByTypeRecurse(root, retVal, contextSensitiveCurItem, clazz, returnPreviousItemsOnly, includeSelectedWorkflowItem)) {
						return retVal;
					}
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Returns true once the stop item was reached, which makes every calling level return at once;
	 * false means the subtree was walked to the end. Every node must carry data.
	 */
	private static boolean getAllWfItemsByTypeRecurse(TreeItem parentItem, ArrayList itemList, TreeItem curItem, Class clazz, boolean returnPreviousItemsOnly, boolean includeSelectedWorkflowItem)
	{
		if (parentItem != null)
		{
			TreeItem[] children = parentItem.getItems();
			if (children != null)
			{
				for (int i = 0; i < children.length; i++)
				{
					if (returnPreviousItemsOnly && children[i].getData() == selectedWorkflowItem)
					{
						if (includeSelectedWorkflowItem)
							itemList.add(children[i].getData());
						return true;
					}
					if (children[i].getData().getClass() == clazz)
						itemList.add(children[i].getData());
					
					if (children[i].getItemCount() > 0)
						if (getAllWfItemsByTypeRecurse(children[i], itemList, curItem, clazz, returnPreviousItemsOnly, includeSelectedWorkflowItem))
							return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Gets all WorkflowItems that come before the selected WorkflowItem
	 * 
	 * @return The list of those WorkflowItems
	 */
	public static ArrayList getAvailableWfItems() {
		// Walks the workflow model, not the tree, adding items until one whose name equals the
		// selected item's name; items inside item lists and loops are added through the recursive
		// helper. selectedWorkflowItem must be non-null.
		ArrayList list = new ArrayList();
		ArrayList wfItemList = new ArrayList();

		if (selectedWorkflow != null)
			wfItemList = selectedWorkflow.getItemList();

		{
			Iterator itr = wfItemList.iterator();
			while (itr.hasNext()) {
				WorkflowItem wfItem = (WorkflowItem) itr.next();
				if (WorkflowController.selectedWorkflowItem.getName().equals(
						wfItem.getName()))
					break;
				list.add(wfItem);
				if (wfItem instanceof ItemList || wfItem instanceof LoopItem)
					getAvailableWfItemsRecurse(wfItem, list);
			}
		}

		return list;
	}

	/**
	 * Gets All available WorkflowItems under the parentItem
	 * @param parentItem
	 * @param list
	 */
	private static void getAvailableWfItemsRecurse(WorkflowItem parentItem,
			ArrayList list) {
		// Adds the items of parentItem and of nested containers in order, stopping at an item
		// named like the selected item.
		ArrayList wfItemList = parentItem.getItemList();
		Iterator itr = wfItemList.iterator();
		while (itr.hasNext()) {
			WorkflowItem wfItem = (WorkflowItem) itr.next();
			if (WorkflowController.selectedWorkflowItem.getName().equals(
					wfItem.getName()))
				break;
			list.add(wfItem);
			if (wfItem instanceof ItemList || wfItem instanceof LoopItem)
				getAvailableWfItemsRecurse(wfItem, list);
		}
	}

	/**
	 * Gets all available WorkflowItem Names
	 * @return the names for a combo box
	 */
	public static String[] getAvailableWfItemNames() {
		// Lists names of items up to and including the selected node in tree order, for a combo
		// box. Item lists and loops are named and descended; else wrappers and comment items are
		// descended without being named. An empty result gets the EMPTY_COMBO entry, more than one
		// entry gets SELECT in front, and a single name is returned alone.
		ArrayList list = new ArrayList();
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		if (currentSash instanceof WorkflowSash) {
			WorkflowSash sash = (WorkflowSash) currentSash;
			Tree workflowItemTree = sash.workflowItemTree;
			TreeItem[] items = workflowItemTree.getItems();

			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					TreeItem item = items[i];
					WorkflowItem wfItem = (WorkflowItem) item.getData();
					if (wfItem instanceof Workflow)
						getAvailableWfItemNamesRecurse(item, list);
					else if (wfItem instanceof ElseWfItemWrapper) {
						getAvailableWfItemNamesRecurse(item, list);
					} else if (wfItem instanceof ItemList
							|| wfItem instanceof LoopItem) {
						list.add(wfItem.getName());
						if (wfItem == selectedWorkflowItem)
							break;
						getAvailableWfItemNamesRecurse(item, list);
					}else if(wfItem instanceof CommentItem){
						getAvailableWfItemNamesRecurse(item, list);
					} else {
						list.add(wfItem.getName());
						if (wfItem == selectedWorkflowItem)
							break;
					}
				}
			}
		}

		if (list.isEmpty()) {
			list.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		} else if (list.size() > 1) {
			list.add(0, LocalizedText.getLocalizedString("SELECT"));
		}

		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Gets Custom WorkflowActonItems which ActionItem can be enabled attach to.
	 * @return the names for a combo box
	 */
	public static String[] getAvailableCustomWFActionEnabledNames() {
		// Same list without a type filter.
		return getAvailableCustomWFActionEnabledNames(null);
	}

	/**
	 * Gets Custom WorkflowActionItems which ActionItem can be enabled attach to
	 * in a specific type.
	 * @param type
	 * @return WorkflowActionItems
	 */
	public static String[] getAvailableCustomWFActionEnabledNames(String type) {
		// The workflow's name is offered when type is null or Workflow; GetData and SendData names
		// are offered when type is null or names their kind, compared without case. Containers and
		// else wrappers are walked but not named, and the walk stops at the selected item.
		ArrayList list = new ArrayList();
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		if (currentSash instanceof WorkflowSash) {
			WorkflowSash sash = (WorkflowSash) currentSash;
			Tree workflowItemTree = sash.workflowItemTree;
			TreeItem[] items = workflowItemTree.getItems();

			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					TreeItem item = items[i];
					WorkflowItem wfItem = (WorkflowItem) item.getData();
					if (wfItem instanceof Workflow) {
						if ((type == null)
								|| "Workflow".equalsIgnoreCase(type)) {
							list.add(wfItem.getName());
						}
						getAvailableCustomWFActionEnabledNamesRecurse(item,
								list, type);
					} else if (wfItem instanceof ElseWfItemWrapper) {
						getAvailableCustomWFActionEnabledNamesRecurse(item,
								list, type);
					} else if (wfItem instanceof ItemList
							|| wfItem instanceof LoopItem) {
						if (wfItem == selectedWorkflowItem)
							break;
						getAvailableCustomWFActionEnabledNamesRecurse(item,
								list, type);
					} else {
						if ((wfItem instanceof GetData || wfItem instanceof SendData)
								&& ((type == null)
										|| ("GetData".equalsIgnoreCase(type) && (wfItem instanceof GetData)) || ("SendData"
											.equalsIgnoreCase(type) && (wfItem instanceof SendData)))) {
							list.add(wfItem.getName());
						}
						if (wfItem == selectedWorkflowItem)
							break;
					}
				}
			}
		}

		if (list.isEmpty()) {
			list.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		} else if (list.size() > 1) {
			list.add(0, LocalizedText.getLocalizedString("SELECT"));
		}

		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Use recursion to Gets Custom WorkflowActionItems which ActionItem can be
	 * enabled attach to in a specific type.
	 * @param parentItem
	 * @param list
	 * @param type
	 */
	private static void getAvailableCustomWFActionEnabledNamesRecurse(
			TreeItem parentItem, ArrayList list, String type) {
		// Recursive part, applying the same type filter to nested nodes and stopping this level at
		// the selected item.
		TreeItem[] items = parentItem.getItems();

		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				TreeItem item = items[i];
				WorkflowItem wfItem = (WorkflowItem) item.getData();

				if (wfItem instanceof ElseWfItemWrapper) {
					getAvailableCustomWFActionEnabledNamesRecurse(item, list,
							type);
				} else if (wfItem instanceof ItemList
						|| wfItem instanceof LoopItem) {
					if (wfItem == selectedWorkflowItem)
						break;
					getAvailableCustomWFActionEnabledNamesRecurse(item, list,
							type);
				} else {
					if ((wfItem instanceof GetData || wfItem instanceof SendData)
							&& ((type == null)
									|| ("GetData".equalsIgnoreCase(type) && (wfItem instanceof GetData)) || ("SendData"
										.equalsIgnoreCase(type) && (wfItem instanceof SendData)))) {
						list.add(wfItem.getName());
					}
					if (wfItem == selectedWorkflowItem)
						break;
				}
			}
		}
	}

	/**
	 * Use recursion to Gets all available WorkflowItem Names
	 * @param parentItem
	 * @param list
	 */
	private static void getAvailableWfItemNamesRecurse(TreeItem parentItem,
			ArrayList list) {
		// Recursive part of getAvailableWfItemNames; a VariableItem name already in the list is
		// not added again, so several variable items sharing a name appear once.
		TreeItem[] items = parentItem.getItems();

		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				TreeItem item = items[i];
				WorkflowItem wfItem = (WorkflowItem) item.getData();
				if (wfItem instanceof ElseWfItemWrapper) {
					getAvailableWfItemNamesRecurse(item, list);
				}
				else if (wfItem instanceof CommentItem) {
					getAvailableWfItemNamesRecurse(item, list);
				}
				else if (wfItem instanceof ItemList || wfItem instanceof LoopItem) {
					list.add(wfItem.getName());
					if (wfItem == selectedWorkflowItem)
						break;
					getAvailableWfItemNamesRecurse(item, list);
				} else {
					if (!((wfItem instanceof VariableItem) && list
							.contains(wfItem.getName())))
						list.add(wfItem.getName());
					if (wfItem == selectedWorkflowItem)
						break;
				}
			}
		}
	}

	/**
	 * Updates the inbound name and id of all Translates that refer to the renamed inbound.
	 * @param oldName
	 * @param newName
	 * @param inboundID
	 */
	public static void updateAllTranslates(String oldName, String newName,
			String inboundID) {
		// Matching is by inbound id without case and by the old name exactly. The new id is looked
		// up again by the new name, so if two GetData items share that name the first in tree
		// order supplies the id. Only translates found by getAllWfItemsByType are visited, which
		// needs a tree selection.
		ArrayList translates = getAllWfItemsByType(Translate.class, false);
		for (int i = 0; i < translates.size(); i++) {
			Translate translate = (Translate) translates.get(i);
			if (translate.getInboundId() != null
					&& translate.getInboundId().length() > 0
					&& translate.getInboundId().equalsIgnoreCase(inboundID)) {
				if (oldName.equals(translate.getInboundName())) {
					translate.setInboundName(newName);
					translate.setInboundId(getInboundIdByName(newName));
				}

			}
		}
	}

	/**
	 * Same rename for ActionItems that use the GetData as their source; a failure on one item is
	 * printed and the loop continues.
	 */
	public static void updateAllActionItems(String oldName, String newName,
			String inboundID) {
		ArrayList actionItems = getAllWfItemsByType(ActionItem.class, false);
		for (int i = 0; i < actionItems.size(); i++) {
			try {
				ActionItem actionItem = (ActionItem) actionItems.get(i);
				if (actionItem.getSourceWFItemID() != null
						&& actionItem.getSourceWFItemID().length() > 0
						&& actionItem.getSourceWFItemID().equalsIgnoreCase(
								inboundID)) {
					if (oldName.equals(actionItem.getSourceWfItemName())) {
						actionItem.setSourceWfItemName(newName);
						actionItem.setSourceWFItemID(getInboundIdByName(newName));
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Retargets copied ActionItems from oldId to newId after a paste and resolves their source
	 * name from the new id. Only items whose id appears among copiedItems are changed, so the
	 * source items keep pointing at the GetData they had.
	 */
	public static void updateAllActionWFId(String oldId, String newId,
			ArrayList copiedItems) {
		ArrayList actionItems = getAllWfItemsByType(ActionItem.class, false);
		for (int i = 0; i < actionItems.size(); i++) {
			try {
				ActionItem actionItem = (ActionItem) actionItems.get(i);
				if (actionItem.getSourceWFItemID() != null
						&& actionItem.getSourceWFItemID().length() > 0
						&& oldId.equals(actionItem.getSourceWFItemID()))
					if (isInCopiedItems(actionItem, copiedItems)) {
						actionItem.setSourceWFItemID(newId);
						actionItem.setSourceWfItemName(getInboundNameById(newId));
					}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Retargets the inbound id and name of copied Translates from oldId to newId after a paste;
	 * items not among the copies are left as they are.
	 */
	public static void updateAllTranslatesInboundId(String oldId, String newId,
			ArrayList copiedItems) {
		ArrayList translates = getAllWfItemsByType(Translate.class, false);
		for (int i = 0; i < translates.size(); i++) {
			try {
				Translate translate = (Translate) translates.get(i);
				if (translate.getInboundId() != null
						&& translate.getInboundId().length() > 0
						&& oldId.equals(translate.getInboundId()))
					if (isInCopiedItems(translate, copiedItems)) {
						translate.setInboundId(newId);
						translate.setInboundName(getInboundNameById(newId));
					}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Updates copied SendData items after a paste. In the template's attribute map, a value with
	 * at least two percent signs has its first ,oldId, replaced: with old 4 and new 9, %A,4,B%
	 * becomes %A,9,B%. Values are replaced with put on existing keys, which does not disturb the
	 * key iterator. Then the SendData's own inbound id and name are retargeted.
	 */
	public static void updateAllSendDatasInboundId(String oldId, String newId,
			ArrayList copiedItems) {
		ArrayList sendDatas = getAllWfItemsByType(SendData.class, false);
		for (int i = 0; i < sendDatas.size(); i++) {
			SendData sendData = (SendData) sendDatas.get(i);
			OutboundTemplate ot = sendData.getOutboundTemplate();
			if (isInCopiedItems(sendData, copiedItems)) {
				if (ot != null) {
					HashMap attrMap = ot.getAdapterAttributeMap();
					Iterator it = attrMap.keySet().iterator();
					while (it.hasNext()) {
						String key = (String) it.next();
						String value = (String) attrMap.get(key);
						if (value != null) {
							if (value.indexOf("%") < value.lastIndexOf("%")) {
								String searchStr = "," + oldId + ",";
								if (value.contains(searchStr)) {
									String pre = value.substring(0, value
											.indexOf(searchStr));
									String post = value
											.substring(value
													.indexOf(searchStr)
													+ searchStr.length());
									value = pre + "," + newId + "," + post;
									attrMap.put(key, value);
								}
							}
						}
					}
				}
			}

			if (sendData.getInboundId() != null
					&& sendData.getInboundId().length() > 0
					&& oldId.equals(sendData.getInboundId()))
				if (isInCopiedItems(sendData, copiedItems)) {
					sendData.setInboundId(newId);
					sendData.setInboundName(getInboundNameById(newId));
				}

		}
	}

	/**
	 * Retargets variables of copied VariableItems. The referenced item id is read from WF_ITEM_ID,
	 * falling back to WFITEM when that is missing or empty; on a match both keys are rewritten,
	 * WF_ITEM_ID with the new id and WFITEM with the name getInboundNameById finds for it.
	 */
	public static void updateAllVariablesWFItemId(String oldId, String newId,
			ArrayList copiedItems) {
		ArrayList variableItems = getAllWfItemsByType(VariableItem.class, false);
		for (int i = 0; i < variableItems.size(); i++) {
			VariableItem variableItem = (VariableItem) variableItems.get(i);

			VariableList varList = variableItem.getVariableList();
			for (int j = 0; j < varList.size(); j++) {
				Variable variable = varList.get(j);
				HashMap fieldMap = variable.getFieldMap();
				String wfItemID = (fieldMap.get("WF_ITEM_ID") != null) ? (String) fieldMap
						.get("WF_ITEM_ID")
						: "";
				if (wfItemID == null || wfItemID.equals("")) {
					wfItemID = (fieldMap.get("WFITEM") != null) ? (String) fieldMap
							.get("WFITEM")
							: "";
				}
				if (wfItemID != null && wfItemID.length() > 0
						&& oldId.equals(wfItemID))
					if (isInCopiedItems(variableItem, copiedItems)) {
						variable.getFieldMap().put("WF_ITEM_ID", newId);
						variable.getFieldMap().put("WFITEM",
								getInboundNameById(newId));
					}

			}
		}
	}

	/**
	 * Retargets trading partner lookup fields of copied items, reading WF_ITEM_ID with WFITEM as
	 * fallback and writing the new id both into the template attributes and onto the field.
	 */
	public static void updateAllTradingPartnerLookupWFItemId(String oldId,
			String newId, ArrayList copiedItems) {
		ArrayList tpItems = getAllWfItemsByType(TradingPartnerItem.class, false);
		for (int i = 0; i < tpItems.size(); i++) {
			TradingPartnerItem tradingPartnerItem = (TradingPartnerItem) tpItems
					.get(i);

			List<Field> fieldList = tradingPartnerItem.getTpLookUpFields();
			for (int j = 0; j < fieldList.size(); j++) {
				Field f = fieldList.get(j);
				HashMap fieldMap = f.getTemplateAttribs();
				String wfItemID = (fieldMap.get("WF_ITEM_ID") != null) ? (String) fieldMap
						.get("WF_ITEM_ID")
						: "";
				if (wfItemID == null || wfItemID.equals("")) {
					wfItemID = (fieldMap.get("WFITEM") != null) ? (String) fieldMap
							.get("WFITEM")
							: "";
				}
				if (wfItemID != null && wfItemID.length() > 0
						&& oldId.equals(wfItemID))
					if (isInCopiedItems(tradingPartnerItem, copiedItems)) {
						f.getTemplateAttribs().put("WF_ITEM_ID", newId);
						f.setWfItemId(newId);
					}

			}
		}
	}

	/**
	 * Tells whether wfItem's id equals, ignoring case, the id of any item held in copiedItems.
	 * Every entry must be a TreeItemHolder with WorkflowItem data, and wfItem must have a non-null
	 * id.
	 */
	public static boolean isInCopiedItems(WorkflowItem wfItem,
			ArrayList copiedItems) {
		boolean isInCopiedItems = false;
		for (int i = 0; i < copiedItems.size(); i++) {
			TreeItemHolder copiedItemHolder = (TreeItemHolder) copiedItems
					.get(i);
			WorkflowItem copiedItem = (WorkflowItem) copiedItemHolder.getData();

			if (wfItem.getId().equalsIgnoreCase(copiedItem.getId())) {
				isInCopiedItems = true;
			}
		}

		return isInCopiedItems;
	}

	/**
	 * For copied Translates, replaces oldId on outbound conditions with newId and then sets this
	 * translate as the source of every SendData that already uses newId.
	 */
	public static void updateAllOutConditionOutboundId(String oldId,
			String newId, ArrayList copiedItems) {
		ArrayList translates = getAllWfItemsByType(Translate.class, false);
		for (int i = 0; i < translates.size(); i++) {
			Translate translate = (Translate) translates.get(i);
			if (isInCopiedItems(translate, copiedItems)) {
				ArrayList ocl = translate.getOutboundConditions();
				for (int x = 0; x < ocl.size(); x++) {
					OutboundCondition oc = (OutboundCondition) ocl.get(x);
					if (oc.getOutboundId() != null
							&& oc.getOutboundId().length() > 0)
						if (oldId.equals(oc.getOutboundId())) {
							oc.setOutboundId(newId);
							updateSendDataSourceWFItemname(translate, oc);
						}

				}
			}

		}
	}

	/**
	 * Sets the source item name to the translate's name for each SendData whose outbound id
	 * matches the condition's, ignoring case. Exceptions are printed and swallowed.
	 */
	public static void updateSendDataSourceWFItemname(Translate translate,
			OutboundCondition oc) {
		try {
			ArrayList sendDatas = getAllWfItemsByType(SendData.class, false);
			for (int i = 0; i < sendDatas.size(); i++) {
				SendData sendData = (SendData) sendDatas.get(i);
				if (sendData.getOutboundId() != null
						&& !sendData.getOutboundId().isEmpty()
						&& oc.getOutboundId() != null
						&& sendData.getOutboundId().equalsIgnoreCase(
								oc.getOutboundId())) {
					sendData.setSourceWfItemName(translate.getName());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Renames the inbound name of SendData items that read directly from the renamed GetData;
	 * their inbound id stays the same.
	 */
	public static void updateAllForwardOnlySendDatas(String oldName,
			String newName, String inboundID) {
		ArrayList sendDatas = getAllWfItemsByType(SendData.class, false);
		for (int i = 0; i < sendDatas.size(); i++) {
			SendData sendData = (SendData) sendDatas.get(i);
			if (sendData.getInboundId() != null
					&& sendData.getInboundId().length() > 0
					&& sendData.getInboundId().equalsIgnoreCase(inboundID)) {
				if (oldName.equals(sendData.getInboundName())) {
					sendData.setInboundName(newName);
				}

			}
		}
	}

	/**
	 * Sets newName as the outbound name of each SendData whose outbound id equals outboundId
	 * exactly.
	 */
	public static void updateAllTranslateSendDatas(String newName,
			String outboundId) {
		ArrayList sendDatas = getAllWfItemsByType(SendData.class, false);
		for (int i = 0; i < sendDatas.size(); i++) {
			SendData sendData = (SendData) sendDatas.get(i);
			if (sendData.getOutboundId() != null
					&& sendData.getOutboundId().length() > 0) {
				if (outboundId.equals(sendData.getOutboundId())) {
					sendData.setOutboundName(newName);
				}
			}
		}
	}

	/**
	 * After a translate is renamed, moves SendData items that read from it to the new name. For
	 * each SendData the translate's id for that SendData's outbound name is looked up; only when
	 * it matches the SendData's outbound id, ignoring case, and the source name equals oldName is
	 * the name changed.
	 */
	public static void updateAllTranslateSendDataSourceWfItemNames(
			String oldName, String newName, Translate translate) {
		ArrayList sendDatas = getAllWfItemsByType(SendData.class, false);
		for (int i = 0; i < sendDatas.size(); i++) {
			SendData sendData = (SendData) sendDatas.get(i);
			String outboundID = translate.getOutboundIdFromName(sendData
					.getOutboundName());
			if (sendData.getOutboundId() != null
					&& sendData.getOutboundId().length() > 0) {
				if (sendData.getOutboundId().equalsIgnoreCase(outboundID)) {
					if (oldName.equals(sendData.getSourceWfItemName())) {
						sendData.setSourceWfItemName(newName);
					}

				}
			}
		}
	}

  /**
   * Finds the group folder under the account directory whose inbound_templates folder holds the
   * template file. File names are lowercased after the four-character extension is cut, so
   * Orders.XML matches only the argument orders and the caller must pass lowercase. The first
   * folder in listFiles order wins, and an empty string means none was found.
   */
  protected static String getTemplateGroupFromInTemplate(String template) {

    String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
    String accountName = (String) Session.getAttribute("ACCOUNT_NAME");

    File acctRootDir = new File(accountRoot + "/" + accountName);
    File[] workflowGroupDirs = acctRootDir.listFiles();

    if (workflowGroupDirs != null) {
      for (int i = 0; i < workflowGroupDirs.length; i++) {
        File workflowGroupDir = workflowGroupDirs[i];
        if (workflowGroupDir.isDirectory()) {
          File inboundDir = new File(workflowGroupDir.getAbsolutePath() + "/inbound_templates");

          File[] files = inboundDir.listFiles();
          if (files != null) {
            for (int j = 0; j < files.length; j++) {
              File file = files[j];
              // only xml template files count
              if (file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
                String templateName =
                    file.getName().substring(0, (file.getName().length() - 4)).toLowerCase();
                if (templateName.equals(template)) {
                  return workflowGroupDir.getName();
                }
              }
            }
          }
        }
      }
    }
    return "";
  }

  /**
   * Builds the session variable names an item offers, for a combo box. Most types return the
   * item's own list; SendData adds static-data key values and drops the record-count entry for
   * translated or session data; TradingPartnerItem adds trading partner keys from the Session. The
   * list then gets EMPTY_COMBO or a SELECT entry, repeats and nulls are removed keeping the first
   * occurrence, and it is sorted ignoring case.
   */
  public static String[] getWfItemSessionVars(WorkflowItem wfItem) {
    ArrayList varList = new ArrayList();

    if (wfItem instanceof GetData) {
      varList = wfItem.getSessionVarNames(null);
    } else if (wfItem instanceof SendData) {
      SendData sendData = (SendData) wfItem;
      OutboundTemplate ot = sendData.getOutboundTemplate();

      if (ot != null) {
        if ("STATIC_DATA".equals(sendData.getSourceType())) {
          // build key var list
          ArrayList keyValueList = ot.getSessionVarNames();
          if (keyValueList != null) {
            for (int i = 0; i < keyValueList.size(); i++) {
              // Each entry is a map and only the value of its first key in iteration order is
              // used, so a map with more than one pair contributes a single value.
              HashMap keyValue = (HashMap) keyValueList.get(i);
              Iterator it = keyValue.keySet().iterator();
              String key = (String) it.next();
              varList.add(keyValue.get(key));
            }
          }
        }
      }

      varList.addAll(wfItem.getSessionVarNames(null));
      if ((ot != null && "TRANSLATED_DATA".equals(sendData.getSourceType()))
          || "SESSION_DATA".equals(sendData.getSourceType())) {
        if (varList != null) {
          for (int i = 0; i < varList.size(); i++) {
            String keyValue = (String) varList.get(i);
            if (LocalizedText.getLocalizedString("OUT_RECORD_COUNT").equals(keyValue)) {
              varList.remove(keyValue);
            }
          }
        }
      }

    } else if (wfItem instanceof Translate) {
      // nothing to populate
    } else if (wfItem instanceof CallPlugin) {
      varList = wfItem.getSessionVarNames(null);
    } else if (wfItem instanceof CallWorkflow) {
      varList = wfItem.getSessionVarNames(null);
    } else if (wfItem instanceof ItemList || wfItem instanceof LoopItem) {
      varList = wfItem.getSessionVarNames(null);
    } else if (wfItem instanceof VariableItem) {
      varList = wfItem.getSessionVarNames(null);
    } else if (wfItem instanceof CommentItem) {
      // nothing to populate
    } else if (wfItem instanceof ErrorHandler) {
      // nothing to populate
    } else if (wfItem instanceof TradingPartnerItem) {
      varList = wfItem.getSessionVarNames(null);

      // add tp session vars
      ArrayList keyValueList =
          (ArrayList) Session.getAttribute("DISTINCT_TRADING_PARTNER_KEYS_AND_SEARCHABLES");

      if (keyValueList == null) {
        Session.refreshDistinctTradingPartnerKeysAndSearchables();
      }

      if (keyValueList != null) {
        for (int i = 0; i < keyValueList.size(); i++) {
          HashMap keyValue = (HashMap) keyValueList.get(i);
          Iterator it = keyValue.keySet().iterator();
          String key = (String) it.next();
          varList.add(key);
        }
      }
    }

    if (varList.isEmpty()) {
      varList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    } else if (varList.size() >= 1) {
      varList.add(0, LocalizedText.getLocalizedString("SELECT"));
    }

    // remove duplicates
    LinkedHashMap removeDuplicates = new LinkedHashMap();
    for (int i = 0; i < varList.size(); i++) {
      String s = (String) varList.get(i);
      removeDuplicates.put(s, s);
    }

    // convert back into arraylist
    varList.clear();
    Iterator it = removeDuplicates.values().iterator();
    while (it.hasNext()) {
      String s = (String) it.next();
      if (s != null) varList.add(s);
    }
    // sort list
    Collections.sort(varList, new SortIgnoreCase());
    return (String[]) varList.toArray(new String[varList.size()]);
  }

  /**
   * Returns the names of all outbound conditions of the open Translate, across all its templates,
   * after a leading empty entry; a null name appears as an empty string. The current screen must
   * be a TranslateScreen.
   */
  public static String[] getAvailableConditionNames() {

    Translate translate = ((TranslateScreen) currentWfScreenBase).translate;

    ArrayList condNames = new ArrayList();
    condNames.add("");

    // put the outbound conditions in the combo
    ArrayList inConditions = translate.getCondTemplateList();
    for (int i = 0; i < inConditions.size(); i++) {
      ArrayList outConditions = ((ConditionalTemplate) inConditions.get(i)).getOutboundConditions();
      for (int j = 0; j < outConditions.size(); j++) {

        Condition outCond = (Condition) outConditions.get(j);
        if (outCond != null) {
          condNames.add(outCond.getName() != null ? outCond.getName() : "");
        }
      }
    }

    return (String[]) condNames.toArray(new String[condNames.size()]);
  }

  /**
   * Copies the selected item nodes to the Session clipboard. Nodes whose ancestor is also selected
   * are dropped first so a subtree is not copied twice. Else wrappers cannot be copied alone, and
   * each one shows an error while the rest continue. An ItemList takes its following else wrapper
   * along. Error handlers get their OutboundTemplate attached from the workflow's error map so the
   * copy carries it.
   */
  public static void copyWorkflowItem() {
    ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
    WorkflowSash workflowSash = (WorkflowSash) currentSash;

    TreeItem items[] = workflowSash.workflowItemTree.getSelection();

    // get rid of any items whose parents are also selected
    if (items.length > 0) {
      items = Utils.removeChildItems(items);
      ArrayList itemList = new ArrayList();

      for (int i = 0; i < items.length; i++) {
        TreeItem item = items[i];
        if (item.getData() instanceof ElseWfItemWrapper) {
          Shell shell = (Shell) Session.getAttribute("SHELL");

          // display error box
          MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
          box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_COPY_ITEM_COPY_IF_NOT_ELSE"));
          box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
          box.open();
          continue;
        }

        if (item.getData() instanceof ErrorHandler) {
          ErrorHandler er = (ErrorHandler) item.getData();
          String errorId = er.getOutboundId();
          if (errorId != null && errorId.length() > 0) {
            // get this handler and put in the error
            OutboundTemplate ot = getErrorHandlerById(errorId);
            er.setOutboundTemplate(ot);
          }
        }

        TreeItemHolder itemHolder = new TreeItemHolder(item, true);
        itemList.add(itemHolder);

        if (item.getData() instanceof ItemList) {
          TreeItem nextItem = getNextSibling(item, item.getParentItem());
          if (nextItem != null) {
            if (nextItem.getData() instanceof ElseWfItemWrapper) {
              // copy it too
              TreeItemHolder itemHolder2 = new TreeItemHolder(nextItem, true);
              itemList.add(itemHolder2);
            }
          }
        }
      }

      // copy objects
      Session.setAttribute("WORKFLOW_CLIPBOARD", itemList);
      Session.setAttribute("WORKFLOW_SOURCE_TO_PASTE_FROM", "COPY");
    }
  }

  public static void pasteWorkflowItem() throws Throwable {
    pasteWorkflowItem(false);
  }

  /**
   * Pastes the clipboard holders in order. Each holder is copied through
   * Session.createTreeItemHolder and inserted relative to the current selection;
   * insertTreeItemFromAction selects the node it created, so each later item lands after the
   * previous one and an ItemList is followed by its copied else wrapper. Workflow objects are not
   * pasted. A cancelled placement prompt throws out of the method, leaving later items unpasted
   * and the id updates below unapplied.
   */
  @SuppressWarnings("unchecked")
  public static void pasteWorkflowItem(boolean skipReload) throws Throwable {
    ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
    WorkflowSash workflowSash = (WorkflowSash) currentSash;
    String SOURCE_TO_PASTE_FROM =
        (String) Session.getAttribute("WORKFLOW_SOURCE_TO_PASTE_FROM");

    if (SOURCE_TO_PASTE_FROM == null || SOURCE_TO_PASTE_FROM.length() == 0) {
      return;
    }

    ArrayList clipboardItems = (ArrayList) Session.getAttribute("WORKFLOW_CLIPBOARD");

    // collect pasted items for later
    ArrayList copiedItems = new ArrayList();

    if (clipboardItems == null) {
      return;
    }

    for (int i = 0; i < clipboardItems.size(); i++) {
      TreeItemHolder clipboardItem = (TreeItemHolder) clipboardItems.get(i);

      // The selection is read again for every item because the previous insert moved it to the
      // newly inserted node.
      TreeItem target[] = workflowSash.workflowItemTree.getSelection();

      TreeItem targetNode = target[0];

      if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
        // copy and insert it
        TreeItemHolder itemHolder =
            Session.createTreeItemHolder(clipboardItem, true, false, Session.WORKFLOW);

        WorkflowItem copiedItem = (WorkflowItem) itemHolder.getData();

        // workflows themselves are not pasted as items
        if (!(copiedItem instanceof Workflow)) {
          copiedItems.add(itemHolder);
          insertTreeItemFromAction(workflowSash.workflowItemTree, itemHolder, targetNode, null);
        }
      }
    }

    // get data updates
    if (Session.getAttribute("MODIFIED_GET_DATA_IDS") != null) {
      HashMap idsToUpdate = (HashMap) Session.getAttribute("MODIFIED_GET_DATA_IDS");
      Iterator itr = idsToUpdate.keySet().iterator();
      while (itr.hasNext()) {
        String oldId = (String) itr.next();
        String newId = (String) idsToUpdate.get(oldId);

        updateAllTranslatesInboundId(oldId, newId, copiedItems);
        updateAllSendDatasInboundId(oldId, newId, copiedItems);
        updateAllActionWFId(oldId, newId, copiedItems);
        updateAllVariablesWFItemId(oldId, newId, copiedItems);
        updateAllTradingPartnerLookupWFItemId(oldId, newId, copiedItems);
      }

      Session.setAttribute("MODIFIED_GET_DATA_IDS", null);
    }

    // outbound condition updates
    if (Session.getAttribute("OUTCOND_OUT_IDS_TO_UPDATE") != null) {
      HashMap idsToUpdate = (HashMap) Session.getAttribute("OUTCOND_OUT_IDS_TO_UPDATE");
      Iterator itr = idsToUpdate.keySet().iterator();
      while (itr.hasNext()) {
        String oldId = (String) itr.next();
        String newId = (String) idsToUpdate.get(oldId);
        updateAllOutConditionOutboundId(oldId, newId, copiedItems);
      }

      Session.setAttribute("OUTCOND_OUT_IDS_TO_UPDATE", null);
    }

    if (Session.getAttribute("MODIFIED_SEND_DATA_IDS") != null) {
      HashMap idsToUpdate = (HashMap) Session.getAttribute("MODIFIED_SEND_DATA_IDS");
      Iterator itr = idsToUpdate.keySet().iterator();
      while (itr.hasNext()) {
        String oldId = (String) itr.next();
        String newId = (String) idsToUpdate.get(oldId);
        updateAllVariablesWFItemId(oldId, newId, copiedItems);
      }

      Session.setAttribute("MODIFIED_SEND_DATA_IDS", null);
    }

    // skipReload true leaves the screen as the last insert left it.
    if (!skipReload) SashManager.reloadCurrentScreen();
  }

  /**
   * Lists GetData names that come before the selected node in depth-first tree order. Unless
   * includeDeadEndGetDatas is true, a GetData is left out when its predefined connection or its
   * own attributes set a DECOMPRESSION_DIRECTORY. Names are deduplicated through a map, given
   * EMPTY_COMBO or a leading SELECT, and sorted ignoring case.
   */
  public static String[] getAvailableGetDataItems(boolean includeDeadEndGetDatas) {
    ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
    WorkflowSash workflowSash = (WorkflowSash) currentSash;
    ArrayList getDataList = new ArrayList();

    Tree workflowItemTree = workflowSash.workflowItemTree;
    TreeItem children[] = workflowItemTree.getItems();

    HashMap map = new HashMap();

    for (int i = 0; i < children.length; i++) {
      TreeItem treeItem = children[i];
      if (!getAvailableGetDataItemsRecurse(treeItem, map, includeDeadEndGetDatas)) {
        break;
      }
    }

    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      if (key != null && key.length() > 0) {
        getDataList.add(key);
      }
    }

    if (getDataList.isEmpty()) {
      getDataList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    } else if (getDataList.size() >= 1) {
      getDataList.add(0, LocalizedText.getLocalizedString("SELECT"));
    }

    // sort list ignore case
    Collections.sort(
        getDataList,
        (Object o1, Object o2) -> {
          String str1 = ((String) o1).toLowerCase();
          String str2 = ((String) o2).toLowerCase();
          return str1.compareTo(str2);
        });

    return (String[]) getDataList.toArray(new String[getDataList.size()]);
  }

  /**
   * Returns false as soon as the selected node is reached, which stops every level of the walk, so
   * only items before it are seen.
   */
  private static boolean getAvailableGetDataItemsRecurse(
      TreeItem treeItem, HashMap map, boolean includeDeadEndGetDatas) {

    if (treeItem == selectedWorkflowItemTreeItem) {
      return false;
    }

    if (treeItem.getData() instanceof GetData) {
      GetData getData = (GetData) treeItem.getData();

      if (!includeDeadEndGetDatas) {
        // exclude dead ends (data decompressed into a directory)
        if (getData.getAdapterAttribMap().get("PREDEFINED") != null) {
          // get predefined incoming connector & check its decompression directory
          DataConnection pdc =
              Session.getDataConnectionByName("IN", (String) getData.getAdapterAttribMap().get("PREDEFINED"));
          // With a known connection, the GetData counts only if neither the connection nor the
          // item sets a decompression directory. A predefined name that finds no IN connection
          // still counts unless it equals the literal EMPTY_COMBO or SELECT text.
          if (pdc != null) {
            if (pdc.getProps().get("DECOMPRESSION_DIRECTORY") == null
                && getData.getAdapterAttribMap().get("DECOMPRESSION_DIRECTORY") == null) {
              map.put(getData.getName(), "");
            }
          } else if (!getData.getAdapterAttribMap().get("PREDEFINED").equals("EMPTY_COMBO")
              && !getData.getAdapterAttribMap().get("PREDEFINED").equals("SELECT")) {
            map.put(getData.getName(), "");
          }
        } else if (getData.getAdapterAttribMap().get("DECOMPRESSION_DIRECTORY") == null) {
          map.put(getData.getName(), "");
        }
      } else {
        map.put(getData.getName(), "");
      }
    }
    if (treeItem.getItemCount() > 0) {

      TreeItem itms[] = treeItem.getItems();
      for (int k = 0; k < itms.length; k++) {
        TreeItem childItem = itms[k];
        if (!getAvailableGetDataItemsRecurse(childItem, map, includeDeadEndGetDatas)) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Lists names of items before the selected node, the workflow root included, whose isConcurrent
   * is true. Names come from a HashMap, so their order is not defined, and SELECT is added in
   * front when there is at least one.
   */
  public static String[] getAvailableConcurrentItems() {
    ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
    WorkflowSash workflowSash = (WorkflowSash) currentSash;
    ArrayList concurrentList = new ArrayList();

    Tree workflowItemTree = workflowSash.workflowItemTree;
    TreeItem children[] = workflowItemTree.getItems();

    HashMap map = new HashMap();

    for (int i = 0; i < children.length; i++) {
      TreeItem treeItem = children[i];
      if (!getAvailableConcurrentItemsRecurse(treeItem, map)) {
        break;
      }
    }

    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      if (key != null && key.length() > 0) {
        concurrentList.add(key);
      }
    }

    if (concurrentList.isEmpty()) {
      concurrentList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    } else if (concurrentList.size() >= 1) {
      concurrentList.add(0, LocalizedText.getLocalizedString("SELECT"));
    }

    return (String[]) concurrentList.toArray(new String[concurrentList.size()]);
  }

  /**
   * Every node must carry WorkflowItem data; the walk stops at the selected node.
   */
  private static boolean getAvailableConcurrentItemsRecurse(TreeItem treeItem, HashMap map) {
    if (treeItem == selectedWorkflowItemTreeItem) {
      return false;
    }

    WorkflowItem wfItem = (WorkflowItem) treeItem.getData();
    if (wfItem.isConcurrent()) {
      map.put(wfItem.getName(), "");
    }

    if (treeItem.getItemCount() > 0) {

      TreeItem itms[] = treeItem.getItems();
      for (int k = 0; k < itms.length; k++) {
        TreeItem childItem = itms[k];
        if (!getAvailableConcurrentItemsRecurse(childItem, map)) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Lists Translate names before the selected node. SELECT is added only with two or more names,
   * so a single name is returned alone; an empty result gets EMPTY_COMBO.
   */
  public static String[] getAvailableTranslateItems() {
    ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
    WorkflowSash workflowSash = (WorkflowSash) currentSash;
    ArrayList translateList = new ArrayList();

    Tree workflowItemTree = workflowSash.workflowItemTree;
    TreeItem children[] = workflowItemTree.getItems();

    HashMap map = new HashMap();

    for (int i = 0; i < children.length; i++) {
      TreeItem treeItem = children[i];
      if (!getAvailableTranslateItemsRecurse(treeItem, map)) {
        break;
      }
    }

    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      if (key != null && key.length() > 0) {
        translateList.add(key);
      }
    }

    if (translateList.isEmpty()) {
      translateList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    } else if (translateList.size() > 1) {
      translateList.add(0, LocalizedText.getLocalizedString("SELECT"));
    }

    return (String[]) translateList.toArray(new String[translateList.size()]);
  }

  private static boolean getAvailableTranslateItemsRecurse(TreeItem treeItem, HashMap map) {

    if (treeItem == selectedWorkflowItemTreeItem) {
      return false;
    }

    if (treeItem.getData() instanceof Translate) {
      Translate translate = (Translate) treeItem.getData();
      map.put(translate.getName(), "");
    }
    if (treeItem.getItemCount() > 0) {

      TreeItem itms[] = treeItem.getItems();
      for (int k = 0; k < itms.length; k++) {
        TreeItem childItem = itms[k];
        if (!getAvailableTranslateItemsRecurse(childItem, map)) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Returns the names of the other workflows in the selected group, sorted ignoring case. The
   * group comes from the stored navigator node and the current workflow from the navigator
   * selection, so a workflow must be selected; workflows are compared by name.
   */
  public static String[] getSendDataSyncNames() {

    // get all workflows in the group (excluding the current)
    TreeItem parentItem = selectedWorkflowNavigatorTreeItem.getParentItem();
    WorkflowGroup workflowGroup = (WorkflowGroup) parentItem.getData();

    ArrayList syncNameList = new ArrayList();

    Map<String, Workflow> workflows = workflowGroup.getWorkFlowMap();
    Workflow currentWorkflow = getSelectedWorkflow();
    Iterator it = workflows.values().iterator();
    while (it.hasNext()) {
      Workflow workflow = (Workflow) it.next();
      String name = workflow.getName();
      if (!name.equals(currentWorkflow.getName())) {
        syncNameList.add(name);
      }
    }

    Collections.sort(syncNameList, String.CASE_INSENSITIVE_ORDER);

    return (String[]) syncNameList.toArray(new String[syncNameList.size()]);
  }

    /**
     * Outbound counterpart of getTemplateGroupFromInTemplate, searching each group's
     * outbound_templates folder with the same lowercase matching.
     */
    protected static String getTemplateGroupFromOutTemplate(String template) {
        String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");

        File acctRootDir = new File(accountRoot + "/" + accountName);
        File[] workflowGroupDirs = acctRootDir.listFiles();

        if (workflowGroupDirs != null) {
            for (int i = 0; i < workflowGroupDirs.length; i++) {
                File workflowGroupDir = workflowGroupDirs[i];
                if (workflowGroupDir.isDirectory()) {
                    File outboundDir = new File(workflowGroupDir.getAbsolutePath() + "/outbound_templates");
                    File[] files = outboundDir.listFiles();

                    if (files != null) {
                        for (int j = 0; j < files.length; j++) {
                            File file = files[j];
                            if (file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
                                String templateName = file.getName().substring(0, file.getName().length() - 4).toLowerCase();
                                if (templateName.equals(template)) {
                                    return workflowGroupDir.getName();
                                }
                            }
                        }
                    }
                }
            }
        }

        return "";
    }

	/**
	 * Looks up the Translate by name, requiring the exact Translate class, and delegates.
	 */
	public static String[] getOutboundFilterNames(String translateName) {
		Translate translate = (Translate) WorkflowController.getWfItemByNameByType(translateName, Translate.class);

		return getOutboundFilterNames(translate);
	}

	/**
	 * Returns the non-empty outbound condition names of the translate with SELECT added when there
	 * is at least one, or EMPTY_COMBO when there is none or the translate is null; the list is
	 * sorted ignoring case.
	 */
	public static String[] getOutboundFilterNames(Translate translate) {
		ArrayList nameList = new ArrayList();

		if (translate != null) {
			ArrayList conditionList = translate.getOutboundConditions();
			for (int i = 0; i < conditionList.size(); i++) {
				OutboundCondition cond = (OutboundCondition) conditionList.get(i);
				String name = cond.getOutboundName();
				if (name != null && name.length() !=0) {
					nameList.add(name);
				}
			}

			if (nameList.isEmpty()) {
				nameList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			} else if (nameList.size() > 0) {
				nameList.add(0, LocalizedText.getLocalizedString("SELECT"));
			}
		} else {
			nameList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}

		Collections.sort(nameList, (o1, o2) -> {
			String str1 = ((String) o1).toLowerCase();
			String str2 = ((String) o2).toLowerCase();

			return str1.compareTo(str2);
		});

		return (String[]) nameList.toArray(new String[nameList.size()]);
	}

	/**
	 * Returns the first outbound condition of the named Translate whose outbound name equals
	 * ocName, or null when the translate or the condition is not found.
	 */
	public static OutboundCondition getOutboundConditionByTranslate(String translateName, String ocName) {
		Translate translate = (Translate) WorkflowController.getWfItemByNameByType(translateName, Translate.class);
		if (translate != null) {
			ArrayList conditionList = translate.getOutboundConditions();
			for (int i = 0; i < conditionList.size(); i++) {
				OutboundCondition thisOC = (OutboundCondition) conditionList.get(i);
				if (ocName.equals(thisOC.getOutboundName())) {
					return thisOC;
				}
			}
		}

		return null;
	}

	/**
	 * Rebuilds the combined records for the selected workflow.
	 */
	public static com.norsalor.bridgegate.Record refreshCombinedMaps() {
		Workflow workflow = WorkflowController.selectedWorkflow;
		return refreshCombinedMaps(workflow);
	}

	/**
	 * Creates the record tree offered for mapping and stores it in the Session under
	 * WORKFLOW_COMBINED_RECORDS before filling it, so the stored object is the one filled below.
	 * It holds SYSTEM_DATA with fixed field names, trading partner and account keys from the
	 * Session, empty VARIABLE, SESSION_DATA, call-workflow and PLUGIN records, error and status
	 * records, and four validation-error records. Each field carries only a map name.
	 */
	public static com.norsalor.bridgegate.Record refreshCombinedMaps(Workflow workflow) {
		com.norsalor.bridgegate.Record combinedRecords = new com.norsalor.bridgegate.Record();
		Session.setAttribute("WORKFLOW_COMBINED_RECORDS", combinedRecords);
		com.norsalor.bridgegate.Record systemRecord = new com.norsalor.bridgegate.Record();
		systemRecord.setName("SYSTEM_DATA");
		combinedRecords.getRecordList().add(systemRecord);
		Field fld1 = new Field();
		fld1.setMapName("TODAY");
		systemRecord.getFieldList().add(fld1);

		Field fldTom = new Field();
		fldTom.setMapName("TOMORROW");
		systemRecord.getFieldList().add(fldTom);

		Field fldYes = new Field();
		fldYes.setMapName("YESTERDAY");
		systemRecord.getFieldList().add(fldYes);

		Field fldA = new Field();
		fldA.setMapName("HOSTNAME");
		systemRecord.getFieldList().add(fldA);

		Field fldB = new Field();
		fldB.setMapName("IP_ADDRESS");
		systemRecord.getFieldList().add(fldB);

		Field fldC = new Field();
		fldC.setMapName("BRIDGEGATE_HOME");
		systemRecord.getFieldList().add(fldC);
		Field fldC2 = new Field();
		fldC2.setMapName("SERVER_VERSION_BUILD");
		systemRecord.getFieldList().add(fldC2);

		Field fldD = new Field();
		fldD.setMapName("WFG_HOME");
		systemRecord.getFieldList().add(fldD);

		Field fld2a = new Field();
		fld2a.setMapName("GUID");
		systemRecord.getFieldList().add(fld2a);

		Field fldIsT = new Field();
		fldIsT.setMapName("IS_RUNNING_IN_WORKBENCH");
		systemRecord.getFieldList().add(fldIsT);

		Field fldAlias = new Field();
		fldAlias.setMapName("SERVER_CONFIG_ALIAS");
		systemRecord.getFieldList().add(fldAlias);

		Field fldUrl = new Field();
		fldUrl.setMapName("SERVER_CONFIG_EXTERNAL_URL");
		systemRecord.getFieldList().add(fldUrl);

		Field fldUrls = new Field();
		fldUrls.setMapName("SERVER_CONFIG_SERVER_URLS");
		systemRecord.getFieldList().add(fldUrls);

		Field fldSer = new Field();
		fldSer.setMapName("SERVER_CONFIG_SERVER_URL");
		systemRecord.getFieldList().add(fldSer);

		Field fld2 = new Field();
		fld2.setMapName("TRANSACTION_ID");
		systemRecord.getFieldList().add(fld2);

		Field fld2_1 = new Field();
		fld2_1.setMapName("IS_REPROCESS");
		systemRecord.getFieldList().add(fld2_1);

		Field fld2_2 = new Field();
		fld2_2.setMapName("IS_PROCESS_INCOMPLETE");
		systemRecord.getFieldList().add(fld2_2);

		Field fld2_3 = new Field();
		fld2_3.setMapName("IS_REALTIME");
		systemRecord.getFieldList().add(fld2_3);

		Field fld2b = new Field();
		fld2b.setMapName("WORKFLOW_NAME");
		systemRecord.getFieldList().add(fld2b);

		Field fld2c = new Field();
		fld2c.setMapName("WORKFLOW_GROUP_NAME");
		systemRecord.getFieldList().add(fld2c);

		Field fld2d = new Field();
		fld2d.setMapName("ACCOUNT_NAME");
		systemRecord.getFieldList().add(fld2d);

		Field fld3 = new Field();
		fld3.setMapName("OUT_RECORD_COUNT");
		systemRecord.getFieldList().add(fld3);

		Field fld4 = new Field();
		fld4.setMapName("IN_RECORD_COUNT");
		systemRecord.getFieldList().add(fld4);

		Field fld5 = new Field();
		fld5.setMapName("OUT_CHAR_COUNT");
		systemRecord.getFieldList().add(fld5);

		Field fld6 = new Field();
		fld6.setMapName("IN_CHAR_COUNT");
		systemRecord.getFieldList().add(fld6);

		Field fld = new Field();
		fld.setMapName("XML_VERSION_TAG");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_FIELD_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_RECORD_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_EDI_VERSION");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_EDI_VERSION");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_TRANS_SET");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_TRANS_SET");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_GROUP_COMP_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_COMP_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_REPETITION_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_ESCAPE_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_FIELD_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_RECORD_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_GROUP_COMP_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_COMP_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_REPETITION_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_ESCAPE_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("TRANSLATION_ERRORS");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("COMMUNICATION_ERROR");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("VALIDATION_ERRORS");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("PROCESSING_ERRORS");
		systemRecord.getFieldList().add(fld);

		com.norsalor.bridgegate.Record tradingPartnerRecord = new com.norsalor.bridgegate.Record();
		tradingPartnerRecord.setName("TRADING_PARTNER_KEYS");
		combinedRecords.getRecordList().add(tradingPartnerRecord);
		// A missing Session key list gives an empty TRADING_PARTNER_KEYS record rather than an
		// error; ACCOUNT_KEYS below is handled the same way.
		ArrayList keys = (ArrayList) Session.getAttribute("DISTINCT_TRADING_PARTNER_KEYS");
		if (keys == null) {
			keys = new ArrayList();
		}
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			Field tradField = new Field();
			tradField.setMapName(key);
			tradingPartnerRecord.getFieldList().add(tradField);
		}

		com.norsalor.bridgegate.Record accountInfoRecord = new com.norsalor.bridgegate.Record();
		accountInfoRecord.setName("ACCOUNT_KEYS");
		combinedRecords.getRecordList().add(accountInfoRecord);
		ArrayList keyValueList = (ArrayList) Session.getAttribute("DISTINCT_ACCOUNT_KEYS");
		if (keyValueList == null) {
			keyValueList = new ArrayList();
		}
		for (int i = 0; i < keyValueList.size(); i++) {
			String key = (String) keyValueList.get(i);
			Field tradField = new Field();
			tradField.setMapName(key);
			accountInfoRecord.getFieldList().add(tradField);
		}

		com.norsalor.bridgegate.Record varRecord = new com.norsalor.bridgegate.Record();
		varRecord.setName("VARIABLE");
		combinedRecords.getRecordList().add(varRecord);

		com.norsalor.bridgegate.Record sesRecord = new com.norsalor.bridgegate.Record();
		sesRecord.setName("SESSION_DATA");
		combinedRecords.getRecordList().add(sesRecord);


		com.norsalor.bridgegate.Record callWorkflowRecord = new com.norsalor.bridgegate.Record();
		// This record's name is localized text, unlike the fixed names of the other records.
		callWorkflowRecord.setName(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"));
		combinedRecords.getRecordList().add(callWorkflowRecord);

		com.norsalor.bridgegate.Record pluginRecord =new com.norsalor.bridgegate.Record();
		pluginRecord.setName("PLUGIN");
		combinedRecords.getRecordList().add(pluginRecord);

		com.norsalor.bridgegate.Record procErrRecord = new com.norsalor.bridgegate.Record();
		procErrRecord.setName("PROCESSING_ERRORS");
		combinedRecords.getRecordList().add(procErrRecord);

		fld = new Field();
		fld.setMapName("ERROR_STRING");
		procErrRecord.getFieldList().add(fld);

		com.norsalor.bridgegate.Record transErrRecord = new com.norsalor.bridgegate.Record();
		transErrRecord.setName("TRANSLATION_ERRORS");
		combinedRecords.getRecordList().add(transErrRecord);

		fld = new Field();
		fld.setMapName("ERROR_STRING");
		transErrRecord.getFieldList().add(fld);

		com.norsalor.bridgegate.Record validErrRecord = new com.norsalor.bridgegate.Record();
		validErrRecord.setName("VALIDATION_ERRORS");
		combinedRecords.getRecordList().add(validErrRecord);

		fld = new Field();
		fld.setMapName("ERROR_STRING");
		validErrRecord.getFieldList().add(fld);

		com.norsalor.bridgegate.Record statusMsgRecord = new com.norsalor.bridgegate.Record();
		statusMsgRecord.setName("STATUS_MESSAGES");
		combinedRecords.getRecordList().add(statusMsgRecord);

		fld = new Field();
		fld.setMapName("MESSAGE_STRING");
		statusMsgRecord.getFieldList().add(fld);

		com.norsalor.bridgegate.Record trnValidErrRecord = new com.norsalor.bridgegate.Record();
		trnValidErrRecord.setName("TRN_SET_VAL_ERR");
		combinedRecords.getRecordList().add(trnValidErrRecord);

		// The validation-error fields come from the map-name arrays without their leading SELECT
		// entry.
		setTrnSetValidationErrorFieldList(trnValidErrRecord);

		com.norsalor.bridgegate.Record fncValidErrRecord = new com.norsalor.bridgegate.Record();
		fncValidErrRecord.setName("FNCT_GRP_VAL_ERR");
		combinedRecords.getRecordList().add(fncValidErrRecord);

		setFnctGrpValidationErrorFieldList(fncValidErrRecord);

		com.norsalor.bridgegate.Record segValidErrRecord = new com.norsalor.bridgegate.Record();
		segValidErrRecord.setName("SEG_VAL_ERR");
		combinedRecords.getRecordList().add(segValidErrRecord);

		setSegmentValidationErrorFieldList(segValidErrRecord);

		com.norsalor.bridgegate.Record eleValidErrRecord = new com.norsalor.bridgegate.Record();
		eleValidErrRecord.setName("ELEM_VAL_ERR");
		combinedRecords.getRecordList().add(eleValidErrRecord);

		setElementValidationErrorFieldList(eleValidErrRecord);

		return combinedRecords;
	}

	/**
	 * Saves editor state before leaving a workflow. The model is rebuilt from the tree first so no
	 * edit is lost, the selection attributes are cleared, and the workflow or document name, its
	 * group, the account and, for a workflow, the selected item's path are written to preferences
	 * for restorePreferences. Finally the current screen, the workflow and the stored item node
	 * are set to null. selectedWorkflowGroup must be set whenever a workflow or document is
	 * selected.
	 */
	public static void applyChanges() {
		WorkflowController.reconstructWorkflowTemplateMaintenance();
		Session.setAttribute("SELECTED_WORKFLOW_GROUP", null);
		Session.setAttribute("SELECTED_WORKFLOW", null);

		if (selectedWorkflow != null) {
			Preferences prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
			if (WorkflowController.selectedWorkflow != null) {
                prefs.put("SELECTED_WORKFLOW", WorkflowController.selectedWorkflow.getName());
			}
            prefs.put("SELECTED_WORKFLOW_GROUP", WorkflowController.selectedWorkflowGroup.getName());
            prefs.put("ACCOUNT_NAME",(String) Session.getAttribute("ACCOUNT_NAME"));

			if (selectedWorkflowItemTreeItem != null) {
                prefs.put("ITEM_LINEAGE", Utils.constructPathForTreeItem(selectedWorkflowItemTreeItem));
			}
		}

		else if (selectedWorkflowDocument != null) {
			Preferences prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
            prefs.put("SELECTED_WORKFLOW", WorkflowController.selectedWorkflowDocument);
            prefs.put("SELECTED_WORKFLOW_GROUP", WorkflowController.selectedWorkflowGroup.getName());
            prefs.put("ACCOUNT_NAME", (String) Session.getAttribute("ACCOUNT_NAME"));
		}

		WorkflowController.currentWfScreenBase = null;
		WorkflowController.selectedWorkflow = null;

        WorkflowController.selectedWorkflowItemTreeItem = null;

		Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
	}

	public static void createNewTrackingReportItem() {
		createNewTrackingReportItem(false);
	}

	/**
	 * Creates a TrackingReportItem with a new id and unique name, placed relative to the tree
	 * selection or the first top-level node by the usual rules.
	 */
	public static void createNewTrackingReportItem(boolean skipReload) {
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash) currentSash;

		Tree workflowItemTree = workflowSash.workflowItemTree;

		// get selected wfitem
		TreeItem[] items = workflowItemTree.getSelection();
		if (items == null || items.length == 0) {
			items = workflowItemTree.getItems();
		}
		TreeItem selectedItem = items[0];
		TreeItem parentItem = selectedItem.getParentItem();

		TrackingReportItem tri = new TrackingReportItem();
		tri.setId(discoverNextWorkflowId());

		int totalTrackingReportItems = getTotalNumberOfWfItems(workflowItemTree.getItems()[0], TrackingReportItem.class);
		if (totalTrackingReportItems == 0) {
			tri.setName(LocalizedText.getLocalizedString("TRACKING_REPORT_ITEM"));
		} else {
			tri.setName(LocalizedText.getLocalizedString("TRACKING_REPORT_ITEM") + " (" + totalTrackingReportItems + ")");
			while (WorkflowController.doesWfItemExistByName(tri.getName())) {
				totalTrackingReportItems++;
				tri.setName(LocalizedText.getLocalizedString("TRACKING_REPORT_ITEM") + " (" + totalTrackingReportItems + ")");
			}
		}

		// add the item
		TreeItem newItem = null;
		if (parentItem == null) {
			// selected TreeItem is the root -- put it in
			newItem = new TreeItem(selectedItem, SWT.NONE, 0);
		} else {
			if (selectedItem.getData() instanceof ItemList || selectedItem.getData() instanceof LoopItem) {
				MessageBox box = new MessageBox(WorkflowController.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));

				int result = box.open();
				switch (result) {
					case SWT.YES:
						// put new item as child of ItemList or LoopItem
						newItem = new TreeItem(selectedItem, SWT.NONE, 0);
						break;
					case SWT.NO:
						TreeItem nextItem = getNextSibling(selectedItem, selectedItem.getParentItem());
						if (nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
							newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(nextItem, parentItem));
						} else {
							newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(selectedItem, parentItem));
						}
						break;
					default:
						// User clicked neither button (Probably the cancel button or
						// the X at the top right of the dialog, and chose to cancel
						// the operation
						return;
				}
			} else {
				// This branch reads the stored selectedWorkflowItemTreeItem, while selectedItem
				// comes from the tree selection.
				if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
					MessageBox box = new MessageBox(WorkflowController.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_VARIABLE_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));

					int result = box.open();
					switch (result) {
						case SWT.YES:
							// put new item as child of selected item
							newItem = new TreeItem(selectedItem, SWT.NONE, 0);
							break;
						case SWT.NO:
							// put now item as next child of selected item's parent
							newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(selectedItem, parentItem));
							break;
						default:
							// User clicked neither button (Probably the cancel button or
							// the X at the top right of the dialog, and chose to cancel
							// the operation
							return;
					}
				} else {
					newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(selectedItem, parentItem));
				}
			}
		}

		newItem.setText(tri.getName() != null ? tri.getName() : "");
		newItem.setData(tri);
		newItem.setImage(setIcon(tri));
		cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);

		workflowItemTree.showItem(newItem);
		workflowItemTree.setSelection(new TreeItem[] { newItem });
		WorkflowController.reconstructWorkflowTemplateMaintenance();
		setWorkflowItemTreeSelection(false, !skipReload);
	}

	public static void createNewErrorHandlerWfItem() {
		createNewErrorHandlerWfItem(false);
	}
	/**
	 * Create a new error handler workflow item in the workflow item tree
	 * @param skipReload
	 *          when true, the visual is not reloaded after selecting the new item
	 */
	public static void createNewErrorHandlerWfItem(boolean skipReload){
		// Creates an ErrorHandler item with a new id and unique name, placed relative to the
		// stored selected node.
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		Tree workflowItemTree = sash.workflowItemTree;
		ErrorHandler eh = new ErrorHandler();
		eh.setId(WorkflowController.discoverNextWorkflowId());
		int totalErrorHandlers = getTotalNumberOfWfItems(workflowItemTree.getItems()[0], ErrorHandler.class);
		if(totalErrorHandlers == 0){
			eh.setName(LocalizedText.getLocalizedString("ERROR_HANDLER"));
		}else{
			eh.setName(LocalizedText.getLocalizedString("ERROR_HANDLER")+ " (" + totalErrorHandlers + ")");
			//keep incrementing the number until its unique
			while (doesWfItemExistByName((eh.getName()))){
				totalErrorHandlers++;
				eh.setName(LocalizedText.getLocalizedString("ERROR_HANDLER")+ " (" + totalErrorHandlers + ")");
			}
		}
		//when no item is selected in tree, this is the default item
		if(selectedWorkflowItemTreeItem==null){
			workflowItemTree.setSelection(new TreeItem[] {workflowItemTree.getTopItem()});
			selectedWorkflowItemTreeItem = workflowItemTree.getTopItem();
		}
		TreeItem parentItem = selectedWorkflowItemTreeItem.getParentItem();			
		TreeItem newItem = null;
		//if TOPItem
		if(parentItem==null){
			newItem = new TreeItem(selectedWorkflowItemTreeItem,SWT.NONE,0);
		}else{
			if(selectedWorkflowItemTreeItem.getData() instanceof ItemList || 
					selectedWorkflowItemTreeItem.getData() instanceof LoopItem){
				MessageBox box = new MessageBox(shell,SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				int result = box.open();
				if(result == SWT.YES){
					newItem = new TreeItem(selectedWorkflowItemTreeItem,SWT.NONE,0);
				}else{
					if(result == SWT.NO){
						newItem = new TreeItem(parentItem,SWT.NONE,getNextIndex(selectedWorkflowItemTreeItem,parentItem));
					}else{return;}
				}
			}else{
				// A selected else wrapper receives the error handler inside it without a prompt,
				// and an after-insert next to an ItemList or LoopItem goes directly after the
				// container.
				if(selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper){
					newItem = new TreeItem(selectedWorkflowItemTreeItem,SWT.NONE,0);
				}else{
					newItem = new TreeItem(parentItem,SWT.NONE,getNextIndex(selectedWorkflowItemTreeItem,parentItem));	
				}
				
			}
		}
		newItem.setText(eh.getName()!=null?eh.getName():"");
		newItem.setData(eh);
		newItem.setImage(setIcon(eh));
		cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
		workflowItemTree.showItem(newItem);
		reconstructWorkflowTemplateMaintenance();
		workflowItemTree.setSelection(new TreeItem[] {newItem});
		setWorkflowItemTreeSelection(false,!skipReload);
	}
	/**
	 *  Create a new error handler item in the error handler tree screen
	 */
	public static void createNewErrorHandler(){
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash)currentSash;
		Tree errorHandlerTree = workflowSash.errorHandlerScreen.errorHandlerTree;
		HashMap adapterAttribMap = new HashMap();
		// The new error handler's OutboundTemplate is keyed in the workflow's error-handler map by
		// a new id and named UNNAMED plus that id, for example UNNAMED14, with UTF-8 encoding.
		// discoverNextWorkflowId also scans the keys of this map, so later ids stay above it.
		String id = WorkflowController.discoverNextWorkflowId();
		adapterAttribMap.put("ID",id);
		adapterAttribMap.put("OUTBOUND_NAME", "UNNAMED" + id);
		adapterAttribMap.put("ENCODING","UTF-8");
		OutboundTemplate ot = new OutboundTemplate(adapterAttribMap);
		if(selectedWorkflow!=null){
			selectedWorkflow.getErrorHandlerMap().put(id, ot);
		}
		TreeItem item = new TreeItem(errorHandlerTree,SWT.NONE);
		item.setText((String)adapterAttribMap.get("OUTBOUND_NAME"));
		item.setImage(ImageManager.imgError16);
		item.setData(ot);
		errorHandlerTree.setSelection(new TreeItem[]{item});
		workflowSash.errorHandlerScreen.setErrorHandlerTreeSelection();
		// An open ErrorHandler or SendData editor is rebuilt with forceRefresh, so it is recreated
		// even though the item selection did not change.
		if(selectedWorkflowItem instanceof ErrorHandler || selectedWorkflowItem instanceof SendData){
			setWorkflowItemTreeSelection(true);
		}
	}
	
	/**
	 * Delete the selected error handler item from the error handler tree
	 *
	 */
	public static void deleteErrorHandler(){
		// Deletes the selected error handler from the error-handler tree and the workflow's map,
		// then selects the top entry.
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash)currentSash;
		Tree errorHandlerTree = workflowSash.errorHandlerScreen.errorHandlerTree;
		TreeItem[] items = errorHandlerTree.getSelection();
		if(items.length==0){return;}
		TreeItem item = items[0];
		OutboundTemplate ot = (OutboundTemplate)item.getData();
		if(selectedWorkflow!=null){
			HashMap errorHandlerMap = selectedWorkflow.getErrorHandlerMap();
			// The template is removed from the map by identity, whatever its key.
			for (Iterator iter = errorHandlerMap.values().iterator(); iter.hasNext();) {
				OutboundTemplate thisOT = (OutboundTemplate) iter.next();
				if(ot==thisOT){
					iter.remove();
					break;
				}
			}
		}
		item.dispose();
		//select the top
		if(errorHandlerTree.getItemCount()>0){
			errorHandlerTree.setSelection(new TreeItem[]{errorHandlerTree.getTopItem()});
		}
		workflowSash.errorHandlerScreen.setErrorHandlerTreeSelection();
		if(selectedWorkflowItem instanceof ErrorHandler || selectedWorkflowItem instanceof SendData){
			setWorkflowItemTreeSelection(true);
		}
	}
	/**
	 * Gets all the Error Handler names in the current workflow
	 * @return String[] - all the names of the error handler outbounds in the current workflow
	 */
	public static String[] getErrorHandlers(){
		// Returns the non-empty outbound names of the workflow's error handlers sorted ignoring
		// case with SELECT in front, or only EMPTY_COMBO when there are none or no workflow is
		// selected.
		ArrayList errNames = new ArrayList();
		if(selectedWorkflow!=null){
			HashMap errMap = selectedWorkflow.getErrorHandlerMap();
			for (Iterator it = errMap.values().iterator(); it.hasNext();) {
				OutboundTemplate ot = (OutboundTemplate) it.next();
				String name = (String)ot.getAdapterAttributeMap().get("OUTBOUND_NAME");
				if(name!=null && name.length() > 0){
					errNames.add(name);
				}
			}
		}
		Collections.sort(errNames, String.CASE_INSENSITIVE_ORDER);// case insensitive
		// ensure a selection is made
		if (errNames.isEmpty()) {
			errNames.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		} else if(errNames.size() >= 1){
			errNames.add(0, LocalizedText.getLocalizedString("SELECT"));
		}
		return (String[])errNames.toArray(new String[errNames.size()]);
	}
	/**
	 * Get an OutboundTemplate from the current workflows error handler map
	 * @param String - the id of the outboundTemplate 
	 * @return OutboundTemplate
	 */
	public static OutboundTemplate getErrorHandlerById(String id){
		// With no selected workflow an empty map is used, so the result is null.
		HashMap errMap = selectedWorkflow!=null?selectedWorkflow.getErrorHandlerMap():new HashMap();
		return (OutboundTemplate)errMap.get(id);
	}
	/** Get an error handler from the current workflow by its outbound name
	 * @param String - the name of the outboundTemplate to search for
	 * @return OutboundTemplate
	 */
	public static OutboundTemplate getErrorHandlerByName(String outboundName){
		// Returns the first error handler whose OUTBOUND_NAME equals the argument exactly, in map
		// iteration order; null for a null name, no workflow or no match.
		if(outboundName!=null&&selectedWorkflow!=null){
			HashMap errMap = selectedWorkflow.getErrorHandlerMap();
			for (Iterator it = errMap.values().iterator(); it.hasNext();) {
				OutboundTemplate ot = (OutboundTemplate) it.next();
				String name = (String)ot.getAdapterAttributeMap().get("OUTBOUND_NAME");
				if(name!=null && name.length() > 0 && 
				  (name.equals(outboundName))){
					return ot;
				}
			}
		}
		return null;
	}
	
	/**
	 * Get all of the outbound names from a translate's outbound conditions
	 * @param Translate translate
	 * @return String[] of the outbound names of the conditions in the translate
	 */
	public static String[] getAvailableOutboundNames(Translate translate) {
		// Lists every outbound name of the translate's conditions, null names included; SELECT is
		// added only with two or more names.
		ArrayList outList = translate.getOutboundConditions();
 		ArrayList outNameList = new ArrayList();
 		for (Iterator itr = outList.iterator(); itr.hasNext();) {
			OutboundCondition con = (OutboundCondition) itr.next();
			outNameList.add(con.getOutboundName());
		}

		// ensure a selection is made
		if (outNameList.isEmpty()) {
			outNameList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		} else if (outNameList.size() > 1) {
			outNameList.add(0, LocalizedText.getLocalizedString("SELECT"));
		}
		return (String[]) outNameList.toArray(new String[outNameList.size()]);
	}
	
	/** The following methods are used to recurse the entire workflow and obtain the next sequential unused id
	 * @param workflow - the workflow to search
	 * @return String the next unused id of the sequence of id's in the workflow
	 */
	public static String discoverNextWorkflowId(Workflow workflow){
		//loop through all items to discover the next workflow ID
		int maxId = 0;
		// Model-based counterpart of the tree scan: walks the workflow's item lists, not its else
		// lists, for numeric item ids and SendData template IDs, then its error-handler keys. It
		// shares lastNewWorkflowId with the tree version: with highest id 10 and counter 0 the
		// result is 11 and the counter becomes 11; a repeat call raises the counter to 12 and
		// returns 13.
		String strNewId = "0";
		ArrayList items = workflow.getItemList();
		for (int i = 0; i < items.size(); i++) {
			WorkflowItem workflowItem = (WorkflowItem)items.get(i);
			String wfItemId = workflowItem.getId();
			if(wfItemId!=null && wfItemId.length()>0&& TextUtil.isNumeric(wfItemId)){
				int thisId = Integer.parseInt(wfItemId);
				maxId = Math.max(thisId, maxId);
			}
			if(workflowItem instanceof SendData){
				SendData sendData = (SendData)workflowItem;
				if(sendData.getOutboundTemplate()!=null){
					OutboundTemplate ot = sendData.getOutboundTemplate();
					String id = (String)ot.getAdapterAttributeMap().get("ID");
					if(id!=null && id.length()>0 && TextUtil.isNumeric(id)){
						int thisId = Integer.parseInt(id);
						maxId = Math.max(thisId, maxId);	
					}
				}
			}
			if(workflowItem.getItemList().size() > 0){
				maxId = discoverNextWorkflowIdRecurse(workflowItem,maxId);
			}
		}
		//also make sure the unused error handler ID's are considered in the returned number
		HashMap errMap = workflow.getErrorHandlerMap();
		for (Iterator it = errMap.keySet().iterator(); it.hasNext();) {
			String id = (String)it.next();
			if(id!=null && id.length()>0&& TextUtil.isNumeric(id)){
				int thisId = Integer.parseInt(id);
				maxId = Math.max(thisId, maxId);
			}
		}
		if(lastNewWorkflowId>=maxId){
			//maintain the last workflow number, if the user create ID's in a loop
			//where all the ID's havent been used
			lastNewWorkflowId++;
			maxId = lastNewWorkflowId+1;
		}else{
			maxId = maxId+1;
			lastNewWorkflowId = maxId;
		}
		strNewId = "" + maxId;
		return strNewId;
	}
	/**
	 * Recursive part of the model scan, raising maxId with ids found in parentItem's item list and
	 * below.
	 */
	private static int discoverNextWorkflowIdRecurse(WorkflowItem parentItem, int maxId){
		ArrayList items = parentItem.getItemList();
		for (int i = 0; i < items.size(); i++) {
			WorkflowItem workflowItem = (WorkflowItem)items.get(i);	
			String wfItemId = workflowItem.getId();
			if(wfItemId!=null && wfItemId.length()>0&& TextUtil.isNumeric(wfItemId)){
				int thisId = Integer.parseInt(wfItemId);
				maxId = Math.max(thisId, maxId);
			}
			if(workflowItem instanceof SendData){
				SendData sendData = (SendData)workflowItem;
				if(sendData.getOutboundTemplate()!=null){
					OutboundTemplate ot = sendData.getOutboundTemplate();
					String id = (String)ot.getAdapterAttributeMap().get("ID");
					if(id!=null && id.length()>0&& TextUtil.isNumeric(id)){
						int thisId = Integer.parseInt(id);
						maxId = Math.max(thisId, maxId);
					}
				}
			}
			if(workflowItem.getItemList().size() > 0){
				maxId = discoverNextWorkflowIdRecurse(workflowItem,maxId);
			}
		}
		return maxId;
	}
	/**
	 * Returns a String array of the names of the GetDatas in the current selected workflow
	 * flagged as 'sendSynchronousResponse'
	 */
	public static String[] getGetDatasFlaggedForSyncronousResponse(){
		// Names of GetData items before the selected item whose synchronous-response flag is set;
		// the tree must have a selection for any to be found.
		ArrayList retVal = new ArrayList();
		ArrayList getDatas = getAllWfItemsByType(GetData.class, true);
		for (int i = 0; i < getDatas.size(); i++) {
			GetData gd = (GetData)getDatas.get(i);
			if(gd.isSendSynchronousResponse()){
				retVal.add(gd.getName());
			}
		}
		return (String[])retVal.toArray(new String[retVal.size()]);
	}
	/**
	 * Returns a String array of the names of the SendDatas in the current selected workflow
	 * that have 'receiveSynchronousResponse' set
	 */
	public static String[] getSendDatasFlaggedForSyncronousResponse(){
		// Names of SendData items before the selected item whose receive-synchronous-response flag
		// is set; as above, a tree selection is needed.
		ArrayList retVal = new ArrayList();
		ArrayList sendDatas = getAllWfItemsByType(SendData.class, true);
		for (int i = 0; i < sendDatas.size(); i++) {
			SendData sd = (SendData)sendDatas.get(i);
			if(sd.isReceiveSynchronousResponse()){
				retVal.add(sd.getName());
			}
		}
		return (String[])retVal.toArray(new String[retVal.size()]);
	}
	
	/**
	 * Get all of the actionItems for the passed workflow item id,
	 * check if either a commit or rollback is present in the list
	 * @param workflowItemID - String workflow item id
	 * @return true if a commit or rollback action exists
	 */
	public static boolean doesCommitActionExist(String workflowItemID, Workflow w){
		// Looks through the workflow's action items, found by the ACTION type, for one whose
		// source id equals workflowItemID ignoring case and whose action name is Commit or
		// Rollback, also ignoring case.
		boolean retVal = false;
		ArrayList actionItems =w.getWfItemsByAction("ACTION",w.getItemList());
		for (int i = 0; i < actionItems.size(); i++) {
			ActionItem ai = (ActionItem)actionItems.get(i);
			String actionItemID = ai.getSourceWFItemID(); 
			String actionName = ai.getActionName();
			if(actionItemID != null && actionName!=null && actionItemID.equalsIgnoreCase(workflowItemID)){
				if(actionName.equalsIgnoreCase("Rollback") || 
						actionName.equalsIgnoreCase("Commit")){
					retVal = true;
					break;
				}
			}
		}
		return retVal; 
	}
	/**
	 * Check if any concurrent workflow items come before / above the passed workflow item
	 * @param workflow
	 * @param selectedWorkflowItem
	 * @return true if a concurrent item is found before the passed item
	 */
	public static boolean doesConcurrentWfItemExistAboveActionItem(Workflow workflow, WorkflowItem selectedWorkflowItem){
		// Flattens the workflow including plugin, trading partner and action items and scans in
		// order: a concurrent item returns true, and reaching selectedWorkflowItem by equals
		// returns false. The concurrency test comes first, so a concurrent selected item itself
		// also gives true.
		boolean retVal = false;
		ArrayList flattenedItems = new ArrayList();
		flattenWorkflow(workflow.getItemList(), flattenedItems, true);
		for (int i = 0; i < flattenedItems.size(); i++) {
			WorkflowItem wfItem = (WorkflowItem)flattenedItems.get(i);
			if(wfItem!=null && wfItem.isConcurrent()){
				retVal = true;
				break;
			}else if(wfItem!=null && wfItem.equals(selectedWorkflowItem)){
				break;
			}
		}
		return retVal;
	}
	/**
	 * returns the 'AND' / 'OR' in a condition's value as text (in brackets) to show the user whether all or only 1 of the children resolve true
	 * @return String of AND or OR text
	 */
	private static String getAndOrGuiText(Condition c){
		// Only groups or conditions with children get a suffix; a child operator other than AND or
		// OR gives an empty string.
		if(c.isConditionGroup==true || (c.getConditionList()!=null&& c.getConditionList().size() > 0)){
			if("AND".equals(c.getChildOperator())){
				return " ("+ LocalizedText.getLocalizedString("BTN_AND") +")";
			}else if("OR".equals(c.getChildOperator())){
				return " ("+ LocalizedText.getLocalizedString("BTN_OR") +")";
			}
		}
		return "";
	}
	/**
	 * Set the description tab text as a substring of the passed name if its longer than trunc chars
	 * @param name - String  - name of the description text pane
	 * @param trunc -  max length of the description
	 * @return String - the name of the description tab to display
	 */
	public static String setDescriptionTabName(String name, int trunc){
		// Trims the name and cuts it to trunc characters before appending the description label:
		// with trunc 10, the name Order processing becomes Order proc followed by a space and the
		// label. A null or blank name returns the label alone, and a negative trunc makes
		// substring throw, which is caught and also returns the label alone.
		try {
			if(name == null || name.trim().length() == 0){
				return LocalizedText.getLocalizedString("LBL_DESC");
			}
			name = name.trim();
			if(name.length() > trunc){
				name = name.substring(0,trunc);
			}
			return name + " " + LocalizedText.getLocalizedString("LBL_DESC");
		} catch (Exception e) {
			return LocalizedText.getLocalizedString("LBL_DESC");
		}
	}
	/**
	 * Store references to the current selected workflow, treeitem, wf group into user prefs
	 * @param currentSelectedWorkflow
	 * @param currentSelectedWFGroup
	 * @param selectedWFItemTreeItem
	 */
	public static void manageWorkFlowWithCurrentWF(Workflow currentSelectedWorkflow, WorkflowGroup currentSelectedWFGroup, TreeItem selectedWFItemTreeItem) {
		// Writes the same preference keys as applyChanges for the given workflow, group and item
		// node, without clearing any selection state. The group must be non-null whenever a
		// workflow is passed.
		if(currentSelectedWorkflow!=null){
			Preferences prefs  = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
			prefs.put("SELECTED_WORKFLOW", currentSelectedWorkflow.getName());
			prefs.put("SELECTED_WORKFLOW_GROUP", currentSelectedWFGroup.getName());
			prefs.put("ACCOUNT_NAME", (String)Session.getAttribute("ACCOUNT_NAME"));
			if(selectedWFItemTreeItem != null){
				//set the selected work flow item if we have a selected workflow item
				prefs.put("ITEM_LINEAGE", Utils.constructPathForTreeItem(selectedWFItemTreeItem));
			}
		}
	}
	/**
	 * Based on the passed in values get a wf item by name from a called workflow, searching recursively
	 * @param name
	 * @param accountName
	 * @param calledWorkFlowGroup
	 * @param calledWorkFlowName
	 * @return the matching wf item, or null
	 */
	public static WorkflowItem getWfItemFromCalledWorkFlow(String name, String accountName, String calledWorkFlowGroup, String calledWorkFlowName){
		// Searches the called workflow's item lists depth-first for the first item with this exact
		// name; else lists are not searched. Returns null for a null or empty name, an unknown
		// workflow or no match.
		WorkflowItem returnWfItem = null;
		if(name==null||"".equals(name)){return null;}
		BridgeGateController bc = BridgeGateController.getInstance();
		Workflow calledWorkFlow = bc.getWorkflowByName(accountName, calledWorkFlowGroup, calledWorkFlowName);
		if(calledWorkFlow!=null){
			ArrayList itemList = calledWorkFlow.getItemList();
			outerLoop:
			for (Iterator itr = itemList.iterator(); itr.hasNext();) {
				WorkflowItem wfItem = (WorkflowItem) itr.next();
				if(name.equals(wfItem.getName())){
					returnWfItem = wfItem;
					break outerLoop;
				}
				ArrayList childItems = wfItem.getItemList();
				if(childItems.size() > 0){
					wfItem = getWfItemFromCalledWorkFlowRecurse(childItems, name);
					if(wfItem!=null){
						returnWfItem = wfItem;
						break outerLoop;
					}
				}
			}
		}
		return returnWfItem;
	}
	/**
	 * Based on the passed in values get a wf item by id from a called workflow, searching recursively
	 * @param id
	 * @param accountName
	 * @param calledWorkFlowGroup
	 * @param calledWorkFlowName
	 * @return the matching wf item, or null
	 */
	public static WorkflowItem getWfItemFromCalledWorkFlowItemID(String id, String accountName, String calledWorkFlowGroup, String calledWorkFlowName){
		// Same as getWfItemFromCalledWorkFlow but matching by id.
		WorkflowItem returnWfItem = null;
		if(id==null||"".equals(id)){return null;}
		BridgeGateController bc = BridgeGateController.getInstance();
		Workflow calledWorkFlow = bc.getWorkflowByName(accountName, calledWorkFlowGroup, calledWorkFlowName);
		if(calledWorkFlow!=null){
			ArrayList itemList = calledWorkFlow.getItemList();
			outerLoop:
			for (Iterator itr = itemList.iterator(); itr.hasNext();) {
				WorkflowItem wfItem = (WorkflowItem) itr.next();
				if(id.equals(wfItem.getId())){
					returnWfItem = wfItem;
					break outerLoop;
				}
				ArrayList childItems = wfItem.getItemList();
				if(childItems.size() > 0){
					wfItem = getWfItemFromCalledWorkFlowItemIDRecurse(childItems, id);
					if(wfItem!=null){
						returnWfItem = wfItem;
						break outerLoop;
					}
				}
			}
		}
		return returnWfItem;
	}
	/**
	 * Depth-first search by id through the given list and the item lists nested in it.
	 */
	private static WorkflowItem getWfItemFromCalledWorkFlowItemIDRecurse(ArrayList items, String id){
		WorkflowItem returnWfItem = null;
		for (Iterator itr = items.iterator(); itr.hasNext();) {
			WorkflowItem wfItem = (WorkflowItem) itr.next();
			if(id.equals(wfItem.getId())){
				returnWfItem = wfItem;
				break;
			}
			ArrayList childItems = wfItem.getItemList();
			if(childItems.size() > 0){
				wfItem = getWfItemFromCalledWorkFlowItemIDRecurse(childItems, id);
				if(wfItem!=null){
					returnWfItem = wfItem;
					break;
				}
			}
		}
		return returnWfItem;
	}
	/**
	 * Depth-first search by name through the given list and the item lists nested in it.
	 */
	private static WorkflowItem getWfItemFromCalledWorkFlowRecurse(ArrayList items, String name){
		WorkflowItem returnWfItem = null;
		for (Iterator itr = items.iterator(); itr.hasNext();) {
			WorkflowItem wfItem = (WorkflowItem) itr.next();
			if(name.equals(wfItem.getName())){
				returnWfItem = wfItem;
				break;
			}
			ArrayList childItems = wfItem.getItemList();
			if(childItems.size() > 0){
				wfItem = getWfItemFromCalledWorkFlowRecurse(childItems, name);
				if(wfItem!=null){
					returnWfItem = wfItem;
					break;
				}
			}
		}
		return returnWfItem;
	}

   public static String[] getWfItemsList(String accountName, String calledWorkFlowGroup,
                                         String calledWorkFlowName) {
      // Lists every item name of the called workflow, depth-first through nested item lists, or
      // returns null when the workflow is not found. The group map is refreshed first; the account
      // and group names are compared without case and the workflow name exactly, keeping the last
      // match. A null accountName returns null as soon as any group exists.
      ArrayList wfItemNames = new ArrayList();
      Workflow calledWorkFlow = null;

      BridgeGateController bc = BridgeGateController.getInstance();
      Map workflowGroups = bc.refreshWfGroupMap();
      ArrayList wfGroupList = new ArrayList();
      Iterator itr = workflowGroups.keySet().iterator();

      while (itr.hasNext()) {
         String key = (String) itr.next();
         String workflowAccount = key.substring(0, key.indexOf("/"));

         if (accountName == null) {
            return null;
         }

         if (workflowAccount.toLowerCase().equals(accountName.toLowerCase())) {
            wfGroupList.add(key);
         }

      }

      itr = wfGroupList.iterator();

      while (itr.hasNext()) {
         WorkflowGroup workflowGroup = (WorkflowGroup) workflowGroups.get(itr.next());
         String wfGroupName = workflowGroup.getName();

         if (wfGroupName.toLowerCase().equals(calledWorkFlowGroup.toLowerCase())) {
            Map workflows = workflowGroup.getWorkFlowMap();
            ArrayList list = workflowGroup.getWorkFlowsSorted();
            Iterator it2 = list.iterator();

            while (it2.hasNext()) {
               String key2 = (String) it2.next();

               Workflow workFlow = (Workflow) workflows.get(key2);
               String wfName = workFlow.getName();

               if (wfName.equals(calledWorkFlowName)) {
                  calledWorkFlow = workFlow;
               }

            }

         }

      }

      if (calledWorkFlow != null) {
         ArrayList itemList = calledWorkFlow.getItemList();
         Iterator itr2 = itemList.iterator();

         while (itr2.hasNext()) {
            IWorkflowItem wfItem = (IWorkflowItem) itr2.next();
            wfItemNames.add(wfItem.getName());
            ArrayList childItems = wfItem.getItemList();

            if (childItems.size() > 0) {
               getWfItemsListRecurse(childItems, wfItemNames);
            }
         }
         String list[] = (String[]) wfItemNames.toArray(new String[wfItemNames.size()]);
         return list;
      } else {
         return null;
      }
   }

   /**
    * Appends each item's name and then the names of its nested items, so a container comes before
    * its contents.
    */
   public static void getWfItemsListRecurse(ArrayList items, ArrayList wfItemNames) {
      Iterator itr = items.iterator();

      while (itr.hasNext()) {
         IWorkflowItem wfItem = (IWorkflowItem) itr.next();
         wfItemNames.add(wfItem.getName());
         ArrayList childItems = wfItem.getItemList();

         if (childItems.size() > 0) {
            getWfItemsListRecurse(childItems, wfItemNames);
         }
      }
   }

   /**
    * Each of these arrays starts with SELECT for use in a combo; the set...FieldList methods below
    * start at index 1 so SELECT never becomes a field. The order differs between arrays: element
    * and segment errors list MAP_ERROR_EXIST before ERROR_STRING.
    */
   public static String[] getValidationErrorMapName() {
      return new String[]{LocalizedText.getLocalizedString("SELECT"),
            LocalizedText.getLocalizedString("ERROR_STRING"),
            LocalizedText.getLocalizedString("MAP_ERROR_EXIST")};
   }

   public static String[] getElementValidationErrorMapName() {
      return new String[]{LocalizedText.getLocalizedString("SELECT"),
            LocalizedText.getLocalizedString("MAP_ERROR_EXIST"),
            LocalizedText.getLocalizedString("ERROR_STRING")};
   }

   public static String[] getSegmentValidationErrorMapName() {
      return new String[]{LocalizedText.getLocalizedString("SELECT"),
            LocalizedText.getLocalizedString("MAP_ERROR_EXIST"),
            LocalizedText.getLocalizedString("ERROR_STRING")};
   }

   public static String[] getTransactionSetValidationErrorMapName() {
      return new String[]{LocalizedText.getLocalizedString("SELECT"),
            LocalizedText.getLocalizedString("TRAN_SET_ACK_CODE"),
            LocalizedText.getLocalizedString("ERROR_STRING"),
            LocalizedText.getLocalizedString("MAP_ERROR_EXIST")};
   }

   public static String[] getFunctionalGroupValidationErrorMapName() {
      return new String[]{LocalizedText.getLocalizedString("SELECT"),
            LocalizedText.getLocalizedString("FNCT_GRP_ACKT_CODE"),
            LocalizedText.getLocalizedString("ERROR_STRING"),
            LocalizedText.getLocalizedString("MAP_ERROR_EXIST")};
   }

   /**
    * Adds one field per entry after SELECT, named with the localized text, so the field names
    * follow the display language.
    */
   public static void setTrnSetValidationErrorFieldList(com.norsalor.bridgegate.Record trnValidErrRecord) {
      String[] tenSetValidationMap = getTransactionSetValidationErrorMapName();

      for (int i = 1; i < tenSetValidationMap.length; i++) {
         Field fld = new Field();
         fld.setMapName(tenSetValidationMap[i]);
         trnValidErrRecord.getFieldList().add(fld);
      }
   }

   public static void setFnctGrpValidationErrorFieldList(com.norsalor.bridgegate.Record fncValidErrRecord) {
      String[] tenSetValidationMap = getFunctionalGroupValidationErrorMapName();

      for (int i = 1; i < tenSetValidationMap.length; i++) {
         Field fld = new Field();
         fld.setMapName(tenSetValidationMap[i]);
         fncValidErrRecord.getFieldList().add(fld);
      }
   }

   public static void setElementValidationErrorFieldList(com.norsalor.bridgegate.Record trnValidErrRecord) {
      String[] tenSetValidationMap = getElementValidationErrorMapName();

      for (int i = 1; i < tenSetValidationMap.length; i++) {
         Field fld = new Field();
         fld.setMapName(tenSetValidationMap[i]);
         trnValidErrRecord.getFieldList().add(fld);
      }
   }

   public static void setSegmentValidationErrorFieldList(com.norsalor.bridgegate.Record segValidErrRecord) {
      String[] tenSetValidationMap = getSegmentValidationErrorMapName();

      for (int i = 1; i < tenSetValidationMap.length; i++) {
         Field fld = new Field();
         fld.setMapName(tenSetValidationMap[i]);
         segValidErrRecord.getFieldList().add(fld);
      }
   }

   /**
    * Copies the given attributes into the adapter map of the selected GetData or the outbound
    * template of the selected SendData; existing keys are overwritten and other keys kept. For a
    * PREDEFINED connection the direction defaults to OUT and the connection is looked up by name.
    * Nothing happens without a selected node or a map.
    */
   public static void updateAdapterAtributeMap(HashMap<String, String> adapterAttributeMap) {

      TreeItem workflowItem = selectedWorkflowItemTreeItem;
      if (workflowItem != null && adapterAttributeMap != null) {
         HashMap<String, String> tempProps = null;
         tempProps = (HashMap<String, String>) adapterAttributeMap.clone();
         DataConnection dc = null;

         if (tempProps.get("PREDEFINED") != null) {
            String direction = "OUT";
            if (adapterAttributeMap.get("DIRECTION") != null
                  && !adapterAttributeMap.get("DIRECTION").isEmpty()) {
               direction = adapterAttributeMap.get("DIRECTION");
            }
            dc = Session.getDataConnectionByName(direction, tempProps.get("PREDEFINED"));

            // drop the keys that the predefined data connection already supplies
            HashMap<String, String> dcProps = ((dc != null) ? dc.getProps() : Maps.newHashMap());
            dcProps.keySet().stream().filter(tempProps::containsKey).forEach(tempProps::remove);
         }

         if (workflowItem.getData() instanceof GetData) {
            GetData getData = (GetData) workflowItem.getData();
            IAdapter iAdapter = getData.getAdapter(getData.getWfSession());
            if (iAdapter != null && iAdapter.getAdapterAttributeMap() != null) {
               iAdapter.getAdapterAttributeMap().putAll((HashMap<String, String>) adapterAttributeMap.clone());
            }
         } else if (workflowItem.getData() instanceof SendData) {
            SendData sendData = (SendData) workflowItem.getData();
            OutboundTemplate ot = sendData.getOutboundTemplate();
            if (ot != null && ot.getAdapterAttributeMap() != null) {
               ot.getAdapterAttributeMap().putAll((HashMap<String, String>) adapterAttributeMap.clone());
            }
         }

      }
   }

   /**
    * Lists, one per line as tab-indented [text], the items of the selected workflow that map to
    * the item being deleted, in the workflow's sequential order. Returns an empty string when none
    * do, no workflow is selected or a failure occurs; failures are logged at debug level.
    */
   public static String getMappedToMessageForWfItemToBeDeleted(WorkflowItem wfItemToBeDeleted) {
      StringBuilder retMessge = new StringBuilder();

      try {
         ArrayList wfItemList = new ArrayList();
         if (selectedWorkflow != null) {
            wfItemList = selectedWorkflow.getWorkFlowItemsSequential();
         }

         Iterator itr = wfItemList.iterator();
         while (itr.hasNext()) {
            WorkflowItem wfItem = (WorkflowItem) itr.next();
            if (wfItem.isMappedTo(wfItemToBeDeleted, selectedWorkflow)) {
               retMessge.append("\t\t\t[").append(wfItem.getMappedToText()).append("]\n");
            }
         }

      } catch (Exception ex) {
         if (Log.isDebug(WorkflowController.class)) {
            Log.debug(WorkflowController.class, " getMappedToMessageForWfItemToBeDeleted() error:", ex);
         }
      }

      return retMessge.toString();
   }

   /**
    * Same as above for an outbound condition about to be deleted.
    */
   public static String getMappedToMessageForWfItemToBeDeleted(OutboundCondition outboundCondition) {
      StringBuilder retMessge = new StringBuilder();

      try {
         ArrayList wfItemList = new ArrayList();
         if (selectedWorkflow != null) {
            wfItemList = selectedWorkflow.getWorkFlowItemsSequential();
         }

         Iterator itr = wfItemList.iterator();
         while (itr.hasNext()) {
            WorkflowItem wfItem = (WorkflowItem) itr.next();
            if (wfItem.isMappedTo(outboundCondition, selectedWorkflow)) {
               retMessge.append("\t\t\t[").append(wfItem.getMappedToText()).append("]\n");
            }
         }

      } catch (Exception ex) {
         if (Log.isDebug(WorkflowController.class)) {
            Log.debug(WorkflowController.class, " getMappedToMessageForWfItemToBeDeleted() error:", ex);
         }
      }

      return retMessge.toString();
   }

   /**
    * Tells whether the selected item may log its details: walks up from the selected node and
    * returns false at the first ancestor whose logging is off, using the owning ItemList for an
    * else wrapper. After checking an ancestor it stops when that ancestor has no parent, or its
    * parent has no data or the WORK_FLOW action, in which case the parent is not checked. With no
    * selection the result is true.
    */
   public static boolean enableDisableLogNoWfItemDetails() {
      boolean retVal = true;
      if (selectedWorkflowItemTreeItem != null) {
         TreeItem parentItem = selectedWorkflowItemTreeItem.getParentItem();
         while (parentItem != null) {

            IWorkflowItem parentWfItem = (IWorkflowItem) parentItem.getData();
            if (parentWfItem != null) {
               if (parentWfItem instanceof ElseWfItemWrapper) {
                  IWorkflowItem elseParentWfItem = ((ElseWfItemWrapper) parentWfItem).getElseItemListParentItem();
                  if (elseParentWfItem != null) {
                     retVal = elseParentWfItem.isLogWfItemDetails();
                  }
               } else {
                  retVal = parentWfItem.isLogWfItemDetails();
               }
               if (!retVal) {
                  return retVal;
               }
            }

            if (parentItem.getParentItem() == null
                  || parentItem.getParentItem().getData() == null
                  || ("WORK_FLOW"
                  .equals(((WorkflowItem) parentItem
                        .getParentItem().getData()).getAction()))) {
               return retVal;
            }

            parentItem = parentItem.getParentItem();
         }

      }

      return retVal;
   }

   /**
    * Stores a visual link string on the item with the given id; a .1 suffix addresses the else
    * branch. Items other than ItemList, LoopItem and else wrappers take only the primary link.
    * Containers use the second link fields when useVlink2 is true and the first otherwise, picking
    * the else variant for a .1 id. A null link or unknown id changes nothing; exceptions are
    * printed.
    */
   public static void updateWorkflowItemLinkById(String wfid, Link link, boolean useVlink2) {
      try {

         // an id ending in ".1" refers to the else branch of the item
         boolean isElseItem = false;
         String itemLinkid = wfid;
         if (wfid.endsWith(".1")) {
            isElseItem = true;
            itemLinkid = wfid.substring(0, wfid.indexOf(".1"));
         }

         TreeItem item = getWorkflowItemById(itemLinkid);
         if (item != null) {
            if (link != null) {
               WorkflowItem workflowItem = (WorkflowItem) item.getData();
               /* Check is there a vlink2 for the wfitem. */
               if (!(workflowItem instanceof ItemList) &&
                     !(workflowItem instanceof ElseWfItemWrapper) &&
                     !(workflowItem instanceof LoopItem)) {
                  workflowItem.setVisualLink(link.getAttribStr());
               } else {
                  if (useVlink2) {
                     if (isElseItem) {
                        workflowItem.setElseVisualLink2(link.getAttribStr());
                     } else {
                        workflowItem.setVisualLink2(link.getAttribStr());
                     }
                  } else {
                     if (isElseItem) {
                        workflowItem.setElseVisualLink(link.getAttribStr());
                     } else {
                        workflowItem.setVisualLink(link.getAttribStr());
                     }
                  }
               }
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static void createCommentItem() {
      createCommentItem(false);
   }

   /**
    * Creates a CommentItem with a new id and unique name, disabled and with detail logging off. It
    * reads the tree selection directly, so a node must be selected; there is no fallback to the
    * first node as in most create methods.
    */
   public static void createCommentItem(boolean skipReload) {
      ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
      WorkflowSash sash = (WorkflowSash) currentSash;
      Tree workflowItemTree = sash.workflowItemTree;
      TreeItem[] items = workflowItemTree.getSelection();
      TreeItem selectedItem = items[0];
      TreeItem parentItem = selectedItem.getParentItem();
      TreeItem newItem = null;
      CommentItem newComment = new CommentItem();
      newComment.setId(discoverNextWorkflowId());
      int totalCallWorkflows = getTotalNumberOfWfItems(workflowItemTree.getItems()[0], CommentItem.class);
      if (totalCallWorkflows == 0) {
         newComment.setName(LocalizedText.getLocalizedString("COMMENT"));
      } else {
         newComment.setName(LocalizedText.getLocalizedString("COMMENT") + " (" + totalCallWorkflows + ")");
         while (doesWfItemExistByName(newComment.getName())) {
            totalCallWorkflows++;
            newComment.setName(LocalizedText.getLocalizedString("COMMENT") + " (" + totalCallWorkflows + ")");
         }
      }
      newComment.setLogWfItemDetails(false);
      newComment.setEnabled(false);
      if (parentItem == null) {
         newItem = new TreeItem(selectedItem, SWT.NONE, 0);
      } else {
         if (selectedItem.getData() instanceof ItemList || selectedItem.getData() instanceof LoopItem) {

            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
               newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
               TreeItem nextItem = getNextSibling(selectedItem,
                     selectedItem.getParentItem());
               if (nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
                  newItem = new TreeItem(parentItem, SWT.NONE,
                        getNextIndex(nextItem, parentItem));
               } else {
                  newItem = new TreeItem(parentItem, SWT.NONE,
                        getNextIndex(selectedItem, parentItem));
               }
            } else {
               return;
            }

         } else if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_CALL_WORKFLOW_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();
            if (result == SWT.YES) {
               newItem = new TreeItem(selectedItem, SWT.NONE, 0);
            } else if (result == SWT.NO) {
               newItem = new TreeItem(parentItem, SWT.NONE,
                     getNextIndex(selectedItem, parentItem));
            } else {
               return;
            }
         } else {
            newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(selectedItem, parentItem));
         }

      }
      newItem.setText(((newComment.getName() != null) ? newComment.getName() : ""));
      newItem.setData(newComment);
      newItem.setImage(setIcon(newComment));

      cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);

      workflowItemTree.showItem(newItem);
      reconstructWorkflowTemplateMaintenance();
      workflowItemTree.setSelection(new TreeItem[]{newItem});
      setWorkflowItemTreeSelection(false, !skipReload);
   }

   /**
    * Asks the workflow properties screen to reset its processing state; does nothing when the
    * current sash is not a workflow sash, and prints any exception.
    */
   public static void resetWorkflowProcessing() {
      try {
         ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
         if (currentSash != null &&
               currentSash instanceof WorkflowSash) {
            ((WorkflowSash) currentSash).workflowPropertiesScreen.resetWorkflowProcessing();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Forwards to the open TradingPartnerLookupScreen, which must be the current screen for the
    * cast to succeed; deleteTradingPartnerLookupField below has the same requirement.
    */
   public static void createTradingPartnerLookupField() {
      TradingPartnerLookupScreen tpScreen = (TradingPartnerLookupScreen) getCurrentWfScreenBase();
      tpScreen.createNewTpField();
   }

   public static void deleteTradingPartnerLookupField() {
      TradingPartnerLookupScreen tpScreen = (TradingPartnerLookupScreen) getCurrentWfScreenBase();
      tpScreen.deleteTpField();
   }
} //end class
