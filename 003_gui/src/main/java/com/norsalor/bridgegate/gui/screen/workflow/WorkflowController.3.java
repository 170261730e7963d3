package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.log.Log;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class WorkflowController {

        public static WorkflowScreenBase currentWfScreenBase;
        public static Workflow selectedWorkflow;
        static Shell shell = (Shell) Session.getAttribute("SHELL");
        public static volatile TreeItem selectedWorkflowItemTreeItem;
        
        
        public static void insertTreeItemFromAction(Tree tree, TreeItemHolder sourceNode, TreeItem targetNode, TreeItem draggedItem, boolean skipReload) throws Exception{
                // rules here... either drop "inside" the other workflow item (similar to folder behavior)
                // or "immediately after" the opposite item...
                // if there is an ElseWfItemWrapper object after the targetNode, the item is dropped after it
                Object data = sourceNode.getData();
                TreeItem newItem = null;
                TreeItem targetParentNode = targetNode.getParentItem();
                TreeItem nextSibling = null;
                // The next sibling must be read before draggedItem is disposed at the end. It is
                // used to carry a following else wrapper along with a moved ItemList or LoopItem.
                if(draggedItem != null)
                       nextSibling = getNextSibling(draggedItem, draggedItem.getParentItem());

                boolean promptYES = false;
                boolean moveAfterElse = false;
                // Dropping on the workflow root always inserts as its first child and never
                // prompts.
                if(targetNode.getData() instanceof Workflow){
                        newItem = new TreeItem(targetNode, SWT.NONE, 0);                                        
                        newItem.setText(((WorkflowItem)data).getName() != null ? ((WorkflowItem)data).getName() : "");
                        newItem.setImage(setIcon((WorkflowItem)data));
                        newItem.setData(data);
                        if(sourceNode.getItemCount() > 0){
                                recurseChildren(sourceNode, newItem);
                        }
                }else if(targetNode.getData() instanceof ItemList || targetNode.getData() instanceof LoopItem){
                        // An else wrapper is never nested inside an ItemList or LoopItem. It is
                        // placed beside the target under the target's parent.
                        if(sourceNode.getData() instanceof ElseWfItemWrapper){
                                if(draggedItem != null){
                                        // On a drag the wrapper is appended at the end of the
                                        // parent's children, not right after the target.
                                        newItem = new TreeItem(targetNode.getParentItem(), SWT.NONE);
                                }else{
                                        newItem = new TreeItem(targetNode.getParentItem(), SWT.NONE, getNextIndex(targetNode, targetNode.getParentItem()));
                                }
                                newItem.setText(((WorkflowItem)data).getName() != null ? ((WorkflowItem)data).getName() : "");
                                newItem.setImage(setIcon((WorkflowItem)data));
                                newItem.setData(data);
                                if(sourceNode.getItemCount() > 0){
                                        recurseChildren(sourceNode, newItem);
                                }
                                
                        }else{
                                // YES places the item inside the target as its first child. NO
                                // places it after the target at the same level. Any other answer,
                                // such as CANCEL or closing the box, throws, and the tree is left
                                // unchanged.
                                int promptDecision = promptInsideOrAfter();
                                if(promptDecision == SWT.YES){
                                        promptYES = true;
                                        // This reset has no effect; only promptYES is read
                                        // afterwards.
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
                                        // The target's else wrapper must stay directly after it,
                                        // so the new item goes after the wrapper instead.
                                        // moveAfterElse records this shift for the carried wrapper
                                        // index below.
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
                        // Any other target type is a plain item and never takes children. The new
                        // item always goes directly after it.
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
                                        // When the item went after the target's own else wrapper,
                                        // that wrapper sits at target+1 and the new item at
                                        // target+2, so its carried wrapper goes at target+3. For
                                        // example, with the target at index 4 the wrapper lands at
                                        // 7.
                                        newItem = new TreeItem(targetParentNode, SWT.NONE, getNextIndex(targetNode, targetParentNode) + 2);
                                }else{
                                        // Without a following wrapper, the new item sits at
                                        // target+1 and its carried wrapper at target+2. For
                                        // example, with the target at index 4 the wrapper lands at
                                        // 6.
                                        newItem = new TreeItem(targetParentNode, SWT.NONE, getNextIndex(targetNode, targetParentNode) + 1);
                                }
                        }else{
                                // When the item went inside the target (YES) or the target has no
                                // parent, the new item is child 0 and the carried wrapper becomes
                                // child 1 right after it.
                                newItem = new TreeItem(targetNode, SWT.NONE, 1);
                        }
                        newItem.setText(((WorkflowItem)nextSibling.getData()).getName() != null ? ((WorkflowItem)nextSibling.getData()).getName() : "");
                        newItem.setImage(setIcon((WorkflowItem)nextSibling.getData()));
                        newItem.setData(nextSibling.getData());
                        TreeItemHolder nextSourceNode = new TreeItemHolder(nextSibling, true);
                        if(nextSourceNode.getItemCount() > 0){
                                recurseChildren(nextSourceNode, newItem);
                        }
                        // Disposing the old wrapper node also disposes its children, which were
                        // already copied into the new node by recurseChildren above.
                        nextSibling.dispose(); // dispose here... no need to delete separately
                }   
                // Visual links of the source, target and the dragged item's former previous
                // sibling are cleared while draggedItem still exists. After dispose, its parent
                // and siblings can no longer be looked up.
                cleanupVisualLinksLocs(data, draggedItem, targetNode);
                if(draggedItem != null){
                        draggedItem.dispose();
                }
                // Rebuild and selection run last, once the tree shape is final, so the rebuilt
                // template and the selection reflect the new node.
                tree.showItem(newItem);
                reconstructWorkflowTemplateMaintenance();
                tree.setSelection(new TreeItem[]{newItem});         
                setWorkflowItemTreeSelection(false, !skipReload);
        }
        
        /**
         * Each of the three cleanups has its own try. A failed cast or a null in one only logs at
         * debug level and does not stop the others.
         */
        private static void cleanupVisualLinksLocs(Object data, TreeItem draggedItem, TreeItem targetNode){
                // clean up visual links/locations...
           try{
                ((WorkflowItem)data).setVisualLink(null);
                ((WorkflowItem)data).setVisualLocation(null);
                // Only the branching types carry the second and else links. The source also loses
                // its else location, while the target keeps its locations.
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
        
        public static int promptInsideOrAfter(){
                 int promptDecision = SWT.CANCEL;
                 // This test is always true because promptDecision starts as CANCEL, so the box
                 // always opens. The return value is the button the box returns.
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
         * Copies the whole subtree in child order and reuses each data object rather than cloning
         * it. Children are appended, so their order matches the source.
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
                
        public static boolean updateWorkflowItemLocById(String wfid, String loc){
                boolean isElseItem = false;
                String itemLinkid = wfid;
                // An id ending in ".1" addresses the else part of an item. For example "12.1"
                // looks up item "12" and sets its else location. Only the first ".1" cuts the id,
                // so "1.12.1" becomes "1".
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
        
        public static boolean selectWorkflowItemById(String wfid){
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                WorkflowSash workflowSash = (WorkflowSash)currentSash;
                TreeItem item = WorkflowController.getWorkflowItemById(wfid);
                if(item != null){
                        // Returns true only when the selection actually changed, so callers can
                        // skip work when the same item is selected again.
                        boolean alreadySelected = selectedWorkflowItemTreeItem == item;
                        workflowSash.workflowItemTree.setSelection(new TreeItem[]{item});
                        selectedWorkflowItemTreeItem = item;
                        return !alreadySelected;
                }else{
                        return false;
                }
        }
        
        public static TreeItem getWorkflowItemById(String wfid){
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                WorkflowSash workflowSash = (WorkflowSash)currentSash;
                TreeItem[] items = workflowSash.workflowItemTree.getItems();
                // A ".0" suffix means the main item, so "12.0" becomes "12". Any other dotted id,
                // such as "12.1", keeps the part before the first dot and asks for the else item.
                if(wfid.endsWith(".0")){
                        wfid = wfid.substring(0, wfid.length() - 2);
                }
                // A leading dot (index 0) does not count as an else request.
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
        
        public static TreeItem getElseWorkflowItemByItemListId(String wfid){
                        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                        WorkflowSash workflowSash = (WorkflowSash)currentSash;
                        TreeItem[] items = workflowSash.workflowItemTree.getItems();
                        TreeItem item = null;
                        if(items.length != 0){
                                item = Utils.getTreeItemFromWFID(items, wfid, true);
                                // Returns null unless the match is really an else wrapper, so
                                // callers never get the ItemList itself.
                                if(item != null && !(item.getData() instanceof ElseWfItemWrapper)){
                                        item = null;
                                }
                        }
                        return item;
        }        
        
        /**
         * Returns the position right after child, so that new TreeItem(parent, ..., index) inserts
         * directly behind it. It returns 0 when the parent is null or the child is not found,
         * which inserts at the front.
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
         * Counts by exact class across the whole subtree, so subclasses of clazz are not counted.
         * A child with null data throws.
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
        
        public static void createNewGetData(boolean skipReload){
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                WorkflowSash sash = (WorkflowSash)currentSash;
                Tree workflowItemTree = sash.workflowItemTree;
                GetData getData = new GetData();
                getData.setId(WorkflowController.discoverNextWorkflowId());
                if(WorkflowController.selectedWorkflow != null)
                        getData.setArchiveTransactionData(WorkflowController.selectedWorkflow.archiveTransactionData());
                getData.setEncoding("UTF-8");
                // Counts existing GetData items under the first root to pick a numbered default
                // name. The loop then raises the number until the name is unused, for example
                // "(2)" taken leads to "(3)".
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
                       
                // With nothing selected, the top item is used. It has no parent, so the new item
                // becomes its first child.
                if(WorkflowController.selectedWorkflowItemTreeItem == null){
                  // default to root of tree
                        workflowItemTree.setSelection(new TreeItem[]{workflowItemTree.getTopItem()});
                  WorkflowController.selectedWorkflowItemTreeItem = workflowItemTree.getTopItem();
                }                

                TreeItem parentItem = WorkflowController.selectedWorkflowItemTreeItem.getParentItem();
                TreeItem newItem = null;
                        if(parentItem == null){
                                newItem = new TreeItem(WorkflowController.selectedWorkflowItemTreeItem, SWT.NONE, 0);
                        }else if(WorkflowController.selectedWorkflowItemTreeItem.getData() instanceof ItemList || WorkflowController.selectedWorkflowItemTreeItem.getData() instanceof LoopItem){
                                // prompt if we are to put here or at same level directly after
                                MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
                box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
                box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                int result = box.open();
                // YES nests the item as the first child. NO places it after the item, or after its
                // else wrapper so the pair stays adjacent. Cancel aborts before anything is added.
                if(result == SWT.YES){
                        newItem = new TreeItem(WorkflowController.selectedWorkflowItemTreeItem, SWT.NONE, 0);
                }else{
                        if(result == SWT.NO){
                                // check for following ElseWfItemWrapper workflow item..
                                TreeItem nextItem = getNextSibling(WorkflowController.selectedWorkflowItemTreeItem, WorkflowController.selectedWorkflowItemTreeItem.getParentItem());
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
                // Passing newItem as the dragged item clears links on its new previous sibling,
                // since it now has a different follower.
                cleanupVisualLinksLocs(newItem.getData(), newItem, WorkflowController.selectedWorkflowItemTreeItem);
                workflowItemTree.showItem(newItem);
                WorkflowController.reconstructWorkflowTemplateMaintenance();
                workflowItemTree.setSelection(new TreeItem[]{newItem});                
                WorkflowController.setWorkflowItemTreeSelection(false, !skipReload);                
                ((GetDataScreen)WorkflowController.currentWfScreenBase).initNewGetDataService();
                WorkflowController.resetWorkflowProcessing();
        }  

        public static void createNewVariable(){
                createNewVariable(false);
        }        
}
