package com.norsalor.bridgegate;

import java.io.Serializable;

/**
 * Marks a key that is present with a null value, as opposed to a missing key.
 */
public class NullObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Object source;

	public NullObject(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}

	@Override
	public String toString() {
		// Prints as empty text, so a present-but-null value renders as nothing; the source stays
		// reachable through getSource.
		return "";
	}
}
