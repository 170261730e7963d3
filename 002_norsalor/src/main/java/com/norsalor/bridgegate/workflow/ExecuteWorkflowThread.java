/*
 * Runs one configured workflow repeatedly on its own thread until no data is left, a stop flag is
 * seen, or the run is refused, and then records a service status. run() first checks that the
 * workflow exists and that no non-concurrent instance of it is still incomplete. It then loops:
 * each pass builds a fresh WFSession from the previous one and calls executeWorkflow(), which
 * picks a workflow engine, runs the workflow, and adds its transactions and error notes to the
 * shared status. When the workflow allows several threads and more files remain, the loop hands
 * the work to a WorkerGroup and waits for it. logExecution() always runs last and saves the status
 * when the save flag is set.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.ejb.workflow.IBridgeGateWorkFlow;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Worker thread for a single ExecuteWorkflow request.
 */
public class ExecuteWorkflowThread extends WorkerThread {


    private static final long serialVersionUID = 1L;

    /**
     * Pool created when run() fans work out to several threads; run() sets it back to null at the
     * start of each run.
     */
    private WorkerGroup workerGroup = null;

    /**
     * First workflow result returned by the engine, set once by addWorkflow().
     */
    private Workflow firstWorkflow = null;

    /**
     * Uses the default remote engine selection, since runLocal stays false.
     */
    public ExecuteWorkflowThread(ExecuteWorkflow _executeWorkflow, WorkflowKey workflowKeyToRun, WFSession initialSession) {
        super(_executeWorkflow, workflowKeyToRun, initialSession, null);
    }

    /**
     * When true, executeWorkflow() always uses the local engine and ignores any selected server.
     */
    private boolean runLocal = false;

    /**
     * Same as the three-argument constructor, but can force the local engine.
     */
    public ExecuteWorkflowThread(ExecuteWorkflow _executeWorkflow, WorkflowKey workflowKeyToRun, WFSession initialSession, boolean runLocal) {
        this(_executeWorkflow, workflowKeyToRun, initialSession);
        this.runLocal = runLocal;
    }


