/*
 * Runs this node as an embedded Hazelcast member and exposes the cluster's executors, topics,
 * maps, queues and CP locks to the rest of the program. The member's Config is built either from
 * settings or from an XML file, which is rewritten in place before loading. Each node's
 * ServerLoadStats live in the distributed map "stats", keyed by the member's cluster socket
 * address, and a parallel "members" map links the same address to the Hazelcast Member. Most
 * writes to these maps run while holding the CP lock "initiate", many inside a transaction, so
 * registration, restoration, updates and stale-entry removal from different nodes take turns.
 * Listeners installed by init refresh the active flag of departed members and run the registered
 * shutdown and disconnect hooks.
 */
package com.norsalor.bridgegate.cluster.hazelcast;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.hazelcast.cluster.Member;
import com.hazelcast.cluster.MembershipEvent;
import com.hazelcast.cluster.MembershipListener;
import com.hazelcast.config.Config;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IExecutorService;
import com.hazelcast.core.LifecycleEvent;
import com.hazelcast.core.LifecycleEvent.LifecycleState;
import com.hazelcast.core.LifecycleListener;
import com.hazelcast.instance.EndpointQualifier;
import com.hazelcast.internal.config.ConfigLoader;
import com.hazelcast.map.IMap;
import com.hazelcast.multimap.MultiMap;
import com.hazelcast.partition.PartitionService;
import com.hazelcast.query.Predicate;
import com.hazelcast.topic.ITopic;
import com.hazelcast.topic.MessageListener;
import com.hazelcast.transaction.TransactionContext;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.cluster.AbstractCluster;
import com.norsalor.bridgegate.cluster.Cluster;
import com.norsalor.bridgegate.cluster.ClusterListener;
import com.norsalor.bridgegate.cluster.standalone.StandaloneCluster;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.ClusterEvent;
import com.norsalor.bridgegate.exceptions.BridgeGateClusterException;
import com.norsalor.bridgegate.function.Function0;
import com.norsalor.bridgegate.settings.ClusterSettings;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.compress.utils.Lists;

public class HazelcastCluster extends AbstractCluster implements Cluster {
    /**
     * The running Hazelcast member; every cluster operation in this class goes through it.
     */
    protected final HazelcastInstance instance;
    /**
     * Copy-on-write lists let handlers be added from any thread while the lifecycle listener is
     * iterating them.
     */
    private final List<Runnable> shutdownHooks = new CopyOnWriteArrayList<>();
    private final List<Runnable> disconnectHooks = new CopyOnWriteArrayList<>();
    private boolean master = false;

    /**
     * Wraps an already started instance and does not call init, so a subclass using this path must
     * call init itself before stats or listeners exist.
     */
    protected HazelcastCluster(HazelcastInstance instance) {
        this.instance = instance;
    }

    /**
     * Starts a fresh instance for the config, but like the constructor above it leaves init to the
     * caller.
     */
    protected HazelcastCluster(Config config) {
        this(loadInstance(config));
    }

    /**
     * The only public path; it is also the only constructor that calls init, after the instance is
     * up.
     */
    public HazelcastCluster(ClusterSettings settings) {
        this(getClusterConfig(settings));
        init();
    }

    /**
     * An instance already registered under the same name is shut down first, so
     * newHazelcastInstance does not clash with it, for example when the controller restarts
     * clustering in the same JVM.
     */
    private static HazelcastInstance loadInstance(Config config) {
        HazelcastInstance existing = Hazelcast.getHazelcastInstanceByName(config.getInstanceName());

        if(null != existing) {
            existing.getLifecycleService().shutdown();
        }

        return Hazelcast.newHazelcastInstance(config);
    }

    protected void init() {


        // The topic listener is registered before this node's stats entry is written, so events
        // published while stats are being registered are not missed.
        initializeTopic();
        initializeServerStats();

        // Lifecycle events arrive on Hazelcast's own threads, so each hook runs there and must not
        // block for long.
        instance.getLifecycleService().addLifecycleListener(new LifecycleListener() {
            public void stateChanged(LifecycleEvent event) {
                Log.debug(getClass(), "Received Hazelcast lifecycle change event: " + event);

                // Each hook runs inside its own try, so a failing hook is logged and the remaining
                // hooks still run.
                if(event.getState() == LifecycleState.SHUTDOWN) {
                    for(Runnable handler : shutdownHooks) {
                        try {
                            handler.run();
                        } catch(Exception e) {
                            Log.info(getClass(), "Error running Hazelcast shutdown hook: " + e.getMessage());
                            Log.debug(getClass(), e);
                        }
                    }
                } else if(event.getState() == LifecycleState.CLIENT_DISCONNECTED) {
                    for(Runnable handler : disconnectHooks) {
                        try {
                            handler.run();
                        } catch(Exception e) {
                            Log.info(getClass(), "Error running Hazelcast disconnect hook: " + e.getMessage());
                            Log.debug(getClass(), e);
                        }
                    }
                }
            }
        });

		// This listener belongs to the class itself, separate from listeners added through
		// addListener, and it stays registered for the instance's lifetime.
		instance.getCluster()
			.addMembershipListener(new MembershipListener() {
				@Override
				public void memberAdded(MembershipEvent membershipEvent) {
					Log.info(getClass(), "New member joined the cluster: " + membershipEvent.getMember());
					master = false;
				}

				@Override
				public void memberRemoved(MembershipEvent membershipEvent) {
					// Only the oldest member updates the departed member's entry, so the cluster
					// writes it once rather than once per node. isOldest throws if this instance
					// is no longer running.
					if(isOldest()) {
						Log.info(getClass(), "Member left the cluster: " + membershipEvent.getMember());
						removeServer(membershipEvent.getMember());
					}
				}
			});
	}

