/*
 * Runs a workflow step's child items again and again, one pass at a time, and stops when a count,
 * a delimited list, a pass cap or the inherited conditions say so. Each run of execute first
 * clones an untouched template of the item. Each pass then clones that template again, numbers the
 * copy, adds it under this item and runs the copy's enabled, incomplete children, either inline or
 * on a shared worker group. Pass state lives in currentLoopIndex, loopItemList and keepLooping,
 * and is published as the LOOP_COUNT and LOOP_LIST_VALUE variables; evaluateConditions reads this
 * state after each pass to decide whether another pass follows. Settings arrive as string
 * attributes through setAttribs and leave through getTemplateAttribs; count settings stay as
 * strings so that session variables can be expanded into them at run time.
 */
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.compress.utils.Lists;

public class LoopItem extends WorkflowItem {

	private static final long serialVersionUID = 2L;

	/**
	 * Created lazily by getWorkerGroup and not serialized, so it is null after deserialization
	 * until a concurrent child needs it; execute waits on it only if it exists.
	 */
	private transient WorkerGroup workerGroup = null;

	

	/**
	 * Thread cap for the worker group; it is read only when the group is first built, so a later
	 * change does not resize an existing group.
	 */
	private int maxThreads = 5;
	/**
	 * Kept as text because getMaxLoopInt expands session variables in it before parsing; the
	 * default stops a loop after 999 passes.
	 */
	private String maxLoops = "999";
	/**
	 * Also expanded and parsed at run time by getLoopOverValueInt; a value that fails to parse
	 * counts as 0.
	 */
	private String loopOverValue = "";
	private String loopOverList = "";
	
	/**
	 * setDelimiter turns the CRLF keyword into a newline; with an empty delimiter the expanded
	 * list is never split.
	 */
	private String delimiter = ""; // Delimiter used to split string in loopOverList
	
	/**
	 * One-based number of the pass being run; execute resets it to 1 and clone to 0, and it is
	 * incremented after each pass's condition check, so after the loop it is one more than the
	 * passes completed.
	 */
	private int currentLoopIndex = 1;

	/**
	 * Holds the per-pass copies made by execute; its size is what evaluateConditions compares to
	 * the max loops cap, and any entry makes performedAction true.
	 */
	protected ArrayList<LoopItem> loopItemList = new ArrayList<LoopItem>(1);

	/**
	 * Cleared by a kill event, a stop request or a false condition result; execute only ever
	 * clears it.
	 */
	boolean keepLooping = true;
	
	// define loop types 
	private static HashMap localizedToLoopType = null;
	/**
	 * These maps are filled by getLocalizedLoopTypes during class initialization, and both
	 * declarations must stay above localizedLoopTypeList: static fields initialize in source
	 * order, so a later "= null" would wipe the maps the initializer had just filled.
	 */
	private static HashMap loopTypesToLocalized = null;
	/**
	 * Built once at class load; it holds a SELECT placeholder followed by the condition, list and
	 * value labels, so it has four entries and no plugin entry.
	 */
	private static String[] localizedLoopTypeList = getLocalizedLoopTypes();
	
	/**
	 * Empty until set; isValid accepts only exact matches from validLoopTypes, while the other
	 * checks compare it ignoring case.
	 */
	private String loopType = "";
	
	/**
	 * List.of gives an immutable list whose contains is case-sensitive, so isValid treats
	 * "loop_type_list" as an unknown type.
	 */
	private static List<String> validLoopTypes = 
			List.of("LOOP_TYPE_VALUE", "LOOP_TYPE_LIST", 
					"LOOP_TYPE_CONDITION","LOOP_TYPE_PLUGIN");	

	public LoopItem() {
		// Action and type are both LOOP_ITEM, and setItemList starts the child list empty.
		this.setAction("LOOP_ITEM");
		setType("LOOP_ITEM");
		setItemList(new ArrayList());
	}
	
	
	@Override
	public String getNameAndType() {
		return LocalizedText.getLocalizedString("LBL_LOOP_ITEM")+": "+ getName();
	}

	/**
	 * Depth-first search in list order: for children [SendData, LoopItem{GetData A}, GetData B] it
	 * returns A, because the nested loop is reached first; it returns null when the list is null
	 * or holds none.
	 */
	public GetData getFirstGetData() {
		GetData returnVal = null;
		if(itemList != null) {
			Iterator itr = itemList.iterator();
			
			while(itr.hasNext()) {
				IWorkflowItem wi = (IWorkflowItem) itr.next();
				
				if(wi instanceof GetData) {
					returnVal = (GetData)wi;
					
					if(returnVal != null) {
						return returnVal;
					}
				} else if(wi instanceof LoopItem) {
					returnVal = ((LoopItem)wi).getFirstGetData();
					
					if(returnVal != null) {
						return returnVal;
					}
				}
			}
		} else {
			return returnVal;
		}

		return returnVal;
	}

	/**
	 * Returns the live list of pass copies, so callers see copies added by later passes.
	 */
	public ArrayList<LoopItem> getLoopItemList() {
		return loopItemList;
	}

	@Override
	public ArrayList<WorkflowItem> getWorkFlowItemsSequential() {
		// Flattens the tree in pre-order: each child is listed and, if it is a loop item, all of
		// its descendants follow right after it. For [A, L{B, C}, D] the result is A, L, B, C, D;
		// null entries are skipped.
		ArrayList<WorkflowItem> list = new ArrayList<WorkflowItem>();
		if(this.itemList != null) {
			Iterator itr = this.itemList.iterator();
	
			while (itr.hasNext()) {
				WorkflowItem wfItem = (WorkflowItem) itr.next();
				if (wfItem != null) {
					list.add(wfItem);
					if (wfItem instanceof LoopItem) {
						LoopItem itemList = (LoopItem) wfItem;
						list.addAll(itemList.getWorkFlowItemsSequential());
					}
				}
			}
		}

		return list;
	}

