/*
 * Runs a schedule's workflow once per pending file listing, giving each run a new WFSession that
 * inherits connections and stop flags from the run before it. The loop ends when the
 * ScheduleThread is disabled, when listings run out, or when a run sets one of the two stop-all
 * flags. The finally block then closes cached FTP connections on the last session, even if a run
 * throws.
 */
package com.norsalor.bridgegate.scheduler;

import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

public class ScheduleWorker implements IWorker {

	private final ScheduleThread scheduleThread;

	public ScheduleWorker(ScheduleThread _scheduleThread) {
		this.scheduleThread = _scheduleThread;
	}

	@Override
	public void execute() {
		WFSession wfSession;
		WFSession lastSession = null;
		FileProperties fn = null;

		try {
			// The disabled check comes first, so a disabled thread takes no further listing from
			// the queue.
			while (scheduleThread.isDisabled() == false && (fn = scheduleThread.getNextFileListing()) != null) {
				Log.debug(getClass(), "ScheduleThread executing workflow " + scheduleThread.getScheduleKey());
				wfSession = new WFSession();

				// Passing connections and stop flags forward lets consecutive files reuse one set
				// of open connections.
				if (lastSession != null) {
					wfSession.setConnections(lastSession.getConnections());
					// Carry over the stop processing flags
					wfSession.setStopAllWorkflowProcessingAction(lastSession.isStopAllWorkflowProcessingAction());
					wfSession.setActvTxnStopAllWorkflowProcessing(lastSession.isActvTxnStopAllWorkflowProcessing());
					wfSession.setStopForRTPChangedAction(lastSession.isStopForRTPChangedAction());
				}
				lastSession = wfSession;
				wfSession.setFileNameOverride(fn);
				// The count is read after this file's listing has already been taken.
				wfSession.addSessionOnlyVariable("REMAINING_FILES", "" + scheduleThread.getPendingFileCount());

				scheduleThread.executeWorkflow(wfSession);

				// See if we should stop processing any more workflows
				if (wfSession.isStopAllWorkflowProcessingAction()) {
					lastSession.setStopAllWorkflowProcessingAction(wfSession.isStopAllWorkflowProcessingAction());
					// Common decision point - stop the execution of this method
					break;
				}

				// Stop when the executed transaction action requested it
				if (wfSession.isActvTxnStopAllWorkflowProcessing()) {
					lastSession.setActvTxnStopAllWorkflowProcessing(wfSession.isActvTxnStopAllWorkflowProcessing());
					// Common decision point - stop the execution of this method
					break;
				}
			}
		} finally {
			// Only the last session is closed, because each earlier session handed its connections
			// on to the next through setConnections.
			if (lastSession != null) {
				lastSession.closeCachedFTPConnections();
			}
            if (scheduleThread.isDisabled()) {
                Log.info(getClass(), "ScheduleThread disabled ScheduleKey=" + scheduleThread.getScheduleKey());
            }
		}
	}

}