    /**
     * Checks to see if this local member is the oldest node in the cluster. WARNING: This will be a race condition. Only
     * call to have an idea as to the master. Do not base critical operations against this value.
     */
	protected boolean isOldest() {
		if(instance.getLifecycleService()
			.isRunning()) {
			// get the master details
			Member master = instance.getCluster()
				.getMembers()
				.iterator()
				.next();

			// The member set lists the oldest member first, so this is true only on that member.
			return master.localMember();
		}
		else {
			throw new BridgeGateClusterException("The cluster is not currently active.");
		}
	}

	/**
	 * Compares against the current member set; removeServer calls this while holding the
	 * "initiate" lock, so a stopped instance makes that locked body throw.
	 */
	public boolean isActive(Member m) {
		if(instance.getLifecycleService()
			.isRunning()) {
			return instance.getCluster()
				.getMembers()
				.contains(m);
		}
		else {
			throw new BridgeGateClusterException("The cluster is not currently active.");
		}
	}

	protected void initializeServerStats() {

		// determine the addresses. If there is any overlap, then remove the previous key
		ServerLoadStats init = this.generateBaseStatistics();
        InetSocketAddress addr = getSocketAddress(init);
        InetSocketAddress webAddr = getWebSocketAddress(init);

        Function0<Void> voidFunction0 = new Function0<Void>() {
            @Override
            public Void apply() {
                TransactionContext context = instance.newTransactionContext();
                Member self = instance.getCluster().getLocalMember();

                try {
                    context.beginTransaction();
                    // The loop deletes entries from both maps while iterating the stats entry set,
                    // matching either the cluster address (IP plus cluster port) or the web
                    // address (IP plus web port).
                    for (Map.Entry<InetSocketAddress, ServerLoadStats> mapEntry : getStatsMap().entrySet()) {
                        if (addr.equals(getSocketAddress(mapEntry.getValue())) || webAddr.equals(getWebSocketAddress(mapEntry.getValue()))) {
                            getStatsMap().delete(mapEntry.getKey());
                            getMemberMap().delete(mapEntry.getKey());
                        }
                    }

                    // The new entry and the Member are written under the same key, so getMember
                    // and getServerLoadStats can join the two maps.
                    getStatsMap().set(addr, init);
                    getMemberMap().set(addr, self);

                    context.commitTransaction();
                } catch (Exception e) {
                    Log.error(getClass(), e.getMessage());
                    context.rollbackTransaction();
                }

                return null;
            }
        };

        // Runs the body under the cluster-wide CP lock "initiate", the same lock the other stats
        // writers here pass to ConcurrentUtil.
        ConcurrentUtil.lock(instance.getCPSubsystem().getLock("initiate"), voidFunction0);

	}

    /**
     * Builds the address used as the key in both maps: the stats IP with the cluster port.
     */
    InetSocketAddress getSocketAddress(ServerLoadStats serverLoadStats){
        return new InetSocketAddress(serverLoadStats.getIpAddress(), serverLoadStats.getClusterPort());
    }

    /**
     * Builds the web-facing address from the same IP and the controller port; only the duplicate
     * checks use it, never as a map key.
     */
    InetSocketAddress getWebSocketAddress(ServerLoadStats serverLoadStats){
        return new InetSocketAddress(serverLoadStats.getIpAddress(), serverLoadStats.getPort());
    }

    /**
     * Sets the departed member's active flag from the current member set. The key is the member's
     * MEMBER endpoint address, the same one used for the map keys.
     */
    private void removeServer(Member member) {

        Function0<Void> voidFunction0 = new Function0<Void>() {
            @Override
            public Void apply() {
                InetSocketAddress addr = member.getSocketAddress(EndpointQualifier.MEMBER);
                // A per-key map lock is taken on top of the CP lock, so the read-modify-write here
                // does not interleave with other per-key writers.
                getStatsMap().lock(addr);

                try {
                    ServerLoadStats latest = getStatsMap().get(addr);
                    // An absent entry makes latest null, so this call throws out of the locked
                    // body.
                    latest.setActive(isActive(member));
                    getStatsMap().set(addr, latest);
                } finally {
                    getStatsMap().unlock(addr);
                }

                return null;
            }
        };

        ConcurrentUtil.lock(instance.getCPSubsystem().getLock("initiate"), voidFunction0);
    }

