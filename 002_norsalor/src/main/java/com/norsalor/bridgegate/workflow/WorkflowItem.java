package com.norsalor.bridgegate.workflow;

import com.google.common.base.Strings;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.IPresentation;
import com.norsalor.bridgegate.ItemStats;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.TransactionComInfo;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.debug.BreakPoint;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;

/**
 * Base of every node in a workflow tree: holds the child items in itemList, the status and timing
 * of one run, conditions, transaction communication info and the lazily built status container,
 * and supplies the recursive walks over the tree that the subclasses share.
 */
public abstract class WorkflowItem implements IPresentation, IWorkflowItem, ILoggable, IWorkflowStatus, Cloneable, Serializable {

    private static final long serialVersionUID = 1L;
    protected String name = "";
    protected ArrayList tpItems = new ArrayList(1);
    private String id;
    private String structureId = "0";
    protected String workflowId;
    protected String transId = null;
    protected String action;
    private boolean isGlobal = false;
    protected String inboundName;
    protected String inboundId;
    protected String retryLimit;
    protected String retryWaitTime;
    protected String notifyInterval;
    protected String status = "NOT_EXECUTED";
    protected String type = "";
    protected String comments = "";
    private String runOnServer;
    protected ArrayList<IWorkflowItem> itemList = new ArrayList(1);
    protected ArrayList errorConditions = new ArrayList(1);
    protected ArrayList conditionList = new ArrayList(1);
    protected ArrayList condTemplateList = new ArrayList(1);
    private ArrayList transCommInfoList = new ArrayList();
    protected HashMap varMap = new HashMap(1);
    protected boolean sendTranslationErrors = false;
    protected boolean breakPoint = false;
    protected boolean complete = false;
    protected boolean executed = false;//determines if item was actually executed.
    protected boolean guaranty = false;
    protected boolean concurrent = false;
    protected boolean archiveTransaction = true;
    protected boolean useFileBasedProc = false;
    protected int maxRetry = 0;
    protected int retryInterval = 0;
    private long beginWorkFlowTime = 0;
    private long nextQueTime = 0; //time used in the queue manager.
    private long endWorkFlowTime = 0;
    protected long recordSize = 0;
    protected String parentWfId = "0";
    protected WFSession wfSession;
    private TransactionComInfo currentTransComInfo = null;
    protected IWorkflowItem parentItem = null;
    protected String parentItemId = null;
    protected String visualLocation = "";
    protected String visualLink = "";
    protected String visualLink2 = "";
    protected String eVisualLocation = "";
    protected String eVisualLink = "";
    protected String eVisualLink2 = "";
    protected boolean isEnabled = true;
    protected boolean isBypassIncompleteWorkflowManager = false;
    protected boolean reprocessingIncomplete = false;
    protected boolean reprocessingQueued = false;
    private HashMap<String, ItemStats> itemStatusMap = new HashMap();//key=name, contains ItemStats objects
    protected ArrayList<String> fileList = new ArrayList(1);
    protected StatusContainer statusContainer;
    private boolean logWfItemDetails = true;
    private int xrefID;
    private String finalFileName;
    private String identifier;

    /**
     * Return the current status of this workflow item.
     *
     * @return String - current status of this workflow item.
     */
    @Override
    public String getStatus() {

        // A disabled item always reports disabled, whatever status is stored.
        if (!isEnabled) {
            return STATUS_DISABLED;
        }

        // Complete is turned into success or success with no data on read, and the field is
        // overwritten, so after the first read the item no longer reports complete.
        if (STATUS_COMPLETE.equals(status)) {
            if (!performedAction()) {
                status = STATUS_SUCCESS_NO_DATA;
            } else {
                status = STATUS_SUCCESS;
            }
        }
        return status;
    }

    /**
     *
     * Map the status to an ID
     *
     * @return the numeric id of the current status.
     */
    @Override
    public int getStatusId() {
        // Maps each status to a fixed number from 1 to 19; a status not listed here maps to 1, the
        // same as success. The numbers are likely stored or compared elsewhere, so keep them
        // stable.
        String status = getStatus();
        int statusID = 1;
        if (STATUS_SUCCESS.equals(status)) {
            statusID = 1;
        } else if (STATUS_NOT_EXECUTED.equals(status)) {
            statusID = 2;
        } else if (STATUS_DISABLED.equals(status)) {
            statusID = 3;
        } else if (STATUS_SUCCESS_NO_DATA.equals(status)) {
            statusID = 4;
        } else if (STATUS_PROCESSING.equals(status)) {
            statusID = 5;
        } else if (STATUS_QUEUED.equals(status)) {
            statusID = 6;
        } else if (STATUS_ERROR.equals(status)) {
            statusID = 7;
        } else if (STATUS_ERROR_INPROGRESS.equals(status)) {
            statusID = 8;
        } else if (STATUS_RESOLVED.equals(status)) {
            statusID = 9;
        } else if (STATUS_TRANSLATION_ERRORS.equals(status)) {
            statusID = 10;
        } else if (STATUS_VALIDATION_ERRORS.equals(status)) {
            statusID = 11;
        } else if (STATUS_COMPLETE.equals(status)) {
            statusID = 12;
        } else if (STATUS_REMOVED_FROM_QUEUE.equals(status)) {
            statusID = 13;
        } else if (STATUS_USER_CANCELLED.equals(status)) {
            statusID = 14;
        } else if (STATUS_PAUSED.equals(status)) {
            statusID = 15;
        } else if (STATUS_BREAKPOINT.equals(status)) {
            statusID = 16;
        } else if (STATUS_STOPPED.equals(status)) {
            statusID = 17;
        } else if (STATUS_CONCURRENCY_EXCEEDED.equals(status)) {
            statusID = 18;
        } else if (STATUS_QUEUED_FOR_REPROCESS.equals(status)) {
            statusID = 19;
        }

        return statusID;
    }

    /**
     * @see IWorkflowItem.
     */
    @Override
    public ArrayList<String> getItemStatsList() {
        ArrayList<String> list = new ArrayList();
        Iterator<ItemStats> itr = itemStatusMap.values().iterator();
        while (itr.hasNext()) {
            list.add(itr.next().toString());
        }

        return list;
    }

    /**
     * @see IWorkflowItem.
     */
    @Override
    public ItemStats setItemStats(ItemStats stats) {
        // Stats are keyed by name: the first one with a name is stored, later ones are merged into
        // it.
        ItemStats is = itemStatusMap.get(stats.getName());
        if (is == null) {
            itemStatusMap.put(stats.getName(), stats);
            is = itemStatusMap.get(stats.getName());
        } else {
            is.updateStats(stats);
        }

        return is;
    }

    /**
     * add a workflow item to the item list.
     *
     * @param newItem workflow item to add to the item list.
     */
    @Override
    public void addItemToList(IWorkflowItem newItem) {
        itemList.add(newItem);
    }

    /**
     * get the status runtime message
     */
    @Override
    public String getStatusRuntimeMessage(String type) {
        if (statusContainer != null) {
            return statusContainer.getRuntimeStatusMessage(type);
        }
        return "";

    }

    /**
     * See setBypassIncompleteWorkflowManager().
     *
     * @return boolean - true if this workflow item should be bypassed
     * incomplete workflow manager.
     */
    public boolean isBypassIncompleteWorkflowManager() {
        return isBypassIncompleteWorkflowManager;
    }

    /**
     * Set to true if this item should be bypassed incomplete workflow manager.
     *
     * @param bypassIncompleteWorkflowManager - true if this workflow item
     * should be bypassed incomplete workflow manager.
     */
    public void setBypassIncompleteWorkflowManager(boolean bypassIncompleteWorkflowManager) {
        isBypassIncompleteWorkflowManager = bypassIncompleteWorkflowManager;
    }

    /**
     * @see IWorkflowItem.
     */
    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * @see IWorkflowItem. The <code>ItemList</code> can/will override this
     * method.
     */
    @Override
    public int getFilesRemaining() {
        return 0;
    }

    /**
     * @see IWorkflowItem.
     */
    @Override
    public ArrayList getTransactionIds() {
        return new ArrayList();
    }

