/*
 * Recovers the workflows that were left incomplete on this server's host address. run first waits
 * for the schema migrator to report that incomplete workflows are migrated, then runs a configured
 * pre-workflow, processIncompleteWorkflows, and a configured post-workflow, and records start, end
 * and elapsed time. processIncompleteWorkflows marks the host's incomplete transactions for
 * reprocessing and screens them in preprocessWorkflows, which sets bypassed, DataStream and
 * template-less ones to error or paused. It hands the rest to BridgeGateWFAPI and re-runs itself
 * while confirmNoQueuedForReprocess finds transactions it has not seen queued before. The
 * realtimeWorkflows list and the incompleteWorkflows latch let other threads learn which realtime
 * workflows are being recovered and when processing has ended.
 */
package com.norsalor.bridgegate.services;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.TransactionLink;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.apm.Displayable;
import com.norsalor.bridgegate.data.Tuple3;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.LegacyWorkflowPersister;
import com.norsalor.bridgegate.db.SchemaMigratorUtil;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.WorkflowUtil;
import com.norsalor.util.log.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Used as a singleton through getInstance, while main builds its own separate instance. It
 * implements Runnable so that run can be started on a thread of its own.
 */
public class IncompleteWFManager implements Runnable {

	/**
	 * Holds the keys of realtime workflows that this manager is recovering. The wrapper makes each
	 * add, remove, contains and clear atomic while other threads query the list. Duplicates are
	 * kept, and each remove drops only one occurrence.
	 */
	private final List<String> realtimeWorkflows = Collections.synchronizedList(new ArrayList<String>(1));
	/**
	 * Static flag, set to true only at the end of preprocessIncompleteWorkflows, even when
	 * preprocessing failed. Nothing shown here sets it back to false.
	 */
	private static boolean isRealtimeWorkflowListLoaded = false;
	/**
	 * Latch with a count of 1. The end of processIncompleteWorkflows counts it down, so the first
	 * call that reaches that point releases every waitForCompletion caller. Later countdowns have
	 * no further effect.
	 */
	public final CountDownLatch incompleteWorkflows;
	/**
	 * Transaction ids that were found still queued after a pass. A second sighting of the same id
	 * sets that workflow to error instead of re-running it, which limits how often the manager
	 * re-runs. The list is never cleared, so it lasts for the life of the instance.
	 */
	private final List<String> remainingQueuedForReprocessWorkflows = Collections.synchronizedList(new ArrayList<String>(1));

	/**
	 * Each instance gets its own latch, so counting down main's instance does not release callers
	 * waiting on the singleton.
	 */
	private IncompleteWFManager() {
		this.incompleteWorkflows = new CountDownLatch(1);
	}
	
	/**
	 * Holder class: the JVM initializes it lazily and thread-safely, so the singleton is built on
	 * the first getInstance call. That is also when the start, active and other instance fields
	 * are set.
	 */
	private static class _INSTANCE {
		public static IncompleteWFManager instance = new IncompleteWFManager(); 
	}

	public static IncompleteWFManager getInstance() {
		return _INSTANCE.instance;
	}

	/**
	 * Runs a full recovery cycle. The finally block makes sure the post-workflow and the end-time
	 * bookkeeping happen even if an unchecked error escapes the steps above it.
	 */
	@Override
	public void run(){
		try {
            try {
                // True while SchemaMigratorUtil reports the migration as not finished. The
                // negation of this flag is what gets passed to the persister and API calls below.
                IncompleteWFManager.isPost90Migration = SchemaMigratorUtil.isMigrationFinished() ? false : true;
                /*
                   If we are migrating take a nap and come back occasionally to see if the incomplete schema has been migrated.
                 */
                boolean waitingFor90MigrationOfIncompleteWorkflows = true;
                // Polls every 10 seconds until the incomplete-workflow migration reports finished.
                // If the check throws or the sleep is interrupted, the catch below logs the
                // problem and processing goes ahead anyway.
                while(waitingFor90MigrationOfIncompleteWorkflows){
                    if(SchemaMigratorUtil.isIncompleteWorkflowMigrationFinished()){
                        waitingFor90MigrationOfIncompleteWorkflows = false;
                    }
                    if(waitingFor90MigrationOfIncompleteWorkflows){
                        Thread.sleep(10000);
                    }
                }
            }
            catch(Throwable e){
                Log.info(this.getClass(), "There was a problem encountered running Incomplete Workflow Manager");
                Log.debug(getClass(), () -> e);
            }
            // The pre-workflow must run before any transactions are touched. The post-workflow
            // sits in the finally block, so it runs after processing whatever the outcome.
            handlePreIWMWorkflow();
            processIncompleteWorkflows(false, false);
		} finally {
			handlePostIWMWorkflow();
			end = LocalDateTime.now();
			// Measured from start, which is set when the instance is built unless setStart changed
			// it, not from the moment run began. getDisplayable reads this value.
			elapsedTime = ChronoUnit.MILLIS.between(start, end);
		}
	}
	
	/**
	 * Runs only the preprocessing against the legacy persister, without reprocessing.
	 * processIncompleteWorkflows skips clearing the realtime list in this mode, so it is cleared
	 * here. Any exception is logged and swallowed.
	 */
	public void do90MigrationPreProcess(){
		try {
			Log.info(this.getClass(), "...... IncompleteWFManager do90MigrationPreProcess() called.");
			handlePreIWMWorkflow();
			processIncompleteWorkflows(false, true);
			clearRealtimeWorkflows();
		}	
		catch (Exception ex) {				
			Log.error(this.getClass(), " do90MigrationPreProcess() error performing 90 Migration Pre-Processing.", ex);
		}
	}
	
