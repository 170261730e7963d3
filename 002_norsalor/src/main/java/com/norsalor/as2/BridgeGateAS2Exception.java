package com.norsalor.as2;

import com.norsalor.as2.logging.Level;
import com.norsalor.as2.logging.LogManager;

/**
 * The AS2 server could not load or use its settings (partnerships, accounts).
 */
public class BridgeGateAS2Exception extends Exception {
	private static final long serialVersionUID = 1L;

	public BridgeGateAS2Exception(String message) {
		super(message);
	}

	/** With log set, the failure is written to the AS2 log at once. */
	public BridgeGateAS2Exception(String message, boolean log) {
		super(message);
		// The entry is written when the exception is built, whether or not it is ever thrown.
		if (log) {
			terminate();
		}
	}

	public BridgeGateAS2Exception(String message, Throwable cause) {
		super(message, cause);
	}

	/** Reports the failure as ending the work it happened in. */
	public void terminate() {
		// The runtime class name is used, so a WrappedException logs as WrappedException.
		LogManager.getLogManager().log(Level.ERROR, getClass().getSimpleName() + " terminated: " + getMessage());
	}
}
