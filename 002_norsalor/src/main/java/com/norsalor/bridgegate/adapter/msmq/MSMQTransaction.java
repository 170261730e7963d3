/*
 * Wraps an MSMQ transaction automation object; commit and abort each invoke the COM method of that
 * name on the held dispatch.
 */
package com.norsalor.bridgegate.adapter.msmq;

import com.norsalor.bridgegate.BridgeGateException;

import org.jinterop.dcom.impls.automation.IJIDispatch;

/**
 * An MSMQ transaction, ended by commit or abort.
 */
public class MSMQTransaction extends MSMQDispatch {

	public MSMQTransaction(String id, IJIDispatch dispatch) {
		super(id, dispatch);
	}

	public void commit() throws BridgeGateException {
		callProc("Commit");
	}

	public void abort() throws BridgeGateException {
		callProc("Abort");
	}
}