	/**
	 * Runs the configured pre-workflow only when the server is active and the account, group and
	 * workflow settings are all non-null and non-empty. Otherwise result stays null and the log
	 * line omits the key. All throwables are logged, never rethrown, so run always continues.
	 */
	private void handlePreIWMWorkflow() {
		try {
			Log.info(this.getClass(), "...... IncompleteWFManager started handling PRE IWM Workflow.");
			Workflow result = null;
			if (BridgeGateController.isServerActive()) {
				WFSession sess = new WFSession();
				sess.appendStatusMessage(LocalizedText.encodeKey("IWM_PRE_EXECUTED_WORFKLOW"), null);
				if (BridgeGateController.getIWMPreAccount() != null && !BridgeGateController.getIWMPreAccount().isEmpty()
						&& BridgeGateController.getIWMPreWfGroup() != null && !BridgeGateController.getIWMPreWfGroup().isEmpty()
						&& BridgeGateController.getIWMPreWorkflow() != null && !BridgeGateController.getIWMPreWorkflow().isEmpty()) {
					// The manager passes itself as the last argument, and the session carries a
					// status message marking the run as the pre-IWM workflow.
					result = WorkflowUtil.processWorkflow(BridgeGateController.getIWMPreAccount(), BridgeGateController.getIWMPreWfGroup(), BridgeGateController.getIWMPreWorkflow(), sess, this);
				}
			}
			Log.info(this.getClass(), "...... IncompleteWFManager finished handling PRE IWM Workflow." + ((result != null) ? "Executed " + result.getWfKey() : ""));
		}	
		catch (Throwable ex) {				
			Log.error(this.getClass(), " handlePreIWMWorkflow() error handling PRE IWM Workflow.", ex);
		}
	}
	
	/**
	 * Mirror of handlePreIWMWorkflow that uses the post-IWM settings. It is called from run's
	 * finally block, so it must not throw, which is why it catches Throwable.
	 */
	private void handlePostIWMWorkflow() {
		try {
			Log.info(this.getClass(), "...... IncompleteWFManager started handling POST IWM Workflow.");
			Workflow result = null;
			if (BridgeGateController.isServerActive()) {
				WFSession sess = new WFSession();
				sess.appendStatusMessage(LocalizedText.encodeKey("IWM_POST_EXECUTED_WORFKLOW"), null);
				if (BridgeGateController.getIWMPostAccount() != null && !BridgeGateController.getIWMPostAccount().isEmpty()
						&& BridgeGateController.getIWMPostWfGroup() != null && !BridgeGateController.getIWMPostWfGroup().isEmpty()
						&& BridgeGateController.getIWMPostWorkflow() != null && !BridgeGateController.getIWMPostWorkflow().isEmpty()) {
					result = WorkflowUtil.processWorkflow(BridgeGateController.getIWMPostAccount(), BridgeGateController.getIWMPostWfGroup(), BridgeGateController.getIWMPostWorkflow(), sess, this);
				}
			}
			Log.info(this.getClass(), "...... IncompleteWFManager finished handling POST IWM Workflow." + ((result != null) ? "Executed " + result.getWfKey() : ""));
		}	
		catch (Throwable ex) {				
			Log.error(this.getClass(), " handlePostIWMWorkflow() error handling POST IWM Workflow.", ex);
		}
	}
	
