package com.norsalor.bridgegate.settings;

import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * The CLUSTER settings of bridgegate.xml: cluster name and password, the addresses to bind or
 * join, failover and load weight, how often members ping each other (ms), the size of the cluster
 * thread pool, the heartbeat timeout (s), optional cluster configuration files and management
 * center, and how often the bind addresses are checked (ms). {@link #STANDALONE} holds the values
 * used when a setting is absent.
 */
public class ClusterSettings implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults: no name or password, no bind addresses, no failover, weight 1.0, ping every 10000
	 * ms (10 s), no synchronization, 50 threads, 60 s heartbeat timeout, no config files or
	 * management center, bind addresses checked every 60000 ms (1 min). Its empty address list
	 * cannot be modified.
	 */
	public static final ClusterSettings STANDALONE = new ClusterSettings(None.<String>of(), None.<String>of(), Collections.<String>emptyList(),
			false, 1.0f, 10000L, false, 50, 60, None.<String>of(), None.<String>of(), None.<String>of(), 60000L);

	private final Option<String> clusterName;
	private final Option<String> password;
	private final List<String> bindAddresses;
	private final boolean failover;
	private final float weight;
	private final long pingRate;
	private final boolean useSynchronization;
	private final int maxThreads;
	private final int heartbeatTimeout;
	private final Option<String> configFileName;
	private final Option<String> clientConfigFileName;
	private final Option<String> managementCenter;
	private final long validationInterval;

	/**
	 * Arguments are stored as given: the bind address list is not copied, so later changes to it
	 * show through getBindAddresses.
	 */
	public ClusterSettings(Option<String> clusterName, Option<String> password, List<String> bindAddresses, boolean failover, float weight,
			long pingRate, boolean useSynchronization, int maxThreads, int heartbeatTimeout, Option<String> configFileName,
			Option<String> clientConfigFileName, Option<String> managementCenter, long validationInterval) {
		this.clusterName = clusterName;
		this.password = password;
		this.bindAddresses = bindAddresses;
		this.failover = failover;
		this.weight = weight;
		this.pingRate = pingRate;
		this.useSynchronization = useSynchronization;
		this.maxThreads = maxThreads;
		this.heartbeatTimeout = heartbeatTimeout;
		this.configFileName = configFileName;
		this.clientConfigFileName = clientConfigFileName;
		this.managementCenter = managementCenter;
		this.validationInterval = validationInterval;
	}

	public Option<String> getClusterName() { return clusterName; }
	public Option<String> getPassword() { return password; }
	public List<String> getBindAddresses() { return bindAddresses; }
	public boolean isFailover() { return failover; }
	public float getWeight() { return weight; }
	public long getPingRate() { return pingRate; }
	public boolean isUseSynchronization() { return useSynchronization; }
	public int getMaxThreads() { return maxThreads; }
	public int getHeartbeatTimeout() { return heartbeatTimeout; }
	public Option<String> getConfigFileName() { return configFileName; }
	public Option<String> getClientConfigFileName() { return clientConfigFileName; }
	public Option<String> getManagementCenter() { return managementCenter; }
	public long getValidationInterval() { return validationInterval; }
}
