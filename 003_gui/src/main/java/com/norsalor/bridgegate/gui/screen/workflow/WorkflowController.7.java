package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.comp.CustomMessageBox3;
import com.norsalor.bridgegate.gui.comp.OutboundConditionFilterDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class WorkflowController {

	public static WorkflowScreenBase currentWfScreenBase;
	static Shell shell = (Shell) Session.getAttribute("SHELL");
	static TreeItem selectedWorkflowNavigatorTreeItem;


/**
 * Removes the first selected condition from the outbound filter dialog. A nested condition is
 * removed from its parent's list, and a top-level one from the dialog's condList. The tree item is
 * disposed after the model is updated.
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
	// Disposing the item also removes its child items from the tree. The model already dropped
	// them together with the condition.
	item.dispose();
	TreeItem[] remainingItems = filterTree.getItems();
	if (remainingItems.length > 0){
		filterTree.setSelection(new TreeItem[]{remainingItems[0]});
	}
	// An empty tree leaves nothing to act on, so menu item 3 is disabled.
	if (filterTree.getItems().length <= 0){
		Menu condMenu = filterTree.getMenu();
		condMenu.getItem(3).setEnabled(false);
	}
	outboundCondFilterDialog.setConditionTreeSelection();
}

	     
/**
 * This does the same as the outbound filter delete, but works on the current screen's own
 * condition tree and condList.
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
 * Does a depth-first search of the workflow item tree for a GetData with the given name. The first
 * match wins, and null is returned if nothing matches.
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
 * Does a depth-first search for the GetData with the given id and returns its name. If the id is
 * null or not found, the result is "" rather than null.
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
	    	 // A GetData whose name is empty cannot stop the search; the search just moves on to
	    	 // the next item.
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
 * Returns null when the current sash is not a WorkflowSash, nothing is selected, or the selection
 * is not a Workflow.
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
				// This branch reads the remembered navigator item, not the selected one, to find
				// the owning group. That item's parent must hold a WorkflowGroup.
				TreeItem parentItem = selectedWorkflowNavigatorTreeItem.getParentItem();
				return (WorkflowGroup) parentItem.getData();
			}
			// This is the fallback for selections that are neither a group nor a workflow. It is
			// used only while the remembered navigator item is still alive.
			if (selectedWorkflowNavigatorTreeItem != null && !selectedWorkflowNavigatorTreeItem.isDisposed()){
				TreeItem parentItem = selectedWorkflowNavigatorTreeItem.getParentItem();
				return (WorkflowGroup) parentItem.getData();
			}
		}
	}
	return null;
}

public static void createNewTranslateInboundCondition(){
	TranslateScreen screen = ((TranslateScreen) currentWfScreenBase);
	Translate translate = screen.translate;
	Tree translateConditionTree = screen.translateConditionTree;
	Menu condMenu = translateConditionTree.getMenu();
	// Menu item 3 is enabled because the tree is about to hold at least one item.
	condMenu.getItem(3).setEnabled(true);
	ConditionalTemplate ct = new ConditionalTemplate();
	ct.setName(LocalizedText.getLocalizedString("UNNAMED"));
	ArrayList condTemps = translate.getCondTemplateList();
    if (condTemps == null){
        condTemps = new ArrayList();
        translate.setCondTemplateList(condTemps);
    }
	condTemps.add(ct);
	// A template that is the only one in the list starts as non-default.
	if (condTemps.size() == 1){
		ct.setDefault(false);
	}
	// Each new inbound template starts with one unnamed outbound condition. That way the tree
	// never shows an inbound template with nothing under it.
	TreeItem ctItem = new TreeItem(translateConditionTree, 0);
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
	// Index 0 places the first outbound condition at the top of its parent's children.
	TreeItem ocItem = new TreeItem(ctItem, 0,0);
	ocItem.setText(LocalizedText.getLocalizedString("UNNAMED"));
	ocItem.setData(oc);
	ocItem.setImage(ImageManager.imgOutboundTemplate16);
	translateConditionTree.setSelection(new TreeItem[]{ctItem});
	ctItem.setExpanded(true);
	screen.setTemplateConditionTreeItemSelection();
}

/**
 * Requires that a condition tree item is selected. The new outbound condition is always added to
 * the owning inbound template, whichever level is selected.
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
		newItem = new TreeItem(selectedItem, 0, 0);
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
		// The new condition is inserted right after the selected sibling. In the model, however,
		// it is always appended to the end of the list.
		newItem = new TreeItem(parentItem, 0, getNextIndex(selectedItem, parentItem));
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
		newItem = new TreeItem(parentItem, 0, getNextIndex(parentItem, grandParentItem));
		newItem.setText(LocalizedText.getLocalizedString("UNNAMED"));
		newItem.setData(oc);
		newItem.setImage(ImageManager.imgOutboundTemplate16);		
	}
	screen.translateConditionTree.setSelection(new TreeItem[]{newItem});
	screen.setTemplateConditionTreeItemSelection();
}
     
static int lastNewWorkflowId = 0;
/**
 * Returns one more than the largest numeric id in the workflow item tree. The ids scanned are item
 * ids, the "ID" adapter attribute of each SendData outbound template, and the error-handler keys
 * of the selected workflow. Non-numeric or empty ids are ignored.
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
			 // A top-level item with no data stops the scan early and returns "0". In that case
			 // lastNewWorkflowId is left unchanged.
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
 	// Ids are never reused within a session, even after items are deleted. If the last id handed
 	// out is at or above the highest id found, it is bumped once and the result is one above that.
 	// For example, with lastNewWorkflowId 5 and a tree max of 3, this returns 7. With
 	// lastNewWorkflowId 2 and a tree max of 9, it returns 10.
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
 * Applies the same id rules to every descendant of parentItem and returns the running maximum.
 * Unlike the top-level loop, an item without data is not checked here, so getId() is called on it
 * directly.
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
 * Deletes the selected inbound template or outbound condition. Confirmation is asked for only when
 * some workflow item is mapped to the condition, or to one of the template's conditions; otherwise
 * the deletion proceeds immediately.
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
	// The buffer is never null at this point, so this always uses the built text.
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
			// The object removed is screen.selectedCondition, not the data of selectedItem. The
			// two must refer to the same object, or the model and the tree will drift apart.
			ConditionalTemplate ct = (ConditionalTemplate) (Object) screen.selectedCondition;
			ArrayList condTemps = translate.getCondTemplateList();
			condTemps.remove(ct);
			selectedItem.dispose();
			// Once only one template remains, it becomes the default.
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
			// After an outbound condition is deleted, selection moves to its parent template.
			translateConditionTree.setSelection(new TreeItem[]{parentItem});
			screen.setTemplateConditionTreeItemSelection();		
		}
	}
	// Menu item 3 is disabled once the tree is empty. The create methods turn it back on.
	if (translateConditionTree.getItems().length <= 0){
		Menu condMenu = translateConditionTree.getMenu();
		condMenu.getItem(3).setEnabled(false);
	}
	screen.setTemplateConditionTreeItemSelection();		
}
     
}
