/*
 * Runs one scheduled workflow, or a real-time one, for a schedule and records the result. run()
 * marks the worker thread and counts it in the Scheduler, then execute() looks the workflow up,
 * moves the schedule from the Scheduler's queued set to its running set, and calls
 * executeWorkflow() in a loop. Each loop pass builds a new session from the previous one, so
 * chained get-data calls keep their files, connections and flags. When a workflow has several
 * files and allows several threads, ScheduleWorker tasks share the inherited fileListing. On exit
 * the run is removed from the running set and logged through logExecution(), with saveSchedule()
 * deciding how much is stored.
 */
package com.norsalor.bridgegate.scheduler;

import com.hazelcast.instance.EndpointQualifier;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.cluster.proxy.WorkflowProxy;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.ejb.workflow.IBridgeGateWorkFlow;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.WorkerThread;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.bridgegate.workflow.WorkflowKey;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered by compareTo(), so a lower priority number comes first and ties go to the earlier start
 * timestamp.
 */
public class ScheduleThread extends WorkerThread implements Comparable<ScheduleThread>
{
    /**
     * Supplies the account, the real-time group and workflow names, the run-on-server choice and
     * the last run time.
     */
    private final Schedule  schedule;
    /**
     * When true, execute() still runs after the Scheduler refuses to register this run as running;
     * the short constructor always sets it false.
     */
    private final boolean   allowDupSchedules;

    private boolean          performedAction = false;
    /**
     * Set by checkDisabled() and read by execute() after each loop pass, so a disabled schedule
     * stops before its next chained get-data call.
     */
    boolean                 disabled         = false;
    /**
     * Filled when a run-on-any-server schedule is first routed to a proxy; executeWorkflow() then
     * sends every later call on this object to that alias.
     */
    private String          runOnAnyFirstChosenAlias = null;
    /**
     * Read after each loop pass in execute(); when true, the run ends and is logged as a
     * terminated long-running schedule.
     */
    private boolean stopLongRunning = false;

    @Deprecated
    public ScheduleThread(Schedule            sch,
                          WorkflowKey         workflowKeyToRun,
                          boolean             _allowDupSch,
                          WFSession           initialSession,
                          List<Workflow> wfList)
    {
        // Keeps the caller's initial session and workflow list, which the loop in execute() starts
        // from.
        super(sch, workflowKeyToRun, initialSession, wfList);
        allowDupSchedules   = _allowDupSch;
        schedule            = sch;
    }

    public ScheduleThread(Schedule sch, WorkflowKey workflowKeyToRun)
    {
        // No initial session or workflow list, so the first pass in execute() starts from an empty
        // session.
        super(sch, workflowKeyToRun, null, null);
        schedule            = sch;
        allowDupSchedules   = false;
    }

    public Schedule getSchedule()
    {
        return schedule;
    }

    public String getScheduleKey()
    {
        // The schedule key is the superclass key name, which also keys the Scheduler's queued,
        // running and queued-workflow entries.
        return getKeyName();
    }

    /**
     *
     * @see Runnable#run()
     */
    @Override
    public void run()
    {
        // Runs the schedule once on the current thread and keeps the Scheduler's thread count
        // correct. The object can only be run by one thread: if a running thread is already
        // recorded, IllegalThreadStateException is thrown before any counting. The count is
        // increased before execute() and decreased in a finally block, so it is restored even when
        // execute() throws.
        Log.debug(getClass(), () -> "run() Starting to run " + getSchedule().getKey().getName());

        if (getThreadRunningMe() != null)
            throw new IllegalThreadStateException();
        setThreadRunningMe(Thread.currentThread());

        try
        {
            Scheduler.incrementAndGetThreadCount();
            execute();
        }
        finally
        {
            Scheduler.decrementAndGetThreadCount();
        }
    }

