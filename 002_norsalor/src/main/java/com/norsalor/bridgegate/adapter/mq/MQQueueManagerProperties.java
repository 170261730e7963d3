/*
 * Holds the seven settings a queue manager connection is opened with and serves as a map key for
 * reusing connections. equals and hashCode cover all seven, wfItemID included, so the same queue
 * manager used by two workflow items yields two entries.
 */
package com.norsalor.bridgegate.adapter.mq;

import java.util.Objects;

/**
 * What a queue manager connection is opened with; equal properties share one cached connection
 * in a workflow session.
 */
public class MQQueueManagerProperties {
	private final String qManager;
	private final String host;
	private final int port;
	private final String channel;
	private final boolean transactional;
	private final String cipher;
	private final long wfItemID;

	public MQQueueManagerProperties(String qManager, String host, int port, String channel, boolean transactional,
			String cipher, long wfItemID) {
		this.qManager = qManager;
		this.host = host;
		this.port = port;
		this.channel = channel;
		this.transactional = transactional;
		this.cipher = cipher;
		this.wfItemID = wfItemID;
	}

	public String getqManager() { return qManager; }
	public String getHost() { return host; }
	public int getPort() { return port; }
	public String getChannel() { return channel; }
	public boolean isTransactional() { return transactional; }
	public String getCipher() { return cipher; }
	public long getWfItemID() { return wfItemID; }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MQQueueManagerProperties)) {
			return false;
		}
		MQQueueManagerProperties p = (MQQueueManagerProperties) o;
		// Objects.equals lets null fields match each other, so two null hosts count as equal.
		return port == p.port && transactional == p.transactional && wfItemID == p.wfItemID
				&& Objects.equals(qManager, p.qManager) && Objects.equals(host, p.host)
				&& Objects.equals(channel, p.channel) && Objects.equals(cipher, p.cipher);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields as equals, so equal keys land in the same bucket.
		return Objects.hash(qManager, host, port, channel, transactional, cipher, wfItemID);
	}

	@Override
	public String toString() {
		// Cipher and item id are left out, as in "QM1@mqhost:1414/APP.SVRCONN (txn)".
		return qManager + "@" + host + ":" + port + "/" + channel + (transactional ? " (txn)" : "");
	}
}