    /**
     * Deletes only the stats entry; the members map keeps its entry for the address.
     */
    private void removeStaleServer(Member member) {

        Function0<Void> voidFunction0 = new Function0<Void>() {
            @Override
            public Void apply() {
                InetSocketAddress addr = member.getSocketAddress(EndpointQualifier.MEMBER);
                getStatsMap().lock(addr);

                try {
                    getStatsMap().remove(addr);
                } finally {
                    getStatsMap().unlock(addr);
                }

                return null;
            }
        };

        ConcurrentUtil.lock(instance.getCPSubsystem().getLock("initiate"), voidFunction0);
    }

    /**
     * The topic name is shared with sendEvent, so events sent from any node reach this listener.
     */
    protected void initializeTopic() {
		ITopic<ClusterEvent> eventTopic = instance.getTopic("bridgegate-events");
		eventTopic.addMessageListener(new ClusterEventListener());
	}

	/**
	 * A configured file name selects the file-based config with setting overrides applied.
	 * Otherwise the config is generated entirely from settings. Either way the instance name is
	 * the controller's alias name.
	 */
	public static Config getClusterConfig(final ClusterSettings settings) {
        return settings.getConfigFileName()
                .some(fileName -> {
                    final Config fromFile = overrideClusterConfig(loadClusterConfig(fileName), settings);
                    fromFile.setInstanceName(BridgeGateController.getInstance().getAliasName());
                    return fromFile;
                })
                .none(() -> generateClusterConfig(settings));
    }

    /**
     * Builds the whole member config from settings when no file is given; the instance name
     * doubles as the key that loadInstance checks for an existing instance.
     */
    private static Config generateClusterConfig(final ClusterSettings settings) {
        final Config config = new Config();
        final String hostname = BridgeGateController.getInstance().getAliasName();
        config.setInstanceName(hostname);
        // Using the controller's class loader lets Hazelcast deserialize the program's own types,
        // such as ServerLoadStats and submitted callables.
        config.setClassLoader(BridgeGateController.getInstance()
                .getClass()
                .getClassLoader());
        // Maps without their own config keep two backup copies, so data survives the loss of two
        // members.
        config.getMapConfig("default")
                .setBackupCount(2);
        // Reads of the "members" map may be served from a local backup copy instead of a remote
        // call.
        config.getMapConfig("members")
                .setReadBackupData(true);

        if (settings.getClusterName().isSome()) {
            config.setClusterName(settings.getClusterName()
                    .toString());
        }

        config.setNetworkConfig(configureNetwork(config.getNetworkConfig(), settings));
        config.setProperty("hazelcast.system.log.enabled", "false");
        // Sets how many seconds without a heartbeat Hazelcast waits before it drops a member.
        config.setProperty("hazelcast.max.no.heartbeat.seconds", Integer.toString(settings.getHeartbeatTimeout()));


        // The loop body ignores the entry and sets the same two flags, so any non-empty management
        // center list enables them.
        for (String manCenter : settings.getManagementCenter()) {
            config.getManagementCenterConfig()
                    .setConsoleEnabled(true);
            config.getManagementCenterConfig()
                    .setDataAccessEnabled(true);
        }

        // The "exec" executor backs runOnServer, runOnAny and runOnAll; its pool size caps how
        // many callables run at once on each member.
        config.getExecutorConfig("exec")
                .setPoolSize(settings.getMaxThreads());

        return config;
    }

    /**
     * Only settings that are present replace what the file set; an empty bind list leaves the
     * file's interfaces untouched.
     */
    private static Config overrideClusterConfig(final Config config, final ClusterSettings settings) {
        // The cluster name is an optional value iterated as zero or one element, so the name
        // changes only when one is configured.
        for (String name : settings.getClusterName()) {
            config.setClusterName(name);
        }

        if (!settings.getBindAddresses()
                .isEmpty()) {
            // The interface list is cleared and refilled, but its enabled flag keeps whatever the
            // file set, unlike configureNetwork, which turns it on.
            config.getNetworkConfig()
                    .getInterfaces()
                    .clear();

            for (String bind : settings.getBindAddresses()) {
                config.getNetworkConfig()
                        .getInterfaces()
                        .addInterface(bind);
            }
        }

        for (String management : settings.getManagementCenter()) {
            config.getManagementCenterConfig()
                    .setConsoleEnabled(true);
            config.getManagementCenterConfig()
                    .setDataAccessEnabled(true);
        }

        return config;
    }
    
    protected static Config loadClusterConfig(final String fileName) {

        try {
            // The file is rewritten before loading, so the loader parses the edited schema
            // reference.
            checkConfigFileVersion(fileName);
            // If the loader yields no config, or reading fails below, the node falls back to the
            // standalone config rather than failing to start.
            return Option.of(ConfigLoader.load(fileName))
                    .getOrElse(new Function0<Config>() {
                        @Override
                        public Config apply() {
                            return StandaloneCluster.getClusterConfig();
                        }
                    });
        } catch (IOException e) {
            Log.error(HazelcastCluster.class, "Could not load cluster config file " + fileName + ". Starting standalone.");
            return StandaloneCluster.getClusterConfig();
        }
    }
	

