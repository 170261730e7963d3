package com.norsalor.bridgegate.cluster.events;

import com.norsalor.bridgegate.events.ClusterEvent;

/**
 * Asks every member to reload its BridgeGate configuration.
 */
public class RefreshBridgeGateEvent extends ClusterEvent {
	/**
	 * Carries no data; its class alone picks the handler.
	 */
	private static final long serialVersionUID = 1L;
}
