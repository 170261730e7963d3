/*
 * Drains the file queue of a WorkerThread, running its workflow once per file. Each file gets a
 * fresh WFSession that inherits the previous session's connections and stop flags, plus the
 * initial session's "selectedServer" value. REMAINING_FILES is set as both a variable and a misc
 * entry before the run. A stop flag raised by a run ends the loop early. The finally block closes
 * the cached FTP connections of the last session and, after a stop-all, closes an
 * ExecuteWorkflowThread's worker group.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.util.log.Log;

import java.util.Map;

public class WorkflowWorker implements IWorker {

    private final WorkerThread workerThread;

    public WorkflowWorker(
            WorkerThread _workerThread
    ) {
        this.workerThread = _workerThread;
    }

    @Override
    public void execute() {
        FileProperties fn = null;
        WFSession lastSession = null;

        Map<String, String> initSessMiscMap = null;
        try {
            // The loop ends when getNextFileListing returns null. That method removes under a
            // lock, so workers sharing one WorkerThread each receive different files.
            while ((fn = workerThread.getNextFileListing()) != null) {
                Log.debug(getClass(), "WorkerThread executing workflow " + workerThread.getWorkflowKey());

                WFSession wfSession = new WFSession();

                // Carry the previous session's connections and stop flags over
                if (lastSession != null) {
                    // Connections pass from file to file through these sessions. The finally block
                    // closes cached FTP connections on the last session only.
                    wfSession.setConnections(lastSession.getConnections());
                    wfSession.setStopAllWorkflowProcessingAction(lastSession.isStopAllWorkflowProcessingAction());
                    wfSession.setActvTxnStopAllWorkflowProcessing(lastSession.isActvTxnStopAllWorkflowProcessing());
                    wfSession.setStopForRTPChangedAction(lastSession.isStopForRTPChangedAction());
                }

                // A failure while reading the initial session's map is logged at debug level and
                // does not stop this file from being processed.
                try {
                    if (workerThread != null && workerThread.getInitialWFSession() != null
                            && workerThread.getInitialWFSession().getMiscHashMap() != null) {
                        initSessMiscMap = workerThread.getInitialWFSession().getMiscHashMap();
                        if (initSessMiscMap.get("selectedServer") != null
                                && !initSessMiscMap.get("selectedServer").isEmpty()) {
                            wfSession.getMiscHashMap().put("selectedServer",
                                    initSessMiscMap.get("selectedServer"));
                        }
                    }
                } catch (Exception ex) {
                    Log.debug(getClass(), () -> " execute() error calling workerThread.getInitialWFSession().getMiscHashMap(): ", ex);
                }

                // lastSession is set before the run, so the finally block still sees this session
                // if executeWorkflow throws.
                lastSession = wfSession;
                wfSession.setFileNameOverride(fn);
                // The count is read after this file was removed. In worker-group mode it is the
                // queue size, so with three files queued the first run sees "2". Otherwise it is
                // the stored pendingFileCount.
                wfSession.addSessionOnlyVariable("REMAINING_FILES", "" + workerThread.getPendingFileCount());
                wfSession.getMiscHashMap().put("REMAINING_FILES", "" + workerThread.getPendingFileCount());
                workerThread.executeWorkflow(wfSession);

                // Either stop flag breaks the loop and leaves any remaining files in the queue.
                if (wfSession.isStopAllWorkflowProcessingAction()) {
                    lastSession.setStopAllWorkflowProcessingAction(wfSession.isStopAllWorkflowProcessingAction());
                    break;
                }

                if (wfSession.isActvTxnStopAllWorkflowProcessing()) {
                    lastSession.setActvTxnStopAllWorkflowProcessing(wfSession.isActvTxnStopAllWorkflowProcessing());
                    break;
                }
            }
        } finally {
            // Close any FTP connections that were cached
            if (lastSession != null) {
                lastSession.closeCachedFTPConnections();
                // The worker group is closed only after a stop-all action, and only when the
                // WorkerThread is an ExecuteWorkflowThread that has a group.
                if (lastSession.isStopAllWorkflowProcessingAction() && workerThread instanceof ExecuteWorkflowThread && ((ExecuteWorkflowThread) workerThread).getWorkerGroup() != null) {

                    ((ExecuteWorkflowThread) workerThread).closeWorkerGroup();
                }
            }
        }
    }
}
