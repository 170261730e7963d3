/*
 * Connects a visual workflow diagram to the workflow tree held by WorkflowController. Diagram JSON
 * is parsed into WorkflowJsonData, and create, delete, move and paste requests that arrive by node
 * id become a tree selection followed by a controller action. After an item is inserted,
 * updateLocationsAndLinks lays the diagram out again: it works on "x y" location strings, shifts
 * later items down by 80 or right by 100, and rewires links so the new item sits between its
 * target and whatever the target used to point to. Where ids are compared, a ".0" suffix is
 * dropped, and a ".1" suffix addresses the else part of an item list. A background check loads a
 * page in an unopened browser to record whether HTML5 canvas is available.
 */
package com.norsalor.bridgegate.gui.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.json.Link;
import com.norsalor.bridgegate.gui.json.Node;
import com.norsalor.bridgegate.gui.json.WorkflowJsonData;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class VisualWorkflowUtils
{
    /**
     * One mapper is shared by every call to getWorkflowJsonData instead of being built for each
     * parse.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    
    /**
     * Parses a diagram JSON string into WorkflowJsonData. Any parse or mapping failure is printed
     * and returns null, so callers have to check the result for null.
     */
    public static WorkflowJsonData getWorkflowJsonData(String jsonStr)
    {
        WorkflowJsonData returnVal = null;
        
        try
        {         
            returnVal = mapper.readValue(jsonStr, WorkflowJsonData.class);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        return returnVal;
    }
    
    public static void createNewWorkflowItem(final Node node, final String lastWfId)
    {
        try
        {
            // The node that comes before the new one is selected first, so each create call below
            // runs with that item selected. String concatenation turns a null id into the text
            // "null" rather than throwing.
            WorkflowController.selectWorkflowItemById(""+lastWfId);
            
            // Category names are matched ignoring case, and every create call passes true. A
            // category that matches no branch creates nothing but still leaves the selection
            // changed.
            if("GET_DATA".equalsIgnoreCase(node.getCategory()))
            {
                WorkflowController.createNewGetData(true);
            }
            else if("TRANSLATE".equalsIgnoreCase(node.getCategory()))
            {
                WorkflowController.createNewTranslate(true);
            }
            else if("SEND_DATA".equalsIgnoreCase(node.getCategory()))
            {
                WorkflowController.createNewSendData(true);
            }
            else if("CALL_PLUGIN".equalsIgnoreCase(node.getCategory()))
            {
                WorkflowController.createNewCallPlugin(true);
            }
            else if("ITEM_LIST".equalsIgnoreCase(node.getCategory()))
            {
                WorkflowController.createNewItemList(true);
            }
            else if("LOOP_ITEM".equalsIgnoreCase(node.getCategory()))
            {
                WorkflowController.createNewLoopItem(true);
            }
            else if("ELSE_ITEM_LIST".equalsIgnoreCase(node.getCategory()))
            {
                WorkflowController.createNewItemListElseBlock(true);
            }
            else if("VARIABLE_ITEM".equalsIgnoreCase(node.getCategory()))
            {
                WorkflowController.createNewVariable(true);
            }
            else if("CALL_WORKFLOW".equalsIgnoreCase(node.getCategory()))
            {
                WorkflowController.createNewCallWorkflow(true);
            }
            else if("TRADING_PARTNER_LOOKUP".equalsIgnoreCase(node.getCategory()))
            {
                WorkflowController.createNewTradingPartnerLookup(true);
            }
            else if("ACTION".equalsIgnoreCase(node.getCategory()))
            {
                WorkflowController.createActionItem(true);
            }
            else if("COMMENT".equalsIgnoreCase(node.getCategory()))
            {
                WorkflowController.createCommentItem(true);
            }
            else if("ERROR_HANDLER".equalsIgnoreCase(node.getCategory()))
            {
                WorkflowController.createNewErrorHandlerWfItem(true);
            }    
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Deletes the diagram node with the given id by selecting it and then calling the controller's
     * delete with (false, true).
     */
    public static void deleteWorkflowItem(String id)
    {
        try
        {
            WorkflowController.selectWorkflowItemById(""+id);
            WorkflowController.deleteWorkflowItem(false, true);
            
            // An id such as "12.1" names the else part of item list "12". After that part is
            // deleted, the owning item is found by the text before the first dot. Its else links,
            // else location and visual link are then cleared so the diagram no longer draws them.
            if(id != null && id.endsWith(".1"))
            {
                TreeItem item = WorkflowController.getWorkflowItemById(id.substring(0, id.indexOf(".")));
                Object obj = item.getData();
                if(obj instanceof IWorkflowItem)
                {
                    ((WorkflowItem)obj).setElseVisualLink(null);
                    ((WorkflowItem)obj).setElseVisualLink2(null);
                    ((WorkflowItem)obj).setElseVisualLocation(null);
                    ((WorkflowItem)obj).setVisualLink(null);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Moves the tree item for sourceId to targetId. The dragged tree item is wrapped in a holder
     * and passed to insertTreeItemFromAction while the target is already selected.
     */
    public static void moveWorkflowItem(String sourceId, String targetId)
    {
        try
        {
            WorkflowController.selectWorkflowItemById(""+targetId);
            final TreeItem draggedItem = WorkflowController.getWorkflowItemById(""+sourceId);
            TreeItem targetItem = WorkflowController.getWorkflowItemById(""+targetId);
            
            TreeItemHolder itemHolder = new TreeItemHolder(draggedItem, true);
            
            // The current sash is read from the session and cast to WorkflowSash to reach its
            // workflow tree. If another kind of sash is current, the cast fails and the catch
            // below prints the error.
            ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
            final WorkflowSash sash = (WorkflowSash)currentSash;
            final Tree workflowItemTree = sash.workflowItemTree;
            
            WorkflowController.insertTreeItemFromAction(
                workflowItemTree, 
                Session.createTreeItemHolder(itemHolder, false, false, Session.WORKFLOW),
                targetItem,
                draggedItem,
                true
            );
        }
        catch(Throwable th)
        {
            th.printStackTrace();
        }
    }
    
    /**
     * Copies the item at sourceId and pastes it at targetId, using the selection-based copy and
     * paste of the controller.
     */
    public static void pasteWorkflowItem(String sourceId, String targetId)
    {
        try
        {
            WorkflowController.selectWorkflowItemById(""+sourceId);
            WorkflowController.copyWorkflowItem();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        // The paste has its own try block, so it is still attempted when the copy above threw.
        try
        {       
           WorkflowController.selectWorkflowItemById(""+targetId);
           WorkflowController.pasteWorkflowItem(true);
        }
        catch(Throwable th)
        {
            th.printStackTrace();
        }
    }
    
    
    /**
     * 
     * @param workflowJsonData
     * @param _sourceId
     * @param _targetId
     * 
     * 1) Set the item's location
     * 2) If the target is in an item list
     *     a) replace the item after in the list if it exists
     *     b) update it's link
     * 3) for each node and link after the target id shift their locations down by 80 (or over by 100)
     * 4) update the link in the json for the links anchored to the targetId
     */
    public static void updateLocationsAndLinks(WorkflowJsonData workflowJsonData, String _sourceId, String _targetId)
    {
        // Any failure inside is caught and printed, and location changes already made before the
        // failure are left in place.
        try
        {
            // Ids like "7.0" are cut to "7" so they match tree and node keys. Other suffixes, such
            // as ".1", are kept.
            String sourceId = _sourceId;
            String targetId = _targetId;
            if(sourceId.endsWith(".0"))
            {
                sourceId = sourceId.substring(0, sourceId.length() - 2);
            }
            if(targetId.endsWith(".0"))
            {
                targetId = targetId.substring(0, targetId.length() - 2);
            }
            TreeItem targetItem = WorkflowController.getWorkflowItemById(targetId);
            // The target item is null when no tree item has the target id. The helper checks below
            // then report neither inside nor sideways.
            WorkflowItem targetWorkflowItem = (targetItem != null) ? (WorkflowItem)targetItem.getData(): null;
            
            // The inserted item is taken from the current tree selection, so this has to run right
            // after a paste or move has left the new item selected.
            WorkflowItem pastedWorkflowItem = (WorkflowItem)WorkflowController.selectedWorkflowItemTreeItem.getData();
            Workflow wf = WorkflowController.getSelectedWorkflow();
            
            String insertedItemId = pastedWorkflowItem.getId();
            // An else block wrapper has no id of its own, so its id is built from the target id
            // plus ".1"; for example, target "5" gives "5.1".
            if(insertedItemId == null && pastedWorkflowItem instanceof ElseWfItemWrapper)
            {
                insertedItemId = targetId+".1";
            }
            boolean pastedInside = wasPastedInside(targetWorkflowItem, pastedWorkflowItem, targetId);
            boolean goingSideways = isGoingSideways(workflowJsonData, targetId, targetWorkflowItem, pastedWorkflowItem, pastedInside);            
            // When the workflow's item list holds two or fewer items, the new item is always
            // placed below, never beside.
            if(wf.getItemList() != null && wf.getItemList().size() <= 2)
            {
                goingSideways = false;
            }
            
            // For an item list target, this is the tree item of its else part, if there is one. It
            // decides whether placement starts from the else branch.
            TreeItem targetElseItem = null;
            if(targetId != null && targetWorkflowItem instanceof ItemList)
            {
                targetElseItem = WorkflowController.getElseWorkflowItemByItemListId(targetId);
            }
            List<Node> nodesToMoveDown = null;
            List<Node> nodesToMoveOver = null;
            
            Node targetNode = workflowJsonData.getNodeByKey(targetId);
            String targetLoc = (targetNode != null) ? ""+targetNode.getLoc(): null;
            // When the new item follows an item list that has an else part, instead of going
            // inside it, placement starts from the else branch's stored location rather than the
            // container node's.
            if(!pastedInside && !(pastedWorkflowItem instanceof ElseWfItemWrapper))
            {
                if(targetWorkflowItem instanceof ItemList && targetElseItem != null && !pastedInside)
                {
                    targetLoc = ((ItemList)targetWorkflowItem).getElseVisualLocation();
                }
            }
            String[] locSplit;
            String insertedLoc = "";
            // With no target location, the inserted item gets an empty location string and no
            // nodes are collected for shifting.
            if(targetLoc != null)
            {
                // Locations are "x y" strings. Each axis is parsed as a double and truncated to an
                // int before the offset is added, so "200.7" counts as 200.
                locSplit = targetLoc.split(" "); // [0] = x, [1] = y
                insertedLoc = targetLoc;
                // An item placed inside or sideways goes 100 to the right, so "200 160" becomes
                // "300 160". The nodes beside that spot are collected to shift right as well. They
                // are read from the JSON before anything has moved.
                if(pastedInside || goingSideways)
                {
                    insertedLoc = (Double.valueOf(locSplit[0]).intValue()+100)+" "+locSplit[1];
                    nodesToMoveOver = workflowJsonData.getNodesBesideLoc(insertedLoc, _sourceId, _targetId, pastedInside, targetWorkflowItem, pastedWorkflowItem);
                }
                else
                {
                    // Otherwise the item goes 80 lower, so "200 160" becomes "200 240". Only the
                    // new y, as " 240", is passed to getNodesBelowLoc, which collects the nodes to
                    // shift down.
                    insertedLoc = locSplit[0]+" "+(Double.valueOf(locSplit[1]).intValue()+80);
                    nodesToMoveDown = workflowJsonData.getNodesBelowLoc(" "+(Double.valueOf(locSplit[1]).intValue()+80), _sourceId, _targetId, pastedInside, targetWorkflowItem, pastedWorkflowItem);
                }
            }
            
            // Update the pasted item location
            WorkflowController.updateWorkflowItemLocById(insertedItemId, insertedLoc);

            if(targetItem != null)
            {
                // The sibling walk starts from the freshly inserted item within the target's
                // parent. The items after it in that parent are shifted by the same step the
                // inserted item took.
                TreeItem nextSiblingItem = WorkflowController.getNextSibling(WorkflowController.getWorkflowItemById(insertedItemId), targetItem.getParentItem());
                
                if(nextSiblingItem != null)
                {
                    // Update all siblings
                    updateSiblingLocation(workflowJsonData, nextSiblingItem, targetItem, (pastedInside || goingSideways));
                }
                
                if(pastedInside)
                {                    
                    nextSiblingItem = WorkflowController.getNextSibling(WorkflowController.getWorkflowItemById(targetId), targetItem.getParentItem());
                }
            }
            
            // Move down any workflow items after the location that was pasted to
            if(nodesToMoveDown != null)
            {                        
                // These nodes were collected from the diagram JSON before any location was
                // updated, so their offsets are applied to the old layout.
                moveAllNodesDown(nodesToMoveDown);                    
            }
            
            // Move over any workflow items after the location that was pasted to
            if(nodesToMoveOver != null)
            {                        
               moveAllNodesOver(nodesToMoveOver);
            }
            
            // Update the all to, from, fromport, toPorts
            updateLinks(workflowJsonData, pastedWorkflowItem, targetWorkflowItem, pastedInside, goingSideways, targetId);
        }
        catch(Throwable th)
        {
            th.printStackTrace();
        }
    }
    
    /**
     * Walks the following siblings under the target's parent. Each is shifted right by 100 or down
     * by 80, matching the inserted item, and its new location is stored through the controller.
     */
    private static void updateSiblingLocation(WorkflowJsonData workflowJsonData, TreeItem nextSiblingItem, TreeItem targetItem, boolean goSideways)
    {
        try
        {
            Node nextSiblingNode;
            String nextSiblingItemId;
            for(boolean hasMoreSiblings = (nextSiblingItem != null); hasMoreSiblings;)
            {
                // Each sibling's diagram node is found by the id of its workflow item. The next
                // sibling is then looked up from that id, not from the previous tree item.
                nextSiblingItemId = ((WorkflowItem)nextSiblingItem.getData()).getId();
                nextSiblingNode = workflowJsonData.getNodeByKey(nextSiblingItemId);
                if(nextSiblingNode != null)
                {
                    String nextSiblingLoc = ""+nextSiblingNode.getLoc();
                    String[] nextSiblingLocSplit = nextSiblingLoc.split(" ");
                    if(goSideways)
                    {
                        nextSiblingLoc = (Double.valueOf(nextSiblingLocSplit[0]).intValue()+100)+" "+nextSiblingLocSplit[1];
                    }
                    else
                    {
                        nextSiblingLoc = nextSiblingLocSplit[0]+" "+(Double.valueOf(nextSiblingLocSplit[1]).intValue()+80);
                    }
                    WorkflowController.updateWorkflowItemLocById(nextSiblingItemId, nextSiblingLoc);
                    nextSiblingItem = WorkflowController.getNextSibling(WorkflowController.getWorkflowItemById(nextSiblingItemId), targetItem.getParentItem());
                }
                // The walk stops after the last sibling, or at the first sibling with no node in
                // the diagram JSON. Siblings after that one are left where they are.
                hasMoreSiblings = (nextSiblingNode != null && nextSiblingItem != null);
            }
        }
        catch(Throwable th)
        {
            th.printStackTrace();
        }
    }
    
    /**
     * Shifts each collected node down by 80 while keeping x exactly as written; for example, "120
     * 300" becomes "120 380".
     */
    private static void moveAllNodesDown(List<Node> nodesToMove)
    {
       try
       {
            String nodeLoc;
            String[] nodeLocSplit;
    
            for(Node node : nodesToMove)
            {
                nodeLoc = ""+node.getLoc();
                nodeLocSplit = nodeLoc.split(" ");
                nodeLoc = nodeLocSplit[0]+" "+(Double.valueOf(nodeLocSplit[1]).intValue()+80);
                WorkflowController.updateWorkflowItemLocById(node.getKey(), nodeLoc);
            }
        }
        catch(Throwable th)
        {
            th.printStackTrace();
        }
    }
    
    /**
     * Shifts each collected node right by 100 while keeping y exactly as written; for example,
     * "120.5 300" becomes "220 300".
     */
    private static void moveAllNodesOver(List<Node> nodesToMove)
    {
        try
        {
            String nodeLoc;
            String[] nodeLocSplit;
    
            for(Node node : nodesToMove)
            {
                nodeLoc = ""+node.getLoc();
                nodeLocSplit = nodeLoc.split(" ");
                nodeLoc = (Double.valueOf(nodeLocSplit[0]).intValue()+100)+" "+nodeLocSplit[1];
                WorkflowController.updateWorkflowItemLocById(node.getKey(), nodeLoc);
            }
        }
        catch(Throwable th)
        {
            th.printStackTrace();
        }
    }
    
    /**
     * Rewires the diagram links around the inserted item. The link leaving the target is pointed
     * at the inserted item, and a copy of it, now starting at the inserted item, carries on to the
     * old destination. For example, with A linked to C and X inserted after A, the result is A to
     * X and X to C.
     */
    private static void updateLinks(WorkflowJsonData workflowJsonData, WorkflowItem pastedWorkflowItem, WorkflowItem targetWorkflowItem, boolean pastedInside, boolean goingSideways, String _targetId)
    {
        try
        {
            
            // The link key starts as the target item's own id. The steps below adjust it for else
            // blocks and containers.
            String targetId = (targetWorkflowItem != null)? targetWorkflowItem.getId(): null;
            TreeItem targetElseItem = null;
            if(targetId != null && targetWorkflowItem instanceof ItemList)
            {
                targetElseItem = WorkflowController.getElseWorkflowItemByItemListId(targetId);
            }
            
            // An else wrapper target has no id, so its link key is the owning item list's id plus
            // ".1". That list is found through either the parent item list or the else-list
            // parent.
            if(targetId == null && targetWorkflowItem instanceof ElseWfItemWrapper)
            {
                if(((ElseWfItemWrapper)targetWorkflowItem).getParentItemList() != null)
                {
                    targetId = ((ElseWfItemWrapper)targetWorkflowItem).getParentItemList().getId()+".1";
                }
                else if(((ElseWfItemWrapper)targetWorkflowItem).getElseItemListParentItem() != null)
                {
                    targetId = ((ElseWfItemWrapper)targetWorkflowItem).getElseItemListParentItem().getId()+".1";
                }
            }
            // set the target id to the else part if the target is a container and the new item is NOT placed inside the container
            else if(!pastedInside && !(pastedWorkflowItem instanceof ElseWfItemWrapper) && (targetWorkflowItem instanceof ItemList && targetElseItem != null))
            {
                targetId = targetId+".1";
            }
            
            // If no id could be resolved, the caller's raw target id is used, and any ".0" suffix
            // on it is still present.
            targetId = (targetId != null)? targetId: _targetId;
            String insertedItemId = pastedWorkflowItem.getId();
            if(insertedItemId == null && pastedWorkflowItem instanceof ElseWfItemWrapper)
            {
                insertedItemId = targetId+".1";
            }
            
            // These are the links stored under the target key in the diagram JSON. The branch
            // taken depends on whether any exist and whether the target is a container.
            List<Link> targetlinks = workflowJsonData.getLinksByKey(targetId);
            
            // there are links connected from the target node
            if(targetlinks != null && !targetlinks.isEmpty())
            {
                // only 1 link
                // this cannot be a container node
                if((!(targetWorkflowItem instanceof ElseWfItemWrapper) && !(targetWorkflowItem instanceof ItemList)))
                {
                    Link link = targetlinks.get(0);
                    if(link != null)
                    {
                        Link newLink = new Link(link.getAttribStr());
                        // Placing below links the bottom port "B" to the top port "T". Placing
                        // inside or sideways links the right port "R" to the left port "L".
                        String fromPort = (!pastedInside && !goingSideways)? "B": "R";
                        String toPort = (!pastedInside && !goingSideways)? "T": "L";
                        
                        updateWfItemLink(link, fromPort, toPort, insertedItemId, targetId, pastedInside, newLink);
                    }
                    else
                    {
                        // add a new link
                        String fromPort = (!pastedInside && !goingSideways)? "B": "R";
                        String toPort = (!pastedInside && !goingSideways)? "T": "L";
                        link = new Link(targetId, fromPort, insertedItemId, toPort, "", "");
                        WorkflowController.updateWorkflowItemLinkById(targetId, link, pastedInside);
                    }
                }
                // 2 links
                // the target must be a container node
                else
                {
                    // A container can have up to two links: one leading into its own items and one
                    // leading past it.
                    Link link = targetlinks.get(0);
                    Link link2 = (targetlinks.size() > 1)? targetlinks.get(1): null;
                    // determine if one of them is an in type link
                    determineInOrOut(link, link2, targetWorkflowItem);
                    Link newLink = new Link(link.getAttribStr());
                    Link newLink2 = (link2 != null)? new Link(link2.getAttribStr()): null;
                    String fromPort = (!pastedInside && !goingSideways)? "B": "R";
                    String toPort = (!pastedInside && !goingSideways)? "T": "L";
                    if(!pastedInside && !goingSideways)
                    {
                        if(link != null && !link.isInType())
                        {
                            updateWfItemLink(link, fromPort, toPort, insertedItemId, targetId, pastedInside, newLink);
                        }
                        else if(link2 != null && !link2.isInType())
                        {
                            updateWfItemLink(link2, fromPort, toPort, insertedItemId, targetId, pastedInside, newLink2);
                        }
                        
                        // When the container had only one link, a second link from the target to
                        // the inserted item is added with the chosen ports.
                        if(link2 == null && link != null)
                        {
                            // add a new link2
                            link2 = new Link(targetId, fromPort, insertedItemId, toPort, "", "");
                            WorkflowController.updateWorkflowItemLinkById(targetId, link2, pastedInside);
                        }
                    }
                    else
                    {
                        if(link != null && link.isInType())
                        {
                            updateWfItemLink(link, fromPort, toPort, insertedItemId, targetId, pastedInside, newLink);
                        }
                        else if(link2 != null && link2.isInType())
                        {
                            updateWfItemLink(link2, fromPort, toPort, insertedItemId, targetId, pastedInside, newLink2);
                        }
                        
                        if(link2 == null && link != null)
                        {
                            // add a new link2
                            link2 = new Link(targetId, fromPort, insertedItemId, toPort, "", "");
                            WorkflowController.updateWorkflowItemLinkById(targetId, link2, pastedInside);
                        }
                    }
                }
            }
            else
            {
                // add a new link
                String fromPort = (!pastedInside && !goingSideways)? "B": "R";
                String toPort = (!pastedInside && !goingSideways)? "T": "L";
                // With no existing link from the target, one new link from the target to the
                // inserted item is created with the chosen ports and empty remaining fields.
                Link newLink = new Link(targetId, fromPort, insertedItemId, toPort, "", "");
                WorkflowController.updateWorkflowItemLinkById(targetId, newLink, pastedInside);
            }
        }
        catch(Throwable th)
        {
            th.printStackTrace();
        }
    }
    
    /**
     * Finds the item list that a pair of links belongs to and marks as "IN" each link whose
     * destination is one of that list's sequential items. Links that do not point inside are left
     * unchanged. Returns true when an item list was found.
     */
    public static boolean determineInOrOut(Link link, Link link2, WorkflowItem targetWorkflowItem)
    {
        boolean retVal = false;
        ItemList targetItemList = null;
        
        if(targetWorkflowItem instanceof ItemList)
        {
            targetItemList = (ItemList)targetWorkflowItem;
        }
        else if(targetWorkflowItem instanceof ElseWfItemWrapper)
        {
            targetItemList = (ItemList)((ElseWfItemWrapper)targetWorkflowItem).getElseItemListParentItem();
        }
        
        // The item list named by the first link's source replaces the one derived from the target;
        // both "8.1" and "8.0" resolve to item "8". If that lookup is not an item list, the
        // earlier choice stays.
        if(targetWorkflowItem != null)
        {
            String wfid = ""+link.from;
            if(wfid.endsWith(".0"))
            {
                wfid = wfid.substring(0, wfid.length() - 2);
            }
            boolean selectElse = (wfid.indexOf(".") > 0)? true: false;
            if(selectElse)
            {
                wfid = wfid.substring(0, wfid.indexOf("."));
            }
			WorkflowItem wfItem = WorkflowController.getWfItemById(wfid);
            if(wfItem != null && wfItem instanceof ItemList)
            {
                targetItemList = (ItemList)wfItem;
            }
        }
        
        if(targetItemList != null)
        {
            retVal = true;
            
            if(link != null)
            {
                // The destination is matched by the data object of its tree item, so a link to an
                // id with no tree item is never marked.
                TreeItem linkItem = WorkflowController.getWorkflowItemById(""+link.to);
                if(linkItem != null && linkItem.getData() != null)
                {
                    if(targetItemList.getWorkFlowItemsSequential().contains(linkItem.getData()))
                    {
                        link.setInOrOut("IN");
                    }
                }   
            }
                        
            if(link2 != null)
            {
                TreeItem link2Item = WorkflowController.getWorkflowItemById(""+link2.to);
                if(link2Item != null && link2Item.getData() != null)
                {
                    if(targetItemList.getWorkFlowItemsSequential().contains(link2Item.getData()))
                    {
                        link2.setInOrOut("IN");
                    }
                }
            }
        }
        
        return retVal;
    }
    
    /**
     * Starts from whether the JSON already links the target node sideways. It then forces a
     * downward placement when an item list or else block is pasted onto an item list, or when a
     * container target is not being entered.
     */
    private static boolean isGoingSideways(WorkflowJsonData workflowJsonData, String targetId, WorkflowItem targetWorkflowItem, WorkflowItem pastedWorkflowItem, boolean pastedInside)
    {
        boolean goingSideways = false;
        try
        {
            if(targetWorkflowItem != null && pastedWorkflowItem != null)
            {
                goingSideways = workflowJsonData.isNodeLinkingSideways(targetId);
                // if we are pasting an item list or an else block then we do not want to place it beside and instead want to place it below
                if((pastedWorkflowItem instanceof ItemList || pastedWorkflowItem instanceof ElseWfItemWrapper) && (targetWorkflowItem instanceof ItemList))
                {
                    goingSideways = false;
                }	
                else
                {
                    // if the target is an item list and the item is going over and it is not being dragged into the container then the new location should be below
                    if((targetWorkflowItem instanceof ItemList || targetWorkflowItem instanceof ElseWfItemWrapper))
                    {
                        if(goingSideways && !pastedInside)
                        {
                            goingSideways = false;
                        }
                    }
                }
            }
        }
        catch(Throwable th)
        {
            th.printStackTrace();
        }
        
        return goingSideways;
    }
    
    /**
     * Points the existing link from the target at the inserted item with the new ports and stores
     * it under the target id. The copy was made before this change, so it still holds the old
     * ports and destination; it is then given the inserted item as its source and stored under the
     * inserted id.
     */
    private static void updateWfItemLink(Link link, String fromPort, String toPort, String insertedItemId, String targetId, boolean pastedInside, Link newLink)
    {
        try
        {
            link.setFromPort(fromPort);
            link.setToPort(toPort);
            link.setTo(insertedItemId);

            WorkflowController.updateWorkflowItemLinkById(targetId, link, pastedInside);
            
            if(newLink != null)
            {
                newLink.setFrom(insertedItemId);
                WorkflowController.updateWorkflowItemLinkById(insertedItemId, newLink, pastedInside);
            }
        }
        catch(Throwable th)
        {
            th.printStackTrace();
        }
    }
    
    /**
     * Reports whether the pasted item now sits inside the target container. It first checks the
     * sequential items of the item list named by the target id's base ("3.1" gives "3"), then the
     * target item list's main list. For an else wrapper target, it checks its parent's else list,
     * then its own else list, then its else-list parent's else list.
     */
    private static boolean wasPastedInside(WorkflowItem targetWorkflowItem, WorkflowItem pastedWorkflowItem, String targetId)
    {
        boolean pastedInside = false;
        try
        {
            if(targetWorkflowItem != null && pastedWorkflowItem != null)
            {
                String wfid = targetId;
                if(wfid.endsWith(".0"))
                {
                    wfid = wfid.substring(0, wfid.length() - 2);
                }
                boolean selectElse = (wfid.indexOf(".") > 0)? true: false;
                if(selectElse)
                {
                    wfid = wfid.substring(0, wfid.indexOf("."));
                }
                WorkflowItem wfItem = WorkflowController.getWfItemById(wfid);
                if(wfItem instanceof ItemList && ((ItemList)wfItem).getWorkFlowItemsSequential().contains(pastedWorkflowItem))
                {
                    pastedInside = true;
                }
                else
                if(targetWorkflowItem instanceof ItemList && ((ItemList)targetWorkflowItem).getItemList().contains(pastedWorkflowItem))
                {
                    pastedInside = true;
                }
                else
                if(targetWorkflowItem instanceof ElseWfItemWrapper)
                {
                    if(((ElseWfItemWrapper)targetWorkflowItem).getParentItemList() != null && ((ElseWfItemWrapper)targetWorkflowItem).getParentItemList().getElseItemList().contains(pastedWorkflowItem))
                    {
                        pastedInside = true;
                    }
                    else
                    if(((ElseWfItemWrapper)targetWorkflowItem).getElseItemList() != null && ((ElseWfItemWrapper)targetWorkflowItem).getElseItemList().contains(pastedWorkflowItem))
                    {
                        pastedInside = true;
                    }
                    else
                    if(((ElseWfItemWrapper)targetWorkflowItem).getElseItemListParentItem() != null && ((ItemList)((ElseWfItemWrapper)targetWorkflowItem).getElseItemListParentItem()).getElseItemList() != null && ((ItemList)((ElseWfItemWrapper)targetWorkflowItem).getElseItemListParentItem()).getElseItemList().contains(pastedWorkflowItem))
                    {
                        pastedInside = true;
                    }
                }
            }
        }
        catch(Throwable th)
        {
            th.printStackTrace();
        }
        
        return pastedInside;
    }
    
    /**
     * Recursively clears the stored visual location of every item not in excludeList. It descends
     * into both the main and the else list of each item list, even when that item list is itself
     * excluded.
     */
    public static void clearVisualLocations(List<IWorkflowItem> wfItems, ArrayList<?> excludeList)
    {
        Iterator<IWorkflowItem> itr = wfItems.iterator();
        while(itr.hasNext())
        {
            IWorkflowItem item = itr.next();
            if(!excludeList.contains(item))
            {
                item.setVisualLocation(null);
            }

            if(item instanceof ItemList)
            {
                clearVisualLocations(((ItemList)item).getItemList(), excludeList);
                clearVisualLocations(((ItemList)item).getElseItemList(), excludeList);
            }
        }
    }
    
    /**
     * Finds out once, in the background, whether the embedded browser supports HTML5 canvas. The
     * session flag is only ever set to true here, never cleared.
     */
    public static void testHtml5CanvasCompatible()
    {
        new Thread("Html5Canvas Compatibility test")
        {
            public void run()
            {
                // SWT widgets have to be created on the UI thread, so the new thread only queues
                // the real work with asyncExec and ends at once.
                Display.getDefault().asyncExec(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // The shell is never opened, so the browser loads its page off screen.
                            // Both are closed once loading completes.
                            final Shell shell = new Shell(Display.getDefault(), SWT.NONE);
                            final Browser browser = new Browser(shell, SWT.NONE);
                            if(browser != null)
                            {
                                File file = new File(".");
                                // The test page path is resolved against the current working
                                // directory, so the check depends on where the program was
                                // started.
                                String url = file.getAbsolutePath()+"/../docs/en/Workbench/index.html";
                                browser.setUrl( url );
                                browser.addProgressListener(new ProgressListener()
                                {
                                    Object isCompatible = false;
                                    public void changed(ProgressEvent event)
                                    {
                                        
                                    }
                                    
                                    public void completed(ProgressEvent event)
                                    {
                                        try
                                        {
                                            // SWT evaluates the script as a function body, which
                                            // is why it uses an explicit return. The double
                                            // negation turns the context lookup into a strict
                                            // boolean.
                                            String testCompatibleScript = "var elem = document.createElement('canvas');"
                                                + "return !!(elem.getContext && elem.getContext('2d'));";
                                            
                                            isCompatible = browser.evaluate(testCompatibleScript);
                                            // The result is compared by its text, so only a value
                                            // that prints as "true" sets the flag. A false result
                                            // or a script error leaves the flag unchanged.
                                            if(isCompatible != null && Boolean.parseBoolean(isCompatible.toString()))
                                            {
                                                Session.setHtml5CanvasCompatible(true);
                                            }
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                        
                                        try
                                        {
                                            // The browser and the shell are closed in separate try
                                            // blocks, so a failure closing the browser does not
                                            // stop the shell from closing.
                                            browser.close();
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                        
                                        try
                                        {
                                            shell.close();
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }
}
