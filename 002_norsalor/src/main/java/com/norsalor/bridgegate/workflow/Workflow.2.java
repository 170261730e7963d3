package com.norsalor.bridgegate.workflow;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.TransactionLink;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.debug.TestingSession;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.events.consumer.BridgeGateRemoteEventConsumer;
import com.norsalor.bridgegate.events.publisher.BaseEventPublisher;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.events.publisher.BridgeGateRemoteEventPublisher;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.workflow.monitor.ConcurrencyController;
import com.norsalor.util.log.Log;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Workflow extends WorkflowItem implements BridgeGateRemoteEventConsumer {
    private transient WorkerGroup workerGroup = null;
    protected ArrayList transactionLinks = new ArrayList(1);
    private boolean logAdapterDetailsForBAM = false;
    // for High Volume Transactions
    private int highVolumeTransactionMax = 0;

    public WFSession execute(WFSession wfS, Object userObject) {
        BaseEventPublisher rep = null;

        try {

            try
            {
			 	if (wfS.isTestWorkflow)
                {
                    rep = BridgeGateLocalEventPublisher.getInstance();
                }
                else
                {
			 		 rep = BridgeGateRemoteEventPublisher.getInstance();
			 	}
                // Failing to subscribe is logged and the run continues, so remote events such as
                // kill requests may not reach this workflow.
                rep.addEventConsumer(this, "topic/bridgegate/system");
            }
            catch (Exception ex)
            {
                Log.info(getWfKey(), this.getClass(), "Unable to add event consumer, skipping.");
            }

            try
            {
                this.setExecuted(true);

                boolean isComplete = true;
                this.wfSession = wfS;
                this.wfSession.setLogAdapterDetailsForBAM(logAdapterDetailsForBAM);
                com.norsalor.bridgegate.Transaction trans = wfSession.getTransaction();
                com.norsalor.bridgegate.threadqueue.ActiveThreads.addThread(Thread.currentThread(), this, userObject);
                wfSession.setHighVolumeTransactionMax(highVolumeTransactionMax);


                BridgeGateController bridgeGateController = BridgeGateController.getInstance();

                    if(bridgeGateController.isTransactionInProgress(trans.getTransactionId()))
                    {
                        com.norsalor.util.log.Log.info(getWfKey(), this.getClass(), "Transaction " + trans.getTransactionId() + " is already in progress");
                        // Returning here still runs the outer finally, so the concurrency count,
                        // event consumers, logger thread and active thread entry are released even
                        // though the workflow did not run.
                        return wfSession;
                    }
                    else
                    {
                        // A transaction id already marked in progress makes this call return the
                        // session untouched, so two threads never run the same transaction at
                        // once; the mark is cleared only near the end of the finalize block, so
                        // any path that returns before it leaves the id marked.
                        bridgeGateController.addtInProgressTransaction(trans.getTransactionId());
                    }

                    trans.setWorkflowItem(this);
                    trans.setCommName(getName());
                    trans.setWorkflowGroupName(getWfGroup() != null ? getWfGroup().getName() : trans.getWorkflowGroupName());
                    wfSession.init(this);
                    try {
                        // The revision marker is added only once per transaction, ended by the
                        // control character used as a message separator.
                        if(trans.getStatusMessage().indexOf("Revision ID:") == -1)
                        {
                            trans.appendStatusMessage("Revision ID: " + wfSession.getWorkflow().getRevisionId() + '\003');
                        }
                        wfSession.appendStatusMessage(LocalizedText.encodeKey("WF_SKIPPED") + " "+ this.getWfGroup().getName() + " wfName=" + this.getName(), null);

                        Log.debug(getWfKey(), this.getClass(), "Trans: [" + trans.getTransactionId() + "] Begin execution of workflow");
                        this.beginWorkFlowTime();

                        status = STATUS_PROCESSING;

                        // A disabled workflow is still looped; each item then checks its own
                        // enabled flag.
                        if (!isEnabled() || "DISABLED".equals(getWorkflowState()))
                        {
                            this.appendStatusMessage(LocalizedText.encodeKey("WF_SKIPPED"));
                            this.setStatus(STATUS_DISABLED);
                            wfSession.appendStatusMessage(LocalizedText.encodeKey("WF_SKIPPED") + " "+ this.getWfGroup().getName() + " wfName=" + this.getName(), null);
                        }

                        // We are telling the workflowItems if we are reprocessing incomplete items
                        wfSession.getMiscHashMap().put("IS_PROCESS_INCOMPLETE", this.isReprocessingIncomplete() + "");

                        Iterator itr = itemList.iterator();

                        while(itr.hasNext())
                        {
                            IWorkflowItem wfItem = (IWorkflowItem)itr.next();
                            
                            if(wfItem instanceof com.norsalor.bridgegate.workflow.CommentItem && !wfItem.isEnabled())
                            {
                                continue;
                            }

                        	if(wfSession.getTestingSession() != null) {
                        		try {
                                    com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher.getInstance().publishEvent(new com.norsalor.bridgegate.events.WorkflowEvent(128,
                                    		"Executing " + wfItem.getName(), new java.util.Date()), "topic/bridgegate/core/workflowstatus");
                        		} catch (Exception e) { Log.debug(this.getClass(), () -> e.getMessage(), e); }
                        	}

                            wfItem.setWfSession(this.wfSession);

                            Log.debug(getWfKey(), this.getClass(), trans.getTransactionId() != null ? "Trans: [" + trans.getTransactionId() + "] Executing WFItem: " + wfItem.getName() :
                                                        "TransactionWfLink: [" + trans.getTransactionWfRefId() + "] Executing WFItem: " + wfItem.getName());
                            if (!wfSession.isKillWorkflowFromWorkflowEvent() && !wfSession.isStopAllWorkflowProcessingAction() && !wfSession.isActvTxnStopAllWorkflowProcessing())
                            {
	                            if(!wfSession.isStopWorkflow())
	                            {
		                            try
		                            {
		                            	if(wfSession.getTestingSession() != null) {
		                            		// A STOP from the testing session halts the loop
		                            		// before this item runs and marks the workflow
		                            		// stopped.
		                            		if(wfSession.getTestingSession().notify(wfItem, TestingEvent.PRE_EXECUTION, "PRE")  == TestingSession.STOP) {
			                            		wfSession.setStopWorkflow(true);
			                            		break;
			                            	}
		                            	}

			                            // A disabled item is marked complete without running;
			                            // continue skips the SendData wait below.
			                            if (!wfItem.isEnabled())
			                            {
                                            wfItem.appendStatusMessage(LocalizedText.encodeKey("WF_ITEM_SKIPPED"));
                                            wfItem.setStatus(STATUS_COMPLETE);
                                            continue;
                                        }
                                        // SendData items on a Data Stream adapter with
                                        // SEND_EACH_RELATION set to TRUE are marked complete up
                                        // front, so the complete-item branch below skips running
                                        // them again.
                                        if(wfItem instanceof SendData && ((SendData)wfItem).getOutboundTemplate() != null && ((SendData)wfItem).getOutboundTemplate().getAdapterOrNull(this.wfSession, wfItem.getId()) != null
                                           && "Data Stream".equals(((SendData)wfItem).getOutboundTemplate().getAdapter(this.wfSession, wfItem.getId()).getAdapterType()))
                                        {
                                            String sendEachRelation = (String)((SendData)wfItem).getOutboundTemplate().getAdapterAttributeMap().get("SEND_EACH_RELATION");
                                            if(sendEachRelation != null && "TRUE".equalsIgnoreCase(sendEachRelation))
                                            {
                                                wfItem.setComplete(true);
                                            }
                                        }

                                        // queued items without guaranteed delivery take their status from the linked sub-workflow transactions
                                        if (queuedNotGuarantyDelivery(wfItem))
			                            {
                                            try
                                            {
                                                List<String> stats = new ArrayList<>();
                                                ArrayList<TransactionLink> links = null;

                                                if(wfItem != null && wfItem.getWfSession() != null && wfItem.getWfSession().getTransaction() != null)
                                                {
                                                    links = wfItem.getWfSession().getTransaction().getTransactionLinksByType(com.norsalor.bridgegate.TransactionLink.SUBWORKFLOW);
                                                }

                                                if ((links != null) && !links.isEmpty())
                                                {
                                                    // iterate through the linked transactions to collect their statuses
                                                    for(TransactionLink tLink : links)
                                                    {
                                                        // A persisted transaction lookup per link; a null
                                                        // result throws here and is caught below, leaving
                                                        // the item's status as it was.
                                                        com.norsalor.bridgegate.Transaction tLinkTrans = BridgegatePersister.getInstance().getTransactionById(tLink.getTransactionLinkId(), null, null, false);

                                                        if((!(IWorkflowStatus.STATUS_PROCESSING.equals(tLinkTrans.getStatus()))) && (!(IWorkflowStatus.STATUS_NOT_EXECUTED.equals(tLinkTrans.getStatus()))))
                                                        {
                                                            stats.add(tLinkTrans.getStatus());
                                                        }
                                                    }

                                                    String origStatus = wfItem.getStatus();

                                                    if (stats.isEmpty())
                                                    {
                                                        stats.add(origStatus);
                                                    }

                                                    // Example: linked statuses of success and error give
                                                    // the highest priority of the two, per the shared
                                                    // priority rule.
                                                    wfItem.setStatus(filterHighestPriorityStatus(stats));

                                                    if((wfItem instanceof SendData) && (IWorkflowStatus.STATUS_SUCCESS.equals(wfItem.getStatus())))
                                                    {
                                                        ((SendData)wfItem).setDataSent(true);
                                                    }
                                                }

                                                Log.debug(wfItem.getWfSession().getWorkflow().getWfKey(), getClass(), " After queuedNotGuarantyDelivery() test wfItem id: " +wfItem.getId()+"\twfItem status: "+wfItem.getStatus());
                                            }
                                            catch(Exception ex)
                                            {
                                                Log.debug(this.getClass(), " execute() error updating status for queued Not GuarantyDelivery wfItem", ex);
                                            }
                                        }
			                            else if(wfItem.isComplete() && !isWfItemGetDataDatabase(wfItem) && !isReprocessingQueuedAndHasQueuedChild(this, wfItem))
			                            {
			                            	// Items already complete are skipped, except database getData items and
			                            	// items with queued children that are being reprocessed

			                                Log.debug(getWfKey(), this.getClass(), "Item already complete.");
                                            if(wfSession.getTestingSession() != null) {
                                                wfSession.getTestingSession().notify(wfItem, TestingEvent.POST_EXECUTION, "POST");
                                            }

			                            }
			                            else
			                            {
	                                        WorkflowThread wft = new WorkflowThread(wfSession);
	                                        wft.setWfItem(wfItem);

	                                        
		                                    // If we are reprocessing Incomplete we need to tell the adapters that are reprocessing incomplete
		                                    if(this.isReprocessingIncomplete())
		                                    {
		                                    	wfItem.setReprocessingIncomplete(this.isReprocessingIncomplete());
		                                    	// No archived transaction data is available for the item
		                                    	if(!archiveTransactionData() && !wfItem.isGuarantyDelivery() && !IWorkflowStatus.STATUS_QUEUED.equals(wfItem.getStatus()) && !this.isReprocessingQueued())
		                                    	{
		                                    		wfItem.setStatus(STATUS_ERROR);
                                                    wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_INCOMPLETE_WF_MGR_ARCHIVE_NO_DATA"));
		                                    	}
												// determine if the called wf should be bypassed due to Incomplete wfMgr
	                                            if(wfItem instanceof CallWorkflow && ((CallWorkflow)wfItem).isCalledWorkflowBypassIncompleteWorkflowManager(wfSession))
	                                            {
	                                            	wfItem.setStatus(STATUS_ERROR);
                                                    wfItem.appendErrorMessage(LocalizedText.encodeKey("_CALLWORKFLOW_BYPASS_INCOMPLETE_WF_MGR_STATUS_TO_ERROR_"));
	                                            }
		                                    }

	                                        if (wfItem.isConcurrent())
	                                        {
	                                        	// Reference comparison of status strings; it matches
	                                        	// only when the same constant instance was stored.
	                                        	if(wfItem.getStatus() == IWorkflowStatus.STATUS_NOT_EXECUTED)
	                                        	{
	                                        		wfItem.setStatus(IWorkflowStatus.STATUS_PROCESSING);
	                                        	}
		                                            // The worker group is started before each handoff;
		                                            // concurrent items run asynchronously and are
		                                            // awaited only in the finalize block.
		                                            this.getWorkerGroup().start();
		                                            this.getWorkerGroup().addWork(wft);
	                                        }
	                                        else
	                                        {
	                                        	// The remaining-file count is published just before
	                                        	// each synchronous item runs so the item can read
	                                        	// it.
	                                        	wfSession.getMiscHashMap().put("REMAINING_FILES", Integer.toString(getFilesRemaining()));
	                                            wft.execute();
	                                        }
			                            }
		                            }
		                            catch(Exception e)
		                            {
                                        try {
                                            if(wfS.isTestWorkflow)
                                            {
                                                com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher.getInstance().publishEvent(new com.norsalor.bridgegate.events.WFSessionEvent(
                                                        -1,
                                                        LocalizedText.getLocalizedString("PROGRESS_EXECUTE") + " " +
                                                        wfItem.getType() + " (" + wfItem.getName() + ")", new java.util.Date()), "topic/bridgegate/core/workflowstatus");
                                            }
                                        } catch (Exception ee) {
                                            com.norsalor.util.log.Log.info(getWfKey(), this.getClass(), "Unable to publish event, skipping.");
                                        }

		                                Log.error(getWfKey(), this.getClass(), e.getMessage(), e);
		                                status = STATUS_ERROR;
		                                String nm = "";
		                                if(wfItem != null && wfItem.getName() != null)
		                                {
		                                	nm = wfItem.getName();
		                                }
                                        // wfItem is never null here because it was cast from the
                                        // list before the try, so the null guard only protects the
                                        // name.
                                        wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_UNABLE_TO_PROCESS_WF")+nm);

		                                isComplete = false;
		                            }

		                            // For outBound Data Stream Adapters we need to check that all the DataStream worker threads are complete
		                            if (wfItem != null && wfItem instanceof SendData)
		                            {						// before we can finish the item.
		                                    // A SendData item is finished only after its Data
		                                    // Stream workers are done; its status is then derived
		                                    // from the first nested item or from its own highest
		                                    // priority status unless errors from called workflows
		                                    // are ignored.
		                                    waitOnSendDataWorkers((SendData)wfItem);
		                                if(((SendData)wfItem).getOutboundTemplate() != null)
		                                	try
				                            {
		                                		if(((SendData)wfItem).getOutboundTemplate().getAdapterOrNull(this.wfSession, wfItem.getId()) != null && "Data Stream".equals(((SendData)wfItem).getOutboundTemplate().getAdapter(this.wfSession, wfItem.getId()).getAdapterType()) )
				                            	{
				                            		//Status is the sum of the call workflow(s) and the results of this item after it sends data
				                            		if(!((SendData)wfItem).isDataStreamCallWorkflowIgnoreErrors())
				                            		{
					                            		//Handles all the sendData status determination for nested sendData(s), call workflow(s) and Adapters
					                            		if(((SendData)wfItem).getItemList() != null && !((SendData)wfItem).getItemList().isEmpty())
					                            		{
					                            			wfItem.setStatus(((WorkflowItem)((SendData)wfItem).getItemList().get(0)).getHighestPriorityStatus());
					                            		}
					                            		else
					                            		{
					                            			wfItem.setStatus(((SendData)wfItem).getHighestPriorityStatus());
					                            		}
				                            		}

				                            		if(((SendData)wfItem).isSendEachRelation())
						                    		{
				                            			try
				                            			{
					                            			wfItem.endWorkFlowTime();
					                            			wfItem.appendStatusMessages(wfItem.getItemStatsList());
				                            			}
				                            			catch(Exception e)
				                            			{
				                            				Log.error(this.getClass(), " execute()  Error setting, Data Stream SendData's Status.", e);
				                            			}
						                    		}

				                            		WorkFlowPersister.getInstance().saveWorkFlowItem(wfItem);
				                            	}

				                            }
				                            catch(Exception e)
				                            {
				                            	Log.error(this.getClass(), " execute()  Error setting, Data Stream SendData's Status.", e);
				                            }
		                            }
		                            // Reaching here moves to the next item; the break below is hit
		                            // only when a kill, stop-all or stop flag is set.
		                            continue;
                                }
                            }
                            else
                            {
                                if (wfSession.isKillWorkflowFromWorkflowEvent())
                                {
                                    wfSession.appendStatusMessage(com.norsalor.bridgegate.localization.LocalizedText.encodeKey("WF_KILL_WORKFLOW_EVENT_EXECUTED"), wfItem.getId());

                                }

                                // prepare all the parameters and pass through properly localized 'Stop All Workflow Processing' Workflow Event Action Item status message
                                else if (wfSession.isStopAllWorkflowProcessingAction())
                                {
                                    String actionItemTransId = wfSession.getStopAllWorkflowProcessingActionTxnId();
                                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WF_STOP_ALL_WORKFLOW_PROCESSING_ACTION_EXECUTED"));
                                    dt.setNextPlaceHolder((!((actionItemTransId == null) || actionItemTransId.isEmpty())) ? (" on Transaction TxnId " + actionItemTransId) : "");
                                    wfSession.appendStatusMessage(dt.getText(), wfItem.getId());
                                }

                                else if (wfSession.isActvTxnStopAllWorkflowProcessing())
                                {
                                    String stopAllUser = wfSession.getStopAllWorkflowProcessingActionTxnId();
                                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ACTVTXN_STOP_ALL_WORKFLOW_PROCESSING_EXECUTED"));
                                    dt.setNextPlaceHolder((!((stopAllUser == null) || stopAllUser.isEmpty())) ? ("  by User " + stopAllUser) : "");
                                    wfSession.appendStatusMessage(dt.getText(), wfItem.getId());
                                }

                                // A kill or stop-all ends the loop after the current item is
                                // marked user cancelled and saved; when only the stop flag is set,
                                // the loop breaks without changing the item.
                                wfItem.setStatus(STATUS_USER_CANCELLED);
                                try
                                {
                                    WorkFlowPersister.getInstance().saveWorkFlowItem(wfItem);
                                }
                                catch(Throwable t)
                                {
                                    com.norsalor.util.log.Log.exception(getWfKey(), this.getClass(), t);
                                }

                            }
                            // a stopped or cancelled workflow ends the item loop
                            break;
                        }
                        // Move the temporary outbound file names into the transaction context
                        if(wfSession.getTmpOutboundFileNamesHolder() != null && wfSession.getTmpOutboundFileNamesHolder().size() > 0)
                        {
                        	// The temporary names are moved and the holder cleared so a later run
                        	// in the same session does not move them again.
                        	wfSession.getTmpOutboundFileNames().putAll(wfSession.getTmpOutboundFileNamesHolder());
                        	wfSession.getTmpOutboundFileNamesHolder().clear();
                        }

                    }
                    catch(Exception e)
                    {
                        appendErrorMessage(LocalizedText.encodeKey("ERR_PROCESS_TRANS_")+" " + e.getMessage());
                        e.printStackTrace();
                        status = STATUS_ERROR;
                        isComplete = false;
                    }
                    finally
                    {
                        setComplete(isComplete);
                        try
                        {

                            // Logging level 6 keeps run-time records only when the first getData
                            // returned data or an error occurred; otherwise this transaction's
                            // records are deleted, except for test workflows.
                            if(getLoggingLevel() == 6 && !firstGetDataHasData() && !hasErrors() ) 
                            {
                                // a workflow with logging level 6 whose first getData had no data and that has no errors: clear its log data from the database
                                String transactionId = wfSession.getTransaction().getTransactionId();
                                ArrayList<String> transIds = new ArrayList<String>();
                                transIds.add(transactionId);

                                if(!getWfSession().isTestWorkflow()) {
                                    // this action removes the txn and workflow item run-time logging info
                                    WorkFlowPersister.getInstance().deleteMissingStatusTransactions(transIds);
                                }

                            }

                            try
                            {
                                trans.setWorkflowId(getWorkflowId());
                            }
                            catch(Throwable t)
                            {
                                com.norsalor.util.log.Log.exception(getWfKey(), this.getClass(), t);
                            }

                            try
                            {
                                if (!(getAllCallWorkflowItems().isEmpty()))
                                {
                                    for (CallWorkflow cw : getAllCallWorkflowItems())
                                    {
                                        Workflow wf = ((CallWorkflow) cw).getCalledWf();
                                        // A called workflow gets parent and subworkflow links when
                                        // it acted at logging level 0, acted with errors at levels
                                        // 4 to 6, or at level 6 found data in its first getData.
                                        if ((((wf != null) && (wf.getLoggingLevel() == 0) && wf.performedAction()) ||
                                                ((wf != null) &&
                                                        ((wf.getLoggingLevel() == 4) ||
                                                                (wf.getLoggingLevel() == 5) ||
                                                                (wf.getLoggingLevel() == 6)) && wf.performedAction() && wf.hasErrors())
                                                || (((wf != null) &&
                                                ((wf.getLoggingLevel() == 6) && (wf.firstGetDataHasData()))))))
                                        {
                                            // Links are added only when the called transaction has
                                            // none yet, so repeated runs do not create duplicate
                                            // parent and subworkflow pairs.
                                            if((wf.getWfSession() != null && wf.getWfSession().getTransaction() != null && wf.getWfSession().getTransaction().getTransactionLinks() != null && wf.getWfSession().getTransaction().getTransactionLinks().isEmpty()))
                                            {
                                                // create and add new transaction links for remote (wfItems) CallWorkflow objects to the set of associated parent and
                                                // all child (nested processing calls) type transaction link ids
                                                String parentTransId = getTransactionId();
                                                String childTransId = wf.getTransactionId();

                                                // Each pair points both ways: the child records its
                                                // parent with the CallWorkflow item id, and the
                                                // parent records the child with the called
                                                // workflow's id.
                                                wf.getWfSession().getTransaction().addTransactionLink(
                                                        new TransactionLink(childTransId, parentTransId, cw.getId(), com.norsalor.bridgegate.TransactionLink.PARENT, System.currentTimeMillis()));
                                                wf.getWfSession().getTransaction().addTransactionLink(
                                                        new TransactionLink(parentTransId, childTransId, wf.getId(), com.norsalor.bridgegate.TransactionLink.SUBWORKFLOW, System.currentTimeMillis()));

                                                try
                                                {
                                                    wf.updateRecordSizeForTransaction(wf.getWfSession().getTransaction());
                                                    WorkFlowPersister.getInstance().saveTransactionItem(wf.getWfSession().getTransaction(), wf.getWfSession());
                                                    WorkFlowPersister.getInstance().saveWorkFlowItem(wf);
                                                }
                                                catch (Exception ignore)
                                                {
                                                    // all database level errors occurring here should be logged and ignored
                                                    Log.warn(getWfKey(), this.getClass(), " Error saving Transaction Links", ignore);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            catch (Exception e1)
                            {
                                Log.debug(getWfKey(), this.getClass(), " Error creating Transaction Links", e1);
                            }

							// perform this test to set the executed item to success and not processing
                            if(IWorkflowStatus.STATUS_PROCESSING == status)
                            {
                                status = STATUS_SUCCESS;
                            }

                            try
                            {
                                Iterator adapterList = wfSession.getAdaptersToCommit().keySet().iterator();
                                IAdapter adapterToCommit = null;
                                while(adapterList.hasNext())
                                {
                                    adapterToCommit = (IAdapter)wfSession.getAdaptersToCommit().get(adapterList.next());
                                    // Adapters whose items are blocked because incomplete work is
                                    // reprocessed without archived data are skipped, so their
                                    // actions are not finalized.
                                    if(!isBlockFinalizeActionDueToReprocessingIncompleteWithArchiveOff(adapterToCommit.getWorkFlowItem()))
                                    {
                                        adapterToCommit.finalizeAction();
                                        // Now we save the workflowItem status 
                                        try {WorkFlowPersister.getInstance().saveWorkFlowItem(adapterToCommit.getWorkFlowItem());} catch(Exception ex){Log.debug(getWfKey(),  this.getClass()," Error saving WorkflowItem after calling finalizeAction() ", ex);}
                                    }
                                }
                                // The commit map is cleared so a later finalize on the same
                                // session does not commit these adapters twice.
                                wfSession.getAdaptersToCommit().clear();

                                Log.debug(getWfKey(), this.getClass(), "Trans: [" + trans.getTransactionId() + "] End execution of workflow");

                                if (isEnabled() && !"DISABLED".equals(getWorkflowState()))
                                {
                                    // The status is computed once before concurrent work finishes
                                    // and again afterwards; only the second result is written to
                                    // the transaction.
                                    setStatus(getHighestPriorityStatus());
                                }
                                else
                                {
                                    setStatus(STATUS_DISABLED);
                                }

                                    // The in-progress mark is cleared before waiting on the worker
                                    // group, so concurrent items may still be running while the
                                    // same transaction id could be accepted again.
                                    bridgeGateController.removeTransactionInProgress(trans.getTransactionId());

                                // Concurrent items were handed to the worker group inside the
                                // loop; waiting here ensures their statuses are in place before
                                // the status is recomputed below.
                                if (workerGroup != null)
                                {
                                    this.workerGroup.finishedAddingWork();
                                    this.workerGroup.waitUntilFinished();
                                }

                                if (isEnabled() && !"DISABLED".equals(getWorkflowState()))
                                {
                                    // A workflow whose items never set a status would otherwise
                                    // stay not executed; it is promoted to success before the
                                    // highest priority status is taken.
                                    if (this.status == null || this.status == IWorkflowStatus.STATUS_NOT_EXECUTED)
                                    {
                                        this.status = STATUS_SUCCESS;
                                    }

                                    setStatus(getHighestPriorityStatus());
                                }
                                else
                                {
                                    setStatus(STATUS_DISABLED);
                                }

                                trans.setStatus(getStatus());

                                // Every link collected on this workflow is stamped with the
                                // workflow id before being attached to the transaction.
                                Iterator itr = transactionLinks.iterator();

                                while(itr.hasNext())
                                {
                                    TransactionLink tl = (TransactionLink)itr.next();
                                    tl.setWorkflowLinkId(getWorkflowId());
                                }

                                wfSession.getTransaction().addTransactionLinks(transactionLinks);
                                // save the completed workflow item with any child runtimeData thats updated
                                if(getWfSession().logWorkflow())
                                {
                                    WorkFlowPersister.getInstance().saveAllWorkFlowItems(this);
                                }

                                // when logging time is being tracked, end the background logging thread
                                if(wfSession.getLoggerThread(false) != null)
                                {
                                    // Close the logging Thread
                                    try
                                    {
                                        // The logger thread is closed and joined before the log
                                        // time is read below, so the reported time covers all
                                        // queued log writes.
                                        wfSession.getLoggerThread().close();
                                        wfSession.getLoggerThread().join();
                                    }
                                    catch(Throwable e)
                                    {
                                        Log.error(this.getClass(), e);
                                    }
                                }

                                this.endWorkFlowTime();

                                if(getWfSession() != null && getWfSession().getLoggerThread(false) != null) {
                                    wfSession.addWfItemVar(getId(), "Workflow Log Time", wfSession.getLoggerThread().getLoggingTime());
                                    if(trans.getStatusMessage().indexOf("Workflow Logging Time") == -1)
                                    {
                                        trans.appendStatusMessage("Workflow Logging Time: " + wfSession.getLoggerThread().getLoggingTime() + "ms");
                                    }
                                }

                                WorkFlowPersister.getInstance().saveWorkFlowItem(this);
                                // set the end timestamp
                                trans.endTransaction();
                                updateRecordSizeForTransaction(trans);
                                WorkFlowPersister.getInstance().saveTransactionItem(trans, wfSession);
                                Log.debug(getWfKey(), this.getClass(), "****** post transaction cleanup");
                                archiveData();

                                // Pooled connections are closed only after all persistence above
                                // has completed.
                                com.norsalor.bridgegate.db.DBPool.closeAll(this.wfSession);
                                this.wfSession.closeAllConnections();

                                if(getWfSession().getTestingSession() != null) {
                                    getWfSession().getTestingSession().notify(this, TestingEvent.POST_EXECUTION, "POST");
                                }

                                // The normal exit returns from inside the finally block, which
                                // also discards any exception still propagating from the try block
                                // above.
                                return getWfSession();

                            }
                            catch(Exception e)
                            {
                                // On a finalize failure the workflow and transaction are both
                                // forced to error and saved again; any persistence error here is
                                // logged and ignored.
                                this.endWorkFlowTime();

                                Log.error(getWfKey(), this.getClass(), e.getMessage(), e);
                                status = STATUS_ERROR;
                                trans.setStatus(STATUS_ERROR);
                                setStatus(STATUS_ERROR);
                                appendErrorMessage(LocalizedText.encodeKey("ERR_UNABLE_TO_PROCESS_WF") +" " + e.getMessage());


                                try
                                {
                                    updateRecordSizeForTransaction(trans);
                                    WorkFlowPersister.getInstance().saveTransactionItem(trans, wfSession);
                                    WorkFlowPersister.getInstance().saveWorkFlowItem(this);
                                    com.norsalor.bridgegate.db.DBPool.closeAll(this.wfSession);
                                    this.wfSession.closeAllConnections();
                                }
                                catch(Exception ignore)
                                {
                                    // all database level errors occurring here should be logged and ignored
                                    Log.warn(getWfKey(), this.getClass(), " Error saving Transaction or Workflow in WorkFlowPersister", ignore);
                                }
                            }
                        }
                        catch(Throwable t)
                        {
                            com.norsalor.util.log.Log.exception(getWfKey(), this.getClass(), t);
                        }
                    }
            }
            catch(Throwable e)
            {
                Log.warn(getWfKey(), this.getClass(), e.getMessage(), e);
            }
            // Reached only when the finalize block threw before returning; callers get null in
            // that case.
            return null;
            
            } catch (Throwable ignore) {
            	Log.warn(getWfKey(), this.getClass(), ignore.getMessage(), ignore);
    			
    			return null;
            } finally {
                try
                {
                	if(!getWfSession().isTestWorkflow()) {
	                    // The concurrency count key joins account name, group name and workflow
	                    // name with the group-separator character; it must match the key format
	                    // used where the count was incremented, or the count never drops. Test
	                    // workflows skip this step.
	                    ConcurrencyController.getInstance().remCnt(getAccountName() + "\u001d" + getWfGroup().getName()  + "\u001d" + this.getName());
                	}
                	BridgeGateLocalEventPublisher.getInstance().removeEventConsumer(this, "topic/bridgegate/system");
                	BridgeGateRemoteEventPublisher.getInstance().removeEventConsumer(this, "topic/bridgegate/system");
                }
                catch(Exception ignore)
                {
                    Log.debug(getWfKey(), this.getClass(), " Error removing ID From WorkFlowPersisterThreadList", ignore);
                }

                if(getWfSession() != null) {
                    if (getWfSession().getLoggerThread(false) != null) {
                        // Close the logging Thread
                        try
                        {
                            getWfSession().getLoggerThread().close();
                            getWfSession().getLoggerThread().join();
                        }
                        catch (Throwable e)
                        {
                            com.norsalor.util.log.Log.error(this.getClass(), e);
                        }
                    }
                }

				try
				{
	            	if(getWfSession() != null) {
				 		getWfSession().closeLoggerThread();
					}
	            }
	            catch(Throwable t)
	            {
	            	com.norsalor.util.log.Log.error(this.getClass(), t);
	            }

                // perform these actions no matter what happens
                try
                {
                    com.norsalor.bridgegate.threadqueue.ActiveThreads.removeThread(Thread.currentThread(), this, userObject);
                }
                catch(Throwable t)
                {
                    com.norsalor.util.log.Log.error(this.getClass(), t);
                }

                try
                {
                    // if the transaction's status is 'Queued' or 'Queued for Reprocess'
                    // skip cloneForStats() and saveTransactionStats()
                    if((getWfSession() != null && getWfSession().getTransaction() != null) &&
                            ((!IWorkflowStatus.STATUS_QUEUED.equalsIgnoreCase(getWfSession().getTransaction().getStatus())) &&
                                    (!IWorkflowStatus.STATUS_QUEUED_FOR_REPROCESS.equalsIgnoreCase(
                                            getWfSession().getTransaction().getStatus()))))
                    {
                        ActiveThreads.saveTransactionStats(getWfSession().getTransaction().cloneForStats(getWfSession()));
                    }
                }
                catch(Throwable t)
                {
                    com.norsalor.util.log.Log.error(this.getClass(), t);
                }
            }
    }

}
