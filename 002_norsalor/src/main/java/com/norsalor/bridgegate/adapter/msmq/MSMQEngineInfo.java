/*
 * Describes one MSMQ queue connection and is the key under which MSMQEngineFactory keeps one
 * engine pool. The Builder writes straight into a single instance, and build returns that same
 * instance rather than a copy. equals and hashCode compare all twelve settings through key(),
 * password and leaveRunning included, so connections that differ in any of them get separate
 * pools.
 */
package com.norsalor.bridgegate.adapter.msmq;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies an MSMQ queue connection: host, queue (public or private), login, direction and
 * whether messages are read and sent in transactions. Built with builder(queueName).
 */
public final class MSMQEngineInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Direction {
		READ, SEND
	}

	private final String queueName;
	private String host;
	private String domain;
	private String user;
	private String password;
	private boolean publicQueue;
	private boolean deadLetter;
	private boolean useSSO;
	private boolean useNTLMv2;
	private boolean txn;
	private boolean leaveRunning;
	/**
	 * READ unless the builder sets another direction.
	 */
	private Direction direction = Direction.READ;

	private MSMQEngineInfo(String queueName) {
		this.queueName = queueName;
	}

	public static Builder builder(String queueName) {
		return new Builder(queueName);
	}

	public static final class Builder {
		private final MSMQEngineInfo info;

		/**
		 * Only the queue name is fixed here, and the other fields stay null or false until a
		 * builder method sets them.
		 */
		private Builder(String queueName) {
			info = new MSMQEngineInfo(queueName);
		}

		public Builder host(String host) { info.host = host; return this; }
		public Builder domain(String domain) { info.domain = domain; return this; }
		public Builder user(String user) { info.user = user; return this; }
		public Builder password(String password) { info.password = password; return this; }
		public Builder publicQueue(boolean publicQueue) { info.publicQueue = publicQueue; return this; }
		public Builder deadLetter(boolean deadLetter) { info.deadLetter = deadLetter; return this; }
		public Builder SSO(boolean useSSO) { info.useSSO = useSSO; return this; }
		public Builder useNTLMv2(boolean useNTLMv2) { info.useNTLMv2 = useNTLMv2; return this; }
		public Builder transactional(boolean txn) { info.txn = txn; return this; }
		public Builder direction(Direction direction) { info.direction = direction; return this; }
		public Builder leaveRunning(boolean leaveRunning) { info.leaveRunning = leaveRunning; return this; }

		public MSMQEngineInfo build() {
			return info;
		}
	}

	public String getQueueName() { return queueName; }
	public String getHost() { return host; }
	public String getDomain() { return domain; }
	public String getUser() { return user; }
	public String getPassword() { return password; }
	public boolean isPublic() { return publicQueue; }
	public boolean isDeadLetter() { return deadLetter; }
	public boolean isUseSSO() { return useSSO; }
	public boolean isUseNTLMv2() { return useNTLMv2; }
	public boolean isTxn() { return txn; }
	public Direction getDirection() { return direction; }
	/** Whether engines are kept open while idle, as for a listener that polls the queue. */
	public boolean isLeaveRunning() { return leaveRunning; }

	/**
	 * Every field that should separate pools must appear in this array, since equals and hashCode
	 * read nothing else; the booleans are boxed and compared by value.
	 */
	private Object[] key() {
		return new Object[] { queueName, host, domain, user, password, publicQueue, deadLetter, useSSO, useNTLMv2, txn, direction, leaveRunning };
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MSMQEngineInfo && java.util.Arrays.equals(key(), ((MSMQEngineInfo) o).key());
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode over the same array keeps the hash consistent with equals.
		return java.util.Arrays.hashCode(key());
	}

	@Override
	public String toString() {
		// Host "mq1", private queue "orders", SEND and transactional give
		// "mq1/private$/orders[SEND,txn]"; a public READ queue gives "mq1/orders[READ]", and a
		// missing host prints "null".
		return Objects.toString(host) + (publicQueue ? "" : "/private$") + "/" + queueName + "[" + direction
				+ (txn ? ",txn" : "") + "]";
	}
}
