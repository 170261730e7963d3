/*
 * Builds a KILL_WORKFLOW event that carries the user and either one transaction id or a set of
 * ids. It also answers whether a given id is among them.
 */
package com.norsalor.bridgegate.events;

import java.util.Date;
import java.util.HashSet;

/**
 * Asks the workflows running the given transaction(s) to stop (KILL_WORKFLOW).
 */
public class WorkflowCancelEvent extends WorkflowEvent {
	private static final long serialVersionUID = 1L;

	public WorkflowCancelEvent(String transactionId, String user) {
		super(KILL_WORKFLOW, "Cancel transaction " + transactionId, new Date());
		setData("TRANS_ID", transactionId);
		setData("USER", user);
	}

	public WorkflowCancelEvent(HashSet<String> transactionIds, String user) {
		super(KILL_WORKFLOW, "Cancel transactions " + transactionIds, new Date());
		setData("TRANS_ID_SET", transactionIds);
		setData("USER", user);
	}

	@SuppressWarnings("unchecked")
	public boolean isCancelled(String transactionId) {
		// A null id is never cancelled. Otherwise it matches if it equals TRANS_ID or is contained
		// in TRANS_ID_SET, whichever the constructor filled.
		if (transactionId == null) {
			return false;
		}
		HashSet<String> ids = (HashSet<String>) getData("TRANS_ID_SET");
		return transactionId.equals(getData("TRANS_ID")) || (ids != null && ids.contains(transactionId));
	}
}