	public String getMaxLoops() {
		return maxLoops;
	}

	public void setMaxLoops(String maxLoops) {
		this.maxLoops = maxLoops;
	}

	public String getLoopOverList() {
		return loopOverList;
	}

	public void setLoopOverList(String loopOverList) {
		this.loopOverList = loopOverList;
	}

	public String getLoopOverValue() {
		return loopOverValue;
	}

	public void setLoopOverValue(String loopOverValue) {
		this.loopOverValue = loopOverValue;
	}

	/**
	 * Same search as getFirstGetData, but for SendData: direct matches and nested loop items are
	 * checked in list order.
	 */
	public SendData getFirstSendData() {
		SendData returnVal = null;
		if(itemList != null) {
			Iterator itr = itemList.iterator();
			
			while(itr.hasNext()) {
				IWorkflowItem wi = (IWorkflowItem) itr.next();
				
				if(wi instanceof SendData) {
					returnVal = (SendData)wi;
					
					if(returnVal != null) {
						return returnVal;
					}
				} else if(wi instanceof LoopItem) {
					returnVal = ((LoopItem)wi).getFirstSendData();
					
					if(returnVal != null) {
						return returnVal;
					}
				}
			}
		} else {
			return returnVal;
		}

		return returnVal;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norsalor.bridgegate.workflow.IWorkflowItem#performedAction()
	 */
	@Override
	public boolean performedAction() {
		// Once execute has created any pass copy, the item counts as having acted without asking
		// its children.
		if(loopItemList.size() > 0) {
			return true;
		}

		// Now loop through all WorkflowItems
		Iterator itr = itemList.iterator();

		while(itr.hasNext()) {
			IWorkflowItem wfItem = (IWorkflowItem) itr.next();

			if(wfItem.performedAction()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public ArrayList<Workflow> getAllCallWorkflows() {

		// Collects the targets of direct CallWorkflow children and appends whatever each child
		// reports, so nested loops contribute theirs recursively; a CallWorkflow with a null
		// target adds nothing of its own.
		ArrayList<Workflow> list = new ArrayList<Workflow>();

		Iterator itr = itemList.iterator();

		while(itr.hasNext()) {
			WorkflowItem wfItem = (WorkflowItem) itr.next();

			if((wfItem instanceof CallWorkflow)) {
				CallWorkflow cw = (CallWorkflow) wfItem;

				if(cw.getCalledWf() != null) {
					list.add(cw.getCalledWf());
				}
			}

			list.addAll(wfItem.getAllCallWorkflows());

		}

		return list;
	}

	@Override
	public void setItemList(ArrayList newItemList) {
		// Always builds a fresh list, so the argument list is not kept; each element goes through
		// addItemToList. A null argument throws NullPointerException.
		itemList = new ArrayList();

		Iterator itr = newItemList.iterator();

		while(itr.hasNext()) {
			IWorkflowItem wfItem = (IWorkflowItem) itr.next();
			addItemToList(wfItem);
		}
	}

	@Override
	public void addItemToList(IWorkflowItem wfItem) {
		itemList.add(wfItem);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norsalor.bridgegate.workflow.IWorkflowItem#isComplete()
	 */
	@Override
	public boolean isComplete() {
		// Now loop through all WorkflowItems
		Iterator itr = itemList.iterator();

		// A single incomplete child returns false; the inherited completion flag is consulted only
		// when every child is complete.
		while(itr.hasNext()) {
			IWorkflowItem wfItem = (IWorkflowItem) itr.next();

			if(!wfItem.isComplete()) {
				return false;
			}
		}

		return super.isComplete();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norsalor.bridgegate.workflow.IWorkflowItem#getFilesRemaining()
	 */
	@Override
	public int getFilesRemaining() {
		// Returns the first positive count, not a total: children reporting 0, 3 and 5 give 3. If
		// none is positive, the last child's value is returned, or 0 when there are no children.
		int fileRem = 0;

		// Now loop through all WorkflowItems
		Iterator itr = itemList.iterator();

		while(itr.hasNext()) {
			IWorkflowItem wfItem = (IWorkflowItem) itr.next();

			fileRem = wfItem.getFilesRemaining();

			if(fileRem > 0) {
				return fileRem;
			}
		}

		return fileRem;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norsalor.bridgegate.workflow.IWorkflowItem#getTransactionIds()
	 */
	@Override
	public ArrayList getTransactionIds() {
		ArrayList list = new ArrayList();

		// This item's own transaction id comes first, and only when performedAction holds; each
		// child's ids follow, so nested loop items add theirs recursively.
		if(performedAction()) {
			list.add(getTransactionId());
		}

		// Now loop through all WorkflowItems
		Iterator itr = itemList.iterator();

		while(itr.hasNext()) {
			IWorkflowItem wfItem = (IWorkflowItem) itr.next();

			list.addAll(wfItem.getTransactionIds());
		}

		return list;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norsalor.bridgegate.workflow.IWorkflowItem#updateBreakPoints(com.norsalor.bridgegate.workflow.Workflow)
	 */
	@Override
	public void updateBreakPoints(Workflow wf) {
		// Copies each child's breakpoint flag from the item with the same id in wf, then recurses
		// so that nested loop children are updated too; a null workflow leaves everything as it
		// is.
		if(wf == null) {
			return;
		}

		Iterator itr = getItemList().iterator();

		while(itr.hasNext()) {
			IWorkflowItem dest = (IWorkflowItem) itr.next();
			IWorkflowItem source = wf.getWfItemById(dest.getId());

			if(dest != null && source != null) {
				dest.setBreakPoint(source.hasBreakPoint());
			}

			if(dest != null) {
				dest.updateBreakPoints(wf);
			}
		}
	}

	public int getMaxLoopInt() {
		// Falls back to 99999 when expansion or parsing fails, after adding an error message to
		// the session; a value that expands to 12 gives 12, and one that expands to abc gives
		// 99999.
		int imaxLoops = 99999;

		try {
			// Expand session variables
			imaxLoops =
					Integer.parseInt(wfSession.expandWithSessionVars(getId(), maxLoops));
		} catch(Exception e) {
			wfSession.appendErrorMessage(LocalizedText.encodeKey("ERROR_EXPAND") + " MaxLoops Value:" + maxLoops, getId());
		}

		return imaxLoops;
	}
	
	public int getLoopOverValueInt() {
		// Unlike the max loops cap, a failed parse gives 0, which evaluateConditions reads as stop
		// after the first pass, since 1 < 0 is false.
		int iLoops = 0;

		try {
			// Expand session variables
			iLoops = Integer.parseInt(wfSession.expandWithSessionVars(getId(), loopOverValue));
		} catch(Exception e) {
			wfSession
			.appendErrorMessage(LocalizedText.encodeKey("ERROR_EXPAND") + " Loop Over Value:" + loopOverValue, getId());
		}

		return iLoops;
	}
	
	public List<String> getLoopOverListCol() {
		// Expand session variables
		List<String> loopList = Lists.newArrayList();

		try {
			
			if(loopOverList != null && !loopOverList.isEmpty()) {

				// Get the session variable value
				String expanded =
						wfSession.expandWithSessionVars(getId(), loopOverList);

				// Continue ONLY if there is a valid session variable value
				if(expanded != null && !expanded.isEmpty()) {
					// Check for delimiter value and split into list if found
					String delim =  getDelimiter();
					// An expansion that equals the raw text (ignoring case) and is still wrapped
					// in percent signs is taken as unresolved, and the whole text becomes the only
					// element.
					if (loopOverList.equalsIgnoreCase(expanded) && 
							expanded.startsWith("%") && expanded.endsWith("%")) {
						/**
						 *  Here we canot find a session text value so add
						 *  whole string as list value
						 */
						loopList.add(expanded);
					} else if(delim != null && !delim.isEmpty() && expanded.contains(delim)){
						// Pattern.quote makes the delimiter literal, so "." or "|" split as plain
						// characters. String.split drops trailing empty strings: "a,b,," with ","
						// gives [a, b], while "a,,b" keeps an empty middle element.
						loopList = new ArrayList<String>(Arrays.asList(expanded.split(Pattern.quote(delim)))); 
					} else {
						/**
						 *  Here we have ppulated the Loop list attribute,
						 *  So if we don't have a delimiter that means we have 
						 *  a real list with only one value in it, and we 
						 *  add this list value to the loopListCol.
						 */
						loopList.add(expanded);
					}
				}
			}
		} catch(Exception e) {
			wfSession
			.appendErrorMessage(LocalizedText.encodeKey("ERROR_EXPAND") + " Loop Over List:" + loopOverList, getId());
		}

		return loopList;
	}

	public String getLoopOverListValue(int _currentLoopIndex) {
		// The index is one-based: index 2 on [a, b, c] gives b. An index past the end is caught,
		// reported to the session and yields an empty string.
		String loopOverListValue = "";
			
		try {
			if(currentLoopIndex > 0) {
				loopOverListValue = getLoopOverListCol().get(_currentLoopIndex-1);
			}
		} catch(Exception e) {
			wfSession
			.appendErrorMessage(" getLoopOverListValue() error: Loop Over List:" + loopOverList, getId());
		}

		return loopOverListValue;

	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norsalor.bridgegate.workflow.WorkflowItem#execute(com.norsalor.bridgegate.workflow.WFSession)
	 */
	@Override
	public WFSession execute(WFSession newWfSession) {
		// The flags are set up front, so the item counts as executed and complete while its passes
		// run; a child that throws clears the complete flag in the catch below.
		this.wfSession = newWfSession;
		setExecuted(true);
		setComplete(true);

		WorkflowThread wft = null;
		// Resets the pass state on each call, so a re-run starts with no copies and at pass 1.
		loopItemList = new ArrayList<LoopItem>();
		currentLoopIndex = 1;

		try {

			if(loopOverList != null && loopOverList.length() > 0) {
				appendStatusMessage("Loop over list = " + wfSession.expandWithSessionVars(getId(), loopOverList));
			} else if (loopOverValue != null && loopOverValue.length() > 0){
				appendStatusMessage("Loop over value = " + getLoopOverValueInt());
			}
			// Keep an unchanged copy to clone for each pass of the loop
			LoopItem originalLoopItem = (LoopItem) clone();
			setItemList(new ArrayList());

			// Keep showing the LoopItem inside the WorkflowStatusPanel
			// and keep adding copies of the children items.
			// Since we have cloned the originalLoopItem, the originalLoopItem
			// should have completed flags set to FALSE

			while(keepLooping) {
				// Each pass works on its own clone of the template, which clone gives a pass index
				// of 0 and an empty copy list.
				LoopItem lItem = (LoopItem) originalLoopItem.clone();

				lItem.beginWorkFlowTime();

				// Add LOOP_COUNT Session Variable so we can track loops in expansions etc
				getStatusContainer().getWfItemVariables().put("LOOP_COUNT", ""+currentLoopIndex);
				lItem.getStatusContainer().getWfItemVariables().put("LOOP_COUNT", "" + currentLoopIndex);

				// Only the list type publishes LOOP_LIST_VALUE; the value is also stored at
				// workflow level under this item's id, so children inside the copy can expand it.
				if ("LOOP_TYPE_LIST".equalsIgnoreCase(getLooptype())) {
					
					// Add current loop value to session variable
					String currentLoopListValue = getLoopOverListValue(currentLoopIndex);
					
					getStatusContainer().getWfItemVariables().put("LOOP_LIST_VALUE", "" + currentLoopListValue);
					lItem.getStatusContainer().getWfItemVariables().put("LOOP_LIST_VALUE", "" + currentLoopListValue);
					
					// Add current loop value to workflow level so we can access the value in the child loop items to process too
					wfSession.addWfItemVar(getId(), "LOOP_LIST_VALUE", "" + currentLoopListValue);
				
				}
				
				// Moves the text gathered in the session's temp buffer into this pass's status,
				// including the condition summary that evaluateConditions wrote after the previous
				// pass, and then empties the buffer.
				lItem.getStatusContainer().addStatusMessage(wfSession.getTempMessage().toString());
				wfSession.setTempMessage(new StringBuffer());

				// For example, pass 3 of an item named Read becomes "[3] - Read".
				lItem.setName("[" + (currentLoopIndex) + "] - " + lItem.getName());
				lItem.setParentItem(this);
				lItem.setWfSession(wfSession);
				lItem.setWorkflowId(null);
				addItemToList(lItem);

				loopItemList.add(lItem);

				// Marked successful before its children run; the status is set again after the
				// inner loop.
				lItem.setStatus(STATUS_SUCCESS);

				// Now we change the parent of all children items to
				// be the new lItem
				Iterator itr = lItem.getItemList().iterator();

				while(itr.hasNext()) {
					IWorkflowItem wfItem = (IWorkflowItem) itr.next();

					wfItem.setParentItem(lItem);
					wfItem.setWfSession(wfSession);
					wfItem.setWorkflowId(null);
				}

				// TESTING SESSION
				if(wfSession.getTestingSession() != null) {
					if((wfSession.getTestingSession().notify(lItem, TestingEvent.PRE_EXECUTION, "NEW_LOOP") ==
							TestingSession.STOP)) {
						// Stop the workflow - testing session wants to stop
						wfSession.setStopWorkflow(true);
						return wfSession;
					}
				}

				try {
					// A failed save is only logged, so a persistence error here does not stop the
					// loop.
					WorkFlowPersister.getInstance().saveWorkFlowItem(lItem);
				} catch(Exception e) {
					Log.exception(getClass(), e);
				}

				Iterator itr1 = lItem.getItemList().iterator();

				// Where we actually execute the contents of the loop
				while(itr1.hasNext()) {
					IWorkflowItem wfItem = (IWorkflowItem) itr1.next();
					
					// Disabled comment items are skipped before the kill and stop checks and never
					// reach the try block, so they get no status, save or testing notification.
					if((wfItem instanceof CommentItem) && (!wfItem.isEnabled())) {
						// Skip this item
						continue;
					}


					// Check for WorkFlowEvent.KILL_WORKFLOW
					if(wfSession.isKillWorkflowFromWorkflowEvent()) {
						wfSession.appendStatusMessage(LocalizedText
								.encodeKey("WF_KILL_WORKFLOW_EVENT_EXECUTED"), wfItem.getId());
						keepLooping = false;
						wfItem.setStatus(STATUS_USER_CANCELLED);
						break;
					}

					// A stop request breaks out the same way but leaves the child's status
					// untouched.
					if(wfSession.isStopWorkflow()) {
						keepLooping = false;
						break;
					}

					// Set by the queued-status refresh, or by completed SendData items that send
					// per relation; it forces a save in the finally block even when no thread ran.
					boolean doSave = false;
					
					try {
						wfItem.setWfSession(wfSession);
						wfItem.setParentItem(lItem);

						// The continue still runs the finally block below, so skipped items are
						// synced, may be saved and are reported to a testing session.
						if(!wfItem.isEnabled())                                           // disabled WFitem
						{
							wfItem.appendStatusMessage(LocalizedText.encodeKey("WF_ITEM_SKIPPED"));
							wfItem.setStatus(STATUS_COMPLETE);
							continue;
						} else if(queuedNotGuarantyDelivery(wfItem)) {
							try {

								// Re-Query current queued Workflow status and have it copied to this item.                 
								// Not get data item -- set the status to the status I got

								List<String> stats = new ArrayList<>();
								ArrayList<TransactionLink> links =
										wfItem.getWfSession().getTransaction().
										getTransactionLinksByType(TransactionLink.SUBWORKFLOW);

								if(links != null && !links.isEmpty()) {

									for(TransactionLink tLink : links) {
										Transaction tLinkTrans =
												BridgegatePersister.getInstance().
												getTransactionById(
														tLink.getTransactionLinkId(), null, null,
														false);

										if(!IWorkflowStatus.STATUS_PROCESSING.equals(
												tLinkTrans.getStatus()) &&
												!IWorkflowStatus.STATUS_NOT_EXECUTED.equals(
														tLinkTrans.getStatus())) {
											stats.add(tLinkTrans.getStatus());
										}
										}
									String origStatus = wfItem.getStatus();
									if(stats.isEmpty()) {
										stats.add(origStatus);
									}
									wfItem.setStatus(filterHighestPriorityStatus(stats));

									// A SendData whose rebuilt status is success is marked as
									// sent.
									if (wfItem instanceof SendData && IWorkflowStatus.STATUS_SUCCESS.equals(wfItem.getStatus())){
										((SendData)wfItem).setDataSent(true);
									}
									if(!origStatus.equals(wfItem.getStatus())) {
										doSave = true;
									}
									}

								Log.debug(wfItem.getWfSession().getWorkflow().getWfKey(), this.getClass(),
										" After queuedNotGuarantyDelivery() test wfItem id: " + wfItem.getId()
										+ "\twfItem status: " + wfItem.getStatus());
							} catch(Exception ex) {
								Log.debug(getClass(), " execute() error updating status for queued Not GuarantyDelivery wfItem", ex);
							}

							// Marked complete whatever the refresh found, so the completion check
							// just below skips it.
							wfItem.setComplete(true);
						}

						// Completed children are not run again; only a SendData that sends each
						// relation is flagged for saving.
						if(wfItem.isComplete()) {
							if(wfItem instanceof SendData && ((SendData) wfItem).isSendEachRelation()) {
								doSave = true;
							}
							continue;
						}

						// This loop item's executed flag is cleared as soon as any child is about
						// to run.
						setExecuted(false);
						wfItem.beginWorkFlowTime();

						// The child runs under the session's current transaction id.
						wfItem.setTransactionId(wfSession.getTransaction().getTransactionId());

						wft = new WorkflowThread(wfSession);
						wft.setWfItem(wfItem);

						// TESTING SESSION
						if(wfSession.getTestingSession() != null) {
							if((wfSession.getTestingSession().notify(wfItem, TestingEvent.EXECUTION, "PRE") == TestingSession.STOP)) {
								// Stop the workflow - testing session wants to stop
								wfSession.setStopWorkflow(true);
								return wfSession;
							}
						}

						// Concurrent children are queued on the shared worker group and this loop
						// moves on without waiting; the group is drained only once, in the outer
						// finally, after all passes. Other children run to the end here, in order.
						if(wfItem.isConcurrent()) {

							getWorkerGroup().start();
							getWorkerGroup().addWork(wft);

						} else {
							wft.execute();
						}
						
						} catch(Exception e) {
						// A child's failure marks the loop item itself incomplete and records the
						// error on the child; the loop goes on with the next child.
						setComplete(false);

						e.printStackTrace();
						Log.println(wfSession.getWorkflow().getWfKey(), getClass(), e);
						wfItem.appendErrorMessage(e);
					} finally {
						// The synced reference replaces the local one, so the save and the
						// notification below use it.
						wfItem = syncWfItem(wfItem, wfSession);

						try {
							// Because && binds tighter than ||, the child is saved when wft is
							// non-null and reports that its item ran, or when doSave is set.
							if(wft != null && wft.didWFItemExecute() || doSave) {
								WorkFlowPersister.getInstance().saveWorkFlowItem(wfItem);
							}
						} catch(Exception e) {
							Log.exception(getClass(), e);
						}

						// TESTING SESSION
						if(wfSession.getTestingSession() != null) {
							if((wfSession.getTestingSession().notify(wfItem, TestingEvent.POST_EXECUTION, "POST") ==
									TestingSession.STOP)) {
								// Stop the workflow - testing session wants to stop
								wfSession.setStopWorkflow(true);
								return wfSession;
							}
						}
						
						
					}
				}       // end while - inner

				lItem.setStatus(STATUS_SUCCESS);
				// The && skips evaluateConditions once keepLooping is already false, so a kill or
				// stop is never overridden by a true condition.
				keepLooping = keepLooping && evaluateConditions(wfSession);

				// Incremented after the check, so evaluateConditions sees the number of the pass
				// just finished.
				currentLoopIndex++;

				lItem.endWorkFlowTime();

				// The pass copy and then this item are reported to a testing session, and either
				// report can stop the workflow.
				if(wfSession.getTestingSession() != null) {
					if((wfSession.getTestingSession().notify(lItem, TestingEvent.POST_EXECUTION, "POST") ==
							TestingSession.STOP)) {
						// Stop the workflow - testing session wants to stop
						wfSession.setStopWorkflow(true);
						return wfSession;
					}
				}

				// TESTING SESSION
				if(wfSession.getTestingSession() != null) {
					if((wfSession.getTestingSession().notify(this, TestingEvent.POST_EXECUTION, "POST") ==
							TestingSession.STOP)) {
						// Stop the workflow - testing session wants to stop
						wfSession.setStopWorkflow(true);
						return wfSession;
					}
				}
			}       // end while - Outer

		} finally {
			// Runs on every exit, early returns included: queued concurrent work is waited for
			// before counts and status are written.
			if(workerGroup != null) {
				workerGroup.finishedAddingWork();
				workerGroup.waitUntilFinished();
			}
			
			// currentLoopIndex is one past the last completed pass, so three full passes record a
			// LOOP_COUNT of 3.
			getStatusContainer().getWfItemVariables().put("LOOP_COUNT", ""+(currentLoopIndex-1));

			wfSession
			.appendStatusMessage(LocalizedText.encodeKey("LOOP_ITEM_STATUS") + (currentLoopIndex - 1) + " Times", getId());
			
			// Do not set complete if this workflow 
			// has been queued or we may cause a premature
			// send data
			if(!IWorkflowStatus.STATUS_QUEUED.equals(wfSession.getWorkflow().getStatus())) {
				setStatus(STATUS_COMPLETE);
			}
			
		}

		return wfSession;
	}
	
	@Override
	public void initWorkflowItemDefaultVars(StatusContainer sc) {
		if(sc == null) {
			return;
		}
		// Defaults let these names expand before the item has run.
		sc.getWfItemVariables().put("LOOP_COUNT", "0");
		sc.getWfItemVariables().put("ELAPSED_TIME", "0");
		sc.getWfItemVariables().put("LOOP_LIST_VALUE", ""); 
	}
	
	
	/**
	 * @param varName The variable name, possibly in its localized form
	 * @return The core variable name
	 */
	public String getCoreSessionVarName(String varName)
	{
		String coreVal = varName;

		// Only the localized LOOP_COUNT label is mapped back; any other name, a localized
		// LOOP_LIST_VALUE included, comes back unchanged, and a null name throws.
		if(varName.equals(LocalizedText.getLocalizedString("LOOP_COUNT")))
		{
			coreVal = "LOOP_COUNT";
		}

		return coreVal;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norsalor.bridgegate.workflow.WorkflowItem#evaluateConditions(com.norsalor.bridgegate.workflow.WFSession)
	 */
	@Override
	public boolean evaluateConditions(WFSession wfSess) {
		// Without a status container the result is true, with no checks made.
		boolean processThis = true;

		boolean evaluateFlag = true;
		if(getStatusContainer() != null) {
			// Separates this pass's summary from text already waiting in the temp buffer.
			if(wfSession.getTempMessage().length() > 0) {
				wfSession.getTempMessage().append("<br>");
			}

			int imaxLoops = getMaxLoopInt();

			// The checks run in a fixed order and the first match decides: validity, the max loops
			// cap, the list, the value, and only when neither list nor value is set the inherited
			// conditions. The loop type is not consulted here, so a list that is set wins over a
			// value that is set.
			if (!isValid(wfSess)) {
				processThis = false;
				wfSess.appendStatusMessage("Loop Item not configured properly - Keep Looping = FALSE", getId());

			}else if(loopItemList.size() >= imaxLoops) {
				processThis = false;
				wfSess.appendStatusMessage("Loops Executed (" + currentLoopIndex +
						") has met the Max Loops (" +
						imaxLoops + ") - Keep Looping = FALSE", getId());
			} else if (loopOverList != null && loopOverList.length() > 0) {
				List<String> loopList = getLoopOverListCol();

				// Called after pass n with currentLoopIndex n, so a three-element list gives 1<3
				// and 2<3 true and 3<3 false, which is exactly three passes; an empty list stops
				// after the first pass.
				if(currentLoopIndex < loopList.size()) {
					processThis = true;
				} else {
					processThis = false;
				}

				wfSession.getTempMessage().append(
						"Loops Executed (" + currentLoopIndex + ") <  Loop List size (" + loopList.size() +
						") - Keep Looping = " + ("" +
								processThis).toLowerCase());
			} else if (this.loopOverValue != null && this.loopOverValue.length() > 0){
				int loopOverValue = getLoopOverValueInt();
				// The same rule for a count: a value of 4 runs passes 1 to 4, and 0 or 1 runs one
				// pass.
				if(currentLoopIndex < loopOverValue) {
					processThis = true;
				} else {
					processThis = false;
				}

				wfSession.getTempMessage().append(
						"Loops Executed (" + currentLoopIndex + ") <  Loop Value (" + loopOverValue +
						") - Keep Looping = " + ("" +
								processThis).toLowerCase());
			}
			else {
				processThis = super.evaluateConditions(wfSess);
			}
		}

		return processThis;
	}

	public boolean isValid(WFSession wfSess) {
		boolean isValid = true;
		String statusMessage = "";
		try {
			// 1. CHeck to make sure the loop type is correct
			if((getLooptype() == null || getLooptype().isEmpty()) || !validLoopTypes.contains(getLooptype())) {
				// 1a. If loop type isnt correct, check if the loopVaue, loopList or coditionList attributes are set
				if((getLoopOverValue() == null || getLoopOverValue().isEmpty()) &&
						(loopOverList == null || loopOverList.isEmpty()) && (conditionList == null || conditionList.isEmpty())) {
					// Not valid, report user
					isValid = false;
					statusMessage = "Loop type not set correctly and nothing,(list/condition/value), set to loop over, will not loop.";
				}

			} else {
				// For a known type only the matching source is required; LOOP_TYPE_PLUGIN passes
				// with no further check.
				if("LOOP_TYPE_LIST".equalsIgnoreCase(getLooptype()) && (loopOverList == null || loopOverList.isEmpty())) {
					// List not set, report user
					isValid = false;
					statusMessage = "Loop Over List - loopOverList not set, will not loop.";
				} else if("LOOP_TYPE_VALUE".equalsIgnoreCase(getLooptype()) &&
						(getLoopOverValue() == null || getLoopOverValue().isEmpty())) {
					// OVERVALUE not set, report user
					isValid = false;
					statusMessage = "Loop Over Value - loopOverValue not set, will not loop.";
				} else if("LOOP_TYPE_CONDITION".equalsIgnoreCase(getLooptype()) &&
						(conditionList == null || conditionList.isEmpty())) {
					// Condition not set, report user
					isValid = false;
					statusMessage = "Loop Over Condition - conditionList not set, will not loop.";
				}

			}
		} catch(Exception e) {
			Log.debug(getClass(), "isValid() error: " + e.getMessage(), e);
		} finally {
			// The message is reported once, from finally, whichever branch made the item invalid;
			// an exception is only logged and leaves the result as computed so far.
			if(!isValid) {
				wfSess.appendStatusMessage(statusMessage, getId());
				Log.debug(getClass(), "LoopItem is not valid: " + statusMessage);
			}
		}
		return isValid;
	}

	
	/**
	 * *************** ATTRIBUTE METHODS **********************
	 */

	@Override
	public void setAttribs(HashMap attribMap) {
		// Inherited attributes are read first; each key below overwrites its field only when
		// present, so absent keys keep their current values.
		super.setAttribs(attribMap);

		String mt = (String) attribMap.get("MAX_THREADS");

		if(mt != null) {
			// A non-numeric MAX_THREADS throws NumberFormatException out of this method, and the
			// later attributes are then not read.
			this.maxThreads = Integer.parseInt(mt);
		}

		mt = (String) attribMap.get("MAX_LOOPS");

		if(mt != null) {
			this.setMaxLoops(mt);
		}

		mt = (String) attribMap.get("LOOP_OVER_VALUE");

		if(mt != null) {
			this.setLoopOverValue(mt);
		}

		mt = (String) attribMap.get("LOOP_OVER_LIST");

		if(mt != null) {
			this.setLoopOverList(mt);
		}
		
		mt = (String) attribMap.get("LOOP_TYPE");

		if(mt != null) {
			this.setLoopType(mt);
		}
		
		mt = (String) attribMap.get("LOOP_DELIM");

		if(mt != null) {
			// Goes through setDelimiter, so the CRLF keyword becomes a newline.
			this.setDelimiter(mt);
		}

	}

	@Override
	public HashMap getTemplateAttribs() {
		// Writes the same keys that setAttribs reads, plus common item attributes. LOOP_DELIM
		// carries the stored delimiter, so one set from CRLF is written as a newline character,
		// which setDelimiter stores unchanged on reload.
		HashMap attribMap = new HashMap();

		attribMap.put("NAME", this.getName());
		attribMap.put("ACTION", this.getAction());
		attribMap.put("ID", this.getId());

		attribMap.put("ENABLED", (this.isEnabled() ? "TRUE" : "FALSE"));
		attribMap.put("VLOC", this.getVisualLocation());
		attribMap.put("VLINK", this.getVisualLink());
		attribMap.put("VLINK2", this.getVisualLink2());
		attribMap.put("CONCURRENT", (this.isConcurrent() ? "TRUE" : "FALSE"));
		attribMap.put("MAX_THREADS", "" + this.getMaxThreads());
		attribMap.put("MAX_LOOPS", "" + this.getMaxLoops());
		attribMap.put("LOOP_OVER_VALUE", "" + this.getLoopOverValue());
		attribMap.put("LOOP_OVER_LIST", "" + this.getLoopOverList());
		attribMap.put("LOG_WFITEM_DETAILS", (!this.isLogWfItemDetails() ? "FALSE" : "TRUE"));
		attribMap.put("LOOP_TYPE", "" + this.getLooptype());
		attribMap.put("LOOP_DELIM", "" + this.getDelimiter());
		

		return attribMap;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norsalor.bridgegate.workflow.WorkflowItem#getSessionVarNames()
	 */
	@Override
	public ArrayList getSessionVarNames(String action1) {
		ArrayList retList = new ArrayList();

		// LOOP_COUNT is offered for every loop type; LOOP_LIST_VALUE only when the type is list,
		// compared ignoring case.
		retList.add("LOOP_COUNT");
		// Add single value name to list if name requires this
		if("LOOP_TYPE_LIST".equalsIgnoreCase(this.getLooptype())) {
			retList.add("LOOP_LIST_VALUE");
		}

		return retList;
	}

	// ********************** GETTERS AND SETTERS *****************

	public WorkerGroup getWorkerGroup() {
		// Built on first use with the maxThreads value at that moment, then reused for every
		// concurrent child of every pass.
		if(workerGroup == null) {
			workerGroup = new WorkerGroup(maxThreads, "LoopItem");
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

	@Override
	public Object clone() {
		// The clone starts at index 0 with its own empty copy list, so pass copies never share
		// pass history with the template or with each other.
		LoopItem newItemList = (LoopItem) super.clone();

		newItemList.currentLoopIndex = 0;
		newItemList.loopItemList = new ArrayList<LoopItem>(1);

		return newItemList;
	}
	
	/**
	 * Gets the path for the image file associated with
	 * the current item, Normal orientation
	 */
	@Override
	public String getImagePath16() {
		// Each image getter returns a fixed ImageUtil path, whatever the item's state.
		return ImageUtil.imgLoopItem16;
	}

	@Override
	public String getImagePath24x16() {
		return ImageUtil.imgLoopItem24x16;
	}
	/**
	 * Gets the path for the image file associated with
	 * the current item
	 */
	@Override
	public String getWithDescrImagePath16() {
		return ImageUtil.imgLoopItemWithDecr;
	}

	/**
	 * Gets the path for the image file associated with
	 * the current item
	 */
	@Override
	public String getImagePath32() {
		return ImageUtil.imgLoopItem32;
	}
	
	
	@Override
	public boolean isDependent(String wfGroup, String wfName) {
		// Scans every condition and compares its two call-workflow slots ignoring case; once set,
		// the flag stays true for the remaining conditions.
		boolean isDependent = false;

		try {
			if(getConditionList() != null && !getConditionList().isEmpty()) {
				for(int i = 0; i < getConditionList().size(); i++) {
					Condition thisCond = (Condition) getConditionList().get(i);

					String callWFGroupOne =
							(String) thisCond.getAttributeMap().get("CALL_WORKFLOW_GROUP_ONE");
					String callWFOne = (String) thisCond.getAttributeMap().get("CALL_WORKFLOW_NAME_ONE");

					String callWFGroupTwo =
							(String) thisCond.getAttributeMap().get("CALL_WORKFLOW_GROUP_TWO");
					String callWFTwo = (String) thisCond.getAttributeMap().get("CALL_WORKFLOW_NAME_TWO");

					// With wfName null a group match alone counts, so group Sales matches a
					// condition whose second slot holds sales; otherwise group and name must both
					// match in the same slot.
					if(wfName == null) {
						if(callWFGroupOne != null && callWFGroupOne.equalsIgnoreCase(wfGroup)) {
							isDependent = true;
						} else if(callWFGroupTwo != null && callWFGroupTwo.equalsIgnoreCase(wfGroup)) {
							isDependent = true;
						}
					} else {
						if(callWFGroupOne != null && callWFGroupOne.equalsIgnoreCase(wfGroup) && callWFOne != null &&
								callWFOne.equalsIgnoreCase(wfName)) {
							isDependent = true;
						} else if(callWFGroupTwo != null && callWFGroupTwo.equalsIgnoreCase(wfGroup) &&
								callWFTwo != null && callWFTwo.equalsIgnoreCase(wfName)) {
							isDependent = true;
						}
					}
				}
			}
		} catch(Exception e) {
			Log.exception(getClass(), e);
		}

		return isDependent;
	}

	@Override
	public boolean updateDependent(String origWorkflowWFGroup, String origWorkflowName,
			String newWorkflowWFGroup, String newWorkflowName) {
		// Renames are applied only when isDependent finds a match; the result is false only when
		// an exception is caught.
		boolean success = true;

		try {
			if(isDependent(origWorkflowWFGroup, origWorkflowName) && getConditionList() != null &&
					!getConditionList().isEmpty()) {
				for(int i = 0; i < getConditionList().size(); i++) {
					Condition thisCond = (Condition) getConditionList().get(i);

					String callWFGroupOne =
							(String) thisCond.getAttributeMap().get("CALL_WORKFLOW_GROUP_ONE");
					String callWFOne = (String) thisCond.getAttributeMap().get("CALL_WORKFLOW_NAME_ONE");

					String callWFGroupTwo =
							(String) thisCond.getAttributeMap().get("CALL_WORKFLOW_GROUP_TWO");
					String callWFTwo = (String) thisCond.getAttributeMap().get("CALL_WORKFLOW_NAME_TWO");

					// A new group replaces every slot whose group equals the old one, whatever the
					// slot's name.
					if(newWorkflowWFGroup != null) {
						if(callWFGroupOne != null && callWFGroupOne.equalsIgnoreCase(origWorkflowWFGroup)) {
							thisCond.getAttributeMap().put("CALL_WORKFLOW_GROUP_ONE", newWorkflowWFGroup);

							thisCond.setCalledWorkFlowGroupOne(newWorkflowWFGroup);
						}
						if(callWFGroupTwo != null && callWFGroupTwo.equalsIgnoreCase(origWorkflowWFGroup)) {
							thisCond.getAttributeMap().put("CALL_WORKFLOW_GROUP_TWO", newWorkflowWFGroup);

							thisCond.setCalledWorkFlowGroupTwo(newWorkflowWFGroup);
						}
					}
					// The name branch compares against the group values read before the group
					// update, so it still matches after a group rename in the same pass; it then
					// writes both group and name.
					if(newWorkflowName != null) {
						if(callWFGroupOne != null && callWFGroupOne.equalsIgnoreCase(origWorkflowWFGroup) &&
								callWFOne != null && callWFOne.equalsIgnoreCase(origWorkflowName)) {
							thisCond.getAttributeMap().put("CALL_WORKFLOW_GROUP_ONE", newWorkflowWFGroup);
							thisCond.getAttributeMap().put("CALL_WORKFLOW_NAME_ONE", newWorkflowName);

							thisCond.setCalledWorkFlowGroupOne(newWorkflowWFGroup);
							thisCond.setCalledWorkFlowOne(newWorkflowName);
						}
						if(callWFGroupTwo != null && callWFGroupTwo.equalsIgnoreCase(origWorkflowWFGroup) &&
								callWFTwo != null && callWFTwo.equalsIgnoreCase(origWorkflowName)) {
							thisCond.getAttributeMap().put("CALL_WORKFLOW_GROUP_TWO", newWorkflowWFGroup);
							thisCond.getAttributeMap().put("CALL_WORKFLOW_NAME_TWO", newWorkflowName);

							thisCond.setCalledWorkFlowGroupTwo(newWorkflowWFGroup);
							thisCond.setCalledWorkFlowTwo(newWorkflowName);
						}
					}
				}
			}
		} catch(Exception e) {
			success = false;
			Log.exception(getClass(), e);
		}

		return success;
	}
	
	/**
	 * Get the loop type
	 */
	public String getLooptype()
	{
		return loopType;
	}
	
	/**
	 * Set the loop type
	 * @param _loopType
	 */
	public void setLoopType(String _loopType)
	{
		loopType = _loopType;
	}
	
	public static String[] getLocalizedLoopTypes()
	{
		// The body runs once, during class initialization; later calls return the cached array.
		if(localizedLoopTypeList == null)
		{
			localizedToLoopType = new HashMap();
			localizedToLoopType.put(LocalizedText.getLocalizedString("LOOP_TYPE_CONDITION"), "LOOP_TYPE_CONDITION");
			localizedToLoopType.put(LocalizedText.getLocalizedString("LOOP_TYPE_LIST"), "LOOP_TYPE_LIST");
			localizedToLoopType.put(LocalizedText.getLocalizedString("LOOP_TYPE_VALUE"), "LOOP_TYPE_VALUE");
			          

			loopTypesToLocalized = new HashMap();
			loopTypesToLocalized.put("LOOP_TYPE_CONDITION",LocalizedText.getLocalizedString("LOOP_TYPE_CONDITION"));
			loopTypesToLocalized.put("LOOP_TYPE_LIST",LocalizedText.getLocalizedString("LOOP_TYPE_LIST"));
			loopTypesToLocalized.put("LOOP_TYPE_VALUE",LocalizedText.getLocalizedString("LOOP_TYPE_VALUE"));		

			// Populate localized values to return
			localizedLoopTypeList =new String[4];
			localizedLoopTypeList[0] = LocalizedText.getLocalizedString("SELECT");
			localizedLoopTypeList[1] = LocalizedText.getLocalizedString("LOOP_TYPE_CONDITION");
			localizedLoopTypeList[2] = LocalizedText.getLocalizedString("LOOP_TYPE_LIST");
			localizedLoopTypeList[3] = LocalizedText.getLocalizedString("LOOP_TYPE_VALUE");
			
		}
		return localizedLoopTypeList;
	}

	
	public static String getLocalizedTypeFromLoopType(String type)
	{
		// Keys with no mapping, such as LOOP_TYPE_PLUGIN, are returned unchanged.
		String str = (String) loopTypesToLocalized.get(type);
		
		if(str == null)
		{
			str = type;
		}
		return str;
	}
		
	public static String getLoopTypeFromLocalizedType(String type)
	{
		// The same fallback in reverse: a label with no mapping is returned as given.
		String str = (String) localizedToLoopType.get(type);
		
		if(str == null)
		{
			str = type;
		}
		return str;
	}

	
	/**
	 * Get the delimiter value
	 * @return The delimiter value as a String
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * Set the delimiter value
	 * @param del A String value of the delimiter separating 
	 * list items in the LoopOverList value
	 */

	public void setDelimiter(String del) {
		// Only the exact keyword CRLF is translated, and into a single newline; every other value,
		// null included, is stored as given.
		if("CRLF".equals(del)){
			delimiter = "\n";
		} else {
			delimiter = del;
		}
		
	}

	
}
