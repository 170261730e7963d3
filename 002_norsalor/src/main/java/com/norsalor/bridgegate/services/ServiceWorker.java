/*
 * Runs one scheduling pass for a ServiceThread. With a worker group, the thread's own run does the
 * work. Otherwise the worker takes file listings one at a time and runs the distributed workflow
 * for each, stopping when the thread is disabled, the listings run out or a session raises a stop
 * flag. Sessions are chained so connections and stop flags pass from one file to the next, and
 * cached FTP connections are closed when the pass ends.
 */
package com.norsalor.bridgegate.services;

import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

public class ServiceWorker implements IWorker {
	private final ServiceThread serviceThread;

	public ServiceWorker(final ServiceThread _serviceThread) {
		serviceThread = _serviceThread;
	}

	public void execute() {
		if (serviceThread.getService().hasWorkerGroup()) {
			Log.debug(this.getClass(), "ServiceThread hasWorkerGroup executing workflow " + serviceThread.getServiceKey());
			serviceThread.run();
		} else {
			FileProperties fn = null;
			WFSession lastSession = null;

			try {
				// isDisabled is checked before each fetch, so disabling the thread ends the pass
				// after the current file.
				while (!serviceThread.isDisabled() && (fn = serviceThread.getNextFileListing()) != null) {

					boolean doExecuteWorkflow = false;

					// Only a file-based first GetData gets an existence check; other adapters run
					// for every listing. A listing whose file is gone is consumed without running
					// and leaves lastSession unchanged.
					if (!serviceThread.isFirstGetDataFileAdapter()) {
						doExecuteWorkflow = true;
						Log.warn(this.getClass(), "ServiceThread workflow has Non-FileAdapter first GetData, ServiceKey=" + serviceThread.getServiceKey());
					} else {
						if(serviceThread.fileExists(fn) && (!(serviceThread.isDisabled() ))){
							doExecuteWorkflow = true;
						}
					}
					// Call the ServiceThread to perform the workflow for this element

					if (doExecuteWorkflow) {
							Log.debug(this.getClass(), "ServiceThread executing workflow, ServiceKey=" + serviceThread.getServiceKey());
							// Carry connections and stop flags over from the previous session
							WFSession wfSession = new WFSession();
							if (lastSession != null) {
								wfSession.setConnections(lastSession.getConnections());
								wfSession.setStopAllWorkflowProcessingAction(lastSession.isStopAllWorkflowProcessingAction());
								wfSession.setActvTxnStopAllWorkflowProcessing(lastSession.isActvTxnStopAllWorkflowProcessing());
								wfSession.setStopForRTPChangedAction(lastSession.isStopForRTPChangedAction());
							}
							lastSession = wfSession;
							wfSession.setFileNameOverride(fn);
							// REMAINING_FILES holds the pending count as text, read after this
							// listing was taken.
							wfSession.addSessionOnlyVariable("REMAINING_FILES", "" + serviceThread.getPendingFileCount());
							serviceThread.executeDistributedWorkflow(wfSession);
		
							// Either stop flag ends the pass. The flag stays on lastSession so the
							// finally block can act on it.
							if (wfSession.isStopAllWorkflowProcessingAction()) {
								lastSession.setStopAllWorkflowProcessingAction(wfSession.isStopAllWorkflowProcessingAction());
								break;
							} else 	if (wfSession.isActvTxnStopAllWorkflowProcessing()) {
								lastSession.setActvTxnStopAllWorkflowProcessing(wfSession.isActvTxnStopAllWorkflowProcessing());
								break;
							}
					}
				} // while
			} finally {
				// Close any existing Cached FTP Connections
				if (lastSession != null) {
					lastSession.closeCachedFTPConnections();
					// The worker group is closed only for a stop-all action, not for the
					// active-transaction stop.
					if (lastSession.isStopAllWorkflowProcessingAction() && (serviceThread.getWorkerGroup() != null)) {
						serviceThread.closeWorkerGroup();
					}
				}
			}
		}
	}
}
