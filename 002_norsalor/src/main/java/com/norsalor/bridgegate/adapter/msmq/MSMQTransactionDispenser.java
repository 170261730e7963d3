/*
 * Creates the transaction dispenser on the queue host through the session manager, then starts
 * transactions by calling its BeginTransaction method.
 */
package com.norsalor.bridgegate.adapter.msmq;

import com.norsalor.bridgegate.BridgeGateException;


/**
 * Starts MSMQ internal transactions (MSMQTransactionDispenser automation object).
 */
public class MSMQTransactionDispenser extends MSMQDispatch {

	public MSMQTransactionDispenser(String id, MSMQSessionManager sessionMgr) throws BridgeGateException {
		super(id, sessionMgr.createDispatch("MSMQ.MSMQTransactionDispenser"));
	}

	/**
	 * The new transaction carries this dispenser's id.
	 */
	public MSMQTransaction beginTransaction() throws BridgeGateException {
		return new MSMQTransaction(getId(), MSMQSessionManager.dispatchOf(call("BeginTransaction")));
	}
}
