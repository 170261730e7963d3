package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutputTemplateXMLParser;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.TransactionLink;
import com.norsalor.bridgegate.adapter.FileAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.debug.TestingSession;
import com.norsalor.bridgegate.ejb.workflow.IBridgeGateWorkFlow;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.template.OutputTemplateFactory;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Workflow item that runs another workflow, found by group and name, in its own WFSession and
 * transaction, and folds the called workflow's error flags and status back into this item.
 */
public class CallWorkflow extends WorkflowItem {

	private static final long serialVersionUID = 1L;
	private String _wfName;
	private String _wfGroupName;
	
	/**
	 * Workflow id taken from the WF_ID attribute.
	 */
	private String wfId;

	/**
	 * Contains any map specific for adapter for called WF
	 */
	protected HashMap adapterAttribMap = new HashMap(1);

	/**
	 * The called workflow
	 */
	protected Workflow calledWf = null;
	
	/**
	 * When true the called workflow is handed off for distributed processing.
	 */
	protected boolean distributeOnCluster = false;

	/**
	 * Status members.
	 */
	protected boolean translationErrors = false;
	protected boolean communicationErrors = false;
	protected boolean validationErrors = false;
	protected boolean processingErrors = false;

	protected CallWorkflow thisCallWorkflow;
	protected WFSession thisWFSession;	

	private boolean useWorkerGroupFirst = false;
	private WorkerGroup workerGroup = null;
	private boolean runningWorkerGroup = false;

	protected boolean ignoreCWFErrors = false;
	
	/**
	 * Blank constructor
	 */
	public CallWorkflow() {
		setAction("CALL_WORKFLOW");
		setType("CALL_WORKFLOW");
	}

	public String getNameAndType() {
		return LocalizedText.getLocalizedString("CALL_WORKFLOW") + ": " + getName();
	}

	/**
	 * Return any transaction ID's assigned for this WF
	 */
	public ArrayList getTransactionIds() {

		// A fresh empty list is returned before any call has been made.
		if (calledWf != null)
			return calledWf.getTransactionIds();
		else
			return new ArrayList();
	}

	/**
	 * @return Returns the distributeOnCluster.
	 */
	public boolean isDistributeOnCluster() {
		return distributeOnCluster;
	}

	/**
	 * @param distributeOnCluster The distributeOnCluster to set.
	 */
	public void setDistributeOnCluster(boolean distributeOnCluster) {
		this.distributeOnCluster = distributeOnCluster;
	}

	/**
	 * Returns whether this item has been executed
	 */
	public boolean performedAction() {
		return executed;
	}

	/**
	 * update any breakpoint settings from original workflow to our copy
	 */
	public void updateBreakPoints(Workflow wf) {

		// Breakpoints are copied by item id from wf to the called workflow's items, then each
		// matched item of the called workflow updates its own nested items.
		if (wf != null && calledWf != null && calledWf.getItemList() != null) {

			Iterator itr = calledWf.getItemList().iterator();
			while (itr.hasNext()) {

				IWorkflowItem dest = (IWorkflowItem) itr.next();
				IWorkflowItem source = dest != null ? wf.getWfItemById(dest.getId()) : null;
				if (source != null) {
					dest.setBreakPoint(source.hasBreakPoint());
					dest.updateBreakPoints(wf);
				}
			}
		}
	}

