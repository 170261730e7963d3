package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.TransactionLink;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.debug.TestingSession;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 ** ItemList holds a single list of items (STEPS) for another workflowItem (ex: IF , COUNT_MATCHING_LINES ...)
 ** plus an optional ELSE list.
 */
public class ItemList extends WorkflowItem
{
    private static final long serialVersionUID = 2L;
    
    /** ElseItem*/
    ElseItemList elseItemList = null;
    /** Sometimes we want to be able to skip over the 'IF' list and go straight to 'ELSE' list */
    private  boolean runElseList = false;
    /** Worker group that runs the concurrent items of this list */
    private transient WorkerGroup workerGroup = null;
    /** maxThreads is the number of concurrent threads that can run. */
    private int maxThreads = 5;


    /**
     * Default Constructor
     */
    public ItemList()
    {
        this.setAction("ITEM_LIST");
        this.setType("ITEM_LIST");
        this.setItemList(new ArrayList());
    }
    /**
     * Get the name of this object AND it's type
     *
     * @return formatted name
     */
    @Override
    public String getNameAndType()
    {
        return LocalizedText.getLocalizedString("LBL_ITEM_LIST") + ": " + this.getName();
    }
    /**
     * Get the first Read workflowItem in the workflow
     */
    public GetData getFirstGetData()
    {
    	// Searches the IF list depth first, including nested item lists, then the ELSE list;
    	// returns null when no GetData is found.
    	GetData returnVal = null;
        // look in the IF list
        if ( itemList != null )
    	{
            Iterator itr = itemList.iterator();
            while ( itr.hasNext() )
            {
                IWorkflowItem wi = (IWorkflowItem) itr.next();
                if ( wi instanceof GetData )
                {
                    returnVal = (GetData) wi;
                    if ( returnVal != null ) 
                    {
                    	break; 
                    }
                }
                else if ( wi instanceof ItemList )
                {
                    returnVal = ((ItemList) wi).getFirstGetData();
                    if (returnVal != null)
                    {
                    	break;
                    }
                }
            }
    	}
        // if the return value is not found, then look in the else part
        if (returnVal == null && elseItemList != null)
        {
            Iterator itr = elseItemList.getItemList().iterator();
            while (itr.hasNext())
            {
                IWorkflowItem wi = (IWorkflowItem) itr.next();
                if (wi instanceof GetData)
                {
                    returnVal = (GetData) wi;
                    if (returnVal != null) return returnVal;
                }
                else if (wi instanceof ItemList)
                {
                    returnVal = ((ItemList) wi).getFirstGetData();
                    if (returnVal != null) return returnVal;
                }
            }
        }
        return returnVal;
    }

    /**
     * Get all contained workflow items, including the items of nested
     * item lists, in sequential order.
     * @return the list of workFlowItems.
     */
    @Override
    public ArrayList<WorkflowItem> getWorkFlowItemsSequential()
    {
        // Each nested item list is added before its own contents, so a parent always precedes its
        // children in the result.
        ArrayList<WorkflowItem> list = new ArrayList<>();

        if (this.itemList != null)
        {
            // look in the itemList
            Iterator itr = this.itemList.iterator();
            while (itr.hasNext())
            {
                WorkflowItem wfItem = (WorkflowItem) itr.next();
                if ( wfItem != null )
                {
                    list.add(wfItem);
                    if ( wfItem instanceof ItemList )
                    {
                        ItemList itemList = (ItemList) wfItem;
                        list.addAll(itemList.getWorkFlowItemsSequential());
                    }
                }
            }
        }
        // look in the elseList
        if (elseItemList != null)
        {
            // look in the itemList
            Iterator itr = elseItemList.getItemList().iterator();
            while (itr.hasNext())
            {
                WorkflowItem wfItem = (WorkflowItem) itr.next();
                if ( wfItem != null )
                {
                    list.add(wfItem);
                    if ( wfItem instanceof ItemList )
                    {
                        ItemList itemList = (ItemList) wfItem;
                        list.addAll(itemList.getWorkFlowItemsSequential());
                    }
                }
            }
        }
        return list;
    }
    /**
     * Get the first write workflowItem in the workflow
     */
    public SendData getFirstSendData()
    {
        // get first workflowItem from the list
        SendData returnVal = null;
        // look in the IF list
        if (itemList != null)
        {
            Iterator itr = itemList.iterator();
            while (itr.hasNext())
            {
                IWorkflowItem wi = (IWorkflowItem) itr.next();
                if (wi instanceof SendData)
                {
                    returnVal = (SendData) wi;
                    if (returnVal != null) break;
                }
                else if (wi instanceof ItemList)
                {
                    returnVal = ((ItemList) wi).getFirstSendData();
                    if (returnVal != null) break;
                }
            }
        }
        // if the return value is not found, then look in the else part
        if (returnVal == null && elseItemList != null)
        {
            Iterator itr = elseItemList.getItemList().iterator();
            while (itr.hasNext())
            {
                IWorkflowItem wi = (IWorkflowItem) itr.next();
                if (wi instanceof SendData)
                {
                    returnVal = (SendData) wi;
                    if (returnVal != null) return returnVal;
                }
                else if (wi instanceof ItemList)
                {
                    returnVal = ((ItemList) wi).getFirstSendData();
                    if (returnVal != null) return returnVal;
                }
            }
        }
        return returnVal;
    }

