package com.norsalor.bridgegate.cluster;

/**
 * How this process takes part in the BridgeGate cluster: as a full member, alone, or as a
 * client of a running cluster (e.g. the AS2 server).
 */
public enum ClusterType {
	/**
	 * ClusterManager.factory treats a null type as CLUSTER.
	 */
	CLUSTER, STANDALONE, CLIENT
}
