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

public class WorkflowController
{
	public static WorkflowScreenBase currentWfScreenBase;
	public static Variable copiedVariable;
	public static WorkflowGroup selectedWorkflowGroup;
	public static Workflow selectedWorkflow;
	public static WorkflowItem selectedWorkflowItem;
	public static String selectedWorkflowDocument;
	public static WorkflowScreenBase dialogWfScreenBase;
	
	/**
	 * This is read once, when the class is initialised, so the SHELL attribute must already be set
	 * in the Session by then.
	 */
	static Shell shell = ((Shell)Session.getAttribute("SHELL"));
	
	static TreeItem selectedWorkflowNavigatorTreeItem;
	/**
	 * This is volatile so that reads from other threads see the latest selected item; selection
	 * changes still run on the UI path.
	 */
	public static volatile TreeItem selectedWorkflowItemTreeItem;
	Tree tradingPartnerTree;
	
	public static void initWorkflowData()
	{
		populateWorkflowGroups();
		restorePreferences();
	}
	 
	public static String[] getCompressionTypes()
	{
		List<String> list = new ArrayList<String>();
		
		for(String type : BridgeGateController.getInstance().getCompressionMap().keySet())
			list.add(LocalizedText.getLocalizedString(type));
		
		Collections.sort(list);
		
		return list.toArray(new String[0]);
	}
	
	public static String[] getBGHTTPAuthTypes() 
	{
	    List<String> list = new ArrayList<String>();
	    list.add(LocalizedText.getLocalizedString("NO_AUTH"));
	    list.add(LocalizedText.getLocalizedString("BGHTTP_BASIC_AUTH"));
	    list.add(LocalizedText.getLocalizedString("BEARER_TOKEN"));
	    return list.toArray(new String[0]);
	}
		  
