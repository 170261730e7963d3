package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.adapter.FileAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The WorkerThread is the threadpool or multi-threading controller for itemlist iterations and
 * background workflows that should be run in a logically asynchronous manner.
 */
public abstract class WorkerThread implements Runnable, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Transient fields (executeWorkflow, wf, fileListing, status, listOfTransactions, the thread)
     * come back null after deserialization. Only keyName, wfKeyToRun, threadName and the primitive
     * fields survive.
     */
    private transient ExecuteWorkflow executeWorkflow;
    private final String keyName;
    private final WorkflowKey wfKeyToRun;
    private final transient WFSession initialWFSession;
    private transient Workflow wf = new Workflow();
    private final String threadName;
    private transient volatile Thread threadRunningMe;
    private boolean runningWorkerGroup;
    protected transient ConcurrentLinkedQueue<FileProperties> fileListing = new ConcurrentLinkedQueue<FileProperties>();
    private int pendingFileCount;
    protected boolean useWorkerGroupFirst = false;
    private volatile long startTime = -1L;
    private transient ArrayList<String> status = new ArrayList<>(1);
    protected transient ConcurrentLinkedQueue<String> listOfTransactions = new ConcurrentLinkedQueue<String>();

    /**
     * _execWorkflow must be an ExecuteWorkflow or this throws ClassCastException. threadName joins
     * the class's toString with the key, e.g. "class com.x.Foo-KEY1".
     */
    public WorkerThread(Object _execWorkflow, WorkflowKey workflowKeyToRun, WFSession initialSession,
            List<Workflow> wfList)
    {
        keyName = ((ExecuteWorkflow) _execWorkflow).getKeyString();
        threadName = _execWorkflow.getClass() + "-" + keyName;
        this.executeWorkflow = ((ExecuteWorkflow) _execWorkflow);
        this.wfKeyToRun = workflowKeyToRun;
        this.initialWFSession = initialSession;
    }

    public abstract Workflow executeWorkflow(WFSession workflowSession);

    /**
     * @see java.lang.Runnable#run()
     */
    public abstract void run();

    /**
     * @return the initialWFSession
     */
    public WFSession getInitialWFSession() {
        return initialWFSession;
    }

    /**
     * @return the keyName
     */
    public String getKeyName() {
        return keyName;
    }

    /**
     * @return the next file listing to process, or null if none are left
     */
    public synchronized FileProperties getNextFileListing() {
        // Both the method and the queue are locked, so the isEmpty check and the remove cannot be
        // split between callers. Null means the queue is drained, and that is what ends the worker
        // loop.
        synchronized (fileListing) {
            if (!fileListing.isEmpty()) {
                return fileListing.remove();
            }
        }

        return null;
    }

    /**
     * @return the pendingFileCount
     */
    public synchronized int getPendingFileCount() {
        // While a worker group runs, the live queue size is reported instead of the stored count.
        // A caller that has just taken a file sees the count without that file.
        if (runningWorkerGroup) {
            return fileListing.size();
        }
        return pendingFileCount;
    }

    /**
     * @return the runningWorkerGroup
     */
    public boolean isRunningWorkerGroup() {
        return runningWorkerGroup;
    }

    /**
     * @param _pendingFileCount the pendingFileCount to set
     */
    public synchronized void setPendingFileCount(int _pendingFileCount) {
        this.pendingFileCount = _pendingFileCount;
    }

    /**
     * @param _runningWorkerGroup the runningWorkerGroup to set
     */
    public void setRunningWorkerGroup(boolean _runningWorkerGroup) {
        this.runningWorkerGroup = _runningWorkerGroup;
    }

    /**
     * @return the threadName
     */
    public String getThreadName() {
        return threadName;
    }

    public void addAllTransactions(ArrayList<String> newTransactions) {
        // The contains check and the add happen under one lock, so nulls and duplicates are
        // skipped. The first arrival's order is kept.
        synchronized (listOfTransactions) {

            newTransactions.forEach(t -> {
                if (t != null && !listOfTransactions.contains(t)) {
                    listOfTransactions.add(t);
                }
            });
        }
    }

    /**
     * Same lock and duplicate rule as addAllTransactions, so both paths keep the queue free of
     * repeats.
     */
    public void addTransaction(String newTransaction) {
        synchronized (listOfTransactions) {

            if (newTransaction != null && !listOfTransactions.contains(newTransaction)) {
                listOfTransactions.add(newTransaction);
            }
        }
    }

    public List<String> getTransactions() {
        // Returns an unmodifiable snapshot. Later additions do not show up in it, and List.of
        // would reject nulls, which the add methods never store.
        return List.of(listOfTransactions.toArray(new String[]{ }));
    }

    /**
     * @return the wfKeyToRun
     */
    public WorkflowKey getWfKeyToRun() {
        return wfKeyToRun;
    }

    public String getWorkflowKey() {
        return wfKeyToRun.keyString;
    }

    /**
     * Any Throwable from stopping the thread is logged and swallowed, so callers never see a
     * failure.
     */
    public void forceDestroy() {
        try {
            Log.info(getClass(), "forceDestroy() " + (getThreadRunningMe() != null ? getThreadRunningMe().getName() : ""));

            if (getThreadRunningMe() != null) {
                getThreadRunningMe().stop();
            }
        } catch (Throwable t) {
            Log.warn(getClass(), "forceDestroy() Exception:", t);
        }
    }

    public void join() throws InterruptedException {
        // Returns at once if start() was never called.
        if (threadRunningMe != null) {
            threadRunningMe.join();
        }
    }

    public void start() {
        // An instance can be started only once. The thread field is never cleared, so a second
        // call throws even after the first run has ended.
        if (getThreadRunningMe() != null) {
            throw new IllegalThreadStateException();
        }

        Thread thread = new Thread(this, getThreadName());

        setThreadRunningMe(thread);
        thread.start();
    }

    /**
     * @return the startTime
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @param _startTime the startTime to set
     */
    public void setStartTime(long _startTime) {
        this.startTime = _startTime;
    }

    /**
     * @return the threadRunningMe
     */
    public Thread getThreadRunningMe() {
        return threadRunningMe;
    }

    /**
     * @param _threadRunningMe the threadRunningMe to set
     */
    public void setThreadRunningMe(Thread _threadRunningMe) {
        this.threadRunningMe = _threadRunningMe;
    }

    /**
     * @return the wf
     */
    public Workflow getWf() {
        return wf;
    }

    /**
     * @param _wokflow the wf to set
     */
    public void setWf(Workflow _wokflow) {
        wf = _wokflow;
    }

    /**
     * <p>
     * Utility method to test whether the first getdata in the workflow is a file adapter
     * </p>
     *
     * @return boolean true if the first getdata in the workflow is a file adapter
     */
    public boolean isFirstGetDataFileAdapter() {
        // Any exception while resolving the adapter yields false. The type is compared against a
        // newly built FileAdapter's type.
        boolean firstGetDataIsFileAdapter = false;
        IAdapter iapter = null;
        GetData gd = null;
        try {
            if (getWf() != null) {
                gd = getWf().getFirstGetData();

                if (gd != null) {
                    iapter = gd.getAdapter(wf.getWfSession());
                    if (iapter != null) {
                        if ((new FileAdapter()).getAdapterType().equals(iapter.getAdapterType())) {
                            firstGetDataIsFileAdapter = true;
                        }
                    }
                }

            }
        } catch (Exception ex) {
            firstGetDataIsFileAdapter = false;
            Log.debug(getClass(), " isFirstGetDataFileAdapter() exception:", ex);
        }
        return firstGetDataIsFileAdapter;
    }

    /**
     * @return the status
     */
    public synchronized ArrayList<String> getStatus() {
        // Returns the held list itself, not a copy.
        return status;
    }

    /**
     * @param _status the status to set
     */
    public synchronized void setStatus(ArrayList<String> _status) {
        this.status = _status;
    }

    /**
     * @return the executeWorkflow
     */
    public ExecuteWorkflow getExecuteWorkflow() {
        return executeWorkflow;
    }
}