    @Override
    public void run() {

        boolean performedAction = false;
        setStartTime(System.currentTimeMillis());
        // With selected files, each pass handles exactly one file taken from the request's
        // selection list.
        boolean isProcessSelectedFiles = this.getExecuteWorkflow().isProcessSelectedFiles();

        boolean isRealTime = this.getExecuteWorkflow().isRealTime();
        boolean workflowFound = false;

        // A real-time request runs the workflow named by its own key; any other request runs the
        // key this thread was given.
        String wfGroupNameToExec = (isRealTime ? this.getExecuteWorkflow().getKey().getWorkflowGroup() : this.getWfKeyToRun().getWorkflowGroup());
        String wfNameToExec = (isRealTime ? this.getExecuteWorkflow().getKey().getWorkflowName() : this.getWfKeyToRun().getWorkflowName());

        try {

            try {

                //
                // Lookup Workflow and decide whether the service status is saved.
                //

                Workflow wfCheck = null;

                // Passes false for the last argument of the group lookup; an unknown group or
                // workflow name ends the run through the outer catch.
                WorkflowGroup wfGroup = BridgeGateController.getInstance().getWfGroupByName(this.getExecuteWorkflow().getKey().getAccountName(), wfGroupNameToExec, false);
                if (wfGroup != null)
                    wfCheck = wfGroup.getWorkflowByName(wfNameToExec);
                if (wfCheck == null) {
                    throw new BridgeGateException(LocalizedText.encodeKey("ERR_EXECUTEWORKFLOW_WF_NOT_FOUND"));
                }

                // The save flag is first set here, before any pass runs, and executeWorkflow() sets
                // it when a run workflow needs its status saved. logExecution() reads it in
                // the finally block even if the run is refused below.
                this.getExecuteWorkflow().setSave(saveService(wfCheck));

                WorkFlowPersister wfp = WorkFlowPersister.getInstance();

                if (!wfp.isIncompleteWorkflowsComplete()) {

                    // Only incomplete workflows recorded for this server's host address are
                    // examined.
                    List<Workflow> wfList = wfp.getAllIncompleteWorkflows(SystemManager.getLocalServer().getHostAddress());
                    Iterator<Workflow> itr = wfList.iterator();

                    while (itr.hasNext()) {
                        Workflow wf = itr.next();
                        WorkFlowTemplateMaintenance wftm = new WorkFlowTemplateMaintenance();
                        WorkflowGroup wfg = wftm.loadWf(wf.getAccountName(), wf.getWorkflowGroupName());
                        Workflow masterWf = null;
                        if (wfg != null) {
                            masterWf = wfg.getWorkflow(wf.getName());

                            // a non-concurrent instance of this workflow is still incomplete
                            if (masterWf != null && masterWf.getWfGroup().getAccountName().equals(this.getExecuteWorkflow().getKey().getAccountName()) && masterWf.getWfGroup().getName().equals(wfGroupNameToExec) && masterWf.getName().equals(wfNameToExec) && !masterWf.isConcurrent()) {
                                // The run is refused here; the outer catch notifies support, and
                                // logExecution() still runs in the finally block.
                                throw new IllegalStateException("");
                            }
                        }
                    }


                }

                workflowFound = true;

                workerGroup = null;

                WFSession lastSession = this.getInitialWFSession();


                if (isProcessSelectedFiles) {
                    // Takes the first selected file before the first pass, so the selection list
                    // must not be empty here. Example: with 3 files selected, this pass gets file
                    // 1 and the remaining count "2" is stored for the portal.
                    FileProperties fp = this.getExecuteWorkflow().getSelectedFileListing().remove(0);
                    lastSession.getMiscHashMap().put("PORTAL_EXECUTE_FILES_REMAINING", "" + this.getExecuteWorkflow().getSelectedFileListing().size());
                    lastSession.setFileNameOverride(fp);
                    lastSession.setProcessOnlyOnceOverride(true);
                }

                try {

                    boolean hasMoreData = true;

                    // Each pass either ends the loop or leaves hasMoreData true to run the
                    // workflow again with an updated session.
                    while (hasMoreData) {


                        // The global pause flag is checked before each pass, so a pass already
                        // running is allowed to finish.
                        if (BridgeGateController.getInstance().isPauseProcessing()) {
                            try {
                                hasMoreData = false;
                                Log.info(this.getClass(), "ExecuteWorkflow - stopping due to PauseProcessing flag,  WorkflowKey=" + (this.getWf() != null ? this.getWf().getWfKey() : ""));
                                break;
                            } catch (Exception ex) {
                                Log.debug(this.getClass(), () -> " error handling PauseProcessing", ex);
                                break;
                            }
                        }
                        // The flag comes from the previous pass's session, so the stop takes
                        // effect on the pass after the one that set it.
                        if (lastSession != null && lastSession.isStopForRTPChangedAction()) {
                            try {
                                hasMoreData = false;
                                Log.info(this.getClass(), "ExecuteWorkflow - stopping running service due to StopForRTPChanged flag,  WorkflowKey=" + (this.getWf() != null ? this.getWf().getWfKey() : ""));
                                break;
                            } catch (Exception ex) {
                                Log.debug(this.getClass(), () -> " error handling StopForRTPChanged ", ex);
                                break;
                            }
                        }

                        //
                        // Build the session for this pass and execute the workflow.
                        //

                        try {
                            Log.debug(this.getClass(), () -> "...... Processing workflow: Key name is " + this.getKeyName());

                            // A new session per pass. The state of the earlier pass (processed
                            // files, file overrides, connections, the HTTP adapter and the
                            // stop-all flags) is carried over so the next pass continues where the
                            // last one stopped.
                            WFSession wfSession = new WFSession();
                            if (lastSession != null) {

                                Log.debug(this.getClass(), () -> "Processing last session for workflow");
                                wfSession.setProcessedFiles(lastSession.getProcessedFiles());
                                wfSession.setFileNameOverride(lastSession.getFileNameOverride());
                                wfSession.setDataStreamOverride(lastSession.getDataStreamOverride());
                                wfSession.setSyncAdapterMap(lastSession.getSyncAdapterMap());
                                wfSession.getSessionOnlyMap().putAll(lastSession.getSessionOnlyMap());
                                wfSession.setProcessOnlyOnceOverride(lastSession.getProcessOnlyOnceOverride());
                                wfSession.getMiscHashMap().putAll(lastSession.getMiscHashMap());
                                // The file listing is copied into a new list, so changes made by
                                // this pass do not alter the previous session's list.
                                wfSession.setFileListing(new ArrayList<FileProperties>(lastSession.getFileListing()));
                                wfSession.setConnections(lastSession.getConnections());
                                wfSession.setBridgegateHttpAdapter(lastSession.getBridgegateHttpAdapter());

                                wfSession.setStopAllWorkflowProcessingAction(lastSession.isStopAllWorkflowProcessingAction());
                                wfSession.setStopAllWorkflowProcessingActionId(lastSession.getStopAllWorkflowProcessingActionId());
                                wfSession.setStopAllWorkflowProcessingActionTxnId(lastSession.getStopAllWorkflowProcessingActionTxnId());
                                wfSession.setActvTxnStopAllWorkflowProcessing(lastSession.isActvTxnStopAllWorkflowProcessing());
                                wfSession.setActvTxnStopAllWorkflowProcessingUser(lastSession.getActvTxnStopAllWorkflowProcessingUser());
                                wfSession.setStopForRTPChangedAction(lastSession.isStopForRTPChangedAction());

                            }
                            // lastSession points to the new session before the run, so the finally
                            // block can close its FTP connections even if executeWorkflow throws.
                            lastSession = wfSession;
                            wfSession.isRealTimeWorkflow = this.getExecuteWorkflow().isRealTime();

                            // If the session has no complete account, the account is looked up by
                            // the request's account name. If that finds nothing usable, a bare
                            // Account holding only the name is used.
                            if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null || wfSession.getAccount().getAccountId() == null) {

                                String accountName = this.getExecuteWorkflow().getKey().getAccountName();
                                wfSession.setAccount(AdminPersister.getInstance().getAccountByName(accountName));
                                if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
                                    wfSession.setAccount(new Account(accountName));
                                }
                            }
                            setWf(executeWorkflow(wfSession));


                            // The session returned by the engine replaces the local one, so the
                            // next pass starts from the state the workflow left behind.
                            if (this.getWf() != null && this.getWf().getWfSession() != null) {
                                wfSession = this.getWf().getWfSession();
                                lastSession = wfSession;
                            }
                            if (this.getWf() != null && this.getWf().performedAction()) {
                                performedAction = true;
                            }

                            // The remaining count comes from the workflow, and is 0 when no
                            // workflow came back.
                            int _remainingFiles = (this.getWf() == null ? 0 : this.getWf().getFilesRemaining());

                            // With selected files, the count is the number of selections not yet
                            // taken.
                            if (isProcessSelectedFiles) {
                                _remainingFiles = this.getExecuteWorkflow().getSelectedFileListing().size();
                            } else if (!isRealTime && (_remainingFiles == 0 && wfSession.getFileListing().size() > 0)) {
                                try {
                                    if ("BridgeGateFTP".equalsIgnoreCase(this.getWf().getFirstGetData().getAdapter().getAdapterType())) {
                                        _remainingFiles = wfSession.getFileListing().size();
                                    }
                                } catch (Exception ex) {

                                }
                            }


                            synchronized (this) {
                                setPendingFileCount(_remainingFiles);
                            }

                            // A missing workflow, or a process-once workflow outside selected-file
                            // mode, ends the loop after this pass.
                            if (this.getWf() == null || (this.getWf().isProcessOnlyOnce() && (!isProcessSelectedFiles))) {
                                hasMoreData = false;
                            } else if (this.getWf().getMaxConcurrentWorkflowThreads() > 1 && (_remainingFiles > 1 || this.getWf().firstGetDataHasMoreData())) // only use threads if there are files
                            {

                                // Cached FTP connections are closed before the worker threads
                                // start.
                                if (lastSession != null) {
                                    lastSession.closeCachedFTPConnections();
                                }

                                // The pool size is the workflow's maximum thread count. The group
                                // is named after this thread's key.
                                workerGroup = new WorkerGroup(this.getWf().getMaxConcurrentWorkflowThreads(), "ExecuteWorkflowThread");
                                workerGroup.setName(this.getKeyName());
                                int threadsneeded = this.getWf().getMaxConcurrentWorkflowThreads();
                                setRunningWorkerGroup(true); // to stop for this while or thread

                                // fileListing is locked while it is refilled, because the
                                // WorkflowWorker instances created below receive this object. It
                                // is filled from the selected files in selected-file mode,
                                // otherwise from the workflow session's listing.
                                synchronized(fileListing) {
                                    fileListing.clear();
                                    if (isProcessSelectedFiles) {
                                        if (this.getExecuteWorkflow().getSelectedFileListing() != null)
                                            fileListing.addAll(this.getExecuteWorkflow().getSelectedFileListing());
                                    } else {
                                        if (this.getWf().getWfSession() != null)
                                            fileListing.addAll(this.getWf().getWfSession().getFileListing());
                                    }
                                }
                                // For a file-based first get-data, there are no more workers than
                                // files. Example: a maximum of 4 threads and 2 remaining files
                                // gives 2 workers.
                                if (_remainingFiles < threadsneeded && isFirstGetDataFileAdapter())
                                    threadsneeded = _remainingFiles;
                                workerGroup.start();
                                for (int i = 0; i < threadsneeded; i++) {
                                    workerGroup.addWork(new WorkflowWorker(this));
                                }

                                Log.debug(this.getClass(), () -> "...... Waiting for ExecuteWorkflowThreads to finish " + this.getKeyName());
                                // Blocks until every worker finishes. The loop then ends, because
                                // the workers have taken over the remaining files.
                                workerGroup.finishedAddingWork();
                                workerGroup.waitUntilFinished();
                                hasMoreData = false;

                            } else if (isProcessSelectedFiles) {
                                // Takes the next selected file for the next pass and updates the
                                // remaining count. Once the list is empty, the override is cleared
                                // and the loop ends.
                                if (this.getExecuteWorkflow().getSelectedFileListing().size() > 0) {
                                    FileProperties fp = this.getExecuteWorkflow().getSelectedFileListing().remove(0);
                                    lastSession.getMiscHashMap().put("PORTAL_EXECUTE_FILES_REMAINING", "" + this.getExecuteWorkflow().getSelectedFileListing().size());
                                    lastSession.setFileNameOverride(fp);
                                    lastSession.setProcessOnlyOnceOverride(true);
                                    hasMoreData = true;
                                } else {
                                    wfSession.setFileNameOverride(null);
                                    hasMoreData = false;
                                }
                            } else if (_remainingFiles < 1 && !this.getWf().firstGetDataHasMoreData()) {
                                hasMoreData = false;
                            } else {

                                // Otherwise the next pass is pointed at the first listed file, or
                                // at no override if the listing is empty.
                                if (wfSession.getFileListing().size() > 0) {
                                    wfSession.setFileNameOverride(wfSession.getFileListing().get(0));
                                } else {
                                    wfSession.setFileNameOverride(null);
                                }
                                hasMoreData = true;
                            }

                            // The next pass starts from a copy of this pass's file listing.
                            lastSession.setFileListing(new ArrayList<FileProperties>(wfSession.getFileListing()));


                        } catch (RuntimeException e) {
                            // Runtime exceptions, including the refusal above, go on to the outer
                            // catch, which notifies support. Checked exceptions are logged here
                            // and only end the loop.
                            throw e;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Log.error(this.getClass(), LocalizedText.getLocalizedString("ERR_ACESS_BGWF_INSTANCE") + LocalizedText.getLocalizedString("ERR_PROCESS_EXECUTEWORKFLOW_FOR_") + this.getExecuteWorkflow().getKey().getAccountName() + "-" + wfGroupNameToExec + ", " + wfNameToExec, e1);
                            hasMoreData = false;
                            break;
                        }

                        if (Log.isDebug(this.getClass())) Log.debug(this.getClass(), LocalizedText.getLocalizedString("EXECUTEWORKFLOW_") + this.getKeyName() + LocalizedText.getLocalizedString("FRG_HASMOREDATA_") + hasMoreData + LocalizedText.getLocalizedString("FRG_NUM_TRANS_PENDING_") + (this.getWf() == null ? 0 : this.getWf().getFilesRemaining()));
                    }
                } finally {
                    // Runs on every exit from the loop, including break and exceptions, so the
                    // last session's cached FTP connections are released.
                    if (lastSession != null) {
                        lastSession.closeCachedFTPConnections();
                    }
                }
            } catch (final Throwable e) {

                // Any failure, including a workflow that cannot be found or a refused run, is
                // reported to support and logged at debug level instead of being rethrown.
                BridgeGateController.notifyBridgeGateSupport(LocalizedText.getLocalizedString("ERR_EXECUTEWORKFLOW"), LocalizedText.getLocalizedString("ERR_EXECUTEWORKFLOW") + this.getKeyName() + "  Exception:" + e.getMessage());
                Log.debug(this.getClass(), () -> "\n\n" + LocalizedText.getLocalizedString("ERR_EXECUTEWORKFLOW") + this.getKeyName(), e);
            }
        } finally {
            try {



                // Runs even when the workflow was refused or failed, so a status is recorded
                // whenever the save flag is set.
                logExecution(performedAction);

            } catch (Exception bgpEx) {
                Log.error(this.getClass(), LocalizedText.getLocalizedString("EXECUTEWORKFLOW_EXCEPTION_"), bgpEx);
            }
        }
    }

    @Override
    public Workflow executeWorkflow(WFSession wfSession) {
        Workflow wf = null;
        try {
            IBridgeGateWorkFlow ibgWF = null;
            try {
                // Engine choice, in order: the local engine when runLocal is set, then the server
                // named by a non-empty "selectedServer" entry in the session's misc map, then the
                // default engine.
                if (runLocal)
                    ibgWF = SystemManager.getLocalWorkflow();
                else if (wfSession != null && wfSession.getMiscHashMap() != null && wfSession.getMiscHashMap().get("selectedServer") != null && !wfSession.getMiscHashMap().get("selectedServer").isEmpty()) {
                    ibgWF = SystemManager.getBridgeGateWorkFlow(wfSession.getMiscHashMap().get("selectedServer"));
                } else
                    ibgWF = SystemManager.getBridgeGateWorkFlow();
            } catch (Exception e5) {
                Log.exception(this.getClass(), e5);
                return null;
            }

            boolean isRealTime = this.getExecuteWorkflow().isRealTime();
            wfSession.isRealTimeWorkflow = isRealTime;

            String wfGroup = (isRealTime ? this.getExecuteWorkflow().getKey().getWorkflowGroup() : this.getWfKeyToRun().getWorkflowGroup());
            String wfName = (isRealTime ? this.getExecuteWorkflow().getKey().getWorkflowName() : this.getWfKeyToRun().getWorkflowName());
            // This thread is passed along with the session, so the engine can call back into it
            // while the workflow runs.
            wf = ibgWF.processWorkflow(this.getExecuteWorkflow().getKey().getAccountName(), wfGroup, wfName, wfSession, this);

            // Locks this object while the first workflow, transactions and status list are
            // updated, so concurrent callers do not interleave.
            synchronized (this) {
                if (wf == null) {

                    return null;
                }

                addWorkflow(wf);

                // The save flag is only ever raised here. One pass that needs saving keeps it set
                // for the whole run.
                if (saveService(wf)) {
                    this.getExecuteWorkflow().setSave(true);
                }

                // A process-once override in the session, set for selected files, forces the
                // workflow to stop after this pass.
                if (wfSession != null && wfSession.getProcessOnlyOnceOverride()) {
                    wf.setProcessOnlyOnce(wfSession.getProcessOnlyOnceOverride());
                }


                // A workflow that acted adds all of its transaction ids; otherwise only its single
                // transaction id is added.
                if (wf.performedAction()) {
                    addAllTransactions(wf.getTransactionIds());
                } else {
                    addTransaction(wf.getTransactionId());
                }

                // keep the service status list bounded
                if (this.getStatus().size() < 200) {
                    if (wf.hasInboundExceptions())
                        this.getStatus().add(LocalizedText.encodeKey("ERR_GET_IN_DATA") + "<br>");
                    if (wfSession.getProcessingErrors().size() > 0)
                        this.getStatus().add(LocalizedText.encodeKey("LOG_COMMUNICATION_ERRORS") + "<br>");
                    if (wfSession.getValidationErrorCount() > 0)
                        this.getStatus().add(LocalizedText.encodeKey("LOG_VALIDATION_ERRORS") + "(" + wfSession.getValidationErrorCount() + ")<br>");
                    if (wfSession.getTranslationErrors().size() > 0)
                        this.getStatus().add(LocalizedText.encodeKey("LOG_TRANSLATION_ERROS") + "<br>");
                }
            } // synchronized
        } catch (Exception e) {
            Log.exception(this.getClass(), e);
        }
        return wf;
    }


    /**
     * Writes the final status of the run. Example: transactions ["A1","A1",null,"B2"] give a count
     * of 4 and the id string "A1,B2,".
     */
    private synchronized void logExecution(boolean performedAction) throws Exception {

        BridgegatePersister pDB = BridgegatePersister.getInstance();

        List<String> txns = getTransactions();
        // The count includes duplicates and empty ids; only the id string is de-duplicated.
        int trxCount = txns.size();

        StringBuffer transIds = new StringBuffer();

        // Builds a comma-separated id string, each id followed by a comma, skipping null and empty
        // ids and any id already found in the string.
        Iterator<String> itr = txns.stream().distinct().collect(Collectors.toList()).iterator();
        while (itr.hasNext()) {

            String trxId = itr.next();

            if (trxId == null || trxId.length() == 0 || transIds.indexOf(trxId) != -1) {
                continue;
            }
            transIds.append(trxId + ",");

        }

        // A run where no pass acted gets a no-data note in its status.
        if (!performedAction) {
            this.getStatus().add(LocalizedText.encodeKey("ERR_NO_DATA_FOR_COMM") + "<br>");
        }

        long totalTime = System.currentTimeMillis() - getStartTime();

        this.getStatus().add(trxCount + " " + LocalizedText.encodeKey("FRG_TRANS_PROCESS") + " ");

        this.getStatus().add(LocalizedText.encodeKey("TOTAL_TIME") + DateUtil.formatTimeString(totalTime));

        Log.debug(this.getClass(), () -> LocalizedText.getLocalizedString("FRG_TRANS_PROCESS_FOR_EXECUTEWORKFLOW_") + trxCount);


        // Nothing is written unless the save flag is set. With no ids, the existing service status
        // is updated; otherwise a status row is logged together with the ids.
        if (this.getExecuteWorkflow().isSave()) {
            if (transIds == null || transIds.isEmpty())
                pDB.updateServiceStatus(this.getExecuteWorkflow(), DBUtils.flattenArrayList(this.getStatus()), "");
            else
                pDB.logServiceStatus(this.getExecuteWorkflow(), DBUtils.flattenArrayList(this.getStatus()), transIds.toString());
        }
    }

    /**
     * Sets useWorkerGroupFirst, a field inherited by this thread, to the given value.
     */
    public void setUseWorkerGroupFirst(boolean workerGroupFirst) {
        this.useWorkerGroupFirst = workerGroupFirst;
    }

    /**
     * Returns the pool from the current run's fan-out, or null if this run has not fanned out.
     */
    public WorkerGroup getWorkerGroup() {
        return workerGroup;
    }

    /**
     * Closes the current worker pool if there is one; failures are logged and not thrown.
     */
    public void closeWorkerGroup() {
        try {
            if (this.workerGroup != null)
                workerGroup.close();
        } catch (Exception e) {
            Log.error(this.getClass(), "Exception in Service closeWorkerGroup:" + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    public void setWorkerGroup(WorkerGroup workerGroup) {
        this.workerGroup = workerGroup;
    }


    /**
     * Decides whether a workflow's run should be saved. The global workflow-log setting chooses:
     * "WORKFLOW", null or empty defers to the workflow's own logging level; "NONE" never saves;
     * "ERROR" saves only when there are errors; any other value saves. Example: with the setting
     * "ERROR" and a workflow that has no errors, the result is false, unless the real-time logging
     * list includes the workflow.
     */
    public boolean saveService(Workflow wf) {
        boolean saveService = true;
        if (wf == null)
            saveService = false;
        else if ("WORKFLOW".equals(BridgeGateController.getWorkflowLog()) || (BridgeGateController.getWorkflowLog() == null || BridgeGateController.getWorkflowLog().isEmpty())) {
            // logging level of the workflow itself decides
            if (wf.getLoggingLevel() == Workflow.LOG_NONE)
                saveService = false;
            else if (wf.getLoggingLevel() == Workflow.LOG_ON_ERROR) {
                if (!wf.hasErrors())
                    saveService = false;
            } else if (wf.getLoggingLevel() == Workflow.LOG_IF_GET_DATA_HAS_DATA) {
                if (!wf.firstGetDataHasData())
                    saveService = false;
            }
        } else if ("NONE".equals(BridgeGateController.getWorkflowLog()))
            saveService = false;
        else if ("ERROR".equals(BridgeGateController.getWorkflowLog()) && !wf.hasErrors())
            saveService = false;
        // Being on the real-time logging list overrides every rule above and forces a save.
        if (BridgeGateController.getInstance().isRealTimeLoggingList(wf))
            saveService = true;
        if (Log.isDebug(this.getClass()))
            Log.debug(wf.getWfKey(), this.getClass(), " saveService() wf.getLoggingLevel()=" + wf.getLoggingLevel() + " BridgeGateController.getWorkflowLog() == " + BridgeGateController.getWorkflowLog() + " saveService=" + saveService);
        return saveService;
    }

    public Workflow getFirstWorkflow() {
        return firstWorkflow;
    }

    /**
     * Only the first workflow passed in is kept; later calls leave it unchanged.
     */
    public void addWorkflow(Workflow firstWorkflow) {
        synchronized (firstWorkflow) {
            if (this.firstWorkflow == null)
                this.firstWorkflow = firstWorkflow;
        }
    }
}
