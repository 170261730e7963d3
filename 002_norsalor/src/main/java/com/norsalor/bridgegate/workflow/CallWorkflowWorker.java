/*
 * Runs one called (child) workflow on a worker thread for a CallWorkflow item and reports the
 * outcome back to that item. The constructor stores the parent item, the workflow to call, the
 * parent session and per-file values, and execute() passes them to executeWorkflow. That method
 * takes one of two paths. When the parent is reprocessing incomplete work and a stored child
 * exists, it resumes that child. Otherwise it clones the called workflow, builds a new WFSession
 * and transaction from the parent session, and runs it. Both paths then merge the child session
 * back into the parent and raise the parent's error flags, and a finally block persists the
 * results and shuts down the child's logger thread.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.TransactionLink;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.util.log.Log;

import java.util.ArrayList;

public class CallWorkflowWorker implements IWorker {

	/**
	 * Holds the communication, validation and translation error flags that this worker raises
	 * after the child runs; its wfSession also receives the child's status.
	 */
	private CallWorkflow parentCallWorkflow = null;
	private Workflow calledWorkflow = null;
	private WFSession parentWfSession = null;
	/**
	 * Applied to the child session as its file name override, and the REMAINING_FILES session-only
	 * variable gets the remainingFiles value.
	 */
	private FileProperties fileProp = null;
	private String remainingFiles = null;


	public CallWorkflowWorker(CallWorkflow _parentCallWorkflow,
			Workflow _calledWorkflow, WFSession _parentWfSession,
			FileProperties _fileProp, String _remainingFiles) {

		setParentCallWorkflow(_parentCallWorkflow);
		setCallWorkflow(_calledWorkflow);
		setParentWfSession(_parentWfSession);
		setFileProp(_fileProp);
		setRemainingFiles(_remainingFiles);
	}

	/**
	 * Catches every Throwable, Errors included, so a failing child does not escape the worker. The
	 * error is recorded on the calledWorkflow field, not on the clone that actually ran.
	 */
	@Override
	public void execute() {
		try {
			executeWorkflow(parentWfSession, calledWorkflow, null,
					new WFSession(), null);
		} catch (java.lang.Throwable th) {

			th.printStackTrace();
			calledWorkflow
					.appendErrorMessage(LocalizedText
							.encodeKey("ERR_UNABLE_TO_PROCESS_WF")
							+ calledWorkflow.getName());

		}
	}

	/**
	 * The sess argument is the parent session and must carry a transaction, because its id is read
	 * first. calledWf is replaced by either a clone or the resumed child before anything runs.
	 */
	private void executeWorkflow(WFSession sess, Workflow calledWf,
			WFSession lastSession, WFSession newWfSession, Transaction newTrans)
			throws Exception {
		try {
            // The parent transaction id is read once up front and reused for the transaction links
            // and for the child session's parentTransactionId.
            String parentTransId = sess.getTransaction().getTransactionId();
			// check reprocessingIncomplete
			Workflow incompleteChildWorkflow = null;
			// A stored incomplete child is only looked up while the parent item is reprocessing
			// incomplete work; otherwise the fresh-run path below is always taken.
			if (parentCallWorkflow.isReprocessingIncomplete()) {				
					incompleteChildWorkflow = parentCallWorkflow.getIncompleteChildWorkflow(calledWf);				
			}
			if (incompleteChildWorkflow != null) {
				try {
					// The item list and session are set explicitly from the stored child, so the
					// resumed run continues with its earlier items and session.
					calledWf = (Workflow) incompleteChildWorkflow.clone();
					calledWf.setItemList(incompleteChildWorkflow.getItemList());
					calledWf.setWfSession(incompleteChildWorkflow
							.getWfSession());
					calledWf.setReprocessingIncomplete(parentCallWorkflow
								.isReprocessingIncomplete());
					// The resumed path reuses the stored session's transaction instead of creating
					// a new one.
					newTrans = calledWf.getWfSession().getTransaction();
					BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();
					calledWf = bgwfapi.reprocessIncompleteCalledWorkflow(calledWf);
					// The session of the returned workflow becomes newWfSession, so the merge
					// after the branch uses the resumed child's values.
					newWfSession = calledWf.getWfSession();
					lastSession = newWfSession;
					// Both workflow items are saved only when the child session logs. The
					// transaction item and the parent-to-child SUBWORKFLOW link are added only
					// when the parent session logs as well.
					if (newWfSession.logWorkflow()) {
						WorkFlowPersister.getInstance().saveWorkFlowItem(
								parentCallWorkflow);
						WorkFlowPersister.getInstance().saveWorkFlowItem(
								calledWf);

						if (sess.logWorkflow()) {
							WorkFlowPersister.getInstance()
							.saveTransactionItem(newTrans,
									parentCallWorkflow.wfSession);

							sess.getTransaction().addTransactionLink(
									new TransactionLink(
											parentTransId,
											newTrans.getTransactionId(),
											calledWf.getId(),
											TransactionLink.SUBWORKFLOW,
											(System.currentTimeMillis())));
						}
					}
				} catch (Exception ex) {
					// Failures while resuming an incomplete child are logged at debug level and
					// passed on, so the merge step is skipped and the caller records the error.
					if (Log.isDebug(getClass()))
						Log.debug(
								getClass(),
								" CallWorkflow.execute() Error processing incompleteChildWorkflow. ",
								ex);
					throw ex;
				}

			} else {
				// The clone receives all per-run state set below, which leaves the calledWf passed
				// in unchanged.
				calledWf = (Workflow) calledWf.clone();
				// If the parent item of this call is a SendData item, attach
				// the cloned workflow to that item.
				if (sess != null &&
						sess.getParentCallWorkflow() != null && 
						sess.getParentCallWorkflow().getWfItemById(parentCallWorkflow.getParentWorkflowId()) != null) {
					// The grandparent session is searched for the item whose id matches the
					// CallWorkflow's parent workflow id. Only a SendData item becomes the clone's
					// parent.
					IWorkflowItem parentWFItem = sess.getParentCallWorkflow().getWfItemById(parentCallWorkflow.getParentWorkflowId());
					if (parentWFItem instanceof SendData) {
						calledWf.setParentWorkflowId(parentWFItem.getWorkflowId());
						calledWf.setParentItem(parentWFItem);
					}
				}
				newTrans = null;
				calledWf.beginWorkFlowTime();
	
				newWfSession = new WFSession();
				newWfSession.setParentCallWorkflow(sess.getWorkflow());
				// When a previous session is given, its files, overrides, connections, misc values
				// and stop flags carry over. The file listing is copied into a new list, so
				// changes the child makes do not reach the earlier session.
				if (lastSession != null) {
					newWfSession.setProcessedFiles(lastSession
							.getProcessedFiles());
					newWfSession.setFileNameOverride(lastSession.getFileNameOverride());
					newWfSession.setFileListing(new ArrayList(lastSession
							.getFileListing()));
					newWfSession.setConnections(lastSession.getConnections());
					newWfSession.getMiscHashMap().putAll(
							lastSession.getMiscHashMap());
					
					newWfSession.setStopAllWorkflowProcessingAction(lastSession.isStopAllWorkflowProcessingAction());
					newWfSession.setStopAllWorkflowProcessingActionId(lastSession.getStopAllWorkflowProcessingActionId());
					newWfSession.setStopAllWorkflowProcessingActionTxnId(lastSession.getStopAllWorkflowProcessingActionTxnId());
					newWfSession.setActvTxnStopAllWorkflowProcessing(lastSession.isActvTxnStopAllWorkflowProcessing());
					newWfSession.setActvTxnStopAllWorkflowProcessingUser(lastSession.getActvTxnStopAllWorkflowProcessingUser());
					newWfSession.setStopForRTPChangedAction(lastSession.isStopForRTPChangedAction());
				}
	
				lastSession = newWfSession;
				// The child's data stream is looked up in the outbound map by the parent item's id
				// first, then by the stored parent item id. If the map is null or neither id is
				// set, no stream is assigned.
				if (sess.getOutboundDataStreamMap() != null && calledWf.getParentItem() != null &&
						calledWf.getParentItem().getId() != null) {
					newWfSession.setCWFDataStream(sess
							.getOutboundDataStreamMap().get(calledWf.getParentItem().getId()));
				} else if(sess.getOutboundDataStreamMap() != null && calledWf.getParentItemId() != null) {
					newWfSession.setCWFDataStream(sess
							.getOutboundDataStreamMap().get(calledWf.getParentItemId()));
				}
				newWfSession.setOutboundDataStreamMap(sess
						.getOutboundDataStreamMap());
				newWfSession.setTestWorkflow(sess.isTestWorkflow());
				newWfSession.setTestDBAccess(sess.isTestDBAccess());
				newWfSession.setAccount(sess.getAccount());
				newWfSession.setWorkflow(calledWf);
				newTrans = newWfSession.getTransaction();
				// This merge copies the parent's concurrent values into the child. The reverse
				// merge after execution returns them to the parent.
				newWfSession.mergeConcurrentWFSessionValues(sess);
	
				// Set that this is not to be considered a real time
				// workflow when executing call workflow
				newWfSession.isRealTimeWorkflow = false;
				newWfSession.setParentTransactionId(parentTransId);
				newWfSession.setTransaction(newTrans);
				calledWf.setWfSession(newWfSession);
	
				// Counts every fresh child run; resumed children are not counted here.
				SystemManager.addTransactionCount();
	
				newTrans.setAccountName(sess.getTransaction().getAccountName());
				newTrans.setCommName(calledWf.getName());
				newTrans.setWorkflowGroupName(calledWf.getWfGroup().getName());
				// The CallWorkflow item and the child both take the new transaction id, so they
				// are persisted under the same transaction.
				calledWf.setTransactionId(newTrans.getTransactionId());
				parentCallWorkflow.setTransactionId(newTrans.getTransactionId());
	
				if (newWfSession.logWorkflow()) {
					WorkFlowPersister.getInstance().saveWorkFlowItem(
							parentCallWorkflow);
					WorkFlowPersister.getInstance().saveWorkFlowItem(calledWf);
	
					if (sess.logWorkflow()) {
						// A parent item without a workflow id is recorded as "0".
						newTrans.setWorkflowId((parentCallWorkflow
								.getWorkflowId() != null) ? parentCallWorkflow
								.getWorkflowId() : "0");
						WorkFlowPersister.getInstance().saveTransactionItem(
								newTrans, parentCallWorkflow.wfSession);
	
						// Two links are added to the child transaction: a PARENT link pointing
						// back to the parent, and a SUBWORKFLOW link from the parent id to the
						// child id.
						newTrans.addTransactionLink(new TransactionLink(
								newTrans.getTransactionId(), parentTransId,
								parentCallWorkflow.getId(),
								TransactionLink.PARENT, System
										.currentTimeMillis()));
						newTrans.addTransactionLink(new TransactionLink(
	                            parentTransId, newTrans.getTransactionId(),
								calledWf.getId(), TransactionLink.SUBWORKFLOW,
								System.currentTimeMillis()));
					}
				}
	
				newWfSession.setFileNameOverride(getFileProp());
				newWfSession.addSessionOnlyVariable("REMAINING_FILES", getRemainingFiles());
				calledWf.getWfSession().setFileNameOverride(getFileProp());
				calledWf.getWfSession().addSessionOnlyVariable("REMAINING_FILES",  getRemainingFiles());
				Log.info(newWfSession.getWorkflow().getWfKey(), getClass(), "CallWorkflowWorker.execute() Running WF " + calledWf.getAccountName() + "-" + calledWf.getWfGroup().getName() + "-" + calledWf.getName());
				// Runs the child synchronously on this worker thread; the merge below only happens
				// once the child finishes.
				calledWf.execute(newWfSession);
			}

			// The merge runs on both paths, which is why newWfSession must hold the session that
			// actually ran.
			sess.mergeConcurrentWFSessionValues(newWfSession, true);
			// The error flags only move from false to true. For example, a parent that already has
			// communicationErrors set keeps it even if this child reports none.
			if (!parentCallWorkflow.communicationErrors)
				parentCallWorkflow.communicationErrors = calledWf
						.hasCommunicationErrors();
			if (!parentCallWorkflow.validationErrors
					&& sess.getValidationErrorCount() > 0)
				parentCallWorkflow.validationErrors = true;
			if (!parentCallWorkflow.translationErrors)
				parentCallWorkflow.translationErrors = sess
						.isTranslationErrorsFound();

		} finally {
			// Runs even when resuming or executing fails, so timing is closed and the transaction
			// is saved in every case.
			calledWf.endWorkFlowTime();
			WorkFlowPersister.getInstance().saveTransactionItem(newTrans,
							parentCallWorkflow.wfSession);
			// Status and item list are copied onto the parent item only if the parent session's
			// misc map already holds a value under the item's name-and-type key.
			if (parentCallWorkflow.wfSession.getMiscHashMap().get(
							parentCallWorkflow.getNameAndType()) != null) {
				parentCallWorkflow.wfSession.putMiscHashMapValue(parentCallWorkflow.getNameAndType(), calledWf.getStatus());
				parentCallWorkflow.setItemList(calledWf.getItemList());
			}
			try {
				if (parentCallWorkflow.wfSession.logWorkflow()) {
					// When the child has a logger thread the plain save is used; otherwise the
					// overload with the extra true argument is called.
					if (calledWf.getWfSession().getLoggerThread(false) != null)
						WorkFlowPersister.getInstance().saveWorkFlowItem(calledWf);
					else
						WorkFlowPersister.getInstance().saveWorkFlowItem(
								calledWf, true);
				}
			} catch (Exception e) {
	
				// A failed save is only printed, so the logger thread below is still closed.
				e.printStackTrace();
			}
			if (calledWf.getWfSession().getLoggerThread(false) != null) {
				try {
					// Close comes before join, so the join waits for the logger thread to finish
					// and does not block forever.
					calledWf.getWfSession().getLoggerThread().close();
					calledWf.getWfSession().getLoggerThread().join();
				} catch (Throwable e) {
					Log.error(getClass(), e);
				}
	
			}
		}

	}

	public Workflow getCallWorkflow() {
		return calledWorkflow;
	}

	public void setCallWorkflow(Workflow _calledWorkflow) {
		this.calledWorkflow = _calledWorkflow;
	}

	public WFSession getParentWfSession() {
		return parentWfSession;
	}

	public void setParentWfSession(WFSession _parentWfSession) {
		this.parentWfSession = _parentWfSession;
	}

	public CallWorkflow getParentCallWorkflow() {
		return parentCallWorkflow;
	}

	public void setParentCallWorkflow(CallWorkflow _parentCallWorkflow) {
		this.parentCallWorkflow = _parentCallWorkflow;
	}

	public FileProperties getFileProp() {
		return fileProp;
	}

	public void setFileProp(FileProperties _fileProp) {
		this.fileProp = _fileProp;
	}

	public String getRemainingFiles() {
		return remainingFiles;
	}

	public void setRemainingFiles(String remainingFiles) {
		this.remainingFiles = remainingFiles;
	}

}