    /**
     * Performs one scheduled run from lookup to logging. The inner finally always removes the
     * queued entry; the outer catch swallows every Throwable; and the outer finally releases the
     * running entry, logs the run and clears queued workflows. avoidingOverlap, workflowFound,
     * workflowDisabled, performedAction and blockedRunDueToFailover are locals set along the way
     * and read by that catch and finally. The performedAction local, not the field of the same
     * name, is what reaches logExecution().
     */
    public void execute()
    {
        boolean avoidingOverlap = false;
        boolean performedAction = false;
        boolean workflowFound   = false;
        boolean workflowDisabled = false;
        boolean blockedRunDueToFailover = false;
        String  wfGroupNameToExec = "";
        String  wfNameToExec = "";
        Workflow wfCheck = null;
        try
        {
            try
            {
                // The start time feeds both the schedule's last run time here and the total time
                // that logExecution() reports.
                setStartTime(System.currentTimeMillis());

                try
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(getStartTime()));
                    // Failure to record the last run time is only logged at debug level, so it
                    // never stops the run.
                    schedule.setLastRunTime(cal);
                }
                catch (Exception e)
                {
                    Log.debug(getClass(), " execute() error setting schedule lastRunTime: ", e);
                }

                boolean isRealTime = schedule.isRealTime();
                // Real-time schedules name their group and workflow on the schedule itself; other
                // schedules take them from the workflow key this thread was built with.
                wfGroupNameToExec  = isRealTime ? schedule.getWfGroup()             : getWfKeyToRun().getWorkflowGroup();
                wfNameToExec       = isRealTime ? schedule.getContainingWorkflow()  : getWfKeyToRun().getWorkflowName();

                WorkflowGroup wfGroup = null;
                wfGroup = BridgeGateController.getInstance().getWfGroupByName(schedule.getAccountName(), wfGroupNameToExec, false);
                if(wfGroup != null)
                	wfCheck = wfGroup.getWorkflowByName(wfNameToExec);

                // Thrown before workflowFound is set, so the outer catch does not log it, and
                // logExecution() records the not-found status.
                if (wfCheck == null)
                    throw new BridgeGateException(LocalizedText.encodeKey("ERR_SCHED_WF_NOT_FOUND"));

                // A disabled workflow is not an error: the loop still runs once to set up the
                // session and then stops without executing.
                if ((!wfCheck.isEnabled()) || ("DISABLED".equals(wfCheck.getWorkflowState())))
                    workflowDisabled = true;

                // Do not run while a non-concurrent instance of this workflow is still incomplete on this server
                WorkFlowPersister wfp = WorkFlowPersister.getInstance();
                // Only when incomplete workflows remain, looks them up for this cluster member's
                // host address and rebuilds each one's master definition from its account and
                // group.
                if(wfp.isIncompleteWorkflowsComplete() == false)
                {
    	            List wfList = wfp.getAllIncompleteWorkflows(SystemManager.getCluster().getSelf().getSocketAddress(EndpointQualifier.MEMBER).getAddress().getHostAddress());
    	            Workflow wf = null;
    	            Iterator itr = wfList.iterator();
    	            while(itr.hasNext())
    	            {
    	            	wf = (Workflow) itr.next();
    	            	
    	            	WorkFlowTemplateMaintenance wftm = new WorkFlowTemplateMaintenance();
    	            	WorkflowGroup wfg = wftm.loadWf(wf.getAccountName(), wf.getWorkflowGroupName());
    	            	Workflow masterWf = null;
    	            	if(wfg != null )
    	            	{
    	            		masterWf = wfg.getWorkflow(wf.getName());
    	            		if(masterWf != null)
    		            	{
    		            		// A match means the same account, group and workflow name as the
    		            		// one about to run.
    		            		if(masterWf.getWfGroup().getAccountName().equals(schedule.getAccountName()) && masterWf.getWfGroup().getName().equals(wfGroupNameToExec) &&
    		            				masterWf.getName().equals(wfNameToExec))
    		            		{
    		            			if(masterWf.isConcurrent() == false)
    		            			{
    		            				// A non-concurrent match blocks the run. Because
    		            				// workflowFound is still false, the outer catch swallows
    		            				// this silently, and logExecution() is still called, with
    		            				// workflowFound false.
    		            				throw new IllegalStateException("");
    		            			}
    		            		}
    		            	}
    	            	}
    	        		
    	            }
                }
                
                workflowFound = true;
                // Sets the save flag from the looked-up definition; the outer finally computes it
                // again from the executed workflow.
                schedule.setSaveSchedule(saveSchedule(wfCheck));
            }
            finally
            {
                // Runs whether the lookup succeeded or threw, so a failed lookup never leaves the
                // schedule marked as queued.
                Scheduler.removeQueuedSchedule(getKeyName(), this);
            }

            // Registers the run. If registration is refused and duplicates are not allowed,
            // avoidingOverlap makes the outer finally skip removing a running entry this run never
            // added, and skip logging.
            boolean runStarted = Scheduler.addRunningSchedule(this);
            if (!runStarted && !allowDupSchedules)
            {
                avoidingOverlap = true;
                throw new IllegalStateException(""); // Avoid Sequential Overlap
            }