    /**
     * Rewrites the schema version in the file in place. An empty or null name, a missing file or
     * an unwritable file leaves the file as it is, and every error is logged rather than thrown.
     */
    protected static void checkConfigFileVersion(String fileName) {
        try {
            if(null == fileName || fileName.isEmpty()) {
                return;
            }

            File file = new File(fileName);
            if (file.exists()) {
                if(file.canWrite()) {
                    // The whole file is read into memory before anything is written, because
                    // opening the FileWriter truncates the file.
                    StringBuilder content = new StringBuilder();
                    try (BufferedReader bin = new BufferedReader(new FileReader(file))) {
                        String s;
                        while ((s = bin.readLine()) != null) {
                            try {
                                if (s.contains("hazelcast-config-")) {
                                    // The offset 17 is the length of the marker text, so a line
                                    // with "hazelcast-config-X.Y.xsd" yields "X.Y". If ".xsd"
                                    // comes before the marker, substring throws, the error is
                                    // logged and the line is kept unchanged.
                                    String configFileVersion = s.substring(s.indexOf("hazelcast-config-") + 17, s.indexOf(".xsd"));
                                    // replace swaps every occurrence of the old version text on
                                    // that line, not only the one inside the schema name.
                                    s = s.replace(configFileVersion, "5.3");
                                }
                            } catch (Exception ex) {
                                Log.error(HazelcastCluster.class, "error changing hazelcast-config version " + fileName + ".");
                            }
                            // Each line is rejoined with '\n', so the original line endings are
                            // not preserved.
                            content.append(s).append('\n');
                        }
                    }

                    try (BufferedWriter bos = new BufferedWriter(new FileWriter(file))) {
                        bos.write(content.toString());
                        bos.flush();
                    }
                } else {
                    Log.warn(HazelcastCluster.class, "Could not write cluster config file " + fileName + ".");
                }
            }
        } catch(Exception ex) {
            Log.error(HazelcastCluster.class, "Could not check cluster config file " + fileName + ".");
        }
    }

    /**
     * Members find each other by multicast and wait up to ten seconds for replies during join.
     */
    protected static NetworkConfig configureNetwork(NetworkConfig network, ClusterSettings settings) {
        network.getJoin()
                .getMulticastConfig()
                .setEnabled(true);
        network.getJoin()
                .getMulticastConfig()
                .setMulticastTimeoutSeconds(10);

        // force binding to a specific address
        Collection<String> addresses = settings.getBindAddresses();
        // With bind addresses set, Hazelcast is limited to those interfaces; otherwise the
        // interface list is left as Hazelcast defaults it.
        if (!addresses.isEmpty()) {
            network.getInterfaces()
                    .setEnabled(true);
            network.getInterfaces()
                    .clear();

            for (String address : addresses) {
                network.getInterfaces()
                        .addInterface(address);
            }
        }

        return network;
    }

