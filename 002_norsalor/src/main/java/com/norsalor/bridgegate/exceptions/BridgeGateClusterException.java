package com.norsalor.bridgegate.exceptions;

/**
 * A cluster operation failed: the cluster is not running or a member could not be reached.
 */
public class BridgeGateClusterException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so cluster failures propagate through callers that do not declare them.
	 */
	public BridgeGateClusterException(String message) {
		super(message);
	}

	public BridgeGateClusterException(String message, Throwable cause) {
		super(message, cause);
	}
}
