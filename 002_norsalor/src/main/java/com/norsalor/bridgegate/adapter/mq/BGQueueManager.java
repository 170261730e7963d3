package com.norsalor.bridgegate.adapter.mq;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQPoolToken;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.jmqi.MQOD;

import java.util.Hashtable;

/**
 * A queue manager connection that can open queues with a message selection string (only
 * messages matching it are seen), and that gives back its connection pool token on disconnect.
 */
public class BGQueueManager extends MQQueueManager {
	/**
	 * Hands the selection to SelectingQueue.createMQOD. It is set only for the length of one open
	 * on this thread.
	 */
	private static final ThreadLocal<String> OPENING_SELECTION = new ThreadLocal<String>();

	private volatile String selectionString;
	private MQPoolToken token;

	/** A client connection with the given properties (hostname, port, channel ...). */
	public BGQueueManager(String qManager, Hashtable props) throws MQException {
		super(qManager, props);
	}

	/** A local bindings connection; the selection string applies to the queues it opens. */
	public BGQueueManager(String qManager, String selectionString) throws MQException {
		super(qManager);
		this.selectionString = selectionString;
	}

	public void setToken(MQPoolToken token) {
		this.token = token;
	}

	public void setSelectionString(String selectionString) {
		this.selectionString = selectionString;
	}

	public String getSelectionString() {
		return selectionString;
	}

	@Override
	public synchronized MQQueue accessQueue(String queueName, int openOptions) throws MQException {
		// Read once, so a concurrent setSelectionString cannot change the selection partway
		// through an open.
		String selection = selectionString;
		if (selection == null || selection.isEmpty()) {
			return super.accessQueue(queueName, openOptions);
		}
		OPENING_SELECTION.set(selection);
		try {
			return new SelectingQueue(this, queueName, openOptions);
		} finally {
			// Removed in finally, so a later open on the same thread does not pick up an old
			// selection.
			OPENING_SELECTION.remove();
		}
	}

	@Override
	public void disconnect() throws MQException {
		// The pool token is given back even if disconnect throws.
		try {
			super.disconnect();
		} finally {
			if (token != null) {
				MQEnvironment.removeConnectionPoolToken(token);
				// Cleared, so a second disconnect does not remove the token again.
				token = null;
			}
		}
	}

	/** A queue opened with the selection string of the opening thread. */
	private static class SelectingQueue extends MQQueue {
		SelectingQueue(MQQueueManager qm, String queueName, int openOptions) throws MQException {
			super(qm, queueName, openOptions, null, null, null);
		}

		@Override
		protected MQOD createMQOD() throws MQException {
			MQOD od = super.createMQOD();
			String selection = OPENING_SELECTION.get();
			if (selection != null) {
				// The selection string field exists only from MQOD version 4.
				od.setVersion(Math.max(od.getVersion(), 4));
				od.getSelectionString().setVsString(selection);
				// The size is the length in characters. For example, "Priority > 5" gives 12.
				od.getSelectionString().setVsBufSize(selection.length());
			}
			return od;
		}
	}
}