    /**
     * Return true to indicate this object does actually perform some action
     *
     * @return test value
     */
    @Override
    public boolean performedAction()
    {
        return true;
    }

    /**
     ** Retrieve the list of associated workflows.  Normally this call is only made after execution.
     ** @return  workflows
     */
    @Override
    public ArrayList<Workflow> getAllCallWorkflows()
    {
        ArrayList<Workflow> list = new ArrayList<>();
        // Throws if itemList is null; each item is also asked for its own called workflows, so a
        // nested list contributes its whole subtree.
        Iterator itr = itemList.iterator();
        while (itr.hasNext())
        {
            WorkflowItem wfItem = (WorkflowItem) itr.next();
            // search for any callworkfow workflowItems
            if (wfItem instanceof CallWorkflow)
            {
                CallWorkflow cw = (CallWorkflow) wfItem;
                if (cw.getCalledWf() != null)
                {
                    list.add(cw.getCalledWf());
                }
            }
            // ask the contained items if they have any callWorkflows
            list.addAll(wfItem.getAllCallWorkflows());
        }
        // ask the contained items if they have any callWorkflows
        if (elseItemList != null)
        {
            list.addAll(elseItemList.getAllCallWorkflows());
        }
        return list;
    }

    /**
     ** setItemList
     **
     ** @param newItemList
     */
    @Override
    public void setItemList(ArrayList newItemList)
    {
        // Items are added one by one so an ElseItemList in the input becomes the ELSE list instead
        // of a normal step; a later one replaces an earlier one.
        itemList = new ArrayList();
        Iterator itr = newItemList.iterator();
        while (itr.hasNext())
        {
            IWorkflowItem wfItem = (IWorkflowItem)itr.next();
            addItemToList(wfItem);
        }
    }
    /**
     ** addItemToList
     ** An ElseItemList becomes the ELSE list, any other item is added to the list.
     **
     ** @param newItem
     */
    @Override
    public void addItemToList(IWorkflowItem newItem)
    {
        // Only one ELSE list is kept; adding another ElseItemList replaces the current one.
        if ( newItem instanceof ElseItemList )
        {
            elseItemList = (ElseItemList) newItem;
        }
        else
        {
            itemList.add(newItem);
        }
    }
    /**
     ** Check to see if all of the contained items have completed.
     */
    @Override
    public boolean isComplete()
    {
        // The list is complete only when every IF item, the ELSE list and this item itself are
        // complete.
        Iterator itr = itemList.iterator();
        while (itr.hasNext())
        {
            IWorkflowItem wfItem = (IWorkflowItem) itr.next();
            if (wfItem.isComplete() == false) return false;
        }
        if (elseItemList != null) if (elseItemList.isComplete() == false) return false;
        return super.isComplete();
    }

    /**
     ** Get the number of files remaining of the first contained item
     ** that still has some.
     */
    @Override
    public int getFilesRemaining()
    {
        // Returns the count of the first item with files left, checking the IF list before the
        // ELSE list, or 0 when none has any.
        int fileRem = 0;
        Iterator itr = itemList.iterator();
        while (itr.hasNext())
        {
            IWorkflowItem wfItem = (IWorkflowItem) itr.next();
            fileRem = wfItem.getFilesRemaining();
            if (fileRem > 0) return fileRem;
        }
        if (elseItemList != null)
        {
            itr = elseItemList.getItemList().iterator();
            while (itr.hasNext())
            {
                IWorkflowItem wfItem = (IWorkflowItem) itr.next();
                fileRem = wfItem.getFilesRemaining();
                if (fileRem > 0) return fileRem;
            }
        }
        return fileRem;
    }

