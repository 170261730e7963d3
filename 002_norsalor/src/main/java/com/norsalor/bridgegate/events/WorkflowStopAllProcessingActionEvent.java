package com.norsalor.bridgegate.events;

import java.util.Date;

/**
 * Published by a Stop-All-Workflow-Processing action: the workflows that share its stop-all id,
 * or the workflow with its WFKey (sent as USER), stop processing.
 */
public class WorkflowStopAllProcessingActionEvent extends WorkflowEvent {
	private static final long serialVersionUID = 1L;

	public WorkflowStopAllProcessingActionEvent(String transactionId, String stopAllId, String wfKey) {
		super(STOP_ALL_WORKFLOW_PROCESSING, "Stop all workflow processing " + stopAllId, new Date());
		setData("TRANS_ID", transactionId);
		setData("STOP_ALL_ID", stopAllId);
		// The WFKey is stored under USER, so consumers read it from USER.
		setData("USER", wfKey);
	}
}
