package com.norsalor.bridgegate.gui.screen.workflow;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.ActionItem;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class WorkflowController {

	public static Workflow selectedWorkflow;
	public static WorkflowItem selectedWorkflowItem;
	static Shell shell = (Shell) Session.getAttribute("SHELL");
	public static volatile TreeItem selectedWorkflowItemTreeItem;
	/**
	 * This is shared across all workflows and never reset in this class, so ids keep climbing for
	 * the rest of the session even after switching workflows.
	 */
	static int lastNewWorkflowId = 0;
	/**
	 * Create a new error handler workflow item in the workflow item tree
	 * @param skipReload
	 *          when true, the visual is not reloaded after selecting the new item
	 */
	public static void createNewErrorHandlerWfItem(boolean skipReload){
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash)currentSash;
		Tree workflowItemTree = sash.workflowItemTree;
		ErrorHandler eh = new ErrorHandler();
		eh.setId(WorkflowController.discoverNextWorkflowId());
		// Only the first top-level item of the tree is counted, so the tree must have at least one
		// root item, or this throws. The count seeds the name suffix, for example "(2)" when two
		// handlers already exist.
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
			// Containers can take the item either inside or after them, so the user is asked. YES
			// puts it first inside, NO puts it right after, and CANCEL aborts before any tree item
			// or id is used. The id from discoverNextWorkflowId has already been consumed at that
			// point.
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
				// An else branch wrapper only holds children, so the item always goes inside it.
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
		// This runs before reconstructWorkflowTemplateMaintenance so the model is rebuilt from the
		// tree with the new item in place.
		cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);
		workflowItemTree.showItem(newItem);
		reconstructWorkflowTemplateMaintenance();
		workflowItemTree.setSelection(new TreeItem[] {newItem});
		// skipReload is negated because the second flag asks for a reload.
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
		String id = WorkflowController.discoverNextWorkflowId();
		adapterAttribMap.put("ID",id);
		adapterAttribMap.put("OUTBOUND_NAME", "UNNAMED" + id);
		adapterAttribMap.put("ENCODING","UTF-8");
		OutboundTemplate ot = new OutboundTemplate(adapterAttribMap);
		// With no selected workflow, the tree item is still created, but the handler is not stored
		// anywhere in the model.
		if(selectedWorkflow!=null){
			selectedWorkflow.getErrorHandlerMap().put(id, ot);
		}
		TreeItem item = new TreeItem(errorHandlerTree,SWT.NONE);
		item.setText((String)adapterAttribMap.get("OUTBOUND_NAME"));
		item.setImage(ImageManager.imgError16);
		item.setData(ot);
		errorHandlerTree.setSelection(new TreeItem[]{item});
		workflowSash.errorHandlerScreen.setErrorHandlerTreeSelection();
		// Handler-related items show the handler list, so they are reselected to pick up the
		// change.
		if(selectedWorkflowItem instanceof ErrorHandler || selectedWorkflowItem instanceof SendData){
			setWorkflowItemTreeSelection(true);
		}
	}
	
	/**
	 * Delete the selected error handler item from the error handler tree
	 *
	 */
	public static void deleteErrorHandler(){
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash)currentSash;
		Tree errorHandlerTree = workflowSash.errorHandlerScreen.errorHandlerTree;
		TreeItem[] items = errorHandlerTree.getSelection();
		if(items.length==0){return;}
		TreeItem item = items[0];
		OutboundTemplate ot = (OutboundTemplate)item.getData();
		if(selectedWorkflow!=null){
			HashMap errorHandlerMap = selectedWorkflow.getErrorHandlerMap();
			for (Iterator iter = errorHandlerMap.values().iterator(); iter.hasNext();) {
				OutboundTemplate thisOT = (OutboundTemplate) iter.next();
				// This compares references, not equality, so only the exact template held by the
				// tree item is removed. At most one entry is removed.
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
		// The list is sorted before the placeholder goes in, so "SELECT" stays first and is not
		// sorted among the names.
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
		// With no workflow selected, this always returns null instead of throwing.
		HashMap errMap = selectedWorkflow!=null?selectedWorkflow.getErrorHandlerMap():new HashMap();
		OutboundTemplate ot = (OutboundTemplate)errMap.get(id);
		return ot;
	}
	/** Get an error handler from the current workflow by its outbound name
	 * @param String - the name of the outboundTemplate to search for
	 * @return OutboundTemplate
	 */
	public static OutboundTemplate getErrorHandlerByName(String outboundName){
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
		// Names are added as returned, unsorted and without null checks.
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
		String strNewId = "0";
		ArrayList items = workflow.getItemList();
		for (int i = 0; i < items.size(); i++) {
			WorkflowItem workflowItem = (WorkflowItem)items.get(i);
			String wfItemId = workflowItem.getId();
			// Ids that are not numeric are ignored, so they never raise the next id.
			if(wfItemId!=null && wfItemId.length()>0&& TextUtil.isNumeric(wfItemId)){
				int thisId = Integer.parseInt(wfItemId);
				maxId = Math.max(thisId, maxId);
			}
			// Outbound templates carry their own "ID" key from the same sequence, so they are
			// counted too.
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
		// lastNewWorkflowId keeps ids from repeating when several are requested before any is
		// saved into the workflow. Example: the workflow max is 5 and lastNewWorkflowId is 6 from
		// an earlier call, so the counter becomes 7 and this returns "8". When the workflow max is
		// 9 and the counter is 6, this returns "10" and the counter is set to 10.
		if(lastNewWorkflowId>=maxId){
			//maintain the last workflow number, if the user create ID's in a loop
			//where all the ID's havent been used
			lastNewWorkflowId++;
			// This branch returns one more than the incremented counter, so the counter stays one
			// behind the id handed out. The else branch stores the returned id itself.
			maxId = lastNewWorkflowId+1;
		}else{
			maxId = maxId+1;
			lastNewWorkflowId = maxId;
		}
		strNewId = "" + maxId;
		return strNewId;
	}
	/**
	 * This applies the same rules as the top-level loop at every depth and returns the largest id
	 * seen.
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
		boolean retVal = false;
		// Only actions whose source item id matches, ignoring case, are checked. The action names
		// are also compared ignoring case.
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
		// This relies on flattenWorkflow producing items in tree order. A concurrent item found
		// before the passed item returns true. The passed item itself counts if it is concurrent,
		// because that check runs first.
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
		// The AND or OR label is shown only for groups or for conditions with children. Other
		// operator values give an empty string.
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
		// trunc must be zero or more. A negative value makes substring throw, which the catch
		// turns into the plain label.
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
		if(currentSelectedWorkflow!=null){
			// currentSelectedWFGroup must be non-null whenever a workflow is given. ITEM_LINEAGE
			// is not cleared when no item is selected, so an older path can remain stored.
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
		WorkflowItem returnWfItem = null;
		// The search runs depth first in list order and returns the first item whose name matches.
		// Duplicate names elsewhere are not reached.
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
		WorkflowItem returnWfItem = null;
		// The search matches ids exactly, with case significant, and returns the first depth-first
		// match.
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
}
