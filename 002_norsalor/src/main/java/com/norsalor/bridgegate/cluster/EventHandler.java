package com.norsalor.bridgegate.cluster;

import com.norsalor.bridgegate.events.ClusterEvent;

/**
 * Handles the cluster events of the class it was registered for (Cluster.addEventHandler).
 */
public interface EventHandler {
	/**
	 * The ClusterManager refresh handler catches and logs its own failures.
	 */
	void handle(ClusterEvent event);
}