	/**
	 * The order matters: mark and screen the transactions, pause, reprocess, then confirm,
	 * post-process paused workflows and clear the realtime list. When the manager is inactive,
	 * nothing runs except the finish log and the latch countdown.
	 */
	public void processIncompleteWorkflows(boolean isRetry, boolean is90PreProcessOnly){
		if(BridgeGateController.getInstance().isIncompleteWFManagerActive()){
			try {
				if (isRetry) {
					Log.info(this.getClass(),"...... IncompleteWFManager will be re-run for transactions left in \"Queued For Reprocessing\" status after the original IncompleteWFManager run.");
				}
				Log.info(this.getClass(),"...... IncompleteWFManager starting. initializing RealtimeWorkflows list.");
				// Runs against the legacy persister when is90PreProcessOnly is true, and against
				// the current persister otherwise.
				preprocessIncompleteWorkflows(is90PreProcessOnly);
				Log.info(this.getClass(),"...... IncompleteWFManager Waiting 1 second for services to start.");
				// Fixed one-second pause before processing starts.
				Thread.sleep(1000);
				// Returning here still runs the finally steps below, but it skips the finish log
				// and the latch countdown at the end of the method.
				if(!BridgeGateController.isServerActive()) {
					return;
				}
				if (is90PreProcessOnly) {
					Log.info(this.getClass(),"Finished Pre-Processing Incomplete Transactions for 9.0 Migration.\r\n IncompleteWFManager will run once 9.0 Migration has migrated the Incomplete Transactions to new schema.");
				} else {
					Log.info(this.getClass(),"IncompleteWFManager is now running");
					Log.info(this.getClass(),"Processing all Incomplete Transactions.");					
					BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();
					// Passes true once the migration has finished, because the flag holds the
					// negated migration state.
					bgwfapi.reprocessAllIncompleteWorkflows(!IncompleteWFManager.isPost90Migration);
					Log.info(this.getClass(),"Finished Processing Incomplete Transactions ");
				}
			}
			catch (Throwable e) {
				Log.error(getClass(), e.getMessage(), e);
				Log.debug(getClass(), "Error running Incomplete Workflow Manager: ", e);
				StringWriter s = new StringWriter();
				e.printStackTrace(new PrintWriter(s));
				BridgeGateController.sendSysAdminErrorEmail(
						LocalizedText.getLocalizedString("PROCESS_INCOM_TRANS_EXCEPTION"),
						LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + s.toString());
				BridgeGateController.notifyBridgeGateSupport(
						LocalizedText.getEnglishCoreString("PROCESS_INCOM_TRANS_EXCEPTION"),
						LocalizedText.getEnglishCoreString("ERR_UNREC_EXCEPT_IN_BG_SERV") + s.toString());
			}
			finally {
				// The nested finally blocks keep the steps independent. Paused workflows are
				// post-processed even if the confirmation throws, and the realtime list is cleared
				// even if the post-processing throws. A retry started inside the confirmation
				// finishes its whole cycle, including its own clear and countdown, before this
				// outer post-processing runs.
				try {
					try {
						confirmNoQueuedForReprocess(is90PreProcessOnly);
					} finally {
						BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();
						bgwfapi.postProcessAllPausedIncompleteWorkflows(!IncompleteWFManager.isPost90Migration);
					}
				} finally {
					if (!is90PreProcessOnly) {				
						clearRealtimeWorkflows();
						Log.info(this.getClass(),"cleared list of RealtimeWorkflows, RealTimeManager should start running these when it checks again. ");
					}
				}
			}
		}
		if (!is90PreProcessOnly) {
			Log.info(this.getClass(),"IncompleteWFManager finished!");
		}
		this.incompleteWorkflows.countDown();
	}	
	
	/**
	 * Checks the current schema, not the legacy one.
	 */
	private void confirmNoQueuedForReprocess(){	
		confirmNoQueuedForReprocess(false);
	}
	
	/**
	 * Reads this host's incomplete workflows again, passing false as the second argument where
	 * preprocessing passes true. Every workflow it gets back counts as still queued. For example,
	 * transaction T1 seen on the first pass is recorded and triggers a re-run. If T1 shows up
	 * again after the re-run, it is set to error. A new T2 in that same pass triggers one more
	 * re-run.
	 */
	private void confirmNoQueuedForReprocess(boolean is90PreProcessOnly){
		try {
			List<Workflow> wfList = null;
			if (is90PreProcessOnly) {
				wfList = LegacyWorkflowPersister.getInstance().getAllIncompleteWorkflows(SystemManager.getLocalServer().getHostAddress(), false);
			} else {
				wfList = WorkFlowPersister.getInstance().getAllIncompleteWorkflows(SystemManager.getLocalServer().getHostAddress(), false);
			}
			
			if(wfList != null && !wfList.isEmpty()){
				Log.info(this.getClass(),"...... confirmNoQueuedForReprocess() found transaction(s) still in \"Queued For Reprocessing\" status. determining if they will be re-run");
				boolean reRunIWM = false;
				for(Workflow wf : wfList){
					if(!this.remainingQueuedForReprocessWorkflows.contains(wf.getTransactionId())){
						this.remainingQueuedForReprocessWorkflows.add(wf.getTransactionId());
						reRunIWM = true;
					}
					else{
						// Still Queued For Reprocessing after a second pass: set the workflow and its items to ERROR
						// instead of re-running again, which would loop forever.
						BridgeGateWFAPI.setWorkflowToError(wf, LocalizedText.encodeKey("_UNRESOLVED_IWM_STATUS_TO_ERROR_"), true);
						Log.info(wf.getWfKey(), IncompleteWFManager.class, "confirmNoQueuedForReprocess() - This Workflow was found with status of Queued For Reprocessing after IWM finished so forcing the Status of this Workflow and the Workflow Item to be set to Error. Changing status to Error for:  Workflow Name: " + wf.getWfKey());						
					}
				}
												
				// The re-run waits until the loop has finished, so every repeat transaction is
				// already set to error before the nested processIncompleteWorkflows starts.
				if (reRunIWM) {
					processIncompleteWorkflows(true, is90PreProcessOnly);
				}
			}
		}	
		catch (Throwable e) {				
			// Errors are logged at info level and swallowed, so the caller's finally steps still
			// run.
			Log.info(this.getClass(),"confirmNoQueuedForReprocess() error:", e);
		}
	}	
	
	/**
	 * Static, so all instances share it. Only run assigns it.
	 */
	private static boolean isPost90Migration = false;
	
	/**
	 * Set when the instance is built, which for the singleton is the first getInstance call.
	 */
	private LocalDateTime start = LocalDateTime.now();
	private LocalDateTime end;
	private long elapsedTime = 0;