    /**
     ** getTransactionIds
     ** Get the list of transactionIds of this item and of each contained item.
     **
     ** @return transactionIds
     */
    @Override
    public ArrayList getTransactionIds()
    {
        ArrayList list = new ArrayList();
        // This item's own transaction id comes first, followed by those of the IF items and then
        // the ELSE items.
        if (this.performedAction()) list.add(this.getTransactionId());
        Iterator itr = itemList.iterator();
        while (itr.hasNext())
        {
            IWorkflowItem wfItem = (IWorkflowItem) itr.next();
            list.addAll(wfItem.getTransactionIds());
        }
        if (elseItemList != null)
        {
            itr = elseItemList.getItemList().iterator();
            while (itr.hasNext())
            {
                IWorkflowItem wfItem = (IWorkflowItem) itr.next();
                list.addAll(wfItem.getTransactionIds());
            }
        }
        return list;
    }
    
    /**
     * Go through the workflow and when we encounter an item with the same id, set the breakpoint
     * @param wf
     */
    @Override
    public void updateBreakPoints(Workflow wf)
    {
        if ( wf == null ) return;
        // first check our internal list
        Iterator itr = this.getItemList().iterator();
        while ( itr.hasNext() )
        {
            IWorkflowItem dest = (IWorkflowItem) itr.next();
            IWorkflowItem source = wf.getWfItemById(dest.getId());
            if ( dest != null && source != null ) dest.setBreakPoint(source.hasBreakPoint());
            if ( source != null ) source.updateBreakPoints(wf);
        }
        // now check our 'ELSE' list
        itr = this.getElseItemList().iterator();
        while ( itr.hasNext() )
        {
            IWorkflowItem dest = (IWorkflowItem) itr.next();
            IWorkflowItem source = wf.getWfItemById(dest.getId());
            if ( dest != null && source != null ) dest.setBreakPoint(source.hasBreakPoint());
            if ( source != null ) source.updateBreakPoints(wf);
        }
    }
    
