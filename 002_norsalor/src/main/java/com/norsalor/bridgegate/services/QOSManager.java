/*
 * Runs a background loop that, while the queue manager is active, periodically asks
 * BridgeGateWFAPI to reprocess queued workflows. It also keeps a shared list of workflow keys for
 * queued transactions whose master workflow has a service-get-data step. At start, run builds that
 * list from the queued transaction IDs for the local server's host address. It then counts down a
 * one-shot latch that waitForCompletion lets other threads block on; if the queue manager is
 * inactive, run only counts the latch down. Each pass resets the persister's queued list,
 * reprocesses, clears the realtime list and sleeps for the configured ping rate, unless paused
 * through stopReprocessingQueuedWorkflows or stopped by shutdown.
 */
package com.norsalor.bridgegate.services;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("synthetic-access")
public class QOSManager implements Runnable
{
    /**
     * Holder class for the singleton: the JVM initializes it once, on the first getInstance call,
     * so the manager is only built when first asked for.
     */
    private static class _INSTANCE
    {
        @SuppressWarnings("synthetic-access")
        public final static QOSManager instance = new QOSManager();
    }
    /**
     * Default of 5 minutes (5 * 60 * 1000 = 300,000 ms). After startup and after every sleep it is
     * replaced by the controller's configured ping rate.
     */
    private static long pingRate = 5 * 60 * 1000L;

    /**
     * Pause flag: set by stopReprocessingQueuedWorkflows and shutdown, cleared by
     * allowReprocessQueuedWorkflows. The loop reads it at the start of each pass; while it is set,
     * the pass only logs, then still clears the realtime list and sleeps.
     */
    private boolean stopReprocessingQueuedWorkflows = false;
    /**
     * True only while a call to reprocessQueuedWorkflows is under way; reset both after a normal
     * return and in the error branch.
     */
    private boolean isReprocessingQueuedWorkflows = false;
    /**
     * Synchronized because other threads read and change it through the public methods while run
     * clears it. Entries are workflow keys, and add does not check for duplicates.
     */
    private final List<String> realtimeWorkflows = Collections.synchronizedList(new ArrayList<String>(1));
    /**
     * Static and set to true once initRealtimeWorkflows ends, even when loading failed.
     */
    private static boolean isRealtimeWorkflowListLoaded = false;
    /**
     * Single count, released either by initRealtimeWorkflows or by run when the queue manager is
     * inactive, so waitForCompletion cannot block past startup in either case.
     */
    private final CountDownLatch qualityOfServiceLatch = new CountDownLatch(1);
    
    /**
     * Created only by getWorkerGroup(true) and set back to null by closeWorkerGroup.
     */
    private static WorkerGroup workerGroup = null;
    /**
     * Static; once shutdown sets it, the loop exits at its next check. Nothing in this class sets
     * it back to false.
     */
    private static boolean shutdown = false;

    private QOSManager()
    {

    }

    public static QOSManager getInstance()
    {
        return _INSTANCE.instance;
    }

