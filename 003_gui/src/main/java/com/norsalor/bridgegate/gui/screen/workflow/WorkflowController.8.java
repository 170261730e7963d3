package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.comp.TemplateLocalRevisionHistoryDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class WorkflowController {

	public static Workflow selectedWorkflow;
	static Shell shell = (Shell)Session.getAttribute("SHELL");
	static TreeItem selectedWorkflowNavigatorTreeItem;

	/**
	 * This method will get the workflow id given a workflow name
	 * @param name
	 * @return
	 */
	public static String getWorkflowIdByName(String name) {

		// Returns an empty string when no workflow in the selected item's parent group has this
		// name; if several keys matched, the last one seen would win.
		String retVal = "";
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		org.eclipse.swt.widgets.Tree workflowTree = sash.workflowNavigatorTree;
		// This assumes a navigator selection exists and that the selected item has a parent group
		// item; with no selection or a top-level item this throws.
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

	public static TreeItem getWfTreeItemByName(String name) {
		// A null or empty name returns null without touching the tree.
		if(name == null || "".equals(name)) return null;

		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;
		TreeItem[] items = workflowItemTree.getItems();
		// The search starts below the first root item, so the root itself is never matched; this
		// assumes the item tree has at least one root.
		return getWfTreeItemByNameRecurse(items[0].getItems(), name);
	}

	/**
	 * This is a depth-first search by displayed text that returns the first match in tree order,
	 * so a duplicate name deeper in the tree or later in the list is never found.
	 */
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

	public static WorkflowItem getWfItemByName(String name) {
		if(name == null || "".equals(name)) return null;

		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;
		TreeItem[] items = workflowItemTree.getItems();
		return getWfItemByNameRecurse(items[0].getItems(), name);
	}

	/**
	 * Every tree item's data must be a WorkflowItem; other data throws a ClassCastException, and
	 * null data a NullPointerException.
	 */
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

	public static WorkflowItem getWfItemById(String id) {
		WorkflowItem returnItem = null;
		if(id == null || "".equals(id)) return null;
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		// Unlike the name lookups, this returns null instead of failing when the current sash is
		// not a workflow sash.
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

	public static boolean doesWfItemExistByName(String name) {
		if(name == null || "".equals(name)) return false;

		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		org.eclipse.swt.widgets.Tree workflowItemTree = sash.workflowItemTree;
		TreeItem[] items = workflowItemTree.getItems();
		return doesWfItemExistByNameRecurse(items[0].getItems(), name);
	}

	/**
	 * The break and the early return both stop at the first match, so the result is true as soon
	 * as any item in depth-first order has the name.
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
			// The type must match exactly; a subclass of the given class does not count as a
			// match.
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
	 * Only the first GetData item of the named workflow gets the currently selected workflow as
	 * its sync source, and the named workflow is saved right away; nothing happens when no
	 * workflow has that name or it has no GetData item.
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
	 * The outbound id argument is not used; the first GetData item of the named workflow has both
	 * its sync fields cleared whatever id it held, and that workflow is saved.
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
		TreeItem item = items[0];
		// Deletion is destructive and cannot be undone from here, so only an explicit Yes
		// proceeds; No or closing the box does nothing.
		MessageBox  box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION );
		DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_WORKFLOW_GROUP"));
		dt.setNextPlaceHolder(item.getText());
		box.setMessage(dt.getText());
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int result = box.open();

		if(result == SWT.YES) {

			try {
				//Delete inbound template directory
				WorkflowGroup wfGroup = (WorkflowGroup)item.getData();
				String wfGroupName = item.getText();
				File file = null;

				String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
				// Template files are removed one by one so each path can be evicted from the
				// inbound save cache first; otherwise the cache could write a deleted template
				// back.
				File inDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + "/inbound_templates");
				if(inDir.exists()){
					File[] files = inDir.listFiles();
					for(int i=0;i<files.length;i++){
						File inFile = files[i];
						Session.removeFromInboundSaveCache(accountName + "/" + wfGroupName + "/inbound_templates/" + inFile.getName());
						if(!(inFile.delete())){
							// A file that cannot be deleted now, for example because it is still
							// open, is queued for deletion when the JVM exits instead of aborting
							// the loop.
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

				// Only the top level of the group directory is emptied here; a subdirectory that
				// still has files fails to delete and is queued for exit, and the full recursive
				// delete further down removes what remains.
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
				// The group is stored both as a directory and as a sibling XML file named after
				// the group; both must go.
				file = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + ".xml");
				if(!(file.delete())){
					file.deleteOnExit();
				}

				Map<String, WorkflowGroup> wfGroupMap = BridgeGateController.getInstance().getWfGroupMap();
				
				file = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName);
				if(file.exists()){
					FileUtil.deleteDirectory(file);
				} 
				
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
				// The group map key is the account name and group name joined by a slash, matching
				// the paths used on disk.
				wfGroupMap.remove(accountName + "/" + wfGroupName);
				SashManager.readloadWebUIs();

				//Delete Workflow item in tree
				item.dispose();

			} catch (Exception e) {
				e.printStackTrace();
				MessageBox readOnlyBox = new MessageBox(shell, SWT.ICON_ERROR);
				readOnlyBox.setMessage(LocalizedText.getLocalizedString("MSG_READ_ONLY"));
				readOnlyBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				readOnlyBox.open();
			}

			// After deleting, selection moves to the top item if the tree still has one, so the
			// navigator never stays pointed at a disposed item.
			if(workflowTree.getTopItem() != null) {
				workflowTree.setSelection(new TreeItem[]{workflowTree.getTopItem()});
			}
			setWorkflowGroupNavigatorSelection();
		}
	}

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
					// Pending edits are applied before the save cache entry is dropped; clearing
					// the cache first would lose the workflow that applyChanges works on.
					applyChanges();
					//reset to null to for auto reload from disk
					selectedWorkflow = null;
					selectedWorkflowNavigatorTreeItem = null;
					Session.removeFromSaveCache(wf, true);
					// The whole group is reloaded from disk, not only this workflow, so unsaved
					// changes in sibling workflows of the same group are also replaced.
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
				// Identity comparison is used so that only this exact instance is removed, even
				// when another workflow has an equal name; removing through the iterator avoids a
				// concurrent modification error.
				if(thisWorkflow == workflow) {
					it.remove();
				}
			}

			SashManager.readloadWebUIs();
			//delete the workflow item from the cache
			Session.removeFromSaveCache(workflow, true);
			// The workflow file path is account root, account name, group name, then the workflow
			// name with an XML extension.
			File file = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + Session.getAttribute("ACCOUNT_NAME") + "/" + wfGroup.getName() + "/" +  workflow.getName() + ".xml");
			if(!(file.delete())){
				file.deleteOnExit();
			}
			// Clearing the cached selection stops later calls from returning the workflow that was
			// just deleted.
			selectedWorkflow = null;//reset to null to for auto reload from disk
			item.dispose();
			// Selection moves to the parent group because the deleted item is disposed on the line
			// above.
			workflowTree.setSelection(new TreeItem[]{parentItem});
			setWorkflowGroupNavigatorSelection();
		}
	}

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
			// The selected workflow is read after the dialog closes, so it is the workflow still
			// held in memory, not one loaded from the restored file.
			Workflow wf = getSelectedWorkflow();
			// The revision dialog may have restored an older file on disk, so the in-memory
			// workflow is dropped and its group reloaded to pick up that file.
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
	 * Only items in the first tree's subtree are searched, and only when the item tree has a
	 * selection; with no sash, no tree, no root or no selection the result is an empty list, never
	 * null.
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
					// The selected item is passed as the context point so the recursion can stop
					// there when only previous items are wanted; a true result means the list is
					// complete and is returned at once.
					if(getAllWfItemsByTypeRecurse(root, retVal, contextSensitiveCurItem, clazz, returnPreviousItemsOnly, includeSelectedWorkflowItem)) {
						return retVal;
					}
				}
			}
		}
		return retVal;
	}

}
