/*
 * Runs one Service on a worker thread. run() registers the thread with RealTimeManager, sets the
 * service's save flag from the registered workflow, and loops through
 * executeWorkflow(String,String); at the end it deregisters the thread and writes an execution
 * log. Each pass of the loop builds a new WFSession that carries state forward from the previous
 * pass, gets a Workflow processed locally, remotely or on a named server, and then stops, repeats,
 * or hands the files to a WorkerGroup of ServiceWorker tasks. In worker-group-first mode,
 * refreshFileListing() fills the shared fileListing queue and getNextFileListing() drains it, and
 * processedFiles keeps any file from being handed out twice. Transaction ids and status lines
 * gathered on the thread are what logExecution() stores when saveService() allows it.
 */
package com.norsalor.bridgegate.services;

import com.google.common.cache.Cache;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.MemoryManager;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.adapter.FileAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.cloud.CloudFileHistory;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.CloudPersister;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.ejb.workflow.IBridgeGateWorkFlow;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.PortableWorkflow;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.WorkerThread;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class defines a thread for Service processing.
 */
public class ServiceThread extends WorkerThread implements Serializable {

	/**
	 * The service's group, workflow and account names are read again on every pass. The loop also
	 * writes the adapter type and the save flag back onto it.
	 */
	private Service service;

	/**
	 * Copied onto every WFSession before it is processed. Defaults to true until
	 * setIsRealTimeWorkflow changes it.
	 */
	private boolean isRealTimeWorkflow = true;

	/**
	 * When no specific server is named, this flag selects SystemManager.getBridgeGateWorkFlow()
	 * over the local workflow. Each pass resets it from the first GetData's adapter.
	 */
	private boolean useDistributedProcessing = false;

	/**
	 * In this mode the loop attaches the registered workflow without processing it and refreshes
	 * the adapter's file list. It also carries a copied file listing from pass to pass, and
	 * getNextFileListing refills the queue and skips duplicates.
	 */
	private boolean useWorkerGroupFirst = false;

	/**
	 * Created only when the loop hands files to concurrent workers. refreshFileListing calls
	 * finishedAddingWork on it to end the wait.
	 */
	private transient WorkerGroup workerGroup = null;

	/**
	 * Cached by getAccount() after the first successful lookup. A failed lookup leaves it null, so
	 * the next call tries again.
	 */
	private transient Account account = null;

	/**
	 * When set, each pass logs RTP activity through CloudPersister, using the group/workflow
	 * description and the transaction id.
	 */
	private transient CloudFileHistory cloudFileHistory = null;

	/**
	 * Only checkDisabled() sets this to true. For FileAdapter sources it ends the loop, and it
	 * stops getNextFileListing from refreshing the queue.
	 */
	boolean disabled = false;

	// files already handed out by getNextFileListing()
	private transient Set<String> processedFiles = new HashSet<String>();
	
	private String concurrentRTPMsg = null;

	/**
	 * Constructor - requires a Service to run
	 * 
	 * @param _service
	 */
	public ServiceThread(Service _service, WFSession initialSession) {
		// The other WorkerThread arguments are null; the workflow is assigned later through setWf
		// while the loop runs.
		super(_service, null, initialSession, null);
		this.service = _service;
	}

	public Service getService() {
		return service;
	}

	public void setCloudHistoryFile(CloudFileHistory chf) {
		this.cloudFileHistory = chf;
	}