    /**
     * Run the contents of this item list
     * @return the workflow session
     * @param newWfSession
     */
    @Override
    public WFSession execute(final  WFSession newWfSession)
    {
        // The item marks itself executed and complete up front; a failure of any contained item
        // resets complete to false in the catch below, and the finally block sets STATUS_COMPLETE
        // unless the workflow is queued.
        this.wfSession = newWfSession;
        this.setExecuted(true);
        this.setComplete(true);
        WorkflowThread wft = null;
        try
        {
        	Iterator itr = itemList.iterator();
            while( itr.hasNext() )
            {
            	IWorkflowItem wfItem = (IWorkflowItem) itr.next();
            	
            	// disabled comment items are not part of the execution
                if ( (wfItem instanceof CommentItem) && ((CommentItem)wfItem).isEnabled() == false ) 
                {
                	continue;
                }

                // A kill requested by a workflow event stops the list at the current item, marking
                // that item cancelled; the items after it are not touched and the ELSE handling
                // below still runs.
                if ( this.wfSession.isKillWorkflowFromWorkflowEvent() )
                {
                	this.wfSession.appendStatusMessage(LocalizedText.encodeKey("WF_KILL_WORKFLOW_EVENT_EXECUTED"), wfItem.getId());
                	wfItem.setStatus( STATUS_USER_CANCELLED );
                    break;
                } 
                                
                // A STOP answer from the testing session before an item sets the stop flag, so the
                // check on the next line ends the loop before that item is prepared or run.
                if ( this.wfSession.getTestingSession() != null && this.wfSession.getTestingSession().notify(wfItem, TestingEvent.PRE_EXECUTION, "PRE") == TestingSession.STOP ) this.wfSession.setStopWorkflow(true);
                if ( this.wfSession.isStopWorkflow() ) break;
                boolean doSave = false;
                try
                {					
                    wfItem.setWfSession(this.wfSession);
                    wfItem.setParentWorkflowId(this.getWorkflowId());
                    wfItem.setParentItem(this);
                
                    // if the workflowItem is not enabled, then don't execute it.
                    if (!wfItem.isEnabled())
                    {
                        wfItem.appendStatusMessage(LocalizedText.encodeKey("WF_ITEM_SKIPPED"));
                        wfItem.setStatus(STATUS_COMPLETE);
                        continue;
                    }
                    /**
                     * For a queued item the status is taken from the transactions
                     * of its subworkflows.
                     */
                    if (queuedNotGuarantyDelivery(wfItem))
                    {
                        try
                        {
                            List<String> stats = new ArrayList<>();
                            Transaction tLinkTrans;
                            ArrayList<TransactionLink> links = null;
                            if(null != wfItem && null != wfItem.getWfSession()
                                    && null != wfItem.getWfSession().getTransaction())
                            {
                                links = wfItem.getWfSession().getTransaction().getTransactionLinksByType(TransactionLink.SUBWORKFLOW);
                            }
                            if (links != null && !links.isEmpty())
                            {
                                for(TransactionLink tLink: links)
                                {
                                    // A null transaction returned here would throw on getStatus;
                                    // the surrounding catch only logs it, and the item is still
                                    // marked complete afterwards.
                                    tLinkTrans = BridgegatePersister.getInstance().getTransactionById(tLink.getTransactionLinkId(),null,null ,false);

                                    if(!STATUS_PROCESSING.equals(tLinkTrans.getStatus()) && !STATUS_NOT_EXECUTED.equals(tLinkTrans.getStatus()))
                                    {
                                        stats.add(tLinkTrans.getStatus());
                                    }
                                }

                                // ensure there is at least one status, if none is found keep the original one
                                String origStatus = wfItem.getStatus();
                                if ( stats.isEmpty() ) stats.add(origStatus);
                                // Example: linked statuses of success and error give a single
                                // status chosen by filterHighestPriorityStatus, so one failed
                                // subworkflow can decide the status of the whole queued item.
                                wfItem.setStatus(filterHighestPriorityStatus(stats));
                                if (wfItem instanceof SendData && STATUS_SUCCESS.equals(wfItem.getStatus()))
                                {
                                    ((SendData)wfItem).setDataSent(true);
                                }
                                // If we have changed the status then we need to also reset the doSave
                                if ( !origStatus.equals(wfItem.getStatus()) ) doSave = true;
                            }
                            Log.debug(wfItem.getWfSession().getWorkflow().getWfKey(), this.getClass(),
                                    " After queuedNotGuarantyDelivery() test wfItem id: " + wfItem.getId() + "\twfItem status: " + wfItem.getStatus());
                        }
                        catch (Exception ex)
                        {
                            Log.debug( getClass()," execute() error updating status for queued Not GuarantyDelivery wfItem",  ex);
                        }
                        wfItem.setComplete(true);
                    }
            
                    // A queued item that is complete is only skipped when not reprocessing a
                    // queued child; otherwise it falls through and is executed again like an
                    // incomplete item.
                    if ( wfItem.isComplete() && !isReprocessingQueuedAndHasQueuedChild(wfItem.getWfSession().getWorkflow(), wfItem) )
                    {
                        // If the item is complete then check to see if it should be resent.
                        if ( wfItem instanceof SendData && ((SendData)wfItem).isSendEachRelation() ) 
                        {
                        	doSave = true;
                        }
                    }
                    else
                    {
                    	// save the item unless it is a CallWorkflow that didn't execute
                        if ( getWfSession().logWorkflow() && (!(wfItem instanceof CallWorkflow) || STATUS_NOT_EXECUTED != wfItem.getStatus()))
                        {
                    		doSave = true;
                        }
                    	
                        // if the condition test came out false, then run the elseList
                        if ( runElseList==false )
                        {
                            // Executed is cleared while the item runs, which leaves it false once
                            // any contained item has been started.
                            setExecuted(false);
                            wfItem.beginWorkFlowTime();
                            wfItem.setTransactionId(this.wfSession.getTransaction().getTransactionId());
                            // runElseList is already false here, so this assignment does not
                            // change it.
                            runElseList = false;
                            // The thread object is kept in wft so the finally block can decide
                            // from didWFItemExecute whether to save the item; wft keeps the last
                            // item that was started, so a later skipped item can still be saved
                            // because of it.
                            wft = new WorkflowThread(this.wfSession);
                            wft.setWfItem(wfItem);
                            if ( this.wfSession.getTestingSession() != null && this.wfSession.getTestingSession().notify(wfItem, TestingEvent.EXECUTION, "PRE") == TestingSession.STOP ) 
                            {
                            	this.wfSession.setStopWorkflow(true);
                                return this.wfSession;
                            }
                            // determine if we should run the workflow concurrently, or serially
                            if ( wfItem.isConcurrent() )
                            {
                                getWorkerGroup().start();
                                getWorkerGroup().addWork(wft);
                            }
                            else
                            {
                                wft.execute();
                            }
                        }
                        else 
                        {
                            wfItem.appendStatusMessage( LocalizedText.encodeKey("MSG_WFITEM_NOT_EXECUTED") );
                        }
                    }
        
                } 
                catch (Exception e)
                {
                    // A failing item marks this list incomplete but does not stop the loop; the
                    // remaining items are still processed.
                    setComplete(false);
                    e.printStackTrace();
                    Log.println(this.wfSession.getWorkflow().getWfKey(), this.getClass(), e);
                    wfItem.appendErrorMessage(e);
                }
                finally
                {
                	// update the wfItem and sync with the item in workflow, it might have modifications there we need.
                    wfItem = syncWfItem(wfItem, this.wfSession);
                    try
                    {
                        // && binds tighter than ||, so the item is saved when doSave is set or
                        // when the last started thread reports that it executed.
                        if ( wft != null && wft.didWFItemExecute() || doSave )
                        {
                            WorkFlowPersister.getInstance().saveWorkFlowItem(wfItem);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    // A STOP here returns at once, skipping the ELSE handling and the remaining
                    // items; the outer finally still waits for the worker group and updates the
                    // status.
                    if ( this.wfSession.getTestingSession() != null && this.wfSession.getTestingSession().notify(wfItem, TestingEvent.POST_EXECUTION, "POST") == TestingSession.STOP ) 
                    {
                    	this.wfSession.setStopWorkflow(true);
                        return this.wfSession;
                    }
                }
            }  // while wfItem in wfItemList
            
            if ( elseItemList != null )
            {
                // The ELSE list takes this item's id, transaction and session so its saved record
                // belongs to the same step as the IF list.
                elseItemList.setId(this.getId());
                elseItemList.beginWorkFlowTime();
                elseItemList.setTransactionId(this.wfSession.getTransaction().getTransactionId());
                elseItemList.setWfSession(this.wfSession);
                elseItemList.setParentItem(this);
                elseItemList.setParentWorkflowId(this.getWorkflowId());
                if ( runElseList )
                {
                    try
                    {
                        // The ELSE list is saved before and after it runs so its processing state
                        // is stored even if execute does not return normally.
                        WorkFlowPersister.getInstance().saveWorkFlowItem(elseItemList);
                    }
                    catch (Exception ex)
                    {
                        Log.exception(this.wfSession.getWorkflow().getWfKey(), this.getClass(), ex);
                    }
                    elseItemList.execute(this.wfSession);
                    this.setStatus(STATUS_COMPLETE);
                    // avoid a second executed message when the ElseItemList already added one
                    if ( elseItemList.getStatusMessagesFormatted("").indexOf( LocalizedText.encodeKey("MSG_WFITEM_EXECUTED")) == -1 )
                    {
                    	elseItemList.appendStatusMessage(LocalizedText.encodeKey("MSG_WFITEM_EXECUTED") + " (" + elseItemList.getName() + ")");
                    }
                    elseItemList.endWorkFlowTime();
                    try
                    {
                        WorkFlowPersister.getInstance().saveWorkFlowItem(elseItemList);
                    }
                    catch (Exception ex)
                    {
                        Log.exception(this.wfSession.getWorkflow().getWfKey(), this.getClass(), ex);
                    }
                }
                else
                {
                  elseItemList.appendStatusMessage( LocalizedText.encodeKey("MSG_WFITEM_NOT_EXECUTED") + " (" + elseItemList.getName() + ")" );
                }
            }
        }
        finally
        {
            // Concurrent work is always awaited before this method returns, even after an early
            // return or an exception, so the list never reports complete while its threads are
            // still running.
            if (workerGroup != null)
            {
                workerGroup.finishedAddingWork();
                workerGroup.waitUntilFinished();
            }
            // A queued workflow keeps its status here; every other outcome, including a failure,
            // ends with this list marked complete.
            if (!IWorkflowStatus.STATUS_QUEUED.equals(this.wfSession.getWorkflow().getStatus()) )
            {
                this.setStatus(STATUS_COMPLETE);
            }
        }
        return this.wfSession;
    }

    /**
     ** Evaluate the conditions of this item. If the item has already completed, the stored
     ** condition result decides whether the ELSE list is run instead of evaluating again.
     ** If the conditions are false and there is a non-empty ELSE list, the ELSE list is run.
     ** @param wfSess
     ** @return true if this item list or its ELSE list should be processed
     */
    @Override
    public boolean evaluateConditions(WFSession wfSess)
    {
        boolean processThis = true;
        boolean evaluateFlag = true;
        
        // Without a status container no stored result is read and the conditions are never
        // evaluated, so processThis stays true and the IF list runs.
        if ( getStatusContainer() != null )
        {
            // For an item already completed in an earlier run the stored CONDITION_RESULT decides
            // the branch; any value other than TRUE selects the ELSE list without evaluating the
            // conditions again. With no stored value the condition result in the status messages
            // decides.
            if ( statusContainer.getStatusFromWfItemVariable().equals(STATUS_COMPLETE))
            {  //then we look for condition variable
            	evaluateFlag = false;
            	if ( statusContainer.getWfItemVariable("CONDITION_RESULT") != null && !"TRUE".equals(statusContainer.getConditionResultFromWfItemVariable())
            	        || statusContainer.getWfItemVariable("CONDITION_RESULT") == null && !statusContainer.getConditionResultFromStatus() )
            	{
            		runElseList = true;
            	}
            }
            if (!evaluateFlag)
            {
            	return processThis;
            }
            // evaluate each condition and take the appropriate action
	        if ( this.getStatus() == IWorkflowStatus.STATUS_NOT_EXECUTED ) this.setStatus(IWorkflowStatus.STATUS_PROCESSING);
	        processThis = super.evaluateConditions(wfSess);
            // The result is stored as TRUE or FALSE so that a later run of a completed item can
            // reuse it above.
            getStatusContainer().getWfItemVariables().put("CONDITION_RESULT", processThis ? "TRUE" : "FALSE");        	 

        }
        
        if (!processThis)
        {
            wfSess.getTempMessage().insert(0, LocalizedText.encodeKey("ERR_COND_RET_FALSE_FOR_") + " " + getName() + " ");
        }
        else
        {
            wfSess.getTempMessage().insert(0, LocalizedText.encodeKey("COND_RET_TRUE_FOR_") + " " + getName() + " ");
        }

        // A false condition still returns true when a non-empty ELSE list exists, so the caller
        // executes this item and execute runs only the ELSE list; with no ELSE items the item is
        // not processed.
        if (!processThis)
        {
            if (elseItemList != null && elseItemList.getItemList().size() > 0)
            {
                // condition is FALSE so we really need to run the ELSE list
                runElseList = true;
                processThis = true;
            }
        }
        return processThis;
    }
    
    /**
     ** Set the attributes of this workflowItem in the template file.  Each workflowItem inherits this method.
     **
     ** @param attribMap contains the attributes of this workflowItem.
     */
    @Override
    public void setAttribs( HashMap attribMap )
    {
        super.setAttribs(attribMap);
        String mt = (String) attribMap.get("MAX_THREADS");
        // A MAX_THREADS value that is not a number throws NumberFormatException from setAttribs;
        // the value only takes effect if set before getWorkerGroup first creates the group.
        if (mt != null) maxThreads = Integer.parseInt(mt);
        String elseName = (String) attribMap.get("ELSE_NAME");
        // Setting an ELSE name creates an empty ElseItemList when none exists, so the name
        // survives a round trip through getTemplateAttribs.
        if ( elseName != null )  setElseName(elseName);
    }

    /**
     ** Get the attributes of this workflowItem.  Each workflowItem inherits this method.
     ** @return
     ** map
     */
    @Override
    public HashMap getTemplateAttribs()
    {
        HashMap attribMap = new HashMap();

        attribMap.put("NAME", getName());
        attribMap.put("ACTION", getAction());
        attribMap.put("ID", getId());
        attribMap.put("ENABLED", isEnabled() ? "TRUE" : "FALSE");
        attribMap.put("VLOC", getVisualLocation());
        attribMap.put("VLINK", getVisualLink());
        attribMap.put("VLINK2", getVisualLink2());
        attribMap.put("EVLOC", getElseVisualLocation());
        attribMap.put("EVLINK", getElseVisualLink());
        attribMap.put("EVLINK2", getElseVisualLink2());
        attribMap.put("CONCURRENT", isConcurrent() ? "TRUE" : "FALSE");
        attribMap.put("MAX_THREADS", "" + getMaxThreads());
        if (elseItemList != null)
        {
            attribMap.put("ELSE_NAME", getElseName());
        }
        attribMap.put("LOG_WFITEM_DETAILS", !isLogWfItemDetails() ? "FALSE" : "TRUE");
        return attribMap;
    }

    /**
     ** Get the else clause of this ItemList
     */
    public ArrayList getElseItemList()
    {
        if ( elseItemList != null )
        {
            return elseItemList.getItemList();
        }
        return new ArrayList();
    }

    /**
     ** setElseItemList
     */
    public void setElseItemList(ElseItemList eList)
    {
        elseItemList = eList;
    }

    /**
     ** getElseItem
     ** @return the ElseItemList of this item list, or null if there is none
     */
    public ElseItemList getElseItem()
    {

        return elseItemList;
    }

    /**
     ** Get a list of sessionVaraibles
     ** @param ididIn
     ** @return  sessionVarName
     */
    @Override
    public ArrayList getSessionVarNames(String ididIn)
    {
        return new ArrayList();
    }

    /**
     ** getWorkerGroup
     ** Returns the workerGroup, creating it on first use. Use this to addWork for this ExtendedWorkflowItem.
     ** @return
     */
    public WorkerGroup getWorkerGroup()
    {
        // The group is created on first use with the current maxThreads and kept for the transient
        // lifetime of this object; it is not serialized.
        if (workerGroup == null) workerGroup = new WorkerGroup(maxThreads, "ItemList");
        return workerGroup;
    }

    /**
     ** setWorkerGroup
     ** @param workerGroup
     */
    public void setWorkerGroup(WorkerGroup workerGroup)
    {
        this.workerGroup = workerGroup;
    }

    /**
     ** getMaxThreads
     ** @return
     */
    public int getMaxThreads()
    {
        return maxThreads;
    }

    /**
     ** setMaxThreads
     ** @param maxThreads
     */
    public void setMaxThreads(int maxThreads)
    {
        this.maxThreads = maxThreads;
    }

    /**
     **
     ** getElseName
     **
     ** @return
     */
    public String getElseName()
    {
        // An empty string is returned when there is no ELSE list, and getTemplateAttribs only
        // writes ELSE_NAME when an ELSE list exists.
        if ( elseItemList == null ) return "";
        return elseItemList.getName();
    }

    /**
     ** setElseName
     **
     ** @param elseName
     */
    public void setElseName(String elseName)
    {
        if ( elseItemList == null )
        {
            elseItemList = new ElseItemList();
            elseItemList.setParentItem(this);
        }
        elseItemList.setName(elseName);
    }
    /**
     ** Clone this item list, including a clone of its ELSE list
     **
     ** @return clone
     */
    @Override
    public Object clone()
    {
        // The ELSE list is cloned separately so the copy does not share it with this item.
        ItemList newItemList = (ItemList) super.clone();
        if (elseItemList != null)
        {
            newItemList.elseItemList = (ElseItemList) elseItemList.clone();
        }
        return newItemList;
    }
    
    @Override
    public String getImagePath16()
    {
        return ImageUtil.imgConditionIF16;
    }
    
    @Override
    public String getImagePath24x16()
    {
    	return ImageUtil.imgConditionIF24x16;
    }
    
    @Override
    public String getWithDescrImagePath16()
    {
    	return ImageUtil.imgConditionIFWithDescr16;
    }
    
    @Override
    public String getImagePath32()
    {
        return ImageUtil.imgConditionIF32;
    }
    
    @Override
    public boolean isDependent(String wfGroup, String wfName)
    {
      // This method checks to see if any of the CALL_WORKFLOW conditions have this wf
      boolean isDependent = false;
      // A group alone matches when wfName is null; otherwise both group and name must match,
      // compared without case, in either of the two called workflow slots of any condition.
      try
      {
        if (this.getConditionList() != null && !this.getConditionList().isEmpty())
        {
          for (int i = 0; i < this.getConditionList().size(); i++)
          {
            Condition thisCond = (Condition)this.getConditionList().get(i);
            String callWFGroupOne = (String)thisCond.getAttributeMap().get("CALL_WORKFLOW_GROUP_ONE");
            String callWFOne = (String)thisCond.getAttributeMap().get("CALL_WORKFLOW_NAME_ONE");
            String callWFGroupTwo = (String)thisCond.getAttributeMap().get("CALL_WORKFLOW_GROUP_TWO");
            String callWFTwo = (String)thisCond.getAttributeMap().get("CALL_WORKFLOW_NAME_TWO");
            // Can search on just a wfGroup or wfName, or the pair wfGroup and wfName
            if (wfName == null)
            {
              // If wfGroup was passed in, check the group
              if (callWFGroupOne != null && callWFGroupOne.equalsIgnoreCase(wfGroup))
              {
                isDependent = true;
              }
              else if (callWFGroupTwo != null && callWFGroupTwo.equalsIgnoreCase(wfGroup))
              {
                isDependent = true;
              }
            }
            else
            {
              // Check if this callWF matches both the wfGroup and wfName
              if (callWFGroupOne != null && callWFGroupOne.equalsIgnoreCase(wfGroup) && callWFOne != null && 
                  callWFOne.equalsIgnoreCase(wfName))
              {
                isDependent = true;
              }
              else if (callWFGroupTwo != null && callWFGroupTwo.equalsIgnoreCase(wfGroup) && callWFTwo != null && 
                       callWFTwo.equalsIgnoreCase(wfName))
              {
                isDependent = true;
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return isDependent;
    }
    
    @Override
    public boolean updateDependent(String origWorkflowWFGroup, String origWorkflowName, String newWorkflowWFGroup, String newWorkflowName)
    {
      // This method checks to see if any of the CALL_WORKFLOW conditions have this wf
      boolean success = true;
      try
      {
        // Nothing is changed unless isDependent finds a match; both the attribute map and the
        // condition fields are updated so they stay in agreement.
        if (isDependent(origWorkflowWFGroup, origWorkflowName))
        {
          if (this.getConditionList() != null && !this.getConditionList().isEmpty())
          {
            for (int i = 0; i < this.getConditionList().size(); i++)
            {
              Condition thisCond = (Condition)this.getConditionList().get(i);
              String callWFGroupOne = (String)thisCond.getAttributeMap().get("CALL_WORKFLOW_GROUP_ONE");
              String callWFOne = (String)thisCond.getAttributeMap().get("CALL_WORKFLOW_NAME_ONE");
              String callWFGroupTwo = (String)thisCond.getAttributeMap().get("CALL_WORKFLOW_GROUP_TWO");
              String callWFTwo = (String)thisCond.getAttributeMap().get("CALL_WORKFLOW_NAME_TWO");
              // Can update just a wfGroup or wfName, or the pair wfGroup and wfName
              if (newWorkflowWFGroup != null)
              {
                // If wfGroup was passed in, check and update the group
                if (callWFGroupOne != null && callWFGroupOne.equalsIgnoreCase(origWorkflowWFGroup))
                {
                 thisCond.getAttributeMap().put("CALL_WORKFLOW_GROUP_ONE", newWorkflowWFGroup); // keep the map attribs in sync with the internal attribs
                 thisCond.setCalledWorkFlowGroupOne(newWorkflowWFGroup);
                }
                if (callWFGroupTwo != null && callWFGroupTwo.equalsIgnoreCase(origWorkflowWFGroup))
                {
                 thisCond.getAttributeMap().put("CALL_WORKFLOW_GROUP_TWO", newWorkflowWFGroup);
                 thisCond.setCalledWorkFlowGroupTwo(newWorkflowWFGroup);
                }
              }
              // Either wfName was passed in, or both wfGroup and wfName
              if (newWorkflowName != null)
              {
                // Update the group and name if both are being tracked
                if (callWFGroupOne != null && callWFGroupOne.equalsIgnoreCase(origWorkflowWFGroup) && callWFOne != null && 
                    callWFOne.equalsIgnoreCase(origWorkflowName))
                {
                 thisCond.getAttributeMap().put("CALL_WORKFLOW_GROUP_ONE", newWorkflowWFGroup); // keep the map attribs in sync with the internal attribs
                 thisCond.getAttributeMap().put("CALL_WORKFLOW_NAME_ONE", newWorkflowName);
                 thisCond.setCalledWorkFlowGroupOne(newWorkflowWFGroup);
                 thisCond.setCalledWorkFlowOne(newWorkflowName);
                }
                if (callWFGroupTwo != null && callWFGroupTwo.equalsIgnoreCase(origWorkflowWFGroup) && callWFTwo != null && 
                    callWFTwo.equalsIgnoreCase(origWorkflowName))
                {
                  thisCond.getAttributeMap().put("CALL_WORKFLOW_GROUP_TWO", newWorkflowWFGroup);
                  thisCond.getAttributeMap().put("CALL_WORKFLOW_NAME_TWO", newWorkflowName);
                  thisCond.setCalledWorkFlowGroupTwo(newWorkflowWFGroup);
                  thisCond.setCalledWorkFlowTwo(newWorkflowName);
               }
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        // Any exception reports failure, but updates already made to earlier conditions are kept.
        success = false;
        e.printStackTrace();
      }
      return success;
    }
}
