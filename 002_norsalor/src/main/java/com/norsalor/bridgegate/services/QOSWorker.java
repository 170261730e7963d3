/*
 * Wraps one queued transaction as a job of the worker queue; execute hands the transaction id,
 * persister, template maintenance and start time unchanged to the workflow API to run that
 * transaction again.
 */
package com.norsalor.bridgegate.services;

import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;

/**
 * Work item of the QOS worker group: runs one queued transaction again.
 */
public class QOSWorker implements IWorker {
	private final BridgeGateWFAPI api;
	private final String transactionId;
	private final WorkFlowPersister persister;
	private final WorkFlowTemplateMaintenance templates;
	/**
	 * Passed through unchanged to the reprocess call; this class does not read it.
	 */
	private final long startTime;

	public QOSWorker(BridgeGateWFAPI api, String transactionId, WorkFlowPersister persister,
			WorkFlowTemplateMaintenance templates, long startTime) {
		this.api = api;
		this.transactionId = transactionId;
		this.persister = persister;
		this.templates = templates;
		this.startTime = startTime;
	}

	@Override
	public void execute() {
		api.reprocessQueuedWorkflow(transactionId, persister, templates, startTime);
	}
}