    /**
     * Set this item and all of its children items to a status of User Cancelled
     * if they are processing or queued.
     *
     */
    public void setStatusToUserCancelForProcessingOrQueue() {

        //our familiar recursive wf item loop.
        Iterator itr = itemList.iterator();
        while (itr.hasNext()) {
            WorkflowItem wfItem = (WorkflowItem) itr.next();
            wfItem.setStatusToUserCancelForProcessingOrQueue();
        }

        if (this instanceof ItemList) //may have else items to process.
        {
            if (((ItemList) this).getElseItem() != null) {
                ((ItemList) this).getElseItem().setStatusToUserCancelForProcessingOrQueue();
            }
        }

        //NOW: if we are processing/queued set to user cancelled.
        if (STATUS_PROCESSING.equals(status) || STATUS_QUEUED.equals(status)) {
            // Children are handled first, then this item, so a cancelled parent is saved after its
            // children.
            setStatus(STATUS_USER_CANCELLED);
            //put log message.
            wfSession.appendStatusMessage(LocalizedText.encodeKey("WF_KILL_WORKFLOW_EVENT_EXECUTED"), this.getId());
            //persist now with new status -----------
            try {
                // Save errors are only printed; the status change stays in memory either way.
                WorkFlowPersister.getInstance().saveWorkFlowItem(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Similar to <code>setStatusToUserCancelForProcessingOrQueue()</code>, but
     * this will set this item, and all items that are processing or queued to
     * an error.
     */
    public void setStatusToErrorForProcessingOrQueue() {
        setStatusToErrorForProcessingOrQueue(null);
    }

    /**
     *
     * @param aStatusMessage
     */
    public void setStatusToErrorForProcessingOrQueue(String aStatusMessage) {
        setStatusToErrorForProcessingOrQueue(aStatusMessage, false);
    }

    /**
     *
     * @param aStatusMessage
     * @param includeNOTExecuted
     */
    public void setStatusToErrorForProcessingOrQueue(String aStatusMessage, boolean includeNOTExecuted) {
        setStatusToErrorForProcessingOrQueue(aStatusMessage, includeNOTExecuted, true);
    }

    /**
     * Similar to <code>setStatusToUserCancelForProcessingOrQueue()</code>, but
     * this will set this item, and all items that are processing, queued or
     * queued for reprocess to an error.
     *
     * @param aStatusMessage - (Optional) status message to append to the
     * status container of each child item.
     * @param includeNOTExecuted - If status is NOT_EXECUTED, and the param is
     * false, the status will not be updated.
     * @param persistNow - save the item immediately after the status change.
     */
    public void setStatusToErrorForProcessingOrQueue(String aStatusMessage, boolean includeNOTExecuted, boolean persistNow) {
        //our familiar recursive wf item loop.
        WorkflowItem wfItem = null;
        // The message is appended to each child before recursing, so a child gets it once from its
        // parent and passes it on to its own children.
        for (IWorkflowItem iwfItem : itemList) {

            wfItem = (WorkflowItem) iwfItem;
            if (aStatusMessage != null) {
                wfItem.appendStatusMessage(aStatusMessage);
            }
            wfItem.setStatusToErrorForProcessingOrQueue(aStatusMessage, includeNOTExecuted, persistNow);

        }

        if (this instanceof ItemList) //may have else items to process.
        {
            // Else branches are held apart from itemList and have to be handled separately.
            for (WorkflowItem item : (ArrayList<WorkflowItem>) ((ItemList) this).getElseItemList()) {

                if (aStatusMessage != null) {
                    item.appendStatusMessage(aStatusMessage);
                }
                item.setStatusToErrorForProcessingOrQueue(aStatusMessage, includeNOTExecuted, persistNow);

            }

        }

        //NOW: if we are processing/queued/not_executed set to error.
        if (STATUS_PROCESSING.equals(status)
                || STATUS_QUEUED_FOR_REPROCESS.equals(status)
                || STATUS_QUEUED.equals(status)
                || (includeNOTExecuted && STATUS_NOT_EXECUTED.equals(status))) {
            setStatus(STATUS_ERROR);

            //persist now with new status -----------
            try {
                // With persistNow false, the new status is only in memory until something else
                // saves the item.
                if (persistNow) {
                    WorkFlowPersister.getInstance().saveWorkFlowItem(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.info(getClass(), "setStatusToErrorForProcessingOrQueue() set to ERROR: " + this.toString());
        }
    }

    /**
     * Set this item and all of its children that are processing, queued or
     * queued for reprocess to the given status.
     *
     * @param newStatus - String - new status
     * @param includeNOTExecuted - boolean - If status is NOT_EXECUTED, and the
     * param is false, the status will not be updated.
     * @param persistNow - boolean - save the item immediately after the status
     * change.
     */
    public void setStatusForProcessingOrQueue(String newStatus, boolean includeNOTExecuted, boolean persistNow) {
        //our familiar recursive wf item loop.
        WorkflowItem wfItem = null;
        for (IWorkflowItem iwfItem : itemList) {
            wfItem = (WorkflowItem) iwfItem;
            wfItem.setStatusForProcessingOrQueue(newStatus, includeNOTExecuted, persistNow);
        }

        if (this instanceof ItemList) //may have else items to process.
        {
            for (WorkflowItem item : (ArrayList<WorkflowItem>) ((ItemList) this).getElseItemList()) {

                item.setStatusForProcessingOrQueue(newStatus, includeNOTExecuted, persistNow);
            }

        }

        //NOW: if we are processing/queued/not_executed set to the new status.
        if (STATUS_PROCESSING.equals(status)
                || STATUS_QUEUED_FOR_REPROCESS.equals(status)
                || STATUS_QUEUED.equals(status)
                || (includeNOTExecuted && STATUS_NOT_EXECUTED.equals(status))) {
            // Same selection as the error variant, but any status can be set.
            setStatus(newStatus);

            //persist now with new status -----------
            try {
                if (persistNow) {
                    WorkFlowPersister.getInstance().saveWorkFlowItem(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a list of call workflows for this item.
     *
     * @return list of  Workflow objects.
     */
    public ArrayList<Workflow> getAllCallWorkflows() {
        ArrayList<Workflow> list = new ArrayList();

        WorkflowItem wfItem;
        CallWorkflow cw;
        Iterator itr = itemList.iterator();
        while (itr.hasNext()) {
            wfItem = (WorkflowItem) itr.next();
            if (wfItem instanceof CallWorkflow) {
                cw = (CallWorkflow) wfItem;
                // A call item with no called workflow is skipped but its own children are still
                // searched.
                if (cw.getCalledWf() != null) {
                    list.add(cw.getCalledWf());
                }
            }

            //take care of any of this item's items.
            list.addAll(wfItem.getAllCallWorkflows());
        }
        return list;
    }


    /**
     * Returns the CallWorkflows in the workflow.
     *
     * @return a list of CallWorkflow.
     */
    public ArrayList<CallWorkflow> getAllCallWorkflowItems() {
        ArrayList<CallWorkflow> list = new ArrayList();

        WorkflowItem wfItem;
        CallWorkflow cw;

        Iterator itr = itemList.iterator();
        while (itr.hasNext()) {
            wfItem = (WorkflowItem) itr.next();
            if (wfItem instanceof CallWorkflow) {
                cw = (CallWorkflow) wfItem;
                list.add(cw);
            }

            //take care of any of this item's items.
            list.addAll(wfItem.getAllCallWorkflowItems());
        }
        return list;
    }

    /**
     * Collects the workflow items in sequence, descending into ItemList and
     * LoopItem children. The items returned are the actual items and should
     * NOT be altered.
     *
     * @return the workflow items of this item in sequential order.
     */
    public synchronized ArrayList<WorkflowItem> getWorkFlowItemsSequential() {
        // Order is depth first: each item comes just before the items inside it. Else branches are
        // not included.
        ArrayList<WorkflowItem> list = new ArrayList();
        WorkflowItem wfItem;
        if (this.itemList != null) {
            Iterator itr = this.itemList.iterator();

            ItemList itemList;
            LoopItem loopItem;
            while (itr.hasNext()) {
                wfItem = (WorkflowItem) itr.next();
                if (wfItem != null) {
                    list.add(wfItem);
                    if (wfItem instanceof ItemList) {
                        itemList = (ItemList) wfItem;
                        list.addAll(itemList.getWorkFlowItemsSequential());
                    }
                    if (wfItem instanceof LoopItem) {
                        loopItem = (LoopItem) wfItem;
                        list.addAll(loopItem.getWorkFlowItemsSequential());
                    }
                }
            }

        }
        return list;
    }

    /**
     * This creates a list object with all the workflow items. This provides an
     * unmodifiable snapshot of the workflow items at a given instant in
     * processing.
     *
     *
     * @return a list of WorkflowItem
     */
    public synchronized List<WorkflowItem> getWorkFlowItemsList() {
        ArrayList<WorkflowItem> workFlowItemList = getWorkFlowItemsSequential();
        //ensure minimum allocation.
        if (workFlowItemList == null) {
            workFlowItemList = new ArrayList(1);
        }
        return Collections.unmodifiableList(workFlowItemList);
    }

    /**
     * iterate over all items checking the status and return the highest priority
     * status.
     *
     * @return the highest priority status
     */
    public String getHighestPriorityStatus() {

        //start with an empty map; on a concurrent modification exception the
        //evaluation is re-run, if every attempt fails the result stays empty
        //and null is returned.
        Map<String, String> highestPriorityStatus = new HashMap();
        try {
            highestPriorityStatus = getHighestPriorityStatusRecurse(new HashSet(), null, null);
        } catch (java.util.ConcurrentModificationException cme) {
            int cmeRetry = 0;
            int cmeMaxRetry = 5;
            // Retries the walk up to six more times (0 through 5) after a concurrent modification
            // of an item list; each later success replaces the result.
            while (cmeRetry <= cmeMaxRetry) {
                try {
                    highestPriorityStatus = getHighestPriorityStatusRecurse(new HashSet(), null, null);
                } catch (ConcurrentModificationException cmex) {
                    //only log on the first failed retry.
                    if (cmeRetry < (cmeMaxRetry - 4)) {
                        Log.error(getClass(), "Concurrent Exception on" + getAccountName() + "/" + getWorkflowGroupName() + "/" + getName(), cme);
                    }

                }
                //increment up to max.
                cmeRetry++;
                Log.debug(getClass(), () -> " getHighestPriorityStatus() re-running due to ConcurrentModificationException.");
            }

        }

        //find highest priority status.
        return highestPriorityStatus.get("STATUS");
    }

    /**
     * Recurses StatusSet for all items taking into account highest priority
     * status. Returns the highest priority status in a map with
     * "STATUS","OVERRIDE", and "ACTION_OVERRIDE" keys. The OVERRIDE and
     * ACTION_OVERRIDE keys will be null if no error handler or actionItems are
     * found in the flow using the "Override WorkflowItem Status"
     * configuration.
     *
     * @param stats
     * @param hasErrorHandlerWithOverrideStatus
     * @param hasActionItemWithOverrideStatus
     * @return a Map containing the highest priority status with "STATUS",
     * "OVERRIDE", and "ACTION_OVERRIDE" keys.
     */
    protected Map<String, String> getHighestPriorityStatusRecurse(Set stats, String hasErrorHandlerWithOverrideStatus, String hasActionItemWithOverrideStatus) {
        // The same set is shared by the whole recursion, so every status seen anywhere below this
        // item feeds the final priority check; a Set also keeps repeated statuses from counting
        // twice.
        stats.add(this.getStatus());
        boolean anyDataFound = false;
        boolean hasQueueWFItem = false;
        Map<String, String> tempMap = new HashMap<>();

        Iterator itr = itemList.iterator();
        WorkflowItem wfItem = null;
        while (itr.hasNext()) {

            wfItem = (WorkflowItem) itr.next();
            if (wfItem.performedAction()) {
                anyDataFound = true;
            }
            if (STATUS_QUEUED.equals(wfItem.getStatus())) {
                hasQueueWFItem = true;
            }
            // Called workflows are walked in two steps: first the call item itself, so its own
            // override can apply, then the called workflow unless its errors are to be ignored.
            if ((wfItem != null) && (wfItem instanceof CallWorkflow) && (((CallWorkflow) wfItem).getCalledWf() != null)) {
                //the Call Workflow item itself may carry an override status
                tempMap = wfItem.getHighestPriorityStatusRecurse(stats, hasErrorHandlerWithOverrideStatus, hasActionItemWithOverrideStatus);
                hasErrorHandlerWithOverrideStatus = tempMap.get("OVERRIDE");
                hasActionItemWithOverrideStatus = tempMap.get("ACTION_OVERRIDE");
                stats.add(tempMap.get("STATUS"));
                if (!((CallWorkflow) wfItem).isIgnoreCWFErrors()) {
                    tempMap = ((CallWorkflow) wfItem).getCalledWf().getHighestPriorityStatusRecurse(stats, hasErrorHandlerWithOverrideStatus, hasActionItemWithOverrideStatus);
                    hasErrorHandlerWithOverrideStatus = tempMap.get("OVERRIDE");
                    hasActionItemWithOverrideStatus = tempMap.get("ACTION_OVERRIDE");
                    stats.add(tempMap.get("STATUS"));
                }
            } else if ((wfItem != null) && (wfItem instanceof SendData) && (((SendData) wfItem).isDataStreamCallWorkflowIgnoreErrors())) {
                //Data Stream on SendData will ignore errors on child.
                stats.add(((SendData) wfItem).getStatus());
            } else if ((wfItem != null) && (wfItem instanceof ErrorHandler) && (((ErrorHandler) wfItem).isExecuted()) && ((ErrorHandler) wfItem).isOverrideWorkflowStatus() && ((ErrorHandler) wfItem).getWorkflowStatusForOverride() != null) {
                //workflow status overridden by error handler
                hasErrorHandlerWithOverrideStatus = ((ErrorHandler) wfItem).getWorkflowStatusForOverride();
                hasActionItemWithOverrideStatus = null;
                //No status for recurse call, final status will be determined by highest priority status & hasErrorHandlerWithOverrideStatus as last statement
            } else if ((wfItem != null) && (wfItem instanceof ActionItem) && (((ActionItem) wfItem).isExecuted()) && ((ActionItem) wfItem).isOverrideWorkflowStatus() && ((ActionItem) wfItem).getWorkflowStatusForOverride() != null) {
                //workflow status overridden by action item
                hasActionItemWithOverrideStatus = ((ActionItem) wfItem).getWorkflowStatusForOverride();
                hasErrorHandlerWithOverrideStatus = null;
                //No status for recurse call, final status will be determined by highest priority status & hasActionItemWithOverrideStatus
            } else {
                //recurse into the item.
                tempMap = wfItem.getHighestPriorityStatusRecurse(stats, hasErrorHandlerWithOverrideStatus, hasActionItemWithOverrideStatus);
                hasErrorHandlerWithOverrideStatus = tempMap.get("OVERRIDE");
                hasActionItemWithOverrideStatus = tempMap.get("ACTION_OVERRIDE");
                stats.add(tempMap.get("STATUS"));

                //ADD status for the else object too
                if (wfItem instanceof ItemList) {
                    ItemList item = (ItemList) wfItem;
                    ElseItemList elseItemList = item.getElseItem();
                    if (elseItemList != null) {
                        tempMap = elseItemList.getHighestPriorityStatusRecurse(stats, hasErrorHandlerWithOverrideStatus, hasActionItemWithOverrideStatus);
                        hasErrorHandlerWithOverrideStatus = tempMap.get("OVERRIDE");
                        hasActionItemWithOverrideStatus = tempMap.get("ACTION_OVERRIDE");
                        stats.add(tempMap.get("STATUS"));
                    }
                }
            }
        }

        // Priority order: user cancelled, error in progress, queued, error, validation errors,
        // success with no data (only when no child performed an action), translation errors,
        // concurrency exceeded, removed from queue, queued for reprocess; if none is present the
        // result is success. Reordering these checks changes the reported workflow status.
        String retVal = STATUS_SUCCESS;

        if (stats.contains(Transaction.STATUS_USER_CANCELLED)) {
            retVal = Transaction.STATUS_USER_CANCELLED;
        } else if (stats.contains(Transaction.STATUS_ERROR_INPROGRESS)) {
            retVal = Transaction.STATUS_ERROR_INPROGRESS;
        } else if (stats.contains(Transaction.STATUS_QUEUED)) {
            retVal = Transaction.STATUS_QUEUED;
        } else if (stats.contains(Transaction.STATUS_ERROR)) {
            retVal = Transaction.STATUS_ERROR;
        } else if (stats.contains(Transaction.STATUS_VALIDATION_ERRORS)) {
            retVal = Transaction.STATUS_VALIDATION_ERRORS;
        } else if (stats.contains(Transaction.STATUS_SUCCESS_NO_DATA) && !anyDataFound) {
            retVal = Transaction.STATUS_SUCCESS_NO_DATA;
        } else if (stats.contains(Transaction.STATUS_TRANSLATION_ERRORS)) {
            retVal = Transaction.STATUS_TRANSLATION_ERRORS;
        } else if (stats.contains(Transaction.STATUS_CONCURRENCY_EXCEEDED)) {
            retVal = Transaction.STATUS_CONCURRENCY_EXCEEDED;
        } else if (stats.contains(Transaction.STATUS_REMOVED_FROM_QUEUE)) {
            retVal = Transaction.STATUS_REMOVED_FROM_QUEUE;
        } else if (stats.contains(Transaction.STATUS_QUEUED_FOR_REPROCESS)) {
            retVal = Transaction.STATUS_QUEUED_FOR_REPROCESS;
        }

        //If reprocessing workflow, archive flag = off, queued status true and guarantee delivery is used, return status queued to continue processing through incomplete workflows. Otherwise, if workflow is not complete, return error status.
        if (isReprocessingIncompleteWithArchiveOff(this)) {
            if (hasQueueWFItem && this.isGuarantyDelivery()) {
                retVal = Transaction.STATUS_QUEUED;
            } else if (!this.isComplete()) {
                retVal = Transaction.STATUS_ERROR;
            }
        }

        //NOTE: Priority Order of status checking is important. The OVERRIDE happens last, after the other status checks.
        //if we found a status override value, use it as the workflow status
        if (hasErrorHandlerWithOverrideStatus != null && (!isReprocessingIncompleteWithArchiveOff(this) || (!hasQueueWFItem || !this.isGuarantyDelivery()))) {
            retVal = hasErrorHandlerWithOverrideStatus;
        } else if (hasActionItemWithOverrideStatus != null && (!isReprocessingIncompleteWithArchiveOff(this) || (!hasQueueWFItem || !this.isGuarantyDelivery()))) {
            retVal = hasActionItemWithOverrideStatus;
        }

        // All three keys are always present; the override values may be null and are passed on to
        // the next sibling by the caller.
        Map<String, String> retMap = new HashMap<>();
        retMap.put("STATUS", retVal);
        retMap.put("OVERRIDE", hasErrorHandlerWithOverrideStatus);
        retMap.put("ACTION_OVERRIDE", hasActionItemWithOverrideStatus);

        return retMap;
    }

    /**
     * traverse items for the which contain, inbound, outbound and set the size
     * on the corresponding tran data objects.
     *
     * @param trans - transactions to set record size data for.
     */
    public void updateRecordSizeForTransaction(Transaction trans) {

        WorkflowItem wfItem;
        Iterator itr = itemList.iterator();
        while (itr.hasNext()) {
            wfItem = (WorkflowItem) itr.next();

            // Null entries are skipped here, although other walks in this class do not allow them.
            if (wfItem == null) {
                //skip empty entries.
            } else if (wfItem instanceof GetData) {
                // Sizes are added up, so calling this twice for the same transaction counts them
                // twice.
                trans.addInboundDataSize(wfItem.getRecordSize());
            } else if (wfItem instanceof SendData) {
                trans.addOutboundDataSize(wfItem.getRecordSize());
            } else if (wfItem instanceof ItemList) {
                wfItem.updateRecordSizeForTransaction(trans);

                Iterator elseItr = ((ItemList) wfItem).getElseItemList().iterator();
                WorkflowItem wi = null;
                while (elseItr.hasNext()) {
                    wi = (WorkflowItem) elseItr.next();
                    wi.updateRecordSizeForTransaction(trans);
                }
            } else if (wfItem instanceof LoopItem) {
                wfItem.updateRecordSizeForTransaction(trans);
            }
        }
    }

    /**
     * traverse items for the which are NOT saved yet, i.e. executed items
     * without a workflow id.
     *
     * @return the items in the item tree that are not saved.
     */
    public ArrayList<WorkflowItem> getWFItemsNotSaved() {
        ArrayList list = new ArrayList();

        //our familiar recursive wf item loop.
        Iterator itr = itemList.iterator();
        WorkflowItem wfItem = null;
        while (itr.hasNext()) {
            wfItem = (WorkflowItem) itr.next();
            //has been saved?
            if (wfItem.getWorkflowId() == null) {
                // Compared by reference against the constant, so an equal string built elsewhere
                // would not match.
                if (wfItem.getStatus() != STATUS_NOT_EXECUTED && wfItem.isExecuted()) {
                    list.add(wfItem);
                }
            }

            //if we have a workflow in the call, collect from the called workflow.
            if ((wfItem instanceof CallWorkflow) && (((CallWorkflow) wfItem).getCalledWf() != null)) {
                list.addAll(((CallWorkflow) wfItem).getCalledWf().getWFItemsNotSaved());
            } else {
                //recurse into the item.
                list.addAll(wfItem.getWFItemsNotSaved());

                if (wfItem instanceof ItemList) {
                    ItemList itemList = (ItemList) wfItem;
                    ElseItemList elseItemList = itemList.getElseItem();

                    if (elseItemList != null) {
                        list.addAll(elseItemList.getWFItemsNotSaved());
                    }
                }
            }

        }
        return list;
    }

    /**
     * This method should be used to clear all breakpoints in a workflow
     * configuration. This is intended to be used when the configuration has
     * been changed and no longer needed.
     *
     */
    @Override
    public void clearBreakPoints() {

        setBreakPoint(false);
        //our familiar recursive wf item loop.
        IWorkflowItem wfItem;
        Iterator itr = getItemList().iterator();
        while (itr.hasNext()) {
            wfItem = (IWorkflowItem) itr.next();
            wfItem.setBreakPoint(false);
            wfItem.clearBreakPoints();
        }
    }

    /**
     * This method should be used to update all breakpoints in a workflow
     * configuration from the given list of breakpoints.
     *
     * @param breakPoints
     */
    @Override
    public void updateBreakPoints(ArrayList<BreakPoint> breakPoints) {
        if (breakPoints == null) {
            return;
        }

        // The item's breakpoint is cleared first so only breakpoints in the given list remain.
        setBreakPoint(false);
        //have the structure_id and outbound_name
        Iterator<BreakPoint> bpi = breakPoints.iterator();
        while (bpi.hasNext()) {
            BreakPoint bp = bpi.next();

            //matching structure id and no outbound name.
            if (bp.getStructureId().equals(this.getStructureId()) && (bp.getOutboundName() == null || bp.getOutboundName().length() == 0)) {
                setBreakPoint(true);
            }
        }

        IWorkflowItem wfItem;
        Iterator itr = getItemList().iterator();
        while (itr.hasNext()) {
            wfItem = (IWorkflowItem) itr.next();

            // Each child is matched against the full list before the call recurses into it.
            bpi = breakPoints.iterator();
            while (bpi.hasNext()) {
                BreakPoint bp = bpi.next();

                //matching structure id and no outbound name.
                if (bp.getStructureId().equals(wfItem.getStructureId()) && (bp.getOutboundName() == null || bp.getOutboundName().length() == 0)) {
                    wfItem.setBreakPoint(true);
                }
            }

            wfItem.updateBreakPoints(breakPoints);
        }
    }

    /**
     * This method should be used to update all breakpoints in a workflow
     * configuration. The breakpoints of the items in the given workflow are
     * copied onto the matching items of this item.
     *
     * @param wf
     */
    @Override
    public void updateBreakPoints(Workflow wf) {

        if ((getItemList() == null) || (wf == null)) {
            return;
        }

        //our familiar recursive wf item loop.
        IWorkflowItem dest;
        IWorkflowItem source;
        Iterator itr = getItemList().iterator();
        while (itr.hasNext()) {

            //pickup the destination workflow item.
            dest = (IWorkflowItem) itr.next();

            //find the matching workflow item by the structure id.
            Iterator wfItr = wf.getWorkFlowItemsSequential().iterator();
            // Every source item is compared to every destination item by structure id, so the cost
            // grows with the product of the two list sizes.
            while (wfItr.hasNext()) {

                //pickup the source workflow item.
                source = (IWorkflowItem) wfItr.next();

                //found the source, copy its breakpoint.
                if ((dest != null) && (source != null)) {
                    if ((dest.getStructureId() != null) && (dest.getStructureId().equals(source.getStructureId()))) {
                        dest.setBreakPoint(source.hasBreakPoint());
                    }
                }

            }

            //drill into the children
            if (dest != null) {
                // Recursion goes into the destination items, passing the same workflow.
                dest.updateBreakPoints(wf);
            }
        }
    }

    
    /**
     * @see ILoggable.
     * @return workflow item map for logging.
     */
    @Override
    public Map getWorkflowItemMap() {
        return getStatusContainer().getWfItemVariables();
    }

    /**
     * @see ILoggable.
     * @return session variable map for logging.
     */
    @Override
    public Map getSessionVarMap() {
        return getStatusContainer().getSessionVarMap();
    }

    @Override
    public String getStatusAsString() {
        return getStatusAsString(getStatus());
    }

    public String getElseVisualLocation() {
        return eVisualLocation;
    }

    public void setElseVisualLocation(String loc) {
        eVisualLocation = loc;

    }

    @Override
    public String getVisualLocation() {
        return visualLocation;
    }

    @Override
    public void setVisualLocation(String loc) {
        visualLocation = loc;

    }

    public String getVisualLink() {
        return visualLink;
    }

    public void setVisualLink(String _visualLink) {
        visualLink = _visualLink;
    }

    public String getVisualLink2() {
        return visualLink2;
    }

    public void setVisualLink2(String _visualLink) {
        visualLink2 = _visualLink;
    }

    public String getElseVisualLink() {
        return eVisualLink;
    }

    public void setElseVisualLink(String _visualLink) {
        eVisualLink = _visualLink;
    }

    public String getElseVisualLink2() {
        return eVisualLink2;
    }

    public void setElseVisualLink2(String _visualLink) {
        eVisualLink2 = _visualLink;
    }

    /**
     * Get value that indicates the workflow status
     *
     * @return value representing status as string.
     */
    public static String getStatusAsString(String theStatus) {
        if (Transaction.STATUS_COMPLETE.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_COMPLETE");
        } else if (Transaction.STATUS_ERROR.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_ERROR");
        } else if (Transaction.STATUS_DISABLED.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_DISABLED");
        } else if (Transaction.STATUS_ERROR_INPROGRESS.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_INPROGRESS");
        } else if (Transaction.STATUS_QUEUED.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_QUEUED");
        } else if (Transaction.STATUS_RESOLVED.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_ERROR_RESOLVED");
        } else if (Transaction.STATUS_SUCCESS_NO_DATA.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_SUCCESS_NO_DATA");
        } else if (Transaction.STATUS_SUCCESS.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_SUCCESS");
        } else if (Transaction.STATUS_TRANSLATION_ERRORS.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_TRANSLATION_ERROR");
        } else if (Transaction.STATUS_PROCESSING.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_PROCESSING");
        } else if (Transaction.STATUS_VALIDATION_ERRORS.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_VALIDATION_ERRORS");
        } else if (Transaction.STATUS_NOT_EXECUTED.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_NOT_EXECUTE");
        } else if (Transaction.STATUS_PAUSED.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_PAUSED");
        } else if (Transaction.STATUS_BREAKPOINT.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_PAUSED_BREAKPOINT");
        } else if (Transaction.STATUS_USER_CANCELLED.equals(theStatus)) {
            return LocalizedText.getLocalizedString("USER_CANCELLED");
        } else if (Transaction.STATUS_STOPPED.equals(theStatus)) {
            return LocalizedText.getLocalizedString("WF_STOPPED");
        } else if (Transaction.STATUS_CONCURRENCY_EXCEEDED.equals(theStatus)) {
            return LocalizedText.getLocalizedString(Transaction.STATUS_CONCURRENCY_EXCEEDED);
        } else if (Transaction.STATUS_QUEUED_FOR_REPROCESS.equals(theStatus)) {
            return LocalizedText.getLocalizedString(Transaction.STATUS_QUEUED_FOR_REPROCESS);
        } else {
            return theStatus;
        }

    }

    /**
     * Set the record size for this workflow item.
     *
     * @param sz record size to set.
     */
    @Override
    public void setRecordSize(long sz) {
        recordSize = sz;
    }

    /**
     * Returns the record size for this workflow item.
     *
     * @return record size.
     */
    @Override
    public long getRecordSize() {
        return recordSize;
    }

    /**
     *
     * @param st the new status of the Item.
     */
    @Override
    public void setStatus(String st) {
        //so we dont have any null status's on the workflow items.
        if (st == null) {
            status = STATUS_NOT_EXECUTED;
        } else {
            status = st;
        }

        // Setting success also marks the item complete; other statuses leave the complete flag as
        // it was.
        if (status.equals(STATUS_SUCCESS)) {
            setComplete(true);
        }

        //put the status in the statuscontainer.
        getStatusContainer().getWfItemVariables().put("STATUS", status);
    }

    /**
     * ArrayList getTranslationErrorMessages().
     *
     * @return the ArrayList of translation errors for display.
     */
    @Override
    public ArrayList getTranslationErrorMessages() {
        return getStatusContainer().getTranslationError();
    }

    /**
     * ArrayList getValidationErrorMessages().
     *
     * @return the ArrayList of validation errors for display.
     */
    @Override
    public ArrayList getValidationErrorMessages() {
        return getStatusContainer().getValidationErrors();
    }

    /**
     * ArrayList getProcessingError().*
     *
     * @return the ArrayList of Processing Errors for display.
     */
    @Override
    public ArrayList getErrorMessages() {
        return getStatusContainer().getProcessingError();
    }

    @Override
    public ArrayList getStatusMessages() {
        return getStatusContainer().getStatusMessages();
    }

    @Override
    public Iterable<String> getStatusMessagesIterable() {
        return getStatusContainer().getStatusMessagesIterable();
    }

    @Override
    public String getErrorMessagesFormatted(final String msgTerm) {
        // The terminator is also added after the last message, so an empty list gives just the
        // terminator.
        return CollectionUtil.mkString(getStatusContainer().getProcessingErrorsIterable(), msgTerm) + msgTerm;
    }

    @Override
    public String getStatusMessagesFormatted(final String msgTerm) {
        return CollectionUtil.mkString(getStatusContainer().getStatusMessagesIterable(), msgTerm) + msgTerm;
    }

    /**
     * statusContainer.
     *
     * @return the statusContainer.
     */
    @Override
    public StatusContainer getStatusContainer() {
        //lazy init.
        if (statusContainer == null) {
            //create the holder.
            statusContainer = new StatusContainer(id, name);
            //ensure the default variables are initialized.
            initWorkflowItemDefaultVars(statusContainer);
        }
        return statusContainer;
    }

    /**
     * The status container for a workflow item is given a default/base set of
     * variables. This method allows for overriding to put/initialize variables
     * into the set.
     *
     */
    @Override
    public void initWorkflowItemDefaultVars(StatusContainer sc) {

    }

    @Override
    public void appendErrorMessage(ArrayList list) {
        appendErrorMessages(list);
    }

    @Override
    public void appendErrorMessages(final Iterable<String> list) {
        if (list == null) {
            return;
        }
        for (String message : list) {
            appendErrorMessage(message);
        }
    }

    @Override
    public void appendErrorMessage(String st) {
        getStatusContainer().addProcessingError(st);

        //flag the processing failure in the session.
        if (wfSession != null) {
            // Any processing error also flags a processing failure on the session, when there is
            // one.
            wfSession.setProcessingFailure(true);
        }
    }

    /**
     *
     * @param ex
     */
    @Override
    public void appendErrorMessage(Exception ex) {
        appendErrorMessage(ex.getMessage());
    }

    public void appendErrorMessage(Exception ex, boolean ignoreDupes) {

        //default to true.
        boolean doAppend = true;

        //check for duplicates flag is set.
        if (ignoreDupes) {
            //check all errors for equality.
            for (String errorMsg : getStatusContainer().getProcessingErrorsIterable()) {
                //equality?
                if (errorMsg != null && errorMsg.equalsIgnoreCase(ex.getMessage())) {
                    //don't add this message.
                    doAppend = false;
                    break;
                }
            }
        }

        if (doAppend) {
            appendErrorMessage(ex);
        }

    }

    @Override
    public void appendStatusMessage(String st) {
        getStatusContainer().addStatusMessage(st);
    }

    /**
     * Utility method to allow for ArrayList version.
     *
     * @param list list of strings.
     */
    @Override
    public void appendStatusMessage(ArrayList list) {
        appendStatusMessages(list);
    }

    @Override
    public void appendStatusMessages(final Iterable<String> messages) {
        for (String message : messages) {
            appendStatusMessage(message);
        }
    }

    /**
     * start tracking how long it has been since this workflow
     * item started, if not already started.
     */
    @Override
    public void beginWorkFlowTime() {
        // Only the first call sets the start time; later calls keep it, so retries measure from
        // the first start.
        if (beginWorkFlowTime <= 0) {
            beginWorkFlowTime = System.currentTimeMillis();
        }
    }

    /**
     * end tracking how long it has been since this workflow started. Updates
     * the endtime and the variable map for the elapsed_time in millis.
     *
     */
    @Override
    public void endWorkFlowTime() {
        endWorkFlowTime = System.currentTimeMillis();

        // Also stores the elapsed milliseconds as text under ELAPSED_TIME.
        if (getStatusContainer() != null) {
            //put the elapsed time in the item variables.
            getStatusContainer().getWfItemVariables().put("ELAPSED_TIME", "" + this.getWorkFlowElapseTime());
        }
    }

    /**
     * set the begin workflow time to the value of a given parameter.
     *
     * @param tm time value.
     */
    @Override
    public void setBeginWorkFlowTime(long tm) {
        beginWorkFlowTime = tm;
    }

    /**
     * set the end workflow time to the value of a given parameter.
     *
     * @param tm time value.
     */
    @Override
    public void setEndWorkFlowTime(long tm) {
        endWorkFlowTime = tm;
    }

    /**
     * get the end time for this workflow item.
     *
     * @return the absolute time when the workflow item was finished processing.
     * Call 'getWorkflowElapseTime()' to get duration.
     */
    @Override
    public long getEndWorkFlowTime() {
        return getEndWorkFlowTime(true);
    }

    /**
     * get the end time for this workflow item. If it has not been set, and
     * the 'forceSet' param is true, the system clock time will be used.
     * Otherwise the currently set value is returned.
     *
     * @param forceSet - sets the end to the current time if not yet set.
     * @return the absolute time when the workflow item was finished processing.
     * Call 'getWorkflowElapseTime()' to get duration.
     */
    @Override
    public long getEndWorkFlowTime(boolean forceSet) {
        // With forceSet, asking for an unset end time fixes it at the current time for good.
        if ((endWorkFlowTime <= 0) && forceSet) {
            endWorkFlowTime = System.currentTimeMillis();
        }

        return endWorkFlowTime;
    }

    /**
     * get the begin workflow time for this workflow item.
     *
     * @return the absolute time when the workflow item started processing.
     * Call 'getWorkflowElapseTime()' to get duration.
     */
    @Override
    public long getBeginWorkFlowTime() {
        return getBeginWorkFlowTime(true);
    }

    /**
     * get the begin workflow time for this workflow item. If tracking has not
     * started, and the 'forceSet' param is true, the system clock time will be
     * used. Otherwise the currently set value is returned.
     *
     * @param forceSet - sets the begin to the current time if not yet set.
     * @return the absolute time when the workflow item was started processing.
     * Call 'getWorkflowElapseTime()' to get duration.
     */
    public long getBeginWorkFlowTime(boolean forceSet) {
        if ((beginWorkFlowTime <= 0) && forceSet) {
            beginWorkFlowTime = System.currentTimeMillis();
        }

        return beginWorkFlowTime;
    }

    /**
     * set the next queue time to the value of a given parameter.
     *
     * @param tm time value.
     */
    @Override
    public void setNextQueTime(long tm) {
        nextQueTime = tm;
    }

    /**
     * get the next queue time for this workflow item.
     *
     * @return the absolute time when the workflow item is to be executed next.
     */
    @Override
    public long getNextQueTime() {
        return nextQueTime;
    }

    /**
     * get the time elapsed for the workflow item, from the begin time to the
     * end time.
     *
     * @return elapsed time in millis; at least 1.
     */
    @Override
    public long getWorkFlowElapseTime() {

        long elapseTime = 0;
        long beginTime = 0;
        long endTime = 0;
        try {
            beginTime = this.getBeginWorkFlowTime();
            endTime = this.getEndWorkFlowTime();
            // For example, begin 1000 and end 1250 give 250; begin 1000 and end 1000 fall back to
            // now minus 1000.
            elapseTime = endTime - beginTime;

            // If the end time is not after the start, time is measured up to now instead.
            if (elapseTime <= 0) {
                elapseTime = (System.currentTimeMillis() - beginTime);
            }
        } catch (Exception ex) {
            Log.debug(this.getClass(), ex);
        }

        // Never returns less than 1 ms, so callers can divide by it.
        if (elapseTime <= 0) {
            elapseTime = 1;
        }

        return elapseTime;
    }

    /**
     * Get the account name of the workflow item. Some objects are
     * multi-workflow object, and they will not pick up the wfSession object
     * initialized, when other work flow items have the data.
     *
     * @return The String - account name the WF belongs to.
     */
    @Override
    public String getAccountName() {

        //try session first.
        String acctName = null;

        if ((wfSession != null) && (wfSession.getAccount() != null)) {
            acctName = wfSession.getAccount().getAccountName();
        }

        // Fallbacks apply only when the session gives no account name: first the workflow group
        // when this is a workflow, then the parent item.
        if (Strings.isNullOrEmpty(acctName)) {
            //try from the workflow if we have one.
            if (Strings.isNullOrEmpty(acctName)) {
                if (this instanceof Workflow) {
                    Workflow wf = (Workflow) this;
                    if (wf.getWfGroup() != null) {
                        acctName = wf.getWfGroup().getAccountName();
                    }
                }
            }

            //try the parent next.
            if (getParentItem() != null) {
                acctName = getParentItem().getAccountName();
            }
        }

        return acctName;
    }

    /**
     * Get the workflow group name of the workflow item from the session
     * transaction.
     *
     * @return The String - workflow group the WF belongs to.
     */
    @Override
    public String getWorkflowGroupName() {
        // Needs a session with a transaction; with no session this throws.
        return wfSession.getTransaction().getWorkflowGroupName();
    }

    /**
     * call super clone and then deep copy the lists.
     *
     * @return the cloned.
     */
    @Override
    public Object clone() {
        // Stays null and is returned as null if cloning fails, since both catch blocks only log.
        WorkflowItem wfItem = null;
        try {
            wfItem = (WorkflowItem) super.clone();

            //don't carry the wf session over to the clone.
            wfItem.setWfSession(null);

            //we can copy and send along the parent reference.
            wfItem.setParentItem(this.getParentItem());

            //DEEP COPY condition list.
            ArrayList newConds = new ArrayList();
            Condition thisCond = null;
            for (int i = 0; i < this.getConditionList().size(); i++) {
                thisCond = (Condition) this.getConditionList().get(i);
                newConds.add(thisCond.clone());
            }
            wfItem.setConditionList(newConds);

            //DEEP COPY error condition list.
            ArrayList errorConds = new ArrayList();
            Condition errorCond = null;
            for (int i = 0; i < this.getErrorConditions().size(); i++) {
                errorCond = (Condition) this.getErrorConditions().get(i);
                errorConds.add(errorCond.clone());
            }
            wfItem.setErrorConditions(errorConds);

            //DEEP COPY condition template list.
            ArrayList newCondtemps = new ArrayList();
            Condition thisCondtemplate = null;
            for (int i = 0; i < this.getCondTemplateList().size(); i++) {
                thisCondtemplate = (Condition) this.getCondTemplateList().get(i);
                newCondtemps.add(thisCondtemplate.clone());
            }
            wfItem.setCondTemplateList(newCondtemps);

            //DEEP COPY items list.
            IWorkflowItem wfItem1, wfItemClone;
            ArrayList newItemList = new ArrayList();
            // Children are cloned one by one and re-parented to the new item, so the copied tree
            // points only to itself; each child also gets no session or status container.
            for (int i = 0; i < this.getItemList().size(); i++) {
                wfItem1 = this.getItemList().get(i);
                wfItemClone = (IWorkflowItem) wfItem1.clone();

                //so we don't have a copy of the workflow session in the clone.
                wfItemClone.setWfSession(null);
                wfItemClone.setStatusContainer(null); //we don't need the original sessions status.

                wfItemClone.setParentItem(wfItem); //dont want the original.
                wfItemClone.setArchiveTransactionData(wfItem1.archiveTransactionData());

                newItemList.add(wfItemClone);
            }
            //don't copy the files if we cloned.
            wfItem.setFileList(new ArrayList());
            wfItem.setItemList(newItemList);

            //start with a clean status container.
            wfItem.setStatusContainer(null);

            //shallow copy trans comm info, the ids should be maintained for these.
            if (transCommInfoList != null) {
                // Shallow copy: a new list but the same TransactionComInfo objects, so their ids
                // stay the same as the original.
                wfItem.transCommInfoList = (ArrayList) this.transCommInfoList.clone();
            }

            //reset the item status map
            wfItem.itemStatusMap = new HashMap();

            wfItem.setBreakPoint(hasBreakPoint());//should carry over breakpoint.

            wfItem.setArchiveTransactionData(this.archiveTransactionData());

            wfItem.setComments(this.getComments());

            //DEEP COPY tpItems list.
            ArrayList newItems = new ArrayList();
            // Trading partner items are copied one by one; an empty or null list gives an empty
            // list in the clone.
            if (CollectionUtils.isNotEmpty(getTpItems())) {
                ArrayList items = getTpItems();
                for (Object obj : items) {
                    TradingPartnerItem item = (TradingPartnerItem) obj;
                    newItems.add(item.clone());
                }
            }
            wfItem.setTpItems(newItems);

        } catch (CloneNotSupportedException cnse) {
            //let's at least make a debug log entry so we have a reference
            try {
                Log.debug((this.wfSession != null) ? this.wfSession.getWorkflow().getWfKey() : "", this.getClass(), "Error cloning WorkflowItem. " + (cnse != null ? cnse.getMessage() : ""));
            } catch (Exception e) {

            }
            if (cnse != null) {
                cnse.printStackTrace();
            }
        } catch (Exception ex) {
            //let's at least make a debug log entry so we have a reference
            try {
                Log.debug((this.wfSession != null) ? this.wfSession.getWorkflow().getWfKey() : "", this.getClass(), "Error saving WorkflowItem in clone. " + (ex != null ? ex.getMessage() : ""));
            } catch (Exception e) {

            }
            if (ex != null) {
                ex.printStackTrace();
            }
        }
        return wfItem;
    }

    //--transaction communication as inbound/outbound and identification-----------
    /**
     * Set the transaction communication info for this workflow item.
     *
     * @param info list of transaction communication info.
     */
    @Override
    public void setTransComInfo(ArrayList info) {
        transCommInfoList = info;
    }

    /**
     * add the transaction communication info for this workflow item. Allows for
     * not having to manage ID and size of array
     *
     * @param info transaction info to initialize and add.
     */
    @Override
    public void addTransComInfo(TransactionComInfo info) {
        // The info gets the item's transaction id and becomes the current info, so
        // getCurrentTransComInfo returns the last one added.
        info.setTransId(getTransactionId());
        transCommInfoList.add(info);
        currentTransComInfo = info;
    }

    /**
     * add the transaction communication info for this workflow item. If an
     * entry with the same adapter ID already exists, that entry is returned;
     * otherwise a new entry is created and added.
     *
     * @param adapterMap map of the operation object attributes to use.
     * @param comType - IO type to create the map for. Inbound/Outbound.
     * @return the TransactionComInfo info that was added.
     */
    @Override
    public TransactionComInfo addTransactionComInfo(HashMap adapterMap, String comType) {

        if (adapterMap == null) {
            return null;
        }

        //loop over existing items looking for the corresponding tci
        TransactionComInfo tci = null;
        // An existing entry is matched on its adapter ID attribute, so adding the same adapter
        // twice returns the first entry instead of a second one.
        String outId = (String) adapterMap.get("ID");
        Iterator itr = transCommInfoList.iterator();
        while (itr.hasNext()) {
            tci = (TransactionComInfo) itr.next();
            String outCmpId = tci.getAdapterAttributes().get("ID");
            if ((outCmpId != null) && outCmpId.equals(outId)) {

                //we have a match.
                if ((tci != null) && (tci.getTransId() == null)) {
                    tci.setTransId(getTransactionId());
                }
                currentTransComInfo = tci;
                return tci; //done.
            }
        }

        //not found, create a new entry.
        tci = new TransactionComInfo(wfSession.getTransaction().getTransactionId(), comType, adapterMap);

        tci.setTransId(getTransactionId());
        transCommInfoList.add(tci);

        currentTransComInfo = tci;

        return tci;
    }

    /**
     * get the current transaction communication info.
     */
    public TransactionComInfo getCurrentTransComInfo() {

        //if none is tracked, handle the case where there is ONLY ONE set.
        if (this.currentTransComInfo == null) {
            //if there is only one value in the array, return it.
            if (transCommInfoList.size() == 1) {
                currentTransComInfo = (TransactionComInfo) transCommInfoList.get(0);
            }
        }
        return this.currentTransComInfo;
    }

    /**
     * Get the transaction communication info for this workflow item. Can hold
     * many in/out's
     *
     * @return list of transaction communication info.
     */
    @Override
    public ArrayList getTransComInfo() {
        return transCommInfoList;
    }

    /**
     * Get the inbound transaction communication info for this workflow item.
     *
     * @param comType inbound or outbound
     * @return transaction communication info.
     */
    @Override
    public TransactionComInfo getTransComInfoByType(String comType) {
        TransactionComInfo tci = null;
        Iterator itr = transCommInfoList.iterator();
        while (itr.hasNext()) {
            tci = (TransactionComInfo) itr.next();
            // Returns the first entry of the given type; later entries of the same type are not
            // reachable through this method.
            if ((tci != null) && tci.getType().equals(comType)) {

                //found the match, return handle below.
                return tci;
            }
        }

        return null;
    }

    /**
     * get the com info obj with the given id.
     *
     * @param comId id of the communication map for the object.
     * @return the transaction info record
     */
    @Override
    public TransactionComInfo getTransConfInfoById(String comId) {
        TransactionComInfo tci = null;

        //we don't have an ID to match?
        if (this.id == null) {
            return null;
        }

        Iterator itr = transCommInfoList.iterator();
        while (itr.hasNext()) {
            tci = (TransactionComInfo) itr.next();
            if (comId.equals(tci.getId())) {
                return tci;
            }
        }
        return null;
    }

    /**
     * Set the base attributes for the Workflow Item.
     *
     * @param attribMap attribute map contains the base attribute values.
     */
    @Override
    public void setAttribs(HashMap attribMap) {
        name = (String) attribMap.get("NAME");
        // Concurrent, global and similar flags are on only for a value equal to TRUE, ignoring
        // case; a missing attribute gives the text "null" and so false.
        concurrent = "TRUE".equalsIgnoreCase(String.valueOf(attribMap.get("CONCURRENT")));
        //False is only False when specified false, default is true.
        archiveTransaction = !"FALSE".equalsIgnoreCase(String.valueOf(attribMap.get("ARCHIVE_TRANSACTION_FILES")));
        isEnabled = !"FALSE".equalsIgnoreCase(String.valueOf(attribMap.get("ENABLED")));
        id = (String) attribMap.get("ID");
        String tempAction = (String) attribMap.get("ACTION");
        // The action from the map is used only when none is set yet, so an action set before this
        // call wins.
        if (action == null) {
            action = tempAction;
        }

        visualLocation = (String) attribMap.get("VLOC");
        visualLink = (String) attribMap.get("VLINK");
        visualLink2 = (String) attribMap.get("VLINK2");

        eVisualLocation = (String) attribMap.get("EVLOC");
        eVisualLink = (String) attribMap.get("EVLINK");
        eVisualLink2 = (String) attribMap.get("EVLINK2");

        isGlobal = "TRUE".equalsIgnoreCase(String.valueOf(attribMap.get("ISGLOBAL")));

        inboundName = (String) attribMap.get("INBOUND_NAME");
        inboundId = (String) attribMap.get("INBOUND_ID");

        retryLimit = (String) attribMap.get("RETRY_LIMIT");
        retryWaitTime = (String) attribMap.get("RETRY_WAITTIME");
        notifyInterval = (String) attribMap.get("NOTIFY_INTERVAL");

        //False is only False when specified false, default is true.
        logWfItemDetails = !"FALSE".equalsIgnoreCase(String.valueOf(attribMap.get("LOG_WFITEM_DETAILS")));

        //store the core value of the run on server attribute.
        setRunOnServer(getRunOnServerCore((String) attribMap.get("RUN_ON_SERVER")));

    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        //intern the id so equal ids share the same reference.
        this.id = id.intern();

    }

    @Override
    public String getStructureId() {
        return structureId;
    }

    @Override
    public void setStructureId(String id) {

        // Like setId, a null structure id throws; breakpoints are matched on this value.
        this.structureId = id.intern();
    }

    /**
     * Returns the transaction id; if not set, it is taken from the session
     * transaction.
     *
     * @return The String - transaction id.
     */
    @Override
    public String getTransactionId() {

        //no id yet, take it from the session transaction.
        if (((transId == null) || (transId.length() < 1))
                && (wfSession != null)
                && (wfSession.getTransaction() != null)
                && (wfSession.getTransaction().getTransactionId() != null)) {
            transId = wfSession.getTransaction().getTransactionId();

        }

        return transId;
    }

    @Override
    public void setTransactionId(String id) {
        transId = id;
    }

    @Override
    public String getParentWorkflowId() {

        //if we have a parent wfItem, get the workflowID from it, if not we'll just use the obj instance var.
        if (parentItem != null) {
            if (parentItem instanceof Workflow) {
                parentWfId = "0";
            } else {
                parentWfId = parentItem.getWorkflowId();
            }

        }

        return parentWfId;
    }

    @Override
    public void setParentWorkflowId(String id) {
        parentWfId = id;
    }

    public String getParentItemId() {
        return parentItemId;
    }

    public void setParentItemId(String _parentItemId) {
        parentItemId = _parentItemId;
    }

    @Override
    public String getWorkflowId() {
        return workflowId;
    }

    @Override
    public void setWorkflowId(String id) {
        workflowId = id;
    }

    public String getInboundName() {
        return inboundName;
    }

    public void setInboundName(String inboundName) {
        this.inboundName = inboundName;
    }

    @Override
    public String getName() {
        // Never returns null; a null name is replaced by an empty string.
        if (name == null) {
            name = "";
        }
        return name;
    }

    @Override
    public void setName(String name) {
        // Also updates the status container, creating it on first use.
        this.name = name;

        //put the name in the statuscontainer.
        getStatusContainer().setWfItemName(name);
    }

    @Override
    public String getNotifyInterval() {
        return notifyInterval;
    }

    @Override
    public void setNotifyInterval(String notifyInterval) {
        this.notifyInterval = notifyInterval;
    }

    @Override
    public WFSession getWfSession() {
        return wfSession;
    }

    @Override
    public void setWfSession(WFSession wfSession) {
        this.wfSession = wfSession;
    }

    @Override
    public ArrayList<IWorkflowItem> getItemList() {
        return itemList;
    }

    @Override
    public void setItemList(ArrayList newItemList) {
        itemList = newItemList;
    }

    @Override
    public boolean getSendTranslationErrors() {
        return sendTranslationErrors;
    }

    @Override
    public void setSendTranslationErrors(boolean sendTranslationErrors) {
        this.sendTranslationErrors = sendTranslationErrors;
    }

    @Override
    public boolean isGuaranty() {
        return guaranty;
    }

    @Override
    public int getMaxRetry() {
        return maxRetry;
    }

    @Override
    public int getRetryInterval() {
        return retryInterval;
    }

    @Override
    public void setGuaranty(boolean b) {
        guaranty = b;
    }

    @Override
    public void setMaxRetry(int i) {
        maxRetry = i;
    }

    @Override
    public void setRetryInterval(int i) {
        retryInterval = i;
    }

    @Override
    public ArrayList getConditionList() {
        return conditionList;
    }

    @Override
    public void setConditionList(ArrayList list) {
        conditionList = list;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String string) {
        type = string;
    }

    @Override
    public String getComments() {
        return comments;
    }

    @Override
    public void setComments(String string) {
        comments = string;
    }

    @Override
    public ArrayList getCondTemplateList() {
        return condTemplateList;
    }

    @Override
    public void setCondTemplateList(ArrayList list) {
        condTemplateList = list;
    }

    @Override
    public ArrayList getErrorConditions() {
        return errorConditions;
    }

    @Override
    public void setErrorConditions(ArrayList list) {
        errorConditions = list;
    }

    /**
     * toString method: builds a String representation of the Class object.
     *
     * @return String version of Class.
     */
    @Override
    public String toString() {

        StringBuffer result = new StringBuffer();
        result.append("WorkflowItem: \n");
        result.append("\tName: " + getName() + " Id: " + getId() + " Action: " + getAction() + " Complete: " + this.isComplete());
        result.append("\n\tParentWFId:" + getParentWorkflowId());
        result.append("\n\tSessionVars:" + getSessionVarMap());
        result.append("\n\tWFItemVars:" + getWorkflowItemMap());
        result.append("\n\tStatus:" + getStatusContainer().getProcessingErrorsIterable());
        result.append("\n\tErrors:" + getStatusMessagesIterable());
        result.append("\n\tTransCommInfoList:" + transCommInfoList);

        result.append("\n\tItemList: ");
        WorkflowItem wfi;
        Iterator itr = getItemList().iterator();
        while (itr.hasNext()) {
            wfi = (WorkflowItem) itr.next();
            result.append("\n\t\t" + wfi.toString());
        }

        return result.toString();
    }

    /**
     * This is used to evaluate this item's condition list. The session is
     * passed in, since during restarts, testing and processing of multiple
     * transactions, the item's own session reference may point to another
     * workflow object.
     *
     *
     * @param wfSess - that is undergoing processing or has processed and
     * encountered an event.
     * @return true if no conditions exist or one of the conditions is valid.
     */
    @Override
    public boolean evaluateConditions(WFSession wfSess) {
        //if there is no condition then we'll continue executing
        boolean processThis = true;

        //if there are conditions to check, do so here.
        if (conditionList.size() > 0) {
            Iterator cItr = conditionList.iterator();
            while (cItr.hasNext()) {
                Condition condition = (Condition) cItr.next();
                // Each condition is bound to this item before it is evaluated.
                condition.setWFItem(this);
                processThis = condition.evaluateCondition(wfSess);

                // Conditions are OR-ed: the first one that holds stops the loop and the item runs;
                // with no conditions the item always runs.
                if (processThis) {//one of them has to be valid
                    break;
                }

                // The OR text is added only between conditions, so the message does not end with a
                // trailing OR.
                if (cItr.hasNext()) {
                    wfSess.getTempMessage().append("<BR>" + LocalizedText.encodeKey("OR") + " ");
                }
            }
        } else if (this instanceof ItemList) {
            wfSess.getTempMessage().append(LocalizedText.encodeKey("_NO_CONDITION_"));
            appendStatusMessage(LocalizedText.encodeKey("_NO_CONDITION_"));
        }

        return processThis;
    }

    /**
     * Waits while the named workflow item is still processing.
     *
     * @param wfItemName - concurrent item to wait on.
     * @param timeout - fail if waits longer than timeout, in millis.
     * @param session - the wf session we are working with.
     * @return false if the wait timed out or the item was not found.
     */
    public boolean waitForCallWorkflow(String wfItemName, long timeout, WFSession session) {
        boolean retVal = true;
        try {
            // The item is looked up by name in the session's workflow, not in this item's
            // children.
            IWorkflowItem wfi = session.getWorkflow().getWfItemByName(wfItemName, session.getWorkflow().getItemList());

            if (wfi != null) {
                long startTime = System.currentTimeMillis();
                // Polls every 10 ms until the item leaves processing; true as soon as it has,
                // false once the timeout in milliseconds has passed. For example, a timeout of 50
                // allows about five checks.
                do {
                    //if we are no longer "processing" return, we can continue.
                    if (!IWorkflowStatus.STATUS_PROCESSING.equals(wfi.getStatus())) {
                        return retVal;
                    } else {
                        Thread.sleep(10);
                    }
                } while ((System.currentTimeMillis() - startTime) <= timeout);

                //timed out waiting on concurrent dependent.
                retVal = false;
            } else {
                //item not found.
                retVal = false;
            }
        } catch (Exception e) {
            // On an exception the error is recorded but the result stays true, so the caller
            // continues.
            appendErrorMessage("Error waiting on concurrent Workflow Item:" + e.getMessage());
        }

        return retVal;
    }

    /**
     * get condition as string for display.
     *
     * @return string that indicates the condition.
     */
    public String getConditionAsString() {
        StringBuffer str = new StringBuffer();
        Condition condition;
        Iterator cItr = conditionList.iterator();
        while (cItr.hasNext()) {
            condition = (Condition) cItr.next();
            str.append(("Conditon " + condition.getName() + " "));
        }

        return str.toString();
    }

    /**
     * iswfItemComplete.
     *
     * @return True if WorkflowItem is complete (Success from retry or first
     * time).
     */
    @Override
    public boolean isComplete() {
        return complete;
    }

    /**
     * @param b The boolean value to set isComplete to.
     */
    @Override
    public void setComplete(boolean b) {
        complete = b;
    }

    /**
     * performedAction - returns true if the workflow item actually did
     * something. This is overridden in some of the subclasses.
     *
     * @return given by overriden subclass, false by default.
     */
    @Override
    public boolean performedAction() {
        return false;
    }

    /**
     * @return Returns the inboundId.
     */
    public String getInboundId() {
        return inboundId;
    }

    /**
     * @param string The inboundId to set.
     */
    public void setInboundId(String string) {
        inboundId = string;
    }

    @Override
    public IWorkflowItem getParentItem() {
        return parentItem;
    }

    /**
     * Recursive call through the parent items to the top parent item (item with
     * no parent item). This will ensure the ref sent back is the top of the
     * workflow tree.
     *
     * @return the IWorkFlowItem that represents the top of the tree.
     */
    @Override
    public IWorkflowItem getTopParentItem() {

        IWorkflowItem parent = getParentItem();

        // Walks up the parent chain; an item with no parent is its own top.
        if ((parent != null) && (parent.getTopParentItem() != null)) {
            parent = parent.getTopParentItem();
        }

        if (parent == null) {
            parent = this;
        }

        return parent;
    }

    /**
     * Checks whether any parent item in the tree is a LoopItem.
     *
     * @return true if parent item tree has a loop item.
     */
    @Override
    public boolean hasLoopItemParentItem() {

        boolean retval = false;
        try {
            IWorkflowItem parent = getParentItem();

            //nulls?
            while (parent != null) {

                //loop item?
                if (parent instanceof LoopItem) {
                    retval = true;
                    break;
                }

                //get next parent.
                parent = parent.getParentItem();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //return
        return retval;
    }

    @Override
    public void setParentItem(IWorkflowItem item) {
        parentItem = item;
    }

    /**
     * @return true if the item runs concurrently.
     */
    @Override
    public boolean isConcurrent() {
        return concurrent;
    }

    @Override
    public void setConcurrent(boolean b) {
        concurrent = b;
    }

    /**
     * @return true if the transaction data of this item is archived.
     */
    @Override
    public boolean archiveTransactionData() {
        return archiveTransaction;
    }

    @Override
    public void setArchiveTransactionData(boolean b) {
        archiveTransaction = b;
    }

    @Override
    public void setEnabled(boolean b) {
        isEnabled = b;
    }

    public String[] getCompareFromTypes(boolean showErrorHandlerTypes) {

        if (showErrorHandlerTypes) {
            return new String[]{
                LocalizedText.getLocalizedString("SESSION_DATA"),
                LocalizedText.getLocalizedString("WF_ITEM_DEPENDENCY"),
                LocalizedText.getLocalizedString("SYSTEM_DATA"),
                LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"),
                LocalizedText.getLocalizedString("ACCOUNT_KEYS"),
                LocalizedText.getLocalizedString("PROCESSING_ERRORS"),
                LocalizedText.getLocalizedString("TRANSLATION_ERRORS"),
                LocalizedText.getLocalizedString("VALIDATION_ERRORS"),
                LocalizedText.getLocalizedString("SEG_VAL_ERR"),
                LocalizedText.getLocalizedString("ELEM_VAL_ERR"),
                LocalizedText.getLocalizedString("TRN_SET_VAL_ERR"),
                LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR"),
                LocalizedText.getLocalizedString("STATUS_MESSAGES"),
                LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA")};
        } else {
            return new String[]{
                LocalizedText.getLocalizedString("SESSION_DATA"),
                LocalizedText.getLocalizedString("WF_ITEM_DEPENDENCY"),
                LocalizedText.getLocalizedString("SYSTEM_DATA"),
                LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"),
                LocalizedText.getLocalizedString("ACCOUNT_KEYS"),
                LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"),
                LocalizedText.getLocalizedString("VALIDATION_ERRORS"),
                LocalizedText.getLocalizedString("ELEM_VAL_ERR"),
                LocalizedText.getLocalizedString("SEG_VAL_ERR"),
                LocalizedText.getLocalizedString("TRN_SET_VAL_ERR"),
                LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR")};
        }
    }

    public String[] getCompareToTypes(boolean showErrorHandlerTypes) {
        return this.getCompareToTypes(showErrorHandlerTypes, false);
    }

    public String[] getCompareToTypes(boolean showErrorHandlerTypes, boolean showMQTypes) {

        if (showErrorHandlerTypes) {
            return new String[]{
                LocalizedText.getLocalizedString("SESSION_DATA"),
                LocalizedText.getLocalizedString("WF_ITEM_DEPENDENCY"),
                LocalizedText.getLocalizedString("SYSTEM_DATA"),
                LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"),
                LocalizedText.getLocalizedString("ACCOUNT_KEYS"),
                LocalizedText.getLocalizedString("CONSTANT"),
                LocalizedText.getLocalizedString("PROCESSING_ERRORS"),
                LocalizedText.getLocalizedString("TRANSLATION_ERRORS"),
                LocalizedText.getLocalizedString("VALIDATION_ERRORS"),
                LocalizedText.getLocalizedString("SEG_VAL_ERR"),
                LocalizedText.getLocalizedString("ELEM_VAL_ERR"),
                LocalizedText.getLocalizedString("TRN_SET_VAL_ERR"),
                LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR"),
                LocalizedText.getLocalizedString("STATUS_MESSAGES"),
                LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA")};
        } else if (showMQTypes) {
            return new String[]{
                LocalizedText.getLocalizedString("SESSION_DATA"),
                LocalizedText.getLocalizedString("SYSTEM_DATA"),
                LocalizedText.getLocalizedString("CONSTANT"),
                LocalizedText.getLocalizedString("ACCOUNT_KEYS")};
        } else {
            return new String[]{
                LocalizedText.getLocalizedString("SESSION_DATA"),
                LocalizedText.getLocalizedString("WF_ITEM_DEPENDENCY"),
                LocalizedText.getLocalizedString("SYSTEM_DATA"),
                LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"),
                LocalizedText.getLocalizedString("ACCOUNT_KEYS"),
                LocalizedText.getLocalizedString("CONSTANT"),
                LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"),
                LocalizedText.getLocalizedString("VALIDATION_ERRORS"),
                LocalizedText.getLocalizedString("ELEM_VAL_ERR"),
                LocalizedText.getLocalizedString("SEG_VAL_ERR"),
                LocalizedText.getLocalizedString("TRN_SET_VAL_ERR"),
                LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR")};
        }
    }

    /**
     * @param statusContainer the statusContainer to set.
     */
    @Override
    public void setStatusContainer(StatusContainer statusContainer) {
        this.statusContainer = statusContainer;
    }

    /**
     * Returns boolean indicating that item was executed.
     *
     * @return indication that item was executed.
     */
    @Override
    public boolean isExecuted() {
        return executed;
    }

    /**
     * Set the executed flag for the item.
     *
     * @param executed - set to true to indicate item was actually executed.
     */
    @Override
    public void setExecuted(boolean executed) {
        this.executed = executed;
    }

    /**
     * get the file list.
     *
     * @return the array list of files.
     */
    @Override
    public ArrayList<String> getFileList() {
        if (fileList == null) {
            fileList = new ArrayList(1);
        }
        return fileList;
    }

    /**
     * Set the file list.
     *
     * @param fileList the list of files to set.
     */
    @Override
    public void setFileList(ArrayList<String> fileList) {
        this.fileList = fileList;
    }

    /**
     * Add a file name to the list of files, unless the session lists it among
     * the encryption/decryption files to delete.
     *
     * @param fileName the filename to add.
     */
    @Override
    public void addFileName(String fileName) {
        if (wfSession != null) {
            // Files the session will delete after encryption or decryption are not tracked; with
            // no session nothing is added.
            if (!wfSession.fileListToDeleteEncryptionDecryptionContainsFilename(fileName)) {
                this.getFileList().add(fileName);
            }
        }
    }

    /**
     * Returns the breakpoint value
     *
     * @return breakpoint value as boolean.
     */
    @Override
    public boolean hasBreakPoint() {
        // A breakpoint already set wins; otherwise breakpoints of a testing session are matched on
        // structure id and, once matched, stay set on the item.
        if (breakPoint) {
            return true;
        }

        if ((wfSession != null) && (wfSession.getTestingSession() != null)) {
            ArrayList breakPoints = wfSession.getTestingSession().getBreakPoints();

            //breakpoint wasn't set.
            if (breakPoints == null) {
                return breakPoint;
            }

            //match on the structure id.
            Iterator<BreakPoint> bpi = breakPoints.iterator();
            while (bpi.hasNext()) {
                BreakPoint bp = bpi.next();
                if (bp.getStructureId().equals(this.getStructureId())) {
                    setBreakPoint(true);
                }
            }
        }
        return breakPoint;
    }

    /**
     * Sets the breakpoint on for this item.
     *
     * @param breakPoint - indicates the breakpoint.
     */
    @Override
    public void setBreakPoint(boolean breakPoint) {
        this.breakPoint = breakPoint;
    }

    /**
     * Returns the path of the 16px image for the current status.
     *
     * @return The String - the path to the image for the given status.
     */
    @Override
    public String getStatusImagePath16() {
        String status = getStatus();
        return getStatusImagePath16(status);
    }

    /**
     * Symmetric method do status image path 16 - given a status this will
     * return the appropriate image
     *
     * @param status The String - the status to find the image to
     * @return The String - the path to the image for the given status.
     */
    public static String getStatusImagePath16(String status) {

        if (STATUS_COMPLETE.equals(status)) {
            return ImageUtil.STATUS_COMPLETE_16;
        } else if (STATUS_ERROR.equals(status) || STATUS_CONCURRENCY_EXCEEDED.equals(status)) {
            return ImageUtil.STATUS_ERROR_16;
        } else if (STATUS_ERROR_INPROGRESS.equals(status)) {
            return ImageUtil.STATUS_ERROR_INPROGRESS_16;
        } else if (STATUS_PROCESSING.equals(status)) {
            return ImageUtil.STATUS_PROCESSING_16;
        } else if (STATUS_QUEUED_FOR_REPROCESS.equals(status)) {
            return ImageUtil.STATUS_QUEUED_FOR_REPROCESS_16;
        } else if (STATUS_QUEUED.equals(status)) {
            return ImageUtil.STATUS_QUEUED_16;
        } else if (STATUS_REMOVED_FROM_QUEUE.equals(status)) {
            return ImageUtil.STATUS_REMOVED_FROM_QUEUE_16;
        } else if (STATUS_RESOLVED.equals(status)) {
            return ImageUtil.STATUS_RESOLVED_16;
        } else if (STATUS_NOT_EXECUTED.equals(status)) {
            return ImageUtil.STATUS_NOT_EXECUTED_16;
        } else if (STATUS_SUCCESS.equals(status)) {
            return ImageUtil.STATUS_SUCCESS_16;
        } else if (STATUS_SUCCESS_NO_DATA.equals(status)) {
            return ImageUtil.STATUS_SUCCESS_NO_DATA_16;
        } else if (STATUS_TRANSLATION_ERRORS.equals(status)) {
            return ImageUtil.STATUS_TRANSLATION_ERRORS_16;
        } else if (STATUS_USER_CANCELLED.equals(status) || STATUS_STOPPED.equals(status)) {
            return ImageUtil.STATUS_USER_CANCELLED_16;
        } else if (STATUS_PAUSED.equals(status) || STATUS_BREAKPOINT.equals(status)) {
            return ImageUtil.imgNavigationPause16;
        } else if (STATUS_DISABLED.equals(status)) {
            return ImageUtil.STATUS_DISABLED_16;
        } else if (STATUS_VALIDATION_ERRORS.equals(status)) {
            return ImageUtil.STATUS_VALIDATION_ERRORS_16;
        }

        return ImageUtil.STATUS_UNKNOWN_16;
    }

    /**
     * Returns the status image for the object, that would be used in the
     * front-end display of the workflow.
     *
     */
    @Override
    public String getStatusImagePath32() {
        String status = getStatus();
        return getStatusImagePath32(status);
    }

    /**
     * Symmetric method do status image path 32 - given a status this will
     * return the appropriate image
     *
     * @param status The String - the status to find the image to
     *
     */
    public static String getStatusImagePath32(String status) {

        if (STATUS_COMPLETE.equals(status)) {
            return ImageUtil.STATUS_COMPLETE_32;
        } else if (STATUS_ERROR.equals(status) || STATUS_CONCURRENCY_EXCEEDED.equals(status)) {
            return ImageUtil.STATUS_ERROR_32;
        } else if (STATUS_ERROR_INPROGRESS.equals(status)) {
            return ImageUtil.STATUS_ERROR_INPROGRESS_32;
        } else if (STATUS_PROCESSING.equals(status)) {
            return ImageUtil.STATUS_PROCESSING_32;
        } else if (STATUS_QUEUED_FOR_REPROCESS.equals(status)) {
            return ImageUtil.STATUS_QUEUED_FOR_REPROCESS_32;
        } else if (STATUS_QUEUED.equals(status)) {
            return ImageUtil.STATUS_QUEUED_32;
        } else if (STATUS_REMOVED_FROM_QUEUE.equals(status)) {
            return ImageUtil.STATUS_REMOVED_FROM_QUEUE_32;
        } else if (STATUS_RESOLVED.equals(status)) {
            return ImageUtil.STATUS_RESOLVED_32;
        } else if (STATUS_SUCCESS.equals(status)) {
            return ImageUtil.STATUS_SUCCESS_32;
        } else if (STATUS_NOT_EXECUTED.equals(status)) {
            return ImageUtil.STATUS_NOT_EXECUTED_32;
        } else if (STATUS_SUCCESS_NO_DATA.equals(status)) {
            return ImageUtil.STATUS_SUCCESS_NO_DATA_32;
        } else if (STATUS_TRANSLATION_ERRORS.equals(status)) {
            return ImageUtil.STATUS_TRANSLATION_ERRORS_32;
        } else if (STATUS_DISABLED.equals(status)) {
            return ImageUtil.STATUS_DISABLED_32;
        } else if (STATUS_USER_CANCELLED.equals(status) || STATUS_STOPPED.equals(status)) {
            return ImageUtil.STATUS_USER_CANCELLED_32;
        } else if (STATUS_VALIDATION_ERRORS.equals(status)) {
            return ImageUtil.STATUS_VALIDATION_ERRORS_32;
        }

        return ImageUtil.STATUS_UNKNOWN_32;
    }

    /**
     *
     * @throws BridgeGateException
     * @return true, if successfull.
     */
    public boolean executeRollback() throws BridgeGateException {
        return false;
    }

    /**
     *
     * @throws BridgeGateException
     * @return true, if successfull.
     */
    public boolean executeCommit() throws BridgeGateException {
        return false;
    }

    /**
     * UseFileBasedProc
     *
     * @return true, if file based processing is used.
     */
    public boolean isUseFileBasedProc() {
        return useFileBasedProc;
    }

    /**
     * UseFileBasedProc
     *
     * @param useFileBasedProc
     */
    public void setUseFileBasedProc(boolean useFileBasedProc) {
        this.useFileBasedProc = useFileBasedProc;
    }

    /**
     * Set this IO definitions as global.
     *
     */
    public void setIsGlobal(boolean global) {
        isGlobal = global;

    }

    /**
     * This will indicate with the IO definition is considered global.
     *
     * @return boolean - IO definition is global.
     */
    public boolean isGlobal() {
        return isGlobal;
    }

    /**
     * See setReprocessingIncomplete().
     *
     * @return boolean - true if this workflow item should be reprocessed.
     */
    @Override
    public boolean isReprocessingIncomplete() {
        return reprocessingIncomplete;
    }

    /**
     * Set to true if this item should be reprocessed.
     *
     * @param reprocessingIncomplete - true if this workflow item should be
     * reprocessed.
     */
    @Override
    public void setReprocessingIncomplete(boolean reprocessingIncomplete) {
        this.reprocessingIncomplete = reprocessingIncomplete;
    }

    /**
     * See setReprocessingQueued().
     *
     * @return boolean - true if this workflow item should be reprocessed.
     */
    public boolean isReprocessingQueued() {
        return reprocessingQueued;
    }

    /**
     * Set to true if this item should be reprocessed.
     *
     * @param reprocessingQueued - true if this workflow item should be
     * reprocessed.
     */
    public void setReprocessingQueued(boolean reprocessingQueued) {
        this.reprocessingQueued = reprocessingQueued;
    }

    /**
     * Checks the workflow items for any errors.
     *
     * @return boolean indicating if errors were found.
     */
    public boolean hasErrors() {
        boolean retVal = false;

        //check the status.
        String highestStatus = this.getHighestPriorityStatus();
        // The tree status is checked first, then the session's error flags, then this item's own
        // container.
        if ((highestStatus != null)
                && (Transaction.STATUS_ERROR.equals(highestStatus)
                || Transaction.STATUS_TRANSLATION_ERRORS.equals(highestStatus)
                || Transaction.STATUS_VALIDATION_ERRORS.equals(highestStatus))) {
            retVal = true;
        } else if ((this.getWfSession() != null) && (this.getWfSession().isTranslationErrorsFound())) {
            retVal = true;
        } else if ((this.getWfSession() != null) && (this.getWfSession().isCommunicationErrorsFound())) {
            retVal = true;
        } else if ((this.getWfSession() != null) && (this.getWfSession().isValidationErrorsFound())) {
            retVal = true;
        } else if ((this.getWfSession() != null) && (this.getWfSession().isProcessingErrorsFound())) {
            retVal = true;
        } else if ((this.getStatusContainer() != null) && (this.getStatusContainer().hasErrors())) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Check the workflow item for reprocessing incomplete workflows with the
     * archive transaction data option off.
     *
     * @param wfItem
     *
     * @return true if reprocessing incomplete workflows with the archive
     * transaction data option off is activated to block the finalize action,
     * queued messages, for example.
     */
    @Override
    public boolean isBlockFinalizeActionDueToReprocessingIncompleteWithArchiveOff(IWorkflowItem wfItem) {

        return isReprocessingIncompleteWithArchiveOff(wfItem);
    }

    /**
     * Check the workflow item for reprocessing incomplete workflows with the
     * archive transaction data option is off.
     *
     * @param wfItem
     *
     * @return true if reprocessing incomplete workflows with the archive
     * transaction data option off is activated to block the finalize action,
     * queued messages, for example.
     */
    @Override
    public boolean isReprocessingIncompleteWithArchiveOff(IWorkflowItem wfItem) {
        boolean retVal = false;
        // True only for an item being reprocessed as incomplete with transaction archiving turned
        // off; a null item gives false.
        if ((wfItem != null) && wfItem.isReprocessingIncomplete() && !wfItem.archiveTransactionData()) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Indicates Guaranteed Delivery; false by default, subclasses may
     * override.
     *
     * @return has guarantee delivery.
     */
    @Override
    public boolean isGuarantyDelivery() {
        return false;
    }

    /**
     * Check if this workflow item is reference by wfItem
     *
     * @param wfItem WorkflowItem
     * @param parentWorkflow Workflow
     *
     * @return true if mapped/referenced to in calling workflow item.
     */
    @Override
    public boolean isMappedTo(IWorkflowItem wfItem, Workflow parentWorkflow) {
        boolean retVal = false;
        if (wfItem != null) {
            boolean isVariable = false;
            // Variables are looked up by name as %WF_VARIABLE references; all other items by id as
            // %WF_DATA references.
            if (wfItem instanceof VariableItem && wfItem.getName() != null) {
                isVariable = true;
                retVal = doMappedToLookup("" + wfItem.getName(), isVariable, parentWorkflow);

            } else if (wfItem instanceof Translate) {
                retVal = doMappedToLookup("" + wfItem.getId(), isVariable, parentWorkflow);

                //If here not mapped, search outbound conditions from translate for outbound ids by id.
                if (!retVal) {
                    ArrayList condList = ((Translate) wfItem).getOutboundConditions();
                    Iterator itr = condList.iterator();
                    while (itr.hasNext()) {
                        OutboundCondition outCond = (OutboundCondition) itr.next();
                        if (outCond != null) {
                            retVal = doMappedToLookup(outCond.getOutboundId(), isVariable, parentWorkflow);
                            if (retVal) {
                                break;
                            }
                        }
                    }

                }
            } else if (wfItem.getId() != null) {
                retVal = doMappedToLookup("" + wfItem.getId(), isVariable, parentWorkflow);
            }
        }

        return retVal;
    }

    public boolean isMappedTo(OutboundCondition outboundCondition, Workflow parentWorkflow) {
        boolean retVal = false;
        if (outboundCondition != null) {
            boolean isVariable = false;
            if (outboundCondition.getOutboundId() != null) {
                retVal = doMappedToLookup("" + outboundCondition.getOutboundId(), isVariable, parentWorkflow);

            }
        }
        return retVal;
    }

    /**
     * Checks attribute map, templates, conditional templates, ect. for the
     * string lookup string
     *
     * @param lookupStr lookup string
     * @param isVariable indicate if the lookupStr is for a wf item id
     * (%WF_DATA) or var name (%WF_VARIABLE)
     * @param parentWorkflow Workflow
     *
     * @return true if mapped/referenced to in calling workflow item.
     */
    public boolean doMappedToLookup(String lookupStr, boolean isVariable, Workflow parentWorkflow) {

        boolean retVal = false;
        if (lookupStr != null) {
            //Get Adapter Attribute Map
            Map<?, ?> adapterAttribMap = null;
            try {
                if (this instanceof GetData) {
                    adapterAttribMap = ((GetData) this).getAdapterAttribMap();
                } else if (this instanceof SendData) {
                    adapterAttribMap = ((SendData) this).getOutboundTemplate().getAdapterAttributeMap();
                } else if (this instanceof ErrorHandler && ((ErrorHandler) this).getOutboundId() != null) {
                    // A new session is built from the parent workflow just to find the error
                    // handler's adapter; errors here are only logged at debug level.
                    WFSession wfSession = new WFSession();
                    wfSession.init(parentWorkflow);
                    OutboundTemplate ot = (OutboundTemplate) wfSession.getErrorHandlerMap().get(((ErrorHandler) this).getOutboundId());
                    if (ot != null) {
                        IAdapter adapter = ot.getAdapterOrNull(wfSession, this.getId());
                        if (adapter != null) {
                            adapterAttribMap = adapter.getAdapterAttributeMap();
                        }
                    }
                }
            } catch (Exception ex) {
                if (Log.isDebug(this.getClass())) {
                    Log.debug(this.getClass(), " isMappedTo() extracting adapterAttribMap error:", ex);
                }
            }

            //Check Adapter Attribute Map
            if (adapterAttribMap != null) {
                try {
                    retVal = isMappedToInMap(adapterAttribMap, lookupStr, isVariable);
                } catch (Exception ex) {
                    if (Log.isDebug(this.getClass())) {
                        Log.debug(this.getClass(), " isMappedTo() checking adapterAttribMap error:", ex);
                    }
                }
            }

            //check templates
            if (!retVal && this.getTemplateAttribs() != null) {
                try {
                    retVal = isMappedToInMap(this.getTemplateAttribs(), lookupStr, isVariable);
                } catch (Exception ex) {
                    if (Log.isDebug(this.getClass())) {
                        Log.debug(this.getClass(), " isMappedTo() checking adapterAttribMap error:", ex);
                    }
                }
            }

            //Workflow Item may have ConditionalTemplates
            if (!retVal) {
                ArrayList<ConditionalTemplate> ctList = null;
                if (this instanceof Translate) {
                    ctList = ((Translate) this).getCondTemplateList();
                } else if (this instanceof ErrorHandler) {
                    ctList = ((ErrorHandler) this).getCondTemplateList();
                }

                //Check ConditionalTemplate Attribute Maps
                if (ctList != null) {
                    // Templates are checked until one of them holds a match.
                    for (ConditionalTemplate ct : ctList) {
                        if (!retVal && ct.getAttributeMap() != null) {
                            try {
                                retVal = isMappedToInMap(ct.getAttributeMap(), lookupStr, isVariable);
                            } catch (Exception ex) {
                                Log.debug(this.getClass(), " isMappedTo() checking ConditionalTemplate attributeMap error:", ex);
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Checks if the search string is contained in the map
     *
     * @param mapToCheck - For example, Adapter Attribute Map, Template
     * Attributes Map, ConditionalTemplate Attributes Map
     * @param lookupStr - string to find
     * @param isVariable - string contains variable
     *
     * @return true if found in the map
     */
    public boolean isMappedToInMap(Map<?, ?> mapToCheck, String lookupStr, boolean isVariable) {
        boolean retVal = false;

        //Go through the map and get value(s) checking for variable
        String value;
        for (Object key : mapToCheck.keySet()) {
            //Some map values are not strings
            if (mapToCheck.get(key) instanceof String) {

                value = (String) mapToCheck.get(key);

                if (value != null && !value.isEmpty()) {

                    /*
                     Review the value for an occurence of %WF_DATA, or %WF_VARIABLE,. If one is found, determine if the value is in the variable. If not, progress to then next %WF_DATA, or %WF_VARIABLE, until the end of string.
                     */
                    int indexPointer = -1;
                    // Scans the value for references such as %WF_DATA,ID,...% or
                    // %WF_VARIABLE,NAME%; the text after the prefix up to the next comma (data) or
                    // % (variable) is compared to lookupStr.
                    if (!isVariable && value.indexOf("%WF_DATA,") > -1) {
                        indexPointer = value.indexOf("%WF_DATA,");
                    } else if (isVariable && value.indexOf("%WF_VARIABLE,") > -1) {
                        indexPointer = value.indexOf("%WF_VARIABLE,");
                    }

                    while (indexPointer >= 0) {
                        //Get first and second % signs.
                        int idx = value.indexOf("%", 0);
                        int idx2 = value.indexOf("%", idx + 1);

                        //Remove the %WF_DATA, or %WF_VARIABLE,
                        String id = "";
                        if (!isVariable && value.indexOf("%WF_DATA,") > -1) {
                            id = value.substring(value.indexOf("%WF_DATA,") + "%WF_DATA,".length());
                        } else if (isVariable && value.indexOf("%WF_VARIABLE,") > -1) {
                            id = value.substring(value.indexOf("%WF_VARIABLE,") + "%WF_VARIABLE,".length());
                        }

                        //don't need the rest to the ,.
                        if (!isVariable && id.indexOf(",") != -1) {
                            id = id.substring(0, id.indexOf(","));
                        } else if (isVariable && id.indexOf("%") != -1) {
                            //don't need the rest to the %.
                            id = id.substring(0, id.indexOf("%"));
                        }

                        //Do match compare
                        if ((lookupStr != null) && lookupStr.equals(id)) {
                            retVal = true;
                            break;
                        }

                        //no closing %, nothing left to scan.
                        if (idx2 < 0) {
                            break;
                        }

                        //continue after the second % sign.
                        value = value.substring(idx2 + 1);

                        //Go to next type and lookup in map and check if lookupStr is found in value
                        indexPointer = -1;
                        if (!isVariable && value.indexOf("%WF_DATA,") > -1) {
                            indexPointer = value.indexOf("%WF_DATA,");
                        } else if (isVariable && value.indexOf("%WF_VARIABLE,") > -1) {
                            indexPointer = value.indexOf("%WF_VARIABLE,");
                        }
                    }
                }
                if (retVal) {
                    break;
                }
            }
        }
        return retVal;
    }

    @Override
    public String getMappedToText() {
        return this.getNameAndType() + " ID:" + this.getId();
    }

    @Override
    public boolean isLogWfItemDetails() {
        return logWfItemDetails;
    }

    @Override
    public void setLogWfItemDetails(boolean logWfItemDetails) {
        // The setting is also pushed to every child, including else branches, so one change
        // applies to the whole subtree.
        this.logWfItemDetails = logWfItemDetails;
        setChildrenLogWfItemDetails(logWfItemDetails);
    }

    /*
     * Sets the children (or children of the children, etc.) log wf item details to the parameter.
     *TRUE means that all the children in the workflow after this point will be logged per their details.
     *FALSE means that all children in the workflow after this point will log as selected by their parent.
     *@param logWfItemDetails
     */
    public void setChildrenLogWfItemDetails(boolean logWfItemDetails) {

        Iterator itr = this.getItemList().iterator();
        IWorkflowItem wi;
        while (itr.hasNext()) {
            wi = (IWorkflowItem) itr.next();
            wi.setLogWfItemDetails(logWfItemDetails);
        }

        if (this instanceof ItemList) {
            Iterator elseItr = ((ItemList) this).getElseItemList().iterator();
            while (elseItr.hasNext()) {
                wi = (IWorkflowItem) elseItr.next();
                wi.setLogWfItemDetails(logWfItemDetails);
            }
        }
    }

    @Override
    public Date getArchiveDate() {
        return wfSession.getArchiveDate();
    }

    /**
     * Update items from queued for reprocessing to processing.
     *
     * @param persistNow - save the item immediately after the status change.
     */
    public void setStatusToProcessingForQueuedForReprocessing(boolean persistNow) {

        //our familiar recursive wf item loop.
        WorkflowItem wfItem;
        Iterator itr = itemList.iterator();
        while (itr.hasNext()) {
            wfItem = (WorkflowItem) itr.next();
            wfItem.setStatusToProcessingForQueuedForReprocessing(persistNow);
        }

        //NOW: if we are queued for reprocess, set to processing.
        if ((STATUS_QUEUED_FOR_REPROCESS.equals(status))) {
            setStatus(STATUS_PROCESSING);

            //persist now with new status -----------
            try {
                if (persistNow) {
                    WorkFlowPersister.getInstance().saveWorkFlowItem(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dependency check; always false for the base item.
     *
     * @param wfGroup workflow group name.
     * @param wfName workflow name.
     * @return match or no match.
     */
    @Override
    public boolean isDependent(String wfGroup, String wfName) {
        boolean isDependent = false;

        return isDependent;
    }

    @Override
    public boolean updateDependent(String origWfGroup, String origWfName, String newWfGroup, String newWfName) {

        boolean success = false;

        return success;
    }

    public int getXrefID() {
        return xrefID;
    }

    public void setXrefID(int xrefID) {
        this.xrefID = xrefID;
    }

    /**
     * Call from a WFItem to check if that item is queued, not a guaranteed
     * delivery (if ICallWorkflow's children have guaranty delivery it will not
     * be queued).
     *
     * @param wfItem
     *
     * @return true, if wfItem is queued but not a guarantee delivery.
     */
    public boolean queuedNotGuarantyDelivery(IWorkflowItem wfItem) {
        boolean queuedNotGuarantyDelivery = false;

        try {
            //Verify SendData wfItem is either queued and not a guaranty delivery  or a calledworkflow also queued but the called workflow's children are not guaranty delivery
            if (STATUS_QUEUED.equals(wfItem.getStatus())
                    && ((wfItem instanceof SendData && STATUS_QUEUED.equals(wfItem.getStatus()) && !wfItem.isGuarantyDelivery()))
                    || (wfItem instanceof CallWorkflow && STATUS_QUEUED.equals(wfItem.getStatus()) && !((CallWorkflow) wfItem).hasGuarantyDelivery())) {
                queuedNotGuarantyDelivery = true;
            }
        } catch (Exception ex) {
            Log.error(this.getClass(), " queuedNotGuarantyDelivery() error: ", ex);
        }

        return queuedNotGuarantyDelivery;
    }

    /**
     * Call is ItemList or ElseItem to check if the workflow is reprocessing
     * queued and the item has a queued child.
     *
     * @param wf
     * @param wfItem
     *
     * @return true, if reprocessing queued and wfItem has a queued child.
     */
    public boolean isReprocessingQueuedAndHasQueuedChild(Workflow wf, IWorkflowItem wfItem) {
        boolean isReprocessingQueuedAndHasQueuedChild = false;

        try {
            // Only item lists and else lists with a queued child count, and only while the
            // workflow reprocesses queued items.
            if (wf.isReprocessingQueued()
                    && (wfItem instanceof ItemList || wfItem instanceof ElseItemList)) {
                List<IWorkflowItem> queuedList = wf.getWfItemsByStatus(IWorkflowStatus.STATUS_QUEUED, wfItem.getItemList());
                if (queuedList != null && !queuedList.isEmpty()) {
                    isReprocessingQueuedAndHasQueuedChild = true;
                }
            }
        } catch (Exception ex) {
            Log.error(this.getClass(), " queuedNotGuarantyDelivery() error: ", ex);
        }
        return isReprocessingQueuedAndHasQueuedChild;
    }

    /**
     * Call to get the highest priority status contained in the list, in
     * priority order; STATUS_SUCCESS if none is found.
     *
     * @param stats
     *
     * @return highest priority status as String
     */
    public String filterHighestPriorityStatus(List<String> stats) {
        // A second priority order, separate from the recursive walk: here user cancelled ranks
        // below concurrency exceeded, and success with no data does not depend on whether data was
        // found. Keep the two orders in mind when changing either.
        String retVal = STATUS_SUCCESS;

        if (stats.indexOf(Transaction.STATUS_ERROR_INPROGRESS) != -1) {
            retVal = Transaction.STATUS_ERROR_INPROGRESS;
        } else if (stats.indexOf(Transaction.STATUS_QUEUED) != -1) {
            retVal = Transaction.STATUS_QUEUED;
        } else if (stats.indexOf(Transaction.STATUS_ERROR) != -1) {
            retVal = Transaction.STATUS_ERROR;
        } else if (stats.indexOf(Transaction.STATUS_VALIDATION_ERRORS) != -1) {
            retVal = Transaction.STATUS_VALIDATION_ERRORS;
        } else if (stats.indexOf(Transaction.STATUS_SUCCESS_NO_DATA) != -1) {
            retVal = Transaction.STATUS_SUCCESS_NO_DATA;
        } else if (stats.indexOf(Transaction.STATUS_TRANSLATION_ERRORS) != -1) {
            retVal = Transaction.STATUS_TRANSLATION_ERRORS;
        } else if (stats.indexOf(Transaction.STATUS_CONCURRENCY_EXCEEDED) != -1) {
            retVal = Transaction.STATUS_CONCURRENCY_EXCEEDED;
        } else if (stats.indexOf(Transaction.STATUS_USER_CANCELLED) != -1) {
            retVal = Transaction.STATUS_USER_CANCELLED;
        } else if (stats.indexOf(Transaction.STATUS_REMOVED_FROM_QUEUE) != -1) {
            retVal = Transaction.STATUS_REMOVED_FROM_QUEUE;
        } else if (stats.indexOf(Transaction.STATUS_QUEUED_FOR_REPROCESS) != -1) {
            retVal = Transaction.STATUS_QUEUED_FOR_REPROCESS;
        }

        return retVal;
    }

    public ArrayList getTpItems() {
        return tpItems;
    }

    public void setTpItems(ArrayList tpItems) {
        this.tpItems = tpItems;
    }

    @Override
    public String getFinalFileName() {
        return finalFileName;
    }

    @Override
    public void setFinalFileName(String _finalFileName) {
        finalFileName = _finalFileName;
    }

    @Override
    public void addFinalFileName(String _finalFileName) {
        try {
            if (_finalFileName != null && !_finalFileName.isEmpty()) {
                // The first name is stored as is; later ones are appended comma separated if not
                // already present, ignoring case.
                if (getFinalFileName() == null || getFinalFileName().isEmpty()) {
                    setFinalFileName(_finalFileName);
                } else if ((getFinalFileName().length() + _finalFileName.length()) < 60000) {
                    boolean exists = false;
                    String[] splits = getFinalFileName().split(",");
                    for (String s : splits) {
                        if (_finalFileName.equalsIgnoreCase(s)) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists) {
                        setFinalFileName(getFinalFileName() + "," + _finalFileName);
                    }
                }
            }
        } catch (Exception ex) {
            Log.debug(getClass(), " addFinalFileName() error: ", ex);
        }
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getRunOnServer() {
        return runOnServer;
    }

    public boolean runOnPrimary() {
        // Only the stored key counts as primary; empty or null means not primary.
        if ((runOnServer == null) || (runOnServer.length() == 0)) {
            return false;
        } else if ("LBL_RUN_ON_PRIMARY".equalsIgnoreCase(runOnServer)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean runOnAnyServer() {

        // An empty or null setting means any server, the same as the all-active-servers key.
        if ((runOnServer == null) || (runOnServer.length() == 0)) {
            return true;
        } else if ("LBL_RUN_ON_ALL_ACTIVE_SERVER".equalsIgnoreCase(runOnServer)) {
            return true;
        } else {
            return false;
        }
    }

    public void setRunOnServer(String ros) {
        this.runOnServer = ros;

    }

    //Converts the localized display value of the run on server option to
    //its core key for storing.
    public String getRunOnServerCore(String rName) {
        String coreVal = rName == null ? "" : rName;

        // Empty or null input becomes the all-active-servers key; a value matching neither
        // localized text is kept as given.
        if ((rName == null)
                || (rName.length() == 0)
                || (rName.equals(LocalizedText.getLocalizedString("LBL_RUN_ON_ALL_ACTIVE_SERVER")))) {
            coreVal = "LBL_RUN_ON_ALL_ACTIVE_SERVER";
        } else if (rName.equals(LocalizedText.getLocalizedString("LBL_RUN_ON_PRIMARY"))) {
            coreVal = "LBL_RUN_ON_PRIMARY";
        }
        return coreVal;
    }

    public String getRunOnServerLocalized(String rName) {
        String locVal = rName == null ? "" : rName;

        if ((rName == null)
                || (rName.length() == 0)
                || (rName.equals("LBL_RUN_ON_ALL_ACTIVE_SERVER"))) {
            // The reverse of getRunOnServerCore: stored keys become display text, and other values
            // are returned as given.
            locVal = LocalizedText.getLocalizedString("LBL_RUN_ON_ALL_ACTIVE_SERVER");
        } else if ((rName == null)
                || (rName.length() == 0)
                || (rName.equals("LBL_RUN_ON_PRIMARY"))) {
            locVal = LocalizedText.getLocalizedString("LBL_RUN_ON_PRIMARY");
        }
        return locVal;
    }

    /**
     * Extracts the state status revision id from the status messages. If the
     * status message is null, or the string 'Revision ID' is not found in the
     * message, the method will return -999. If the string is found and does not
     * parse to an int, the method will return -999
     *
     *
     * @return the revision id, or -999.
     */
    public long getStatusMessageRevID() {

        //-999 is used for not found, since zero can be a legitimate value.
        long retVal = -999;

        try {

            String statusMessage = null;
            // Only the first message containing "Revision ID:" is used; since the stream is
            // parallel, findFirst still returns the earliest in list order.
            Optional<String> c = ((Stream<String>) getStatusMessages().stream().parallel()).filter(c1 -> c1.contains("Revision ID:")).findFirst();
            if (c.isPresent() && (!c.isEmpty())) {
                statusMessage = c.get();
            }

            if (statusMessage != null) {
                int i = statusMessage.indexOf("Revision ID:");

                if (i >= 0) {
                    // 12 is the length of "Revision ID:", so the text right after the label is
                    // taken.
                    String sub = statusMessage.substring(i + 12);
                    if (sub != null) {
                        sub = sub.trim();
                    }

                    //the id may be followed by other text, keep the leading digits only.
                    if (!TextUtil.isIntegralNumeric(sub)) {
                        sub = this.getFirstDigits(sub);
                    }

                    try {
                        // Values too large for an int, or text with no leading digits, end up as
                        // -999.
                        retVal = Integer.parseInt(sub);
                    } catch (Exception e) {
                        retVal = -999;
                    }
                }
            }
        } catch (Exception e) {
            retVal = -999;
        }
        return retVal;
    }

    private String getFirstDigits(String s) {

        //-999 is used for not found, since zero can be a legitimate value.
        StringBuffer retVal = new StringBuffer("-999");

        try {
            if (s != null) {
                s = s.trim();
            }

            if ((s != null) && (!s.isEmpty())) {

                char c;
                for (int i = 0; i < s.length(); i++) {
                    c = s.charAt(i);

                    //found a non-digit, return what we have.
                    if (!Character.isDigit(c)) {
                        break;
                    }

                    //replace the -999 placeholder on the first digit.
                    if ("-999".equalsIgnoreCase(retVal.toString())) {
                        retVal = new StringBuffer();
                    }

                    retVal.append(c);
                }
            }
        } catch (Exception e) {

        }
        return retVal.toString().trim();

    }

    /**
     * @return the itemStatusMap
     */
    @Override
    public HashMap<String, ItemStats> getItemStatusMap() {
        return itemStatusMap;
    }

    /**
     * @param itemStatusMap the itemStatusMap to set
     */
    @Override
    public void setItemStatusMap(HashMap<String, ItemStats> itemStatusMap) {
        this.itemStatusMap = itemStatusMap;
    }

    /**
     * Syncs the given item with its counterpart in the session when the item
     * is inside a LoopItem: status, data flags, variables and status container
     * messages are exchanged between the two.
     *
     */
    public IWorkflowItem syncWfItem(IWorkflowItem wfItem, WFSession sess) {
        try {

            //check the items from the session.
            if (sess != null) {

                // Syncing happens only for items nested somewhere inside a loop item; others are
                // returned unchanged.
                boolean hasLoopItemParent = false;
                try {
                    //Check for parent loop items
                    IWorkflowItem parentItem = wfItem.getParentItem();

                    while (parentItem != null) {
                        //loop item?
                        if (parentItem instanceof LoopItem) {
                            hasLoopItemParent = true;
                            break;
                        }

                        //get next parent.
                        parentItem = parentItem.getParentItem();
                    }
                } catch (Exception e) {
                    Log.debug(getClass(), e);
                }

                if (hasLoopItemParent) {

                    //copy the item stats of the session plugin item into the status messages
                    //and reset them on the session item.
                    if (wfItem instanceof CallPlugin) {
                        // For a call plugin, the session item's statistics are copied into this
                        // item's messages and then cleared, so the same statistics are not copied
                        // twice.
                        IWorkflowItem sessWfItem = sess.getWfItemById(wfItem.getId());
                        if (wfItem.getItemStatsList() != sessWfItem.getItemStatsList()) {
                            wfItem.appendStatusMessages(sessWfItem.getItemStatsList());
                            sessWfItem.setItemStatusMap(new HashMap(1));
                        }
                    }

                    // Defaults used when the item is neither a send nor a get item.
                    String dataSent = "FALSE";
                    String dataFound = "FALSE";
                    String dataSize = "0";
                    String elapsedTime = "0";

                    //Get the session workflow item using the wfItem's unique ID.
                    IWorkflowItem sessWfItem = sess.getWfItemById(wfItem.getId());

                    //we have an item to pull the updated status from.
                    if ((sessWfItem != null) && (wfItem != null)) {

                        //extract status keys from our status container sets.
                        if (wfItem instanceof SendData) {
                            dataSent = (String) wfItem.getStatusContainer().getWfItemVariables().get("DATA_SENT");
                        }

                        if (wfItem instanceof GetData) {
                            dataFound = (String) wfItem.getStatusContainer().getWfItemVariables().get("DATA_FOUND");
                        }

                        elapsedTime = (String) wfItem.getStatusContainer().getWfItemVariables().get("ELAPSED_TIME");

                        if ((wfItem instanceof SendData) || (wfItem instanceof GetData)) {
                            dataSize = (String) wfItem.getStatusContainer().getWfItemVariables().get("DATA_SIZE");
                        }

                        //copy status from working wf object to session wfitem,
                        //except the not executed status.
                        if ((wfItem.getStatus() != sessWfItem.getStatus()) && (!STATUS_NOT_EXECUTED.equalsIgnoreCase(wfItem.getStatus()))) {
                            sessWfItem.setStatus(wfItem.getStatus());
                        }

                        //copy status from working wf object to session wfitem.
                        if ((wfItem.getStatus() != sessWfItem.getStatus()) && (!STATUS_NOT_EXECUTED.equalsIgnoreCase(wfItem.getStatus()))) {
                            sessWfItem.setStatus(wfItem.getStatus());
                        }

                        //update the session item data flags from the working item.
                        if ("TRUE".equalsIgnoreCase(dataSent)) {
                            sessWfItem.getStatusContainer().getWfItemVariables().put("DATA_SENT", "TRUE");
                        }

                        if ("TRUE".equalsIgnoreCase(dataFound)) {
                            sessWfItem.getStatusContainer().getWfItemVariables().put("DATA_FOUND", "TRUE");
                        }

                        // A size or elapsed time of "0" does not overwrite the session's value.
                        if ((dataSize != null) && (!"0".equalsIgnoreCase(dataSize))) {
                            sessWfItem.getStatusContainer().getWfItemVariables().put("DATA_SIZE", dataSize);
                        }

                        if ((elapsedTime != null) && (!"0".equalsIgnoreCase(elapsedTime))) {
                            sessWfItem.getStatusContainer().getWfItemVariables().put("ELAPSED_TIME", elapsedTime);
                        }

                        //copy variable from session wfitem to working wf object .
                        if (wfItem.getStatusContainer().getWfItemVariables() != sessWfItem.getStatusContainer().getWfItemVariables()) {
                            wfItem.getStatusContainer().getWfItemVariables().putAll(sessWfItem.getStatusContainer().getWfItemVariables());
                        }

                        //copy session variable from session wfitem to working wf object.
                        if (wfItem.getStatusContainer().getSessionVarMap() != sessWfItem.getStatusContainer().getSessionVarMap()) {
                            wfItem.getStatusContainer().getSessionVarMap().putAll(sessWfItem.getStatusContainer().getSessionVarMap());
                        }

                        //copy status container between the two status containers
                        if (wfItem.getStatusContainer() != sessWfItem.getStatusContainer()) {
                            wfItem.getStatusContainer().mergeStatusContainer(sessWfItem.getStatusContainer());
                        }

                        //merge the session item's status container messages again
                        wfItem.getStatusContainer().mergeStatusContainer(sess.getWfItemById(wfItem.getId()).getStatusContainer());
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged and the item is still returned, possibly partly synced.
            Log.exception(getClass(), e);
        }
        return wfItem;
    }

}
