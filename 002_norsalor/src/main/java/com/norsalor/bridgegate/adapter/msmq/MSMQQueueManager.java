package com.norsalor.bridgegate.adapter.msmq;

import java.io.Serializable;

/**
 * Names a queue for MSMQ: its direct format name on the host.
 */
public class MSMQQueueManager implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String host;
	private final String queueName;
	private final boolean isPublic;

	public MSMQQueueManager(String host, String queueName, boolean isPublic) {
		this.host = host;
		this.queueName = queueName;
		this.isPublic = isPublic;
	}

	public String getHost() { return host; }
	public String getQueueName() { return queueName; }

	/** e.g. DIRECT=OS:server\private$\orders, or DIRECT=OS:server\orders for a public queue. */
	public String getFormattedName() {
		// Private queues sit under private$ on the host, e.g. host srv and queue in, not public,
		// give DIRECT=OS:srv\private$\in.
		return "DIRECT=OS:" + host + "\\" + (isPublic ? "" : "private$\\") + queueName;
	}
}
