package com.norsalor.bridgegate.adapter.msmq;

import com.norsalor.bridgegate.BridgeGateException;

import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.automation.IJIDispatch;

/**
 * An open MSMQ queue (MSMQQueue automation object).
 */
public class MSMQQueue extends MSMQDispatch implements AutoCloseable {

	public MSMQQueue(String id, IJIDispatch dispatch) {
		super(id, dispatch);
	}

	/** Receives the next message, within the transaction when one is given; null when none waits. */
	public MSMQMessage receive(MSMQTransaction transaction) throws BridgeGateException {
		// With no transaction the optional-parameter marker is sent, so the receive is not tied to
		// any transaction.
		Object txn = transaction == null ? JIVariant.OPTIONAL_PARAM() : transaction.getDispatch();
		// Arguments in order: transaction, destination queue not wanted, body wanted, timeout 0
		// ms, so the call returns at once instead of waiting.
		return message(call("Receive", new Object[] { txn, JIVariant.OPTIONAL_PARAM(), new JIVariant(true),
				new JIVariant(0) }));
	}

	/** Looks at the next message without removing it, waiting at most timeout ms. */
	public MSMQMessage peek(int timeout) throws BridgeGateException {
		// Same order without the transaction: destination queue not wanted, body wanted, then the
		// wait in ms.
		return message(call("Peek", new Object[] { JIVariant.OPTIONAL_PARAM(), new JIVariant(true), new JIVariant(timeout) }));
	}

	private MSMQMessage message(IJIComObject obj) throws BridgeGateException {
		IJIDispatch dispatch = MSMQSessionManager.dispatchOf(obj);
		// No returned object, as when nothing arrived in time, gives null rather than a message.
		return dispatch == null ? null : new MSMQMessage(getId(), dispatch);
	}

	public boolean isOpen2() throws BridgeGateException {
		return getBoolean("IsOpen2");
	}

	public void purge() throws BridgeGateException {
		callProc("Purge");
	}

	@Override
	public void close() throws BridgeGateException {
		// The base class close runs even when the COM Close call throws.
		try {
			callProc("Close");
		} finally {
			super.close();
		}
	}

	@Override
	public String toString() {
		return "MSMQQueue[" + getId() + "]";
	}
}