	/**
	 * Submits to one chosen member on the "exec" executor and fails fast when the local instance
	 * is stopped.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> Future<T> runOnServer(Member member, Callable<T> callable) {
		if(instance.getLifecycleService()
			.isRunning()) {
			IExecutorService svc = instance.getExecutorService("exec");
			return svc.submitToMember(callable, member);
		}
		else {
			throw new BridgeGateClusterException("The cluster instance is not currently running");
		}
	}

    @SuppressWarnings("unchecked")
	@Override
	public <T> Future<T> runOnAny(Callable<T> callable) {
        // The plain form lets Hazelcast choose any member, including BGProxy servers.
        return runOnAny(callable, false);
	}

    // run on any member, optionally restricted to members that are not BGProxy servers
    @SuppressWarnings("unchecked")
    @Override
    public <T> Future<T> runOnAny(Callable<T> callable, boolean filterBGProxy){
        // Every failure path leaves f null and ends in BridgeGateClusterException, and earlier
        // exceptions are logged instead of chained. Reasons are collected in msgs and logged once
        // in finally.
        Future<T> f = null;
        StringBuilder msgs = new StringBuilder();
        try {
            if (instance != null && instance.getLifecycleService().isRunning()) {
                IExecutorService svc = instance.getExecutorService("exec");
                if (svc != null) {
                    if (filterBGProxy) {
                        Member member = null;
                        if (instance != null && instance.getCluster() != null && instance.getCluster().getMembers() != null && !instance.getCluster().getMembers().isEmpty()) {
                            try {
                                // Picks the first member, in member-set order, whose stats exist
                                // and are not a BGProxy server. getServerLoadStats runs twice per
                                // member here and has side effects: it can mark entries inactive,
                                // remove stale ones and start a ping thread.
                                member = instance.getCluster().getMembers().stream()
                                        .filter(m -> getServerLoadStats(m) != null && !getServerLoadStats(m).isBGProxyServer())
                                        .findFirst()
                                        .orElse(null);
                            } catch (Exception ex) {
                                Log.error(getClass(), " runOnAny() filterBGProxy=" + filterBGProxy + " error: " + ex.getMessage());
                            }

                            if (null != member && !members().isEmpty()) {
                                f = svc.submitToMember(callable, member);
                            } else {
                                msgs.append("No Hazelcast member found that was not a BGProxy, unable to run callable.\r\n");
                            }
                        } else {
                            msgs.append("No Hazelcast instance or member found, unable to run callable.\r\n");
                        }
                    } else {
                        // Without filtering, Hazelcast chooses the target member itself.
                        f = svc.submit(callable);
                    }
                } else {
                    msgs.append("No Hazelcast LifecycleService running, unable to run callable.\r\n");
                }
            } else {
                msgs.append("No Hazelcast instance found or LifecycleService running, unable to run callable.\r\n");
            }
        } catch(Exception ex) {
            Log.error(getClass(), " runOnAny() filterBGProxy=" + filterBGProxy + " error: " + ex.getMessage());
        } finally {
            if(msgs.length() > 0){
                Log.warn(getClass(), " runOnAny() filterBGProxy=" + filterBGProxy + " " + msgs.toString());
            }
        }

        if(f == null){
            throw new BridgeGateClusterException("The cluster instance is not currently running");
        }

        return f;
    }

	@SuppressWarnings("unchecked")
	@Override
	public <T> Map<Member, Future<T>> runOnAll(Callable<T> callable) {
       // Delegates without BGProxy filtering.
       return runOnAll(callable, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Map<Member, Future<T>> runOnAll(Callable<T> callable, boolean filterBGProxy) {
        // Unlike runOnAny, nothing is thrown: when no member qualifies or an error occurs, the
        // result map is empty or holds whatever was collected before the failure.
        Map<Member, Future<T>> results = new HashMap<>();
        StringBuilder msgs = new StringBuilder();
        try {
            Set<Member> members = new HashSet<>();

            if (instance != null && instance.getCluster() != null && instance.getCluster().getMembers() != null && !instance.getCluster().getMembers().isEmpty()) {
                if(filterBGProxy) {
                    try {
                        // Same filter as runOnAny, so members with no stats entry are skipped
                        // along with BGProxy servers.
                        members = instance.getCluster().getMembers().stream()
                                .filter(m -> getServerLoadStats(m) != null && !getServerLoadStats(m).isBGProxyServer())
                                .collect(Collectors.toSet());
                    } catch (Exception ex) {
                        Log.error(getClass(), " runOnAll() filterBGProxy=" + filterBGProxy + " error: " + ex.getMessage());
                    }

                    if (members == null || members.isEmpty()) {
                        msgs.append("No Hazelcast member found that was not a BGProxy, unable to run callable.\r\n");
                    }
                } else {
                    // The unfiltered branch hands over Hazelcast's own member set rather than a
                    // copy.
                    members = instance.getCluster().getMembers();
                }
            }  else {
                msgs.append("No Hazelcast instance or member found, unable to run callable.\r\n");
            }

            if(members != null && !members.isEmpty()){
                results = runOnServers(members, callable);
            }
        } catch (Exception ex) {
            Log.error(getClass(), " runOnAll() filterBGProxy=" + filterBGProxy + " error: " + ex.getMessage(), ex);
            return results;
        } finally {
            if(msgs.length() > 0){
                Log.warn(getClass(), " runOnAll() filterBGProxy=" + filterBGProxy + " " + msgs.toString());
            }
        }

        return results;
    }
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> Map<Member, Future<T>> runOnAllRemote(Callable<T> callable) {
		// Excludes only the local member. There is no running check, so a stopped instance fails
		// inside getCluster rather than with BridgeGateClusterException.
		return runOnServers(instance.getCluster()
			.getMembers()
			.stream()
			.filter(m -> !m.localMember())
			.collect(Collectors.toSet()), callable);
	}
	
	@Override
	public UUID addListener(final ClusterListener<Member> listener) {
		// Adapts the program's listener to Hazelcast membership callbacks; the returned UUID is
		// the handle removeListener needs.
		MembershipListener m = new MembershipListener() {
			public void memberAdded(MembershipEvent membershipEvent) {
				listener.onJoin(membershipEvent.getMember());
			}
			
			public void memberRemoved(MembershipEvent membershipEvent) {
				listener.onLeave(membershipEvent.getMember());
			}
		};
		
		return instance.getCluster()
			.addMembershipListener(m);
	}
	
	@Override
	public void removeListener(UUID id) {
		instance.getCluster()
			.removeMembershipListener(id);
	}
	
	@Override
	public Collection<InetSocketAddress> addresses() {
		// Guava's transform returns a live view, so the mapping runs on each access and reflects
		// membership at that moment. getSocketAddress without a qualifier may differ from the
		// MEMBER address used as stats keys.
		return Collections2.transform(instance.getCluster()
			.getMembers(), new Function<Member, InetSocketAddress>() {
			@Override
			public InetSocketAddress apply(Member m) {
				return m.getSocketAddress();
			}
		});
	}
	
	@Override
	public Collection<Member> members() {
		// Returns Hazelcast's member set; the isOldest and isMaster checks rely on its
		// oldest-first order.
		return instance.getCluster()
			.getMembers();
	}
	
	@Override
	public Member getSelf() {
		return instance.getCluster()
			.getLocalMember();
	}
	
	@Override
    public ServerLoadStats getServerLoadStats(Member member) {
        // Looks up stats by the MEMBER endpoint address, the same key initializeServerStats and
        // mapServerLoadStats write.
        return getServerLoadStats(member.getSocketAddress(EndpointQualifier.MEMBER));
    }
	
	@Override
	public ServerLoadStats getServerLoadStats(final InetSocketAddress addr) {
		Map<InetSocketAddress, ServerLoadStats> statsMap = getStatsMap();
		final ServerLoadStats stats = statsMap.get(addr);
		final List<Member> staleMembers = Lists.newArrayList();
		final Member member = getMemberMap().get(addr);

		try {
			ServerLoadStats aStat = null;

			for(InetSocketAddress isa: statsMap.keySet()) {
				try {
					aStat = statsMap.get(isa);
					// An entry is stale when it is inactive, its member is gone and it has been
					// down longer than staleMemberExpire scaled by 60 000. Example: a setting of 5
					// gives a threshold of 300 000 in downTime's units.
					if(null != aStat && !aStat.isActive() && !members().contains(getMemberMap().get(isa)) && aStat.downTime() > BridgeGateController.staleMemberExpire * 60 * 1000) {
						staleMembers.add(getMemberMap().get(isa));
					}
				} catch(Exception e) {
					Log.error(getClass(), e);
				}
			}
		} catch(Exception e) {
			Log.error(getClass(), e);
		}

		if(null != stats) {
			// A null member, or one absent from the current member set, counts as departed.
			if(!members().contains(member)) {
				Log.debug(getClass(), () -> "getServerLoadStats() Member not found in map. " + "Setting ServerLoadStats to NOT active for " + addr,
					new Throwable("NOT real exception just getting stacktrace."));
				stats.setActive(false);

				Function0<ServerLoadStats> voidFunction0L = new Function0<ServerLoadStats>() {
					@Override
					public ServerLoadStats apply() {
						TransactionContext context = instance.newTransactionContext();

						try {
							context.beginTransaction();
							((IMap<InetSocketAddress, ServerLoadStats>) statsMap).set(addr, stats);
							context.commitTransaction();
						} catch(Exception e) {
							context.rollbackTransaction();
							Log.error(getClass(), e);

							throw new BridgeGateClusterException("Could not update statistics", e);
						}

						return stats;
					}
				};

				// Waits at most tryLockDuration for the "initiate" lock; if the lock is not
				// obtained, the change stays only on the returned copy.
				ConcurrentUtil.tryLock(instance.getCPSubsystem().getLock("initiate"), BridgeGateController.tryLockDuration, BridgeGateController.tryLockDurationUnit, voidFunction0L);
			}
		}

		try {
			if(staleMembers != null && !staleMembers.isEmpty()) {
				for(Member m : staleMembers) {
					try {
						// Each removal takes the "initiate" lock separately, and one failure does
						// not stop the rest.
						this.removeStaleServer(m);
					} catch(Exception e) {
						Log.debug(getClass(), e);
					}
				}
			}

		} catch(Exception e) {
			Log.debug(getClass(), e);
		}

		// A new thread is started on every call, so pinging never delays the caller, and errors
		// only reach the debug log.
		new Thread(() -> {
			try {
				getStatsMap().entrySet()
					.stream()
					.filter(map -> !map.getValue()
						.isActive())
					.map(map -> map.getValue())
					.forEach(sls -> sls.pingServer());
			}
			catch(Exception e) {
				Log.debug(getClass(), e);
			}
		}, "HZ-pingServer").start();

		return stats;
	}
	
	/**
	 * Reads each address separately, without the stale or active handling above; addresses with no
	 * entry map to null rather than getting new stats.
	 */
	@Override
	public Map<InetSocketAddress, ServerLoadStats> getServerLoadStats(Collection<InetSocketAddress> addresses) {
		Map<InetSocketAddress, ServerLoadStats> returnMap = new HashMap<>();
		IMap<InetSocketAddress, ServerLoadStats> stats = getStatsMap();
		
		// missing entries are returned as null rather than creating server stats for them
		if(stats != null) {
			for(InetSocketAddress addr : addresses) {
				ServerLoadStats memberStats = stats.get(addr);
				
				returnMap.put(addr, memberStats);
			}
		}
		
		return returnMap;
	}