	/**
	 * Changed only through setTotal. getDisplayable shows the remaining count as total minus
	 * processed.
	 */
	private long total = 0;
	private Long processed = 0L;
	/**
	 * Read once, when the instance is built. After that only setActive changes it. getDisplayable
	 * uses it for the enabled label and the elapsed time.
	 */
	private boolean active = BridgeGateController.getInstance().isIncompleteWFManagerActive();

	
	/**
	 * Standalone entry point. It initializes the controller and then runs one cycle on a fresh
	 * instance rather than on the singleton.
	 */
	public static void main(String[] args) {

		BridgeGateController.getInstance();	
				
		IncompleteWFManager i = new IncompleteWFManager();
		i.run();
		// the run joined the server's cluster; leaving it lets the command end
		SystemManager.leaveCluster();
	}
	
	public void addRealtimeWorkflow(String workflowKey) {
		getRealtimeWorkflows().add(workflowKey);
	}

	public void clearRealtimeWorkflows() {
		getRealtimeWorkflows().clear();
	}
	
	/**
	 * Lets another component check whether a realtime workflow key is currently held by this
	 * manager.
	 */
	public boolean containsRealtimeWorkflow(String workflowKey){
		return getRealtimeWorkflows().contains(workflowKey);
	}	

	private List<String> getRealtimeWorkflows() {
		return realtimeWorkflows;
	}

	/**
	 * Each cleanup step has its own try block, so a failure in one step is logged at debug and the
	 * next step still runs. isPre90Migrate chooses between the legacy and the current persister
	 * for every step. The loaded flag is set at the end even if the outer try failed.
	 */
	public void preprocessIncompleteWorkflows(boolean isPre90Migrate) {
		// Get all incomplete transactions
		try {
			WorkFlowPersister wfp = WorkFlowPersister.getInstance();
			String hostAddress = SystemManager.getLocalServer().getHostAddress();
			try {
				// Mark all incomplete transactions QUEUED_FOR_REPROCESS while IncompleteWFManager runs;
				// confirmNoQueuedForReprocess() relies on this.
				Log.info(this.getClass(),"...... IncompleteWFManager updating all Incomplete Transactions to the status of \"QUEUED_FOR_REPROCESS\" .");
				if (isPre90Migrate) {
					LegacyWorkflowPersister.getInstance().updateAllIncompleteWorkflows(hostAddress);
				} else {
					// The second argument is the negated migration flag, the same value used for
					// the reprocess call.
					wfp.updateAllIncompleteWorkflows(hostAddress, !IncompleteWFManager.isPost90Migration);
				}
				Log.info(this.getClass(),"...... IncompleteWFManager completed setting Transactions statuses to \"QUEUED_FOR_REPROCESS\" .");
			}	
			catch (Exception ex) {				
				Log.debug(this.getClass(), " preprocessIncompleteWorkflows() error updating All Incomplete Transactions to \"QUEUED_FOR_REPROCESS\" status ", ex);
			}
			try {
				Log.info(this.getClass(),"...... IncompleteWFManager deleting Transactions with null or empty status.");
				if (isPre90Migrate) {
					LegacyWorkflowPersister.getInstance().updateMissingStatusTransactions(hostAddress);
				} else {
					// Calls updateMissingStatusTransactions, even though the log lines around it
					// speak of deleting transactions.
					wfp.updateMissingStatusTransactions(hostAddress);
				}
				Log.info(this.getClass(),"...... IncompleteWFManager completed deleting Transactions with null or empty status.");
			}	
			catch (Exception ex) {				
				Log.debug(this.getClass(), " preprocessIncompleteWorkflows() error deleting Transactions with null or empty status.", ex);
			}
			try {
				Log.info(this.getClass(),"...... IncompleteWFManager cleanup Transactions with null or empty TRANS_TIME.");
				if (isPre90Migrate) {
					LegacyWorkflowPersister.getInstance().updateNullTranstimeTransactions(hostAddress);
				} else {
					wfp.updateNullTranstimeTransactions(hostAddress);
				}
				Log.info(this.getClass(),"...... IncompleteWFManager completed cleanup Transactions with null or empty TRANS_TIME.");
			}	
			catch (Exception ex) {				
				Log.debug(this.getClass(), " preprocessIncompleteWorkflows() error cleanup Transactions with null or empty TRANS_TIME.", ex);
			}
	
			List<Workflow> wfList = null;			
			if (isPre90Migrate) {
				// The legacy path always passes true for the queued-inclusion argument. The
				// current path passes the negated migration flag.
				wfList = LegacyWorkflowPersister.getInstance().getAllIncompleteWorkflows(hostAddress, /* incudeQueued */true);	
			} else {
				wfList = WorkFlowPersister.getInstance().getAllIncompleteWorkflows(hostAddress, /* incudeQueued */!IncompleteWFManager.isPost90Migration);
			}
			
			Log.info(this.getClass()," IncompleteWFManager initial list of Incomplete Workflows. Total Transaction count size=" + ((wfList != null) ? wfList.size() : "null"));
	
			if(wfList != null && !wfList.isEmpty()){
				Log.info(this.getClass(),"...... IncompleteWFManager screening Incomplete Workflows for ones to ByPass IncompleteWFManager.");
				// Besides returning the bypass list, this call fills realtimeWorkflows and sets
				// the status of each screened workflow.
				List<Workflow> byPassList = preprocessWorkflows(wfList);
	
				Log.info(this.getClass()," IncompleteWFManager finished list of all ByPass Workflows size=" + ((byPassList != null) ? byPassList.size() : "null"));
					
				if(byPassList != null && !byPassList.isEmpty()){
					try {
						Log.info(this.getClass(),"...... IncompleteWFManager updating statuses for all ByPass Workflows to \"ERROR\" .");
						// Persists the bypass list as one batch. The individual status changes
						// were already made in preprocessWorkflows.
						if (isPre90Migrate) {
							LegacyWorkflowPersister.getInstance().updateBYPassedIncompleteWorkflows(byPassList);
						} else {
							wfp.updateBYPassedIncompleteWorkflows(byPassList);
						}
						Log.info(this.getClass(),"...... IncompleteWFManager completed setting statuses to \"ERROR\" .");
					}	
					catch (Exception ex) {				
						Log.debug(this.getClass(), " preprocessIncompleteWorkflows() error updating All Incomplete Workflows to QUEUED_FOR_REPROCESS status ", ex);
					}
				}
			}
		}	
		catch (Exception ex) {				
			Log.debug(this.getClass(), " preprocessIncompleteWorkflows()", ex);
		}
		Log.info(this.getClass(),"...... IncompleteWFManager setting flag to true for Realtime Workflow List Loaded.");
		isRealtimeWorkflowListLoaded = true;
	}