    @Override
    public void run()
    {
        // When the queue manager is inactive, no list is loaded and no loop runs; only the latch
        // is released.
        if (BridgeGateController.getInstance().isQueueMgrActive())
        {
            try
            {
                Log.info(getClass(), "...... QOSManager starting. initializing RealtimeWorkflows list.");

                // Runs before the 30-second wait, so the latch is released and waiters can go on
                // while this thread is still sleeping.
                initRealtimeWorkflows();

                Log.info(getClass(), "......QOSManager Waiting 30 seconds for for all services to start.");
                try
                {
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException ie)
                {
                    Log.debug(getClass(), "QOSManager Thread.sleep(30000) Interrupted ");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                Log.info(getClass(), "QOSManager is now running");

                Log.info(getClass(), "Processing all Queued workflows.");

                // If anything above throws, this line is skipped and the default or earlier rate
                // stays in place for the first sleep.
                pingRate = BridgeGateController.getInstance().getQueueMgrPingRate();

            } catch (Throwable e)
            {
                e.printStackTrace();
                BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("PROCESS_QUEUED_TRANS_EXCEPTION"),
                        LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + e.getMessage());
                BridgeGateController.notifyBridgeGateSupport(
                        LocalizedText.getEnglishCoreString("PROCESS_QUEUED_TRANS_EXCEPTION"),
                        LocalizedText.getEnglishCoreString("ERR_UNREC_EXCEPT_IN_BG_SERV") + e.getMessage());
            }
            Log.info(getClass(), "...... QOSManager is started");
            // Checked once per pass, after the sleep. A shutdown during a pass or sleep takes
            // effect only when control returns here.
            while (BridgeGateController.isServerActive() && !shutdown)
            {
                try
                {
                    if (stopReprocessingQueuedWorkflows)
                    {
                        Log.debug(getClass(), "...... QOSManager is stopped while Portal is modifying statuses");
                    } else
                    {
                        Log.debug(getClass(), "...... QOSManager is now running");
                        Log.debug(getClass(), "...... Processing all Queued Workflows.");

                        isReprocessingQueuedWorkflows = true;
                        BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();
                        // The persister's queued list is reset before each reprocess call, so
                        // every pass starts from a fresh list.
                        WorkFlowPersister.getInstance().resetQueuedWfList();
                        long startTime = System.currentTimeMillis();
                        Log.debug(getClass(), "...... Starting reprocessQueuedWorkflows ");
                        bgwfapi.reprocessQueuedWorkflows();
                        Log.debug(getClass(), "...... Finished reprocessQueuedWorkflows elapsedTime=" + (System.currentTimeMillis() - startTime));
                        isReprocessingQueuedWorkflows = false;

                        Log.debug(getClass(), "...... Sleeping for " + pingRate);

                    }
                } catch (Throwable e)
                {
                    // Needed here because an exception skips the reset after
                    // reprocessQueuedWorkflows, which would otherwise leave the flag stuck at
                    // true.
                    isReprocessingQueuedWorkflows = false;
                    e.printStackTrace();
                    String msg = e.getMessage();
                    // Some exceptions carry no message. In that case the stack trace text is sent
                    // instead, so the mail and support notice still hold detail.
                    if (msg == null || "null".equals(msg))
                    {
                        msg = Arrays.toString(e.getStackTrace());
                    }
                    BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("PROCESS_QUEUED_TRANS_EXCEPTION"),
                            LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + msg);
                    BridgeGateController.notifyBridgeGateSupport(
                            LocalizedText.getEnglishCoreString("PROCESS_QUEUED_TRANS_EXCEPTION"),
                            LocalizedText.getEnglishCoreString("ERR_UNREC_EXCEPT_IN_BG_SERV") + msg);
                    try
                    {
                        // After an error the thread waits 10 minutes (600,000 ms) and then also
                        // takes the normal pingRate sleep below. With the 5-minute default, that
                        // is 15 minutes before the next pass.
                        Thread.sleep(10 * 60 * 1000);
                    } catch (InterruptedException ie)
                    {
                        Log.debug(getClass(), "QOSManager Thread.sleep(10 * 60 * 1000); Interrupted ");
                    } catch (Exception ee)
                    {
                        e.printStackTrace();
                    }

                    Log.debug(getClass(), "...... An unrecoverable error occurred. Sleeping for " + pingRate);
                } finally
                {
                    // Runs after every pass, whether it was paused, succeeded or failed, so the
                    // list built at startup lasts only until the end of the first pass.
                    clearRealtimeWorkflows();
                }
                try
                {
                    // An interrupt skips the refresh below and keeps the old rate. If the
                    // controller call throws, the Exception branch also keeps the old rate.
                    Thread.sleep(pingRate);
                    pingRate = BridgeGateController.getInstance().getQueueMgrPingRate();
                } catch (InterruptedException ie)
                {
                    Log.debug(getClass(), "QOSManager Thread.sleep(pingRate) Interrupted ");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        else
        {
            // Without this count-down, callers of waitForCompletion would wait for their full
            // timeout.
            qualityOfServiceLatch.countDown();
        }
    }

    public boolean isReprocessingQueuedWorkflows()
    {
        return isReprocessingQueuedWorkflows;
    }

    public boolean isStopReprocessingQueuedWorkflows()
    {
        return stopReprocessingQueuedWorkflows;
    }

    /**
     * Only sets the flag: a pass already inside reprocessQueuedWorkflows runs to its end, and the
     * pause applies from the next pass on.
     */
    public void stopReprocessingQueuedWorkflows()
    {
        Log.debug(getClass(), "...... QOSManager stopping while Portal modifies statuses.");
        this.stopReprocessingQueuedWorkflows = true;
    }

    public void allowReprocessQueuedWorkflows()
    {
        Log.debug(getClass(), "...... QOSManager reset to allow Reprocessing QueuedWorkflows to resume.");
        this.stopReprocessingQueuedWorkflows = false;
    }

    @SuppressWarnings("rawtypes")
    private void addRealtimeWorkflow(String workflowKey)
    {
        getRealtimeWorkflows().add(workflowKey);
    }


    /**
     * For each non-null transaction ID, loads the stored workflow and skips it if the lookup
     * throws or returns null. It fills in the session account if needed, then loads the master
     * workflow from the account's workflow group and copies the stored workflow's IDs onto it.
     * Each master item is updated from the stored workflow, and the master key is kept only when
     * hasServiceGetData is true.
     */
    private void addAllRealtimeWorkflows(List<String> workflows)
    {
        if (workflows != null && !workflows.isEmpty())
        {
            WorkFlowTemplateMaintenance workFlowTemplateMaintenance = new WorkFlowTemplateMaintenance();
            WorkFlowPersister wfp = WorkFlowPersister.getInstance();
            Workflow wf;
            Workflow masterWf;
            for (String txnId : workflows)
            {
                if (txnId != null)
                {
                    wf = null;
                    try
                    {
                        wf = wfp.getWorkFlow(txnId);
                    } catch (Exception ex)
                    {
                        Log.debug(getClass(), " addAllRealtimeWorkflows error getting workflow by transaction ID", ex);
                    }
                    if (wf != null)
                    {
                        WFSession wfSess = wf.getWfSession();
                        // The account is replaced when the account, its name or its ID is missing.
                        // The lookup by name is tried first, and an Account holding only the name
                        // is the fallback.
                        if (wfSess.getAccount() == null
                                || wfSess.getAccount().getAccountName() == null
                                || wfSess.getAccount().getAccountId() == null)
                        {
                            wfSess.setAccount(
                                    AdminPersister.getInstance()
                                            .getAccountByName(wf.getAccountName()));
                            if (wfSess.getAccount() == null
                                    || wfSess.getAccount().getAccountName() == null)
                            {
                                wfSess.setAccount(new Account(wf.getAccountName()));
                            }
                        }
                        // When no master workflow is found for the account, group and name, the
                        // transaction adds nothing to the list.
                        masterWf = workFlowTemplateMaintenance.loadWfFromWfGroup(wf.getAccountName(),
                                wf.getWorkflowGroupName(), wf.getName());
                        if (masterWf != null)
                        {
                            // Copying both IDs ties the master copy, and the items updated below,
                            // to this particular transaction.
                            masterWf.setWorkflowId(wf.getWorkflowId());
                            masterWf.setTransactionId(wf.getTransactionId());
                            ArrayList<IWorkflowItem> itemList = masterWf.getItemList();
                            BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();
                            for (IWorkflowItem wfItem : itemList)
                            {
                                bgwfapi.updateQOSItemDeep(wfItem, wf);
                            }

                            if (masterWf.hasServiceGetData())
                            {
                                addRealtimeWorkflow(masterWf.getWfKey());
                            }
                        }
                    }


                }
            }
        }
        // Logged even for a null or empty input, in which case the list is shown unchanged.
        Log.debug(getClass(), " All RealtimeWorkflows:\n" + getRealtimeWorkflows());
    }

    @SuppressWarnings("rawtypes")
    public void clearRealtimeWorkflows()
    {
        getRealtimeWorkflows().clear();
    }

    @SuppressWarnings("rawtypes")
    public boolean containsRealtimeWorkflow(String workflowKey)
    {
        return getRealtimeWorkflows().contains(workflowKey);
    }

    @SuppressWarnings("rawtypes")
    public List<String> getRealtimeWorkflows()
    {
        return realtimeWorkflows;
    }

    @SuppressWarnings("rawtypes")
    private void initRealtimeWorkflows()
    {
        try
        {
            WorkFlowPersister wfp = WorkFlowPersister.getInstance();

            // The query is limited to this server's host address, so only transactions queued on
            // this node are loaded.
            List<String> wfList = wfp.getQueuedWorkflowTransactionIds(0,
                    SystemManager.getLocalServer().getHostAddress());

            Log.info(getClass(), " initRealtimeWorkflows AllQueuedWorkflows size=" + (wfList != null ? wfList.size() : "null"));
            if (wfList != null && !wfList.isEmpty())
            {
                addAllRealtimeWorkflows(wfList);
            }


        } catch (Exception ex)
        {
            // Errors are logged at debug level only. The flag and latch below are still set, so
            // waiters are released with whatever list was built.
            Log.debug(getClass(), " initRealtimeWorkflows()", ex);
        }
        QOSManager.setRealtimeWorkflowListLoaded(true);
        qualityOfServiceLatch.countDown();
    }

    @SuppressWarnings("rawtypes")
    public void removeRealtimeWorkflow(String workflowKey)
    {
        // List.remove(Object) removes only the first matching entry, so a key added twice stays
        // once.
        getRealtimeWorkflows().remove(workflowKey);
    }

    public static boolean isRealtimeWorkflowListLoaded()
    {
        return isRealtimeWorkflowListLoaded;
    }

    private static void setRealtimeWorkflowListLoaded(boolean isRealtimeWorkflowListLoaded)
    {
        QOSManager.isRealtimeWorkflowListLoaded = isRealtimeWorkflowListLoaded;
    }

    /**
     * Waits for the Quality of Service latch to count down while blocking the current thread
     * 
     * @param duration - how long the waiting time will be
     * @param unit - the {@linkplain TimeUnit} used for the measure of time
     * @return true if the queue manager is inactive or the count reached zero, false if the waiting time elapsed
     *         before the count reached zero or the thread was interrupted
     */
    public boolean waitForCompletion(long duration, TimeUnit unit)
    {
        try
        {
            // Short-circuits: if the queue manager is inactive, this returns true without waiting.
            // Otherwise await returns false when the timeout passes before the count-down.
            return !BridgeGateController.getInstance().isQueueMgrActive()
                    || this.qualityOfServiceLatch.await(duration, unit);
        } catch (InterruptedException e)
        {
            Log.debug(getClass(), "Interrupted while waiting for IncomleteWFManager", e);
            return false;
        }
    }
    
    /**
     * Close errors are logged and swallowed. The finally block nulls the field either way, so the
     * next getWorkerGroup(true) builds a new group.
     */
    public static void closeWorkerGroup()
    {
        try
        {
            if (QOSManager.getWorkerGroup() != null)
            {
                getWorkerGroup().close();
            }
        } catch (Exception e)
        {
            Log.debug(QOSManager.class, "Error closing WorkerGroup.");
        } finally
        {
            workerGroup = null;
        }
    }

    public static WorkerGroup getWorkerGroup()
    {
        return getWorkerGroup(false);
    }

    /**
     * With create false this only returns the current group, which may be null. With create true
     * and no group, it builds one sized by getMaxQOSThreads and starts it before returning.
     */
    public static WorkerGroup getWorkerGroup(boolean create)
    {
        if (workerGroup == null && create)
        {
            workerGroup = new WorkerGroup(BridgeGateController.getMaxQOSThreads(), "QOSManager-threads");
            workerGroup.start();
        }
        return workerGroup;
    }
    /**
     * Sets the exit flag and the pause flag before closing the shared group, so the loop neither
     * exits early nor starts new reprocessing. Any Throwable is swallowed.
     */
    public void shutdown()
    {
        try
        {
            shutdown = true;
            stopReprocessingQueuedWorkflows();
            Log.info(QOSManager.class, "******************Shutting Down QOSManager WorkerGroup.********************");
            closeWorkerGroup();
        } catch (Throwable t)
        {
        }
    }
}