            // Starts as an empty workflow, not null, so the save check in the finally below and
            // the debug log after each pass have an object even if no pass executes.
            Workflow wf = new Workflow();
            WorkerGroup workerGroup = null;
            WFSession    lastSession = getInitialWFSession();
            try
            {
                boolean  hasMoreData = true;
                // Each pass is one get-data call. A pass that ends with more data chains the next
                // call, using the first remaining file as the file name override.
                while (hasMoreData)
                {
                    // The pause check comes before any work in a pass, so a pause never leaves a
                    // half-built session.
                    if(BridgeGateController.getInstance().isPauseProcessing())
                    {
                        try
                        {
                            try
                            {
                                hasMoreData = false;
                                Log.info(getClass(),"ScheduleThread - stopping running schedule due to PauseProcessing flag, " +
                                        " ScheduleKey="+this.getScheduleKey());				
                                break;
                            }
                            catch(Exception ex)
                            {
                                Log.debug(getClass(), () -> " error handling PauseProcessing",ex);
                                break;
                            }
                        }
                        catch(Throwable e)
                        {
                            break;
                        }
                    }

                    // A stop requested through the previous pass's session ends the loop before
                    // the next call.
                    if(lastSession != null && lastSession.isStopForRTPChangedAction())
                    {
                        try
                        {
                            try
                            {
                                hasMoreData = false;
                                Log.info(getClass(),"ScheduleThread - stopping running service due to StopForRTPChanged flag, " +
                                        " ScheduleKey="+this.getScheduleKey());
                                break;
                            }
                            catch(Exception ex)
                            {
                                Log.debug(getClass(), () -> " error handling StopForRTPChanged ",ex);
                                break;
                            }
                        }
                        catch(Throwable e)
                        {
                            break;
                        }
                    }


                    try
                    {
                        Log.debug(getClass(), "...... Processing schedule: Key name is " + getKeyName());
                        // Each pass gets a new session. The previous session's processed files,
                        // overrides, maps, connections and stop flags are carried into it so
                        // chained calls continue the same run.
                        WFSession wfSession = new WFSession();

                        if (lastSession != null){
                            Log.info(getClass(), "Processing last session for scheduler");
                            wfSession.setProcessedFiles(lastSession.getProcessedFiles());
                            wfSession.setFileNameOverride(lastSession.getFileNameOverride());
                            wfSession.setAmazonSQSMap(lastSession.getAmazonSQSMap());
                            wfSession.setSyncAdapterMap(lastSession.getSyncAdapterMap());
                            wfSession.getSessionOnlyMap().putAll(lastSession.getSessionOnlyMap());
                            wfSession.setProcessOnlyOnceOverride(lastSession.getProcessOnlyOnceOverride());
                            wfSession.getMiscHashMap().putAll(lastSession.getMiscHashMap());
                            wfSession.getMiscObjectMap().putAll(lastSession.getMiscObjectMap());
                            // Copies the listing into a new list, so changes in this pass do not
                            // alter the previous session's list.
                            wfSession.setFileListing(new ArrayList<>(lastSession.getFileListing()));
                            wfSession.setConnections(lastSession.getConnections());
                            wfSession.setStopAllWorkflowProcessingAction(lastSession.isStopAllWorkflowProcessingAction());
                            wfSession.setStopAllWorkflowProcessingActionId(lastSession.getStopAllWorkflowProcessingActionId());
                            wfSession.setStopAllWorkflowProcessingActionTxnId(lastSession.getStopAllWorkflowProcessingActionTxnId());
                            wfSession.setActvTxnStopAllWorkflowProcessing(lastSession.isActvTxnStopAllWorkflowProcessing());
                            wfSession.setActvTxnStopAllWorkflowProcessingUser(lastSession.getActvTxnStopAllWorkflowProcessingUser());
                            wfSession.setStopForRTPChangedAction(lastSession.isStopForRTPChangedAction());
                        }
                        lastSession = wfSession;
                        wfSession.isRealTimeWorkflow = schedule.isRealTime();

                        // Account needs to be set on every execution
                        if (wfSession.getAccount() == null  ||
                            wfSession.getAccount().getAccountName() == null  ||
                            wfSession.getAccount().getAccountId() == null)
                        {
                            String accountName = schedule.getAccountName();

                            AdminPersister adminDB=AdminPersister.getInstance();
                            Account account = adminDB.getAccountByName(accountName);
                            wfSession.setAccount(account);
                            if(wfSession.getAccount() ==null ||wfSession.getAccount().getAccountName() == null ) {
                                wfSession.setAccount(new Account(accountName));
                            }
                        }

                        if (workflowDisabled)
                        {
                            hasMoreData = false;
                            Log.info(getClass(),"ScheduleThread workflow disabled : "+
                                    "ScheduleKey="+this.getScheduleKey()+
                                    " Workflow="+
                                    schedule.getAccountName()+"-"+
                                    wfGroupNameToExec+", "+wfNameToExec);
                        }
                        else
                        {
                            // When the returned workflow carries a session, that session replaces
                            // both the current and the last one, so the next pass copies from what
                            // the workflow actually left.
                            wf = executeWorkflow(wfSession);
                            if (wf != null && wf.getWfSession() != null){
                                wfSession = wf.getWfSession();
                                lastSession = wfSession;
                            }

                            // Failover blocking is only recorded when no action was performed; it
                            // later suppresses logExecution().
                            if (wf != null && wf.performedAction())
                                performedAction = true;
                            else if (wf != null && wf.isBlockedRunDueToFailover())
                                blockedRunDueToFailover = true;

                            int _remainingFiles =  (wf == null) ? 0 : wf.getFilesRemaining();
                            // To ensure synchronized access to this field

                            synchronized (this)
                            {
                                // Locked on this, the same lock executeWorkflow() and the outer
                                // finally use for queued-workflow updates.
                                setPendingFileCount(_remainingFiles);
                            }

                            // No workflow, a process-only-once workflow, or a failover block ends
                            // the loop after this pass.
                            if (wf == null || wf.isProcessOnlyOnce() || wf.isBlockedRunDueToFailover())
                                hasMoreData = false; // Do not issue further chained get data calls
                            else if (wf != null &&
                            	(wf.getMaxConcurrentWorkflowThreads() > 1) &&
                                (_remainingFiles > 1))
                            {
                               // Close any cached FTP connections before creating the worker group
                                if(lastSession != null)
                                {
                                    // Cached FTP connections are closed before the workers start.
                                    lastSession.closeCachedFTPConnections();
                                }
                                // The worker path runs when more than one thread is allowed and
                                // more than one file remains. Example: a maximum of 4 threads with
                                // 2 files gives threadsneeded = min(4, 2) = 2 ScheduleWorker
                                // tasks. The call then waits with no time limit until all of them
                                // finish.
                                workerGroup =
                                       new WorkerGroup(wf.getMaxConcurrentWorkflowThreads(),"ScheduleThread");
                                workerGroup.setName(getScheduleKey());
                                int threadsneeded = wf.getMaxConcurrentWorkflowThreads();

                                setRunningWorkerGroup(true);
                                
                                // Loads the inherited shared fileListing from the workflow's
                                // session under its own lock, before any worker is added.
                                synchronized (fileListing)
                                {
                                    fileListing.clear();
                                    if(wf.getWfSession() != null)
                                    {
                                      fileListing.addAll(wf.getWfSession().getFileListing());                                          
                                    }
                                }
                                
                                if (_remainingFiles < threadsneeded) threadsneeded = _remainingFiles;
                                workerGroup.start();
                                for ( int i=0; i < threadsneeded; i++  )
                                   workerGroup.addWork(new ScheduleWorker( this));
                                Log.debug(getClass(), "...... Waiting for ScheduleThreads to finish " + getKeyName());
                                workerGroup.finishedAddingWork();
                                workerGroup.waitUntilFinished(); // indefinite wait
                                // The workers handle the rest of the files, so no further chained
                                // call follows.
                                hasMoreData = false; // Cannot issue subsequent chained INX_GET_IN_DAT commands
                            }
                            else
                            {
                               // Stops only when no files remain and the first get-data reported
                               // no more data; otherwise the next pass targets the first listed
                               // file, or no override when the list is empty.
                               if ((_remainingFiles < 1) && (!wf.firstGetDataHasMoreData()))
                                hasMoreData = false; // No chained INX_GET_IN_DAT commands necessary
                               else
                               {
                                   if(wfSession.getFileListing().size() > 0 )
                                       wfSession.setFileNameOverride(wfSession.getFileListing().get(0));
                                   else
                                       wfSession.setFileNameOverride(null);
                               }
                            }

                            // Keeps the last session's listing as a separate copy of this pass's
                            // listing for the next pass to start from.
                            lastSession.setFileListing(new ArrayList<>(wfSession.getFileListing()));

                            // A stop-all action takes precedence over the long-running stop; only
                            // the latter is logged here.
                            if(wfSession.isStopAllWorkflowProcessingAction())
                            {
                                hasMoreData = false;
                            }
                            else if(isStopLongRunning())
                            {
                                hasMoreData = false;
                                Log.info(getClass(), "ScheduleThread - terminated long running schedule " +
                                        "ScheduleKey=" + this.getScheduleKey());
                            }
                        }
                    }
                    catch (Exception e1)
                    {
                        // Any exception in a pass is logged with the account, group and workflow
                        // names and ends the loop, so no more chained calls run.
                        e1.printStackTrace();
                        Log.error(getClass(),LocalizedText.getLocalizedString("ERR_ACESS_BGWF_INSTANCE")
                                        + LocalizedText.getLocalizedString("ERR_PROCESS_SCHED_FOR_")
                                        + schedule.getAccountName() + "-" +  wfGroupNameToExec
                                        + ", " + wfNameToExec, e1);
                        hasMoreData = false;
                        break;
                    }
                    finally
                    {
                        // Disablement is only checked when another pass would follow, so a
                        // finished run is not reported as disabled.
                        if(hasMoreData)
                        {
                            if(isDisabled())
                            {
                                hasMoreData = false;
                                Log.info(getClass(),"ScheduleThread disabled "+
                                        "ScheduleKey="+this.getScheduleKey());
                            }
                        }
                    }

                    Log.debug(getClass(),
                            LocalizedText.getLocalizedString("SCHEDULE_")
                                + getKeyName()
                                + LocalizedText.getLocalizedString("FRG_HASMOREDATA_")
                                + hasMoreData
                                + LocalizedText.getLocalizedString("FRG_NUM_TRANS_PENDING_")
                                + wf.getFilesRemaining());
                }
            }
            finally
            {
                try
                {
                    // Recomputes the save flag from the last executed workflow. Errors are ignored
                    // so that the cached FTP connections are still closed.
                    schedule.setSaveSchedule(saveSchedule(wf));
                }
                catch (Exception e)
                {
                    // ignore
                }
                if(lastSession != null)
                    lastSession.closeCachedFTPConnections();
            }
        }
        catch (Throwable e)
        {
            // Overlap refusals and failures before the workflow was found are expected outcomes
            // and are not logged as errors.
            boolean ignore = (e instanceof IllegalStateException && avoidingOverlap);
            ignore = ignore || !workflowFound;

            if (!ignore)
                Log.error(getClass(), LocalizedText.getLocalizedString("PROCESS_SCHED_EXCEPTION_"), e);
        }
        finally
        {
            try
            {
                // If removing the running entry fails, support is notified and the
                // running-schedule map is written to the debug log.
                if (!avoidingOverlap)
                    Scheduler.removeRunningSchedule(getKeyName(), this);
            }
            catch (Exception e1)
            {
                BridgeGateController.notifyBridgeGateSupport(LocalizedText.getLocalizedString("ERR_SCHED"),
                                      LocalizedText.getLocalizedString("ERR_LOC_RUN_SCHED") + e1.getMessage());

                Log.debug(getClass(), "\n\n" + LocalizedText.getLocalizedString("ERR_LOC_RUN_SCHED") +
                                      LocalizedText.getLocalizedString("_MAP_")
                                      + Scheduler.getRunningSchedules());
                e1.printStackTrace();
            }
            // Runs that were refused for overlap or blocked by failover leave no execution record.
            if (!avoidingOverlap && !blockedRunDueToFailover)
            {
                try
                {
                    logExecution(workflowFound, performedAction, avoidingOverlap, workflowDisabled);
                }
                catch (Exception bgpEx)
                {
                    Log.error(getClass(), LocalizedText.getLocalizedString("PROCESS_SCHED_EXCEPTION_"), bgpEx);
                }
            }

            // Locked on this, like the queued-workflow updates in executeWorkflow(), so the final
            // clear cannot interleave with them.
            synchronized (this)
            {
               try
               {
                   Scheduler.removeQueuedWorkflows(getKeyName());
               }
               catch (Exception e)
               {
                   Log.exception(getClass(), e);
               }
            }
        }
    }
    /**
     * @see com.norsalor.bridgegate.workflow.WorkerThread#executeWorkflow(WFSession)
     */
    @Override
    public Workflow executeWorkflow(WFSession wfSession)
        throws BridgeGateException
    {
        // Chooses a server, hands the workflow to it and records the outcome on this thread.
        // Server choice follows this order: an alias remembered from an earlier call, the primary,
        // any server (remembering a proxy's alias), a server named by common name, then the
        // default. Exceptions are logged and the workflow found so far, or null, is returned.
        Workflow wf = null;

        try
        {
            boolean isRealTime = schedule.isRealTime();
            wfSession.isRealTimeWorkflow = isRealTime;
            String wfGroup = isRealTime ?
                             schedule.getWfGroup() :
                             getWfKeyToRun().getWorkflowGroup();
            String wfName = isRealTime ?
                            schedule.getContainingWorkflow() :
                            getWfKeyToRun().getWorkflowName();

            BridgeGateController BGC = BridgeGateController.getInstance();
            WorkflowGroup wfg = BGC.getWfGroupByName(schedule.getAccountName(), wfGroup);
            
            wf = wfg.getWorkflow(wfName);

            if(wf == null)
            {
            	Log.error(getClass(),"Unable to locate WF: " + schedule.getAccountName() + " " + wfGroup + " " + wfName);
            }
            IBridgeGateWorkFlow ibgWF=null;
            // A remembered alias must still be found and still be processing data; otherwise the
            // workflow is returned marked as an error.
            if (runOnAnyFirstChosenAlias != null && !runOnAnyFirstChosenAlias.isEmpty())
            {
                String aliasName = runOnAnyFirstChosenAlias;
                ibgWF = SystemManager.getBridgeGateWorkFlow(aliasName);
                boolean isProcessingData = isProcessingData(aliasName, null);
                if (ibgWF == null || !isProcessingData)
                    return handleUnableToExecuteWF(wf, ibgWF, isProcessingData);
            }
            else if(schedule.runOnPrimary())
                ibgWF = SystemManager.getLocalWorkflow();
            else if(schedule.runOnAnyServer())
            {
                // Only a WorkflowProxy yields an alias. If the proxy has none, the empty string is
                // stored, which the alias branch ignores.
                ibgWF = SystemManager.getBridgeGateWorkFlow();
                if (ibgWF!=null && ibgWF instanceof WorkflowProxy)
                    runOnAnyFirstChosenAlias = ((WorkflowProxy) ibgWF).getAlias().getOrElse("");
            }
            else if(schedule.getRunOnServer()!=null && schedule.getRunOnServer().length() > 0)
            {
                // A named server must be found by common name and be processing data, checked
                // against the cluster load statistics.
                ibgWF = SystemManager.getServerByCommonName(schedule.getRunOnServer());
                boolean isProcessingData =isProcessingData(null, schedule.getRunOnServer());
                if (ibgWF == null || !isProcessingData)
                    return handleUnableToExecuteWF(wf, ibgWF, isProcessingData);
            }
            else
                ibgWF = SystemManager.getBridgeGateWorkFlow();

            // pass schedule to workflow to process
            wf = ibgWF.processWorkflow(schedule.getAccountName(),
                                       wfGroup,
                                       wfName,
                                       wfSession,
                                       this);

            // To ensure synchronized access to this field
            synchronized (this)
            {
                // Files left on a workflow that is not process-only-once keep it in the
                // Scheduler's queued workflows under this key; otherwise that entry is removed.
                if ((wf != null) && (wf.getFilesRemaining() > 0) && (!wf.isProcessOnlyOnce()))
                    Scheduler.addQueuedWorkflows(wf, getKeyName());
                else
                    Scheduler.removeQueuedWorkflows(getKeyName());

                // Add Get Data transactions to Schedule status for controlled termination of locations
                if ((wf != null) && wf.performedAction())
                    addAllTransactions(wf.getTransactionIds());
                else if (wf != null)
                    addTransaction(wf.getTransactionId());

                // Status lines are only added while there are fewer than 200. One pass can add up
                // to 4, so a list at 199 can reach 203.
                if (getStatus().size() < 200)
                {
                    if ((wf != null) && wf.hasInboundExceptions())
                        getStatus().add(LocalizedText.encodeKey("ERR_GET_IN_DATA") + "<br>");

                    if (wfSession.getProcessingErrors().size() > 0)
                        getStatus().add(LocalizedText.encodeKey("LOG_COMMUNICATION_ERRORS") + "<br>");

                    if (wfSession.getValidationErrorCount() > 0)
                        getStatus().add(LocalizedText.encodeKey("LOG_VALIDATION_ERRORS") + "(" + wfSession.getValidationErrorCount() + ")<br>");

                    if (wfSession.getTranslationErrors().size() > 0)
                        getStatus().add(LocalizedText.encodeKey("LOG_TRANSLATION_ERROS") + "<br>");
                }
            }
        }
        catch (Exception e)
        {
            Log.exception(getClass(), e);
        }
        return wf;
    }

    public  String  getUniqueSchedWfKey()
    {
        // Joins the schedule key with the text form of the workflow key, giving a key for this
        // schedule and workflow pair.
        StringBuffer sb = new StringBuffer(getScheduleKey());
        sb.append(getWfKeyToRun());

        return sb.toString();
    }

    /**
     * Builds the status text and writes the schedule record. Synchronized on this, so it cannot
     * interleave with the status and transaction updates made in executeWorkflow(). Database
     * errors propagate to the caller, which logs them.
     */
    public synchronized void logExecution(boolean workflowFound, boolean performedAction, boolean avoidingOverlap, boolean workflowDisabled)
    	throws Exception
    {
        BridgegatePersister pDB   = BridgegatePersister.getInstance();
        List<String>       txns  = this.getTransactions();
        int                trxCount = txns.size();
        StringBuffer      transIds = new StringBuffer();

        // Joins the non-empty ids with a trailing comma, while trxCount counts every entry.
        // Example: ["a", "", null, "b"] gives "a,b," with a count of 4.
        Iterator           itr = txns.iterator();

        while (itr.hasNext())
        {
          String trxId = (String) itr.next();

          if (trxId != null && trxId.length() != 0)
            transIds.append(trxId + ",");
        }

        // No action and no overlap adds a no-data message to the status.
        if (!performedAction && !avoidingOverlap)
            getStatus().add(LocalizedText.encodeKey("ERR_NO_DATA_FOR_COMM") + "<br>");

        long totalTime = System.currentTimeMillis() - this.getStartTime();

        getStatus().add(trxCount + " " + LocalizedText.encodeKey("FRG_TRANS_PROCESS") + " ");
        getStatus().add(LocalizedText.encodeKey("TOTAL_TIME") + DateUtil.formatTimeString(totalTime));

        Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_TRANS_PROCESS_FOR_SCHED_") + trxCount);

        // The full status is written only when saving is on. Precedence is disabled, then overlap,
        // then the status list if the workflow was found, else the not-found key. Otherwise only a
        // LAST_EXEC update with the transaction ids is written.
        if (schedule.saveSchedule())
        {
            String  statusStr;
            if (workflowDisabled)
            {
            	statusStr = LocalizedText.encodeKey("ERR_SCHED_WF_DISABLED");
            }
            else
            if (avoidingOverlap)
                statusStr = LocalizedText.encodeKey("SCHEDULE_OVERLAP_SEQUENTIAL");
            else
            if (workflowFound)
                statusStr = DBUtils.flattenArrayList(getStatus());
            else
                statusStr = LocalizedText.encodeKey("ERR_SCHED_WF_NOT_FOUND");

            // Real-time runs are logged without a workflow key. Other runs add a log entry only
            // when they performed an action and have transactions; all others update the existing
            // status.
            if (schedule.isRealTime())
               pDB.logScheduleStatus(schedule, null, statusStr, transIds.toString());
            else if (txns.size() > 0 && performedAction)
               pDB.logScheduleStatus(schedule, getWfKeyToRun(), statusStr, transIds.toString());
            else
               pDB.updateScheduleStatus(schedule, getWfKeyToRun(), statusStr, transIds.toString());
        }
        else
           pDB.updateScheduleStatus(schedule, getWfKeyToRun(), "LAST_EXEC", transIds.toString());
    }


    // Determines whether this schedule run is logged, based on the global
    // workflow log setting and the workflow's own logging level

    public boolean saveSchedule(Workflow wf)
    {
        // Starts as true and is cleared by the rules below. A global workflow log setting other
        // than WORKFLOW, null or empty takes precedence: NONE never saves, and ERROR saves only a
        // workflow with errors. Example: global ERROR and a workflow without errors gives false.
        // Otherwise the workflow's own level decides, and LOG_IF_GET_DATA_HAS_DATA saves only when
        // the first get-data had data or there were errors.
        boolean saveSchedule = true;

        if (wf == null)
          saveSchedule = false;
        else if (! "WORKFLOW".equals(BridgeGateController.getWorkflowLog()) &&
                          BridgeGateController.getWorkflowLog() != null &&
                          !BridgeGateController.getWorkflowLog().isEmpty())
        {
            if ("NONE".equals(BridgeGateController.getWorkflowLog()))
              saveSchedule = false;
            else
            if ("ERROR".equals(BridgeGateController.getWorkflowLog()))
            {
                if (!wf.hasErrors())
                  saveSchedule = false;
            }

        }
        else
        {
            if (wf.getLoggingLevel() == Workflow.LOG_NONE)
                saveSchedule = false;
            else
            if (wf.getLoggingLevel() == Workflow.LOG_ON_ERROR ||
                wf.getLoggingLevel() == Workflow.LOG_WF_ALL_ON_ERROR)
                {
                   if (!wf.hasErrors())
                   saveSchedule = false;
                }
            else

            if (wf.getLoggingLevel() == Workflow.LOG_IF_GET_DATA_HAS_DATA)
            {
                if (!wf.firstGetDataHasData() && !wf.hasErrors())
                   saveSchedule = false;
            }
        }

        BridgeGateController.getInstance();
        // Workflows on the real-time logging list are always saved, whatever the rules above
        // decided.
        if (BridgeGateController.isRealTimeLoggingList(wf)) saveSchedule = true;
        Log.debug(wf.getWfKey(),getClass(), " saveSchedule() wf.getLoggingLevel()=" + wf.getLoggingLevel() + " BridgeGateController.getWorkflowLog() == " + BridgeGateController.getWorkflowLog() + " saveSchedule=" + saveSchedule);
        return saveSchedule;
    }

    /**
     * @see Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(ScheduleThread that)
    {
        // Compares by priority, lower value first. Equal priorities compare by start timestamp,
        // earlier first; equal timestamps give 1, and 0 is never returned. Example: priorities 2
        // and 5 give -1, so the priority-2 schedule sorts first.
        int ret = 1;
        if (getSchedule().getPriority() < that.getSchedule().getPriority())
        {
            ret = -1;
        }
        else
        if (getSchedule().getPriority() == that.getSchedule().getPriority())
        {
            if (getSchedule().getStartDateTimestamp().before(that.getSchedule().getStartDateTimestamp()))
            	ret = -1;
            else
            	ret = 1;
        }
        else
        {
        	ret = 1;
        }

        if (ret < 0)
            Log.debug(this.getClass(),"YYY Comparing("+this.getSchedule().getPriority()+"="+that.getSchedule().getPriority()+") ("+this.getSchedule().getStartDateTimestamp()+"="+that.getSchedule().getStartDateTimestamp());
        else
            Log.debug(this.getClass(),"YYY That is lower ("+this.getSchedule().getPriority()+"="+that.getSchedule().getPriority()+") ("+this.getSchedule().getStartDateTimestamp()+"="+that.getSchedule().getStartDateTimestamp());
        return ret;
    } 

    /**
     * Determines if a Schedule is disabled.
     */
    public void checkDisabled()
    {
        // Reloads this schedule from the scheduler EJB and sets the disabled flag when the stored
        // schedule is disabled or none of its workflows is enabled. System schedules and schedules
        // without a key are skipped. Only workflow keys with account, group and name count; lookup
        // errors are printed and that workflow counts as not enabled. An empty workflow list
        // leaves the flag unchanged, and the flag is only ever set, never cleared, here.
        try
        {
            if((schedule != null)
            && (schedule.getKey() != null)
            && (!this.schedule.isSystemSchedule()))
            {
                try
                {
                    Schedule tempSched = SystemManager.getSchedulerEJB().getSchedule(schedule);
                    if(tempSched != null)
                    {
                        if (!tempSched.isEnabled())
                        {
                            setDisabled(true);
                            Log.info(ScheduleThread.class, "ScheduleThread schedule has been disabled, " +
                                    "ScheduleKey=" + getScheduleKey());
                        }
                        else
                        {
                            if((schedule.getWorkflows() != null) && (!schedule.getWorkflows().isEmpty()))
                            {
                                boolean atLeastOneEnabled = false;

                                for(WorkflowKey wfKey: schedule.getWorkflows())
                                {
                                    try
                                    {
                                        if((wfKey.getAccountName() != null)
                                        && (wfKey.getWorkflowGroup() != null)
                                        && (wfKey.getWorkflowName() != null))
                                        {
                                            Workflow wf = BridgeGateController.getInstance().getWorkflowByName(wfKey.getAccountName(),
                                                                                                               wfKey.getWorkflowGroup(),
                                                                                                               wfKey.getWorkflowName(),
                                                                                                               true);
                                            if ((wf != null) && (wf.isEnabled()))
                                                atLeastOneEnabled = true;
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                if ((!atLeastOneEnabled) && (!schedule.isSystemSchedule()))
                                {
                                    setDisabled(true);
                                    Log.info(ScheduleThread.class,"ScheduleThread workflow or schedule has been disabled, " +
                                            "ScheduleKey=" + getScheduleKey());
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception ex)
        {
            Log.debug( getClass(), () -> "Exception determining if Running Schedule is Disabled.", ex);
        }
    }

    /**
     * @return a boolean
     */
    public boolean isDisabled()
    {
        return disabled;
    }

    /**
     * Sets the disabled.
     *
     * @param  _disabled The _disabled to set
     */
    public void setDisabled(boolean _disabled)
    {
        disabled = _disabled;
    }

    private boolean isProcessingData(String aliasName, String commanName) {
        // Looks for a cluster server whose name matches the alias or whose common name matches. If
        // several match, the last one decides. No match, including both arguments null, gives
        // false. An exception during the scan leaves the default of true.
        boolean isProcessingData = true;
        try {
            boolean foundServer = false;
            for (ServerLoadStats sls: SystemManager.getServerClusterStats()) {

                if ((aliasName!=null && aliasName.equals(sls.getName())) ||
                        (commanName!=null && commanName.equals(sls.getCommonName()))) {
                    foundServer = true;
                    isProcessingData = SystemManager.isProcessingData(sls);
                }
            }
            if (!foundServer)
                isProcessingData = false;
        } catch (Exception ex) {
            Log.debug(getClass(), " isProcessingData error:", ex);
        }
        return isProcessingData;
    }

    /**
     * Marks the workflow as errored. A server that is not processing data sets the failover block,
     * which stops the loop and suppresses logging in execute(). A missing server that is
     * processing data is logged as an error instead.
     */
    private Workflow handleUnableToExecuteWF(Workflow wf, IBridgeGateWorkFlow ibgWF, boolean isProcessingData) {
        //return error status for Workflow
        wf.setStatus(WorkflowItem.STATUS_ERROR);
        if (!isProcessingData) {
            Log.debug(getClass(), ()-> "Run On Server is not currently processing data: "
                    + schedule.getRunOnServer() + ". Schedule " + schedule.getKeyString()
                    + " will not execute");
            wf.setBlockedRunDueToFailover(true);
        } else if (ibgWF == null) {
            Log.error(getClass(), "Unable to locate Server by Common Name: "
                    + schedule.getRunOnServer() + ". Server may be down. Schedule " + schedule.getKeyString()
                    + " will not execute");
        }
        return wf;
    }

    /**
     * check if schedule has any running txn's that are not managed by workflow groups
     */
    public boolean hasRunningTxn(){
        // True as soon as any of this schedule's transaction ids is among the currently active
        // ones; with no ids, false without checking.
        boolean retVal = false;

        // check if schedule has any running transactions
        List<String> scheduleTxns=getTransactions();
        if (scheduleTxns!=null && !scheduleTxns.isEmpty()){
            List<String> activeTxns = ActiveThreads.getInstance().activeTxns();
            for(String txnId: scheduleTxns) {
                if (activeTxns.contains(txnId)){
                   retVal = true;
                   break;
                }
            }
        }
        return retVal;
    }

    public boolean isStopLongRunning() {
        return stopLongRunning;
    }

    public void setStopLongRunning(boolean stopLongRunning) {
        this.stopLongRunning = stopLongRunning;
    }
}
