package com.norsalor.bridgegate.adapter.msmq;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.util.log.Log;

import java.util.Date;

/**
 * An MSMQEngine kept by an MSMQEnginePool: closing it hands it back to the pool, shutdown closes
 * it for good. The pool tracks its owner thread and ages.
 */
public class PooledMSMQEngine extends MSMQEngine {
	private static final long serialVersionUID = 1L;

	private final transient MSMQEnginePool pool;
	private final long created = System.currentTimeMillis();
	/**
	 * Starts at creation, so an engine never handed out has an idle age equal to its total age.
	 */
	private volatile long lastAccessed = created;
	private transient volatile Thread owner;

	public PooledMSMQEngine(MSMQEngineInfo info, MSMQEnginePool pool) throws BridgeGateException {
		super(info);
		this.pool = pool;
	}

	public Thread getOwner() { return owner; }
	public void setOwner(Thread owner) { this.owner = owner; }
	public void setLastAccessed(Date when) { lastAccessed = when.getTime(); }

	/** Milliseconds since the engine was created. */
	public long getTotalAge() { return System.currentTimeMillis() - created; }

	/** Milliseconds since the engine was last handed out. */
	public long getIdleAge() { return System.currentTimeMillis() - lastAccessed; }

	/** Returns the engine to its pool. */
	@Override
	public void close() {
		// Leaves the queue connection open; only shutdown releases it, through clean.
		pool.close(this);
	}

	/** Closes the queue connection for good. */
	public void shutdown() {
		try {
			clean();
		} catch (BridgeGateException e) {
			// Failures are only logged, so shutdown never throws.
			Log.debug(getClass(), "Error closing MSMQ engine: " + e.getMessage(), e);
		}
	}
}
