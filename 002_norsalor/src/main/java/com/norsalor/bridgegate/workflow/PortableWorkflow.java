/*
 * Carries the result of a finished workflow run as an immutable Serializable value, so it can pass
 * between cluster members. The constructor sets every field once, and the getters only read them.
 */
package com.norsalor.bridgegate.workflow;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The outcome of a workflow run on another cluster member: its transaction ids and error flags,
 * without the Workflow itself.
 */
public class PortableWorkflow implements Serializable {
	/**
	 * An explicit id keeps the serialized form readable between members running this class.
	 * Without it, the JVM would compute an id from the shape of the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Declared as ArrayList rather than List so that the field's own type is Serializable.
	 */
	private final ArrayList<String> transactionIds;
	private final boolean inboundExceptions;
	private final boolean processingErrors;
	private final boolean validationErrors;
	private final boolean translationErrors;
	private final boolean stopAllWorkflowProcessing;
	private final boolean actvTxnStopAllWorkflowProcessing;

	public PortableWorkflow(ArrayList<String> transactionIds, boolean inboundExceptions, boolean processingErrors,
			boolean validationErrors, boolean translationErrors, boolean stopAllWorkflowProcessing,
			boolean actvTxnStopAllWorkflowProcessing) {
		// A null list becomes an empty one, so getTransactionIds never returns null. A non-null
		// list is kept as passed, not copied, so later changes by the caller show through.
		this.transactionIds = transactionIds == null ? new ArrayList<String>() : transactionIds;
		this.inboundExceptions = inboundExceptions;
		this.processingErrors = processingErrors;
		this.validationErrors = validationErrors;
		this.translationErrors = translationErrors;
		this.stopAllWorkflowProcessing = stopAllWorkflowProcessing;
		this.actvTxnStopAllWorkflowProcessing = actvTxnStopAllWorkflowProcessing;
	}

	public ArrayList<String> getTransactionIds() { return transactionIds; }
	public boolean hasInboundExceptions() { return inboundExceptions; }
	public boolean hasProcessingErrors() { return processingErrors; }
	public boolean hasValidationErrorCount() { return validationErrors; }
	public boolean hasTranslationErrors() { return translationErrors; }
	public boolean isStopAllWorkflowProcessing() { return stopAllWorkflowProcessing; }
	public boolean isActvTxnStopAllWorkflowProcessing() { return actvTxnStopAllWorkflowProcessing; }
}
