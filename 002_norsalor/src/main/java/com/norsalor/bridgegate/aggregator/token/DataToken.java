package com.norsalor.bridgegate.aggregator.token;

/**
 * One step of buffered outbound output (a start or end of an item, a value, a marker), turned
 * into text only when the buffer is flushed.
 */
public abstract class DataToken {
	@Override
	public String toString() {
		// The class name only; subclasses add their item or data.
		return getClass().getSimpleName();
	}
}