	/**
	 * Returns null for a null or empty input, and otherwise a list, possibly empty, of the
	 * workflows that must not be reprocessed. Null entries are skipped. For each remaining
	 * workflow it repairs the session account, loads the template, applies the stored item
	 * statuses, registers realtime keys, cleans temp files, checks for DataStream adapters and
	 * decides whether to bypass. A workflow with a missing template or a null name is set to error
	 * but not added to the list.
	 */
	private List<Workflow> preprocessWorkflows(List<Workflow> workflows) {
		List<Workflow> byPassList = null;
		if(workflows != null && !workflows.isEmpty()){
			WorkFlowTemplateMaintenance workFlowTemplateMaintenance = new WorkFlowTemplateMaintenance(); 
			byPassList = new ArrayList<Workflow>();
			for(Workflow wf : workflows){
				if(wf != null){
					WFSession wfSess = wf.getWfSession();

					try {
						// Repair is needed when the session has no account, or the account lacks a
						// name or an id. The account is looked up by name, and if that still
						// yields no name, a bare Account carrying only the name is used.
						if(wfSess != null && wf.getAccountName() != null && (wfSess.getAccount() == null || (wfSess.getAccount().getAccountName() == null || wfSess.getAccount().getAccountId() == null))){
							wfSess.setAccount(AdminPersister.getInstance().getAccountByName(wf.getAccountName()));
							if(wfSess != null && (wfSess.getAccount() == null || wfSess.getAccount().getAccountName() == null)){
								wfSess.setAccount(new Account(wf.getAccountName()));
							}	
						}
					}
					catch (Exception ex) {
						Log.debug(this.getClass(), " preprocessWorkflows()", ex);
					}					
					
                    if(wf.getAccountName() != null && wf.getWorkflowGroupName() != null && wf.getName() != null){
                        // The template is loaded fresh from the workflow group. It then takes this
                        // transaction's workflow and transaction ids so that later calls act on
                        // the stored transaction.
                        final Workflow masterWf = workFlowTemplateMaintenance.loadWfFromWfGroup(wf.getAccountName(), wf.getWorkflowGroupName(), wf.getName());
                        if(masterWf != null){
                        	masterWf.setWorkflowId(wf.getWorkflowId());
                        	masterWf.setTransactionId(wf.getTransactionId());
                            try {
                                ArrayList<IWorkflowItem> itemList = masterWf.getItemList();
                                // Copies the item statuses of the stored incomplete workflow onto
                                // the template's items.
                                BridgeGateWFAPI.setWFItemStatus(itemList, wf);
                                // hasServiceGetData marks a realtime workflow. Its key is
                                // registered so the realtime manager does not start it while this
                                // manager owns it.
                                if(masterWf.hasServiceGetData()) {
                    				Log.info(this.getClass(),"...... IncompleteWFManager found Incomplete RealtimeWorkflow \"" + masterWf.getWfKey() + "\". Adding to realtimeWorkflows list to prevent RealTimeManager from running at the same time.");
                                	addRealtimeWorkflow(masterWf.getWfKey());
                                }
                            }
                            catch (Exception ex) {
                                Log.debug(this.getClass(), " preprocessWorkflows()", ex);
                            }
                            try {
                            	masterWf.cleanupIncompleteWorkflowGetDataTempFiles();
                            }
                            catch (Exception ex) {
                                Log.debug(this.getClass(), " preprocessWorkflows()", ex);
                            }
                            try {
	                            // Do not run incomplete workflow in case of DataStream adapter.
	                            boolean skipRunningIncompleteWorkflow = false;
								try {
									// The branches are checked in order. If there is no archive,
									// or send-each is set, or there are no links, the workflow is
									// set to error. Otherwise an archived workflow is paused.
									// Example: adapter present, archived, send-each false and
									// no-links false leads to STATUS_PAUSED. The third value of
									// the inner tuple is not read.
									Tuple3<Boolean, Boolean, Tuple3<Boolean, Boolean, Boolean>> results = BridgeGateWFAPI.hasDataStreamAdapter(masterWf, wf);
									if(results.getFirst()) {
										Tuple3<Boolean, Boolean, Boolean> tests = results.getThird(); 
										if(!results.getSecond()) {
											skipRunningIncompleteWorkflow = true;
											// No archive: set the status to ERROR
											BridgeGateWFAPI.setDataStreamIncompletesToError(wf, true,
													LocalizedText.encodeKey("_DATASTREAM_NOARCHIVE_IWF_MGR_STATUS_TO_ERROR_"),
													LocalizedText.encodeKey("_DATASTREAM_CW_NOARCHIVE_IWF_MGR_STATUS_TO_ERROR_"));
										} else if(tests.getFirst()) {
											skipRunningIncompleteWorkflow = true;
											// Send each: set the status to ERROR
											BridgeGateWFAPI.setDataStreamIncompletesToError(wf, true,
													LocalizedText.encodeKey("_DATASTREAM_SENDEACH_IWF_MGR_STATUS_TO_ERROR_"),
													LocalizedText.encodeKey("_DATASTREAM_CW_SENDEACH_IWF_MGR_STATUS_TO_ERROR_"));
										} else if(tests.getSecond()) {
											skipRunningIncompleteWorkflow = true;
											// No links: set the status to ERROR
											BridgeGateWFAPI.setDataStreamIncompletesToError(wf, true,
													LocalizedText.encodeKey("_DATASTREAM_NOLINKS_IWF_MGR_STATUS_TO_ERROR_"),
													LocalizedText.encodeKey("_DATASTREAM_CW_NOLINKS_IWF_MGR_STATUS_TO_ERROR_"));
										// Archived: pause instead of setting to ERROR.
										} else if(results.getSecond()){
											skipRunningIncompleteWorkflow = true;
											BridgeGateWFAPI.setDataStreamIncompletesToStatus(wf, true, LocalizedText.encodeKey("_DATASTREAM_ARCHIVE_IWF_MGR_STATUS_TO_PAUSE_"), null, 
													IWorkflowStatus.STATUS_PAUSED, /*setWorkflowStatusOnly*/false);
										}
									}
								}
								catch (Exception ex) {
									// If the check fails, skipRunningIncompleteWorkflow stays
									// false, so only the template's bypass flag can still exclude
									// the workflow.
									if (Log.isDebug(this.getClass())) {
										Log.debug( this.getClass(), " error determining if workflow has DataStream Adapter. " , ex);
									}
								}
								
	                            // A bypassed child workflow whose parent ended in ERROR is set to ERROR as well.
	                            if(masterWf.isBypassIncompleteWorkflowManager() || skipRunningIncompleteWorkflow){
	                            	// Walks the parent links in order and stops at the first
	                            	// parent that is not complete, leaving the child's status
	                            	// alone. Each completed parent in ERROR sets the child to
	                            	// error. Example: parents [P1 complete in ERROR, P2
	                            	// incomplete] sets the child to error and then stops at P2.
	                            	if (wf.getWfSession() != null && wf.getWfSession().getTransaction() != null) {
		                                try {
		                                	ArrayList<TransactionLink> parentWorkflowList = wf.getWfSession().getTransaction().getTransactionLinksByType(TransactionLink.PARENT);
		                                	if(parentWorkflowList != null && parentWorkflowList.size() > 0){
		                                		for (TransactionLink tl : parentWorkflowList){
		                                			Workflow parentWf = WorkFlowPersister.getInstance().getWorkFlow(tl.getTransactionRootId());
		                                			if(parentWf != null && !parentWf.isComplete()){
		                                				break;	// Do not change status, parent workflow will be processed.
		                                			}
		                                			else if(parentWf != null && IWorkflowStatus.STATUS_ERROR.equals(parentWf.getStatus())){
														try {
															wf.setStatusToErrorForProcessingOrQueue(LocalizedText.encodeKey("_PARENT_WF_OF_INCOMPLETE_WF_IS_ERROR_"));
					                                    } catch (Exception ex) {
					                                    	if(Log.isDebug(getClass())) {
					                                    		Log.debug(this.getClass(), " Error setting workflow status", ex);
					                                    	}
					                                    }
		                                			}
		                                		}
		                                	}	                                	
		                                }
										catch (Exception ex) {
											if(Log.isDebug(this.getClass())) {
												Log.debug(this.getClass(), " error getting parentWorkflowList. ", ex);
											}
										}
	                            	}
		                            // A DataStream skip already had its status set in the branches
		                            // above, so only the template bypass flag needs an error set
		                            // here.
		                            if(masterWf.isBypassIncompleteWorkflowManager()){
										BridgeGateWFAPI.setWorkflowToError(wf, LocalizedText.encodeKey("_BYPASS_INCOMPLETE_WF_MGR_STATUS_TO_ERROR_"), true);
										Log.info(this.getClass(),"...... IncompleteWFManager Adding \"" + masterWf.getName() + " TransId " + masterWf.getTransactionId() + "\". to ByPass list of Workflows, due to Bypass IncompleteWorkflowManager true.");
		                            }
		                            else if(skipRunningIncompleteWorkflow) {
										Log.info(this.getClass(),"...... IncompleteWFManager Adding \"" + masterWf.getName() + " TransId " + masterWf.getTransactionId() + "\". to ByPass list of Workflows, due to DataStream adapter.");                            	
		                            }
									// Both kinds of bypass are added to the list, and one
									// occurrence of the key is removed from realtimeWorkflows so
									// that it no longer holds off the realtime manager.
									byPassList.add(wf);
									removeRealtimeWorkflow(masterWf.getWfKey());
	                            }
                            }
                            catch (Exception ex) {
                                Log.debug(this.getClass(), " preprocessWorkflows()", ex);
                            }
                        }
                        else {		
							// No template exists for this account, group and name, so the workflow
							// and its items are set to error and it is not added to the bypass
							// list.
							try {
								BridgeGateWFAPI.setWorkflowToError(wf, LocalizedText.encodeKey("_MISSING_WF_TEMPLATE_OF_INCOMPLETE_WF_ERROR_"), true);
								Log.info(wf.getWfKey(), IncompleteWFManager.class, "preprocessWorkflows() - The Workflow Template was not found on the server for this Incomplete WF. Setting the Workflow and it's Workflow Item(s) status to ERROR  for:  Workflow Name: " + wf.getWfKey());
                            } catch (Exception ex) {
                            	if(Log.isDebug(getClass())) {
                            		Log.debug(this.getClass(), " Error setting workflow status", ex);
                            	}
                            }
						}
                    } else {
                        try {
                			// This case uses a literal message, not a localized key.
                			BridgeGateWFAPI.setWorkflowToError(wf, "One or more of Account, WFGroup or Workflow name is null.", true);
							Log.info(wf.getWfKey(), IncompleteWFManager.class, "preprocessWorkflows() - The Workflow Template was not found on the server for this Incomplete WF. Setting the Workflow and it's Workflow Item(s) status to ERROR  for:  Workflow Name: " + wf.getWfKey());
                        } catch (Exception ex) {
                        	if(Log.isDebug(getClass())) {
                        		Log.debug(this.getClass(), " Error setting workflow status", ex);
                        	}
                        }
                    }	
				}
			}
		}
		Log.debug( this.getClass(), " preprocessWorkflows() All RealtimeWorkflows:\n" + getRealtimeWorkflows());

		return byPassList;
	}
	
