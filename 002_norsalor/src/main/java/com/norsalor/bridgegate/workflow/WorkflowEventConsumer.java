package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.util.log.Log;

/**
 * An event a workflow accepted in consumeEvent, waiting to be handled by the workflow's
 * doConsumeEvent on a WorkflowEventsProcessor thread.
 */
public class WorkflowEventConsumer implements Runnable {
	private final Workflow workflow;
	private final BridgeGateEvent event;

	public WorkflowEventConsumer(Workflow workflow, BridgeGateEvent event) {
		this.workflow = workflow;
		this.event = event;
	}

	@Override
	public void run() {
		try {
			workflow.doConsumeEvent(event);
		} catch (Throwable t) {
			Log.error(getClass(), "Error handling workflow event " + event, t);
		}
	}
}
