package com.norsalor.bridgegate.cluster;

/**
 * Told when a member joins or leaves the cluster.
 */
public interface ClusterListener<T> {
	/**
	 * Receives the member that joined; onLeave gets the one that left.
	 */
	void onJoin(T member);

	void onLeave(T member);
}