	/**
	 * Runs the called workflow in its own WFSession. The calling workflow closes the
	 * called workflow's LoggerThread, since the called workflow's WFSession is isolated
	 * from the calling workflow.
	 */
	public WFSession execute(WFSession sess) {
		
		setExecuted(true);
		setStatus(STATUS_PROCESSING);

		TestingSession testSession = sess.getTestingSession();
		boolean runConcurrent = false;
		List<String> highestPriorityCalledWorkflowStatus = new ArrayList<String>();
		
		try {

			BridgeGateController bgc = BridgeGateController.getInstance();
			FileAdapter fa = new FileAdapter();
			fa.setSession(sess);
			
			// The expanded names are stored back into the fields, so after the first run later
			// calls and getTemplateAttribs see the expanded values, not the raw configured text.
			_wfName = fa.expandWithSessionVars(getId(), _wfName, "");
			_wfGroupName = fa.expandWithSessionVars(getId(), _wfGroupName, "");
			Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "CallWorkflow.execute() Running WF " +
					getAccountName() + "-" + getWfGroupName() + "-" + getWfName());
			
			if (_wfName != null) {

				Workflow tempWf = null;
				
				// With a group the workflow is looked up through the controller for the
				// transaction's account; without a group only the session's workflow map is
				// searched, by name alone.
				if (_wfGroupName != null) {
					tempWf = bgc.getWorkflowByName(sess.getTransaction().getAccountName(), _wfGroupName, _wfName);
				} else {
					tempWf = sess.getWorkflowMap().get(_wfName);
				}

				if (tempWf != null) {

					// Concurrent workers are used only when the called workflow's first adapter is
					// FILE, it allows more than one thread and this is not a test run; every other
					// case takes the sequential loop.
					useWorkerGroupFirst = "FILE".equalsIgnoreCase(tempWf.getFirstAdapterType());
					
					// If file based and Concurrent setup, run as a worker group, otherwise run with standard method
					if (tempWf.getMaxConcurrentWorkflowThreads() > 1 && !sess.isTestWorkflow && useWorkerGroupFirst) {
						runConcurrent = true;
					} 
					
					boolean hasMoreData = true;
					String parentTransId = sess.getTransaction().getTransactionId();

					// Check for max recursive call
					if (sess.getWorkflowCallHistoryCount(_wfName) > BridgeGateController.MAX_RECURSIVE_CALLS) {

						processingErrors = true;
						throw new BridgeGateException(LocalizedText.encodeKey("MAX_CALL_WF") + " " + _wfName);
					}

					// Add into Recursion Count
					sess.addWorkflowCallHistory(_wfName);
					
					try {
	
						// Run this as distributed processing
						if (isDistributeOnCluster() && !sess.isTestWorkflow()) {
							new Thread(new ProcessCallWorkflow(this, sess)).start();
							return sess;
						}
	
						WFSession lastSession = null;
						WFSession newWfSession = new WFSession();
						Transaction newTrans = null;
						
						// Remove the called workflow's outbound templates from the parser cache and the template factory queue
						try {
							
							for (Object item : tempWf.getOutboundMap().values()) {
								
								if (item instanceof OutboundTemplate) {
	
									OutboundTemplate ot = (OutboundTemplate)item; 
									
									String key = OutputTemplateXMLParser.getCacheKey(ot);
									
									try {
										OutputTemplateXMLParser.removeFromCache(key);
									} catch (Exception ex) {
										Log.debug(getClass(), () -> " Error calling removeFromCache() error:", ex);
									}
				
									try {
										OutputTemplateFactory.removeFromQueue(key);
									} catch (Exception ex) {
										Log.debug(getClass(), () -> " Error calling removeFromQueue() error:", ex);
									}
								}
							}
						} catch (Exception ex) {
							Log.debug(getClass(), () -> " Error trying to clear templates from cache / queue. error:", ex);
						}      

						// Each pass runs the called workflow once. The loop ends on the pause
						// flag, on an RTP change stop from the previous pass, when no more data or
						// files remain, or after one concurrent pass, since executeConcurrent
						// always returns false.
						while (hasMoreData) {

							// Abort?
							if (BridgeGateController.getInstance().isPauseProcessing()) {
								try {
									try {
										hasMoreData = false;
										Log.info(getClass(), "CallWorkflow - stopping due to PauseProcessing flag,  WorkflowKey=" + calledWf.getWfKey());
									} catch (Exception ex) {
										Log.debug(getClass(), () -> " error handling PauseProcessing", ex);
									}
								} catch (Throwable th) {
									// stop even if logging fails
								}
								break;
							}
							
							// Stop if the last session was flagged to stop for an RTP change
							if (lastSession != null && lastSession.isStopForRTPChangedAction()) {
								try {
									try {
										hasMoreData = false;
										Log.info(getClass(), "CallWorkflow - stopping running service due to StopForRTPChanged flag,  WorkflowKey=" + calledWf.getWfKey());
									} catch (Exception ex) {
										Log.debug(getClass(), () -> " error handling StopForRTPChanged ", ex);
									}
								} catch (Throwable th) {
									// stop even if logging fails
								}
								break;
							}
							
							if (!runConcurrent) {

								// When reprocessing, a called workflow that bypasses the
								// incomplete workflow manager is not run again; the loop ends
								// and this item is left in error.
								if (isReprocessingIncomplete() && isCalledWorkflowBypassIncompleteWorkflowManager(sess)) {
									status = STATUS_ERROR;
									break;
								}
	
								try {

									Workflow incompleteChildWorkflow = null;	
			
									// Check the called WF database table first
									if (isReprocessingIncomplete()) {
										incompleteChildWorkflow = getIncompleteChildWorkflow(tempWf);
									}
									
									// If we do have an Incomplete CWF, use this object
									if (incompleteChildWorkflow != null) {
										
										try {
			
											// Use this
											calledWf = (Workflow)incompleteChildWorkflow.clone();
											calledWf.setItemList(incompleteChildWorkflow.getItemList());
											calledWf.setWfSession(incompleteChildWorkflow.getWfSession());
											calledWf.setReprocessingIncomplete(isReprocessingIncomplete());
			
											// Get the incomplete Transaction
											newTrans = calledWf.getWfSession().getTransaction();
											
											BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();
											calledWf = bgwfapi.reprocessIncompleteCalledWorkflow(calledWf);
											newWfSession = calledWf.getWfSession();
											closeLoggerThread(lastSession);
											lastSession = newWfSession;
			
											if (newWfSession.logWorkflow()) { 
												WorkFlowPersister.getInstance().saveWorkFlowItem(this);						
												WorkFlowPersister.getInstance().saveWorkFlowItem(calledWf);
			
												if (sess.logWorkflow()) { 
													WorkFlowPersister.getInstance().saveTransactionItem(newTrans, wfSession);
													// The link goes from the calling transaction to the
													// resumed child transaction and is added to the
													// calling transaction.
													sess.getTransaction().addTransactionLink(new TransactionLink(parentTransId, newTrans.getTransactionId(), calledWf.getId(), TransactionLink.SUBWORKFLOW, System.currentTimeMillis()));
												}
											}
			                                
									    } catch (Exception ex) {
			
									    	if (Log.isDebug(getClass())) {
									    		Log.debug(getClass(), " CallWorkflow.execute() Error processing incompleteChildWorkflow. ", ex);
									    	}
									    	throw ex;
									    }
							        
									} else {
									    
										// Use this
										calledWf = (Workflow)tempWf.clone();

										// A parent item is recorded on the clone only when the
										// calling session has a parent call workflow holding this
										// item's parent id and that item is a SendData.
										if (sess != null && sess.getParentCallWorkflow() != null && sess.getParentCallWorkflow().getWfItemById(getParentWorkflowId()) != null) {

											IWorkflowItem parentWFItem = sess.getParentCallWorkflow().getWfItemById(getParentWorkflowId());
											if (parentWFItem instanceof SendData) {

												calledWf.setParentWorkflowId(parentWFItem.getWorkflowId());
												calledWf.setParentItem(parentWFItem);
											}
										}
										
										newTrans = null;
										calledWf.beginWorkFlowTime();
										newWfSession = new WFSession();

										/**
										 * The calling workflow becomes the ParentCallWorkflow of the new session
										 * to keep track of the parent workflow hierarchy.
										 */
										newWfSession.setParentCallWorkflow(sess.getWorkflow());

										// Values from the previous pass carry into the next one:
										// processed files, the chosen next file, a copy of the
										// remaining file listing, connections, misc values and the
										// stop flags, so one loop walks the whole file list.
										if (lastSession != null) {

											newWfSession.setProcessedFiles(lastSession.getProcessedFiles());
											newWfSession.setFileNameOverride(lastSession.getFileNameOverride());
											newWfSession.setFileListing(new ArrayList<FileProperties>(lastSession.getFileListing()));
											newWfSession.setConnections(lastSession.getConnections());
											
											// we want to pass misc values to called workflow
											newWfSession.getMiscHashMap().putAll(lastSession.getMiscHashMap());
											
											// we want to set values from the last session
											newWfSession.setStopAllWorkflowProcessingAction(lastSession.isStopAllWorkflowProcessingAction());
											newWfSession.setStopAllWorkflowProcessingActionId(lastSession.getStopAllWorkflowProcessingActionId());
											newWfSession.setStopAllWorkflowProcessingActionTxnId(lastSession.getStopAllWorkflowProcessingActionTxnId());
											newWfSession.setActvTxnStopAllWorkflowProcessing(lastSession.isActvTxnStopAllWorkflowProcessing());
											newWfSession.setActvTxnStopAllWorkflowProcessingUser(lastSession.getActvTxnStopAllWorkflowProcessingUser());
											
											newWfSession.setStopForRTPChangedAction(lastSession.isStopForRTPChangedAction());
										}
										
										closeLoggerThread(lastSession);
										lastSession = newWfSession;
										newWfSession.setOutboundDataStreamMap(sess.getOutboundDataStreamMap());
										
										// The data stream handed to the called workflow is keyed
										// by the parent item's id when a parent item is set, else
										// by the stored parent item id; with neither, no stream is
										// set.
										if (sess.getOutboundDataStreamMap() != null && getParentItem() != null && getParentItem().getId() != null) {
											newWfSession.setCWFDataStream(sess.getOutboundDataStreamMap().get(getParentItem().getId()));
										} else {
											if (sess.getOutboundDataStreamMap() != null && getParentItemId() != null) {
												newWfSession.setCWFDataStream(sess.getOutboundDataStreamMap().get(getParentItemId()));
											}
										}
										
										newWfSession.setTestWorkflow(sess.isTestWorkflow());
										newWfSession.setTestDBAccess(sess.isTestDBAccess());
										newWfSession.setTestingSession(testSession);
										newWfSession.setAccount(sess.getAccount());
										newWfSession.setWorkflow(calledWf);
				
										newTrans = newWfSession.getTransaction();
										// Values from the calling session are merged in after the
										// workflow is attached, and the reverse merge happens
										// after the call returns.
										newWfSession.mergeConcurrentWFSessionValues(sess);
				
										/**
										 * The called workflow's new WFSession is never run as a real-time workflow.
										 */
										newWfSession.isRealTimeWorkflow = false;					
										newWfSession.setParentTransactionId(parentTransId);
										newWfSession.setTransaction(newTrans);
										calledWf.setWfSession(newWfSession);
										SystemManager.addTransactionCount();
				
										newTrans.setAccountName(sess.getTransaction().getAccountName());
										newTrans.setCommName(calledWf.getName());
										newTrans.setWorkflowGroupName(calledWf.getWfGroup().getName());
										
										calledWf.setTransactionId(newTrans.getTransactionId());
			
										setTransactionId(sess.getTransaction().getTransactionId());
			
										if (newWfSession.logWorkflow()) { 
											WorkFlowPersister.getInstance().saveWorkFlowItem(this);						
											WorkFlowPersister.getInstance().saveWorkFlowItem(calledWf);
			
											if (sess.logWorkflow()) { 
												
												// "0" stands in when this item has no workflow id,
												// so the transaction is always saved with one.
												newTrans.setWorkflowId(getWorkflowId() != null ? getWorkflowId() : "0");
												
												WorkFlowPersister.getInstance().saveTransactionItem(newTrans, newWfSession);
												// Add link to CallWorkflow Item
												newTrans.addTransactionLink(new TransactionLink(newTrans.getTransactionId(), parentTransId, getId(), TransactionLink.PARENT, System.currentTimeMillis()));				
												// Add link from parent to this new tranId
												newTrans.addTransactionLink(new TransactionLink(parentTransId, newTrans.getTransactionId(), calledWf.getId(), TransactionLink.SUBWORKFLOW, System.currentTimeMillis()));
											}
										}
			
										// A test session can stop the run before the called
										// workflow executes; the finally blocks still close the
										// transaction and decrement the call history.
										if (testSession != null && testSession.notify(calledWf, TestingEvent.EXECUTION, "PRE") == TestingSession.STOP) {
											sess.setStopWorkflow(true);
											return sess;
										}

										calledWf.execute(newWfSession);
									}
			
									// Merge the called workflow's session values back into the calling session
									sess.mergeConcurrentWFSessionValues(newWfSession, true);					

									// The error flags are sticky: once set true by any pass they
									// stay true for the rest of the loop.
									if (!communicationErrors)
										communicationErrors = calledWf.hasCommunicationErrors();

									if (!validationErrors && sess.getValidationErrorCount() > 0) 
										validationErrors = true;

									if (!translationErrors) {
										translationErrors = sess.isTranslationErrorsFound();
									}

									// Decide whether the called workflow runs again and which file it takes next
									if (!calledWf.firstGetDataHasMoreData()) {

										if (calledWf.getFilesRemaining() > 0 && !calledWf.isProcessOnlyOnce() && !sess.isTestWorkflow()) {
											
											if (calledWf.getWfSession().getFileListing().size() > 0) { 
												calledWf.getWfSession().setFileNameOverride(calledWf.getWfSession().getFileListing().get(0));
											} else {
												calledWf.getWfSession().setFileNameOverride(null);
											}

											hasMoreData = true;
										} else {
											hasMoreData = false;
										}
									} else {

										if (calledWf.getWfSession().getFileListing().size() > 0) { 
											calledWf.getWfSession().setFileNameOverride(calledWf.getWfSession().getFileListing().get(0));
										} else {
											calledWf.getWfSession().setFileNameOverride(null);
										}

										hasMoreData = true;
									}
									
									// Carry the called workflow's remaining file listing into the last session
									lastSession.setFileListing(new ArrayList<FileProperties>(calledWf.getWfSession().getFileListing()));
									
								} finally {

									calledWf.endWorkFlowTime();		
									
									// Only a transaction still marked processing is closed as
									// complete; one already marked error or complete keeps its
									// status. It is saved after every pass either way.
									if (newTrans.getStatus() == STATUS_PROCESSING) {
										newTrans.setStatus(STATUS_COMPLETE);
										newTrans.endTransaction();
									}
									WorkFlowPersister.getInstance().saveTransactionItem(newTrans, wfSession);
			
									// The called workflow's status is written only under a key
									// that already exists in the misc map; a missing key is never
									// created here.
									if (wfSession.getMiscHashMap().get(getNameAndType()) != null) { 
										wfSession.putMiscHashMapValue(getNameAndType(), calledWf.getStatus());
										setItemList(calledWf.getItemList());
									}
			
									try {
										// With CWF_IGNORE_ERRORS set, the called workflow's status
										// is left out of the aggregated status of this item.
										if (!isIgnoreCWFErrors())
											highestPriorityCalledWorkflowStatus.add(calledWf.getHighestPriorityStatus());
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							} else {

								hasMoreData = executeConcurrent(sess, tempWf, newWfSession);
							}

							if (testSession != null && testSession.notify(calledWf, TestingEvent.EXECUTION, "PRE") == TestingSession.STOP) {
	
								sess.setStopWorkflow(true);
								return sess;
							}								
						}
					} finally {
	
						sess.decrementWorkflowCallHistory(_wfName);
					}
				} else {

					String msg = LocalizedText.encodeKey("ERR_UNABLE_TO_PROCESS_WF");

					if (_wfGroupName == null) {

						msg += " " + LocalizedText.encodeKey("ERR_WFGROUP_NAME_EMPTY");
					} else {
						msg += " " + _wfGroupName;
					}

					if (_wfName == null) {

						msg += " " + LocalizedText.encodeKey("ERR_WFNAME_EMPTY");
					} else {
						msg += " " + _wfName;
					}

					appendErrorMessage(msg);
					processingErrors = true;
					throw new BridgeGateException(msg);
				}
			} else {

				status = STATUS_ERROR;
				String msg = LocalizedText.encodeKey("ERR_UNABLE_TO_PROCESS_WF");

				if (_wfGroupName == null) {
					msg += " " + LocalizedText.encodeKey("ERR_WFGROUP_NAME_EMPTY");
				} else {
					msg += " " + _wfGroupName;
				}

				if (_wfName == null) {
					msg += " " + LocalizedText.encodeKey("ERR_WFNAME_EMPTY");
				} else {
					msg += " " + _wfName;
				}

				appendErrorMessage(msg);
			}
		} catch (Exception e) {

			appendErrorMessage(e);
			status = STATUS_ERROR;
		} finally {
			
			// Set WorkItemStatus
			setStatus(getHighestPriorityStatus());
				
			try {
				highestPriorityCalledWorkflowStatus.add(getStatus());
				setStatus(filterHighestPriorityStatus(highestPriorityCalledWorkflowStatus));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (!runConcurrent) {
	
				try {
					// Without a logger thread the item is saved with the force flag, so it is
					// still written.
					if(wfSession.logWorkflow()) { 
						if (calledWf != null && calledWf.getWfSession() != null && calledWf.getWfSession().getLoggerThread(false) != null)
							WorkFlowPersister.getInstance().saveWorkFlowItem(calledWf);
						else
							WorkFlowPersister.getInstance().saveWorkFlowItem(calledWf, true); // forced when there is no logger thread
					}
				} catch (Exception e) {
					status = STATUS_ERROR;
					e.printStackTrace();
				}

				/**
				 * The calling workflow closes the called workflow's LoggerThread, since the
				 * called workflow's WFSession is isolated from the calling workflow.
				 */
				try {
					// The called session's logger thread is closed and then joined, so its pending
					// log writes end before this item returns.
					if (calledWf != null && calledWf.getWfSession() != null && calledWf.getWfSession().getLoggerThread(false) != null) {
			
						try {
							calledWf.getWfSession().getLoggerThread().close();
							calledWf.getWfSession().getLoggerThread().join();					
						} catch (Throwable e) {
			
							Log.error(getClass(), e);
						}				
					}
	
				} catch (Throwable e) {
	
					Log.error(getClass(), e);
				}
			} 

			closeWorkerGroup();
		}

		setComplete(true);

		if (testSession != null && testSession.notify(calledWf, TestingEvent.POST_EXECUTION, "POST") == TestingSession.STOP) {

			sess.setStopWorkflow(true);
			return sess;
		}

		return sess;
	}

	/**
	 * Queues one CallWorkflowWorker per listed file that still exists, or one worker with a null
	 * file when the listing is empty, then blocks until all workers finish. For three files the
	 * workers get remaining counts "2", "1" and "0". Always returns false so the caller's loop
	 * stops after one pass. Any failure is rethrown as a BridgeGateException carrying only the
	 * message.
	 */
	private boolean executeConcurrent(WFSession sess, Workflow tempWf, WFSession newWfSession) throws Exception {
	
		try { 
	        
			// Build the thread group
			initWorkers(tempWf);
			Workflow concurrentCalledWf = null;
            
            // Load it
            concurrentCalledWf = (Workflow)tempWf.clone();
            
            newWfSession.setParentCallWorkflow(sess.getWorkflow());
            newWfSession.setTestWorkflow(sess.isTestWorkflow());
            newWfSession.setTestDBAccess(sess.isTestDBAccess());
            newWfSession.setAccount(sess.getAccount());
            newWfSession.setWorkflow(concurrentCalledWf);
            concurrentCalledWf.setWfSession(newWfSession);
			
			if (concurrentCalledWf != null) {

				// If using the file system, load up the list
				GetData gd = concurrentCalledWf.getFirstGetData();
				IAdapter adapter = null;

				if (gd != null) {
					adapter = gd.getAdapter(newWfSession);

					if (adapter != null) {
						adapter.setSession(newWfSession);
						// The file list is refreshed through the first GetData adapter so the
						// listing below reflects the directory right now.
						adapter.refreshFileList();
					}
				}
			}
    		
    		// get the list
    		List<FileProperties> fileListing = new ArrayList<FileProperties>();
    		
    		if (concurrentCalledWf.getWfSession() != null)
    			fileListing.addAll(concurrentCalledWf.getWfSession().getFileListing());
        		
    		FileProperties fp = null;
    		
    		// Queue a single worker when there are no files, otherwise one worker per file
    		if (fileListing.isEmpty())
    			workerGroup.addWork(new CallWorkflowWorker(this, concurrentCalledWf, sess, fp, ""+fileListing.size()));
    		else {
    		    
    	        while (!fileListing.isEmpty()) {
    	        	
    	        	fp = fileListing.remove(0);
    	        	
    	        	// Make sure the file still exists
    	        	if (fileExists(fp)) {
    	        		workerGroup.addWork(new CallWorkflowWorker(this, concurrentCalledWf, sess, fp, ""+fileListing.size()));
    	        	}
    	        }
    		}
    		
    		// Make sure all are finished
    		if (Log.isDebug(getClass()))
    			Log.debug(getClass(), "...... Waiting for CallWorkflowWorkers to finish " + concurrentCalledWf.getWfKey());
    		
    		Log.debug(getClass(), "...... Waiting for CallWorkflowWorkers to finish " + concurrentCalledWf.getWfKey());
    		
			// Signals the end of work before waiting, so the group can finish once the queue
			// drains.
			workerGroup.finishedAddingWork();
			workerGroup.waitUntilFinished();
			
			if (Log.isDebug(getClass()))
				Log.debug(getClass(), "...... CallWorkflowWorkers all finished " + concurrentCalledWf.getWfKey());
			
			Log.debug(getClass(), "...... CallWorkflowWorkers all finished " + concurrentCalledWf.getWfKey());

			return false;
			
		} catch (Exception ex) {
	    
			Log.info(getClass(), "There was a problem executing the CallWorkflow: " + ex.getMessage(), ex);
			throw new BridgeGateException(ex.getMessage());
		}    		
	}	
	
	/**
	 * clone
	 * 
	 * @returns Object Cloned copy of this class including attributes and sub
	 *          objects
	 */
	@Override
	public Object clone() {

		// The copy is built from the template attributes, so the called workflow, worker group,
		// error flags and adapter map are not carried over.
		CallWorkflow cwf = new CallWorkflow();
		CallWorkflow ocwf = this;

		cwf.setWfId(ocwf.getWfId());
		cwf.setWfName(ocwf.getWfName());
		cwf.setWfGroupName(ocwf.getWfGroupName());

		cwf.setAttribs((HashMap) ocwf.getTemplateAttribs().clone());
		cwf.setComments(ocwf.getComments());
		return cwf;
	}

	public void setAttribs(HashMap attribMap) {

		_wfGroupName = (String) attribMap.get("WF_GROUP");
		_wfName = (String) attribMap.get("WF_NAME");
		// Only the exact, case-sensitive string "TRUE" turns these flags on; any other value or a
		// missing key leaves them false.
		distributeOnCluster = "TRUE".equals(attribMap.get("DISTRIBUTE_CALL")) ? true : false;
		ignoreCWFErrors = "TRUE".equals(attribMap.get("CWF_IGNORE_ERRORS")) ? true : false;
		wfId = (String) attribMap.get("WF_ID");
		super.setAttribs(attribMap);
	}

	/**
	 * @return Returns the _wfName.
	 */
	public String getWfName() {
		return _wfName;
	}

	/**
	 * @param name The _wfName to set.
	 */
	public void setWfName(String name) {
		_wfName = name;
	}

	/**
	 * @return Returns the adapterAttribMap.
	 */
	public HashMap getAdapterAttribMap() {
		return adapterAttribMap;
	}

	/**
	 * @param map The adapterAttribMap to set.
	 */
	public void setAdapterAttribMap(HashMap map) {
		adapterAttribMap = map;
	}

	/**
	 * getTemplateAttribs
	 * 
	 * @return HashMap Attributes from this object
	 */
	public HashMap getTemplateAttribs() {

		HashMap attribMap = new HashMap();

		attribMap.put("NAME", getName());
		attribMap.put("CONCURRENT", isConcurrent() ? "TRUE" : "FALSE");
		attribMap.put("DISTRIBUTE_CALL", isDistributeOnCluster() ? "TRUE" : "FALSE");
		attribMap.put("CWF_IGNORE_ERRORS", isIgnoreCWFErrors() ? "TRUE" : "FALSE");
		attribMap.put("ENABLED", isEnabled() ? "TRUE" : "FALSE");
		attribMap.put("ACTION", getAction());
		attribMap.put("ID", getId());
		attribMap.put("VLOC", getVisualLocation());
		attribMap.put("VLINK", getVisualLink());
		attribMap.put("WF_GROUP", getWfGroupName());
		attribMap.put("WF_NAME", getWfName());
		attribMap.put("WF_ID", getWfId());
		attribMap.put("LOG_WFITEM_DETAILS", !isLogWfItemDetails() ? "FALSE" : "TRUE");
		return attribMap;
	}

	/**
	 * @return The wfId.
	 */
	public String getWfId() {
		return wfId;
	}

	/**
	 * Sets the wfId.
	 */
	public void setWfId(String id) {
		wfId = id;
	}

	/**
	 * getCoreSessionVarName
	 * 
	 * @return String Returns the raw session var name without any
	 *         localization
	 */
	public String getCoreSessionVarName(String varName) {
		String coreVal = varName;
		if (varName.equals(LocalizedText.getLocalizedString("COMMUNICATION_ERROR")))
			coreVal = "COMMUNICATION_ERROR";
		else if (varName.equals(LocalizedText.getLocalizedString("PROCESSING_ERRORS")))
			coreVal = "PROCESSING_ERRORS";
		else if (varName.equals(LocalizedText.getLocalizedString("ELAPSED_TIME")))
			coreVal = "ELAPSED_TIME";
		else if (varName.equals(LocalizedText.getLocalizedString("TRANSLATION_ERRORS")))
			coreVal = "TRANSLATION_ERRORS";
		else if (varName.equals(LocalizedText.getLocalizedString("VALIDATION_ERRORS")))
			coreVal = "VALIDATION_ERRORS";
		else if (varName.equals(LocalizedText.getLocalizedString("ELEM_VAL_ERR")))
			coreVal = "ELEM_VAL_ERR";
		else if (varName.equals(LocalizedText.getLocalizedString("SEG_VAL_ERR")))
			coreVal = "SEG_VAL_ERR";
		else if (varName.equals(LocalizedText.getLocalizedString("TRN_SET_VAL_ERR")))
			coreVal = "TRN_SET_VAL_ERR";
		else if (varName.equals(LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR")))
			coreVal = "FNCT_GRP_VAL_ERR";

		return coreVal;
	}

	/**
	 * getLocalizedSessionVarName
	 * 
	 * @return String Returns the localized session var name
	 */
	public String getLocalizedSessionVarName(String varName) {
		String locVal = varName;
		if (varName.equals("COMMUNICATION_ERROR"))
			locVal = LocalizedText.getLocalizedString("COMMUNICATION_ERROR");
		else if (varName.equals("PROCESSING_ERRORS"))
			locVal = LocalizedText.getLocalizedString("PROCESSING_ERRORS");
		else if (varName.equals("ELAPSED_TIME"))
			locVal = LocalizedText.getLocalizedString("ELAPSED_TIME");
		else if (varName.equals("TRANSLATION_ERRORS"))
			locVal = LocalizedText.getLocalizedString("TRANSLATION_ERRORS");
		else if (varName.equals("VALIDATION_ERRORS"))
			locVal = LocalizedText.getLocalizedString("VALIDATION_ERRORS");

		return locVal;
	}

	/**
	 * return back the list of session variables this items produces
	 * 
	 * @return ArrayList Array of session variables in this item
	 */
	public ArrayList getSessionVarNames(String idIn) {

		ArrayList retList = new ArrayList();
		retList.add(LocalizedText.getLocalizedString("COMMUNICATION_ERROR"));
		retList.add(LocalizedText.getLocalizedString("PROCESSING_ERRORS"));
		retList.add(LocalizedText.getLocalizedString("TRANSLATION_ERRORS"));
		retList.add(LocalizedText.getLocalizedString("VALIDATION_ERRORS"));
		retList.add(LocalizedText.getLocalizedString("ELAPSED_TIME"));
		return retList;
	}

	/**
	 * @return Returns the calledWf.
	 */
	public Workflow getCalledWf(String accountName) {
		
		// Looked up once and cached; later calls return the cached workflow whatever account is
		// passed.
		if (calledWf == null) {
			
			BridgeGateController bgc = BridgeGateController.getInstance();
			calledWf = bgc.getWorkflowByName(accountName, _wfGroupName, _wfName);
		}

		return calledWf;
	}

	/**
	 * @return Returns the calledWf.
	 */
	public Workflow getCalledWf() {
		return calledWf;
	}

	/**
	 * @param calledWf The calledWf to set.
	 */
	public void setCalledWf(Workflow calledWf) {
		this.calledWf = calledWf;
	}

	/**
	 * @return Returns the _wfGroupName.
	 */
	public String getWfGroupName() {
		return _wfGroupName;
	}

	/**
	 * @param groupName The _wfGroupName to set.
	 */
	public void setWfGroupName(String groupName) {
		_wfGroupName = groupName;
	}

	public boolean hasCommunicationErrors() {
		return communicationErrors;
	}

	public boolean hasProcessingErrors() {
		return processingErrors;
	}

	public boolean hasTranslationErrors() {
		return translationErrors;
	}

	public boolean hasValidationErrors() {
		return validationErrors;
	}

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.workflow.IWorkflowItem#getImagePath16()
     */
    public String getImagePath16() {

        return ImageUtil.imgWorkflow16;
    }
	/* (non-Javadoc)
	 * @see com.norsalor.bridgegate.workflow.IWorkflowItem#getImagePath24x16()
	 */
    @Override
	public String getImagePath24x16() {

		return ImageUtil.imgWorkflow24x16;
	}

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.workflow.IWorkflowItem#getWithDescrImagePath16()
     */
    public String getWithDescrImagePath16() {

        return ImageUtil.imgWorkflowWithDescr16;
    }	

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.workflow.IWorkflowItem#getImagePath32()
     */
    public String getImagePath32() {

        return ImageUtil.imgWorkflow32;
    }

    /**
     * Persists the TransactionLinks of the given session's transaction for a
     * distributed CallWorkflow.
     */
    public void saveDistributedTransactionLinks(WFSession sess) {

    	try {
    		
			if (sess != null && sess.getTransaction() != null && sess.getTransaction().getTransactionLinks() != null)
				WorkFlowPersister.getInstance().addTransactionLinks(sess.getTransaction().getTransactionLinks());
        } catch (Throwable th) {

        	Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), " Error trying to persist Distributed CallWorkflow TransactionLinks " + th.getMessage());
        }
    }
    
    /**
     * getIncompleteChildWorkflow()
     * 
     * Looks up a still processing child workflow of this transaction that matches tempWf.
     * 
     * @param tempWf
     * @return the incomplete child workflow, or null if none was found
     */
    protected Workflow getIncompleteChildWorkflow(Workflow tempWf) {
    
    	Workflow incompletChildWorkflow = null;
    	
    	try {

    		// Links are read by this item's transId; only PARENT links are followed, and the first
    		// linked workflow with the same name and type as tempWf that is still processing is
    		// returned.
    		ArrayList<TransactionLink> transactionLinks = BridgegatePersister.getInstance().getTransactionLinksByLinkedTransID(transId);
            
            for (TransactionLink tl : transactionLinks) {

            	if (tl != null && TransactionLink.PARENT.equals(tl.getType())) {

                	Workflow wf = WorkFlowPersister.getInstance().getWorkFlow(tl.getTransactionRootId());
                	ArrayList itemList = WorkFlowPersister.getInstance().getWorkFlowItemsByParentId(wf.getWorkflowId(), wf, wf.getWfSession(), wf.getTransactionId(), -1, true);
                	wf.setItemList(itemList);
                
                	if (tempWf != null && tempWf.getNameAndType().equals(wf.getNameAndType()) && IWorkflowStatus.STATUS_PROCESSING.equals(wf.getStatus())) {

                		incompletChildWorkflow = wf;
                		break;
                	}
                }
            }
    	} catch (Exception ex) {
    	    
    		if (Log.isDebug(getClass()))
    			Log.debug(getClass(), " getIncompleteChildWorkflow() Error getting incompletChildWorkflow. ", ex);
    	}
    	
    	return incompletChildWorkflow;
    }
    
/*******************************************
 * Worker Handling *
 *******************************************/


	/**
	 * initWorkers()
	 * 
	 * 	Setup a worker group to support the same # of threads as 
	 * 	the workflow is configured for Concurrent Readers
	 * 
	 */
	private void initWorkers(Workflow wrkflwToBeCalled) {

		String wfKey = null;
		
		try {
			
			// The group is created only once per item and then reused; its thread count comes from
			// the called workflow's max concurrent threads. Key example: account "A", group "G",
			// name "N" gives "A_G_N_CallWorkflowWorker"; null parts are left out with their
			// underscore.
			if (workerGroup == null) {
			
		    	wfKey = (getAccountName() != null ? getAccountName() + "_" : "") +
		    			(getWfGroupName() != null ? getWfGroupName() + "_" : "") +
		    			(getName() != null ? getName() + "_" : "") +
		    			"CallWorkflowWorker";
				workerGroup = new WorkerGroup(wrkflwToBeCalled.getMaxConcurrentWorkflowThreads(), wfKey);
			}
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
		
		try {
		    
		    // Failures in creating or starting the group are printed and not rethrown.
		    setRunningWorkerGroup(true);
		    workerGroup.start();
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}			
	}
	
	/**
	 * getWorkerGroup()
	 * 
	 * 	returns the WorkerGroup
	 * 
	 */
	public WorkerGroup getWorkerGroup() {
		
		return workerGroup;
	}

	/**
	 * closeWorkerGroup()
	 * 
	 * 	close the WorkerGroup
	 * 
	 */
	public void closeWorkerGroup() {
		
		try {
			
			if (workerGroup != null) {			
				workerGroup.close();
			}
		} catch (Exception e) {
			Log.error(getClass(), "Exception in Service closeWorkerGroup:" + e.getMessage(), e);
			e.printStackTrace();
		}
	}
	
	private void closeLoggerThread(WFSession s) {
		try {
			if (s != null && s.getLoggerThread(false) != null) {
				s.getLoggerThread().close();
				s.getLoggerThread().join();
			}
		} catch (Throwable e) {
			Log.error(getClass(), e);
		}
	}

	/**
	 * setWorkerGroup()
	 * 
	 * 	set the WorkerGroup
	 * 
	 */
	public void setWorkerGroup(WorkerGroup workerGroup) {
		this.workerGroup = workerGroup;
	}
	
	/**
	 * isRunningWorkerGroup(()
	 * 
	 * 	returns if called and created worker group
	 * 
	 */
	public boolean isRunningWorkerGroup() {
		
		return runningWorkerGroup;
	}
	
	/**
	 * setRunningWorkerGroup()
	 * 
	 * 	set if worker group was created for this service
	 * 
	 */
	public void setRunningWorkerGroup(boolean _runningWorkerGroup) {
		
		this.runningWorkerGroup = _runningWorkerGroup;
	}	

	/**
	 * Returns true if exists, otherwise false
	 * @param fileProp
	 * @return
	 */
	protected boolean fileExists(FileProperties fileProp) {
	    
		// The path is the file's directory and name joined with the platform separator.
		File file = new File(fileProp.getFilePath() + java.io.File.separator + fileProp.getFileName());
		return file.exists();
	}

	/**
     * isDependent()
     * 
     *  check for dependency by matching the search criteria against the WFGroup and the name
     *  of the workflow
     * 
     * @param WFGroup
     * @param WFName
     */	
	public boolean isDependent(String wfGroup, String wfName) {
		
	    boolean isDependent = false;
	    
	    try {
		    
		    // A null name matches on group alone; both comparisons ignore case and a null group
		    // name on this item never matches.
		    if (wfName == null) {
		        
		        if (getWfGroupName() != null && getWfGroupName().equalsIgnoreCase(wfGroup))
		            isDependent = true;
		        
		    } else {
		        
		        if (getWfGroupName() != null && getWfGroupName().equalsIgnoreCase(wfGroup) &&
		        		getWfName() != null && getWfName().equalsIgnoreCase(wfName))
		            isDependent = true;
		    }
		    
	    } catch (Exception e) {
	        
	        e.printStackTrace();
	    }
	    
	    return isDependent;
	}
	
	/**
	 * updateDependent()
	 * 
	 * 	update the dependent link by replacing the the original criteria with the new WFGroup and WFName
	 * 
	 * @param origWorkflowWFGroup
	 * @param origWorkflowName
	 * @param newWorkflowWFGroup
	 * @param newWorkflowName
	 */
	public boolean updateDependent(String origWorkflowWFGroup, String origWorkflowName, String newWorkflowWFGroup, String newWorkflowName) {
		
	    boolean success = true;
	    
	    try {
	        
	        if (isDependent(origWorkflowWFGroup,  origWorkflowName)) {
	         
	            // the group name is always updated
	            this.setWfGroupName(newWorkflowWFGroup);
	            
	            // name given, change it
	            if (newWorkflowName != null)
	                this.setWfName(newWorkflowName);
	        }
	        
	    } catch (Exception e) {
	        
		    success = false;
	        e.printStackTrace();
	    }
		
		return success;
	}
	
    /**
     * Returns whether the called workflow bypasses the incomplete workflow manager.
     * Returns false when the called workflow cannot be found or when an incomplete
     * child workflow already exists for this transaction.
     * 
     * @param sess
     * @return
     */
    public boolean isCalledWorkflowBypassIncompleteWorkflowManager(WFSession sess) {
    
    	Workflow calledWorkflow = null;
    	
    	try {

			BridgeGateController bgc = BridgeGateController.getInstance();
			FileAdapter fa = new FileAdapter();
			fa.setSession(sess);
			
			// Like execute, this stores the expanded names back into the fields.
			_wfName = fa.expandWithSessionVars(getId(), _wfName, "");
			_wfGroupName = fa.expandWithSessionVars(getId(), _wfGroupName, "");

			if (_wfName != null) {

				Workflow tempWf = null;

				if (_wfGroupName != null) {
					tempWf = bgc.getWorkflowByName(sess.getTransaction().getAccountName(), _wfGroupName, _wfName);
				} else {
					tempWf = sess.getWorkflowMap().get(_wfName);
				}

				if (tempWf != null) {
	
					Workflow incompleteChildWorkflow = getIncompleteChildWorkflow(tempWf);
	
					// Only use the configured workflow when there is no incomplete child workflow
					if (incompleteChildWorkflow == null) {
					    
						calledWorkflow = (Workflow)tempWf.clone();
					}
				}
			}
    	} catch (Exception ex) {
    		
    		ex.printStackTrace();
    	}
    	
    	return ((calledWorkflow != null) ? calledWorkflow.isBypassIncompleteWorkflowManager() : false);
    }
    
	/**
	 * hasGuarantyDelivery()
	 * 
	 * @return true if any item of the called workflow has guaranty delivery set
	 */
	protected boolean hasGuarantyDelivery() {
		
		boolean hasGuarantyDelivery = false;
		
		try {
			
			Iterator iterator = getCallWorkFlowItemsList().iterator();
			while (iterator.hasNext()) {
				
				WorkflowItem wfItem = (WorkflowItem)iterator.next();
				if (wfItem.isGuarantyDelivery()) {
					
					hasGuarantyDelivery = true;
					break;
				}
			}
		} catch (Exception ex) {
			
			Log.debug(getClass(), " hasGuarantyDelivery()", ex);
		}
		
		return hasGuarantyDelivery;
	}
	
	/**
	 * Returns the WorkflowItems of the called workflow in order, including the items
	 * nested in ItemLists.
	 * 
	 * @return A new ArrayList - a Copy
	 */
	public synchronized ArrayList<WorkflowItem> getCallWorkFlowItemsSequential() {

		ArrayList<WorkflowItem> list = new ArrayList<WorkflowItem>();

	    // Requires calledWf to be set. Each ItemList is followed directly by its own nested items,
	    // keeping execution order.
	    ArrayList<IWorkflowItem> calledWfItemList = calledWf.getItemList();
	    
		if (calledWfItemList != null) {
 
			Iterator itr = calledWfItemList.iterator();

			while (itr.hasNext()) {
  
				WorkflowItem wfItem = (WorkflowItem)itr.next();
				if (wfItem != null) {

					list.add(wfItem);
					  
					if (wfItem instanceof ItemList) {

						ItemList itemList = (ItemList)wfItem;
						list.addAll(itemList.getWorkFlowItemsSequential());
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Returns an unmodifiable list of the WorkflowItems of the called workflow.
	 * @return
	 */
	public synchronized List<WorkflowItem> getCallWorkFlowItemsList() {
			
		ArrayList<WorkflowItem> workFlowItemList = getCallWorkFlowItemsSequential();
		if (workFlowItemList == null) {
			
			workFlowItemList = new ArrayList<WorkflowItem>(1);
		}
		
		return Collections.unmodifiableList(workFlowItemList);
	}

	public boolean isIgnoreCWFErrors() {
		return ignoreCWFErrors;
	}

	public void setIgnoreCWFErrors(boolean _ignoreCWFErrors) {
		this.ignoreCWFErrors = _ignoreCWFErrors;
	}
	
	/**
     * Process the CallWorkflow
     */
    private class ProcessCallWorkflow implements Runnable, Serializable {

        protected CallWorkflow thisCallWorkflow;
        protected WFSession thisWFSession;

        /**
         * Constructor
         */
        public ProcessCallWorkflow(CallWorkflow _thisCallWorkflow, WFSession _thisWFSession) {

            thisCallWorkflow = _thisCallWorkflow;
            thisWFSession = _thisWFSession;
        }

        /**
         * run()
         */
        public void run() {

            // Errors in the distributed call are printed and logged only; nothing reaches the
            // calling workflow.
            try {
            	
            	IBridgeGateWorkFlow ibgWF = SystemManager.getBridgeGateWorkFlow();
            	ibgWF.processCallWorkflow(thisCallWorkflow, thisWFSession);

            } catch (Throwable th) {

            	th.printStackTrace();
            	Log.error(wfSession.getWorkflow().getWfKey(), getClass(), LocalizedText.getLocalizedString("FRG_UNABLE_TO_GET_BRIDGEGATEWORKFLOW") + th.getMessage());
            }
        }
    }
}