	/**
	 * Searches the list of workflows for CallWorkflow items and removes from the list
	 * the workflows linked to them as sub workflows.
	 * 
	 * @param workflows 
	 * @return the same list with the called workflows removed
	 */
	public static List<Workflow> checkForCallWorkflowTransactions(List<Workflow> workflows) {
	    // For each CallWorkflow item, reads the transaction links rooted at the caller's
	    // transaction and collects the SUBWORKFLOW targets. It then removes the matching entries
	    // from the given list. The argument is changed in place and returned, so it must be a
	    // mutable list. A workflow with several CallWorkflow items repeats the same lookup, and
	    // the contains check, which depends on Workflow equality, keeps the collected list free of
	    // duplicates. On an error, whatever changes were already made stay in the list.
	    try {
	        List<Workflow> calledWorkflowList = new ArrayList<Workflow>(1);
	        for(Workflow workflow : workflows){
	            ArrayList<IWorkflowItem> itemList = workflow.getItemList();
	            for(IWorkflowItem wfItem : itemList){
	                try {
	                    if(wfItem instanceof CallWorkflow){
                            WorkFlowPersister wfp = WorkFlowPersister.getInstance();
                            ArrayList<TransactionLink> transactionLinks = BridgegatePersister.getInstance().getTransactionLinksByRoot(workflow.getTransactionId());
                            for(TransactionLink tl : transactionLinks){
                                if(tl != null && TransactionLink.SUBWORKFLOW.equals(tl.getType())){
                                    Workflow originalCalledWF = wfp.getWorkFlow(tl.getTransactionLinkId());
                                    if(!calledWorkflowList.contains(originalCalledWF)){
                                        calledWorkflowList.add(originalCalledWF);
                                    }
                                }
                            }
	                    }                   
	                }
	                catch (Exception e) {
	                    Log.warn(IncompleteWFManager.class, " checkForCallWorkflowTransactions() error:", e);
	                }
	            }
	        }
	        
	        if(!calledWorkflowList.isEmpty()){
	            for(Workflow cwf : calledWorkflowList){
	                try {
	                    Workflow removeWF = null;
	                    for(Workflow wf : workflows){
	                        // A match needs the same workflow key and an equal, non-null
	                        // transaction id. Only the first match is removed.
	                        if(wf.getWfKey().equals(cwf.getWfKey()) && wf.getTransactionId() != null && wf.getTransactionId().equals(cwf.getTransactionId())){
	                            removeWF = wf;
	                            break;
	                        }
	                    }
	                    if(removeWF != null){
	                        workflows.remove(removeWF);
	                    }
	                }
	                catch (Exception e) {
	                    Log.warn(IncompleteWFManager.class, " checkForCallWorkflowTransactions() error:", e);
	                }
	            }
	        }
	    }
	    catch (Exception e) {
	        Log.warn(IncompleteWFManager.class, " checkForCallWorkflowTransactions() error:", e);
	    }
	    
		return workflows;
	}	
	
	
	public void removeRealtimeWorkflow(String workflowKey) {
		getRealtimeWorkflows().remove(workflowKey);
	}

