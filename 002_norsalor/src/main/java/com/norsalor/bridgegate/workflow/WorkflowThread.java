/*
 * Runs one workflow item inside a workflow session as a queued worker. A GetData item always runs;
 * any other item runs only when its conditions pass for the session. Otherwise the item is marked
 * complete with a not-executed message. Any Throwable turns the item's status to ERROR. The
 * finally block always records timing and stats, may stop the workflow for a testing session,
 * persists the item and closes the session's logger thread. setWfItem must be called before
 * execute, because every step uses wfItem.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.debug.TestingSession;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.util.log.Log;

public class WorkflowThread implements IWorker {

    private IWorkflowItem wfItem = null;
    private WFSession wfSession = null;
    private boolean wfItemExecute = false;
    private String workflowKey = null;

    /**
     * The session must already have a workflow. Its key is captured here only so that errors can
     * be logged against it.
     */
    public WorkflowThread(WFSession sess) {
        wfSession = sess;
        setWfKey(wfSession.getWorkflow().getWfKey());
    }

    /**
     * True once the item has passed the GetData/condition gate in execute, even if the item is
     * disabled and then skipped.
     */
    public boolean didWFItemExecute() {
        return wfItemExecute;
    }

    @Override
    public void execute() {
        String msg = "";

        // The outer try catches failures raised inside the finally block, such as persistence or
        // logger errors, and records them on the item.
        try {
            try {
                // Every call here is matched by deleteThreadCount in the finally block, so the
                // count is restored on every path.
                SystemManager.addThreadCount();

                wfItem.beginWorkFlowTime();
                wfItem.setTransactionId(wfSession.getTransaction()
                        .getTransactionId());

                // The session's temp message starts empty here, so any text in it later comes from
                // this item's condition evaluation or execution.
                wfSession.setTempMessage(new StringBuffer());

                // An error handler waits until the worker group has finished
                if ((wfItem instanceof ErrorHandler)
                        && wfSession.getWorkflow().hasWorkerGroup()) {
                    // The group is told that no more work is coming before this thread blocks for
                    // it to finish. The handler therefore runs only after the whole group is done.
                    wfSession.getWorkflow().getWorkerGroup().finishedAddingWork();
                    wfSession.getWorkflow().getWorkerGroup().waitUntilFinished();
                }

                // Because of short-circuit evaluation, a GetData item's conditions are never
                // evaluated.
                if ((wfItem instanceof GetData)
                        || wfItem.evaluateConditions(wfSession)) {
                    wfItemExecute = true;

                    // The queued flag is captured now, because the status is overwritten with
                    // COMPLETE further down.
                    if ((wfItem instanceof SendData) && IWorkflowStatus.STATUS_QUEUED.equalsIgnoreCase(wfItem.getStatus())) {
                        ((SendData) wfItem).setWasQueued(true);
                    }

                    // The executed message is appended only if it is not already present. This
                    // keeps it from repeating when the same item runs again.
                    if (wfItem.getStatusMessagesFormatted("").indexOf(
                            LocalizedText.encodeKey("MSG_WFITEM_EXECUTED")) == -1) {
                        wfItem.appendStatusMessage(LocalizedText.encodeKey("MSG_WFITEM_EXECUTED") + " (" + wfItem.getName() + ")");
                    }

                    if (wfSession.getTempMessage().length() > 0) {
                        wfItem.appendStatusMessage(wfSession.getTempMessage().toString());
                    }

                    // Queued items are not saved here. An empty, null or NOT_EXECUTED status
                    // becomes PROCESSING before the save. For example, "" becomes PROCESSING, is
                    // saved, and is then set to COMPLETE just below.
                    if (!IWorkflowStatus.STATUS_QUEUED.equals(wfItem.getStatus())) {
                        if ((wfItem.getStatus() == null) || (wfItem.getStatus().length() < 1)
                                || IWorkflowStatus.STATUS_NOT_EXECUTED.equals(wfItem.getStatus())) {
                            wfItem.setStatus(IWorkflowStatus.STATUS_PROCESSING);
                        }

                        WorkFlowPersister.getInstance().saveWorkFlowItem(wfItem);
                    }

                    // COMPLETE is set before the item's execute call, so the item can still change
                    // the status itself. A CONCURRENCY_EXCEEDED status is kept.
                    if (!IWorkflowStatus.STATUS_CONCURRENCY_EXCEEDED.equals(wfItem.getStatus())) {
                        wfItem.setStatus(IWorkflowStatus.STATUS_COMPLETE);
                    }

                    // A disabled item is still counted as executed and marked COMPLETE, but its
                    // own logic never runs.
                    if (!wfItem.isEnabled()) {
                        wfItem.appendStatusMessage(LocalizedText.encodeKey("WF_ITEM_SKIPPED"));
                    } else {
                        wfItem.execute(wfSession);
                    }
                } else {
                    if (wfItem.getStatusMessagesFormatted("")
                            .indexOf(
                                    LocalizedText.encodeKey("MSG_WFITEM_NOT_EXECUTED")) == -1) {
                        wfItem.appendStatusMessage(
                                LocalizedText.encodeKey("MSG_WFITEM_NOT_EXECUTED") + " (" + wfItem.getName() + ")");
                    }

                    // At this point the temp message holds whatever condition evaluation wrote,
                    // which explains why the conditions returned false.
                    if (wfSession.getTempMessage().length() > 0) {
                        wfItem.appendStatusMessage(
                                LocalizedText.encodeKey("ERR_COND_RET_FALSE_FOR_") + wfItem.getName() + " "
                                        + wfSession.getTempMessage().toString());
                    }

                    wfItem.setStatus(IWorkflowStatus.STATUS_COMPLETE);
                }
            } catch (final Throwable t) {
                // ThreadDeath comes from a forced Thread.stop. It is reported as "Thread stopped."
                // and is not logged as an error.
                if (!(t instanceof ThreadDeath)) {
                    Log.error(getWfKey(), getClass(), t.getMessage(), t);
                    msg = "(" + t.getMessage() + ") ";

                    if (t instanceof OutOfMemoryError) {
                        msg += LocalizedText.encodeKey("ERR_OUT_OF_MEM");
                    }
                } else {
                    msg = "Thread stopped.";
                }

                wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_UNREC_EXCEPT_IN_BG_SERV") + " " + msg);
                wfItem.setStatus(IWorkflowStatus.STATUS_ERROR);
            } finally {
                wfItem.endWorkFlowTime();
                try {
                    SystemManager.deleteThreadCount();
                } catch (final Exception e) {
                    Log.exception(getClass(), e);
                }

                wfItem.appendStatusMessages(wfItem.getItemStatsList());

                // A STOP answer from the testing session returns early. That skips the persistence
                // and logger-thread cleanup below.
                if (wfSession.getTestingSession() != null
                        && wfSession.getTestingSession()
                        .notify(wfItem, TestingEvent.POST_EXECUTION, "POST") == TestingSession.STOP) {
                    wfSession.setStopWorkflow(true);

                    return;
                }

                // ItemList and LoopItem items are saved even when they did not execute or logging
                // is off. Other items are saved only if they executed and the session is logging.
                if ((wfItemExecute && wfItem.getWfSession().isLogging())
                        || wfItem instanceof ItemList || wfItem instanceof LoopItem) {

                    // The save overload is chosen by whether a logger thread already exists. The
                    // lookup passes false here, in contrast to the no-argument lookup used further
                    // down.
                    if (wfItem.getWfSession().getLoggerThread(false) != null) {
                        WorkFlowPersister.getInstance().saveWorkFlowItem(wfItem);
                    } else {

                        WorkFlowPersister.getInstance().saveWorkFlowItem(wfItem, true);
                    }
                }
                // close() is called before join() so that the logger thread can finish and this
                // worker waits until its output is written.
                if (wfItem.getWfSession().getLoggerThread(false) != null) {

                    try {
                        wfItem.getWfSession().getLoggerThread().close();
                        wfItem.getWfSession().getLoggerThread().join();
                    } catch (final Throwable e) {
                        Log.error(getClass(), e);
                    }
                }
            }
        } catch (final Exception e) {
            // A checked or runtime failure from the finally block ends up here. It is printed and
            // noted on the item, but the status is not changed.
            e.printStackTrace();
            wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_UNABLE_TO_PROCESS_WF") + wfItem.getName());
        } catch (final Throwable t) {
            if (!(t instanceof ThreadDeath)) {
                t.printStackTrace();
            }
            wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_UNABLE_TO_PROCESS_WF") + wfItem.getName());
        }
    }

    public IWorkflowItem getWfItem() {
        return wfItem;
    }

    public void setWfItem(IWorkflowItem wfItem) {
        this.wfItem = wfItem;
    }

    public WFSession getWfSession() {
        return wfSession;
    }

    public void setWfSession(WFSession wfSession) {
        this.wfSession = wfSession;
    }

    private String getWfKey() {
        return workflowKey;
    }

    private void setWfKey(String workflowKey) {
        this.workflowKey = workflowKey;
    }
}