	/**
	 * This is the same key run() uses to register and deregister the thread with RealTimeManager.
	 */
	public String getServiceKey() {
		return getKeyName();
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// The label lets the IllegalStateException handler leave the block; the finally clause
		// still runs before control leaves.
		l1: {
			// Nothing runs unless RealTimeManager accepts this thread as running. A refused thread
			// is not deregistered and logs nothing.
			if (RealTimeManager.addRunningService(this)) {
				// Stays false if anything throws before executeWorkflow returns, so logExecution
				// then adds the no-data status line.
				boolean performedAction = false;
				try {
					//	save the time when running started
					setStartTime(System.currentTimeMillis());
					String wfGroupNameToExec = service.getWFGroup();
					String wfNameToExec = service.getContainingWorkflow();
					// call method that sets the Service's save flag
					try {
						// A failure while setting the save flag is only printed, so the run goes
						// on with the flag unchanged.
						WorkflowGroup wfGroup = BridgeGateController.getInstance().getWfGroupByName(
								service.getAccountName(), wfGroupNameToExec, false);
						if (wfGroup != null) {
							//	get the workflow run by this service
							Workflow wf = wfGroup.getWorkflowByName(wfNameToExec);
							if (wf != null) {
								// The save flag is first decided from the registered workflow
								// before execution, and executeWorkflow() sets it when a run
								// workflow needs its status saved. It stays at its previous value
								// when the group or workflow cannot be found.
								service.setSaveService(saveService(wf));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// True when at least one pass's workflow reported performedAction.
					performedAction = executeWorkflow(wfGroupNameToExec, wfNameToExec);
				} catch (IllegalStateException e) {
					// IllegalStateException is logged at warn with its stack trace; any other
					// Throwable logs only its message at warn and the trace at debug.
					Log.warn(getClass(), LocalizedText.getLocalizedString("PROCESS_SVC_EXCEPTION_"), e);
					break l1;
				} catch (Throwable e) {
					Log.warn(getClass(), LocalizedText.getLocalizedString("PROCESS_SVC_EXCEPTION_") + ": " + e.getMessage());
					Log.debug(getClass(), () -> LocalizedText.getLocalizedString("PROCESS_SVC_EXCEPTION_"), e );
				} finally {
					try {
						// The thread is deregistered first. If the key is still present
						// afterwards, the whole service list for that key is also removed.
						RealTimeManager.removeRunningService(this.getKeyName(), this);
						if (RealTimeManager.runningServicesContainsKey(this.getKeyName())) {
							RealTimeManager.removeServiceList(getKeyName());
						}
					} catch (Exception ex) {
						Log.warn(getClass(), "Could not mark service " + getKeyName() + " as finished", ex);
						// If deregistration throws, support is notified and the list removal is
						// tried once more, so the key does not stay marked as running.
						BridgeGateController.notifyBridgeGateSupport(
								LocalizedText.getLocalizedString("ERR_SVC"),
								LocalizedText.getLocalizedString("ERR_LOC_RUN_SVC") + ex.getMessage());
						
						Log.debug(getClass(),() -> "\n\n" + LocalizedText.getLocalizedString("ERR_LOC_RUN_SVC") + LocalizedText.getLocalizedString("_MAP_")
								+ RealTimeManager.getRunningServices());
						try {
							RealTimeManager.removeServiceList(this.getKeyName());
						} catch (Throwable th) {
							Log.error(getClass(), "Failed to remove ServiceList for " + this.getKeyName(),th);
						}
					}
					try {
						// Runs after deregistration, in its own try block, so a logging failure
						// cannot escape run().
						logExecution(performedAction);
					} catch (Exception e) {
						Log.error(getClass(), LocalizedText.getLocalizedString("PROCESS_SVC_EXCEPTION_"), e);
					}
				}
			}
		}

	}
	
	private Account getAccount() {
		// On BridgeGateException this method returns null; the caller then builds a bare Account
		// from the service's account name.
		if (this.account==null) {
			try {
				this.account = AdminPersister.getInstance().getAccountByName(service.getAccountName());
			} catch (BridgeGateException bge) {
				Log.warn(getClass(),"Could not get information for service account " + service.getAccountName());
			}
		}
		
		return this.account;
	}

	/**
	 * This method processes the service's workflows.
	 */
	public boolean executeWorkflow(String wfGroupNameToExec, String wfNameToExec) {
		// The two name parameters appear only in the error message; each pass reads the names from
		// the service again. The method returns whether any pass performed an action.
		WFSession lastSession = this.getInitialWFSession();
		WFSession wfSession = null;
		try {
			boolean hasMoreData = true;
			boolean performedAction = false;

			if (this.useWorkerGroupFirst) {
				// Starts the carried listing empty, so the copy made for the first pass's session
				// begins from nothing.
				lastSession.setFileListing(new ArrayList<FileProperties>(1));
			}

			while (hasMoreData) {

				// The pause flag is checked at the top of every pass. Returning here still goes
				// through the finally block, which closes cached FTP connections.
				if (BridgeGateController.getInstance().isPauseProcessing()) {
					try {
						try {
							hasMoreData = false;
							Log.info(getClass(),"ServiceThread - stopping running service due to PauseProcessing flag,  ServiceKey="+this.getServiceKey());
							return performedAction;
						} catch (Exception e) {
							Log.debug(getClass(),() -> " error handling PauseProcessing ", e);
							return performedAction;
						}
					} catch (Throwable th) {
						return performedAction;
					}
				}

				// check for stop based on changes to Action (options) for workflow,  changing RTP to something that is not RTP
			    if (lastSession!=null && lastSession.isStopForRTPChangedAction()) {
					try {
						try {
							hasMoreData = false;
							Log.info(getClass(),"ServiceThread - stopping running service due to StopForRTPChanged flag,  ServiceKey="+this.getServiceKey());
							return performedAction;
						} catch (Exception e) {
							Log.debug(getClass(),() -> " error handling StopForRTPChanged ", e);
							return performedAction;
						}
					} catch (Throwable th) {
						return performedAction;
					}
				}
				
				try {

					Log.debug(getClass(), () -> "...... Processing service: Key name is " + getKeyName());

					// A new session for each pass. Processed files, connections, SQS and
					// sync-adapter maps are handed over through setters; session-only and misc
					// entries are copied into the new session's own maps.
					wfSession = new WFSession();
					if (lastSession != null) {
						wfSession.setProcessedFiles(lastSession.getProcessedFiles());
						wfSession.setFileNameOverride(lastSession.getFileNameOverride());
						wfSession.setAmazonSQSMap(lastSession.getAmazonSQSMap());
						wfSession.setSyncAdapterMap(lastSession.getSyncAdapterMap());
						wfSession.getSessionOnlyMap().putAll(lastSession.getSessionOnlyMap());
						wfSession.setProcessOnlyOnceOverride(lastSession.getProcessOnlyOnceOverride());
						if (this.useWorkerGroupFirst) {
							// A new list, so changes in this pass do not alter the previous
							// session's listing.
							wfSession.setFileListing(new ArrayList<FileProperties>(lastSession.getFileListing()));
						}
						wfSession.setConnections(lastSession.getConnections());
						wfSession.getMiscHashMap().putAll(lastSession.getMiscHashMap());
						wfSession.setStopAllWorkflowProcessingAction(lastSession.isStopAllWorkflowProcessingAction());
						wfSession.setStopAllWorkflowProcessingActionId(lastSession.getStopAllWorkflowProcessingActionId());
						wfSession.setStopAllWorkflowProcessingActionTxnId(lastSession.getStopAllWorkflowProcessingActionTxnId());
						wfSession.setStopForRTPChangedAction(lastSession.isStopForRTPChangedAction());
					}
					// Set before processing so the finally block closes connections on this
					// session even if the pass throws.
					lastSession = wfSession;
					// do this before calling executeWorkflow(wf)
					wfSession.isRealTimeWorkflow = this.isRealTimeWorkflow;

					String wfGroupName = service.getWFGroup();
					String wfName = service.getContainingWorkflow();
					String accountName = service.getAccountName();
					
					// The session's account is replaced when it lacks a name or id. It falls back
					// to the cached service account, then to a bare Account built from the
					// service's account name.
					if (wfSession.getAccount() == null
							|| wfSession.getAccount().getAccountName() == null
							|| wfSession.getAccount().getAccountId()==null) {
						wfSession.setAccount(getAccount());

						if (wfSession.getAccount()==null  || wfSession.getAccount().getAccountName()==null)  {
							wfSession.setAccount(new Account(accountName));
						}
					}
					
					// Worker-group-first mode only attaches the registered workflow to the session
					// here; processing happens later in the pass. The other mode processes right
					// away and adopts the session the processed workflow carries.
					if (this.useWorkerGroupFirst) {
						// get the registered WorkflowGroup
						BridgeGateController bgc = BridgeGateController.getInstance();
						WorkflowGroup wfGroup = bgc.getWfGroupByName(accountName,wfGroupName);
												
						if (wfGroup == null) {
							// If the group is not registered, the workflow already on the session
							// is used.
							this.setWf(wfSession.getWorkflow());
						} else {
							this.setWf(wfGroup.getWorkflowByName(wfName));
						
							if (this.getWf() == null) {
								// no workflow in map,  exception case 
								this.setWf(wfSession.getWorkflow());
							}
							
							if (this.getWf()!=null) {
								wfSession.setWorkflowMap(wfGroup.getWorkFlowMap());
								wfSession.setWorkflowName(this.getWf().getName());
							}
						}
						
						if (this.getWf() != null) {
							wfSession.setWorkflow(this.getWf());
							// set session on Workflow
							this.getWf().setWfSession(wfSession);
						}
					} else {
						this.setWf(executeWorkflow(wfSession));
						// set the WfSession that was in use ...
						if (this.getWf() != null && this.getWf().getWfSession() != null) {
							wfSession = this.getWf().getWfSession();
							lastSession = wfSession;
						}
					}

					IAdapter iadapter = null;

					if (this.getWf() != null) {
						// The first GetData's adapter sets the service's adapter type and the
						// distributed flag for this pass. In worker-group-first mode it also
						// refreshes its file list before the remaining count is read.
						GetData gd = this.getWf().getFirstGetData();
						if (gd != null) {
							iadapter = gd.getAdapter(wfSession);
							iadapter.setSession(wfSession);

							if (iadapter != null) {
								service.setAdapterType(iadapter.getAdapterType());
								this.setUseDistributedProcessing(iadapter.hasDistributedProcessingEnabled());

								if (this.useWorkerGroupFirst) {
									Log.debug(getClass(),
											() -> " .run() while(hasMoreData) calling Adapter.refreshFileList()");
									iadapter.refreshFileList();
								}
							}
						}
					}

					// Zero when there is no workflow. It is published under this object's lock.
					int remainingFiles = this.getWf() == null ? 0 : this.getWf().getFilesRemaining();
					synchronized (this) {
						this.setPendingFileCount(remainingFiles);
					}

					// check to see if remaining files exist and if there
					// is concurrent processing
					if (this.getWf() != null && this.getWf().isProcessOnlyOnce()) {
						// In worker-group-first mode a process-only-once workflow is processed
						// here, once, before the loop ends.
						if (this.useWorkerGroupFirst) {
							this.setWf(executeWorkflow(wfSession));
							// set the WfSession that was in use ...
							if (this.getWf() != null && this.getWf().getWfSession() != null) {
								wfSession = this.getWf().getWfSession();
								lastSession = wfSession;
							}
						}
						hasMoreData = false;
					} else if (this.getWf()==null) {
						// Example: 4 max threads and 10 remaining files lead to a worker group of
						// 4 ServiceWorkers. With 1 remaining file this branch is skipped and the
						// later checks decide.
						hasMoreData = false;
					} else if (this.getWf().getMaxConcurrentWorkflowThreads() > 1 && remainingFiles > 1) {
						
						if (lastSession != null) {
							// The session's cached FTP connections are closed before the workers
							// start.
							lastSession.closeCachedFTPConnections();
						}
						
						// set to RunningWorkerGroup
						workerGroup = new WorkerGroup(this.getWf().getMaxConcurrentWorkflowThreads(), "ServiceThread");
						workerGroup.setName(this.getServiceKey());
						int threadsneeded = this.getWf().getMaxConcurrentWorkflowThreads();
						this.setRunningWorkerGroup(true);
						
						// Locked because getNextFileListing and refreshFileListing also lock
						// fileListing. The queue is reloaded from the workflow session's listing.
						synchronized (fileListing) {
							fileListing.clear();
							if (this.getWf().getWfSession() != null) {
								fileListing.addAll(this.getWf().getWfSession().getFileListing());
							}
						}
						workerGroup.start();
						for (int i = 0; i < threadsneeded; i++) {
							workerGroup.addWork(new ServiceWorker(this));
						}
						Log.debug(getClass(), () -> "...... Waiting for ServiceThreads to finish " + getKeyName());
						// Without worker-group-first no more work will come, so the group is told
						// at once. Otherwise refreshFileListing sends that signal when a refresh
						// yields no files or fails, and waitUntilFinished blocks until then.
						if (!useWorkerGroupFirst) {
							workerGroup.finishedAddingWork();
						}
						workerGroup.waitUntilFinished();
						Log.debug(getClass(), () -> "...... ServiceThreads all finished " + getKeyName());
						hasMoreData = false;

					} else if (remainingFiles < 1 && !this.getWf().firstGetDataHasMoreData()) {
						hasMoreData = false;
					} else if (this.useWorkerGroupFirst) {
						// Processes the attached workflow, then counts again; the loop stops once
						// no files remain.
						this.setWf(executeWorkflow(wfSession));
						// set the WfSession that was in use ...
						if (this.getWf() != null && this.getWf().getWfSession() != null) {
							wfSession = this.getWf().getWfSession();
							lastSession = wfSession;
						}
						remainingFiles = this.getWf() == null ? 0 : this.getWf().getFilesRemaining();
						synchronized (this) {
							this.setPendingFileCount(remainingFiles);
						}
						if (remainingFiles < 1) {
							hasMoreData = false;
						}
					}

					if (this.cloudFileHistory != null) {
						// The description is the group name followed by the workflow name, for
						// example "Orders/Import". The transaction id stays null when the session
						// has no transaction.
						String descr = lastSession.getWorkflow().getWorkflowGroupName() + "/"
								+ lastSession.getWorkflowName();
						String transID = null;
						if (lastSession.getTransaction() != null) {
							transID = lastSession.getTransaction().getTransactionId();
						}
						CloudPersister.getInstance().logRTPActivity(cloudFileHistory, descr, transID);
					}

					if (this.getWf() != null && this.getWf().performedAction()) {
						performedAction = true;
					}

					if (this.useWorkerGroupFirst) {
						// Carries a copy of this pass's listing, or an empty one, into lastSession
						// so the next session copies it.
						lastSession.setFileListing(new ArrayList<FileProperties>(
								(this.getWf() == null) || (this.getWf().getWfSession() == null) ? (ImmutableList.of())
										: (this.getWf().getWfSession().getFileListing())));
					}

					// The disabled flag ends the loop only for FileAdapter sources.
					if (hasMoreData && iadapter != null && iadapter instanceof FileAdapter) {
						if (this.isDisabled()) {
							hasMoreData = false;	
						}
					}

					// A stop-all action on the session ends the loop after this pass.
					if (wfSession.isStopAllWorkflowProcessingAction()) {
						hasMoreData = false;					
					}
					
				} catch (Exception exception) {
					Log.debug(getClass(), () -> exception);
					Log.error(getClass(),
							LocalizedText.getLocalizedString("ERR_ACESS_BGWF_INSTANCE")
									+ LocalizedText.getLocalizedString("ERR_PROCESS_SVC_FOR_") + service.getAccountName()
									+ "-" + wfGroupNameToExec + ", " + wfNameToExec,
							exception);
					// Any exception in a pass ends the whole method and returns the action state
					// reached so far.
					hasMoreData = false;
					return performedAction;
				}

				// The check keeps the message from being built when debug is off.
				if (Log.isDebug(getClass())) {
					Log.debug(getClass(), LocalizedText.getLocalizedString("SERVICE_") + " " + getKeyName()
							+LocalizedText.getLocalizedString("FRG_HASMOREDATA_") + hasMoreData + LocalizedText.getLocalizedString("FRG_NUM_TRANS_PENDING_")
							+ this.getWf().getFilesRemaining());
				}
			}
			return performedAction;
		} finally {
			// Runs on every exit path, including the pause and RTP-changed returns.
			if (lastSession != null) {
				lastSession.closeCachedFTPConnections();
			}
		}
	}

	/**
	 * Executes the service's workflow with the given session.
	 */
	@Override
	public Workflow executeWorkflow(WFSession wfSession) {
		// Returns null when no workflow processor is found or processing returns none. On an
		// exception it logs and returns whatever wf held at that point.
		Workflow wf = null;
		try {
		// Blocks until MemoryManager allows the work, keyed by this thread's name.
		MemoryManager.getInstance().waitForMoreMemory(getThreadName());
		// do this before calling executeWorkflow(wf)
		wfSession.isRealTimeWorkflow = this.isRealTimeWorkflow;
		String wfGroup = service.getWFGroup();
		String wfName = service.getContainingWorkflow();

		// The server is chosen from the current workflow's first GetData. A named server that is
		// neither primary nor "any server" is used only by that name. Otherwise the distributed
		// flag chooses the remote processor, and failing both the local one is used.
		GetData gd = this.getWf().getFirstGetData();
		IBridgeGateWorkFlow ibgWF = null;
		// run only on the server named by the GetData
		if (gd != null && gd.getRunOnServer() != null && gd.getRunOnServer().length() > 0 && !gd.runOnPrimary() && !gd.runOnAnyServer()) {
			ibgWF = SystemManager.getServerByCommonName(gd.getRunOnServer());
			if (ibgWF == null) {
				// Log error and exit
				if (wf==null) {
					wf = this.getWf();
				}
				// A named server that cannot be found marks the current workflow as errored and
				// returns it without processing.
				wf.setStatus(WorkflowItem.STATUS_ERROR);
				Log.error(getClass(),"Unable to locate Server by Common Name: " + gd.getRunOnServer()
						+ ". Server may be down. Service " + service.getKeyString() + " will not execute");
				return wf;
			}
		} else if (this.useDistributedProcessing) {
			try {
				ibgWF = SystemManager.getBridgeGateWorkFlow();
			} catch (Throwable th) {
				// If the remote processor cannot be obtained, ibgWF stays null and the method
				// returns null without processing.
				ibgWF = null;
				th.printStackTrace();
				Log.error(getClass(), LocalizedText.getLocalizedString("FRG_UNABLE_TO_GET_BRIDGEGATEWORKFLOW") + th.getMessage());
			}
		} else {
			ibgWF = SystemManager.getLocalWorkflow();
		}

		Log.debug(getClass(), () -> "executeWorkflow() useDistributedProcessing=" + this.useDistributedProcessing);
		if (ibgWF != null) {
			Log.debug(getClass(), () -> "executeWorkflow() calling IBridgeGateWorkFlow.processWorkflow()");
			wf = ibgWF.processWorkflow(service.getAccountName(), wfGroup, wfName, wfSession, this);
		}

		if (wf == null) {
			return null;
		}

		// This only ever raises the service's save flag. A flag raised by one pass stays set for
		// the rest of the run.
		if (saveService(wf)) {
			service.setSaveService(true);
		}

		if ((wf.getFilesRemaining() > 0) && !wf.isProcessOnlyOnce()) {
		}

		// SESSION BASED PROCESSING - ensure isProcessOnlyOnce property is correct
		if (wfSession != null && wfSession.getProcessOnlyOnceOverride()) {
			// Only a true override changes the workflow; a false one leaves its own
			// process-only-once setting.
			wf.setProcessOnlyOnce(wfSession.getProcessOnlyOnceOverride());
		}

		// now set the correct transactionIds/status's
		this.addAllTransactions(wf.getTransactionIds());
		// set the transaction id from the actual workflow executed
		if (wf != null) {
			// The workflow's own transaction id is added only if the list does not already hold
			// it.
			if (wf.getTransactionId() != null && !this.getTransactions().contains(wf.getTransactionId())) {
				this.addTransaction(wf.getTransactionId());
			}
		}

		// Status lines are added only while the list has fewer than 200 entries. Each line is an
		// encoded key plus "<br>"; for example, 3 validation errors add the key followed by
		// "(3)<br>".
		if (this.getStatus().size() < 200) {
			if (wf.hasInboundExceptions()) {
				this.getStatus().add(LocalizedText.encodeKey("ERR_GET_IN_DATA")+"<br>");
			}

			if (wfSession.getProcessingErrors().size()>0) {
				this.getStatus().add(LocalizedText.encodeKey("LOG_COMMUNICATION_ERRORS")+"<br>");
			}

			if (wfSession.getValidationErrorCount()>0) {
				this.getStatus().add(LocalizedText.encodeKey("LOG_VALIDATION_ERRORS")+"(" + wfSession.getValidationErrorCount() + ")<br>");
			}

			if (wfSession.getTranslationErrors().size()>0) {
				this.getStatus().add(LocalizedText.encodeKey("LOG_TRANSLATION_ERROS")+"<br>");
			}
		}

		} catch (Exception e) {
			Log.exception(getClass(),e);
		}
		return wf;
	}

	/**
	 * Execute an external workflow service
	 * 
	 * @param wfSession
	 */
	public void executeDistributedWorkflow(WFSession wfSession) {
		try {
			// The server is chosen as in executeWorkflow(WFSession). Here a missing named server
			// only marks the workflow as errored, and with no processor nothing runs.
			GetData gd = this.getWf().getFirstGetData();
			IBridgeGateWorkFlow ibgWF = null;
			// run only on the server named by the GetData
			if (gd != null && gd.getRunOnServer() != null && gd.getRunOnServer().length() > 0 && !gd.runOnPrimary() && !gd.runOnAnyServer()) {
				ibgWF = SystemManager.getServerByCommonName(gd.getRunOnServer());
				if (ibgWF == null) {
					// Log error
					this.getWf().setStatus(WorkflowItem.STATUS_ERROR);
					Log.error(getClass(), "Unable to locate Server by Common Name: " + gd.getRunOnServer()
							+ ". Server may be down. Service " + service.getKeyString() + " will not execute");
				}
			} else if (this.useDistributedProcessing) {
				try {
					ibgWF = SystemManager.getBridgeGateWorkFlow();
				} catch (Throwable th) {
					ibgWF = null;
					th.printStackTrace();
					Log.error(getClass(),LocalizedText.getLocalizedString("FRG_UNABLE_TO_GET_BRIDGEGATEWORKFLOW")+ th.getMessage());
				}
			} else {
				ibgWF = SystemManager.getLocalWorkflow();
			}

			Log.debug(getClass(), () -> "executeDistributedWorkflow() useDistributedProcessing="
					+ this.useDistributedProcessing);
			if (ibgWF != null) {
				Log.debug(getClass(), () -> "executeWorkflow() calling IBridgeGateWorkFlow.processWorkflow()");
				// Passes this thread, the session's file-name override and its REMAINING_FILES
				// session variable to the remote call.
				PortableWorkflow wf = ibgWF.processDistributedService(this, wfSession.getFileNameOverride(),
						wfSession.getSessionOnlyVariable("REMAINING_FILES"));
				// now set the correct transactionIds/status's
				if (wf != null) {
					this.addAllTransactions(wf.getTransactionIds());

					// The stop-all flag is passed on inside the 200-line check, so only while the
					// status list has fewer than 200 entries.
					if (this.getStatus().size() < 200) {
						if (wf.hasInboundExceptions()) {
							this.getStatus().add(LocalizedText.encodeKey("ERR_GET_IN_DATA")+"<br>");
						}
						if (wf.hasProcessingErrors()) {
							this.getStatus().add(LocalizedText.encodeKey("LOG_COMMUNICATION_ERRORS")+"<br>");
						}
						if (wf.hasValidationErrorCount()) {
							this.getStatus().add(LocalizedText.encodeKey("LOG_VALIDATION_ERRORS")+ "("
											+ wfSession.getValidationErrorCount() + ")<br>");
						}
						if (wf.hasTranslationErrors()) {
							this.getStatus().add(LocalizedText.encodeKey("LOG_TRANSLATION_ERROS")+"<br>");
						}
						if (wf.isStopAllWorkflowProcessing()) {
							wfSession.setStopAllWorkflowProcessingAction(true);
							// Setting it on the initial session as well lets sessions built later
							// in the loop inherit the stop.
							this.getInitialWFSession().setStopAllWorkflowProcessingAction(true);
						}
					}

				}
			}
		} catch (Exception e) {
			Log.exception(getClass(), e);
		}
	}

	/**
	 * This method returns the next FileProperties object from the
	 * fileListing.
	 */
	@Override
	public synchronized FileProperties getNextFileListing() {
		// Locks this object and then fileListing, the same order refreshFileListing uses. Returns
		// null once the queue is empty.
		FileProperties fp = null;
		synchronized (fileListing) {
			// In worker-group-first mode an empty queue is refilled first, unless the service has
			// been disabled.
			if (this.useWorkerGroupFirst && this.fileListing.isEmpty() && !isDisabled()) {
				refreshFileListing(this.getWf());
			}
			while (!this.fileListing.isEmpty()) {
				fp = this.fileListing.remove();
				if (!this.useWorkerGroupFirst) {

					break;
				} else {
					// Example: with queue [a, b] and a already handed out, a is dropped and b is
					// returned and recorded. Entries are matched by toString().
					if (!this.processedFiles.contains(fp.toString())) {
						this.processedFiles.add(fp.toString());
						break;
					} else {
						// skip files that were already handed out
						fp = null;
					}
				}
			}
			return fp;
		}

	}

	protected boolean fileExists(FileProperties fileProp) {
		// Joins path and name with the platform separator, so "/in" and "x.txt" give "/in/x.txt"
		// on Unix.
		java.io.File file = new File(fileProp.getFilePath() + java.io.File.separator + fileProp.getFileName());
		return file.exists();
	}

	/**
	 * This method logs the service's execution status.
	 * 
	 * @param performedAction
	 * @throws Exception
	 */
	private synchronized void logExecution(boolean performedAction) throws Exception {
		// Persists only when the service's save flag is set. Ids go through logServiceStatus; with
		// no ids, the status is stored through updateServiceStatus with an empty id string.
		BridgegatePersister pDB = BridgegatePersister.getInstance();

		List<String> txns = getTransactions();
		// Counts every entry, duplicates and empties included. For example, ["T1","T2","T1",""]
		// gives 4 here but "T1,T2," below.
		int trxCount = txns.size();

		StringBuffer transIds = new StringBuffer();
		Iterator itr = txns.stream().distinct().collect(Collectors.toList()).iterator();
		while (itr.hasNext()) {
			String trxId = (String) itr.next();
			if ((trxId == null) || (trxId.length() == 0)) {
				continue;
			}

			// An id already present as text anywhere in the buffer is not appended again. Every id
			// appended carries a trailing comma.
			if (transIds.indexOf(trxId) == -1) {
				transIds.append(trxId + ",");
			}
		}
		
		// display msg
		if (!performedAction) {
			this.getStatus().add(LocalizedText.encodeKey("ERR_NO_DATA_FOR_COMM")+"<br>");
		}

		// Elapsed time is measured from the start time run() saved.
		long totalTime = (System.currentTimeMillis() - this.getStartTime());
		
		this.getStatus().add(trxCount + " " + LocalizedText.encodeKey("FRG_TRANS_PROCESS")+ " ");
		this.getStatus().add(LocalizedText.encodeKey("TOTAL_TIME")
						+ com.norsalor.bridgegate.util.DateUtil.formatTimeString(totalTime));

		Log.debug(getClass(),() -> LocalizedText.getLocalizedString("FRG_TRANS_PROCESS_FOR_SVC_") + trxCount);

		if (service.saveService()) {
			if ((transIds != null) && (!transIds.isEmpty())) {
				pDB.logServiceStatus(service,DBUtils.flattenArrayList(this.getStatus()), transIds.toString());
			} else {
				pDB.updateServiceStatus(service,DBUtils.flattenArrayList(this.getStatus()), "");
			}
		}

	}

	/**
	 * set the isRealTimeWorkflow Flag
	 */
	public void setIsRealTimeWorkflow(boolean isRealTimeWorkflow) {
		this.isRealTimeWorkflow = isRealTimeWorkflow;
	}

	public void setUseDistributedProcessing(boolean enableDistributedProcessing) {
		this.useDistributedProcessing = enableDistributedProcessing;
	}

	public void setUseWorkerGroupFirst(boolean workerGroupFirst) {
		this.useWorkerGroupFirst = workerGroupFirst;
	}

	/**
	 * refresh the file list for that Service.
	 */
	public synchronized void refreshFileListing(Workflow wf) {
		// Acts only for a FileAdapter source in worker-group-first mode with a worker group in
		// place. Any Throwable still ends the group's work.
		try {
			if (wf != null) {
				GetData gd = wf.getFirstGetData();
				if (gd != null) {
					IAdapter iadapter = gd.getAdapter(wf.getWfSession());
					iadapter.setSession(wf.getWfSession());
					if (iadapter != null && iadapter instanceof FileAdapter && this.useWorkerGroupFirst
							&& this.getWorkerGroup() != null) {

						ArrayList<FileProperties> files = null;
						boolean runOnPrimary = false;

						// RUN_ON_PRIMARY set to "TRUE", or ENABLE_DISTRIBUTED_FILE_PROC set to
						// "TRUE" without it, makes the refresh primary-only. The GetData's own
						// setting is used only when the adapter has no attribute map.
						if (iadapter != null && iadapter.getAdapterAttributeMap() != null) {
							runOnPrimary = "TRUE".equals(iadapter.getAdapterAttributeMap().get("RUN_ON_PRIMARY"));
							if (runOnPrimary == false && iadapter instanceof FileAdapter) {
								if ("TRUE"
										.equals(iadapter.getAdapterAttributeMap().get("ENABLE_DISTRIBUTED_FILE_PROC"))) {
									// if ENABLE_DISTRIBUTED_FILE_PROC is set, act like RUN_ON_PRIMARY
									runOnPrimary = true;
								}
							}
						} else if (gd != null && gd.runOnPrimary()) {
							runOnPrimary = gd.runOnPrimary();
						}

						BridgeGateController bgc = BridgeGateController.getInstance();

						synchronized (fileListing) {
							// if job is configured to run always on primary and this
							// server is not the primary
							if (runOnPrimary && !(runOnPrimary && bgc.isPrimaryServer())) {
								this.fileListing.clear();
								((FileAdapter) iadapter).setHasMoreData(false);
								((FileAdapter) iadapter).setFileListing(new ArrayList<FileProperties>());
								// remaining = 0
								WFSession wfSession = iadapter.getSession();
								if (wfSession != null && gd != null) {
									wfSession.addWfItemVar(gd.getId(), "REMAINING_FILES", "0");
								}
							} else {
								Log.debug(getClass(),
										() -> " iadapter.refreshFileList() called from ServiceThread refreshFileListing()");
								files = iadapter.refreshFileList();
							}

							if (Log.isDebug(getClass())) {
								Log.debug(getClass(),
										" refreshFileListing() runningWorkerGroup=" + this.isRunningWorkerGroup()
												+ " files=" + (files == null ? "0" : ("" + files.size())));
							}

							// If the group is not marked running or the refresh found no files,
							// the queue is emptied and the group is told no more work is coming.
							// That releases waitUntilFinished in the loop.
							if (!this.isRunningWorkerGroup() || (files == null || files.size() <= 0)) {
								if (this.getWorkerGroup() != null) {
									this.fileListing.clear();
									Log.debug(getClass(),
											() -> " refreshFileListing() called WorkerGroup.finishedAddingWork().");
									this.getWorkerGroup().finishedAddingWork();
								}
							} else {
								this.fileListing.clear();
								this.fileListing.addAll(files);
								// Store the list of Files in the cache for reference that can be accessed 
								// to prevent concurrent file processing
								Cache<String, FileProperties> procFileMap = RealTimeManager.getInstance()
										.getProcessedFilesMap(this.getService());
								// The lock keeps the check and the put together for every thread
								// locking the same cache. Entries are keyed by path, separator and
								// name.
								synchronized (procFileMap) {
									for (FileProperties fp : files) {
										String fileName = fp.getFilePath() + java.io.File.separator + fp.getFileName();
										// determine if need to update procFileMap for File Name OR File Date of an
										// existing file in the map ...
										if (procFileMap.getIfPresent(fileName) == null || //
												// file is newer date than the date of the file
												// currently in Cache ...
												( fp.getFileTime().after(procFileMap.getIfPresent(fileName).getFileTime()) ) ) {												
											// Replaces a cached entry only when the new file time
											// is later. A cached 10:00 is replaced by 10:05, but
											// an equal time keeps the old entry.
											procFileMap.put(fileName, fp);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			try {
				Log.debug(getClass(),() -> " exception thrown in refreshFileListing() calling WorkerGroup.finishedAddingWork().");
				// Ending the group's work here keeps a failed refresh from leaving the loop
				// blocked in waitUntilFinished.
				if (this.getWorkerGroup() != null) {
					this.getWorkerGroup().finishedAddingWork();
				}
			} catch (Throwable x) {
				Log.error(getClass(),	 " exception calling WorkerGroup.finishedAddingWork()" + x.getMessage(), x);
			}
			Log.error(getClass(), LocalizedText.getLocalizedString("FRG_UNABLE_TO_REFRESH_FILELISTING")+ t.getMessage(), t);
		}
	}

	public WorkerGroup getWorkerGroup() {
		return workerGroup;
	}

	public void closeWorkerGroup() {
		// Errors while closing are logged and printed, not thrown.
		try {
			if (this.workerGroup != null) {
				this.workerGroup.close();
			}
		} catch (Exception t) {
			Log.error(getClass(), "Exception in Service closeWorkerGroup:" + t.getMessage(), t);
			t.printStackTrace();
		}
	}

	public void setWorkerGroup(WorkerGroup workerGroup) {
		this.workerGroup = workerGroup;
	}

	/**
	 * Determines whether the execution of the service should be logged.
	 * 
	 * @param wf
	 *            - the workflow being used to determined if to save
	 * @return - true or false
	 */
	public boolean saveService(Workflow wf) {
		// A global workflow log setting other than "WORKFLOW", null or empty overrides the
		// workflow's own level. "NONE" turns saving off, "ERROR" saves only when the workflow has
		// errors, and any other value saves.
		boolean saveService = true;
		if (wf == null) {
			saveService = false;
		} else if (!"WORKFLOW".equals(BridgeGateController.getWorkflowLog()) && BridgeGateController.getWorkflowLog() != null && !BridgeGateController.getWorkflowLog().isEmpty()) {
			if ("NONE".equals(BridgeGateController.getWorkflowLog())) {
				saveService = false;
			} else if ("ERROR".equals(BridgeGateController.getWorkflowLog())) {
				if (!wf.hasErrors()) {
					saveService = false;
				}
			}
		} else if (wf.getLoggingLevel()==Workflow.LOG_NONE) {
			saveService = false;
		} else if (wf.getLoggingLevel()==Workflow.LOG_ON_ERROR) {
			if (!wf.hasErrors()) {
				saveService = false;
			}
		} else if (wf.getLoggingLevel()==Workflow.LOG_IF_GET_DATA_HAS_DATA) {
			if (!wf.firstGetDataHasData()) {
				saveService = false;
			}
		}
		BridgeGateController bgc = BridgeGateController.getInstance();
		
		// determine if have a Real Time Persist List
		if (bgc.isRealTimeLoggingList(wf)) {
			saveService = true;
		}

		if (Log.isDebug(getClass())) {
			Log.debug(wf.getWfKey(), 
					getClass()," saveService() wf.getLoggingLevel()=" + wf.getLoggingLevel() + " BridgeGateController.getWorkflowLog() == " + BridgeGateController.getWorkflowLog() + " saveService="
					+ saveService);
		}
		
		return saveService;
	}

	public void interrupt() {
		// Delegates to the Java thread currently running this object.
		this.getThreadRunningMe().interrupt();
	}

	public void setName(String string) {
		this.getThreadRunningMe().setName(string);
	}

	public void stop() {
		this.getThreadRunningMe().stop();
	}

	/**
	 * Determine if the service is disabled
	 * must be done on every refresh
	 */
	public void checkDisabled() {
		// Can only turn the disabled flag on; nothing here clears it. Any failure is swallowed.
		try {
			// must be done on every refresh
			if (service != null) {
				try {
					if (service.getAccountName() != null && service.getWFGroup() != null && service.getWFName() != null) {
						// The workflow is looked up by getWFName(), while the run loop uses
						// getContainingWorkflow().
						Workflow wf = BridgeGateController.getInstance().getWorkflowByName(service.getAccountName(), service
								.getWFGroup(), service.getWFName(), true);
						// Applies only to FILE-adapter workflows that have a service. A disabled
						// service, workflow or first GetData makes the thread disabled.
						if (wf != null && "FILE".equalsIgnoreCase(wf.getFirstAdapterType()) && wf.getService() != null
								&& (!wf.getService().isEnabled() || !wf.isEnabled() || !wf.getFirstGetData().isEnabled())) {
							this.setDisabled(true);
							Log.info(ServiceThread.class, "ServiceThread workflow or service has been disabled, ServiceKey="+(this.getService() != null ? (this.getService().getKey().getKeyString()+this.getService().getName()) : "no service"));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			Log.debug(getClass(),() -> "Exception determining if Running Service is Disabled.",ex);
		}
	}

	public boolean isDisabled() {
		return this.disabled;
	}
	
	public void setDisabled(boolean _disabled) {
		this.disabled = _disabled;
	}
	
	public boolean useAddIfAbsent() {
		// True only when the service's adapter type is "FILE", in any case. A null service or an
		// unset type gives false, and the loop sets the type during its first pass.
		boolean addIfAbsent = false;
		if ("FILE".equalsIgnoreCase(getService() != null ? getService().getAdapterType() : "")) {
			addIfAbsent = true;
		}
		return addIfAbsent;
	}

	public String getConcurrentRTPMsg() {
		return concurrentRTPMsg;
	}

	public void setConcurrentRTPMsg(String _concurrentRTPMsg) {
		concurrentRTPMsg = _concurrentRTPMsg;
	}
	
	
}