	public static boolean isRealtimeWorkflowListLoaded() {
		return isRealtimeWorkflowListLoaded;
	}
	
	/**
	 * Returns true at once when the manager is inactive. Otherwise it waits on the latch for up to
	 * the given duration and returns false on timeout or interrupt.
	 */
	public boolean waitForCompletion(long duration, TimeUnit unit) {
		try {
			return (!BridgeGateController.getInstance().isIncompleteWFManagerActive() || this.incompleteWorkflows.await(duration, unit));
		} catch (InterruptedException e) {
			Log.debug(this.getClass(),"Interrupted while waiting for IncomleteWFManager", e);
			return false;
		}
	}
	
	public void incrementProcessed() {
		synchronized(this.processed) {
			this.processed++;
		}
	}
	
	public LocalDateTime getStart() {
		return start;
	}

	public void setStart(LocalDateTime start) {
		this.start = start;
	}

	public LocalDateTime getEnd() {
		return end;
	}

	public void setEnd(LocalDateTime end) {
		this.end = end;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getProcessed() {
		return processed;
	}

	public void setProcessed(long processed) {
		this.processed = processed;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean _active) {
		this.active = _active;
	}

	/**
	 * Builds the status panel as HTML list items. Each stat is in its own try block, so a failure
	 * in one is logged at debug and the remaining stats are still added.
	 */
	public Displayable getDisplayable(){
		Displayable returnObj = new Displayable();
		
		try {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss");
			returnObj.setHeader("Incomplete Workflow Manager");
			
			returnObj.setAutoRefresh(false);
			
			try {
				returnObj.addStat("<li>"
						+ "  <div class=\"wrapperstat\">"
						+ "    <div class=\"leftcolumn\">        Incomplete&#160;Workflow&#160;Manager&#160;-&#160;    "
						+ "</div>"
						+ "    <div class=\"rightcolumn\">" + ((isActive()) ? "<span style=\"color: #0000ff\">Enabled</span>" : "<span style=\"color: #ff0000\">Disabled</span>") + "    </div></div></li>");
			}
			catch(Exception ex) {
				Log.debug(this.getClass(), () -> "getDisplayable() error: ", ex );
			}
			try {
				returnObj.addStat("<li>"
						+ "  <div class=\"wrapperstat\">"
						+ "    <div class=\"leftcolumn\">        Total&#160;Transactions&#160;    "
						+ "</div>"
						+ "    <div class=\"rightcolumn\">" + getTotal() + "    </div></div></li>");
			}
			catch(Exception ex) {
				Log.debug(this.getClass(), () -> "getDisplayable() error: ", ex );
			}
			try {
				// Remaining is total minus processed. For example, 10 total and 4 processed shows
				// 6.
				returnObj.addStat("<li>"
						+ "  <div class=\"wrapperstat\">"
						+ "    <div class=\"leftcolumn\">        Remaining&#160;Transactions&#160;    "
						+ "</div>"
						+ "    <div class=\"rightcolumn\">" + (getTotal() - getProcessed() ) + "    </div></div></li>");
			}
			catch(Exception ex) {
				Log.debug(this.getClass(), () -> "getDisplayable() error: ", ex );
			}
			try {
				returnObj.addStat("<li>"
						+ "  <div class=\"wrapperstat\">"
						+ "    <div class=\"leftcolumn\">        Completed&#160;Transactions&#160;    "
						+ "</div>"
						+ "    <div class=\"rightcolumn\">" + getProcessed() + "    </div></div></li>");
			}
			catch(Exception ex) {
				Log.debug(this.getClass(), () -> "getDisplayable() error: ", ex );
			}
			try {
				returnObj.addStat("<li>"
						+ "  <div class=\"wrapperstat\">"
						+ "    <div class=\"leftcolumnnarrow\">        Start&#160;    "
						+ "</div>"
						+ "    <div class=\"rightcolumnwideleft\">" + getStart().format(formatter) + "    </div></div></li>");
			}
			catch(Exception ex) {
				Log.debug(this.getClass(), () -> "getDisplayable() error: ", ex );
			}
			try {
				// Stays empty until run's finally block has recorded the end time.
				returnObj.addStat("<li>"
						+ "  <div class=\"wrapperstat\">"
						+ "    <div class=\"leftcolumnnarrow\">        Finish&#160;    "
						+ "</div>"
						+ "    <div class=\"rightcolumnwideleft\">" + ((getEnd() != null) ? getEnd().format(formatter) : "") +  "    </div></div></li>");
			}
			catch(Exception ex) {
				Log.debug(this.getClass(), () -> "getDisplayable() error: ", ex );
			}
			try {
				// Shows "0" when the manager is inactive. Otherwise it uses the stored elapsed
				// time once that is positive, or the live difference from start to now. For
				// example, a run started 90 seconds ago and not yet finished passes 90000 ms to
				// formatTimeString.
				returnObj.addStat("<li>"
						+ "  <div class=\"wrapperstat\">"
						+ "    <div class=\"leftcolumnnarrow\">        Elapsed&#160;Time&#160;    "
						+ "</div>"
						+ "    <div class=\"rightcolumnwideleft\">" + 
							((isActive()) ? DateUtil.formatTimeString(((getElapsedTime() > 0) ? getElapsedTime() : ChronoUnit.MILLIS.between(start, LocalDateTime.now()))) : "0") + 
						"    </div></div></li>");
			}
			catch(Exception ex) {
				Log.debug(this.getClass(), () -> "getDisplayable() error: ", ex );
			}
						
		}
		catch(Exception ex) {
			Log.debug(this.getClass(), () -> "getDisplayable() error: ", ex );
		}
		
		return returnObj;
	}
	
}
