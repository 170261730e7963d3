package com.norsalor.bridgegate.adapter.msmq;

import com.norsalor.bridgegate.BridgeGateException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Hands out MSMQ engines from one connection pool per queue connection (MSMQEngineInfo).
 */
public final class MSMQEngineFactory {
	private static final MSMQEngineFactory INSTANCE = new MSMQEngineFactory();

	private final Map<MSMQEngineInfo, MSMQEnginePool> pools = new ConcurrentHashMap<MSMQEngineInfo, MSMQEnginePool>();

	private MSMQEngineFactory() {
	}

	public static MSMQEngineFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * An engine of the queue's pool; closing it returns it to the pool. Engines left running are
	 * not closed for idling before they reach their maximum age.
	 */
	public MSMQEngine getEngine(MSMQEngineInfo info) throws BridgeGateException {
		// Any field difference, even the password, gives a separate pool. Pools are never removed
		// from this map.
		MSMQEnginePool pool = pools.computeIfAbsent(info,
				i -> new MSMQEnginePool(i, 1, 10, 60, TimeUnit.MINUTES, i.isLeaveRunning() ? 60 : 5, TimeUnit.MINUTES, 1, TimeUnit.MINUTES));
		return pool.getEngine();
	}
}
