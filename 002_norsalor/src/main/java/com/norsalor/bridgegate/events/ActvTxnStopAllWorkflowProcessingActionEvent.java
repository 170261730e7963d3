/*
 * Builds the event that stops active transactions, either for one transaction id with an optional
 * workflow or for sets of ids and workflows. Each value is stored in the named data map under
 * TRANS_ID, TRANS_ID_SET, USER or WORKFLOW_SET.
 */
package com.norsalor.bridgegate.events;

import java.util.Date;
import java.util.HashSet;

/**
 * Stops active transactions: those with the given id(s) or running one of the given workflows.
 */
public class ActvTxnStopAllWorkflowProcessingActionEvent extends WorkflowEvent {
	private static final long serialVersionUID = 1L;

	public ActvTxnStopAllWorkflowProcessingActionEvent(String transactionId, String user, String workflow) {
		super(ACTVTXN_STOP_ALL_WORKFLOW_PROCESSING, "Stop active transaction " + transactionId, new Date());
		setData("TRANS_ID", transactionId);
		setData("USER", user);
		// With a null workflow, WORKFLOW_SET is left unset rather than holding an empty set. A
		// single name is wrapped in a HashSet, so both constructors store workflows in the same
		// form.
		if (workflow != null) {
			HashSet<String> workflows = new HashSet<String>();
			workflows.add(workflow);
			setData("WORKFLOW_SET", workflows);
		}
	}

	public ActvTxnStopAllWorkflowProcessingActionEvent(HashSet<String> transactionIds, String user, HashSet<String> workflows) {
		super(ACTVTXN_STOP_ALL_WORKFLOW_PROCESSING, "Stop active transactions", new Date());
		setData("TRANS_ID_SET", transactionIds);
		setData("USER", user);
		setData("WORKFLOW_SET", workflows);
	}
}
