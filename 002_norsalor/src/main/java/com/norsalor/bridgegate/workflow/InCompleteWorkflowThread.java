/*
 * Resumes one incomplete workflow transaction as a queued worker and reports to
 * IncompleteWFManager when that attempt ends.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.services.IncompleteWFManager;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.util.log.Log;

/**
 * Work item that resumes one incomplete workflow transaction found at start-up.
 */
public class InCompleteWorkflowThread implements IWorker {
	private final Workflow workflow;

	public InCompleteWorkflowThread(Workflow workflow) {
		this.workflow = workflow;
	}

	@Override
	public void execute() {
		try {
			new BridgeGateWFAPI().reprocessIncompleteCalledWorkflow(workflow);
		} catch (Throwable t) {
			// Any Throwable is logged and not rethrown, so the worker ends normally.
			Log.error(getClass(), "Could not reprocess incomplete workflow " + workflow.getNameAndType(), t);
		} finally {
			// Counted whether reprocessing succeeded or threw.
			IncompleteWFManager.getInstance().incrementProcessed();
		}
	}
}
