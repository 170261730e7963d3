/*
 * Runs the workflow items nested inside an ELSE branch, in order, within the session it is given.
 * Items marked concurrent go to a lazily created WorkerGroup sized by MAX_THREADS; the others run
 * inline. Before an item runs, any queued item without guaranteed delivery has its status
 * refreshed from the transactions of its sub-workflows. Disabled items are skipped. A kill event,
 * a stop flag or a testing-session STOP ends the loop. The finally block waits for concurrent
 * work, then sets SUCCESS unless the workflow is queued.
 */
package com.norsalor.bridgegate.workflow;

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

public class ElseItemList extends WorkflowItem {

    private static final long serialVersionUID = 2L;

	/**
	 * Transient, so it is not serialized. It is created on first use by getWorkerGroup.
	 */
	private transient WorkerGroup workerGroup = null;
	/**
	 * Defaults to 5 and can be overridden by the MAX_THREADS attribute.
	 */
	private int maxThreads = 5;


	public ElseItemList() {

		this.setAction("ELSE_ITEM_LIST");
		this.setType("ELSE_ITEM_LIST");
		this.setItemList(new ArrayList());
	}


	public String getNameAndType() {
		return LocalizedText.getLocalizedString("ELSE_LIST")
				+ ": " + this.getName();
	}


