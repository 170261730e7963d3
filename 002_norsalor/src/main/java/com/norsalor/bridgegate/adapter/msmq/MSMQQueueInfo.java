package com.norsalor.bridgegate.adapter.msmq;

import com.norsalor.bridgegate.BridgeGateException;

import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.automation.IJIDispatch;

/**
 * The MSMQQueueInfo automation object: names the queue and opens it.
 */
public class MSMQQueueInfo extends MSMQDispatch {

	public MSMQQueueInfo(String id, MSMQSessionManager sessionMgr) throws BridgeGateException {
		// The new COM object has no queue name yet; set the format name before calling open.
		super(id, sessionMgr.createDispatch("MSMQ.MSMQQueueInfo"));
	}

	public void setFormatName(String formatName) throws BridgeGateException {
		put("FormatName", formatName);
	}

	/** Opens the queue with the access (1 receive, 2 send) and share mode. */
	public MSMQQueue open(String id, int access, int shareMode) throws BridgeGateException {
		// The result is narrowed to IDispatch so that its methods can be called by name.
		IJIDispatch queue = MSMQSessionManager.dispatchOf(
				call("Open", new Object[] { new JIVariant(access), new JIVariant(shareMode) }));
		return new MSMQQueue(id, queue);
	}
}
