package com.norsalor.bridgegate;

/**
 * A source an outbound loop iterates over (a relation, a variable collection, ...).
 */
public interface IRelation {
	/** Whether the loop body runs once even when there is no data. */
	boolean loopAtLeastOnce();

	/** Moves the loop processor to the next instance; false when there is none. */
	boolean getNext(OutboundLoopProcessor oblp) throws BridgeGateException;

	/**
	 * Releases what the source holds once the loop has finished with it.
	 */
	void close();
}