	@Override
	public Map<InetSocketAddress, ServerLoadStats> getServerLoadStats() {
		// Returns the distributed map itself, so writes made through it go to the whole cluster.
		return getStatsMap();
	}

	protected IMap<InetSocketAddress, ServerLoadStats> getStatsMap() {
		return instance.getMap("stats");
	}
	
	protected IMap<InetSocketAddress, Member> getMemberMap() {
		return instance.getMap("members");
	}

	/**
	 * Applies f to this node's stats and stores the result under the "initiate" lock. If there is
	 * no entry yet, f receives freshly built base stats. The return is null when tryLock yields no
	 * value.
	 */
	@Override
	public ServerLoadStats mapServerLoadStats(final Function<ServerLoadStats, ServerLoadStats> f) throws BridgeGateClusterException {

		Function0<ServerLoadStats> voidFunction0L = new Function0<ServerLoadStats>() {
			@Override
			public ServerLoadStats apply() {
				ServerLoadStats input = null;
				ServerLoadStats updated = null;
				Member self = getSelf();

				try {
					TransactionContext context = instance.newTransactionContext();

					try {
						context.beginTransaction();

						IMap<InetSocketAddress, ServerLoadStats> statsMap = getStatsMap();

						// get the original value NOT within a transaction
						input = statsMap.get(self.getSocketAddress(EndpointQualifier.MEMBER));
						if(input == null) {
							input = generateBaseStatistics();
						}

						updated = f.apply(input);

						statsMap.set(self.getSocketAddress(EndpointQualifier.MEMBER), updated);
						context.commitTransaction();
					}
					catch(Exception e) {
						context.rollbackTransaction();

						throw e;
					}

					return updated;
				}
				catch(IllegalStateException e) {
					Log.error(getClass(), e.getMessage(), e);

					// this node must be in trouble, force a shutdown
					instance.getLifecycleService()
						.shutdown();

					throw new BridgeGateClusterException("Could not store system stats", e);
				}
				catch(Exception e) {
					Log.error(getClass(), e);
					throw new BridgeGateClusterException("Could not store system stats", e);
				}
			}
		};

		return ConcurrentUtil.tryLock(instance.getCPSubsystem().getLock("initiate"), BridgeGateController.tryLockDuration, BridgeGateController.tryLockDurationUnit, voidFunction0L).orNull();
	}
	
