package com.norsalor.bridgegate.events;

import java.io.Serializable;

/**
 * An event sent to every member of the cluster (Cluster.sendEvent) and handed to the
 * EventHandlers registered for its class.
 */
public abstract class ClusterEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		// Gives the concrete subclass name, since this base holds no state to print.
		return getClass().getSimpleName();
	}
}