	/**
	 * Only the screen fields are guarded here; the methods below assign currentWfScreenBase
	 * directly, without this lock.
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
	
	public static void setWorkflowGroupNavigatorSelection() 
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash)currentSash;
		// Pending edits to the workflow that is currently open are taken care of before the
		// selection changes.
		if (selectedWorkflow != null)
			reconstructWorkflowTemplateMaintenance();
		TreeItem[] items = workflowSash.workflowNavigatorTree.getSelection();
		if (items.length == 0) 
		{
			clearWorkflowNavigatorSelection(workflowSash);
			return;
		}
		// Selecting the same navigator entry again does nothing, which keeps the current item
		// screen and its edits.
		if (selectedWorkflowNavigatorTreeItem == items[0]) 
			return;
		selectedWorkflowNavigatorTreeItem = items[0];
		Object data = selectedWorkflowNavigatorTreeItem.getData();
		// Navigator entries hold a Workflow, a WorkflowGroup, or the "DOCUMENT" marker string set
		// in populateWorkflowGroups. Anything else is treated as a document.
		if (data instanceof Workflow) 
			selectWorkflow(workflowSash, (Workflow) data);
		else if (data instanceof WorkflowGroup) 
			selectWorkflowGroup(workflowSash, (WorkflowGroup) data);
		else
			selectDocument(workflowSash);
	}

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

	private static void selectWorkflow(WorkflowSash workflowSash, Workflow workflow)
	{
		ToolbarManager.itmVisualMode.setEnabled(true);
		TreeItem parentItem = selectedWorkflowNavigatorTreeItem.getParentItem();
		// A workflow entry's parent always holds its WorkflowGroup, because populateWorkflowGroups
		// builds the tree that way.
		selectedWorkflowGroup = (WorkflowGroup) parentItem.getData();
		selectedWorkflow = workflow;
		selectedWorkflowDocument = null;
		Session.addWorkflowToCache(workflow);
		Session.setAttribute("SELECTED_WORKFLOW_GROUP", selectedWorkflowGroup);
		Session.setAttribute("SELECTED_WORKFLOW", selectedWorkflow);
		// The saved tab index is read before the properties composite is rebuilt, because
		// rebuilding it could reset the tab selection.
		String wfLeftSashTab = null;
		if (Session.getAttribute("WFLEFTSASHTAB") != null)
			wfLeftSashTab = (String) Session.getAttribute("WFLEFTSASHTAB");
		populateWorkflowItemTree();
		workflowSash.createWorkflowPropertiesComposite();
		workflowSash.errorHandlerScreen.populateErrorHandlers();
				
		if (wfLeftSashTab != null)
		{
			// The tab index is stored as a String and must parse as an int, or a
			// NumberFormatException is thrown.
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

	private static void selectWorkflowGroup(WorkflowSash workflowSash, WorkflowGroup data)
	{
		String mode = (String) Session.getAttribute("CURRENT_WORKFLOW_DISPLAY");
		// Visual mode only makes sense for a single workflow. Selecting a group switches back to
		// item display and turns off the visual toggle.
		if ("VISUAL".equals(mode)) 
		{
			Session.setAttribute("CURRENT_WORKFLOW_DISPLAY", "SHOW_ITEM");
			workflowSash.setWeights(new int[]{ 28, 44, 28});
		}
		ToolbarManager.itmVisualMode.setSelection(false);
		ToolbarManager.itmVisualMode.setEnabled(false);
		
		selectedWorkflowDocument = null;
		selectedWorkflow = null;
		selectedWorkflowGroup = (WorkflowGroup) data;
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
		// In this case SELECTED_WORKFLOW holds the document name as a String instead of a Workflow
		// object.
		Session.setAttribute("SELECTED_WORKFLOW", selectedWorkflowDocument);
		Session.setAttribute("SELECTED_WORKFLOW_GROUP", selectedWorkflowGroup);
	}
	
	static void setVisualWorkflow()
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash)currentSash;
		// Visual mode hides the left pane with a weight of 0 and splits the rest 70/30.
		workflowSash.setWeights(new int[]{ 0, 70, 30});
		workflowSash.layout(true);
		SashForm centerSash = workflowSash.getCenterSash(true);
		removeAllControls(centerSash);
		currentWfScreenBase = new VisualWorkflowScreen(centerSash);
		centerSash.layout(true);
	}
	
	public static void setWorkflowItemTreeSelection(boolean forceRefresh)
	{
		setWorkflowItemTreeSelection(forceRefresh, true);
	}
	
	public static void setWorkflowItemTreeSelection(boolean forceRefresh, boolean reloadVisual)
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash)currentSash;
		SashForm centerSash = workflowSash.getCenterSash();
		TreeItem items[] = workflowSash.workflowItemTree.getSelection();
		if (items != null && items.length > 0) 
		{
			TreeItem item = items[0];
			// Selecting the same tree item again does nothing unless forceRefresh is set, so an
			// unchanged screen is not rebuilt.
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
						// An else branch wrapper can carry no id of its own. Its id is then taken
						// from the ItemList just before it as "<listId>.1". For a list with id "7"
						// this gives "7.1", which is the id the visual screen is asked to select.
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
			// When leaving visual mode the static visual screen reference is dropped, so later
			// selections do not try to select items in it.
			VisualWorkflowScreen.currentVisualWorkflowScreen = null;
			workflowSash.setWeights(new int[]{ 28, 44, 28});
			workflowSash.layout(true);
			if (workflowSash.rightSash2 != null)
				removeAllControls(workflowSash.rightSash2);
			if (workflowSash.rightSash != null)
			{
				// In item mode the lower right pane is collapsed to a 1 percent weight instead of
				// being removed.
				workflowSash.rightSash.setWeights(new int[]{ 99, 1});
				workflowSash.rightSash.layout(true);
			}
		}
		if (selectedWorkflowItemTreeItem != null) 
		{
			// The old item screen's controls are removed before the new screen is built in the
			// same center sash.
			removeAllControls(centerSash);
			selectedWorkflowItem = (WorkflowItem) selectedWorkflowItemTreeItem.getData();
			if (selectedWorkflowItem instanceof Workflow) 
			{
				// The workflow's own root item has no editor, so the help screen is shown instead.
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
			// With no selection both the item and its screen are cleared, so callers never see a
			// stale screen.
			selectedWorkflowItem = null;
			currentWfScreenBase = null;
		}
	} 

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
			// This runs even when no preference was saved, so the item panes are always set from
			// the navigator tree's current selection.
			setWorkflowGroupNavigatorSelection();
			// HTML entries are documents, not workflows, and have no item tree to restore a
			// selection into.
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
				// The saved lineage is "/"-separated, and only its last segment is used to pick
				// candidates by text. A lineage of "/Main/Send" gives the last token "Send".
				StringTokenizer tokenizer = new StringTokenizer(lineage, "/");
				String lastToken = null;
				while (tokenizer.hasMoreTokens())
					lastToken = tokenizer.nextToken();
				TreeItem item = getTreeItemFromLastToken(items, lastToken, lineage);
				if (item != null) 
				{ 
					workflowSash.workflowItemTree.setSelection(new TreeItem[]{item});
					// Clearing the cached item forces setWorkflowItemTreeSelection to rebuild the
					// detail screen even though forceRefresh is false.
					selectedWorkflowItemTreeItem = null;
					setWorkflowItemTreeSelection(false);
				}
			}
		} catch (Throwable t) 
		{
			new ExceptionScreen(t);
		}
	}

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
				// Stops at the first item whose own text and full lineage both equal the saved
				// values; descendants are not searched.
				break; // it's the last token, don't look at the children
			}
			// Searches children before moving to the next sibling, so the first match wins in
			// depth-first order. Both text and full lineage must match, so two items with the same
			// label under different parents are told apart.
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
		// Builds the same "/Parent/Child" form that restorePreferences reads from ITEM_LINEAGE.
		// For a child "Send" under a root "Main" this gives "/Main/Send". A null item gives
		// "/null", which never equals a saved lineage read from the preferences.
		return "/" + treeItemLineage;
	}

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
				// Group keys have the form "account/group". A key with no "/" makes indexOf return
				// -1, and substring then throws. Accounts are compared without regard to case.
				String workflowAccount = key.substring(0, key.indexOf("/"));
				if (accountName.toLowerCase().equals(workflowAccount.toLowerCase()))
					wfGroupList.add(key);
			}
			// Sorting by the full key orders the groups within the account alphabetically in the
			// navigator.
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
				// This changes the list returned by getWorkFlowsSorted. Workflows and documents
				// are merged and sorted together by name.
				list.addAll(list2);
				Collections.sort(list);
				for (Object aList : list) 
				{
					String key2 = (String) aList;
					if (!FileUtil.isHTML(key2)) 
					{
						Workflow workflow = workflows.get(key2);
						// A copy from the session's save cache is preferred over the freshly
						// loaded workflow, so edits that have not been saved are shown.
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
}
