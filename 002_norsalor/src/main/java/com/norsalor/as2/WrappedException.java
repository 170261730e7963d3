package com.norsalor.as2;

/**
 * Carries any failure (checked or not) out of the AS2 code as a BridgeGateAS2Exception, keeping
 * the original as the cause.
 */
public class WrappedException extends BridgeGateAS2Exception {
	private static final long serialVersionUID = 1L;

	public WrappedException(Throwable cause) {
		// String.valueOf turns a null cause message into the text "null".
		super(String.valueOf(cause.getMessage()), cause);
	}
}
