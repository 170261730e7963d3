package com.norsalor.bridgegate.cluster;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.cluster.events.RefreshBridgeGateEvent;
import com.norsalor.bridgegate.cluster.hazelcast.HazelcastCluster;
import com.norsalor.bridgegate.cluster.standalone.LocalCluster;
import com.norsalor.bridgegate.settings.ClusterSettings;
import com.norsalor.util.log.Log;

/**
 * Builds the Cluster for the cluster type of this process and keeps the handlers every member
 * needs registered on it.
 */
public class ClusterManager {
	private final Cluster cluster;

	private ClusterManager(Cluster cluster) {
		this.cluster = cluster;
		// every member reloads its configuration when any member asks for a refresh
		cluster.addEventHandler(RefreshBridgeGateEvent.class, new EventHandler() {
			@Override
			public void handle(com.norsalor.bridgegate.events.ClusterEvent event) {
				try {
					BridgeGateController.getInstance().refreshBridgeGate();
				} catch (Exception e) {
					Log.error(ClusterManager.class, "Could not refresh BridgeGate", e);
				}
			}
		});
	}

	public static ClusterManager factory(ClusterSettings settings, ClusterType type) {
		Cluster cluster;
		// A null type builds a full Hazelcast member, the same as CLUSTER.
		switch (type == null ? ClusterType.CLUSTER : type) {
			case STANDALONE:
				cluster = new LocalCluster(BridgeGateController.getInstance(), settings);
				break;
			case CLIENT:
				cluster = new ClusterClient(settings);
				break;
			default:
				cluster = new HazelcastCluster(settings);
		}
		// Going through the constructor registers the refresh handler before the cluster is handed
		// to any caller.
		return new ClusterManager(cluster);
	}

	public Cluster getCluster() {
		return cluster;
	}

	/** Asks every member of the cluster to reload its BridgeGate configuration. */
	public void refreshBridgeGate() {
		cluster.sendEvent(new RefreshBridgeGateEvent());
	}
}
