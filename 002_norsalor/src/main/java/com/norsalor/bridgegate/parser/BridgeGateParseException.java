package com.norsalor.bridgegate.parser;

import com.norsalor.bridgegate.BridgeGateException;

/**
 * Raised when inbound data can't be parsed into records and fields.
 */
public class BridgeGateParseException extends BridgeGateException {
	private static final long serialVersionUID = 1L;

	public BridgeGateParseException(String message) {
		super(message);
	}

	/**
	 * The underlying failure is kept as the cause, with its stack trace.
	 */
	public BridgeGateParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