	/**
	 * Builds initial stats from the controller's settings and the local member's MEMBER address,
	 * so the IP and cluster port match the key used in the maps.
	 */
	private ServerLoadStats generateBaseStatistics() {
		InetSocketAddress local = getSelf().getSocketAddress(EndpointQualifier.MEMBER);
		BridgeGateController ctrl = BridgeGateController.getInstance();
		
		return new ServerLoadStats(
			instance.getName(), ctrl.getCommonName(),
			ctrl.getPort(),
			instance.getCluster()
				.getLocalMember()
				.getSocketAddress(EndpointQualifier.MEMBER)
				.getPort(), local.getAddress()
			.getHostAddress(), 0L, ctrl.getWeight(), ctrl.isFailOver(), BridgeGateController.isBGProxy, BridgeGateController.preferredPrimary, ctrl
			.getMaxMemoryUseAllowed(), ctrl.getMaxConcurrentTransactions());
	}
	
	@Override
	public void leave() {
		Log.debug(getClass(), "Host " + instance + " is leaving the cluster");
		
		PartitionService partitionService = instance.getPartitionService();
		
		// only shut down when the local member's partitions are safely backed up
		if(partitionService.isLocalMemberSafe()) {
			instance.shutdown();
		}
		
		Log.debug(getClass(), "Host " + instance + " left the cluster");
	}

	@Override
	public void sendEvent(ClusterEvent workflowCancelEvent) {
		ITopic<ClusterEvent> eventTopic = instance.getTopic("bridgegate-events");
		eventTopic.publish(workflowCancelEvent);
	}
	
	@Override
	public Optional<Member> getMember(InetSocketAddress addr) {
		return Optional.fromNullable(getMemberMap().get(addr));
	}
	
