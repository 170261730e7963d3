package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.WorkflowEvent;
import com.norsalor.bridgegate.events.consumer.BridgeGateRemoteEventConsumer;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Workflow extends WorkflowItem implements BridgeGateRemoteEventConsumer {

	private Service workflowServer;
	private boolean onDemand = false;
	private String priority = "";
	private String buildNumber = "";
	private String lastModDate = "";
	private String lastModBy = "";
	private String lockedBy = "";
	
	private String workflowState = "ENABLED";
	

	@Override
	public void consumeEvent(BridgeGateEvent be) {
		// consumeEvent only screens the event and sets session flags; the blocking work (sleep,
		// persist, thread stop) is queued for doConsumeEvent on the WorkflowEventsProcessor, so
		// the thread that delivers the event is not held up.
		String myTransactionId = this.wfSession.getTransaction().getTransactionId();
		if ( Log.isDebug(this.getClass()) )
			Log.debug(this.getWfKey(), this.getClass(), "Trans: [" + myTransactionId + "] ConsumeEvent: " + be);
		try {
			if (be instanceof WorkflowEvent) {
				// The type is tested as bit flags in the order 8, 0x10, 0x20, 0x40, so an event
				// with several bits set is handled only by the first branch that matches.
				if ((be.getType() & 8) != 0) {
					WorkflowEvent we = (WorkflowEvent)be;
					String transIdToKill = (String)we.getData("TRANS_ID");
					HashSet<String> transIdSetToKill = (HashSet)we.getData("TRANS_ID_SET");
					if ( Log.isDebug(this.getClass()) )
						Log.debug(this.getWfKey(), this.getClass(), "Trans: [" + myTransactionId + "] Received WorkflowEvent to Kill Workflow for Trans Id ["+transIdToKill+"]");
					// A null own transaction id never matches, even when the event carries a null
					// TRANS_ID.
					if (myTransactionId != null && ( myTransactionId.equals(transIdToKill) || (transIdSetToKill != null && transIdSetToKill.contains(myTransactionId)))) {
						WorkflowEventConsumer wec = new WorkflowEventConsumer(this, be);
						WorkflowEventsProcessor.getInstance().addToQueue(wec);
					}
				} else if ((be.getType() & 0x10) != 0) {
					if ( Log.isDebug(this.getClass()) )
						Log.debug(this.getWfKey(), this.getClass(), "Trans: [" + myTransactionId + "] Received WorkflowEvent to Kill Workflow for ALL Transactions");
					this.wfSession.setKillWorkflowFromWorkflowEvent(true);
					this.wfSession.appendStatusMessage(LocalizedText.encodeKey("WF_KILL_WORKFLOW_EVENT_EXECUTED"), getId());
					Log.info(this.getWfKey(), this.getClass(), "Trans: ["+myTransactionId+"] I will stop executing upon completion of the current workflow item");
				} else if ((be.getType() & 0x20) != 0) {			
					// The stop-all action is ignored once this workflow is complete, so a finished
					// run is not queued for cancellation.
					if ( this.stopAllWorkflowProcessingActionApplies(be) && this.isComplete() == false ) {
						wfSession.setStopAllWorkflowProcessingAction(true);
						wfSession.setStopAllWorkflowProcessingActionTxnId((String)((WorkflowEvent)be).getData("TRANS_ID"));
						WorkflowEventConsumer wec = new WorkflowEventConsumer(this, be);
						WorkflowEventsProcessor.getInstance().addToQueue(wec);
						Log.info(this.getWfKey(), this.getClass(), "Trans: [" + myTransactionId + "] Received Stop All Workflow Processing Action Event. ");
					}
				} else if ((be.getType() & 0x40) != 0) {			
					if ( this.actvTxnStopAllWorkflowProcessingActionApplies(be) ) {
						wfSession.setActvTxnStopAllWorkflowProcessing(true);
						WorkflowEventConsumer wec = new WorkflowEventConsumer(this, be);
						WorkflowEventsProcessor.getInstance().addToQueue(wec);
						Log.info(this.getWfKey(), this.getClass(), "WFKey: [" + this.getWfKey()+ "] Received Active TXN Stop All Workflow Processing Event. ");
					}
				}
			}
		} catch (Throwable e) {
		}

	}

	/**
	 * Does the work queued by consumeEvent, repeating the same bit tests in the same order,
	 * because it receives the same event object.
	 */
	public void doConsumeEvent(BridgeGateEvent be) {
		String myTransactionId = this.wfSession.getTransaction().getTransactionId();
		if ( Log.isDebug(this.getClass()) )
			Log.debug(this.getWfKey(), this.getClass(), "Trans: [" + myTransactionId + "] doConsumeEvent: " + be);
		try {
			if (be instanceof WorkflowEvent) {
				if ((be.getType() & 8) != 0) {
					WorkflowEvent we = (WorkflowEvent)be;
					String transIdToKill = (String)we.getData("TRANS_ID");
					HashSet<String> transIdSetToKill = (HashSet)we.getData("TRANS_ID_SET");
					String user = (String)we.getData("USER");
					boolean killThisWorkflow = false;
					// The match on TRANS_ID or TRANS_ID_SET is the same as in consumeEvent, so
					// only a workflow that queued the event is killed here.
					if (myTransactionId != null && ( myTransactionId.equals(transIdToKill) || (transIdSetToKill != null && transIdSetToKill.contains(myTransactionId)))) {
						killThisWorkflow = true;
					}
					if(killThisWorkflow) {
						//We are the one being killed
						String sts = "WF_KILL_WORKFLOW_EVENT_EXECUTED";
						// The status key gets the requesting user appended, or "
						// [SystemEventPlugin]" when USER is null or empty, for example
						// "WF_KILL_WORKFLOW_EVENT_EXECUTED [jsmith]".
						String eventTrigger = " [SystemEventPlugin]";
						if (user != null && user.length() > 0) {
							eventTrigger = " ["+user+"]";
						}
						sts = sts + eventTrigger;
						this.wfSession.appendStatusMessage(LocalizedText.encodeKey(sts), getId());
						this.wfSession.setKillWorkflowFromWorkflowEvent(true);
						this.wfSession.setStopWorkflow(true);
						Log.info(this.getWfKey(), this.getClass(), "Trans: ["+myTransactionId+"] I will stop executing upon completion of the current workflow item. \nReceived WorkflowEvent to Kill this Workflow Transaction by " + eventTrigger);
						
						// The flags are set before this two second pause, and the USER_CANCELLED
						// status is saved and the threads are stopped after it.
						Thread.sleep(2000);
						
						this.wfSession.getTransaction().setStatus(this.STATUS_USER_CANCELLED);						
						WorkFlowPersister.getInstance().saveTransactionItem(this.wfSession.getTransaction(), this.wfSession);
						ActiveThreads.stop(myTransactionId, user, false);
					}
				} else if ((be.getType() & 0x10) != 0) {
					// Unlike the single-transaction kill, this path only sets the flag and closes
					// data stream workers; the running item finishes and no status is saved.
					this.wfSession.setKillWorkflowFromWorkflowEvent(true);
					this.stopDataStreamWorkers(this.wfSession, be);
					this.wfSession.appendStatusMessage(LocalizedText.encodeKey("WF_KILL_WORKFLOW_EVENT_EXECUTED"), getId());
					Log.info(this.getWfKey(), this.getClass(), "Trans: ["+myTransactionId+"] I will stop executing upon completion of the current workflow item. \nReceived WorkflowEvent to Kill ALL Workflow Transactions. ");
				} else if ((be.getType() & 0x20) != 0) {
					if ( this.stopAllWorkflowProcessingActionApplies(be) && this.isComplete() == false ) {
						this.wfSession.setStopAllWorkflowProcessingAction(true);
						this.stopDataStreamWorkers(this.wfSession, be);
						String actionItemTransId = (String)((WorkflowEvent)be).getData("TRANS_ID");
						this.wfSession.setStopAllWorkflowProcessingActionTxnId(actionItemTransId);
						DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WF_STOP_ALL_WORKFLOW_PROCESSING_ACTION_EXECUTED"));
						// The placeholder is filled with " on Transaction TxnId <id>" only when
						// TRANS_ID is present and non-empty, otherwise with an empty string.
						dt.setNextPlaceHolder( (actionItemTransId != null && actionItemTransId.isEmpty() == false ? " on Transaction TxnId " + actionItemTransId : "") );
						
						this.wfSession.appendStatusMessage(dt.getText(), getId());
						Log.info(this.getWfKey(), this.getClass(), "Trans: ["+myTransactionId+"] I will stop executing upon completion of the current workflow item. \n" + dt.getText() + "]");
					}
				} else if ((be.getType() & 0x40) != 0) {
					if ( this.actvTxnStopAllWorkflowProcessingActionApplies(be) ) {
						this.wfSession.setActvTxnStopAllWorkflowProcessing(true);
						this.stopDataStreamWorkers(this.wfSession, be);
						String user = (String)((WorkflowEvent)be).getData("USER");
						DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ACTVTXN_STOP_ALL_WORKFLOW_PROCESSING"));
						// Placeholders are filled in order: first the user, with "UNKNOWN" when
						// absent, then the WFKey suffix. Swapping these two calls would swap them
						// in the message.
						dt.setNextPlaceHolder( ((user != null && user.isEmpty() == false) ? user : "UNKNOWN") );
						dt.setNextPlaceHolder( (getWfKey() != null && getWfKey().isEmpty() == false ? " on Workflow WFKey " + this.getWfKey() : "") );
						this.wfSession.appendStatusMessage(dt.getText(), getId());
						Log.info(this.getWfKey(), this.getClass(), "WFKey: [" + this.getWfKey()+ "] I will stop executing upon completion of the current workflow item. \n" + dt.getText() + "]");
						// Same pause-then-cancel sequence as the single-transaction kill: flag
						// first, then wait, then persist USER_CANCELLED and stop the threads.
						Thread.sleep(2000);
						
						this.wfSession.getTransaction().setStatus(this.STATUS_USER_CANCELLED);						
						WorkFlowPersister.getInstance().saveTransactionItem(this.wfSession.getTransaction(), this.wfSession);
						ActiveThreads.stop(myTransactionId, user, false);
					}					
				}
			}
		} catch (Throwable e) {
		}

	}
	
	/**
	 * Matches when the session's non-empty stop-all id equals the event's STOP_ALL_ID, or when
	 * this session's workflow WFKey equals the event's USER value. An error while testing counts
	 * as no match.
	 */
	private boolean stopAllWorkflowProcessingActionApplies(BridgeGateEvent be) {
		boolean appliesToMe = false;
		try {
			Log.debug(this.getClass(), "stopAllWorkflowProcessingActionAppliesToMe()");

			if (be instanceof WorkflowEvent && (be.getType() & 0x20) != 0) {
				String myStopAllWorkflowProcessingActionId = (this.wfSession.getStopAllWorkflowProcessingActionId() != null && this.wfSession.getStopAllWorkflowProcessingActionId().isEmpty() == false ? this.wfSession.getStopAllWorkflowProcessingActionId() : null);
				String myStopAllWorkflowProcessingActionUser = (this.wfSession.getWorkflow() != null ? this.wfSession.getWorkflow().getWfKey() : null);
				WorkflowEvent we = (WorkflowEvent)be;
				String stopAllWorkflowProcessingActionId = (String)we.getData("STOP_ALL_ID");
				String stopAllWorkflowProcessingActionUser = (String) we.getData("USER");
				Log.debug(this.getClass(), "stopAllWorkflowProcessingActionAppliesToMe() myStopAllWorkflowProcessingActionId="+myStopAllWorkflowProcessingActionId +" myStopAllWorkflowProcessingActionUser="+myStopAllWorkflowProcessingActionUser + " stopAllWorkflowProcessingActionId="+stopAllWorkflowProcessingActionId +" stopAllWorkflowProcessingActionUser="+stopAllWorkflowProcessingActionUser);
				if ((myStopAllWorkflowProcessingActionId != null && myStopAllWorkflowProcessingActionId.isEmpty() == false && myStopAllWorkflowProcessingActionId.equals(stopAllWorkflowProcessingActionId))
					|| (myStopAllWorkflowProcessingActionUser != null && myStopAllWorkflowProcessingActionUser.isEmpty() == false && myStopAllWorkflowProcessingActionUser.equals(stopAllWorkflowProcessingActionUser))) {
					appliesToMe = true;
				}
			}
		} catch (Exception ex) {
			Log.debug(this.getClass(), "stopAllWorkflowProcessingActionAppliesToMe() error testing event: ", ex);
		}
		Log.debug(this.getClass(), "stopAllWorkflowProcessingActionAppliesToMe() appliesToMe="+appliesToMe);
		return appliesToMe;
	}

	
	/**
	 * Matches when the own transaction id equals TRANS_ID, is in TRANS_ID_SET, or when the own
	 * WFKey is in WORKFLOW_SET. A null transaction id always gives false, even for a WORKFLOW_SET
	 * match.
	 */
	private boolean actvTxnStopAllWorkflowProcessingActionApplies(BridgeGateEvent be) {
		boolean appliesToMe = false;
		try {
			Log.debug(this.getClass(), "stopAllWorkflowProcessingActionAppliesToMe()");

			if (be instanceof WorkflowEvent && (be.getType() & 0x40) != 0) {
				WorkflowEvent we = (WorkflowEvent)be;
				String transIdToKill = (String)we.getData("TRANS_ID");
				HashSet<String> transIdSetToKill = (HashSet)we.getData("TRANS_ID_SET");
				HashSet<String> wfSetToKill = (HashSet)we.getData("WORKFLOW_SET");
				String myTransactionId = (this.wfSession.getTransaction() != null ? this.wfSession.getTransaction().getTransactionId() : null);
				String myWFKey = (this.wfSession.getWorkflow() != null ? this.wfSession.getWorkflow().getWfKey() : null);
				if ( Log.isDebug(this.getClass()) ) {
					String stopAllWorkflowProcessingUser = (String) we.getData("USER");
					Log.debug(this.getClass(), "actvTxnStopAllWorkflowProcessingActionApplies() myWFKey="+myWFKey + " myTransactionId="+myTransactionId +" stopAllWorkflowProcessingUser="+stopAllWorkflowProcessingUser + " transIdSetToKill="+transIdSetToKill + " wfSetToKill="+wfSetToKill + " transIdToKill="+transIdToKill);
				}
				if ( (myTransactionId != null) &&
						( (myTransactionId.equals(transIdToKill)) || (transIdSetToKill != null && transIdSetToKill.contains(myTransactionId)) || (wfSetToKill != null && wfSetToKill.contains(myWFKey)) )
					) {
					appliesToMe = true;
				}
			}
		} catch (Exception ex) {
			Log.debug(this.getClass(), "actvTxnStopAllWorkflowProcessingActionApplies() error testing event: ", ex);
		}
		Log.debug(this.getClass(), "actvTxnStopAllWorkflowProcessingActionApplies() appliesToMe="+appliesToMe);
		return appliesToMe;
	}

	
	/**
	 * Closes every data stream worker of this session, then those of the parent call workflow. A
	 * failure closing one worker is logged and the loop goes on.
	 */
	public void stopDataStreamWorkers(WFSession wfSession, BridgeGateEvent be) {
		if (wfSession != null) {
			try {
				if (wfSession.getDataStreamWorkers() != null) {
					wfSession.getDataStreamWorkers().values().forEach(wg -> { 
						try {
							if (wg != null) {
								wg.close();
							}
						} catch (Exception e1) {
							Log.debug(this.getWfKey(), this.getClass(), () -> "" + e1.getMessage());
						}
					});
				}
				if ( (wfSession.getParentCallWorkflow() != null && wfSession.getParentCallWorkflow().getWfSession() != null) && (wfSession.getParentCallWorkflow().getWfSession().getDataStreamWorkers() != null) ) {
					// putIfAbsent keeps the WFKey of the first child that killed the parent's data
					// streams.
					wfSession.getParentCallWorkflow().getWfSession().getMiscHashMap().putIfAbsent("DATASTREAM_CALLWORKFLOW_KILLED", getWfKey());
					wfSession.getParentCallWorkflow().getWfSession().getDataStreamWorkers().values().forEach(wg -> { 
						try {
							if (wg != null) {
								wg.close();
							}
						} catch (Exception e1) {
							Log.debug(this.getWfKey(), this.getClass(), () -> "" + e1.getMessage());
						}
					});
					
					HashSet<String> txnsToCancel = null;
					String user = null;
					try {
						if (wfSession.getParentCallWorkflow().getWfSession().getTransaction() != null) {
							txnsToCancel = new HashSet<String>();
							txnsToCancel.add(wfSession.getParentCallWorkflow().getWfSession().getTransaction().getTransactionId());
							// The cast assumes the event is a WorkflowEvent; if it is not, the
							// ClassCastException is logged by the catch below, and no cancel is
							// sent.
							WorkflowEvent we = (WorkflowEvent)be;
							user = (String)we.getData("USER");
							SystemManager.sendWorkflowCancelEvent(txnsToCancel, user); 
						}
					} catch (Exception e) {
						Log.debug(this.getClass(), () -> e.getMessage());
					} finally {
						// The thread stopper runs only when the parent transaction existed and the
						// event named a user, even when sending the cancel event threw.
						if (txnsToCancel != null && user != null) {
							User fullUser = AdminPersister.getInstance().getUserByUserName(user);					
							new ActiveThreads.ActiveThreadStopper(new ArrayList<String>(txnsToCancel), fullUser );
						}
					}
				}
			} catch (Exception e) {
				Log.debug(this.getWfKey(), this.getClass(), () -> "" + e.getMessage());
			}
		}
	}

	/**
	 * @return the workflowServer
	 */
	public Service getWorkflowServer() {
		return workflowServer;
	}

	/**
	 * @param workflowServer the workflowServer to set
	 */
	public void setWorkflowServer(Service workflowServer) {
		this.workflowServer = workflowServer;
	}

	public boolean getOnDemand() {
		return this.onDemand;
	}

	public void setOnDemand(boolean b) {
		this.onDemand = b;
	}

	@Override
	public String getImagePath16() {
		return ImageUtil.imgWorkflow16;
	}

	@Override
	public String getImagePath24x16() {
		return ImageUtil.imgWorkflow24x16;
	}

	@Override
	public String getWithDescrImagePath16() {
		return ImageUtil.imgWorkflowWithDescr16;
	}

	@Override
	public String getImagePath32() {
		return ImageUtil.imgWorkflow32;
	}

	public String getPriority() {
		// A null priority is returned as an empty string, but the stored field stays null.
		if(priority == null) {
			return "";
		}
		return this.priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getBuildNumber() {
		if(this.buildNumber == null) {
			return "";
		}
		return this.buildNumber;
	}

	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}

	public void setLastModDate(String lastModDate) {
		this.lastModDate = lastModDate;
	}

	public String getLastModDate() {
		// On read, an empty value is replaced with "Unknown" and stored. A null value set earlier
		// throws NullPointerException here.
		if(this.lastModDate.isEmpty()) {
			lastModDate = "Unknown";
		}
		return this.lastModDate;
	}

	public void setLastModBy(String lastModBy) {
		this.lastModBy = lastModBy;
	}

	public String getLastModBy() {
		// Same as getLastModDate: an empty value becomes "Unknown" and is stored; null throws.
		if(this.lastModBy.isEmpty()) {
			lastModBy = "Unknown";
		}
		return this.lastModBy;
	}

	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}

	public String getLockedBy() {
		// Same as getLastModDate: an empty value becomes "Unknown" and is stored; null throws.
		if(this.lockedBy.isEmpty()) {
			lockedBy = "Unknown";
		}
		return this.lockedBy;
	}
	
	/**
	 * Builds "account/group/name", for example "ACME/Orders/Import"; gives an empty string when
	 * the group or the name is null.
	 */
	public String getWfKey() {
		String retval = "";
		if(this.getWfGroup() == null || this.getName() == null) {
		} else {
			retval = this.getWfGroup().getAccountName() + "/" + this.getWfGroup().getName() + "/" + this.getName();
		}
		return retval; 
	}

	public void setWorkflowState(String wrkflwState) {
		this.workflowState = wrkflwState;
	}

	public String getWorkflowState() {
		return this.workflowState;
	}
	
	public void setAllWorkflowItemsState(boolean wfValue) {
		Iterator itr = (this.getWorkFlowItemsSequential()).iterator();
		while (itr.hasNext()) {
			IWorkflowItem wi = (IWorkflowItem) itr.next();
			if(wi != null) {
				wi.setEnabled(wfValue);
				// Error handlers carry a separate disable flag that has to be kept the inverse of
				// enabled.
				if(wi.getType().equalsIgnoreCase("ERROR_HANDLER")) {
					((ErrorHandler)wi).setDisableErrorHandler(!wfValue);
				}
			}
		}
	}
	
	public void rollbackAllItems() {
		Iterator itr = (this.getWorkFlowItemsSequential()).iterator();
		while (itr.hasNext()) {
			WorkflowItem wfItem = (WorkflowItem) itr.next();
			if (wfItem != null) {
				// Items reprocessed as incomplete with archiving off are skipped. A failure
				// rolling back one item is logged as Rolledback=false and the next item is still
				// tried.
				if (isReprocessingIncompleteWithArchiveOff(wfItem) == false) {
					try {
						boolean rolledBack = wfItem.executeRollback();
						if (wfItem.getNameAndType() != null) {
							Log.info(this.getWfKey(), this.getClass(), wfItem.getNameAndType()+" Rolledback=" + rolledBack);
						}
					} catch (Throwable th) {
						if (wfItem.getNameAndType() != null) {
							Log.info(this.getWfKey(), this.getClass(), wfItem.getNameAndType()+" Rolledback=false");					
						}
					}
				}
			}
		}
	}
	
	/**
	 * Maps each item id to the names of all items that have it, in sequence order, so ids shared
	 * by several items show up as lists longer than one.
	 */
	public Map<String, List<String>> getWfItemIdMap(){
		Map<String, List<String>> wfItemIdMap = new HashMap<String, List<String>>();
		
		ArrayList<WorkflowItem> wfItemList = getWorkFlowItemsSequential();		
		if(wfItemList != null && !wfItemList.isEmpty()){
			Iterator itr = wfItemList.iterator();
			while (itr.hasNext()) {
				IWorkflowItem wi = (IWorkflowItem) itr.next();
				if(wi != null){
					String wfItemId = wi.getId();
					if(!wfItemIdMap.containsKey(wfItemId)){
						List<String> wfItemlist = new ArrayList<String>();						
						wfItemlist.add(wi.getName());
						wfItemIdMap.put(wfItemId, wfItemlist);
					}
					else {
						wfItemIdMap.get(wfItemId).add(wi.getName());
					}
				}
			}
		}
		
		return wfItemIdMap;
	}
	
	public void cleanupIncompleteWorkflowTranslateTempFiles() {
		// Only for incomplete reprocessing. It deletes the TRANSLATED.DAT temp files of this
		// transaction from today's archive folder.
		if (isReprocessingIncomplete()) {
			StringBuffer filePathSB = new StringBuffer();
			StringBuffer fileNameSB = new StringBuffer();
			try {
				if ( (this.wfSession != null) && (this.wfSession.getTransaction() != null) ) {
					String acctName = this.wfSession.getTransaction().getAccountName();
					String comGroupName = this.wfSession.getTransaction().getWorkflowGroupName();
					String wfName = this.wfSession.getWorkflowName();
					filePathSB.append(FileUtil.makeFilePath(acctName)).append("/").append(comGroupName); 
					// The path uses today's date rather than the transaction date, so files
					// archived on an earlier day are not found.
					filePathSB.append("/").append(FileUtil.getArchiveDateString(new Date())).append("/");
					fileNameSB.append(this.wfSession.getTransaction().getTransactionId());
					fileNameSB.append(".").append(acctName.toUpperCase());
					fileNameSB.append(".").append(wfName.toUpperCase());
					// The pattern is "<txnId>.<ACCOUNT>.<WORKFLOW>.*.TRANSLATED.DAT", for example
					// "123.ACME.IMPORT.*.TRANSLATED.DAT".
					fileNameSB.append(".*.").append("TRANSLATED.DAT");
					File[] fileList = FileUtil.getFileListingFiltered(FileUtil.makePathConsistant(filePathSB.toString()), fileNameSB.toString());
					for (int idx = 0; idx < fileList.length; idx++) {
				        File file = fileList[idx];
				        try {
				        	file.delete();
				        } catch (Exception ex) {
				        	if (Log.isDebug(this.getClass())) {
				        		Log.debug(this.getClass(), " cleanupIncompleteWorkflowTranslateTempFiles() error deleting file=" + file != null ? file.getName() : "null", ex);
				        	}						        	
				        }
					}
				} else {	
					if (Log.isDebug(this.getClass())) {
						Log.debug(this.getClass(), " cleanupIncompleteWorkflowTranslateTempFiles() unable to delete temp files because wfSession or wfSession.getTransaction() was NULL");
					}					
				}
			} catch (Exception ex) {
				if (Log.isDebug(this.getClass())) {
					Log.debug(this.getClass(), " cleanupIncompleteWorkflowTranslateTempFiles() error cleaning up TRANSLATED.DAT files from " + filePathSB.toString(), ex);
				}
			}
		}
	}
}