	/**
	 * True if any child item performed its action; an empty list gives false.
	 */
	public boolean performedAction() {
		Iterator itr = itemList.iterator();
		while (itr.hasNext()) {
			IWorkflowItem wfItem = (IWorkflowItem) itr.next();
			if (wfItem.performedAction()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Any incomplete child makes the list incomplete; only when all children are complete does the
	 * item's own flag decide.
	 */
	public boolean isComplete() {

		Iterator itr = itemList.iterator();
		while (itr.hasNext()) {
			IWorkflowItem wfItem = (IWorkflowItem) itr.next();
			if (wfItem.isComplete() == false) {
				return false;
			}
		}

		return super.isComplete();
	}


	public WFSession execute(WFSession newWfSession) {

		wfSession = newWfSession;
		boolean doSave = false;
		// The list is marked complete up front; that is cleared only if an item throws while being
		// started.
		this.setExecuted(true);
		this.setComplete(true);
		WorkflowThread wft = null;

		try {
			Iterator itr = itemList.iterator();
			while (itr.hasNext()) {
				IWorkflowItem wfItem = (IWorkflowItem) itr.next();

				if (queuedNotGuarantyDelivery(wfItem)) {
					try {
						List<String> stats = new ArrayList<String>();
						ArrayList<TransactionLink> links = null;
						if (wfItem != null && wfItem.getWfSession() != null && wfItem.getWfSession().getTransaction() != null)
							links = wfItem.getWfSession().getTransaction().getTransactionLinksByType(TransactionLink.SUBWORKFLOW);
						
						if(links != null && !links.isEmpty()){
							for (TransactionLink tLink : links){							
								// Statuses still PROCESSING or NOT_EXECUTED are ignored. If every
								// linked transaction is in those states, stats is empty and the
								// item keeps its original status.
								Transaction tLinkTrans = BridgegatePersister.getInstance().getTransactionById(tLink.getTransactionLinkId(), null, null, false);
								if(!IWorkflowStatus.STATUS_PROCESSING.equals(tLinkTrans.getStatus()) && !IWorkflowStatus.STATUS_NOT_EXECUTED.equals(tLinkTrans.getStatus())){
									stats.add(tLinkTrans.getStatus());
								}
							}
							String origStatus = wfItem.getStatus();
							if(stats.isEmpty()){
								stats.add(origStatus);
							}
							wfItem.setStatus(filterHighestPriorityStatus(stats));
							if (wfItem instanceof SendData && IWorkflowStatus.STATUS_SUCCESS.equals(wfItem.getStatus())) {
								((SendData) wfItem).setDataSent(true);
							}
							// doSave is not reset inside the loop, so once one item changes status
							// every later item is saved as well.
							if(!origStatus.equals(wfItem.getStatus()))
								doSave = true;
						}
						Log.debug(wfItem.getWfSession().getWorkflow().getWfKey(), getClass(), " After queuedNotGuarantyDelivery() test wfItem id: " + wfItem.getId() + "\twfItem status: " + wfItem.getStatus());
					} catch (Exception ex) {
						// Refresh failures are only logged at debug level, and the item still goes
						// on to the enabled check and execution.
						Log.debug(getClass(), " execute() error updating status for queued Not GuarantyDelivery wfItem", ex);					
					}

				}
				
				// Disabled items are skipped, but still trigger a save for send-each-relation
				// SendData items. Disabled items other than comments are marked skipped and complete.
				if (!wfItem.isEnabled()){
					if (wfItem instanceof SendData && ((SendData)wfItem).isSendEachRelation()) {
						doSave = true;
					}
					if (!(wfItem instanceof CommentItem)) {
						wfItem.appendStatusMessage(LocalizedText.encodeKey("WF_ITEM_SKIPPED"));
						wfItem.setStatus(STATUS_COMPLETE);
					}
					continue;
				}
				// A kill event marks the current item USER_CANCELLED and ends the loop, while a
				// plain stop flag ends it without changing any status.
				if (wfSession.isKillWorkflowFromWorkflowEvent()){
					wfSession.appendStatusMessage(LocalizedText.encodeKey("WF_KILL_WORKFLOW_EVENT_EXECUTED"), wfItem.getId());
					wfItem.setStatus(STATUS_USER_CANCELLED);
					break;
				}
				if (wfSession.isStopWorkflow()) {
					break;
				}
				try {

					// The item is tied to this list, the current session and its transaction
					// before its thread wrapper is built.
					wfItem.setWfSession(wfSession);
					wfItem.setParentItem(this);
					wfItem.setParentWorkflowId(this.getWorkflowId());
					wfItem.beginWorkFlowTime();
					wfItem.setTransactionId(wfSession.getTransaction().getTransactionId());
					wft = new WorkflowThread(wfSession);
					wft.setWfItem(wfItem);
					// When the testing session returns STOP before execution, the method returns
					// early, but the outer finally still waits for concurrent work and sets the
					// status.
					if (wfSession.getTestingSession() != null
							&& wfSession.getTestingSession().notify(wfItem,
									TestingEvent.EXECUTION, "PRE") == TestingSession.STOP) {
						wfSession.setStopWorkflow(true);
						return wfSession;
					}

					if (wfItem.isConcurrent()) {
						// start() is called for every concurrent item on the same lazily created
						// group.
						getWorkerGroup().start();
						getWorkerGroup().addWork(wft);
					} else
						wft.execute();

				} catch (Exception e) {
					// A failure while starting an item marks the list incomplete and is attached
					// to the item, and the loop moves on to the next item.
					this.setComplete(false);
					e.printStackTrace();
					Log.println(wfSession.getWorkflow().getWfKey(), getClass(), e);
					wfItem.appendErrorMessage(e);

				} finally {
					// The synced item replaces wfItem, so that object is the one saved and passed
					// to the testing session.
					wfItem = syncWfItem(wfItem, wfSession);
					try {
						if ((wft != null && wft.didWFItemExecute()) || doSave) {
							WorkFlowPersister.getInstance().saveWorkFlowItem(wfItem);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (wfSession.getTestingSession() != null
							&& wfSession.getTestingSession().notify(wfItem,
									TestingEvent.POST_EXECUTION, "POST") == TestingSession.STOP) {
						wfSession.setStopWorkflow(true);
						return wfSession;
					}
				}
			}
		}

		finally {
			// Waiting only happens if a concurrent item created the group, so a purely sequential
			// list never blocks here.
			if (workerGroup != null) {
				this.workerGroup.finishedAddingWork();
				this.workerGroup.waitUntilFinished();
			}

			if (!STATUS_QUEUED.equals(wfSession.getWorkflow().getStatus())) {
				this.setStatus(IWorkflowStatus.STATUS_SUCCESS);
			}

		}

		return wfSession;
	}

	/**
	 * Always returns true, whatever the inherited conditions yield.
	 */
	public boolean evaluateConditions(WFSession wfSess) {
		boolean processThis = super.evaluateConditions(wfSess);

		if (!processThis) {
			processThis = true;
		}

		return processThis;
	}


	public void setAttribs(HashMap attribMap) {

		super.setAttribs(attribMap);

		// An absent MAX_THREADS keeps the current value, and a non-numeric value throws
		// NumberFormatException from parseInt.
		String mt = (String) attribMap.get("MAX_THREADS");

		if (mt != null) {
			maxThreads = Integer.parseInt(mt);
		}

	}


	/**
	 * Writes MAX_THREADS as a string so setAttribs can parse it back. LOG_WFITEM_DETAILS becomes
	 * "TRUE" or "FALSE".
	 */
	public HashMap getTemplateAttribs() {

		HashMap attribMap = new HashMap();

		attribMap.put("NAME", getName());
		attribMap.put("ACTION", getAction());
		attribMap.put("ID", getId());
		attribMap.put("VLOC", getVisualLocation());
		attribMap.put("VLINK", getVisualLink());
		attribMap.put("VLINK2", getVisualLink2());

		attribMap.put("MAX_THREADS", "" + this.getMaxThreads());

		attribMap.put("LOG_WFITEM_DETAILS", (isLogWfItemDetails() == false) ? "FALSE" : "TRUE");


		return attribMap;
	}


	/**
	 * This item defines no session variables, so an empty list is returned for any id.
	 */
	public ArrayList getSessionVarNames(String ididIn) {

		ArrayList retList = new ArrayList();

		return retList;
	}


	/**
	 * The group is sized by maxThreads at first use; a later setMaxThreads does not resize a group
	 * that already exists.
	 */
	public WorkerGroup getWorkerGroup() {
		if (workerGroup == null) {
			workerGroup = new WorkerGroup(this.maxThreads);
		}
		return workerGroup;
	}

	public void setWorkerGroup(WorkerGroup workerGroup) {
		this.workerGroup = workerGroup;
	}

	public int getMaxThreads() {
		return maxThreads;
	}

	public void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}


	/**
	 * Each image accessor returns a fixed ImageUtil constant for the ELSE condition icon at that
	 * size.
	 */
	@Override
	public String getImagePath16() {
		return ImageUtil.imgConditionELSE16;
	}


	@Override
	public String getImagePath24x16() {
		return ImageUtil.imgConditionELSE24x16;
	}
	
	
	@Override
	public String getWithDescrImagePath16() {
		return ImageUtil.imgConditionELSEWithDescr16;
	}


	@Override
	public String getImagePath32() {
		return ImageUtil.imgConditionELSE32;
	}


}