	@Override
	public Optional<Member> getMember(ServerLoadStats server) {
		// The predicate is evaluated on the members that own the data, matching on IP and cluster
		// port rather than on the map key.
		Predicate<InetSocketAddress, ServerLoadStats> query = new AddressPredicate(getSocketAddress(server));
		Set<Map.Entry<InetSocketAddress, ServerLoadStats>> activeMembers = getStatsMap().entrySet(query);

		return FluentIterable.from(activeMembers)
			.transformAndConcat(new Function<Map.Entry<InetSocketAddress, ServerLoadStats>, Iterable<Member>>() {
				@Override
				public Iterable<Member> apply(@Nullable Map.Entry<InetSocketAddress, ServerLoadStats> input) {
					// Optional.of rejects null, so a stats entry without a matching members-map
					// entry throws instead of being skipped.
					return Optional.of(getMemberMap().get(input.getKey()))
						.asSet();
				}
			})
			.first();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void publish(String topicName, BridgeGateEvent event) {
		ITopic<BridgeGateEvent> topic = instance.getTopic(topicName);
		topic.publish(event);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void subscribe(String topicName, MessageListener<BridgeGateEvent> event) {
		ITopic<BridgeGateEvent> topic = instance.getTopic(topicName);
		topic.addMessageListener(event);
	}
	
	@Override
	public <T> BlockingQueue<T> getQueue(String queueName, Class<T> clazz) {
		// clazz only fixes the element type; the queue is found by name alone.
		return instance.getQueue(queueName);
	}
	
	@Override
	public <K, V> IMap<K, V> getMap(String mapName) {
		return instance.getMap(mapName);
	}
	
	@Override
	public <K, V> MultiMap<K, V> getMultimap(String mapName) {
		return instance.getMultiMap(mapName);
	}
	
	@Override
	public ServerLoadStats updateServerLoadStats(final InetSocketAddress addr, final Function<ServerLoadStats, ServerLoadStats> f) throws BridgeGateClusterException {

		Function0<ServerLoadStats> voidFunction0L = new Function0<ServerLoadStats>() {
			@Override
			public ServerLoadStats apply() {
				ServerLoadStats s = null;
				ServerLoadStats updated = null;

				TransactionContext context = instance.newTransactionContext();

				try {
					context.beginTransaction();

					s = getStatsMap().get(addr);
					updated = f.apply(s);
					getStatsMap().set(addr, updated);

					context.commitTransaction();

					return updated;
				}
				catch(Exception e) {
					context.rollbackTransaction();

					Log.error(getClass(), e);
					throw new BridgeGateClusterException("Could not update statistics", e);
				}
			}
		};

		return ConcurrentUtil.tryLock(instance.getCPSubsystem().getLock("initiate"), BridgeGateController.tryLockDuration, BridgeGateController.tryLockDurationUnit, voidFunction0L).orNull();
	}
	
	@Override
	public Lock lock(String key) {
		return instance.getCPSubsystem()
			.getLock(key);
	}
	
	@Override
	public boolean isRunning() {
		// Safe to call before init or after shutdown; it never throws for a stopped instance.
		return instance != null && instance.getLifecycleService()
			.isRunning();
	}

	@Override
	public void addShutdownHandler(Runnable shutdownHandler) {
		shutdownHooks.add(shutdownHandler);
	}

	@Override
	public void addDisconnectHandler(Runnable disconnectHandler) {
		// Disconnect hooks run only on CLIENT_DISCONNECTED, and clearShutdownHandlers leaves them
		// in place.
		disconnectHooks.add(disconnectHandler);
	}

	@Override
	public void clearShutdownHandlers() {
		shutdownHooks.clear();
	}

	/**
	 * Checks to see if this local member is the first member in the cluster that is not a BGProxy server. WARNING: This
	 * will be a race condition. Only call to have an idea as to the master. Do not base critical operations against this
	 * value.
	 */
	@Override
	public boolean isMaster() {
		boolean ismaster = false;
		try {
			// A member with no stats entry makes the filter throw, which is caught below, so the
			// result is false. getServerLoadStats also runs its cleanup for each member checked.
			ismaster = FluentIterable.from(members())
					.filter(member -> !getServerLoadStats(member).isBGProxyServer())
					.first()
				.transform(new Function<Member, Boolean>() {
					@Override
					public Boolean apply(@Nullable Member input) {
						return input != null && input.localMember();
					}
				})
				.or(false);
		} catch (Exception e) {
			Log.debug(getClass(), e);
		}

		return ismaster;
	}

	@Override
	public void restoreServerStats(final ServerLoadStats origStats) {
		InetSocketAddress addr = getSocketAddress(origStats);
		InetSocketAddress webAddr = getWebSocketAddress(origStats);

		Function0<Void> voidFunction0 = new Function0<Void>() {
			@Override
			public Void apply() {
				TransactionContext context = instance.newTransactionContext();

				try {
					Log.debug(getClass(), "restoreServerStats origStats: " + origStats);
					context.beginTransaction();

					InetSocketAddress matchedAddr = null;
					for (Map.Entry<InetSocketAddress, ServerLoadStats> mapEntry : getStatsMap().entrySet()) {
						if (addr.equals(getSocketAddress(mapEntry.getValue())) || webAddr.equals(getWebSocketAddress(mapEntry.getValue()))) {
							getStatsMap().delete(mapEntry.getKey());
						}
					}

					getStatsMap().set(addr, origStats);

					context.commitTransaction();
					Log.debug(getClass(), "restored ServerStats " + getStatsMap().get(addr));
				} catch (Exception e) {
					// Errors are logged and rolled back without being rethrown, so a caller cannot
					// tell whether the restore happened.
					Log.error(getClass(), e.getMessage());
					context.rollbackTransaction();
				}

				return null;
			}
		};

		ConcurrentUtil.lock(instance.getCPSubsystem().getLock("initiate"), voidFunction0);
	}

	/**
	 * Matches stats entries whose IP address and cluster port equal the given address.
	 */
	private static class AddressPredicate implements Predicate<InetSocketAddress, ServerLoadStats> {
		/**
		 * The predicate is serialized to the members that run the query, so its fields must stay
		 * serializable.
		 */
		private static final long serialVersionUID = 2L;

		private final InetSocketAddress address;

		public AddressPredicate(InetSocketAddress addr) {
			this.address = addr;
		}

		public boolean apply(Map.Entry<InetSocketAddress, ServerLoadStats> mapEntry) {
			ServerLoadStats stats = mapEntry.getValue();
			return address.getAddress()
				.getHostAddress()
				.equals(stats.getIpAddress()) && address.getPort() == stats.getClusterPort();
		}
	}
}
