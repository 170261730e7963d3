package com.norsalor.as2.events;

import com.norsalor.bridgegate.events.ClusterEvent;

/**
 * Base of the cluster events the AS2 server side sends to every member (for example when a
 * predefined partnership is created).
 */
public abstract class AS2ClusterEvent extends ClusterEvent {
	/**
	 * Kept fixed so that events serialized on one member deserialize on another.
	 */
	private static final long serialVersionUID = 1L;
}
